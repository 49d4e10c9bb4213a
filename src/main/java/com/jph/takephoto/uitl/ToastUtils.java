/*
 * Shows short, centred toasts through one Toast kept in a static field, which is built on first
 * use and reused afterwards with new text. setDefineToast builds it and pads its view with two
 * spacer text views of the given height. showToast calls it with height 0, and later calls do
 * nothing once the toast exists, so padding only applies if setDefineToast(context, height) runs
 * before the first showToast.
 */
package com.jph.takephoto.uitl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    public static void showToast(Context context, String content) {
        if (toast == null) {
            // The toast must exist before setText, so first use builds it with zero-height
            // spacers.
            setDefineToast(context);
            toast.setText(content);
        } else {
            toast.setText(content);
        }
        toast.show();
    }

    public static void showToast(Context context, int contentResId) {
        showToast(context, context.getString(contentResId));
    }

    public static void setDefineToast(Context context, int height) {
        if (toast == null) {

            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            ViewGroup viewContainer = (ViewGroup) toast.getView();
            TextView textView = new TextView(context.getApplicationContext());
            // The height is given in dp and converted to pixels; both spacers use it and wrap
            // their width.
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dip2px(context.getApplicationContext(), height)));
            // The spacers go above and below the toast's own view, which sits between them at
            // index 1. Text toasts have no view from Android 11 on (target 30+), and get none.
            if (viewContainer != null) viewContainer.addView(textView, 0);

            TextView textView2 = new TextView(context.getApplicationContext());
            textView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dip2px(context.getApplicationContext(), height)));
            if (viewContainer != null) viewContainer.addView(textView2, 2);

            toast.setGravity(Gravity.CENTER, 0, 0);
        }
    }

    public static void setDefineToast(Context context) {
        setDefineToast(context, 0);
    }
}
