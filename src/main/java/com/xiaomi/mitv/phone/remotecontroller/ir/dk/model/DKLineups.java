/*
 * Parses a place's carrier list and the set-top box and IPTV match options from a server answer.
 * It can sort the carriers by index letter and then by name for an indexed list.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The carriers (lineups) of a place, from {"data":{"lineups":[...],"stb_prun_option":..,
 * "iptv_prun_option":..}}, with the match options for their set-top boxes and IPTV boxes.
 */
public class DKLineups {
    /**
     * getLineups returns this list itself, so changes by callers and sort affect each other.
     */
    private final List<DKLineup> lineups = new ArrayList<DKLineup>();
    private String stbPrunOption;
    private String iptvPrunOption;

    /** Null when the answer holds no lineups. */
    public static DKLineups valueOf(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        JSONArray array = data == null ? null : data.optJSONArray("lineups");
        if (array == null) {
            return null;
        }
        DKLineups result = new DKLineups();
        // Null when absent.
        result.stbPrunOption = data.optString("stb_prun_option", null);
        result.iptvPrunOption = data.optString("iptv_prun_option", null);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (o == null) {
                continue;
            }
            DKLineup lineup = new DKLineup();
            // optString without a fallback gives "" when absent, so displayName is never null here
            // and sort can compare names.
            lineup.displayName = o.optString("name");
            lineup.lineup = o.optString("lineup");
            lineup.sp = o.optString("sp", null);
            // Entries without "device" count as set-top boxes (2).
            lineup.deviceType = o.optInt("device", 2);
            lineup.vendorName = o.optString("source", null);
            lineup.tpBrandId = o.optString("tp_brand", null);
            JSONArray ids = o.optJSONArray("match_ids");
            // "match_ids" is optional; without it the list stays empty.
            for (int j = 0; ids != null && j < ids.length(); j++) {
                lineup.matchIds.add(ids.optString(j));
            }
            result.lineups.add(lineup);
        }
        return result;
    }

    public List<DKLineup> getLineups() {
        return lineups;
    }

    /** Orders the lineups by their index letter, then name. */
    public void sort() {
        // Sorts in place. '#' sorts before any letter, and names are then compared
        // case-sensitively, so "1tv" comes before "Abc".
        Collections.sort(lineups, (a, b) -> {
            int c = a.getLetter().compareTo(b.getLetter());
            return c != 0 ? c : a.displayName.compareTo(b.displayName);
        });
    }

    public String getSTBPrunOption() {
        return stbPrunOption;
    }

    public String getIpTVPrunOption() {
        return iptvPrunOption;
    }

    /**
     * Its fields are package-private and set only by valueOf.
     */
    public static class DKLineup {
        String displayName;
        String lineup;
        String sp;
        int deviceType;
        String vendorName;
        String tpBrandId;
        final List<String> matchIds = new ArrayList<String>();

        public List<String> getMatchIds() {
            return matchIds;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getLineup() {
            return lineup;
        }

        public String getSp() {
            return sp;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public String getVendorName() {
            return vendorName;
        }

        public String getTPBrandId() {
            return tpBrandId;
        }

        /** The index letter: the upper-cased first letter of the name, "#" for any other sign. */
        public String getLetter() {
            // An empty or null name counts as "#".
            char c = displayName == null || displayName.isEmpty() ? '#' : displayName.charAt(0);
            // Only ASCII letters count, so a name starting with a Chinese character gets "#";
            // "abc" gets "A".
            return Character.isLetter(c) && c < 128 ? String.valueOf(c).toUpperCase(Locale.ROOT) : "#";
        }
    }
}
