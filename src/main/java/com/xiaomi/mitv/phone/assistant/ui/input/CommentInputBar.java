/*
 * Wraps CommentInputView's inherited input field: the constructor adds the bar over the activity's
 * content, pinned to the bottom, and the other methods read, set, focus or unfocus that field and
 * raise or hide the soft keyboard.
 */
package com.xiaomi.mitv.phone.assistant.ui.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.xiaomi.mitv.phone.remotecontroller.epg.ui.CommentInputView;

/**
 * The comment bar at the bottom of a screen: showInput focuses it and raises the keyboard,
 * hideInput takes both away.
 */
public class CommentInputBar extends CommentInputView {
    public CommentInputBar(Activity activity) {
        super(activity);
        setBackgroundColor(Color.WHITE);
        // Gravity.BOTTOM takes effect because the activity's content parent is a FrameLayout.
        activity.addContentView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setInput(String text) {
        input.setText(text);
        // Moves the cursor to the end, e.g. setting "abc" leaves it at 3, after the c.
        input.setSelection(input.length());
    }

    public String getInput() {
        return input.getText().toString();
    }

    public EditText getInputEdit() {
        return input;
    }

    public void showInput() {
        // Focus comes first, since the input method shows only for the view that has focus.
        input.requestFocus();
        keyboard().showSoftInput(input, 0);
    }

    public void hideInput() {
        input.clearFocus();
        keyboard().hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
