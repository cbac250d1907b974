/*
 * Loads the brands of the type in "type_info" and lists their display names. The search action and
 * a brand tap both start with REQUEST_MATCH, so onActivityResult treats success from either in the
 * same way: it passes the result up and finishes. A failed load shows retry, and the retry tap
 * calls loadBrands again.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch.BrandSearchActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNameHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import org.json.JSONObject;

import java.util.List;

import valdezo.valdezo.R;

/**
 * The brands of a device type ("type_info") from the code server; a pick, here or in the search
 * (BrandSearchActivity), goes on to matching (MatchIRActivityV52, with "only_match_tv_power"
 * passed on), whose success is passed up.
 */
public class BrandListActivity extends LoadingActivity {
    /**
     * Shared by the search and the match screen, so their results take the same path.
     */
    private static final int REQUEST_MATCH = 1;
    /**
     * Comes from the intent and is changed in place by matchIntent before each match is started.
     */
    private BrandInfo info;
    private List<DKBrandResponse.Brand> brands;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (BrandInfo) getIntent().getSerializableExtra("type_info");
        // An info without deviceType uses typeId instead, so the loads and titles below always
        // have a type.
        if (info.deviceType == 0) {
            info.deviceType = info.typeId;
        }
        // An explicit name wins; otherwise the title comes from the device type.
        setTitle(info.name != null ? info.name : DKNameHelper.getDeviceTypeName(this, info.deviceType));
        ListView list = new ListView(this);
        list.setId(R.id.ir_brand_listview);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // brands and the adapter are filled in the same order, so a position indexes both. Before
        // the load finishes the adapter is empty, so nothing can be tapped.
        list.setOnItemClickListener((parent, view, position, id) -> openMatch(brands.get(position)));
        setContentView(list);
        setAction(R.string.search, R.drawable.ic_search, v -> {
            Intent intent = new Intent(this, BrandSearchActivity.class);
            intent.putExtra("deviceTypeId", info.deviceType);
            intent.putExtra("type_info", info);
            // The power-only flag is passed on so a match started from the search follows it too.
            intent.putExtra(MatchIRActivityV52.KEY_ONLY_MATCH_TV_POWER,
                    getIntent().getBooleanExtra(MatchIRActivityV52.KEY_ONLY_MATCH_TV_POWER, false));
            startActivityForResult(intent, REQUEST_MATCH);
        });
        loadBrands();
    }

    private void loadBrands() {
        showLoading();
        DKDeviceTypeLoader.getInstance(this).requestBrands(info.deviceType, new DKDeviceTypeLoader.ResultCallback() {
            @Override
            public void onResult(NetResponses.NetResultCode resultCode, JSONObject json) {
                // Parses only on an OK result; any other code gives a null response and the retry
                // state.
                DKBrandResponse response = NetResponses.NetResultCode.OK.equals(resultCode)
                        ? BaseResponse.parseResponse(json.toString(), DKBrandResponse.class) : null;
                // A load that returns after the screen started closing touches no views.
                if (isFinishing()) {
                    return;
                }
                if (response == null || response.data == null) {
                    showRetry();
                    return;
                }
                hideLoading();
                brands = response.data;
                // Cleared first so a retried load does not list the brands twice.
                adapter.clear();
                for (DKBrandResponse.Brand brand : brands) {
                    adapter.add(brand.getDisplayName());
                }
            }
        });
    }

    /**
     * The match screen for a brand of the device type in info (filled with the brand), keeping the
     * power-only flag of the activity's own intent.
     */
    public static Intent matchIntent(Activity activity, BrandInfo info, DKBrandResponse.Brand brand) {
        // Writes the brand into the same info object the caller holds, so the caller sees these
        // fields afterwards.
        info.brandId = brand.brandid;
        info.brand = brand.getDisplayName();
        info.brandName = info.brand;
        info.displayName = info.brand;
        info.category = brand.category;
        // The flag is read from the calling activity's own intent, not from info.
        return new Intent(activity, MatchIRActivityV52.class).putExtra("type_info", info).putExtra(
                MatchIRActivityV52.KEY_ONLY_MATCH_TV_POWER,
                activity.getIntent().getBooleanExtra(MatchIRActivityV52.KEY_ONLY_MATCH_TV_POWER, false));
    }

    private void openMatch(DKBrandResponse.Brand brand) {
        startActivityForResult(matchIntent(this, info, brand), REQUEST_MATCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed matches are ignored, so the user stays on the list.
        if (requestCode == REQUEST_MATCH && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onLoadFailClick() {
        // A retry repeats the whole load, including the loading state.
        loadBrands();
    }

    @Override
    public void onLoadingClick() {
    }
}
