/*
 * Lookup by freeflyNo; LinphoneService sends one when a call ends.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class SearchByFreeflyNoRequest(
    var freeflyNo : String?
) : BaseRequest()
