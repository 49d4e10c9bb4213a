/*
 * Immutable update details: download link, force and update flags held as Int, update notes, and a
 * version code kept as a String beside the version name.
 */
package com.evnorix.appus.common.network.model

data class UpdateBean(
    val downloadUrl: String,
    val isForce: Int,
    val isUpdate: Int,
    val updateContent: String,
    val versionCode: String,
    val versionName: String
)
