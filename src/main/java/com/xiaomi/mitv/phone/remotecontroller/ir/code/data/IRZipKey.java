/*
 * Expands a stored frame string into the int durations that IRData.getPattern sends. It accepts
 * both the plain and the zipped form.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.code.data;

import java.io.Serializable;

/**
 * One IR frame as the code server sends it, its on/off durations in microseconds: either all of
 * them, comma separated ("9000,4500,560,..."), or zipped as "lead;zero;one;bits;trail" where lead,
 * zero, one and trail are such lists and each bit ('0'/'1') of bits stands for the zero or one pair
 * ("9000,4500;560,560;560,1690;0110...;560").
 */
public class IRZipKey implements Serializable {
    public final String data;

    public IRZipKey(String data) {
        this.data = data;
    }

    public int[] decode() {
        if (data == null || data.trim().isEmpty()) {
            return new int[0];
        }
        // Exactly five parts means zipped; with any other count only the first part is used and
        // the rest is ignored.
        String[] zip = data.split(";");
        StringBuilder all = new StringBuilder(zip[0]);
        for (int i = 0; zip.length == 5 && i < zip[3].length(); i++) {
            // Any character other than '1' picks the zero pair;
            // "9000,4500;560,560;560,1690;01;560" gives 9000,4500,560,560,560,1690,560.
            all.append(',').append(zip[3].charAt(i) == '1' ? zip[2] : zip[1]);
        }
        if (zip.length == 5) {
            all.append(',').append(zip[4]);
        }
        String[] parts = all.toString().split(",");
        int[] pattern = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Spaces around a number are allowed, but an empty or non-numeric item throws
            // NumberFormatException.
            pattern[i] = Integer.parseInt(parts[i].trim());
        }
        return pattern;
    }

    @Override
    public String toString() {
        return data;
    }
}
