/*
 * A sticky service that owns the SIP core and turns its call-state events into app behaviour.
 * onCreate builds the core, adds the listener, publishes the instance for the static accessors and
 * starts the iterate loop on the main looper. An ended call is classified and looked up by number
 * through CallHelper; its history row is written only when that lookup answers, using the type
 * kept in mEnded.
 */
package com.evnorix.appus.common.utils.sip.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.common.db.DBUtils
import com.evnorix.appus.common.db.entity.CallHistory
import com.evnorix.appus.common.network.model.FreeFlyBean
import com.evnorix.appus.common.network.request.SearchByFreeflyNoRequest
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.common.utils.sip.NotificationUtils
import com.evnorix.appus.common.utils.sip.SipUtils
import com.evnorix.appus.common.utils.sip.manager.AndroidAudioManager
import com.evnorix.appus.common.utils.sip.manager.WakeLockManager
import com.evnorix.appus.presenter.CallHelper
import com.evnorix.appus.presenter.viewinter.CallView
import com.evnorix.appus.view.activity.call.CallActivity
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub
import org.linphone.core.Factory

/**
 * Owns the SIP core: iterates it on the main looper, rings CallActivity for incoming calls and
 * records every finished call in the call history.
 */
class LinphoneService : Service(), CallView {

    private lateinit var mCore: Core
    private var mHelper: CallHelper? = null
    private val mHandler = Handler(Looper.getMainLooper())

    // Calls that reached StreamsRunning, calls declined as blacklisted, and the callType of each
    // ended call until its lookup answers.
    private val mAnswered = HashSet<Call>()
    private val mBlocked = HashSet<Call>()
    private val mEnded = HashMap<Call, Int>()

    /**
     * The core does its work and calls its listeners only inside iterate(); this runnable re-posts
     * itself every 20 ms until onDestroy removes it.
     */
    private val mIterate = object : Runnable {
        override fun run() {
            mCore.iterate()
            mHandler.postDelayed(this, 20)
        }
    }

    private val mCoreListener = object : CoreListenerStub() {
        override fun onCallStateChanged(lc: Core?, call: Call?, state: Call.State?, message: String?) {
            if (call == null) return
            // The remote SIP username serves as the freefly number; an address without one gives
            // an empty string.
            val flyNo = call.remoteAddress?.username ?: ""
            when (state) {
                Call.State.IncomingReceived -> onIncoming(call, flyNo)
                Call.State.StreamsRunning -> {
                    SipUtils.stopVibrator()
                    // Marks the call as answered for onEnd; because this is a set, a repeated
                    // StreamsRunning state is harmless.
                    mAnswered.add(call)
                    RxBus.getInstance().post(MessageEvent(254, true))
                }
                Call.State.End -> {
                    SipUtils.stopVibrator()
                    if (!mBlocked.contains(call)) onEnd(call, flyNo)
                }
                Call.State.Released -> {
                    // Released is the call's last state, so both sets drop it here; the wake lock
                    // taken in onIncoming is released and the audio is reset.
                    mAnswered.remove(call)
                    mBlocked.remove(call)
                    WakeLockManager.releaseLock()
                    AndroidAudioManager.resetAudio()
                }
                else -> {
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mCore = Factory.instance().createCore(null, null, this)
        mCore.addListener(mCoreListener)
        mHelper = CallHelper(this, this)
        // Set only after mCore exists, so isReady() returning true means getCore() works.
        sInstance = this
        mHandler.post(mIterate)
    }

    /**
     * START_STICKY: if the process is killed, the system recreates the service, and onCreate
     * builds a new core.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        sInstance = null
        mHandler.removeCallbacks(mIterate)
        mCore.removeListener(mCoreListener)
        mHelper?.onDestory()
        super.onDestroy()
    }

    private fun onIncoming(call: Call, flyNo: String) {
        // A caller on the local blacklist is declined without ringing and is not recorded.
        if (!DBUtils.getBlackUser(flyNo).isNullOrEmpty()) {
            // Remembered so that the End state caused by terminate() skips onEnd.
            mBlocked.add(call)
            call.terminate()
            return
        }
        // Stays true unless the call is answered or hung up here (SipUtils.callAccept/callStop).
        App.isMissedCalls = true
        WakeLockManager.getLock(this)
        SipUtils.startVibrator()
        val intent = Intent(this, CallActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("flyNo", flyNo)
            .putExtra("showType", 252)
        startActivity(intent)
    }

    private fun onEnd(call: Call, flyNo: String) {
        val answered = mAnswered.contains(call)
        val incoming = call.dir == Call.Dir.Incoming
        // 0 answered incoming, 1 missed incoming, 2 answered outgoing, 3 unanswered outgoing
        mEnded[call] = if (incoming) (if (answered) 0 else 1) else (if (answered) 2 else 3)
        // For an incoming call hung up while ringing, incoming is true and answered false, giving
        // type 1 and a notification if App.isMissedCalls is still true.
        if (incoming && !answered && App.isMissedCalls) {
            // flyNo.hashCode() is the notification id, so a later missed call from the same number
            // replaces this notification.
            NotificationUtils.sendNofi(this, getString(R.string.records_phone_unanswer) + ": " + flyNo, flyNo.hashCode())
        }
        // The call travels with the request so the answer can find its mEnded entry.
        mHelper?.searchByFreeflyNo(SearchByFreeflyNoRequest(flyNo), call)
    }

    override fun searchByFreeflyNoSuccess(bean: FreeFlyBean?, msg: String, call: Call?) {
        // Returns early for a null call or for one with no stored type, so a repeated answer for
        // the same call records nothing and each call is written at most once.
        val type = mEnded.remove(call ?: return) ?: return
        val flyNo = call.remoteAddress?.username ?: ""
        val now = System.currentTimeMillis()
        DBUtils.insertCallHistory(CallHistory(now, bean?.customerId ?: 0, bean?.avatar ?: "",
                bean?.nickName ?: flyNo, now, 1, type, flyNo, call.duration.toLong()))
    }

    companion object {
        @Volatile
        private var sInstance: LinphoneService? = null

        fun isReady(): Boolean = sInstance != null

        /**
         * getInstance and getCore throw when the service is not running; check isReady first.
         */
        fun getInstance(): LinphoneService = sInstance!!

        fun getCore(): Core = sInstance!!.mCore
    }
}
