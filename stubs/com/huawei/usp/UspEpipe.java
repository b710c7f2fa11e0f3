/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

public class UspEpipe {
    /** The code initial() answers with; a run sets it to play the engine failing to start. */
    public static int result = 0;
    public static boolean initialised;

    public static int initial() {
        initialised = result == 0;
        return result;
    }

    public static int destroy() {
        initialised = false;
        return 0;
    }
}
