/*
 * Lets the user pick a province and then a city, and returns both names to the caller as extras.
 * onCreate reads the level-1 rows of the local area table into cities, which the inner adapter
 * renders. Tapping a row stores the province, and loadAreas fetches its cities either through the
 * network helper or through a background task. The weakly held callback then opens the name-list
 * screen with the city names, or ends the activity at once with an empty city. The picked name
 * comes back through onActivityResult, and finishWithResult sends the current province and city
 * pair.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.NameListActivityEx;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.db.AreaItem;
import com.xiaomi.mitv.phone.remotecontroller.ir.db.DatabaseHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNetworkHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import valdezo.valdezo.R;

public class CitySelectActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "CitySelectActivity";

    /**
     * Ties the name-list launch in openNameList to its result in onActivityResult; results with
     * any other request code are ignored.
     */
    private static final int requestCode = 120;

    public static final String EXTRA_FLAG_PROVINCE = "extra_flag_province";
    public static final String EXTRA_FLAG_CITY = "extra_flag_city";
    public static final String EXTRA_FLAG_DISTRICT = "extra_flag_district";

    private FlexibleListView cityListView;
    private CityAdapter adapter;
    private TextView cityNameView;
    private List<AreaItem> cities;
    private String selectedProvince;
    /**
     * Starts empty and is reset to empty before each city lookup, so any path that finishes
     * without a pick returns the province with an empty city.
     */
    private String selectedCity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before the query, so the adapter is attached while cities is still null,
        // and its getCount reports zero until the list is assigned.
        initViews();

        // load the top-level areas (provinces) from the local database
        SQLiteDatabase db = (DatabaseHelper.instance == null
                ? new DatabaseHelper(this)
                : DatabaseHelper.instance).openHelper.getReadableDatabase();
        List<AreaItem> provinces = null;
        List<AreaItem> result = new ArrayList<AreaItem>();
        // Only rows whose level column equals 1 are read; these are the top-level areas shown in
        // the list.
        Cursor cursor = db.query("live_area", null, "level=?", new String[]{"1"}, null, null, null);
        LogUtil.debug();
        if(cursor!=null){
            cursor.moveToFirst();
            // moveToFirst followed by getCount steps visits each row once; an empty result skips
            // the loop and leaves an empty, non-null list.
            for(int i=0;i<cursor.getCount();i++){
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                result.add(new AreaItem(id, name));
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            provinces = result;
        }
        // Stays null when the query returns no cursor, in which case the adapter shows no rows and
        // onClick does nothing.
        cities = provinces;
    }

    private void initViews(){
        setContentView(R.layout.activity_city_select);
        setTitle(R.string.select_area);
        cityListView = (FlexibleListView) findViewById(R.id.city_listview);
        cityListView.setCanLoadMore(false);
        cityListView.setCanPullDown(false);

        adapter = new CityAdapter(this);
        cityListView.setAdapter(adapter);

        cityNameView = (TextView) findViewById(R.id.city_name);
        try{
            // Shows the city passed in by the caller, if any, as the header until a province is
            // tapped.
            cityNameView.setText(getIntent().getStringExtra(EXTRA_FLAG_CITY));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void openNameList(String[] names){
        Intent intent = new Intent(this, NameListActivityEx.class);
        // The launched screen is expected to return the chosen entry under "extra_flag_name",
        // which onActivityResult reads.
        intent.putExtra("extra_flag_data", names);
        startActivityForResult(intent, requestCode);
    }

    private void loadAreas(String name){
        // Cleared so a stale city from an earlier province never goes back paired with a newly
        // chosen province.
        selectedCity = "";
        DKDeviceTypeLoader loader = DKDeviceTypeLoader.getInstance(this);
        DKDeviceTypeLoader.ResultCallback callback = new CityCallbackHolder(this).getCallback();
        // Both branches deliver to the same callback, which decides between showing the city list
        // and finishing.
        if(DKNetworkHelper.isEnabled()){
            DKNetworkHelper.init(loader.context);
            DKNetworkHelper.queryCityList(name, callback);
        }else{
            new DKDeviceTypeLoader.CityListTask(loader.context, name, callback)
                    .executeOnExecutor(DKDeviceTypeLoader.EXECUTOR);
        }
    }

    private void finishWithResult(){
        Intent intent = new Intent();
        // The province comes from the tapped row and the city from the name list, or empty if none
        // was picked.
        intent.putExtra(EXTRA_FLAG_PROVINCE, selectedProvince);
        intent.putExtra(EXTRA_FLAG_CITY, selectedCity);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled name list leaves this screen open with the province still chosen, so the
        // user can tap another row.
        if(resultCode==RESULT_OK&&requestCode==CitySelectActivity.requestCode){
            selectedCity = data.getStringExtra("extra_flag_name");
            finishWithResult();
        }
    }

    /**
     * Holds the activity only weakly so a pending lookup does not keep a closed screen alive; each
     * callback checks the reference and isFinishing before touching it.
     */
    private static final class CityCallbackHolder{
        WeakReference<CitySelectActivity> activityRef;
        DKDeviceTypeLoader.ResultCallback callback;

        CityCallbackHolder(CitySelectActivity activity){
            if(activity!=null){
                activityRef = new WeakReference<CitySelectActivity>(activity);
            }

            callback = new DKDeviceTypeLoader.ResultCallback() {
                @Override
                public void onError(JSONObject errMsg) {
                    // Errors end the screen with the province and an empty city rather than
                    // leaving it waiting.
                    if(activityRef!=null&&activityRef.get()!=null&&!activityRef.get().isFinishing()){
                        activityRef.get().finishWithResult();
                    }
                }

                @Override
                public void onResult(NetResponses.NetResultCode errCode, JSONObject response) {
                    if(activityRef==null||activityRef.get()==null||activityRef.get().isFinishing()){
                        return;
                    }

                    if(NetResponses.NetResultCode.OK.equals(errCode)){
                        // A successful reply without a data field returns without finishing, which
                        // leaves the screen open.
                        if(!response.has("data")){
                            return;
                        }

                        try{
                            JSONArray array = response.getJSONArray("data");
                            List<String> list = new ArrayList<String>();
                            JSONObject obj;
                            // Entries without a name are skipped; for example,
                            // [{"name":"A"},{"id":3}] yields items holding just "A".
                            for(int i=0;i<array.length();i++){
                                obj = array.getJSONObject(i);
                                if(obj.has("name")){
                                    list.add(obj.getString("name"));
                                }
                            }
                            // No names means the province has no cities to choose from, so the
                            // result is sent at once.
                            if(list.size()>0){
                                String[] items = new String[list.size()];
                                for(int i=0;i<list.size();i++){
                                    items[i] = list.get(i);
                                }
                                activityRef.get().openNameList(items);
                            }else{
                                activityRef.get().finishWithResult();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            activityRef.get().finishWithResult();
                        }
                    }else{
                        activityRef.get().finishWithResult();
                    }
                }
            };
        }

        DKDeviceTypeLoader.ResultCallback getCallback(){
            return callback;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position set in getView, and it indexes cities.
        int index = (Integer) v.getTag();
        if(cities!=null){
            try {
                selectedProvince = cities.get(index).name;
                // A null or empty province name is ignored, so no lookup starts and nothing is
                // returned.
                if(selectedProvince!=null&&selectedProvince.length()>0){
                    cityNameView.setText(selectedProvince);
                    loadAreas(selectedProvince);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders cities by position; clicks go to the listener passed in, which is the activity
     * itself.
     */
    private final class CityAdapter extends BaseAdapter{

        private View.OnClickListener itemClickListener;

        public CityAdapter(View.OnClickListener listener){
            itemClickListener = listener;
        }

        @Override
        public int getCount() {
            return cities!=null?cities.size():0;
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView==null){
                // The click listener is attached once per inflated row, and recycled rows keep it.
                convertView = View.inflate(CitySelectActivity.this, R.layout.province_list_item, null);
                holder = new ViewHolder();
                holder.itemName = (TextView) convertView.findViewById(R.id.item_name);

                holder.contentGroup = convertView.findViewById(R.id.content_group);
                holder.contentGroup.setOnClickListener(itemClickListener);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every call because recycled rows move to new positions, and onClick reads
            // this tag.
            holder.contentGroup.setTag(position);
            holder.itemName.setText(cities.get(position).name);
            return convertView;
        }

        private final class ViewHolder{
            public TextView itemName;
            public View contentGroup;
        }
    }
}
