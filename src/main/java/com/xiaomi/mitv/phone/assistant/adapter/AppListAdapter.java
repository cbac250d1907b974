/*
 * Flattens categories into one rows list, which replaces the base adapter's count, item and view
 * lookup. App rows still go through the inherited bindApp. Each header is an Object array holding
 * the title, the "more" listener or null, and the running category index.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mitv.phone.assistant.request.model.AppInfo2;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

/**
 * The app store home's lists: per category a title row (with "more" when asked, which carries the
 * category's index as tag for its click listener) followed by the category's app rows.
 */
public class AppListAdapter extends AppAdapter {
    private final List<Object> rows = new ArrayList<Object>();
    private int categoryCount;

    public AppListAdapter(Context context) {
        super(context, true);
    }

    public void addCategory(ArrayList<MiAppInfo> list, String title, boolean showMore, View.OnClickListener moreListener) {
        // For example, a first category of 3 apps and a second of 2 give rows header 0, three
        // apps, header 1, two apps. That is a count of 7, with index 1 on the second header's tag.
        rows.add(new Object[]{title, showMore ? moreListener : null, categoryCount++});
        rows.addAll(list);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Separate view types keep recycled header views away from bindApp and app views away from
        // headers. Headers depend on this, since they skip the id check that bindApp makes.
        return rows.get(position) instanceof AppInfo2 ? 0 : 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof AppInfo2) {
            return bindApp((AppInfo2) row, view, parent);
        }
        Object[] header = (Object[]) row;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_list_category_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.app_category_title)).setText((String) header[0]);
        TextView more = (TextView) view.findViewById(R.id.app_category_more);
        more.setVisibility(header[1] != null ? View.VISIBLE : View.GONE);
        more.setTag(header[2]);
        // A null listener here also removes one left on a recycled header.
        more.setOnClickListener((View.OnClickListener) header[1]);
        return view;
    }
}
