/*
 * Collects an email twice, checks that both entries match, asks AuthHelper whether that email is
 * already bound and, when it is not, opens InputCodeActivity with a bind request for it. Edits in
 * either field run changeBt, which restyles the next button and shows each field's clear icon, but
 * validation happens only when the button is clicked. The click stores the email in mCheckedEmail
 * before sending the existence check, and checkMobileExistSuccess later reads that field. Results
 * and failures of the check are shown in tv_bind_email_error.
 */
package com.evnorix.appus.view.activity.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.checkMobileExistBean
import com.evnorix.appus.common.network.request.BindEmailRequest
import com.evnorix.appus.common.network.request.CheckMobileExistRequest
import com.evnorix.appus.presenter.AuthHelper
import com.evnorix.appus.presenter.viewinter.AuthView
import kotlinx.android.synthetic.main.activity_bind_email.*

class BindEmailActivity : BaseActivity(), AuthView {

    private var mHelper: AuthHelper? = null
    // Email sent with the latest existence check; stays empty until the next button passes
    // validation.
    private var mCheckedEmail = ""

    override fun initView() {
        setStatusBarBgFull()
        mHelper = AuthHelper(this, this)
        mHelper?.initRxBus()

        btn_next.text = getString(R.string.flow_next)

        initListener()

    }

    private fun initListener() {
        sdv_head_back_login.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        sdv_bind_email.setOnClickListener(this)
        sdv_bind_email_confirmation.setOnClickListener(this)

        textChangeListener(et_bind_email)
        textChangeListener(et_bind_email_confirmation)
    }

    /**
     * 输入框是否有内容监听，有内容显示 清除输入框内容按钮
     */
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

    /**
     * 根据用户输入的账号 改变下一步按钮的颜色状态
     */
    private fun changeBt() {
        val emailConfirmation = et_bind_email_confirmation.text.toString().trim()
        val email = et_bind_email.text.toString().trim()
        // Each field's clear icon is visible only while that field has non-blank text.
        sdv_bind_email.visibility = if (TextUtils.isEmpty(email)) View.GONE else View.VISIBLE
        sdv_bind_email_confirmation.visibility = if (TextUtils.isEmpty(emailConfirmation)) View.GONE else View.VISIBLE
        // Grey styling while either field is blank, themed styling once both have text; the button
        // stays clickable either way.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(emailConfirmation)) {
            btn_next.setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
            btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_text_unimportant))
        } else {
            btn_next.setBackgroundResource(R.drawable.shape_bt_theme_ripple)
            btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        }
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_next -> { //下一步
                // Cleared first so a message from an earlier attempt does not stay up while a new
                // check runs.
                tv_bind_email_error.text = ""
                val email = et_bind_email.text.toString().trim()
                val emailConfirmation = et_bind_email_confirmation.text.toString().trim()
                if (TextUtils.isEmpty(email)) {
                    tv_bind_email_error.text = getString(R.string.logout_correct_email)
                    return
                } else if (email != emailConfirmation) {
                    tv_bind_email_error.text = getString(R.string.bind_email_confirmation_error)
                    return
                }
                // The code step opens only after this existence check answers, for this email.
                mCheckedEmail = email
                mHelper?.checkMobileOrEmailExist(CheckMobileExistRequest(1, email))
            }
            R.id.sdv_head_back_login ->
                onBackPressed()
            R.id.sdv_bind_email ->// 清除内容
                et_bind_email.text.clear()

            R.id.sdv_bind_email_confirmation ->// 清除内容
                et_bind_email_confirmation.text.clear()
        }
    }

    override fun checkMobileExistSuccess(bean: checkMobileExistBean?, msg: String, accountType: Int) {
        var errorMsg = tv_bind_email_error.text.toString().trim()
        // A null bean ends the handler silently, with no message and no navigation.
        if (bean == null) return
        if (bean.isExist == 0) {// email not bound yet, go verify it
            // The email that was checked is forwarded, whatever the field holds by now.
            val email = mCheckedEmail
            // Built with the stored user id and the checked email; the last two fields are passed
            // as blank strings.
            val emailRequest = BindEmailRequest(UserConstant.USER_ID, email, "", "")
            val bundle = Bundle()
            bundle.putInt("showType", 105)
            bundle.putString("keyword", email)
            bundle.putParcelable("emailRequest", emailRequest)
            // The bundle carries show type 105, the email as "keyword", and the request as a
            // Parcelable under "emailRequest".
            startActivity(InputCodeActivity::class.java, bundle)
        } else { // email already in use
            // Any isExist value other than 0 is treated as already in use.
            tv_bind_email_error.text = getString(R.string.bind_email_exist)
        }
    }

    override fun checkMobileExistError(msg: String) {
        // The helper's failure message is shown as given.
        tv_bind_email_error.text = msg
    }

    override fun onDestroy() {
        super.onDestroy()
        mHelper?.onDestory()
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_email
    }
}
