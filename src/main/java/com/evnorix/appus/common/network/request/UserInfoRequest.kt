/*
 * Request body for getUserInfo: a nullable customer id and belongtoCustomerId, which defaults to
 * 0.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UserInfoRequest (
        var customerId: Long?,
        var belongtoCustomerId:Long =0
): BaseRequest()
