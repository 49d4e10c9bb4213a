/*
 * Pairs a nullable customer id with a nullable full name string.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdateFullNameRequest(var customerId: Long?, var fullName: String?) :
    BaseRequest()
