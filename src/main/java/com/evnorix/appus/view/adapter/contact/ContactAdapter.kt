/*
 * Binds ContactBean rows for a contact list that also serves search results. Each occurrence of
 * the current keyword is highlighted by wrapping it in a font tag with the theme colour and
 * parsing the text as HTML. When setData supplies a keyword, rows switch to search mode: the
 * company line is hidden, the second line shows the first field that matches, and the
 * comma-separated bookmark tags appear if they contain the keyword.
 */
package com.evnorix.appus.view.adapter.contact

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.common.network.model.ContactBean
import com.evnorix.appus.presenter.viewinter.ContactView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.flow_item_tag.view.*
import kotlinx.android.synthetic.main.item_contact.view.*

class ContactAdapter(val mView: ContactView) : RecyclerView.Adapter<ContactAdapter.ViewHolder>() {

    // Rows read this list directly, and setData swaps in the caller's list without copying it.
    private var mList: ArrayList<ContactBean> = arrayListOf()

    // Empty means no search. In that case the tag cloud is hidden and the company line shows only
    // if companyName is non-empty.
    private var mKeyword = ""

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        holder.itemView.apply {
            iv_contact_avatar.setImageURI(item.avatar)
            // String.replace is case-sensitive, so only exact-case matches get the font tag
            // carrying the ContextCompat.getColor value.
            tv_contact_name.text = Html.fromHtml(
                item.customerName.replace(
                    mKeyword, "<font color='${ContextCompat.getColor(
                        App.context,
                        R.color.base_theme
                    )}'>${mKeyword}</font>"
                )
            )

            tv_contact_tag.text = Html.fromHtml(
                item.address.replace(
                    mKeyword, "<font color='${
                    ContextCompat.getColor(
                        App.context, R.color.base_theme
                    )
                    }'>" + "${mKeyword}</font>"
                )
            )

            tv_contact_company.text = Html.fromHtml(
                item.companyName.replace(
                    mKeyword, "<font color='${
                    ContextCompat.getColor(
                        App.context, R.color.base_theme
                    )
                    }'>" + "${mKeyword}</font>"
                )
            )

            tv_contact_company.visibility = if (TextUtils.isEmpty(item.companyName)) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // In search mode the name keeps its highlight, but the company line is hidden and the
            // tag line is overwritten below, replacing the address text set above.
            if (mKeyword.isNotEmpty()) {
                tv_contact_company.visibility = View.GONE
                // Show the first field that contains the keyword
                val shownField = when {
                    // Example: with keyword "12", companyName "Acme" and address "Road 12", the
                    // address is picked. If no field matches, the address is shown without
                    // highlight.
                    item.companyName.contains(mKeyword) -> {
                        item.companyName
                    }
                    item.address.contains(mKeyword) -> {
                        item.address
                    }
                    item.freeflyNo.contains(mKeyword) -> {
                        item.freeflyNo
                    }
                    else -> {
                        item.address
                    }
                }
                tv_contact_tag.text = Html.fromHtml(
                    shownField.replace(
                        mKeyword, "<font color='${
                        ContextCompat.getColor(
                            App.context,
                            R.color.base_theme
                        )
                        }'>" + "${mKeyword}</font>"
                    )
                )
                val fontKeyword = "<font color='${
                ContextCompat.getColor(
                    App.context,
                    R.color.base_theme
                )
                }'>" + "${mKeyword}</font>"
                val bookmark = item.bookmark
                // Splits on the Constant.commasReg pattern. An empty bookmark still yields one
                // empty tag.
                val tagList = bookmark.split(Regex(Constant.commasReg))
                tfl_contact_tag.adapter = object : TagAdapter<String>(tagList) {
                    override fun getView(parent: FlowLayout, position: Int, st: String): View {
                        val tagView = View.inflate(holder.itemView.context, R.layout.flow_item_tag, null)
                        val tagText = st.replace(
                            mKeyword, fontKeyword
                        )
                        tagView.tv_tag_name.text = Html.fromHtml(tagText)
                        return tagView
                    }
                }

                // Visibility depends on the raw bookmark text containing the keyword. The adapter
                // is set even when the cloud stays hidden.
                tfl_contact_tag.visibility = if (item.bookmark.contains(mKeyword)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            } else {
                tfl_contact_tag.visibility = View.GONE
            }

            ll_item_contact_root.setOnClickListener {
                // position is the value captured at bind time and is not read again on click.
                mView.onContactClick(position,item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_contact, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    // Keeps the last keyword, so highlighting from an earlier search stays until the two-argument
    // form is called with an empty keyword.
    fun setData(mList: ArrayList<ContactBean>) {
        this.mList = mList
        notifyDataSetChanged()
    }

    fun setData(mList: ArrayList<ContactBean>, mKeyword: String) {
        this.mList = mList
        this.mKeyword = mKeyword
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
