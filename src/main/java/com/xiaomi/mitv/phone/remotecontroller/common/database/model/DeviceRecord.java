/*
 * Stores what an IR match produced for one device, mostly as private fields with getters and
 * setters. Several getters fall back to another field: getDisplayName to name, getModelName to
 * model, getLineupId to lineup, and getCodeId returns matchedId. getTvStbId and setTvStbId are
 * other names for the tvId pair. Only the seven-argument constructor sets localIr, from codes; the
 * empty constructor keeps the default true.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

/**
 * An IR device as matched and named by the user: device type, brand, vendor, the matched code set
 * and its codes, the lineup of an STB, the place it was added, and the TV linked to an STB.
 */
public class DeviceRecord extends DeviceBase {
    private String name;
    private String displayName;
    private int brandId;
    private String brandName;
    private String typeName;
    private String model;
    private String modelName;
    private int vendorId;
    private String matchedId;
    private String modelId;
    private String codes;
    private String source;
    private String region;
    private int providerId;
    private String providerName;
    private String lineup;
    private String lineupId;
    private String spId;
    private String provinceId;
    private String cityId;
    private String keyData;
    private String matchedKeys;
    private String extraConfig;
    private double latitude;
    private double longitude;
    /**
     * -1 means nothing is linked; the setter changes only this record, so the record on the other
     * side of a link is not updated with it.
     */
    private int tvId = -1;
    private boolean needUpgrade;
    private boolean localIr = true;
    private String acState;
    public boolean favorite = true;
    public MatchPathInfo matchPathInfo;

    /**
     * Leaves every field at its default: tvId -1, localIr and favorite true, strings null, so the
     * fallback getters return null until name, model or lineup is set.
     */
    public DeviceRecord() {
    }

    public DeviceRecord(String codes, int deviceType, int brandId, String name, int vendorId, String matchedId,
            String modelId) {
        this.codes = codes;
        // deviceType is the inherited DeviceBase field, so getDeviceTypeId, getType and
        // getDeviceType all read this value.
        this.deviceType = deviceType;
        this.brandId = brandId;
        this.name = name;
        this.vendorId = vendorId;
        this.matchedId = matchedId;
        this.modelId = modelId;
        // Codes of a matched code set come from the code server; only a record without them
        // (built-in codes) is a local IR device.
        this.localIr = codes == null;
    }

    public int getDeviceTypeId() {
        return deviceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        // An explicit display name wins; with displayName null and name "TV", "TV" is returned.
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getModel() {
        return model;
    }

    public String getModelName() {
        // A set modelName wins over model; with both null, null is returned.
        return modelName != null ? modelName : model;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public String getMatchedId() {
        return matchedId;
    }

    public void setMatchedId(String matchedId) {
        this.matchedId = matchedId;
    }

    /** The code set id is the matched id. */
    public String getCodeId() {
        return matchedId;
    }

    public String getModelId() {
        return modelId;
    }

    public String getCodes() {
        return codes;
    }

    public void setCodes(String codes) {
        this.codes = codes;
    }

    public String getSource() {
        return source;
    }

    public String getRegion() {
        return region;
    }

    public int getProviderId() {
        return providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getLineup() {
        return lineup;
    }

    public void setLineup(String lineup) {
        this.lineup = lineup;
    }

    public String getLineupId() {
        // lineupId wins, and the lineup text is the fallback, so an STB on which only setLineup
        // was called still reports an id.
        return lineupId != null ? lineupId : lineup;
    }

    public void setLineupId(String lineupId) {
        this.lineupId = lineupId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setKeyData(String keyData) {
        this.keyData = keyData;
    }

    public void setMatchedKeys(String matchedKeys) {
        this.matchedKeys = matchedKeys;
    }

    public void setExtraConfig(String extraConfig) {
        this.extraConfig = extraConfig;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Latitude and longitude are set together; both stay 0.0 until this is called.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The TV linked to this STB (or the STB linked to this TV); -1 when none. */
    public int getTvId() {
        return tvId;
    }

    public void setTvId(int tvId) {
        this.tvId = tvId;
    }

    /**
     * Gives the same value as getTvId; the two pairs are interchangeable.
     */
    public int getTvStbId() {
        return getTvId();
    }

    public void setTvStbId(int tvStbId) {
        setTvId(tvStbId);
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public boolean isLocalIr() {
        // False only when the seven-argument constructor was given non-null codes.
        return localIr;
    }

    public boolean hasAcState() {
        // True only when an acState text is present; no method of this class sets that field.
        return acState != null;
    }
}
