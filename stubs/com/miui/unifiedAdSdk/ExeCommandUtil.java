package com.miui.unifiedAdSdk;

/**
 * Stand-in for the ad SDK's command helper: sends the "recommend-ad switch" command to the ad
 * service through RecommendAdSwitchCall.
 */
public class ExeCommandUtil {
    public static void setRecommendAdSwitchState(boolean on) {
        new RecommendAdSwitchCall(RemoteUnifiedAdService.getInstance(), String.valueOf(on)).run();
    }
}
