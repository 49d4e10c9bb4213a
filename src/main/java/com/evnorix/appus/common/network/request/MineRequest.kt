/*
 * Wraps a single nullable customer id in a BaseRequest data class.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class MineRequest(
    var customerId: Long?
) : BaseRequest()
