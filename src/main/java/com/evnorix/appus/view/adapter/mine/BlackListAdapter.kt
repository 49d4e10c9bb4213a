/*
 * Shows blocked users in a RecyclerView, one row each with avatar, name and freefly number, and
 * forwards row taps and remove taps to the MineView it was built with. Rows come only from
 * setData, which swaps in the whole list and redraws.
 */
package com.evnorix.appus.view.adapter.mine

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.common.db.entity.BlackUser
import com.evnorix.appus.presenter.viewinter.MineView

class BlackListAdapter(val mView: MineView) :
    RecyclerView.Adapter<BlackListAdapter.ViewHolder>() {
    private var mList: ArrayList<BlackUser> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // With no parent given, the item root's layout_width and layout_height are not turned into
        // layout params here, so the RecyclerView supplies default ones.
        var itemRoot = View.inflate(parent.context, R.layout.item_black_list, null)
        return ViewHolder(itemRoot)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = mList[position]
        var root = holder.itemView
        root.findViewById<SimpleDraweeView>(R.id.iv_black_avatar).setImageURI(bean.avatar)
        var nameTv = root.findViewById<TextView>(R.id.tv_black_name)
        nameTv.setText(bean.customerName)
        var flyTv = root.findViewById<TextView>(R.id.tv_black_fly)
        flyTv.setText(bean.freeflyNo)
        // Both listeners pass the position and bean from this bind, not values re-read at click
        // time.
        root.findViewById<LinearLayout>(R.id.ll_item_black_root).setOnClickListener {
            mView.onBlackClick(position, bean)
        }
        root.findViewById<TextView>(R.id.tv_black_remove).setOnClickListener {
            mView.onBlackRemove(position, bean)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Keeps the caller's list object itself rather than a copy, then rebinds every row.
     */
    fun setData(mList: ArrayList<BlackUser>) {
        this.mList = mList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
