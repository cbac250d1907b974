/*
 * Lets the user pick a carrier lineup for a device, optionally after resolving the user's
 * location, and then either hands off to a matching or editing screen or registers the device
 * directly. onCreate reads a BrandInfo from the launching intent and builds the list and location
 * views. onResume then either fetches lineups at once or first checks location permission and asks
 * ConfigLoader for a location. Location and lineup results come back through listener and callback
 * objects that call the static entry points. The location fields, the parsed lineups and the
 * locationRequested flag carry state between these steps, and a row click copies the chosen lineup
 * into deviceInfo before deciding where to go.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.AlphabetFastIndexer;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.LineupAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNetworkHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKLineups;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.stat.StatEvent2;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import valdezo.valdezo.R;

/**
 * Screen with a loading/retry state from LoadingActivity; it also handles row clicks itself, so
 * the adapter is given this activity as its click listener.
 */
public class LineupSelectActivity extends LoadingActivity implements View.OnClickListener {

    public static final String TAG = "LineupSelectActivity";
    /**
     * Request code for the city picker; openCityPicker passes the literal 1 and onActivityResult
     * matches case 1, so all three must stay equal.
     */
    private static final int REQUEST_CITY = 1;
    /**
     * Request code shared by the edit, match and brand-list screens; any of them returning
     * RESULT_OK closes this screen with RESULT_OK.
     */
    private static final int REQUEST_EDIT_DEVICE = 112;
    TextView cityNameView;
    View failGroup;
    TextView failText;
    LineupAdapter lineupAdapter;
    /**
     * province, city and district come either from a location result or from the city picker, and
     * requestLineups sends them with each fetch.
     */
    String province;
    String city;
    String district;
    AlphabetFastIndexer indexer;
    /**
     * Last section letter shown by the indexer, so the same letter is not shown again while the
     * user scrolls within one section.
     */
    protected String lastIndexLetter;
    /**
     * Read from the type_info extra and changed in place by row clicks before being forwarded to
     * the next screen.
     */
    private BrandInfo deviceInfo;
    private FlexibleListView lineupListView;
    /**
     * Last parsed lineup response; row clicks read the IPTV or set-top prune option from it.
     */
    private DKLineups lineups;
    /**
     * Set by requestLineups; once true, onResume skips the permission and location step and
     * fetches lineups directly.
     */
    private boolean locationRequested = false;

    // Entry points used by the listener and callback classes of this package.
    static void onLineupResponse(LineupSelectActivity lineupSelectActivity, NetResponses.NetResultCode resultCode,
            JSONObject response) {
        lineupSelectActivity.handleLineupResponse(resultCode, response);
    }

    static void onLocationResult(LineupSelectActivity lineupSelectActivity, Boolean success, String provinceName,
            String cityName, String districtName) {
        lineupSelectActivity.handleLocationResult(success, provinceName, cityName, districtName);
    }

    /**
     * Opens the system location settings screen through its action string.
     */
    static void openLocationSettings(LineupSelectActivity lineupSelectActivity) {
        lineupSelectActivity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    @Override
    public void onClick(View view) {
        // The clicked view's tag is cast to Integer and used as the adapter position, so every
        // view that reaches this handler must carry its row position as tag.
        int intValue = (Integer) view.getTag();
        DKLineups.DKLineup item = (DKLineups.DKLineup) this.lineupAdapter.getItem(intValue);
        // A null item (no row at that position) makes the click do nothing.
        if (item != null) {
            boolean matched;
            List<String> matchIds = item.getMatchIds();
            deviceInfo.displayName = item.getDisplayName();
            deviceInfo.lineup = item.getLineup();
            // sp and spid both receive the lineup's sp value.
            deviceInfo.sp = deviceInfo.spid = item.getSp();
            deviceInfo.deviceType = item.getDeviceType();
            deviceInfo.vendorId = VendorCommon.getIdByName(item.getVendorName());
            deviceInfo.tpBrandId = item.getTPBrandId();
            // A match counts only for deviceType 2 with exactly one match id; for example ["a"]
            // stores "a" as matchId and logs the event, while ["a","b"] or an empty list leaves
            // matchId unchanged and matched false.
            if (deviceInfo.deviceType == 2 && matchIds.size() == 1) {
                deviceInfo.matchId = matchIds.get(0);
                StatEvent2 statEvent2 = new StatEvent2(4);
                statEvent2.deviceType = deviceInfo.deviceType;
                statEvent2.brandId = deviceInfo.brandId;
                statEvent2.displayName = deviceInfo.displayName;
                // The event is sent with status 0, and only when the match succeeds.
                statEvent2.status = 0;
                statEvent2.vendorId = deviceInfo.vendorId;
                statEvent2.matchId = deviceInfo.matchId;
                statEvent2.modelName = deviceInfo.modelName;
                EventTracker.track(statEvent2);
                matched = true;
            } else {
                matched = false;
            }
            // The forwarding path needs the IR-match feature flag and either a non-null sp or a
            // non-negative brandId; otherwise the lineup is registered as a device here.
            if (AppConfig.isIrMatchSupported() && (deviceInfo.sp != null || deviceInfo.brandId >= 0)) {
                if (matched) {
                    // A single match skips matching and goes straight to the edit screen with the
                    // filled deviceInfo.
                    Intent intent = new Intent(this, EditDeviceActivity.class);
                    intent.putExtra("type_info", deviceInfo);
                    startActivityForResult(intent, REQUEST_EDIT_DEVICE);
                } else {
                    Intent intent2;
                    // For deviceType 5 a new BrandInfo labelled IPTV, in list mode 4, is sent
                    // instead of deviceInfo, carrying only the lineup and the IPTV prune option.
                    if (deviceInfo.deviceType == 5) {
                        intent2 = new Intent(this, BrandListActivity.class);
                        BrandInfo iptvInfo = new BrandInfo();
                        iptvInfo.deviceType = 5;
                        iptvInfo.typeName = "IPTV";
                        iptvInfo.listMode = 4;
                        iptvInfo.lineup = deviceInfo.lineup;
                        iptvInfo.prunOption = lineups.getIpTVPrunOption();
                        intent2.putExtra("type_info", iptvInfo);
                    } else {
                        // All other types forward deviceInfo itself with the set-top prune option
                        // taken from the last lineup response.
                        intent2 = new Intent(this, MatchIRActivityV52.class);
                        deviceInfo.prunOption = lineups.getSTBPrunOption();
                        intent2.putExtra("type_info", deviceInfo);
                    }
                    startActivityForResult(intent2, REQUEST_EDIT_DEVICE);
                }
            } else {
                // A negative id means no device exists for this lineup yet, so a record and model
                // are created; otherwise the existing device is reused.
                int deviceId = DeviceRegistry.DeviceManager.getInstance().getDeviceIdByLineup(deviceInfo.lineup);
                if (deviceId < 0) {
                    // The record is built with type 2 and a "0" last argument whatever deviceType
                    // the lineup had, and it takes the lineup separately through setLineup.
                    DeviceRecord deviceRecord = new DeviceRecord(null, 2, deviceInfo.brandId, deviceInfo.displayName, deviceInfo.vendorId, deviceInfo.matchId, "0");
                    deviceRecord.setLineup(deviceInfo.lineup);
                    DeviceModel deviceModel = new DeviceModel(deviceInfo.displayName, 103, deviceRecord);
                    DeviceRegistry.DeviceManager.getInstance().addDevice(deviceModel);
                    deviceId = deviceModel.id;
                }
                // The chosen or new device becomes current, and RESULT_OK tells the caller a
                // device was set.
                DeviceRegistry.DeviceManager.getInstance().setCurrentDevice(deviceId);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        try {
            // A missing or wrong-typed extra is only logged; deviceInfo is dereferenced just
            // below, so callers must pass a BrandInfo under type_info.
            this.deviceInfo = (BrandInfo) intent.getSerializableExtra("type_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_lineup_select);
        setTitle(R.string.select_dvb_carrier);
        setAction(R.string.my_setting, R.drawable.btn_setting_v5, new SettingActionListener(this));
        // Screens that do not need location hide both the city row and the failure row.
        if (!this.deviceInfo.locationRequired) {
            findViewById(R.id.city_group).setVisibility(View.GONE);
            findViewById(R.id.fail_group).setVisibility(View.GONE);
        }
        this.lineupListView = (FlexibleListView) findViewById(R.id.ir_brand_listview);
        // Paging and pull-to-refresh are off; the whole lineup list arrives in one response.
        this.lineupListView.setCanLoadMore(false);
        this.lineupListView.setCanPullDown(false);
        this.lineupAdapter = new LineupAdapter(this, this);
        this.lineupListView.setAdapter(this.lineupAdapter);
        ListView listView = this.lineupListView.getListView();
        // The fast indexer is set up only when the list exposes an inner ListView; otherwise the
        // indexer field stays unset.
        if (listView != null) {
            this.indexer = (AlphabetFastIndexer) findViewById(R.id.listview_indexer);
            this.indexer.setVisibility(View.INVISIBLE);
            this.indexer.setVerticalPosition(true);
            this.indexer.attachListView(listView);
            // The scroll listener is passed through the indexer's wrapScrollListener before being
            // installed.
            listView.setOnScrollListener(this.indexer.wrapScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    String section = lineupAdapter.getSectionName(firstVisibleItem);
                    // The letter is shown only when the first visible row's section changes;
                    // scrolling among "B" rows shows nothing new, and reaching the first "C" row
                    // shows "C".
                    if (section != null && !TextUtils.equals(section, lastIndexLetter)) {
                        indexer.showLetter(section);
                        lastIndexLetter = section;
                    }
                }
            }));
        }
        this.cityNameView = (TextView) findViewById(R.id.city_name);
        this.cityNameView.setText(R.string.locate_current_place);
        this.failGroup = findViewById(R.id.fail_group);
        this.failGroup.findViewById(R.id.btn_location).setOnClickListener(new LocationRetryClickListener(this));
        // The failure row stays invisible until a permission or location failure shows it.
        this.failGroup.setVisibility(View.INVISIBLE);
        this.failText = (TextView) findViewById(R.id.fail_text);
        findViewById(R.id.local_location).setOnClickListener(new LocalLocationClickListener(this));
        findViewById(R.id.city_group).setOnClickListener(new CityGroupClickListener(this));
        setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.loading_margin_bottom));
    }

    /**
     * Rebuilds the layout and rebinds every view and listener exactly as onCreate does, including
     * a new empty adapter, so rows already loaded are no longer shown.
     */
    private void initViews() {
        setContentView(R.layout.activity_lineup_select);
        setTitle(R.string.select_dvb_carrier);
        setAction(R.string.my_setting, R.drawable.btn_setting_v5, new SettingActionListener(this));
        if (!this.deviceInfo.locationRequired) {
            findViewById(R.id.city_group).setVisibility(View.GONE);
            findViewById(R.id.fail_group).setVisibility(View.GONE);
        }
        this.lineupListView = (FlexibleListView) findViewById(R.id.ir_brand_listview);
        this.lineupListView.setCanLoadMore(false);
        this.lineupListView.setCanPullDown(false);
        this.lineupAdapter = new LineupAdapter(this, this);
        this.lineupListView.setAdapter(this.lineupAdapter);
        ListView listView = this.lineupListView.getListView();
        if (listView != null) {
            this.indexer = (AlphabetFastIndexer) findViewById(R.id.listview_indexer);
            this.indexer.setVisibility(View.INVISIBLE);
            this.indexer.setVerticalPosition(true);
            this.indexer.attachListView(listView);
            listView.setOnScrollListener(this.indexer.wrapScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    String section = lineupAdapter.getSectionName(firstVisibleItem);
                    if (section != null && !TextUtils.equals(section, lastIndexLetter)) {
                        indexer.showLetter(section);
                        lastIndexLetter = section;
                    }
                }
            }));
        }
        this.cityNameView = (TextView) findViewById(R.id.city_name);
        this.cityNameView.setText(R.string.locate_current_place);
        this.failGroup = findViewById(R.id.fail_group);
        this.failGroup.findViewById(R.id.btn_location).setOnClickListener(new LocationRetryClickListener(this));
        this.failGroup.setVisibility(View.INVISIBLE);
        this.failText = (TextView) findViewById(R.id.fail_text);
        findViewById(R.id.local_location).setOnClickListener(new LocalLocationClickListener(this));
        findViewById(R.id.city_group).setOnClickListener(new CityGroupClickListener(this));
        setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.loading_margin_bottom));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK (-1) is handled; cancelled children leave this screen as it was.
        if (resultCode == -1) {
            String provinceExtra;
            String cityExtra;
            String districtExtra;
            switch (requestCode) {
                case 1:
                    try {
                        provinceExtra = intent.getStringExtra("extra_flag_province");
                        cityExtra = intent.getStringExtra("extra_flag_city");
                        districtExtra = intent.getStringExtra("extra_flag_district");
                        this.province = provinceExtra;
                        this.city = cityExtra;
                        this.district = districtExtra;
                        // The label joins the non-null parts with spaces; province "A", city "B",
                        // district null gives "A B".
                        if (this.city != null) {
                            provinceExtra = provinceExtra + " " + this.city;
                        }
                        if (this.district != null) {
                            provinceExtra = provinceExtra + " " + this.district;
                        }
                        this.cityNameView.setText(provinceExtra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The old location's lineups are cleared before the reload so they are not
                    // shown under the new location.
                    this.lineupAdapter.setLineups(null);
                    requestLineups();
                    return;
                // Any child started with this code that reports success also closes this screen
                // with success.
                case REQUEST_EDIT_DEVICE /*112*/:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onLoadFailClick() {
        requestLineups();
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: lineups are refetched when location is not needed or was already
        // tried; otherwise the permission check and location lookup come first.
        if (!this.deviceInfo.locationRequired || this.locationRequested) {
            requestLineups();
        } else {
            requestLocationPermission();
        }
    }

    @Override
    protected void showRetry() {
        // The indexer is hidden so it does not float over the retry view.
        this.indexer.setVisibility(View.INVISIBLE);
        super.showRetry();
    }

    private void handleLineupResponse(NetResponses.NetResultCode resultCode, JSONObject response) {
        // Only an OK result is parsed; any other code shows the retry view.
        if (resultCode.equals(NetResponses.NetResultCode.OK)) {
            hideLoading();
            if (NetResponses.NetResultCode.OK.equals(resultCode)) {
                // valueOf may give null; then loading is hidden and nothing is added to the list,
                // with no retry shown.
                this.lineups = DKLineups.valueOf(response);
                // Sorting happens only with both the index flag and the network helper enabled,
                // but the indexer is made visible whenever the index flag is on.
                if (AppConfig.isLineupIndexEnabled()) {
                    if (DKNetworkHelper.isEnabled() && this.lineups != null) {
                        this.lineups.sort();
                    }
                    this.indexer.setVisibility(View.VISIBLE);
                }
                if (this.lineups != null) {
                    this.lineupAdapter.setLineups(this.lineups.getLineups());
                    return;
                }
                return;
            }
            showRetry();
            return;
        }
        showRetry();
    }

    /**
     * Called with the location lookup's outcome; the names are stored even on failure.
     */
    private void handleLocationResult(Boolean success, String provinceName, String cityName, String districtName) {
        hideLoading();
        this.province = provinceName;
        this.city = cityName;
        this.district = districtName;
        // The label prefers the city over the province and adds the district only if something
        // precedes it; province "A", city "B", district "C" gives "B C", and province "A", city
        // null, district "C" gives "A C".
        String displayText = this.province;
        if (this.city != null) {
            displayText = this.city;
        }
        if (this.district != null && displayText != null) {
            displayText = displayText + " " + this.district;
        }
        this.cityNameView.setText(displayText);
        if (success.booleanValue()) {
            requestLineups();
            return;
        }
        // On failure the fetch is not started; the failure row with its tip lets the user retry or
        // pick a city.
        this.failText.setText(R.string.get_location_fail_tip);
        this.failGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Carries out the same forwarding or registration as the tail of onClick, using deviceInfo as
     * already filled in.
     */
    private void proceed(boolean matched) {
        Intent intent;
        if (AppConfig.isIrMatchSupported() && (this.deviceInfo.sp != null || this.deviceInfo.brandId >= 0)) {
            if (matched) {
                intent = new Intent(this, EditDeviceActivity.class);
                intent.putExtra("type_info", this.deviceInfo);
                startActivityForResult(intent, REQUEST_EDIT_DEVICE);
                return;
            }
            if (this.deviceInfo.deviceType == 5) {
                intent = new Intent(this, BrandListActivity.class);
                BrandInfo iptvInfo = new BrandInfo();
                iptvInfo.deviceType = 5;
                iptvInfo.typeName = "IPTV";
                iptvInfo.listMode = 4;
                iptvInfo.lineup = this.deviceInfo.lineup;
                iptvInfo.prunOption = this.lineups.getIpTVPrunOption();
                intent.putExtra("type_info", iptvInfo);
            } else {
                intent = new Intent(this, MatchIRActivityV52.class);
                this.deviceInfo.prunOption = this.lineups.getSTBPrunOption();
                intent.putExtra("type_info", this.deviceInfo);
            }
            startActivityForResult(intent, REQUEST_EDIT_DEVICE);
        } else {
            int deviceId = DeviceRegistry.DeviceManager.getInstance().getDeviceIdByLineup(this.deviceInfo.lineup);
            if (deviceId < 0) {
                DeviceRecord deviceRecord = new DeviceRecord(null, 2, this.deviceInfo.brandId, this.deviceInfo.displayName, this.deviceInfo.vendorId, this.deviceInfo.matchId, "0");
                deviceRecord.setLineup(this.deviceInfo.lineup);
                DeviceModel deviceModel = new DeviceModel(this.deviceInfo.displayName, 103, deviceRecord);
                DeviceRegistry.DeviceManager.getInstance().addDevice(deviceModel);
                deviceId = deviceModel.id;
            }
            DeviceRegistry.DeviceManager.getInstance().setCurrentDevice(deviceId);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Same choice as onResume between fetching lineups and going through the location step.
     */
    private void chooseLocationMethod() {
        if (!this.deviceInfo.locationRequired || this.locationRequested) {
            requestLineups();
        } else {
            requestLocationPermission();
        }
    }

    final void requestLocationPermission() {
        // This only checks fine-location permission (0 is PERMISSION_GRANTED) and does not prompt
        // for it; without it the failure row shows a no-permission message.
        if (PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            hideLoading();
            this.failText.setText(R.string.share_rc_get_location_no_permission);
            this.failGroup.setVisibility(View.VISIBLE);
            return;
        }
        showLoading();
        // The listener receives the location result; loading stays visible until it arrives.
        ConfigLoader.getInstance().requestLocation(false, new LocationResultListener(this));
    }

    final void requestLineups() {
        // Set before the request starts, so even a failed fetch makes later resumes skip the
        // location step.
        this.locationRequested = true;
        this.failGroup.setVisibility(View.INVISIBLE);
        showLoading();
        DKDeviceTypeLoader loader = DKDeviceTypeLoader.getInstance(this);
        String provinceName = this.province;
        String cityName = this.city;
        String districtName = this.district;
        DKDeviceTypeLoader.ResultCallback weakLineupCallback = new WeakLineupCallback(this);
        // With the network helper enabled only province and city are sent; the task path below
        // also sends the district and runs on the loader's executor. Both report through the same
        // weak callback.
        if (DKNetworkHelper.isEnabled()) {
            DKNetworkHelper.init(loader.context);
            DKNetworkHelper.requestLineups(provinceName, cityName, weakLineupCallback);
            return;
        }
        new DKDeviceTypeLoader.LineupTask(loader.context, weakLineupCallback, provinceName, cityName, districtName)
                .executeOnExecutor(DKDeviceTypeLoader.executor, new Void[0]);
    }

    private void openLocationSettings() {
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    /**
     * The current city is passed in so the picker can start from it; the result arrives in
     * onActivityResult case 1.
     */
    final void openCityPicker() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_flag_city", this.city);
        ActivityNavigator.startForResult(1, this, CitySelectActivity.class, bundle);
    }

    /**
     * Starts the edit screen under the shared request code, so its success closes this screen.
     */
    private void openEditDevice() {
        Intent intent = new Intent(this, EditDeviceActivity.class);
        intent.putExtra("type_info", this.deviceInfo);
        startActivityForResult(intent, REQUEST_EDIT_DEVICE);
    }

    /**
     * Sends the same status-0 event that onClick sends for a single match.
     */
    private void reportDeviceInfo() {
        StatEvent2 statEvent2 = new StatEvent2(4);
        statEvent2.deviceType = this.deviceInfo.deviceType;
        statEvent2.brandId = this.deviceInfo.brandId;
        statEvent2.displayName = this.deviceInfo.displayName;
        statEvent2.status = 0;
        statEvent2.vendorId = this.deviceInfo.vendorId;
        statEvent2.matchId = this.deviceInfo.matchId;
        statEvent2.modelName = this.deviceInfo.modelName;
        EventTracker.track(statEvent2);
    }

    private void onSelectCityClick() {
        openCityPicker();
    }

    private void onLocateClick() {
        requestLocationPermission();
    }

    private void onChangeCityClick() {
        openCityPicker();
    }

    private void onEnableLocationClick() {
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    // Holds the activity weakly so a pending lineup request does not keep it alive.
    private static final class WeakLineupCallback implements DKDeviceTypeLoader.ResultCallback {
        /**
         * Only the constructor assigns this reference, so it is null only if constructed with
         * nothing to wrap.
         */
        private WeakReference<LineupSelectActivity> activityRef;

        WeakLineupCallback(LineupSelectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onResult(NetResponses.NetResultCode resultCode, JSONObject response) {
            // A response arriving after the activity was collected or while it is finishing is
            // dropped, so no UI is touched on a dead screen.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                LineupSelectActivity.onLineupResponse(activityRef.get(), resultCode, response);
            }
        }

        @Override
        public final void onError(JSONObject response) {
            // Errors bring up the retry view, whose tap calls requestLineups again through
            // onLoadFailClick.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().showRetry();
            }
        }
    }
}
