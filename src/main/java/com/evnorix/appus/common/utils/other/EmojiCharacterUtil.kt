/*
 * Removes emoji by walking the text code point by code point and dropping those in fixed Unicode
 * ranges.
 */
package com.evnorix.appus.common.utils.other

object EmojiCharacterUtil {

    /**
     * source without emoji, their joiners and variation selectors.
     */
    fun filterEmoji(source: String): String {
        val sb = StringBuilder()
        var i = 0
        while (i < source.length) {
            // codePointAt joins a surrogate pair, so U+1F600 is tested as one value and i then
            // advances by 2.
            val c = source.codePointAt(i)
            if (!isEmoji(c)) sb.appendCodePoint(c)
            i += Character.charCount(c)
        }
        return sb.toString()
    }

    private fun isEmoji(c: Int): Boolean {
        return c in 0x1F000..0x1FAFF || c in 0x2600..0x27BF || c in 0x2300..0x23FF || c in 0x2B00..0x2BFF ||
                c in 0xFE00..0xFE0F || c in 0xE0000..0xE007F || c == 0x200D || c == 0x20E3
    }
}
