/*
 * Request payload wrapping one nullable customerId, the same shape as BlackListRequest.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class ContactListRequest(
    var customerId : Long?
) : BaseRequest()
