/*
 * Password-setting screen that checks a new password and its confirmation, then either sends a
 * password reset or passes a registration request on to the next screen. initView reads the show
 * type and request objects from the launching intent and attaches listeners. Text watchers call
 * changeBt to update the icons and the button look, onClick validates the input and branches on
 * mShowType, and changeSee toggles masking. Reset errors come back through resetPasswordError, and
 * the helper created in initView is released in onDestroy.
 */
package com.evnorix.appus.view.activity.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.network.request.RegisterRequest
import com.evnorix.appus.common.network.request.ResetPasswordBean
import com.evnorix.appus.presenter.AuthHelper
import com.evnorix.appus.presenter.viewinter.AuthView
import com.evnorix.appus.view.activity.login.SelectFlyNumberActivity
import kotlinx.android.synthetic.main.activity_setting_psd.*

class SettingPsdActivity : BaseActivity(), AuthView {


    // Defaults to 102, so a launch without this extra takes the registration branch on submit. 100
    // or 101 selects reset, 102 or 103 selects registration, and any other value makes a valid
    // submit do nothing.
    private var mShowType = 102 //判断显示的类型


    // 认证辅助类
    private var mHelper: AuthHelper? = null

    // Read from the "request" extra and used only on the 102/103 path. If it is absent, the
    // password assignment is skipped and null is put into the next screen's bundle.
    private var mRegisterRequest: RegisterRequest? = null

    // Read from "resetRequest" and used only on the 100/101 path. If it is absent, null is handed
    // to resetPassword.
    private var mResetRequest: ResetPasswordBean? = null

    // Called back through AuthView. It shares the error view with local validation, and every
    // submit clears that view first.
    override fun resetPasswordError(msg: String) {
        tv_setting_psd_error.text = msg
    }


    override fun initView() {

        setStatusBarBgFull()


        mHelper = AuthHelper(this, this)

        btn_next.text = getString(R.string.app_save)


        val bundle = intent.extras


        // With no extras the block is skipped, so the fields keep their defaults: 102 and nulls.
        bundle?.run {
            mShowType = bundle.getInt("showType", 102)
            mRegisterRequest = bundle.getParcelable<RegisterRequest>("request")
            mResetRequest = bundle.getParcelable<ResetPasswordBean>("resetRequest")
        }



        //监听事件
        initListener()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_psd
    }

    override fun initData() {
    }

    private fun initListener() {
        btn_next.setOnClickListener(this)
        sdv_setting_psd_remove.setOnClickListener(this)
        sdv_setting_psd_confirmation_remove.setOnClickListener(this)
        sdv_setting_psd_see.setOnClickListener(this)
        sdv_setting_psd_confirmation_see.setOnClickListener(this)
        sdv_head_back_login.setOnClickListener(this)
        // Both fields get a watcher, so an edit in either one refreshes the icons and button for
        // both.
        textChangeListener(et_setting_psd_confirmation)
        textChangeListener(et_setting_psd)
    }

    /**
     * 监听文本输入框
     */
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

    /**
     * 改变按钮状态
     */
    private fun changeBt() {
        val checkPsd = et_setting_psd_confirmation.text.toString().trim()
        val password = et_setting_psd.text.toString().trim()
        // 清除和可见图标只在对应输入框有内容时显示
        sdv_setting_psd_remove.visibility = if (TextUtils.isEmpty(password)) View.GONE else View.VISIBLE
        sdv_setting_psd_see.visibility = if (TextUtils.isEmpty(password)) View.GONE else View.VISIBLE
        sdv_setting_psd_confirmation_remove.visibility = if (TextUtils.isEmpty(checkPsd)) View.GONE else View.VISIBLE
        sdv_setting_psd_confirmation_see.visibility = if (TextUtils.isEmpty(checkPsd)) View.GONE else View.VISIBLE
        // Only lengths are checked here. "12345678" twice turns the button themed even though
        // submit rejects it. The button stays clickable either way, because onClick does the real
        // validation.
        if (password.length >= 8 && checkPsd.length >= 8) {
            btn_next.setBackgroundResource(R.drawable.shape_bt_theme_ripple)
            btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        } else {
            btn_next.setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)


        when (v.id) {

            R.id.btn_next -> {//提交

                // Clears the previous outcome so only the latest error is shown.
                tv_setting_psd_error.text = ""

                val checkPsd = et_setting_psd_confirmation.text.toString().trim()
                val password = et_setting_psd.text.toString().trim()

                // Requires 8 to 20 characters from digits, letters and the listed symbols, and the
                // lookaheads reject all-digit or all-letter input. "abc12345" passes, "12345678"
                // and "abcdefgh" fail. The input is trimmed, so spaces at the ends are never
                // counted.
                if (!Regex("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9a-zA-Z~!@#^*_\\-\\[\\],\\{\\}:?&\$%]{8,20}\$").matches(password)) {
                    tv_setting_psd_error.text = getString(R.string.logout_correct_password)
                } else if (password != checkPsd) {
                    tv_setting_psd_error.text = getString(R.string.confirmation_psd_incorrect)
                } else {


                    when (mShowType) {

                        100, 101 ->{
                            mResetRequest?.password = password
                            mHelper?.resetPassword(mResetRequest)

                        }

                        102, 103 -> {
                            mRegisterRequest?.password = password
                            val bundle = Bundle()
                            // Uses the same "request" key this screen reads, now carrying the
                            // password.
                            bundle.putParcelable("request", mRegisterRequest)
                            startActivityFinish(SelectFlyNumberActivity::class.java, bundle)
                        }

                    }
                }
            }

            R.id.sdv_setting_psd_remove -> {
                et_setting_psd.text.clear()
            }
            R.id.sdv_setting_psd_confirmation_remove -> {
                et_setting_psd_confirmation.text.clear()
            }
            R.id.sdv_setting_psd_see -> {
                changeSee(et_setting_psd, sdv_setting_psd_see)
            }
            R.id.sdv_setting_psd_confirmation_see -> {
                changeSee(et_setting_psd_confirmation, sdv_setting_psd_confirmation_see)
            }
            R.id.sdv_head_back_login -> {
                onBackPressed()
            }
        }

    }


    /**
     * 改变密码可见//不可见
     */
    private fun changeSee(et: EditText, sdv: SimpleDraweeView) {
        // Only the HideReturns instance counts as visible. Any other method, including none,
        // counts as hidden, so the first tap reveals the text and swaps to the open-eye icon.
        if (et.transformationMethod == HideReturnsTransformationMethod.getInstance()) { //密码不可见
            et.transformationMethod = PasswordTransformationMethod.getInstance()
            sdv.setImageURI("res:///${R.mipmap.ic_eye_close}")
        } else {   //密码可见
            et.transformationMethod = HideReturnsTransformationMethod.getInstance()
            sdv.setImageURI("res:///${R.mipmap.ic_eye_open}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super; the helper may be null if initView never ran.
        mHelper?.onDestory()
    }

}
