package com.xiaomi.mitv.phone.remotecontroller.shop;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;

import valdezo.valdezo.R;

/**
 * The store tab. Unless keepAlive is set, the home drops it when the tab is left and builds it
 * anew on return.
 */
public class ShopFragment extends BackHandlingFragment {
    public boolean keepAlive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.shell_tab_store);
        return view;
    }
}
