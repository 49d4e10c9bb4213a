/*
 * Request payload wrapping one nullable freeflyNo string and nothing else.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class CheckByFreeflyNoRequest(
    var freeflyNo : String?
) : BaseRequest()
