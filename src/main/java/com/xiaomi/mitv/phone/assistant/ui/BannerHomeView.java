package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;

import valdezo.valdezo.R;

/**
 * The assistant home's banner page for one TV: a banner pager that turns by itself while the page
 * shows (the home refreshes it with BannerRefreshTask) and stops when paused.
 */
public class BannerHomeView extends LinearLayout {
    final DeviceInfo deviceInfo;
    final LinearLayout contentView;
    final ViewPagerEx bannerPager;

    public BannerHomeView(Context context, DeviceInfo deviceInfo) {
        super(context);
        this.deviceInfo = deviceInfo;
        contentView = this;
        setOrientation(VERTICAL);
        bannerPager = new ViewPagerEx(context);
        addView(bannerPager, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.media_banner_height)));
    }

    public void pause() {
        bannerPager.setAutoMove(false);
    }
}
