/*
 * Offers an app update and, when it is accepted, downloads the APK and hands it to the system
 * installer. onCreateView fills the title and notes from the constructor and keeps the inflated
 * view in mView. The download callbacks later use mView to swap the button row for a progress bar
 * and back again. A mIsForce of 1 hides the cancel button and routes back presses to the listener
 * instead of closing. Outside taps are also ignored, so within this class only a finished download
 * closes the dialog.
 */
package com.evnorix.appus.view.ui.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import androidx.core.content.FileProvider
import com.dashen.utils.ToastUtils
import com.flyco.animation.Attention.Swing
import com.flyco.dialog.widget.base.BaseDialog
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.common.utils.apk.FilesCallback
import com.evnorix.appus.common.utils.apk.OkGoUpdateHttpUtil
import kotlinx.android.synthetic.main.dialog_update.view.*
import java.io.File

class UpdataDialog(context: Context,
                   var versionName: String,
                   var updateContent: String,
                   var downUrl: String,
                   var btListener: onButtonClickListener?,
                   var mIsForce: Int
) : BaseDialog<CustomBaseDialog>(context) {

    private var mView: View? = null

    override fun onCreateView(): View {
        widthScale(0.8f)
        showAnim(Swing())
        mView = View.inflate(getContext(), R.layout.dialog_update, null)
        // Each text is a localized prefix with the raw value appended, so versionName and
        // updateContent appear verbatim after it.
        mView!!.tv_update_title.text = getContext().getString(R.string.update_title) + versionName
        mView!!.tv_update_content.text = getContext().getString(R.string.update_content) + updateContent
        setCanceledOnTouchOutside(false)
        return mView!!
    }

    override fun setUiBeforShow() {
        findViewById<Button>(R.id.tv_hint_cancel)?.text = getContext()?.getString(R.string.update_no)
        findViewById<Button>(R.id.tv_hint_ok)?.text = getContext()?.getString(R.string.update_yep)

        findViewById<Button>(R.id.tv_hint_cancel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                btListener!!.onCancleClick()
            }
        })
        // Any value other than 1 keeps the cancel button visible.
        if (mIsForce == 1) {
            findViewById<Button>(R.id.tv_hint_cancel)?.visibility = View.GONE
        } else {
            findViewById<Button>(R.id.tv_hint_cancel)?.visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.tv_hint_ok)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //不关闭对话框
                downApk()
                btListener?.onOkClick()
            }
        })
    }

    private fun downApk() {
        //下载新版本
        OkGoUpdateHttpUtil().download(downUrl, Constant.APK_PATH, Constant.APK_NAME, object : FilesCallback {
            override fun onBefore() {
                // Hiding the button row during the download stops a second tap from starting
                // another download.
                mView?.ll_update_bt?.visibility = View.GONE
                mView?.npb_progress?.visibility = View.VISIBLE
            }

            override fun onProgress(progress: Float, total: Long) {
                // Scales the fraction by 100 and truncates, so 0.375 shows as 37.
                mView?.npb_progress?.progress = (progress * 100).toInt()
            }

            override fun onResponse(file: File) {
                dismiss()
                installApk(getContext(), file)
            }

            override fun onError(error: String) {
                ToastUtils.showToast(App.context, getContext().getString(R.string.update_download_fail))
                // Restores the buttons so the user can tap OK again to retry.
                mView?.ll_update_bt?.visibility = View.VISIBLE
                mView?.npb_progress?.visibility = View.GONE
            }
        })
    }

    fun installApk(context: Context, file: File?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // Needed because the context passed in may not be an Activity, and starting an activity
        // from any other context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件,即apk包的file对象,返回一个封装过的Uri
            val apkUri: Uri = FileProvider.getUriForFile(context, "com.evnorix.appus.FileProvider", file!!)
            //对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            // Below Android N a plain file URI is still accepted. From N on, exposing one to
            // another app throws, which is why the branch above uses FileProvider.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        context.startActivity(intent)
    }

    /**
     * 监听
     */
    interface onButtonClickListener {
        fun onOkClick()
        fun onCancleClick()
        fun onBack()
    }


    override fun onBackPressed() {
        // When forced, back does not close the dialog; the listener decides what happens.
        if (mIsForce == 1) {
            btListener!!.onBack()
        } else {
            super.onBackPressed()
        }
    }
}
