/*
 * Holds nullable mobile, codeNo and zone strings on a BaseRequest subclass.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class PhoneVerifyRequest(
    var mobile: String?,
    var codeNo: String?,
    var zone: String?
) : BaseRequest()
