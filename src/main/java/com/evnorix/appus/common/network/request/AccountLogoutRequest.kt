/*
 * Request payload carrying a nullable customerId, password and token.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class AccountLogoutRequest(
    var customerId : Long?,
    var password : String?,
    var token : String?
) : BaseRequest()
