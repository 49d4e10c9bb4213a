/*
 * Implements the refresh library's header callbacks with one centred ProgressBar, hidden at rest.
 * Pull and release callbacks all go through onPullingDown, which shows the spinner scaled by the
 * pull. startAnim holds it at full size while refreshing. onFinish only reports the end, and reset
 * hides the spinner.
 */
package com.evnorix.appus.view.ui.refresh

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lcodecore.tkrefreshlayout.IHeaderView
import com.lcodecore.tkrefreshlayout.OnAnimEndListener

/**
 * Pull-to-refresh header: a spinner that grows with the pull and stays while refreshing.
 */
open class HeadRefreshView(context: Context?) : FrameLayout(context!!), IHeaderView {

    private val progress = ProgressBar(context)

    init {
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        reset()
    }

    override fun getView(): View = this

    override fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        // Clamped so that pulling past the maximum (fraction above 1) never enlarges the spinner
        // beyond its normal size.
        val scale = fraction.coerceIn(0f, 1f)
        progress.scaleX = scale
        progress.scaleY = scale
        progress.visibility = View.VISIBLE
    }

    override fun onPullReleasing(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        onPullingDown(fraction, maxHeadHeight, headHeight)
    }

    override fun startAnim(maxHeadHeight: Float, headHeight: Float) {
        onPullingDown(1f, maxHeadHeight, headHeight)
    }

    override fun onFinish(animEndListener: OnAnimEndListener?) {
        animEndListener?.onAnimEnd()
    }

    override fun reset() {
        progress.visibility = View.INVISIBLE
    }
}
