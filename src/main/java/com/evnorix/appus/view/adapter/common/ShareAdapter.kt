/*
 * Shows a list of ShareAppBean entries as RecyclerView rows and routes a tap on a row to the
 * listener together with the owning ShareDialog. The list starts empty, so nothing is drawn until
 * setData supplies one. setData keeps the caller's list itself rather than a copy and triggers a
 * full rebind, and each bind reads the item at its position from that list.
 */
package com.evnorix.appus.view.adapter.common

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evnorix.appus.R
import com.evnorix.appus.common.network.model.ShareAppBean
import com.evnorix.appus.view.ui.dialog.ShareDialog
import kotlinx.android.synthetic.main.item_share.view.*

class ShareAdapter(
    val context: Context,
    val listener: ShareDialog.OnDialogClickListener,
    val shareDialog: ShareDialog
) : RecyclerView.Adapter<ShareAdapter.ViewHolder>() {

    private var mList: ArrayList<ShareAppBean> = arrayListOf()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        holder.itemView.apply {
            iv_share_logo.setImageDrawable(item.logo)
            tv_share_name.text = item.name
            // Each bind sets a fresh click listener, so a recycled row reports the item it shows
            // now, not an earlier one.
            ll_share_root.setOnClickListener {
                listener.onItemClick(item, shareDialog)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_share, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setData(mList: ArrayList<ShareAppBean>) {
        this.mList = mList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
