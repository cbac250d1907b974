/*
 * Holds the process-wide application instance and tracks whether any activity is started. A
 * lifecycle callback counts starts and stops in an atomic counter and tells AppStateHelper when
 * the app comes to the foreground or goes to the background, while keepAlive can hold the app in
 * the foreground state. onCreate also sets up AppStateHelper in the main process only and creates
 * the VoiceControlManager singleton. onTrimMemory clears an image cache.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.squareup.picasso.mishop.MishopLruCache;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceControlManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

//这里是app启动的时候
public class XMRCApplication extends Application {
    public static final String TAG = "XMRCApplication";

    /**
     * Assigned first thing in onCreate, so getInstance returns null before then.
     */
    private static XMRCApplication instance;
    //计数，有多少个页面正在被use，当等于0时，就表示现在app处于背景
    private AtomicInteger activityCount;
    /**
     * When true, hasActiveUsers stays true and onBackground is withheld even with no started
     * activities.
     */
    public AtomicBoolean keepAlive;

    public static XMRCApplication getInstance() {
        return instance;
    }

    // 判断是否是主进程
    private boolean isMainProcess(Context context) {
        // True only when a running process has this pid and a name equal to the package name. A
        // secondary process named like package:remote does not match, and a missing manager or
        // process list yields false.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        if (manager != null) {
            String packageName = getPackageName();
            if (manager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                    if (info.pid == pid && packageName.equals(info.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isKeepAlive() {
        return keepAlive.get();
    }

    private void setKeepAlive() {
        keepAlive.set(true);
    }

    //处理 多dex 的情况
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed in attachBaseContext so that secondary dex files can be loaded before onCreate
        // runs.
        MultiDex.install(this);
    }

    public final boolean hasActiveUsers() {
        return activityCount.get() > 0 || keepAlive.get();
    }

    @Override
    public void onCreate() {
        // The static instance and both counters are set before super.onCreate, so code reached
        // from there can use getInstance and hasActiveUsers.
        instance = this;
        activityCount = new AtomicInteger(0);
        keepAlive = new AtomicBoolean(false);
        super.onCreate();

        // AppStateHelper is set up only in the main process, while VoiceControlManager is created
        // in every process.
        if (isMainProcess(this)) {
            AppStateHelper.init();
        }
        VoiceControlManager.getInstance();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public final void onActivityStarted(Activity activity) {
                // Right after an increment from zero or more, the count is at least 1, so
                // onForeground runs on every start, including each move from one activity to
                // another.
                int count = activityCount.incrementAndGet();
                LogUtil.debug(TAG, "onActivityCreated activities count: " + count);

                if (count > 0 || keepAlive.get()) {
                    AppStateHelper.onForeground(XMRCApplication.getInstance());
                }
            }

            @Override
            public final void onActivityResumed(Activity activity) {

            }

            @Override
            public final void onActivityPaused(Activity activity) {

            }

            @Override
            public final void onActivityStopped(Activity activity) {
                //处于runtime状态的页面
                int count = activityCount.decrementAndGet();
                // A new activity is started before the old one is stopped, so switching screens
                // goes 1, 2, 1 and never reaches 0; only leaving the last activity does.
                LogUtil.debug(TAG, "onActivityStopped activities count: " + count);
                //如果已经不在runtime状态，则说明app处于背景下
                if (count == 0 && !keepAlive.get()) {
                    AppStateHelper.onBackground(XMRCApplication.getInstance());
                }
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public final void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            // The cache is cleared only when it is enabled and AppStateHelper is initialized,
            // which happens in the main process. Any exception is swallowed, so a failure here
            // does not propagate out of onTrimMemory.
            if (AppConfig.isCacheEnabled() && AppStateHelper.isInitialized()) {
                MishopLruCache.getInstance().clear();
            }
        } catch (Exception ignored) {
        }
    }
}
