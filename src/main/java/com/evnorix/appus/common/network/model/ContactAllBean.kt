/*
 * Groups a contact count and a list of ContactBean entries under one owning id.
 */
package com.evnorix.appus.common.network.model

data class ContactAllBean(
    val belongtoCutomerId: Long,
    val contentNum: Int,
    val listOptCutomerContent: ArrayList<ContactBean>
)
