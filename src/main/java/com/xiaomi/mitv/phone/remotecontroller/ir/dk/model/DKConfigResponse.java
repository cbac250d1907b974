/*
 * Response model for config data: an APK info block and a list of config records.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DKConfigResponse extends BaseResponse {
    public ConfigData data;

    public static class ConfigData implements Serializable {
        public ApkInfo apk;
        public List<Config> config;
    }

    public static class Config implements Serializable {
        /**
         * miac and ApkInfo.version stay -1 unless the parsed data sets them.
         */
        public int miac = -1;

        public String _id;
        public String share_popup_everytime;
        public String vendors;

        /**
         * True only for the exact string "true"; "TRUE" or "yes" give false.
         */
        public boolean isPopupShareEverytime(){
            return share_popup_everytime.equals("true");
        }
    }

    public static class ApkInfo implements Serializable {
        public int version = -1;
        public String versionName;
        public String url;
        public String md5;
        public String des;
    }
}
