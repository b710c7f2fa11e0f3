/* Stand-in for the native engine: keeps in memory what it is given and does no network work. */
package com.huawei.uspos.android;

import android.content.Context;

public class UspOsAndroid {
    public final Context context;

    public UspOsAndroid(Context context) {
        this.context = context;
    }
}
