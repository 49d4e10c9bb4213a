// Stand-in for JackTuoTuo VerificationCodeView (not served): six boxes filled from one hidden input field.
package com.tuo.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VerificationCodeView extends RelativeLayout {
    /**
     * The stub fixes the count at six boxes and uses the constructor's attrs only for
     * RelativeLayout; the library reads the box count and the box styling from its own XML
     * attributes.
     */
    private static final int BOXES = 6;
    private final TextView[] boxes = new TextView[BOXES];
    private final EditText input;
    private InputCompleteListener listener;

    public interface InputCompleteListener {
        /** All boxes are filled. */
        void inputComplete();

        /** A character was deleted. */
        void deleteContent();
    }

    public VerificationCodeView(Context context) { this(context, null); }

    public VerificationCodeView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < BOXES; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(Color.BLACK);
            GradientDrawable bg = new GradientDrawable();
            bg.setStroke((int) dp, Color.GRAY);
            box.setBackground(bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * dp), 1);
            lp.setMargins((int) (4 * dp), 0, (int) (4 * dp), 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        row.setId(generateViewId());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(BOXES)});
        input.setTextColor(Color.TRANSPARENT);
        input.setBackground(null);
        input.setCursorVisible(false);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.addRule(ALIGN_TOP, row.getId());
        lp.addRule(ALIGN_BOTTOM, row.getId());
        addView(input, lp);
        input.addTextChangedListener(new TextWatcher() {
            private int before;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { before = s.length(); }

            public void onTextChanged(CharSequence s, int start, int b, int count) {}

            public void afterTextChanged(Editable s) {
                for (int i = 0; i < BOXES; i++) boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                if (listener == null) return;
                if (s.length() < before) listener.deleteContent();
                else if (s.length() == BOXES && before < BOXES) listener.inputComplete();
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) { this.listener = listener; }

    /** The characters typed so far. */
    public String getInputContent() { return input.getText().toString(); }
}
