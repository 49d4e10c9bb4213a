/*
 * Lets its content run under the system bars. It records the left, top and right system window
 * insets in insets for other code to read, and passes only the bottom inset on to the normal
 * LinearLayout handling. Both the WindowInsets and the older Rect callbacks fill the same array.
 */
package com.evnorix.appus.view.ui.other

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.LinearLayout

/**
 * 铺满状态栏控件
 */
class FullBarLinearLayout : LinearLayout {
    /**
     * Indexes 0, 1 and 2 hold the left, top and right insets in pixels; index 3 is not written
     * here.
     */
    val insets = IntArray(4)

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.insets[0] = insets.systemWindowInsetLeft
            this.insets[1] = insets.systemWindowInsetTop
            this.insets[2] = insets.systemWindowInsetRight
            // Zeroing left, top and right makes the superclass handle only the bottom bar, e.g.
            // insets 0,63,0,126 arrive there as 0,0,0,126.
            val ws =
                insets.replaceSystemWindowInsets(0, 0, 0, insets.systemWindowInsetBottom)
            return super.onApplyWindowInsets(ws)
        } else return insets
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun fitSystemWindows(insets: Rect): Boolean {
        // Both branches hand the full Rect to the superclass; only the recording of the insets
        // depends on the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.insets[0] = insets.left
            this.insets[1] = insets.top
            this.insets[2] = insets.right
            return super.fitSystemWindows(insets)
        } else return super.fitSystemWindows(insets)
    }
}
