/*
 * Here the page is a non-null read-only Int, while the customer id is nullable and mutable.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class MsgListRequest(
    var customerId: Long?,
    val page: Int
) : BaseRequest()
