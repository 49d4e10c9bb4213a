/*
 * Shows a two-button message dialog whose title, message, button labels, back behaviour and click
 * listener are set through chained setters before it is shown. The setters only store fields, and
 * setUiBeforeShow copies them into the inflated layout from onViewCreated, so later changes to the
 * texts do not reach the screen. OK and Cancel dismiss and then call onOk or onCancel, while back
 * or an outside tap goes through onCancel to onBack.
 */
package com.evnorix.appus.view.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evnorix.appus.R

class HintDialogFragment : DialogFragment() {
    private var onDialogClickListener: OnDialogClickListener? = null
    /**
     * Label fields default to empty, so a label whose setter is never called shows blank text.
     */
    private var mTitle = ""
    private var mContent = ""
    private var mOkText = ""
    private var mCancelText = ""
    /**
     * When false, setUiBeforeShow makes the back key and outside taps do nothing, so only the two
     * buttons close the dialog; the default true lets both cancel it.
     */
    private var isBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Mdialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = View.inflate(context, R.layout.dialog_fragment_hint, null)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUiBeforeShow()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setUiBeforeShow() {
        requireView().findViewById<TextView>(R.id.tv_hint_title).text = mTitle
        requireView().findViewById<TextView>(R.id.tv_hint_message).text = mContent
        requireView().findViewById<Button>(R.id.tv_hint_cancel).text = mCancelText
        requireView().findViewById<Button>(R.id.tv_hint_ok).text = mOkText
        // The dialog is dismissed first, then the callback runs. A dialog the system restored has
        // lost its listener, and then only closes.
        requireView().findViewById<Button>(R.id.tv_hint_cancel)?.setOnClickListener {
            dismiss()
            onDialogClickListener?.onCancel()
        }
        requireView().findViewById<Button>(R.id.tv_hint_ok)?.setOnClickListener {
            dismiss()
            onDialogClickListener?.onOk()
        }
        if (!isBack) {
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            // Swallow the back key so the dialog cannot be closed with it
            dialog!!.setOnKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
    }


    /**
     * Returns this so the setters can be chained; the listener is read at click time, so it may
     * also be set after the dialog is shown.
     */
    fun setOnClickListener(onDialogClickListener: OnDialogClickListener): HintDialogFragment {
        this.onDialogClickListener = onDialogClickListener
        return this
    }


    fun setIsBack(isBack: Boolean): HintDialogFragment {
        this.isBack = isBack
        return this
    }

    fun setTitle(title: String): HintDialogFragment {
        mTitle = title
        return this
    }

    fun setCancelText(cancelText: String): HintDialogFragment {
        mCancelText = cancelText
        return this
    }

    fun setOkText(okText: String): HintDialogFragment {
        mOkText = okText
        return this
    }

    fun setMessage(content: String): HintDialogFragment {
        mContent = content
        return this
    }

    interface OnDialogClickListener {
        fun onCancel()
        fun onOk()
        /**
         * Has an empty default, so implementers that ignore back and outside taps need not
         * override it.
         */
        fun onBack() {}
    }

    /**
     * This runs when the dialog is cancelled by back or a tap outside, not after OK and Cancel. A
     * null listener is tolerated here.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDialogClickListener?.onBack()
    }
}
