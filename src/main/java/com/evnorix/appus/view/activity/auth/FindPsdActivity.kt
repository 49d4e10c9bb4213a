/*
 * Runs the first step of a password reset, in which the user picks a country, types a phone number
 * or an email address, and enters a 4-character image captcha. mShowType is read from the launch
 * extras: 100 gives the phone layout and any other value gives the email layout. Pressing Next
 * validates the input locally and asks AuthHelper whether the account exists. The results come
 * back through the AuthView callbacks in a fixed chain: the existence check triggers the captcha
 * check, and the captcha check opens InputCodeActivity. The country arrives through
 * selectCountryAddress, and the captcha image arrives through getVerifyImageSuccess.
 */
package com.evnorix.appus.view.activity.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.BaseRequest
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.model.VerifyCodeBean
import com.evnorix.appus.common.network.model.VerifyImageBean
import com.evnorix.appus.common.network.model.checkMobileExistBean
import com.evnorix.appus.common.network.request.CheckImageVerifyRequest
import com.evnorix.appus.common.network.request.CheckMobileExistRequest
import com.evnorix.appus.common.network.request.ResetPasswordBean
import com.evnorix.appus.presenter.AuthHelper
import com.evnorix.appus.presenter.viewinter.AuthView
import com.evnorix.appus.view.activity.address.SelectCountryActivity
import kotlinx.android.synthetic.main.activity_find_psd.*

class FindPsdActivity : BaseActivity(), AuthView {
    private var mHelper: AuthHelper? = null
    // Starts as a placeholder whose name is the select-country hint. changeAddress renders it, and
    // both the button styling and the Next handler require id > 0 before they treat a country as
    // chosen.
    private var mCountryBean: AreaBean = AreaBean(1, App.context.getString(R.string.select_country_hint), 0, 0, "--")

    // Null until the first captcha image loads. Its id is sent with the typed code in
    // checkVerifyImage, and while it is null an existing account leads to no captcha check.
    private var mVerifyBean: VerifyImageBean? = null
    // 100 is phone mode and 101 is email mode, as the Next handler and the mode switch use them.
    private var mShowType = 100

    override fun initView() {
        setStatusBarBgFull()
        mHelper = AuthHelper(this, this)
        mHelper?.initRxBus()
        btn_next.setText(getString(R.string.flow_next))
        // The mode is read before initListener because the layout it sets up depends on mShowType.
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras!!
            mShowType = bundle.getInt("showType", 100)
        }
        initListener()
    }

    override fun initData() {
        // Renders the placeholder country and requests the first captcha image.
        changeAddress()
        mHelper?.getVerifyImage(BaseRequest())
    }

    override fun getVerifyImageSuccess(bean: VerifyImageBean, msg: String) {
        mVerifyBean = bean
        iv_find_psd_verify.setImageURI(bean.codeImgsUrl)
    }

    private fun initListener() {
        // The switch text names the other mode. Phone mode also shows the dial-code prefix, while
        // email mode leaves that view at its layout default.
        if (mShowType == 100) {
            tv_find_psd_change.setText(getString(R.string.find_psd_email))
            ll_find_psd_phone.visibility = View.VISIBLE
            ll_find_psd_email.visibility = View.GONE
            tv_find_psd_address.visibility = View.VISIBLE
            tv_find_psd_code.visibility = View.VISIBLE
            view_find_psd_code.visibility = View.VISIBLE
        } else {
            tv_find_psd_change.setText(getString(R.string.find_psd_phone))
            ll_find_psd_phone.visibility = View.GONE
            ll_find_psd_email.visibility = View.VISIBLE
            tv_find_psd_address.visibility = View.VISIBLE
        }
        sdv_head_back_login.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        sdv_find_psd_phone.setOnClickListener(this)
        iv_find_psd_verify.setOnClickListener(this)
        tv_find_psd_change.setOnClickListener(this)
        sdv_find_psd_email.setOnClickListener(this)
        tv_find_psd_address.setOnClickListener(this)
        textChangeListener(et_find_psd_code)
        textChangeListener(et_find_psd_phone)
        textChangeListener(et_find_psd_email)
    }

    // Any edit to a watched field restyles the Next button through changeBt.
    private fun textChangeListener(et: EditText) {
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                changeBt()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    // Only restyles the button and never disables it, so the Next handler repeats the checks. For
    // example, in phone mode with phone "5551234", code "ab1" and a country id of 2, the button
    // turns grey; changing the code to "ab12" gives the theme background with white text. Each
    // clear icon is shown only while its field is non-empty.
    private fun changeBt() {
        val code = et_find_psd_code!!.text.toString().trim()
        val phone = et_find_psd_phone!!.text.toString().trim()
        val email = et_find_psd_email!!.text.toString().trim()

        sdv_find_psd_phone.visibility = if (TextUtils.isEmpty(phone)) View.GONE else View.VISIBLE
        sdv_find_psd_email.visibility = if (TextUtils.isEmpty(email)) View.GONE else View.VISIBLE

        if (mShowType == 100) {
            if (!TextUtils.isEmpty(phone)) {
                if (!TextUtils.isEmpty(code) && code.length == 4 && mCountryBean.id > 0) {
                    btn_next.setBackgroundResource(R.drawable.shape_bt_theme_ripple)
                    btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_white))
                } else {
                    btn_next.setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
                    btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_text_unimportant))
                }
            } else {
                btn_next.setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
                btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_text_unimportant))
            }
        } else {
            if (!TextUtils.isEmpty(email)) {
                if (!TextUtils.isEmpty(code) && code.length == 4 && mCountryBean.id > 0) {
                    btn_next.setBackgroundResource(R.drawable.shape_bt_theme_ripple)
                    btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_white))
                } else {
                    btn_next.setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
                    btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_text_unimportant))
                }
            } else {
                btn_next.setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
                btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_text_unimportant))
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sdv_head_back_login -> onBackPressed()

            // Passes the current mode on to the country picker.
            R.id.tv_find_psd_address -> {
                val bundle = Bundle()
                bundle.putInt("showType", mShowType)
                startActivity(SelectCountryActivity::class.java, bundle)
            }
            // Clearing the field fires its watcher, which hides this icon again through changeBt.
            R.id.sdv_find_psd_phone -> et_find_psd_phone.text.clear()
            R.id.sdv_find_psd_email -> et_find_psd_email.text.clear()
            // Relaunches this activity with the opposite showType instead of toggling views in
            // place.
            R.id.tv_find_psd_change -> {
                val bundle = Bundle()
                if (mShowType == 100) {
                    bundle.putInt("showType", 101)
                } else {
                    bundle.putInt("showType", 100)
                }
                startActivityFinish(FindPsdActivity::class.java, bundle)
            }

            // Tapping the image fetches a new captcha, which replaces mVerifyBean.
            R.id.iv_find_psd_verify -> {
                mHelper?.getVerifyImage(BaseRequest())
            }

            // The checks run in order: country, then the account field for the current mode, then
            // a code of exactly 4 characters after trimming. Each failure writes its message and
            // stops.
            R.id.btn_next -> {
                tv_find_psd_error.text = ""
                val phone = et_find_psd_phone.text.toString().trim()
                val email = et_find_psd_email.text.toString().trim()
                val code = et_find_psd_code.text.toString().trim()
                if (mCountryBean.id <= 0) {
                    tv_find_psd_error.text = getString(R.string.register_country_empty)
                } else {
                    if (mShowType == 100) {
                        if (TextUtils.isEmpty(phone)) {
                            tv_find_psd_error.text = getString(R.string.logout_correct_mobile)
                            return
                        }
                    } else if (mShowType == 101) {
                        if (TextUtils.isEmpty(email)) {
                            tv_find_psd_error.text = getString(R.string.login_input_email_error)
                            return
                        }
                    }

                    if (code.length != 4) {
                        tv_find_psd_error.text = getString(R.string.login_code_error)
                        return
                    }

                    if (mShowType == 100) {
                        mHelper?.checkMobileOrEmailExist(CheckMobileExistRequest(0, phone))
                    } else {
                        val pattern = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"
                        val accountType = if (Regex(pattern).matches(email)) 1 else 0
                        mHelper?.checkMobileOrEmailExist(CheckMobileExistRequest(accountType, email))
                    }
                }
            }
        }
    }

    // accountType is the type that was sent in the request and selects the message. The code is
    // read from the field again at callback time rather than captured at submission.
    override fun checkMobileExistSuccess(bean: checkMobileExistBean?, msg: String, accountType: Int) {
        val code = et_find_psd_code.text.toString().trim()
        if (bean != null) {
            // isExist of 0 stops the flow with an unregistered message; any other value goes on
            // to check the captcha.
            if (bean.isExist == 0) {//不存在
                //0:手机/1:邮箱
                if (accountType == 0) {
                    tv_find_psd_error.text = getString(R.string.unregister_mobile)
                } else {
                    tv_find_psd_error.text = getString(R.string.unregister_email)
                }
            } else {
                // Without a loaded captcha image nothing further happens, so the user sees no
                // message.
                mVerifyBean?.let { image ->
                    mHelper?.checkVerifyImage(CheckImageVerifyRequest(code, image.id))
                }
            }
        }
    }

    // The helper's message is shown as-is in the error line.
    override fun checkMobileExistError(msg: String) {
        tv_find_psd_error.text = msg
    }

    // The last link in the chain: the captcha check's codeToken plus the account are bundled for
    // InputCodeActivity together with showType, keyword and addressCode.
    override fun checkVerifyImageSuccess(bean: VerifyCodeBean?, msg: String) {
        val phone = et_find_psd_phone.text.toString().trim()
        val email = et_find_psd_email.text.toString().trim()
        val code = et_find_psd_code.text.toString().trim()
        if (bean != null) {
            val bundle = Bundle()
            // The first two fields stay empty here, and account is filled in below for the current
            // mode.
            val resetBean = ResetPasswordBean("", "", bean.codeToken)
            if (mShowType == 100) {//手机
                bundle.putInt("showType", 100)
                bundle.putString("keyword", phone)
                bundle.putString("addressCode", mCountryBean?.telCode)
                resetBean.account = phone
            } else {
                // The email branch reuses the type decision from submission: input that doesn't
                // match the pattern is forwarded as showType 100. For example, "13800001111" typed
                // in email mode goes on as a phone account.
                var showType = 101
                val pattern = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"
                if (!Regex(pattern).matches(email)) {
                    showType = 100
                }
                bundle.putInt("showType", showType)
                bundle.putString("keyword", email)
                bundle.putString("addressCode", mCountryBean.telCode)
                resetBean.account = email
            }

            bundle.putParcelable("resetRequest", resetBean)
            startActivity(InputCodeActivity::class.java, bundle)
        }
    }

    // The captcha failure message goes to the same error line as the other errors.
    override fun checkVerifyImageError(msg: String) {
        tv_find_psd_error.text = msg
    }

    // The button style is not recomputed here; it updates on the next text edit.
    override fun selectCountryAddress(areaBean: AreaBean) {
        this.mCountryBean = areaBean
        changeAddress()
    }

    // For example, a chosen country with telCode "86" shows "+86", while a bean with id ≤ 0 shows
    // "--".
    private fun changeAddress() {
        tv_find_psd_address.text = mCountryBean?.areaName
        if (mCountryBean.id > 0) {
            tv_find_psd_code.text = "+" + mCountryBean?.telCode
        } else {
            tv_find_psd_code.text = "--"
        }
    }

    // The base class is torn down first, and then the helper's own teardown runs.
    override fun onDestroy() {
        super.onDestroy()
        mHelper?.onDestory()
    }

    override fun getLayoutId(): Int = R.layout.activity_find_psd
}
