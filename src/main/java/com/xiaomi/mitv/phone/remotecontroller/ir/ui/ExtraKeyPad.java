/*
 * A three-column grid of buttons, one per key string. setExtraKeys replaces every button. A click
 * passes the raw key string, not its formatted label, to the listener. The listener is read at
 * click time, so one set later also applies to buttons already built.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.GridLayout;

import com.xiaomi.mitv.phone.remotecontroller.utils.KeyNameFormatter;

import java.util.List;

/** The keys that have no button of their own on a panel, one button each. */
public class ExtraKeyPad extends GridLayout {
    private ExtraKeyClickListener listener;

    public interface ExtraKeyClickListener {
        void onKeyClick(String key);
    }

    public ExtraKeyPad(Context context) {
        super(context);
        setColumnCount(3);
    }

    public void setOnKeyClickListener(ExtraKeyClickListener listener) {
        this.listener = listener;
    }

    public void setExtraKeys(List<String> keys) {
        // Clearing first keeps repeated calls from piling up buttons. keys must not be null.
        removeAllViews();
        for (String key : keys) {
            Button button = new Button(getContext());
            // Only the label is formatted. The lambda below captures the unformatted key, and that
            // is what the listener receives.
            button.setText(KeyNameFormatter.format(key));
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onKeyClick(key);
                }
            });
            addView(button);
        }
    }
}
