/*
 * Pairs a nullable customer id with a nullable token string.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class LogoutRequest(
    var customerId: Long?,
    var token: String?
) : BaseRequest()
