/*
 * Holds a single file URL string for an avatar.
 */
package com.evnorix.appus.common.network.model

data class AvatarBean(
    val fileUrl: String
)
