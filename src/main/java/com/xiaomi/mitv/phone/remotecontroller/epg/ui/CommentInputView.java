/*
 * Lays out a text field and a send button in one row and exposes both. The send handler goes
 * straight onto the button.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import valdezo.valdezo.R;

/**
 * The comment input: a text field and its send button.
 */
public class CommentInputView extends LinearLayout {
    public final EditText input;
    public final Button sendButton;

    public CommentInputView(Context context) {
        super(context);
        input = new EditText(context);
        input.setHint(R.string.epg_comment_hint);
        // A width of 0 with weight 1 gives the field all the width the button does not take; the
        // button keeps its natural size.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText(R.string.epg_comment_send);
        addView(sendButton);
    }

    /**
     * Replaces any earlier listener, because the button holds only one.
     */
    public void setOnSendClickListener(View.OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }
}
