/*
 * Shows the signed-in user's QR code and lets the user open a scanner or save the code image.
 * initView creates the two helpers and wires the click targets. initData asks MineHelper for the
 * user's data, and getMineDataSuccess keeps the returned bean in mBean and shows its qrCode.
 * Scanning and saving each pass through a permission check. A missing permission is requested with
 * request code 0 for camera or 1 for storage, and the granted and denied callbacks route by those
 * same codes. onDestroy releases both helpers.
 */
package com.evnorix.appus.view.activity.mine

import android.Manifest
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dashen.utils.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.MineBean
import com.evnorix.appus.common.network.request.MineRequest
import com.evnorix.appus.presenter.CommonHelper
import com.evnorix.appus.presenter.MineHelper
import com.evnorix.appus.presenter.viewinter.CommonView
import com.evnorix.appus.presenter.viewinter.MineView
import com.evnorix.appus.view.activity.scan.ScanQRCodeActivity
import pub.devrel.easypermissions.EasyPermissions

class MineQrcodeActivity : BaseActivity(), CommonView, MineView {

    private var mCommonHelper: CommonHelper? = null

    private var mHelper: MineHelper? = null

    /**
     * Stays null until a non-null bean arrives, so pressing save before then shows the empty-url
     * toast.
     */
    private var mBean: MineBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_qrcode
    }

    override fun initView() {
        setStatusBarBgFull()
        mCommonHelper = CommonHelper(this, this)
        mHelper = MineHelper(this, this)

        findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.qr_code)

        findViewById<SimpleDraweeView>(R.id.sdv_head_right).visibility = View.GONE

        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mine_scan).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mine_save).setOnClickListener(this)


        // Make the QR code view square once its width is known
        findViewById<SimpleDraweeView>(R.id.sdv_mine_qrcode).post {
            // The post defers this until layout has given the view a width, and the cast needs the
            // view's parent to be a LinearLayout; a width of 900px becomes a height of 900px.
            val layoutParams:LinearLayout.LayoutParams = findViewById<SimpleDraweeView>(R.id.sdv_mine_qrcode).layoutParams as LinearLayout.LayoutParams
            layoutParams.height = findViewById<SimpleDraweeView>(R.id.sdv_mine_qrcode).width
            findViewById<SimpleDraweeView>(R.id.sdv_mine_qrcode).layoutParams = layoutParams
        }
    }

    override fun initData() {
        // The answer comes back through getMineDataSuccess or getMineDataError.
        mHelper?.getMineData(MineRequest(UserConstant.USER_ID))
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sdv_head_back -> {
                onBackPressed()
            }

            R.id.tv_mine_scan -> {
                checkPermissionCamera()
            }

            R.id.tv_mine_save -> {
                checkPermissionStorage()
            }
        }
    }

    private fun savePic() {
        // A null bean and a null or empty qrCode all land here, which is why the !! calls in the
        // else branch cannot hit null.
        if (TextUtils.isEmpty(mBean?.qrCode)) {
            ToastUtils.showToast(App.context, getString(R.string.download_url_null))
        } else {
            // For a name "Ann" the file is "Ann-" plus the qr_code string plus ".png"; a null name
            // is concatenated as the text "null".
            mCommonHelper?.downloadPicFile(mBean!!.qrCode!!, mBean?.name + "-" + getString(R.string.qr_code) + ".png")
        }
    }


    override fun getMineDataSuccess(bean: MineBean?, msg: String) {
        // A null bean leaves both mBean and the shown image unchanged.
        if (bean != null) {
            mBean = bean
            findViewById<SimpleDraweeView>(R.id.sdv_mine_qrcode).setImageURI(mBean!!.qrCode)
        }
    }

    override fun getMineDataError(msg: String) {
        ToastUtils.showToast(App.context, msg)
    }


    private fun checkPermissionCamera() {
        // Scanning requires write-storage as well as camera, and both must already be granted.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startActivity(ScanQRCodeActivity::class.java)
        } else {
            // Request code 0 must match the scan branches in onPermissionsGranted and
            // onPermissionsDenied.
            EasyPermissions.requestPermissions(this, getString(R.string.need_camera), 0, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun checkPermissionStorage() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            savePic()
        } else {
            // Request code 1 must match the save branches in the permission callbacks.
            EasyPermissions.requestPermissions(this, getString(R.string.pic_need_storage), 1, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }


    /**
     * Reruns the action that needed the permission, so the user does not have to tap again.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        when (requestCode) {
            0 ->
                startActivity(ScanQRCodeActivity::class.java)
            1 ->
                savePic()
        }
    }

    /**
     * Shows the same reason text that was used when the permission was requested.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        when (requestCode) {
            0 -> {
                deniedDialog(perms, getString(R.string.need_camera))
            }

            1 -> {
                deniedDialog(perms, getString(R.string.pic_need_storage))
            }
        }
    }

    override fun onDestroy() {
        // Both helpers are released before super.onDestroy.
        mCommonHelper?.onDestory()
        mHelper?.onDestory()
        super.onDestroy()
    }
}
