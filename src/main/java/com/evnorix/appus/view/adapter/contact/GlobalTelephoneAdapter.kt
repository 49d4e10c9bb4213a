/*
 * Shows contact search results as rows and highlights the search keyword in the name, company,
 * address and each bookmark tag. Each match is wrapped in a font element coloured with the theme
 * colour and rendered through Html.fromHtml. setData swaps in the list and keyword, then either
 * refreshes every row or announces an appended range. A row tap passes its position and bean to
 * the ContactView.
 */
package com.evnorix.appus.view.adapter.contact

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dashen.utils.LogUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.common.network.model.GlobalTelephoneBean
import com.evnorix.appus.presenter.viewinter.ContactView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.flow_item_tag.view.*
import kotlinx.android.synthetic.main.item_global_telephone.view.*

class GlobalTelephoneAdapter(val mView: ContactView) :
    RecyclerView.Adapter<GlobalTelephoneAdapter.ViewHolder>() {

    // setData replaces this with the caller's list reference, so both sides share the same list.
    private var mList: ArrayList<GlobalTelephoneBean> = ArrayList()
    // With an empty keyword, Kotlin's replace puts the empty font element between every character,
    // so the text looks unchanged.
    private var mKeyword = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_global_telephone, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]

        // The colour is read once per bind and reused for every field and tag in the row.
        val keyTag = "<font color='${ContextCompat.getColor(App.context,R.color.base_theme)}'>$mKeyword</font>"

        holder.itemView.apply {
            // The replace is case-sensitive, so only exact-case occurrences are wrapped. For
            // example, keyword "Li" in "Li Lily" gives two highlighted spans.
            val nickName = bean.nickName.replace(mKeyword, keyTag)
            val companyName = bean.companyName.replace(mKeyword, keyTag)
            val address = bean.address.replace(mKeyword, keyTag)

            iv_global_avatar.setImageURI(bean.avatar)
            tv_global_name.text = Html.fromHtml(nickName)
            tv_global_company.text = Html.fromHtml(companyName)
            tv_global_address.text = Html.fromHtml(address)

            val bookmarkList = bean.bookmark.split(Regex(Constant.commasReg))
            // A new TagAdapter is built on every bind, so recycled rows never keep the tags of an
            // earlier bean.
            tfl_global_tag.adapter = object : TagAdapter<String>(bookmarkList) {
                override fun getView(parent: FlowLayout, position: Int, st: String): View {
                    val root = View.inflate(context, R.layout.flow_item_tag, null)
                    val tag = st.replace(mKeyword, keyTag)
                    root.tv_tag_name.text = Html.fromHtml(tag)
                    return root
                }
            }

            // Visibility is decided from the raw bean fields, not from the highlighted strings.
            tv_global_company.visibility =
                    if (TextUtils.isEmpty(bean.companyName)) View.GONE else View.VISIBLE
            tv_global_address.visibility =
                    if (TextUtils.isEmpty(bean.address)) View.GONE else View.VISIBLE
            tfl_global_tag.visibility =
                    if (TextUtils.isEmpty(bean.bookmark)) View.GONE else View.VISIBLE

            // The position is captured at bind time and is reported to the view as it was then.
            ll_item_global_root.setOnClickListener { mView.onGlobalClick(position, bean) }
        }
    }

    // positionStart and newListSize describe rows already added to mList; the list must already
    // hold them when this is called.
    fun setData(mList: ArrayList<GlobalTelephoneBean>, mKeyword: String, positionStart: Int, newListSize: Int) {
        this.mList = mList
        this.mKeyword = mKeyword

        // If newListSize equals the whole list, every row is redrawn. Otherwise newListSize rows
        // were appended from positionStart. For example, positionStart 20 and newListSize 10
        // inserts rows 20 to 29.
        if (newListSize == mList.size) {
            notifyDataSetChanged()
        } else {
            LogUtils.d("----test----$positionStart,${mList.size}，$newListSize")
            // 当数值不一样的时候 使用当前的刷新 不然就是使用全局刷新
            notifyItemRangeInserted(positionStart, newListSize)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
