/*
 * Drives login and registration for a LoginView. Each network method builds a header with
 * HttpUtils.getHead(request, true), gets RequestService from RetrofitHelper and hands the call to
 * HttpUtils.request with a listener that forwards results or error messages to the view. register
 * and toLogin first dismiss any loading dialog and show a new one. On success, saveLoginData
 * stores the returned account fields, resets the App login state and records the sign-in with
 * MobclickAgent before the view hears of it. initRxBus routes tag 104 bus events to the view, and
 * onDestory clears the context and ends that subscription.
 */
package com.evnorix.appus.presenter

import android.app.Activity
import android.content.Context
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.BaseRequest
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.base.Presenter
import com.evnorix.appus.common.network.http.HttpUtils
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.model.LoginBean
import com.evnorix.appus.common.network.model.VerifyCodeBean
import com.evnorix.appus.common.network.model.VerifyImageBean
import com.evnorix.appus.common.network.model.checkMobileExistBean
import com.evnorix.appus.common.network.request.CheckImageVerifyRequest
import com.evnorix.appus.common.network.request.CheckMobileExistRequest
import com.evnorix.appus.common.network.request.RegisterRequest
import com.evnorix.appus.common.network.request.UserLoginRequest
import com.evnorix.appus.common.network.service.RequestService
import com.evnorix.appus.common.utils.other.SharedPreferencesUtils
import com.evnorix.appus.common.utils.other.SimpleSubscriber
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.viewinter.LoginView
import com.hss01248.dialog.StyledDialog
import com.umeng.analytics.MobclickAgent
import java.lang.ref.WeakReference
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Both the class and initRxBus are open, so subclasses can replace the bus handling.
 */
open class LoginHelper(private val context: Context, private val mView: LoginView) : Presenter() {

    /**
     * Set by initRxBus and ended in onDestory; while it is null, the safe call skips it.
     */
    private var mSub: Subscription? = null
    /**
     * The methods below read the context through this reference and cast it to Activity, and in
     * saveLoginData to BaseActivity, so the context passed in must be such an activity.
     */
    private val mContext: WeakReference<Context> = WeakReference(context)

    override fun onCreate() {}

    open fun initRxBus() {
        mSub = RxBus.instance.toObservable<MessageEvent>(MessageEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleSubscriber<MessageEvent>() {
                    override fun onNext(messageEvent: MessageEvent) {
                        // Only tag 104 is handled, and its payload must be an AreaBean or the cast
                        // throws.
                        if (messageEvent.tag == 104) {
                            mView.selectCountryAddress(messageEvent.t as AreaBean)
                        }
                    }
                })
    }

    fun getFlyList() {

        // getFlyList takes no request: one new BaseRequest is built for the header and a second
        // for the body.
        val head = HttpUtils.getHead(BaseRequest(), true)
        val requestService = RetrofitHelper.getRequest(RequestService::class.java)
        val observable = requestService.getFlyList(head, BaseRequest())
        HttpUtils.request(observable, object : HttpUtils.OnResultListener<ArrayList<String>> {
            override fun onSuccess(list: ArrayList<String>?, msg: String) {
                mView.getFlyListSuccess(list, msg)
            }

            override fun onError(error: Throwable, msg: String) {
                mView.getFlyListError(msg)
            }

            override fun onMessage(errorCode: Int, msg: String) {

            }

        })
    }


    fun register(request: RegisterRequest) {
        // Any loading dialog already on screen is dismissed before the registration dialog is
        // shown.
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()?.getString(R.string.register_loading)).show()


        val head = HttpUtils.getHead(request, true)
        val requestService = RetrofitHelper.getRequest(RequestService::class.java)
        val observable = requestService.register(head, request)
        HttpUtils.request(observable, object : HttpUtils.OnResultListener<LoginBean> {

            override fun onSuccess(bean: LoginBean?, msg: String) {
                // A null bean means nothing is saved and the view gets no callback at all.
                bean?.let {
                    saveLoginData(it)
                    mView.loginSuccess(it)
                }
            }

            override fun onError(error: Throwable, msg: String) {
                mView.loginError(msg)
            }

            // The loading dialog is closed here, not in onSuccess or onError.
            override fun onMessage(errorCode: Int, msg: String) {
                StyledDialog.dismissLoading(mContext.get() as Activity?)
            }

        })
    }

    fun toLogin(request: UserLoginRequest) {

        StyledDialog.dismissLoading(mContext.get() as Activity)
        // Here !! requires the context to still be held when login starts; register uses a safe
        // call at this step instead.
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.login_loading)).show()

        val head = HttpUtils.getHead(request, true)

        val requestService = RetrofitHelper.getRequest(RequestService::class.java)
        val observable = requestService.userLogin(head, request)
        // This is the only call in the class that passes an extra false argument to
        // HttpUtils.request.
        HttpUtils.request(observable, object : HttpUtils.OnResultListener<LoginBean> {

            override fun onSuccess(bean: LoginBean?, msg: String) {
                bean?.let {
                    saveLoginData(it)
                    mView.loginSuccess(it)
                }
            }

            override fun onError(error: Throwable, msg: String) {
                mView.loginError(msg)
            }

            override fun onMessage(errorCode: Int, msg: String) {
                StyledDialog.dismissLoading(mContext.get() as Activity?)
            }

        }, false)

    }

    /**
     * Writes five account fields under fixed keys, then calls resetLogin. All of this happens
     * before the caller's loginSuccess, and the context must be a BaseActivity whose mApp is
     * non-null.
     */
    private fun saveLoginData(bean: LoginBean) {
        SharedPreferencesUtils.put(mContext.get()!!, "user_id", bean.customerId)
        SharedPreferencesUtils.put(mContext.get()!!, "token", bean.token)
        SharedPreferencesUtils.put(mContext.get()!!, "freeflyNo", bean.freeflyNo)
        SharedPreferencesUtils.put(mContext.get()!!, "sipHost", bean.sipHost)
        SharedPreferencesUtils.put(mContext.get()!!, "password", bean.password)
        val mApp: App = (mContext.get() as BaseActivity).mApp!!
        mApp.resetLogin()
        // customerId is turned into a string for the analytics sign-in call.
        MobclickAgent.onProfileSignIn(bean.customerId.toString())


    }

    /**
     * 获取图片验证码
     */

    fun getVerifyImage(request: BaseRequest) {
        val head = HttpUtils.getHead(request, true)
        val requestService = RetrofitHelper.getRequest(RequestService::class.java)
        val observable = requestService.getVerifyImage(head, request)
        HttpUtils.request(observable, object : HttpUtils.OnResultListener<VerifyImageBean> {
            override fun onSuccess(bean: VerifyImageBean?, msg: String) {
                // A null image bean is dropped, and errors go only through the listener's default
                // onError, so the view gets no error callback.
                bean?.let {
                    mView.getVerifyImageSuccess(it, msg)
                }
            }

            override fun onError(error: Throwable, msg: String) {
                super.onError(error, msg)
            }

            override fun onMessage(errorCode: Int, msg: String) {

            }

        })
    }

    /**
     * 校验 图片验证码
     */

    fun checkVerifyImage(request: CheckImageVerifyRequest) {
        val head = HttpUtils.getHead(request, true)
        val requestService = RetrofitHelper.getRequest(RequestService::class.java)
        val observable = requestService.checkVerifyImage(head, request)
        HttpUtils.request(observable, object : HttpUtils.OnResultListener<VerifyCodeBean> {
            override fun onSuccess(bean: VerifyCodeBean?, msg: String) {
                // The bean is passed on even when null, so the view must handle the null case.
                mView.checkVerifyImageSuccess(bean, msg)
            }

            override fun onError(error: Throwable, msg: String) {
                mView.checkVerifyImageError(msg)
            }

            override fun onMessage(errorCode: Int, msg: String) {
            }

        })
    }


    /**
     * After clear, mContext.get() returns null, and any method above that uses it with !! or a
     * non-null cast would throw.
     */
    override fun onDestory() {
        mContext.clear()
        mSub?.unsubscribe()
    }

    /**
     * 校验账号
     */
    fun checkMobileOrEmailExist(request: CheckMobileExistRequest) {
        val head = HttpUtils.getHead(request, true)
        val requestService = RetrofitHelper.getRequest(RequestService::class.java)
        val observable = requestService.checkMobileOrEmailExist(head, request)
        HttpUtils.request(observable, object : HttpUtils.OnResultListener<checkMobileExistBean> {
            override fun onSuccess(bean: checkMobileExistBean?, msg: String) {
                // The request's accountType goes back to the view together with the result.
                mView.checkMobileExistSuccess(bean, msg, request.accountType)
            }

            override fun onError(error: Throwable, msg: String) {
                mView.checkMobileExistError(msg)
            }

            override fun onMessage(errorCode: Int, msg: String) {

            }

        })
    }


}
