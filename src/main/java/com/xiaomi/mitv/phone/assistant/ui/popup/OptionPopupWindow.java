/*
 * Builds the list in code: one single-choice row per option string, checked only at index
 * selected, so -1 or any out-of-range index checks none. The popup is focusable, full width,
 * transparent behind its own background color, and closes on outside touches.
 */
package com.xiaomi.mitv.phone.assistant.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import valdezo.valdezo.R;

/**
 * A popup listing options with the selected one checked; a tap on an option tells the listener
 * its index and closes the popup.
 */
public class OptionPopupWindow extends PopupWindow {

    public OptionPopupWindow(Context context, String[] options, int selected, final OnOptionSelectedListener listener) {
        super(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout list = (LinearLayout) getContentView();
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(context.getResources().getColor(R.color.assistant_popup_bg));
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        for (int i = 0; i < options.length; i++) {
            // Inflating with list as parent and false attaches nothing yet, but gives the row the
            // parent's layout params.
            CheckedTextView item = (CheckedTextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_single_choice, list, false);
            item.setText(options[i]);
            item.setChecked(i == selected);
            // A final copy of i, since the anonymous listener cannot capture the changing loop
            // variable.
            final int which = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the listener runs, so a listener that opens another popup
                    // finds this one closed.
                    dismiss();
                    listener.onOptionSelected(which);
                }
            });
            list.addView(item);
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int which);
    }
}
