/*
 * Accepts, rejects or cancels a transfer by session id; implementations may throw any exception.
 */
package com.huawei.rcs.message;

public interface FileTransferController {
    public void acceptFileTransferSession(long sessionId) throws Exception;

    public void rejectFileTransferSession(long sessionId, int reason) throws Exception;

    public void cancelFileTransferSession(long sessionId) throws Exception;
}
