package com.evnorix.appus.base

/**
 * The server's envelope {code, msg, data}; code 0 means success.
 */
data class ResultBean<T>(
    var code: Int,
    var msg: String?,
    var data: T?
)
