/*
 * Shows the stored call history for one number as a list, with an empty or error view in its place
 * when there is nothing to show. setData stores the number and starts a load, handing this
 * fragment to DBUtils.getCallHistory. getCallListSuccess and getCallListError then fill the
 * adapter or switch the empty view. The clear button deletes that number's history and reloads.
 */
package com.evnorix.appus.view.fragment.contact

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.evnorix.appus.R
import com.evnorix.appus.base.BaseFragment
import com.evnorix.appus.common.db.DBUtils
import com.evnorix.appus.common.db.entity.CallHistory
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.presenter.ContactHelper
import com.evnorix.appus.presenter.viewinter.ContactView
import com.evnorix.appus.view.adapter.call.CallSingleRecordsAdapter
import kotlinx.android.synthetic.main.fragment_user_records.*

class UserRecordsFragment : BaseFragment(), ContactView, EmptyErrorClickListener {

    private var mHelper: ContactHelper? = null
    private var mEmptyView: EmptyView? = null
    private var mAdapter: CallSingleRecordsAdapter? = null
    // Holds the last non-empty list; the clear button checks its size to decide whether there is
    // anything to delete.
    private var mList: ArrayList<CallHistory> = ArrayList()
    // Set by setData; every load and delete is keyed on this number.
    private var mFreeflyNo: String = ""

    override fun getLayoutView(): Int? {
        return R.layout.fragment_user_records
    }

    override fun initView() {
        mHelper = ContactHelper(activity!!, this)
        mEmptyView = EmptyView().apply {
            addEmptyView(activity!!, requireView().findViewById<RelativeLayout>(R.id.rl_empty_user_records))
        }
        rv_user_records.apply {
            layoutManager = LinearLayoutManager(activity!!)
            mAdapter = CallSingleRecordsAdapter(this@UserRecordsFragment)
            adapter = mAdapter
        }
        tv_user_records_clear.setOnClickListener(this)
    }

    override fun initData() {
        DBUtils.getCallHistory(mFreeflyNo, this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_user_records_clear -> {
                // Skips the delete when no records have been loaded.
                if(mList.size > 0){
                    DBUtils.deleteCallHistory(mFreeflyNo)
                    // Reloads after deleting so the screen matches the database; an empty result
                    // then shows the no-data view.
                    initData()
                }
            }
        }
    }

    override fun getCallListSuccess(list: ArrayList<CallHistory>, msg: String) {
        // On an empty list only the no-data view is shown, and mList and the adapter keep their
        // previous contents.
        if(!list.isNullOrEmpty()){
            mList = list
            mAdapter?.setData(list)
            mEmptyView?.resetNormalView()
        }else{
            mEmptyView?.setErrorView(this, activity!!.getString(R.string.no_data), EmptyErrorType.Type.NO_DATA)
        }
    }

    override fun getCallListError(msg: String) {
        mEmptyView?.setErrorView(this, msg, EmptyErrorType.Type.LOAD_ERROR)
    }

    override fun onDestroy() {
        super.onDestroy()
        mHelper?.onDestory()
    }

    // Stores the number and loads its history at once.
    fun setData(freeflyNo: String){
        mFreeflyNo = freeflyNo
        initData()
    }

    // Tapping the empty or error view retries the load.
    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        initData()
    }

}
