/*
 * Shows the account-logout screen and, once the user confirms in a hint dialog, asks the settings
 * helper to log out the current account with the password handed in through the intent. initView
 * creates the helper and routes the back and logout clicks to onClick. initData stores the
 * "password" extra in mPassword, which the dialog listener reads later. onDestroy releases the
 * helper before the activity's own teardown.
 */
package com.evnorix.appus.view.activity.setting

import android.view.View
import android.widget.Button
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.request.AccountLogoutRequest
import com.evnorix.appus.common.utils.other.DialogUtils
import com.evnorix.appus.presenter.SettingHelper
import com.evnorix.appus.presenter.viewinter.SettingView

class LogoutActivity : BaseActivity(), SettingView {

    private var mHelper: SettingHelper? = null

    private var mPassword = ""

    override fun initView() {
        setStatusBarBgFull()
        mHelper = SettingHelper(this, this)
        this.findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)
        this.findViewById<Button>(R.id.bt_logout).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_logout
    }

    override fun initData() {
        val extras = intent.extras
        // When the key is absent, the empty-string default is used.
        mPassword = extras?.getString("password", "").toString()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.bt_logout -> {
                // The cancel button of the hint dialog confirms the account logout
                val onLogoutDialogListener = object : DialogUtils.OnDialogListener {
                    // Choosing this button sends no logout request.
                    override fun onOk() {}
                    override fun onCancle() {
                        // The request is built only when the user confirms, so it takes
                        // UserConstant.USER_ID as it stands at that moment, along with the stored
                        // password and the client token.
                        mHelper?.logoutAccount(AccountLogoutRequest(UserConstant.USER_ID, mPassword, ApiConstant.CLIENT_TOKEN))
                    }
                }
                DialogUtils.dialogHint(
                    onLogoutDialogListener,
                    getString(R.string.logout_account),
                    this,
                    getString(R.string.sure_cancle),
                    getString(R.string.sure_ok)
                )
            }
            R.id.sdv_head_back -> {
                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        // The ?. skips the release if initView never created the helper.
        mHelper?.onDestory()
        super.onDestroy()
    }
}
