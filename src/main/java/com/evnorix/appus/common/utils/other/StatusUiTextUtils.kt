/*
 * Switches status-bar icons between dark and light on two vendor systems through reflection, so
 * the code builds and runs on any device; a missing field, class or method lands in the catch.
 */
package com.evnorix.appus.common.utils.other

import android.view.Window
import android.view.WindowManager

/**
 * Dark or light status-bar text on Flyme and MIUI before Android 6, through their own window
 * flags; each returns false when the system does not have them.
 */
object StatusUiTextUtils {

    fun FlymeSetStatusBarLightMode(window: Window, dark: Boolean): Boolean {
        return try {
            val lp = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // The flag is a static field, hence getInt(null); only that bit of meizuFlags is set
            // or cleared, and the attributes are reassigned so the window applies them.
            val bit = darkFlag.getInt(null)
            val value = meizuFlags.getInt(lp)
            meizuFlags.setInt(lp, if (dark) value or bit else value and bit.inv())
            window.attributes = lp
            true
        } catch (e: Exception) {
            false
        }
    }

    fun MIUISetStatusBarLightMode(window: Window, dark: Boolean): Boolean {
        return try {
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val bit = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
            val setExtraFlags = window.javaClass.getMethod("setExtraFlags", Int::class.java, Int::class.java)
            // setExtraFlags(value, mask) touches only the bits in mask: passing bit turns dark
            // icons on, and 0 turns them off.
            setExtraFlags.invoke(window, if (dark) bit else 0, bit)
            true
        } catch (e: Exception) {
            false
        }
    }
}
