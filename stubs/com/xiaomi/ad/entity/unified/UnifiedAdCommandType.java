package com.xiaomi.ad.entity.unified;

/**
 * Stand-in for the ad SDK's command types; only the one the app sends.
 */
public enum UnifiedAdCommandType {
    SET_RECOMMAND_AD_SWITCH_STATE
}
