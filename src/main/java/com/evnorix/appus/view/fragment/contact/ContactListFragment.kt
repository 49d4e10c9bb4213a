/*
 * Shows the user's contacts in a list with an index view, section-header decoration and
 * pull-to-refresh, and opens a contact's detail screen on click. initView must run first: it
 * creates the helper, empty view, adapter, index and refresh header. initData then asks for the
 * contact list with this fragment as the callback, and also requests the black list. On success
 * one list object is handed to the adapter, index view and decoration, and the contact count is
 * reported to the enclosing fragment or search activity. On failure or empty data the empty view
 * shows instead, and tapping it reloads.
 */
package com.evnorix.appus.view.fragment.contact

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dashen.utils.ScreenUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseFragment
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.ContactAllBean
import com.evnorix.appus.common.network.model.ContactBean
import com.evnorix.appus.common.network.request.BlackListRequest
import com.evnorix.appus.common.network.request.ContactListRequest
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.presenter.ContactHelper
import com.evnorix.appus.presenter.viewinter.ContactView
import com.evnorix.appus.view.activity.contact.ContactSearchActivity
import com.evnorix.appus.view.activity.contact.UserInfoActivity
import com.evnorix.appus.view.adapter.contact.ContactAdapter
import com.evnorix.appus.view.fragment.home.ContactFragment
import com.evnorix.appus.view.ui.index.AppSuspensionDecoration
import com.evnorix.appus.view.ui.refresh.HeadRefreshView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.fragment_contact_list.*

class ContactListFragment: BaseFragment(), ContactView, EmptyErrorClickListener {

    // Created in initView and released in onDestroy; calls use ?. because it is null before
    // initView runs.
    private var mHelper: ContactHelper? = null
    // Starts empty and is replaced with the response list on each success, so holders of the old
    // reference see new data only after setData passes it on.
    private var mList = ArrayList<ContactBean>()
    private var mBean: ContactAllBean? = null
    private var mAdapter: ContactAdapter? = null
    private var mDecoration: AppSuspensionDecoration? = null
    private var mEmptyView: EmptyView? = null

    override fun getLayoutView(): Int? {
        return R.layout.fragment_contact_list
    }

    override fun initView() {
        // Throws if the fragment is not attached to an activity.
        val ctx = activity!!
        mHelper = ContactHelper(ctx, this)
        mHelper?.initRxBus()

        mEmptyView = EmptyView()
        mEmptyView?.addEmptyView(ctx, rl_contact_list_root)

        val layoutManager = LinearLayoutManager(ctx)
        rv_contact_list.layoutManager = layoutManager
        mAdapter = ContactAdapter(this)
        rv_contact_list.adapter = mAdapter
        // The index view gets the same layout manager as the list, so it can move that list.
        initIndex(layoutManager)
        initFresh()
    }

    private fun initFresh() {
        val headerView = HeadRefreshView(activity as Context)
        trl_contact_list.setHeaderView(headerView)
        // Only pull-down refresh is active, so the empty onLoadMore is never reached.
        trl_contact_list.setEnableLoadmore(false)
        trl_contact_list.setOverScrollRefreshShow(false)
        trl_contact_list.setEnableOverScroll(false)
        trl_contact_list.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                initData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            }
        })
    }

    private fun initIndex(manager: LinearLayoutManager) {
        // The decoration gets mList while it is still empty; it receives the loaded list later
        // through setmDatas in setData.
        mDecoration = AppSuspensionDecoration(activity as Context, mList)
            .setColorTitleBg(resources.getColor(R.color.base_background))
            .setColorTitleFont(resources.getColor(R.color.color_text_important))
            .setmTitleHeight(ScreenUtils.dip2px(App.context, 32f))
        rv_contact_list.addItemDecoration(mDecoration as AppSuspensionDecoration)

        ib_contact_list.setmPressedShowTextView(tv_contact_list_hint)
            .setNeedRealIndex(false)
            .setmLayoutManager(manager)
    }

    override fun initData() {
        // Only this request passes the fragment as its callback, so it alone leads to
        // getContactListSuccess or getContactListError.
        mHelper?.getContactList(ContactListRequest(UserConstant.USER_ID), this)
        mHelper?.getBlackList(BlackListRequest(UserConstant.USER_ID))
    }

    override fun getContactListSuccess(bean: ContactAllBean?, msg: String) {
        // Refreshing stops on both success and error; ?. covers the view being gone when the reply
        // arrives.
        trl_contact_list?.finishRefreshing()
        // Stays 0 for a null or empty reply, so hosts show 0; a bean with contentNum 12 reports
        // 12.
        var number = 0
        if (bean == null || bean.listOptCutomerContent.isNullOrEmpty()) {
            mEmptyView?.setErrorView(this, activity!!.getString(R.string.no_data), EmptyErrorType.Type.NO_DATA)
        }else {
            mBean = bean
            // After this, mList and listOptCutomerContent are the same object, so all three
            // consumers in setData share one list.
            mList = bean.listOptCutomerContent
            setData()
            number = mBean!!.contentNum
            mEmptyView?.resetNormalView()
        }

        //是否刷新number
        if (parentFragment is ContactFragment) {
            // Both host checks run independently, so each matching host is updated.
            val parent = parentFragment as ContactFragment
            parent.refreshNumber(number)
        }
        if (activity is ContactSearchActivity) {
            val searchActivity = activity as ContactSearchActivity
            searchActivity.refreshNumber(number)
        }
    }

    override fun getContactListError(msg: String) {
        trl_contact_list?.finishRefreshing()
        mEmptyView?.setErrorView(this, msg, EmptyErrorType.Type.LOAD_ERROR)
    }

    // Every error type takes the same path: a full reload.
    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        initData()
    }

    private fun setData() {
        // invalidate redraws the index view with the new source data.
        ib_contact_list?.setmSourceDatas(mList)?.invalidate()

        mAdapter?.setData(mBean!!.listOptCutomerContent)
        mDecoration?.setmDatas(mList)
    }

    override fun onContactClick(position: Int, bean: ContactBean) {
        val bundle = Bundle()
        bundle.putLong("customerId", bean.customerId)
        // UserInfoActivity reads the contact id under the key "customerId".
        activity!!.startActivity(UserInfoActivity::class.java, bundle)
    }

    override fun contactUpdate() {
        // Reloads both the contact list and the black list.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        mHelper?.onDestory()
    }
}
