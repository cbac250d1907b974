/*
 * A plain serializable record of the add-device choices. Being Serializable lets it travel as an
 * Intent extra, as TipPanel does when it puts one under "type_info". Each screen fills only the
 * fields it knows, so until they are set the ints are 0, the booleans false and the strings null.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.model;

import java.io.Serializable;

/**
 * What the add-device screens hand each other under "type_info": the device type, the brand or
 * carrier picked, and the matched code set.
 */
public class BrandInfo implements Serializable {
    public int deviceType;
    public int irDeviceType;
    public int typeId;
    public String name;
    public String typeName;
    public boolean locationRequired;
    public String prunningOptions;
    public String prunOption;
    public boolean longPressedMatch;
    public int providerId;
    public String providerName;
    public int vendorId;
    /**
     * Starts at -1 rather than 0 like the other ints, so an unset brand id can be told apart from
     * the value 0.
     */
    public int brandId = -1;
    public String brand;
    public String brandName;
    public String displayName;
    public String spid;
    public String sp;
    public String lineup;
    public String tpBrandId;
    public int listMode;
    public int needPowerState;
    public int tipType;
    public String category;
    public String matchedId;
    public String matchId;
    public String modelName;
    public String codeId;
    public String region;
    public boolean powerOnly;
    public int deviceId;
    public String deviceName;
    public boolean editing;
}
