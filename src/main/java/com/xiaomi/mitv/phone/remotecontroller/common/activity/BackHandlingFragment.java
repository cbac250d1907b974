/*
 * Lets the host offer the back key to a fragment first; by default it finishes the host activity
 * when still attached and always reports the key as used.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.support.v4.app.Fragment;

/**
 * A fragment of the home that is given the back key first.
 */
public abstract class BackHandlingFragment extends Fragment {

    /** The back key: by default it closes the screen. Returns true when the key was used. */
    public boolean handleBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }
}
