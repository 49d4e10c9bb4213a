/*
 * Lets the user pick whether a password-reset code goes to their phone or to their email, then
 * opens InputCodeActivity to enter it. initData takes a UserInfoBean from the "data" extra and
 * keeps it in mBean. It hides the email row when there is no email and fills both address labels.
 * onClick reads mBean again and uses the mobile radio's checked state to choose which address and
 * showType go into the bundle. The checked-change listener only ever unchecks the opposite radio,
 * so at most one choice stays selected.
 */
package com.evnorix.appus.view.activity.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.network.model.UserInfoBean
import com.evnorix.appus.common.network.request.ResetPasswordBean
import com.evnorix.appus.presenter.SettingHelper
import com.evnorix.appus.presenter.viewinter.SettingView
import com.evnorix.appus.view.activity.auth.InputCodeActivity

class ReceiveCodeActivity : BaseActivity(), SettingView, CompoundButton.OnCheckedChangeListener {

    private var mHelper: SettingHelper? = null

    /**
     * Stays null until initData reads it, and onClick dereferences it with !!, so a missing "data"
     * extra makes the send button throw.
     */
    private var mBean: UserInfoBean? = null

    override fun initView() {
        setStatusBarBgFull()
        mHelper = SettingHelper(this, this)
        this.findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.receive_code)
        this.findViewById<Button>(R.id.bt_receive_code).setOnClickListener(this)
        this.findViewById<RadioButton>(R.id.rb_receive_code_mobile).setOnCheckedChangeListener(this)
        this.findViewById<RadioButton>(R.id.rb_receive_code_email).setOnCheckedChangeListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_receive_code
    }

    override fun initData() {
        val extras = intent.extras
        if (extras != null) {
            mBean = extras.getParcelable("data")
        }
        // TextUtils.isEmpty is true for both null and "", so a missing bean also hides the email
        // row.
        if (TextUtils.isEmpty(mBean?.email)) {
            this.findViewById<LinearLayout>(R.id.ll_receive_code_email).visibility = View.GONE
        } else {
            this.findViewById<LinearLayout>(R.id.ll_receive_code_email).visibility = View.VISIBLE
        }

        this.findViewById<TextView>(R.id.tv_receive_code_email).text = mBean?.email
        this.findViewById<TextView>(R.id.tv_receive_code_mobile).text = mBean?.phoneNum ?: null
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.bt_receive_code -> {
                val bundle = Bundle()
                // Starts with three empty strings, and only account is filled in below; the rest
                // is left for the next screen to supply.
                val bean = ResetPasswordBean("", "", "")
                // Only the mobile radio is tested, so when it is unchecked the email branch runs
                // even if the email radio is unchecked too.
                if (this.findViewById<RadioButton>(R.id.rb_receive_code_mobile).isChecked) {
                    // The phone route uses showType 100 and is the only one that also passes
                    // telCode, as "addressCode"; the email route uses 101.
                    bundle.putInt("showType", 100)
                    // The same phone number goes both into the bundle as "keyword" and into the
                    // request as its account.
                    bundle.putString("keyword", mBean!!.phoneNum)
                    bundle.putString("addressCode", mBean!!.telCode)
                    bean.account = mBean!!.phoneNum
                } else {
                    bundle.putInt("showType", 101)
                    bundle.putString("keyword", mBean!!.email)
                    bean.account = mBean!!.email
                }
                bundle.putParcelable("resetRequest", bean)
                startActivity(InputCodeActivity::class.java, bundle)
            }
            R.id.sdv_head_back -> {
                onBackPressed()
            }
        }
    }

    // Keeps the two radio buttons mutually exclusive
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking the other radio fires this listener again with isChecked false, and this test
        // stops that call from doing anything more.
        if (isChecked) {
            // The listener is registered only on these two radios, so buttonView is one of them.
            when (buttonView!!.id) {
                R.id.rb_receive_code_email -> {
                    this.findViewById<RadioButton>(R.id.rb_receive_code_mobile).isChecked = false
                }
                R.id.rb_receive_code_mobile -> {
                    this.findViewById<RadioButton>(R.id.rb_receive_code_email).isChecked = false
                }
            }
        }
    }

    override fun onDestroy() {
        // The helper is released before super.onDestroy, as in the logout screen.
        mHelper?.onDestory()
        super.onDestroy()
    }

}
