/*
 * Shows the current user's account and privacy details and sends edits through a SettingHelper,
 * which reports back through the SettingView callbacks overridden here. initView creates the
 * helper and wires the click and switch listeners, and initData then requests the user info.
 * getUserInfoSuccess fills the fields and keeps the bean in mBean, which the mobile dialog and the
 * password screen read later. A successful mobile or email change reloads the user info, and a
 * failed privacy update flips the switch back. Deleting the account first checks the typed
 * password and opens LogoutActivity only from the success callback.
 */
package com.evnorix.appus.view.activity.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.UserInfoBean
import com.evnorix.appus.common.network.request.CheckPasswordRequest
import com.evnorix.appus.common.network.request.EditMobileRequest
import com.evnorix.appus.common.network.request.UpdatePrivateRequest
import com.evnorix.appus.common.network.request.UserInfoRequest
import com.evnorix.appus.presenter.SettingHelper
import com.evnorix.appus.presenter.viewinter.SettingView
import com.evnorix.appus.view.activity.auth.ModifyPsdActivity
import com.evnorix.appus.view.ui.dialog.InputDialogFragment

/**
 * @类介绍 账号隐私
 */
class AccountPrivacyActivity: BaseActivity(), SettingView {
    /**
     * Created in initView and released in onDestroy; later calls use ?. so they do nothing if the
     * helper is missing.
     */
    private var mHelper: SettingHelper? = null

    /**
     * Stays null until a user info load succeeds, so before that the mobile dialog opens empty and
     * ModifyPsdActivity gets a null "data" entry.
     */
    private var mBean: UserInfoBean? = null

    override fun initView() {
        setStatusBarBgFull()

        mHelper = SettingHelper(this,this)
        mHelper!!.initRxBus()

        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.mine_privacy)
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_account_privacy_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_privacy_mobile).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_privacy_password).setOnClickListener(this)
        findViewById<Switch>(R.id.sw_account_privacy).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Only toggles made by the user send a request. getUserInfoSuccess and
                // updatePrivateError set isChecked in code, and without this check those changes
                // would send it again.
                if(!buttonView.isPressed){
                    return
                }
                // A checked switch sends 1 and an unchecked one sends 0, matching the privteState
                // == 1 test in getUserInfoSuccess.
                mHelper?.updatePrivate(UpdatePrivateRequest(UserConstant.USER_ID,if(isChecked) 1 else 0))
            }
        })
    }

    override fun initData() {
        // Also called by updateEmailSuccess and editMobileSuccess, so the shown values refresh
        // after each change.
        mHelper?.getUserInfo(UserInfoRequest(UserConstant.USER_ID))
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.sdv_head_back -> onBackPressed()
            R.id.tv_account_privacy_mobile -> {
                var title = getString(R.string.edit_input_mobile)
                // The dialog is prefilled with the stored phone number and caps input at 20
                // characters.
                initDialog(title,20,mBean?.phoneNum)
            }
            R.id.tv_account_privacy_password -> {
                var bundle = Bundle()
                // The whole user bean is passed under the key "data" and may be null if no info
                // load has succeeded yet.
                bundle.putParcelable("data",mBean)
                startActivity(ModifyPsdActivity::class.java,bundle)
            }
            R.id.tv_account_privacy_delete -> {
                var dialog = InputDialogFragment()
                var title = getString(R.string.input_password_hint)
                dialog.setTitle(title).setMaxNum(20)
                    .setOnClickListener(object : InputDialogFragment.OnDialogClickListener{
                        override fun onOk(keyword: String) {
                            // Only the password check is sent here; LogoutActivity is opened later
                            // by checkPasswordSuccess, which receives the password.
                            mHelper?.checkPassword(CheckPasswordRequest(UserConstant.USER_ID,keyword))
                        }

                        override fun onCancel() {
                        }
                    }).show(supportFragmentManager,"InputDialogFragment")
            }
        }
    }

    override fun getUserInfoSuccess(bean: UserInfoBean?, msg: String) {
        // A null bean leaves mBean and every field unchanged.
        if(bean != null){
            mBean = bean

            findViewById<TextView>(R.id.tv_account_privacy_flyno).text = mBean!!.freeflyNo
            findViewById<TextView>(R.id.tv_account_privacy_mobile).text = if(TextUtils.isEmpty(mBean!!.phoneNum)) getString(R.string.temporarily_no) else mBean!!.phoneNum
            // Only a value of 1 shows the email; any other value sets the hint, leaving the text
            // as the layout or an earlier load set it.
            when(mBean!!.emtailCertification){
                1 ->{
                    findViewById<TextView>(R.id.tv_account_privacy_email).text = mBean!!.email
                }
                else -> {
                    findViewById<TextView>(R.id.tv_account_privacy_email).hint = getString(R.string.account_privacy_bind_email)
                }
            }
            findViewById<Switch>(R.id.sw_account_privacy).isChecked = mBean!!.privteState == 1
        }
    }

    override fun getUserInfoError(msg: String) {
        // On failure the error message is shown in the number field instead of the number.
        findViewById<TextView>(R.id.tv_account_privacy_flyno).text = msg
    }

    override fun updatePrivateError() {
        // Inverts the current state to undo the user's toggle, e.g. a switch turned on goes back
        // to off.
        findViewById<Switch>(R.id.sw_account_privacy).isChecked = !findViewById<Switch>(R.id.sw_account_privacy).isChecked
    }

    override fun checkPasswordSuccess(password: String?) {
        val bundle = Bundle()
        bundle.putString("password",password)
        startActivity(LogoutActivity::class.java,bundle)
    }

    override fun updateEmailSuccess() {
        initData()
    }

    override fun editMobileSuccess(msg: String) {
        initData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_privacy
    }

    /**
     * setOKIsDismiss(false) keeps OK from closing the dialog by itself, so onOk sends the edit and
     * then dismisses it explicitly.
     */
    private fun initDialog(title: String, maxNum: Int, keyword: String?) {
        var dialog = InputDialogFragment()
        dialog.setTitle(title).setKeyword(keyword).setOKIsDismiss(false).setMaxNum(maxNum)
            .setOnClickListener(object : InputDialogFragment.OnDialogClickListener{
                override fun onOk(keyword: String) {
                    mHelper?.editMobile(EditMobileRequest(UserConstant.USER_ID,keyword))
                    dialog.dismiss()
                }

                override fun onCancel() {
                }
            }).show(supportFragmentManager,"AccountPrivacyActivity")
    }

    override fun onDestroy() {
        // The helper is released before the base class tears down the activity.
        mHelper?.onDestory()
        super.onDestroy()
    }
}
