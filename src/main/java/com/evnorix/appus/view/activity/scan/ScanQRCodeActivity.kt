/*
 * Reads QR codes from the camera or from a picked photo, and sends the decoded text to CallHelper
 * for a lookup. The ZXingView camera follows the activity lifecycle, and spotting begins after a
 * one-second delay in initData and again in onRestart. A camera result vibrates, stops spotting
 * and goes to scanSuccessCheck. A picked photo goes through ScanHelper.parsePhoto, and
 * parsePhotoSuccess feeds its text into that same check. While the activity is resumed, a
 * light-sensor listener turns the flashlight on when the reading drops below 10. mSensorManager
 * and pictureHelper are set in initData and used with !!, so they rely on initData having run
 * first.
 */
package com.evnorix.appus.view.activity.scan

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Vibrator
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.dashen.utils.LogUtils
import com.dashen.utils.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.base.TakePhotoActivity
import com.evnorix.appus.common.network.request.CheckByFreeflyNoRequest
import com.evnorix.appus.presenter.CallHelper
import com.evnorix.appus.presenter.ScanHelper
import com.evnorix.appus.presenter.viewinter.CallView
import com.evnorix.appus.presenter.viewinter.ScanView
import com.evnorix.appus.view.activity.mine.MineQrcodeActivity
import com.jph.takephoto.app.PictureHelper
import com.jph.takephoto.model.TResult

import java.io.File

/**
 * 扫一扫
 */
class ScanQRCodeActivity : TakePhotoActivity(), ScanView,QRCodeView.Delegate, SensorEventListener, CallView {

    /**
     * Performs the lookup on decoded codes; created in initView and released in onDestroy.
     */
    private var mCallHelper: CallHelper? = null

    /**
     * Set when the light sensor opens the flashlight and cleared in onRestart.
     */
    private var isOpen = false

    /**
     * Created in initData; turns a chosen photo file into QR text.
     */
    private var mHelper: ScanHelper? = null

    /**
     * Obtained in initData; onResume, onPause and onStop dereference it with !!.
     */
    private var mSensorManager: SensorManager? = null

    /**
     * Used with !! by takePic and selectPic, so those need initData to have run.
     */
    private var pictureHelper: PictureHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_qrcode
    }

    override fun initView() {
        setStatusBarFull(this, 0, findViewById<ZXingView>(R.id.zxingview), false)
        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener { onBackPressed() }
        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setImageURI("res:///${R.mipmap.ic_back_white}")
        findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.scan_qrcode)
        findViewById<TextView>(R.id.tv_head_title).setTextColor(ContextCompat.getColor(this, R.color.color_white))

        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)

        findViewById<SimpleDraweeView>(R.id.sdv_scan_qrcode).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sdv_scan_photo).setOnClickListener(this)

        mCallHelper = CallHelper(this,this)
    }

    override fun initData() {
        mHelper = ScanHelper(this,this)
        pictureHelper = PictureHelper.of(this, true, false, 1)
        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // Decoding starts only after a 1000 ms delay, not at once.
        findViewById<ZXingView>(R.id.zxingview).startSpotDelay(1000)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sdv_scan_photo ->{
                selectPic()
            }
            R.id.sdv_scan_qrcode ->{
                startActivity(MineQrcodeActivity::class.java)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The camera is opened on every start and stopped in onStop, so it is held only while the
        // activity is visible.
        findViewById<ZXingView>(R.id.zxingview).startCamera()
        findViewById<ZXingView>(R.id.zxingview).showScanRect()
    }

    override fun onRestart() {
        super.onRestart()
        // Re-arms spotting, because stopSpot ran after the last successful scan.
        isOpen = false
        if (findViewById<ZXingView>(R.id.zxingview) != null) {
            findViewById<ZXingView>(R.id.zxingview).startSpotDelay(1000)
        }
    }

    override fun onResume() {
        super.onResume()
        // SENSOR_DELAY_GAME gives frequent light readings; the listener is removed again in
        // onPause.
        mSensorManager!!.registerListener(this, mSensorManager!!.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_GAME)
    }

    override fun onPause() {
        mSensorManager!!.unregisterListener(this)
        super.onPause()
    }

    override fun onStop() {
        mSensorManager!!.unregisterListener(this)
        findViewById<ZXingView>(R.id.zxingview).stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        // The scanner view is torn down before super.onDestroy, and the helpers after it.
        findViewById<ZXingView>(R.id.zxingview).onDestroy()
        super.onDestroy()
        mHelper?.let {
            it.onDestory()
        }
        mCallHelper?.let{
            it.onDestory()
        }
    }

    private fun vibrate() {
        val vibrator = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    override fun onScanQRCodeSuccess(result: String) {
        LogUtils.i("scan_qrcode------->result:" + result)
        vibrate()
        // Spotting stops so the same code is not reported again while the lookup runs; onRestart
        // turns it back on.
        findViewById<ZXingView>(R.id.zxingview).stopSpot()
        scanSuccessCheck(result)
    }

    private fun scanSuccessCheck(result:String){
        LogUtils.d("----------二维码解析结果：-----------$result")
        var code = result
        // Only the last 16 characters are kept: a 20-character result becomes substring(4, 20),
        // and shorter results pass through whole.
        if (code.length >= 16) {
            code = code.substring(code.length - 16, code.length)
        }
        // Both the trimmed code and the full raw result are sent to the helper.
        mCallHelper?.checkByFreeflyNo(CheckByFreeflyNoRequest(code),result)
    }

    override fun onScanQRCodeOpenCameraError() {
        LogUtils.e("scan_qrcode-------打开相机出错")
        ToastUtils.showToast(applicationContext, getString(R.string.scan_open_fail))
    }

    override fun onSensorChanged(event: SensorEvent) {
        val deviceLightByValue = event.values
        val sensor = event.sensor
        if (sensor.type == Sensor.TYPE_LIGHT) {
            try {
                // For a light sensor, values[0] is the ambient light in lux, so readings under 10
                // open the flashlight.
                if (deviceLightByValue[0] < 10) {
                    if (findViewById<ZXingView>(R.id.zxingview) != null) {
                        findViewById<ZXingView>(R.id.zxingview).openFlashlight()
                        isOpen = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}


    override fun takePic() {
        pictureHelper!!.takePhoto(takePhoto,false,true)
    }

    override fun selectPic() {
        pictureHelper!!.selectPicture(takePhoto,false,true,1)
    }

    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        // The parsing is posted to the UI thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                // Only the first image's compressed path is used; !! throws if the result, its
                // images or that path is null.
                val images = result!!.images!!
                val compressPath = images[0].compressPath!!
                val file = File(compressPath)
                mHelper?.let {
                    it.parsePhoto(file.path)
                }
            }
        })
    }

    override fun parsePhotoSuccess(result: String) {
        // A photo result goes through the same check as a camera scan, but without the vibration
        // or stopSpot.
        scanSuccessCheck(result)
    }
}
