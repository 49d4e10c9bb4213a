/*
 * Presenter for QR scanning. parsePhoto decodes a QR code from an image file on a background
 * thread with an AsyncTask. It then hands the text to ScanView or shows a toast when nothing is
 * found. It also subscribes to RxBus MessageEvents on the main thread without acting on any tag,
 * and onDestory unsubscribes and clears the weak context.
 */
package com.evnorix.appus.presenter

import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.base.Presenter
import com.evnorix.appus.common.utils.other.SimpleSubscriber
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.viewinter.ScanView
import com.evnorix.appus.view.activity.scan.QRCodeParseUtils
import java.lang.ref.WeakReference
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ScanHelper(context: Context, private val mView: ScanView) : Presenter() {
    override fun onCreate() {
    }

    private val mContext: WeakReference<Context> = WeakReference(context)
    fun getMView(): ScanView {
        return mView
    }

    private var mSub: Subscription? = null
    fun initRxBus() {
        // The subscription is kept in mSub so that onDestory can cancel it.
        mSub = RxBus.getInstance().toObservable(MessageEvent::class.java).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleSubscriber<MessageEvent>() {

                    override fun onNext(messageEvent: MessageEvent) {
                        // The when has no branches, so each event is received and dropped.
                        when (messageEvent.tag) {
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        e.printStackTrace()
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                    }
                })
    }

    override fun onDestory() {
        // The safe call covers the case where initRxBus was never called.
        mSub?.unsubscribe()
        mContext.clear()
    }

    fun parsePhoto(path: String) {
        // The path goes both to the constructor and to execute. The decoding reads only the
        // constructor field, so the vararg params go unused.
        QrCodeAsyncTask(path, mView).execute(path)
    }

    /**
     * 解析照片二维码
     */

    class QrCodeAsyncTask(val path: String, val scanView: ScanView) : AsyncTask<String, Int, String>() {
        override fun doInBackground(vararg params: String?): String? {
            // Runs off the main thread, so a slow decode of a large image does not block the UI.
            return QRCodeParseUtils.syncDecodeQRCode(path)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // isEmpty is true for both null and "", so either result shows the not-found toast.
            if (TextUtils.isEmpty(result)) {
                ToastUtils.showToast(App.context, App.context.getString(R.string.scan_no_find))
            } else {
                // Only reached with non-empty text, so the non-null assertion holds. The result is
                // delivered on the main thread.
                scanView.parsePhotoSuccess(result !! )
            }
        }
    }
}
