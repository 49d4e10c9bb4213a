/*
 * Pairs a nullable customer id with a nullable homePage string value.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdateHtmlRequest(var customerId: Long?, var homePage: String?) : BaseRequest()
