// Stand-in for hss01248 DialogUtil's StyledDialog (not served): one loading dialog at a time over the top activity.
package com.hss01248.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import com.hss01248.dialog.config.ConfigBean;
import java.lang.ref.WeakReference;

public class StyledDialog {
    public static Context context;
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);
    private static Dialog loading;

    /** Keeps the application context and follows the resumed activity, which hosts loading dialogs. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (context instanceof Application) ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { topActivity = new WeakReference<>(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) { topActivity = new WeakReference<>(a); }
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {
                if (loading != null && loading.getOwnerActivity() == a) loading = null;
            }
        });
    }

    public static ConfigBean buildLoading(CharSequence msg) {
        return new ConfigBean(topActivity.get(), msg);
    }

    /** Closes the loading dialog, if one is showing. */
    public static void dismissLoading(Activity activity) {
        Activity owner = loading == null ? null : loading.getOwnerActivity();
        if (loading != null && loading.isShowing() && (owner == null || !owner.isDestroyed())) loading.dismiss();
        loading = null;
    }

    /** For ConfigBean.show: the new loading dialog replaces the old one. */
    public static void setLoading(Dialog dialog) {
        dismissLoading(null);
        loading = dialog;
    }
}
