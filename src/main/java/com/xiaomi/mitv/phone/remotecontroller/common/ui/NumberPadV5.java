/*
 * Lays out twelve text keys in a three-column grid and sends the IR code bound to a key when it is
 * tapped. Key index i gets view id i + 1; indexes 0 to 8 are digits 1 to 9, index 10 is 0, and
 * indexes 9 and 11 are two function keys whose labels and codes come from setFunctionLabels. Digit
 * codes come from setNumberIRDatas as an array indexed by digit; the click handler picks the entry
 * for the tapped key, sends it through AppConfig and then notifies the NumberClickListener.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPTextView;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class NumberPadV5 extends RelativeLayout {
    private String[] functionLabels = new String[2];
    /**
     * The grid placement depends on each key's id being its index plus one.
     */
    private LPTextView[] buttons = new LPTextView[12];

	public interface NumberClickListener {
        void onNumberClick();
    }

    private NumberClickListener numberListener;

    /**
     * ids is indexed by digit: ids[0] goes to the 0 key at index 10 and ids[1..9] to indexes 0..8,
     * while i = 9 is skipped so the left function key keeps its background. Reads stay inside ids
     * only when it has exactly ten entries.
     */
    public void setNumberButtonBackgroundResId(int[] ids) {
        buttons[10].setBackgroundResource(ids[0]);
        for (int i = 0;i < ids.length;i ++) {
            if(i != 9) {
                buttons[i].setBackgroundResource(ids[i + 1]);
            }
        }
    }

    /**
     * Called with the view id, not the index: ids 1 to 9 label themselves, id 11 (index 10) reads
     * 0, and ids 10 and 12, the function keys, show their number until setFunctionLabels replaces
     * it.
     */
    private static String labelFor(int index) {
        String label = String.valueOf(index);
        if(index < 10) {
            label = String.valueOf(index);
        } else if(index == 11){
            label = "0";
        }
        return label;
    }

    private final class NumberKeyClickListener implements OnClickListener {
        private int buttonIndex;

        public NumberKeyClickListener(int index) {
            buttonIndex = index;
        }

        public final void onClick(View view) {
            // A null irDatas blocks every key, function keys included, and the listener is not
            // called.
            if (irDatas == null) {
                LogUtil.log("NumberPad", "IR Datas is null");
            } else {
                IRData data = null;
                // Digit keys map to irDatas by digit: index 0, the 1 key, sends irDatas[1], and
                // index 10 sends irDatas[0].
                if (buttonIndex < 9) {
                    data = irDatas[buttonIndex + 1];
                } else if (buttonIndex == 10) {
                    data = irDatas[0];
                } else if (buttonIndex == 9) {
                    data = functionIRDatas[0];
                } else if (buttonIndex == 11) {
                    data = functionIRDatas[1];
                }
                // IR is sent when the key has an entry, and any NumberClickListener is notified.
                if (data != null) {
                    AppConfig.getInstance().sendIRData(data);
                }
                if (numberListener != null) {
                    numberListener.onNumberClick();
                }
            }
        }
    }

    private IRData[] functionIRDatas = new IRData[2];
    /**
     * labels and datas each need two entries: the first serves the left key at index 9 and the
     * second the right key at index 11.
     */
    public final void setFunctionLabels(String[] labels, IRData[] datas) {
        functionLabels = labels;
        functionIRDatas = datas;
        buttons[9].setText(labels[0]);
        buttons[11].setText(labels[1]);
    }
    /**
     * Needs at least ten entries, since the 9 key at index 8 reads irDatas[9].
     */
    private IRData[] irDatas = new IRData[10];
    public void setNumberIRDatas(IRData[] datas) {
        irDatas = datas;
    }

    public IRData[] getIRDatas() {
        return irDatas;
    }

    public void setNumberOnClickListener(NumberClickListener listener) {
        numberListener = listener;
    }

    public void setButtonsBackground(Drawable drawable) {
        for (LPTextView button : buttons) {
            button.setBackgroundDrawable(drawable);
        }
    }

    public void setButtonsBackgroundResource(int resId) {
        for (LPTextView button : buttons) {
            button.setBackgroundResource(resId);
        }
    }

    public void setLeftFuncBackgroundResource(int resId) {
        buttons[9].setBackgroundResource(resId);
    }

    public void setRightFuncBackgroundResource(int resId) {
        buttons[11].setBackgroundResource(resId);
    }

    /**
     * INVISIBLE rather than GONE keeps the function keys' space in the grid.
     */
    public void setFunctionVisible(boolean visible) {
        buttons[9].setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        buttons[11].setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setButtonsTextAppearance(int resId) {
        for (LPTextView text : buttons) {
            text.setTextAppearance(getContext(), resId);
        }
    }

    public void setFunctionTextAppearance(int resId) {
        buttons[9].setTextAppearance(getContext(), resId);
        buttons[11].setTextAppearance(getContext(), resId);
    }

    public void setLeftFuncContentDescription(@StringRes int resId) {
        buttons[9].setContentDescription(getContext().getString(resId));
    }

    public void setRightFuncCoontentDescription(@StringRes int resId) {
        buttons[11].setContentDescription(getContext().getString(resId));
    }

    public void clearButtonText() {
        for (LPTextView button : buttons) {
            button.setText("");
        }
    }

    public NumberPadV5(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtons();
    }

    private void initButtons() {
        for (int i = 0;i < buttons.length;i ++) {
            LPTextView button = new LPTextView(getContext());
            button.setBackgroundResource(R.drawable.btn_ir_numberpad_stb_button_v3);
            buttons[i] = button;

            button.setId(i + 1);
            button.setText(labelFor(button.getId()));

            button.setTextAppearance(getContext(), R.style.v49_ir_pad_number_textstyle);
            button.setGravity(Gravity.CENTER);

            button.setOnClickListener(new NumberKeyClickListener(i));
            button.setContentDescription(labelFor(button.getId()));
            button.setFocusable(true);

            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Column 0 gets no horizontal rule and stays at the left edge; column 1 is centred and
            // column 2 aligned right. Rows after the first go below the first key of the row
            // above, id 3 * (row - 1) + 1: index 7 (row 2, column 1) goes below id 4, the key at
            // index 3, and is centred.
            int row = i / 3;    //0, 1, 2
            int column = i % 3; //0, 1, 2
            if(column > 0) {
                LogUtil.log("NumberPadV3", "i: " + i + " right of: " + (row * 3 + column));
                if(column == 1) {
                    //center
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if(column == 2) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
            if(row > 0) {
                LogUtil.log("NumberPadV3", "i: " + i + " below of: " + (column + (row - 1) * 3));
                params.addRule(RelativeLayout.BELOW, 3 * (row - 1) + 1);
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_45);
            }
            addView(button, params);
        }
    }
}
