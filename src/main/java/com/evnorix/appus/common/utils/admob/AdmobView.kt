/*
 * Lets a view receive an interstitial-closed callback that does nothing unless overridden.
 */
package com.evnorix.appus.common.utils.admob

import com.evnorix.appus.base.MvpView

interface AdmobView : MvpView {
    fun onInterstitialAdsClosed() {}
}
