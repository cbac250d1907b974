/*
 * Plain holders: ShareInfo keeps the shared remote's ids and names, and ScanResult keeps the raw
 * text of any other code.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats;

/** A shared remote read from a scanned QR code. */
public class ShareInfo {
    public int companyId;
    public int productId;
    public int remoteId;
    public String remoteName;
    public String savedDid;

    /** A scanned QR code that was not a shared remote. */
    public static class ScanResult {
        public String content;
    }
}
