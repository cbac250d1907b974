/*
 * Picks between renaming a stored device and creating one. For a new device, loadCodes fetches the
 * code set and builds an unsaved DeviceModel, except for the vendor's type 10001, which is built
 * at once without codes. save writes the trimmed name into the model and its record, adds it to
 * the registry, and for types 2 and 5 makes it current. Save stays disabled while codes load, and
 * a failure offers retry.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchPathInfo;
import com.xiaomi.mitv.phone.remotecontroller.ir.MatchPathHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNameHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;

import valdezo.valdezo.R;

/**
 * Names a device and saves it. A new device ("type_info", "match_path_info") gets the code set of
 * its matched id from the code server and is stored as an IR device (101); the vendor's own device
 * keeps the built-in codes. A stored device ("device_model_id" with "is_edit" or an editing
 * type_info) is renamed. Save ends with RESULT_OK.
 */
public class EditDeviceActivity extends LoadingActivity {
    private BrandInfo info;
    private MatchPathInfo matchPathInfo;
    private DeviceModel device;
    private EditText nameEdit;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (BrandInfo) getIntent().getSerializableExtra("type_info");
        matchPathInfo = (MatchPathInfo) getIntent().getSerializableExtra("match_path_info");
        // The stored device is looked up by id, -1 when missing. When it is found, the device
        // branch below is taken and no codes are loaded.
        if (getIntent().getBooleanExtra("is_edit", false) || (info != null && info.editing)) {
            device = DeviceRegistry.DeviceManager.getInstance().getDevice(getIntent().getIntExtra("device_model_id", -1));
        }
        setTitle(R.string.edit_device);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setId(R.id.edit_name);
        saveButton = new Button(this);
        saveButton.setId(R.id.btn_save);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(v -> save());
        layout.addView(nameEdit);
        layout.addView(saveButton);
        setContentView(layout);
        if (device != null) {
            nameEdit.setText(device.name);
        } else if (info != null) {
            // displayName wins, then brandName. Example: "Sony" and the type name "TV" give "Sony
            // TV"; with no brand, trim leaves "TV".
            String brand = !TextUtils.isEmpty(info.displayName) ? info.displayName
                    : !TextUtils.isEmpty(info.brandName) ? info.brandName : "";
            nameEdit.setText((brand + " " + DKNameHelper.getDeviceTypeName(this, info.deviceType)).trim());
            loadCodes();
        }
    }

    private String codeId() {
        // The matched id wins, and matchId is the fallback.
        return info.matchedId != null ? info.matchedId : info.matchId;
    }

    private void loadCodes() {
        // The vendor's own device of type 10001 gets a record with null codes and never contacts
        // the server.
        if (info.vendorId == VendorCommon.MI_YELLOW_ID && info.deviceType == 10001) {
            device = newDevice(null);
            return;
        }
        // Disabled until the codes arrive, so save cannot store a device without them.
        saveButton.setEnabled(false);
        showLoading();
        MatchPathHelper.rematch(info.vendorId, info.deviceType, info.brandId, info.brandName, codeId(),
                (success, model) -> {
                    // A result that arrives after the screen started closing is dropped.
                    if (isFinishing()) {
                        return;
                    }
                    if (success) {
                        hideLoading();
                        // Only the codes from the fetched model are kept; the record is rebuilt
                        // from info so its brand, lineup and other fields come from this screen.
                        device = newDevice(((DeviceRecord) model.deviceInfo).getCodes());
                        saveButton.setEnabled(true);
                    } else {
                        showRetry();
                    }
                });
    }

    private DeviceModel newDevice(String codes) {
        DeviceRecord record = new DeviceRecord(codes, info.deviceType, info.brandId, null, info.vendorId, codeId(),
                info.modelName);
        record.setBrandName(info.brandName != null ? info.brandName : info.brand);
        record.setLineup(info.lineup);
        record.setSpId(info.spid);
        record.matchPathInfo = matchPathInfo;
        // The name stays null until save sets it from the text field.
        DeviceModel model = new DeviceModel(null, 101, record);
        model.codeData = codes;
        return model;
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        // With the codes not loaded yet, or an empty name, a tap does nothing.
        if (device == null || name.isEmpty()) {
            return;
        }
        device.name = name;
        // The record keeps its own name, so it is set as well as the model's.
        if (device.deviceInfo instanceof DeviceRecord) {
            ((DeviceRecord) device.deviceInfo).setName(name);
        }
        DeviceRegistry registry = DeviceRegistry.DeviceManager.getInstance();
        registry.addDevice(device);
        // Only types 2 and 5 become the current device on save.
        if (device.getType() == 2 || device.getType() == 5) {
            registry.setCurrentDevice(device.id);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoadFailClick() {
        // A retry repeats the whole fetch, including disabling save.
        loadCodes();
    }

    @Override
    public void onLoadingClick() {
    }
}
