/*
 * Shows the user's blacklist in a pull-to-refresh list where each entry can be opened or removed,
 * and a removal can be undone. Loading goes through MineHelper, which answers through the MineView
 * callbacks getBlackListSuccess or getBlackListError. Both callbacks stop the refresh spinner and
 * switch the EmptyView between its no-data, error and normal states. A completed removal, an undo
 * and a tap on the empty or error view each call initData, so the list is reloaded from the server
 * rather than edited in place. initView creates mHelper and mEmptyView, and later calls reach them
 * only through safe calls, so a call before initView does nothing.
 */
package com.evnorix.appus.view.activity.mine

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.entity.BlackUser
import com.evnorix.appus.common.network.request.BlackListRequest
import com.evnorix.appus.common.network.request.DoBlacklistRequest
import com.evnorix.appus.common.network.request.RemoveBlackRequest
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.presenter.MineHelper
import com.evnorix.appus.presenter.viewinter.MineView
import com.evnorix.appus.view.activity.contact.UserInfoActivity
import com.evnorix.appus.view.adapter.mine.BlackListAdapter
import com.evnorix.appus.view.ui.refresh.HeadRefreshView
import com.google.android.material.snackbar.Snackbar
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

import java.util.ArrayList

/**
 * 功能：黑名单
 */
class BlackListActivity : BaseActivity(), MineView, EmptyErrorClickListener {
    /**
     * The no-data and load-error states retry the same way, by reloading the whole list, so the
     * type argument is not read.
     */
    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        initData()
    }



    private var mHelper: MineHelper? = null
    /**
     * Holds the last non-empty list from the server; each successful load replaces it rather than
     * merging into it.
     */
    private var mList = arrayListOf<BlackUser>()
    private var mAdapter: BlackListAdapter? = null
    private var mEmptyView: EmptyView? = null



    override fun initView() {
        setStatusBarBgFull()

        mHelper = MineHelper(this, this)

        // The empty and error overlay is attached to the rl_empty_black_list container, which is
        // also the anchor for the removal snackbar.
        mEmptyView = EmptyView().apply { addEmptyView(this@BlackListActivity, findViewById<RelativeLayout>(R.id.rl_empty_black_list)) }

        findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.mine_blacklist)
        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rv_black_list).layoutManager = LinearLayoutManager(this)
        mAdapter = BlackListAdapter(this)
        findViewById<RecyclerView>(R.id.rv_black_list).adapter = mAdapter

        initFresh()
    }

    override fun initData() {
        // Asks for the signed-in user's blacklist; the answer arrives later in getBlackListSuccess
        // or getBlackListError.
        mHelper?.getBlackList(BlackListRequest(UserConstant.USER_ID))

    }

    //回调黑名单
    override fun getBlackListSuccess(list: ArrayList<BlackUser>?, msg: String) {
        // Stops the pull-to-refresh spinner whether the load was started by a pull or by a direct
        // initData call.
        findViewById<TwinklingRefreshLayout>(R.id.trl_black_list)?.finishRefreshing()
        // A null list and an empty list are treated alike and show the no-data view, which retries
        // when tapped.
        if (list == null || list.size == 0){
            mEmptyView?.setErrorView(
                this,
                getString(R.string.no_data),
                EmptyErrorType.Type.NO_DATA
            )
        }else{
            mEmptyView?.resetNormalView()

            // The adapter gets the same list object that mList now refers to.
            mList = list
            mAdapter?.setData(list)
        }
    }

    //回调黑名单
    override fun getBlackListError(msg: String) {
        findViewById<TwinklingRefreshLayout>(R.id.trl_black_list)?.finishRefreshing()
        // The server message is shown as it is in the error view, and tapping it retries through
        // setOnClickEmptyErrorListener.
        mEmptyView?.setErrorView(
            this,
            msg,
            EmptyErrorType.Type.LOAD_ERROR
        )
    }



    //设置下拉刷新效果
    private fun initFresh() {
        val headerView = HeadRefreshView(this)
        findViewById<TwinklingRefreshLayout>(R.id.trl_black_list).setHeaderView(headerView)
        // Only pull-down refresh is used; load-more and overscroll are off, which is why
        // onLoadMore is empty.
        findViewById<TwinklingRefreshLayout>(R.id.trl_black_list).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.trl_black_list).setOverScrollRefreshShow(false)
        findViewById<TwinklingRefreshLayout>(R.id.trl_black_list).setEnableOverScroll(false)
        findViewById<TwinklingRefreshLayout>(R.id.trl_black_list).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                initData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {

            }
        })
    }

    override fun onClick(v: View) {
        // super.onClick runs first so any click handling in BaseActivity still happens before the
        // back button is checked.
        super.onClick(v)
        when (v.id) {
            R.id.sdv_head_back -> {
                onBackPressed()
            }

        }
    }

    //点击某个黑名单item回调
    override fun onBlackClick(position: Int, bean: BlackUser) {
        val data = Bundle()
        // The tapped user's id is passed as a Long under the key customerId.
        data.putLong("customerId", bean.customerId)
        startActivity(UserInfoActivity::class.java, data)
    }

    ///点击移除黑名单回调
    override fun onBlackRemove(position: Int, bean: BlackUser) {
        // The bean is handed to the helper along with the request so that removeBlackSuccess can
        // name the user in its snackbar.
        mHelper?.removeBlack(RemoveBlackRequest(UserConstant.USER_ID, bean.customerId), bean)
    }

    //移除黑名单成功
    override fun removeBlackSuccess(bean: BlackUser) {
        //刷新列表
        initData()

        //从黑名单移除
        val removeBlack = Snackbar.make(findViewById(R.id.rl_empty_black_list), bean.customerName + getString(R.string.black_remove_gone), Snackbar.LENGTH_LONG).apply {
            // The undo action re-adds the same customerId through joinBlackList, and
            // joinBlackListSuccess then reloads the list.
            setAction(
                getString(R.string.revocation)
            ) {
                mHelper?.joinBlackList(DoBlacklistRequest(UserConstant.USER_ID, bean.customerId))
            }
        }
        removeBlack.show() // 一定不要忘记show了
    }

    //拉黑名单成功回调
    override fun joinBlackListSuccess() {
        // Reloading after an undo makes the re-added user appear in the list again.
        initData()
    }

    override fun onDestroy() {
        // Lets the helper clean up before the activity itself is destroyed.
        mHelper?.onDestory()
        super.onDestroy()

    }

    override fun getLayoutId(): Int = R.layout.activity_black_list
}
