/*
 * Wires the inflated bar's back, clear and right-icon buttons and its search field to one optional
 * SearchListener. Each click, focus change or Search IME action is forwarded only when a listener
 * is set. Views are found in onFinishInflate, so every setter needs inflation to be done first.
 * Both hint strings are kept in fields and the focus handler chooses between them, while each hint
 * setter changes the visible hint at once only when the field's focus state matches.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdezo.valdezo.R;

/**
 * Search bar of the tabbed screens (layout epg_search_bar): back, title, a search field with a
 * clear button and a right icon. The field shows one hint while focused and another otherwise.
 */
public class SearchBar extends RelativeLayout {

    /** What the owner hears of the bar; every call is optional. */
    public interface SearchListener {
        default void onBackClicked() {
        }

        default void onClearClicked() {
        }

        default void onSearchFocusChanged(boolean hasFocus) {
        }

        default void onSearchIconClicked() {
        }

        default void onSearchSubmitted() {
        }
    }

    /**
     * Null until onFinishInflate.
     */
    public EditText editText;
    public ImageView rightIcon;
    private TextView title;
    private SearchListener callback;
    /**
     * Both stay null until set; the focus handler then sets a null hint, which shows no hint.
     */
    private String focusHint;
    private String unFocusHint;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = (EditText) findViewById(R.id.search_edit);
        rightIcon = (ImageView) findViewById(R.id.search_icon);
        title = (TextView) findViewById(R.id.title);
        findViewById(R.id.btn_back).setOnClickListener(v -> {
            if (callback != null) {
                callback.onBackClicked();
            }
        });
        findViewById(R.id.search_clear).setOnClickListener(v -> {
            if (callback != null) {
                callback.onClearClicked();
            }
        });
        rightIcon.setOnClickListener(v -> {
            if (callback != null) {
                callback.onSearchIconClicked();
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // The hint switches before the callback runs, so the listener already sees the new
            // hint in place.
            editText.setHint(hasFocus ? focusHint : unFocusHint);
            if (callback != null) {
                callback.onSearchFocusChanged(hasFocus);
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // The Search action is consumed only when a listener received it. Other actions, or a
            // missing listener, fall back to the field's default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && callback != null) {
                callback.onSearchSubmitted();
                return true;
            }
            return false;
        });
    }

    public void setCallback(SearchListener callback) {
        this.callback = callback;
    }

    public void setTextWatcher(TextWatcher watcher) {
        // Adds the watcher and does not replace earlier ones, so calling this twice leaves both
        // watchers active.
        editText.addTextChangedListener(watcher);
    }

    public String getCurrentWord() {
        // Trimmed, so a field holding only spaces gives an empty word.
        return editText.getText().toString().trim();
    }

    public void clearText() {
        editText.setText("");
    }

    public void setSelection(int index) {
        // Only the upper bound is clamped: index 10 on a 4-character text puts the cursor at 4.
        editText.setSelection(Math.min(index, editText.length()));
    }

    public void setClearButtonVisible(boolean visible) {
        findViewById(R.id.search_clear).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFocusHint(String hint) {
        focusHint = hint;
        // Applied at once only while the field is focused; otherwise it takes effect on the next
        // focus change.
        if (editText.hasFocus()) {
            editText.setHint(hint);
        }
    }

    public void setUnFocusHint(String hint) {
        unFocusHint = hint;
        if (!editText.hasFocus()) {
            editText.setHint(hint);
        }
    }

    public void setRightIconRes(int resId) {
        rightIcon.setImageResource(resId);
    }

    public void setRightIconVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleVisibility(int visibility) {
        title.setVisibility(visibility);
    }
}
