package com.evnorix.appus.common.network.model

/**
 * Image captcha: id is sent back with the typed answer in CheckImageVerifyRequest.
 */
data class VerifyImageBean(
    val codeImgsUrl: String?,
    val id: Long
)
