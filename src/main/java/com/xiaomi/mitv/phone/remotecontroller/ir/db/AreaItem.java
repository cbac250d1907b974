/*
 * Holds one live_area row's id and name, unchangeable once built.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.db;

/** A row of the table live_area: a province (level 1). */
public class AreaItem {
    public final int id;
    public final String name;

    public AreaItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
