/*
 * Lets the user pick filter tags for a video category and returns the chosen tag ids. The caller
 * supplies the category name, the filter groups and the ids already chosen. initFilters builds one
 * titled AdapterViewContainer per group, each backed by a FilterAdapter that lays out its tags
 * four per row with an 'all' tag in front. Taps toggle a tag's selected state and add or remove
 * its id in the shared selectedIds list. The overridden finish returns selectedIds with RESULT_OK,
 * and the confirm button simply calls finish.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.assistant.request.model.TagInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoFilterInfo;
import com.xiaomi.mitv.phone.assistant.ui.widget.AdapterViewContainer;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valdezo.valdezo.R;

/**
 *
 * 筛选类型时的activity
 */
public class VideoCategoryFilterActivity extends BaseActivity {
    public static final String EXTRA_CATEGORY_FILTER = "category_filter";

    public static final String EXTRA_CATEGORY_NAME = "category_name";

    public static final String EXTRA_CATEGORY_FILTER_ID = "category_filter_id";

    /**
     * Id of the synthetic 'all' tag; it is negative, so updateSelection never stores it in
     * selectedIds, which only takes ids of zero or more.
     */
    private static final int ALL_FILTER_ID = -1;

    /**
     * Shared by every filter group on the screen, so ids from different groups sit in one flat
     * list.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    private TagInfo allTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_category_filte);
        initFilters();
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putIntegerArrayListExtra(EXTRA_CATEGORY_FILTER_ID, selectedIds);
        setResult(RESULT_OK, result);
        super.finish();
    }

    private void initFilters() {
        setTitle(getIntent().getStringExtra(EXTRA_CATEGORY_NAME));
        // The caller must supply this extra; addAll throws on a null list.
        ArrayList<Integer> filterIds = getIntent().getIntegerArrayListExtra(EXTRA_CATEGORY_FILTER_ID);
        selectedIds.addAll(filterIds);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        List<VideoFilterInfo> filterList = (List<VideoFilterInfo>) getIntent().getSerializableExtra(EXTRA_CATEGORY_FILTER);

        // With no filter groups nothing is built, and the confirm button gets no listener.
        if (filterList != null && filterList.size() != 0) {
            final String all = getString(R.string.video_filter_all);
            // One TagInfo is made, and that same instance is put at the front of every group.
            allTag = new TagInfo(Integer.valueOf(ALL_FILTER_ID), all);

            for (int j = 0; j < filterList.size(); j++) {
                //过滤组控件
                AdapterViewContainer avc = new AdapterViewContainer(this);
                avc.setTitle(filterList.get(j).getName());

                FilterAdapter adapter = new FilterAdapter(this);
                // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
                // cannot take the insertion at index 0.
                List<TagInfo> tagList = new ArrayList<TagInfo>(Arrays.asList(filterList.get(j).getTag()));
                tagList.add(0, allTag);

                adapter.setData(tagList);

                avc.setAdapter(adapter);

                container.addView(avc, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            }

            findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
    }

    private final class FilterAdapter extends BaseListAdapter<TagInfo>  {

        private View selectedView;

        public FilterAdapter(Context context) {
            super(context);
        }

        // Each row holds four tags.
        @Override
        public int getCount() {
            // Rounds up: e.g. 9 tags plus 'all' make 10 items, and (10 + 3) / 4 gives 3 rows.
            return (super.getCount() + 3) / 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            LinearLayout ll = null;
            if (view == null) {
                view = ll = new LinearLayout(this.getContext());
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // Width 0 with weight 1 splits the row into equal columns, so every cell has the
                // same width whatever its text.
                LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                int margin15 = (int) this.getContext().getResources().getDimension(R.dimen.margin_15);
                wlp.setMargins(margin15, margin15, margin15, margin15);
                // j is the index of this row's first tag in the adapter data.
                int j = position * 4;
                TextView textList;
                int c;
                // A full row needs items j to j+3; otherwise only the remainder fits, e.g. 10
                // items, row 2: j is 8, 11 is not below 10, so c is 10 - 8 = 2.
                if (j + 3 < this.getData().size()) {
                    c = 4;
                } else {
                    c = this.getData().size() - j;
                }

                //实际上每一个filter项就是一个textview，通过一个index（j）对其进行控制
                for (int i = 0; i < c; i++, j++) {
                    textList = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.video_filter_btn_item, null);
                    TagInfo tagInfo = this.getData().get(j);
                    textList.setText(tagInfo.getName());
                    // The tag id is stored as the view's tag, and updateSelection reads it back as
                    // an Integer.
                    textList.setTag(tagInfo.getId());
                    ll.addView(textList, i, wlp);
                    //点击处理
                    textList.setOnClickListener(new FilterClickListener());
                    // Cells whose id is already chosen start selected, and so does the 'all' cell;
                    // each call first clears the cell highlighted before it in this group, and
                    // clearing a cell with a non-negative id also removes that id from
                    // selectedIds.
                    if (selectedIds.contains(tagInfo.getId()) || tagInfo.getId() == ALL_FILTER_ID) {
                        selectView(textList);
                    }
                }

                // A short last row is padded with invisible cells up to four, so its visible cells
                // keep the width they have in full rows; INVISIBLE, unlike GONE, still takes its
                // share of the row.
                if (c < 4) {
                    for ( ; c < 4; c++) {
                        textList = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.video_filter_btn_item, null);

                        textList.setText(this.getData().get(0).getName());
                        textList.setVisibility(View.INVISIBLE);

                        ll.addView(textList, c, wlp);
                    }
                }
            } else {
                ll = (LinearLayout) view;
            }
            return ll;
        }

        private final class FilterClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                selectView(v);
            }
        }

        /**
         * 每点击一次时，在视图上响应的表示及重新进行数据输入
         *
         * @param view - the view to select.
         */
        private void selectView(View view) {
            // Only one view per adapter is tracked as selected, so picking a cell first clears the
            // previous one and drops its id.
            if (selectedView != null) {
                selectedView.setSelected(false);
                updateSelection();
            }
            selectedView = view;
            // The toggle runs after the clear, so tapping the cell that is already highlighted
            // clears it and then selects it again, and it stays selected.
            selectedView.setSelected(!selectedView.isSelected());
            updateSelection();
        }

        private void updateSelection() {
            if (selectedView.isSelected()) {
                Integer value = (Integer) selectedView.getTag();
                // Negative ids, as on the 'all' tag, are never stored, and an id already present
                // is not added twice.
                if (value != null && value.intValue() >= 0 && !selectedIds.contains(value)) {
                    selectedIds.add(value);
                }
            } else {
                Integer value = (Integer) selectedView.getTag();
                if (value != null && value.intValue() >= 0) {
                    // value is an Integer, so this calls remove(Object) and deletes that id, not
                    // the element at that index.
                    selectedIds.remove(value);
                }
            }
        }


    }
}
