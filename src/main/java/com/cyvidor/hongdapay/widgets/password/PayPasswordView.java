/*
 * Builds its whole layout in the constructor, from top to bottom: a title, a hidden amount line, a
 * row of equal-width boxes and a four-row keypad on a grey backing. Every key press goes through
 * onKey. onKey edits the mPassword buffer, redraws the boxes with showBoxes and calls the
 * OnPayListener on cancel or when the buffer reaches LENGTH. The digits live only in mPassword,
 * and the boxes never show them.
 */
package com.cyvidor.hongdapay.widgets.password;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six-digit PIN pad built in code: a title, an optional amount line, six boxes showing a dot per
 * digit entered, and keys 0-9, delete and cancel. The sixth digit hands the PIN to onSurePay.
 */
public class PayPasswordView extends LinearLayout {

    public interface OnPayListener {
        void onSurePay(String pwd);

        void onCancelPay();
    }

    private static final int LENGTH = 6;
    private static final int LINE_COLOR = Color.parseColor("#dddddd");
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    /**
     * Holds the digits typed so far, from zero to LENGTH characters; its length decides how many
     * boxes show a dot.
     */
    private final StringBuilder mPassword = new StringBuilder();
    private final TextView[] mBoxes = new TextView[LENGTH];
    private final TextView mMoneyView;
    private OnPayListener mListener;

    public PayPasswordView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView title = text("请输入支付密码", 18);
        title.setPadding(0, dp(14), 0, dp(8));
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mMoneyView = text("", 22);
        mMoneyView.setPadding(0, 0, 0, dp(8));
        mMoneyView.setVisibility(GONE);
        addView(mMoneyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(1, Color.GRAY);
        for (int i = 0; i < LENGTH; i++) {
            mBoxes[i] = text("", 20);
            // Each box gets its own Drawable, made from the border's constant state, instead of
            // six views sharing one Drawable object.
            mBoxes[i].setBackground(border.getConstantState().newDrawable());
            addWeighted(boxes, mBoxes[i], dp(44));
        }
        LayoutParams boxesParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        boxesParams.setMargins(dp(20), 0, dp(20), dp(16));
        addView(boxes, boxesParams);

        // Keys: 1-9 in three rows, then cancel, 0 and delete; 1 px gaps show the grey lines.
        LinearLayout keypad = new LinearLayout(context);
        keypad.setOrientation(VERTICAL);
        keypad.setBackgroundColor(LINE_COLOR);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "取消", "0", "删除"};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                // Keys are read row by row, so row 3, column 0 is index 9, the cancel label, and
                // column 2 is index 11, the delete label.
                final String key = keys[row * 3 + col];
                // Single-character digit labels get 22 sp, and the two-character cancel and delete
                // labels get 16 sp.
                TextView button = text(key, key.length() == 1 ? 22 : 16);
                button.setBackgroundColor(Color.WHITE);
                button.setClickable(true);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                LayoutParams params = addWeighted(line, button, dp(52));
                // Every key has a 1 px top margin, so a line also runs above the first row; only
                // the first column drops the left margin, so no line shows at the left edge.
                params.setMargins(col == 0 ? 0 : 1, 1, 0, 0);
            }
            keypad.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(keypad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows "¥money" above the boxes when showMoney is true, and hides the line otherwise.
     */
    public void setMoney(boolean showMoney, String money) {
        // The text is set even while the line is hidden, and a null amount shows only the currency
        // sign.
        mMoneyView.setText("¥" + (money == null ? "" : money));
        mMoneyView.setVisibility(showMoney ? VISIBLE : GONE);
    }

    public void setOnPayListener(OnPayListener listener) {
        mListener = listener;
    }

    private void onKey(String key) {
        if ("取消".equals(key)) {
            if (mListener != null) {
                mListener.onCancelPay();
            }
        } else if ("删除".equals(key)) {
            // Delete acts only while the buffer is partly filled; with nothing typed, or once all
            // six digits are in, it is ignored.
            if (mPassword.length() > 0 && mPassword.length() < LENGTH) {
                mPassword.deleteCharAt(mPassword.length() - 1);
                showBoxes();
            }
        } else if (mPassword.length() < LENGTH) {
            mPassword.append(key);
            showBoxes();
            // Once six digits are in, further keys other than cancel do nothing.
            if (mPassword.length() == LENGTH && mListener != null) {
                mListener.onSurePay(mPassword.toString());
            }
        }
    }

    private void showBoxes() {
        for (int i = 0; i < LENGTH; i++) {
            // Boxes fill from the left: with three digits typed, boxes 0 to 2 show a dot and boxes
            // 3 to 5 stay empty.
            mBoxes[i].setText(i < mPassword.length() ? "●" : "");
        }
    }

    private TextView text(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private LayoutParams addWeighted(LinearLayout parent, View child, int height) {
        // A width of 0 with weight 1 gives every child an equal share of the row: each of the six
        // boxes gets a sixth, and each of the three keys a third.
        LayoutParams params = new LayoutParams(0, height, 1);
        parent.addView(child, params);
        return params;
    }

    private int dp(float value) {
        // Converts dp to pixels and rounds to the nearest: at density 2.625, 44 dp is 115.5, and
        // adding 0.5 gives 116.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
