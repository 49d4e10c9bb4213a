/*
 * Lists messages in a RecyclerView, filling each row with title, creation time text, body and
 * image, and sends row taps with position and message to the MsgView. Rows come only from setData,
 * which swaps in the whole list and redraws.
 */
package com.evnorix.appus.view.adapter.msg

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.common.network.model.MsgBean
import com.evnorix.appus.presenter.viewinter.MsgView

class MsgAdapter(val mContext: Context, val mView: MsgView) :
    RecyclerView.Adapter<MsgAdapter.ViewHolder>() {
    private var mList: List<MsgBean> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating against the parent with attach false lets the row take layout params from the
        // RecyclerView, which does the attaching itself.
        var view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = mList[position]
        var root = holder.itemView
        var titleTv = root.findViewById<TextView>(R.id.tv_item_msg_title)
        titleTv.text = bean.title
        var timeTv = root.findViewById<TextView>(R.id.tv_item_msg_time)
        timeTv.text = bean.createTimeStr
        var contentTv = root.findViewById<TextView>(R.id.tv_item_msg_content)
        contentTv.text = bean.message

        var img = root.findViewById<SimpleDraweeView>(R.id.sdv_item_msg)
        img.setImageURI(bean.imageUrl)
        // The whole row is the click target, and the position sent is the one from this bind.
        root.setOnClickListener { mView.onMsgItemClick(position, bean) }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Stores the given list object, not a copy, and rebinds all rows; later changes to that list
     * show only after another notify call.
     */
    fun setData(mList: List<MsgBean>) {
        this.mList = mList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
