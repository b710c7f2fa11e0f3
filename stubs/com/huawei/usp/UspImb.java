/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

public class UspImb {
    public static UspSysCb callback;
    /** The cookie handed with the last objAlloc, and the last object id freed. */
    public static int lastCookie;
    public static int lastFreed;
    private static int nextId = 1;

    public static int initial() {
        return 0;
    }

    public static int setCallback(UspSysCb cb) {
        callback = cb;
        return 0;
    }

    public static int objAlloc(int instId, int cookie) {
        lastCookie = cookie;
        return nextId++;
    }

    public static int objFree(int objId) {
        lastFreed = objId;
        return 0;
    }
}
