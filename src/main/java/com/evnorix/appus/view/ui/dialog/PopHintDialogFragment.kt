/*
 * Shows a hint dialog whose title, message, intro and button texts are gathered by chained setters
 * into fields and copied into the inflated layout when the view is created. The OK and cancel
 * buttons each dismiss the dialog first and then call the matching listener method. A back press
 * or outside tap reaches the listener through onBack instead. Setting isBack to false blocks both
 * of those, so only the two buttons can close it. Setters called after the view exists do not
 * change what is shown.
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

class PopHintDialogFragment : DialogFragment() {
    private var onDialogClickListener: OnDialogClickListener? = null
    private var mIntro: String = ""
    private var mTitle: String = ""
    private var mContent: String = ""
    private var mOkText: String = ""//确认文字
    private var mCancelText: String = ""//取消文字
    /**
     * True by default; when false, setUiBeforeShow makes the dialog non-cancelable and swallows
     * the back key.
     */
    private var isBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Mdialog);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(context, R.layout.dialog_fragment_pop_hint, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView, so requireView returns the inflated layout. The dialog already
        // exists at this stage of the DialogFragment lifecycle, so the isBack block acts on a real
        // dialog.
        setUiBeforeShow()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setUiBeforeShow() {
        // Any text never set stays an empty string, so that view shows nothing rather than its
        // layout default.
        requireView().findViewById<TextView>(R.id.tv_pop_hint_title).text = mTitle
        requireView().findViewById<TextView>(R.id.tv_pop_hint_message).text = mContent
        requireView().findViewById<TextView>(R.id.tv_pop_hint_cancel).text = mCancelText
        requireView().findViewById<Button>(R.id.tv_pop_hint_ok).text = mOkText

        requireView().findViewById<TextView>(R.id.tv_pop_hint_content).text = mIntro
        requireView().findViewById<TextView>(R.id.tv_pop_hint_cancel)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                dismiss()
                onDialogClickListener?.onCancel()
            }
        })
        requireView().findViewById<Button>(R.id.tv_pop_hint_ok)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                dismiss()
                onDialogClickListener?.onOk()
            }
        })

        if (!isBack) {
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            // Returning true for every back key event consumes it, so onCancel and onBack are
            // never reached; other keys fall through to default handling.
            dialog?.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    true
                } else {
                    false
                }
            }
        }
    }


    fun setOnClickListener(onDialogClickListener: OnDialogClickListener): PopHintDialogFragment {
        this.onDialogClickListener = onDialogClickListener
        return this
    }

    fun setIsBack(isBack: Boolean): PopHintDialogFragment {
        this.isBack = isBack
        return this
    }


    fun setTitle(title: String): PopHintDialogFragment {
        this.mTitle = title
        return this
    }


    fun setCancelText(cancelText: String): PopHintDialogFragment {
        this.mCancelText = cancelText
        return this
    }

    fun setOkText(okText: String): PopHintDialogFragment {
        this.mOkText = okText
        return this
    }


    fun setMessage(content: String): PopHintDialogFragment {
        this.mContent = content
        return this
    }

    // Back or a tap outside, not OK or cancel, which have their own callbacks.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDialogClickListener?.onBack()
    }

    fun setIntroText(intro: String): PopHintDialogFragment {
        this.mIntro = intro
        return this
    }

    /**
     * onBack has an empty default body, so implementers only have to supply onCancel and onOk.
     */
    interface OnDialogClickListener {
        fun onCancel()
        fun onOk()
        fun onBack() {}
    }

}
