package com.huawei.rcs.imb;

import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * The IM-backup copy of the single_chat_conversation table (single_chat_conversation_temp), which MessageProvider serves under
 * "single_chat_temp".
 */
public class ImbSingleChatTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri, "single_chat_temp");

    private ImbSingleChatTable() {
    }
}
