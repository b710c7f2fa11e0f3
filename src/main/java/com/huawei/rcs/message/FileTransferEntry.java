/*
 * Stores one file-transfer record in mutable fields, each with a getter and setter, and has no
 * other behaviour. Identity rests only on recordId, because equals() and hashCode() both read that
 * field alone. If recordId changes while an entry sits in a hash-based set or is a map key, the
 * entry is left in the wrong bucket. toString() prints nine of the fields: record, thread and
 * transfer ids, file name, size, progress, download URL, validity and transfer type.
 */
package com.huawei.rcs.message;

import android.content.Context;

/**
 * Plain holder for one file-transfer record. Setters store values as given, with no checks.
 */
public class FileTransferEntry {
    /**
     * Key for equals() and hashCode(). It starts at 0, so two entries whose record id was never
     * set compare equal.
     */
    private long recordId;
    private long messageID;
    private long threadId;
    /**
     * Starts at 0, which matches neither TYPE_INCOMING nor TYPE_OUTGOING until setType() is
     * called.
     */
    private int type; //TYPE_INCOMING or TYPE_OUTGOING
    private int chatType;
    private String fileName;
    private long filesize;
    private String filetype;
    private String fileContent;
    private int duration;
    private long transferId;
    /**
     * Starts at 0, which equals STATUS_READY, so a new entry reads as ready before any status is
     * stored.
     */
    private int status; //One of the STATUS_* constants
    private long progress;
    private String peerName;
    private String peerUri;
    private String globalTransId;
    private String globalMsgId;
    private String globalDate;
    private String compressPath;
    private String fileDownloadUrl;
    private String fileId;
    private long fileValidity;
    private int transferType;
    private String contributionId;
    private String replyToContId;
    private String replyTo;
    private String filehash;
    /**
     * Starts at false until setNeedDisplay() is called.
     */
    private boolean needDisplay;
    private int serviceKind;
    private long stateCode;
    /**
     * Set only by the one-argument constructor and null otherwise. Nothing in this class reads it.
     */
    private Context context;
    /**
     * Every other field keeps its Java default here: 0 for numbers, false for needDisplay and null
     * for strings.
     */
    public FileTransferEntry(Context context) {
        super();
        this.context = context;
    }
    /**
     * Same defaults as the other constructor, and context stays null.
     */
    public FileTransferEntry() {
        super();
    }

    /**
     * Values for type. FileMessage.reject() looks up records with TYPE_INCOMING.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    /**
     * Values for status. FileMessage.reject() writes STATUS_REJECTED through MessageTable.
     */
    public static final int STATUS_READY = 0;
    /**
     * The status values 0 to 2 repeat the FILE_TYPE_* values and overlap with the TYPE_* values,
     * so an int alone does not show which set it belongs to. Which field it came from decides its
     * meaning.
     */
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_TRANSFERRING = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_CANCELED = 4;
    public static final int STATUS_REJECTED = 5;
    public static final int STATUS_TERMINATED = 6;
    public static final int STATUS_FAILED = 7;

    // define three types of the file transfer message
    public static final int FILE_TYPE_IMAGE = 0;
    public static final int FILE_TYPE_PTT = 1;
    public static final int FILE_TYPE_GENERIC = 2;

    public long getRecordId() {
        return recordId;
    }
    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }
    public long getMessageID() {
        return messageID;
    }
    public void setMessageID(long messageID) {
        this.messageID = messageID;
    }
    public long getThreadId() {
        return threadId;
    }
    public void setThreadId(long threadId) {
        this.threadId = threadId;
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
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public long getFilesize() {
        return filesize;
    }
    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }
    public String getFiletype() {
        return filetype;
    }
    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }
    public String getFileId() {
        return fileId;
    }
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
    public String getFileContent() {
        return fileContent;
    }
    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public long getTransferId() {
        return transferId;
    }
    public void setTransferId(long transferId) {
        this.transferId = transferId;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public long getProgress() {
        return progress;
    }
    public void setProgress(long progress) {
        this.progress = progress;
    }
    public String getPeerName() {
        return peerName;
    }
    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }
    public String getPeerUri() {
        return peerUri;
    }
    public void setPeerUri(String peerUri) {
        this.peerUri = peerUri;
    }
    public String getGlobalTransId() {
        return this.globalTransId;
    }

    public void setGlobalTransId(String globalTransId) {
        this.globalTransId = globalTransId;
    }

    public String getGlobalMsgId() {
        return this.globalMsgId;
    }

    public void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    public String getGlobalDate() {
        return this.globalDate;
    }

    public void setGlobalDate(String globalDate) {
        this.globalDate = globalDate;
    }

    public String getCompressPath() {
        return compressPath;
    }
    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
    public String getFileDownloadUrl() {
        return fileDownloadUrl;
    }
    public void setFileDownloadUrl(String fileDownloadUrl) {
        this.fileDownloadUrl = fileDownloadUrl;
    }
    public long getFileValidity() {
        return fileValidity;
    }
    public void setFileValidity(long fileValidity) {
        this.fileValidity = fileValidity;
    }
    public int getTransferType() {
        return transferType;
    }
    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }
    public String getContributionId(){
        return contributionId;
    }
    public void setContributionId(String contributionId){
        this.contributionId = contributionId;
    }
    public String getReplyToContId(){
        return replyToContId;
    }
    public void setReplyToContId(String replyToContId){
        this.replyToContId = replyToContId;
    }
    public String getReplyTo(){
        return replyTo;
    }
    public void setReplyTo(String replyTo){
        this.replyTo = replyTo;
    }

    public String getFilehash() {
        return filehash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }
    public boolean getNeedDisplay(){
        return needDisplay;
    }
    public void setNeedDisplay(boolean needDisplay){
        this.needDisplay = needDisplay;
    }
    public int getServiceKind() {
        return serviceKind;
    }
    public void setServiceKind(int serviceKind){
        this.serviceKind = serviceKind;
    }
    public long getStateCode() {
        return this.stateCode;
    }

    public void setStateCode(long stateCode) {
        this.stateCode = stateCode;
    }

    @Override
    public String toString() {
        // Each label and value is appended in turn. Example: filesize 1024 and progress 0 give
        // "filesize=1024;progress=0; ", because the filesize and downloadUrl parts end in ";" with
        // no trailing space.
        String formatStr = "FileTransferEntry: ";
        formatStr += "recordId=" + recordId + "; ";
        formatStr += "threadId=" + threadId + "; ";
        formatStr += "transferId=" + transferId + "; ";
        formatStr += "filename=" + fileName + "; ";
        formatStr += "filesize=" + filesize + ";";
        formatStr += "progress=" + progress + "; ";
        formatStr += "downloadUrl=" + fileDownloadUrl + ";";
        formatStr += "validity=" + fileValidity + "; ";
        formatStr += "transferType=" + transferType;
        return formatStr;
    }

	@Override
	public boolean equals(Object o) {
		// Two entries are equal when their recordId matches, whatever their other fields hold.
		if (o == this) {
			return true;
		}
		// A null argument fails instanceof and gives false. A subclass instance passes and is
		// compared by recordId only.
		if (o instanceof FileTransferEntry) {
			FileTransferEntry otherFile = (FileTransferEntry) o;
			// Matches hashCode(), which also uses only recordId, so equal entries always give
			// equal hash codes.
			return (this.recordId == otherFile.getRecordId());
		}
		return false;
	}

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing the high half into the low half, the same
        // result as Long.hashCode. Example: recordId 5 gives 5. recordId 4294967296 (1 shifted
        // left 32) XOR 1 gives 4294967297, and the int cast keeps only the low bits, giving 1.
        return (int) (recordId ^ (recordId >>> 32));
    }
}
