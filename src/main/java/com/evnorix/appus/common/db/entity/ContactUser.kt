package com.evnorix.appus.common.db.entity

import com.evnorix.appus.common.constant.UserConstant

/**
 * 电话联系人实体类
 */
data class ContactUser(
        val address: String,
        val avatar: String,
        val companyName: String,
        val customerId: Long,
        val customerName: String,
        val firstLetter: String,
        val freeflyNo: String,
        val bookmark: String,
        val belongToCustomerId: Long = UserConstant.USER_ID
)
