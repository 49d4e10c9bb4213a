/*
 * Bundles a keyword, page number, and country, province and city ids, all nullable.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class GlobalTelephoneListRequest(
    var customerId: Long?,
    var keyword: String?,
    var countryId: Long?,
    var provinceId: Long?,
    var cityId: Long?,
    var page: Int?
) : BaseRequest()
