/*
 * Builds Retrofit converters on Gson: requests are written with the Gson given to create, and
 * responses with a new Gson made on each call that registers ConvertString for String. The
 * response converter checks the server envelope only when the declared type's raw class is
 * ResultBean.
 */
package com.evnorix.appus.common.network.http.convert

import com.evnorix.appus.base.ResultBean
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class MyGsonConverterFactory private constructor(private val gson: Gson?) : Converter.Factory() {

    init {
        if (gson == null) throw NullPointerException("gson == null")
    }

    companion object {
        fun create(gson: Gson): MyGsonConverterFactory {
            return MyGsonConverterFactory(gson)
        }
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {

        val gson = GsonBuilder().registerTypeAdapter(String::class.java, ConvertString()).create()
        val adapter = gson.getAdapter(TypeToken.get(type))
        // rawType drops type arguments, so ResultBean<Foo> yields true while List<ResultBean>
        // yields false.
        return MyGsonResponseBodyConverter(gson, adapter, TypeToken.get(type).rawType == ResultBean::class.java)
    }


    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {

        val adapter = this.gson!!.getAdapter(TypeToken.get(type))
        return MyGsonRequestBodyConverter(this.gson, adapter)
    }
}
