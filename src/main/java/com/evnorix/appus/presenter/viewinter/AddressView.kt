/*
 * Callbacks a view gets about area lists, area clicks and area selection, each with an empty
 * default body so implementers override only what they need.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.base.MvpView
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.model.AreaSelectBean

import java.util.ArrayList

interface AddressView : MvpView {
    /**
     * The list is nullable, so an implementer must check it before reading it, even though this is
     * the success path.
     */
    fun getAreaSuccess(list: ArrayList<AreaBean>?, msg: String) {}
    fun onAreaClick(bean: AreaBean, position: Int) {}
    fun getAreaError(msg: String) {}
    fun selectAreaSuccess(areaSelectBean: AreaSelectBean) {}

}
