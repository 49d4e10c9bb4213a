package com.evnorix.appus.common.utils.other

import com.google.gson.Gson
import com.google.gson.JsonParser

object CommonGsonUtils{
    
    /**
     * 将对象转换成json字符串
     *
     * @param bean
     * @return
     */
    fun <T : Any> getJsonString(bean: T): String {
        // Serializes by the runtime class of bean, so a subclass passed as T still has its own
        // fields written.
        val gson = Gson()
        return gson.toJson(bean, bean.javaClass)
    }

    /**
     * 将json对象转成bean对象
     *
     * @param json
     * @return
     */
    fun <T> getObj(json: String, cls: Class<T>): T {
        val gson = Gson();
        return gson.fromJson(json, cls)
    }

    /**
     * Parses each element of the array, e.g. "[{a:1},{a:2}]" gives {a:1} and {a:2}. Returns null,
     * not an empty list, when nothing is parsed.
     */
    fun <T> getObjList(jsonData: String, cls: Class<T>): List<T>? {
        var list: MutableList<T> = ArrayList()
        if (jsonData.startsWith("[") && jsonData.endsWith("]")) {
            for (element in JsonParser().parse(jsonData).asJsonArray) {
                list.add(getObj(element.toString(), cls))
            }
        }

        if (list.size == 0) return null else return list
    }

}
