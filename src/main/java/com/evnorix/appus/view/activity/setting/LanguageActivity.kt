/*
 * Lists the available languages and, when one is picked, saves it and restarts the app from
 * MainActivity. initView sets up the RecyclerView with a LanguageAdapter, initData fills it from
 * SettingHelper, and the selection arrives through the SettingView callback onLanguageClick.
 */
package com.evnorix.appus.view.activity.setting

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.network.model.LanguageConfigBean
import com.evnorix.appus.common.utils.other.ActivityManagerUtils
import com.evnorix.appus.common.utils.other.SharedPreferencesUtils
import com.evnorix.appus.presenter.SettingHelper
import com.evnorix.appus.presenter.viewinter.SettingView
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.adapter.setting.LanguageAdapter

/**
 * @类介绍 语言选择页面
 */
class LanguageActivity: BaseActivity(), SettingView {
    private var mHelper: SettingHelper? = null
    private var mAdapter: LanguageAdapter? = null
    /**
     * Replaced by the helper's list in initData rather than filled in place.
     */
    private var mList = ArrayList<LanguageConfigBean>()
    override fun initView() {
        setStatusBarBgFull()
        mHelper = SettingHelper(this,this)

        findViewById<TextView>(R.id.tv_head_title).text = getString(R.string.language_setting)

        findViewById<RecyclerView>(R.id.rv_language).layoutManager = LinearLayoutManager(this@LanguageActivity)
        mAdapter = LanguageAdapter(this)
        findViewById<RecyclerView>(R.id.rv_language).adapter = mAdapter

        findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)
    }

    override fun initData() {
        // The !! throws if the helper is missing or returns null.
        mList = mHelper?.getLanguageList()!!
        mAdapter?.setData(mList)
    }

    override fun onLanguageClick(bean: LanguageConfigBean, position: Int) {
        // Stores the chosen type under the key "user_language" before mApp's initLanguage runs.
        SharedPreferencesUtils.put(this,"user_language",bean.type)

        mApp?.initLanguage()

        // Closes the other activities, keeping this class, and then starts MainActivity while
        // finishing this screen.
        ActivityManagerUtils.getInstance().killOtherActivity(LanguageActivity::class.java)
        startActivityFinish(MainActivity::class.java,null,false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_language
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.sdv_head_back -> onBackPressed()
        }
    }

    override fun onDestroy() {
        super<BaseActivity>.onDestroy()
        // Here the helper is released after super.onDestroy, and !! expects initView to have
        // created it.
        mHelper!!.onDestory()
    }
}
