/*
 * Shows two swipeable remote pages, one for a set-top box and one for its linked TV, in a
 * ViewPager. loadPages starts from the inherited device and works out a primary device (type 2 or
 * 5) and a secondary device (type 1). It fills the parallel lists pages and devices, so each pager
 * index maps to one fragment and the device it controls. setupActionBar must run first because it
 * assigns pager, and it then calls loadPages or leaves the activity. After that, page changes
 * rewrite device and the action bar, and clicks, key events, back presses and activity results go
 * to the current page's RemotePanel.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.stats.events.PanelEvent;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import valdezo.valdezo.R;

public class TVStbActivity extends LightBaseIRRCActivity {

	static final String TAG = "TVStbActivity";
	private PagerAdapter pagerAdapter;
	ViewPager pager;
    /**
     * Kept parallel with devices: entry i of each belongs to pager page i. loadPages clears and
     * refills both lists together.
     */
    private List<RemotePanel> pages = new ArrayList<RemotePanel>();
	private List<DeviceModel> devices = new ArrayList<DeviceModel>();

	/**
	 * primaryDevice gets the TvControlFragment page and secondaryDevice gets the StbRemoteFragment
	 * page; either can be null after loadPages.
	 */
	DeviceModel primaryDevice;
	DeviceModel secondaryDevice;

	/**
	 * Returns the registry device whose id equals top's tvId, or null if none matches. If the
	 * registry holds exactly one device, that device is returned even when the loop found nothing
	 * or found a match.
	 */
	private static DeviceModel findDeviceForRemote(DeviceModel top) {

		DeviceModel bottom = null;

		List<DeviceModel> deviceList = DeviceRegistry.DeviceManager.getInstance().getDevices();
		Iterator<DeviceModel> iter = deviceList.iterator();
		while (iter.hasNext()) {
			DeviceModel device = iter.next();
			int tvId = ((DeviceRecord) top.record).getTvId();
			LogUtil.debug(TAG, "device " + device.name + ", tvid=" + tvId);
			if (tvId == device.id) {
				bottom = device;
				break;
			}
		}

		// with a single known device, fall back to it
		if (deviceList.size() == 1) {
			bottom = deviceList.get(0);
		}

		return bottom;
	}

	private void setCurrentPage(int index) {
		pager.setCurrentItem(index, true);
	}

    /**
     * Page 0 is an StbRemoteFragment whenever a secondary device exists, because it is added
     * first. Page 0 is returned only while the current device has type 1 and at least one page
     * exists.
     */
    private StbRemoteFragment getRemoteFragment() {

        if (device != null && pages.size() > 0) {
            if (((DeviceRecord) device.record).getDeviceType() == 1) {
                return (StbRemoteFragment) pages.get(0);
            }
        }

        return null;
    }

	/**
	 * Sets the inherited device to the one behind the pager's current page. An index outside
	 * devices sets it to null and leaves the title unchanged.
	 */
	private void refreshCurrentDevice() {

		int index = pager.getCurrentItem();
		device = (index >= 0 && index < devices.size()) ? devices.get(index) : null;
		if (device != null) {
			setTitle(device.name);
		}
	}

	/**
	 * Finds the linked device through the tvId stored on the current device's record. The result
	 * is null when device is null or the registry has no device with that id.
	 */
	private DeviceModel findCurrentDevice() {

		DeviceModel vRet = null;

		if (device != null) {
			int tvId = ((DeviceRecord) device.record).getTvId();
			vRet = DeviceRegistry.DeviceManager.getInstance().getDevice(tvId);
		}

		return vRet;
	}

	private DeviceModel getPrimaryDevice() {
		return primaryDevice;
	}

	private DeviceModel getSecondaryDevice() {
		return secondaryDevice;
	}

	/**
	 * Performs the same index lookup as refreshCurrentDevice but leaves device unchanged.
	 */
	private DeviceModel getCurrentDevice() {
		int index = pager.getCurrentItem();
		DeviceModel vRet = (index >= 0 && index < devices.size()) ? devices.get(index) : null;
		return vRet;
	}

	private void selectSecondPage() {
		if (hasTwoPages()) {
			pager.setCurrentItem(1, true);
		}
	}

	private void openHelp() {
        EventTracker.track(new PanelEvent("panel"));
		ActivityNavigator.showHelp(this);
	}

	@Override
	protected final DatabaseListener getListener() {

		// Both callbacks are empty, so finishing or failing a database load triggers nothing in
		// this activity.
		return new DatabaseListener() {

			@Override
			public final void onLoaded() {

			}

			@Override
			public final void onLoadFailed() {

			}
		};
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.ir_panel_activity_tv_stb;
	}

	/**
	 * selectedPageIndex is a page to switch to after the default page is set; -1 or any
	 * out-of-range value keeps the default.
	 */
	public final void loadPages(final int selectedPageIndex) {

		if (device != null) {

			int type = ((DeviceRecord) device.record).getDeviceType();

            // A primary-type device becomes primaryDevice, and the device its tvId points to
            // becomes secondaryDevice only if that device has type 1.
            if (type == 2 || type == 5) {

                primaryDevice = device;
				if (device != null) {
					int tvId = ((DeviceRecord) device.record).getTvId();
					secondaryDevice = DeviceRegistry.DeviceManager.getInstance().getDevice(tvId);
				} else {
					secondaryDevice = null;
				}
				if (secondaryDevice != null && secondaryDevice.getType() != 1) {
					secondaryDevice = null;
				}

				if (secondaryDevice != null) {
					int tvstbId = ((DeviceRecord) secondaryDevice.record).getTvId();
					LogUtil.debug(TAG, "tvstbId = " + tvstbId);
					// Links the box back to this TV and saves it. For example, TV id 7 with a box
					// whose tvId is -1: the box's tvId becomes 7, so opening the box later lets
					// findDeviceForRemote find TV 7.
					if (tvstbId == -1) { // not linked to a device yet
						((DeviceRecord) secondaryDevice.record).setTvId(primaryDevice.id);
						DeviceRegistry.DeviceManager.getInstance().updateDevice(secondaryDevice);
					}
				}

			} else if (type == 1) {

				// Opened from the box itself: the TV is found through the box's tvId.
				secondaryDevice = device;
				primaryDevice = findDeviceForRemote(secondaryDevice);
			}

			// Both lists are rebuilt from scratch, and a new adapter is set below so the pager
			// reads the new contents.
			pages.clear();
			devices.clear();

			// The box page is added first, so it is always index 0 when present, and the TV page
			// is index 1 when both exist.
			if (secondaryDevice != null) {
				StbRemoteFragment device1 = new StbRemoteFragment();
				pages.add(device1);
				devices.add(secondaryDevice);
			}

			// A primary device of type 12 or 10001 gets no page, which can leave only the box
			// page.
			if (primaryDevice != null
					&& primaryDevice.getType() != 12
					&& primaryDevice.getType() != 10001) {
				TvControlFragment device2 = new TvControlFragment();
				pages.add(device2);
				devices.add(primaryDevice);
			}

			pagerAdapter = new TVStbPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);
			int page = 0;

			// Opening from a TV with both pages present starts on the TV page. For example, type 2
			// with pages [box, TV] gives page 1.
			if ((type == 2 || type == 5)
					&& pages.size() == 2) {
				page = 1;
			}

			pager.setCurrentItem(page);

			// The requested page is applied 100 ms later through setCurrentPage, with animation,
			// and only if it differs from the default.
			if (selectedPageIndex >= 0 && selectedPageIndex < pages.size() && page != selectedPageIndex) {

				pager.postDelayed(() -> setCurrentPage(selectedPageIndex), 100L);
			}
		}
	}

    /**
     * Forwards layout clicks to whichever panel is on screen; nothing happens if no page exists.
     */
    public void btnClick(View v) {

        RemotePanel remotePanel = getCurrentPageView();

        if (remotePanel != null) {
            remotePanel.btnClick(v);
        }
    }

	@Override
	protected final void setupActionBar() {

		super.setupActionBar();

		// pager is assigned here, before loadPages uses it. Each page selection re-syncs device
		// and the action bar to the new page.
		pager = (ViewPager) findViewById(R.id.pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			@Override
			public final void onPageScrollStateChanged(int arg0) {


			}

			@Override
			public final void onPageScrolled(int arg0, float arg1, int arg2) {


			}

			@Override
			public final void onPageSelected(int arg0) {

				LogUtil.debug(TAG, "onPageSelected " + arg0);
				refreshCurrentDevice();
				refreshActionBar();
			}
		});

		// Without a device there is nothing to show, so the main activity is started and this one
		// finishes.
		if (device != null) {

		    loadPages(-1);

		} else {

			ActivityNavigator.startActivity(
						-1, this, HoriWidgetMainActivityV2.class, null
					);
			finish();
		}

		if (AppConfig.isStbListEnabled()) {

			// These handlers act only while the current device has type 1, because
			// getRemoteFragment returns null otherwise.
			mBaseActionBar.setAction3(R.string.activity_stb_list_title, R.drawable.ir_panel_settop_mode, new View.OnClickListener() {

				@Override
				public final void onClick(View view) {

					StbRemoteFragment remoteFragment = getRemoteFragment();

					if (remoteFragment != null) {
						remoteFragment.showStbList();
					}
				}
			});

			mBaseActionBar.setAction3LongClick(new View.OnLongClickListener() {

				@Override
				public final boolean onLongClick(View view) {

					StbRemoteFragment remoteFragment = getRemoteFragment();

					if (remoteFragment != null) {
						remoteFragment.onStbListLongClick();
					}

					return true;
				}
			});
		}

		refreshActionBar();
	}

    /**
     * A type 1 device shows action buttons 2 and 3 and lets the box fragment update them. Any
     * other device hides both buttons and re-shows action 2 as help only when help is enabled.
     */
    public final void refreshActionBar() {

		if (device != null) {

			if (((DeviceRecord) device.record).getDeviceType() == 1) {

				mBaseActionBar.setAction3Visibility(View.VISIBLE);
				mBaseActionBar.setAction2Visibility(View.VISIBLE);

                StbRemoteFragment remoteFragment = getRemoteFragment();

                // A fragment that is not yet attached has no activity, so updating is skipped
                // until it is.
                if (remoteFragment != null && remoteFragment.getActivity() != null) {
                    remoteFragment.updateActionBar();
                }

			} else {

				mBaseActionBar.setAction3Visibility(View.GONE);
				mBaseActionBar.setAction2Visibility(View.GONE);

				if (AppConfig.isHelpEnabled()) {

					setAction2(R.string.help, R.drawable.ir_panel_help, view -> openHelp());
					mBaseActionBar.setAction2Visibility(View.VISIBLE);
				}
			}
		}
	}

	public final RemotePanel getCurrentPageView() {

	    RemotePanel vRet = null;

		int index = pager.getCurrentItem();
		if (index >= 0 && index < pages.size()) {
			vRet = pages.get(index);
		}

		return vRet;
	}

	public final boolean hasTwoPages() {
		return pages.size() == 2;
	}

	/**
	 * getItem hands back the fragment instances already held in pages instead of creating new
	 * ones.
	 */
	private final class TVStbPagerAdapter extends FragmentStatePagerAdapter {

		public TVStbPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			return pages.size();
		}

		@Override
		public final Fragment getItem(int index) {

			LogUtil.debug(TAG, "getFragment " + index);
			return (Fragment) pages.get(index);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.debug(TAG, "onActivityResult");

		// Request code 100 returning RESULT_OK clears device and closes the panel. Every other
		// result goes to the current page.
		if ((resultCode == RESULT_OK) && (requestCode == 100)) {

			device = null;
			finish();

		} else {

			RemotePanel remotePanel = getCurrentPageView();
			if (remotePanel != null) {
				remotePanel.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

    @Override
    public void onBackPressed() {

        RemotePanel remotePanel = getCurrentPageView();
        // The current panel gets first chance at back; the default behaviour runs only if there is
        // no panel or it does not handle the press.
        if (remotePanel == null || !remotePanel.handleBackPressed()) {

            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When the panel handles the key, true is returned; otherwise, or without a panel, the
        // base class decides.
        RemotePanel remotePanel = getCurrentPageView();
        if (remotePanel != null) {
            boolean ret = remotePanel.handleKeyDown(keyCode, event);
            if (!ret) {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // With a page present, RemotePanel.handleKeyUp is called before the base class. Both
        // branches return the base class result.
        if (getCurrentPageView() != null) {
            RemotePanel remotePanel = getCurrentPageView();
            RemotePanel.handleKeyUp();
            return super.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	    // do nothing
    }

    @Override
    protected void onStart() {

        // Re-syncs device and the title with the page the pager is showing.
        super.onStart();
	    if (device != null) {
		    refreshCurrentDevice();
	    }
    }
}
