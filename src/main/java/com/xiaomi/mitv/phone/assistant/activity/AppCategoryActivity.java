/*
 * Shows the app categories in a grid and opens a category's app list when one is tapped. onCreate
 * shows the loading layer and calls loadCategories. Its callback builds a CategoryAdapter from the
 * first element of the response data, or shows retry on failure, and retry reruns the same load. A
 * tap reads the tapped category from the grid's current adapter and starts AppListActivity with
 * the category's id and name as extras. A LoadingDialog is made and shown the first time the
 * window gains focus, and dismissed in onDestroy if it is still showing.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.request.AppRequestManager;
import com.xiaomi.mitv.phone.assistant.request.model.CategoryInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppCategoryInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.LoadingDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import valdezo.valdezo.R;

public class AppCategoryActivity extends LoadingActivity
{
    private static final String TAG = "AppCategoryActivity";

    private GridView gridView;
    /**
     * Created once, on the first focus gain; the null check in onWindowFocusChanged keeps later
     * focus gains from making another.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
        showLoading();
        loadCategories();
    }

    private void showTitle() {
        setTitle(R.string.video_all_category);
    }

    private void loadCategories() {
        Context context = getBaseContext();
        ApiCallback apiCallback = new ApiCallback<ApiResponse<MiAppCategoryInfo[]>>() {
            @Override
            public final void onResult(ApiResponse<MiAppCategoryInfo[]> netResponse) {
                // Hidden before branching, so both outcomes leave the loading layer off; a failure
                // then shows retry instead.
                hideLoading();
                if (netResponse.isSuccess()) {
                    // Only element 0 of the data array is read; its categories array fills the
                    // whole grid.
                    MiAppCategoryInfo result = netResponse.getData()[0];
                    CategoryAdapter adapter = new CategoryAdapter(result);
                    gridView.setAdapter(adapter);
                } else {
                    showRetry();
                }
            }
        };
        AppRequestManager.getAppCategories(context).execute(apiCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_category);
        showTitle();
        gridView = (GridView) findViewById(R.id.app_gridview);
        // The listener is set before any adapter exists. It fetches the adapter from the parent at
        // tap time, so it always sees the latest loaded grid.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
                CategoryInfo cateInfo = (CategoryInfo) adapter.getItem(position);
                // The extras use AppListActivity's own keys. That screen wraps the id in a
                // one-element array for its request and uses the name as its title.
                Intent intent = new Intent(getBaseContext(), AppListActivity.class);
                intent.putExtra(AppListActivity.EXTRA_CATEGORY_ID, cateInfo.getId());
                intent.putExtra(AppListActivity.EXTRA_CATEGORY_NAME, cateInfo.getName());
                startActivity(intent);
            }
        });

        showLoading();
        loadCategories();
    }

    /**
     * Backed by one MiAppCategoryInfo. The count and items come straight from its categories
     * array, so a grid position is an index into that array.
     */
    private final class CategoryAdapter extends BaseAdapter
    {
        private MiAppCategoryInfo appCategoryInfo;

        public CategoryAdapter(MiAppCategoryInfo appCategoryInfo) {
            this.appCategoryInfo = appCategoryInfo;
        }

        @Override
        public final int getCount() {
            return appCategoryInfo.getCategories().length;
        }

        @Override
        public final Object getItem(int position) {
            return appCategoryInfo.getCategories()[position];
        }

        @Override
        public final long getItemId(int position) {
            // Every item reports id 0, so the click handler relies on position rather than id.
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            CategoryInfo categoryInfo = (CategoryInfo) getItem(position);
            View view;
            ViewHolder holder;
            // The first use inflates a cell and caches its views in a ViewHolder stored as the
            // tag. Recycled cells reuse that holder and skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.app_category_item, null);
                holder.icon = (ImageView)view.findViewById(R.id.app_all_cateogry_item_icon);
                holder.name = (TextView)view.findViewById(R.id.app_all_cateogry_item_name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(categoryInfo.getName());
            // Runs on every bind, so a recycled cell's icon is reloaded with the banner for its
            // new position.
            ImageLoader.with(getBaseContext()).load(categoryInfo.getBanner()).into(holder.icon);
            return view;
        }

        final class ViewHolder {
            TextView name;
            ImageView icon;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only when focus is gained and no dialog exists yet, so the dialog appears once per
        // activity instance.
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new LoadingDialog(AppCategoryActivity.this);
            loadingDialog.show(getWindow().getDecorView());
        }
    }
}
