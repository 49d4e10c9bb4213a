package com.evnorix.appus

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.evnorix.appus.view.activity.setting.LanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    @Test
    fun everyLayoutInflates() {
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
        val fields = R.layout::class.java.fields.filter { it.name in names }
        assertEquals(names, fields.map { it.name }.sorted())
        // One of the app's activities (its theme; its fragment manager hosts fragment_call_records' DialFragment).
        val host = build(LanguageActivity::class.java, null)
        val failed = fields.mapNotNull { f ->
            try { host.layoutInflater.inflate(f.getInt(null), FrameLayout(host), true); null } catch (e: Exception) { e.printStackTrace(); "${f.name}: $e" }
        }
        assertEquals(emptyList<String>(), failed)
    }

    /** Opens every activity of the manifest, signed in, so each screen's view lookups run; each must reach RESUMED. */
    @Test
    fun everyScreenOpens() {
        val email = "screens${System.nanoTime()}@example.com"
        stub().createAccount(email, "abc12345", "Sam")
        login(email, "abc12345")
        // Callers always pass these.
        val extras = mapOf("ViewPhotoActivity" to Intent().putExtra("picUrl", "res:///${R.mipmap.logo}"))
        val failed = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!.mapNotNull { info ->
            try {
                val cls = Class.forName(info.name).asSubclass(Activity::class.java)
                val a = build(cls, Intent(extras[cls.simpleName] ?: Intent()).setClass(app, cls))
                val state = (a as LifecycleOwner).lifecycle.currentState
                val finishing = a.isFinishing
                // Lets the screen's first answers arrive, so lookups in their callbacks run too (SplashActivity then routes on).
                val end = System.currentTimeMillis() + 300
                waitFor("answers to ${cls.simpleName}") { System.currentTimeMillis() > end }
                if (state != Lifecycle.State.RESUMED || finishing) "${cls.simpleName}: $state finishing=$finishing" else null
            } catch (e: Throwable) { e.printStackTrace(); "${info.name}: $e" }
        }
        assertEquals(emptyList<String>(), failed)
    }
}
