package com.huawei.rcs.imb;

import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * The IM-backup copy of the rcs_groups table (rcs_groups_temp), which MessageProvider serves under
 * "chatgroup_temp".
 */
public class ImbGroupChatTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri, "chatgroup_temp");

    private ImbGroupChatTable() {
    }
}
