/*
 * Request payload wrapping one nullable customerId and no other fields.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class BlackListRequest(
    var customerId : Long?
) : BaseRequest()
