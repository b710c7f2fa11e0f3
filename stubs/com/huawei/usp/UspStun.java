/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

public class UspStun {
    public static int plugin;

    public static int initial() {
        return 0;
    }

    public static int loginAddPlugin(int pluginId) {
        plugin = pluginId;
        return 0;
    }

    public static UspSysCb callback;
    public static int lastFreed;
    private static int nextId = 1;

    public static int setCallback(UspSysCb cb) {
        callback = cb;
        return 0;
    }

    public static int objAlloc(int instId, int cookie) {
        return nextId++;
    }

    public static int objFree(int objId) {
        lastFreed = objId;
        return 0;
    }
}
