/*
 * Call callbacks for streams starting to run, and for a number lookup whose success result passes
 * along a nullable linphone Call.
 */
package com.evnorix.appus.presenter.viewinter

import com.evnorix.appus.base.MvpView
import com.evnorix.appus.common.network.model.FreeFlyBean

import org.linphone.core.Call

interface CallView : MvpView {

    fun callStateStreamsRunning(){}
    fun searchByFreeflyNoSuccess(bean: FreeFlyBean?, msg: String, call: Call?) {}
    fun searchByFreeflyNoError(msg: String) {}
}
