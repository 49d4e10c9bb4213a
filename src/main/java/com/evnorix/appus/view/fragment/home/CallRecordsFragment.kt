/*
 * Shows the call history list on a home tab, with pull-to-refresh, an empty/error placeholder,
 * top-bar buttons and a dial pad. initView builds the two helpers, the placeholder, the adapter
 * and the refresh layout. initData then passes the fragment to
 * DBUtils.getAllCallHistoryStatistics. The CallView callbacks getCallListSuccess and
 * getCallListError stop the refresh header and either fill the adapter or show the placeholder.
 * Record taps go to CallHelper, long presses to ContactHelper's delete popup and detail taps to
 * UserInfoActivity; onDestroy releases both helpers.
 */
package com.evnorix.appus.view.fragment.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseFragment
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.DBUtils
import com.evnorix.appus.common.db.entity.CallHistory
import com.evnorix.appus.common.network.model.MsgStatusBean
import com.evnorix.appus.common.network.request.CheckByFreeflyNoRequest
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.common.utils.other.SharedPreferencesUtils
import com.evnorix.appus.presenter.CallHelper
import com.evnorix.appus.presenter.ContactHelper
import com.evnorix.appus.presenter.viewinter.CallView
import com.evnorix.appus.presenter.viewinter.ContactView
import com.evnorix.appus.view.activity.contact.UserInfoActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.activity.msg.MsgCenterActivity
import com.evnorix.appus.view.adapter.call.CallRecordsAdapter
import com.evnorix.appus.view.ui.refresh.HeadRefreshView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class CallRecordsFragment : BaseFragment(), ContactView, EmptyErrorClickListener, CallView {

    private var mEmptyView: EmptyView? = null
    private var mHelper: ContactHelper? = null
    private var mCallHelper: CallHelper? = null
    /**
     * Replaced only by a non-empty result, and the adapter is given that same list instance.
     */
    private var mList: ArrayList<CallHistory> = ArrayList()
    private var mAdapter: CallRecordsAdapter? = null

    /**
     * Placeholder text for an empty list, chosen once in initView: the welcome hint on a first
     * launch, otherwise the no_data string.
     */
    private var mEmptyContent: String = ""

    override fun getLayoutView(): Int? {
        return R.layout.fragment_call_records
    }

    override fun initView() {
        // The !! throws if the fragment has no host activity; inside the block, it is that
        // activity, used as the context for the helpers, the placeholder and the layout manager.
        mActivity!!.let { it ->
            requireView().findViewById<TextView>(R.id.tv_main_title).text = getString(R.string.title_call_records)
            requireView().findViewById<RelativeLayout>(R.id.rl_main_top_msg).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view_main_top_left).visibility = View.VISIBLE

            //监听初始化..只获取一次界面
            mHelper = ContactHelper(it, this).apply {
                // initRxBus is called once, here, matching the note that listeners are set up only
                // once.
                this?.initRxBus()
            }
            mCallHelper = CallHelper(it, this)
            //空白页
            mEmptyView = EmptyView().apply {
                this?.addEmptyView(it, requireView().findViewById<RelativeLayout>(R.id.rl_empty_call_records))
            }
            // The first-launch branch swaps in the welcome, error and network pictures, stores
            // is_first as false and calls resetLogin. UserConstant.IS_FIRST itself is not changed
            // here.
            if (UserConstant.IS_FIRST) {
                //设置首次进入图片..
                mEmptyView?.run {
                    setDefaultPic("res:///${R.mipmap.ic_empty_welcome}", "res:///${R.mipmap.ic_empty_error}", "res:///${R.mipmap.ic_empty_network}")
                }
                SharedPreferencesUtils.put(App.context, "is_first", false)
                mApp?.resetLogin()
                mEmptyContent = it.getString(R.string.records_welcome_hint)
            } else {
                mEmptyContent = it.getString(R.string.no_data)
            }
            val layoutManager = LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(R.id.rv_records_call).layoutManager = layoutManager
            mAdapter = CallRecordsAdapter(this)
            requireView().findViewById<RecyclerView>(R.id.rv_records_call).adapter = mAdapter
            // Must run after the layout exists, because initFresh looks up trl_records_call
            // through requireView.
            initFresh()

            // The fragment is the listener for all five buttons, and onClick dispatches on the
            // view id.
            requireView().findViewById<ImageView>(R.id.sdv_main_world).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.sdv_main_scan).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.iv_records_call).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.sdv_main_msg).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.sdv_main_share).setOnClickListener(this)
        }
    }

    override fun initData() {
        // Each call reloads the full list. It serves the first load, pull-to-refresh and the
        // placeholder's retry.
        DBUtils.getAllCallHistoryStatistics(this)
    }

    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        // Both placeholder types, NO_DATA and LOAD_ERROR, retry with the same full reload.
        initData()
    }


    private fun initFresh() {
        val headerView = HeadRefreshView(mActivity)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_records_call).setHeaderView(headerView)
        // Only pull-down refresh stays enabled; load-more and overscroll are turned off, so the
        // empty onLoadMore is never needed.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_records_call).setEnableLoadmore(false)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_records_call).setOverScrollRefreshShow(false)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_records_call).setEnableOverScroll(false)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_records_call).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                initData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {

            }
        })
    }

    override fun onClick(v: View) {
        // super.onClick runs first; ids not matched below get no further handling here.
        super.onClick(v)

        when (v.id) {
            //拨号盘的显示..
            R.id.iv_records_call -> {
                // Shows the dial pad; hideDial is the counterpart that sets it back to GONE.
                requireView().findViewById<RelativeLayout>(R.id.rl_dial).visibility = View.VISIBLE
            }
            R.id.sdv_main_scan -> {
                (mActivity as MainActivity).jumpScanView()
            }
            R.id.sdv_main_world -> {
                (mActivity as MainActivity).jumpGlobalView()
            }
            //消息
            R.id.sdv_main_msg -> {
                mActivity?.startActivity(MsgCenterActivity::class.java)
            }
            //分享
            R.id.sdv_main_share -> {
                // The !! throws if the fragment has been detached from its activity.
                mHelper?.showShare(mActivity!!)
            }
        }
    }

    /**
     * 隐藏拨号盘
     */
    fun hideDial() {
        // requireView throws IllegalStateException if called before the view is created or after
        // it is destroyed.
        requireView().findViewById<RelativeLayout>(R.id.rl_dial).visibility = View.GONE
    }

    override fun getCallListSuccess(list: ArrayList<CallHistory>, msg: String) {
        // The refresh header is closed first on both outcomes, so a pull never stays stuck open.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_records_call)?.finishRefreshing()
        // For an empty list, neither mList nor the adapter is updated. Only the placeholder
        // appears, showing mEmptyContent with the NO_DATA type.
        if (list.size > 0) {
            this.mList = list
            mAdapter?.setData(list)
            mEmptyView?.resetNormalView()
        } else {
            //设置数据为空的时候 可以设置
            mEmptyView?.run {
                this.setErrorView(this@CallRecordsFragment, mEmptyContent, EmptyErrorType.Type.NO_DATA)
            }
        }
    }

    override fun getCallListError(msg: String) {
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_records_call)?.finishRefreshing()
        mEmptyView?.run {
            // The failure message becomes the placeholder text. Tapping it reaches
            // setOnClickEmptyErrorListener, which reloads.
            setErrorView(this@CallRecordsFragment, msg, EmptyErrorType.Type.LOAD_ERROR)
        }
    }


    override fun onRecordsClick(position: Int, bean: CallHistory) {
        // A tap does not dial directly; instead it sends a lookup for the record's freeflyNo
        // through CallHelper.
        mCallHelper?.checkByFreeflyNo(CheckByFreeflyNoRequest(bean.freeflyNo))
    }

    override fun onRecordsLongClick(position: Int, bean: CallHistory, view: View) {
        // The delete popup is anchored to the pressed row view and receives the record's number
        // and customer name.
        mHelper?.initDeletRecordsPoPup(view, bean.freeflyNo, bean.customerName)
    }

    override fun onRecordsDetailsClick(position: Int, bean: CallHistory) {
        var bundle = Bundle()
        // UserInfoActivity receives the id as a Long under the key customerId.
        bundle.putLong("customerId", bean.customerId)
        mActivity?.startActivity(UserInfoActivity::class.java, bundle)
    }

    override fun getMsgStatusSuccess(bean: MsgStatusBean) {
        // The unread dot shows only when isLatestNews equals 1; any other value hides it.
        if (bean.isLatestNews == 1) {
            requireView().findViewById<ImageView>(R.id.iv_main_msg_status).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_main_msg_status).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both helpers are released, including ContactHelper, whose RxBus was set up in initView.
        mCallHelper?.onDestory()
        mHelper?.onDestory()
    }
}
