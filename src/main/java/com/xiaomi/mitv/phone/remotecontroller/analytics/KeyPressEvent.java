/*
 * Holds a remote's name and code id together with a count for each key name.
 */
package com.xiaomi.mitv.phone.remotecontroller.analytics;

import java.util.HashMap;
import java.util.Map;

/** How often each key of an IR remote was pressed in one session. */
public class KeyPressEvent {
    public String name;
    public String codeId;
    public Map<String, Integer> counts;

    public KeyPressEvent(String name, String codeId, Map<String, Integer> counts) {
        this.name = name;
        this.codeId = codeId;
        // Copies the map, so later changes to the caller's map do not alter the event; a null map
        // throws.
        this.counts = new HashMap<String, Integer>(counts);
    }
}
