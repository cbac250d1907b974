/*
 * Singleton that parses the "cust_shop" preference into CustShopData items, caches them in data,
 * and reports them to one listener through a main-thread Handler. loadCustShopData parses only
 * while the cache is empty, and clearData empties it so the next load reads the preference again.
 * getCustShopData filters the cache by type, the image loaders build ImageViews for a tab's
 * pictures, and jumpTo opens a customisation's target.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home's tab customisations. Stand-in for the cloud: they are read from the setting
 * "cust_shop" (a JSON array of {@link CustShopData}) in the preferences file "cloud_config".
 */
public class RCCustomizeManager {
    private static final RCCustomizeManager INSTANCE = new RCCustomizeManager();

    public interface CustomizedDataLoadListener {
        void onDataLoaded(List<CustShopData> dataList);

        void onImageLoaded();
    }

    /**
     * Posting to the main looper means listener callbacks always run on the UI thread, and only
     * after the current call has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<CustShopData> data;
    private CustomizedDataLoadListener listener;

    public static RCCustomizeManager getInstance() {
        return INSTANCE;
    }

    public void setDataLoadListener(CustomizedDataLoadListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        data = null;
    }

    /** Loads the customisations once; the listener hears of them. */
    public void loadCustShopData() {
        if (data == null) {
            forceLoadCustShopData();
        }
    }

    public void forceLoadCustShopData() {
        String json = XMRCApplication.getInstance().getSharedPreferences("cloud_config", Context.MODE_PRIVATE)
                .getString("cust_shop", "[]");
        CustShopData[] items = null;
        try {
            items = new Gson().fromJson(json, CustShopData[].class);
        } catch (Exception e) {
            // a broken setting counts as none
        }
        // A missing setting reads as "[]" and a parse failure leaves items null; both end as an
        // empty list, never null, so loadCustShopData will not parse again until clearData.
        data = items == null ? new ArrayList<CustShopData>() : new ArrayList<>(Arrays.asList(items));
        final List<CustShopData> loaded = data;
        // The listener and the list are captured now, so replacing the listener or clearing data
        // before the post runs does not change what is delivered.
        final CustomizedDataLoadListener l = listener;
        if (l != null) {
            handler.post(() -> l.onDataLoaded(loaded));
        }
    }

    public List<CustShopData> getCustShopData(int type) {
        // Returns a new list of the matching items, empty before any load or when none has that
        // type.
        List<CustShopData> list = new ArrayList<>();
        if (data != null) {
            for (CustShopData d : data) {
                if (d.type == type) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    private List<List<ImageView>> loadTabImages(CustShopData data, int index, boolean pressed) {
        List<List<ImageView>> result = new ArrayList<>();
        // Builds index + 1 lists and fills only the one at index, e.g. index 2 gives [[], [],
        // views].
        for (int k = 0; k <= index; k++) {
            result.add(new ArrayList<ImageView>());
        }
        Context ctx = XMRCApplication.getInstance();
        if (data.imageList != null) {
            for (CustShopData.TabImage image : data.imageList) {
                ImageView view = new ImageView(ctx);
                // ImageLoader is given the pressed or the normal URL, chosen by the flag.
                ImageLoader.with(ctx).load(pressed ? image.pressed : image.normal).into(view);
                result.get(index).add(view);
            }
        }
        if (listener != null) {
            // onImageLoaded is posted once per call, whether or not any images were found; the
            // listener is checked again because it may be replaced or removed before the post
            // runs.
            handler.post(() -> {
                if (listener != null) {
                    listener.onImageLoaded();
                }
            });
        }
        return result;
    }

    public List<List<ImageView>> loadCustTabNormalImages(CustShopData data, int index) {
        return loadTabImages(data, index, false);
    }

    public List<List<ImageView>> loadCustTabPressedImages(CustShopData data, int index) {
        return loadTabImages(data, index, true);
    }

    /** Opens a customisation's target: a web page in the in-app browser, or a link. */
    public void jumpTo(Context context, String action, String url, boolean newTask, String from) {
        Intent intent;
        // URLs starting with http open in WebViewActivity, named by class; anything else becomes
        // an ACTION_VIEW link, with action used when url is null.
        if (url != null && url.startsWith("http")) {
            intent = new Intent().setClassName(context, "com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity")
                    .putExtra("web_url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url != null ? url : action));
        }
        intent.putExtra("jump_from", from);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added then even when newTask is false.
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // nothing on the phone opens this target
        }
    }
}
