/*
 * Collects a surname and a chosen fly number to complete a registration request passed in through
 * the intent. initView reads the extras, wires clicks and a text watcher, and changeBt recomputes
 * the Next button's look after each edit or number selection. Tapping the number label asks
 * LoginHelper for a list, which returns through getFlyListSuccess and opens a picker that stores
 * the choice in mFlyNum. Next validates both inputs, fills the request and calls register, and its
 * outcome arrives through loginSuccess or loginError.
 */
package com.evnorix.appus.view.activity.login

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.network.model.LoginBean
import com.evnorix.appus.common.network.request.RegisterRequest
import com.evnorix.appus.common.utils.other.ActivityManagerUtils
import com.evnorix.appus.common.utils.other.EmojiCharacterUtil
import com.evnorix.appus.presenter.LoginHelper
import com.evnorix.appus.presenter.viewinter.LoginView
import com.evnorix.appus.view.ui.dialog.SelectNumDialogFragment
import kotlinx.android.synthetic.main.activity_select_fly_number.*

class SelectFlyNumberActivity : BaseActivity(), LoginView{
    override fun getLayoutId(): Int {
        return R.layout.activity_select_fly_number
    }

    override fun initView() {
        setStatusBarBgFull()
        // The activity is passed as both the context and the LoginView that receives callbacks.
        // onDestroy releases the helper.
        mHelper = LoginHelper(this,this)
        btn_next.text = getString(R.string.select_fly_number_come)
        intent.extras?.let {
            // Falls back to 102 when the extras lack "showType".
            mShowType = it.getInt("showType", 102)
            // The request must be supplied under "request", because the Next handler dereferences
            // it with !! once validation passes.
            mRegisterRequest = it.getParcelable("request")
        }
        initListener()
    }

    private var mHelper: LoginHelper? = null
    private var mShowType = 102
    // An empty string means no number has been picked yet. Only the dialog's onSelected callback
    // sets it.
    private var mFlyNum = ""
    private var mRegisterRequest : RegisterRequest? = null
    private fun initListener() {
        btn_next.setOnClickListener(this)
        sdv_select_fly_surnames_clear.setOnClickListener(this)
        sdv_head_back_login.setOnClickListener(this)
        tv_select_fly_num.setOnClickListener(this)
        val et = findViewById<EditText>(R.id.et_select_fly_surnames)
        textChangeListener(et)
    }

    override fun initData() {
    }

    private fun textChangeListener(et: EditText) {
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                val filtered = EmojiCharacterUtil.filterEmoji(text)
                // Only text that held emoji is rewritten, so edits and composing input stay as typed.
                if (filtered != text) {
                    // detach while rewriting the text so this watcher is not re-triggered
                    et.removeTextChangedListener(this)
                    et.setText(filtered)
                    et.setSelection(filtered.length)
                    et.addTextChangedListener(this)
                }
                // This runs after every edit, including the emoji rewrite, so the button and the
                // clear icon always follow the current text.
                changeBt()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun changeBt() {
        val surname = et_select_fly_surnames.text.toString().trim()
        // The text is trimmed first, so input of only spaces still hides the clear icon.
        sdv_select_fly_surnames_clear.visibility = if(TextUtils.isEmpty(surname)) View.GONE else View.VISIBLE

        // The button looks enabled only when both are set. For example, surname "Li" with no
        // number picked still gets the grey background.
        if (!TextUtils.isEmpty(surname) && !TextUtils.isEmpty(mFlyNum)) {
            btn_next.setBackgroundResource(R.drawable.shape_bt_theme_ripple)
            btn_next.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        } else {
            btn_next.setBackgroundResource(R.drawable.shape_bt_grey_ripple_2)
        }
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.btn_next->{
                // Any earlier error is cleared so that only this attempt's first failure shows.
                tv_select_fly_error.text = ""
                val surname = et_select_fly_surnames.text.toString().trim()
                // The surname is checked before the number, so when both are missing only the
                // surname error appears.
                if(TextUtils.isEmpty(surname)){
                    tv_select_fly_error.text = getString(R.string.input_surnames_error)
                    return
                }
                if(TextUtils.isEmpty(mFlyNum)){
                    tv_select_fly_error.text = getString(R.string.input_fly_num_error)
                    return
                }
                mRegisterRequest!!.fullName = surname
                mRegisterRequest!!.freeflyNo = mFlyNum
                mHelper?.register(mRegisterRequest!!)
            }
            R.id.sdv_select_fly_surnames_clear ->{
                // Clearing fires the text watcher, which calls changeBt and hides this icon again.
                et_select_fly_surnames.text.clear()
            }
            R.id.sdv_head_back_login->{
                onBackPressed()
            }
            R.id.tv_select_fly_num->{
                // The list returns through getFlyListSuccess, or its failure message through
                // getFlyListError.
                mHelper?.getFlyList()
            }
        }
    }

    override fun loginSuccess(bean: LoginBean) {
        // RegisterActivity is handed to killOtherActivity before this screen moves to the welcome
        // screen and finishes.
        ActivityManagerUtils.getInstance().killOtherActivity(RegisterActivity::class.java)
        startActivityFinish(RegisterWelcomeActivity::class.java)
    }

    override fun getFlyListSuccess(list: ArrayList<String>?, msg: String) {
        // A null list opens no dialog and shows no error.
        if(list!=null){
            // The current selection is passed in, and it is empty on the first open.
            SelectNumDialogFragment(mFlyNum).setData(list)
                    .setOnPressDialogBtn(object : SelectNumDialogFragment.OnClickListener{
                        override fun onSelected(number: String) {
                            // The chosen number is stored, shown on the label and rechecked
                            // against the surname.
                            mFlyNum = number
                            tv_select_fly_num.text = mFlyNum
                            changeBt()
                        }

                        override fun onCancel() {
                        }

                    }).show(supportFragmentManager,"SelectNumDialogFragment")
        }
    }

    override fun getFlyListError(msg: String) {
        // List failures share the error label with validation and registration errors.
        tv_select_fly_error.text = msg
    }

    override fun loginError(msg: String) {
        // The message replaces whatever error text was showing.
        tv_select_fly_error.text = msg
    }

    override fun onDestroy() {
        super.onDestroy()
        mHelper?.onDestory()
    }
}
