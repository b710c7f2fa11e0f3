/*
 * Holds one one-to-one message as plain fields. MessageTable fills them from an sms row and then
 * from its msg_ext row; this class never touches a store itself. The fields are package-private,
 * so MessageTable and the MessageRecord subclass in the same package can read and set them
 * directly. Several getters are aliases that return the same field under the name a particular
 * caller expects.
 */
package com.huawei.rcs.message;

import android.content.Context;

/**
 * One one-to-one message: its sms row joined with its msg_ext row. type is the service type
 * text ("rcs.im", "rcs.ipsms", "rcs.location", ...), which is also the content type the message
 * went out with.
 */
public class MessageEntry {
    /**
     * Kept only so it can be handed on; no method in this class reads it.
     */
    protected Context context;
    long id;
    long threadId;
    String address;
    String body;
    long date;
    /**
     * The stored read flag as a number. setIsRead only ever writes 1 or 0, while getRead returns
     * the number as it is so it can be copied unchanged into another row.
     */
    int read;
    /**
     * The sms status column as read. MessageTable uses -1 when the row has no status.
     */
    int status;
    /**
     * Taken from sms.service_center. When that is null, MessageTable fills it from msg_ext.type
     * instead. getContentType and getTargetUri both return this field.
     */
    String type;
    String globalMsgId;
    String globalDate;
    String contributionId;
    String replyToContributionId;
    String replyTo;
    boolean needDisplay;
    /**
     * Also returned by getLocationExtra, so a location's extra value and its service kind are
     * always the same number.
     */
    int serviceKind;
    String peerName;
    /**
     * The id the backup mailbox gave this message; 0 when it has none.
     */
    int backupId;

    public MessageEntry(Context context) {
        this.context = context;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /** 1 read, 0 unread. */
    public int getRead() {
        return read;
    }

    public boolean isRead() {
        // Any non-zero value counts as read, not only 1.
        return read != 0;
    }

    public void setIsRead(boolean isRead) {
        // Normalises to 1 or 0, so getRead returns exactly one of those two values afterwards.
        this.read = isRead ? 1 : 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The service type the message went out with. */
    public String getContentType() {
        return type;
    }

    /** The service type the message went out with, as the resend path names it. */
    public String getTargetUri() {
        return type;
    }

    public String getGlobalMsgId() {
        return globalMsgId;
    }

    public void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    public String getGlobalDate() {
        return globalDate;
    }

    public void setGlobalDate(String globalDate) {
        this.globalDate = globalDate;
    }

    public String getContributionId() {
        return contributionId;
    }

    public void setContributionId(String contributionId) {
        this.contributionId = contributionId;
    }

    public String getReplyToContributionId() {
        return replyToContributionId;
    }

    public void setReplyToContributionId(String replyToContributionId) {
        this.replyToContributionId = replyToContributionId;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public boolean getNeedDisplay() {
        return needDisplay;
    }

    public void setNeedDisplay(boolean needDisplay) {
        this.needDisplay = needDisplay;
    }

    public int getServiceKind() {
        return serviceKind;
    }

    public void setServiceKind(int serviceKind) {
        this.serviceKind = serviceKind;
    }

    /** The service kind of a location, as the location resend reads it. */
    public int getLocationExtra() {
        return serviceKind;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public int getBackupId() {
        return backupId;
    }

    public void setBackupId(int backupId) {
        this.backupId = backupId;
    }
}
