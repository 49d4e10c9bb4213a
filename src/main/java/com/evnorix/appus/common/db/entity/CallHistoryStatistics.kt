/*
 * Room entity holding one summary row per freeflyNo and owner; its var fields can be changed in
 * place before the row is passed to update.
 */
package com.evnorix.appus.common.db.entity

import androidx.room.Entity
import com.evnorix.appus.common.constant.UserConstant

@Entity(primaryKeys = ["freeflyNo","belongToCustomerId"])
data class CallHistoryStatistics(
    val customerId: Long,
    var avatar: String,
    val customerName: String,
    var time: Long,
    var frequency: Long,
    var callType:Int,
    val freeflyNo: String,
    val duration: Long,
    val belongToCustomerId: Long = UserConstant.USER_ID
)
