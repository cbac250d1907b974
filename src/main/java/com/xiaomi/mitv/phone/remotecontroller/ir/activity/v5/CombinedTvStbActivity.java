/*
 * Shows a linked TV and set-top box as up to two swipeable remote pages in a ViewPager, with one
 * fragment per device. setupPages works out both devices from the device the activity was opened
 * with. It fills pages and pageDevices together, so position i holds both a fragment and its
 * device, and CombinedPagerAdapter serves those same fragment instances. On each swipe the page
 * listener moves deviceModel to the device under the new page and rebuilds the action bar for that
 * device's type. Back, key-down and activity-result events go to whichever fragment is on screen,
 * and fall to the base activity when there is no page.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mitv.phone.assistant.ui.popup.OptionPopupWindow;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.stats.events.PanelEvent;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import valdezo.valdezo.R;

public class CombinedTvStbActivity extends LightBaseIRRCActivityV3 {
    static final String TAG = "CombinedTvStbActivity";
    /**
     * Set by setupPages; either may stay null, and a null device gets no page.
     */
    DeviceModel stbDevice;
    DeviceModel tvDevice;
    ViewPager viewPager;
    /**
     * Kept index-aligned with pageDevices: both are cleared and filled together in setupPages,
     * with the TV entry first.
     */
    private List<RemoteFragment> pages = new ArrayList<>();
    private List<DeviceModel> pageDevices = new ArrayList<>();
    private PagerAdapter pagerAdapter;

    /**
     * Returns the registry device whose id equals the given device's stored tv id. If nothing
     * matches and the registry holds exactly one device, that device is returned whatever its id;
     * otherwise the result is null. Example: registry [A with id 7] and a stored tv id of 3 give
     * no match, but the size is 1, so A comes back.
     */
    private static DeviceModel findMatchingDevice(DeviceModel device) {
        List deviceList = DeviceRegistry.DeviceManager.getInstance().getDevices();
        Iterator deviceIterator = deviceList.iterator();
        int tvStbId = -1;

        while (deviceIterator.hasNext()) {
            DeviceModel deviceModel = (DeviceModel) deviceIterator.next();
            tvStbId = ((DeviceRecord) device.deviceInfo).getTvId();
            LogUtil.d("CombinedTvStbActivity", "device " + deviceModel.name + ", tvid=" + tvStbId);
            if (tvStbId == deviceModel.id) {
                return deviceModel;
            }
        }

        if (deviceList.size() == 1) {
            return (DeviceModel) deviceList.get(0);
        }

        return null;
    }

    private void selectPage(int index) {
        viewPager.setCurrentItem(index, true);
    }

    /**
     * Page 0 is returned as the TvRemoteFragment only while the current device is type 1. For any
     * other current device the result is null, which also makes the dpad-mode and STB-list actions
     * do nothing.
     */
    final TvRemoteFragment getTvFragment() {
        if (deviceModel != null && pages.size() > 0) {
            int deviceType = ((DeviceRecord) deviceModel.deviceInfo).getDeviceType();
            return deviceType == 1 ? (TvRemoteFragment) pages.get(0) : null;
        }
        return null;
    }

    /**
     * Rebuilds action slots 2 and 3 for the current device. Type 1 shows slot 3 and puts the
     * dpad-mode popup in slot 2. Other types hide slot 3, and put help in slot 2 when help is
     * enabled or hide slot 2 otherwise. A null deviceModel leaves the bar unchanged.
     */
    private void updateActionBar() {
        if (deviceModel != null) {
            int deviceType = ((DeviceRecord) deviceModel.deviceInfo).getDeviceType();
            if (deviceType == 1) {
                mBaseActionBar.setAction3Visibility(View.VISIBLE);
                setAction2(R.string.ctrl_mode_setting,
                        R.drawable.ic_titlebar_mode, view -> showDpadModeDialog());
                mBaseActionBar.setAction2Visibility(View.VISIBLE);
            } else {
                mBaseActionBar.setAction3Visibility(View.GONE);
                if (AppConfig.isHelpEnabled()) {
                    setAction2(R.string.help, R.drawable.btn_title_help, view -> openRemotePanel());
                } else {
                    mBaseActionBar.setAction2Visibility(View.GONE);
                }
            }
        }
    }

    /**
     * deviceModel follows the pager position. An out-of-range position yields null, and the title is
     * then left as it was.
     */
    private void updateCurrentDevice() {
        int index = viewPager.getCurrentItem();
        deviceModel = index < 0 ? null : (index >= pageDevices.size() ? null : pageDevices.get(index));

        if (deviceModel != null) {
            setTitle(deviceModel.name);
        }
    }

    /**
     * Looks up the device whose id is the current device's stored tv id; what an unknown id
     * returns is up to the registry.
     */
    private DeviceModel findTvStbDevice() {
        if (deviceModel != null) {
            int tvStbId = ((DeviceRecord) deviceModel.deviceInfo).getTvId();
            return DeviceRegistry.DeviceManager.getInstance().getDevice(tvStbId);
        }
        return null;
    }

    private DeviceModel getStbDevice() {
        return stbDevice;
    }

    private DeviceModel getTvDevice() {
        return tvDevice;
    }

    /**
     * Same bounds check as updateCurrentDevice, but without changing deviceModel.
     */
    private DeviceModel getSelectedDevice() {
        int index = viewPager.getCurrentItem();
        return index < 0 ? null : (index >= pageDevices.size() ? null : pageDevices.get(index));
    }

    private void showSecondPageIfPaired() {
        if (hasPairedPages()) selectPage(1);
    }

    /**
     * Collapses an expanded TV fragment first, then opens a two-option popup over the window with
     * the saved dpad mode preselected; the fragment's DpadModeListener handles the choice.
     */
    private void showDpadModeDialog() {
        TvRemoteFragment tvFragment = getTvFragment();
        if (tvFragment != null) {
            if (tvFragment.expanded) {
                tvFragment.setExpanded(false);
            }
            tvFragment.trackEvent("sel_dpad_mode");
            int dpadMode = ConnectionUtil.getDpadMode(tvFragment.getContext());
            new OptionPopupWindow(tvFragment.getContext(), new String[]{
                    tvFragment.getString(R.string.tv_dpad_mode_keyboard),
                    tvFragment.getString(R.string.tv_dpad_mode_gesture)
            }, dpadMode, tvFragment.new DpadModeListener())
                    .showAtLocation(tvFragment.getActivity().getWindow().getDecorView(), 48, 0, 0);
        }
    }

    /**
     * Records a panel event before opening the help screen.
     */
    private void openRemotePanel() {
        EventTracker.track(new PanelEvent("panel"));
        ActivityNavigator.openHelp(this);
    }

    private void showDpadModeSelector() {
        TvRemoteFragment tvFragment = getTvFragment();
        if (tvFragment != null) {
            if (tvFragment.expanded) {
                tvFragment.setExpanded(false);
            }
            tvFragment.trackEvent("sel_dpad_mode");
            int dpadMode = ConnectionUtil.getDpadMode(tvFragment.getContext());
            new OptionPopupWindow(tvFragment.getContext(), new String[]{
                    tvFragment.getString(R.string.tv_dpad_mode_keyboard),
                    tvFragment.getString(R.string.tv_dpad_mode_gesture)
            }, dpadMode, tvFragment.new DpadModeListener())
                    .showAtLocation(tvFragment.getActivity().getWindow().getDecorView(), 48, 0, 0);
        }
    }

    /**
     * Returns null for a position outside pages, for example when setupPages built no page.
     */
    public final RemoteFragment getCurrentPage() {
        int index = viewPager.getCurrentItem();
        return index < 0 ? null : (index >= pages.size() ? null : pages.get(index));
    }

    /**
     * pageType is the page to show once setup is done; -1 or an out-of-range value keeps the
     * default. The type of deviceModel decides its role: types 2 and 5 make it the box and look up
     * its TV, and type 1 makes it the TV and searches for a box. Any other type leaves both fields
     * as they were.
     */
    public final void setupPages(int pageType) {
        if (deviceModel != null) {
            int deviceType = ((DeviceRecord) deviceModel.deviceInfo).getDeviceType();

            if (deviceType == 2 || deviceType == 5) {
                stbDevice = deviceModel;
                tvDevice = findTvStbDevice();
                // A looked-up TV whose type is not 1 is dropped, so it gets no page.
                if (tvDevice != null && tvDevice.getType() != 1) {
                    tvDevice = null;
                }

                if (tvDevice != null) {
                    int tvStbId = ((DeviceRecord) tvDevice.deviceInfo).getTvId();
                    LogUtil.d(TAG, "tvstbId = " + tvStbId);
                    // A TV with no stored tv id (-1) is given this box's id and saved. Opening
                    // that TV later then finds the box through findMatchingDevice.
                    if (tvStbId == -1) {
                        ((DeviceRecord) tvDevice.deviceInfo).setTvId(stbDevice.id);
                        DeviceRegistry.DeviceManager.getInstance().update(tvDevice);
                    }
                }
            } else if (deviceType == 1) {
                tvDevice = deviceModel;
                stbDevice = findMatchingDevice(tvDevice);
            }

            // Clearing both lists together keeps index i of pages matching index i of pageDevices.
            pages.clear();
            pageDevices.clear();

            if (tvDevice != null) {
                pages.add(new TvRemoteFragment());
                pageDevices.add(tvDevice);
            }

            // Box types 12 and 10001 get no page even when found.
            if (stbDevice != null && stbDevice.getType() != 12 && stbDevice.getType() != 10001) {
                pages.add(new StbRemoteFragment());
                pageDevices.add(stbDevice);
            }

            // A fresh adapter is set on each call, so the pager reads the rebuilt lists.
            pagerAdapter = new CombinedPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            // Opened from a type 2 or 5 device with both pages present, the pager starts on page
            // 1: pages [TV, box] give index 1. Any other case starts on page 0.
            int pageIndex = 0;
            if ((deviceType == 2 || deviceType == 5) && pages.size() == 2) {
                pageIndex = 1;
            }
            viewPager.setCurrentItem(pageIndex);

            // A requested page is shown only if it exists and differs from the start page, and it
            // is selected 100 ms later with an animated scroll. Example: opened on a TV with both
            // pages and pageType 1, the pager scrolls to the box.
            if (pageType >= 0 && pageType < pages.size() && pageIndex != pageType) {
                viewPager.postDelayed(() -> selectPage(pageType), 100L);
            }
        }
    }

    /**
     * True only when both a TV page and a box page were built.
     */
    public final boolean hasPairedPages() {
        return pages.size() == 2;
    }

    /**
     * Button clicks from the layout go to the fragment on screen; with no page they are dropped.
     */
    public void btnClick(View view) {
        RemoteFragment page = getCurrentPage();
        if (page != null) {
            page.btnClick(view);
        }
    }

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return new DatabaseListener() {
            @Override
            public final void onLoaded() {
            }
        };
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_combined_tv_stb;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Each selection moves deviceModel to the device under the new page and refreshes the
        // action bar for that device's type.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int selectedPage) {
                LogUtil.d(TAG, "onPageSelected " + selectedPage);
                CombinedTvStbActivity.this.updateCurrentDevice();
                CombinedTvStbActivity.this.updateActionBar();
            }
        });

        // Without a device there is nothing to show, so the main screen is launched and this one
        // finishes.
        if (deviceModel != null) {
            setupPages(-1);
        } else {
            ActivityNavigator.launch(-1, this, HoriWidgetMainActivityV2.class, null);
            finish();
        }

        // These actions only act while getTvFragment returns a fragment, that is while a type-1
        // device is current. A click shows the STB list; a long click edits it and consumes the
        // event.
        if (AppConfig.isStbListEnabled()) {
            mBaseActionBar.setAction3(R.string.activity_stb_list_title,
                    R.drawable.ic_titlebar_stb, new android.view.View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            TvRemoteFragment tvFragment = getTvFragment();
                            if (tvFragment != null) {
                                tvFragment.showStbList();
                            }
                        }
                    });
            mBaseActionBar.setAction3LongClick(new android.view.View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    TvRemoteFragment tvFragment = getTvFragment();
                    if (tvFragment != null) {
                        tvFragment.editStbList();
                    }
                    return true;
                }
            });
        }

        // Sets the bar for the starting device; later changes come from the page listener.
        updateActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult");
        // RESULT_OK (-1) on request 100 drops the current device and closes the activity; every
        // other result goes to the page on screen.
        if (resultCode == -1 && requestCode == 100) {
            deviceModel = null;
            finish();
        } else {
            RemoteFragment page = getCurrentPage();
            if (page != null) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        RemoteFragment page = getCurrentPage();
        // The page handles Back first; only when there is no page, or the page declines, does the
        // activity handle it.
        if (page == null || !page.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        RemoteFragment page = getCurrentPage();
        // Key down goes to the current page first, then to the base activity if the page does not
        // consume it.
        return page == null
                ? super.onKeyDown(keyCode, event)
                : page.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        RemoteFragment page = getCurrentPage();
        // RemoteFragment.handleKeyUp is static, so it runs without the page instance; the base
        // activity is called in all cases and its result is returned.
        if (page != null) {
            RemoteFragment.handleKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Writes nothing and does not call the superclass, so nothing is added to outState here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Syncs deviceModel and the title with the pager position each time the activity starts.
        if (deviceModel != null) {
            updateCurrentDevice();
        }
    }

    /**
     * Serves the fragments already held in pages rather than creating new ones, and its count
     * follows pages as of the last setupPages.
     */
    private final class CombinedPagerAdapter extends FragmentStatePagerAdapter {
        public CombinedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return pages.size();
        }

        @Override
        public final Fragment getItem(int position) {
            LogUtil.d(TAG, "getFragment " + position);
            return (Fragment) pages.get(position);
        }
    }
}
