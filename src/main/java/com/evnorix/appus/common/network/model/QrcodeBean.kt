/*
 * Immutable wrapper around a single qrcode string value.
 */
package com.evnorix.appus.common.network.model

data class QrcodeBean(
    val qrcode: String
)
