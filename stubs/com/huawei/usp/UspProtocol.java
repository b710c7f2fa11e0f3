/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

public class UspProtocol {
    public static int initial() {
        return 0;
    }

    /** The project's callback for the SIP messages the protocol stack passes up (NOTIFY). */
    public static UspSysCb callback;

    public static int setCallback(UspSysCb cb) {
        callback = cb;
        return 0;
    }
}
