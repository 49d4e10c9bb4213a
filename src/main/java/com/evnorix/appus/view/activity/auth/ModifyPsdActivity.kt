/*
 * Implements the password-change screen, with fields for the original password, the new password
 * and its confirmation. Each field has a clear icon and a show/hide icon that are visible only
 * while the trimmed text is non-empty. A shared text watcher restyles the next button once all
 * three fields hold at least 8 characters. Tapping the button validates the input locally and then
 * hands a request to AuthHelper, whose errors come back through modifyPasswordError into the same
 * error label. The helper is created in initView and released in onDestroy.
 */
package com.evnorix.appus.view.activity.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.UserInfoBean
import com.evnorix.appus.common.network.request.ModifyPasswordRequest
import com.evnorix.appus.presenter.AuthHelper
import com.evnorix.appus.presenter.viewinter.AuthView
import com.evnorix.appus.view.activity.setting.ReceiveCodeActivity

class ModifyPsdActivity : BaseActivity(), AuthView {

    /**
     * Built in initView with this activity as both context and AuthView, so request results return
     * to the callbacks below; nullable, so the calls on it are skipped if it is absent.
     */
    private var mHelper: AuthHelper? = null

    /**
     * Read from the intent extras under the key "data"; stays null without extras, and then the
     * forgot-password link does nothing.
     */
    private var mBean: UserInfoBean? = null

    override fun initView() {
        setStatusBarBgFull()
        mHelper = AuthHelper(this, this)

        findViewById<Button>(R.id.btn_next).text = getString(R.string.modify_psd_update)
        findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.modify_psd_title)
        val bundle = intent.extras
        if (bundle != null) {
            mBean = bundle.getParcelable("data")
        }

        initListener()
    }

    override fun initData() {

    }

    override fun getLayoutId() = R.layout.activity_modify_psd

    private fun initListener() {
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_modify_psd_forget).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_remove_origin).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_remove).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_confirmation_remove).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_see_origin).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_see).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_confirmation_see).setOnClickListener(this)
        // All three fields share the same watcher logic, so an edit in any field re-evaluates the
        // icons and button style for all three.
        textChangeListener(findViewById(R.id.et_modify_psd_confirmation))
        textChangeListener(findViewById(R.id.et_modify_psd))
        textChangeListener(findViewById(R.id.et_modify_psd_origin))
    }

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
     * Recomputes everything from the current text on each call, so the order of edits does not
     * matter; trimming makes a whitespace-only field count as empty and hides its icons.
     */
    private fun changeBt() {
        val confirm = findViewById<EditText>(R.id.et_modify_psd_confirmation).text.toString().trim()
        val psd = findViewById<EditText>(R.id.et_modify_psd).text.toString().trim()
        val originPsd = findViewById<EditText>(R.id.et_modify_psd_origin).text.toString().trim()

        // 原密码
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_remove_origin).visibility =
            if (TextUtils.isEmpty(originPsd)) View.GONE else View.VISIBLE
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_see_origin).visibility =
            if (TextUtils.isEmpty(originPsd)) View.GONE else View.VISIBLE
        // 新密码
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_remove).visibility =
            if (TextUtils.isEmpty(psd)) View.GONE else View.VISIBLE
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_see).visibility =
            if (TextUtils.isEmpty(psd)) View.GONE else View.VISIBLE
        // 确认新密码
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_confirmation_remove).visibility =
            if (TextUtils.isEmpty(confirm)) View.GONE else View.VISIBLE
        findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_confirmation_see).visibility =
            if (TextUtils.isEmpty(confirm)) View.GONE else View.VISIBLE

        // Only length is checked here. For example, original "abc12345", new "abcd1234" and
        // confirm "abc" gives a grey button. The style is cosmetic, since clicks are always
        // handled and onClick enforces the real rules. The grey branch does not reset the text
        // color, so white text stays after the theme style has been shown once.
        if (originPsd.length >= 8 && psd.length >= 8 && confirm.length >= 8) {
            findViewById<Button>(R.id.btn_next).setBackgroundResource(R.drawable.shape_bt_theme_ripple)
            findViewById<Button>(R.id.btn_next).setTextColor(ContextCompat.getColor(this, R.color.color_white))
        } else {
            findViewById<Button>(R.id.btn_next).setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // 返回
            R.id.sdv_head_back -> {
                onBackPressed()
            }
            // 忘记密码
            R.id.tv_modify_psd_forget -> {
                if (mBean != null) {
                    val bundle = Bundle()
                    bundle.putParcelable("data", mBean)
                    startActivity(ReceiveCodeActivity::class.java, bundle)
                }
            }
            // 原密码移除
            R.id.sdv_modify_psd_remove_origin -> {
                findViewById<EditText>(R.id.et_modify_psd_origin).text.clear()
            }
            // 密码移除
            R.id.sdv_modify_psd_remove -> {
                findViewById<EditText>(R.id.et_modify_psd).text.clear()
            }
            // 确认密码移除
            R.id.sdv_modify_psd_confirmation_remove -> {
                findViewById<EditText>(R.id.et_modify_psd_confirmation).text.clear()
            }
            // 原密码查看
            R.id.sdv_modify_psd_see_origin -> {
                changeSee(findViewById(R.id.et_modify_psd_origin), findViewById(R.id.sdv_modify_psd_see_origin))
            }
            // 密码查看
            R.id.sdv_modify_psd_see -> {
                changeSee(findViewById(R.id.et_modify_psd), findViewById(R.id.sdv_modify_psd_see))
            }
            // 确认密码查看
            R.id.sdv_modify_psd_confirmation_see -> {
                changeSee(
                    findViewById(R.id.et_modify_psd_confirmation),
                    findViewById<SimpleDraweeView>(R.id.sdv_modify_psd_confirmation_see)
                )
            }
            // 修改密码
            R.id.btn_next -> {
                // The old message is cleared first, so a stale error does not remain when a later
                // check passes or the request is sent.
                findViewById<TextView>(R.id.tv_modify_psd_error).text = ""
                val confirm = findViewById<EditText>(R.id.et_modify_psd_confirmation).text.toString().trim()
                val psd = findViewById<EditText>(R.id.et_modify_psd).text.toString().trim()
                val originPsd = findViewById<EditText>(R.id.et_modify_psd_origin).text.toString().trim()
                // Accepts 8 to 20 characters drawn from digits, ASCII letters and the listed
                // symbols. The two lookaheads reject strings made only of digits or only of
                // letters. For example, "12345678" and "abcdefgh" fail, "abcd1234" passes, and
                // "abcd 1234" fails on the inner space.
                val rx = Regex("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9a-zA-Z~!@#^*_\\-\\[\\],\\{\\}:?&\$%]{8,20}\$")
                // Checks run in a fixed order: original format, then new format, then equality.
                // The first failure shows its message and stops, and both format failures share
                // one message.
                if (!rx.matches(originPsd)) {
                    findViewById<TextView>(R.id.tv_modify_psd_error).text = getString(R.string.logout_correct_password)
                } else {
                    if (!rx.matches(psd)) {
                        findViewById<TextView>(R.id.tv_modify_psd_error).text =
                            getString(R.string.logout_correct_password)
                    } else {
                        // The confirmation is not tested against the pattern itself, but it must
                        // equal the new password, which has already passed.
                        if (psd != confirm) {
                            findViewById<TextView>(R.id.tv_modify_psd_error).text =
                                getString(R.string.confirmation_psd_incorrect)
                        } else {
                            // The trimmed values are sent, not the raw field text, so leading or
                            // trailing spaces the user typed are dropped before the request.
                            mHelper?.modifyPassword(ModifyPasswordRequest(UserConstant.USER_ID, originPsd, psd))
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows the helper's message verbatim in the label that local validation also uses, replacing
     * any message already there.
     */
    override fun modifyPasswordError(msg: String) {
        findViewById<TextView>(R.id.tv_modify_psd_error).text = msg
    }

    /**
     * 改变密码显示状态
     */
    private fun changeSee(et: EditText, sdv: SimpleDraweeView) {
        // Compares against the shared singleton instance. Any other state, including the field's
        // initial password masking, falls to the else branch, so the first tap reveals the text
        // and shows the open-eye icon.
        if (et.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
            et.transformationMethod = PasswordTransformationMethod.getInstance()
            sdv.setImageURI("res:///${R.mipmap.ic_eye_close}")
        } else {
            et.transformationMethod = HideReturnsTransformationMethod.getInstance()
            sdv.setImageURI("res:///${R.mipmap.ic_eye_open}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper created in initView, after the base class teardown.
        mHelper?.onDestory()
    }

}
