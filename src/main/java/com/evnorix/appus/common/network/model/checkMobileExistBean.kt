package com.evnorix.appus.common.network.model

/**
 * isExist: 0 = the account is not registered, 1 = it is.
 */
data class checkMobileExistBean(
    val isExist: Int
)
