/*
 * Maps the code server's device-type numbers to localized names and one shared icon. 10000 and
 * 10001 both get the Mi name.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

import android.content.Context;

import valdezo.valdezo.R;

/** The local name and icon of each device type. */
public class DKNameHelper {
    public static String getDeviceTypeName(Context context, int type) {
        int res;
        // Types without a case, such as 7, 9 or 17, fall to ir_device_other.
        switch (type) {
            case 1: res = R.string.ir_device_tv; break;
            case 2: res = R.string.ir_device_stb; break;
            case 3: res = R.string.ir_device_air_condition; break;
            case 4: res = R.string.ir_device_dvd; break;
            case 5: res = R.string.ir_device_iptv; break;
            case 6: res = R.string.ir_device_fan; break;
            case 8: res = R.string.ir_device_amp; break;
            case 10: res = R.string.ir_device_prj; break;
            case 11: res = R.string.ir_device_dvb_s; break;
            case 12: res = R.string.ir_device_box; break;
            case 13: res = R.string.ir_device_camera; break;
            case 14: res = R.string.ir_device_lamp; break;
            case 15: res = R.string.ir_device_air_cleaner; break;
            case 16: res = R.string.ir_device_water_heater; break;
            case 10000: case 10001: res = R.string.ir_device_mi; break;
            default: res = R.string.ir_device_other; break;
        }
        // The name follows the locale of the given context at each call.
        return context.getString(res);
    }

    /**
     * Same result as getDeviceTypeName.
     */
    public static String getTypeName(Context context, int type) {
        return getDeviceTypeName(context, type);
    }

    /**
     * Same result as getDeviceTypeName.
     */
    public static String getName(Context context, int type) {
        return getDeviceTypeName(context, type);
    }

    /** The list icon of a device type: one placeholder picture for every type. */
    public static int getDeviceIcon(int type) {
        return R.drawable.ir_icon;
    }

}
