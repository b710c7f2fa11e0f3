package com.huawei.rcs.message;

import android.content.Context;
import android.database.Cursor;

import com.huawei.rcs.common.PeerInfo;

import java.io.Serializable;

/**
 * Base of the messages handed to the app (text, location, files, IP messages). keyId is the
 * row id of the message in its store; chatType 1 is a one-to-one chat, 2 a group, 3 a mass
 * list; type is the message kind (1 text, 3 location, 4 file, 5 image, 6 voice, 7 video,
 * 8 vCard). Sent in broadcasts under the "message" extra.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    protected static final String TAG = "IM_Message";

    protected long keyId;
    protected boolean sender;
    protected PeerInfo peer;
    protected int type;
    protected int chatType;
    protected String body;
    protected String content;
    /** Local time of the message, milliseconds. */
    protected long dateTime;
    protected int sendOption;
    protected int serviceKind;
    protected int status;
    protected String globalMsgId;
    protected String globalMsgTime;
    protected String contributionId;
    protected long conversationId;
    protected long messageId;
    protected boolean needHidden;
    protected String customType;
    protected boolean read;
    /** 1 for a message this side sent, 0 for one it received. */
    public int direction;
    /** Set when an incoming file turns out to be stored already. */
    public boolean alreadyExists;
    /** Where the page of messages this one came from ends: the next page continues from here. */
    public long anchorId;
    public long anchorOffset;

    protected Message(long keyId, boolean sender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            int type, int chatType) {
        this.keyId = keyId;
        this.sender = sender;
        this.peer = peer;
        this.globalMsgId = globalMsgId;
        this.globalMsgTime = globalMsgTime;
        this.type = type;
        this.chatType = chatType;
        this.direction = sender ? 1 : 0;
        this.messageId = keyId;
    }

    public long getKeyId() {
        return keyId;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    protected long getMsgId() {
        return keyId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public boolean isSender() {
        return sender;
    }

    public void setSender(boolean sender) {
        this.sender = sender;
        this.direction = sender ? 1 : 0;
    }

    public PeerInfo getPeer() {
        return peer;
    }

    public void setPeer(PeerInfo peer) {
        this.peer = peer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getBody() {
        return body;
    }

    /** The stored text; a TextMessage reads its body (and JSON parameters) from it. */
    public void setBody(String body) {
        this.body = body;
        this.content = body;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setLocalDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public int getStatus() {
        return status;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    public int getServiceKind() {
        return serviceKind;
    }

    protected void setServiceKind(int serviceKind) {
        this.serviceKind = serviceKind;
    }

    public String getGlobalMsgId() {
        return globalMsgId;
    }

    public String getGlobalMsgTime() {
        return globalMsgTime;
    }

    public void setGlobalMsgTime(String globalMsgTime) {
        this.globalMsgTime = globalMsgTime;
    }

    /** Takes the global date from the row's global_date column, where the cursor has one. */
    public void setGlobalMsgTime(Cursor cursor) {
        int index = cursor == null ? -1 : cursor.getColumnIndex("global_date");
        if (index >= 0) {
            this.globalMsgTime = cursor.getString(index);
        }
    }

    public String getContributionId() {
        return contributionId;
    }

    /** The thread (conversation) the message belongs to. */
    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isNeedHidden() {
        return needHidden;
    }

    public void setIsNeedHidden(boolean needHidden) {
        this.needHidden = needHidden;
    }

    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    public boolean isRead() {
        return sender || read;
    }

    protected void setRead(boolean read) {
        this.read = read;
    }

    /** Resends a message that failed; the kinds that can be resent override this. */
    public void reSend(Context context) {
    }

    /** Reloads status, body and date from the store. */
    public void update() {
        Message stored = MessageTable.getInstance().getMessageByMessageId(keyId, chatType);
        if (stored == null) {
            return;
        }
        status = stored.status;
        body = stored.body;
        content = stored.content;
        dateTime = stored.dateTime;
        read = stored.read;
        globalMsgId = stored.globalMsgId;
        globalMsgTime = stored.globalMsgTime;
    }

    /**
     * Marks a received one-to-one message read and sends its display notice when the peer asked
     * for one.
     */
    public void read() {
        read = true;
        if (sender || chatType != 1) {
            return;
        }
        MessageTable.getInstance().markIncomingTextMessageAsRead(keyId);
        Messaging messaging = Messaging.getInstance();
        if (messaging != null && peer != null) {
            messaging.sendDisplayIndicator(peer.getNumber(), keyId, true);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message) || o.getClass() != getClass()) {
            return false;
        }
        Message other = (Message) o;
        return keyId == other.keyId && chatType == other.chatType;
    }

    @Override
    public int hashCode() {
        return (int) (keyId ^ (keyId >>> 32)) * 31 + chatType;
    }
}
