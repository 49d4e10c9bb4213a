package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

/**
 * belongtoCustomerId is the owner of the contact list, customerId the contact removed.
 */
data class RemoveContactRequest(
    var belongtoCustomerId : Long?,
    var customerId : Long?
) : BaseRequest()
