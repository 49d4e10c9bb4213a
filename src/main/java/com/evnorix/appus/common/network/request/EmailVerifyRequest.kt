/*
 * Pairs a nullable email string with a nullable code string.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class EmailVerifyRequest(
    var email: String?,
    var code: String?
) : BaseRequest()
