/*
 * Reads the tapped row's LocalAppItem from the grid's adapter, asks AppLocalManager to open its
 * package on the TV, and closes the popup at once without waiting for the answer. Success is
 * ignored; a failure shows a toast.
 */
package com.xiaomi.mitv.phone.assistant.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.transport.callback.RequestCallback;

import valdezo.valdezo.R;

/**
 * A tap on an app of the installed-apps popup opens the app on the TV and closes the popup.
 */
public class InstalledAppItemListener implements AdapterView.OnItemClickListener {
    private final InstalledAppPopup popup;
    private final Context context;

    public InstalledAppItemListener(InstalledAppPopup popup, Context context) {
        this.popup = popup;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the grid's adapter to hand LocalAppItem rows, as
        // AppGridAdapter.getItem does.
        AppLocalManager.LocalAppItem app = (AppLocalManager.LocalAppItem) parent.getItemAtPosition(position);
        AppLocalManager.openApp2(app.getAppPkgName(), new RequestCallback() {
            @Override
            public void onSuccess(String msg, byte[] raw) {
            }

            @Override
            public void onFailure(int code, String msg) {
                // Uses the stored context, since the popup may already be dismissed when the
                // answer comes.
                Toast.makeText(context, R.string.popup_installed_app_open_failed, Toast.LENGTH_SHORT).show();
            }
        });
        popup.dismiss();
    }
}
