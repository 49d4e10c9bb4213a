package com.evnorix.appus.view.ui.other

import android.animation.ObjectAnimator
import android.view.View
import com.flyco.animation.BaseAnimatorSet

/**
 * Dialog entrance: slides the view up from below the screen while it fades in.
 */
class BottomToTop : BaseAnimatorSet() {

    override fun setAnimation(view: View) {
        val distance = view.resources.displayMetrics.heightPixels.toFloat()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(view, "translationY", distance, 0f),
            ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1f))
    }
}
