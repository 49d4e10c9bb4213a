/*
 * Pairs a nullable customer id with a nullable integer privacy value.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdatePrivateRequest(var customerId: Long?, var privacy: Int?) : BaseRequest()
