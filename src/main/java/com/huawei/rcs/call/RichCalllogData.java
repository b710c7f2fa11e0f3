package com.huawei.rcs.call;

import android.net.Uri;

/**
 * The rich call-log table: one row per video call in the call log, with calls_id (the call-log
 * row id), type ("4" to "6", the video type of that row) and contact_number, all text.
 * RichAddressBookProvider serves it.
 */
public class RichCalllogData {
    /** Follows RichAddressBookProvider.setAuth. */
    public static Uri CONTENT_URI = Uri.parse("content://" + RichAddressBookProvider.DEFAULT_AUTHORITY + "/"
            + RichAddressBookProvider.TABLE);
}
