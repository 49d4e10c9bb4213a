/*
 * Shows the current user's message list, page by page, with pull-to-refresh and load-more, and
 * opens a message's link in a web view when it is tapped. initView builds the header, the refresh
 * layout, the empty view and the adapter. The refresh listener and the empty view's retry both
 * call initData, which asks MsgHelper for the page held in mPage. Results come back through
 * getMsgListSuccess or getMsgListError, which stop the matching refresh animation, replace or
 * extend mList, and step mPage back when a load-more returns nothing or fails.
 */
package com.evnorix.appus.view.activity.msg

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dashen.utils.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.MsgBean
import com.evnorix.appus.common.network.request.MsgListRequest
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.MsgHelper
import com.evnorix.appus.presenter.viewinter.MsgView
import com.evnorix.appus.view.activity.common.WebViewActivity
import com.evnorix.appus.view.adapter.msg.MsgAdapter
import com.evnorix.appus.view.ui.refresh.BottomRefreshView
import com.evnorix.appus.view.ui.refresh.HeadRefreshView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * 消息中心
 */
class MsgCenterActivity : BaseActivity(), MsgView,EmptyErrorClickListener {

    /**
     * Zero-based page index sent with every request; 0 means a fresh load and anything above it
     * means load-more.
     */
    private var mPage: Int = 0

    /**
     * Backing list handed to the adapter: page 0 replaces it and later pages are appended to it.
     */
    private var mList = ArrayList<MsgBean>()

    private lateinit var mHelper: MsgHelper

    private lateinit var mAdapter: MsgAdapter

    private lateinit var mEmptyView: EmptyView

    override fun getLayoutId(): Int {
        return R.layout.activity_msg_center
    }

    override fun initView() {
        setStatusBarBgFull()

        findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.msg_center_title)
        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)

        // The activity is passed for both parameters; as the MsgView it receives the list
        // callbacks below.
        mHelper = MsgHelper(this,this)

        initFresh()

        mEmptyView = EmptyView()
        // As the EmptyErrorClickListener, the activity gets retry clicks from this view in
        // setOnClickEmptyErrorListener.
        mEmptyView.addEmptyView(this, findViewById<RelativeLayout>(R.id.rl_empty_msg_center))

        mAdapter = MsgAdapter(this, this)
        findViewById<RecyclerView>(R.id.rv_msg_center).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_msg_center).adapter = mAdapter

    }

    private fun initFresh() {
        val headView = HeadRefreshView(this)
        findViewById<TwinklingRefreshLayout>(R.id.trl_msg_center).setHeaderView(headView)
        val bottomView = BottomRefreshView(this)
        findViewById<TwinklingRefreshLayout>(R.id.trl_msg_center).setBottomView(bottomView)

        findViewById<TwinklingRefreshLayout>(R.id.trl_msg_center).setOverScrollRefreshShow(false)
        findViewById<TwinklingRefreshLayout>(R.id.trl_msg_center).setEnableOverScroll(false)
        findViewById<TwinklingRefreshLayout>(R.id.trl_msg_center).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                // Pull-down starts again from page 0, so the success path replaces mList instead
                // of appending to it.
                mPage = 0
                initData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                // The page is advanced before the request is sent; the callbacks step it back if
                // that page turns out empty or fails.
                mPage += 1
                initData()
            }
        })
    }

    /**
     * Sends whatever page mPage holds for UserConstant.USER_ID, so callers set mPage before
     * calling this.
     */
    override fun initData() {
        mHelper.getMsgList(MsgListRequest(UserConstant.USER_ID, mPage))
    }

    /**
     * The error view is only shown while mPage is 0, so a retry reloads the first page.
     */
    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        initData()
    }

    override fun getMsgListSuccess(list: ArrayList<MsgBean>?, msg: String) {
        // The request came from load-more when mPage is above 0, so that animation is the one to
        // finish.
        if (mPage > 0) {
            findViewById<TwinklingRefreshLayout>(R.id.trl_msg_center)?.finishLoadmore()
        } else {
            findViewById<TwinklingRefreshLayout>(R.id.trl_msg_center)?.finishRefreshing()
            // Only a successful first-page load posts event 312 with true on the RxBus.
            RxBus.getInstance().post(MessageEvent(312, true))
        }
        // A null list and an empty list are handled the same way.
        if (list != null && list.size != 0) {
            mEmptyView.resetNormalView()
            if (mPage > 0) {
                mList.addAll(list)
            } else {
                // Page 0 swaps in the returned list object itself, so later pages are appended to
                // that same list.
                mList = list
            }
            mAdapter.setData(mList)
        } else {
            if (mPage == 0) {
                mEmptyView.setErrorView(this, getString(R.string.no_data), EmptyErrorType.Type.NO_DATA)
            } else {
                // A load-more that returns nothing steps back: if mPage went from 2 to 3 and page
                // 3 is empty, mPage is 2 again and the next pull asks for 3 once more.
                mPage--
                ToastUtils.showToast(App.context, getString(R.string.load_no_more_data))
            }
        }
    }

    override fun getMsgListError(msg: String) {
        // A failed load-more keeps the items already shown and rolls the page back; a failed first
        // page shows the server message in the error view.
        if (mPage > 0) {
            findViewById<TwinklingRefreshLayout>(R.id.trl_msg_center)?.finishLoadmore()
            mPage--
        } else {
            findViewById<TwinklingRefreshLayout>(R.id.trl_msg_center)?.finishRefreshing()
            mEmptyView.setErrorView(this, msg, EmptyErrorType.Type.LOAD_ERROR)
        }

    }

    override fun onMsgItemClick(position: Int, bean: MsgBean) {
        // Items with an empty messageUrl do nothing when tapped; the others pass their url and
        // title to WebViewActivity.
        if (bean.messageUrl.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString("url", bean.messageUrl)
            bundle.putString("title", bean.title)
            startActivity(WebViewActivity::class.java, bundle)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The helper is released after super.onDestroy has run.
        mHelper.onDestory()
    }
}
