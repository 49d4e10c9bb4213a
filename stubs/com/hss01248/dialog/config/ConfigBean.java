// Stand-in for hss01248 DialogUtil's ConfigBean (not served): builds and shows a loading dialog.
package com.hss01248.dialog.config;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.hss01248.dialog.StyledDialog;

public class ConfigBean {
    private final Activity activity;
    private final CharSequence msg;

    public ConfigBean(Activity activity, CharSequence msg) {
        this.activity = activity;
        this.msg = msg;
    }

    /** Shows a spinner with the message; without a live activity nothing is shown and null returned. */
    public Dialog show() {
        if (activity == null || activity.isFinishing()) return null;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(activity));
        TextView tv = new TextView(activity);
        tv.setText(msg);
        box.addView(tv);
        dialog.setContentView(box);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOwnerActivity(activity);
        StyledDialog.setLoading(dialog);
        dialog.show();
        return dialog;
    }
}
