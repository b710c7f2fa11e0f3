package com.huawei.rcs.call.provider;

import android.net.Uri;

/**
 * The SDK's own call-log table, used when the system call log is not: the same columns as the
 * system log (_id, number, date, duration, type, new, name, numbertype, numberlabel) plus sip_uri,
 * pai_uri, pai_sip_uri and information. CallLogsProvider serves it.
 */
public class CallLogConsts {
    /** The manifest's authority for CallLogsProvider; CallLogsProvider.setAuth writes it. */
    static String authority = "com.huawei.rcs.calllog";

    public static class Calls {
        /** Follows CallLogsProvider.setAuth. */
        public static Uri CONTENT_URI = Uri.parse("content://" + authority + "/calls");
    }
}
