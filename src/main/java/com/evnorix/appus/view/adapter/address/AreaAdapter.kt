/*
 * Shows area names in a RecyclerView and passes taps back to the AddressView, with the tapped
 * AreaBean and its row position. The caller supplies the whole list through setData, which redraws
 * every row.
 */
package com.evnorix.appus.view.adapter.address

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnorix.appus.R
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.presenter.viewinter.AddressView

import java.util.ArrayList

class AreaAdapter(val mView: AddressView) : RecyclerView.Adapter<AreaAdapter.ViewHolder>() {
    private var mList: List<AreaBean> = ArrayList<AreaBean>()

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_area, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]
        holder.itemView.findViewById<TextView>(R.id.tv_item_area_title).text = bean.areaName
        // The listener is set again on each bind, so a recycled row always reports the bean it
        // currently shows.
        holder.itemView.findViewById<TextView>(R.id.tv_item_area_title).setOnClickListener {
            mView.onAreaClick(bean, position)
        }
    }

    fun setData(mList: List<AreaBean>) {
        // The caller's list is kept by reference, not copied. Later changes to it reach the screen
        // only after another setData or a notify call.
        this.mList = mList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
