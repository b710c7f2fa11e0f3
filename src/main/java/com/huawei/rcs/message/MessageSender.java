package com.huawei.rcs.message;

/**
 * What MessageRetryManager hands a message back to when it is due again or has failed for good:
 * ChatManager for texts and groups, FileTransferManager for files. code says what to do (1-17),
 * object carries the entry or the global id it concerns.
 */
public interface MessageSender {
    void resend(int code, long threadId, long param, Object object);
}
