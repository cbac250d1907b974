/*
 * Holds one scroll's three values, fixed at construction, and renders them comma-joined in field
 * order, so new ScrollArgs(1, 0, 120) gives "1,0,120".
 */
package com.evlerio.airkan.command;

/**
 * A scroll on the TV: whether it follows a previous one, its direction and length.
 */
public class ScrollArgs {
    public final int followUp;
    public final int up;
    public final int vLength;

    public ScrollArgs(int followUp, int up, int vLength) {
        this.followUp = followUp;
        this.up = up;
        this.vLength = vLength;
    }

    @Override
    public String toString() {
        return followUp + "," + up + "," + vLength;
    }
}
