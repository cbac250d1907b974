package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hzy.tvmao.KookongSDK;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.phone.assistant.activity.VideoLocalActivity;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdManager;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.model.RCCustomizeManager;
import com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity.ApkDownloader;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity.DynamicsFrameworkActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity.SwipeRefreshDFActivity2;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.stats.PositionEvent;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGFavoriteProgramActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGSearchActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.HashMap;

public abstract class BaseCardView extends RelativeLayout {
    private static final String TAG = "BaseCardView";
    protected DisplayItem displayItem;

    /**
     * These sizes are static, so all card instances share them. The value -1 in defaultTextSize
     * marks them as not yet set.
     */
    protected static float fontScale;
    protected static int defaultTextSize = -1;
    protected static int titleTextSize = -1;

    public BaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the first card constructed fills in the shared sizes and reads fontScale from the
        // current configuration. Later constructors skip this block, so fontScale keeps that first
        // value for as long as the class stays loaded.
        if (defaultTextSize == -1) {
            defaultTextSize = 18;
            titleTextSize = 30;
            fontScale = getResources().getConfiguration().fontScale;
        }
    }


    private static HashMap<String, String> stringCache = new HashMap<String, String>();

    /**
     * Builds an intent from item.target and returns null when item is null. The literal
     * "ACTION_VIEW" maps to the Intent.ACTION_VIEW constant, and any other non-empty text is used
     * verbatim as the action. With no target or no action, the result falls back to ACTION_VIEW.
     * The steps match the building half of launchIntentTarget.
     */
    private static Intent buildIntent(DisplayItem item) {
        Intent intent = null;
        if (item == null) {
            return intent;
        }
        if (item.target != null && !TextUtils.isEmpty(item.target.params.android_action())) {
            if ("ACTION_VIEW".equals(item.target.params.android_action())) {
                intent = new Intent(Intent.ACTION_VIEW);
            } else {
                intent = new Intent(item.target.params.android_action());
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        // setPackage limits resolution to that package. When an activity name is also given,
        // setClassName makes the intent explicit.
        if (item.target != null && item.target.params != null && !TextUtils.isEmpty(item.target.params.android_component())) {
            intent.setPackage(item.target.params.android_component());
            if (!TextUtils.isEmpty(item.target.params.android_activty())) {
                intent.setClassName(item.target.params.android_component(), item.target.params.android_activty());
            }
        }
        if (item.target != null && "intent".equals(item.target.entity)) {
            // Intent.setData clears any type and setType clears any data, so only one of them is
            // applied. If both url and mime are non-empty, this condition is false and neither is
            // set. For example, url "a" with mime "b" leaves data and type both unset.
            if (TextUtils.isEmpty(item.target.url) || TextUtils.isEmpty(item.target.params.android_mime())) {
                if (!TextUtils.isEmpty(item.target.url)) {
                    intent.setData(Uri.parse(item.target.url));
                    LogUtil.d(TAG, " intent.setData: " + Uri.parse(item.target.url));
                } else if (!TextUtils.isEmpty(item.target.params.android_mime())) {
                    intent.setType(item.target.params.android_mime());
                    LogUtil.d(TAG, " intent.android_mime: " + item.target.params.android_mime());
                }
            }
        }
        LogUtil.d(TAG, " intent.setData getData: " + intent.getData());
        LogUtil.d(TAG, " intent.setData getData2: " + intent.getData());
        // setFlags replaces every existing flag with FLAG_ACTIVITY_NEW_TASK rather than adding it.
        if (item.target != null && item.target.params != null && item.target.params.new_task()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Returns a new ARGB_8888 bitmap that is transparent except for a filled rounded rectangle in
     * the given color. round is the corner radius in pixels and is used for both the x and y
     * radii.
     */
    private static Bitmap createRoundedColorBitmap(int color, int width, int height, float round) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, round, round, paint);
        return bitmap;
    }

    /**
     * Paints an opaque rounded-rectangle mask first, then draws the source with SRC_IN. Source
     * pixels survive only where the mask is opaque, so the corners outside the radius become
     * transparent.
     */
    private static Bitmap roundCornersWithBackground(Bitmap sourceBitmap,
                                                     float roundPixelSize) {

        Bitmap output = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sourceBitmap.getWidth(),
                sourceBitmap.getHeight());
        final RectF rectF = new RectF(rect);

        Rect bottomRECT = new Rect(0, sourceBitmap.getHeight(), sourceBitmap.getWidth(), sourceBitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPixelSize, roundPixelSize, paint);
        canvas.drawRect(bottomRECT, paint);

        // Keep only the source pixels that fall inside the rounded mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, rect, rect, paint);
        // The output is always a fresh bitmap, so the source is recycled here. Callers must not
        // draw or read sourceBitmap after this call.
        if (sourceBitmap != output) {
            sourceBitmap.recycle();
        }
        return output;
    }

    /**
     * Keeps at most the first 60 characters. A 75-character string returns characters 0 to 59, a
     * shorter string is returned unchanged, and null stays null.
     */
    private static String truncateString(String str) {
        try {
            if (str != null) {
                if (str.length() > 60) {
                    str = str.substring(0, 60);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private static void doNothing() {
    }

    /**
     * Routes a card tap. The position is tracked before anything else, so every click with a
     * position is counted even when no screen opens. entity takes precedence, action is consulted
     * only when entity is null, and the final else covers a missing target.
     */
    public static void handleItemClick(Context context, final DisplayItem item) {
        LogUtil.d(TAG, "position: " + item.position);
        if(item!=null && item.position!=null){
            PositionEvent event = new PositionEvent();
            event.position = item.position;
            EventTracker.instance.track(event);
        }

        if (item.target != null && item.target.entity != null) {
            if ("inside".equals(item.target.entity)) {
                openInsideTarget(context, item);
            } else if ("webview".equals(item.target.entity)) {
                openWebViewTarget(context, item);
            } else if ("intent".equals(item.target.entity)) {
                launchIntentTarget(context, item);
            } else if ("pvideo".equals(item.target.entity) || "app_upgrade".equals(item.target.entity) || "pvideo_play".equals(item.target.entity)||
                    "people".equals(item.target.entity)) {
            } else if ("svideo".equals(item.target.entity) || "album_collection".equals(item.target.entity) || "album".equals(item.target.entity)) {
                item.type = "album";
            } else if ("search".equals(item.target.entity) || "search_result".equals(item.target.entity)) {
                item.type = "search";
            } else if ("download".equals(item.target.entity)) {
                downloadTarget(context, item);
            } else if ("browser_diversion".equals(item.target.entity)) {

            } else if ("local_video".equals(item.target.entity) || "local_offline_video".equals(item.target.entity)) {
                context.startActivity(new Intent(context, VideoLocalActivity.class));
            } else if ("local_dir_video".equals(item.target.entity)) {

            } else if ("play".equals(item.target.entity)) {

            } else if ("url_play".equals(item.target.entity)) {

            } else if ("dlna_dir".equals(item.target.entity) || "dlna_dir_video".equals(item.target.entity) || "http_video".equals(item.target.entity)) {

            } else if ("normal".equals(item.target.entity)) {
                LogUtil.trace();
            } else {
                launchIntentTarget(context, item);
            }
        } else if (item.target != null && item.target.action != null) {
            // The shop url and detail actions need a non-empty url, otherwise nothing happens. The
            // shop main action passes its url as it is, even when empty. The two jumpTo calls
            // differ in the boolean and source arguments ("epg_carousel" versus "").
            if (item.target.action.equalsIgnoreCase("mi_shop_url") || item.target.action.equalsIgnoreCase("mi_shop_detail")) {
                if (!TextUtils.isEmpty(item.target.url)) {
                    RCCustomizeManager.getInstance().jumpTo(context, item.target.action, item.target.url, false, "epg_carousel");
                }
            } else if (item.target.action.equalsIgnoreCase("mi_shop_main")) {
                RCCustomizeManager.getInstance().jumpTo(context, item.target.action, item.target.url, true, "");
            } else if (item.type != null && item.type.equals("ad_data")) {
                LogUtil.trace();
                AdInfo adInfo = AdManager.getInstance().adInfo;
                if (adInfo != null) {
                    AdManager.getInstance();
                    AdManager.handleAdClick(adInfo);
                }
            }
        } else {
            // With no target, or a target that has neither entity nor action, the item is marked
            // as an album.
            item.type = "album";
            if (item.target != null && TextUtils.isEmpty(item.target.url) && TextUtils.isEmpty(item.id)) {
                LogUtil.trace();
            }
        }

    }

    /**
     * Converts 10 dp to pixels using the horizontal dpi over the 160 dpi baseline, rounded. For
     * example, an xdpi of 320 gives 2.0, so the result is 20; an xdpi of 240 gives 15.
     */
    private int getDpToPxScale() {
        float px_dpi = this.getContext().getResources().getDisplayMetrics().xdpi;
        float px_dpi_dpi = px_dpi / 160f;
        return Math.round(10 * px_dpi_dpi);
    }

    /**
     * Opens an in-app screen named by params.goto_activity. The name is trimmed, so " program "
     * still matches. Unknown names, a null name or null params open nothing.
     */
    private static void openInsideTarget(Context context, final DisplayItem item) {
        if (item != null && item.target != null && item.target.params != null) {
            String gotoActivity = item.target.params.goto_activity();
            if (gotoActivity != null) {
                String goto_page = gotoActivity.trim();
                // Both dynamic-page branches pass their id under the extra "id". This branch uses
                // DynamicsFrameworkActivity with dynamic_id, and the dynamic_page branch uses
                // SwipeRefreshDFActivity2 with dynamic_page_id.
                if (goto_page.equals("dynamic")) {
                    Intent intent = new Intent(context, DynamicsFrameworkActivity.class);
                    intent.putExtra("id", item.target.params.dynamic_id());
                    context.startActivity(intent);
                } else if (goto_page.equals("program")) {
                    String id = item.target.params.program_id();
                    String poster = item.target.params.program_poster();
                    String name = item.target.params.program_name();
                    int eventId = item.target.params.event_id();
                    long startTime = item.target.params.program_start_time();
                    String channelNumber = item.target.params.channel_number();
                    String channelName = item.target.params.channel_name();
                    LogUtil.d(TAG, "programId : " + id
                            + "\nprogramPoster : " + poster
                            + "\nprogramName : " + name
                            + "\nchannelNumber : " + channelNumber
                            + "\nchannelName : " + channelName
                            + "\n");
                    if (id != null) {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.putExtra("PROGRAM_ID", id);
                        intent1.putExtra("PROGRAM_NAME", name);
                        intent1.putExtra("PROGRAM_POSTER", poster);
                        // A non-empty channel number goes through KookongSDK.decodeChannelNum. An
                        // empty or null value is passed on unchanged under the same key.
                        if(!TextUtils.isEmpty(channelNumber)){
                            intent1.putExtra("CHANNEL_NUMBER", KookongSDK.decodeChannelNum(channelNumber));
                        }else{
                            intent1.putExtra("CHANNEL_NUMBER", channelNumber);
                        }
                        intent1.putExtra("CHANNEL_NAME", channelName);
                        intent1.putExtra("START_TIME", startTime);
                        intent1.putExtra("EVENT_ID", eventId);
                        intent1.setData(Uri.parse("mirc://details/program"));
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                } else if (goto_page.equals("search")) {
                    Intent intent2 = new Intent(context, EPGSearchActivity.class);
                    context.startActivity(intent2);
                } else if (goto_page.equals("category")) {

                    String categoryId = item.target.params.category_id();
                    String categoryName = item.target.params.category_name();
                    LogUtil.d(TAG, "categoryId: " +
                                    categoryId +
                                    " categoryName: " +
                                    categoryName +
                                    " item.title: " +
                                    item.title +
                                    " item.sub_title: " +
                                    item.sub_title
                    );
                    if (categoryId != null && !categoryId.trim().equals("")) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        String categoryGre = item.target.params.category_gre();
                        Config.Category cate = new Config.Category(categoryId,
                                categoryName,
                                categoryGre,
                                null,
                                null);
                        intent2.putExtra("mode", "category");
                        intent2.putExtra("category", cate);
                        intent2.setData(Uri.parse("mirc://category/eventlist"));
                        context.startActivity(intent2);
                    } else {
                        Intent intent = new Intent(context, EPGChannelActivity_v53.class);
                        intent.putExtra("default_tab", 0);
                        intent.putExtra("from", "homepage_webview");
                        context.startActivity(intent);
                    }
                } else if (goto_page.equals("channel")) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra("channel_id", item.target.params.channel_id());
                    intent2.putExtra("channel_code", item.target.params.channel_code());
                    intent2.putExtra("channel_name", item.target.params.channel_name());
                    intent2.putExtra("channel_poster", item.target.params.channel_poster());
                    String encodedChannelNumber = item.target.params.channel_number();
                    intent2.putExtra("channel_number", KookongSDK.decodeChannelNum(encodedChannelNumber));
                    intent2.setData(Uri.parse("mirc://channel/week"));
                    context.startActivity(intent2);
                } else if (goto_page.equals("hot")) {
                    // Uses the same event-list URI as the category branch but with mode "top" and
                    // no category extra.
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.putExtra("mode", "top");
                    intent2.setData(Uri.parse("mirc://category/eventlist"));
                    context.startActivity(intent2);
                } else if (goto_page.equals("dynamic_page")) {

                    Intent intent = new Intent(context, SwipeRefreshDFActivity2.class);
                    intent.putExtra("id", item.target.params.dynamic_page_id());
                    context.startActivity(intent);
                } else if (goto_page.equals("favorite_program")) {
                    Intent intent = new Intent(context, EPGFavoriteProgramActivity.class);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens target.url in WebViewActivity with has_mijsapi set to true. Nothing opens when the url
     * is null or when params.jump_to equals "mi_shop_sdk". Missing params or a missing jump_to
     * still opens the page.
     */
    private static void openWebViewTarget(Context context, DisplayItem item) {
        if (item != null && item.target != null) {
            String url = item.target.url;
            if (url != null && (item.target.params == null || item.target.params.jump_to() == null || !item.target.params.jump_to().equals("mi_shop_sdk"))) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("web_url", url);
                intent.putExtra("has_mijsapi", true);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Starts an ApkDownloader for target.url and does nothing when the url is null. A missing
     * title becomes "title", and the description is always " des".
     */
    private static void downloadTarget(Context mContext, final DisplayItem item) {
        if (item.target != null && item.target.url != null) {
            String title = item.title!=null? item.title: "title";
            ApkDownloader downloader = new ApkDownloader(mContext);
            String des = " des";
            downloader.download(item.target.url, title, des);
        }
    }

    /**
     * Builds the intent with the same rules as buildIntent and then checks that the target package
     * is installed. An installed package, or an intent with no package, is started directly. A
     * missing package leads to the install fallback, and the method returns without starting the
     * original intent.
     */
    private static void launchIntentTarget(Context context, DisplayItem item) {
        Intent intent = null;
        try {
            if (item != null) {
                if (item.target != null && !TextUtils.isEmpty(item.target.params.android_action())) {
                    if ("ACTION_VIEW".equals(item.target.params.android_action())) {
                        intent = new Intent(Intent.ACTION_VIEW);
                    } else {
                        intent = new Intent(item.target.params.android_action());
                    }
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                }
                if (item.target != null && item.target.params != null && !TextUtils.isEmpty(item.target.params.android_component())) {
                    intent.setPackage(item.target.params.android_component());
                    if (!TextUtils.isEmpty(item.target.params.android_activty())) {
                        intent.setClassName(item.target.params.android_component(), item.target.params.android_activty());
                    }
                }
                if (item.target != null && "intent".equals(item.target.entity)) {
                    if (TextUtils.isEmpty(item.target.url) || TextUtils.isEmpty(item.target.params.android_mime())) {
                        if (!TextUtils.isEmpty(item.target.url)) {
                            intent.setData(Uri.parse(item.target.url));
                            LogUtil.d(TAG, " intent.setData: " + Uri.parse(item.target.url));
                        } else if (!TextUtils.isEmpty(item.target.params.android_mime())) {
                            intent.setType(item.target.params.android_mime());
                            LogUtil.d(TAG, " intent.android_mime: " + item.target.params.android_mime());
                        }
                    }
                }
                LogUtil.d(TAG, " intent.setData getData: " + intent.getData());
                LogUtil.d(TAG, " intent.setData getData2: " + intent.getData());
                if (item.target != null && item.target.params != null && item.target.params.new_task()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }

            // getPackageInfo throws NameNotFoundException when the package is not installed, so
            // this call serves as the install check. Intents without a package skip it.
            if (!TextUtils.isEmpty(intent.getPackage())) {
                try {
                    context.getPackageManager().getPackageInfo(intent.getPackage(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // Target app is not installed: offer its APK or its app store page instead
                    if (item.target.params.apk_url() != null && !item.target.params.apk_url().trim().equals("")) {
                        ApkDownloader downloader = new ApkDownloader(context);
                        String title = item.title!=null ? item.title : "title";
                        String des = " des";
                        downloader.download(
                                item.target.params.apk_url(),
                                title,
                                des);
                    } else if (item.target.params.android_appstore() != null && !item.target.params.android_appstore().trim().equals("")) {
                        String appStoreUrl = item.target.params.android_appstore();
                        Intent intent1 = new Intent();
                        intent1.setClass(context, WebViewActivity.class);
                        intent1.putExtra("web_url", appStoreUrl);
                        context.startActivity(intent1);
                    }
                    return;
                }
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Returns an Integer of -1 instead of null for a missing tag, so callers can unbox the result
     * without a null check. Each call creates a new Integer, so compare results with equals rather
     * than ==.
     */
    @Override
    public Object getTag(int key) {
        Object k = super.getTag(key);
        if(k == null){
            return new Integer(-1);
        }
        return k;
    }

    /**
     * Holds a single ImageView. The field is package-private, so code in this package reads it
     * directly.
     */
    public static final class ImageHolder {
        ImageView imageView;

        public ImageHolder(ImageView imageView) {
            this.imageView = imageView;
        }
    }
}
