/*
 * Immutable record of a message's time string, read state, image, text, link and title.
 */
package com.evnorix.appus.common.network.model

data class MsgBean(
    val createTimeStr:String,
    val haveRead:String,
    val imageUrl:String,
    val message:String,
    val messageUrl:String,
    val title:String,
)
