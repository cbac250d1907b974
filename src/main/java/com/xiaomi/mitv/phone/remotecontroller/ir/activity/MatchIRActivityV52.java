/*
 * Drives an Android screen that finds which infrared code set controls a device: it loads a
 * MatchTree of candidate entries, sends the current entry's IR signal when the match button is
 * pressed, and asks the user whether the device reacted. setState switches the screen between
 * modes. The press and click handlers move the tree's cursor (curStep, curTreeIndex, extraIndex,
 * curEntry), and updateStepUi renders it. A confirmation goes into child entries or further IR
 * data of the same entry; a rejection goes to a sibling, a higher level or the extra entries. A
 * finished match either opens EditDeviceActivity for a new brand (brandInfo) or rematches and
 * saves an existing device (deviceModel), while counters kept along the way feed reportStat.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceBase;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchPathInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.LongPressButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.stat.StatEvent2;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.ir.MatchPathHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;
import com.xiaomi.mitv.phone.remotecontroller.ir.match.MatchEntry;
import com.xiaomi.mitv.phone.remotecontroller.ir.match.MatchNode;
import com.xiaomi.mitv.phone.remotecontroller.ir.match.MatchTree;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNameHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNetworkHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDataParser;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import java.util.ArrayList;

import org.json.JSONObject;

import valdezo.valdezo.R;

/**
 * Needs either a BrandInfo extra (adding a new device) or a device model id (rematching or fixing
 * keys) to have anything to load; all tree state lives in matchTree and is mutated in place by the
 * step handlers.
 */
public class MatchIRActivityV52 extends LoadingActivity implements View.OnClickListener {
    public static final String TAG = MatchIRActivityV52.class.getSimpleName();
    /**
     * When true, moving with the arrows shows the current entry's code id through
     * ActivityNavigator.showId.
     */
    public static boolean debugEnabled = false;

    /**
     * Intent extra keys read in onCreate; with only_match_tv_power set, the first confirmed
     * "power" or "on" key ends the activity and returns that IR data.
     */
    public static final String KEY_ONLY_MATCH_TV_POWER = "only_match_tv_power";
    public static final String KEY_FIX_KEY = "fix_key";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_DEVICE_MODEL_ID = "device_model_id";
    /**
     * Number of sends allowed in one run of presses before keepPressing treats the current entry
     * as rejected and moves on.
     */
    private static final int MAX_PRESS_COUNT = 2;

    /**
     * Screen modes handled by setState; the numbers are only compared for equality, so their order
     * carries no meaning.
     */
    private static final int STATE_IDLE = -1;
    private static final int STATE_MATCH = 1;
    private static final int STATE_CONFIRM = 3;
    private static final int STATE_NO_DATA = 4;
    private static final int STATE_PRESS = 2;
    private static final int STATE_SUCCESS = 5;
    private static final int STATE_POWER = 10;
    private static final float DISABLED_ALPHA = 0.3f;
    /**
     * Shared by the edit screen and the unknown-device screen, so onActivityResult treats an OK
     * from either one the same way.
     */
    private static final int REQUEST_CODE_EDIT = 120;

    private View contentGroup, powerTipsGroup;

    private TextView mainTips;
    private TextView countTips;
    private View matchGroup;
    private LongPressButtonWidget matchButton;
    private LongPressButtonWidget arrowLeft;
    private LongPressButtonWidget arrowRight;
    private TextView matchKeyName;
    private View confirmGroup;
    private TextView confirmTips;
    private View btnNo;
    private View btnYes;
    private View btnPower;

    /**
     * Repeat intervals handed to the match button; setState picks the longer one whenever the
     * current key is a power-style key.
     */
    private static final int PRESS_INTERVAL_NORMAL = 800;
    private static final int PRESS_INTERVAL_POWER = 2000;

    /**
     * IR data and vendor id of the last confirmed "power" or "on" key; btnPower resends this data,
     * and powerKeyCode -1 means nothing is pending.
     */
    private IRData pendingIrData;
    private boolean fixKeys;
    private String keyName;
    private BrandInfo brandInfo;
    private MatchEntry selectedEntry;
    /**
     * Stays -1 unless the intent carries a device model id.
     */
    private int deviceModelId = -1;
    private boolean onlyMatchTvPower = false;

    /**
     * Current mode; setState writes it first, so code called from inside setState already sees the
     * new mode.
     */
    int state = STATE_IDLE;
    DeviceModel deviceModel;
    MatchTree matchTree;
    /**
     * Last request started by startMatch; kept so a new request can cancel one still pending or
     * running.
     */
    private AsyncTask matchTask = null;
    /**
     * Set on every completed press, whatever the mode, and reported in the stats as whether
     * anything was matched.
     */
    boolean hasMatched = false;
    private int powerKeyCode = -1;
    /**
     * Values of the four counters at the last report; the -2 start can never equal the counters'
     * starting values, so the first reportStat call always sends.
     */
    private int lastConfirmCount = -2;
    private int lastEntryIndex = -2;
    private int lastFirstIndex = -2;
    private int lastSecondIndex = -2;
    /**
     * entryIndex counts rejections, confirmCount counts confirmations, and leftCount counts
     * back-arrow clicks; all are used only for the statistics.
     */
    private int entryIndex = 0;
    private int confirmCount = 0;
    private int leftCount = 0;
    /**
     * Position of the first and second confirmed entries, 1-based, set in onMatchConfirmed; -1
     * means not confirmed yet.
     */
    private int firstIndex = -1;
    private int secondIndex = -1;

    /**
     * Set by the power-state prompt buttons, then sent with the match request and copied into
     * matchPathInfo and the stats.
     */
    private boolean powerOn = false; // 需要打开电源
    /**
     * Record of a partial match built up by confirmations; null means none, and the arrows and a
     * cancelled child screen reset it to null.
     */
    private MatchPathInfo matchPathInfo = null;
    private long startTime = 0;

    /**
     * isPressing marks a run of presses in progress; pressCount counts the IR sends in that run.
     */
    private boolean isPressing = false;
    private int pressCount = 0;

    /**
     * Both short and long presses re-enter STATE_PRESS and send the signal again; a completed
     * press moves on to asking for confirmation.
     */
    LongPressButtonWidget.OnLongPressListener longPressListener = new LongPressButtonWidget.OnLongPressListener() {
        @Override
        public void onShortPress(View view) {
            setState(STATE_PRESS);
        }

        @Override
        public void onLongPress(View view) {
            setState(STATE_PRESS);
        }

        @Override
        public void onPressComplete(View view) {
            markMatched();
        }

    };

    /**
     * Builds the UI from deviceModel, brandInfo and fixKeys, so onCreate must read the intent
     * before calling this, and setState must not run before it.
     */
    private void initViews() {
        String name = "";
        setContentView(R.layout.activity_ir_match_v52);
        // An existing device is titled as fixing keys or rematching; a new brand gets the
        // add-control title with its display name, which also fills the tip texts.
        if (deviceModel != null) {
            name = DKNameHelper.getTypeName(this, deviceModel.getDeviceType());
            if (fixKeys) {
                this.setTitle(deviceModel.name + " " + getString(R.string.fix_keys));
            } else {
                this.setTitle(deviceModel.name + " " + getString(R.string.rematch));
            }
        } else if (brandInfo != null) {
            name = brandInfo.displayName;
            this.setTitle(getString(R.string.add_control_frame, name));
        }
        contentGroup = findViewById(R.id.content_group);
        powerTipsGroup = findViewById(R.id.power_tips_group);
        ((TextView) powerTipsGroup.findViewById(R.id.main_tips)).setText(getString(R.string.match_power_main_tip_frame, name));
        ((TextView) powerTipsGroup.findViewById(R.id.confirm_tips)).setText(getString(R.string.match_power_main_tip_frame, name));
        powerTipsGroup.findViewById(R.id.btn_on).setOnClickListener(this);
        powerTipsGroup.findViewById(R.id.btn_off).setOnClickListener(this);
        ImageView matchDeviceView = (ImageView) powerTipsGroup.findViewById(R.id.match_device);
        // Device type 4 gets a different picture in the power-state prompt; other types keep the
        // layout's default.
        if (matchDeviceView != null && brandInfo != null && brandInfo.deviceType == 4) {
            matchDeviceView.setImageResource(R.drawable.pic_match_dvd);
        }

        mainTips = (TextView) findViewById(R.id.main_tips);
        // tipType 1 selects the press-style main tip; any other value, or no brandInfo, uses the
        // click-style text.
        if (brandInfo != null && brandInfo.tipType == 1) {
            mainTips.setText(getString(R.string.match_main_tip_frame, name));
        } else {
            mainTips.setText(getString(R.string.match_main_tip_frame_click, name));
        }
        countTips = (TextView) findViewById(R.id.count_tips);
        matchKeyName = (TextView) findViewById(R.id.match_key_name);
        matchGroup = findViewById(R.id.match_group);
        matchButton = (LongPressButtonWidget) findViewById(R.id.match_button);
        matchButton.setOnClickListener(this);
        matchButton.setLongPressButtonListener(longPressListener);
        // The match button repeats at the normal interval; the arrows use a much shorter interval
        // of 100 so that holding them steps quickly.
        matchButton.setPressInterval(PRESS_INTERVAL_NORMAL);
        arrowLeft = (LongPressButtonWidget) findViewById(R.id.arrow_left);
        arrowLeft.setOnClickListener(this);
        arrowLeft.setPressInterval(100);
        arrowRight = (LongPressButtonWidget) findViewById(R.id.arrow_right);
        arrowRight.setOnClickListener(this);
        arrowRight.setPressInterval(100);
        confirmGroup = findViewById(R.id.confirm_group);
        confirmTips = (TextView) findViewById(R.id.confirm_tips);
        btnNo = findViewById(R.id.btn_no);
        btnNo.setOnClickListener(this);
        btnYes = findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(this);
        btnPower = findViewById(R.id.btn_power);
        btnPower.setOnClickListener(this);
        // Hidden until a power key is confirmed in onMatchConfirmed.
        btnPower.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the mode and its views; most branches end in updateStepUi, which needs a loaded
     * matchTree, so STATE_MATCH, STATE_PRESS and STATE_CONFIRM are only valid after loading
     * succeeded.
     */
    final void setState(int state) {
        LogUtil.trace();
        int oldState = this.state;
        this.state = state;
        switch (state) {
            case STATE_IDLE:
                contentGroup.setVisibility(View.VISIBLE);
                powerTipsGroup.setVisibility(View.GONE);
                matchGroup.setVisibility(View.INVISIBLE);
                confirmGroup.setVisibility(View.INVISIBLE);
                countTips.setVisibility(View.INVISIBLE);
                // STATE_IDLE hides the step views and starts loading the match data, so entering
                // it again reloads from scratch.
                startDeviceMatch();
                break;
            case STATE_MATCH:
                confirmGroup.setVisibility(View.INVISIBLE);
                matchGroup.setVisibility(View.VISIBLE);
                countTips.setVisibility(View.VISIBLE);
                isPressing = false;
                updateStepUi();
                break;
            // Only a fresh entry into STATE_PRESS resets isPressing; repeated presses in this mode
            // keep the count in keepPressing going.
            case STATE_PRESS:
                if (oldState != state) {
                    confirmGroup.setVisibility(View.INVISIBLE);
                    isPressing = false;
                }
                // The interval is reset first so that moving from a power key to another key does
                // not keep the longer interval; any exception on a missing entry or key name is
                // only printed, leaving the normal interval.
                try {
                    matchButton.setPressInterval(PRESS_INTERVAL_NORMAL);
                    String keyName = matchTree.curEntry.getCurIrData().keyName;
                    if (keyName.equals("power") || keyName.equals("off") || keyName.equals("on") || keyName.equals("poweroff") || keyName.equals("poweron")) {
                        matchButton.setPressInterval(PRESS_INTERVAL_POWER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sends the IR signal (or rejects the entry after too many sends) before the UI is
                // refreshed.
                keepPressing();
                updateStepUi();
                break;
            // Shows the yes/no question; markMatched only enters this mode from STATE_PRESS.
            case STATE_CONFIRM:
                isPressing = false;
                confirmGroup.setVisibility(View.VISIBLE);
                updateStepUi();
                break;
            case STATE_NO_DATA:
                matchGroup.setVisibility(View.INVISIBLE);
                confirmGroup.setVisibility(View.INVISIBLE);
                countTips.setVisibility(View.INVISIBLE);
                mainTips.setText(R.string.match_data_error_tips);
                break;
            // STATE_SUCCESS does not touch the views; onMatchSuccess either opens the edit screen
            // or saves the device.
            case STATE_SUCCESS:
                onMatchSuccess();
                break;
            // Swaps the whole content for the power-state prompt, whose on/off buttons later move
            // to STATE_IDLE.
            case STATE_POWER:
                contentGroup.setVisibility(View.GONE);
                powerTipsGroup.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * startDeviceMatch passes the device type as vendorId, the brand id as typeId and the spid as
     * brandId; the callback parses the reply with that first value, an empty tree gives
     * STATE_NO_DATA and a failed request shows the retry view.
     */
    private void startMatch(final int vendorId, final int typeId, final String brandId, final boolean powerOn) {
        // Cancels a request still pending or running so only one match request is in flight.
        if (this.matchTask != null && (this.matchTask.getStatus() == AsyncTask.Status.RUNNING || this.matchTask.getStatus() == AsyncTask.Status.PENDING)) {
            this.matchTask.cancel(true);
        }
        showLoading();
        DKDeviceTypeLoader loader = DKDeviceTypeLoader.getInstance(this);
        DKDeviceTypeLoader.ResultCallback callback = new DKDeviceTypeLoader.ResultCallback() {
            @Override
            public final void onResult(NetResponses.NetResultCode resultCode, JSONObject jsonResults) {
                if (NetResponses.NetResultCode.OK.equals(resultCode)) {
                    matchTree = DKDataParser.getMatchTree(vendorId, jsonResults);
                    if (matchTree != null) {
                        // reset is called before the total count is read and before any step
                        // handler runs, so the cursor starts from the tree's initial position.
                        matchTree.reset();
                    }
                    hideLoading();
                    if (matchTree == null || matchTree.getTotalCount() <= 0) {
                        setState(STATE_NO_DATA);
                    } else {
                        setState(STATE_MATCH);
                    }
                } else {
                    showRetry();
                }
            }

            @Override
            public final void onError(JSONObject jsonResults) {
                // 获取匹配资料失败
                showRetry();
            }
        };
        // With DKNetworkHelper enabled the request goes through it; otherwise a MatchTask runs on
        // the loader's shared executor. Both paths report to the same callback.
        if (DKNetworkHelper.isEnabled()) {
            DKNetworkHelper.init(loader.context);
            matchTask = DKNetworkHelper.startMatch(vendorId, typeId, brandId, powerOn, callback);
        } else {
            matchTask = new DKDeviceTypeLoader.MatchTask(loader.context, callback, vendorId, typeId, brandId, powerOn).executeOnExecutor(DKDeviceTypeLoader.TASK_EXECUTOR);
        }
    }

    /**
     * Passes the brand and the partial match record on to the edit screen; its OK result ends this
     * activity through onActivityResult.
     */
    private void openEditDevice() {
        Intent i = new Intent(this, EditDeviceActivity.class);
        i.putExtra("type_info", brandInfo);
        i.putExtra("match_path_info", matchPathInfo);
        startActivityForResult(i, REQUEST_CODE_EDIT);
    }

    /**
     * Sends one statistics event only when entryIndex, confirmCount, firstIndex or secondIndex
     * changed since the last send, so repeated calls with the same progress track nothing. Callers
     * pass 0 on success, 1 on failure, 3 on back press and 5 on a partial match; brandInfo must be
     * non-null.
     */
    private void reportStat(final int operate) {
        boolean b = entryIndex != lastEntryIndex || confirmCount != lastConfirmCount || firstIndex != lastFirstIndex || secondIndex != lastSecondIndex;
        if (b) {
            lastEntryIndex = entryIndex;
            lastConfirmCount = confirmCount;
            lastFirstIndex = firstIndex;
            lastSecondIndex = secondIndex;
            StatEvent2 event = new StatEvent2(operate);
            event.deviceType = brandInfo.deviceType;
            event.brandId = brandInfo.brandId;
            event.brand = brandInfo.brand;
            event.backCount = leftCount;
            event.vendorId = brandInfo.vendorId;
            event.matchedId = brandInfo.matchedId;
            event.matched = hasMatched;
            event.category = brandInfo.category;
            event.duration = System.currentTimeMillis() - startTime;

            int param1 = entryIndex;
            // Each counter is written into the success, fail or exit field picked by operate;
            // other operate values leave all four groups unset.
            if (operate == 0 || operate == 4 || operate == 5) {
                event.successEntryIndex = param1;
            } else if (operate == 1) {
                event.failEntryIndex = param1;
            } else if (operate == 3) {
                event.exitEntryIndex = param1;
            }

            int param2 = confirmCount;
            if (operate == 0 || operate == 4 || operate == 5) {
                event.successConfirmCount = param2;
            } else if (operate == 1) {
                event.failConfirmCount = param2;
            } else if (operate == 3) {
                event.exitConfirmCount = param2;
            }

            int param3 = firstIndex;
            if (operate == 0 || operate == 4 || operate == 5) {
                event.successFirstIndex = param3;
            } else if (operate == 1) {
                event.failFirstIndex = param3;
            } else if (operate == 3) {
                event.exitFirstIndex = param3;
            }

            // With only one confirmation the second index falls back to the first; after one
            // confirmation at curStep 2 with extraIndex 0, both report 3.
            int param4;
            if (secondIndex == -1) {
                param4 = firstIndex;
            } else {
                param4 = secondIndex;
            }
            if (operate == 0 || operate == 4 || operate == 5) {
                event.successSecondIndex = param4;
            } else if (operate == 1) {
                event.failSecondIndex = param4;
            } else if (operate == 3) {
                event.exitSecondIndex = param4;
            }
            event.powerOn = powerOn ? 1 : 0;
            EventTracker.track(event);
        }
    }

    /**
     * Used when no code set matched a new brand; shares REQUEST_CODE_EDIT so its OK result also
     * finishes this activity.
     */
    private void openUnknownDevice() {
        Intent i = new Intent(this, UnknownDeviceActivity.class);
        i.putExtra("type_info", brandInfo);
        startActivityForResult(i, REQUEST_CODE_EDIT);
    }

    /**
     * Chooses the data source: a named key to fix loads a tree for that key from the stored match
     * path, a brand loads by type and brand, and an existing device without a key name loads by
     * its record. With no brand and no device it does nothing.
     */
    private void startDeviceMatch() {
        // This branch reads deviceModel without a null check, so a key name must come with a
        // device model id; a device whose info is not a DeviceRecord loads nothing and shows no
        // loading view.
        if (!TextUtils.isEmpty(keyName)) {
            DeviceBase base = deviceModel.deviceInfo;
            if (base instanceof DeviceRecord) {
                MatchPathInfo deviceMatchPathInfo = ((DeviceRecord) base).matchPathInfo;
                // A missing path, or one with device 0, is rebuilt from the record's type, brand,
                // matched id and vendor name.
                if (deviceMatchPathInfo == null || deviceMatchPathInfo.device == 0) {
                    deviceMatchPathInfo = new MatchPathInfo();
                    deviceMatchPathInfo.device = base.getDeviceType();
                    deviceMatchPathInfo.brand = ((DeviceRecord) base).getBrandId();
                    deviceMatchPathInfo.id = ((DeviceRecord) base).getMatchedId();
                    deviceMatchPathInfo.vendor = VendorCommon.getNameById(((DeviceRecord) base).getVendorId());
                }
                // When the record already holds a path, the key name is written onto that same
                // object.
                deviceMatchPathInfo.keyname = keyName;
                showLoading();
                DKDeviceTypeLoader loader = DKDeviceTypeLoader.getInstance(this);
                DKDeviceTypeLoader.ResultCallback callback = new DKDeviceTypeLoader.ResultCallback() {
                    @Override
                    public final void onResult(NetResponses.NetResultCode resultCode, JSONObject jsonResults) {
                        if (resultCode.equals(NetResponses.NetResultCode.OK)) {
                            matchTree = DKDataParser.getMatchTree(deviceModel.getDeviceType(), jsonResults);
                            if (matchTree != null) {
                                matchTree.reset();
                            }
                            hideLoading();
                            if (matchTree == null || matchTree.getTotalCount() <= 0) {
                                setState(STATE_NO_DATA);
                            } else {
                                setState(STATE_MATCH);
                            }
                        } else {
                            showRetry();
                        }
                    }

                    @Override
                    public final void onError(JSONObject jsonResults) {
                        // 获取匹配资料失败
                        showRetry();
                    }
                };
                new DKDeviceTypeLoader.MatchTreeTask(loader.context, callback, deviceMatchPathInfo).executeOnExecutor(DKDeviceTypeLoader.TASK_EXECUTOR);
            }
        } else if (brandInfo != null) {
            // Only this path passes the power state from the prompt; the device-model path below
            // always sends false and no spid.
            startMatch(brandInfo.deviceType, brandInfo.brandId, brandInfo.spid, powerOn);
        } else if (deviceModel != null) {
            // The cast assumes the device info is a DeviceRecord and throws otherwise.
            DeviceRecord dev = (DeviceRecord) deviceModel.deviceInfo;
            startMatch(dev.getDeviceType(), dev.getBrandId(), null, false);
        }

    }

    private void startPathMatch() {
        DeviceBase base = deviceModel.deviceInfo;
        if (base instanceof DeviceRecord) {
            MatchPathInfo deviceMatchPathInfo = ((DeviceRecord) base).matchPathInfo;
            if (deviceMatchPathInfo == null || deviceMatchPathInfo.device == 0) {
                deviceMatchPathInfo = new MatchPathInfo();
                deviceMatchPathInfo.device = base.getDeviceType();
                deviceMatchPathInfo.brand = ((DeviceRecord) base).getBrandId();
                deviceMatchPathInfo.id = ((DeviceRecord) base).getMatchedId();
                deviceMatchPathInfo.vendor = VendorCommon.getNameById(((DeviceRecord) base).getVendorId());
            }
            deviceMatchPathInfo.keyname = keyName;
            showLoading();
            DKDeviceTypeLoader loader = DKDeviceTypeLoader.getInstance(this);
            DKDeviceTypeLoader.ResultCallback callback = new DKDeviceTypeLoader.ResultCallback() {
                @Override
                public final void onResult(NetResponses.NetResultCode resultCode, JSONObject jsonResults) {
                    if (resultCode.equals(NetResponses.NetResultCode.OK)) {
                        matchTree = DKDataParser.getMatchTree(deviceModel.getDeviceType(), jsonResults);
                        if (matchTree != null) {
                            matchTree.reset();
                        }
                        hideLoading();
                        if (matchTree == null || matchTree.getTotalCount() <= 0) {
                            setState(STATE_NO_DATA);
                        } else {
                            setState(STATE_MATCH);
                        }
                    } else {
                        showRetry();
                    }
                }

                @Override
                public final void onError(JSONObject jsonResults) {
                    // 获取匹配资料失败
                    showRetry();
                }
            };
            new DKDeviceTypeLoader.MatchTreeTask(loader.context, callback, deviceMatchPathInfo).executeOnExecutor(DKDeviceTypeLoader.TASK_EXECUTOR);
        }
    }

    /**
     * Stats for leaving are reported only while adding a new brand, after the default back
     * handling has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (brandInfo != null) {
            reportStat(3);
        }
        LogUtil.trace();
    }

    /**
     * Clicks on the loading view are ignored.
     */
    @Override
    public void onLoadingClick() {
    }

    @SuppressLint("StringFormatMatches")
    private void updateStepUi() {
        LogUtil.trace();
        int curIndex;
        // Within the tree part (curStep below entryCount) a nested node reports its position among
        // its parent's children; a top-level node or an extra entry reports curStep.
        if (matchTree.curStep < matchTree.entryCount) {
            MatchNode node = matchTree.nodes.get(matchTree.curTreeIndex);
            LogUtil.trace();
            if (node.level > 1) {
                MatchNode parentNode = matchTree.getParent(node);
                LogUtil.trace();
                curIndex = parentNode.getCurChildIndex();
            } else {
                curIndex = matchTree.curStep;
            }
        } else {
            curIndex = matchTree.curStep;
        }
        LogUtil.trace();
        int totalCount;
        // The total is the parent's sibling count for nested nodes; otherwise it is entries plus
        // extras, e.g. curStep 0, entryCount 5 and extraCount 2 pass 1 and 7 to the count text.
        if (matchTree.curStep < matchTree.entryCount) {
            MatchNode node = matchTree.nodes.get(matchTree.curTreeIndex);
            LogUtil.trace();
            if (node.level > 1) {
                MatchNode parentNode = matchTree.getParent(node);
                LogUtil.trace();
                totalCount = parentNode.getSiblingCount();
            } else {
                totalCount = matchTree.entryCount + matchTree.extraCount;
            }
        } else {
            totalCount = matchTree.entryCount + matchTree.extraCount;
        }
        countTips.setText(getString(R.string.match_count_tip_frame, curIndex + 1, totalCount));
        int iconRes = -1;
        // A positive icon resource from the entry replaces the default button image, and the key
        // name becomes its content description.
        if (matchTree.curEntry != null) {
            iconRes = matchTree.curEntry.getIconRes();
        }
        if (iconRes > 0) {
            matchButton.setImageResource(iconRes);
            matchButton.setContentDescription(matchTree.getCurKeyName());
        } else {
            matchButton.setImageResource(R.drawable.btn_match_default);
            matchButton.setContentDescription("");
        }
        int tipsRes = -1;
        if (matchTree.curEntry != null) {
            tipsRes = matchTree.curEntry.getTipsRes();
        }
        if (tipsRes > 0) {
            confirmTips.setText(tipsRes);
        } else {
            confirmTips.setText(R.string.match_tip_default);
        }
        // The left arrow is hidden on the first step and the right arrow on the last, where the
        // last is one below getTotalCount.
        if (matchTree.curStep == 0) {
            arrowLeft.setVisibility(View.INVISIBLE);
        } else {
            arrowLeft.setVisibility(View.VISIBLE);
        }
        if (matchTree.curStep >= matchTree.getTotalCount() - 1) {
            arrowRight.setVisibility(View.INVISIBLE);
        } else {
            arrowRight.setVisibility(View.VISIBLE);
        }
        matchKeyName.setText(matchTree.getCurKeyName());
    }

    /**
     * Sends the current entry's IR data and counts the sends in one run of presses. On the third
     * press in a run, pressCount is already 2, so the entry is rejected first; if that reaches the
     * end, onMatchRejected leaves STATE_PRESS and nothing is sent, otherwise the new entry's
     * signal goes out with pressCount 1.
     */
    private void keepPressing() {
        if (!isPressing) {
            isPressing = true;
            pressCount = 0;
        }
        if (pressCount >= MAX_PRESS_COUNT) {
            pressCount = 0;
            onMatchRejected();
        }
        if (state == STATE_PRESS) {
            pressCount++;
            if (matchTree.curEntry != null) {
                try {
                    // Only vendor ids 0, 1001, 1003, 1004 and 1005 are sent; any other vendor id
                    // sends nothing. Send errors are printed and do not change the mode.
                    switch (matchTree.curEntry.vendorId) {
                        case 0:
                        case 1003:
                        case 1004:
                        case 1005:
                            AppConfig.getInstance().sendIrData(matchTree.curEntry.getCurIrData());
                            break;
                        case 1001:
                            AppConfig.getInstance().sendIrData(matchTree.curEntry.getCurIrData());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void resetPressing() {
        isPressing = false;
    }

    /**
     * Records the confirmation for the stats, remembers a power key, adds the key to the partial
     * match path when that is in use, then moves deeper or finishes.
     */
    private void onMatchConfirmed() {
        confirmCount++;
        // The position is 1-based and counts extra entries; the first confirmation fills
        // firstIndex and every later one overwrites secondIndex.
        if (firstIndex == -1) {
            firstIndex = matchTree.curStep + matchTree.extraIndex + 1;
        } else {
            secondIndex = matchTree.curStep + matchTree.extraIndex + 1;
        }
        boolean showPowerButton = false;
        if (matchTree.curEntry != null) {
            IRData irData = matchTree.curEntry.getCurIrData();
            if (irData != null) {
                String key = irData.keyName;
                // A confirmed "power" or "on" key enables the power button for resending; in
                // TV-power-only mode its IR data as JSON and the brand (when known) go back as the
                // result and the activity finishes right away.
                if (key.equals("power") || key.equals("on")) {
                    showPowerButton = true;
                    powerKeyCode = matchTree.curEntry.vendorId;
                    pendingIrData = irData;
                    if (onlyMatchTvPower) {
                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("tv_power_irdata", pendingIrData.toJson().toString());
                        String brandId = null;
                        if (brandInfo != null && brandInfo.brand != null) {
                            brandId = brandInfo.brand;
                            dataIntent.putExtra("tv_brand", brandId);
                        }
                        setResult(Activity.RESULT_OK, dataIntent);
                        finish();
                        return;
                    }
                }
                // A path is recorded when the tree supports partial matching or a single key is
                // being fixed; it is created once with the power state and device, brand and spid,
                // then each confirmation appends its key and sets id and vendor from the current
                // entry.
                boolean showConfirm = matchTree.supportsPartialMatch() || !TextUtils.isEmpty(keyName);
                if (showConfirm) {
                    if (matchPathInfo == null) {
                        matchPathInfo = new MatchPathInfo();
                        matchPathInfo.matchedKeys = new ArrayList<>();
                        matchPathInfo.powerState = powerOn;
                        if (brandInfo != null) {
                            matchPathInfo.device = brandInfo.deviceType;
                            matchPathInfo.brand = brandInfo.brandId;
                            matchPathInfo.spid = brandInfo.spid;
                        } else if (deviceModel != null) {
                            DeviceBase base = deviceModel.deviceInfo;
                            if (base instanceof DeviceRecord) {
                                matchPathInfo.device = base.getDeviceType();
                                matchPathInfo.brand = ((DeviceRecord) base).getBrandId();
                                matchPathInfo.spid = null;
                            }
                        }
                    }
                    matchPathInfo.matchedKeys.add(key);
                    matchPathInfo.id = matchTree.curEntry.codeId;
                    matchPathInfo.vendor = VendorCommon.VENDOR_ARRAY.get(matchTree.curEntry.vendorId);
                    selectedEntry = matchTree.curEntry;
                    LogUtil.trace();
                }
            }
        }
        // In the tree part, confirming enters the node's children; in the extras it moves to the
        // entry's next IR data. If neither is possible the match is complete.
        boolean canNextStep = false;
        if (matchTree.curStep < matchTree.entryCount) {
            canNextStep = matchTree.enterChild();
        } else if (matchTree.curEntry != null) {
            boolean validEntry = matchTree.curEntry.irDataList != null && matchTree.curEntry.curIndex < matchTree.curEntry.irDataList.size() - 1;
            if (validEntry) {
                matchTree.curEntry.curIndex++;
                canNextStep = true;
            }
        }
        // onMatchSuccess may start another activity or save the device, yet the mode still returns
        // to STATE_MATCH below; the power button stays hidden in this case.
        if (!canNextStep) {
            onMatchSuccess();
            showPowerButton = false;
        }
        if (showPowerButton) {
            btnPower.setVisibility(View.VISIBLE);
        }
        setState(STATE_MATCH);
    }

    /**
     * Moves to the next candidate after a "no" or too many presses, and when none is left it ends
     * with a partial match or a failure.
     */
    private void onMatchRejected() {
        entryIndex++;
        int oldKeyIndex = matchTree.curStep;
        boolean hasNext = false;
        boolean checkExtraEntries = true;
        // An existing partial match keeps the search inside the current branch instead of climbing
        // to higher levels or the extras.
        boolean hasPartialMatch = matchPathInfo != null;
        if (matchTree.curStep < matchTree.entryCount) {
            LogUtil.trace();
            int treeIndex = matchTree.curTreeIndex;
            // Climbs from the current node: if its parent has a next child, that child is selected
            // with its IR index reset to 0; otherwise, without a partial match, the parent becomes
            // the current node and the search repeats one level up. It stops at the root or a
            // missing node.
            while (true) {
                MatchNode currentNode = matchTree.nodes.get(treeIndex);
                if (currentNode != null && currentNode.index != matchTree.rootIndex) {
                    MatchNode parentNode = matchTree.nodes.get(currentNode.parentIndex);
                    if (parentNode != null) {
                        MatchNode nextNode = matchTree.nodes.get(parentNode.nextChildIndex());
                        if (nextNode != null) {
                            nextNode.select();
                            matchTree.curTreeIndex = nextNode.index;
                            LogUtil.trace();
                            matchTree.curEntry = nextNode.entry;
                            matchTree.curEntry.curIndex = 0;
                            // Only a move to a direct child of the root counts as a new top-level
                            // step.
                            if (nextNode.parentIndex == matchTree.rootIndex) {
                                matchTree.curStep++;
                            }
                            hasNext = true;
                            break;
                        } else if (hasPartialMatch) {
                            break;
                        } else {
                            treeIndex = matchTree.nodes.get(treeIndex).parentIndex;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            // Without a partial match the tree part is left: curStep is kept in savedStep so the
            // back arrow can return to it, and matching goes on at the first extra entry.
            if (!hasNext) {
                if (hasPartialMatch) {
                    // a partial match exists: stop instead of moving on to the extra entries
                    checkExtraEntries = false;
                } else {
                    matchTree.savedStep = matchTree.curStep;
                    matchTree.curStep = matchTree.entryCount;
                    matchTree.extraIndex = 0;
                }
            }
        } else {
            // Already in the extras: step to the next one.
            matchTree.curStep++;
            matchTree.extraIndex++;
        }
        if (checkExtraEntries) {
            if (matchTree.curStep >= matchTree.entryCount) {
                // Past the last extra, the cursor is clamped to the last one and the search ends;
                // with no extras at all, entryCount 5 clamps curStep to 4 and extraIndex to -1.
                if (matchTree.extraIndex >= matchTree.extraCount) {
                    matchTree.curStep = matchTree.entryCount + matchTree.extraCount - 1;
                    matchTree.extraIndex = matchTree.extraCount - 1;
                    hasNext = false;
                } else {
                    LogUtil.trace();
                    matchTree.curEntry = matchTree.extraEntries.get(matchTree.extraIndex);
                    matchTree.curEntry.curIndex = 0;
                    hasNext = true;
                }
            } else {
                hasNext = true;
            }
        }
        if (hasNext) {
            // A new top-level step drops the pending power key, because it belongs to the earlier
            // entry.
            if (oldKeyIndex != matchTree.curStep) {
                powerKeyCode = -1;
                btnPower.setVisibility(View.INVISIBLE);
            }
            // From the question mode STATE_MATCH hides the yes/no group; in other modes only the
            // step display changes, so STATE_PRESS stays in effect.
            if (state == STATE_CONFIRM) {
                setState(STATE_MATCH);
            } else {
                updateStepUi();
            }
        } else {
            setState(STATE_MATCH);
            // The partial result is used only if a path was recorded and the tree supports partial
            // matching; a path recorded just for a fixed key falls through to the failure branch.
            if (matchPathInfo != null && matchTree.supportsPartialMatch()) {
                if (brandInfo != null) {
                    brandInfo.matchedId = matchPathInfo.id;
                    LogUtil.trace();
                    brandInfo.vendorId = VendorCommon.getIdByName(matchPathInfo.vendor);
                    reportStat(5);
                    openEditDevice();
                } else {
                    saveMatchResult();
                }
            } else {
                // A new brand reports the failure and opens the unknown-device screen; an existing
                // device only shows a toast.
                setState(STATE_MATCH);
                if (brandInfo != null) {
                    reportStat(1);
                    openUnknownDevice();
                } else {
                    Toast.makeText(this, R.string.match_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Moves one step back; any partial match is discarded.
     */
    private void onPreviousStep() {
        matchPathInfo = null;
        // From the first extra, right after the tree part was left, the step jumps back to the
        // saved tree step instead of stepping down by one.
        if (matchTree.savedStep != -1 && matchTree.curStep == matchTree.entryCount) {
            matchTree.curStep = matchTree.savedStep;
        } else {
            matchTree.curStep--;
        }
        // Still in the extras: the previous extra entry becomes current with its IR index reset.
        if (matchTree.curStep >= matchTree.entryCount) {
            matchTree.extraIndex--;
            LogUtil.trace();
            matchTree.curEntry = matchTree.extraEntries.get(matchTree.extraIndex);
            if (matchTree.curEntry != null) {
                matchTree.curEntry.curIndex = 0;
            }
        } else if (matchTree.curStep >= 0) {
            MatchNode currentNode = matchTree.nodes.get(matchTree.rootIndex);
            if (currentNode != null) {
                int prevIndex = 0;
                if (currentNode.childIndexes != null && currentNode.childPos > 0) {
                    currentNode.childPos--;
                    prevIndex = currentNode.childIndexes.get(currentNode.childPos).intValue();
                }
                MatchNode prevNode = matchTree.nodes.get(prevIndex);
                if (prevNode != null) {
                    prevNode.select();
                    matchTree.curTreeIndex = prevNode.index;
                    LogUtil.trace();
                    matchTree.curEntry = prevNode.entry;
                    LogUtil.trace();
                }
            }
        } else {
            // A step below zero is clamped to 0.
            matchTree.curStep = 0;
        }
        btnPower.setVisibility(View.INVISIBLE);
        if (debugEnabled) {
            ActivityNavigator.showId(matchTree.curEntry.codeId);
        }
        updateStepUi();
    }

    /**
     * Moves to the next top-level candidate; any partial match is discarded.
     */
    private void onNextStep() {
        matchPathInfo = null;
        // When the root or its next child is missing, the cursor moves to the first extra entry.
        if (matchTree.curStep < matchTree.entryCount) {
            MatchNode prevNode = matchTree.nodes.get(matchTree.rootIndex);
            if (prevNode == null) {
                matchTree.curStep = matchTree.entryCount;
                matchTree.extraIndex = 0;
            } else {
                MatchNode nextNode = matchTree.nodes.get(prevNode.nextChildIndex());
                if (nextNode == null) {
                    matchTree.curStep = matchTree.entryCount;
                    matchTree.extraIndex = 0;
                } else {
                    matchTree.curStep++;
                    nextNode.select();
                    matchTree.curTreeIndex = nextNode.index;
                    LogUtil.trace();
                    matchTree.curEntry = nextNode.entry;
                    LogUtil.trace();
                }
            }
        } else {
            // Already in the extras: step to the next one.
            matchTree.curStep++;
            matchTree.extraIndex++;
        }
        // Past the last extra, matchTree.reset() is called instead of stopping at the end; with no
        // extras this happens as soon as the tree part is left.
        if (matchTree.curStep >= matchTree.entryCount) {
            if (matchTree.extraIndex >= matchTree.extraCount) {
                matchTree.reset();
            } else {
                LogUtil.trace();
                matchTree.curEntry = matchTree.extraEntries.get(matchTree.extraIndex);
                matchTree.curEntry.curIndex = 0;
            }
        }
        btnPower.setVisibility(View.INVISIBLE);
        if (debugEnabled) {
            ActivityNavigator.showId(matchTree.curEntry.codeId);
        }
        updateStepUi();
    }

    private void onMatchFailed() {
        setState(STATE_MATCH);
        if (brandInfo != null) {
            reportStat(1);
            openUnknownDevice();
        } else {
            Toast.makeText(this, R.string.match_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the current entry as the match. A new brand gets its code id and vendor id, reports
     * success and opens the edit screen; an existing device is rematched and saved.
     */
    private void onMatchSuccess() {
        selectedEntry = matchTree.curEntry;
        if (brandInfo != null) {
            brandInfo.matchedId = selectedEntry.codeId;
            LogUtil.trace();
            brandInfo.vendorId = selectedEntry.vendorId;
            reportStat(0);
            openEditDevice();
        } else {
            saveMatchResult();
        }
    }

    /**
     * Does nothing without a device model and a selected entry. Otherwise it asks
     * MatchPathHelper.rematch for codes of the chosen vendor and code id, and the callback copies
     * them into the stored record.
     */
    private void saveMatchResult() {
        if (deviceModel != null && selectedEntry != null) {
            showLoading();
            final DeviceRecord record = (DeviceRecord) deviceModel.deviceInfo;
            MatchPathHelper.MatchCallback callback = new MatchPathHelper.MatchCallback() {
                @Override
                public final void onResult(boolean result, DeviceModel deviceModel) {
                    // On success the record gets the new codes, vendor and matched id, and this
                    // activity's model gets the new code data. A true result with no model only
                    // hides loading and leaves the screen open.
                    if (result) {
                        //Success
                        hideLoading();
                        if (deviceModel != null) {
                            DeviceRecord deviceRecord = (DeviceRecord) deviceModel.deviceInfo;
                            record.setCodes(deviceRecord.getCodes());
                            record.setVendorId(deviceRecord.getVendorId());
                            record.setMatchedId(deviceRecord.getMatchedId());
                            MatchIRActivityV52.this.deviceModel.codeData = deviceModel.codeData;
                            // While fixing a named key the record's earlier path details are
                            // merged in before the new path replaces the record's.
                            if (!TextUtils.isEmpty(keyName)) { // 修复指定按键
                                updateMatchPathInfo();
                            }
                            record.matchPathInfo = matchPathInfo;
                            finishFixKeys();
                        }
                    } else {
                        //Failed
                        hideLoading();
                        Toast.makeText(MatchIRActivityV52.this, R.string.get_data_fail_tips, Toast.LENGTH_SHORT).show();
                    }
                }

                // Copies the stored power state and replaces the keys gathered in this session
                // with the stored key list, adding the fixed key when the tree reports it matched
                // and the list lacks it. Any exception, such as no path having been recorded, is
                // only logged and the save goes on.
                private void updateMatchPathInfo() {
                    try {
                        MatchPathInfo pathInfo = record.matchPathInfo;
                        if (pathInfo != null) {
                            matchPathInfo.powerState = pathInfo.powerState;
                            matchPathInfo.matchedKeys = pathInfo.matchedKeys;
                            if (matchTree.keyNameMatched && matchPathInfo.matchedKeys != null
                                    && !matchPathInfo.matchedKeys.contains(keyName)) {
                                matchPathInfo.matchedKeys.add(keyName);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, "updateMatchPathInfo err: " + e.toString());
                    }
                }
            };
            // The device type comes from the model and brand and model from the record; the vendor
            // and code id come from the selected entry.
            MatchPathHelper.rematch(selectedEntry.vendorId, deviceModel.getDeviceType(), record.getBrandId(), record.getModel(), selectedEntry.codeId, callback);
        }
    }

    /**
     * Persists the updated model through the device manager, then returns OK to the caller and
     * closes.
     */
    private void finishFixKeys() {
        DeviceRegistry.DeviceManager.getInstance().saveDevice(deviceModel, false);
        Toast.makeText(this, R.string.fix_keys_success, Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onPartialMatchSuccess() {
        if (brandInfo != null) {
            brandInfo.matchedId = matchPathInfo.id;
            LogUtil.trace();
            brandInfo.vendorId = VendorCommon.getIdByName(matchPathInfo.vendor);
            reportStat(5);
            openEditDevice();
        } else {
            saveMatchResult();
        }
    }

    private boolean hasStateChanged() {
        boolean b = entryIndex != lastEntryIndex || confirmCount != lastConfirmCount || firstIndex != lastFirstIndex || secondIndex != lastSecondIndex;
        if (b) {
            lastEntryIndex = entryIndex;
            lastConfirmCount = confirmCount;
            lastFirstIndex = firstIndex;
            lastSecondIndex = secondIndex;
        }
        return b;
    }

    /**
     * Reached when a press completes; only STATE_PRESS moves on to the question, but hasMatched is
     * set in any mode.
     */
    private void markMatched() {
        if (state == STATE_PRESS) {
            setState(STATE_CONFIRM);
        }
        hasMatched = true;
    }

    /**
     * An OK from either child screen is passed on to this activity's caller together with its
     * data, and this activity finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            matchPathInfo = null;
            btnPower.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Routes each button to its handler; the back arrow also counts clicks for the stats.
     */
    @Override
    public void onClick(View v) {
        if (v == matchButton) {
            setState(STATE_PRESS);
        } else if (v == btnYes) {
            onMatchConfirmed();
        } else if (v == btnNo) {
            onMatchRejected();
        } else if (v == arrowLeft) {
            onPreviousStep();
            leftCount++;
        } else if (v == arrowRight) {
            onNextStep();
        } else if (v == btnPower) {
            // Resends the confirmed power key's IR data for the vendor ids keepPressing also
            // supports; with powerKeyCode -1 or another id nothing is sent.
            try {
                switch (powerKeyCode) {
                    case 0:
                    case 1003:
                    case 1004:
                    case 1005:
                        AppConfig.getInstance().sendIrData(pendingIrData);
                        break;
                    case 1001:
                        AppConfig.getInstance().sendIrData(pendingIrData);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_on) {
            powerOn = true;
            setState(STATE_IDLE);
        } else if (v.getId() == R.id.btn_off) {
            powerOn = false;
            setState(STATE_IDLE);
        }
    }

    /**
     * Reads the extras, builds the views, then either asks for the power state or starts loading;
     * the start time for the stats duration is taken afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An exception while reading the extras is printed and the fields read so far are kept,
        // the rest keeping their defaults.
        try {
            if (intent.hasExtra("type_info")) {
                brandInfo = (BrandInfo) intent.getSerializableExtra("type_info");
            }
            if (intent.hasExtra(KEY_DEVICE_MODEL_ID)) {
                deviceModelId = intent.getIntExtra(KEY_DEVICE_MODEL_ID, -1);
                deviceModel = DeviceRegistry.DeviceManager.getInstance().getDevice(deviceModelId);
            }
            if (intent.hasExtra(KEY_FIX_KEY)) {
                fixKeys = intent.getBooleanExtra(KEY_FIX_KEY, false);
            }
            if (intent.hasExtra(KEY_NAME)) {
                keyName = intent.getStringExtra(KEY_NAME);
            }
            onlyMatchTvPower = intent.getBooleanExtra(KEY_ONLY_MATCH_TV_POWER, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        // The power question is asked only for brands that require it and only when
        // DKNetworkHelper is disabled.
        if (brandInfo != null && brandInfo.needPowerState == 1 && !DKNetworkHelper.isEnabled()) {
            // ask for the device's power state before matching
            setState(STATE_POWER);
        } else {
            setState(STATE_IDLE);
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * Retries from the failed-load view restart the whole loading choice in startDeviceMatch.
     */
    @Override
    public void onLoadFailClick() {
        startDeviceMatch();
    }

    /**
     * Cancels presses on the arrows and the match button when the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        arrowLeft.cancelPress();
        arrowRight.cancelPress();
        matchButton.cancelPress();
    }

}
