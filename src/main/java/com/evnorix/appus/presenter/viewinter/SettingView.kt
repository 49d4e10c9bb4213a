/*
 * Extends MineView, so a settings screen also receives every profile callback and adds settings,
 * privacy, password, language and mobile callbacks.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.common.network.model.LanguageConfigBean
import com.evnorix.appus.common.network.model.SettingBean

interface SettingView: MineView {


    fun getSettingSuccess(bean: SettingBean?, msg: String) {}
    fun updatePrivateError(){}
    /**
     * The password arrives nullable, so implementers must handle null.
     */
    fun checkPasswordSuccess(password: String?) {}
    fun onLanguageClick(bean: LanguageConfigBean, position: Int) {}
    fun editMobileSuccess(msg: String) {}
}
