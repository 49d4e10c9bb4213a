/*
 * Shows one SIP call screen, outgoing or incoming as picked by the showType extra, and fills the
 * caller card from a profile lookup on flyNo. initView sets the panel and buttons. onStart checks
 * microphone permission and, for an outgoing call, dials with SipUtils.callGo, either at once or
 * from onPermissionsGranted. initData's lookup answers in searchByFreeflyNoSuccess or
 * searchByFreeflyNoError. callStateStreamsRunning starts the timer and shows the in-call panel.
 * Hang-up stops the call, posts an RxBus event and closes.
 */
package com.evnorix.appus.view.activity.call

import android.Manifest
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.common.network.model.FreeFlyBean
import com.evnorix.appus.common.network.request.SearchByFreeflyNoRequest
import com.evnorix.appus.common.utils.admob.AdmobConstant
import com.evnorix.appus.common.utils.admob.AdmobHelper
import com.evnorix.appus.common.utils.admob.AdmobView
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.common.utils.sip.SipUtils
import com.evnorix.appus.common.utils.sip.manager.AndroidAudioManager
import com.evnorix.appus.presenter.CallHelper
import com.evnorix.appus.presenter.viewinter.CallView
import kotlinx.android.synthetic.main.activity_call.*
import org.linphone.core.Call
import pub.devrel.easypermissions.EasyPermissions

class CallActivity : BaseActivity(), CallView, AdmobView {

    private var mHelper: CallHelper? = null
    private var mFlyNo: String = ""
    /**
     * Stays 251 when the intent has no extras; if extras exist but lack showType, getInt gives 0,
     * which shows the outgoing panel yet never matches the 251 dial checks.
     */
    private var mShowType: Int = 251 // 251 拨号 252 接听
    private var mBean: FreeFlyBean? = null

    private var mAdmobHelper: AdmobHelper? = null

    override fun onInterstitialAdsClosed() {
        super.onInterstitialAdsClosed()
    }

    override fun getLayoutId(): Int = R.layout.activity_call

    override fun initView() {
        setStatusBarBgFull(false)

        intent.extras?.let {
            it.getString("flyNo", "").also { mFlyNo = it }
            it.getInt("showType").also { mShowType = it }
        }

        mHelper = CallHelper(this, this)
        mHelper?.initRxBus()

        mAdmobHelper = AdmobHelper(this, this)

        // Only 252 selects the incoming panel with answer and reject buttons; any other value
        // shows the outgoing panel.
        if (mShowType == 252) {
            ll_call_go.visibility = View.GONE
            ll_call_come.visibility = View.VISIBLE
        } else {
            ll_call_go.visibility = View.VISIBLE
            ll_call_come.visibility = View.GONE
        }

        initListener()

        // admob
        mAdmobHelper?.initAds(ad_view_container, AdmobConstant.CALL_AD_UNIT_ID)
    }


    private fun initListener() {
        iv_call_silence.setOnClickListener(this)
        iv_call_hang_up.setOnClickListener(this)
        iv_call_volume_expand.setOnClickListener(this)

        iv_call_come_hang_up.setOnClickListener(this)
        iv_call_come_answer.setOnClickListener(this)

        // Set up before any click can reach the mic or speaker toggles.
        AndroidAudioManager.init(this)

        // 设置屏幕常亮
        SipUtils.keepScreenOn(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible again, so the permission check and
        // dialing happen only while SipUtils.isCall() is false.
        if (!SipUtils.isCall()) {
            checkPermissionAudio()
        }
    }

    override fun initData() {
        mHelper?.searchByFreeflyNo(SearchByFreeflyNoRequest(mFlyNo))
    }

    /**
     * A null bean leaves the card as laid out; the company line is hidden when companyName is null
     * or empty.
     */
    override fun searchByFreeflyNoSuccess(bean: FreeFlyBean?, msg: String, call: Call?) {
        bean?.let {
            mBean = it
            sdv_call_avatar.setImageURI(it.avatar)
            tv_call_name.text = it.nickName
            tv_call_company.text = it.companyName
            tv_call_address.text = it.address

            if (TextUtils.isEmpty(it.companyName)) {
                tv_call_company.visibility = View.GONE
            } else {
                tv_call_company.visibility = View.VISIBLE
            }

        }
    }

    override fun searchByFreeflyNoError(msg: String) {
        ToastUtils.showToast(App.context, msg)
    }

    /**
     * Left empty so the system back key cannot close the call screen; only the hang-up buttons
     * finish it.
     */
    override fun onBackPressed() {

    }

    override fun onClick(v: View) {
        when (v.id) {
        // 接听
            R.id.iv_call_come_answer -> {
                SipUtils.callAccept()
            }
            // Both hang-up buttons share this path: stop the call, post MessageEvent(255, true) to
            // RxBus subscribers, then finish.
            R.id.iv_call_come_hang_up,
            R.id.iv_call_hang_up -> {
                // 通知
                SipUtils.callStop()
                RxBus.getInstance().post(MessageEvent(255, true))
                finish()
            }
            R.id.iv_call_silence -> {
                SipUtils.toggleMic(iv_call_silence)
            }
            R.id.iv_call_volume_expand -> {
                SipUtils.toggleSpeaker(iv_call_volume_expand, this)
            }
        }


    }

    override fun callStateStreamsRunning() {
        AndroidAudioManager.setAudioStreamType(false)

        // Nothing changes when the core has no current call. duration is multiplied by 1000, so it
        // is taken as seconds: with 5 s elapsed, base is now minus 5000 ms and the timer starts at
        // 00:05, not 00:00.
        SipUtils.mCore?.currentCall?.let { currentCall ->
            call_timer.visibility = View.VISIBLE
            call_timer.base = SystemClock.elapsedRealtime() - currentCall.duration * 1000
            call_timer.start()

            // 拨号界面
            ll_call_go.visibility = View.VISIBLE
            // 接收界面
            ll_call_come.visibility = View.GONE

        }

    }

    /**
     * 授予权限
     */
    private fun checkPermissionAudio() {
        // Request code 0 links this prompt to the two callbacks below; an incoming screen (252)
        // only needs the permission and never dials here.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            if (mShowType == 251) SipUtils.callGo(mFlyNo)
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.need_audio), 0, Manifest.permission.RECORD_AUDIO)
        }
    }


    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (requestCode == 0) {
            if (mShowType == 251) SipUtils.callGo(mFlyNo)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        if (requestCode == 0) {
            deniedDialog(perms, getString(R.string.need_audio))
        }
    }




    override fun onPause() {
        mAdmobHelper?.pause()
        super.onPause()
    }

    override fun onResume() {
        mAdmobHelper?.resume()
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy; stops the timer and vibrator, then lets CallHelper and the
        // ad helper clean up.
        call_timer.stop()

        // 关闭震动
        SipUtils.stopVibrator()
        mHelper?.onDestory()

        mAdmobHelper?.onDestory()
    }


}
