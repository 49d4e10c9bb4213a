/*
 * These Robolectric tests drive the settings, language, message centre, share, update and ad flows
 * of the app, each from a freshly created, logged-in account. Screens are followed with next(...),
 * which hands back the activity that was started, and results that arrive later are polled with
 * waitFor instead of being read at once. The shared state is the backend controlled through
 * stub(): updateDialog raises its latest version so the update dialog appears, and the @After hook
 * lowers it again so later tests see version 1.0.0.
 */
package com.evnorix.appus.view

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.numberprogressbar.NumberProgressBar
import com.evnorix.appus.R
import com.evnorix.appus.app
import com.evnorix.appus.click
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.login
import com.evnorix.appus.next
import com.evnorix.appus.open
import com.evnorix.appus.stub
import com.evnorix.appus.text
import com.evnorix.appus.view.activity.call.CallActivity
import com.evnorix.appus.view.activity.common.WebViewActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.activity.msg.MsgCenterActivity
import com.evnorix.appus.view.activity.setting.LanguageActivity
import com.evnorix.appus.view.activity.setting.SettingActivity
import com.evnorix.appus.view.activity.welcome.SplashActivity
import com.evnorix.appus.view.ui.dialog.ShareDialog
import com.evnorix.appus.view.ui.dialog.UpdataDialog
import com.evnorix.appus.waitFor
import com.evnorix.appus.presenter.MineHelper
import com.evnorix.appus.presenter.viewinter.MineView
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Creates an account and logs it in, returning the account's number paired with the
     * MainActivity reached. The nanoTime suffix gives every call a different e-mail address, so
     * tests can create several accounts without clashing.
     */
    private fun user(): Pair<String, MainActivity> {
        val email = "set${System.nanoTime()}@example.com"
        val number = stub().createAccount(email, "abc12345", "Sam")
        return number to login(email, "abc12345")
    }

    /**
     * Reads the text of the first clip item. When nothing was copied, the safe calls yield null
     * and toString turns it into the string "null", so a comparison fails instead of throwing.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text.toString()
    /**
     * Rows are bound later, so it waits until a view holder exists for position i before returning
     * that holder's item view.
     */
    private fun item(rv: RecyclerView, i: Int): View { waitFor("row $i") { rv.findViewHolderForAdapterPosition(i) != null }; return rv.findViewHolderForAdapterPosition(i)!!.itemView }
    /**
     * Dialogs shown so far in the test, narrowed to one class; the reified T lets filterIsInstance
     * check the type at run time.
     */
    private inline fun <reified T> dialogs() = ShadowDialog.getShownDialogs().filterIsInstance<T>()

    /**
     * Resets the latest version after every test because updateDialog raises it to 2, while
     * settingsPagesContactCacheAndVersionRow expects "v1.0.0".
     */
    @After
    fun latestVersionBack() = stub().setLatestVersion(1, "1.0.0", false)

    @Test
    fun settingsPagesContactCacheAndVersionRow() {
        val base = stub().url()
        // A 4096-byte file is written into the cache directory before the flow starts, so clearing
        // the cache can be proved by its deletion at the end.
        val cached = File(app.cacheDir, "old.bin").apply { writeBytes(ByteArray(4096)) }
        val (_, main) = user()
        main.click(R.id.ll_mine_setting)
        val set = next(SettingActivity::class.java)
        waitFor("settings") { set.text(R.id.tv_setting_version).isNotEmpty() }
        assertEquals("v1.0.0", set.text(R.id.tv_setting_version))
        // Each triple holds a row id, the expected title resource and the page name appended to
        // base + "page/". For example, the privacy row must load base + "page/privacyPolicyEn".
        for ((id, title, page) in listOf(Triple(R.id.tv_about_us, R.string.setting_about, "aboutUs"),
                Triple(R.id.tv_user_agreement, R.string.tv_agreement, "serviceTermsEn"), Triple(R.id.tv_privacy, R.string.privacy, "privacyPolicyEn"))) {
            set.click(id)
            val web = next(WebViewActivity::class.java)
            assertEquals(app.getString(title), web.text(R.id.tv_head_title))
            assertEquals(base + "page/" + page, shadowOf(web.requireViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
        // Contact us both copies the address to the clipboard and starts an intent that carries
        // the mailto intent in EXTRA_INTENT.
        set.click(R.id.tv_contact_us)
        assertEquals("support@localhost", clip())
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:support@localhost", mail.dataString)
        set.click(R.id.rl_setting_version)
        assertEquals("com.android.vending", shadowOf(app).nextStartedActivity.`package`)
        set.click(R.id.rl_clear_cache)
        // Waits until the size label is back to its default text; only after that is the file's
        // deletion checked.
        waitFor("cache cleared") { set.text(R.id.tv_cache) == app.getString(R.string.mine_cache_default) }
        assertFalse(cached.exists())
    }

    /**
     * Goes from settings to the language list, taps a row and returns the MainActivity started
     * afterwards. The caller must continue with this returned activity.
     */
    private fun chooseLanguage(main: MainActivity, row: Int): MainActivity {
        main.click(R.id.ll_mine_setting)
        next(SettingActivity::class.java).click(R.id.rl_setting_language)
        val rv = next(LanguageActivity::class.java).requireViewById<RecyclerView>(R.id.rv_language)
        item(rv, row).performClick()
        return next(MainActivity::class.java)
    }

    @Test
    fun languageChoiceShowsAfterRestart() {
        val (number, first) = user()
        var main = first
        // A Chinese-locale context lets the expected text for row 2 be built in Chinese, whatever
        // the test's own locale is.
        val zh = app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(Locale.CHINESE) })
        // Rows 2, 1 and 0 are chosen in turn. Each round starts from the MainActivity returned by
        // the previous round, and the hint and the number are joined by two spaces.
        for ((row, res) in listOf(2 to zh.resources, 1 to app.resources, 0 to app.resources)) {
            main = chooseLanguage(main, row)
            val shown = res.getString(R.string.mine_fly_hint) + "  " + number
            waitFor("number in the chosen language") { main.text(R.id.tv_mine_fly_number) == shown }
        }
    }

    @Test
    fun messageCentreClearsDotAndOpensMessage() {
        val base = stub().url()
        val (_, main) = user()
        // The dot is taken from the first main screen and checked again after the message centre
        // has loaded its list.
        val dot = main.requireViewById<View>(R.id.iv_mine_msg_status)
        waitFor("unread dot") { dot.visibility == View.VISIBLE }
        main.click(R.id.sdv_mine_msg)
        val msgs = next(MsgCenterActivity::class.java)
        val rv = msgs.requireViewById<RecyclerView>(R.id.rv_msg_center)
        // A new account is expected to have exactly two messages.
        waitFor("messages") { rv.adapter!!.itemCount == 2 }
        waitFor("dot cleared") { dot.visibility == View.GONE }
        // The first row must be the "Welcome" message, which opens its page in the web view.
        item(rv, 0).performClick()
        val web = next(WebViewActivity::class.java)
        assertEquals("Welcome", web.text(R.id.tv_head_title))
        assertEquals(base + "page/Welcome", shadowOf(web.requireViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun pullingForMoreAfterTheLastMessageSaysNoMore() {
        val (_, main) = user()
        main.click(R.id.sdv_mine_msg)
        val msgs = next(MsgCenterActivity::class.java)
        val rv = msgs.requireViewById<RecyclerView>(R.id.rv_msg_center)
        waitFor("messages") { rv.adapter!!.itemCount == 2 }
        // Scrolls to the end first, so that the drag asks for more rows instead of refreshing.
        rv.scrollBy(0, 5000)
        val trl = msgs.requireViewById<View>(R.id.trl_msg_center)
        // The finger goes down at y=400, moves to 300 and then 150, and lifts at 150. This is an
        // upward drag of 250 px at x=100 on the refresh layout.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f,
                MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 150f))
            trl.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        waitFor("no more") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.load_no_more_data) }
        // The failed load-more must not change the row count.
        assertEquals(2, rv.adapter!!.itemCount)
    }

    @Test
    fun shareCopiesTheLink() {
        val (_, main) = user()
        main.click(R.id.sdv_mine_share)
        // single() fails unless exactly one ShareDialog was shown.
        val share = dialogs<ShareDialog>().single()
        item(share.requireViewById(R.id.rv_dialog_share), 0).requireViewById<View>(R.id.ll_share_root).performClick()
        // The copied text must end with a newline followed by the link, so some text comes before
        // the link.
        assertTrue(clip().endsWith("\nhttps://www.talkwave.example/share/share.html"))
        assertFalse(share.isShowing)
        // The plain share starts the system chooser from any context, the application's too.
        MineHelper(main, object : MineView {}).share(app)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
    }

    private fun updateDialog(): UpdataDialog {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Version 2, not forced; the login that follows should then bring up the update dialog.
        stub().setLatestVersion(2, "1.1.0", false)
        user()
        waitFor("update dialog") { dialogs<UpdataDialog>().isNotEmpty() }
        return dialogs<UpdataDialog>().single()
    }

    @Test
    fun updateDownloadsThePackageWithProgress() {
        val dialog = updateDialog()
        // The update_title string is followed directly by the version name, with no separator.
        assertEquals(app.getString(R.string.update_title) + "1.1.0", dialog.requireViewById<TextView>(R.id.tv_update_title).text.toString())
        dialog.requireViewById<Button>(R.id.tv_hint_ok).performClick()
        var install: Intent? = null
        // nextStartedActivity consumes the intent it returns, so the loop keeps the first non-null
        // one in install.
        waitFor("install") { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // By the time the install intent has started, the progress bar must show 100.
        assertEquals(100, dialog.requireViewById<NumberProgressBar>(R.id.npb_progress).progress)
        assertTrue(File(Constant.APK_PATH, Constant.APK_NAME).length() > 0)
    }

    @Test
    fun laterIsRemembered() {
        updateDialog().requireViewById<Button>(R.id.tv_hint_cancel).performClick()
        // After tapping Later, the app is started again from the splash screen.
        open(SplashActivity::class.java)
        next(MainActivity::class.java)
        // There is no event to wait for, so waitFor serves as a 1.5-second pause that gives the
        // second launch time to check the version. The shown-dialog list still holds the first
        // dialog, so a count of 1 means the dialog did not appear again.
        val end = System.currentTimeMillis() + 1500
        waitFor("the version answer") { System.currentTimeMillis() > end }
        assertEquals(1, dialogs<UpdataDialog>().size)
    }

    @Test
    fun adsRunThroughTheStandIn() {
        // Counts the captured log lines whose message contains the given text.
        fun adLogs(what: String) = ShadowLog.getLogs().count { it.msg.contains(what) }
        // A second account to call; its number is passed as the flyNo extra.
        val other = stub().createAccount("ad${System.nanoTime()}@example.com", "abc12345", "Ada")
        val (_, main) = user()
        waitFor("interstitial answer") { adLogs("Interstitial-onAdFailedToLoad") > 0 }
        // Records the current count, so the later wait can detect a new interstitial request.
        val before = adLogs("Interstitial-onAdFailedToLoad")
        val call = open(CallActivity::class.java, Intent(app, CallActivity::class.java).putExtra("flyNo", other).putExtra("showType", 251))
        waitFor("banner answer") { adLogs("------ads------onAdFailedToLoad") > 0 }
        // The banner container's first child must be an AdView.
        assertTrue(call.requireViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) is AdView)
        call.click(R.id.iv_call_hang_up)
        waitFor("interstitial asked again after the call") { adLogs("Interstitial-onAdFailedToLoad") > before }
        // Hanging up finishes only the call screen; the main screen stays alive.
        assertTrue(call.isFinishing)
        assertFalse(main.isFinishing)
    }
}
