/*
 * Shows the page named by the url extra in a WebView inside a pull-to-refresh layout, under a
 * header titled from the title extra or else from page titles. The base class drives loading and
 * calls back into onH5ViewStart, onH5ViewError and changeTitle. Load errors cover the page with an
 * EmptyView whose click reloads, and page JavaScript can close the screen through onBack.
 */
package com.evnorix.appus.view.activity.common

import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dashen.utils.LogUtils
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseWebViewActivity
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.view.ui.refresh.HeadRefreshView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.activity_webview.*

@Suppress("DEPRECATION")
open class WebViewActivity : BaseWebViewActivity(), EmptyErrorClickListener {
    // Holds the title extra; once it is non-empty, changeTitle ignores page titles.
    private var mTitle: String? = ""
    var mEmptyView: EmptyView? = null

    override fun getLayoutId(): Int = R.layout.activity_webview

    override fun getWebView(): WebView {
        return web_view
    }

    override fun initView() {
        super.initView()
        setStatusBarBgFull(true)
        mEmptyView = EmptyView()
        mEmptyView?.addEmptyView(this, rl_webview_root)
        mEmptyView?.setDefaultPic("res:///${R.mipmap.ic_web_no_data}","res:///${R.mipmap.ic_web_error}","res:///${R.mipmap.ic_web_error}")

        sdv_head_right.visibility = View.GONE
        if (intent.extras != null) {
            mTitle = intent.extras?.getString("title", "")
            tv_head_title.text = mTitle
        } else {
            tv_head_title.text = ""
        }
        sdv_head_back.setOnClickListener {
            backOff()
        }
        initFresh()
    }

    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        reloadUrl()
    }

    // Start and error both stop the refresh spinner so a pull does not hang; an error shows the
    // empty view until the next start resets it.
    override fun onH5ViewError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        trl_webview?.finishRefreshing()

        mEmptyView?.setErrorView(this, "网页加载失败，请稍后重试", EmptyErrorType.Type.LOAD_ERROR)
    }

    override fun onH5ViewStart(view: WebView, url: String) {
        trl_webview?.finishRefreshing()
        mEmptyView?.resetNormalView()
    }


    fun initFresh() {
        val headerView = HeadRefreshView(this)
        trl_webview.setHeaderView(headerView)
        // Only pull-down refresh is used, and it reloads the current page rather than the original
        // url.
        trl_webview.setEnableLoadmore(false)
        trl_webview.setOverScrollRefreshShow(false)
        trl_webview.setEnableOverScroll(false)

        trl_webview.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                web_view.reload()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            }
        })
    }

    override fun initData() {
        super.initData()
        // Without extras the url is empty; with extras but no url key the template turns null into
        // the text "null".
        val url = if (intent.extras != null) "${intent.extras!!.getString("url")}" else ""
        LogUtils.d("----WebViewActivity--url>" + url)
        loadUrl(url)
    }

    // Example: opened with title "Help", the header stays "Help"; opened without one, each loaded
    // page's title replaces the header.
    override fun changeTitle(title: String?) {
        if (tv_head_title != null) {
            if (TextUtils.isEmpty(mTitle))
                tv_head_title.text = title
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sdv_head_back -> backOff()
            else -> {
            }
        }
    }

    /**
     * H5关闭的当前页面
     */
    @JavascriptInterface
    fun onBack() {
        // JavaScript interface methods are called off the UI thread, so the back step is posted to
        // it.
        runOnUiThread {
            backOff()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }


}
