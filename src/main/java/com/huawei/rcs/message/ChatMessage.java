package com.huawei.rcs.message;

import com.huawei.rcs.common.PeerInfo;

/**
 * Chat message with file transfer attributes.
 */
public class ChatMessage extends Message {
    /**
     * SciLog tag.
     */
    protected static final String TAG = "IM_" + Message.class.getSimpleName();

    /**
     * 0 means no record id has been set yet.
     */
    protected long recordId = 0;
    protected String thumbnail;
    protected String previewFile;
    protected String localPath;
    protected String remotePath;
    protected String contributionId;
    protected String thumbUrl;
    protected long fileSize;
    protected long expiry = 0;
    protected String displayName;
    protected String mimeType;
    protected String checksum;
    protected int retryCount = 0;

    /**
     * All values are handed unchanged to Message; the file transfer fields start empty.
     */
    public ChatMessage(long msgId, boolean sender, PeerInfo peer, String dateTime, String body, int type,
            int chatType) {
        super(msgId, sender, peer, dateTime, body, type, chatType);
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getRecordId() {
        return recordId;
    }

    /**
     * Gets the msg id.
     *
     * @return the msg id
     */
    protected long getMsgId() {
        // This returns keyId, the same value as getKeyId, so setKeyId also changes the message id.
        return keyId;
    }

    /**
     * Get the "Peer" information.
     * @return Peer Information
     */
    public PeerInfo getPeer() {
        // This returns the stored reference, so changes made to it show up in this message.
        return this.peer;
    }

    /**
     * Set the "Peer" information.
     * @param peer Peer Information
     */
    public void setPeer(PeerInfo peer) {
        this.peer = peer;
    }

    /** {@inheritDoc} */
    public int getType() {
        // This is the message type, which is separate from chatType.
        return type;
    }

    /** {@inheritDoc} */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Get key ID.
     * @return key ID
     */
    public long getKeyId() {
        return this.keyId;
    }

    /**
     * Set key ID.
     * @param keyId key ID
     */
    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    /**
     * Test whether the sender.
     * @return true, if sender
     */
    public boolean isSender() {
        return sender;
    }

    /**
     * Set the Sender.
     * @param sender true if is the sender
     */
    public void setSender(boolean sender) {
        this.sender = sender;
    }

    /**
     * Gets the chat type.
     * @return the chat type
     */
    public int getChatType() {
        return chatType;
    }

    /**
     * Set the type of chat.
     * @param chatType the type of chat
     */
    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * Get Body.
     * @return Body
     */
    public String getBody() {
        return body;
    }

    /**
     * Set body.
     * @param body The message body
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Gets date.
     * @return the date time
     */
    public long getDateTime() {
        return dateTime;
    }

    /**
     * Sets time.
     * @param dateTime the new time
     */
    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Gets the remote path.
     * @return the remote path
     */
    public String getRemotePath() {
        return remotePath;
    }

    /**
     * Sets the remote path.
     * @param remotePath the new remote path
     */
    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    /**
     * Gets the contribution id.
     * @return the contribution id
     */
    public String getContributionId() {
        return contributionId;
    }

    /**
     * Sets the contribution id.
     * @param contributionId the new contribution id
     */
    public void setContributionId(String contributionId) {
        this.contributionId = contributionId;
    }

    /**
     * Sets the thumbnail.
     * @param thumbnail the thumb nail
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Gets the thumbnail.
     * @return the thumb nail
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Sets the preview file.
     * @param previewFile the preview file
     */
    public void setPreviewFile(String previewFile) {
        this.previewFile = previewFile;
    }

    /**
     * Gets the preview file.
     * @return the preview file
     */
    public String getPreviewFile() {
        return previewFile;
    }

    /**
     * Sets the local path.
     * @param localPath the local path
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Gets the local path.
     * @return the local path
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Sets the thumb url.
     * @param thumbUrl the thumb url
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * Gets the thumb url.
     * @return the thumb url
     */
    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Sets the file size.
     * @param fileSize the file size
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Gets the file size.
     * @return the file size
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Sets the expiry time.
     * @param expiry the expiry time
     */
    public void setExpiry(Long expiry) {
        // The value is unboxed into a primitive field, so passing null throws
        // NullPointerException.
        this.expiry = expiry;
    }

    /**
     * Gets the expiry time.
     * @return the expiry time
     */
    public Long getExpiry() {
        // This value is boxed from a primitive, so it is never null. It is 0 until set.
        return this.expiry;
    }

    /**
     * Sets the display name.
     * @param displayName the new display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets the display name.
     * @return the display name
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Sets the mime type.
     * @param mimeType the new mime type
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Gets the mime type.
     * @return the mime type
     */
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * Sets the checksum.
     * @param checksum the new checksum
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Gets the checksum.
     * @return the checksum
     */
    public String getChecksum() {
        return this.checksum;
    }

    /**
     * serviceKind is held by Message. VideoMessage passes it to the one-to-one video transfer on
     * resend.
     */
    public int getServiceKind() {
        return serviceKind;
    }

    public void setServiceKind(int serviceKind) {
        this.serviceKind = serviceKind;
    }

    /*
     * The favourite's own fields (Favorite_message row): thread, the chat's conversation id,
     * when it was collected, the group it came from and the file it carries.
     */
    protected long threadId;
    protected String chatConversationId;
    protected long collectDate;
    protected String groupName;
    protected String groupChatUri;
    protected String subject;
    protected String fileName;
    protected String fileType;
    protected String previewImage;
    protected String fileTransId;

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    /** The conversation id of the chat the favourite came from. */
    public String getChatConversationId() {
        return chatConversationId;
    }

    public void setConversationId(String conversationId) {
        this.chatConversationId = conversationId;
    }

    public long getCollectDate() {
        return collectDate;
    }

    public void setCollectDate(long collectDate) {
        this.collectDate = collectDate;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupChatUri() {
        return groupChatUri;
    }

    public void setGroupChatUri(String groupChatUri) {
        this.groupChatUri = groupChatUri;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public String getFileTransId() {
        return fileTransId;
    }

    public void setFileTransId(String fileTransId) {
        this.fileTransId = fileTransId;
    }
}
