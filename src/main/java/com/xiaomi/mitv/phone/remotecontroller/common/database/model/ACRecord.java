package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

/**
 * The last state of an air conditioner remote.
 */
public class ACRecord {
    public boolean powerOff;
    public boolean powerOn;
    public boolean power;
    public int mode;
    public int temperature;
    public boolean temperatureHidden;
    public int windDirection = -1;
    public String acState;
    public String acStateString;

    public int getTemperature() {
        return temperature;
    }
}
