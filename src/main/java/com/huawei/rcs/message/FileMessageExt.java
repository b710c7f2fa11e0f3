/*
 * Represents an extended file message built on TextMessage, holding the file's path, name, size,
 * id and status as plain fields. accept, reject and cancel pass the peer URI and file id to
 * Messaging, returning 0 once handed off and 1 when refused or Messaging is unavailable. Static
 * helpers parse a body of the form "<path> size:<bytes>", take a file name from a path, and start
 * a send after checking the path and finding the message id stored for the file id.
 * setFileTimerTask arms a one-shot 20-second timer that marks a still-requested file invalid in
 * MessageTable and announces it by local broadcast; setContext() must have been called first.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;

import java.util.Timer;
import java.util.TimerTask;

public class FileMessageExt extends TextMessage {
    /**
     * These values are what fileStatus and the stored file status hold. The timer task compares
     * against REQUEST and writes INVALID.
     */
    public static final int FILE_TYPE_REQUEST       = 0;
    public static final int FILE_TYPE_ACCEPT        = 1;
    public static final int FILE_TYPE_REJECT        = 2;
    public static final int FILE_TYPE_CANCEL        = 3;
    public static final int FILE_TYPE_SEND_OK       = 4;
    public static final int FILE_TYPE_SEND_FAILED   = 5;
    public static final int FILE_TYPE_RECV_OK       = 6;
    public static final int FILE_TYPE_RECV_FAILED   = 7;
    public static final int FILE_TYPE_INVALID       = 8;

    /**
     * These are the broadcast action and the extra keys that broadcastFileDisabled fills.
     */
    public static final String EVENT_FILE_DISABLED  = "EVENT_FILE_DISABLED";
    public static final String PARAM_FILE_ID        = "PARAM_FILE_ID";
    public static final String PARAM_IS_SENDER      = "PARAM_IS_SENDER";

    protected static final String logTag = "IM_" + FileMessageExt.class.getSimpleName();
    /**
     * The context is static, so it is shared by every instance and set once through setContext().
     */
    private static Context appContext = null;
    private String filePath;
    private String fileName;
    private long fileSize;
    private String fileId;
    private int fileStatus;
    /**
     * The timer is created per instance by setFileTimerTask, and its task cancels it after the
     * single run.
     */
    private Timer fileTimer;

    protected FileMessageExt(long messageId, boolean sender, PeerInfo peer, String serviceId, String subScriberId, int messageType, int chatType,
                String filePath, long fileSize, String fileId, int fileStatus) {
        super(messageId, sender, peer, serviceId, subScriberId, messageType, chatType);
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileId = fileId;
        this.fileStatus = fileStatus;
        // The name is derived from the text after the last '/' of the path.
        this.fileName = getFileNameFromFilePath(this.filePath);
    }

    protected FileMessageExt(long messageId, boolean sender, PeerInfo peer, String serviceId, String subScriberId,
            int messageType, int chatType) {
        // File fields stay null or 0 here, so callers must fill them through the setters.
        super(messageId, sender, peer, serviceId, subScriberId, messageType, chatType);
    }

    protected FileMessageExt(Message textMessage, String filePath, long fileSize, String fileId, int fileStatus) {
        // This copies the key id, sender flag and peer from another message, with null service and
        // subscriber ids, type 25 and chat type 1.
        super(textMessage.getKeyId(), textMessage.isSender(), textMessage.getPeer(), null, null, 25, 1);
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileId = fileId;
        this.fileStatus = fileStatus;
        this.fileName = getFileNameFromFilePath(this.filePath);
    }

    protected static void setContext(Context context) {
        // This must run before any timer fires, because broadcastFileDisabled hands appContext to
        // LocalBroadcastManager.
        appContext = context;
    }

    /**
     * The accept command is used to accept the file transfer
     *
     * @return int result
     */
    public int accept() {
        // Only the receiving side may answer a transfer. A return of 0 means the request reached
        // Messaging, not that the transfer succeeded.
        if (isSender()) {
            LogApi.e(logTag, "sender is not permit to accept");
            return 1;
        }

        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            return 1;
        }

        instance.acceptFileExt(this.peer.getUri(), null, this.fileId, null);
        return 0;
    }

    /**
     * The reject command is used to reject the file transfer
     *
     * @return int result
     */
    public int reject() {
        if (isSender()) {
            LogApi.e(logTag, "sender is not permit to reject");
            return 1;
        }

        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            return 1;
        }

        instance.rejectFileExt(this.peer.getUri(), this.fileId, null);
        return 0;
    }

    /**
     * The cancel command is used to cancel the file transfer
     *
     * @return int result
     */
    public int cancel() {
        // Either side may cancel. After the extended cancel, the regular transfer session is also
        // cancelled for the message id stored against this file id.
        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            return 1;
        }

        instance.cancelFileExt(this.peer.getUri(), this.fileId, null);

        long messageId = MessageTable.queryMsgIdByFileId(this.fileId);
        LogApi.i(logTag, "cancel msgId : " + messageId + " fileId : " + this.fileId);

        // A failure here is only logged, so cancel() still returns 0 once cancelFileExt has been
        // issued.
        try {
            instance.cancelFileTransferSession(messageId, 1);
        } catch (Exception e) {
             LogApi.i(logTag, "cancel cancelFileTransferSession exception msgId : " + messageId);
        }

        return 0;
    }

    public String getFileId() {
        return fileId;
    }

    protected void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    protected void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    protected void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    protected void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    protected void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     *
     * @param filePath
     * @return String fileName
     */
    protected static String getFileNameFromFilePath(String filePath) {
        // For example, "/sdcard/a/b.txt" gives "b.txt". A path with no '/' is returned unchanged,
        // as are null and "".
        String fileName = filePath;
        if (!TextUtils.isEmpty(filePath)) {
            int index = filePath.lastIndexOf("/");
            if (index != -1) {
                fileName = filePath.substring(index + 1);
            } else {
                LogApi.e(logTag, "getFileNameFromFilePath fileName not found");
            }
        }
        return fileName;
    }

    /**
     *
     * @param serviceId
     * @param filePath
     * @param fileId
     * @return int errorCode
     */
    protected static int sendFileExt(String serviceId, String filePath, String fileId) {
        // Returns 1 when Messaging is missing, when checkShareFileError rejects the path, or when
        // no message id (below 0) is stored for fileId. Otherwise it hands the path to
        // transferFileExt and returns 0.
        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            LogApi.e(logTag, "sendFileExt instance is empty");
            return 1;
        }

        if (MessagingApi.checkShareFileError(filePath,false)) {
            LogApi.e(logTag, "sendFileExt filePath is error");
            return 1;
        }

        long messageId = MessageTable.queryMsgIdByFileId(fileId);
        if (messageId < 0) {
            LogApi.e(logTag, "sendFileExt msgId is error");
            return 1;
        }

        instance.transferFileExt(serviceId, filePath, messageId, fileId);

        return 0;
    }

    /**
     *
     * @param body
     * @return filePath
     */
    protected static String getFilePathFromBody(String body) {
        if (TextUtils.isEmpty(body)) {
            LogApi.e(logTag, "getFilePathFromBody body is empty");
            return null;
        }

        // The first " size:" marks the split, so "/x/a.jpg size:1024" gives "/x/a.jpg". A body
        // that starts with the marker yields an empty path and so returns null.
        int index = body.indexOf(" size:");
        if (-1 == index) {
            LogApi.e(logTag, "getFilePathFromBody body is error");
            return null;
        }

        String filePath = body.substring(0, index);
        if (TextUtils.isEmpty(filePath)) {
            LogApi.e(logTag, "getFilePathFromBody filePath is empty");
            return null;
        }

        return filePath;
    }

    /**
     *
     * @param body
     * @return fileSize
     */
    protected static long getFileSizeFromBody(String body) {
        // The same body checks as getFilePathFromBody apply, then everything after the marker is
        // parsed. "/x/a.jpg size:1024" gives 1024, while "1024 bytes", an empty tail or a missing
        // marker gives -1.
        if (TextUtils.isEmpty(body)) {
            LogApi.e(logTag, "getFileSizeFromBody body is empty");
            return -1;
        }

        int index = body.indexOf(" size:");
        if (-1 == index) {
            LogApi.e(logTag, "getFileSizeFromBody body is error");
            return -1;
        }

        String fileName = body.substring(0, index);
        if (TextUtils.isEmpty(fileName)) {
            LogApi.e(logTag, "getFileSizeFromBody fileName is empty");
            return -1;
        }

        String strFileSize = body.substring(index + " size:".length());
        if (TextUtils.isEmpty(strFileSize)) {
            LogApi.e(logTag, "getFileSizeFromBody strFileSize is empty");
            return -1;
        }

        try {
            return Long.parseLong(strFileSize);
        } catch (NumberFormatException e) {
            LogApi.e(logTag, "getFileSizeFromBody parseLong");
            return -1;
        }
    }

    /**
     *
     * @param fileId
     * @param isSender
     */
    private void broadcastFileDisabled(String fileId, boolean isSender) {
        LogApi.d(logTag, "broadcastFileDisabled fileId : " + fileId + " isSender : " + isSender);

        // LocalBroadcastManager delivers only to receivers registered in this process.
        Intent intent = new Intent(EVENT_FILE_DISABLED);
        intent.putExtra(PARAM_FILE_ID, fileId);
        intent.putExtra(PARAM_IS_SENDER, isSender);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Marks a still requested file as invalid once the timeout has passed.
     */
    protected void setFileTimerTask() {
        // Only a file still at REQUEST gets a timer; any other status is logged and the method
        // returns.
        if (FileMessageExt.FILE_TYPE_REQUEST != this.fileStatus) {
            LogApi.i(logTag, "setFileTimerTask fileId : " + this.fileId
                        + " fileStatus : " + this.fileStatus);
            return;
        }

        LogApi.i(logTag, "setFileTimerTask fileId : " + this.fileId
                + " isSender : " + sender);

        // Each call creates a fresh Timer, which runs its task on its own background thread.
        fileTimer = new Timer();

        // The timer fires once, 20000 ms after scheduling.
        long delay = 20000; // 20 s

        fileTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The status is re-read from MessageTable because accept, reject or cancel may
                // have changed the stored value during the wait; the in-memory fileStatus field is
                // not updated here.
                int fileStatusDB = MessageTable
                        .getInstance().queryFileStatusByFileId(fileId);
                if (FileMessageExt.FILE_TYPE_REQUEST != fileStatusDB) {
                    LogApi.i(logTag, "setFileTimerTask fileId : " + fileId
                            + " fileStatusDB : " + fileStatusDB);
                    fileTimer.cancel();
                } else {
                    LogApi.i(logTag,
                            "setFileTimerTask broadcastFileDisabled fileId : "
                                    + fileId + " fileStatusDB : "
                                    + fileStatusDB + " isSender : " + sender);

                    // INVALID is saved before broadcasting, so receivers that query the table on
                    // the event already see it. The timer is then cancelled to end its thread.
                    MessageTable
                            .getInstance()
                            .saveFileStatusByFileId(fileId,
                                    FileMessageExt.FILE_TYPE_INVALID);
                    broadcastFileDisabled(fileId, sender);
                    fileTimer.cancel();
                }
            }
        }, delay);
    }

}
