/*
 * Each boolean switch is read from one private preferences file. Every getter passes its key and
 * default to flag, which returns the default while no application instance exists. setFlag writes
 * a switch back, and the next getter call sees the new value. Many getters are aliases of another
 * getter, so a single key drives several names. For IR, every send and transmit overload ends in
 * send(int, int[], boolean), which checks the pattern and the emitter before calling
 * ConsumerIrManager.transmit.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.ConsumerIrManager;
import android.view.WindowManager;

import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

/**
 * The app's feature flags. Each is a setting kept in the preferences file {@link #PREFS}, under
 * the flag's name, with the default given here.
 * The one instance is also the phone's IR sender (the IR blaster, through ConsumerIrManager),
 * under each name the callers use.
 */
public final class AppConfig {
    /**
     * Opened in private mode, so only this app reads and writes the flags.
     */
    public static final String PREFS = "app_config";

    /**
     * Only these three keys are public constants. The other keys are literals inside their
     * getters, so callers of setFlag must pass those strings themselves.
     */
    public static final String SHOP_ENABLED = "shop_enabled";
    public static final String STATISTICS_ENABLED = "statistics_enabled";
    public static final String CACHE_ENABLED = "cache_enabled";

    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The context returns the same preferences object for the same name, so all callers share one
     * view of the flags.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setFlag(Context context, String name, boolean value) {
        // apply writes to disk in the background, but the in-memory values change at once, so the
        // next getter already returns the new value.
        prefs(context).edit().putBoolean(name, value).apply();
    }

    /**
     * Before the application exists the default is returned: for example, isAdAllowed gives false
     * and isShopEnabled gives true.
     */
    private static boolean flag(String name, boolean def) {
        XMRCApplication app = XMRCApplication.getInstance();
        return app == null ? def : prefs(app).getBoolean(name, def);
    }

    /** The tab home with the EPG, store and TV tabs; off gives the single global home page. */
    public static boolean isShopEnabled() {
        return flag(SHOP_ENABLED, true);
    }

    public static boolean isStatisticsEnabled() {
        return flag(STATISTICS_ENABLED, true);
    }

    public static boolean isCacheEnabled() {
        return flag(CACHE_ENABLED, true);
    }

    public static boolean isEpgEnabled() {
        return flag("epg_enabled", true);
    }

    public static boolean isMitvEnabled() {
        return flag("mitv_enabled", true);
    }

    public static boolean isRcPushEnabled() {
        return flag("rc_push_enabled", true);
    }

    /**
     * Defaults to false, like ad_allowed, guide_disabled and wechat_login_enabled; every other
     * flag defaults to true.
     */
    public static boolean isPrivacySwitchHidden() {
        return flag("privacy_switch_hidden", false);
    }

    public static boolean isAddDeviceEnabled() {
        return flag("add_device_enabled", true);
    }

    public static boolean isDeviceListMode() {
        return flag("device_list_mode", true);
    }

    public static boolean isGuideDisabled() {
        return flag("guide_disabled", false);
    }

    public static boolean isShareEnabled() {
        return flag("share_enabled", true);
    }

    public static boolean isShareRcEnabled() {
        return flag("share_rc_enabled", true);
    }

    public static boolean isTvSupported() {
        return flag("tv_supported", true);
    }

    public static boolean isBoxSupported() {
        return flag("box_supported", true);
    }

    public static boolean isAdAllowed() {
        return flag("ad_allowed", false);
    }

    /**
     * Reads the same key as isAdAllowed, so the two always agree.
     */
    public static boolean isAdSupported() {
        return isAdAllowed();
    }

    public static boolean isAssistantEnabled() {
        return flag("assistant_enabled", true);
    }

    /**
     * Alias of isAssistantEnabled; there is no separate key for syncing.
     */
    public static boolean shouldSyncAssistant() {
        return isAssistantEnabled();
    }

    public static boolean isBackButtonEnabled() {
        return flag("back_button_enabled", true);
    }

    public static boolean isChannelChangeSupported() {
        return flag("channel_change_enabled", true);
    }

    /**
     * This alias and isChangeChannelEnabled both read channel_change_enabled through
     * isChannelChangeSupported.
     */
    public static boolean isChannelChangeEnabled() {
        return isChannelChangeSupported();
    }

    public static boolean isChangeChannelEnabled() {
        return isChannelChangeSupported();
    }

    public static boolean isChinaVersion() {
        return flag("china_version", true);
    }

    public static boolean isFeatureEnabled() {
        return flag("feature_enabled", true);
    }

    public static boolean isHelpEnabled() {
        return flag("help_enabled", true);
    }

    public static boolean isIrMatchSupported() {
        return flag("ir_match_supported", true);
    }

    public static boolean isLineupIndexEnabled() {
        return flag("lineup_index_enabled", true);
    }

    public static boolean isMatchTreeEnabled() {
        return flag("match_tree_enabled", true);
    }

    public static boolean isScreenShotSubmitEnabled() {
        return flag("screenshot_submit_enabled", true);
    }

    public static boolean isStbEnabled() {
        return flag("stb_enabled", true);
    }

    /**
     * Follows stb_enabled; visibility has no key of its own.
     */
    public static boolean isStbButtonVisible() {
        return isStbEnabled();
    }

    public static boolean isStbListEnabled() {
        return flag("stb_list_enabled", true);
    }

    public static boolean isVoiceEnabled() {
        return flag("voice_enabled", true);
    }

    public static boolean isWechatLoginEnabled() {
        return flag("wechat_login_enabled", false);
    }

    /** Whether the activity's window draws under a translucent status bar. */
    public static boolean isTranslucentStatusBar(Activity activity) {
        // Checks the window's flags at the moment of the call, so it reflects any flag set before
        // it.
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /** With the phone-state permission granted, the cloud config is fetched again. */
    public static void onPhoneStatePermitted() {
        // Forced, so the done broadcast and the registered config callbacks fire again even when
        // the config was already loaded.
        ConfigLoader.getInstance().refresh(true, null);
    }

    public static EpgManager getEpgManager() {
        // Both EPG accessors return the EpgDataManager singleton, typed as EpgManager.
        return EpgDataManager.getInstance();
    }

    public static EpgManager getEpgDataManager() {
        return getEpgManager();
    }

    /** The lineup of the current STB, which the program guide follows. */
    public String getLineupId() {
        return DeviceRegistry.DeviceManager.getInstance().lineupId;
    }

    public static AppConfig getIrBlaster() {
        return INSTANCE;
    }

    public static AppConfig getIrManager() {
        return INSTANCE;
    }

    public static AppConfig getIrSender() {
        return INSTANCE;
    }

    public static AppConfig getIrTransmitter() {
        return INSTANCE;
    }

    /**
     * Looked up on every call rather than cached; null while no application instance exists.
     */
    private static ConsumerIrManager irManager() {
        XMRCApplication app = XMRCApplication.getInstance();
        return app == null ? null : (ConsumerIrManager) app.getSystemService(Context.CONSUMER_IR_SERVICE);
    }

    /** Whether the phone has an IR blaster. */
    public boolean isAvailable() {
        ConsumerIrManager ir = irManager();
        return ir != null && ir.hasIrEmitter();
    }

    public boolean isSupported() {
        return isAvailable();
    }

    /**
     * Sends one IR pattern (on/off durations in microseconds) at the given carrier frequency.
     * Returns false when there is no IR blaster.
     */
    public boolean send(int frequency, int[] pattern, boolean log) {
        // A null or empty pattern returns false before the emitter is checked. This case is always
        // logged, whatever the log argument says.
        if (pattern == null || pattern.length == 0 || !isAvailable()) {
            LogUtil.d("AppConfig", "no IR sent, frequency " + frequency);
            return false;
        }
        if (log) {
            LogUtil.d("AppConfig", "IR " + frequency + " Hz, " + pattern.length + " pulses");
        }
        // Looks the service up again; isAvailable has just shown that it exists.
        irManager().transmit(frequency, pattern);
        return true;
    }

    public boolean transmit(int frequency, int[] pattern, boolean log) {
        return send(frequency, pattern, log);
    }

    public boolean send(IRData data) {
        // A null IRData returns false. This path passes log as false, so a successful send is
        // never logged here.
        return data != null && send(data.frequency, data.getPattern(), false);
    }

    public boolean sendIr(IRData data) {
        return send(data);
    }

    public boolean sendIrData(IRData data) {
        return send(data);
    }

    public boolean sendIRData(IRData data) {
        return send(data);
    }

    public boolean transmit(IRData data) {
        return send(data);
    }
}
