/*
 * Request payload pairing a non-null codeNo string with a non-null Long id.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class CheckImageVerifyRequest(
    var codeNo : String,
    var id : Long
) : BaseRequest()
