/*
 * Shows a post-registration welcome line and offers two ways out. Completing the profile opens
 * MineInfoActivity through startActivityFinish, while skip and the system back key both go through
 * onBackPressed, which opens MainActivity before calling onSuperBackPressed.
 */
package com.evnorix.appus.view.activity.login

import android.view.View

import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.presenter.viewinter.AuthView
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.activity.mine.MineInfoActivity
import kotlinx.android.synthetic.main.activity_register_welcome.*

class RegisterWelcomeActivity : BaseActivity(), AuthView {

    override fun getLayoutId(): Int {
        return R.layout.activity_register_welcome
    }

    override fun initData() {

    }

    override fun initView() {
        //初始化透明状态栏
        setStatusBarBgFull()
        // The hint string and SIP_FLY are joined directly, with no separator added.
        tv_register_welcome_number.text = getString(R.string.register_welcome_hint) + UserConstant.SIP_FLY
        ll_register_welcome_perfect.setOnClickListener(this)
        tv_register_welcome_skip.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            //完善
            R.id.ll_register_welcome_perfect -> {
                startActivityFinish(MineInfoActivity::class.java)
            }
            //跳过
            R.id.tv_register_welcome_skip -> {
                // Skip reuses onBackPressed, so it reaches MainActivity just as the back key does.
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        // MainActivity is started first, and then the base class's back handling runs.
        startActivityFinish(MainActivity::class.java)
        super.onSuperBackPressed()
    }

}
