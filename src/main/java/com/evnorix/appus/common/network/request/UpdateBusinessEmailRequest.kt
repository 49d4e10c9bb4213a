/*
 * Pairs a nullable customer id with a nullable business email string.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UpdateBusinessEmailRequest(
    var customerId: Long?,
    var businessEmail: String?
) : BaseRequest()
