/*
 * Prepares the subclass's WebView in initView. It turns on JavaScript and DOM storage, exposes the
 * activity itself to page scripts, and forwards page starts, load errors and titles to the open
 * hooks that subclasses override. loadUrl, reloadUrl and backOff act on whatever getWebView()
 * returns, so it has to return the same WebView that initView configured.
 */
package com.evnorix.appus.base

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Sets up the page's WebView; pages call the subclass's @JavascriptInterface methods through the
 * JS object named JS_NAME.
 */
abstract class BaseWebViewActivity : BaseActivity() {

    companion object {
        const val JS_NAME = "appus"
    }

    abstract fun getWebView(): WebView

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        val webView = getWebView()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The exposed object is the activity, so every public @JavascriptInterface method on the
        // subclass is callable from page script under JS_NAME.
        webView.addJavascriptInterface(this, JS_NAME)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A null url reaches the hook as an empty string, and a null description or
                // failingUrl does the same below.
                onH5ViewStart(view, url ?: "")
            }

            @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                onH5ViewError(view, errorCode, description ?: "", failingUrl ?: "")
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                // Called whenever the page reports a title; the title may be null.
                changeTitle(title)
            }
        }
    }

    override fun initData() {}

    fun loadUrl(url: String) {
        getWebView().loadUrl(url)
    }

    fun reloadUrl() {
        getWebView().reload()
    }

    /**
     * Goes back in the page history, or closes the screen when there is none.
     */
    fun backOff() {
        if (getWebView().canGoBack()) getWebView().goBack() else finish()
    }

    open fun onH5ViewError(view: WebView, errorCode: Int, description: String, failingUrl: String) {}

    open fun onH5ViewStart(view: WebView, url: String) {}

    open fun changeTitle(title: String?) {}
}
