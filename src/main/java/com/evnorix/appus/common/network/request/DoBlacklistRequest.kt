/*
 * Request payload with nullable belongtoCustomerId and customerId, the same shape as
 * AddContactRequest.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class DoBlacklistRequest(
    var belongtoCustomerId : Long?,
    var customerId : Long?
) : BaseRequest()
