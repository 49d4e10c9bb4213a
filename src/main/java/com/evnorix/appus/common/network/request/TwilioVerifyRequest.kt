package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

/**
 * The SMS code typed for mobile; zone is the dialling code with its leading "+".
 */
data class TwilioVerifyRequest(
    var mobile: String?,
    var codeNo: String?,
    var zone: String?
) : BaseRequest()
