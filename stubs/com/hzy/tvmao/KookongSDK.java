package com.hzy.tvmao;

/**
 * Stand-in for the Kookong IR library's entry point. Its servers send channel numbers encoded;
 * the local stand-in servers send them in plain, so a number decodes to itself.
 */
public class KookongSDK {
    public static String decodeChannelNum(String channelNumber) {
        return channelNumber;
    }
}
