/*
 * A single flag that Gson writes out when Recorder.trackShareReceive tracks a received share.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats;

/** The user's answer to a received shared remote. */
public class ShareState {
    public boolean accepted;
}
