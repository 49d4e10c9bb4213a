/*
 * Pairs a nullable customer id with a version code held as text.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class GetSettingRequest(
    var customerId: Long?,
    var versionCode: String?
) : BaseRequest()
