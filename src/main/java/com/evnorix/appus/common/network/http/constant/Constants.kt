package com.evnorix.appus.common.network.http.constant

object Constants {
    /**
     * True while responses come in the {code, msg, data} envelope, which the response converter
     * then checks for a server error code.
     */
    var IS_UNIFORM = true
}
