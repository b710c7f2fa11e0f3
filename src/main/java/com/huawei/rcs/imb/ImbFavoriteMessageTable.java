package com.huawei.rcs.imb;

import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * The IM-backup copy of the Favorite_message table (Favorite_message_temp), which MessageProvider serves under
 * "Favorite_message_temp".
 */
public class ImbFavoriteMessageTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri, "Favorite_message_temp");

    private ImbFavoriteMessageTable() {
    }
}
