/*
 * Bottom dial pad: digit and tag keys append to the number field, and once the trimmed field holds
 * exactly 16 characters it asks CallHelper to look the number up. Results arrive through the
 * CallView callbacks, which fill or hide the account card and record the found FreeFlyBean in
 * mBean. Tapping the card opens that user's profile. The call button asks the helper to check the
 * number only when it is 16 characters long, differs from UserConstant.SIP_FLY and a lookup has
 * produced a bean. The helper is created in onCreateView and released when the dialog leaves the
 * window.
 */
package com.evnorix.appus.view.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.dashen.utils.ToastUtils
import com.flyco.dialog.widget.base.BottomBaseDialog
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.FreeFlyBean
import com.evnorix.appus.common.network.request.CheckByFreeflyNoRequest
import com.evnorix.appus.common.network.request.SearchByFreeflyNoRequest
import com.evnorix.appus.common.utils.other.SystemUtil
import com.evnorix.appus.presenter.CallHelper
import com.evnorix.appus.presenter.viewinter.CallView
import com.evnorix.appus.view.activity.contact.UserInfoActivity
import com.evnorix.appus.view.ui.other.BottomToTop
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.dialog_dial.*

import org.linphone.core.Call

/**
 * DialDialog
 * 底部拨号弹出框
 */
class DialDialog(context: Context) : BottomBaseDialog<DialDialog>(context), View.OnClickListener, CallView {

    /**
     * Created in onCreateView with this dialog passed as its CallView, and told to release in
     * onDetachedFromWindow.
     */
    private var mHelper: CallHelper? = null
    private var onDialogClickListener: OnDialogClickListener? = null
    /**
     * Set by a matching search result and cleared on search error; both the card click and the
     * call button depend on it.
     */
    private var mBean: FreeFlyBean? = null

    override fun onCreateView(): View {
        showAnim(BottomToTop())
        mHelper = CallHelper(mContext, this)
        val view = View.inflate(mContext, R.layout.dialog_dial, null)
        SystemUtil.hideKeyboard(context, view.findViewById<EditText>(R.id.et_dial))
        return view
    }

    override fun setUiBeforShow() {
        tv_head_title.text = context.getString(R.string.dial_title)
        sdv_head_right.visibility = View.GONE
        initListener()
    }

    private fun initListener() {
        sdv_head_back.setOnClickListener(this)
        iv_dial_close.setOnClickListener(this)
        iv_dial_call.setOnClickListener(this)
        iv_dial_delete.setOnClickListener(this)
        tv_dial_num0.setOnClickListener(this)
        tv_dial_num1.setOnClickListener(this)
        tv_dial_num2.setOnClickListener(this)
        tv_dial_num3.setOnClickListener(this)
        tv_dial_num4.setOnClickListener(this)
        tv_dial_num5.setOnClickListener(this)
        tv_dial_num6.setOnClickListener(this)
        tv_dial_num7.setOnClickListener(this)
        tv_dial_num8.setOnClickListener(this)
        tv_dial_num9.setOnClickListener(this)
        tv_dial_num_tag1.setOnClickListener(this)
        tv_dial_num_tag2.setOnClickListener(this)

        // Disabled at start because the field is empty; the watcher below re-enables it as soon as
        // the trimmed text is non-empty.
        iv_dial_delete.isEnabled = false
        et_dial.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val num = s.toString().trim()
                if (TextUtils.isEmpty(num))
                    iv_dial_delete.isEnabled = false
                else iv_dial_delete.isEnabled = true

                // Only a full 16-character number triggers a lookup: typing the 16th digit
                // searches, while deleting back to 15 hides both the card and the empty notice.
                if (num.length == 16) {
                    mHelper?.searchByFreeflyNo(SearchByFreeflyNoRequest(num))
                } else {
                    ll_dial_account.visibility = View.GONE
                    tv_dial_empty.visibility = View.INVISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        ll_item_global_root.setOnClickListener(this)
    }

    override fun callStateStreamsRunning() {
        super.callStateStreamsRunning()

    }

    /**
     * mBean is kept after the card is hidden, until a search finds nothing. A null bean, or one for
     * a number the field no longer holds, leaves the UI untouched.
     */
    override fun searchByFreeflyNoSuccess(bean: FreeFlyBean?, msg: String, call: Call?) {
        if (bean != null && bean.freeflyNo == et_dial.text.toString().trim()) {
            mBean = bean
            ll_dial_account.visibility = View.VISIBLE
            tv_dial_empty.visibility = View.INVISIBLE
            iv_global_avatar.setImageURI(bean.avatar)
            tv_global_name.text = bean.nickName
            tv_global_company.text = bean.companyName
            tv_global_address.text = bean.address
            // bookmark is split with the Constant.commasReg pattern into one tag per piece, each
            // rendered as HTML in its own flow_item_tag view.
            val tags = bean.bookmark.split(Constant.commasReg.toRegex())
            tfl_global_tag.adapter = object : TagAdapter<String>(tags) {
                override fun getView(parent: FlowLayout, position: Int, st: String): View {
                    val tagView = View.inflate(context, R.layout.flow_item_tag, null)
                    val tvName = tagView.findViewById(R.id.tv_tag_name) as TextView
                    tvName.text = Html.fromHtml(st)
                    return tagView
                }

            }
            // Empty optional fields are set to GONE, so the card shrinks instead of leaving blank
            // rows.
            tv_global_company.visibility = if (TextUtils.isEmpty(bean.companyName)) View.GONE else View.VISIBLE
            tv_global_address.visibility = if (TextUtils.isEmpty(bean.address)) View.GONE else View.VISIBLE
            tfl_global_tag.visibility = if (TextUtils.isEmpty(bean.bookmark)) View.GONE else View.VISIBLE
        }


    }

    /**
     * Any failed lookup forgets the previous bean, which makes the call button do nothing and
     * leaves only the empty notice visible.
     */
    override fun searchByFreeflyNoError(msg: String) {
        mBean = null
        ll_dial_account.visibility = View.GONE
        tv_dial_empty.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_dial_close, R.id.sdv_head_back -> {
                dismiss()
            }

            R.id.ll_item_global_root -> {
                val bundle = Bundle()
                // Reachable only while the card is shown, and the card becomes visible only after
                // a successful search has set mBean.
                bundle.putLong("customerId", mBean!!.customerId)
                (mContext as BaseActivity).startActivity(UserInfoActivity::class.java, bundle)
            }

            R.id.iv_dial_call -> {
                val dialNum = et_dial.text.toString()
                if (!TextUtils.isEmpty(dialNum)) {
                    // Dialing the SIP_FLY value from UserConstant shows a toast and stops before
                    // any length check.
                    if (UserConstant.SIP_FLY == dialNum) {
                        ToastUtils.showToast(App.context, context.getString(R.string.user_call_my))
                        return
                    }
                    if (dialNum.length != 16) ToastUtils.showToast(App.context, context.getString(R.string.dial_number_error)) else {
                        // The check request goes out only after a search has produced a bean;
                        // otherwise the tap is ignored without any message.
                        if (mBean == null) {
                            return
                        }
                        mHelper?.checkByFreeflyNo(CheckByFreeflyNoRequest(dialNum))
                    }
                }
            }
            R.id.iv_dial_delete -> {
                val dialLength = et_dial.text.toString().length
                // Removes only the last character, e.g. "1234" becomes "123"; the watcher keeps
                // this key disabled while the trimmed text is empty.
                et_dial.text.delete(dialLength - 1, dialLength)
            }

            R.id.tv_dial_num0, R.id.tv_dial_num1, R.id.tv_dial_num2, R.id.tv_dial_num3,
            R.id.tv_dial_num4, R.id.tv_dial_num5, R.id.tv_dial_num6, R.id.tv_dial_num7,
            R.id.tv_dial_num8, R.id.tv_dial_num9, R.id.tv_dial_num_tag1, R.id.tv_dial_num_tag2 -> {
                // The pressed key's own label is the appended text, so tag keys add whatever their
                // layout shows; setText reruns the watcher, which may start a search.
                val clickNum = (findViewById(v.id) as TextView).text.toString()
                val dialNum = et_dial.text.toString()
                et_dial.setText(dialNum + clickNum)
            }
        }
    }

    interface OnDialogClickListener {
        fun onCancel()
        fun onOk()
    }


    fun setOnClickListener(onDialogClickListener: OnDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener
    }

    /**
     * Releases the helper along with the dialog's view, pairing with its creation in onCreateView.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHelper?.onDestory()
    }
}
