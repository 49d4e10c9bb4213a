package com.evnorix.appus.view.ui.refresh

import android.content.Context
import com.lcodecore.tkrefreshlayout.IBottomView

/**
 * Load-more footer: the same spinner as the header, driven by the pull up.
 */
class BottomRefreshView(context: Context) : HeadRefreshView(context), IBottomView {

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
        onPullingDown(fraction, maxBottomHeight, bottomHeight)
    }

    override fun onFinish() {
        reset()
    }
}
