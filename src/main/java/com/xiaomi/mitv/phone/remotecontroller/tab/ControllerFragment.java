/*
 * Hosts the remotes tab. It inflates a ControllerHomePage, gives it the activity, and asks it to
 * reload its devices on every resume. The page is removed as a device manager listener when the
 * view is destroyed. refreshRooms and setEditable do nothing until onCreateView has set page.
 */
package com.xiaomi.mitv.phone.remotecontroller.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;
import com.xiaomi.mitv.phone.remotecontroller.global.ControllerHomePage;

import valdezo.valdezo.R;

/**
 * The remotes tab: the device list page.
 */
public class ControllerFragment extends BackHandlingFragment {
    private ControllerHomePage page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = (ControllerHomePage) inflater.inflate(R.layout.shell_controller_page, container, false);
        page.setActivity(getActivity());
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super, so the page rereads the devices each time the tab returns.
        refreshRooms();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DeviceRegistry.DeviceManager.getInstance().removeListener(page);
    }

    /** Leaves the edit menu of a device; editing starts by a long press only. */
    public void setEditable(boolean editable) {
        // Only leaving is handled: true does nothing, and before the view exists page is null.
        if (!editable && page != null) {
            page.exitEditMode();
        }
    }

    /** Reads the devices again and shows them. */
    public void refreshRooms() {
        if (page != null) {
            page.registerAndRefresh();
        }
    }
}
