/*
 * Holds just programId, which is null until the caller sets it.
 */
package com.xiaomi.mitv.phone.remotecontroller.statistics;

/** A TV programme's detail page was opened. */
public class ProgramViewEvent {
    public String programId;
}
