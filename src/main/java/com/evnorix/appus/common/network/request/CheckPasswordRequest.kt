/*
 * Request payload with a nullable customerId and a nullable password.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class CheckPasswordRequest(
    var customerId : Long?,
    var password : String?
) : BaseRequest()
