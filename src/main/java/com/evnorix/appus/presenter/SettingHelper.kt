/*
 * Presenter for the settings screen, built on MineHelper. Each network method follows the same
 * path: build a header from the request with HttpUtils.getHead, call the matching RequestService
 * endpoint through RetrofitHelper, then send the result to SettingView or to the inherited
 * exitLogin. The local actions open an email chooser, copy text to the clipboard and list the
 * languages on offer. The Context is held weakly and cleared in onDestory, after which the methods
 * that use mContext cannot run.
 */
package com.evnorix.appus.presenter

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.common.network.http.HttpUtils
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.network.model.LanguageConfigBean
import com.evnorix.appus.common.network.model.SettingBean
import com.evnorix.appus.common.network.request.AccountLogoutRequest
import com.evnorix.appus.common.network.request.CheckPasswordRequest
import com.evnorix.appus.common.network.request.EditMobileRequest
import com.evnorix.appus.common.network.request.GetSettingRequest
import com.evnorix.appus.common.network.request.LogoutRequest
import com.evnorix.appus.common.network.request.UpdatePrivateRequest
import com.evnorix.appus.common.network.service.RequestService
import com.evnorix.appus.common.utils.LanguageUtils
import com.evnorix.appus.presenter.viewinter.SettingView
import java.lang.ref.WeakReference

class SettingHelper(val context: Context, private val mView: SettingView) : MineHelper(context, mView) {
    override fun onCreate() {
    }

    override fun getMView(): SettingView {
        return mView
    }

    private val mContext: WeakReference<Context> = WeakReference(context)
    override fun onDestory() {
        mContext.clear()
    }

    fun logout(request:LogoutRequest){
        // Only logout passes true as the second argument to getHead.
        var head = HttpUtils.getHead(request,true)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).logout(head,request),object :
                HttpUtils.OnResultListener<Any> {
            override fun onMessage(errorCode: Int, msg: String) {

            }
            override fun onSuccess(bean: Any?, msg: String) {
                 // Both logout and logoutAccount end in the inherited exitLogin when the call
                 // succeeds.
                 exitLogin()
            }
            override fun onError(error: Throwable, msg: String) {
                // Falls back to the listener's default error handling.
                super.onError(error, msg)
            }
        })
    }



    /**
     * 注销个人账号
     */
    fun logoutAccount(request:AccountLogoutRequest){
        var head = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).logoutAccount(head,request),object : HttpUtils.OnResultListener<Any>{
            override fun onMessage(errorCode: Int, msg: String) {
                // Server messages for account deletion are shown directly as a toast.
                ToastUtils.showToast(App.context,msg)
            }
            override fun onSuccess(bean: Any?, msg: String) {
                exitLogin()
            }
            // Left empty, so a failed deletion gives no feedback here.
            override fun onError(error: Throwable, msg: String) {
            }
        })
    }
    fun checkPassword(request:CheckPasswordRequest){
        var head = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).checkPassword(head,request),object : HttpUtils.OnResultListener<Any>{
            override fun onMessage(errorCode: Int, msg: String) {
            }
            override fun onSuccess(bean: Any?, msg: String) {
                  // The password sent back to the view is the one from the request, not anything
                  // from the response.
                  getMView().checkPasswordSuccess(request.password)
            }
            override fun onError(error: Throwable, msg: String) {
                super.onError(error, msg)
            }
        })
    }
    fun updatePrivate(request:UpdatePrivateRequest){
        var head = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).updatePrivate(head,request),object : HttpUtils.OnResultListener<Any>{
            override fun onMessage(errorCode: Int, msg: String) {
                ToastUtils.showToast(App.context,msg)
            }
            // Success is silent; the view hears back only on error, through updatePrivateError.
            override fun onSuccess(bean: Any?, msg: String) {
            }
            override fun onError(error: Throwable, msg: String) {
                getMView().updatePrivateError()
            }
        })
    }

    fun getSetting(request:GetSettingRequest){
        var head = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).getSetting(head,request),object : HttpUtils.OnResultListener<SettingBean>{
            override fun onMessage(errorCode: Int, msg: String) {
            }
            override fun onSuccess(bean: SettingBean?, msg: String) {
                // The SettingBean may be null and is passed on as is.
                getMView().getSettingSuccess(bean,msg)
            }
            override fun onError(error: Throwable, msg: String) {
                super.onError(error, msg)
             }
        })
    }


    /**
     * 跳转邮箱APP
     */
    fun jumpEmailApp(contactEmail: String) {
        //用隐式意图来启动邮件应用，分享也可以这么做
        val uri = Uri.parse("mailto:$contactEmail")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        //调用系统所有的APP
        mContext.get()?.startActivity(Intent.createChooser(intent, mContext.get()!!.getString(R.string.setting_select_email_application)))
    }

    /**
     * 拷贝邮箱
     */
    fun copyEmailText(text:String){
        // Uses the application context, not mContext, so this works even after onDestory.
        val clipboardManager = App.context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the clipboard contents with the plain text given.
        clipboardManager.text = text
        ToastUtils.showToast(App.context, App.context!!.getString(R.string.copy_email_text))
    }

    //可选语言列表
    fun getLanguageList():ArrayList<LanguageConfigBean>{
        // Builds three entries with ids 0, 1 and 2 in display order. The first two share
        // LanguageUtils.LANGUAGE_US. Each label read asserts that the context is still held.
        return arrayListOf(LanguageConfigBean(mContext.get()!!.getString(R.string.language_system), 0,LanguageUtils.LANGUAGE_US),
                LanguageConfigBean(mContext.get()!!.getString(R.string.language_english), 1,LanguageUtils.LANGUAGE_US),
                LanguageConfigBean(mContext.get()!!.getString(R.string.language_chinese), 2,LanguageUtils.LANGUAGE_ZH))
    }

    /**
     * 修改手机号
     */

    fun editMobile(request:EditMobileRequest){
        var head = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).editMobile(head,request),object : HttpUtils.OnResultListener<Any>{
            override fun onMessage(errorCode: Int, msg: String) {
              }
            override fun onSuccess(bean: Any?, msg: String) {
                // Passes the server message to the view on success; errors use the listener's
                // default.
                getMView().editMobileSuccess(msg)
            }
            override fun onError(error: Throwable, msg: String) {
                super.onError(error, msg)
            }
        })
    }
}
