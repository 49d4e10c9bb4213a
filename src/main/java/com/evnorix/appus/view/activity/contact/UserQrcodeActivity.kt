/*
 * Shows a user's personal QR code card built from a UserInfoBean passed in the intent extras under
 * "userinfo", and lets the user save the QR image. initView sets the click handlers, creates the
 * two helpers and reads the bean, which initData then uses to fill the text and image views. The
 * save button first checks storage permission. savePic runs either right away or from the grant
 * callback, and both paths are tied to request code 1. Both helpers are released in onDestroy.
 */
package com.evnorix.appus.view.activity.contact

import android.Manifest
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.network.model.UserInfoBean
import com.evnorix.appus.presenter.CommonHelper
import com.evnorix.appus.presenter.ContactHelper
import com.evnorix.appus.presenter.viewinter.CommonView
import com.evnorix.appus.presenter.viewinter.ContactView
import kotlinx.android.synthetic.main.activity_user_qrcode.*
import pub.devrel.easypermissions.EasyPermissions

class UserQrcodeActivity : BaseActivity(),  CommonView, ContactView    {

    private var mHelper: ContactHelper? = null
    private var mCommonHelper: CommonHelper? = null
    /**
     * Stays null when the activity starts without extras or without a "userinfo" entry; initData
     * then fills nothing and savePic shows the empty-URL toast.
     */
    private var mBean: UserInfoBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_user_qrcode
    }

    override fun initView() {
        this.setStatusBarBgFull()
        mCommonHelper = CommonHelper(this, this)
        mHelper = ContactHelper(this, this)
        sdv_head_right.visibility = View.GONE
        sdv_head_back.setOnClickListener(this)
        tv_user_save.setOnClickListener(this)
        val bundle = intent.extras
        if (bundle != null) {
            mBean = bundle.getParcelable<UserInfoBean>("userinfo")
        }
        //让个人码图片变成正方形
        sdv_user_qrcode.post{
            // Runs in post so the view has been laid out and has a real width; the cast assumes
            // the parent is a LinearLayout. For example, a width of 600 px sets the height to 600
            // px.
            val layoutParams = sdv_user_qrcode.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = sdv_user_qrcode.width
            sdv_user_qrcode.layoutParams = layoutParams
        }
    }

    override fun initData() {
        if (mBean != null) {
            val bean: UserInfoBean = mBean as UserInfoBean
            val uri = bean.avatar
            sdv_user_qrcode_avatar.setImageURI(uri)
            tv_user_qrcode_company.text = bean.companyName
            tv_user_qrcode_name.text = bean.name
            tv_user_qrcode_address.text = "${bean.countryName} ${bean.provinceName} ${bean.cityName}"
            tv_user_qrcode_flyno.text = bean.freeflyNo
            // TextUtils.isEmpty treats null and "" alike, so the company line is hidden in both
            // cases.
            tv_user_qrcode_company.visibility = if (TextUtils.isEmpty(bean.companyName)) View.GONE else View.VISIBLE
            val qrcodeUri = bean.qrCode
            sdv_user_qrcode.setImageURI(qrcodeUri)
        }
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sdv_head_back -> onBackPressed()
            R.id.tv_user_save -> checkPermissionStorage()
            else -> {
            }
        }
    }

    /**保存个人码图片
     * */
    private fun savePic() {
        if (TextUtils.isEmpty(mBean?.qrCode)) {
            ToastUtils.showToast(App.context, getString(R.string.download_url_null))
        } else {
            if (mCommonHelper != null) {
                // mBean cannot be null here, because a null bean makes mBean?.qrCode null and
                // takes the toast branch. The file name is the user name, a dash, the localized
                // qr_code text and ".png".
                mCommonHelper!!.downloadPicFile(mBean!!.qrCode!!, mBean?.name+"-"+getString(R.string.qr_code)+".png")
            }
        }
    }

    /**储存权限
     * */
    private fun checkPermissionStorage() {
        val permissions: Array<String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // hasPermissions is true only when both read and write storage are already granted.
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            //已经获取权限
            savePic()
        } else {
            //申请权限
            EasyPermissions.requestPermissions(this,
                getString(R.string.pic_need_storage), 1, *permissions)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        //同意授权
        super.onPermissionsGranted(requestCode, perms)
        // Code 1 matches the request made in checkPermissionStorage, so only that request triggers
        // savePic.
        if (requestCode == 1) {
            savePic()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        //拒绝授权
        if (requestCode == 1) {
            val message = getString(R.string.pic_need_storage)
            // A denial shows deniedDialog with the same rationale text used in the request.
            deniedDialog(perms, message)
        }
    }

    override fun onDestroy() {
        // Helpers are released before super.onDestroy runs.
        mHelper?.onDestory()
        mCommonHelper?.onDestory()
        super.onDestroy()
    }

}
