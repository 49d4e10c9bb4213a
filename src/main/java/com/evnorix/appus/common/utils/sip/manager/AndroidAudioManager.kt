/*
 * Wraps the system AudioManager in a process-wide singleton for switching call audio between
 * speakerphone and earpiece. init must run first: until then the setters do nothing, and isSpeaker
 * throws.
 */
package com.evnorix.appus.common.utils.sip.manager

import android.content.Context
import android.media.AudioManager

object AndroidAudioManager {

    private var mAudioManager: AudioManager? = null
    fun init(context: Context) {
        if (mAudioManager == null) {
            mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
    }


    /**
     * 切换扬声器/接听
     * @param speaker 是否是扬声器
     */
    fun setAudioStreamType(speaker: Boolean) {
        //如果不是扬声器 则切换成听筒模式
        if (!speaker) {
            mAudioManager?.isSpeakerphoneOn = false
            mAudioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            // Communication mode is set before the speakerphone is turned on, the reverse of the
            // earpiece branch.
            mAudioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
            mAudioManager?.isSpeakerphoneOn = true
        }
    }

    fun resetAudio() {
        mAudioManager?.mode = AudioManager.MODE_NORMAL
    }

    val isSpeaker: Boolean
        get() = mAudioManager!!.isSpeakerphoneOn
}
