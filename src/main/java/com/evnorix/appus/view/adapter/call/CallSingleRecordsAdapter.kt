package com.evnorix.appus.view.adapter.call

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.common.db.entity.CallHistory
import com.evnorix.appus.common.utils.date.DateUtil
import com.evnorix.appus.presenter.viewinter.ContactView

import java.util.ArrayList
import java.util.Date

class CallSingleRecordsAdapter(val mView: ContactView) : RecyclerView.Adapter<CallSingleRecordsAdapter.ViewHolder>() {
    private var mList = ArrayList<CallHistory>()

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_call_single_records, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // bean.time is passed to Date(long), so it is read as epoch milliseconds. It is shown as
        // year/month/day hour:minute.
        val bean = mList[position]
        //时间
        holder.itemView.findViewById<TextView>(R.id.tv_single_records_time).text =
                DateUtil.parseDateToStr(Date(bean.time), "yyyy/MM/dd HH:mm")

        // 0 is an answered incoming call and 2 an answered outgoing call; both show the duration.
        // 1 is a missed incoming call. Any other value is treated as an unanswered outgoing call;
        // both unanswered cases show the unanswered text instead of a duration.
        when (bean.callType) {
            0 -> {
                //来电
                holder.itemView.findViewById<SimpleDraweeView>(R.id.iv_single_records_status).setImageURI("res:///${R.mipmap.data_ic_come}")
                holder.itemView.findViewById<TextView>(R.id.tv_single_records_status).text = holder.itemView.context.getString(R.string.records_phone_come)
                // The duration field is formatted by DateUtil.secondToTimeEn; only answered calls
                // reach this formatting.
                holder.itemView.findViewById<TextView>(R.id.tv_single_records_duration).text = DateUtil.secondToTimeEn(bean.duration)
            }
            1 -> {
                //未接电话
                holder.itemView.findViewById<SimpleDraweeView>(R.id.iv_single_records_status).setImageURI("res:///${R.mipmap.data_ic_uncome}")
                // A missed incoming call reuses the incoming label. Only the icon and the
                // unanswered text mark it as missed.
                holder.itemView.findViewById<TextView>(R.id.tv_single_records_status).text = holder.itemView.context.getString(R.string.records_phone_come)
                holder.itemView.findViewById<TextView>(R.id.tv_single_records_duration).text = holder.itemView.context.getString(R.string.records_phone_unanswer)
            }
            2 -> {
                //去电
                holder.itemView.findViewById<SimpleDraweeView>(R.id.iv_single_records_status).setImageURI("res:///${R.mipmap.data_ic_go}")
                holder.itemView.findViewById<TextView>(R.id.tv_single_records_status).text = holder.itemView.context.getString(R.string.records_phone_go)
                holder.itemView.findViewById<TextView>(R.id.tv_single_records_duration).text = DateUtil.secondToTimeEn(bean.duration)
            }
            else -> {
                //未接电话
                holder.itemView.findViewById<SimpleDraweeView>(R.id.iv_single_records_status).setImageURI("res:///${R.mipmap.data_ic_ungo}")
                // This mirrors the missed-incoming case: it keeps the outgoing label and swaps in
                // the ungo icon and the unanswered text.
                holder.itemView.findViewById<TextView>(R.id.tv_single_records_status).text = holder.itemView.context.getString(R.string.records_phone_go)
                holder.itemView.findViewById<TextView>(R.id.tv_single_records_duration).text = holder.itemView.context.getString(R.string.records_phone_unanswer)
            }
        }
    }

    fun setData(mList: ArrayList<CallHistory>) {
        // Replaces the list reference and rebinds every row. Nothing is diffed, so each call
        // redraws the whole list.
        this.mList = mList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
