/*
 * Adds nothing to FloatingWindow but show(parent), which pins the floating button to the parent
 * window's bottom-right corner through showAt.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.xiaomi.mitv.phone.assistant.ui.popup.FloatingWindow;

/**
 * The floating window of the assistant's screens (FloatingWindow) under the name the app screens
 * use.
 */
public class LoadingDialog extends FloatingWindow {
    public LoadingDialog(Activity activity) {
        super(activity);
    }

    public void show(View parent) {
        showAt(parent);
    }
}
