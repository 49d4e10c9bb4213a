/*
 * Slides a share sheet up from the bottom and lists the given share targets in a three-column
 * grid. The adapter receives both the click listener and this dialog, so onItemClick can act on
 * the dialog that produced the tap.
 */
package com.evnorix.appus.view.ui.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.dialog.widget.base.BottomBaseDialog
import com.evnorix.appus.R
import com.evnorix.appus.common.network.model.ShareAppBean
import com.evnorix.appus.view.adapter.common.ShareAdapter
import com.evnorix.appus.view.ui.other.BottomToTop
import com.hss01248.dialog.ScreenUtil

class ShareDialog(context: Context, private val shareApps: ArrayList<ShareAppBean>, val listener : OnDialogClickListener) : BottomBaseDialog<ShareDialog>(context) {
        /**
         * 分享项点击监听
         */
        interface OnDialogClickListener {
            fun onItemClick(bean : ShareAppBean,shareDialog: ShareDialog)
        }
        override fun onCreateView(): View {
            // Set before inflating so the sheet enters with the bottom-to-top animation.
            showAnim(BottomToTop())
            return View.inflate(mContext, R.layout.dialog_share, null)
        }


        override fun setUiBeforShow() {
            // Unlike UpdataDialog, a tap outside closes this sheet.
            setCanceledOnTouchOutside(true)
            val lp = findViewById<LinearLayout>(R.id.ll_dialog_list).layoutParams
            // Fixes the list area at two thirds of the screen height using integer math, for
            // example 1920 gives 1280, whatever the number of items.
            lp.height = ScreenUtil.getScreenHeight() * 2 / 3
            findViewById<LinearLayout>(R.id.ll_dialog_list).layoutParams = lp
            val adapter = ShareAdapter(context, listener, this)
            findViewById<RecyclerView>(R.id.rv_dialog_share).layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rv_dialog_share).adapter = adapter
            adapter.setData(shareApps)
        }

}
