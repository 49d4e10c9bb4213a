package com.evnorix.appus.common.utils.other

import android.content.Context

object StringUtils {

    fun dip2px(context: Context, dp: Float): Int {
        return Math.round(dp * context.resources.displayMetrics.density)
    }

    /**
     * True when s is a web address (http or https), e.g. the text of a scanned QR code.
     */
    fun isHtml(s: String): Boolean {
        return Regex("^https?://\\S+$", RegexOption.IGNORE_CASE).matches(s.trim())
    }
}
