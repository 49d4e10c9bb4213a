/*
 * Request payload holding belongtoCustomerId and customerId, either of which may be null.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class AddContactRequest(
    var belongtoCustomerId : Long?,
    var customerId : Long?
) : BaseRequest()
