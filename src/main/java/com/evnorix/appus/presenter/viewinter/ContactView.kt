/*
 * Callbacks on top of MineView for loading contacts, global telephone entries and call history,
 * and for clicks on their rows. Each method has an empty default body, so a view overrides only
 * what it shows. Success callbacks return data plus a message, and error callbacks return a
 * message only.
 */
package com.evnorix.appus.presenter.viewinter

import android.view.View

import com.evnorix.appus.common.db.entity.CallHistory
import com.evnorix.appus.common.network.model.ContactAllBean
import com.evnorix.appus.common.network.model.ContactBean
import com.evnorix.appus.common.network.model.GlobalTelephoneBean

import java.util.ArrayList

interface ContactView : MineView {

    fun getContactListSuccess(bean: ContactAllBean?, msg: String) {}
    fun getContactListError(msg: String) {}
    fun getGlobalTelephoneListSuccess(list: ArrayList<GlobalTelephoneBean>?, msg: String){}
    fun getGlobalTelephoneListError(msg: String) {}
    /**
     * Unlike the contact and global list callbacks, this list is non-null, so an implementer may
     * use it without a null check.
     */
    fun getCallListSuccess(list: ArrayList<CallHistory>, msg: String){}
    fun getCallListError(msg: String){}
    fun onContactClick(position: Int, bean: ContactBean) {}
    fun onRecordsClick(position: Int, bean: CallHistory){}
    /**
     * Unlike the other row callbacks, this one also receives a View beside the position and the
     * CallHistory entry.
     */
    fun onRecordsLongClick(position: Int, bean: CallHistory, view: View){}
    fun onRecordsDetailsClick(position: Int, bean: CallHistory){}

    fun onGlobalClick(position: Int, bean: GlobalTelephoneBean){}
    fun contactUpdate(){}
}
