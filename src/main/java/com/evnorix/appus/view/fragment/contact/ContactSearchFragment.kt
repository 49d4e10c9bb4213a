/*
 * Searches contacts by a keyword and shows the matches in a list with pull-to-refresh and an
 * empty/error panel. refreshKeyword stores the keyword and calls initData, which passes the
 * keyword and this fragment as callback to DBUtils.searchContactUser. The answer arrives through
 * the ContactView methods getContactListSuccess or getContactListError. Success fills the adapter
 * and the result-count text. An empty result or an error shows the EmptyView instead, and its
 * click re-runs the same search, as a pull does. Tapping a row opens UserInfoActivity for that
 * contact's customerId.
 */
package com.evnorix.appus.view.fragment.contact

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evnorix.appus.R
import com.evnorix.appus.base.BaseFragment
import com.evnorix.appus.common.db.DBUtils
import com.evnorix.appus.common.network.model.ContactAllBean
import com.evnorix.appus.common.network.model.ContactBean
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.presenter.ContactHelper
import com.evnorix.appus.presenter.viewinter.ContactView
import com.evnorix.appus.view.activity.contact.UserInfoActivity
import com.evnorix.appus.view.adapter.contact.ContactAdapter
import com.evnorix.appus.view.ui.refresh.HeadRefreshView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class ContactSearchFragment: BaseFragment(), ContactView, EmptyErrorClickListener {

    private var mAdapter: ContactAdapter? = null

    private var mList = ArrayList<ContactBean>()

    private var mBean: ContactAllBean? = null

    private var mEmptyView: EmptyView? = null

    /**
     * Empty until refreshKeyword sets it. Pull refresh and retry clicks search with whatever value
     * is stored here.
     */
    private var mKeyword = ""

    private var mHelper: ContactHelper? =null

    override fun getLayoutView(): Int? {
        return R.layout.fragment_contact_search
    }

    override fun initView() {
        // The helper is built with the host activity and released in onDestroy through onDestory.
        mHelper = ContactHelper(activity!!, this)
        mEmptyView = EmptyView()
        // The panel lives in rl_contact_search_empty. setErrorView and resetNormalView switch
        // between it and the list.
        mEmptyView?.addEmptyView(
            activity!!,
            requireView().findViewById(R.id.rl_contact_search_empty)
        )
        val layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.rv_contact_search).layoutManager =
            layoutManager
        mAdapter = ContactAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rv_contact_search).adapter =
            mAdapter

        initFresh()
    }

    private fun initFresh() {
        val headerView = HeadRefreshView(activity!!)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_contact_search)
            .setHeaderView(headerView)
        // Load-more and overscroll are turned off, so only the pull-down header starts a reload.
        // onLoadMore accordingly has no body.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_contact_search).setEnableLoadmore(
            false
        )
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_contact_search).setOverScrollRefreshShow(
            false
        )
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_contact_search).setEnableOverScroll(
            false
        )
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_contact_search)
            .setOnRefreshListener(object : RefreshListenerAdapter() {

                override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                    // A pull repeats the search with the current keyword. Both callbacks call
                    // finishRefreshing to stop the header.
                    initData()
                }

                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {

                }
            })
    }

    override fun initData() {
        DBUtils.searchContactUser(mKeyword, this)
    }

    override fun getContactListSuccess(bean: ContactAllBean?, msg: String) {
        // A result that beats the fragment's view is dropped; initData repeats the query then.
        if (view == null) return
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_contact_search)?.finishRefreshing()
        // Stays 0 on the empty path, so the count text then shows 0 matches.
        var num = 0
        // A null bean and a bean with an empty list are treated alike and show the NO_DATA panel.
        if (bean == null || bean.listOptCutomerContent.isEmpty()) {
            mEmptyView?.setErrorView(
                this,
                activity!!.getString(R.string.no_data),
                EmptyErrorType.Type.NO_DATA
            )
        } else {
            // The count shown comes from contentNum reported by the bean, not from the list's
            // size.
            num = bean.contentNum
            mList = bean.listOptCutomerContent
            mBean = bean
            // The keyword goes to the adapter along with the rows of this result.
            mAdapter?.setData(bean.listOptCutomerContent, mKeyword)
            mEmptyView?.resetNormalView()
        }
        // the "xxx" placeholder in the string resource takes the result count
        requireView().findViewById<TextView>(R.id.tv_contact_search_num)
            ?.setText(
                activity!!.getString(R.string.contact_search_number).replace(
                    "xxx",
                    num.toString()
                )
            )
    }

    override fun getContactListError(msg: String) {
        // The list keeps whatever rows it showed before. The panel shows the error message as a
        // LOAD_ERROR.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.trl_contact_search)?.finishRefreshing()
        mEmptyView?.setErrorView(this, msg, EmptyErrorType.Type.LOAD_ERROR)
    }

    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        // Both panel types retry the same search with the stored keyword.
        initData()
    }

    fun refreshKeyword(keyword: String){
        // The new keyword replaces the old one and the search runs at once.
        mKeyword = keyword
        initData()
    }

    override fun onContactClick(position: Int, bean: ContactBean) {
        val bundle = Bundle()
        // The contact is passed to the next screen only as its id under the key "customerId".
        bundle.putLong("customerId", bean.customerId)
        activity?.startActivity(UserInfoActivity::class.java, bundle)
    }


    override fun onDestroy() {
        super.onDestroy()
        mHelper?.onDestory()
    }
}
