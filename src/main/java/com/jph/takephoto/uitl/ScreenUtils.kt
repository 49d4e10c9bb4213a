/*
 * Converts dp to rounded pixels: 10 dp at density 2.75 gives 28.
 */
package com.jph.takephoto.uitl

import android.content.Context

object ScreenUtils {

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int {
        return Math.round(dp * context.resources.displayMetrics.density)
    }
}
