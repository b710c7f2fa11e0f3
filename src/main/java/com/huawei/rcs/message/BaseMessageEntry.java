/*
 * Holds the fields shared by stored messages (ids, conversation, peer address, timestamps, read
 * flag, status, direction type, body and reply identifiers) behind plain getters and setters that
 * do no validation. The type and status constants list the values those two fields are meant to
 * carry. A new entry starts with status MESSAGE_STATUS_NONE (-1) and type MESSAGE_TYPE_NONE (0).
 * Thread id and conversation id are one field, so either setter changes what both getters return.
 */
package com.huawei.rcs.message;

import android.content.Context;

public class BaseMessageEntry {
    public static final int MESSAGE_TYPE_NONE = 0;
    public static final int MESSAGE_TYPE_INCOMING = 1;
    public static final int MESSAGE_TYPE_OUTGOING = 2;
    public static final int MESSAGE_TYPE_DRAFT = 3;

    public static final int MESSAGE_STATUS_NONE = -1;
    public static final int MESSAGE_STATUS_SENDING = 0;
    public static final int MESSAGE_STATUS_SENT = 1;
    public static final int MESSAGE_STATUS_DELIVERED = 2;
    public static final int MESSAGE_STATUS_READ = 3;
    public static final int MESSAGE_STATUS_FAILURE = 4;
    public static final int MESSAGE_STATUS_RECVING = 5;
    public static final int MESSAGE_STATUS_RECVED = 6;
    public static final int MESSAGE_STATUS_DRAFT = 7;
    public static final int MESSAGE_STATUS_WAIT_TO_DOWNLOAD = 8;

    /**
     * Set only by the constructor and kept for subclasses; nothing in this class reads it.
     */
    protected Context context = null;
    protected long id = 0;
    protected long conversationId = 0;
    protected String address = null;
    protected long date = 0;
    /**
     * Read flag stored as an int. isRead treats only 1 as read, while getRead exposes the raw
     * value, so a stored 2 reads as unread but getRead returns 2.
     */
    protected int read = 0;
    protected int status = MESSAGE_STATUS_NONE;
    protected int type = MESSAGE_TYPE_NONE;
    protected String body = null;
    protected String globalMsgId = null;
    /**
     * Kept as a String, apart from the numeric date field; setting one does not update the other.
     */
    protected String globalDate = null;
    protected String contributionId = null;
    protected String replyToContributionId = null;
    protected String replyTo = null;
    protected boolean needDisplay = false;
    protected int chatType = 0;

    /**
     * Protected, so instances come only from subclasses or from classes in this package.
     */
    protected BaseMessageEntry(Context context) {
        this.context = context;
    }

    public long getId() {
        return this.id;
    }

    public long getConversationId() {
        return this.conversationId;
    }

    public String getAddress() {
        return this.address;
    }

    public long getDate() {
        return this.date;
    }

    public boolean isRead() {
        return this.read == 1;
    }

    public int getStatus() {
        return this.status;
    }

    public int getType() {
        return this.type;
    }

    public String getBody() {
        return this.body;
    }

    /**
     * Alias of getConversationId: both return the conversationId field.
     */
    public long getThreadId() {
        return this.conversationId;
    }

    public String getGlobalMsgId() {
        return this.globalMsgId;
    }

    public int getRead() {
        return this.read;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Maps true to 1 and false to 0, the only values this class itself writes to read.
     */
    public void setIsRead(boolean isRead) {
        this.read = isRead ? 1 : 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    /**
     * Writes the same field as setConversationId, so whichever of the two is called last wins.
     */
    public void setThreadId(long threadId) {
        this.conversationId = threadId;
    }

    public void setGlobalDate(String globalDate) {
        this.globalDate = globalDate;
    }

    public String getGlobalDate() {
        return globalDate;
    }

    public void setContributionId(String contributionId) {
        this.contributionId = contributionId;
    }

    public String getContributionId() {
        return contributionId;
    }

    public void setReplyToContributionId(
            String replyToContributionId) {
        this.replyToContributionId = replyToContributionId;
    }

    public String getReplyToContributionId() {
        return replyToContributionId;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public boolean getNeedDisplay() {
        return needDisplay;
    }

    public void setNeedDisplay(boolean needDisplay) {
        this.needDisplay = needDisplay;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

}
