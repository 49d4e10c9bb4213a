package com.evnorix.appus.common.network.http.exception

/**
 * A failed request as the listeners see it: an ErrorType code or the server's own code, with the
 * server's message for the latter.
 */
class ApiException(throwable: Throwable, val errorCode: Int, override var message: String? = throwable.message) :
    Exception(throwable)
