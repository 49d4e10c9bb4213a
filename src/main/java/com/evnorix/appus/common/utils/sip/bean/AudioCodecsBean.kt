/*
 * Holds an audio codec's MIME type name and sampling rate.
 */
package com.evnorix.appus.common.utils.sip.bean

data class AudioCodecsBean(
    val mimeType : String,//编码（一般名称）
    val clockRate : Int //采样率
)
