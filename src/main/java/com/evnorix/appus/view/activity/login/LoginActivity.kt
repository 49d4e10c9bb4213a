/*
 * Drives a login screen through a LoginHelper that reports back via the LoginView callbacks.
 * initView builds the helper and wires listeners, then initData fetches a captcha image.
 * Submitting checks the account, password and a 4-character captcha on the device. It then asks
 * the helper to verify the captcha, and only a non-null result from that check triggers the actual
 * login request carrying the returned code token. Text watchers restyle the submit button after
 * every edit, and errors from any stage share one error text view.
 */
package com.evnorix.appus.view.activity.login

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.BaseRequest
import com.evnorix.appus.common.network.model.LoginBean
import com.evnorix.appus.common.network.model.VerifyCodeBean
import com.evnorix.appus.common.network.model.VerifyImageBean
import com.evnorix.appus.common.network.request.CheckImageVerifyRequest
import com.evnorix.appus.common.network.request.UserLoginRequest
import com.evnorix.appus.presenter.LoginHelper
import com.evnorix.appus.presenter.viewinter.LoginView
import com.evnorix.appus.view.activity.auth.FindPsdActivity
import com.evnorix.appus.view.activity.main.MainActivity
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), LoginView {

    // Created in initView and released in onDestroy; every use goes through a safe call, so calls
    // made before creation are skipped.
    private var mHelper: LoginHelper? = null
    // Replaced on each successful captcha fetch, so the id later sent with the typed code always
    // belongs to the latest image shown.
    private var mVerifyBean: VerifyImageBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        setStatusBarBgFull()
        mHelper = LoginHelper(this, this)
        mHelper?.initRxBus()
        sdv_head_back_login.visibility = View.GONE
        tv_head_right_login.text = getString(R.string.login_register_app)
        tv_head_right_login.visibility = View.VISIBLE
        btn_next.text = getString(R.string.login_entry)

        initListener()
    }

    // Also called when the captcha image is tapped, so each tap requests and shows a fresh image.
    override fun initData() {
        mHelper?.getVerifyImage(BaseRequest())
    }

    override fun getVerifyImageSuccess(bean: VerifyImageBean, msg: String) {
        this.mVerifyBean = bean
        // The non-null assertion cannot fail here because the field was assigned on the line
        // above.
        iv_login_verify.setImageURI(mVerifyBean!!.codeImgsUrl)
    }

    private fun initListener() {
        iv_login_verify.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        tv_head_right_login.setOnClickListener(this)
        sdv_login_remove_password.setOnClickListener(this)
        sdv_login_remove_phone.setOnClickListener(this)
        sdv_login_see.setOnClickListener(this)
        tv_login_forget.setOnClickListener(this)
        textChangeListener(et_login_phone)
        textChangeListener(et_login_code)
        textChangeListener(et_login_password)

    }


    // All three fields share this watcher, so any edit in one of them restyles the button using
    // all three values.
    private fun textChangeListener(et: EditText) {
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                changeBt()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

    }


    // Changes only styling and icon visibility; the button stays clickable and onClick runs its
    // own checks.
    private fun changeBt() {
        var code = et_login_code.text.toString().trim()
        var phone = et_login_phone.text.toString().trim()
        var password = et_login_password.text.toString().trim()

        sdv_login_remove_phone.visibility = if (TextUtils.isEmpty(phone)) View.GONE else View.VISIBLE
        sdv_login_remove_password.visibility = if (TextUtils.isEmpty(password)) View.GONE else View.VISIBLE
        sdv_login_see.visibility = if (TextUtils.isEmpty(password)) View.GONE else View.VISIBLE

        // The button turns themed only when the account is non-empty, the password has at least 8
        // characters and the code has exactly 4. For example, password "abc12345" with code "12"
        // stays grey.
        if (TextUtils.isEmpty(phone) || password.length < 8) {
            btn_next.setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
            btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_text_unimportant))
        } else {
            if (TextUtils.isEmpty(code) || code.length != 4) {
                btn_next.setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
                btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_text_unimportant))
            } else {
                btn_next.setBackgroundResource(R.drawable.shape_bt_theme_ripple)
                btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_white))
            }
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_login_verify->{
                initData()
            }
            R.id.btn_next -> {
                tv_login_error.text = ""
                val phone = et_login_phone.text.toString().trim()
                val password = et_login_password.text.toString().trim()
                val code = et_login_code.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(phone)) {
                    tv_login_error.text = getString(R.string.login_input_email_error)
                    return
                }
                // The password must be 8 to 20 characters from digits, letters and the listed
                // symbols, and not all digits or all letters. "12345678" fails, while "abc12345"
                // passes. A 9-character password of only letters looks ready by the button style
                // but is rejected here.
                if (!password.matches(Regex("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9a-zA-Z~!@#^*_\\-\\[\\],\\{\\}:?&$%]{8,20}$"))) {
                    tv_login_error.text = getString(R.string.logout_correct_password)
                    return
                }
                if (code.length != 4) {
                    tv_login_error.text = getString(R.string.login_code_error)
                    return
                }
                // If the captcha has not loaded yet, the tap sends nothing and shows no message.
                if (mVerifyBean != null && mHelper != null) mHelper?.checkVerifyImage(CheckImageVerifyRequest(code, mVerifyBean!!.id))


            }

            R.id.tv_head_right_login -> {
                startActivity(RegisterActivity::class.java)
            }

            R.id.sdv_login_remove_phone -> {
                et_login_phone.text.clear()
            }
            R.id.sdv_login_remove_password -> {
                et_login_password.text.clear()
            }
            R.id.sdv_login_see -> {
                // Only the HideReturns instance counts as visible, so any other current method is
                // treated as hidden and the tap reveals the text.
                if (et_login_password.transformationMethod ==
                        HideReturnsTransformationMethod.getInstance()) {
                    et_login_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    sdv_login_see.setImageURI("res:///${R.mipmap.ic_eye_close}")
                } else {
                    et_login_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    sdv_login_see.setImageURI("res:///${R.mipmap.ic_eye_open}")
                }
            }
            R.id.tv_login_forget -> {
                var bundle=Bundle()
                // Passes a show type of 101 as an extra to the password recovery screen.
                bundle.putInt("showType",101)
                startActivity(FindPsdActivity::class.java,bundle)
            }
        }
    }


    override fun loginSuccess(bean: LoginBean) {
        startActivityFinish(MainActivity::class.java)
    }

    override fun loginError(msg: String) {
        tv_login_error.text = msg
    }

    override fun checkVerifyImageSuccess(bean: VerifyCodeBean?, msg: String) {
        // A null result ends the flow silently, with no login attempt and no error text.
        if (bean != null) {
            var phone = et_login_phone.text.toString().trim()
            var password = et_login_password.text.toString().trim()
            var accountType = 0
            if (phone.matches(Regex("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"))) accountType = 1
            mHelper?.toLogin(UserLoginRequest(phone, password, accountType, bean.codeToken))
        }
    }

    override fun checkVerifyImageError(msg: String) {
        tv_login_error.text = msg
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the initRxBus call made in initView.
        mHelper?.onDestory()
    }

}
