/*
 * Holds a customer id plus old and new password strings, all nullable.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class ModifyPasswordRequest(
    var customerId: Long?,
    var oldPassword: String?,
    var newPassword: String?
) : BaseRequest()
