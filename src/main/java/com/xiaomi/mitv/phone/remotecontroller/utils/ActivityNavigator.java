/*
 * Static helpers that build intents for the app's screens, plus a few view utilities. Every start
 * method funnels into startForResult, where the request code chooses between a plain start and a
 * start for a result. The sign-in and browser screens are named by class-name strings rather than
 * classes. The remaining helpers measure the status bar and turn a drawable into a bitmap.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

/**
 * Starting the app's screens, and a few screen helpers.
 */
public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    /** Starts a screen with the bundle as extras; for a result when requestCode is 0 or more. */
    public static void startForResult(int requestCode, Activity activity, Class<?> cls, android.os.Bundle extras) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // For example, -1 starts without a result, while 0 still asks for one.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * startActivity, start and launch are aliases that follow the same requestCode rule.
     */
    public static void startActivity(int requestCode, Activity activity, Class<?> cls, android.os.Bundle extras) {
        startForResult(requestCode, activity, cls, extras);
    }

    public static void start(int requestCode, Activity activity, Class<?> cls, android.os.Bundle extras) {
        startForResult(requestCode, activity, cls, extras);
    }

    public static void launch(int requestCode, Activity activity, Class<?> cls, android.os.Bundle extras) {
        startForResult(requestCode, activity, cls, extras);
    }

    /** Opens the sign-in screen for a result. */
    public static void requestLogin(int requestCode, Activity activity) {
        // The screen is resolved by class name within this app's package, so a wrong name fails
        // only at run time.
        activity.startActivityForResult(new Intent().setClassName(activity,
                "com.evlerio.phone.remotecontroller.wxapi.WXEntryActivity"), requestCode);
    }

    /** Opens the sign-in screen, which reports its result (bundle "booleanResult") through response. */
    public static void startLogin(Activity activity, com.xiaomi.mitv.phone.remotecontroller.user.MiResponse response) {
        // Started without a result; the Parcelable MiResponse extra is how the outcome comes back.
        activity.startActivity(new Intent().setClassName(activity,
                "com.evlerio.phone.remotecontroller.wxapi.WXEntryActivity").putExtra("accountManagerResponse", response));
    }

    /** Opens the help page (setting "help_url") in the in-app browser. */
    public static void openHelp(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity,
                "com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity")
                .putExtra("web_url", AppConfig.prefs(activity).getString("help_url", "about:blank")));
    }

    /**
     * showHelp, open and openDeviceSetup all open the same help page.
     */
    public static void showHelp(Activity activity) {
        openHelp(activity);
    }

    public static void open(Activity activity) {
        openHelp(activity);
    }

    public static void openDeviceSetup(Activity activity) {
        openHelp(activity);
    }

    /** Shows the id of the IR code set in use. */
    public static void showId(String codeId) {
        // Uses the application context, so no activity is needed.
        Toast.makeText(XMRCApplication.getInstance(), "CODE ID : " + codeId, Toast.LENGTH_SHORT).show();
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Looks up the platform dimen by name; an id of 0 means it is absent, and the reported
        // height is then 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, so changing the result changes the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables such as colors, so taking the max with 1 keeps the
        // bitmap at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these bounds after this call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
