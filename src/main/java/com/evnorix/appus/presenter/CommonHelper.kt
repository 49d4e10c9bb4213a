/*
 * Shared presenter for saving images to the gallery, checking for app updates and listening on the
 * event bus. downloadPicFile picks a folder by SDK level and shows a loading dialog. When the
 * download finishes, it either copies the file into MediaStore through updatePhotoAlbum (R and
 * later) or broadcasts a media scan; each outcome path dismisses the dialog. getUpdate sends the
 * user id and version code and passes any non-null result to the view. The caller then uses
 * updateApk, which records the user's choice in shared preferences. Context is held weakly, and
 * updateApk needs it still alive.
 */
package com.evnorix.appus.presenter

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.FileUtils
import android.provider.MediaStore
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.base.Presenter
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.http.HttpUtils
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.network.model.UpdateBean
import com.evnorix.appus.common.network.request.UpdateRequest
import com.evnorix.appus.common.network.service.RequestService
import com.evnorix.appus.common.utils.apk.FilesCallback
import com.evnorix.appus.common.utils.apk.OkGoUpdateHttpUtil
import com.evnorix.appus.common.utils.other.ActivityManagerUtils
import com.evnorix.appus.common.utils.other.SharedPreferencesUtils
import com.evnorix.appus.common.utils.other.SimpleSubscriber
import com.evnorix.appus.common.utils.other.SystemUtil
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.viewinter.CommonView
import com.evnorix.appus.view.ui.dialog.UpdataDialog
import com.hss01248.dialog.StyledDialog
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.net.URLConnection

/**
 * 公共交互
 */
open class CommonHelper(context: Context, private val mView: CommonView) : Presenter() {
    /**
     * Set by initRxBus and released in onDestory; it stays null if initRxBus is never called.
     */
    private var mSub: Subscription? = null

    /**
     * Weak, so the helper does not keep the activity alive; get() returns null after collection or
     * after onDestory.
     */
    private val mContext: WeakReference<Context> = WeakReference(context)

    override fun onCreate() {
    }

    override fun onDestory() {
        mSub?.unsubscribe()
        mContext.clear()
    }

    /**
     * Open so subclasses can replace it; here the only listed tag, 255, has an empty branch, so no
     * event has an effect.
     */
    open fun initRxBus() {
        mSub = RxBus.getInstance().toObservable(MessageEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleSubscriber<MessageEvent>() {
                override fun onNext(messageEvent: MessageEvent) {
                    when (messageEvent.tag) {
                        255 -> {

                        }
                    }
                }
            })
    }

    /**
     * 下载 通用PIC格式的图片
     */
    fun downloadPicFile(url: String, fileName: String) {
        // On R and later the file is downloaded to PIC_PATH and then copied into MediaStore. Below
        // R it goes to PIC_PATH_EXTERNAL and is indexed by a scan broadcast.
        val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Constant.PIC_PATH else Constant.PIC_PATH_EXTERNAL
        OkGoUpdateHttpUtil().download(url, path, fileName, object : FilesCallback {
            override fun onBefore() {
                // Any existing loading dialog is dismissed before a new one is built, so dialogs
                // do not stack.
                StyledDialog.dismissLoading(mContext.get() as Activity?)
                StyledDialog.buildLoading(mContext.get()?.getString(R.string.downloading)).show()
            }

            override fun onResponse(file: File) {
                // This test must match the one that chose the path, because the else branch's
                // toast names PIC_PATH_EXTERNAL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    //android 11 之后
                    updatePhotoAlbum(App.context, file)
                } else {
                    StyledDialog.dismissLoading(mContext.get() as Activity?)
                    ToastUtils.showToast(App.context, mContext.get()?.getString(R.string.download_path) + Constant.PIC_PATH_EXTERNAL)
                    val uri = Uri.fromFile(file)
                    // Asks the media scanner to index the file so it shows up in the gallery.
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                    App.context.sendBroadcast(intent)
                }
            }

            override fun onError(error: String) {
                StyledDialog.dismissLoading(mContext.get() as Activity?)
                ToastUtils.showToast(App.context, mContext.get()?.getString(R.string.download_error))
            }

            // Progress is ignored; the loading dialog only shows its text.
            override fun onProgress(progress: Float, total:Long) {
            }
        })
    }


    fun getUpdate() {
        var userId = UserConstant.USER_ID
        // The version code is converted to Int and then to a string; for example, code 27 is sent
        // as "27".
        var ver = SystemUtil.getAppVersionCode(mContext.get()).toInt().toString()
        var request = UpdateRequest(userId, ver)
        var head = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).versionUpdate(head, request),
            object : HttpUtils.OnResultListener<UpdateBean> {
                override fun onSuccess(data: UpdateBean?, msg: String) {
                    // Null data reports nothing to the view, just like onMessage.
                    if (data != null) {
                        //获取更新信息
                        mView.getUpdateSuccess(data)
                    }
                }

                override fun onError(error: Throwable, msg: String) {
                    super.onError(error, msg)
                }

                override fun onMessage(errorCode: Int, msg: String) {
                }
            })
    }

    fun updateApk(bean: UpdateBean) {
        // Each !! throws a NullPointerException if the context has been cleared or collected;
        // bean.isForce is passed on to the dialog.
        UpdataDialog(mContext.get()!!, bean.versionName, bean.updateContent, bean.downloadUrl,
            object : UpdataDialog.onButtonClickListener {
                override fun onCancleClick() {
                    // Cancel stores false and OK stores true under "isUpdataHint".
                    SharedPreferencesUtils.put(mContext.get()!!, "isUpdataHint", false)
                }

                override fun onOkClick() {
                    SharedPreferencesUtils.put(mContext.get()!!, "isUpdataHint", true)
                }

                override fun onBack() {
                    // Back exits the whole app through ActivityManagerUtils.
                    ActivityManagerUtils.getInstance().AppExit(mContext.get()!!)
                }
            }, bean.isForce).show()
    }

    /**
     * The MIME type comes from the file name extension via the JDK's file-name map; for example,
     * "a.jpg" gives "image/jpeg".
     */
    open fun getMimeType(file: File): String {
        val fileNameMap = URLConnection.getFileNameMap()
        return fileNameMap.getContentTypeFor(file.name)
    }

    //android 10 及以上保存图片到公有目录下
    fun updatePhotoAlbum(context: Context, file: File) {
        // When this is called from downloadPicFile, the check always passes, since that call
        // happens only on R and later; the else branch serves other callers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //  将文件转化为uri
            val values = ContentValues()
            // Together, these values create a gallery entry under PIC_MEDIA_PATH that keeps the
            // downloaded file's name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(file))
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Constant.PIC_MEDIA_PATH)
            val resolver = context.contentResolver
            // A null insert URI returns here, before the copy and the toast, dismissing the loading
            // dialog as the finally block would.
            val insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return StyledDialog.dismissLoading(mContext.get() as Activity?)
            //  通过ContentResolver将文件插入系统的媒体库
            try {
                // The success toast appears only if the copy finishes; any exception is printed
                // and the toast is skipped.
                val os = resolver.openOutputStream(insertUri)
                // Both streams are closed whether or not the copy succeeds.
                FileInputStream(file).use { fis -> os!!.use { FileUtils.copy(fis, it) } }
                ToastUtils.showToast(App.context, context.getString(R.string.download_path) + Constant.PIC_MEDIA_PATH)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The loading dialog is dismissed whether the copy succeeded or not.
                StyledDialog.dismissLoading(mContext.get() as Activity?)
            }
        } else {
            // Below Q, the file is passed to the media scanner as image/jpeg; the completion
            // callback is empty, and this branch shows no toast and dismisses no dialog.
            MediaScannerConnection.scanFile(context.applicationContext, arrayOf(file.absolutePath),
                arrayOf("image/jpeg")
            ) { path: String, uri: Uri -> }
        }
    }
}
