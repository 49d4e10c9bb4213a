/*
 * Shows call-history rows with avatar, name, repeat count, relative time and a direction icon. Row
 * click, long-click and detail-icon taps go back to the ContactView together with the position and
 * the CallHistory. Data arrives only through setData, which swaps the list and refreshes all rows.
 * Views are looked up with findViewById on each bind rather than cached in the ViewHolder.
 */
package com.evnorix.appus.view.adapter.call

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.common.db.entity.CallHistory
import com.evnorix.appus.common.utils.date.DateUtil
import com.evnorix.appus.presenter.viewinter.ContactView

import java.util.ArrayList

class CallRecordsAdapter(val mView: ContactView) : RecyclerView.Adapter<CallRecordsAdapter.ViewHolder>() {
    private var mList = ArrayList<CallHistory>()

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_call_records, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]

        holder.itemView.findViewById<SimpleDraweeView>(R.id.iv_records_avatar).setImageURI(bean.avatar)
        holder.itemView.findViewById<TextView>(R.id.tv_records_name).text = bean.customerName
        // For example, a frequency of 3 puts "(3) " before the time text. A frequency of 1 or less
        // shows no count.
        val frequency = if (bean.frequency > 1) "(" + bean.frequency + ") " else ""
        holder.itemView.findViewById<TextView>(R.id.tv_records_tag).text = frequency + DateUtil.callTimeTranslation(bean.time, holder.itemView.context)

        // callType 0, 1 and 2 pick the come, uncome and go icons. Any other value falls through to
        // the ungo icon.
        val drawable = when (bean.callType) {
            0 -> {
                App.context.resources.getDrawable(R.mipmap.data_ic_come)
            }
            1 -> {
                App.context.resources.getDrawable(R.mipmap.data_ic_uncome)
            }
            2 -> {
                App.context.resources.getDrawable(R.mipmap.data_ic_go)
            }
            else -> {
                App.context.resources.getDrawable(R.mipmap.data_ic_ungo)
            }
        }
        // setCompoundDrawables draws using the drawable's own bounds, so they are set here to its
        // minimum size; without them the icon would not appear.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        holder.itemView.findViewById<TextView>(R.id.tv_records_tag).setCompoundDrawables(drawable, null, null, null)

        holder.itemView.findViewById<LinearLayout>(R.id.ll_item_records_root).setOnClickListener {
            mView.onRecordsClick(position, bean)
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_item_records_root).setOnLongClickListener {
            mView.onRecordsLongClick(position, bean, holder.itemView.findViewById<ImageView>(R.id.tv_records_details))
            // Returning true consumes the long press, so the row's normal click listener does not
            // also fire.
            true
        }

        holder.itemView.findViewById<ImageView>(R.id.tv_records_details).setOnClickListener {
            mView.onRecordsDetailsClick(position, bean)
        }
    }

    fun setData(mList: ArrayList<CallHistory>) {
        this.mList = mList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
