/*
 * Room entity whose key pairs customerId with belongToCustomerId, so the same customer can be
 * stored once per owner.
 */
package com.evnorix.appus.common.db.entity

import androidx.room.Entity
import com.evnorix.appus.common.constant.UserConstant

@Entity(primaryKeys = ["customerId","belongToCustomerId"])
data class BlackUser(
    val avatar: String,
    val customerId: Long,
    val customerName: String,
    val freeflyNo: String,
    var belongToCustomerId: Long = UserConstant.USER_ID
)
