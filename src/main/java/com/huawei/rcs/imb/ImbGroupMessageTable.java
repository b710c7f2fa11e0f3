package com.huawei.rcs.imb;

import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * The IM-backup copy of the rcs_group_message table (rcs_group_message_temp), which MessageProvider serves under
 * "chatgroupmessage_temp".
 */
public class ImbGroupMessageTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri, "chatgroupmessage_temp");

    private ImbGroupMessageTable() {
    }
}
