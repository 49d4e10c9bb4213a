/*
 * Shows a dialog with a message and one confirm button. Callers chain setData and
 * setOnPressDialogBtn before showing it, because the text is copied into the view only when the
 * view is created, and the listener is read only when the button is pressed.
 */
package com.evnorix.appus.view.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evnorix.appus.R

/**
 * 用户异常dialog
 */
class UserAbnormalDialogFragment : DialogFragment() {

    private var mListener: OnClickListener? = null
    private var mContent = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the Mdialog theme; setStyle takes effect only when called before the dialog is
        // created, so it belongs in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Mdialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return View.inflate(context, R.layout.dialog_fragment_user_abnormal, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView has returned the inflated layout, so the view!! calls in
        // setUiBeforeShow have a view to read.
        setUiBeforeShow()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setUiBeforeShow(){
        view!!.findViewById<TextView>(R.id.tv_abnormal_title).text = mContent
        view!!.findViewById<Button>(R.id.tv_abnormal_sure).setOnClickListener {
            // With no listener set, the safe call skips the callback and pressing the button only
            // dismisses the dialog.
            mListener?.onSure()
            dismiss()
        }
    }

    fun setOnPressDialogBtn(onPressDialogBtn: OnClickListener): UserAbnormalDialogFragment {
        mListener = onPressDialogBtn
        return this
    }
    /**
     * Each setter returns this so both can be chained; data set after the view exists is not shown
     * until the view is recreated.
     */
    fun setData(content:String):UserAbnormalDialogFragment{
        mContent = content
        return this
    }
    fun interface OnClickListener {
        fun onSure()
    }

}
