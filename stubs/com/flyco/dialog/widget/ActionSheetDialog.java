// Stand-in for FlycoDialog's ActionSheetDialog (not served): a title, a list of items and a cancel row.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BottomBaseDialog;

public class ActionSheetDialog extends BottomBaseDialog<ActionSheetDialog> {
    private final String[] items;
    private boolean titleShow = true;
    /**
     * The title starts empty in this stub, whereas FlycoDialog's ActionSheetDialog starts with a
     * default prompt title of its own.
     */
    private String title = "";
    private String cancelText;
    private int lvBgColor = Color.WHITE, titleBgColor = Color.WHITE;
    private int titleTextColor = Color.GRAY, itemTextColor = Color.BLACK, cancelTextColor = Color.BLACK;
    private float titleTextSizeSp = 14;
    private LayoutAnimationController layoutAnimation;
    private OnOperItemClickL onOperItemClickL;
    private TextView tvTitle, tvCancel;
    private ListView lv;

    /** animateView is not used: the sheet itself is shown. */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        this.items = items;
        cancelText = context.getString(android.R.string.cancel);
    }

    public ActionSheetDialog isTitleShow(boolean show) { titleShow = show; return this; }

    public ActionSheetDialog title(String title) { this.title = title; return this; }

    public ActionSheetDialog lvBgColor(int color) { lvBgColor = color; return this; }

    public ActionSheetDialog titleTextColor(int color) { titleTextColor = color; return this; }

    public ActionSheetDialog itemTextColor(int color) { itemTextColor = color; return this; }

    public ActionSheetDialog titleBgColor(int color) { titleBgColor = color; return this; }

    public ActionSheetDialog cancelText(int color) { cancelTextColor = color; return this; }

    public ActionSheetDialog cancelText(String text) { cancelText = text; return this; }

    public ActionSheetDialog titleTextSize_SP(float sp) { titleTextSizeSp = sp; return this; }

    public ActionSheetDialog layoutAnimation(LayoutAnimationController animation) { layoutAnimation = animation; return this; }

    public void setOnOperItemClickL(OnOperItemClickL listener) { onOperItemClickL = listener; }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        tvTitle = row(root);
        lv = new ListView(mContext);
        root.addView(lv);
        tvCancel = row(root);
        tvCancel.setOnClickListener(v -> dismiss());
        lv.setOnItemClickListener((parent, view, position, id) -> {
            if (onOperItemClickL != null) onOperItemClickL.onOperItemClick(parent, view, position, id);
        });
        return root;
    }

    @Override
    public void setUiBeforShow() {
        tvTitle.setVisibility(titleShow ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        tvTitle.setTextColor(titleTextColor);
        tvTitle.setBackgroundColor(titleBgColor);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeSp);
        tvCancel.setText(cancelText);
        tvCancel.setTextColor(cancelTextColor);
        lv.setBackgroundColor(lvBgColor);
        lv.setLayoutAnimation(layoutAnimation);
        lv.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextColor(itemTextColor);
                tv.setGravity(Gravity.CENTER);
                return tv;
            }
        });
    }

    private TextView row(LinearLayout root) {
        TextView tv = new TextView(mContext);
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        // Rows get a plain white background here, whereas FlycoDialog's sheet draws its title,
        // items and cancel row on rounded-corner backgrounds.
        tv.setBackgroundColor(Color.WHITE);
        root.addView(tv);
        return tv;
    }
}
