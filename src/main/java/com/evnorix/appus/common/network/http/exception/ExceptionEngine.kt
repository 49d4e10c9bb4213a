package com.evnorix.appus.common.network.http.exception

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.io.IOException
import java.text.ParseException
import org.json.JSONException
import retrofit2.HttpException

object ExceptionEngine {

    /**
     * Server codes keep their code and message; a body that does not parse gives PARSE_ERROR, a
     * non-2xx answer HTTP_ERROR, a connection that fails or dies NETWORD_ERROR, anything else
     * UNKNOWN.
     */
    fun handleException(e: Throwable): ApiException {
        return when (e) {
            is ServerException -> ApiException(e, e.errorCode, e.message)
            is HttpException -> ApiException(e, ErrorType.HTTP_ERROR)
            is JsonParseException, is MalformedJsonException, is JSONException, is ParseException ->
                ApiException(e, ErrorType.PARSE_ERROR)
            is IOException -> ApiException(e, ErrorType.NETWORD_ERROR)
            else -> ApiException(e, ErrorType.UNKNOWN)
        }
    }
}
