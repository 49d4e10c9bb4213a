/*
 * Shows a single-choice list of number strings, with at most one row marked as selected. The
 * selected row gets the elected icon and the theme text colour; other rows get the unelected icon
 * and the content colour. A tap stores the new position, redraws every row and then reports the
 * position and string to the DialogView. setData replaces the list and the preselected position.
 */
package com.evnorix.appus.view.adapter.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evnorix.appus.R
import com.evnorix.appus.presenter.viewinter.DialogView
import kotlinx.android.synthetic.main.item_select_num.view.*

class SelectFlyNumAdapter(val mView: DialogView) :
        RecyclerView.Adapter<SelectFlyNumAdapter.ViewHolder>() {

    private var mList: List<String> = ArrayList()
    // -1 matches no position, so no row is marked until a tap or setData sets it.
    private var mSelPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating against the parent with attach set to false keeps the row's layout params from
        // the XML.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_select_num, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]

        holder.itemView.apply {
            tv_select_num.text = bean

            if (mSelPosition == position) {
                iv_select_num.setImageResource(R.mipmap.num_ic_elect)
                tv_select_num.setTextColor(ContextCompat.getColor(context,R.color.base_theme))
            } else {
                iv_select_num.setImageResource(R.mipmap.num_ic_unelect)
                tv_select_num.setTextColor(ContextCompat.getColor(context,R.color.color_text_content))
            }

            ll_select_num.setOnClickListener {
                // The selection is stored before the redraw so that rebinding marks the new row.
                // The full refresh also clears the old row, since its position is not kept.
                mSelPosition = position
                notifyDataSetChanged()
                mView.onSelectNumClick(position, bean)
            }
        }
    }

    // A selPosition outside 0 to size-1 leaves every row unmarked.
    fun setData(mList: ArrayList<String>, selPosition: Int) {
        this.mList = mList
        mSelPosition = selPosition
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
