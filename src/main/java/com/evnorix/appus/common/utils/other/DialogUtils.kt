/*
 * Shows confirmation dialogs as DialogFragments on a BaseActivity and routes their buttons to
 * callers. Each button handler dismisses the fragment first and then calls the matching
 * OnDialogListener method, while dialogCall opens the phone dialer on OK instead. Fragments are
 * shown under a tag ending in the current time in milliseconds, so repeated calls get different
 * tags.
 */
package com.evnorix.appus.common.utils.other

import android.content.Intent
import android.net.Uri
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.view.ui.dialog.HintDialogFragment
import com.evnorix.appus.view.ui.dialog.PopHintDialogFragment

object DialogUtils {

    /**
     * 初始化dialog
     * @param activity
     */
    fun dialogHint(listener: OnDialogListener, des: String, activity: BaseActivity,
                   title: String = activity.getString(R.string.dialog_hint)) {
        // Fills the button captions from string resources and delegates to the full overload,
        // leaving isBack at its default of true.
        val okText = activity.getString(R.string.sure_ok)
        val cancelText = activity.getString(R.string.sure_cancle)
        dialogHint(listener, des, activity, okText, cancelText, title)
    }

    fun dialogHint(listener: OnDialogListener, des: String, activity: BaseActivity, okText: String, cancelText: String,
                   title: String = activity.getString(R.string.dialog_hint),isBack:Boolean = true
    ) {
        val fragment = HintDialogFragment()
        fragment.setMessage(des).setTitle(title).setOkText(okText).setCancelText(cancelText).setIsBack(isBack).setOnClickListener(object : HintDialogFragment.OnDialogClickListener {
            override fun onCancel() {
                fragment.dismiss()
                listener.onCancle()
            }

            override fun onOk() {
                fragment.dismiss()
                listener.onOk()
            }
        }).show(activity.supportFragmentManager, "dialogHint" + System.currentTimeMillis())
    }

     fun dialogPopHint(listener: OnDialogListener, des: String, activity: BaseActivity, okText: String, cancelText: String,
                  title: String = activity.getString(R.string.dialog_hint), intro: String, isBack:Boolean = true
    ) {
        val fragment = PopHintDialogFragment()
        // Same flow as dialogHint, but on PopHintDialogFragment, which also takes an intro text.
        fragment.setMessage(des).setTitle(title).setOkText(okText).setCancelText(cancelText).setIntroText(intro).setIsBack(isBack).setOnClickListener(object: PopHintDialogFragment.OnDialogClickListener {
            override fun onCancel() {
                fragment.dismiss()
                listener.onCancle()
            }

            override fun onOk() {
                fragment.dismiss()
                listener.onOk()
            }
        }).show(activity.supportFragmentManager, "dialogPopHint" + System.currentTimeMillis())
    }

    fun dialogCall(des: String, phone: String, activity: BaseActivity) {

        val fragment = HintDialogFragment()
        // Cancel only dismisses; no caller listener is involved here.
        fragment.setMessage(des).setTitle("提示").setOnClickListener(object : HintDialogFragment.OnDialogClickListener {
            override fun onCancel() {
                fragment.dismiss()
            }

            override fun onOk() {
                fragment.dismiss()
                // ACTION_DIAL opens the dialer with the number filled in for the user to confirm;
                // it does not place the call itself.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
                activity.startActivity(intent)
            }
        }).show(activity.supportFragmentManager, "dialogCall" + System.currentTimeMillis())
    }


    interface OnDialogListener {
        fun onOk()
        fun onCancle()
        /**
         * Default no-op body, so implementers need only onOk() and onCancle(); the dialogs in this
         * object never call it.
         */
        fun onOk(content: String) {}
    }
}
