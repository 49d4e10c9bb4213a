/*
 * Callbacks for the login flow: verify images and their checks, the fly list, login results,
 * mobile-number checks and country selection. AuthView extends this interface, so every method
 * here also reaches the auth screens. All bodies are empty, so unhandled events are ignored.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.base.MvpView
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.model.LoginBean
import com.evnorix.appus.common.network.model.VerifyCodeBean
import com.evnorix.appus.common.network.model.VerifyImageBean
import com.evnorix.appus.common.network.model.checkMobileExistBean

import java.util.ArrayList

interface LoginView : MvpView {

    fun getVerifyImageSuccess(bean: VerifyImageBean, msg: String) {}
    fun getFlyListSuccess(list: ArrayList<String>?, msg: String) {}
    fun getFlyListError(msg: String) {}
    fun loginSuccess(bean: LoginBean) {}
    fun loginError(msg: String) {}

    /**
     * This callback delivers a nullable VerifyCodeBean, not the VerifyImageBean used by
     * getVerifyImageSuccess.
     */
    fun checkVerifyImageSuccess(bean: VerifyCodeBean?, msg: String) {}
    fun checkVerifyImageError(msg: String) {}
    /**
     * accountType is passed through as a plain Int beside the nullable bean and the message.
     */
    fun checkMobileExistSuccess(bean: checkMobileExistBean?, msg: String, accountType: Int) {}
    fun checkMobileExistError(msg: String) {}
    fun selectCountryAddress(areaBean: AreaBean) {}
}
