package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

/**
 * type 1 = code for resetting the password (account must exist), 0 = register or bind.
 */
data class SendEmailVerifyRequest(
    var email: String?,
    var type: Int
) : BaseRequest()
