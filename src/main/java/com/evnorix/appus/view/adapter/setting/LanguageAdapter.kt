/*
 * Lists selectable languages by name in a RecyclerView, marking the current one with a tick, and
 * hands row taps to the SettingView with the language and its position. Which row is ticked is
 * decided at bind time from UserConstant.USER_LANGUAGE.
 */
package com.evnorix.appus.view.adapter.setting

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnorix.appus.R
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.LanguageConfigBean
import com.evnorix.appus.presenter.viewinter.SettingView

class LanguageAdapter(val mView: SettingView) :
    RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {
    private var mList: List<LanguageConfigBean> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemRoot = View.inflate(parent.context, R.layout.item_language, null)
        return ViewHolder(itemRoot)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = mList[position]
        var root = holder.itemView
        root.findViewById<TextView>(R.id.tv_item_language_name).text = bean.name
        // Ticked only when the global language equals this bean's type; after USER_LANGUAGE
        // changes, rows keep their old tick until they are rebound, for example through setData.
        root.findViewById<ImageView>(R.id.iv_language_sel).visibility =
            if (UserConstant.USER_LANGUAGE == bean.type) View.VISIBLE else View.GONE
        root.findViewById<LinearLayout>(R.id.ll_item_language).setOnClickListener {
            mView.onLanguageClick(bean, position)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Replaces the list reference and redraws all rows, which also refreshes the ticks.
     */
    fun setData(mList: List<LanguageConfigBean>) {
        this.mList = mList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
