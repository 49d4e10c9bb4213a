/*
 * Shows a dialog with one text field, a live character counter and OK and Cancel buttons,
 * configured through chained setters that only store fields. From onViewCreated, setUiBeforeShow
 * fills in the labels, using string resources for empty OK and Cancel text, then installs a length
 * filter and a watcher that filters emoji and refreshes the counter, and finally writes the preset
 * keyword. OK passes the trimmed text to onOk, or shows a toast when the text is empty and empty
 * input is not allowed. Title, hint, labels, keyword and limit must be set before the view is
 * created; the listener and both OK flags are read when OK is tapped.
 */
package com.evnorix.appus.view.ui.dialog

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.common.utils.other.EmojiCharacterUtil

class InputDialogFragment : DialogFragment() {

    private var onDialogClickListener: OnDialogClickListener? = null
    private var mTitle = ""
    private var mHint = ""
    private var mKeyword = ""
    private var mOkText = ""
    private var mCancelText = ""
    /**
     * When false, a valid OK tap calls onOk but leaves the dialog open, so the listener has to
     * dismiss it.
     */
    private var mIsOkDisMiss = true
    /**
     * Character limit for both the length filter and the counter; with the default 20 the counter
     * starts as 0/20.
     */
    private var mMaxNum = 20
    private var mEmptyContent = false


    fun setTitle(title: String): InputDialogFragment {
        mTitle = title
        return this
    }

    fun setKeyword(keyword: String?): InputDialogFragment {
        // A null keyword leaves any earlier value in place instead of clearing it.
        keyword?.let {
            mKeyword = it
        }
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Mdialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = View.inflate(context, R.layout.dialog_fragment_input, null)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUiBeforeShow()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setUiBeforeShow() {
        // activity!! relies on the fragment being attached, which holds during onViewCreated.
        if (TextUtils.isEmpty(mOkText)) {
            mOkText = activity!!.getString(R.string.sure_ok)
        }
        if (TextUtils.isEmpty(mCancelText)) {
            mCancelText = activity!!.getString(R.string.sure_cancle)
        }
        requireView().findViewById<TextView>(R.id.tv_input_title).text = mTitle
        requireView().findViewById<EditText>(R.id.et_input_message).hint = mHint
        requireView().findViewById<Button>(R.id.tv_hint_cancel).text = mCancelText
        requireView().findViewById<Button>(R.id.tv_hint_ok).text = mOkText
        requireView().findViewById<Button>(R.id.tv_hint_cancel)?.setOnClickListener {
            dismiss()
            onDialogClickListener?.onCancel()
        }
        requireView().findViewById<Button>(R.id.tv_hint_ok)?.setOnClickListener {
            val et = requireView().findViewById<EditText>(R.id.et_input_message)
            val content = et.text.toString().trim()
            // Text is trimmed before the check, so input of only spaces counts as empty; with
            // setEmptyContent(true) an empty string reaches onOk.
            if (TextUtils.isEmpty(content) && !mEmptyContent) {
                //是否都允许为空
                ToastUtils.showToast(App.context, getString(R.string.input_not_empty))
            } else {
                if (mIsOkDisMiss)
                    dismiss()
                onDialogClickListener?.onOk(content)
            }
        }
        // The color int from ContextCompat.getColor is written into the font tag in decimal, and
        // only the typed count is colored.
        requireView().findViewById<TextView>(R.id.tv_input_number).text =
            Html.fromHtml(
                "<font color='" + ContextCompat.getColor(
                    App.context,
                    R.color.base_theme
                ) + "'>0</font>/" + mMaxNum
            )
        // The filter also applies to setText, so a keyword longer than mMaxNum is cut; with the
        // limit 20, a 25-character keyword shows 20 characters and the counter reads 20/20.
        requireView().findViewById<EditText>(R.id.et_input_message).filters =
            arrayOf<InputFilter>(object : InputFilter.LengthFilter(mMaxNum) {})
        requireView().findViewById<EditText>(R.id.et_input_message)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    val newValue = EmojiCharacterUtil.filterEmoji(s.toString())

                    val textWatcher = this
                    // The watcher is detached before setText, because setText would call
                    // afterTextChanged again and recurse; it is attached again afterwards.
                    requireView().findViewById<EditText>(R.id.et_input_message)
                        .removeTextChangedListener(textWatcher)//先去掉监听器

                    // Only text that held emoji is rewritten, so edits and composing input stay as typed.
                    if (newValue != s.toString()) {
                        requireView().findViewById<EditText>(R.id.et_input_message).setText(newValue)

                        requireView().findViewById<EditText>(R.id.et_input_message)
                            .setSelection(newValue.length)//设置新的光标所在位置
                    }
                    requireView().findViewById<EditText>(R.id.et_input_message)
                        .addTextChangedListener(textWatcher)//重新设置监听器


                    // The counter uses the filtered length, so it matches what the field holds
                    // after emoji are dropped.
                    requireView().findViewById<TextView>(R.id.tv_input_number).text = Html.fromHtml(
                        "<font color='" + ContextCompat.getColor(
                            App.context,
                            R.color.base_theme
                        ) + "'>" + newValue.length + "</font>/" + mMaxNum
                    )
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

        // Set last, after the filter and watcher are attached, so the preset keyword is also
        // filtered and counted.
        requireView().findViewById<EditText>(R.id.et_input_message).setText(mKeyword)
    }


    fun setOnClickListener(onDialogClickListener: OnDialogClickListener): InputDialogFragment {
        this.onDialogClickListener = onDialogClickListener
        return this
    }

    fun setOKIsDismiss(isDismiss: Boolean): InputDialogFragment {
        mIsOkDisMiss = isDismiss
        return this
    }

    fun setCancelText(cancelText: String): InputDialogFragment {
        mCancelText = cancelText
        return this
    }


    fun setOkText(okText: String): InputDialogFragment {
        mOkText = okText
        return this
    }


    fun setHint(hint: String): InputDialogFragment {
        mHint = hint
        return this
    }

    fun setMaxNum(num: Int): InputDialogFragment {
        mMaxNum = num
        return this
    }

    fun setEmptyContent(empty: Boolean): InputDialogFragment {

        mEmptyContent = empty
        return this
    }

    interface OnDialogClickListener {
        fun onCancel()
        fun onOk(keyword: String)
    }
}
