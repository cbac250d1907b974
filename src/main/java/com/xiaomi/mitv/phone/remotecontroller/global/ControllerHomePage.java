/*
 * Shows the home list of remote controllers inside a loading page, keeps it in step with the
 * shared device manager, and turns taps and long presses into other screens or an edit popup.
 * onFinishInflate wires the list, adapter and bottom buttons, then calls refreshPage;
 * registerAndRefresh subscribes the page and loads and syncs devices, so later changes arrive
 * through onDataChanged. A tap opens a device according to its type. A long press on a few types
 * stores selectedDevice and opens a popup whose front menu and delete pane call the edit, share,
 * sticky and delete helpers. PageHandler turns a delayed retry message into a rescan prompt.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.bluetooth.BtrcDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceBase;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.LinkedDeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.LoadingPage;
import com.xiaomi.mitv.phone.remotecontroller.peel.RemoteControlHelper;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RoomActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNameHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRcStore;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.lang.ref.WeakReference;

import valdezo.valdezo.R;

/**
 * The adapter is given this page as both its click and long-click listener, and editMode plus
 * selectedDevice carry state from a long press to the popup actions that follow it.
 */
public class ControllerHomePage extends LoadingPage implements DeviceRegistry.DeviceListener, View.OnClickListener, View.OnLongClickListener {
   /**
    * Same value as the literal 1002 used for the retry message in onLoadFailClick, refreshPage,
    * updateEmptyState and PageHandler.
    */
   private static final int REFRESH_MESSAGE = 1002;
   private static final String TAG = "ControllerHomePage";
   /**
    * Matches the 10000 ms that onLoadFailClick waits before the handler shows the rescan prompt.
    */
   private static final long RETRY_DELAY = 10000L;
   private ControllerListAdapter adapter;
   /**
    * onLongClick ignores presses while this is true; the popup's dismiss listener sets it back to
    * false.
    */
   boolean editMode = false;
   protected ViewStub guideViewStub;
   /**
    * Created in every constructor, so it exists before onFinishInflate or any refresh removes
    * messages from it.
    */
   Handler handler;
   FlexibleListView listView;
   /**
    * Delete-confirmation pane of the current popup, shown in turn with frontView; it stays null
    * until the first popup is built.
    */
   View deleteView;
   private View noDeviceView;
   private TextView titleView;
   private TextView deleteSubTitleView;
   /**
    * Rebuilt on each setEditMode(true). The delete, share, edit and sticky actions dismiss it, and
    * dismissal also clears editMode through its dismiss listener.
    */
   PopupWindow popupWindow;
   private View shareMenu;
   View frontView;
   /**
    * Set by onLongClick before setEditMode(true) and read by every popup action, each of which
    * dereferences it without a null check.
    */
   DeviceModel selectedDevice;

   public ControllerHomePage(Context context) {
      super(context);
      this.initHandler();
   }

   public ControllerHomePage(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initHandler();
   }

   public ControllerHomePage(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.initHandler();
   }

   /**
    * Key listener for the delete pane: releasing back returns to the front menu instead of closing
    * the popup. Key-down events and other keys return false, so they are left to default handling.
    */
   private boolean handleBackKey(int keyCode, KeyEvent event) {
      boolean handled = true;
      if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
         this.deleteView.setVisibility(View.INVISIBLE);
         this.frontView.setVisibility(View.VISIBLE);
      } else {
         handled = false;
      }

      return handled;
   }

   /**
    * Starts the share screen with the model id in the device_model_id extra; does nothing while
    * context is null.
    */
   private void openShareActivity(int deviceModelId) {
      if(this.context != null) {
         Intent intent = new Intent(this.context, ShareRCActivity.class);
         intent.putExtra("device_model_id", deviceModelId);
         this.context.startActivity(intent);
      }

   }

   /**
    * Key listener for the front menu: releasing back dismisses the popup, which clears editMode
    * through the dismiss listener.
    */
   private boolean handlePopupBackKey(int keyCode, KeyEvent event) {
      boolean handled = true;
      if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
         this.popupWindow.dismiss();
      } else {
         handled = false;
      }

      return handled;
   }

   /**
    * Opens the editor with is_edit set to true for the given model id; does nothing while context
    * is null.
    */
   private void openEditActivity(int deviceModelId) {
      if(this.context != null) {
         Intent intent = new Intent(this.context, EditDeviceActivity.class);
         intent.putExtra("is_edit", true);
         intent.putExtra("device_model_id", deviceModelId);
         this.context.startActivity(intent);
      }

   }

   /**
    * PageHandler holds the page only through a WeakReference, so a queued delayed message does not
    * keep the page reachable.
    */
   private void initHandler() {
      this.handler = new ControllerHomePage.PageHandler(this);
   }

   private void unregisterListener() {
      DeviceRegistry.DeviceManager.getInstance().removeListener(this);
   }

   private static void stopDeviceDiscovery() {
      MilinkManager.getInstance().startDiscovery();
   }

   /**
    * Binds the list, adapter and mode-dependent controls in the same steps as onFinishInflate,
    * then refreshes.
    */
   private void initViews() {
      this.listView = (FlexibleListView)this.findViewById(R.id.ir_controller_listview);
      this.adapter = new ControllerListAdapter(this.context, this, this);
      this.listView.setAdapter(this.adapter);
      this.listView.setRefreshListener(new ControllerRefreshListener(this));
      this.noDeviceView = this.findViewById(R.id.nodevice_view);
      if(AppConfig.isDeviceListMode()) {
         ((TextView)this.findViewById(R.id.btn_bottom)).setOnClickListener(new BottomButtonClickListener(this));
         TextView scanShareButton = (TextView)this.findViewById(R.id.btn_scan_share);
         if(AppConfig.isShareEnabled()) {
            scanShareButton.setOnClickListener(new ScanShareClickListener(this));
         } else {
            scanShareButton.setVisibility(View.INVISIBLE);
         }
      } else {
         this.setLoadingMargin(this.getResources().getDimensionPixelSize(R.dimen.controller_list_loading_margin_bottom));
         this.guideViewStub = (ViewStub)this.findViewById(R.id.guide_view_stub);
         this.guideViewStub.inflate();
      }

      this.refreshPage();
   }

   /**
    * refreshPage counts TV devices toward a non-empty list only when this returns true.
    */
   private static boolean supportsRemoteControl() {
      return AppConfig.isTvSupported() || AppConfig.isBoxSupported();
   }

   /**
    * Updates the add button and empty view from the device manager's counts, reloads the adapter,
    * and then chooses between the guide and the list. Example: one TV, no IR, shared or smart
    * devices, and neither TV nor box support gives a TV count that does not count, so the empty
    * view shows and the add button is hidden.
    */
   private void refreshPage() {
      // Add-button and empty-view handling run only when the context is a HomeActivity; the
      // adapter work below runs for any context.
      if(this.context instanceof HomeActivity) {
         if(AppConfig.isDeviceListMode()) {
            // No device of any kind known: show the empty view instead of the add button
            if(DeviceRegistry.DeviceManager.getInstance().getIrDeviceCount() <= 0
                  && (DeviceRegistry.DeviceManager.getInstance().getTvDeviceCount() <= 0 || !supportsRemoteControl())
                  && DeviceRegistry.DeviceManager.getInstance().getSharedDeviceCount() <= 0
                  && DeviceRegistry.DeviceManager.getInstance().getSmartDeviceCount() <= 0) {
               ((HomeActivity)this.context).setAddButtonVisible(false);
               this.noDeviceView.setVisibility(View.VISIBLE);
            } else {
               ((HomeActivity)this.context).setAddButtonVisible(true);
               this.noDeviceView.setVisibility(View.INVISIBLE);
            }
         } else {
            ((HomeActivity)this.context).setAddButtonVisible(false);
            this.noDeviceView.setVisibility(View.INVISIBLE);
         }
      }

      // The adapter must reload before getCount is checked below, or the guide decision would use
      // stale data.
      this.adapter.refresh();
      // A pending rescan timeout from onLoadFailClick is dropped once the list has been refreshed.
      this.handler.removeMessages(1002);
      if(!AppConfig.isDeviceListMode()) {
         // Guide mode with an empty list shows the guide and blocks pull-to-refresh. The early
         // return skips the setCanPullDown(true) at the end.
         if(this.adapter.getCount() == 0) {
            this.guideViewStub.setVisibility(View.VISIBLE);
            this.listView.setCanPullDown(false);
            this.showContent();
            return;
         }

         this.showContent();
         this.guideViewStub.setVisibility(View.GONE);
      } else if(this.guideViewStub != null) {
         this.guideViewStub.setVisibility(View.GONE);
      }

      this.listView.setCanPullDown(true);
   }

   /**
    * Subscribes this page to the device manager, loads stored devices, starts a sync and redraws
    * at once. Without this call onDataChanged never fires.
    */
   public final void registerAndRefresh() {
      DeviceRegistry.DeviceManager.getInstance().addListener(this);
      DeviceRegistry.DeviceManager.getInstance().loadDevices();
      DeviceRegistry.DeviceManager.getInstance().syncDevices();
      // The Bluetooth manager is touched only when getPrivacyAgreement returns 1; any other value
      // skips it.
      if(ConnectionUtil.getPrivacyAgreement(this.context) == 1) {
         // The Bluetooth TV search starts when its manager is first created.
         BtrcDeviceManager.getInstance(this.context);
      }
      this.refreshPage();
   }

   /**
    * Pull-to-refresh handler: it restarts discovery and, when enabled, asks RemoteControlHelper to
    * refresh. It then ends the pull animation after 500 ms.
    */
   private void startRefresh() {
      LogUtil.d("ControllerHomePage", "startRefresh");
      MilinkManager.getInstance().startDiscovery();
      if(RemoteControlHelper.isEnabled()) {
         RemoteControlHelper.refresh("controllerHomepage");
      }

      // The list itself is not redrawn here; new devices appear only when the manager calls
      // onDataChanged.
      this.handler.postDelayed(() -> this.reloadList(), 500L);
   }

   private void reloadList() {
      this.listView.completeRefresh();
   }

   /**
    * Returns true only when edit mode was active and has just been closed, so the caller knows
    * whether anything was dismissed.
    */
   public final boolean exitEditMode() {
      boolean exited = false;
      if(this.editMode) {
         this.setEditMode(false);
         exited = true;
      }

      return exited;
   }

   /**
    * Runs as the popup's dismiss callback, so it only clears the flag and does not dismiss again.
    */
   private void resetEditMode() {
      this.editMode = false;
   }

   private void onAddDeviceClick() {
      this.openAddDevice();
   }

   private void onShareListClick() {
      this.openShareListActivity();
   }

   /**
    * Enabling builds a new popup for selectedDevice and shows it; disabling dismisses any existing
    * popup. editMode takes the argument's value in every case, including when the guard below
    * skips building the popup.
    */
   private void setEditMode(boolean enabled) {
      if(enabled) {
         if(this.context != null && this.context instanceof Activity && this.selectedDevice != null) {
            Activity activity = (Activity)this.context;
            View view = View.inflate(this.context, R.layout.popup_edit_controller, null);
            // Focusable, so its panes receive the back key through the key listeners set below.
            this.popupWindow = new PopupWindow(view, -1, -1, true);
            this.popupWindow.setOnDismissListener(() -> this.resetEditMode());
            this.popupWindow.setFocusable(true);
            this.frontView = view.findViewById(R.id.front_view);
            this.deleteView = view.findViewById(R.id.delete_view);
            this.frontView.setOnKeyListener((keyView, keyCode, event) -> this.handlePopupBackKey(keyCode, event));
            this.deleteView.setOnKeyListener((keyView, keyCode, event) -> this.handleBackKey(keyCode, event));
            this.frontView.findViewById(R.id.menu_delete).setOnClickListener(new MenuDeleteClickListener(this));
            View editMenu = this.frontView.findViewById(R.id.menu_edit);
            editMenu.setOnClickListener(new MenuEditClickListener(this));
            this.shareMenu = this.frontView.findViewById(R.id.menu_share);
            this.shareMenu.setOnClickListener(new MenuShareClickListener(this));
            this.deleteView.findViewById(R.id.btn_cancel).setOnClickListener(new CancelDeleteClickListener(this));
            this.deleteView.findViewById(R.id.btn_delete).setOnClickListener(new ConfirmDeleteClickListener(this));
            this.titleView = (TextView)this.frontView.findViewById(R.id.main_title);
            this.deleteSubTitleView = (TextView)this.deleteView.findViewById(R.id.delete_sub_title);
            // The edit entry is hidden for types 100 and 109. The share visibility set here is
            // overridden by the check near the end of this method.
            if(this.selectedDevice.type == 100) {
               this.shareMenu.setVisibility(View.GONE);
               editMenu.setVisibility(View.GONE);
            } else if(this.selectedDevice.type == 109) {
               this.shareMenu.setVisibility(View.GONE);
               editMenu.setVisibility(View.GONE);
            }

            TextView stickyView = (TextView)this.frontView.findViewById(R.id.menu_sticky);
            if(stickyView != null) {
               // A stickyTime of 0 means not pinned, and any other value is the time toggleSticky
               // stored, so the label offers the opposite action.
               if(this.selectedDevice.stickyTime == 0L) {
                  stickyView.setText(R.string.sticky_on_top);
               } else {
                  stickyView.setText(R.string.remove_from_top);
               }

               // Pinning is offered only for types 101 and 102.
               if(this.selectedDevice.type != 101 && this.selectedDevice.type != 102) {
                  stickyView.setVisibility(View.GONE);
               } else {
                  stickyView.setVisibility(View.VISIBLE);
               }

               stickyView.setOnClickListener(new MenuStickyClickListener(this));
            }

            this.deleteView.setVisibility(View.INVISIBLE);
            this.frontView.setVisibility(View.VISIBLE);
            this.titleView.setText(this.selectedDevice.name);
            String deleteText = this.getResources().getString(R.string.delete_frame);
            // delete_frame is a format string; the device name fills its placeholder.
            this.deleteSubTitleView.setText(String.format(deleteText, this.selectedDevice.name));
            // Final share decision: the entry shows only when sharing is enabled, the device is
            // not itself a shared one, and the type is not 100.
            if(AppConfig.isShareEnabled() && !this.selectedDevice.isShared() && this.selectedDevice.type != 100) {
               this.shareMenu.setVisibility(View.VISIBLE);
            } else {
               this.shareMenu.setVisibility(View.GONE);
            }

            this.popupWindow.showAtLocation(activity.getWindow().getDecorView(), 81, 0, 0);
         }
      } else if(this.popupWindow != null) {
         this.popupWindow.dismiss();
      }

      this.editMode = enabled;
   }

   private void showDeleteView() {
      this.frontView.setVisibility(View.INVISIBLE);
      this.deleteView.setVisibility(View.VISIBLE);
   }

   private void showFrontView() {
      this.deleteView.setVisibility(View.INVISIBLE);
      this.frontView.setVisibility(View.VISIBLE);
   }

   /**
    * Pinning stores the current time in stickyTime and unpinning stores 0. The popup is closed,
    * then the change is saved with updateDevice.
    */
   private void toggleSticky() {
      if(this.selectedDevice.stickyTime == 0L) {
         this.selectedDevice.stickyTime = System.currentTimeMillis();
      } else {
         this.selectedDevice.stickyTime = 0L;
      }

      this.popupWindow.dismiss();
      DeviceRegistry.DeviceManager.getInstance().updateDevice(this.selectedDevice, false);
   }

   /**
    * Picks the removal path by type. Type 100 goes through removeTvDevice, type 109 through
    * RemoteControlHelper and then the manager by numeric id, and every other type through
    * deleteDevice.
    */
   private void deleteDevice() {
      this.popupWindow.dismiss();
      if(this.selectedDevice.type == 100) {
         DeviceRegistry.DeviceManager.getInstance().removeTvDevice(this.selectedDevice);
      } else if(this.selectedDevice.type == 109) {
         RemoteControlHelper.removeDevice((Activity)this.context, this.selectedDevice);
         // The cast requires type-109 devices to carry LinkedDeviceInfo; any other info type
         // throws ClassCastException.
         String linkedId = ((LinkedDeviceInfo)this.selectedDevice.deviceInfo).device.id;
         // The numeric part after the colon is the id the manager stores the device under
         if(linkedId.contains(":")) {
            // Example: an id of "ab:42" splits so index 1 is "42", deleting entry 42. Without a
            // colon the manager deletes nothing, and a non-numeric part after the colon throws
            // NumberFormatException.
            DeviceRegistry.DeviceManager.getInstance().deleteDeviceById(Integer.valueOf(linkedId.split(":")[1]).intValue(), false);
         }
      } else {
         DeviceRegistry.DeviceManager.getInstance().deleteDevice(this.selectedDevice, false);
      }
   }

   /**
    * Opens the share screen for the popup's device, then closes the popup, which also clears
    * editMode.
    */
   private void shareDevice() {
      int deviceModelId = this.selectedDevice.id;
      if(this.context != null) {
         Intent intent = new Intent(this.context, ShareRCActivity.class);
         intent.putExtra("device_model_id", deviceModelId);
         this.context.startActivity(intent);
      }

      this.popupWindow.dismiss();
   }

   /**
    * Opens the editor in edit mode for the popup's device, then closes the popup, which also
    * clears editMode.
    */
   private void editDevice() {
      int deviceModelId = this.selectedDevice.id;
      if(this.context != null) {
         Intent intent = new Intent(this.context, EditDeviceActivity.class);
         intent.putExtra("is_edit", true);
         intent.putExtra("device_model_id", deviceModelId);
         this.context.startActivity(intent);
      }

      this.popupWindow.dismiss();
   }

   /**
    * Called from the bottom button and from rows of type -1.
    */
   final void openAddDevice() {
      if(this.context != null) {
         Intent intent = new Intent(this.context, AddDeviceActivityV52.class);
         if(!(this.context instanceof Activity)) {
            // startActivity needs FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }

         this.context.startActivity(intent);
      }
   }

   final void openShareListActivity() {
      if(this.context != null) {
         Intent intent = new Intent(this.context, ShareRCListActivity.class);
         this.context.startActivity(intent);
      }

   }

   /**
    * The room button is recognised by its id; any other view is a list row whose tag holds its
    * adapter position.
    */
   @Override
   public void onClick(View view) {
      if(view.getId() == R.id.group_btn) {
         Intent intent = new Intent(this.context, RoomActivity.class);
         if(!(this.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }

         this.context.startActivity(intent);
      } else {
         // Row views must carry an Integer position tag; if the tag is missing, this unboxing
         // throws.
         int position = (Integer)view.getTag();
         DeviceModel device = this.adapter.getDevice(position);
         // A position that yields no device model opens the shared-controllers list.
         if(device == null) {
            this.openShareListActivity();
         } else {
            switch(device.type) {
            // Type 104 opens the editor with a BrandInfo copied from its DeviceRecord, not the
            // device screen. The name comes from DKNameHelper. If the info is not a DeviceRecord,
            // the tap has no effect.
            case 104:
               DeviceBase info = device.deviceInfo;
               if(info != null && info instanceof DeviceRecord) {
                  BrandInfo typeInfo = new BrandInfo();
                  typeInfo.deviceId = info.getDeviceId();
                  typeInfo.deviceName = DKNameHelper.getName(this.context, device.deviceInfo.getDeviceId());
                  DeviceRecord record = (DeviceRecord)info;
                  typeInfo.deviceId = record.getDeviceId();
                  typeInfo.brandId = record.getBrandId();
                  typeInfo.brandName = record.getBrandName();
                  typeInfo.typeName = record.getTypeName();
                  typeInfo.modelName = record.getModelName();
                  typeInfo.codeId = record.getCodeId();
                  typeInfo.providerId = record.getProviderId();
                  typeInfo.providerName = record.getProviderName();
                  typeInfo.region = record.getRegion();
                  typeInfo.editing = true;
                  LogUtil.d("ControllerHomePage", "typeInfo: " + typeInfo.typeName + " " + typeInfo.brandId);
                  Intent intent = new Intent(this.context, EditDeviceActivity.class);
                  intent.putExtra("type_info", typeInfo);
                  intent.putExtra("device_model_id", device.id);
                  if(!(this.context instanceof Activity)) {
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  }

                  this.context.startActivity(intent);
                  // Usage is recorded only after the editor has been started.
                  ShareRcStore.recordUsage(device);
               }
               break;
            default:
               DeviceRegistry.openDevice(this.context, device, false);
               break;
            case 109:
               // The cast requires the context to be an Activity for type 109 rows.
               RemoteControlHelper.openDevice((Activity)this.context, device);
               break;
            case -1:
               this.openAddDevice();
            }
         }
      }

   }

   /**
    * Runs once the layout's children exist, so findViewById can resolve the list and buttons.
    * refreshPage at the end needs the adapter, and in guide mode guideViewStub, to be set first.
    */
   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      this.listView = (FlexibleListView)this.findViewById(R.id.ir_controller_listview);
      this.adapter = new ControllerListAdapter(this.context, this, this);
      this.listView.setAdapter(this.adapter);
      this.listView.setRefreshListener(new ControllerRefreshListener(this));
      this.noDeviceView = this.findViewById(R.id.nodevice_view);
      // In device-list mode the bottom button adds a device, and the scan-share button opens
      // shared controllers or is hidden when sharing is off. Otherwise the loading indicator is
      // offset and the guide is inflated.
      if(AppConfig.isDeviceListMode()) {
         ((TextView)this.findViewById(R.id.btn_bottom)).setOnClickListener(new BottomButtonClickListener(this));
         TextView scanShareButton = (TextView)this.findViewById(R.id.btn_scan_share);
         if(AppConfig.isShareEnabled()) {
            scanShareButton.setOnClickListener(new ScanShareClickListener(this));
         } else {
            scanShareButton.setVisibility(View.INVISIBLE);
         }
      } else {
         this.setLoadingMargin(this.getResources().getDimensionPixelSize(R.dimen.controller_list_loading_margin_bottom));
         this.guideViewStub = (ViewStub)this.findViewById(R.id.guide_view_stub);
         // After inflation, ViewStub.setVisibility applies to the inflated view, which is how
         // refreshPage shows and hides the guide.
         this.guideViewStub.inflate();
      }

      this.refreshPage();
   }

   @Override
   public void onLoadFailClick() {
      MilinkManager.getInstance().startDiscovery();
      this.showLoading();
      this.handler.sendEmptyMessageDelayed(1002, 10000L);
   }

   @Override
   public void onLoadingClick() {
   }

   @Override
   public final void onLoadingShown() {
   }

   @Override
   public final void onDataChanged() {
      this.listView.completeRefresh();
      this.refreshPage();
   }

   /**
    * Makes the same guide or list decision as the end of refreshPage, without reloading the
    * adapter or touching the add button.
    */
   private void updateEmptyState() {
      this.handler.removeMessages(1002);
      if(!AppConfig.isDeviceListMode()) {
         if(this.adapter.getCount() == 0) {
            this.guideViewStub.setVisibility(View.VISIBLE);
            this.listView.setCanPullDown(false);
            this.showContent();
            return;
         }

         this.showContent();
         this.guideViewStub.setVisibility(View.GONE);
      } else if(this.guideViewStub != null) {
         this.guideViewStub.setVisibility(View.GONE);
      }

      this.listView.setCanPullDown(true);
   }

   @Override
   public boolean onLongClick(View view) {
      int position = (Integer)view.getTag();
      if(!this.editMode) {
         DeviceModel device = this.adapter.getDevice(position);
         if(device != null) {
            if(device.type != 101 && device.type != 102 && device.type != 100) {
               if(device.type != 109) {
                  return false;
               }
            }

            this.selectedDevice = device;
            this.setEditMode(true);
            return true;
         }
      }

      return false;
   }

   /**
    * Replaces the context used for intents and for the HomeActivity check; setEditMode and the
    * type 109 paths also need it to be an Activity.
    */
   public void setActivity(Activity activity) {
      this.context = activity;
   }

   /**
    * Forwards the list's pull-to-refresh to startRefresh.
    */
   static final class ControllerRefreshListener implements FlexibleListView.OnRefreshListener {
      private final ControllerHomePage page;

      ControllerRefreshListener(ControllerHomePage page) {
         this.page = page;
      }

      @Override
      public void onRefresh() {
         page.startRefresh();
      }
   }

   static final class BottomButtonClickListener implements View.OnClickListener {
      private final ControllerHomePage page;

      BottomButtonClickListener(ControllerHomePage page) {
         this.page = page;
      }

      @Override
      public void onClick(View v) {
         page.onAddDeviceClick();
      }
   }

   static final class ScanShareClickListener implements View.OnClickListener {
      private final ControllerHomePage page;

      ScanShareClickListener(ControllerHomePage page) {
         this.page = page;
      }

      @Override
      public void onClick(View v) {
         page.onShareListClick();
      }
   }

   /**
    * Switches the popup to its confirmation pane; deletion happens only through
    * ConfirmDeleteClickListener.
    */
   static final class MenuDeleteClickListener implements View.OnClickListener {
      private final ControllerHomePage page;

      MenuDeleteClickListener(ControllerHomePage page) {
         this.page = page;
      }

      @Override
      public void onClick(View v) {
         page.showDeleteView();
      }
   }

   static final class MenuEditClickListener implements View.OnClickListener {
      private final ControllerHomePage page;

      MenuEditClickListener(ControllerHomePage page) {
         this.page = page;
      }

      @Override
      public void onClick(View v) {
         page.editDevice();
      }
   }

   static final class MenuShareClickListener implements View.OnClickListener {
      private final ControllerHomePage page;

      MenuShareClickListener(ControllerHomePage page) {
         this.page = page;
      }

      @Override
      public void onClick(View v) {
         page.shareDevice();
      }
   }

   static final class MenuStickyClickListener implements View.OnClickListener {
      private final ControllerHomePage page;

      MenuStickyClickListener(ControllerHomePage page) {
         this.page = page;
      }

      @Override
      public void onClick(View v) {
         page.toggleSticky();
      }
   }

   /**
    * Returns to the front menu without deleting anything.
    */
   static final class CancelDeleteClickListener implements View.OnClickListener {
      private final ControllerHomePage page;

      CancelDeleteClickListener(ControllerHomePage page) {
         this.page = page;
      }

      @Override
      public void onClick(View v) {
         page.showFrontView();
      }
   }

   static final class ConfirmDeleteClickListener implements View.OnClickListener {
      private final ControllerHomePage page;

      ConfirmDeleteClickListener(ControllerHomePage page) {
         this.page = page;
      }

      @Override
      public void onClick(View v) {
         page.deleteDevice();
      }
   }

   /**
    * Once the page has been collected, a queued retry message does nothing.
    */
   static final class PageHandler extends Handler {
      private final WeakReference<ControllerHomePage> pageRef;

      PageHandler(ControllerHomePage page) {
         this.pageRef = new WeakReference<>(page);
      }

      @Override
      public final void handleMessage(Message message) {
         super.handleMessage(message);
         ControllerHomePage page = this.pageRef.get();
         // Discovery timed out: offer a rescan
         if(page != null && message.what == 1002) {
            page.showLoadFailed(R.string.rescan);
         }
      }
   }
}
