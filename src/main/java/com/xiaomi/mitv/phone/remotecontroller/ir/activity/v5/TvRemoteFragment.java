/*
 * The TV page: its device is the host's tvDevice; it also opens the box page or the add screen,
 * and records the chosen d-pad mode.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Intent;

import com.xiaomi.mitv.phone.assistant.ui.popup.OptionPopupWindow;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

/** The TV page; its action-bar entries pick the d-pad mode and the set-top box to pair. */
public class TvRemoteFragment extends RemoteFragment {
    /**
     * Only stored here; nothing in this class reads it.
     */
    boolean expanded;

    @Override
    protected DeviceModel getDevice() {
        return getActivity() == null ? null : ((CombinedTvStbActivity) getActivity()).tvDevice;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void trackEvent(String event) {
        EventTracker.trackEvent("ir_tv", event);
    }

    /** The set-top box of this TV: opens its page, or the add screen when there is none. */
    public void showStbList() {
        CombinedTvStbActivity activity = (CombinedTvStbActivity) getActivity();
        // Page 1 is the box page, reached with a smooth scroll; with no paired pages the add
        // screen opens instead.
        if (activity.hasPairedPages()) {
            activity.viewPager.setCurrentItem(1, true);
        } else {
            editStbList();
        }
    }

    public void editStbList() {
        startActivity(new Intent(getActivity(), AddDeviceActivityV52.class));
    }

    /** Stores the d-pad mode picked. */
    class DpadModeListener implements OptionPopupWindow.OnOptionSelectedListener {
        @Override
        public void onOptionSelected(int which) {
            // The chosen index is saved and tracked as it is, so option 2 logs "dpad_mode_2".
            ConnectionUtil.setDpadMode(getContext(), which);
            trackEvent("dpad_mode_" + which);
        }
    }
}
