/*
 * Shows a list of addresses from a location request and returns the one the user taps. onCreate
 * builds the list and adapter, with the activity as every row's click listener, and then starts
 * the load. loadAddresses shows the loading state, asks ConfigLoader for the location, and on the
 * callback hides the loading state and refills the adapter. onClick reads the tapped row's text,
 * sets it as the result with RESULT_OK and finishes.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;

import java.util.List;

import valdezo.valdezo.R;

public class AddressListActivity extends LoadingActivity implements View.OnClickListener {

	private FlexibleListView listView;
	private AddressAdapter adapter;
	
	/**
	 * Each row view's tag holds its TextView, and that TextView's tag holds the row's string, so
	 * onClick can get from the row to its text.
	 */
	public final class AddressAdapter extends ArrayAdapter<String> {

        private int itemLayout = R.layout.brand_list_item;
	    private View.OnClickListener itemClickListener;

		public AddressAdapter(Context context, View.OnClickListener itemClickListener) {
			super(context, R.layout.brand_list_item);
	        this.itemClickListener = itemClickListener;
		}

		@Override
		public final View getView(int i, View view, ViewGroup viewgroup)
        {
            TextView view2;
            
            // A row is inflated and its click listener attached only when there is no recycled
            // view; recycled rows keep the listener they already have.
            if(view == null){
            	view = View.inflate(AddressListActivity.this, R.layout.brand_list_item, null);
            	view2 = (TextView)view.findViewById(R.id.item_cnname);
                view.setTag(view2);
                view.setOnClickListener(itemClickListener);
            }
            else{
                view2 = (TextView)view.getTag();
            }
            
            String brand = getItem(i);
            // A null item leaves whatever text a recycled row showed before.
            if (brand != null)
            {
                 view2.setTag(brand);
                 view2.setText(brand);
            }
            
            return view;
        }
	}
	
	/**
	 * Same view setup that onCreate performs inline.
	 */
	private void initViews(){
		setContentView(R.layout.activity_address_list);
		setTitle(R.string.choose_address_title);
		listView = (FlexibleListView) findViewById(R.id.address_listview);
		adapter = new AddressAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setCanLoadMore(false);
        listView.setCanPullDown(false);
        listView.setClickable(true);
	}
	
	private void updateAddresses(List<String> addresses) {
        // A null list leaves the current rows in place, while an empty list clears them all.
        if (addresses != null) {
        	adapter.clear();
        	adapter.addAll(addresses);
        }
	}
	 
	private void loadAddresses() {
		showLoading();
		ConfigLoader.getInstance().requestLocation(false, new ConfigLoader.LocationCallback() {
			@Override
			public final void onLocationResult(final Boolean result, final double latitude,
					final double longitude, final String currentLocation,
					final String currentProvince, final String currentCity,
					final List<String> addresses) {
				// The loading state is hidden whatever the result flag says; the coordinates and
				// city fields are ignored, and only the address list is used.
				hideLoading();
				updateAddresses(addresses);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		try {
			// v is a row from getView, whose tag is its TextView; any cast or null failure is
			// logged and the activity stays open.
			TextView text = (TextView)v.getTag();
			String address = text.getText().toString();
			// The address goes into the result Intent as its action string, not as an extra, so
			// callers read it back with getAction().
			Intent data = new Intent(address);
			setResult(Activity.RESULT_OK, data);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        setTitle(R.string.choose_address_title);
        listView = (FlexibleListView) findViewById(R.id.address_listview);
        adapter = new AddressAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setCanLoadMore(false);
        listView.setCanPullDown(false);
        listView.setClickable(true);

		// Loading starts only after listView and adapter exist, because the callback writes into
		// the adapter.
		loadAddresses();
    }

	@Override
	public void onLoadFailClick() {
		// Repeats the same location request after a failed load.
		loadAddresses();
	}

	@Override
	public void onLoadingClick() {
	}

}
