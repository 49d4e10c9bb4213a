package com.evnorix.appus.view

import com.evnorix.appus.R
import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.next
import com.evnorix.appus.open
import com.evnorix.appus.stub
import com.evnorix.appus.text
import com.evnorix.appus.click
import com.evnorix.appus.type
import com.evnorix.appus.app
import com.evnorix.appus.waitFor
import com.evnorix.appus.view.activity.login.LoginActivity
import com.evnorix.appus.view.activity.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun logInWithPasswordAndCaptcha() {
        val s = stub()
        val email = "ann${System.nanoTime()}@example.com"
        val number = s.createAccount(email, "abc12345", "Ann")
        val before = s.outbox().size
        val login = open(LoginActivity::class.java)
        waitFor("captcha") { s.outbox().size > before }
        login.type(R.id.et_login_phone, email)
        login.type(R.id.et_login_password, "abc12345")
        login.type(R.id.et_login_code, s.captcha())
        login.click(R.id.btn_next)
        next(MainActivity::class.java)
        assertEquals(number, UserConstant.SIP_FLY)
        assertTrue(UserConstant.USER_ID > 0)
        assertEquals(app.getSharedPreferences().getString("token", null), ApiConstant.CLIENT_TOKEN)
    }

    @Test
    fun captchaOfWrongLengthSendsNothing() {
        val s = stub()
        val login = open(LoginActivity::class.java)
        waitFor("captcha") { s.captcha() != null }
        val sent = s.outbox().size
        login.type(R.id.et_login_phone, "bob@example.com")
        login.type(R.id.et_login_password, "abc12345")
        login.type(R.id.et_login_code, "abc")
        login.click(R.id.btn_next)
        assertEquals(app.getString(R.string.login_code_error), login.text(R.id.tv_login_error))
        assertEquals(sent, s.outbox().size)
    }
}
