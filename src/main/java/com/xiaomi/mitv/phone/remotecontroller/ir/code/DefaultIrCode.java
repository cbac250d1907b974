/*
 * Builds the fixed key codes at construction, one IRData per key, each naming its key in keyName.
 * All share one address and differ only in the command byte.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.code;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRZipKey;

/**
 * The built-in IR codes of the vendor's own TVs and boxes (device types 10000/10001), in the
 * NEC format: a 9 ms/4.5 ms leader, then address, ~address, command, ~command, LSB first.
 */
public class DefaultIrCode {
    private static final int ADDRESS = 0x6E;

    public final IRData power = nec("power", 0x01);
    public final IRData back = nec("back", 0x02);
    public final IRData home = nec("home", 0x03);
    public final IRData menu = nec("menu", 0x04);
    public final IRData up = nec("up", 0x05);
    public final IRData down = nec("down", 0x06);
    public final IRData left = nec("left", 0x07);
    public final IRData right = nec("right", 0x08);
    public final IRData ok = nec("ok", 0x09);
    public final IRData volumeUp = nec("vol+", 0x0A);
    public final IRData volumeDown = nec("vol-", 0x0B);
    /**
     * Same name and command as ok, but a separate object.
     */
    public final IRData tap = nec("ok", 0x09);
    public final IRData powerLongPress = nec("power_long", 0x0C);
    public final IRData homeLongPress = nec("home_long", 0x0D);
    /**
     * These two share the instances above rather than building new ones.
     */
    public final IRData powerCode = power;
    public final IRData longPowerCode = powerLongPress;

    private static IRData nec(String name, int command) {
        StringBuilder frame = new StringBuilder("9000,4500;560,560;560,1690;");
        // Packs four bytes low to high; for power, 0x6E | 0x91<<8 | 0x01<<16 | 0xFE<<24, since
        // ~0x6E & 0xFF is 0x91 and ~0x01 & 0xFF is 0xFE.
        int bits = ADDRESS | (~ADDRESS & 0xFF) << 8 | command << 16 | (~command & 0xFF) << 24;
        for (int i = 0; i < 32; i++) {
            // Appends each bit as the character '0' or '1', starting from bit 0, so the address
            // 0x6E begins the string with 01110110.
            frame.append(bits >>> i & 1);
        }
        frame.append(";560");
        // Wraps the finished text in an IRZipKey; 0 and 38000 are the same for every key.
        IRData data = new IRData(0, new IRZipKey(frame.toString()), 38000);
        data.keyName = name;
        return data;
    }
}
