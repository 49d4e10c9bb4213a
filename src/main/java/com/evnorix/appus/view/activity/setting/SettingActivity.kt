/*
 * Runs the settings screen. initView fills the header, the version label, the cache size and the
 * current-language label, and routes every row's clicks to onClick. initData asks SettingHelper
 * for server settings, and getSettingSuccess keeps the returned SettingBean. The about, agreement,
 * privacy and contact rows read that bean, so they do nothing until it arrives. When
 * getUpdateSuccess reports isUpdate equal to 1, storage permissions are checked or requested under
 * request code 0, and CommonHelper.updateApk runs once they are granted.
 */
package com.evnorix.appus.view.activity.setting

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dashen.utils.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.SettingBean
import com.evnorix.appus.common.network.model.UpdateBean
import com.evnorix.appus.common.network.request.GetSettingRequest
import com.evnorix.appus.common.network.request.LogoutRequest
import com.evnorix.appus.common.utils.other.DataCleanUtils
import com.evnorix.appus.common.utils.other.DialogUtils
import com.evnorix.appus.common.utils.other.SystemUtil
import com.evnorix.appus.presenter.CommonHelper
import com.evnorix.appus.presenter.SettingHelper
import com.evnorix.appus.presenter.viewinter.CommonView
import com.evnorix.appus.presenter.viewinter.SettingView
import com.evnorix.appus.view.activity.common.WebViewActivity

import pub.devrel.easypermissions.EasyPermissions

/**
 * describe:设置页面
 */
class SettingActivity : BaseActivity(), CommonView, SettingView {
    /**
     * Created in initView, used only for updateApk, and released in onDestroy.
     */
    private var mCommonHelper: CommonHelper? = null
    private var mHelper: SettingHelper? = null
    /**
     * Stays null until getSettingSuccess receives a non-null bean; while it is null, the web-page
     * and contact rows skip their action.
     */
    private var mBean: SettingBean? = null
    /**
     * Set by getUpdateSuccess and read with !! in checkPermissionFile and onPermissionsGranted, so
     * those paths run only after an UpdateBean has been stored.
     */
    private var mUpdateBean: UpdateBean? = null

    override fun getLayoutId(): Int = R.layout.activity_setting

    /**
     * Both helpers are built before initListener because initListener asks mHelper for the
     * language list.
     */
    override fun initView() {
        setStatusBarBgFull()
        findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.mine_setting)
        findViewById<SimpleDraweeView>(R.id.sdv_head_right).visibility = View.GONE
        mCommonHelper = CommonHelper(this, this)
        mHelper = SettingHelper(this, this)

        initListener()
        // The label is the localized version prefix followed by the app's version name, for
        // example prefix plus "1.2.0".
        findViewById<TextView>(R.id.tv_version_name).text = getString(R.string.setting_version) + SystemUtil.getAppVersionName(this@SettingActivity)

    }

    private fun initListener() {
        // 退出
        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_setting_version).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_about_us).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_clear_cache).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_contact_us).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_exit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_know_us).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_setting_language).setOnClickListener(this)
        // If reading the cache size throws, the stack trace is printed and the label keeps its
        // layout text.
        try {
            val totalCacheSize = DataCleanUtils.getTotalCacheSize(App.context)
            findViewById<TextView>(R.id.tv_cache).text = totalCacheSize
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The label shows the name of the entry whose type equals USER_LANGUAGE. If several
        // entries match, the last one wins; if the list is null or nothing matches, the label is
        // left unchanged.
        val languageList = mHelper?.getLanguageList()
        if (languageList != null) {
            for (bean in languageList) {
                if (bean.type == UserConstant.USER_LANGUAGE) {
                    findViewById<TextView>(R.id.tv_setting_language).text = bean.name;
                }
            }
        }
    }

    override fun initData() {
        // Sends the user id and the numeric version code as a string; the reply comes back through
        // getSettingSuccess.
        mHelper?.getSetting(GetSettingRequest(UserConstant.USER_ID, SystemUtil.getAppVersionCode(this).toString()))
    }

    /**
     * A null bean is ignored, so mBean and the version row keep their previous state; otherwise
     * haveUpdate decides how the version row is drawn.
     */
    override fun getSettingSuccess(bean: SettingBean?, msg: String) {
        if (bean != null) {
            mBean = bean
            changeUpdateView(bean.haveUpdate)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_exit -> {
                // Logout is requested only from onOk; onCancle leaves the dialog's dismissal as
                // the only effect.
                val onDialogListener = object : DialogUtils.OnDialogListener {
                    override fun onOk() {
                        mHelper?.logout(LogoutRequest(UserConstant.USER_ID, ApiConstant.CLIENT_TOKEN))
                    }

                    override fun onCancle() {
                    }
                }
                DialogUtils.dialogHint(onDialogListener, getString(R.string.logout_sure), this)
            }
            R.id.rl_setting_language -> {
                startActivity(LanguageActivity::class.java)
            }
            // Both rows open the same about-us URL under the same title.
            R.id.tv_about_us, R.id.tv_know_us -> {
                if (mBean != null) {
                    val bundle = Bundle()
                    bundle.putString("url", mBean!!.aboutUsUrl)
                    bundle.putString("title", resources.getString(R.string.setting_about))
                    startActivity(WebViewActivity::class.java, bundle)
                }
            }
            R.id.tv_contact_us -> {
                // The contact email is first copied, then handed to an email app.
                mBean?.let {
                    mHelper?.copyEmailText(it.contactEmail)
                    mHelper?.jumpEmailApp(mBean!!.contactEmail)
                }
            }
            R.id.tv_user_agreement -> {
                if (mBean != null) {
                    val bundle = Bundle()
                    bundle.putString("url", mBean!!.userAgreementUrl)
                    bundle.putString("title", resources.getString(R.string.tv_agreement))
                    startActivity(WebViewActivity::class.java, bundle)
                }
            }
            R.id.tv_privacy -> {
                if (mBean != null) {
                    val bundle = Bundle()
                    bundle.putString("url", mBean!!.privacyPolicy)
                    bundle.putString("title", resources.getString(R.string.privacy))
                    startActivity(WebViewActivity::class.java, bundle)
                }
            }
            R.id.rl_clear_cache -> {
                // Clearing runs right away on the click. The toast and the reset label appear 500
                // ms later, and only when clearAllCache returned true.
                val cleared = DataCleanUtils.clearAllCache(App.context)
                Handler().postDelayed({
                    if (cleared){
                        ToastUtils.showToast(App.context, this@SettingActivity.getString(R.string.mine_cache_cleaned_finish))
                        findViewById<TextView>(R.id.tv_cache).text = this@SettingActivity.getString(R.string.mine_cache_default)
                    }
                }, 500)
            }
            R.id.sdv_head_back -> {
                finish()
            }
            R.id.rl_setting_version -> {
                // Passes this app's package name and the store's package name to
                // SystemUtil.launchAppDetail, which opens the app's store listing.
                SystemUtil.launchAppDetail(App.context.packageName, "com.android.vending", this);
            }
        }
    }

    /**
     * The version row is redrawn first in both cases. isUpdate 1 leads to the permission check and
     * then the download, and any other value shows the already-latest toast.
     */
    override fun getUpdateSuccess(bean: UpdateBean) {
        mUpdateBean = bean
        changeUpdateView(bean.isUpdate)
        if (bean.isUpdate == 1) {
            checkPermissionFile()
        } else {
            ToastUtils.showToast(App.context, getString(R.string.update_current_new))
        }
    }

    /**
     * Only 0 counts as up to date, shown in the muted color with "v" plus the version name, such
     * as "v1.2.0". Any other value, for example 1 or 2, shows the theme color and the new-version
     * text.
     */
    private fun changeUpdateView(isUpdate: Int) {
        if (isUpdate == 0) {
            findViewById<TextView>(R.id.tv_setting_version).setTextColor(ContextCompat.getColor(this, R.color.color_text_unimportant))
            findViewById<TextView>(R.id.tv_setting_version).text = "v" + SystemUtil.getAppVersionName(this@SettingActivity)
        } else {
            findViewById<TextView>(R.id.tv_setting_version).setTextColor(ContextCompat.getColor(this, R.color.base_theme))
            findViewById<TextView>(R.id.tv_setting_version).text = getString(R.string.new_version_update)
        }
    }

    private fun checkPermissionFile() {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // With both permissions granted, the download starts at once. Otherwise the request uses
        // code 0, and its result comes back to onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            if (mCommonHelper != null) {
                mCommonHelper!!.updateApk(mUpdateBean!!)
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.need_update), 0, *permissions)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Code 0 is the only request this screen makes, so it marks the update download.
        if (requestCode == 0) {
            if (mCommonHelper != null) {
                mCommonHelper!!.updateApk(mUpdateBean!!)
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // A denial shows deniedDialog with the same rationale text the request used.
        if (requestCode == 0) {
            deniedDialog(perms, getString(R.string.need_update))
        }
    }

    override fun onDestroy() {
        // Both helpers are released before the superclass tears the activity down.
        mCommonHelper?.onDestory()
        mHelper?.onDestory()
        super.onDestroy()
    }
}
