/*
 * Mutable share payload of title, cover, summary and URL, where every field is nullable and has no
 * default.
 */
package com.evnorix.appus.common.network.model

data class ShareBean(
    var shareTitle: String?,
    var shareCover: String?,
    var shareSummary: String?,
    var shareUrl: String?
)
