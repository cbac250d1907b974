package com.xiaomi.mitv.remote.protocol;

import java.util.UUID;

/**
 * Stand-in for the TV remote-protocol library's constants: the RFCOMM service the TV's Bluetooth
 * remote service listens on (the Serial Port Profile UUID).
 */
public final class Constants {
    public static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Constants() {
    }
}
