/*
 * Lets the user edit one text profile field, chosen by the showType extra, and sends the result
 * through MineHelper. initView reads the extras, sets the hint, the title and a colored character
 * counter, caps input length at maxNum, then fills the editor with the current content. On save,
 * onClick trims the text. Types 311 and 309 are split into non-blank pieces, limited to 10 and 2,
 * and rejoined with commas, while 310 is sent whole. The helper is built in initData, null-checked
 * at each call and released in onDestroy.
 */
package com.evnorix.appus.view.activity.mine

import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.request.UpdateDesRequest
import com.evnorix.appus.common.network.request.UpdateHtmlRequest
import com.evnorix.appus.common.network.request.UpdateKeywordRequest
import com.evnorix.appus.presenter.MineHelper
import com.evnorix.appus.presenter.viewinter.MineView

import kotlinx.android.synthetic.main.activity_modify_info.*

import kotlin.text.Regex

class ModifyInfoActivity : BaseActivity() , MineView{

    /**
     * Created in initData. Every use goes through ?. so a save before that sends nothing.
     */
    private var mHelper : MineHelper ?= null
    private var mShowType:Int = 0
    /**
     * Overwritten from the maxNum extra when extras are present. It sets both the length filter
     * and the counter's denominator.
     */
    private var mMaxNum = 200
    private var mContent = ""
    private var mHint = ""
    private var mTitle = ""

    override fun getLayoutId(): Int {
       return R.layout.activity_modify_info
    }

    override fun initView() {
        setStatusBarBgFull()
        sdv_head_right.visibility = View.GONE
        btn_next.text = getString(R.string.app_save)
        intent.extras?.let {
            mShowType = it.getInt("showType")
            mMaxNum = it.getInt("maxNum")
            mContent = it.getString("content", "")
            mHint = it.getString("hint", "")
            mTitle = it.getString("title", "")
        }
        tv_modify_info_hint.text = mHint
        // The counter starts at 0 over the limit, with the count wrapped in a font tag.
        // ContextCompat.getColor returns an int, which is written into the tag as decimal.
        tv_modify_info_number.text = Html.fromHtml("<font color='"+ContextCompat.getColor(App.context,R.color.base_theme)+"'>"+0+ "</font>" + "/" +mMaxNum)
        // LengthFilter cuts typed or pasted text to mMaxNum characters, and this also applies to
        // the later setText of mContent.
        et_modify_info.filters = arrayOf<InputFilter>(object :InputFilter.LengthFilter(mMaxNum){})
        tv_head_title.text = mTitle
        // The watcher must be attached before the setText below so that loading mContent updates
        // the counter straight away.
        initListener()
        et_modify_info.setText(mContent)

    }

    private fun initListener() {
        sdv_head_back.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        btn_next.setBackgroundResource(R.drawable.shape_bt_theme_ripple)
        btn_next.setTextColor(ContextCompat.getColor(this,R.color.color_white))

        et_modify_info.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                //统计字数
                val input = s.toString()
                // The counter shows the trimmed length, so leading and trailing whitespace is not
                // counted. For example, "  ab " with a limit of 200 shows 2/200.
                val trimInput = input.trim()
                tv_modify_info_number.setText(Html.fromHtml("<font color='"+ContextCompat.getColor(App.context,R.color.base_theme)+"'>"+trimInput.length + "</font>" + "/" +mMaxNum))
            }


            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

    }

    override fun initData() {
        mHelper = MineHelper(this,this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            //返回
            R.id.sdv_head_back->{onBackPressed()}
            R.id.btn_next->{
                var submitInput = et_modify_info.text.toString()
                // All three branches work on the trimmed text. A showType other than 309, 310 or
                // 311 does nothing on save.
                var submitTrimInput = submitInput.trim()

                when(mShowType){
                    //关键字，最多10个
                    311->{
                        // Pieces from the pattern in Constant.commasReg are copied to a mutable
                        // list so blank ones can be removed through the iterator.
                        val split = submitTrimInput.split(Regex(Constant.commasReg))
                        val arrayList = ArrayList<String>()
                        arrayList.addAll(split)
                        var iterator = arrayList.iterator()
                        while (iterator.hasNext()){
                            val next = iterator.next()
                            if (next.trim().length == 0){
                                iterator.remove()
                            }
                        }
                        // The limit is checked after blanks are dropped, so the pieces "a", " "
                        // and "b" count as 2 keywords.
                        if (arrayList.size > 10){
                            ToastUtils.showToast(App.context,getString(R.string.modify_info_keyword_more))
                            return
                        }
                        var result = ""
                        // Rejoins with plain commas and no trailing comma: "a" and "b" become
                        // "a,b", and an empty list gives "".
                        arrayList.forEachIndexed { index, value->
                            if (index == arrayList.size -1){
                                result+= value
                            }else {
                                result+= "$value,"
                            }
                        }
                        mHelper?.updatekeyword(UpdateKeywordRequest(UserConstant.USER_ID,result))

                    }
                    //网址，最多2个
                    309->{
                        val split = submitTrimInput.split(Regex(Constant.commasReg))
                        val arrayList = ArrayList<String>()
                        arrayList.addAll(split)
                        var iterator = arrayList.iterator()
                        while (iterator.hasNext()){
                            val next = iterator.next()
                            if (next.trim().length == 0){
                                iterator.remove()
                            }
                        }
                        // Same cleanup as the keyword branch, but with a limit of 2 pieces.
                        if (arrayList.size > 2){
                            ToastUtils.showToast(App.context,getString(R.string.modify_info_html_more))
                            return
                        }
                        var result = ""
                        arrayList.forEachIndexed { index, value->
                            if (index == arrayList.size -1){
                                result+= value
                            }else {
                                result+= "$value,"
                            }
                        }
                        mHelper?.updateHtml(UpdateHtmlRequest(UserConstant.USER_ID,result))
                    }
                    //简介
                    310->{
                        // The description is sent without splitting or a count check. Its length
                        // is bounded only by the input filter.
                        mHelper?.updateDes(UpdateDesRequest(UserConstant.USER_ID,submitTrimInput))
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Releases the helper before the base class teardown runs.
        mHelper?.onDestory()
        super.onDestroy()
    }
}
