/*
 * Two enums with no behaviour; the private constructor stops the holder class itself from being
 * instantiated.
 */
package com.xiaomi.mitv.socialtv.common.net;

/** Result codes handed to network callbacks with the response JSON. */
public final class NetResponses {
    private NetResponses() {
    }

    /** How a request ended. */
    public enum NetResultCode {
        OK, NETWORK_ERROR, SERVER_ERROR, PARSE_ERROR, CANCELED
    }

    /** The status of a response from the TV. */
    public enum Status {
        OK, FAILED, TIMEOUT
    }
}
