package com.huawei.rcs.imb;

import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * The IM-backup copy of the file_share table (file_share_temp), which MessageProvider serves under
 * "filetransfer_temp".
 */
public class ImbFileTransferTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri, "filetransfer_temp");

    private ImbFileTransferTable() {
    }
}
