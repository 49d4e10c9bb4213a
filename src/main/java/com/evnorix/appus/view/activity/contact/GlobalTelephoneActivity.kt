/*
 * Shows a searchable, paged list of global telephone entries, filtered by a chosen area (country,
 * province, city) and a search keyword. Every load goes through initData, which builds a request
 * from mKeyword, mSelectBean and mPage and passes it to ContactHelper. The helper reports back
 * through getGlobalTelephoneListSuccess or getGlobalTelephoneListError. These stop the refresh
 * indicator, then replace or extend mList, or step mPage back. Keyword edits, area selection and
 * contact updates all go through sendSearch, which restarts at page 0. mPage is shared by the
 * refresh callbacks and the result handlers, so it must be set before initData and left alone
 * until the reply arrives.
 */
package com.evnorix.appus.view.activity.contact

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dashen.utils.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.AreaSelectBean
import com.evnorix.appus.common.network.model.GlobalTelephoneBean
import com.evnorix.appus.common.network.request.GlobalTelephoneListRequest
import com.evnorix.appus.common.utils.admob.AdmobConstant
import com.evnorix.appus.common.utils.admob.AdmobHelper
import com.evnorix.appus.common.utils.admob.AdmobView
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.common.utils.other.SystemUtil
import com.evnorix.appus.presenter.ContactHelper
import com.evnorix.appus.presenter.viewinter.ContactView
import com.evnorix.appus.view.activity.address.SelectAreaActivity
import com.evnorix.appus.view.adapter.contact.GlobalTelephoneAdapter
import com.evnorix.appus.view.ui.refresh.BottomRefreshView
import com.evnorix.appus.view.ui.refresh.HeadRefreshView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * The activity is itself the view callback for ContactHelper, the empty view, the keyboard action
 * and the ad helper, so all of their results come back into the methods below.
 */
class GlobalTelephoneActivity : BaseActivity(), ContactView, EmptyErrorClickListener,
    TextView.OnEditorActionListener, AdmobView {
    private var mHelper: ContactHelper? = null
    private var mAdapter: GlobalTelephoneAdapter? = null
    /**
     * Holds every row loaded so far. A page-0 reply replaces it, and each later page is appended.
     */
    private var mList: ArrayList<GlobalTelephoneBean> = ArrayList()
    /**
     * Zero-based page index. Load-more raises it before the request, and an empty or failed later
     * page lowers it again.
     */
    private var mPage = 0
    private var mKeyword = ""
    private var mEmptyView: EmptyView? = null
    /**
     * Starts with the "all" label paired with id 0 at each of the three levels. These ids go into
     * the request unchanged.
     */
    private var mSelectBean: AreaSelectBean =
        AreaSelectBean(
            App.context.getString(R.string.all),
            0,
            App.context.getString(R.string.all),
            0,
            App.context.getString(R.string.all),
            0
        )
    override fun getLayoutId() = R.layout.activity_global_telephone
    private var mAdmobHelper: AdmobHelper? = null

    override fun initView() {
        setStatusBarBgFull()
        mHelper = ContactHelper(this, this)
        mHelper!!.initRxBus()

        mAdmobHelper = AdmobHelper(this, this)
        mAdmobHelper?.initAds(
            findViewById<FrameLayout>(R.id.ad_view_container_search),
            AdmobConstant.SEARCH_AD_UNIT_ID
        )

        mEmptyView = EmptyView()
        mEmptyView!!.addEmptyView(
            this,
            findViewById<RelativeLayout>(R.id.rl_empty_global_telephone)
        )
        // Extras can set only the country. Province and city keep their defaults.
        val bundle = intent.extras
        if (bundle != null) {
            mSelectBean.countryName = bundle.getString("countryName", getString(R.string.all))
            mSelectBean.countryId = bundle.getLong("countryId", 0)
        }
        findViewById<TextView>(R.id.tv_head_title).text = mSelectBean.countryName

        val drawable = App.context.resources.getDrawable(R.mipmap.login_ic_sanjiao)
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // intrinsic size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<TextView>(R.id.tv_head_title).setCompoundDrawables(
            null,
            null,
            drawable,
            null
        )
        findViewById<SimpleDraweeView>(R.id.sdv_search_back).visibility = View.GONE
        findViewById<EditText>(R.id.et_search).hint =
            getString(R.string.global_telephone_hint)
        findViewById<LinearLayout>(R.id.ll_search_bg).setBackgroundResource(R.drawable.shape_bg_search)
        findViewById<View>(R.id.view_top_left).visibility = View.VISIBLE

        findViewById<RecyclerView>(R.id.rv_global_telephone).layoutManager =
            LinearLayoutManager(this)
        mAdapter = GlobalTelephoneAdapter(this)
        findViewById<RecyclerView>(R.id.rv_global_telephone).adapter = mAdapter

        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(this)
        // Clicks on these views go to onClick below, which dispatches by view id.
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)
        textChangeListener(findViewById<EditText>(R.id.et_search))
        findViewById<SimpleDraweeView>(R.id.sdv_search_clear).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_head_title).setOnClickListener(this)

        initFresh()
    }

    // Shows the clear button while there is text; an emptied field reloads the unfiltered list
    private fun textChangeListener(et: EditText) {
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                val content = editable.toString().trim()

                findViewById<SimpleDraweeView>(R.id.sdv_search_clear).visibility =
                    if (TextUtils.isEmpty(content)) View.GONE else View.VISIBLE
                // The clear button empties the field, so it reaches sendSearch through here rather
                // than calling it directly.
                if (content.isEmpty()) {
                    sendSearch()
                }
            }
        })
    }

    private fun initFresh() {
        val headerView = HeadRefreshView(this)
        findViewById<TwinklingRefreshLayout>(R.id.trl_global_telephone).setHeaderView(
            headerView
        )
        val bottomView = BottomRefreshView(this)
        findViewById<TwinklingRefreshLayout>(R.id.trl_global_telephone).setBottomView(
            bottomView
        )
        findViewById<TwinklingRefreshLayout>(R.id.trl_global_telephone).setOverScrollRefreshShow(
            false
        );
        findViewById<TwinklingRefreshLayout>(R.id.trl_global_telephone).setEnableOverScroll(
            false
        )
        findViewById<TwinklingRefreshLayout>(R.id.trl_global_telephone).setOnRefreshListener(
            object : RefreshListenerAdapter() {
                // A pull-down always restarts from page 0, so the success handler replaces mList.
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                    mPage = 0
                    initData()
                }

                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                    // mPage is raised before the request. The result handlers use mPage > 0 to
                    // tell a load-more from a refresh.
                    mPage++
                    initData()
                }
            })
    }

    /**
     * Retrying from the empty or error view reloads the current mPage with the current keyword and
     * area.
     */
    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        initData()
    }

    /**
     * The keyword is the snapshot taken in sendSearch, not the live field text, so load-more keeps
     * the last submitted search.
     */
    override fun initData() {
        mHelper?.getGlobalTelephoneList(
            GlobalTelephoneListRequest(
                UserConstant.USER_ID,
                mKeyword,
                mSelectBean.countryId,
                mSelectBean.provinceId,
                mSelectBean.cityId,
                mPage
            )
        )
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.getId()) {
            R.id.sdv_head_back -> {
                onBackPressed()
            }
            R.id.tv_search -> {
                sendSearch()
            }
            R.id.sdv_search_clear -> {
                findViewById<EditText>(R.id.et_search).text.clear()
            }
            // This only opens the area picker with type 200 and no preset bean. The title and
            // filter change in selectAreaSuccess.
            R.id.tv_head_title -> {
                val bundle = Bundle()
                bundle.putInt("type", 200)
                bundle.putParcelable("mSelectBean", null)
                startActivity(SelectAreaActivity::class.java, bundle)
            }
        }
    }

    override fun getGlobalTelephoneListSuccess(
        tempList: ArrayList<GlobalTelephoneBean>?,
        msg: String
    ) {
        // Stops whichever indicator started the request, chosen by mPage.
        if (mPage > 0) {
            findViewById<TwinklingRefreshLayout>(R.id.trl_global_telephone)?.finishLoadmore()
        } else {
            findViewById<TwinklingRefreshLayout>(R.id.trl_global_telephone)?.finishRefreshing()
        }

        if (tempList == null || tempList.size == 0) {
            if (mPage == 0) {
                mEmptyView?.setErrorView(
                    this,
                    getString(R.string.no_data),
                    EmptyErrorType.Type.NO_DATA
                )
            } else {
                // A later page with no rows counts as the end. For example, if page 3 is empty,
                // mPage goes back to 2, so the next load-more asks for page 3 again. The helper's
                // message is shown as a toast.
                mPage--
                ToastUtils.showToast(App.context, msg)
            }
        } else {
            mEmptyView?.resetNormalView()
            // total is the row count before this page and is passed to the adapter with the new
            // page size. For example, holding 20 rows and receiving 20 gives setData(list,
            // keyword, 20, 20). On a refresh it is the size of the list being replaced.
            val total = mList.size
            if (mPage > 0) {
                mList.addAll(tempList)
            } else {
                // Page 0 adopts the returned list as mList itself.
                mList = tempList
            }
            mAdapter?.setData(mList, mKeyword, total, tempList.size)
        }
    }

    /**
     * A failed load-more keeps the rows already shown and steps the page back. A failed first page
     * replaces the list with an error view, whose click retries through
     * setOnClickEmptyErrorListener.
     */
    override fun getGlobalTelephoneListError(msg: String) {
        if (mPage > 0) {
            findViewById<TwinklingRefreshLayout>(R.id.trl_global_telephone)?.finishLoadmore()
            mPage--
        } else {
            findViewById<TwinklingRefreshLayout>(R.id.trl_global_telephone)?.finishRefreshing()
            mEmptyView?.setErrorView(this, msg, EmptyErrorType.Type.LOAD_ERROR)
        }

    }

    /**
     * Only the keyboard's search action is consumed. Other actions return false, so the default
     * handling still runs.
     */
    override fun onEditorAction(v: TextView?, action: Int, event: KeyEvent?): Boolean {
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            sendSearch()
            return true
        }
        return false
    }

    /**
     * Hides the keyboard, takes a trimmed snapshot of the keyword, and always reloads from page 0.
     */
    private fun sendSearch() {
        SystemUtil.hideKeyboard(this, findViewById(R.id.et_search))
        mKeyword = findViewById<EditText>(R.id.et_search).text.toString().trim()
        mPage = 0
        initData()
    }

    override fun onGlobalClick(position: Int, bean: GlobalTelephoneBean) {
        val bundle = Bundle()
        bundle.putLong("customerId", bean.customerId)
        startActivity(UserInfoActivity::class.java, bundle)
    }

    override fun selectAreaSuccess(areaSelectBean: AreaSelectBean) {
        mSelectBean = areaSelectBean
        val country =
            "${areaSelectBean.countryName} ${areaSelectBean.provinceName} ${areaSelectBean.cityName}"
        // Joins the three names, removes every occurrence of the "all" label, and trims the
        // result. For example, a country name with "all" for province and city leaves just the
        // country name.
        val filter = country.replace(
            getString(R.string.all),
            "",
            false
        ).trim()
        // If all three levels are "all", nothing is left, so the title falls back to the "all"
        // label.
        if (TextUtils.isEmpty(filter)) {
            findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.all)
        } else {
            findViewById<TextView>(R.id.tv_head_title).text = filter
        }
        sendSearch()
    }

    /**
     * A contact change reloads the list from page 0 with the current keyword and area.
     */
    override fun contactUpdate() {
        sendSearch()
    }

    override fun onPause() {
        // The ad is paused before the base class pauses.
        mAdmobHelper?.pause()
        super.onPause()
    }

    override fun onResume() {
        // The ad resumes before the base class resumes.
        mAdmobHelper?.resume()
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both helpers are released after the base class's onDestroy.
        mAdmobHelper?.onDestory()
        mHelper!!.onDestory()
    }
}
