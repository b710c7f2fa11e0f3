/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

import java.util.ArrayList;
import java.util.List;

public class UspUportal {
    public static UspSysCb callback;
    /** Every object id handed to objFree, oldest first. */
    public static final List<Integer> freed = new ArrayList<Integer>();
    private static int nextId = 1;

    public static int initial() {
        return 0;
    }

    public static int setCallback(UspSysCb cb) {
        callback = cb;
        return 0;
    }

    public static int objAlloc(int instId, int cookie) {
        return nextId++;
    }

    public static int objFree(int objId) {
        freed.add(objId);
        return 0;
    }
}
