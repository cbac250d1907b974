/*
 * A plain Serializable record of a match path, so it can travel in an Intent or Bundle;
 * matchedKeys must then hold a serializable List.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import java.io.Serializable;
import java.util.List;

/**
 * The path an IR match took: device type, brand, matched code set and vendor, the key being
 * fixed, and the keys already matched.
 */
public class MatchPathInfo implements Serializable {
    public int device;
    public int brand;
    public String id;
    public String vendor;
    public String keyname;
    public String spid;
    public List<String> matchedKeys;
    public boolean powerState;
}
