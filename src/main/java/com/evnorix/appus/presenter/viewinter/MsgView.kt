/*
 * Callbacks for a message list screen: a row tap, a loaded list and a load failure, all doing
 * nothing by default.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.base.MvpView
import com.evnorix.appus.common.network.model.MsgBean

interface MsgView: MvpView {


    fun onMsgItemClick(position: Int, bean: MsgBean) {}
    fun getMsgListSuccess(list: ArrayList<MsgBean>?, msg: String) {}
    fun getMsgListError(msg: String) {}

}
