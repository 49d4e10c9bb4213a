/*
 * Drives the account-security screens: sending and checking phone and email verification codes,
 * resetting or changing the password, and rebinding the email address. Each request method builds
 * headers with HttpUtils.getHead, sends the call through a RequestService proxy, and passes the
 * outcome to the AuthView. Every request method except sendEmailCode first shows a StyledDialog
 * loading indicator and closes it in onMessage. A TimerUtils countdown forwards ticks and
 * completion to the view and starts only after a code is sent successfully. onCreate must run
 * before any send or timer call, and onDestory stops the timer, clears the weak context and drops
 * the RxBus subscription.
 */
package com.evnorix.appus.presenter

import android.app.Activity
import android.content.Context

import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.common.network.http.HttpUtils
import com.evnorix.appus.common.network.http.exception.ApiException
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.model.ModifyPsBean
import com.evnorix.appus.common.network.model.VerifyCodeBean
import com.evnorix.appus.common.network.request.BindEmailRequest
import com.evnorix.appus.common.network.request.EmailVerifyRequest
import com.evnorix.appus.common.network.request.ModifyPasswordRequest
import com.evnorix.appus.common.network.request.PhoneVerifyRequest
import com.evnorix.appus.common.network.request.ResetPasswordBean
import com.evnorix.appus.common.network.request.SendEmailVerifyRequest
import com.evnorix.appus.common.network.request.SendPhoneVerifyRequest
import com.evnorix.appus.common.network.request.TwilioVerifyRequest
import com.evnorix.appus.common.network.service.RequestService
import com.evnorix.appus.common.utils.other.ActivityManagerUtils
import com.evnorix.appus.common.utils.other.SharedPreferencesUtils
import com.evnorix.appus.common.utils.other.SimpleSubscriber
import com.evnorix.appus.common.utils.other.TimerUtils
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.common.utils.sip.SipUtils
import com.evnorix.appus.presenter.viewinter.AuthView
import com.evnorix.appus.view.activity.auth.BindEmailActivity
import com.evnorix.appus.view.activity.login.LoginActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.hss01248.dialog.StyledDialog

import java.lang.ref.WeakReference

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AuthHelper(context: Context, mView: AuthView) : LoginHelper(context, mView) {

    /**
     * Strong reference, used only for getString in the reset and modify success toasts; every
     * other context access goes through the weak mContext.
     */
    private val context: Context = context
    private val mView: AuthView = mView
    /**
     * Set in onCreate, so calling initCount, continueTimer or a successful send before onCreate
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var timerUtils: TimerUtils
    /**
     * Stays null until initRxBus runs, which is why onDestory checks it before unsubscribing.
     */
    private var mSub: Subscription? = null
    /**
     * Cleared in onDestory, after which get() returns null and the non-null casts to Activity or
     * BaseActivity in later callbacks would throw.
     */
    private val mContext: WeakReference<Context> = WeakReference(context)

    override fun onCreate() {
        timerUtils = TimerUtils()
        // Passes 60 as the countdown length and 1 as the tick interval; the timer is only
        // configured here, and startTime begins it.
        initCount(60, 1)
    }

    /**
     * Re-initializes the countdown with a new listener that simply relays finish and tick events
     * to the view; it does not start counting.
     */
    fun initCount(second: Long, interval: Long) {
        timerUtils.initTimeCount(second, interval, object : TimerUtils.TimerListener {
            override fun onTimeFinish() {
                mView.onTimeFinish()
            }

            override fun onTimeTick(millisUntilFinished: Long) {
                mView.onTimeTick(millisUntilFinished)
            }
        })
    }

    override fun initRxBus() {
        // Subscription runs on the io scheduler but delivers on the main thread, so the view
        // callbacks run on the UI thread.
        mSub = RxBus.getInstance()
                .toObservable(MessageEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleSubscriber<MessageEvent>() {
                    override fun onNext(messageEvent: MessageEvent) {
                        when (messageEvent.tag) {
                            // Tags 100 and 101 are handled the same way and any other tag is
                            // ignored; the payload must be an AreaBean, otherwise the cast throws
                            // ClassCastException.
                            100, 101 -> mView.selectCountryAddress(messageEvent.t as AreaBean)
                        }
                    }
                })
    }

    fun sendTwilioCode(phone: String, code: String) {
        // requestTime is stamped before the call, while startTime is stamped only on success, so
        // the two differ when the send fails or is slow.
        App.smsRecords.requestTime = System.currentTimeMillis()
        // Any loading dialog already open is closed before a new one is built, so repeated taps do
        // not stack dialogs.
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()?.getString(R.string.send_code_request)).show()
        // The country code gets a plus sign prepended, for example code "1" becomes "+1".
        val request = SendPhoneVerifyRequest(phone, "+$code")
        // The phone, email, verify and reset requests pass true as the second argument to getHead,
        // whereas modifyPassword and updateEmail use the one-argument form.
        val map = HttpUtils.getHead(request, true)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java)
                .sendTwilioCode(map, request), object : HttpUtils.OnResultListener<Any> {
            override fun onMessage(errorCode: Int, msg: String) {
                // Within this listener the loading dialog is dismissed only here, not in onSuccess
                // or onError.
                StyledDialog.dismissLoading(mContext.get() as Activity?)
            }

            override fun onSuccess(bean: Any?, msg: String) {
                timerUtils.startTime()
                App.smsRecords.startTime = System.currentTimeMillis()
            }

            override fun onError(error: Throwable, msg: String) {
                // The server error code is forwarded only when the throwable is an ApiException;
                // any other failure reports 0.
                mView.sendCodeError(msg, (error as? ApiException)?.errorCode ?: 0)
            }

        })
    }

    /**
     * Unlike sendTwilioCode, this shows no loading dialog, records no requestTime, and always
     * reports error code 0.
     */
    fun sendEmailCode(request: SendEmailVerifyRequest) {
        val map = HttpUtils.getHead(request, true)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java)
                .sendEmailCode(map, request), object : HttpUtils.OnResultListener<Any> {
            override fun onMessage(errorCode: Int, msg: String) {
            }

            override fun onSuccess(bean: Any?, msg: String) {
                timerUtils.startTime()
                App.smsRecords.startTime = System.currentTimeMillis()
            }

            override fun onError(error: Throwable, msg: String) {
                mView.sendCodeError(msg, 0)
            }

        })
    }

    /**
     * verifyPhoneCode, checkTwilioCode and verifyEmailCode share the same dialog and callback flow
     * and differ only in the endpoint and request type.
     */
    fun verifyPhoneCode(request: PhoneVerifyRequest) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()?.getString(R.string.verify_loading)).show()
        val map = HttpUtils.getHead(request, true)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java)
                .verifyPhoneCode(map, request), object : HttpUtils.OnResultListener<VerifyCodeBean> {
            override fun onMessage(errorCode: Int, msg: String) {
                StyledDialog.dismissLoading(mContext.get() as Activity?)
            }

            override fun onSuccess(bean: VerifyCodeBean?, msg: String) {
                mView.verifyCodeSuccess(bean)
            }

            override fun onError(error: Throwable, msg: String) {
                mView.verifyCodeError(msg)
            }

        })
    }

    fun checkTwilioCode(request: TwilioVerifyRequest) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()?.getString(R.string.verify_loading)).show()
        val map = HttpUtils.getHead(request, true)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java)
                .checkTwilioCode(map, request), object : HttpUtils.OnResultListener<VerifyCodeBean> {
            override fun onMessage(errorCode: Int, msg: String) {
                StyledDialog.dismissLoading(mContext.get() as Activity?)
            }

            override fun onSuccess(bean: VerifyCodeBean?, msg: String) {
                mView.verifyCodeSuccess(bean)
            }

            override fun onError(error: Throwable, msg: String) {
                mView.verifyCodeError(msg)
            }

        })
    }

    fun verifyEmailCode(request: EmailVerifyRequest) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()?.getString(R.string.verify_loading)).show()
        val map = HttpUtils.getHead(request, true)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java)
                .verifyEmailCode(map, request), object : HttpUtils.OnResultListener<VerifyCodeBean> {
            override fun onMessage(errorCode: Int, msg: String) {
                StyledDialog.dismissLoading(mContext.get() as Activity?)
            }

            override fun onSuccess(bean: VerifyCodeBean?, msg: String) {
                mView.verifyCodeSuccess(bean)
            }

            override fun onError(error: Throwable, msg: String) {
                mView.verifyCodeError(msg)
            }

        })
    }

    /**
     * Order is timer, context, subscription; after this the helper cannot show dialogs or reach
     * activities through mContext.
     */
    override fun onDestory() {
        timerUtils.onDestroy()
        mContext.clear()
        if (null != mSub) {
            mSub!!.unsubscribe()
        }
    }

    /**
     * The request is declared nullable but is unwrapped with !! when building the call, so a null
     * argument throws NullPointerException after the loading dialog is already shown.
     */
    fun resetPassword(request: ResetPasswordBean?) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()?.getString(R.string.reset_loading)).show()
        val map = HttpUtils.getHead(request, true)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java)
                .resetPassword(map, request!!), object : HttpUtils.OnResultListener<Any> {
            override fun onMessage(errorCode: Int, msg: String) {
                StyledDialog.dismissLoading(mContext.get() as Activity?)
            }

            override fun onSuccess(bean: Any?, msg: String) {
                ToastUtils.showToast(App.context, context.getString(R.string.reset_password_success))
                // A successful reset logs the user out entirely instead of returning to the
                // previous screen.
                exitLogin()
            }

            override fun onError(error: Throwable, msg: String) {
                mView.resetPasswordError(msg)
            }

        })
    }



    fun modifyPassword(request: ModifyPasswordRequest) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()?.getString(R.string.modify_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java)
                .modifyPassword(map, request), object : HttpUtils.OnResultListener<ModifyPsBean> {
            override fun onMessage(errorCode: Int, msg: String) {
                StyledDialog.dismissLoading(mContext.get() as Activity?)
            }

            // With a non-null bean the stored credentials are replaced before the screen is closed
            // with onBackPressed.
            override fun onSuccess(bean: ModifyPsBean?, msg: String) {
                ToastUtils.showToast(App.context, context.getString(R.string.modify_password_success))
                if (bean != null) {
                    resetSipData(bean)
                }
                (mContext.get() as BaseActivity?)?.onBackPressed()
            }

            override fun onError(error: Throwable, msg: String) {
                mView.modifyPasswordError(msg)
            }

        })
    }

    /**
     * Writes the freeflyNo, sipHost and password keys from the response, then resets the app login
     * state, clears the SIP account and calls SipUtils.checkService with the same activity, in
     * that order.
     */
    private fun resetSipData(bean: ModifyPsBean) {
        SharedPreferencesUtils.put(mContext.get()!!, "freeflyNo", bean.freeflyNo)
        SharedPreferencesUtils.put(mContext.get()!!, "sipHost", bean.sipHost)
        SharedPreferencesUtils.put(mContext.get()!!, "password", bean.password)
        val activity = mContext.get() as BaseActivity
        // mApp is unwrapped with !! here, whereas exitLogin uses safe calls on it.
        activity.mApp!!.resetLogin()
        SipUtils.clearAccount()
        SipUtils.checkService(mContext.get() as BaseActivity)
    }

    /**
     * Clears and resets the login state and the SIP account, opens LoginActivity, and then asks
     * ActivityManagerUtils to close every other activity so that only the login screen remains.
     */
    fun exitLogin() {
        val activity = mContext.get() as BaseActivity
        activity.mApp?.clearLogin()
        activity.mApp?.resetLogin()
        SipUtils.clearAccount()
        activity.startActivity(LoginActivity::class.java)
        ActivityManagerUtils.getInstance().killOtherActivity(LoginActivity::class.java)
    }

    fun updateEmail(request: BindEmailRequest) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()?.getString(R.string.modify_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java)
                .updateEmail(map, request), object : HttpUtils.OnResultListener<Any> {
            override fun onMessage(errorCode: Int, msg: String) {
                StyledDialog.dismissLoading(mContext.get() as Activity?)
            }

            override fun onSuccess(bean: Any?, msg: String) {
                ToastUtils.showToast(App.context, msg)
                // Tag 105 with true is broadcast before navigation so that RxBus subscribers hear
                // of the email change; this helper's own subscriber ignores that tag.
                RxBus.getInstance().post(MessageEvent(105, true))
                (mContext.get() as BaseActivity?)?.startActivityFinish(MainActivity::class.java)
                // Navigates to MainActivity and finishes the current activity, then separately
                // closes BindEmailActivity in case it is still on the stack.
                ActivityManagerUtils.getInstance().killActivity(BindEmailActivity::class.java)
            }

            override fun onError(error: Throwable, msg: String) {
                mView.updateEmailError(msg)
            }

        })
    }

    /**
     * Restarts the countdown from a given remaining count with a 1-step interval; for example,
     * continueTimer(25) re-initializes with 25 and starts at once, without waiting for a send.
     */
    fun continueTimer(count: Long) {
        initCount(count, 1)
        timerUtils.startTime()
    }

}
