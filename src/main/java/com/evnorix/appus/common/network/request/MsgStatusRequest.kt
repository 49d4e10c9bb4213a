/*
 * Wraps one nullable customer id and declares no other fields.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class MsgStatusRequest(
    var customerId: Long?
) : BaseRequest()
