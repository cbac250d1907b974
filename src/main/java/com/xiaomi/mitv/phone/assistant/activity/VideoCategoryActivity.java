/*
 * Shows every video category passed in by the caller and opens a category's own list when its row
 * is tapped. onCreate sets up the list and hands the serialized category list from the EXTRA_DATA
 * extra to CategoryAdapter, so nothing is fetched here. Each row shows the category's name,
 * poster, icon and a run of its video names, and carries its VideoChannelInfo in a keyed view tag.
 * One shared click listener reads that tag and starts VideoCategoryListActivity with the category
 * id, name, origin label and filter data. A floating window is attached on the first window focus
 * and dismissed on destroy if still showing.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.request.model.VideoChannelInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.ui.popup.FloatingWindow;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImagePauseOnScrollListener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import valdezo.valdezo.R;

public class VideoCategoryActivity extends BaseActivity {

    public static final String EXTRA_DATA = "data";

    private ListViewEx listView;
    private CategoryAdapter adapter;
    private FloatingWindow loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_list);

        listView = (ListViewEx) findViewById(R.id.list);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new ImagePauseOnScrollListener());
        listView.setClipToPadding(false);

        setTitle(getString(R.string.video_all_category));

        adapter = new CategoryAdapter(this);
        listView.setAdapter(adapter);

        // The caller must put a serializable List of VideoChannelInfo under EXTRA_DATA; the cast
        // is unchecked, so a list of another element type only fails later, when getView reads an
        // item.
        List<VideoChannelInfo> data = (List<VideoChannelInfo>) getIntent().getSerializableExtra(EXTRA_DATA);
        adapter.setData(data);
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
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new FloatingWindow(this);
            loadingDialog.showAt(this.getWindow().getDecorView());
        }
    }

    /**
     * Repeats the list setup from onCreate without loading data; loadCategories supplies the data.
     */
    private void initList() {
        listView = (ListViewEx) findViewById(R.id.list);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new ImagePauseOnScrollListener());
        listView.setClipToPadding(false);

        setTitle(getString(R.string.video_all_category));

        adapter = new CategoryAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Reads the same EXTRA_DATA list that onCreate reads and replaces the adapter's data with it.
     */
    private void loadCategories() {
        List<VideoChannelInfo> data = (List<VideoChannelInfo>) getIntent().getSerializableExtra(EXTRA_DATA);
        adapter.setData(data);
    }

    public final class CategoryAdapter extends BaseListAdapter<VideoChannelInfo> {

        /**
         * One listener serves every row; the tapped category comes from the row's keyed tag, not
         * from a list position.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is the row's own view id, matching the setTag(id, item) call at the end
                // of getView; the plain tag of the same view holds the CategoryViewHolder, and the
                // two slots don't overwrite each other.
                final VideoChannelInfo topic = (VideoChannelInfo) v.getTag(v.getId());
                Intent intent = new Intent(VideoCategoryActivity.this.getBaseContext(), VideoCategoryListActivity.class);
                intent.putExtra("category_id", topic.getId());
                intent.putExtra("category_name", topic.getName());
                // Every launch from this adapter sends the same origin label, 'AllCategory'.
                intent.putExtra("category_from", "AllCategory");
                // Arrays.asList returns a serializable List, which lets the filter array travel as
                // a Serializable extra.
                intent.putExtra("category_filter",
                        (Serializable) Arrays.asList(topic.getFilter()));
                intent.putExtra("category_filter_extra", topic.getFilterCountInfo());
                VideoCategoryActivity.this.startActivity(intent);
            }
        };

        private Context context;

        public CategoryAdapter(Context context) {
           super(context);
            this.context = context;
        }

        /**
         * Inflates one row, caches its four child views in a holder, and stores the holder as the
         * row's plain tag so getView can reuse it when the row is recycled.
         */
        private CategoryViewHolder createViewHolder(Context context) {
            CategoryViewHolder viewHolder = new CategoryViewHolder();
            viewHolder.itemView = View.inflate(context, R.layout.video_channel_list_item, null);

            viewHolder.posterView = (ImageView) viewHolder.itemView.findViewById(R.id.channel_poster);
            viewHolder.iconView = (ImageView) viewHolder.itemView.findViewById(R.id.channel_icon);
            viewHolder.nameView = (TextView) viewHolder.itemView.findViewById(R.id.channel_name);
            viewHolder.videoListView = (TextView) viewHolder.itemView.findViewById(R.id.channel_video_list);

            viewHolder.itemView.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            CategoryViewHolder holder;
            // The click listener is attached only when a row is first built; recycled rows keep
            // it, and the keyed tag set below updates which item they report.
            if (view == null) {
                holder = createViewHolder(context);
                view = holder.itemView;

                holder.itemView.setOnClickListener(clickListener);
            } else {
                holder = (CategoryViewHolder) view.getTag();
            }

            VideoChannelInfo item = getItem(position);
            holder.nameView.setText(item.getName());

            StringBuilder sb = new StringBuilder();

            VideoDetailInfo[] videoList = item.getVideo();
            // Each name is followed by '、', the last one too; e.g. videos named A and B give
            // 'A、B、', and a null or empty video array gives an empty string.
            if (videoList != null && videoList.length > 0) {
                for (int i = 0; i < videoList.length; i++) {
                    sb.append(videoList[i].getName()).append("、");
                }
            }

            holder.videoListView.setText(sb.toString());

            // Each image shows its placeholder until the picture loads; the poster and the icon
            // use different placeholder drawables.
            ImageLoadConfig.ImageLoadRequest req = ImageLoader.with(getContext()).load(item.getPoster());
            req.placeholderResId = R.drawable.video_cover_loading;
            req.into(holder.posterView);

            req = ImageLoader.with(getContext()).load(item.getIcon());
            req.placeholderResId = R.drawable.cover_loading;
            req.into(holder.iconView);

            // Rewritten on every bind, so a recycled row reports the item it now shows when
            // tapped.
            holder.itemView.setTag(holder.itemView.getId(), item);

            return view;
        }

        /**
         * Holds one row's views, created once for each inflated row.
         */
        public final class CategoryViewHolder {

            public View itemView;

            public ImageView posterView;
            public ImageView iconView;
            public TextView nameView;
            public TextView videoListView;

        }
    }
}
