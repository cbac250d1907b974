/*
 * Lets the user tick which registered devices are selected and saves that choice to the shared
 * device registry. The adapter copies the registry's device list and selected list into its own
 * lists. Row taps and select-all edit only those copies, and saveSelection writes the selected
 * list back when done is pressed. Every change calls refreshView, which updates the action bar and
 * the done button before redrawing the rows. With no devices, done instead opens the add-device
 * screen and reloads the lists when that screen returns with success.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.EditActionBar;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNameHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

public class ControllerSelectActivity extends BaseActivity{

	private static final int REQUEST_ADD_DEVICE = 10010;

	private EditActionBar actionBar;
	private FlexibleListView listView;
	private TextView doneButton;
	ControllerListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews(){
		setContentView(R.layout.activity_select_controller);

		actionBar = (EditActionBar) View.inflate(this, R.layout.action_bar_edit, null);
		switchActionBar(actionBar);

		actionBar.setTitle(R.string.select_controller);
		actionBar.setRightActionTitle(R.string.select_all);
		// The left action goes back without saving; the right action toggles select-all.
		actionBar.setActionClickListeners(v -> goBack(), v -> toggleSelectAll());

		actionBar.setBackgroundResource(R.color.v5_blue_color);

		listView = (FlexibleListView) findViewById(R.id.ir_controller_view);
		adapter = new ControllerListAdapter();
		listView.setAdapter(adapter);
		listView.setCanPullDown(false);

		doneButton = (TextView) findViewById(R.id.btn_done);
		doneButton.setOnClickListener(v -> confirmSelection());

		// Must run after doneButton is found, since loadDevices calls refreshActionBar, which sets
		// the done button text.
		adapter.loadDevices();
	}

	private void refreshActionBar() {
		((TextView) actionBar.findViewById(R.id.btn_right)).setVisibility(View.VISIBLE);
		// With no devices the select-all action is hidden and done becomes an add-device prompt,
		// matching the branch taken in confirmSelection.
		if(adapter.getCount()==0){
			((TextView) actionBar.findViewById(R.id.btn_right)).setVisibility(View.INVISIBLE);
			doneButton.setText(R.string.add_new_control);
		}else if(adapter.isAllSelected()){
			actionBar.setRightActionTitle(R.string.cancel_select_all);
			doneButton.setText(R.string.select_done);
		}else{
			actionBar.setRightActionTitle(R.string.select_all);
			doneButton.setText(R.string.select_done);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful add reloads; a cancelled add leaves the empty list as it is.
		if(requestCode==REQUEST_ADD_DEVICE&&resultCode==RESULT_OK){
			adapter.loadDevices();
		}
	}

	private void confirmSelection(){
		if(adapter.getCount()==0){
			ActivityNavigator.startForResult(REQUEST_ADD_DEVICE, this, AddDeviceActivityV52.class, null);
		}else{
			adapter.saveSelection();
			finish();
		}
	}

	private void toggleSelectAll(){
		adapter.toggleAll();
	}

	private void goBack(){
		onBackPressed();
	}

	private final class ControllerListAdapter extends BaseAdapter implements View.OnClickListener{
		/**
		 * Both lists are fresh copies filled by loadDevices; the registry is untouched until
		 * saveSelection.
		 */
		List<DeviceModel> allDevices;
		List<DeviceModel> selectedDevices;

		private boolean isAllSelected(){
			// Compares counts only, so it relies on selectedDevices holding only members of
			// allDevices.
			return selectedDevices.size()==allDevices.size();
		}

		public void loadDevices(){
			allDevices = new ArrayList<DeviceModel>();
			List<DeviceModel> temp = DeviceRegistry.InstanceHolder.getInstance().getDevices();
			// A null or empty registry list leaves an empty copy, so getCount and isAllSelected
			// never see null after loading.
			if(temp!=null&&temp.size()>0){
				allDevices.addAll(temp);
			}

			selectedDevices = new ArrayList<DeviceModel>();
			temp = DeviceRegistry.InstanceHolder.getInstance().selectedDevices;
			if(temp!=null&&temp.size()>0){
				selectedDevices.addAll(temp);
			}

			refreshView();
		}

		private void toggleAll(){
			// With 3 devices and 1 selected, all 3 become selected; with all 3 selected, the list
			// is cleared.
			if(selectedDevices.size()<allDevices.size()){
				selectedDevices.clear();
				selectedDevices.addAll(allDevices);
			}else{
				selectedDevices.clear();
			}
			refreshView();
		}

		private void saveSelection(){
			DeviceRegistry registry = DeviceRegistry.InstanceHolder.getInstance();
			// Hands the adapter's own list to the registry before saving.
			registry.selectedDevices = selectedDevices;
			registry.save();
		}

		public void refreshView(){
			refreshActionBar();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return allDevices == null ? 0 : allDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return allDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(ControllerSelectActivity.this, R.layout.select_device_list_item, null);
				holder = new DeviceViewHolder();
				holder.rootView = convertView.findViewById(R.id.content_group);
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
				holder.rootView.setOnClickListener(this);
			} else {
				holder = (DeviceViewHolder) convertView.getTag();
			}

			// Rows are recycled, so the position tag read in onClick is refreshed on each bind.
			holder.rootView.setTag(position);

			DeviceModel device = allDevices.get(position);
			holder.icon.setImageResource(DKNameHelper.getDeviceIcon(device.getDeviceType()));
			holder.title.setText(device.name);

			// The check mark follows membership in selectedDevices as decided by contains.
			if(selectedDevices.contains(device)){
				holder.checkbox.setImageResource(R.drawable.ic_check_normal);
			}else{
				holder.checkbox.setImageResource(R.drawable.ic_uncheck_normal);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			try {
				// Any failure, such as a missing tag or a stale position, is logged and the tap is
				// ignored.
				int index = (Integer) v.getTag();
				DeviceModel device = allDevices.get(index);
				if(selectedDevices.contains(device)){
					selectedDevices.remove(device);
				}else{
					selectedDevices.add(device);
				}
				refreshView();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private final class DeviceViewHolder{
		View rootView;
		ImageView icon;
		TextView title;
		ImageView checkbox;
	}
}
