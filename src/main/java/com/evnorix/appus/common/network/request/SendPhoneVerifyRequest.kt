package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

/**
 * zone is the dialling code with its leading "+".
 */
data class SendPhoneVerifyRequest(
    var mobile: String?,
    var zone: String?
) : BaseRequest()
