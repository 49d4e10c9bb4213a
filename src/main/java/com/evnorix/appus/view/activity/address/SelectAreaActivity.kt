/*
 * Picks an area one level per screen: country, then province, then city. The "type" extra chooses
 * the title and the parent id, and initData loads that parent's children through AddressHelper.
 * The results get an "All" row at the top. Tapping a row either opens another SelectAreaActivity
 * for the next level, passing along the shared AreaSelectBean, or posts MessageEvent 203 carrying
 * that bean on RxBus. selectAreaSuccess closes the screen.
 */
package com.evnorix.appus.view.activity.address

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.model.AreaSelectBean
import com.evnorix.appus.common.network.request.AreaRequest
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.AddressHelper
import com.evnorix.appus.presenter.viewinter.AddressView
import com.evnorix.appus.view.adapter.address.AreaAdapter

class SelectAreaActivity: BaseActivity(), AddressView, EmptyErrorClickListener {

    /**
     * Level code: 200 is country, 201 is province and 202 is city. It defaults to country when the
     * activity has no extras.
     */
    private var mType = 200
    /**
     * Synthetic "All" row with id 0. onAreaClick treats id 0 as ending the selection at the
     * current level.
     */
    private lateinit var mAllBean: AreaBean
    /**
     * The selection built up across levels. It starts with "All" names and zero ids and is
     * replaced by the bean passed in the extras.
     */
    private lateinit var mSelectBean: AreaSelectBean
    private var mParentId = 0L
    private var mHelper: AddressHelper ?= null
    private var mAdapter: AreaAdapter ?= null
    private var mEmptyView: EmptyView?= null
    /**
     * Comes from the "notEmpty" extra. A nonzero value drops the "All" row, but only at the
     * country level.
     */
    private var mEmpty = 0

    override fun getLayoutId() = R.layout.activity_select_area

    override fun initView() {
        setStatusBarBgFull()

        mHelper = AddressHelper(this, this)
        mHelper?.initRxBus()

        mAllBean = AreaBean(0, getString(R.string.all), 0, 0, "")
        mSelectBean = AreaSelectBean(getString(R.string.all), 0, getString(R.string.all), 0, getString(R.string.all), 0)

        val sdvHeadBack = findViewById<SimpleDraweeView>(R.id.sdv_head_back)
        sdvHeadBack.setOnClickListener { onBackPressed() }

        val bundle = intent.extras
        if (bundle != null) {
            // getInt returns 0 when "type" is missing. No branch below matches 0, so the title
            // stays unchanged, mParentId stays 0 and onAreaClick ignores taps.
            mType = bundle.getInt("type")
            mEmpty = bundle.getInt("notEmpty", 0)
            // Carrying the incoming bean forward keeps earlier choices. For example, a province
            // screen opened after country 5 gets mParentId 5.
            bundle.getParcelable<AreaSelectBean>("mSelectBean")?.let {
                mSelectBean = it
            }

            when(mType) {
                200-> {
                    findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.area_country)
                    mParentId = 0
                }
                201-> {
                    findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.area_province)
                    mParentId = mSelectBean.countryId
                }
                202-> {
                    findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.area_city)
                    mParentId = mSelectBean.provinceId
                }
            }
        }

        mEmptyView = EmptyView()
        mEmptyView!!.addEmptyView(this, findViewById<RelativeLayout>(R.id.rl_empty_select_area))

        findViewById<RecyclerView>(R.id.rv_select_area).layoutManager = LinearLayoutManager(this)
        mAdapter = AreaAdapter(this)
        findViewById<RecyclerView>(R.id.rv_select_area).adapter = mAdapter
    }

    /**
     * Retrying reloads the same parent level.
     */
    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        initData()
    }

    override fun initData() {
        mHelper?.getArea(AreaRequest(mParentId, ""))
    }

    override fun getAreaSuccess(
        list: ArrayList<AreaBean>?,
        msg: String
    ) {
        if(list != null) {
            // Example: with mEmpty 1, the country list gets no "All" row, while province and city
            // lists always get one.
            if (mEmpty == 0 || mType != 200) {
                // Inserts at index 0 of the received list itself, so the row lands at the top.
                list.add(0, mAllBean)
            }
            mAdapter?.setData(list)
            mEmptyView?.resetNormalView()
        } else {
            mEmptyView?.setErrorView(this, getString(R.string.no_data), EmptyErrorType.Type.NO_DATA)
        }
    }

    override fun getAreaError(msg: String) {
        mEmptyView?.setErrorView(this, msg, EmptyErrorType.Type.LOAD_ERROR)
    }

    /**
     * Writes the tapped row's id and name into the matching fields of mSelectBean. Choosing "All"
     * (id 0) or any city posts the finished selection. Otherwise the next level opens.
     */
    override fun onAreaClick(bean: AreaBean, position: Int) {
        when(mType) {
            200-> {
                mSelectBean.countryId = bean.id
                mSelectBean.countryName = bean.areaName
                if (bean.id == 0L) {
                    RxBus.getInstance().post(MessageEvent(203, mSelectBean))
                } else {
                    // The next screen derives its parent id from the fields just written.
                    val bundle = Bundle()
                    bundle.putInt("type", 201)
                    bundle.putParcelable("mSelectBean", mSelectBean)
                    startActivity(SelectAreaActivity::class.java, bundle)
                }
            }
            201-> {
                mSelectBean.provinceId = bean.id
                mSelectBean.provinceName = bean.areaName
                if (bean.id == 0L) {
                    RxBus.getInstance().post(MessageEvent(203, mSelectBean))
                } else {
                    val bundle = Bundle()
                    bundle.putInt("type", 202)
                    bundle.putParcelable("mSelectBean", mSelectBean)
                    startActivity(SelectAreaActivity::class.java, bundle)
                }
            }
            202-> {
                mSelectBean.cityId = bean.id
                mSelectBean.cityName = bean.areaName
                RxBus.getInstance().post(MessageEvent(203, mSelectBean))
            }
        }
    }

    /**
     * Once the selection is reported back, this level closes itself.
     */
    override fun selectAreaSuccess(areaSelectBean: AreaSelectBean) {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper after the activity's own teardown.
        mHelper?.onDestory()
    }
}
