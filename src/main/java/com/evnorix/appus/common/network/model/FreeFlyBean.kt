/*
 * Carries one user record, including two Int certification flags, and as a plain data class adds
 * no behaviour of its own.
 */
package com.evnorix.appus.common.network.model

data class FreeFlyBean(
    val address: String,
    val avatar: String,
    val bookmark: String,
    val companyName: String,
    val customerId: Long,
    val emtailCertification: Int,
    val freeflyNo: String,
    val moblieCertification: Int,
    val nickName: String
)
