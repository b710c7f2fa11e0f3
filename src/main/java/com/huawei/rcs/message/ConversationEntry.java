/*
 * Holds the summary of one conversation: its id, date, message count, type, recipient, snippet,
 * unread and attachment flags, and whether it is a group chat. Instances are built and updated
 * only from this package or subclasses, and toString renders the state for logging.
 */
package com.huawei.rcs.message;

import android.content.Context;

/**
 * This class is used to descripe a Conversation.
 */
public class ConversationEntry {
    private long id;

    private long date;

    private int messageCount;

    private int type;

    private String recipient;

    private String snippet;

    private boolean hasUnread;

    private boolean hasAttachment;

    private Context context;

    private long updateTime;

    // 0: one-to-one chat, 1: group chat
    private int chatType = 0;

    /**
     * Every field except context starts at its Java default (0, null or false) until set.
     */
    protected ConversationEntry(Context contxt) {
        context = contxt;
    }

    protected void setUpdateTime(long time) {
        updateTime = time;
    }

    /**
     * Returns true only for chatType 1; any other value, including the default 0, counts as
     * one-to-one.
     */
    protected boolean isGroupChat() {
        return (chatType == 1) ? true : false;
    }

    protected void setMessageCount(int newCount) {
        messageCount = newCount;
    }

    /**
     * Prints the derived group flag instead of the raw chatType; updateTime and context are left
     * out.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ConversationEntry: ");
        buffer.append("Id=").append(id);
        buffer.append("; Date=").append(date);
        buffer.append("; MessageCount=").append(messageCount);
        buffer.append("; Type=").append(type);
        buffer.append("; Recipient=").append(recipient);
        buffer.append("; Snippet=").append(snippet);
        buffer.append("; HasUnread=").append(hasUnread);
        buffer.append("; HasAttachment=").append(hasAttachment);
        buffer.append("; isGroupChat=").append(isGroupChat());

        return buffer.toString();
    }

}
