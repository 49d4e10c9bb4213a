package com.evnorix.appus.common.network.http.convert

import com.dashen.utils.LogUtils
import com.evnorix.appus.base.ResultBean
import com.evnorix.appus.common.network.http.exception.ServerException
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * uniform: the response type is the {code, msg, data} envelope, which is then checked for a server
 * error code. It is fixed per converter, so requests of both kinds may be in flight at once.
 */
internal class MyGsonResponseBodyConverter<T> internal constructor(private val mGson: Gson, private val adapter: TypeAdapter<T>, private val uniform: Boolean) : Converter<ResponseBody, T> {
    companion object {
        private val UTF_8 = Charset.forName("UTF-8")
    }

    override fun convert(value: ResponseBody): T? {
        // string() consumes the whole body, so the text is kept for both the envelope check and
        // the adapter.
        val json=value.string()
        LogUtils.d("----api获取数据成功---json---$json")
        if(uniform){
            val resultBean = mGson.fromJson(json, ResultBean::class.java)
            val code = resultBean.code
            // A nonzero code throws ServerException with msg (empty when absent) and code; the typed
            // body is never parsed.
            if (code != 0) {
                value.close()
                throw ServerException(resultBean.msg ?: "", resultBean.code)
            }
        }

        val mediaType = value.contentType()
        val charset = if (mediaType != null) mediaType!!.charset(UTF_8) else UTF_8
        // The text is encoded and decoded again with the content-type charset (UTF-8 when absent),
        // the one string() decoded it with.
        val inputStream = ByteArrayInputStream(json.toByteArray(charset!!))
        val isr = InputStreamReader(inputStream, charset!!)
        val jsonReader = mGson.newJsonReader(isr)
        value.use<ResponseBody, T> { value ->
            return adapter.read(jsonReader)
        }
    }
}
