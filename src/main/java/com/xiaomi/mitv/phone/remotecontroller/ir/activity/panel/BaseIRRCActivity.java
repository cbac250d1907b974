/*
 * Base screen for an infrared remote panel. It looks up the device model from the "id" intent
 * extra, lets subclasses lay out views and register key bindings, and sends each bound key's
 * command through that model while counting presses per command. On start it either converts
 * outdated code data first or tells the subclass's DatabaseListener at once that the data is
 * loaded. Press counts are reported as one event on stop and then cleared. Pressing back while the
 * model's status is 107 shows a good/bad rating popup, whose buttons submit the rating, refresh
 * the registry and finish. onCreate calls the subclass's getDatabaseListener, getLayoutId and
 * initViews in that order.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceBase;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.analytics.KeyPressEvent;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.ir.ConvertManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.comment.CommentManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import valdezo.valdezo.R;

public abstract class BaseIRRCActivity extends LoadingActivity {
    private static final String LOG_TAG = "BaseIRRCActivity";
    /**
     * Request code for the settings screen; onActivityResult finishes this panel when that screen
     * returns RESULT_OK.
     */
    public static final int REQUEST_CODE_SETTINGS = 100;
    /**
     * Passed as the first argument of the KeyPressEvent built in onStop.
     */
    protected String unknownName = "unknown";
    /**
     * Rating popup while it is shown; its dismiss listener resets this to null through clearPopup.
     */
    PopupWindow popupWindow;
    /**
     * 底部显示评价弹出框逻辑
     */
    TextView goodButton;
    /**
     * Together with goodButton, the popup's rating toggles: selectGood and selectBad keep at most
     * one selected, and saveSelection maps good to 1, bad to 0 and neither to -1.
     */
    TextView badButton;
    /**
     * Optional support label; onStart hides it when the record's vendor id has no name resource.
     */
    private TextView vendorTextView;
    /**
     * Device looked up by the intent's "id" extra; null when the registry has none for that id, in
     * which case onStart returns to the main screen.
     */
    protected DeviceModel deviceModel;
    /**
     * Bindings keyed by view id; sendKey only sends ids registered here through bindKey.
     */
    protected Map<Integer, KeyBinding> keyBindings = new HashMap<>();
    /**
     * Presses per command since the last onStop, e.g. pressing one command three times stores 3
     * for it.
     */
    private Map<String, Integer> pressCounts = new HashMap<String, Integer>();
    /**
     * Listener supplied by the subclass in onCreate; its onLoaded runs once the code data is
     * ready, after any upgrade.
     */
    DatabaseListener databaseListener;
    private double latitude;
    private double longitude;
    /**
     * True until the first onStart, so the open count grows once per created activity and not on
     * each return to the foreground.
     */
    private boolean firstStart;

    /**
     * Pairs a view id with the command string that the device model sends for it.
     */
    public static final class KeyBinding {
        public final int id;
        public final String command;

        public KeyBinding(int id, String cmd) {
            this.id = id;
            command = cmd;
        }
    }

    /**
     * 必须实现，创建DatabaseListener
     * @return DatabaseListener
     */
    protected abstract DatabaseListener getDatabaseListener();
    @Override
    protected boolean isTransparentActionBar() {
        return true;
    }

    /**
     * Looks up the binding for a view id, sends its command through the device model, then counts
     * the press; ids without a binding are ignored.
     */
    protected final void sendKey(int keyId) {
        final KeyBinding binding = keyBindings.get(keyId);
        if (binding != null) {
            deviceModel.sendKey(binding.command);
            incrementCount(binding.command);
        }
    }

    /**
     * Registers a binding, replacing any earlier one with the same id, and enables its view only
     * if the device's key set has the command; deviceModel must already be set, as it is when
     * initViews runs.
     */
    protected final void bindKey(KeyBinding binding) {
        keyBindings.put(binding.id, binding);
        View view = findViewById(binding.id);
        if (view != null) {
            view.setEnabled(deviceModel.hasKey(binding.command));
        }
    }

    /**
     * Hands raw IR data to the application's shared sender, bypassing the device model and the
     * press counts.
     */
    protected void sendIrData(IRData mIrData) {
        AppConfig.getIrSender().send(mIrData);
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    /**
     * 初始化和触发逻辑
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the listener is taken before the layout is set, and initViews runs last,
        // after the device model, action bar and vendor label are ready, so subclasses can bind
        // keys against the model.
        super.onCreate(savedInstanceState);
        firstStart = true;
        databaseListener = getDatabaseListener();
        setContentView(getLayoutId());

        // A missing extra gives -1, which is also stored as the current device id; the registry
        // lookup then decides whether deviceModel is null.
        int id = getIntent().getIntExtra("id", -1);
        LogUtil.log(LOG_TAG, "id: " + id);
        ConnectionUtil.setCurrentDeviceId(getBaseContext(), id);
        deviceModel = DeviceRegistry.DeviceManager.getInstance().getDevice(id);
        // Tapping the settings action opens settings; a long press on the action bar shows the
        // code id in a toast.
        setAction(R.string.my_setting, R.drawable.ir_panel_btn_setting, (v) -> openSettings());
        if (mBaseActionBar != null){
            mBaseActionBar.setActionLongClick(
                    (v) -> showCodeId());
        }

        vendorTextView = findViewById(R.id.rc_support_vendor_textview);

        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extra; the device is switched, but
        // views and bindings are not rebuilt here.
        setIntent(intent);
        int id = intent.getIntExtra("id", -1);
        ConnectionUtil.setCurrentDeviceId(getBaseContext(), id);
        deviceModel = DeviceRegistry.DeviceManager.getInstance().getDevice(id);
    }

    /**
     * 红外界面正常显示的逻辑逻辑
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Re-applied on every start, so a changed lock-screen preference takes effect without
        // recreating the activity.
        if (ConnectionUtil.isShowOnLockScreen(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        if (deviceModel != null) {
            setTitle(deviceModel.name);

            // Only DeviceRecord info carries code ids, vendor and location; any other device info
            // just sets the title, and the listener is not called.
            if (deviceModel.deviceInfo instanceof DeviceRecord) {
                final DeviceRecord record = (DeviceRecord) deviceModel.deviceInfo;
                // Outdated records are converted first, and the listener then runs from
                // handleDeviceResult once conversion ends; otherwise it runs at once.
                if (record.isNeedUpgrade()) {
                    handleUpgradeMainRecord(record);
                } else {
                    databaseListener.onLoaded();
                }

                if (firstStart) {
                    firstStart = false;
                    deviceModel.getUsage().openCount++;
                }
                int vendorId = record.getVendorId();

                latitude = record.getLatitude();
                longitude = record.getLongitude();

                LogUtil.log(LOG_TAG, "onStart la: " + latitude + " ln: " + longitude);

                // The label reads "by" + vendor + "technical support" when the vendor id maps to a
                // resource; any other id hides it, e.g. 1001 gives text and 0 gives GONE.
                if (vendorTextView != null) {
                    int vendorTextResId = getVendorNameRes(vendorId);
                    if (vendorTextResId > 0) {
                        String vendor = getResources().getString(R.string.vendor_yaokan);

                        LogUtil.log(LOG_TAG, "support vendorId: "
                                                + vendorId + " vendor: " + vendor);

                        vendorTextView.setText(
                                getResources().getString(R.string.by) + vendor
                                        + getResources().getString(R.string.technical_support));
                    } else {
                        vendorTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // No device for the id: open the main screen and close this panel.
            ActivityNavigator.launch(-1, this, HoriWidgetMainActivityV2.class, null);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Nothing is tracked when no key was pressed; the map is cleared after reporting, so the
        // next visible period starts from zero.
        if (!pressCounts.isEmpty()) {
            final DeviceBase obj = deviceModel.deviceInfo;
            if (obj != null && obj instanceof DeviceRecord) {
                DeviceRecord dev = (DeviceRecord) obj;
                EventTracker.track(new KeyPressEvent(unknownName, dev.getCodeId(), pressCounts));
            }
            pressCounts.clear();
        }
    }

    /**
     * Maps a vendor id to its name resource; only 1001 is listed, and any other id gives -1, which
     * onStart treats as no vendor.
     */
    private static int getVendorNameRes(int vendorId) {
        switch (vendorId) {
            case 1001:
                return R.string.vendor_yaokan;
            default:
                return -1;
        }
    }

    /**
     * 升级红外码数据，完成后处理升级结果
     * @param record
     */
    private void handleUpgradeMainRecord(DeviceRecord record) {
        // Shows a bottom loading indicator, then converts using the record's vendor, type, brand,
        // model and code ids; the callback goes to handleDeviceResult.
        showBottomLoading(R.string.upgrading);
        ConvertManager.convert(
                record.getVendorId(),
                record.getDeviceTypeId(),
                record.getBrandId(),
                record.getModelId(),
                record.getCodeId(), new ConvertManager.OnIRCodeConvertListener() {
                    @Override
                    public void onFinished(boolean success, DeviceModel device) {
                        handleDeviceResult(record, success, device);
                    }
                });
    }

    /**
     * 返回红外遥控器的数据更新结果 -- 升级成功 or failed
     *
     * @param record
     * @param success
     * @param device
     */
    private void handleDeviceResult(DeviceRecord record, boolean success, DeviceModel device) {
        // The loading indicator is hidden on either outcome before the listener is told.
        hideBottomLoading();
        // On success the record takes the new name, if the converted record has one, and drops
        // the upgrade flag. The model takes the converted code data and is saved before the keys
        // are refreshed. On failure the existing data is loaded unchanged.
        if (success && device != null) {
            // take over the name and code data of the upgraded device
            DeviceRecord upgradedRecord = (DeviceRecord) device.controller;
            String newName = upgradedRecord.getName();
            if (newName != null) {
                record.setName(newName);
            }
            record.setNeedUpgrade(false);
            deviceModel.codeData = device.codeData;
            deviceModel.save();
            databaseListener.onLoaded();
        } else {
            databaseListener.onLoaded();
        }
    }

    /**
     * Returns true only when a toast was shown, that is when the device info is a DeviceRecord;
     * the value is what the long-click listener returns.
     */
    private boolean showCodeId() {
        if (deviceModel != null
                && deviceModel.deviceInfo != null
                && deviceModel.deviceInfo instanceof DeviceRecord) {
            final DeviceRecord dev = (DeviceRecord) deviceModel.deviceInfo;
            Toast.makeText(this, "CODE ID : " + dev.getCodeId(), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    private void openSettings() {
        // Passes entry 1 and the device model id, and is started for a result so that a RESULT_OK
        // return closes this panel.
        Intent intent = new Intent(this, SettingsActivityV50.class);
        intent.putExtra("entry", 1);
        intent.putExtra("device_model_id", deviceModel.id);
        startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }

    /**
     * 右上角设置按钮
     */
    private void initActionBar() {
        // Repeats the action bar and vendor label setup that onCreate performs.
        setAction(R.string.my_setting, R.drawable.ir_panel_btn_setting, (v) -> openSettings());
        if (mBaseActionBar != null){
            mBaseActionBar.setActionLongClick(
                    (v) -> showCodeId());
        }

        vendorTextView = findViewById(R.id.rc_support_vendor_textview);
    }

    /**
     * 统计按键次数
     */
    private void incrementCount(String cmd) {
        // Starts at 1 for a new command, otherwise adds one to the stored count.
        int count = 1;
        if (pressCounts.containsKey(cmd)) {
            count = pressCounts.get(cmd) + 1;
        }
        pressCounts.put(cmd, count);
    }

    private void incrementCountAndSend(String cmd, IRData irData) {
        // Counts the command the same way as incrementCount, then sends the given IR data directly
        // rather than through the device model.
        int count = 1;
        if (pressCounts.containsKey(cmd)) {
            count = pressCounts.get(cmd) + 1;
        }
        pressCounts.put(cmd, count);

        sendIrData(irData);
    }

    private void setVendorTextColor(int id) {
        // Takes a color resource id; nothing happens when the layout has no vendor label.
        if (vendorTextView != null) {
            vendorTextView.setTextColor(getResources().getColor(id));
        }
    }

    /**
     * 界面销毁时，重置当前设备并记录使用时间
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the current device id to -1 and records the last-used time as the panel goes
        // away.
        ConnectionUtil.setCurrentDeviceId(getBaseContext(), -1);
        if (deviceModel != null) {
            deviceModel.setLastUsedTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onBackPressed() {
        // Only a device with status 107 gets the rating popup; any other status, or no device,
        // leaves the screen normally.
        if (deviceModel == null || deviceModel.status != 107) {
            super.onBackPressed();
            return;
        }

        View contentView = View.inflate(this, R.layout.popup_comment_add_share, null);

        // Full-screen, focusable popup, so it receives key events, including the back key handled
        // by onPopupBackKey.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);

        // Dismissal by any path (buttons or back key) clears the popup reference.
        popupWindow.setOnDismissListener(() -> clearPopup());

        contentView.findViewById(R.id.content).setOnKeyListener((v, keyCode, event) -> onPopupBackKey(keyCode, event));

        goodButton = contentView.findViewById(R.id.comment_good);
        goodButton.setOnClickListener((v) -> selectGood());

        badButton = contentView.findViewById(R.id.comment_bad);
        badButton.setOnClickListener((v) -> selectBad());

        TextView cancelBtn = contentView.findViewById(R.id.btn_left);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener((v) -> onCancelClicked());

        TextView saveBtn = contentView.findViewById(R.id.btn_right);
        saveBtn.setText(R.string.save);
        saveBtn.setOnClickListener((v) -> onSaveClicked());

        View mView = getWindow().getDecorView();
        // The popup is shown only when the decor view is on screen; otherwise this back press
        // shows nothing.
        if (mView != null && mView.isShown()) {
            popupWindow.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void clearPopup() {
        popupWindow = null;
    }

    private void selectGood() {
        goodButton.setSelected(true);
        badButton.setSelected(false);
    }

    private void selectBad() {
        goodButton.setSelected(false);
        badButton.setSelected(true);
    }

    /**
     * Cancel still submits any chosen rating and finishes, but leaves the device status unchanged.
     */
    private void onCancelClicked() {
        popupWindow.dismiss();
        saveSelection(false);
    }

    /**
     * Save submits the rating and also sets status 101 and stores it.
     */
    private void onSaveClicked() {
        popupWindow.dismiss();
        saveSelection(true);
    }

    private Set<Integer> getKeyIds() {
        return keyBindings.keySet();
    }

    private KeyBinding getKeyBinding(int id) {
        return keyBindings.get(id);
    }

    private int getTvDeviceId() {
        return deviceModel.id;
    }

    /**
     * Consumes only the release of the back key, dismissing the popup without finishing the
     * activity; every other key event passes through.
     */
    private boolean onPopupBackKey(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {
            popupWindow.dismiss();
            return true;

        } else {
            return false;
        }
    }

    /**
     * Rating is 1 for good, 0 for bad and -1 when neither is selected; -1 submits nothing and sets
     * no result, while any other rating becomes the result intent's action string, e.g. "1".
     * Either way the registry is refreshed and the activity finishes. updateLastUsedActivity also
     * sets status 101, saves it and updates the registry entry.
     */
    private void saveSelection(boolean updateLastUsedActivity) {
        int selection = -1;
        if (goodButton.isSelected()) {
            selection = 1;
        } else if (badButton.isSelected()) {
            selection = 0;
        }

        if (selection != -1) {
            // Requires DeviceRecord info for the source and brand name sent with the rating.
            final DeviceRecord record = (DeviceRecord) deviceModel.deviceInfo;
            CommentManager.getInstance().submitComment(record.getSource(), record.getBrandName(), selection);
            setResult(RESULT_OK, new Intent(String.valueOf(selection)));
        }

        DeviceRegistry.DeviceManager.getInstance().refresh(deviceModel);
        if (updateLastUsedActivity) {
            deviceModel.status = 101;
            deviceModel.saveStatus();
            DeviceRegistry.DeviceManager.getInstance().update(deviceModel);
        }
        finish();
    }

    /**
     * 底部显示评价弹出框
     */
    private void showCommentPopup() {
        // Builds and shows the same rating popup as onBackPressed, with the same handlers and
        // shared fields.
        View contentView = View.inflate(this, R.layout.popup_comment_add_share, null);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(() -> clearPopup());

        contentView.findViewById(R.id.content).setOnKeyListener((v, keyCode, event) -> onPopupBackKey(keyCode, event));

        goodButton = contentView.findViewById(R.id.comment_good);
        goodButton.setOnClickListener((v) -> selectGood());

        badButton = contentView.findViewById(R.id.comment_bad);
        badButton.setOnClickListener((v) -> selectBad());

        TextView cancelBtn = contentView.findViewById(R.id.btn_left);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener((v) -> onCancelClicked());

        TextView saveBtn = contentView.findViewById(R.id.btn_right);
        saveBtn.setText(R.string.save);
        saveBtn.setOnClickListener((v) -> onSaveClicked());

        View mView = getWindow().getDecorView();
        if (mView != null && mView.isShown()) {
            popupWindow.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings returning RESULT_OK drops the device model and closes the panel; other results
        // go to the superclass.
        if (resultCode == RESULT_OK
                && requestCode == REQUEST_CODE_SETTINGS) {
            deviceModel = null;
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Taps on the loading and load-failure views do nothing on this panel.
     */
    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onLoadFailClick() {

    }
}
