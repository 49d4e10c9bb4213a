/*
 * Pairs a nullable customer id with a nullable address string value.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdateDetailAddressRequest(
    var customerId: Long?,
    var address: String?
) : BaseRequest()
