/*
 * Loads a dynamic page and shows it as a single tab, switching between loading, content and retry
 * states. It uses the loading helpers inherited from LoadingActivity. onCreate sets up a TabHost
 * with its strip hidden and a ViewPager, then shows loading and queues a Volley request. The URL
 * carries the optional "id" extra from the launching Intent. handleLoadedResponse hides loading,
 * reads "status" and "data", and turns the first child block into a BlockFragment tab, showing
 * retry on a non-zero status. A network error also shows retry. The BlockTabPager is created only
 * when a tab is actually added, and the block title becomes the screen title.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.DynamicsUrl;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.adapter.BlockTabPager;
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

public class DynamicsFrameworkActivity extends LoadingActivity {

    private static final String TAG = "DynamicsFramework";
    TabHost tabHost;
    ViewPager viewPager;

    BlockTabPager tabPager;
    private TabWidget tabWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamicsframework);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        LogUtil.log(TAG, "mTabHost : " + tabHost);
        tabHost.setup();

        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabWidget.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        showLoading();
        loadDynamics();
    }

    private void loadDynamics() {
        // The page id comes from the launching Intent's "id" extra and may be absent.
        String id = getIntent().getStringExtra("id");

        AppConfig.getInstance().getLineupId();
        LogUtil.log();

        RequestQueue queue = RequestQueueHolder.getQueue();

        String url;

        // A null, empty or whitespace-only id requests the plain home URL. Otherwise the id is
        // appended unchanged, so id "42" gives the home URL followed by "&id=42".
        if (id == null || id.trim().equals("")) {
            url = DynamicsUrl.getHomeUrl();
        } else {
            url = DynamicsUrl.getHomeUrl() + "&id=" + id;
        }

        LogUtil.log(TAG, "URL: " + url);
        // Success goes to handleLoadedResponse and failure to showError, so exactly one of them
        // ends the loading state for this request.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, this::handleLoadedResponse, this::showError);
        queue.add(jsonObjectRequest);
    }

    /**
     * Network and parse failures from Volley arrive here. They are logged, and then the retry view
     * is shown.
     */
    private void showError(VolleyError error) {
        LogUtil.log(TAG, "onErrorResponse: " + error);
        showRetry();
    }

    private void addBlockTab(Block block) {
        switch(block.ui_type.id()) {
            case 301:
                Bundle args2 = new Bundle();
                args2.putSerializable("block", block);

                // A non-null title also becomes the activity title, besides labelling the tab.
                if (block != null && block.title != null) {
                    setTitle(block.title);
                }
                // The pager is built only here, so tabPager stays null until a block with ui_type
                // id 301 arrives. A new pager is built each time this case runs.
                tabPager = new BlockTabPager(tabHost, viewPager, this);
                tabPager.addTab(tabHost.newTabSpec("tab 1").setIndicator(block.title),
                        BlockFragment.class, args2);
                break;

        }
    }
    /**
     * Only the first child block is used. An empty list adds no tab, yet loading has already been
     * hidden.
     */
    private void addBlockTab(GenericBlock<DisplayItem> block) {
        List<Block> blocks = block.blocks;
        if (!blocks.isEmpty()) {
            Block childBlock = blocks.get(0);
            addBlockTab(childBlock);
        }
    }

    /**
     * Builds the same request as loadDynamics, but takes the id as a parameter instead of reading
     * it from the Intent.
     */
    private void loadDynamicsById(String id) {

        AppConfig.getInstance().getLineupId();
        LogUtil.log();

        RequestQueue queue = RequestQueueHolder.getQueue();

        String url;

        if (id == null || id.trim().equals("")) {
            url = DynamicsUrl.getHomeUrl();
        } else {
            url = DynamicsUrl.getHomeUrl() + "&id=" + id;
        }

        LogUtil.log(TAG, "URL: " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, this::handleLoadedResponse, this::showError);
        queue.add(jsonObjectRequest);
    }
    /**
     * Parses a reply like handleLoadedResponse, but neither hides the loading view nor shows
     * retry.
     */
    private void handleResponse(JSONObject response) {

        if (response == null) {
            return;
        }

        GenericBlock<DisplayItem> block = null;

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

                if (dataObj != null) {
                    Gson gson = new Gson();
                    block = gson.fromJson(dataObj.toString(), GenericBlock.class);
                    addBlockTab(block);
                    LogUtil.log(TAG, "DM: " + block.toString());
                }
                break;

        }

    }

    private void handleLoadedResponse(JSONObject response) {

        LogUtil.log();
        // Loading is hidden first, so it goes away on every reply, including a null one.
        hideLoading();

        if (response == null) {
            return;
        }

        GenericBlock<DisplayItem> block = null;

        // A missing or non-integer status leaves -1, which is handled like any non-zero status.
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

                // A status of 0 without a "data" object shows neither a tab nor the retry view.
                if (dataObj != null) {
                    Gson gson = new Gson();
                    block = gson.fromJson(dataObj.toString(), GenericBlock.class);
                    addBlockTab(block);
                    LogUtil.log(TAG, "DM: " + block.toString());
                }
                break;
            default:
                // Any non-zero status, including the -1 fallback, shows the retry view.
                showRetry();
                break;

        }

    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the inherited behaviour.
        super.onResume();
    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onLoadFailClick() {

    }
}
