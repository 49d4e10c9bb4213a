package com.evnorix.appus.common.network.model

/**
 * checkCode 0 means the number may be called; otherwise checkMsg says why not.
 */
data class checkFreeFlyBean(
    val checkCode: Int,
    val checkMsg: String?
)
