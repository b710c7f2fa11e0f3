package com.huawei.rcs.message;

import android.content.Context;

/**
 * A member of a chat group.
 */
public class ChatMemberInfo {

    private Context context;

    /** The record id. */
    private long recordId;

    /** The thread id. */
    private long threadId;

    /** The rcs uri. */
    private String rcsUri;

    /** The nickname. */
    private String nickname;

    /** The role. */
    private int role;

    /** The status. */
    private int status;

    /**
     * Instantiates a new group member.
     */
    public ChatMemberInfo() {

    }

    /**
     * All fields are stored as given, with no null or range checks.
     */
    public ChatMemberInfo(Context value, long mRecordId, long mThreadId, String mRcsUri, String mNickName, int mRole,
            int mStatus) {
        context = value;
        recordId = mRecordId;
        threadId = mThreadId;
        rcsUri = mRcsUri;
        nickname = mNickName;
        role = mRole;
        status = mStatus;
    }

    /**
     * Gets the record id.
     *
     * @return the record id
     */
    public long getRecordId() {
        return recordId;
    }

    /**
     * Sets the record id.
     *
     * @param recordId the new record id
     */
    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    /**
     * Gets the thread id.
     *
     * @return the thread id
     */
    public long getThreadId() {
        return threadId;
    }

    /**
     * Sets the thread id.
     *
     * @param threadId the new thread id
     */
    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    /**
     * Gets the rcs uri.
     *
     * @return the rcs uri
     */
    public String getRcsUri() {
        return rcsUri;
    }

    /**
     * Sets the rcs uri.
     *
     * @param rcsUri the new rcs uri
     */
    public void setRcsUri(String rcsUri) {
        this.rcsUri = rcsUri;
    }

    /**
     * Gets the nick name.
     *
     * @return the nick name
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * Sets the nick name.
     *
     * @param nickname the new nick name
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Gets the role.
     *
     * @return the role
     */
    public int getRole() {
        return role;
    }

    /**
     * Sets the role.
     *
     * @param role the new role
     */
    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status.
     *
     * @param status the new status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * role and context are not included in this text.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ChatMemberInfo: ");
        buffer.append("recordId=").append(recordId);
        buffer.append("; threadId=").append(threadId);
        buffer.append("; nickname=").append(nickname);
        buffer.append("; rcsUri=").append(rcsUri);
        buffer.append("; status=").append(status);

        return buffer.toString();
    }

    /**
     * Two members are equal when their rcsUri values match ignoring case; the id, nickname, role
     * and status fields are ignored. The rcsUri of this object must be non-null, or the comparison
     * throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof ChatMemberInfo)) {
            return false;
        }
        ChatMemberInfo info = (ChatMemberInfo)o;
        return rcsUri.equalsIgnoreCase(info.getRcsUri());
    }

    @Override
    public int hashCode() {
        if (rcsUri == null) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < rcsUri.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(rcsUri.charAt(i)));
        }
        return hash;
    }
}
