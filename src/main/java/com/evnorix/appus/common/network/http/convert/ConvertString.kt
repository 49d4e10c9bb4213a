/*
 * A Gson adapter whose read never returns null for a String field, whatever scalar the server
 * sends.
 */
package com.evnorix.appus.common.network.http.convert

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads String fields leniently: JSON null becomes "", and numbers or booleans their text.
 */
class ConvertString : TypeAdapter<String>() {

    override fun write(out: JsonWriter, value: String?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): String {
        // Strings and numbers both go through nextString, which gives a number's text as written;
        // an object or array makes it throw.
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                ""
            }
            JsonToken.BOOLEAN -> reader.nextBoolean().toString()
            else -> reader.nextString()
        }
    }
}
