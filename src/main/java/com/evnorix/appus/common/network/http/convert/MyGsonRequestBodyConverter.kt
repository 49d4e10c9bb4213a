/*
 * Retrofit converter that turns a request value into a UTF-8 JSON body by writing it with the
 * given TypeAdapter into an in-memory buffer.
 */
package com.evnorix.appus.common.network.http.convert

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter

internal class MyGsonRequestBodyConverter<T> internal constructor(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {
    companion object {
        private val MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8")
        private val UTF_8 = Charset.forName("UTF-8")
    }

    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val jsonWriter = gson.newJsonWriter(OutputStreamWriter(buffer.outputStream(), UTF_8))
        adapter.write(jsonWriter, value)
        // Closing flushes the OutputStreamWriter into the buffer; reading the buffer before this
        // would miss the unflushed tail.
        jsonWriter.close()
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
    }
}
