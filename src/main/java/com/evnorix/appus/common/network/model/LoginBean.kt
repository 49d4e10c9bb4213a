/*
 * Immutable data class holding a token, customerId, freeflyNo, password, sipHost and user flag
 * fields.
 */
package com.evnorix.appus.common.network.model

data class LoginBean(
    val token:String,
    val customerId:Long,
    val freeflyNo:String,
    val password:String,
    val sipHost:String,
    val userFlag:Int,
    val userFlagInfo:String
)
