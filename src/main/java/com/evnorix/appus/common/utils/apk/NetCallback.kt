/*
 * Receives one of two string outcomes: a response or an error.
 */
package com.evnorix.appus.common.utils.apk

interface NetCallback {

    fun onResponse(response: String)

    fun onError(error: String)
}
