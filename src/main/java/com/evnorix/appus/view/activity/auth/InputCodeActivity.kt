/*
 * Runs a screen where the user enters a six-digit verification code sent by SMS (show types 100
 * and 102) or email (101, 103, 105). initView must run before initData: it creates the AuthHelper
 * and reads the intent extras, and initData then sends the first code. AuthHelper reports back
 * through the AuthView callbacks: ticks, finish, errors and successful verification. The app-wide
 * App.smsRecords keeps the last recipient and the countdown start times across screens, so a
 * recipient who was sent a code less than 60 seconds ago gets the rest of that countdown instead
 * of a new code.
 */
package com.evnorix.appus.view.activity.auth

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.dashen.utils.LogUtils
import com.dashen.utils.TimeUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.network.model.VerifyCodeBean
import com.evnorix.appus.common.network.request.BindEmailRequest
import com.evnorix.appus.common.network.request.EmailVerifyRequest
import com.evnorix.appus.common.network.request.RegisterRequest
import com.evnorix.appus.common.network.request.ResetPasswordBean
import com.evnorix.appus.common.network.request.SendEmailVerifyRequest
import com.evnorix.appus.common.network.request.TwilioVerifyRequest
import com.evnorix.appus.common.utils.other.NetUtils
import com.evnorix.appus.common.utils.other.SystemUtil
import com.evnorix.appus.presenter.AuthHelper
import com.evnorix.appus.presenter.viewinter.AuthView
import com.tuo.customview.VerificationCodeView
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_input_code.*

import java.util.HashMap

class InputCodeActivity: BaseActivity(), AuthView {
    private var mHelper: AuthHelper? = null

    private var mRegisterRequest:RegisterRequest? =null
    private var mResetRequest: ResetPasswordBean? =null
    private var mBindEmailRequest:BindEmailRequest? =null
    /**
     * Defaults to 102 when no extras arrive, so a bare launch takes the SMS path and, after
     * verifying, the registration path.
     */
    private var mShowType = 102
    private var mKeyword = ""
    private var mAddressCode = ""

    override fun initView() {
        setStatusBarBgFull()

        mHelper = AuthHelper(this, this)

        val extras = intent.extras
        extras?.let {
            mShowType =  extras.getInt("showType",102)
            mKeyword = extras.getString("keyword", "")
            mAddressCode = extras.getString("addressCode","")
            mRegisterRequest = extras.getParcelable("request")
            mResetRequest = extras.getParcelable("resetRequest")
            mBindEmailRequest = extras.getParcelable("emailRequest")
        }

        initListener()
        // The resend label stays disabled while the countdown runs, and only onTimeFinish enables
        // it again.
        tv_input_code_timer.isClickable = false
    }

    override fun initData() {
        sendCode()

    }

    private fun sendCode(){
        // The countdown is set to 60 seconds with 1-second ticks before the branch runs, so
        // continueTimer below can resume it with a shorter remainder.
        mHelper?.initCount(second = 60, interval = 1)

        when(mShowType){
            100,102->{
                tv_input_code_msg.text = getString(R.string.input_code_msg_phone) + "+" +mAddressCode+" "+ mKeyword
                tv_input_code_hint.visibility = View.VISIBLE
                // 请求间隔时间的判断，Twilio的发送验证码间隔是60秒
                LogUtils.d("---send_code_err---${App.smsRecords.startTime},${App.smsRecords.requestTime}")
                // The start time wins when it is nonzero. After onTimeFinish both values are 0, so
                // the result becomes the current epoch in seconds, which is far above 60 and
                // forces a new send.
                val seconds = if (App.smsRecords.startTime!! > 0){
                    (System.currentTimeMillis() - App.smsRecords.startTime!!)/1000
                }else{
                    (System.currentTimeMillis() - App.smsRecords.requestTime!!)/1000
                }
                // Worked example: if the same number was sent a code 20 seconds ago, seconds is 20
                // and the timer resumes at 40. A different number, or a gap over 60 seconds, sends
                // a new code.
                if (App.smsRecords.phone == mKeyword &&  seconds <= 60 ){
                    mHelper?.continueTimer((60-seconds))
                }else{
                    mHelper?.sendTwilioCode(mKeyword,mAddressCode)
                    App.smsRecords.phone = mKeyword
                }
            }
            101,103,105 ->{
                tv_input_code_msg.text = getString(R.string.input_code_msg_email) +  mKeyword
                // 发送验证码间隔时间的判断，Email的发送验证码间隔是60秒
                val seconds = (System.currentTimeMillis() - App.smsRecords.startTime!!)/1000
                // The shared phone field also stores email addresses. A phone number and an email
                // are therefore checked against one record, and only the last recipient counts.
                if (App.smsRecords.phone == mKeyword &&  seconds <= 60 ){
                    mHelper?.continueTimer(60 - seconds)
                }else{
                    // The second argument is 1 only for show type 101 and 0 for 103 and 105.
                    val emailRequest = SendEmailVerifyRequest(mKeyword,if(mShowType == 101) 1 else 0)
                    mHelper?.sendEmailCode(request = emailRequest)
                    App.smsRecords.phone = mKeyword
                }
            }
        }
    }

    private fun initListener() {
        tv_input_code_timer.setOnClickListener(this)
        sdv_head_back_login.setOnClickListener(this)
        vcv_input_code.setInputCompleteListener(object :VerificationCodeView.InputCompleteListener{
            override fun inputComplete() {
                tv_input_code_error.text =""
                val inputContent = vcv_input_code.inputContent
                // Verification only starts once exactly six characters are entered. The error text
                // is cleared first, so an old message doesn't linger.
                if (!TextUtils.isEmpty(inputContent) && inputContent.length == 6 ) {
                    when(mShowType){
                        100,102->{
                            // The country code is sent with a leading "+", the same format used in
                            // the message at the top of the screen.
                            val twilioVerifyRequest = TwilioVerifyRequest(mKeyword,inputContent,"+"+mAddressCode)
                            mHelper?.checkTwilioCode(request = twilioVerifyRequest)
                        }
                        101,103,105 ->{
                            val emailVerifyRequest = EmailVerifyRequest(mKeyword,inputContent)
                            mHelper?.verifyEmailCode(request = emailVerifyRequest)
                        }
                    }
                }
            }
            override fun deleteContent() {}
        })
    }

    override fun sendCodeError(msg: String, code: Int) {
        tv_input_code_error.text = msg
        // Ending the countdown resets both record times and enables resend, so a failed send can
        // be retried at once, except in the 477 case below.
        onTimeFinish()

        if (mShowType == 100 || mShowType == 102){
            // 后台返回477错误时禁用重发按钮并记录请求时间
            if (code == 477){
                tv_input_code_timer.isClickable = false
                // With startTime now 0, a later sendCode for the same number measures its
                // 60-second window from this moment.
                App.smsRecords.requestTime =  System.currentTimeMillis()
            }
            // 上报验证码发送失败事件
            val network = when (netMobile) {
                NetUtils.NETWORK_NONE -> "无网"
                NetUtils.NETWORK_MOBILE -> "mobile"
                NetUtils.NETWORK_WIFI -> "wifi"
                else -> ""
            }
            val map = HashMap<String,Any>()
            // The analytics message puts time, app version, country code, number, show type,
            // network state and failure reason into one string under the key "msg".
            map["msg"]= "时间："+TimeUtils.formatData2(System.currentTimeMillis())+"；" +
                    "App版本号："+SystemUtil.getAppVersionName(App.context)+"；" +
                    "区号："+mAddressCode+"；手机号："+mKeyword+"；" +
                    "操作事件代码号："+mShowType+"；" +
                    "网络状态："+network+"；" +
                    "失败原因："+msg
            MobclickAgent.onEventObject(this,"send_code_err",map)
            LogUtils.d("---send_code_err---${map["msg"]}")
        }

    }


    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.sdv_head_back_login->{
                onBackPressed()
            }
            R.id.tv_input_code_timer->{
                // Resending goes through the same sendCode, so the 60-second check against
                // App.smsRecords applies to taps too.
                sendCode()
            }
        }
    }

    /**
     * 倒计时结束
     */
    override fun onTimeFinish() {
        // Both record times go to 0, so the next sendCode sends a new code instead of resuming a
        // countdown.
        App.smsRecords.startTime = 0
        App.smsRecords.requestTime = 0
        tv_input_code_timer.isClickable = true
        tv_input_code_timer.text = resources.getString(R.string.login_verify_again)
        tv_input_code_timer.setTextColor(ContextCompat.getColor(this,R.color.base_theme))
    }
    /**
     * 倒计时进行中
     */
    override fun onTimeTick(millisUntilFinished: Long) {
        tv_input_code_timer.isClickable = false
        // The label shows whole seconds remaining; for example, 45999 ms shows as "45s".
        tv_input_code_timer.text = "${millisUntilFinished/1000}s"
        tv_input_code_timer.setTextColor(ContextCompat.getColor(this,R.color.color_text_unimportant))
    }

    override fun verifyCodeSuccess(bean: VerifyCodeBean?) {
        bean?.let {
            when(mShowType){
                100,101 ->{
                    // Show types 100 and 101 need a "resetRequest" extra; the verified codeToken
                    // is copied into it before it moves on to SettingPsdActivity.
                    mResetRequest!!.codeToken = it.codeToken
                    val bundle = Bundle()
                    bundle.putInt("showType",mShowType)
                    bundle.putParcelable("resetRequest",mResetRequest)
                    startActivityFinish(SettingPsdActivity::class.java,bundle)
                }
                102,103 -> {
                    // Show types 102 and 103 need a "request" extra, which is forwarded the same
                    // way.
                    mRegisterRequest!!.codeToken = it.codeToken
                    val bundle = Bundle()
                    bundle.putInt("showType",mShowType)
                    bundle.putParcelable("request",mRegisterRequest)
                    startActivityFinish(SettingPsdActivity::class.java,bundle)
                }
                105 ->{
                    // For 105 the screen does not close. The typed code and token are attached to
                    // the "emailRequest" extra and sent to updateEmail, and a failure appears
                    // through updateEmailError.
                    val code = vcv_input_code.inputContent
                    mBindEmailRequest!!.codeToken = it.codeToken
                    mBindEmailRequest!!.code = code
                    mHelper?.updateEmail(request = mBindEmailRequest!!)
                }
                else -> {}
            }
        }
    }

    override fun verifyCodeError(msg: String) {
        tv_input_code_error.text = msg
    }

    override fun updateEmailError(msg: String) {
        tv_input_code_error.text = msg
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the helper's work when the screen is destroyed.
        mHelper?.onDestory()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_input_code
    }

}
