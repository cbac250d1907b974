/*
 * Shows the brands a BrandListPresenter filters from the host's search box and starts a match for
 * the tapped brand. Every text change calls presenter.search, which calls back showBrands; a first
 * search with the box's current text fills the list before it appears. The host must be a
 * BrandSearchActivity, and the presenter must be attached before onCreateView runs.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

/**
 * The brands matching the search box of {@link BrandSearchActivity}; a pick starts matching under
 * the activity's request code, whose success the activity passes up.
 */
public class BrandListFragment extends Fragment {
    /**
     * Set by BrandListPresenter's constructor; onCreateView uses it at once, so it is null only if
     * no presenter was made first.
     */
    BrandListPresenter presenter;
    /**
     * Kept in the same order as the adapter's names, so a clicked position indexes the brand
     * behind that row.
     */
    private List<DKBrandResponse.Brand> shown = new ArrayList<DKBrandResponse.Brand>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast fails for any other host activity.
        final BrandSearchActivity activity = (BrandSearchActivity) getActivity();
        ListView list = new ListView(activity);
        list.setId(R.id.ir_brand_listview);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Read on each click; without the extra, a fresh BrandInfo carries only the host's
            // device type.
            BrandInfo info = (BrandInfo) activity.getIntent().getSerializableExtra("type_info");
            if (info == null) {
                info = new BrandInfo();
                info.deviceType = activity.deviceTypeId;
            }
            // The request code is the host's constant, so the result returns to
            // BrandSearchActivity rather than this fragment.
            activity.startActivityForResult(BrandListActivity.matchIntent(activity, info, shown.get(position)),
                    BrandSearchActivity.REQUEST_CODE_SELECT_BRAND);
        });
        activity.getSearchEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.search(s.toString());
            }
        });
        activity.getCancelView().setOnClickListener(v -> activity.finish());
        // Runs the search once so the list is filled before the user types.
        presenter.search(activity.getSearchEdit().getText().toString());
        return list;
    }

    void showBrands(List<DKBrandResponse.Brand> brands) {
        // The list is kept as given and the adapter is refilled in the same order, so positions
        // keep matching.
        shown = brands;
        adapter.clear();
        for (DKBrandResponse.Brand brand : brands) {
            adapter.add(brand.getDisplayName());
        }
    }
}
