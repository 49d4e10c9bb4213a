/*
 * Shows the splash layout, then after a 500 ms delay sends the user to either the login screen or
 * the main screen, depending on the stored user id. Both routes use startActivityFinish and the
 * same fade/slide transition pair, so the splash stays only for that short delay.
 */
package com.evnorix.appus.view.activity.welcome

import android.os.Handler

import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.view.activity.login.LoginActivity
import com.evnorix.appus.view.activity.main.MainActivity

class SplashActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        setStatusBarBgFull(false)
        // The Handler is created without a Looper, so it posts to the looper of the thread running
        // initView. enterHomeActivity therefore runs there about half a second later.
        Handler().postDelayed({
            enterHomeActivity()
        }, 500)
    }

    override fun initData() {
    }

    //进入程序首页
    private fun enterHomeActivity() {
        // An id of zero or below counts as not logged in. Any positive id goes straight to the
        // main screen.
        if (UserConstant.USER_ID <= 0) {
            //没有登录
            startActivityFinish(LoginActivity::class.java, null, false)
            // The override must come right after starting the activity to replace the default
            // transition.
            overridePendingTransition(R.anim.slide_apha_in, R.anim.slide_apha_out)
        } else {
            //已经登录
            startActivityFinish(MainActivity::class.java, null, false)
            overridePendingTransition(R.anim.slide_apha_in, R.anim.slide_apha_out)
        }
    }

}
