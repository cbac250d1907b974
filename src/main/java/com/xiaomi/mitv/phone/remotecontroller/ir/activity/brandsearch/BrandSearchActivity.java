/*
 * Shows a searchable brand list for one device type. onCreate adds a search field to the action
 * bar, reads the device type id from the launching intent and requests brands through
 * DKDeviceTypeLoader while the loading view is shown. A successful reply is parsed into the brands
 * field, then a BrandListFragment is attached and a BrandListPresenter binds it to that list. A
 * failed reply shows the retry view, and clicking it reloads with the same id. When a launched
 * brand screen returns RESULT_OK under REQUEST_CODE_SELECT_BRAND, its result intent is passed
 * straight back to this activity's caller and the activity finishes.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import java.util.List;

import org.json.JSONObject;

import valdezo.valdezo.R;

public class BrandSearchActivity extends LoadingActivity {
    /**
     * Set only by a successful load; showBrandFragment hands it to the presenter, so it must be
     * filled before that call.
     */
    List<DKBrandResponse.Brand> brands;
    /**
     * Stays -1 when the intent carries no "deviceTypeId" extra, and that -1 is still sent to the
     * loader unchanged.
     */
    int deviceTypeId = -1;
    protected static final int REQUEST_CODE_SELECT_BRAND = 1113;

    private void loadBrands(int deviceTypeId) {
        showLoading();
        DKDeviceTypeLoader.getInstance(this).requestBrands(deviceTypeId, new DKDeviceTypeLoader.ResultCallback() {
            @Override
            public final void onResult(NetResponses.NetResultCode resultCode, JSONObject jsonObject) {
                BrandSearchActivity.this.hideLoading();
                if (NetResponses.NetResultCode.OK.equals(resultCode)) {
                    // The JSON object is turned back into a string and parsed into
                    // DKBrandResponse.
                    DKBrandResponse result = BaseResponse.parseResponse(jsonObject.toString(), DKBrandResponse.class);
                    // An OK reply whose parse fails or has no data list ends here: loading is
                    // hidden, but neither a list nor the retry view appears.
                    if (result != null && result.data != null) {
                        brands = result.data;
                        BrandSearchActivity.this.showBrandFragment();
                    }
                } else {
                    // Any non-OK code, like onError, switches to the retry view; onLoadFailClick
                    // then repeats the same request.
                    showRetry();
                }
            }

            @Override
            public final void onError(JSONObject jsonObject) {
                showRetry();
            }
        });
    }

    private void initSearchBar(){
        View searchEditGroup = LayoutInflater.from(this).inflate(R.layout.search_edit_group, null, false);
        mBaseActionBar.addView(searchEditGroup, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        getSearchEdit().requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void showBrandFragment() {
        // The reply can arrive after the user has left, so no fragment is added to a finishing or
        // destroyed activity.
        if(isFinishing() || isDestroyed()){
            return;
        }
        BrandListFragment fragment = new BrandListFragment();
        // commitAllowingStateLoss lets the commit run even after state has been saved, at the cost
        // of this transaction being lost if the activity is restored.
        getFragmentManager().beginTransaction().
                add(R.id.contentFrame, fragment, fragment.getClass().getSimpleName()).
                commitAllowingStateLoss();

        // The presenter is not stored here; it is built from the new fragment and the loaded list.
        new BrandListPresenter(fragment, brands);
    }

    /**
     * Only finds the field after onCreate has added the search_edit_group layout to
     * mBaseActionBar; before that findViewById gives null.
     */
    public final EditText getSearchEdit() {
        return (EditText) mBaseActionBar.findViewById(R.id.edit);
    }

    public final View getCancelView() {
        return mBaseActionBar.findViewById(R.id.cancel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other code, or a cancelled result, leaves this screen open so the user can choose
        // again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_BRAND) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // Inflated without a parent, then attached at full width; the edit field takes focus, and
        // the keyboard is asked to stay visible.
        View searchEditGroup = LayoutInflater.from(this).inflate(R.layout.search_edit_group, null, false);
        mBaseActionBar.addView(searchEditGroup, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        getSearchEdit().requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Kept in a field so a retry can reuse the same id.
        deviceTypeId = getIntent().getIntExtra("deviceTypeId", -1);
        loadBrands(deviceTypeId);
    }

    @Override
    public void onLoadFailClick() {
        loadBrands(deviceTypeId);
    }
    @Override
    public void onLoadingClick() {

    }
}
