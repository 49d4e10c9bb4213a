/*
 * Collects a country, an account value typed twice and a ticked terms box, then asks the server
 * whether that account already exists before moving on to code entry. Every input change goes
 * through changeBt, which restyles the next button and the clear icons but never blocks a click,
 * so onClick repeats the checks and shows the first failure in the error text. A LoginHelper
 * created in initView sends the existence check and answers through the LoginView callbacks, which
 * also deliver the chosen country. The shared RegisterRequest is filled in steps: the account on
 * submit, then the dial code and country id once the account is known to be free.
 */
package com.evnorix.appus.view.activity.login

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.model.checkMobileExistBean
import com.evnorix.appus.common.network.request.CheckMobileExistRequest
import com.evnorix.appus.common.network.request.RegisterRequest
import com.evnorix.appus.common.utils.LanguageUtils
import com.evnorix.appus.presenter.LoginHelper
import com.evnorix.appus.presenter.viewinter.LoginView
import com.evnorix.appus.view.activity.address.SelectCountryActivity
import com.evnorix.appus.view.activity.auth.InputCodeActivity
import com.evnorix.appus.view.activity.common.WebViewActivity
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity(), LoginView {

    // Created in initView with this activity as both context and LoginView; it is null before
    // that, so later calls use ?.
    private var mHelper: LoginHelper? = null

    // Placeholder shown until a country is picked; its hint text fills the address label, and the
    // country checks in changeBt and onClick read its id.
    private var mCountryBean = AreaBean(1, App.context.getString(R.string.select_country_hint), 0, 0, "--")
    // One request object is reused across submits, so each tap of next overwrites account, and
    // each free-account reply overwrites telCode and countryId.
    private var request = RegisterRequest(1)

    override fun initView() {
        //初始化透明状态栏
        setStatusBarBgFull()

        mHelper = LoginHelper(this, this)
        // The !! relies on the assignment just above; initRxBus is called once, right after
        // construction.
        mHelper!!.initRxBus()

        tv_head_right_login.text = getString(R.string.register_already_account)
        tv_head_right_login.visibility = View.VISIBLE
        btn_next.text = getString(R.string.flow_next)

        initListener()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initData() {
        // Runs once so the placeholder name and the button state show before any input.
        changeAddress()
    }

    private fun changeAddress() {
        tv_register_address.text = mCountryBean.areaName
        changeBt()
    }

    private fun initListener() {
        tv_register_address.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        sdv_register_remove_phone.setOnClickListener(this)
        sdv_head_back_login.setOnClickListener(this)
        tv_head_right_login.setOnClickListener(this)
        sdv_register_remove_confirmation_email.setOnClickListener(this)
        textChangeListener(et_register_phone)
        textChangeListener(et_register_confirmation_email)
        val spannableStringBuilder: SpannableStringBuilder = initPrivacy()
        // LinkMovementMethod lets the ClickableSpans react to taps; without it the text shows but
        // the links do nothing.
        tv_register_privacy.movementMethod = LinkMovementMethod.getInstance()
        tv_register_privacy.text = spannableStringBuilder
        // Ticking or unticking the terms box re-evaluates the button state, the same as typing.
        cb_register.setOnCheckedChangeListener { _, _ ->
            changeBt()
        }
    }

    // Builds the terms line with two tappable ranges that open web pages for the privacy policy
    // and the service terms.
    private fun initPrivacy(): SpannableStringBuilder {
        val sb = SpannableStringBuilder()
        val language = LanguageUtils.getApiLanguage()
        val text = App.context.getString(R.string.register_privacy)
        sb.append(text)
        val privacy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", ApiConstant.HOST_H5 + "/page/privacyPolicyEn")
                bundle.putString("title", App.context.resources.getString(R.string.tv_privacy_policy))
                startActivity(WebViewActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                // The call to super keeps the span's link colour, and the next line then drops the
                // underline.
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        val agreement: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", ApiConstant.HOST_H5 + "/page/serviceTermsEn")
                bundle.putString("title", App.context.resources.getString(R.string.tv_agreement))
                startActivity(WebViewActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        // Span ranges are fixed character offsets into register_privacy, one pair per language, so
        // they must change whenever that string's text changes; an end past the text length makes
        // setSpan throw.
        if (language == LanguageUtils.LANGUAGE_US) {
            sb.setSpan(privacy, 118, 134, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(agreement, 138, 162, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            sb.setSpan(privacy, 32, 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(agreement, 39, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        return sb
    }

    // Any edit in the watched field re-runs changeBt; the other two callbacks are left empty.
    private fun textChangeListener(et: EditText) {
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                changeBt()
            }

        })
    }

    // Highlights next only when both fields are non-blank after trimming, the box is ticked and
    // the country id is above zero; otherwise the button turns grey. It only styles the button, so
    // onClick still runs its own checks, and each clear icon shows only while its field has text.
    private fun changeBt() {
        //手机号
        val phone = et_register_phone.text.toString().trim()
        //确认邮箱
        val cEmail = et_register_confirmation_email.text.toString().trim()
        sdv_register_remove_phone.visibility = if (TextUtils.isEmpty(phone)) View.GONE else View.VISIBLE
        sdv_register_remove_confirmation_email.visibility = if (TextUtils.isEmpty(cEmail)) View.GONE else View.VISIBLE
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(cEmail) && cb_register.isChecked && mCountryBean.id > 0) {
            btn_next.setBackgroundResource(R.drawable.shape_bt_theme_ripple)
            btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        } else {
            btn_next.setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Back and the already-have-an-account link both leave through onBackPressed.
        when (v.id) {
            //国家地区
            R.id.tv_register_address -> {
                val bundle = Bundle()
                bundle.putInt("showType", 104)
                startActivity(SelectCountryActivity::class.java, bundle)
            }
            //返回
            R.id.sdv_head_back_login -> {
                onBackPressed()
            }
            //登录
            R.id.tv_head_right_login -> {
                onBackPressed()
            }
            //清空
            R.id.sdv_register_remove_phone -> {
                et_register_phone.text.clear()
            }
            R.id.sdv_register_remove_confirmation_email -> {
                et_register_confirmation_email.text.clear()
            }
            R.id.btn_next -> {
                // Cleared first so an old message does not linger once the checks pass.
                tv_register_error.text = ""

                //手机号
                val phone = et_register_phone.text.toString().trim()
                //确认邮箱
                val cEmail = et_register_confirmation_email.text.toString().trim()
                // Checks run in this order and only the first failure is shown; for example, an
                // empty first field with no country reports the country error. The two fields must
                // match exactly after trimming, case included.
                if (mCountryBean.id <= 0) {
                    tv_register_error.text = getString(R.string.register_country_empty)
                } else if (phone.isEmpty()) {
                    tv_register_error.text = getString(R.string.register_input_email_error)
                } else if (phone != cEmail) {
                    tv_register_error.text = getString(R.string.bind_email_confirmation_error)
                } else if (!cb_register.isChecked) {
                    tv_register_error.text = getString(R.string.register_privacy_hint)
                } else {
                    // The account checked is the one registered, whatever the field holds later.
                    request.account = phone
                    // Nothing moves on here; the result arrives in checkMobileExistSuccess or
                    // checkMobileExistError.
                    mHelper?.checkMobileOrEmailExist(CheckMobileExistRequest(1, phone))
                }
            }
        }
    }

    // Called through LoginView when a country is chosen; it refreshes the label and the button
    // state.
    override fun selectCountryAddress(areaBean: AreaBean) {
        mCountryBean = areaBean
        changeAddress()
    }

    // A null bean does nothing. When isExist is 1, an already-exists message is picked by
    // accountType (0 gives the mobile text, any other value the email text); any other isExist
    // completes the request and opens code entry.
    override fun checkMobileExistSuccess(bean: checkMobileExistBean?, msg: String, accountType: Int) {
        if (bean != null) {
            //是否存在 0-不存在 1-存在
            if (bean.isExist == 1) {
                if (accountType == 0) {
                    tv_register_error.text = getString(R.string.register_mobile_exist)
                } else {
                    tv_register_error.text = getString(R.string.register_email_exist)
                }
            } else {
                // The account is the value that was checked, not the field as it is now.
                val phone = request.account ?: ""
                // The dial code and country id come from the country selected when the reply
                // arrives, so a country changed after submit is the one used.
                val addresscode = mCountryBean.telCode
                request.account = phone
                request.telCode = addresscode
                request.countryId = mCountryBean.id
                val bundle = Bundle()
                bundle.putInt("showType", 103)
                bundle.putString("keyword", phone)
                bundle.putString("addressCode", addresscode)
                // The request travels as a Parcelable, so the next screen gets the fields filled
                // here.
                bundle.putParcelable("request", request)
                startActivity(InputCodeActivity::class.java, bundle)
            }
        }
    }

    // The message passed in is shown as-is in the error line.
    override fun checkMobileExistError(msg: String) {
        tv_register_error.text = msg
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands cleanup to the helper after the activity's own teardown.
        mHelper?.onDestory()
    }
}
