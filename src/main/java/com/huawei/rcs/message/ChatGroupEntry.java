/*
 * Mutable record of one group chat: local record and thread ids, server-side identifiers, names,
 * subjects, owner and chairman addresses, counters and state flags, all read and written through
 * plain accessors with no checks. Identity is narrower than the data. equals looks only at
 * recordId, threadId and a case-insensitive name, and hashCode only at the two ids, so entries
 * that differ in any other field still compare equal. toString reports only the ids, name, type,
 * status, counts and retry count.
 */
package com.huawei.rcs.message;

public class ChatGroupEntry {
    private long recordId;
    private long threadId;
    private long scGroupId;
    private String name;
    private long date;
    private String myDispName;
    private String ownerAddr;
    private String chairMan;
    private String globalGroupId;
    private String chatUri;
    private String subject;
    private String serverSubject;
    private String contributionId;
    private String replyToContributionId;
    /**
     * These int codes are stored exactly as given; no setter limits their range.
     */
    private int type;
    private int isSavedToContact;
    private int isDispInChatList;
    private int status;
    private int unReadCount;
    private int memberCount;
    private int retryTime;
    /**
     * Starts false and changes only through setrecreating.
     */
    private boolean recreating = false;
    private int groupType;
    /**
     * A String here, unlike the numeric recordId and threadId; equals and hashCode ignore it.
     */
    private String conversationId;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public long getScGroupId() {
        return scGroupId;
    }

    public void setScGroupId(long scGroupId) {
        this.scGroupId = scGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getMyDispName() {
        return myDispName;
    }

    public void setMyDispName(String myDispName) {
        this.myDispName = myDispName;
    }

    public String getOwnerAddr() {
        return this.ownerAddr;
    }

    public void setOwnerAddr(String cOwnerAddr) {
        this.ownerAddr = cOwnerAddr;
    }

    public String getChairMan() {
        return this.chairMan;
    }

    public void setChairMan(String chairMan) {
        this.chairMan = chairMan;
    }

    public String getGlobalGroupId() {
        return globalGroupId;
    }

    public void setGlobalGroupId(String globalGroupId) {
        this.globalGroupId = globalGroupId;
    }

    public String getChatUri() {
        return chatUri;
    }

    public void setChatUri(String chatUri) {
        this.chatUri = chatUri;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getServerSubject() {
        return serverSubject;
    }

    public void setServerSubject(String serverSubject) {
        this.serverSubject = serverSubject;
    }

    public int getType() {
        return type;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public boolean getrecreating() {
        return recreating;
    }

    public void setrecreating(boolean recreating) {
        this.recreating = recreating;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsSavedToContact() {
        return isSavedToContact;
    }

    public void setIsSavedToContact(int isSaved) {
        this.isSavedToContact = isSaved;
    }

    public int getIsDispInChatList() {
        return isDispInChatList;
    }

    public void setIsDispInChatList(int isDisp) {
        this.isDispInChatList = isDisp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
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

    public void setReplyToContributionId(
            String replyToContributionId) {
        this.replyToContributionId = replyToContributionId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public String toString() {
        // Leaves out addresses, subjects, contribution ids and conversationId, so two entries that
        // print the same can still hold different data.
        return "ChatGroupInfo: recordId=" + recordId
                + "; threadId=" + threadId
                + "; scGroupId=" + scGroupId
                + "; name=" + name
                + "; type=" + type
                + "; status=" + status
                + "; unReadCount=" + unReadCount
                + "; memberCount=" + memberCount
                + "; retrytimes =" + retryTime;

    }

    @Override
    public boolean equals(Object o) {
        // The same reference returns true before any field is compared.
        if (o == this) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false here; an instance of a
        // subclass passes this check.
        if (!(o instanceof ChatGroupEntry)) {
            return false;
        }

        // The cast cannot throw after the instanceof check above.
        ChatGroupEntry info = (ChatGroupEntry) o;

        // Two null names match. If only one entry's name is null, the names do not match.
        return recordId == info.getRecordId()
                && threadId == info.getThreadId()
                && (name == null ? info.getName() == null : name.equalsIgnoreCase(info.getName()));
    }

    /**
     * Returns a hash built from recordId and threadId, so entries that are equal share a hash.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit recordId into 32 bits by XORing its high half into its low half, as
        // Long.hashCode does; for example, recordId 5 gives 5.
        int result = (int) (recordId ^ (recordId >>> 32));
        // Mixes in threadId with the multiplier 31: recordId 5 and threadId 7 give 31 * 5 + 7 =
        // 162. The name is left out, which keeps the hash consistent with the case-insensitive
        // name match in equals.
        result = 31 * result + (int) (threadId ^ (threadId >>> 32));
        return result;
    }

}
