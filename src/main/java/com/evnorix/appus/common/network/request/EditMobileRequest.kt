/*
 * Pairs a nullable customer id with a nullable mobile string.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class EditMobileRequest(
    var customerId: Long?,
    var mobile: String?
) : BaseRequest()
