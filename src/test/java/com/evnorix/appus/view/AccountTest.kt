/*
 * Robolectric tests that walk the account flows through the app's real screens against the shared
 * stub backend: login with a captcha, registration, password reset by e-mail and by SMS, password
 * change, e-mail binding, logout, account deletion and a session ended by a login elsewhere. Each
 * test first calls stub(), which closes screens earlier tests left open and points the app at the
 * stub. Accounts are created directly on the stub, then the test types into views and follows each
 * started screen with next(). Captchas and mailed or texted codes are read back from the stub. A
 * SIP service started by a test is destroyed in tearDown.
 */
package com.evnorix.appus.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appus.backend.StubServer
import com.evnorix.appus.R
import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.utils.sip.service.LinphoneService
import com.evnorix.appus.next
import com.evnorix.appus.open
import com.evnorix.appus.stub
import com.evnorix.appus.text
import com.evnorix.appus.click
import com.evnorix.appus.type
import com.evnorix.appus.app
import com.evnorix.appus.captcha
import com.evnorix.appus.hintDialog
import com.evnorix.appus.login
import com.evnorix.appus.startSip
import com.evnorix.appus.recreate
import com.evnorix.appus.settle
import com.evnorix.appus.App
import com.evnorix.appus.presenter.AuthHelper
import com.evnorix.appus.tap
import com.evnorix.appus.waitFor
import com.evnorix.appus.view.activity.address.SelectCountryActivity
import com.evnorix.appus.view.activity.auth.BindEmailActivity
import com.evnorix.appus.view.activity.auth.FindPsdActivity
import com.evnorix.appus.view.activity.auth.InputCodeActivity
import com.evnorix.appus.view.activity.auth.ModifyPsdActivity
import com.evnorix.appus.view.activity.auth.SettingPsdActivity
import com.evnorix.appus.view.activity.login.LoginActivity
import com.evnorix.appus.view.activity.login.RegisterActivity
import com.evnorix.appus.view.activity.login.RegisterWelcomeActivity
import com.evnorix.appus.view.activity.login.SelectFlyNumberActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.activity.setting.AccountPrivacyActivity
import com.evnorix.appus.view.activity.setting.LogoutActivity
import com.evnorix.appus.view.activity.setting.ReceiveCodeActivity
import com.evnorix.appus.view.activity.setting.SettingActivity
import com.evnorix.appus.view.ui.dialog.HintDialogFragment
import com.evnorix.appus.view.ui.dialog.InputDialogFragment
import com.evnorix.appus.view.ui.dialog.SelectNumDialogFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.RegistrationState
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Set in setUp from stub(). The stub is one server for the whole run, so accounts from earlier
     * tests stay on it.
     */
    private lateinit var s: StubServer
    private val t = System.nanoTime()
    private val email = "acc$t@example.com"
    /**
     * Only tests that start SIP set this. tearDown destroys it so the service ends with the test
     * that created it.
     */
    private var service: ServiceController<LinphoneService>? = null

    /**
     * Must run before any screen is opened, because stub() also closes the screens earlier tests
     * left open.
     */
    @Before
    fun setUp() { s = stub() }

    @After
    fun tearDown() { service?.destroy() }

    /** A new account with a verified e-mail, logged in; returns its number. */
    private fun me(): Pair<String, MainActivity> {
        // createAccount returns the account's number, which the app later holds as
        // UserConstant.SIP_FLY.
        val no = s.createAccount(email, "abc12345", "Ann")
        return no to login(email, "abc12345")
    }

    /** Opens the country picker with id, picks the country and waits for it to show in shownIn. */
    private fun Activity.country(id: Int, name: String, shownIn: Int) {
        click(id)
        // tap waits until a row with exactly that text is on screen, then clicks it.
        next(SelectCountryActivity::class.java).tap(name)
        // The chosen country comes back after the picker closes, so the test waits for the name to
        // appear rather than checking it at once.
        waitFor("country") { text(shownIn) == name }
    }

    /** Types the code the stub sent to `to` into InputCodeActivity's boxes. */
    private fun code(to: String) {
        val a = next(InputCodeActivity::class.java)
        // The stub sends the code from another thread. lastCode stays null until it has been sent.
        waitFor("code to $to") { s.lastCode(to) != null }
        val boxes = a.findViewById<ViewGroup>(R.id.vcv_input_code)!!
        (0 until boxes.childCount).map { boxes.getChildAt(it) }.filterIsInstance<EditText>().single().setText(s.lastCode(to))
    }

    /** The new password twice on SettingPsdActivity, then save. */
    private fun newPassword(psd: String) = next(SettingPsdActivity::class.java).apply {
        type(R.id.et_setting_psd, psd)
        type(R.id.et_setting_psd_confirmation, psd)
        click(R.id.btn_next)
    }

    private fun loggedOut() {
        // A cleared session means three things: user id 0, an empty client token and no "token"
        // entry in the shared preferences.
        assertEquals(0L, UserConstant.USER_ID)
        assertEquals("", ApiConstant.CLIENT_TOKEN)
        assertFalse(app.getSharedPreferences().contains("token"))
    }

    /** Tab 2 ("me") of main, its row id: the screen it opens. */
    private fun <T : Activity> meRow(main: MainActivity, id: Int, cls: Class<T>): T {
        // Switches to tab 2, then finds the row in that tab fragment's view. next() then waits for
        // the started screen and asserts its class.
        main.changeTab(2)
        main.getFragment(2).requireView().findViewById<View>(id)!!.performClick()
        return next(cls)
    }

    /**
     * Waits until the screen shows this account's number, so later clicks act on a filled-in
     * screen.
     */
    private fun privacy(main: MainActivity, no: String) = meRow(main, R.id.ll_mine_privacy, AccountPrivacyActivity::class.java)
        .also { a -> waitFor("account") { a.text(R.id.tv_account_privacy_flyno) == no } }

    @Test
    fun logInWithPasswordAndCaptcha() {
        val number = s.createAccount(email, "abc12345", "Ann")
        login(email, "abc12345")
        assertEquals(number, UserConstant.SIP_FLY)
        assertTrue(UserConstant.USER_ID > 0)
        assertEquals(app.getSharedPreferences().getString("token", null), ApiConstant.CLIENT_TOKEN)
    }

    @Test
    fun captchaOfWrongLengthSendsNothing() {
        // This local s is the same server as the field, because stub() always returns
        // TestBackend.server.
        val s = stub()
        val login = open(LoginActivity::class.java)
        // The outbox is counted only after the captcha image has loaded. The check at the end
        // therefore shows that the three-letter code itself sent nothing.
        captcha(login, R.id.iv_login_verify)
        val sent = s.outbox().size
        login.type(R.id.et_login_phone, "bob@example.com")
        login.type(R.id.et_login_password, "abc12345")
        login.type(R.id.et_login_code, "abc")
        login.click(R.id.btn_next)
        assertEquals(app.getString(R.string.login_code_error), login.text(R.id.tv_login_error))
        assertEquals(sent, s.outbox().size)
    }

    @Test
    fun registerWithEmail() {
        // The login screen is kept so the test can check at the end that registration finished it.
        val login = open(LoginActivity::class.java).apply { click(R.id.tv_head_right_login) }
        val reg = next(RegisterActivity::class.java)
        reg.country(R.id.tv_register_address, "Germany", R.id.tv_register_address)
        reg.type(R.id.et_register_phone, email)
        reg.type(R.id.et_register_confirmation_email, email)
        reg.click(R.id.cb_register)
        reg.click(R.id.btn_next)
        code(email)
        newPassword("abc12345")
        var pick = next(SelectFlyNumberActivity::class.java)
        // Types "An", places the cursor at 1 and inserts "n" there. The field must read "Ann" with
        // the cursor at 2, so an edit in the middle keeps both the text and the cursor.
        pick.type(R.id.et_select_fly_surnames, "An")
        val surname = pick.findViewById<EditText>(R.id.et_select_fly_surnames)!!
        surname.setSelection(1)
        surname.text.insert(1, "n")
        assertEquals("Ann" to 2, surname.text.toString() to surname.selectionStart)
        var rows: RecyclerView? = null
        // Opens the number dialog and waits until its list has rows. rows is reassigned on each
        // call, so after recreate it points at the new dialog's list.
        fun numbers() {
            pick.click(R.id.tv_select_fly_num)
            waitFor("numbers") {
                rows = (pick.supportFragmentManager.findFragmentByTag("SelectNumDialogFragment") as SelectNumDialogFragment?)
                    ?.view?.findViewById(R.id.rv_select_num)
                (rows?.childCount ?: 0) > 0
            }
        }
        numbers()
        // recreate returns a new instance, so pick is reassigned and later clicks reach the
        // restored screen.
        pick = recreate(pick) // rotated with the list open
        numbers()
        rows!!.getChildAt(0).findViewById<View>(R.id.ll_select_num)!!.performClick()
        val number = pick.text(R.id.tv_select_fly_num)
        assertEquals(16, number.length)
        pick.click(R.id.btn_next)
        val welcome = next(RegisterWelcomeActivity::class.java)
        // By the time the welcome screen opens, both the login screen and the number picker must
        // be finishing.
        assertTrue(login.isFinishing && pick.isFinishing)
        assertEquals(app.getString(R.string.register_welcome_hint) + number, welcome.text(R.id.tv_register_welcome_number))
        assertEquals(number, UserConstant.SIP_FLY)
        assertEquals(number, app.getSharedPreferences().getString("freeflyNo", null))
        welcome.click(R.id.tv_register_welcome_skip)
        next(MainActivity::class.java)
    }

    /** Forgot password from the login screen, by e-mail or (after the switch) by SMS to mobile. */
    private fun forgot(account: String, mobile: Boolean, psd: String) {
        // Baseline outbox size. The wait below counts new messages from here.
        val sent = s.outbox().size
        open(LoginActivity::class.java).click(R.id.tv_login_forget)
        var find = next(FindPsdActivity::class.java)
        if (mobile) {
            // The switch to SMS opens a new FindPsdActivity, so the current screen is fetched
            // again with next().
            find.click(R.id.tv_find_psd_change)
            find = next(FindPsdActivity::class.java)
        }
        // Waits for 2 new outbox messages in the e-mail path and 3 in the mobile path. For
        // example, sent = 5 in the mobile path waits for 8.
        waitFor("captcha") { s.outbox().size == sent + (if (mobile) 3 else 2) }
        find.country(R.id.tv_find_psd_address, "United Kingdom", R.id.tv_find_psd_address)
        find.type(if (mobile) R.id.et_find_psd_phone else R.id.et_find_psd_email, account)
        find.type(R.id.et_find_psd_code, captcha(find, R.id.iv_find_psd_verify))
        find.click(R.id.btn_next)
        code(account)
        newPassword(psd)
        // Saving the new password returns to login with a toast and a cleared session.
        next(LoginActivity::class.java)
        assertEquals(app.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast())
        loggedOut()
    }

    @Test
    fun resetForgottenPasswordByEmailAndByPhone() {
        val no = s.createAccount(email, "abc12345", "Ann")
        // The mobile number is "7" followed by the last nine digits of t. For example, t =
        // 12345678901234 gives 678901234, so the number is 7678901234.
        val mobile = "7${t % 1_000_000_000}"
        s.callAs(no, "api/customer/v1/updateMobile", """{"customerId":${s.idOf(no)},"mobile":"$mobile"}""")
        forgot(email, false, "new12345")
        forgot(mobile, true, "sms12345")
        // Logging in with the second password shows that the SMS reset replaced the first one.
        login(email, "sms12345")
        assertEquals(no, UserConstant.SIP_FLY)
        // A code screen left while its code is on the way.
        open(FindPsdActivity::class.java).let { a -> AuthHelper(a, a).apply { sendTwilioCode(mobile, "44"); onDestory() } }
        settle()
    }

    @Test
    fun resetPasswordWhileLoggedIn() {
        val (no, main) = me()
        privacy(main, no).click(R.id.tv_account_privacy_password)
        next(ModifyPsdActivity::class.java).click(R.id.tv_modify_psd_forget)
        // Picks e-mail as the channel on the receive-code screen, then sends the code.
        next(ReceiveCodeActivity::class.java).apply { click(R.id.rb_receive_code_email); click(R.id.bt_receive_code) }
        code(email)
        newPassword("new12345")
        // A reset while logged in ends the session, so the app returns to login and loggedOut()
        // checks what was cleared.
        next(LoginActivity::class.java)
        loggedOut()
        login(email, "new12345")
    }

    @Test
    fun changePasswordReplacesSipCredentials() {
        val (no, main) = me()
        // SIP must be registered before the change, so that a re-registration can be seen
        // afterwards.
        service = startSip()
        // The old proxy config is kept so the wait below can require a different object, compared
        // by identity.
        val before = LinphoneService.getCore().defaultProxyConfig
        val sip = UserConstant.SIP_PASSWORD
        privacy(main, no).click(R.id.tv_account_privacy_password)
        val modify = next(ModifyPsdActivity::class.java)
        modify.type(R.id.et_modify_psd_origin, "abc12345")
        modify.type(R.id.et_modify_psd, "new12345")
        modify.type(R.id.et_modify_psd_confirmation, "new12345")
        modify.click(R.id.btn_next)
        waitFor("screen closed") { modify.isFinishing }
        assertEquals(app.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast())
        assertNotEquals(sip, UserConstant.SIP_PASSWORD)
        // The new SIP password must also be what is stored under "password" in the preferences.
        assertEquals(UserConstant.SIP_PASSWORD, app.getSharedPreferences().getString("password", null))
        waitFor("re-registration") { LinphoneService.getCore().defaultProxyConfig.let { it !== before && it?.state == RegistrationState.Ok } }
        login(email, "new12345")
    }

    @Test
    fun bindEmailWhenNoneIsVerified() {
        // An account with an empty e-mail logs in by its number, and the app then asks the user to
        // bind an e-mail.
        val no = s.createAccount("", "abc12345", "Ann")
        val main = login(no, "abc12345")
        hintDialog(main).findViewById<View>(R.id.tv_hint_ok)!!.performClick()
        val bind = next(BindEmailActivity::class.java)
        bind.type(R.id.et_bind_email, email)
        bind.type(R.id.et_bind_email_confirmation, email)
        bind.click(R.id.btn_next)
        code(email)
        next(MainActivity::class.java)
        assertTrue(bind.isFinishing)
        // Reads the account back from the stub to check that the e-mail was stored with its
        // certification field set to 1.
        assertTrue(s.callAs(no, "api/customer/v1/getBaseInfo", """{"customerId":${s.idOf(no)}}""")
            .contains(""""email":"$email","emtailCertification":1"""))
    }

    @Test
    fun logOutFromSettings() {
        val (_, main) = me()
        var setting = meRow(main, R.id.ll_mine_setting, SettingActivity::class.java)
        setting.click(R.id.tv_exit)
        // Rotated with the question open, the restored dialog only closes.
        setting = recreate(setting)
        hintDialog(setting).findViewById<View>(R.id.tv_hint_ok)!!.performClick()
        waitFor("restored dialog closed") { setting.supportFragmentManager.fragments.none { it is HintDialogFragment } }
        assertTrue(App.isLogin)
        // A second exit opens a fresh dialog, and its OK does log out.
        setting.click(R.id.tv_exit)
        hintDialog(setting).findViewById<View>(R.id.tv_hint_ok)!!.performClick()
        next(LoginActivity::class.java)
        assertTrue(main.isFinishing && setting.isFinishing)
        loggedOut()
    }

    @Test
    fun deleteAccount() {
        val (no, main) = me()
        var privacy = privacy(main, no)
        var d: InputDialogFragment? = null
        // Finds the dialog by tag and waits for its view. d is reassigned on each call, so after
        // recreate it refers to the current instance.
        fun dialog() = waitFor("password dialog") { d = privacy.supportFragmentManager.findFragmentByTag("InputDialogFragment") as InputDialogFragment?; d?.view != null }
        privacy.click(R.id.tv_account_privacy_delete)
        dialog()
        // Rotated with the dialog open, the restored one only closes.
        privacy = recreate(privacy)
        dialog()
        // Cancel on the restored dialog. The test then waits until the fragment is gone before
        // opening the dialog again.
        d!!.requireView().findViewById<View>(R.id.tv_hint_cancel)!!.performClick()
        waitFor("closed") { privacy.supportFragmentManager.findFragmentByTag("InputDialogFragment") == null }
        privacy.click(R.id.tv_account_privacy_delete)
        dialog()
        d!!.requireView().findViewById<EditText>(R.id.et_input_message)!!.setText("abc12345")
        d!!.requireView().findViewById<View>(R.id.tv_hint_ok)!!.performClick()
        val logout = next(LogoutActivity::class.java)
        logout.click(R.id.bt_logout)
        // In this dialog the view with id tv_hint_cancel shows sure_ok, and clicking it confirms
        // the deletion.
        val sure = hintDialog(logout).findViewById<TextView>(R.id.tv_hint_cancel)!!
        assertEquals(app.getString(R.string.sure_ok), sure.text.toString())
        sure.performClick()
        next(LoginActivity::class.java)
        loggedOut()
        // idOf throws once the stub no longer has the account.
        assertThrows(RuntimeException::class.java) { s.idOf(no) }
    }

    @Test
    fun loginElsewhereEndsThisSession() {
        val (no, main) = me()
        main.changeTab(2)
        waitFor("me tab") { main.text(R.id.tv_mine_username) == "Ann" }
        // Logs the same account in again through the API, as a second device would. It takes the
        // captcha image id, checks the captcha to get a codeToken, and then logs in with that
        // token.
        val image = s.callAs(no, "api/verifyCode/image/v1/getCodeImage", "{}")
        val id = Regex(""""id":(\d+)""").find(image)!!.groupValues[1]
        val token = Regex(""""codeToken":"(\w+)"""").find(
            s.callAs(no, "api/verifyCode/image/v1/checkCode", """{"codeNo":"${s.captcha()}","id":$id}"""))!!.groupValues[1]
        s.callAs(no, "api/auth/v2/login", """{"account":"$email","password":"abc12345","accountType":1,"codeToken":"$token"}""")
        // After the second login, the hint dialog appears on the settings screen. By then main is
        // finishing and the local session is cleared.
        val setting = meRow(main, R.id.ll_mine_setting, SettingActivity::class.java)
        val dialog = hintDialog(setting)
        assertTrue(main.isFinishing)
        loggedOut()
        assertEquals("Your account has been logged in on another device", dialog.findViewById<TextView>(R.id.tv_hint_message)!!.text.toString())
        dialog.findViewById<View>(R.id.tv_hint_ok)!!.performClick()
        next(LoginActivity::class.java)
    }
}
