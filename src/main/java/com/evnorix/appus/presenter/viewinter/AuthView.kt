/*
 * Adds no-op callbacks for countdown ticks and finish, code sending, email updates, code checks
 * and password changes to everything LoginView declares.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.common.network.model.VerifyCodeBean

interface AuthView : LoginView {
    fun onTimeTick(millisUntilFinished: Long) {}
    fun onTimeFinish() {}
    /**
     * Only this error callback carries an Int code beside the message, so implementers can branch
     * on it.
     */
    fun sendCodeError(msg: String, code: Int) {}
    fun updateEmailError(msg: String) {}
    fun verifyCodeError(msg: String) {}
    fun verifyCodeSuccess(bean: VerifyCodeBean?) {}
    fun modifyPasswordError(msg: String){}
    fun resetPasswordError(msg: String){}
}
