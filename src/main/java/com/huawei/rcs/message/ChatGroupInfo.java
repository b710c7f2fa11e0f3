/*
 * A plain mutable data holder for a chat record's ids, status, dates, subject and addresses, set
 * and read through getters and setters with no validation. Identity comes only from recordId and
 * threadId, which both equals and hashCode use, so two instances with the same pair are
 * interchangeable in hash-based collections.
 */
package com.huawei.rcs.message;

/**
 * Holds one chat row. SingleChatTable.toContentValues writes every field except recordId, status
 * included, to the matching snake_case columns.
 */
public class ChatGroupInfo
{
    /**
     * The recordId of ChatGroupInfo in the data store
     */
    private long recordId;

    /**
     * The id of thread
     */
    private long threadId;

    private int status;

    private int unReadCount;

    /**
     * number and uri play no part in equality or toString, so they can change freely without
     * affecting lookups.
     */
    private String number;

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * The date of ChatGroupInfo who is generated or changed
     */
    private long date;

    /**
     * The subject of ChatGroupInfo
     */
    private String subject;

    /**
     * The uri of ChatGroupInfo
     */
    private String chatUri;

    /**
     * The id of conversation
     */
    private String conversationId;

    public long getRecordId()
    {
        return recordId;
    }

    public void setRecordId(long recordId)
    {
        this.recordId = recordId;
    }

    public long getThreadId()
    {
        return threadId;
    }

    public void setThreadId(long threadId)
    {
        this.threadId = threadId;
    }

    public long getDate()
    {
        return date;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getChatUri()
    {
        return chatUri;
    }

    public void setChatUri(String chatUri)
    {
        this.chatUri = chatUri;
    }

    public String getConversationId()
    {
        return conversationId;
    }

    public void setConversationId(String conversationId)
    {
        this.conversationId = conversationId;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    public String toString()
    {
        // Only the ids, status and unReadCount appear here; subject, dates and addresses are left
        // out of the text.
        return "ChatGroupInfo: recordId=" + recordId + "; threadId=" + threadId + "; status="
                + status + "; unReadCount=" + unReadCount;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (!(o instanceof ChatGroupInfo))
        {
            return false;
        }

        ChatGroupInfo info = (ChatGroupInfo) o;
        // Other fields are ignored, so records differing only in subject or date compare equal.
        // Changing either id while the object sits in a HashSet or HashMap key makes it
        // unfindable.
        return recordId == info.getRecordId() && threadId == info.getThreadId();
    }

    @Override
    public int hashCode()
    {
        // Folds each long to an int the way Long.hashCode does, then combines them; recordId=1,
        // threadId=2 gives 31*1+2=33.
        return 31 * (int) (recordId ^ (recordId >>> 32)) + (int) (threadId ^ (threadId >>> 32));
    }
}
