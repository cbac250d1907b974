/*
 * Tracks one code set under trial: its key codes and the position of the one being tried. It gets
 * that key's picture and question by building an IRMatchData for it.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.match;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak.IRMatchData;

import java.util.Collections;
import java.util.List;

/**
 * One code set tried while matching: its id, vendor, and the key codes tried in turn (curIndex).
 */
public class MatchEntry {
    public final int deviceType;
    public int vendorId;
    public String codeId;
    public List<IRData> irDataList;
    /**
     * Position in irDataList; MatchNode.select resets it to 0.
     */
    public int curIndex;

    public MatchEntry(int deviceType) {
        this.deviceType = deviceType;
    }

    public IRData getCurIrData() {
        // A null list or a position out of range gives null rather than throwing.
        return irDataList != null && curIndex >= 0 && curIndex < irDataList.size() ? irDataList.get(curIndex) : null;
    }

    /** The current key in the older match model, which holds the key pictures and questions. */
    private IRMatchData current() {
        IRMatchData data = new IRMatchData(deviceType);
        // Rebuilt on each call from the single current key, which may be null, so nothing is kept
        // between calls.
        data.setIRData(Collections.singletonList(getCurIrData()));
        return data;
    }

    /** The button picture of the current key, -1 for keys without one. */
    public int getIconRes() {
        return current().getCurKeyImageResId();
    }

    /** The question asked after the current key was sent, -1 for the default one. */
    public int getTipsRes() {
        return current().getCurKeyTipsResid();
    }
}
