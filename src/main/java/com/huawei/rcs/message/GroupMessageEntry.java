package com.huawei.rcs.message;

import android.content.Context;

/**
 * One row of rcs_group_message. ChatMessageEntry keeps the columns under its own names: the
 * operate code as message status, the error code as retry count, the meta data as content and
 * the service kind as read status.
 */
public class GroupMessageEntry extends ChatMessageEntry {
    private int fileMode;
    private String refferedByUri;

    public GroupMessageEntry(Context ctx, long id, long threadId, String address, String body, int read, int type,
            long date, int status, int operateCode, int errorCode, String metaData, String globalMsgId,
            String globalDate, int serviceKind, int chatType) {
        super(ctx, id, threadId, address, body, read, type, date, status, operateCode, errorCode, metaData,
                globalMsgId, globalDate, serviceKind, chatType);
    }

    public int getErrorCode() {
        return getRetryCount();
    }

    public String getMetaData() {
        return getContent();
    }

    public int getServiceKind() {
        return getReadStatus();
    }

    public int getFileMode() {
        return fileMode;
    }

    public void setFileMode(int fileMode) {
        this.fileMode = fileMode;
    }

    public String getRefferedByUri() {
        return refferedByUri;
    }

    public void setRefferedByUri(String refferedByUri) {
        this.refferedByUri = refferedByUri;
    }
}
