/*
 * Login request body for userLogin: account, password, account type, codeToken, and tokenClient,
 * which defaults to 0.
 */
package com.evnorix.appus.common.network.request

import com.evnorix.appus.base.BaseRequest

data class UserLoginRequest(
    var account: String?,//登录时的账号
    var password: String?,// 密码
    var accountType: Int,//账号类型,
    var codeToken: String?,
    val tokenClient: Int = 0
) : BaseRequest()
