package com.xiaomi.mitv.phone.remotecontroller.ir.match;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;

import java.util.List;

import valdezo.valdezo.R;

/**
 * One code set tried while matching: its id, vendor, and the key codes tried in turn (curIndex).
 */
public class MatchEntry {
    public final int deviceType;
    public int vendorId;
    public String codeId;
    public List<IRData> irDataList;
    public int curIndex;

    public MatchEntry(int deviceType) {
        this.deviceType = deviceType;
    }

    public IRData getCurIrData() {
        return irDataList != null && curIndex >= 0 && curIndex < irDataList.size() ? irDataList.get(curIndex) : null;
    }

    private String keyName() {
        IRData data = getCurIrData();
        return data == null || data.keyName == null ? "" : data.keyName;
    }

    /** The button picture of the current key, -1 for keys without one. */
    public int getIconRes() {
        switch (keyName()) {
            case "power": case "off": case "on": return R.drawable.btn_match_power;
            case "vol+": return R.drawable.btn_match_vol_inc;
            case "vol-": return R.drawable.btn_match_vol_dec;
            case "ch+": return R.drawable.btn_match_ch_inc;
            case "ch-": return R.drawable.btn_match_ch_dec;
            case "mute": return R.drawable.btn_match_mute;
            case "menu": return R.drawable.btn_match_menu;
            case "ok": return R.drawable.btn_match_ok;
            default: return -1;
        }
    }

    /** The question asked after the current key was sent, -1 for the default one. */
    public int getTipsRes() {
        switch (keyName()) {
            case "on": case "poweron": return R.string.match_tip_power_on;
            case "off": case "poweroff": return R.string.match_tip_power_off;
            case "power": return R.string.match_tip_power;
            case "vol+": return R.string.match_vol_inc;
            case "vol-": return R.string.match_vol_dec;
            case "ch+": return R.string.match_ch_inc;
            case "ch-": return R.string.match_chl_dec;
            case "mute": return R.string.match_tip_mute;
            case "menu": return R.string.match_tip_menu;
            case "ok": return R.string.match_tip_ok;
            case "0": case "1": case "2": case "3": case "4": case "5": case "6": case "7": case "8": case "9":
                return R.string.match_number_default;
            case "up": case "down": case "left": case "right": return R.string.match_direction_default;
            default: return -1;
        }
    }
}
