/*
 * Shows the user's remote-control devices as an expandable list and lets them add, edit, share or
 * delete a device through a full-screen popup. The host calls setActivity before anything that
 * posts to the handler, then startRefresh and stopRefresh to attach and detach from the device
 * registry. Each refresh reloads the adapter, asks the config loader for device data, and switches
 * between the list, a guide stub or a no-device view depending on AppConfig. Edit mode is entered
 * per device; the popup's two panes, a menu and a delete confirmation, share the currentDevice and
 * popupWindow fields.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.LoadingPage;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCListActivity;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

import java.lang.ref.WeakReference;

import valdezo.valdezo.R;

/**
 * A loading page that also listens to the device registry; onRefreshRequested rebuilds the list,
 * while onDeviceListChanged does not touch the view.
 */
public class ControllerHomePageV53Bak extends LoadingPage
		implements DeviceRegistry.DeviceListener {

	private static final String TAG = "ControllerHomePage";

	/** The adapter. */
	private ControllerListAdapter listAdapter;

	/**
	 * The expandable manager's wrapper around listAdapter; the RecyclerView must hold this one,
	 * not listAdapter itself, for groups to expand.
	 */
	private RecyclerView.Adapter adapter;

	private RecyclerViewExpandableItemManager expandableManager;

	/**
	 * The device the edit popup acts on; set by tryEnterEditMode and read by the edit, share and
	 * remove actions.
	 */
	DeviceModel currentDevice;

	/**
	 * Cleared by the popup's dismiss listener as well as by setEditMode(false), so any way the
	 * popup closes ends edit mode.
	 */
	boolean editMode = false;

	private RecyclerView recyclerView;
	PopupWindow popupWindow;
	View frontView;
	View deleteView;

	private View menuShareView;
	private TextView mainTitle;
	private TextView deleteSubTitle;


	private ControllerHomePageV53Bak(Context context) {
		super(context);
	}

	public ControllerHomePageV53Bak(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ControllerHomePageV53Bak(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Message code for the delayed stop of the Milink search posted by startRefresh.
	 */
	private static final int REFRESH_WHAT = 1001;
	private static final long REFRESH_DELAY_MS = 1000L;
	private Handler handler;
	/** The no device view. */
	private View noDeviceView;

	/**
	 * Inflated only when the guide is enabled; refreshList and updateEmptyState then show or hide
	 * it by group count.
	 */
	protected ViewStub guideViewStub;

	/* (non-Javadoc)
	 * @see android.view.View#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		expandableManager = new RecyclerViewExpandableItemManager();
		recyclerView = findViewById(R.id.ir_controller_recycler_view);

		// The expandable manager must exist before the list adapter, which receives it, and before
		// wrapping.
		listAdapter = new ControllerListAdapter(this, expandableManager);
		adapter = expandableManager.createWrappedAdapter(listAdapter);  // wrap for expanding
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter);  // requires *wrapped* adapter
		recyclerView.setHasFixedSize(false);
		// Attached after the adapter is set, so the manager sees the wrapped adapter.
		expandableManager.attachRecyclerView(recyclerView);

		noDeviceView = findViewById(R.id.nodevice_view);
			// With the guide disabled the no-device view's own buttons open the add and share
			// screens; otherwise the guide stub replaces them and the loading indicator gets a
			// bottom margin.
			if (AppConfig.isGuideDisabled()) {
				TextView textView = (TextView) findViewById(R.id.btn_bottom);
				textView.setOnClickListener(v -> openAddDevice());
				TextView shareButton = findViewById(R.id.btn_scan_share);
				if (AppConfig.isShareEnabled()) {
					shareButton.setOnClickListener(v -> openShareRcList());
				} else {
					shareButton.setVisibility(View.INVISIBLE);
				}
			} else {
				setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.controller_list_loading_margin_bottom));
				guideViewStub = (ViewStub) findViewById(R.id.guide_view_stub);
				guideViewStub.inflate();
			}
	}

	/**
	 * Creates the handler, so this must run before startRefresh, stopRefresh or releaseResources,
	 * which all use it.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		handler = new WeakHandler(this);
	}

	@Override
	public void onLoadFailClick() {
	}

	@Override
	public void onLoadingClick() {
	}


	/**
	 * Reloads the adapter first so the group count checked below reflects the current devices.
	 */
	private void refreshList() {
			ControllerListAdapter adapter = listAdapter;
			LogUtil.trace();
			adapter.reloadDevices();

			ConfigLoader.getInstance().load(false, new DeviceListCallback(adapter));
			// Guide mode: with no groups the guide is shown with a loading indicator on Wi-Fi or a
			// no-Wi-Fi failure message otherwise; with groups the loading indicator and guide are
			// hidden.
			if (!AppConfig.isGuideDisabled()) {
				if (this.listAdapter.getGroupCount() == 0) {
					guideViewStub.setVisibility(View.VISIBLE);
					//  检测wifi
					if(NetworkUtil.isWifiUsed(activity)){
						showLoading();
					}else{
						showLoadFail(R.string.milink_nowifi);
					}
				} else {
					hideLoading();
					guideViewStub.setVisibility(View.GONE);
				}
			}
			if (activity instanceof HomeActivity) {
				if (AppConfig.isGuideDisabled()) {
					// The add button and no-device view depend on all three device kinds; for
					// example zero IR, zero Milink and one Zigbee device still counts as non-empty
					// and shows the add button.
					if (DeviceRegistry.DeviceManager.getInstance().getIrDeviceCount() <= 0
							&& DeviceRegistry.DeviceManager.getInstance().getMilinkDeviceCount() <= 0
							&& DeviceRegistry.DeviceManager.getInstance().getZigbeeDeviceCount() <= 0) {
						((HomeActivity) activity).setAddButtonVisible(false);
						noDeviceView.setVisibility(View.VISIBLE);
					} else {
						((HomeActivity) activity).setAddButtonVisible(true);
						noDeviceView.setVisibility(View.INVISIBLE);
					}
				} else {
					((HomeActivity) activity).setAddButtonVisible(false);
					noDeviceView.setVisibility(View.INVISIBLE);
				}
			}
	}

	/**
	 * Registers before refreshing so a change reported during the refresh still reaches this page.
	 */
	private void startRefresh() {
		DeviceRegistry.DeviceManager.getInstance().addListener(this);
		refreshList();
		// Removing first keeps only one pending stop, so repeated calls push the stop back to one
		// second after the latest call.
		handler.removeMessages(REFRESH_WHAT);
		handler.sendEmptyMessageDelayed(REFRESH_WHAT, REFRESH_DELAY_MS);
		int deviceCount;
		deviceCount =  DeviceRegistry.DeviceManager.getInstance().getDevices().size();
	}

	private void stopRefresh() {
		handler.removeMessages(REFRESH_WHAT);
		DeviceRegistry.DeviceManager.getInstance().removeListener(this);
	}

	/**
	 * Releases resources.
	 */
	private void releaseResources() {
		handler.removeMessages(REFRESH_WHAT);
		DeviceRegistry.DeviceManager.getInstance().removeListener(this);

		if (expandableManager != null) {
			expandableManager.release();
			expandableManager = null;
		}

		if (recyclerView != null) {
			recyclerView.setItemAnimator(null);
			recyclerView.setAdapter(null);
			recyclerView = null;
		}

		if (adapter != null) {
			WrapperAdapterUtils.releaseAll(adapter);
			adapter = null;
		}
	}

	@Override
	public final void onDeviceListChanged() {
		int deviceCount;
		deviceCount =  DeviceRegistry.DeviceManager.getInstance().getDevices().size();
	}

	@Override
	public final void onRefreshRequested() {
		refreshList();
	}

	/**
	 * Holds the page weakly so a queued stop message does not keep a discarded page in memory;
	 * messages arriving after the page is collected are ignored.
	 */
	static final class WeakHandler extends Handler {

		/** The activity ref. */
		private final WeakReference<ControllerHomePageV53Bak> activityRef;

		/**
		 * Instantiates a new weak handler.
		 *
		 * @param activity the activity
		 */
		WeakHandler(ControllerHomePageV53Bak activity) {
			this.activityRef = new WeakReference<ControllerHomePageV53Bak>(activity);
		}

		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ControllerHomePageV53Bak activity = this.activityRef.get();
			if (activity != null) {
				// Only the refresh code triggers the stop; the stop is static and does not need
				// the page, but runs only while the page is still reachable.
				if (msg.what == ControllerHomePageV53Bak.REFRESH_WHAT) {
					stopMilinkSearch();
				}
			}
		}
	}

	private static void stopMilinkSearch() {
		MilinkManager.getInstance().stopSearch();
	}

	/**
	 * Building the popup needs an Activity host and a current device; if either is missing nothing
	 * is shown, yet editMode is still set to the argument.
	 */
	void setEditMode(boolean editMode) {
		if (editMode) {
			if (activity != null && activity instanceof Activity && currentDevice != null) {
				Activity topActivity = (Activity)activity;
				View popView = View.inflate(ControllerHomePageV53Bak.this.activity, R.layout.popup_edit_controller, null);
				popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

				// Back key, share, edit and delete all end by dismissing, so this listener is
				// where edit mode is cleared in each of those paths.
				popupWindow.setOnDismissListener(
						() -> resetEditFlag());
				popupWindow.setFocusable(true);


				this.frontView = popView.findViewById(R.id.front_view);
				this.deleteView = popView.findViewById(R.id.delete_view);
				this.frontView.setOnKeyListener(
						(v, keyCode, event) -> onPopupBackKey(keyCode, event));

				this.deleteView.setOnKeyListener(
						(v, keyCode, event) -> onDeleteViewKey(keyCode, event));
				this.frontView.findViewById(R.id.menu_delete).setOnClickListener(
						v -> showDeleteView());

				View menuEditView = this.frontView.findViewById(R.id.menu_edit);
				menuEditView.setOnClickListener(
						v -> editDevice());

				this.menuShareView = this.frontView.findViewById(R.id.menu_share);
				menuShareView.setOnClickListener(
						v -> shareDevice());

				this.deleteView.findViewById(R.id.btn_cancel).setOnClickListener(
						v -> showFrontView());
				this.deleteView.findViewById(R.id.btn_delete).setOnClickListener(v -> removeDevice());

				this.mainTitle = ((TextView)this.frontView.findViewById(R.id.main_title));
				this.deleteSubTitle = ((TextView)this.deleteView.findViewById(R.id.delete_sub_title));
				// Type 100 devices get only the delete action, since edit is hidden here and share
				// is hidden again below.
				if (currentDevice.type == 100) {
					this.menuShareView.setVisibility(View.GONE);
					menuEditView.setVisibility(View.GONE);
				}
				this.deleteView.setVisibility(View.INVISIBLE);
				this.frontView.setVisibility(View.VISIBLE);
				this.mainTitle.setText(currentDevice.name);
				// The delete prompt is a format string filled with the device name.
				String deleteTip =getResources().getString(R.string.delete_frame);
				deleteSubTitle.setText(String.format(deleteTip, currentDevice.name));

				// sharing needs the share feature, a non-remote device and a type other than 100
				if (AppConfig.isShareEnabled() && !currentDevice.isRemote() && currentDevice.type != 100) {
					menuShareView.setVisibility(View.VISIBLE);
				} else {
					menuShareView.setVisibility(View.GONE);
				}

				// Anchored to the decor view at the bottom; as the popup is match-parent in both
				// directions it covers the whole window.
				popupWindow.showAtLocation(topActivity.getWindow().getDecorView(),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		} else if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		this.editMode = editMode;
	}

	/**
	 * Enters edit mode only when not already editing and the device is type 100, 101 or 102; for
	 * example a type 101 device while idle returns true, while any device during editing returns
	 * false.
	 */
	private boolean tryEnterEditMode(DeviceModel device) {
		boolean rSet = false;
		if (!editMode && device != null ) {
			if (device != null && (device.type == 101 || device.type == 102
					|| device.type == 100)) {
				this.currentDevice = device;
				setEditMode(true);
				rSet = true;
			}
		}
		return rSet;
	}

	/**
	 * Returns whether edit mode was active, letting a caller tell if a back press was consumed by
	 * closing the popup.
	 */
	private boolean exitEditMode() {
		boolean isInEdit = false;
		if (editMode) {
			setEditMode(false);
			isInEdit = true;
		}
		return isInEdit;
	}

	private void openAddDeviceFromGuide() {
		if (activity != null) {
			Intent intent = new Intent(activity, AddDeviceActivityV52.class);
			// A non-Activity context has no task to launch into, so Android requires the new-task
			// flag there.
			if (!(activity instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			activity.startActivity(intent);
		}
	}

	private void openShareRcList() {
		if (activity != null) {
			Intent intent = new Intent(activity, ShareRCListActivity.class);
			activity.startActivity(intent);
		}
	}

	private void openShareRcListFromGuide() {
		if (activity != null) {
			Intent intent = new Intent(activity, ShareRCListActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * Called from the popup's delete button, so popupWindow is set; type 100 devices go through
	 * removeDevice and other types through deleteDevice with false as second argument.
	 */
	private void removeDevice() {
		popupWindow.dismiss();
		if(currentDevice.type == 100){
			DeviceRegistry.DeviceManager.getInstance().removeDevice(currentDevice);
		}else{
			DeviceRegistry.DeviceManager.getInstance().deleteDevice(currentDevice, false);
		}
	}
	private void openAddDevice() {
		if (activity != null) {
			Intent intent = new Intent(activity, AddDeviceActivityV52.class);
			if (!(activity instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			activity.startActivity(intent);
		}
	}

	private void openEditDevice(int deviceId) {
		if (activity != null) {
			Intent intent = new Intent(activity, EditDeviceActivity.class);
			// The edit screen is opened in edit mode and finds the device by the id in
			// "device_model_id".
			intent.putExtra("is_edit", true);
			intent.putExtra("device_model_id", deviceId);
			activity.startActivity(intent);
		}
	}
	private void openShareRC(int deviceId){
		if (activity != null) {
			Intent intent = new Intent(activity, ShareRCActivity.class);
			intent.putExtra("device_model_id", deviceId);
			activity.startActivity(intent);
		}
	}
	/**
	 * Same extra as openShareRC; the popup is dismissed after starting the share screen, which
	 * also clears edit mode.
	 */
	private void shareDevice(){
		int deviceId = currentDevice.id;
			if (activity != null) {
				Intent intent = new Intent(activity, ShareRCActivity.class);
				intent.putExtra("device_model_id", deviceId);
				activity.startActivity(intent);
			}
		popupWindow.dismiss();
	}

	private void editDevice(){
		int deviceId = currentDevice.id;
		if (activity != null) {
			Intent intent = new Intent(activity, EditDeviceActivity.class);
			intent.putExtra("is_edit", true);
			intent.putExtra("device_model_id", deviceId);
			activity.startActivity(intent);
		}
		popupWindow.dismiss();
	}

	/**
	 * The menu and delete panes are swapped by visibility, so only one takes input at a time.
	 */
	private void showDeleteView(){
		frontView.setVisibility(View.INVISIBLE);
		deleteView.setVisibility(View.VISIBLE);
	}
	private void showFrontView(){
		deleteView.setVisibility(View.INVISIBLE);
		frontView.setVisibility(View.VISIBLE);
	}

	private void resetEditFlag(){
		editMode = false;
	}

	/**
	 * Same guide and loading rules as the guide block in refreshList, without reloading the
	 * adapter.
	 */
	private void updateEmptyState() {
		if (!AppConfig.isGuideDisabled()) {
			if (this.listAdapter.getGroupCount() == 0) {
				guideViewStub.setVisibility(View.VISIBLE);
				// 检测wifi
				if(NetworkUtil.isWifiUsed(activity)){
					showLoading();
				}else{
					showLoadFail(R.string.milink_nowifi);
				}
			} else {
				hideLoading();
				guideViewStub.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Consumes only the key-up of Back, closing the whole popup; other keys and the key-down
	 * return false.
	 */
	private boolean onPopupBackKey(int keyCode, KeyEvent event) {
		boolean multiBack = false;
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent
				.KEYCODE_BACK) {
			popupWindow.dismiss();
			multiBack = true;
		}
		return multiBack;
	}

	/**
	 * Back on the delete confirmation returns to the menu pane instead of closing the popup.
	 */
	private boolean onDeleteViewKey(int keyCode, KeyEvent event) {
		boolean multiBack = false;
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent
				.KEYCODE_BACK) {
			showFrontView();
			multiBack = true;
		}
		return multiBack;
	}


}
