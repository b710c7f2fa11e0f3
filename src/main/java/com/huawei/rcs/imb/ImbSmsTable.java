package com.huawei.rcs.imb;

import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * The IM-backup copy of the sms table (sms_temp), which MessageProvider serves under
 * "sms_temp".
 */
public class ImbSmsTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri, "sms_temp");

    private ImbSmsTable() {
    }
}
