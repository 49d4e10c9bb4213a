/*
 * Pairs a nullable customer id with a nullable postal code string.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdateZipCodeRequest(
    var customerId: Long?,
    var postalCode: String?
) : BaseRequest()
