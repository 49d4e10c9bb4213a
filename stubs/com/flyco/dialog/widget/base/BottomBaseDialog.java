// Stand-in for FlycoDialog's BottomBaseDialog (not served): full width, at the bottom of the screen.
package com.flyco.dialog.widget.base;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BaseDialog<T> {
    public BottomBaseDialog(Context context) {
        super(context);
        gravity = Gravity.BOTTOM;
    }
}
