/*
 * Builds its view in code, with no layout file: a vertical, centered column holding the note text
 * and an agree button. Each click opens a new ConfirmDialog, and everything that follows consent
 * happens in that dialog.
 */
package com.xiaomi.mitv.phone.remotecontroller.tab;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;

import valdezo.valdezo.R;

/**
 * Stands in the epg, store and TV tabs while consent is not given: a note and a button that asks
 * for consent again. Agreeing sends the broadcast on which the home swaps in the real tab.
 */
public class PlaceholderFragment extends BackHandlingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView note = new TextView(getActivity());
        note.setText(R.string.shell_privacy_needed);
        root.addView(note);
        Button agree = new Button(getActivity());
        agree.setText(R.string.shell_agree);
        // A new dialog is built on the current activity for each click; this fragment keeps no
        // reference to it.
        agree.setOnClickListener(v -> new ConfirmDialog(getActivity()).show());
        root.addView(agree);
        return root;
    }
}
