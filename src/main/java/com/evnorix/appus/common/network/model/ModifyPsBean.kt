/*
 * Immutable holder grouping a freeflyNo with a password and sipHost.
 */
package com.evnorix.appus.common.network.model

data class ModifyPsBean(
    val freeflyNo:String,
    val password:String,
    val sipHost:String
)
