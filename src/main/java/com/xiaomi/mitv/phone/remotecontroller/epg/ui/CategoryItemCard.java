/*
 * Card showing one EPG category's name and icon. The icon is the all-channels drawable when the
 * category id is empty. Otherwise it is a bundled drawable when the category name is a key of
 * ICON_MAP, or else the category's idle_logo loaded through ImageLoader.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.HashMap;

import valdezo.valdezo.R;

public class CategoryItemCard extends RelativeLayout {

    /**
     * Keys must equal category.name exactly; a name not listed falls through to the remote logo.
     */
    private static HashMap<String, Integer> ICON_MAP = new HashMap<String, Integer>();

    static {
        ICON_MAP.put("电视剧", R.drawable.btn_epg_tv);
        ICON_MAP.put("综艺", R.drawable.btn_epg_variety);
        ICON_MAP.put("体育", R.drawable.btn_epg_sports);
        ICON_MAP.put("电影", R.drawable.btn_epg_movie);
        ICON_MAP.put("少儿", R.drawable.btn_epg_child);
        ICON_MAP.put("新闻", R.drawable.btn_epg_news);
        ICON_MAP.put("生活", R.drawable.btn_epg_life);
    }

    private TextView titleView;
    private ImageView iconView;

    public CategoryItemCard(Context context) {
        super(context);
    }

    public CategoryItemCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryItemCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        iconView = (ImageView) findViewById(R.id.icon);
    }

    public void setData(Config.Category category) {
        if (TextUtils.isEmpty(category._id)) {
            // If the category id is empty, then it is "All channels"
            iconView.setImageResource(R.drawable.btn_epg_allch);
        } else {
            Integer resId = ICON_MAP.get(category.name);
            if (resId != null) {
                iconView.setImageResource(resId);
            } else {
                // With no mapped icon and no logo, the image view keeps whatever it showed before.
                if (!TextUtils.isEmpty(category.idle_logo)) {
                    ImageLoader.with(getContext()).load(category.idle_logo).into(iconView);
                }
            }
        }

        titleView.setText(category.name);
    }
}
