/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.hme;

/** The audio engine. */
public class Audio {
    public static int destroyCount;

    public static void onDestroy() {
        destroyCount++;
    }
}
