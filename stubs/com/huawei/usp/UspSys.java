/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.usp;

import com.huawei.uspos.android.UspOsAndroid;

public class UspSys {
    public static String workPath;

    public static int getInitialInstanceId() {
        return 1;
    }

    public static int initial(String workPath, String tempPath, UspOsAndroid os) {
        UspSys.workPath = workPath;
        return 0;
    }
}
