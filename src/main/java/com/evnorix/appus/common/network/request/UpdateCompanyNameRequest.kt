/*
 * Pairs a nullable customer id with a nullable company name string.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdateCompanyNameRequest(
    var customerId: Long?,
    var companyName: String?
) : BaseRequest()
