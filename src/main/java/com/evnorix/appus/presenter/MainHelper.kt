/*
 * Presenter for the main screen, built on MineHelper and sharing a weakly held context with it. It
 * fits icons into the main tab bar and listens on RxBus for MessageEvent tags, which it sends to
 * the view or to MainActivity. It also runs a two-press exit. initRxBus must run before any events
 * can arrive, and onDestory stops the subscription and drops the context.
 */
package com.evnorix.appus.presenter

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dashen.utils.LogUtils
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.common.utils.other.ActivityManagerUtils
import com.evnorix.appus.common.utils.other.SimpleSubscriber
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.viewinter.MainView
import com.evnorix.appus.view.activity.main.MainActivity
import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import java.lang.ref.WeakReference
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainHelper(context: Context, private val mView: MainView) : MineHelper(context, mView) {

    /**
     * Held weakly so this helper does not keep the screen's Context alive. After onDestory clears
     * it, get() returns null.
     */
    private val mContext: WeakReference<Context> = WeakReference(context)

    override fun getMView(): MainView {
        return mView
    }

    override fun onCreate() {

    }

    /**
     * For each of the three drawables, inflates tab_customview and sets it as the custom view of
     * the tab at the same index. A null TabLayout or a missing tab is passed over by the safe
     * calls.
     */
    fun initTabView(tl_main_tab: TabLayout?) {
        var tabs = ArrayList<Int>()
        tabs.add(R.drawable.selector_navbar1)
        tabs.add(R.drawable.selector_navbar2)
        tabs.add(R.drawable.selector_navbar3)
        // Covers indexes 0 to 2, one for each drawable.
        for (i in 0..tabs.size - 1) {
            var view_tab = View.inflate(mContext.get(), R.layout.tab_customview, null)
            tl_main_tab?.getTabAt(i)?.customView = view_tab
            var iv_tab: ImageView? = view_tab?.findViewById(R.id.iv_main_tab_navbar)
            iv_tab?.setImageResource(tabs.get(i))
            // Only on API levels below LOLLIPOP (21) is the tab root given a transparent
            // background.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) view_tab?.findViewById<LinearLayout>(R.id.root_tab)?.setBackgroundResource(R.color.base_transparent)
        }
    }

    private var mSub: Subscription? = null
    override fun initRxBus() {
        // Work is subscribed on the io scheduler and results are observed on the main thread, so
        // onNext can touch views.
        mSub = RxBus.getInstance().toObservable(MessageEvent::class.java).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleSubscriber<MessageEvent>() {

                    override fun onNext(messageEvent: MessageEvent) {
                        // Only tags 255 and 351 are acted on; any other tag is ignored.
                        when (messageEvent.tag) {
                            255 -> mView.callEndByMy()
                            351 -> {
                                // The check is false when the context is gone or is not a
                                // MainActivity, so the tab change is skipped.
                                if (mContext?.get() is MainActivity) {
                                    (mContext?.get() as MainActivity).changeTab(1)
                                }
                            }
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
        mSub?.unsubscribe()
        mContext.clear()
    }

    /**
     * Starts at 0, so the first call always shows the toast, because the current time is far more
     * than 2000 ms past 0.
     */
    private var exitTime = 0L
    fun Exit():Boolean{
        // Example: a call at 10000 ms stores 10000. A call at 11500 gives a gap of 1500, which
        // exits. A call at 12500 would instead toast again and reset the stored time.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showToast(App.context, R.string.main_text_twice)
            exitTime = System.currentTimeMillis();
        } else {
            LogUtils.d("=================退出应用==================")
            MobclickAgent.onKillProcess(mContext.get())
            // The non-null assertion needs the context to still be held at this point.
            ActivityManagerUtils.getInstance().AppExit(mContext.get() !!)
        }
        // Returns true in both branches.
        return true
    }
}
