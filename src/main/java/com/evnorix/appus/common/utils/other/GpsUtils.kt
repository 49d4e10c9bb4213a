/*
 * Checks whether device location is available and shows a simple confirmation dialog. isOPen asks
 * LocationManager about the GPS and network providers. dialogHint wraps CustomBaseDialog,
 * dismissing it before forwarding a button tap to this object's own OnDialogListener.
 */
package com.evnorix.appus.common.utils.other

import android.content.Context
import android.location.LocationManager
import com.evnorix.appus.view.ui.dialog.CustomBaseDialog

object GpsUtils {

    /**
     * 判断Gps / AGps 是否打开
     */
    fun isOPen(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // 通过WLAN或移动网络确定的位置
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // True when either the GPS or the network location provider is enabled.
        return gps||network
    }


    fun dialogHint(listener: OnDialogListener, des: String, context: Context) {

        val dialog = CustomBaseDialog(context)
        dialog.show()
        dialog.setMessage(des)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnClickListener(object : CustomBaseDialog.OnDialogClickListener {

            override fun onCancel() {
                dialog.dismiss()
                listener.onCancle()
            }

            override fun onOk() {
                dialog.dismiss()
                listener.onOk()
            }
        })
    }

    /**
     * Same shape as DialogUtils.OnDialogListener but a distinct type, so an implementation of one
     * cannot be passed where the other is expected.
     */
    interface OnDialogListener {
        fun onOk()
        fun onCancle()
        fun onOk(content: String) {}
    }
}
