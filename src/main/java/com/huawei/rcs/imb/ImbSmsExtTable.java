package com.huawei.rcs.imb;

import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * The IM-backup copy of the msg_ext table (msg_ext_temp), which MessageProvider serves under
 * "msgext_temp".
 */
public class ImbSmsExtTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri, "msgext_temp");

    private ImbSmsExtTable() {
    }
}
