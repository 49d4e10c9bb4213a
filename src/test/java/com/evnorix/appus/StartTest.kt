package com.evnorix.appus

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.evnorix.appus.view.activity.login.LoginActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.activity.welcome.SplashActivity
import com.facebook.drawee.view.SimpleDraweeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /**
     * The app's start here (`mvn -q test -Dtest=StartTest#start`): does the host's part only. It starts the
     * stub backend, launches SplashActivity as the launcher icon would, lets the main looper run, prints the
     * activity shown and saves a screenshot to target/screenshots/start.png.
     */
    @Test
    fun start() {
        val shown = launch()
        println("Shown: ${shown.javaClass.name}")
        println("Screenshot: ${screenshot(shown, "start").absolutePath}")
        assertTrue(shown is LoginActivity)
        assertTrue("captcha shown", shown.findViewById<SimpleDraweeView>(R.id.iv_login_verify)!!.hierarchy.hasImage())
    }

    @Test
    fun storedLoginOpensCallRecords() {
        val email = "start${System.nanoTime()}@example.com"
        stub().createAccount(email, "abc12345", "Sam")
        login(email, "abc12345").finish()
        val shown = launch()
        assertTrue(shown is MainActivity)
        assertEquals(1, shown.findViewById<ViewPager>(R.id.vp_main_page)!!.currentItem)
    }
}

/** Launches SplashActivity against the stub backend and returns the activity it routes to, after 3 s. */
fun launch(): Activity {
    stub()
    while (shadowOf(app).nextStartedActivity != null) Unit // forget what earlier screens started
    val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
    build(SplashActivity::class.java, main)
    var intent: Intent? = null
    waitFor("the splash to route") { intent = shadowOf(app).nextStartedActivity; intent != null }
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent!!.component!!.className) as Class<Activity>
    val shown = build(cls, intent)
    val until = System.currentTimeMillis() + 3000
    waitFor("the screen to settle") { System.currentTimeMillis() > until }
    return shown
}

/** Draws the activity's window into target/screenshots/NAME.png. */
fun screenshot(activity: Activity, name: String): File {
    val root = activity.window.decorView
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 480, 800)
    val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap)) // starts the images' fade-in, which runs on the clock
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    root.draw(Canvas(bitmap))
    val out = File("target/screenshots/$name.png")
    out.parentFile!!.mkdirs()
    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return out
}
