/*
 * Room entity for one call entry, keyed by id together with belongToCustomerId, so an id only has
 * to be unique within one owner's rows.
 */
package com.evnorix.appus.common.db.entity

import androidx.room.Entity
import com.evnorix.appus.common.constant.UserConstant

@Entity(primaryKeys = ["id","belongToCustomerId"])
data class CallHistory(
    val id: Long,
    val customerId: Long,
    val avatar: String,
    val customerName: String,
    val time: Long,
    val frequency: Long,
    val callType:Int,
    val freeflyNo: String,
    val duration: Long,
    val belongToCustomerId: Long = UserConstant.USER_ID
)
