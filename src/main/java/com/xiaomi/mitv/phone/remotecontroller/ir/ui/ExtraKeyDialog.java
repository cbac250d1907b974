/*
 * Wraps one ExtraKeyPad that is created once and reused across dialogs. Each show builds a new
 * Dialog. isShowing and dismiss act only on the dialog from the latest show.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

/** Shows a panel's {@link ExtraKeyPad} in a dialog on the activity given to {@link #show}. */
public class ExtraKeyDialog {
    private final ExtraKeyPad keyPad;
    private Dialog dialog;

    public ExtraKeyDialog(Context context) {
        keyPad = new ExtraKeyPad(context);
    }

    public ExtraKeyPad getKeyPad() {
        return keyPad;
    }

    public void show(Activity activity) {
        // A view can have only one parent, and setContentView would throw if the pad were still
        // inside an earlier dialog. It is therefore detached first.
        if (keyPad.getParent() != null) {
            ((ViewGroup) keyPad.getParent()).removeView(keyPad);
        }
        // Replaces the reference to any earlier dialog, so later isShowing and dismiss calls see
        // only this one.
        dialog = new Dialog(activity);
        dialog.setContentView(keyPad);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
