package com.evnorix.appus.common.network.model

/**
 * Token issued by a passed code check; the next request carries it as codeToken.
 */
data class VerifyCodeBean(
    val codeToken: String?
)
