package com.huawei.rcs.imb;

import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * The IM-backup copy of the rcs_group_members table (rcs_group_members_temp), which MessageProvider serves under
 * "chatmember_temp".
 */
public class ImbChatMemberTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri, "chatmember_temp");

    private ImbChatMemberTable() {
    }
}
