/*
 * Declares the callbacks a profile screen can receive: photo picking, user info, QR code, area
 * selection, profile data, contact changes, message status and a block list. Every method has an
 * empty default body, so an implementer overrides only the callbacks it needs.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.base.MvpView
import com.evnorix.appus.common.db.entity.BlackUser
import com.evnorix.appus.common.network.model.AreaSelectBean
import com.evnorix.appus.common.network.model.MineBean
import com.evnorix.appus.common.network.model.MsgStatusBean
import com.evnorix.appus.common.network.model.QrcodeBean
import com.evnorix.appus.common.network.model.UserInfoBean

interface MineView: MvpView {


    fun takePic() {}
    fun selectPic() {}
    /**
     * The bean may be null even on success, so implementers must check it before use.
     */
    fun getUserInfoSuccess(bean: UserInfoBean?, msg: String) {}
    fun getUserInfoError(msg: String) {}
    fun refreshView() {}
    fun updateEmailSuccess() {}
    fun getQrcodeSuccess(bean: QrcodeBean?, msg: String) {}
    fun selectAreaSuccess(areaSelectBean: AreaSelectBean) {}
    fun getMineDataSuccess(bean: MineBean?, msg: String) {}
    fun getMineDataError(msg: String) {}
    fun removeContactSuccess() {}
    fun addContactSuccess() {}
    fun getMsgStatusSuccess(bean: MsgStatusBean) {}
    /**
     * The list is nullable, and msg comes with it on success as well as on error.
     */
    fun getBlackListSuccess(list: ArrayList<BlackUser>?, msg: String) {}
    fun getBlackListError(msg: String) {}
    fun removeBlackSuccess(bean: BlackUser) {}
    fun joinBlackListSuccess() {}
    /**
     * The row position is passed along with the BlackUser so that the implementer can update that
     * single row.
     */
    fun onBlackClick(position: Int, bean: BlackUser) {}
    fun onBlackRemove(position: Int, bean: BlackUser) {}
}
