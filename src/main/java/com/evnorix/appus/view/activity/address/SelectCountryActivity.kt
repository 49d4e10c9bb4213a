/*
 * Shows a searchable list of areas and hands the one the user taps back to any RxBus listener
 * before closing. initView wires the list, the empty/error view and the search controls, and reads
 * the show type from the launching extras. initData asks AddressHelper for areas using mAreaId and
 * the current mKeyword. The answer arrives in getAreaSuccess or getAreaError, which switch between
 * the list and the empty/error view. A search from the keyboard or tv_search trims the text,
 * stores it as mKeyword and repeats the same request.
 */
package com.evnorix.appus.view.activity.address

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.request.AreaRequest
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.common.utils.other.SystemUtil
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.AddressHelper
import com.evnorix.appus.presenter.viewinter.AddressView
import com.evnorix.appus.view.adapter.address.AreaAdapter
import kotlinx.android.synthetic.main.activity_select_country.*

class SelectCountryActivity : BaseActivity(), AddressView, EmptyErrorClickListener, TextView.OnEditorActionListener {

    private var mHelper: AddressHelper? = null
    private var mAdapter: AreaAdapter? = null

    private var mList: ArrayList<AreaBean> = arrayListOf()
    // Stays 0 in this class and is sent with every area request.
    private var mAreaId: Long = 0
    private var mEmptyView: EmptyView? = null
    // Last submitted search text; typing alone does not change it, only sendSearch does.
    private var mKeyword = ""
    // Tag put on the posted MessageEvent; it stays 104 unless the launching extras carry a
    // "showType" int.
    private var mShowType = 104

    override fun initView() {
        setStatusBarBgFull()
        mHelper = AddressHelper(this, this)
        mEmptyView = EmptyView()
        mEmptyView?.addEmptyView(this, rl_empty_select_country)

        val bundle = intent.extras
        if (bundle != null) {
            mShowType = bundle.getInt("showType", 104)
        }
        rv_select_country.layoutManager = LinearLayoutManager(this)
        mAdapter = AreaAdapter(this)
        rv_select_country.adapter = mAdapter

        //输入键盘回车监听
        et_search.setOnEditorActionListener(this)
        tv_search.setOnClickListener(this)

        sdv_search_back.setOnClickListener(this)
        textChangeListener(et_search)

        sdv_search_clear.setOnClickListener(this)
    }

    private fun textChangeListener(et: EditText) {
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only toggles the clear button, e.g. "  " trims to empty and hides it; typing
                // never reloads the list.
                val keyword = s.toString().trim()
                sdv_search_clear.visibility = if (TextUtils.isEmpty(keyword)) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
    }

    // Retry from the empty or error view repeats the last request with the same keyword.
    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        initData()
    }

    override fun initData() {
        mHelper?.getArea(AreaRequest(mAreaId, mKeyword))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_country
    }

    override fun getAreaSuccess(list: java.util.ArrayList<AreaBean>?, msg: String) {
        // A null or empty result shows the no-data view and leaves mList and the adapter holding
        // the previous results.
        if (list == null || list.isEmpty()) {
            mEmptyView?.setErrorView(this, getString(R.string.no_data), EmptyErrorType.Type.NO_DATA)
        } else {
            mList = list
            mAdapter?.setData(mList)
            mEmptyView?.resetNormalView()
        }
    }

    override fun getAreaError(msg: String) {
        mEmptyView?.setErrorView(this, msg, EmptyErrorType.Type.LOAD_ERROR)
    }

    override fun onDestroy() {
        super.onDestroy()
        mHelper!!.onDestory()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        // Only IME_ACTION_SEARCH is consumed; returning false for other actions lets the default
        // editor handling run.
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                sendSearch()
                return true
            }
        }
        return false
    }

    private fun sendSearch() {
        SystemUtil.hideKeyboard(this, et_search)
        mKeyword = et_search.text.toString().trim()
        initData()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_search -> {// 搜索
                sendSearch()
            }
            R.id.sdv_search_back -> // 返回
                onBackPressed()
            // Clearing the field does not reload; mKeyword keeps the last searched value until the
            // next search.
            R.id.sdv_search_clear -> // 清除
                et_search.text.clear()
        }
    }

    override fun onAreaClick(bean: AreaBean, position: Int) {
        // The event carries the tapped bean plus mShowType, then the screen closes.
        RxBus.getInstance().post(MessageEvent(mShowType, bean))
        onBackPressed()
    }

}
