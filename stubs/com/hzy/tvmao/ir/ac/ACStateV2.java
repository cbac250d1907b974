package com.hzy.tvmao.ir.ac;

/** Stand-in for the Kookong AC library's up/down wind direction kinds and keys. */
public class ACStateV2 {
    public enum UDWindDirectType {
        UDDIRECT_ONLY_SWING, UDDIRECT_ONLY_FIX, UDDIRECT_FULL
    }

    public enum UDWindDirectKey {
        UDDIRECT_KEY_FIX, UDDIRECT_KEY_SWING
    }
}
