/*
 * Acts as a single shared controller for a SIP softphone built on the Linphone `Core` owned by
 * `LinphoneService`. `checkService` or `startService` starts the service when it is not ready, and
 * `ServiceWaitThread` polls until it is ready, then posts `onServiceReady` to `mHandler`.
 * `onServiceReady` stores the core, attaches the registration listener, limits the audio codecs,
 * and then either reports the existing default proxy or configures the account from
 * `UserConstant`. The call controls go through `mCore` with safe calls, so they do nothing until
 * `onServiceReady` has run. Registration results become keep-alive notification text via
 * `App.initKeepLive`.
 */
package com.evnorix.appus.common.utils.sip

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.PowerManager
import android.os.Vibrator
import android.view.WindowManager
import android.widget.ImageView

import com.dashen.utils.LogUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.Presenter
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.utils.sip.bean.AudioCodecsBean
import com.evnorix.appus.common.utils.sip.manager.AndroidAudioManager
import com.evnorix.appus.common.utils.sip.service.LinphoneService
import com.hss01248.dialog.StyledDialog

import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub
import org.linphone.core.ProxyConfig
import org.linphone.core.RegistrationState
import org.linphone.core.TransportType
import org.linphone.mediastream.Version

object SipUtils : Presenter() {
    private var mVibrator: Vibrator? = null
    /**
     * `Handler()` binds to the Looper of the thread that first initializes this object, so
     * `onServiceReady` posted from `ServiceWaitThread` runs on that thread.
     */
    private var mHandler = Handler()

    /**
     * Stays null until `onServiceReady`; every `?.` use below silently skips its work before then.
     */
    var mCore: Core? = null
    /**
     * Last registration state received; the delayed `None` check reads it to see whether a newer
     * state arrived meanwhile.
     */
    private var mState = RegistrationState.Ok

    private val mCoreListener = object : CoreListenerStub() {


        override fun onCallStateChanged(lc: Core?, call: Call?, state: Call.State?, message: String?) {
            LogUtils.d("----------onCallStateChanged--------siphelper---state:$state,message:$message")
        }

        // Stores the state first so that an already pending `None` timer can see the change, then
        // updates the keep-alive text for the `Ok` and `Failed` outcomes.
        override fun onRegistrationStateChanged(core: Core, cfg: ProxyConfig, state: RegistrationState, message: String) {
            LogUtils.d("-----sip-----sip连接状态----------------：" + state)
            mState = state
            when (state) {
                RegistrationState.Ok -> {
                    (LinphoneService.getInstance().application as App).initKeepLive(App.context.getString(R.string.service_started))
                    LogUtils.d("-----sip-----sip连接成功")
                }
                RegistrationState.Failed -> {
                    LogUtils.e("-----sip-----sip连接失败：" + message)
                    // A failure whose message contains "io error" leaves the previous keep-alive
                    // text unchanged.
                    if (!message.contains("io error")) {
                        (LinphoneService.getInstance().application as App).initKeepLive(App.context.getString(R.string.service_start_fail) + message)
                    }
                }
                // A `None` state is reported only if it is still current 3000 ms later, so `None`
                // followed quickly by `Progress` or `Ok` shows no failure text.
                RegistrationState.None -> {
                    //延迟再显示
                    Handler().postDelayed({
                        if (mState == RegistrationState.None) {
                            var errorMessage = message
                            // "network down" is replaced by a localized string; any other message
                            // is appended to the failure text as it is.
                            if (message.contains("network down")) {
                                errorMessage = App.context.getString(R.string.sip_network_down)
                            }
                            (LinphoneService.getInstance().application as App).initKeepLive(App.context.getString(R.string.service_start_fail) + errorMessage)
                            LogUtils.e("-----sip-----sip连接中断：" + message)
                        }
                    }, 3000)
                }
                else -> {
                }
            }
        }
    }

    override fun onCreate() {}

    override fun onDestory() {}

    /**
     * Initializes at once when the service is ready; otherwise the initialization happens later,
     * from `ServiceWaitThread`.
     */
    fun checkService(activity: BaseActivity) {
        if (LinphoneService.isReady()) {
            onServiceReady()
        } else {
            startService(activity)
        }
    }

    fun startService(context: Context) {
        // When the service is already ready nothing happens here, and `onServiceReady` is not
        // called.
        if (!LinphoneService.isReady()) {
            context.startService(Intent().setClass(context, LinphoneService::class.java))
            ServiceWaitThread().start()
        }
    }

    /**
     * The core must be stored before the other steps, since each of them works through `mCore`.
     * The listener is attached before the account is configured, so registration caused by setting
     * the proxy config reaches `onRegistrationStateChanged`.
     */
    fun onServiceReady() {
        LogUtils.d("-----sip-----service已启动")
        mCore = LinphoneService.getCore()
        initListener()

        initAudioCodecs()

        checkProxyConfig()
    }

    private fun initListener() {
        mCore?.addListener(mCoreListener)
    }

    fun removeListener() {
        mCore?.removeListener(mCoreListener)
    }

    private fun checkProxyConfig() {
        // With an existing default proxy the state is only logged; with none, a new account is
        // created.
        val defaultProxyConfig = mCore?.defaultProxyConfig
        if (defaultProxyConfig != null) {
            val state = defaultProxyConfig.state
            updateLed(state)
        } else {
            configureAccount()
        }
    }

    private fun updateLed(state: RegistrationState) {
        when (state) {
            RegistrationState.Ok -> LogUtils.d("-----sip-----updateLed：Ok")
            RegistrationState.None, RegistrationState.Cleared -> LogUtils.e("-----sip-----updateLed：None/Cleared")
            RegistrationState.Failed -> LogUtils.e("-----sip-----updateLed：Failed")
            RegistrationState.Progress -> LogUtils.e("-----sip-----updateLed：Progress")
            else -> {
            }
        }
    }

    private fun configureAccount() {
        // If `mCore` is null, every step is skipped and no default proxy config is set. Otherwise
        // the creator builds a TCP proxy config from the `UserConstant` credentials with an empty
        // display name.
        val accountCreator = mCore?.createAccountCreator(null)
        accountCreator?.domain = UserConstant.SIP_HOST
        accountCreator?.username = UserConstant.SIP_FLY
        accountCreator?.password = UserConstant.SIP_PASSWORD
        accountCreator?.displayName = ""
        accountCreator?.transport = TransportType.Tcp
        val proxyConfig = accountCreator?.createProxyConfig()
        //设置好配置
        mCore?.defaultProxyConfig = proxyConfig
        LogUtils.d("-----sip-----sip用户信息配置configureAccount")
    }

    fun callGo(flyNo: String) {
        // `interpretUrl` turns the dialed string into an address; when it yields null, no call is
        // placed. Video is disabled, so the invite is audio-only.
        val address = mCore?.interpretUrl(flyNo)

        val params = mCore?.createCallParams(null)
        params?.enableVideo(false)

        if (address != null) {
            mCore?.inviteAddressWithParams(address, params)
        }
    }


    fun toggleMic(iv: ImageView) {
        if (mCore != null) {
            // The mic is flipped, then read back, so the icon follows the state the core actually
            // reports.
            mCore!!.enableMic(!mCore!!.micEnabled())
            if (mCore!!.micEnabled()) {
                iv.setImageResource(R.mipmap.dial_ic_j_g)
            } else {
                iv.setImageResource(R.mipmap.dial_ic_j_per)
            }
        }
    }

    fun toggleSpeaker(iv: ImageView, context: Context) {
        // The new value is the inverse of the current flag; the icon is chosen from the flag as
        // read after `setAudioStreamType`.
        val isSpeaker = !AndroidAudioManager.isSpeaker

        //进行切换
        AndroidAudioManager.setAudioStreamType(isSpeaker)
        LogUtils.d("-----sip-----toggleSpeaker" + AndroidAudioManager.isSpeaker)

        if (AndroidAudioManager.isSpeaker) {
            iv.setImageResource(R.mipmap.dial_ic_hf_per)
        } else {
            iv.setImageResource(R.mipmap.dial_ic_hf)
        }
    }

    /**
     * 结束通话
     */
    fun callStop() {
        App.isMissedCalls = false
        val call = mCore?.currentCall
        // Precedence: the current call, else the conference, else all calls.
        if (call != null) {
            call.terminate()
        } else if (mCore?.isInConference == true) {
            mCore?.terminateConference()
        } else {
            mCore?.terminateAllCalls()
        }
    }

    fun callAccept(): Boolean {
        //接受通话
        App.isMissedCalls = false
        // Returns false when there is no current call or no params could be built; true only once
        // `acceptWithParams` has been issued.
        val call = mCore?.currentCall //对方呼入自己，等待通话中
        if (call == null) {
            return false
        }

        // Params are derived from the incoming call itself.
        val params = mCore?.createCallParams(call)
        if (params == null) {
            LogUtils.e("-----sip-----callAccept:[Call Manager] Could not create call params for call")
            return false
        }

        call.acceptWithParams(params)
        return true
    }

    fun clearAccount() {
        val accounts = mCore?.proxyConfigList

        if (accounts != null) {
            // Removes every proxy config in the list.
            for (account in accounts) {
                if (mCore != null && account != null) {
                    mCore?.removeProxyConfig(account)
                }
            }
        }
        // The fallback only sets a default if some config is still in the list after the removals.
        if (mCore != null && mCore?.defaultProxyConfig == null) {
            val list = mCore!!.proxyConfigList
            if (list.size > 0) {
                mCore!!.defaultProxyConfig = list[0]
            }
        }
        LogUtils.d("-----sip-----sip用户信息配置清除clearAccount")
    }

    fun getDuration(): Int {
        val call = mCore?.currentCall
        // Gives 0 when there is no core or no current call.
        return call?.duration ?: 0
    }


    //设置震动
    fun startVibrator() {
        if (mVibrator == null) {
            mVibrator = App.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        }
        // With repeat index 0, the pattern waits 1000 ms, vibrates 1400 ms, and loops from the
        // start until `stopVibrator` cancels it.
        val pattern = longArrayOf(1000, 1400)
        mVibrator?.vibrate(pattern, 0)
    }

    fun stopVibrator() {
        mVibrator?.cancel()
    }

    private fun initAudioCodecs() {
        val codecs = arrayListOf(
                AudioCodecsBean("speex", 8000),
                AudioCodecsBean("speex", 32000),
                AudioCodecsBean("PCMU", 8000),
                AudioCodecsBean("PCMA", 8000),
                AudioCodecsBean("GSM", 8000),
                AudioCodecsBean("G722", 8000),
                AudioCodecsBean("iLBC", 8000),
                AudioCodecsBean("iSAC", 16000),
                AudioCodecsBean("opus", 48000)
        )
        // A payload type stays enabled only if both its mime type and clock rate match an entry.
        // For example, speex at 16000 is disabled because only 8000 and 32000 are listed. Mime
        // types are compared case-sensitively.
        mCore?.audioPayloadTypes?.forEach {
            val mimeType = it.mimeType
            val clockRate = it.clockRate
            var enable = false
            codecs.forEach { codec ->
                if (codec.mimeType == mimeType && codec.clockRate == clockRate) {
                    enable = true
                }
            }
            it.enable(enable)
        }
    }

    class ServiceWaitThread : Thread() {
        override fun run() {
            // Polls every 30 ms. An interrupt ends the thread with a `RuntimeException`, and
            // `onServiceReady` is then never called.
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30)
                } catch (e: InterruptedException) {
                    LogUtils.e("-----sip-----service启动失败")
                    throw RuntimeException("waiting thread sleep() has been interrupted")
                }

            }
            // Hands `onServiceReady` to `mHandler`'s thread instead of running it on this worker
            // thread.
            mHandler.post { onServiceReady() }
        }
    }

    fun keepScreenOn(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The show-when-locked and turn-screen-on window flags are added only below SDK 27; the
        // keep-screen-on flag is added on every version.
        if (Version.sdkStrictlyBelow(27)) activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        if (Version.sdkStrictlyBelow(27)) activity.window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        keepShow()
    }

    /**
     * 点亮屏幕并临时解除锁屏
     */
    fun keepShow() {
        //点亮屏幕
        val manager = StyledDialog.context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // The keyguard is disabled for this sequence and re-enabled at its end.
        val unLock = manager.newKeyguardLock("unLock")
        //解锁
        unLock.disableKeyguard()
        val pm = StyledDialog.context.getSystemService(Context.POWER_SERVICE) as PowerManager
        //获取电源管理器对象
        val wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright") //点亮屏幕
        wl.acquire()
        wl.release() //任务结束后释放
        //      加锁
        unLock.reenableKeyguard()
    }

    fun pause() {
        // Acts only on the current call; with no call or no core, nothing happens.
        val call = mCore?.currentCall
        call?.pause()
    }

    fun resume() {
        val call = mCore?.currentCall
        call?.resume()
    }

    fun isCall(): Boolean {
        val call = mCore?.currentCall
        // True only while the current call is in `StreamsRunning`; a ringing or paused call, or no
        // call at all, gives false.
        return call?.state == Call.State.StreamsRunning
    }
}
