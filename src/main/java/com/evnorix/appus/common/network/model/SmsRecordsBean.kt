/*
 * Mutable record pairing a phone with start and request times; every field is nullable with a
 * default, so SmsRecordsBean() yields an empty string and zeros.
 */
package com.evnorix.appus.common.network.model

data class SmsRecordsBean(
    var phone: String? = "",
    var startTime: Long? = 0,
    var requestTime: Long? = 0,
)
