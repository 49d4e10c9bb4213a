/*
 * Runs an on-screen dial pad that builds a number in an EditText, looks up the matching user once
 * the number reaches 16 characters, and starts a call or opens that user's profile. Keypad and
 * delete taps edit the field, and each edit goes through the TextWatcher, which either fires
 * CallHelper.searchByFreeflyNoRequest or hides the result row. CallHelper reports back through the
 * CallView callbacks, which store the found user in mBean and show or hide the account row and
 * empty label. The call button and the account row both depend on mBean having been filled by a
 * successful lookup.
 */
package com.evnorix.appus.view.fragment.home

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dashen.utils.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseFragment
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.FreeFlyBean
import com.evnorix.appus.common.network.request.SearchByFreeflyNoRequest
import com.evnorix.appus.common.utils.other.SystemUtil
import com.evnorix.appus.presenter.CallHelper
import com.evnorix.appus.presenter.viewinter.CallView
import com.evnorix.appus.view.activity.call.CallActivity
import com.evnorix.appus.view.activity.contact.UserInfoActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.linphone.core.Call

class DialFragment : BaseFragment(), View.OnClickListener, CallView {

    /**
     * Last user returned by a lookup: set on success, cleared on error, and read by the profile
     * row and the call button.
     */
    private var mBean: FreeFlyBean? = null
    /**
     * Created in initView and released in onDestroy; it delivers lookup results to this fragment
     * through the CallView methods.
     */
    private var mHelper: CallHelper? = null
    /**
     * Set through setOnClickListener.
     */
    private var onDialogClickListener: OnDialogClickListener? = null

    /**
     * Callback pair that a host can register through setOnClickListener.
     */
    interface OnDialogClickListener {
        fun onOk()
        fun onCancel()
    }

    override fun getLayoutView(): Int? {
        return R.layout.dialog_dial
    }

    override fun initData() {
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.tv_head_title).text = activity?.getString(R.string.dial_title)
        view!!.findViewById<SimpleDraweeView>(R.id.sdv_head_right).visibility = View.GONE
        // Passing this as the CallView routes lookup results to searchByFreeflyNoSuccess and
        // searchByFreeflyNoError.
        mHelper = CallHelper(activity!!, this)
        // The soft keyboard is hidden, so digits come from the on-screen keypad buttons.
        SystemUtil.hideKeyboard(context, view!!.findViewById<EditText>(R.id.et_dial))
        initListener()
    }

    private fun initListener() {
        view!!.findViewById<SimpleDraweeView>(R.id.sdv_head_back).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_dial_close).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_dial_call).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_dial_delete).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num0).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num1).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num2).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num3).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num4).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num5).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num6).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num7).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num8).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num9).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num_tag1).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_dial_num_tag2).setOnClickListener(this)

        // The field starts empty, so delete starts disabled; the watcher below re-enables it once
        // there is text.
        view!!.findViewById<ImageView>(R.id.iv_dial_delete).isEnabled = false
        view!!.findViewById<EditText>(R.id.et_dial).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val dialNum = s.toString().trim()
                // Keeping delete disabled while the field is empty means the delete handler always
                // has at least one character to remove.
                view!!.findViewById<ImageView>(R.id.iv_dial_delete).isEnabled = !TextUtils.isEmpty(dialNum)
                // Only a complete 16-character number is looked up. For example, typing the 16th
                // digit sends a request, while typing a 17th or deleting back to 15 hides the
                // account row and the empty label.
                if (dialNum.length == 16) {
                    mHelper?.searchByFreeflyNo(SearchByFreeflyNoRequest(dialNum))
                } else {
                    view!!.findViewById<LinearLayout>(R.id.ll_dial_account).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_dial_empty).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Tapping the found-user row opens that user's profile.
        view!!.findViewById<LinearLayout>(R.id.ll_item_global_root).setOnClickListener(this)
    }

    override fun searchByFreeflyNoSuccess(bean: FreeFlyBean?, msg: String, call: Call?) {
        // A null result, or one for a number the field no longer holds, leaves the views unchanged.
        if (bean == null || bean.freeflyNo != view?.findViewById<EditText>(R.id.et_dial)?.text.toString().trim()) {
            return
        }
        // Stored before the row is shown, so the row and the call button can rely on it.
        mBean = bean
        view!!.findViewById<LinearLayout>(R.id.ll_dial_account).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_dial_empty).visibility = View.INVISIBLE
        view!!.findViewById<SimpleDraweeView>(R.id.iv_global_avatar).setImageURI(bean.avatar)
        view!!.findViewById<TextView>(R.id.tv_global_name).text = bean.nickName
        view!!.findViewById<TextView>(R.id.tv_global_company).text = bean.companyName
        view!!.findViewById<TextView>(R.id.tv_global_address).text = bean.address
        val bookmarkString = bean.bookmark
        // Each piece of bookmark split by the Constant.commasReg pattern becomes one tag in the
        // flow layout.
        val bookmarkList = bookmarkString.split(Constant.commasReg.toRegex())
        // Wraps text in a font tag coloured with the base_theme colour value; Html.fromHtml
        // renders it in each tag view.
        val replaceKey = "<font color='" + ContextCompat.getColor(App.context, R.color.base_theme) + "'>" + "</font>"
        view!!.findViewById<TagFlowLayout>(R.id.tfl_global_tag).adapter = object : TagAdapter<String>(bookmarkList) {
            override fun getView(parent: FlowLayout, position: Int, st: String): View {
                val tagView = View.inflate(context, R.layout.flow_item_tag, null)
                val text = st.replace("", replaceKey)
                tagView.findViewById<TextView>(R.id.tv_tag_name).text = Html.fromHtml(text)
                return tagView
            }

        }
        // Optional fields collapse when empty, so blank company, address or bookmark lines take no
        // space.
        view!!.findViewById<TextView>(R.id.tv_global_company).visibility = if (TextUtils.isEmpty(bean.companyName)) View.GONE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_global_address).visibility = if (TextUtils.isEmpty(bean.address)) View.GONE else View.VISIBLE
        view!!.findViewById<TagFlowLayout>(R.id.tfl_global_tag).visibility = if (TextUtils.isEmpty(bean.bookmark)) View.GONE else View.VISIBLE

    }

    override fun searchByFreeflyNoError(msg: String) {
        // A number not found leaves no earlier user to call or open.
        mBean = null
        // Swaps the account row for the empty-result label.
        view!!.findViewById<LinearLayout>(R.id.ll_dial_account).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tv_dial_empty).visibility = View.VISIBLE

    }

    override fun onClick(v: View) {
        when (v.id) {

            // Back and close both clear the field, then ask the CallRecordsFragment held by
            // MainActivity at index 1 to hide the dial pad.
            R.id.sdv_head_back, R.id.iv_dial_close -> {
                // 返回
                view!!.findViewById<EditText>(R.id.et_dial).setText("")
                ((activity as MainActivity).getFragment(1) as CallRecordsFragment)
                        .hideDial()

            }
            R.id.ll_item_global_root -> {
                // 选中的人名
                var bundle = Bundle()
                // The row is only visible after searchByFreeflyNoSuccess has set mBean, and a GONE
                // row takes no taps, so mBean is set here.
                bundle.putLong("customerId", mBean!!.customerId )
                activity!!.startActivity(UserInfoActivity::class.java, bundle)
            }
            R.id.iv_dial_call -> {
                val dialNumber = view!!.findViewById<EditText>(R.id.et_dial).text.toString()
                if (!TextUtils.isEmpty(dialNumber)) {

                    // Dialing the number held in UserConstant.SIP_FLY is refused with a toast
                    // before any other check.
                    if (UserConstant.SIP_FLY == dialNumber) {
                        ToastUtils.showToast(App.context, activity?.getString(R.string.user_call_my))
                        return
                    }

                    // A number of any length other than 16 is refused with a toast. For example,
                    // 15 digits shows dial_number_error.
                    if (dialNumber.length != 16) {
                        ToastUtils.showToast(App.context, activity?.getString(R.string.dial_number_error))
                        return
                    }

                    // With no user found by the lookup, the tap does nothing.
                    if (mBean == null) {
                        return
                    }
                    // 拨打电话给指定用户
                    val bundle = Bundle()
                    // CallActivity receives the typed number together with a fixed showType value.
                    bundle.putString("flyNo", dialNumber)
                    bundle.putInt("showType", 251)
                    activity!!.startActivity(CallActivity::class.java, bundle)
                }

            }

            R.id.tv_dial_num0,
            R.id.tv_dial_num1,
            R.id.tv_dial_num2,
            R.id.tv_dial_num3,
            R.id.tv_dial_num4,
            R.id.tv_dial_num5,
            R.id.tv_dial_num6,
            R.id.tv_dial_num7,
            R.id.tv_dial_num8,
            R.id.tv_dial_num9,
            R.id.tv_dial_num_tag1,
            R.id.tv_dial_num_tag2
            -> {
                // Each key's visible label is the text appended, which covers the two extra tag
                // keys as well as the digits.
                val num = (view?.findViewById(v.id) as TextView?)?.text.toString()
                val dialNumber = view!!.findViewById<EditText>(R.id.et_dial).text.toString()
                // Replacing the whole text fires the TextWatcher, which updates the delete button
                // and may start a lookup.
                view!!.findViewById<EditText>(R.id.et_dial).setText("$dialNumber$num")
            }
            R.id.iv_dial_delete -> {
                val dialNumber = view!!.findViewById<EditText>(R.id.et_dial).text.toString()
                val endIndex = dialNumber.length
                // Removes the last character. For example, "1234" becomes "123", and the watcher
                // then hides the account row.
                view!!.findViewById<EditText>(R.id.et_dial).text.delete(endIndex - 1, endIndex)
            }
        }
    }

    fun setOnClickListener(onDialogClickListener: OnDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener
    }


    /**
     * call Helper method
     */

    override fun callStateStreamsRunning() {
        // Delegates to the CallView interface's own implementation.
        super<CallView>.callStateStreamsRunning()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper created in initView.
        mHelper?.onDestory()
    }
}
