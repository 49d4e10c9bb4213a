/*
 * Manages an overlay layout placed inside a RelativeLayout and switches it between a loading
 * state, an error state with picture and message, and hidden. addEmptyView must run first, because
 * it stores the inflated view in mView. Every other method reaches the child views through mView
 * and does nothing while mView is null. setErrorView fills in the message and picks one of three
 * picture URIs by type. Clicking the error area switches back to loading and passes that type to
 * the listener.
 */
package com.evnorix.appus.common.utils.emptyview

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R

class EmptyView {
    private var mView: View? = null
    var mNoDataPic = "res:///${R.mipmap.ic_empty_data}"
    var mLoadErrorPic = "res:///${R.mipmap.ic_empty_error}"
    var mNoNetworkPic = "res:///${R.mipmap.ic_empty_network}"

    /*
     * 装载空布局到rl中
     */
    fun addEmptyView(context: Context, rl: RelativeLayout, gifPic: String = "") {
        // The view is inflated without a parent, so the MATCH_PARENT params below set its size; a
        // second call replaces mView but leaves the earlier view inside rl.
        this.mView = View.inflate(context, R.layout.empty_error_view, null)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rl.addView(this.mView, params)
        // With an empty gifPic (the default), the loading widgets stay as the layout defines them.
        if (!TextUtils.isEmpty(gifPic)) {
            setGifLoading(gifPic)
        }
    }

    fun setErrorView(listener: EmptyErrorClickListener, reminders: String, type: EmptyErrorType.Type) {
        setErrorView(listener, reminders, type, mNoDataPic, mLoadErrorPic, mNoNetworkPic)
    }

    /**
     * 设置错误显示
     *
     * @param listener  空布局点击处理的监听
     * @param reminders 错误提示
     * @param type      错误类型
     * @param noDataPic 无数据时显示的图片
     */
    fun setErrorView(listener: EmptyErrorClickListener, reminders: String, type: EmptyErrorType.Type,
                     noDataPic: String, loadErrorPic: String, noNetworkPic: String) {
        if (this.mView != null) {
            // Html.fromHtml lets reminders carry simple markup such as bold text or line breaks.
            this.mView?.findViewById<TextView>(R.id.tv_error_dec)?.text = Html.fromHtml(reminders)
            this.mView?.findViewById<RelativeLayout>(R.id.rl_empty_root)?.visibility = View.VISIBLE
            this.mView?.findViewById<LinearLayout>(R.id.ll_empty_loading)?.visibility = View.GONE
            this.mView?.findViewById<LinearLayout>(R.id.ll_empty_error)?.visibility = View.VISIBLE
            // Only the picture depends on type; the message and click handling are the same for
            // all three cases.
            when (type) {
                EmptyErrorType.Type.NO_DATA -> this.mView?.findViewById<SimpleDraweeView>(R.id.sdv_error_pic)?.setImageURI(noDataPic)
                EmptyErrorType.Type.LOAD_ERROR -> this.mView?.findViewById<SimpleDraweeView>(R.id.sdv_error_pic)?.setImageURI(loadErrorPic)
                EmptyErrorType.Type.NO_NETWORK -> this.mView?.findViewById<SimpleDraweeView>(R.id.sdv_error_pic)?.setImageURI(noNetworkPic)
            }
            // setOnClickListener replaces the handler from any earlier call, so a click always
            // reports the type from the latest call.
            this.mView?.findViewById<LinearLayout>(R.id.ll_empty_error)?.setOnClickListener {
                //点击后将空布局改为加载中
                showLoadingView()
                listener.setOnClickEmptyErrorListener(type)
            }
        }
    }

    fun setDefaultPic(noDataPic: String, loadErrorPic: String, noNetworkPic: String) {
        this.mLoadErrorPic = loadErrorPic
        this.mNoDataPic = noDataPic
        this.mNoNetworkPic = noNetworkPic
    }

    /**
     * Replaces the ProgressBar with an auto-playing animated image loaded from gifPic; this only
     * takes effect after addEmptyView has set mView.
     */
    fun setGifLoading(gifPic: String) {
        val controller = Fresco.newDraweeControllerBuilder()
                .setUri(gifPic)
                .setAutoPlayAnimations(true)
                .build()
        this.mView?.findViewById<SimpleDraweeView>(R.id.sdv_empty_loading)?.controller = controller
        this.mView?.findViewById<SimpleDraweeView>(R.id.sdv_empty_loading)?.visibility = View.VISIBLE
        this.mView?.findViewById<ProgressBar>(R.id.pb_empty_loading)?.visibility = View.GONE
    }

    /**
     * 显示加载中布局并隐藏错误布局，用于重新加载时
     */
    fun showLoadingView() {
        if (this.mView != null) {
            this.mView?.findViewById<RelativeLayout>(R.id.rl_empty_root)?.visibility = View.VISIBLE
            this.mView?.findViewById<LinearLayout>(R.id.ll_empty_error)?.visibility = View.GONE
            this.mView?.findViewById<LinearLayout>(R.id.ll_empty_loading)?.visibility = View.VISIBLE
        }
    }

    /**
     * 将所有的空布局隐藏（加载成功时）
     */
    fun resetNormalView() {
        if (this.mView != null) {
            this.mView?.findViewById<RelativeLayout>(R.id.rl_empty_root)?.visibility = View.GONE
            this.mView?.findViewById<LinearLayout>(R.id.ll_empty_error)?.visibility = View.GONE
            // The loading section is set visible inside the hidden root, so this method does not
            // hide it.
            this.mView?.findViewById<LinearLayout>(R.id.ll_empty_loading)?.visibility = View.VISIBLE
        }
    }

    /*
     * 设置空布局的背景颜色
     */
    fun setBackground(resId: Int) {
        // resId is a drawable or color resource id, not a raw color value.
        this.mView?.findViewById<RelativeLayout>(R.id.rl_empty_root)?.setBackgroundResource(resId)
    }

    /*
     * 在错误页面展示一个按钮
     */
    fun showBtn(btnName: String, listener: EmptyView.NoDataBtnClickListener) {
        this.mView?.findViewById<Button>(R.id.btn_no_data)?.text = btnName
        this.mView?.findViewById<Button>(R.id.btn_no_data)?.visibility = View.VISIBLE
        // Each call overwrites the button's text and click handler.
        this.mView?.findViewById<Button>(R.id.btn_no_data)?.setOnClickListener { listener.onButtonClick() }
    }


    /**
     * onButtonClick has an empty default body, so implementers may leave it out.
     */
    interface NoDataBtnClickListener {
        fun onButtonClick() {}
    }

}
