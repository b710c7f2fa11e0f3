/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

public class UspMwi {
    public static UspSysCb callback;

    public static int setCallback(UspSysCb cb) {
        callback = cb;
        return 0;
    }
}
