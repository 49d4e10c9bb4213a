/*
 * Pairs a nullable customer id with a nullable brief text value.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdateDesRequest(
    var customerId: Long?,
    var brief: String?
) : BaseRequest()
