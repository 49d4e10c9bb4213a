/*
 * Shows a contact's profile from a UserInfoBean, or an empty/error panel when the contact is
 * blocked or private. setData caches the bean and, once the view exists, picks one of three
 * states. isSystemBlack == 1 gives a LOAD_ERROR panel, otherwise privteState == 1 gives a NO_DATA
 * panel, otherwise the profile fields are filled. initData replays a cached bean, so data
 * delivered before the view was created still appears. A click on the panel feeds the stored bean
 * to setData again.
 */
package com.evnorix.appus.view.fragment.contact

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseFragment
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.common.network.model.UserInfoBean
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class UserInfoFragment : BaseFragment(), EmptyErrorClickListener {

    private var mEmptyView: EmptyView? = null
    /**
     * Holds the last bean given to setData, for initData and panel clicks.
     */
    private var mBean:UserInfoBean? = null

    override fun getLayoutView(): Int? {
        return R.layout.fragment_user_info
    }

    override fun initView() {
        mEmptyView = EmptyView()
        mEmptyView?.addEmptyView(activity!!, requireView().findViewById(R.id.rl_empty_user))
        mEmptyView?.setDefaultPic("res:///${R.mipmap.ic_empty_private}", "res:///${R.mipmap.ic_empty_blocked}","res:///${R.mipmap.ic_empty_network}")
    }

    /**
     * Content arrives through setData; a bean that came before the view existed is shown now.
     */
    override fun initData() {
        mBean?.let { setData(it) }
    }

    fun setData(bean:UserInfoBean){
        mBean = bean
        // Before the view exists the bean is only stored. initData shows it later.
        if (view == null) return
        // The block check comes first, so a bean with both flags set to 1 shows the blocked hint.
        if(bean.isSystemBlack == 1){
            mEmptyView?.setErrorView(this, activity!!.getString(R.string.contact_error_hint), EmptyErrorType.Type.LOAD_ERROR)
        }else if(bean.privteState == 1){
            mEmptyView?.setErrorView(this, activity!!.getString(R.string.contact_private_hint), EmptyErrorType.Type.NO_DATA)
        }else{
            mEmptyView?.resetNormalView()

            // Bookmark is split into tags on Constant.commasReg. The result is only used in the
            // branch where bookmark is non-empty, so a null array is never handed to the adapter.
            val keywordArray = bean.bookmark?.split(Regex(Constant.commasReg))
            val fontTag = "<font color='"+ ContextCompat.getColor(App.context, R.color.base_theme)+"'>"+"</font>"
            // Both views get an explicit visibility in each branch, so a later call overrides the
            // state left by an earlier one.
            if(TextUtils.isEmpty(bean.bookmark)){
                requireView().findViewById<TextView>(R.id.tv_user_keyword).text = activity!!.getString(R.string.temporarily_no)
                requireView().findViewById<TextView>(R.id.tv_user_keyword).visibility = View.VISIBLE
                requireView().findViewById<TagFlowLayout>(R.id.tfl_user_keyword).visibility = View.GONE
            }else{
                requireView().findViewById<TextView>(R.id.tv_user_keyword).visibility = View.GONE
                requireView().findViewById<TagFlowLayout>(R.id.tfl_user_keyword).visibility = View.VISIBLE
                // A fresh adapter inflates flow_item_keyword for each tag and renders its text
                // through Html.fromHtml.
                requireView().findViewById<TagFlowLayout>(R.id.tfl_user_keyword).adapter = object : TagAdapter<String>(keywordArray) {
                    override fun getView(parent: FlowLayout, position: Int, keyword: String): View {
                        val keywordView =
                            View.inflate(
                                activity,
                                R.layout.flow_item_keyword,
                                null
                            )

                        val item = keyword.replace("", fontTag)
                        keywordView.findViewById<TextView>(R.id.tv_keyword_name).text = Html.fromHtml(item)
                        return keywordView
                    }


                }
            }

            // Each text field shows its value, or the temporarily_no string when the value is null
            // or empty.
            requireView().findViewById<TextView>(R.id.tv_user_business_email).text = if(!TextUtils.isEmpty(bean.businessEmail)) bean.businessEmail else activity!!.getString(R.string.temporarily_no)
            requireView().findViewById<TextView>(R.id.tv_user_detail_address).text = if(!TextUtils.isEmpty(bean.address)) bean.address else activity!!.getString(R.string.temporarily_no)
            requireView().findViewById<TextView>(R.id.tv_user_zip_code).text =  if(!TextUtils.isEmpty(bean.postalCode)) bean.postalCode else activity!!.getString(R.string.temporarily_no)
            // Every match of Constant.commasReg becomes a line break, so several pages are listed
            // one per line.
            val homePage = bean.homePage?.replace(Regex(Constant.commasReg), "\n")
            requireView().findViewById<TextView>(R.id.tv_user_html).text =  if(!TextUtils.isEmpty(homePage)) homePage else activity!!.getString(R.string.temporarily_no)
            requireView().findViewById<TextView>(R.id.tv_user_des).text =  if(!TextUtils.isEmpty(bean.brief)) bean.brief else activity!!.getString(R.string.temporarily_no)
        }
    }

    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        // Reapplies the stored bean. With unchanged flags the same panel comes back, and a newer
        // bean from setData is shown instead.
        setData(mBean!!)
    }
}
