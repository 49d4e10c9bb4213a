package com.evnorix.appus.common.network.http

import java.security.MessageDigest

object SignUtils {

    /**
     * SHA-256 of the UTF-8 bytes of text, as lowercase hex.
     */
    fun getSHA256Str(text: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
