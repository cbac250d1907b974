package com.xiaomi.mitv.phone.remotecontroller.notification;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

/** A click on a tab title of the notifications screen selects that tab. */
public class TabTitleListener implements PagerBaseTitle.OnTitleClickListener {
    private final UserNotificationActivity activity;

    public TabTitleListener(UserNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTitleClick(int index) {
        activity.onTabChanged(index, true);
    }
}
