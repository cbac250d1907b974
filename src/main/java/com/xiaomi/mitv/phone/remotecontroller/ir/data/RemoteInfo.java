/*
 * Holds a remote's carrier frequency and its keys, in a list that starts empty and is filled in
 * place.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.data;

import com.c.a.a.u.a_2;

import java.util.ArrayList;
import java.util.List;

/** A Kookong air conditioner remote: its carrier frequency and its function keys. */
public class RemoteInfo {
    public int frequency;
    public List<a_2> keys = new ArrayList<>();
}
