/*
 * A plain record of one match attempt for statistics, filled field by field by its caller. Only
 * operate is set at construction; every other field keeps its Java default, 0, false or null,
 * until assigned. The success, fail and exit groups each hold the entry index, confirm count, and
 * first and second index for that ending.
 */
package com.xiaomi.mitv.phone.remotecontroller.stat;

/**
 * One IR-code match attempt: how it ended (operate: 0 full match, 1 failure, 3 back, 4 single
 * lineup, 5 partial match), the brand, and where the user stopped.
 */
public class StatEvent2 {
    public int operate;
    public int deviceType;
    public int brandId;
    public String brand;
    public String displayName;
    public int vendorId;
    public String matchedId;
    public String matchId;
    public String modelName;
    public String category;
    public boolean matched;
    public int status;
    public int backCount;
    public long duration;
    public int powerOn;
    public int successEntryIndex;
    public int successConfirmCount;
    public int successFirstIndex;
    public int successSecondIndex;
    public int failEntryIndex;
    public int failConfirmCount;
    public int failFirstIndex;
    public int failSecondIndex;
    public int exitEntryIndex;
    public int exitConfirmCount;
    public int exitFirstIndex;
    public int exitSecondIndex;

    public StatEvent2(int operate) {
        this.operate = operate;
    }
}
