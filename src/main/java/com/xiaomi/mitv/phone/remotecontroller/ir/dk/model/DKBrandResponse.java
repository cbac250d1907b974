/*
 * Models a brand-list response; afterParse runs on each brand so that it builds a per-country name
 * table from its info list. A brand then picks a display name by the default locale, with
 * fallbacks, and an index letter from a phonetic string set through setPhoneticize. getDisplayName
 * reads the table that afterParse builds, so afterParse has to run on a brand first.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import android.text.TextUtils;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class DKBrandResponse extends BaseResponse {

    public List<Brand> data;

    /**
     * Forwards to each brand in data; a null list is left alone.
     */
    @Override
    public void afterParse() {
        if (data != null) {
            for (Brand brand : data) {
                brand.afterParse();
            }
        }
    }

    public static class Brand implements Serializable {

        /**
         * Copies field by field, so the copy shares the same lists and the same name Properties
         * object with src.
         */
        public Brand(Brand src) {
            this.brandid = src.brandid;
            this.priority = src.priority;
            this.category = src.category;
            this.logo = src.logo;
            this.yellow_id = src.yellow_id;
            this.providers = src.providers;
            this.info = src.info;
            this.mNames = src.mNames;
            this.mPhoneticize = src.mPhoneticize;
        }

        public Brand() {
        }

        public int brandid;
        public int priority;
        public String category;
        public String logo;
        public int yellow_id;
        public List<BrandProvider> providers;
        public List<BrandNameInfo> info;

        public static class BrandProvider implements Serializable {
            public String id;
            public String type;
        }

        public static class BrandNameInfo implements Serializable {
            public String name;
            public String country;
        }

        private Properties mNames;
        private String mPhoneticize;

        /**
         * Rebuilds the table on each call, keyed by the lowercased country, so "CN" and "cn" land
         * on one key and a later entry for that country replaces an earlier one. Entries with a
         * null name are skipped, and a brand with no info still gets an empty table.
         */
        public void afterParse() {
            mNames = new Properties();
            if (info != null) {
                for (BrandNameInfo nameInfo : info) {
                    if (nameInfo.name != null) {
                        mNames.setProperty(nameInfo.country.toLowerCase(), nameInfo.name);
                    }
                }
            }
        }

        /**
         * Returns the first character in upper case when it is an ASCII letter, else "#": "sony"
         * gives "S", "3com" gives "#", and a null or empty string gives "#".
         */
        public String getAlpha() {
            String alpha = "#";
            if (mPhoneticize != null && !mPhoneticize.isEmpty()) {
                char alphaChar = mPhoneticize.charAt(0);
                if (alphaChar >= 'A' && alphaChar <= 'Z' || alphaChar >= 'a' && alphaChar <= 'z') {
                    alpha = String.valueOf(alphaChar).toUpperCase(Locale.getDefault());
                } else {
                    alpha = "#";
                }
            }

            return alpha;
        }

        /**
         * Tries "cn" for a zh_CN locale, "tw" for any other zh locale and "en" for the rest, then
         * falls back to en, cn and tw in turn if that is empty. Under zh_TW with only an "en"
         * name, "tw" is missing and "en" is returned. Only a null tw result becomes "", so an
         * empty tw value comes back as is.
         */
        public String getDisplayName() {
            String name;
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                if (Locale.getDefault().getCountry().equalsIgnoreCase("CN")) {
                    name = mNames.getProperty("cn");
                } else {
                    name = mNames.getProperty("tw");
                }
            } else {
                name = mNames.getProperty("en");
            }

            if (TextUtils.isEmpty(name)) {
                name = mNames.getProperty("en");
                if (TextUtils.isEmpty(name)) {
                    name = mNames.getProperty("cn");
                    if (TextUtils.isEmpty(name)) {
                        name = mNames.getProperty("tw");
                        if (name == null) {
                            name = "";
                        }
                    }
                }
            }

            return name;
        }

        public String getPhoneticize() {
            return mPhoneticize;
        }

        public void setPhoneticize(String phoneticize) {
            this.mPhoneticize = phoneticize;
        }
    }
}
