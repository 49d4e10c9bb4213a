package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

/**
 * belongtoCustomerId is the owner of the blacklist, customerId the user taken off it.
 */
data class RemoveBlackRequest(
    var belongtoCustomerId : Long?,
    var customerId : Long?
) : BaseRequest()
