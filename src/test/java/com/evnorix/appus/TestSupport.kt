package com.evnorix.appus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import appus.backend.StubServer
import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.view.activity.login.LoginActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.ui.dialog.HintDialogFragment
import com.facebook.drawee.view.SimpleDraweeView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.linphone.core.RegistrationState
import com.evnorix.appus.common.utils.sip.SipUtils
import com.evnorix.appus.common.utils.sip.service.LinphoneService
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** One stub backend for the whole run, on a free loopback port. */
object TestBackend {
    val server: StubServer by lazy { StubServer.start(0) }
}

/** Points the app's HOST setting at the stub backend, as a user's build would point it at its server. */
fun stub(): StubServer {
    closeScreens()
    val s = TestBackend.server
    ApiConstant.HOST = s.url()
    RetrofitHelper.getInstance().resetRetrofit()
    return s
}

/** Points the app's HOST setting at a loopback port where nothing listens, as if its server were gone. */
fun serverGone() {
    ApiConstant.HOST = "http://127.0.0.1:1/"
    RetrofitHelper.getInstance().resetRetrofit()
}

val app: App get() = RuntimeEnvironment.getApplication() as App

/** Lets the main looper (and the clock) run until cond holds; network answers arrive from worker threads. */
fun waitFor(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 30000
    while (!cond()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** The intent of the next activity the app started; asserts its class. */
fun started(cls: Class<*>): Intent {
    var intent: Intent? = null
    waitFor("start of ${cls.simpleName}") { intent = shadowOf(app).nextStartedActivity; intent?.component?.className == cls.name }
    return intent!!
}

/** The next activity the app started, created and resumed as the system would; asserts its class. */
fun <T : Activity> next(cls: Class<T>): T = build(cls, started(cls))

fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = build(cls, intent ?: Intent(app, cls))

private val screens = mutableListOf<ActivityController<*>>()

/** Creates and resumes an activity as the system would, and keeps it to be closed by the next test. */
fun <T : Activity> build(cls: Class<T>, intent: Intent?): T = Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()

/** Recreates a as a rotation would: its state saved, a new instance restored from it; returns that one. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> recreate(a: T): T = screens.first { it.get() === a }.recreate().get() as T

/**
 * Lets answers still on their way arrive for ms of real time, with the main looper running. One that
 * throws fails the test, as it would end the app on a device (RxJava hands it to the thread's handler).
 */
fun settle(ms: Long = 1000) {
    val end = System.currentTimeMillis() + ms
    val main = Thread.currentThread()
    val handler = main.uncaughtExceptionHandler
    main.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> throw e }
    try {
        waitFor("$ms ms") { System.currentTimeMillis() > end }
    } finally { main.uncaughtExceptionHandler = handler }
}

/**
 * Destroys the screens earlier tests left open. Robolectric drops their queued main-looper work between
 * tests, which leaves their event-bus subscriptions stalled; on a device they end with the screen.
 */
private fun closeScreens() {
    screens.forEach { c -> runCatching { c.pause() }; runCatching { c.stop() }; runCatching { c.destroy() } }
    screens.clear()
}

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)
fun Activity.click(id: Int) { findViewById<View>(id)!!.performClick() }
fun Activity.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

/** v and every view below it. */
fun views(v: View): Sequence<View> =
    if (v is ViewGroup) sequenceOf(v) + (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else sequenceOf(v)

/** Taps the view showing text (e.g. a list row), once it is there. */
fun Activity.tap(text: String) {
    var hit: View? = null
    waitFor("\"$text\" shown") { hit = views(window.decorView).firstOrNull { it is TextView && it.text.toString() == text }; hit != null }
    hit!!.performClick()
}

/** The stub's latest captcha answer, once the screen shows its image (before that it sends no code). */
fun captcha(a: Activity, image: Int): String {
    waitFor("captcha image") { a.findViewById<SimpleDraweeView>(image)!!.hasController() }
    return TestBackend.server.captcha()
}

/** Logs in through LoginActivity with the captcha read from the stub; returns the MainActivity it opens. */
fun login(email: String, password: String): MainActivity {
    stub()
    val login = open(LoginActivity::class.java)
    login.type(R.id.et_login_phone, email)
    login.type(R.id.et_login_password, password)
    login.type(R.id.et_login_code, captcha(login, R.id.iv_login_verify))
    login.click(R.id.btn_next)
    return next(MainActivity::class.java)
}

/**
 * Creates the LinphoneService a login started, as the system would, and waits for SIP registration. Logins of
 * earlier tests left SipUtils wait threads polling (Robolectric keeps threads between tests); they post
 * onServiceReady once this service is up, so they are let finish before a test can destroy it.
 */
fun startSip(): ServiceController<LinphoneService> {
    var intent: Intent? = null
    waitFor("service start") { intent = shadowOf(app).nextStartedService; intent != null }
    val service = Robolectric.buildService(LinphoneService::class.java, intent).create().startCommand(0, 1)
    waitFor("registration") { LinphoneService.getCore().defaultProxyConfig?.state == RegistrationState.Ok }
    waitFor("wait threads") { Thread.getAllStackTraces().keys.none { it is SipUtils.ServiceWaitThread } }
    shadowOf(Looper.getMainLooper()).idle()
    return service
}

/** The view of the newest HintDialogFragment a shows (confirmations, notices), once it is up. */
fun hintDialog(a: FragmentActivity): View {
    var d: HintDialogFragment? = null
    waitFor("hint dialog") { d = a.supportFragmentManager.fragments.filterIsInstance<HintDialogFragment>().lastOrNull(); d?.view != null }
    return d!!.requireView()
}
