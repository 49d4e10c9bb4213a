/*
 * Abstract base for screens. onCreate locks the screen to portrait, looks up the App and its
 * preferences, inflates the subclass layout, registers with ActivityManagerUtils and a
 * connectivity receiver, and then calls the subclass hooks. The navigation helpers wrap
 * startActivity and finish so that each exit also removes the activity from the manager and plays
 * a slide animation. Network state arrives through onNetChange into netMobile, which isNetConnect
 * reads. Analytics page tracking is skipped while isContainFragment is set. Permission results go
 * to EasyPermissions, and the status-bar helpers pair StatusBarUtil with setUiTextColor to choose
 * light or dark bar text.
 */
package com.evnorix.appus.base

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.dashen.utils.LogUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.common.utils.LanguageUtils
import com.evnorix.appus.common.utils.other.ActivityManagerUtils
import com.evnorix.appus.common.utils.other.NetUtils
import com.evnorix.appus.common.utils.other.StatusUiTextUtils
import com.evnorix.appus.common.utils.other.XClickUtil
import com.evnorix.appus.view.broadcast.NetBroadcastReceiver
import com.jaeger.library.StatusBarUtil
import com.umeng.analytics.MobclickAgent
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener,
    NetBroadcastReceiver.NetEvevt, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    companion object {
        private val TAG = BaseActivity::class.java.simpleName
    }

    var mApp: App? = null
    var sp: SharedPreferences? = null
    /**
     * Last known connection type. It starts as NETWORK_NONE until onNetChange or inspectNet
     * updates it.
     */
    var netMobile = NetUtils.NETWORK_NONE
    /**
     * When true, onResume and onPause skip the per-activity analytics page start and end calls. It
     * is set through setFragmentFlag.
     */
    var isContainFragment = false

    private var netBroadCast: NetBroadcastReceiver? = null

    protected abstract fun getLayoutId(): Int
    protected abstract fun initView()
    protected abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mApp = application as App
        sp = mApp!!.getSharedPreferences()
        // A layout id of zero or less skips setContentView, so a subclass can supply no layout
        // here.
        if (getLayoutId() > 0) setContentView(getLayoutId())
        ActivityManagerUtils.getInstance().addActivity(this)
        receiveBroadCast()
        // Layouts that contain sdv_head_back get the shared back handling in onClick. Layouts
        // without it return null, and no listener is attached.
        findViewById<SimpleDraweeView>(R.id.sdv_head_back)?.setOnClickListener(this)
        // The bundle-taking initView runs before the parameterless one, and initData runs last, so
        // data loading can rely on views already being bound.
        initView(savedInstanceState)
        initView()
        initData()
    }

    /**
     * Below API 26 this passes the context through unchanged, and the locale is applied by
     * App.initLanguage instead. From API 26 on, the context is wrapped with the chosen language
     * before the base attaches it.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            super.attachBaseContext(newBase)
        else {
            val context = LanguageUtils.setLanguage(newBase!!)
            super.attachBaseContext(context)
        }
    }

    open fun initView(savedInstanceState: Bundle?) {}

    fun receiveBroadCast() {
        netBroadCast = NetBroadcastReceiver(this)
        val filter = IntentFilter()
        // This is the platform connectivity-change broadcast. NetBroadcastReceiver reports it back
        // through onNetChange.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(netBroadCast, filter)
    }

    fun startActivity(cls: Class<*>, bundle: Bundle? = null, isAnim: Boolean = true) {
        val intent = Intent(this, cls)
        bundle?.apply {
            intent.putExtras(this)
        }
        startActivity(intent)
        if (isAnim) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * With animation, startFinish closes this screen using the forward slide. Without it, the base
     * finish runs directly, which bypasses the overridden finish and its backward slide; the
     * manager removal is then done here.
     */
    fun startActivityFinish(cls: Class<*>, bundle: Bundle? = null, isAnim: Boolean = true) {
        val intent = Intent(this, cls)
        bundle?.apply {
            intent.putExtras(this)
        }
        startActivity(intent)
        if (isAnim) {
            startFinish()
        } else {
            onSuperfinish()
            ActivityManagerUtils.getInstance().killActivity(this)
        }

    }

    protected fun startActivityForResult(cls: Class<*>, bundle: Bundle? = null, requestCode: Int = 0) {
        val intent = Intent(this, cls)
        bundle?.apply {
            intent.putExtras(this)
        }
        startActivityForResult(intent, requestCode)
    }

    fun onSuperBackPressed() {
        super.onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityManagerUtils.getInstance().killActivity(this)
        // Plays the reverse slide, matching the forward slide that startActivity uses by default.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.setTag(javaClass.simpleName)
        if (!isContainFragment) {
            MobclickAgent.onPageStart(javaClass.simpleName)
        }
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard from whichever view holds focus. If no view has focus, nothing
        // is hidden.
        val manager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        currentFocus?.apply {
            manager.hideSoftInputFromWindow(this.windowToken, 0)
        }
        if (!isContainFragment) {
            MobclickAgent.onPageEnd(javaClass.simpleName)
        }
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // netBroadCast is assigned in onCreate through receiveBroadCast, so it is non-null here.
        netBroadCast!!.remove(this)
    }

    override fun onClick(v: View) {
        // Repeated taps on the same view id are dropped according to XClickUtil's check, before
        // any subclass-specific handling.
        if (XClickUtil.isDoubleClick(v.id)) {
            return
        }
        if (v.id == R.id.sdv_head_back) {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        ActivityManagerUtils.getInstance().killActivity(this)
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    /**
     * Calls the base finish rather than the overridden one, so the forward slide (in from the
     * right, out to the left) replaces the backward slide that finish would play.
     */
    fun startFinish() {
        onSuperfinish()
        ActivityManagerUtils.getInstance().killActivity(this)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun onSuperfinish() {
        super.finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions call back the granted, denied and rationale
        // methods below, which subclasses can override.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onRationaleAccepted(requestCode: Int) {}
    override fun onRationaleDenied(requestCode: Int) {}

    fun deniedDialog(perms: List<String>, details: String) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // details becomes the dialog's rationale text, and the positive button leads to the
            // app's settings screen.
            AppSettingsDialog.Builder(this)
                .setTitle(getString(R.string.permission_title))
                .setRationale(details)
                .setPositiveButton(getString(R.string.permission_setting))
                .setNegativeButton(getString(R.string.permission_cancel))
                .build()
                .show()
        }
    }


    override fun onNetChange(netMobile: Int) {
        this.netMobile = netMobile
    }

    /**
     * Reads the current state directly instead of waiting for a broadcast, stores it, and returns
     * isNetConnect. For example, wifi returns true and NETWORK_NONE returns false.
     */
    fun inspectNet() = run {
        netMobile = NetUtils.getNetWorkState(this)
        isNetConnect
    }

    /**
     * Only wifi or mobile counts as connected. Any other value, including NETWORK_NONE, gives
     * false.
     */
    val isNetConnect: Boolean
        get() = netMobile == NetUtils.NETWORK_WIFI || netMobile == NetUtils.NETWORK_MOBILE

    @JvmOverloads
    fun setStatusBarFull(caller: Any, statusbarApha: Int, view: View?, isDarkColor: Boolean = true) {
        // A fragment caller places the given view under a translucent bar with the given alpha. An
        // activity caller uses alpha 0 and no offset view, ignoring the values passed in. Any
        // other caller only changes the text colour.
        if (caller is BaseFragment) {
            StatusBarUtil.setTranslucentForImageViewInFragment(this, statusbarApha, view)
        } else if (caller is BaseActivity) {
            StatusBarUtil.setTranslucentForImageView(this, 0, null)
        }
        setUiTextColor(isDarkColor)
    }

    @JvmOverloads
    fun setStatusBarBgFull(isDarkColor: Boolean = true) {
        StatusBarUtil.setTransparent(this)
        setUiTextColor(isDarkColor)
    }

    @JvmOverloads
    fun setStatusBarColor(colorId: Int, statusbarApha: Int, isDarkColor: Boolean = true) {
        // setUiTextColor(false) returns false only below API 19, or on API 19 to 22 when neither
        // vendor helper succeeds; in that case the colour keeps statusbarApha, and otherwise alpha
        // 0 is used. For example, on API 21 with both helpers failing, statusbarApha is applied.
        // The text colour is then set again from isDarkColor.
        if (!setUiTextColor(false)) {
            StatusBarUtil.setColor(this, colorId, statusbarApha)
        } else {
            StatusBarUtil.setColor(this, colorId, 0)
        }
        setUiTextColor(isDarkColor)
    }

    @JvmOverloads
    fun setStatusBarFullHalf(isDarkColor: Boolean = true) {
        StatusBarUtil.setTranslucentForImageView(this, null)
        setUiTextColor(isDarkColor)
    }

    /**
     * Returns whether the bar text mode could be set. On API 19 to 22 it tries two vendor-specific
     * helpers in turn and reports the result of the one that ran last. On API 23 and above it sets
     * system UI flags and reports true, and below API 19 it reports false.
     */
    fun setUiTextColor(isDarkColor: Boolean): Boolean {
        var isTure = true
        if (Build.VERSION.SDK_INT in 19..22) {
            val isFlyTure = StatusUiTextUtils.FlymeSetStatusBarLightMode(window, isDarkColor)
            if (isFlyTure) {
                LogUtils.e("===============Flyme======Flyme==============$isFlyTure")
            } else {
                isTure = StatusUiTextUtils.MIUISetStatusBarLightMode(window, isDarkColor)
                LogUtils.e("===============MiUi======MiUi==============$isTure")
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // android 6.0 以上
            if (isDarkColor) {
                // Dark text uses LIGHT_STATUS_BAR. Both branches keep LAYOUT_FULLSCREEN so content
                // still draws under the bar, and because this is an assignment, any other
                // visibility flags set earlier are overwritten.
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        } else {
            isTure = false
        }
        return isTure
    }

    fun setFragmentFlag(flag: Boolean) {
        isContainFragment = flag
    }
}
