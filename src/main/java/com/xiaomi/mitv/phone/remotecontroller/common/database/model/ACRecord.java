/*
 * Holds the state that DeviceModel.sendKey changes and getACManager reads; a new record starts at
 * 26 degrees with windDirection -1.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

/**
 * The last state of an air conditioner remote.
 */
public class ACRecord {
    public boolean powerOff;
    public int mode;
    public int temperature = 26;
    public boolean temperatureHidden;
    public int windDirection = -1;
    public String acState;

    public int getTemperature() {
        return temperature;
    }
}
