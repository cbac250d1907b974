/*
 * Builds the pager at the banner height, then asks the video server for banners; only a successful
 * answer sets the pager's pages, so a failed one leaves it empty. The page callbacks index the
 * banners field by the position the pager gives, binding poster and title on each page and opening
 * the detail screen on a tap. pause stops the turning, and BannerRefreshTask rebinds the pages
 * through the package-visible bannerPager.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.request.VideoRequests;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdBannerView;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import valdezo.valdezo.R;

/**
 * The assistant home's banner page for one TV: a pager of the video server's banner videos
 * (a tap opens the video) that turns by itself while the page shows (the home refreshes it with
 * BannerRefreshTask) and stops when paused.
 */
public class BannerHomeView extends LinearLayout {
    final DeviceInfo deviceInfo;
    final LinearLayout contentView;
    final ViewPagerEx bannerPager;
    /**
     * Starts as an empty array, not null, so it can be read before the answer arrives.
     */
    private VideoInfo[] banners = new VideoInfo[0];

    public BannerHomeView(Context context, DeviceInfo deviceInfo) {
        super(context);
        this.deviceInfo = deviceInfo;
        contentView = this;
        setOrientation(VERTICAL);
        bannerPager = new ViewPagerEx(context);
        addView(bannerPager, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.media_banner_height)));
        VideoRequests.requestBanners(context).execute(response -> {
            if (response.isSuccess()) {
                // banners is replaced before setPages, so every position the pager hands back was
                // counted from this same array.
                banners = response.getData();
                bannerPager.setPages(banners.length, new ViewPagerEx.FocusPointParams(
                        (int) getResources().getDimension(R.dimen.margin_15),
                        (int) getResources().getDimension(R.dimen.video_home_page_banner_focuspoint_bottom_margin)),
                        new ViewPagerEx.PageCallback() {
                            @Override
                            public void onItemClick(int position) {
                                VideoInfo video = banners[position];
                                getContext().startActivity(new Intent(getContext(), VideoDetailActivity.class)
                                        .putExtra("mediaID", video.getId()).putExtra("name", video.getTitle())
                                        .putExtra("poster", video.getPoster()));
                            }

                            @Override
                            public void onBindPage(int position, android.view.View view) {
                                // The cast requires ViewPagerEx to hand AdBannerView pages; the
                                // poster loads into that page's image view.
                                ImageLoader.with(getContext()).load(banners[position].getPoster())
                                        .into(((AdBannerView) view).getImageView());
                                // The title as content description lets screen readers announce a
                                // page that shows only an image.
                                view.setContentDescription(banners[position].getTitle());
                            }

                            @Override
                            public void onReset() {
                            }
                        });
            }
        });
    }

    public void pause() {
        bannerPager.setAutoMove(false);
    }
}
