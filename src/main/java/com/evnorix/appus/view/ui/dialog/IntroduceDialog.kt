/*
 * Shows a dialog that ignores outside taps, with a styled text block whose two clickable ranges
 * each open WebViewActivity with a url and a title extra, plus OK and cancel buttons that report
 * to the listener. onCreateView builds the view and calls initData, which appends the localized
 * string resource and applies link and bold spans at fixed character offsets chosen by the API
 * language. OK calls onOk after dismissing; the cancel button and the back key both call onBack,
 * but only the cancel button dismisses.
 */
package com.evnorix.appus.view.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.flyco.animation.Attention.Swing
import com.flyco.dialog.widget.base.BaseDialog
import com.evnorix.appus.R
import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.utils.LanguageUtils
import com.evnorix.appus.view.activity.common.WebViewActivity

/**
 * 介绍
 */
class IntroduceDialog(val contextA: Context, var listener: OnDialogClickListener) :
    BaseDialog<CustomBaseDialog>(contextA) {

    private var mView: View? = null

    override fun onCreateView(): View {
        widthScale(0.8f)
        showAnim(Swing())
        mView = View.inflate(context, R.layout.dailog_introduce, null)
        val spannableStringBuilder = initData()
        mView!!.findViewById<TextView>(R.id.tv_introduce_content).movementMethod =
            LinkMovementMethod.getInstance()//开启点击事件，必须加，否则无效
        mView!!.findViewById<TextView>(R.id.tv_introduce_content).text = spannableStringBuilder
        mView!!.findViewById<TextView>(R.id.tv_introduce_title).text =
            contextA.getString(R.string.introduce_protect_title)
        mView!!.findViewById<TextView>(R.id.tv_introduce_ok).setOnClickListener {
            dismiss()
            listener.onOk()
        }
        mView!!.findViewById<TextView>(R.id.tv_introduce_cancel).setOnClickListener {
            dismiss()
            listener.onBack()
        }
        setCanceledOnTouchOutside(false)
        return mView!!
    }

    private fun initData(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()

        val language = LanguageUtils.getApiLanguage()
        val content = contextA.getString(R.string.introduce_protect_content)
        spannableStringBuilder.append(content)

        // The two spans differ only in the page path and the title resource; each builds a Bundle
        // with url and title keys and starts WebViewActivity from the dialog's context.
        val myClickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, WebViewActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", ApiConstant.HOST_H5 + "/page/serviceTermsEn")
                bundle.putString(
                    "title",
                    contextA.resources.getString(R.string.tv_agreement)
                )
                intent.putExtras(bundle)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) { //可以对样式进行描述
                super.updateDrawState(ds)
                ds.isUnderlineText = false //去掉超链接下划线
            }
        }
        val myClickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, WebViewActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", ApiConstant.HOST_H5 + "/page/privacyPolicyEn")
                bundle.putString(
                    "title",
                    contextA.resources.getString(R.string.tv_privacy_policy)
                )
                intent.putExtras(bundle)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) { //可以对样式进行描述
                super.updateDrawState(ds)
                ds.isUnderlineText = false //去掉超链接下划线
            }
        }
        // Offsets are hard-coded character positions in the localized content string, so editing
        // that string means updating them; setSpan throws IndexOutOfBoundsException when an end
        // lies past the text's length, for example an English text shorter than 643 characters.
        // Any language value other than en_us takes the second set, where the two link spans are 6
        // characters each and meet at 169.
        if (language == "en_us") {
            spannableStringBuilder.setSpan(myClickableSpan1, 606, 622, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(myClickableSpan2, 627, 643, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            spannableStringBuilder.setSpan(myClickableSpan1, 163, 169, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(myClickableSpan2, 169, 175, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableStringBuilder
    }

    /**
     * Left empty because all view setup happens in onCreateView.
     */
    override fun setUiBeforShow() {
    }

    /**
     * super is not called, so the back key does not close the dialog by itself; it only tells the
     * listener, which has to dismiss it if needed.
     */
    override fun onBackPressed() {
        listener.onBack()
    }

    interface OnDialogClickListener {
        fun onOk()
        fun onBack()
    }
}
