/*
 * Scrolls content vertically and takes a touch gesture away from its children once the finger has
 * moved vertically more than the system touch slop since it went down. Each constructor reads the
 * slop, and onInterceptTouchEvent compares the down and move positions in screen coordinates.
 */
package com.evnorix.appus.view.ui.other

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

/**
 * 纵向滑动超过触摸阈值时拦截触摸事件
 */
class FullScrollView : NestedScrollView {
    /**
     * Distance in pixels, scaled for the screen density, that a touch must travel before it counts
     * as a drag.
     */
    private var mTouchSlop = 0
    private var downX = 0
    private var downY = 0
    constructor(context: Context) : super(context) {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
    }


    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.rawX.toInt()
                // Raw coordinates are screen positions, so scrolling this view does not shift the
                // reference point.
                downY = e.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val moveY: Int = e.rawY.toInt()
                // Only vertical travel counts: with a slop of 16 and downY 100, a move to y 117
                // (17 px) intercepts, while a move to y 116 does not.
                if (abs(moveY - downY) > mTouchSlop) {
                    return true
                }
            }
        }
        // Otherwise NestedScrollView applies its own drag detection.
        return super.onInterceptTouchEvent(e)
    }
}
