/*
 * Immutable holder for app settings: page links, contact email, an Int update flag and the version
 * name.
 */
package com.evnorix.appus.common.network.model

data class SettingBean(
    val aboutUsUrl: String,
    val contactEmail: String,
    val haveUpdate: Int,
    val privacyPolicy: String,
    val userAgreementUrl: String,
    val versionName: String
)
