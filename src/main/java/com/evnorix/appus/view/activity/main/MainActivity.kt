/*
 * Runs the app's main screen. Three pages from a fragment factory sit in a pager linked to a tab
 * bar, and the screen opens on tab 1. Presenter helpers do the work: MainHelper handles the event
 * bus, tab views, back-key exit and the user-info lookup; CommonHelper fetches update info;
 * AdmobHelper loads an interstitial that is shown when callEndByMy fires. Scanning and update
 * downloads check runtime permissions through EasyPermissions first, and the grant or deny
 * callbacks finish or explain the action by request code: 0 for the camera scan, 1 for the update.
 * Members that dereference helpers or the adapter with !! rely on initView having created them.
 */
package com.evnorix.appus.view.activity.main

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.ArrayPagerAdapter
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.factory.MainFragmentFactory
import com.evnorix.appus.common.network.model.UpdateBean
import com.evnorix.appus.common.network.model.UserInfoBean
import com.evnorix.appus.common.network.request.UserInfoRequest
import com.evnorix.appus.common.utils.admob.AdmobConstant
import com.evnorix.appus.common.utils.admob.AdmobHelper
import com.evnorix.appus.common.utils.admob.AdmobView
import com.evnorix.appus.common.utils.other.ActivityManagerUtils
import com.evnorix.appus.common.utils.other.DialogUtils
import com.evnorix.appus.common.utils.other.SharedPreferencesUtils
import com.evnorix.appus.common.utils.other.SystemUtil
import com.evnorix.appus.common.utils.sip.SipUtils
import com.evnorix.appus.presenter.CommonHelper
import com.evnorix.appus.presenter.MainHelper
import com.evnorix.appus.presenter.viewinter.CommonView
import com.evnorix.appus.presenter.viewinter.MainView
import com.evnorix.appus.view.activity.contact.GlobalTelephoneActivity
import com.evnorix.appus.view.activity.scan.ScanQRCodeActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_main.*
import pub.devrel.easypermissions.EasyPermissions

/**
 * Main page
 **/

class MainActivity : BaseActivity(), MainView, CommonView ,AdmobView {
    /**
     * Created in initView and released in onDestroy, like the other helpers.
     */
    private var mHelper: MainHelper? = null
    private var mCommonHelper: CommonHelper? = null
    private var mAdmobHelper :AdmobHelper?=null
    private var mFactory: MainFragmentFactory? = null
    private var mPagerAdapter: ArrayPagerAdapter? = null
    /**
     * Holds the latest update info from getUpdateSuccess, so updateApk can still run after the
     * storage request (code 1) comes back granted.
     */
    private var mUpdateBean: UpdateBean? = null
    override fun initView() {
        setStatusBarBgFull()
        mHelper = MainHelper(this, this)
        mHelper?.initRxBus()
        mCommonHelper = CommonHelper(this, this)
        setFragmentFlag(true)
        mFactory = MainFragmentFactory()
        // With three pages and an offscreen limit of 2, every page is within reach of the current
        // one, so all of them stay alive once they are built.
        mPagerAdapter = ArrayPagerAdapter(supportFragmentManager, 3, mFactory!!)
        vp_main_page.setScanScroll(false)
        vp_main_page.adapter = mPagerAdapter
        vp_main_page.offscreenPageLimit = 2
        // Linking the tab bar creates one tab per adapter page, so initTabView has to come after
        // this to get the tabs it customises.
        tl_main_tab.setupWithViewPager(vp_main_page)
        mHelper!!.initTabView(tl_main_tab)
        // Opens on the middle page (index 1), not index 0.
        changeTab(1)
        checkAlertWindowPermission()
        SystemUtil.MIUIPopPermission(this)
        SystemUtil.MIUIShowLockPermission(this)
        mAdmobHelper=AdmobHelper(this,this)
        mAdmobHelper?.initInterstitialAds(AdmobConstant.CALL_END_AD_UNIT_ID)
    }

    /**
     * From API 23 the overlay permission is granted on its own. When it is missing, a dialog
     * appears, and OK opens this package's system settings page with request code 100, which
     * onActivityResult matches. Cancel leaves the permission unset.
     */
    private fun checkAlertWindowPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && !Settings.canDrawOverlays(this)
        ) {
            DialogUtils.dialogPopHint(
                object : DialogUtils.OnDialogListener {
                    override fun onOk() {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        intent.data = Uri.parse("package:$packageName")
                        startActivityForResult(
                            intent,
                            100
                        )
                    }

                    override fun onCancle() {
                    }
                },
                getString(R.string.alert_window_hint),
                this,
                getString(R.string.alert_window_ok),
                getString(R.string.alert_window_cancel),
                getString(R.string.alert_window_title),
                getString(R.string.alert_window_intro),
                false
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, not only when it is created.
        SipUtils.checkService(this)
    }

    /**
     * Because the tabs are linked to the pager, selecting a tab also changes the page. For an
     * out-of-range position getTabAt returns null and nothing happens.
     */
    fun changeTab(position: Int) {
        tl_main_tab.getTabAt(position)?.select()
    }

    /**
     * Throws if the adapter does not exist yet, because of the !! on a null result.
     */
    fun getFragment(position: Int): Fragment = mPagerAdapter?.getItem(position)!!

    override fun initData() {
        mCommonHelper?.getUpdate()
    }

    /**
     * Only the back key's down action goes to MainHelper.Exit, and its return value tells the
     * system whether the event was consumed. Other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            return mHelper!!.Exit()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun finish() {
        onSuperfinish()
        ActivityManagerUtils.getInstance().killActivity(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun getUpdateSuccess(bean: UpdateBean) {
        mUpdateBean = bean
        // The flag defaults to true when it was never saved. The update is offered only when
        // isUpdate is 1 and the flag is true, so isUpdate 0 or a false flag skips it.
        val isUpdataHint = SharedPreferencesUtils.get(this, "isUpdataHint", true) as Boolean
        if (bean.isUpdate == 1 && isUpdataHint) checkPermissionUpdate()
    }

    private fun checkPermissionUpdate() {
        // The download goes ahead only when both storage permissions are held. Otherwise request
        // code 1 ties the answer back to onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            mCommonHelper?.updateApk(mUpdateBean!!)
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.need_update),
                1,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }


    fun isShowTabMsg(isShow: Boolean) {
        // The badge sits in tab 2's custom view. If that tab, its custom view or the image is
        // missing, the call does nothing.
        tl_main_tab.getTabAt(2)?.customView?.apply {
            findViewById<ImageView>(R.id.iv_tab_msg_status)?.visibility =
                if (isShow) View.VISIBLE else View.GONE
        }
    }

    fun jumpScanView() {
        checkPermissionCamera()
    }

    private fun checkPermissionCamera() {
        if (EasyPermissions.hasPermissions(
                this, *arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        ) {
            startActivity(ScanQRCodeActivity::class.java)
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.need_camera),
                0,
                *arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }
    }

    /**
     * These codes match the ones passed to requestPermissions: 0 from checkPermissionCamera and 1
     * from checkPermissionUpdate. Any other code is ignored. Code 1 depends on mUpdateBean having
     * been set by getUpdateSuccess.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        when (requestCode) {
            0 -> startActivity(ScanQRCodeActivity::class.java)
            1 -> mCommonHelper?.updateApk(mUpdateBean!!)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        when (requestCode) {
            // The denial explanation uses the same reason text as the original request.
            0 -> deniedDialog(perms, getString(R.string.need_camera))
            1 -> deniedDialog(perms, getString(R.string.need_update))
        }
    }

    fun jumpGlobalView() {
        // The global screen opens only after the user info arrives. getUserInfoSuccess passes the
        // country name and id in a bundle, and an error shows its message as a toast.
        mHelper?.getUserInfo(UserInfoRequest(UserConstant.USER_ID))
    }

    override fun getUserInfoSuccess(bean: UserInfoBean?, msg: String) {
        // A null bean opens nothing and shows no message.
        bean?.apply {
            val bundle = Bundle()
            bundle.putString("countryName", countryName)
            bundle.putLong("countryId", countryId)
            startActivity(GlobalTelephoneActivity::class.java, bundle)
        }
    }

    override fun getUserInfoError(msg: String) {
        ToastUtils.showToast(App.context, msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this)
        }
    }

    override fun callEndByMy() {
        // Uses the same ad unit that initView loaded.
        mAdmobHelper?.showInterstitial(AdmobConstant.CALL_END_AD_UNIT_ID)
    }

    override fun onDestroy() {
        // Each helper created in initView gets onDestory here, and the factory's remove is called.
        super.onDestroy()
        mHelper?.onDestory()
        mCommonHelper?.onDestory()
        mAdmobHelper?.onDestory()
        mFactory?.remove()
    }

}
