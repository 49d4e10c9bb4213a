/*
 * Package-info lookups, keyboard hiding, two MIUI permission checks and a store-page launcher; the
 * MIUI checks read a hidden app-op by reflection and open MIUI's permission editor when the op is
 * denied.
 */
package com.evnorix.appus.common.utils.other

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.pm.PackageInfoCompat
import com.evnorix.appus.App

object SystemUtil {

    fun getAppVersionCode(context: Context?): Long {
        val ctx = context ?: App.context
        // A null context falls back to App.context; getLongVersionCode folds in versionCodeMajor
        // on Android 9 and later.
        return PackageInfoCompat.getLongVersionCode(ctx.packageManager.getPackageInfo(ctx.packageName, 0))
    }

    fun getAppVersionName(context: Context): String {
        // versionName may be null, which becomes an empty string.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    fun hideKeyboard(context: Context?, view: View?) {
        val manager = (context ?: App.context).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * MIUI's "open windows from the background" permission, which an incoming call screen needs.
     * Returns whether it is granted; on MIUI without it, opens the app's permission editor.
     */
    fun MIUIPopPermission(activity: Activity): Boolean = checkMiuiOp(activity, 10021)

    /** MIUI's "show on lock screen" permission, handled as MIUIPopPermission. */
    fun MIUIShowLockPermission(activity: Activity): Boolean = checkMiuiOp(activity, 10020)

    private fun checkMiuiOp(activity: Activity, op: Int): Boolean {
        // Devices from any other manufacturer count as allowed without a check.
        if (!Build.MANUFACTURER.equals("Xiaomi", true)) return true
        val allowed = try {
            val ops = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val method = AppOpsManager::class.java.getMethod("checkOpNoThrow", Int::class.java, Int::class.java, String::class.java)
            // checkOpNoThrow with an int op is not public API, so it is called by reflection; only
            // MODE_ALLOWED means granted, and a failed lookup or call counts as allowed.
            method.invoke(ops, op, Process.myUid(), activity.packageName) == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            true
        }
        if (!allowed) {
            try {
                // Starts an explicit component in MIUI's security center; if it cannot be started,
                // the error is only logged.
                activity.startActivity(Intent("miui.intent.action.APP_PERM_EDITOR")
                    .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                    .putExtra("extra_pkgname", activity.packageName))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This is the result of the check, not of anything the user does afterwards in the editor.
        return allowed
    }

    /**
     * Opens appPkg's page in the store app marketPkg.
     */
    fun launchAppDetail(appPkg: String, marketPkg: String, context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPkg"))
            intent.setPackage(marketPkg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If that store is not installed, startActivity throws ActivityNotFoundException,
            // which is caught below; NEW_TASK allows a non-activity context.
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
