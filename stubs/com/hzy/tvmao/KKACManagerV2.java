package com.hzy.tvmao;

import com.c.a.a.u.a_2;
import com.hzy.tvmao.ir.ac.ACStateV2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the Kookong AC library's state machine: power (1 = off), mode (0 cold, 1 hot,
 * 2 auto, 3 fan, 4 dry), temperature 16-30, wind speed (0 auto, 1-3), up/down direction (0 swing,
 * 1-3 fixed), a timer in 30-minute steps and the on/off function keys (code 20 and up; 22 sleep
 * works in cold and hot). The whole state is one IR frame of its own plain encoding: a 9/4.5 ms
 * leader, six bytes LSB first (0xA5, power|mode|speed, temp|direction, function keys, timer,
 * checksum) as 560 us marks with 560/1690 us spaces, and a closing mark.
 */
public class KKACManagerV2 {
    private int power;
    private int mode;
    private int temp = 26;
    private int speed;
    private int direct;
    private int timer = 60;
    private long timerEnd;
    private final TreeMap<Integer, Integer> expand = new TreeMap<>();

    /** From a state string, or else from the saved power, mode and temperature. */
    public KKACManagerV2(String state, boolean powerOff, int mode, int temp) {
        power = powerOff ? 1 : 0;
        this.mode = mode;
        this.temp = Math.max(16, Math.min(30, temp));
        if (state != null && !state.isEmpty()) {
            String[] p = state.split(",");
            power = Integer.parseInt(p[0]);
            this.mode = Integer.parseInt(p[1]);
            this.temp = Integer.parseInt(p[2]);
            speed = Integer.parseInt(p[3]);
            direct = Integer.parseInt(p[4]);
            timer = Integer.parseInt(p[5]);
            timerEnd = Long.parseLong(p[6]);
            for (int i = 7; i + 1 < p.length; i += 2) {
                expand.put(Integer.parseInt(p[i]), Integer.parseInt(p[i + 1]));
            }
        }
    }

    public int getPowerState() {
        return power;
    }

    public void changePowerState() {
        power = 1 - power;
    }

    public int getCurModelType() {
        return mode;
    }

    public void changeACModel() {
        mode = (mode + 1) % 5;
    }

    public int getCurTemp() {
        return temp;
    }

    public boolean isTempCanControl() {
        return power == 0 && mode != 2 && mode != 3;
    }

    public void increaseTmp() {
        if (isTempCanControl() && temp < 30) {
            temp++;
        }
    }

    public void decreaseTmp() {
        if (isTempCanControl() && temp > 16) {
            temp--;
        }
    }

    public int getCurWindSpeed() {
        return speed;
    }

    public boolean isWindSpeedCanControl() {
        return power == 0 && mode != 4;
    }

    public void changeWindSpeed() {
        if (isWindSpeedCanControl()) {
            speed = (speed + 1) % 4;
        }
    }

    public ACStateV2.UDWindDirectType getCurUDDirectType() {
        return ACStateV2.UDWindDirectType.UDDIRECT_FULL;
    }

    public int getCurUDDirect() {
        return direct;
    }

    public void changeUDWindDirect(ACStateV2.UDWindDirectKey key) {
        direct = key == ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING ? 0 : direct % 3 + 1;
    }

    public boolean isTimeingCanUse() {
        return true;
    }

    /** Minutes of the timer. */
    public int getDisplayTime(int id) {
        return timer;
    }

    public void increaseTime(int id) {
        timer = Math.min(24 * 60, timer + 30);
    }

    public void decreaseTime(int id) {
        timer = Math.max(30, timer - 30);
    }

    /** Sets the timer, or cancels it when set. */
    public void operateTimeing(int id) {
        timerEnd = isHsBeenSet() ? 0 : System.currentTimeMillis() + timer * 60000L;
    }

    public boolean isHsBeenSet() {
        return timerEnd > System.currentTimeMillis();
    }

    public long getTimeingEndTime(int id) {
        return timerEnd;
    }

    /** The function keys among the remote's keys. */
    public ArrayList<a_2> getExpandKeys(ArrayList<a_2> keys) {
        ArrayList<a_2> list = new ArrayList<>();
        for (a_2 k : keys) {
            if (k.a >= 20) {
                list.add(k);
                expand.putIfAbsent(k.a, 0);
            }
        }
        return list;
    }

    public List<Integer> getExpandKeySupportModel(int code) {
        return code == 22 ? Arrays.asList(0, 1) : Arrays.asList(0, 1, 2, 3, 4);
    }

    public boolean isExpandCanUse(int code) {
        return power == 0 && expand.containsKey(code) && getExpandKeySupportModel(code).contains(mode);
    }

    public boolean isMoreTwoStateKey(int code) {
        return false;
    }

    public boolean isExpandKeyCanClose(int code) {
        return true;
    }

    public int getExpandKeyState(int code) {
        Integer s = expand.get(code);
        return s == null ? 0 : s;
    }

    public void changeExpandKeyState(int code) {
        if (isExpandCanUse(code)) {
            expand.put(code, 1 - getExpandKeyState(code));
        }
    }

    public String getACStateV2InString() {
        StringBuilder s = new StringBuilder(power + "," + mode + "," + temp + "," + speed + "," + direct + ","
                + timer + "," + timerEnd);
        for (Integer code : expand.keySet()) {
            s.append(',').append(code).append(',').append(expand.get(code));
        }
        return s.toString();
    }

    public int[] getACIRPatternIntArray() {
        int keys = 0;
        int i = 0;
        for (Integer code : expand.keySet()) {
            keys |= (expand.get(code) & 1) << i++;
        }
        int[] bytes = {0xA5, power | mode << 1 | speed << 4, temp - 16 | direct << 4, keys & 0xFF,
                (isHsBeenSet() ? 1 : 0) | timer / 30 << 1 & 0xFE, 0};
        for (int k = 0; k < 5; k++) {
            bytes[5] = (bytes[5] + bytes[k]) & 0xFF;
        }
        int[] pattern = new int[2 + 48 * 2 + 1];
        pattern[0] = 9000;
        pattern[1] = 4500;
        for (int bit = 0; bit < 48; bit++) {
            pattern[2 + bit * 2] = 560;
            pattern[3 + bit * 2] = (bytes[bit / 8] >> bit % 8 & 1) == 1 ? 1690 : 560;
        }
        pattern[pattern.length - 1] = 560;
        return pattern;
    }
}
