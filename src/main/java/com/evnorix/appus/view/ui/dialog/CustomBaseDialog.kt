/*
 * Shows a confirm dialog at a 0.8 width scale with a swing entrance, offering either image buttons
 * or text buttons for cancel and OK. Callers set the button style and click listener before
 * showing, because setUiBeforShow reads the flag and wires both button pairs to that one listener.
 * Back presses either close the dialog normally or are routed to a separate back listener.
 */
package com.evnorix.appus.view.ui.dialog

import android.content.Context
import android.text.Html
import android.view.View

import com.flyco.animation.Attention.Swing
import com.flyco.dialog.widget.base.BaseDialog
import com.evnorix.appus.R
import kotlinx.android.synthetic.main.dialog_custom_base.*

class CustomBaseDialog(context: Context) : BaseDialog<CustomBaseDialog>(context) {

    // Read only in setUiBeforShow, so a change made after that call is not reflected in the
    // visible layout.
    private var isShowTextButton: Boolean = false
    private var onDialogClickListener: OnDialogClickListener? = null
    private var listener: OnDialogBackListener? = null
    // True lets the back key close the dialog as usual; false sends the press to listener instead,
    // and the dialog stays open.
    private var isBack: Boolean = true

    override fun onCreateView(): View {
        widthScale(0.8f)
        showAnim(Swing())
        return View.inflate(mContext, R.layout.dialog_custom_base, null)
    }

    override fun setUiBeforShow() {
        if (isShowTextButton) {
            ll_dialog_pic.visibility = View.GONE
            ll_dialog_text.visibility = View.VISIBLE
        } else {
            ll_dialog_pic.visibility = View.VISIBLE
            ll_dialog_text.visibility = View.GONE
        }

        iv_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onDialogClickListener!!.onCancel()
            }

        })

        iv_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onDialogClickListener!!.onOk()
            }

        })

        rl_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onDialogClickListener!!.onCancel()
            }

        })

        rl_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onDialogClickListener!!.onOk()
            }

        })

    }

    // Parses the text as HTML, so tags such as <b> style the message; the synthetic view lookup
    // only finds tv_message once the layout from onCreateView is in place.
    fun setMessage(message: String) {
        tv_message.text = Html.fromHtml(message)
    }

    interface OnDialogClickListener {
        fun onCancel()
        fun onOk()
    }

    interface OnDialogBackListener {
        fun onBack()
    }

    fun setOnClickListener(onDialogClickListener: OnDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener
    }

    fun isTxtBtn(showTextButton: Boolean) {
        isShowTextButton = showTextButton
    }

    fun setCancelTxt(cancel: String) {
        tv_cancel.text = Html.fromHtml(cancel)
    }

    fun setOKTxt(ok: String) {
        tv_ok.text = Html.fromHtml(ok)
    }

    fun setIsBack(isBack: Boolean, listener: OnDialogBackListener) {
        this.isBack = isBack
        this@CustomBaseDialog.listener = listener
    }


    override fun onBackPressed() {
        if (isBack)
            super.onBackPressed()
        else listener?.onBack()
    }
}
