/*
 * A 3x3 GridLayout holding five children. Children 0 to 3 are ImageViews and child 4 is a TextView
 * showing "OK". Each child's click passes its own index, 0 to 4, to the listener.
 * setOrientationImageViews relies on children 0 to 3 still being those ImageViews.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A d-pad: children 0-3 are up, right, down, left and 4 is OK; a click tells its direction. */
public class IRDPadV5 extends GridLayout {
    /**
     * Each pair is {row, column} for the child of the same index. For example, index 1 (right)
     * goes to row 1, column 2, and index 4 (OK) goes to the centre cell (1, 1).
     */
    private static final int[][] CELLS = {{0, 1}, {1, 2}, {2, 1}, {1, 0}, {1, 1}};
    private IRDpadListener listener;

    public interface IRDpadListener {
        void onDpadClick(int direction);
    }

    public IRDPadV5(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (int i = 0; i < CELLS.length; i++) {
            View v = i < 4 ? new ImageView(context) : new TextView(context);
            if (i == 4) {
                ((TextView) v).setText("OK");
            }
            // A final copy of the loop counter, so each click lambda keeps its own index.
            final int direction = i;
            v.setOnClickListener(x -> {
                if (listener != null) {
                    listener.onDpadClick(direction);
                }
            });
            // spec(row) and spec(column) place the child in a single cell, following CELLS.
            addView(v, new LayoutParams(spec(CELLS[i][0]), spec(CELLS[i][1])));
        }
    }

    /** The arrow images, up, right, down, left. */
    public void setOrientationImageViews(int[] resIds) {
        // Needs at least four ids, in the order up, right, down, left.
        for (int i = 0; i < 4; i++) {
            ((ImageView) getChildAt(i)).setImageResource(resIds[i]);
        }
    }

    public void setIRDpadListener(IRDpadListener listener) {
        this.listener = listener;
    }
}
