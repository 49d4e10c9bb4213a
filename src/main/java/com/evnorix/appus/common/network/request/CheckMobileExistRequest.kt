/*
 * Request payload with an Int accountType and a nullable account string.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class CheckMobileExistRequest(
    var accountType : Int,
    var account : String?
) : BaseRequest()
