/*
 * Describes one app offered as a share target by its icon, label, package name and launch class,
 * with isCopy defaulting to false.
 */
package com.evnorix.appus.common.network.model

import android.graphics.drawable.Drawable

data class ShareAppBean(
    val logo: Drawable,
    val name: String,
    val packageName: String,
    val launchClassName: String,
    val isCopy: Boolean = false
)
