/*
 * Builds its dialog lazily on the first show, bound to the activity passed then, and only reshows
 * that same dialog on later calls.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import valdezo.valdezo.R;

/** The digit keys in a dialog; they call the activity's btnClick (onClick in the layout). */
public class NumberPadDialog {
    private Dialog dialog;

    public NumberPadDialog(Context context) {
    }

    public void show(Activity activity) {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(R.layout.ir_number_pad);
        }
        dialog.show();
    }
}
