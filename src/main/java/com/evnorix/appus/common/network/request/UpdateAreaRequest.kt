/*
 * Carries a customer id plus country, province and city ids, all nullable.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdateAreaRequest(
    var customerId: Long?,
    var countryId: Long?,
    var provinceId: Long?,
    var cityId: Long?
) : BaseRequest()
