package com.miui.unifiedAdSdk;

/**
 * Stand-in for the ad SDK's command helper: sends the "recommend-ad switch" command to the ad
 * service through ExeCommandUtil$1.
 */
public class ExeCommandUtil {
    public static void setRecommendAdSwitchState(boolean on) {
        new ExeCommandUtil$1(RemoteUnifiedAdService.getInstance(), String.valueOf(on)).run();
    }
}
