/*
 * Builds a paged home screen from a single home-feed request. initViews sets up a TabHost with its
 * tab strip hidden and a ViewPager, and wraps both in a BlockTabPager. It then queues a Volley
 * JSON request for the home URL. The success callback passes the reply to handleResponse, which
 * parses "data" with Gson only when "status" is 0 and adds a BlockFragment tab for the first child
 * block. Request errors are only logged. The Loader callbacks create a BlockLoader and otherwise
 * only log.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.adapter.BlockTabPager;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.loader.BlockLoader;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.GenericBlock;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.BlockFragment;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.RequestQueueHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import valdezo.valdezo.R;

public class HomeActivity extends Activity implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "HomeActivity";

    BlockTabPager tabPager;
    TabHost tabHost;
    private TabWidget tabWidget;
    private ViewPager viewPager;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_df);
        context = this;

        initViews();
    }

    private void initViews() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        LogUtil.log("HomeActivity", "mTabHost : " + tabHost);
        // A TabHost found with findViewById must have setup() called before any tab is added to
        // it.
        tabHost.setup();

        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // The tab strip is hidden, so the tab indicators built in addBlockTab are never shown as a
        // strip.
        tabWidget.setVisibility(View.GONE);

        viewPager = (ViewPager)findViewById(R.id.view_pager);


        // The pager is created before the request is queued, so it already exists when the
        // response callback adds a tab.
        tabPager = new BlockTabPager(tabHost, viewPager, this);


        //request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(DynamicsUrl.getHomeUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(TAG, "onResponse: " + response);
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(TAG, "onErrorResponse: " + error);
            }
        });
        RequestQueueHolder.getQueue().add(jsonObjectRequest);
    }

    private void addBlockTab(Block block) {
        // Only a ui_type id of 301 adds a tab; any other id falls through the switch and adds
        // nothing.
        switch(block.ui_type.id()) {
            case 301:
                Bundle args2 = new Bundle();
                // The whole block travels to the fragment as a Serializable argument under the key
                // "block".
                args2.putSerializable("block", block);

                // Every added tab uses the same tag "tab 1", and the block title is its indicator
                // text.
                tabPager.addTab(tabHost.newTabSpec("tab 1").setIndicator(block.title),
                        BlockFragment.class, args2);
                break;

        }
    }
    /**
     * Only the first child block becomes a tab. An empty list adds nothing and leaves the pager
     * without pages.
     */
    private void addBlockTab(GenericBlock<DisplayItem> block) {
        List<Block> blocks = block.blocks;
        if (!blocks.isEmpty()) {
            Block childBlock = blocks.get(0);
            addBlockTab(childBlock);
        }
    }

    /**
     * Assumes the reply has the shape {"status": int, "data": object}. For example,
     * {"status":0,"data":{...}} adds a tab, while {"status":1} or a reply with no status does
     * nothing.
     */
    private void handleResponse(JSONObject response) {

        if (response == null) {
            return;
        }

        GenericBlock<DisplayItem> block = null;

        // -1 stays when "status" is missing or not an integer, and no case matches it.
        int status = -1;
        try {
            status = response.getInt("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject dataObj = null;
        switch(status) {
            case 0:
                try {
                    dataObj = response.getJSONObject("data");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // dataObj stays null when "data" is absent or is not an object, and then nothing
                // is parsed.
                if (dataObj != null) {
                    Gson gson = new Gson();
                    block = gson.fromJson(dataObj.toString(), GenericBlock.class);
                    addBlockTab(block);
                    LogUtil.log(TAG, "DM: " + block.toString());
                }
                break;

        }

    }

    /**
     * Queues the same home request with the same callbacks as initViews.
     */
    private void loadHome() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(DynamicsUrl.getHomeUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(TAG, "onResponse: " + response);
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(TAG, "onErrorResponse: " + error);
            }
        });
        RequestQueueHolder.getQueue().add(jsonObjectRequest);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        LogUtil.log(TAG, "onCreateLoader, id: " + id);
        return new BlockLoader<>(this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        LogUtil.log(TAG, "onLoadFinished, loader: " + loader);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        LogUtil.log(TAG, "onLoaderReset, loader: " + loader);
    }

    private static void doNothing() {
    }
}
