/*
 * Wraps Google Mobile Ads as a presenter for one screen, handling an adaptive banner and a single
 * cached interstitial. onCreate initializes the SDK. initAds puts an AdView into a container and
 * waits for the first layout pass to size and load it. Interstitials load into mInterstitialAd,
 * and showInterstitial either shows the cached ad or starts a load. Dismissing the ad clears it,
 * preloads a replacement and notifies mView. The context is held weakly and is cast to
 * BaseActivity when sizing and showing, so it must be a BaseActivity that is still alive.
 */
package com.evnorix.appus.common.utils.admob

import android.content.Context
import android.util.DisplayMetrics
import android.view.Display
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.dashen.utils.LogUtils
import com.evnorix.appus.App
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.Presenter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.lang.ref.WeakReference

class AdmobHelper(context: Context, val mView: AdmobView) : Presenter() {

    /**
     * Stays null until initAds runs, so pause, resume and onDestory do nothing before that.
     */
    private var adView: AdView? = null
    private val mContext = WeakReference(context)
    /**
     * Never reset, so only the first layout pass after the first initAds call loads a banner.
     */
    private var initialLayoutComplete = false
    /**
     * Null means no interstitial is ready. It is set on a successful load and cleared on a load
     * failure, on a show failure or when the ad is dismissed.
     */
    var mInterstitialAd: InterstitialAd? = null

    override fun onCreate() {
        MobileAds.initialize(App.context) {}
    }

    fun initAds(rootView: FrameLayout, adUnitId: String) {
        adView = AdView(mContext.get()!!)
        rootView.addView(adView!!)
        //这里的加载目的是为了获取banner大小
        val vto: ViewTreeObserver = rootView.getViewTreeObserver()
        // The listener stays registered and fires on every layout pass. The flag turns every pass
        // after the first into a no-op.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true
                    loadBanner(rootView, adUnitId)
                }
            }
        })


    }


    private fun getSize(rootView: FrameLayout): AdSize {
        // Throws ClassCastException if the context given to the constructor is not a BaseActivity.
        val display: Display = (mContext.get() as BaseActivity).getWindowManager().getDefaultDisplay()
        val outMetrics: DisplayMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density: Float = outMetrics.density

        var adWidthPixels: Float = rootView.getWidth().toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392.7, which truncates
        // to 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext.get() as BaseActivity, adWidth)
    }


    private fun loadBanner(rootView: FrameLayout, adUnitId: String) {
        // The unit ID and size are set before loadAd so the request uses them.
        adView?.setAdUnitId(adUnitId)
        adView?.setAdSize(getSize(rootView))
        // Start loading the ad for the banner ad.
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
        adView?.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                LogUtils.d("------ads------" + "onAdFailedToLoad:" + adError.code + ":-----" + adError.message)
            }

            override fun onAdLoaded() {
                LogUtils.d("------ads------" + "onAdLoaded")
            }
        })
    }


    /**
     * Each call starts a fresh load, and whichever load succeeds last becomes the cached ad.
     */
    fun initInterstitialAds(adUnitId: String){
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        // Start loading the interstitial ad.
        InterstitialAd.load(mContext.get()!!, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
              override fun onAdFailedToLoad(adError: LoadAdError) {
                  val error =
                      "domain: ${adError.domain}, code: ${adError.code}, " +
                              "message: ${adError.message}"
                  LogUtils.d("------ads-----Interstitial-onAdFailedToLoad:$error")
                  mInterstitialAd = null
              }

              override fun onAdLoaded(interstitialAd: InterstitialAd) {
                  LogUtils.d("------ads-----Interstitial-onAdLoaded")
                  mInterstitialAd = interstitialAd
                  mInterstitialAd?.let {
                      it.setFullScreenContentCallback(object : FullScreenContentCallback() {
                          // Clears the shown ad, which cannot be shown again, and preloads the
                          // next one with the same unit ID before telling the view.
                          override fun onAdDismissedFullScreenContent() {
                              LogUtils.d("------ads-----Interstitial-Ad dismissed fullscreen content.")
                              mInterstitialAd = null
                              initInterstitialAds(adUnitId)
                              mView.onInterstitialAdsClosed()
                          }

                          override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                              LogUtils.d("------ads-----Interstitial-Ad failed to show fullscreen content.")
                              // No reload starts here; the next showInterstitial call triggers
                              // one.
                              mInterstitialAd = null
                          }

                          override fun onAdImpression() {
                              LogUtils.d("------ads-----Interstitial-Ad recorded an impression.")
                          }

                          override fun onAdClicked() {
                              LogUtils.d("------ads-----Interstitial-Ad was clicked.")
                          }

                          override fun onAdShowedFullScreenContent() {
                              LogUtils.d("------ads-----Interstitial-Ad showed fullscreen content.")

                          }
                      })
                      }

                  }
            })
    }

    /**
     * When nothing is cached, this call shows nothing and only starts a load. The loaded ad can
     * then be shown by a later call.
     */
    fun showInterstitial(adUnitId: String) {
        if (mInterstitialAd != null){
            mInterstitialAd?.show(mContext.get() as BaseActivity)
        } else {
            LogUtils.d("------ads-----Interstitial----" + "The interstitial ad wasn't ready yet.")
            initInterstitialAds(adUnitId)
        }
    }

    fun pause() {
        adView?.pause()
    }

    fun resume() {
        adView?.resume()
    }

    /**
     * After this, any method that dereferences the context with !! will throw, so the helper must
     * not be reused.
     */
    override fun onDestory() {
        adView?.destroy()
        mContext.clear()
    }

}
