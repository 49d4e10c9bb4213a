/*
 * Pairs a nullable customer id with a nullable bookmark string value.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdateKeywordRequest(var customerId: Long?, var bookmark: String?) : BaseRequest()
