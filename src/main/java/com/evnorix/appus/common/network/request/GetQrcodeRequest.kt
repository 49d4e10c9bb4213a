/*
 * Wraps one nullable customer id in a BaseRequest data class.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class GetQrcodeRequest(
    var customerId: Long?
) : BaseRequest()
