/*
 * Robolectric tests for calling. Each test logs Ann in, with Bob as a second account, and creates
 * the LinphoneService the login started. Bob's number is then used to dial through the on-screen
 * pad or to deliver an incoming call through the core. Results are checked in three places: the
 * call-records list, the callHistoryDao rows in App.mAppDatabase, and the activities started. The
 * service is destroyed in tearDown.
 */
package com.evnorix.appus.view

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.app
import com.evnorix.appus.click
import com.evnorix.appus.common.db.DBUtils
import com.evnorix.appus.common.utils.sip.service.LinphoneService
import com.evnorix.appus.hintDialog
import com.evnorix.appus.login
import com.evnorix.appus.startSip
import com.evnorix.appus.next
import com.evnorix.appus.presenter.ApplicationHelper
import com.evnorix.appus.stub
import com.evnorix.appus.text
import com.evnorix.appus.view.activity.call.CallActivity
import com.evnorix.appus.view.activity.contact.UserInfoActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallTest {
    /**
     * Set by signIn and destroyed in tearDown.
     */
    private var service: ServiceController<LinphoneService>? = null
    /**
     * Bob's number as returned by createAccount. Tests use it both to dial and as the caller of
     * incoming calls.
     */
    private var bob = ""
    /**
     * Indexed by digit: keys[d] is the pad key for d.
     */
    private val keys = intArrayOf(R.id.tv_dial_num0, R.id.tv_dial_num1, R.id.tv_dial_num2, R.id.tv_dial_num3, R.id.tv_dial_num4,
            R.id.tv_dial_num5, R.id.tv_dial_num6, R.id.tv_dial_num7, R.id.tv_dial_num8, R.id.tv_dial_num9)

    @After
    fun tearDown() {
        service?.destroy()
    }

    /** Logs Ann in (Bob is a second account) and creates the service MainActivity started, as the system would. */
    private fun signIn(): MainActivity {
        val s = stub()
        val t = System.nanoTime()
        // The nanoTime suffix keeps both e-mails unique on the shared stub.
        bob = s.createAccount("bob$t@example.com", "abc12345", "Bob")
        s.createAccount("ann$t@example.com", "abc12345", "Ann")
        // RECORD_AUDIO is granted before login, ahead of any call.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = login("ann$t@example.com", "abc12345")
        service = startSip()
        return main
    }

    /**
     * Text of the notification with KEEP_LIVE_ID, or null if that notification or its text is
     * absent.
     */
    private fun keepAlive() = shadowOf(app.getSystemService(NotificationManager::class.java))
            .getNotification(ApplicationHelper.KEEP_LIVE_ID)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    private fun MainActivity.dial(no: String) {
        click(R.id.iv_records_call)
        // it - '0' turns a digit character into its index. For example, '7' - '0' = 7 selects
        // keys[7].
        no.forEach { click(keys[it - '0']) }
    }

    /** Dials Bob's number and waits for the pad to show who it is. */
    private fun MainActivity.dialBob() {
        dial(bob)
        // The pad looks the number up, and the test waits until the name shown is Bob.
        waitFor("lookup") { text(R.id.tv_global_name) == "Bob" }
    }

    private fun rows(main: MainActivity): List<View> =
            (main.at(R.id.rv_records_call) as RecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun names(main: MainActivity) = rows(main).map { (it.at(R.id.tv_records_name) as TextView).text.toString() }

    private fun View.at(id: Int): View = findViewById(id)!!
    private fun Activity.at(id: Int): View = findViewById(id)!!

    /**
     * Drains every queued started activity and returns true if none is a CallActivity. The queue
     * is consumed in the process.
     */
    private fun noCallScreen() = generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == CallActivity::class.java.name }

    private fun shown(a: FragmentActivity, id: Int) = a.at(id).isShown

    /** The popup item, then OK in the confirm dialog. */
    private fun confirmPopup(a: FragmentActivity) {
        // Clicks the item of the latest popup window, then OK in the hint dialog that follows.
        shadowOf(app).latestPopupWindow.contentView.at(R.id.tv_popup_tag).performClick()
        hintDialog(a).at(R.id.tv_hint_ok).performClick()
    }

    /** Bob rings and Ann hangs up: a missed call is recorded. */
    private fun missedCallFromBob(main: MainActivity) {
        // Simulates Bob ringing through the core. Hanging up on the incoming screen leaves a
        // record with his name.
        LinphoneService.getCore().deliverIncomingCall(bob)
        next(CallActivity::class.java).click(R.id.iv_call_come_hang_up)
        waitFor("record") { names(main) == listOf("Bob") }
    }

    @Test
    fun loginRegistersSipAccount() {
        signIn()
        // Once SIP is up, the keep-alive notification text is service_started.
        assertEquals(app.getString(R.string.service_started), keepAlive())
    }

    @Test
    fun dialKnownNumberCallsAndRecordsIt() {
        val main = signIn()
        main.dialBob()
        main.click(R.id.iv_dial_call)
        val call = next(CallActivity::class.java)
        waitFor("callee") { call.text(R.id.tv_call_name) == "Bob" }
        val timer = call.at(R.id.call_timer) as Chronometer
        waitFor("timer") { timer.isShown }
        // Advances the main looper's clock by two seconds while the call is connected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // counts from the moment the call connected (Robolectric reports the window GONE, so the view never ticks)
        assertEquals(2L, (SystemClock.elapsedRealtime() - timer.base) / 1000)
        call.click(R.id.iv_call_hang_up)
        assertTrue(call.isFinishing)
        waitFor("record") { names(main) == listOf("Bob") }
        // The stored record for this dialed call has callType 2.
        assertEquals(2, App.mAppDatabase.callHistoryDao().loadByFlyNo(bob).blockingFirst()[0].callType)
        rows(main)[0].at(R.id.ll_item_records_root).performClick() // calls back after checkCustomerLock
        // Clicking the record opens a CallActivity whose "flyNo" extra is Bob's number.
        assertEquals(bob, next(CallActivity::class.java).intent.getStringExtra("flyNo"))
    }

    @Test
    fun longPressDeletesRecords() {
        val main = signIn()
        missedCallFromBob(main)
        rows(main)[0].at(R.id.ll_item_records_root).performLongClick()
        confirmPopup(main)
        // The empty-state view inside the records layout shows once the last record is deleted.
        waitFor("empty list") { main.at(R.id.rl_empty_call_records).at(R.id.rl_empty_root).isShown }
        assertTrue(App.mAppDatabase.callHistoryDao().loadByFlyNo(bob).blockingFirst().isEmpty())
    }

    @Test
    fun blacklistedCallerIsDeclined() {
        val main = signIn()
        main.dialBob()
        main.click(R.id.ll_item_global_root)
        val card = next(UserInfoActivity::class.java)
        card.click(R.id.sdv_head_right)
        confirmPopup(card)
        // Waits until the local database lists Bob as blacklisted, before his call arrives.
        waitFor("local blacklist") { !DBUtils.getBlackUser(bob).isNullOrEmpty() }
        val call = LinphoneService.getCore().deliverIncomingCall(bob)
        // The call is released at once, with no call screen started and no record stored.
        assertEquals(Call.State.Released, call.state)
        assertTrue(noCallScreen())
        assertTrue(App.mAppDatabase.callHistoryDao().loadByFlyNo(bob).blockingFirst().isEmpty())
    }

    @Test
    fun incomingCallShowsAndIsAnswered() {
        signIn()
        LinphoneService.getCore().deliverIncomingCall(bob)
        val call = next(CallActivity::class.java)
        // Before answering, only the incoming-call layout is shown.
        assertTrue(shown(call, R.id.ll_call_come) && !shown(call, R.id.ll_call_go))
        waitFor("caller") { call.text(R.id.tv_call_name) == "Bob" }
        call.click(R.id.iv_call_come_answer)
        // Answering hides the incoming layout and shows the outgoing layout and the timer.
        waitFor("answered") { shown(call, R.id.ll_call_go) && !shown(call, R.id.ll_call_come) && shown(call, R.id.call_timer) }
    }

    @Test
    fun fifteenDigitNumberGivesDialNumberError() {
        val main = signIn()
        // Drops the first digit of Bob's number before dialing it.
        main.dial(bob.substring(1))
        main.click(R.id.iv_dial_call)
        assertEquals(app.getString(R.string.dial_number_error), ShadowToast.getTextOfLatestToast())
        // No call screen is started, and the toast shows dial_number_error.
        assertTrue(noCallScreen())
    }
}
