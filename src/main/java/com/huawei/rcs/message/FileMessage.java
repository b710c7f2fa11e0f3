/*
 * Represents a file-transfer message whose file fields are loaded lazily from MessageTable. Each
 * getter treats its starting value (-1, null, 0 or an empty name) as "not loaded" and calls
 * init(). init() copies the stored row's sizes, name, validity, status, service kind, preview and,
 * for some types, duration into this object, or resets them to defaults when no row exists.
 * update() refreshes the base message and then reloads these fields. accept, reject, cancel and
 * reSend check the refreshed status and pass the work to Messaging, FileTransferManager or
 * MessageTable, choosing the route by chat type and service kind.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.rcs.client.ClientApi;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciLog;

import java.util.List;

public class FileMessage extends Message{

    /**
     * Both sizes start at -1 so the getters know they are unloaded. The setters clamp zero or less
     * to 0, so once init() runs these fields are never -1 again.
     */
    private long fileTotalSize = -1;
    private long fileCurSize = -1;

    protected String fileName = null;
    private String  previewFile = null;
    private int     duration = -1;
    private int     fileStatus = -1;
    /**
     * readState is -1 until isRead() queries it. After that it is 0 (unread) or 1 (read);
     * setIsRead() also writes 0 or 1.
     */
    private int     readState = -1;
    private int             retryCount = -1;
    private String  fileId = null;
    /**
     * stateCode is never filled by init(); it changes only through setStateCode().
     */
    private long    stateCode = 0;
    /**
     * Unlike the sizes, validity is stored without clamping. A stored -1 therefore keeps
     * getFileValidity() reloading on every call.
     */
    private long fileValidity = -1;
    //The constant of file message duration bundle
    public static final String FILE_MESSAGE_DURATION = "fileDuration";
    public static final int FILE_MESSAGE_DURATION_DEFAULT = -1;
    // The constant of file validity is over time.
    public static final long FILE_VALIDITY_OVERTIME = -2;

    protected FileMessage(long keyId, boolean sender, PeerInfo peer, String serviceId,
            String subScriberId, int messageType, int chatType) {
        super(keyId, sender, peer,  serviceId, subScriberId, messageType, chatType);
    }

    /**
     * This is the only constructor that stores fileId; the other leaves it null, so getFileId()
     * returns null.
     */
    protected FileMessage(long messageId, boolean sender, PeerInfo peer, String serviceId,
            String subScriberId,int messageType,int chatType,String fileId) {
        super(messageId, sender, peer, serviceId, subScriberId, messageType, chatType);
        this.fileId = fileId;
    }

    /**
     * Looks up the stored row by key id and chat type and returns it, or null when none exists.
     * Callers such as update() ignore the return value and rely on the side effect of overwriting
     * this object's file fields.
     */
    protected FileMessage init() {
        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByMessageId(getKeyId(),getChatType());
        LogApi.d(TAG, "init() keyid:"+getKeyId() +", fileMessage:"+fileMessage);
        if(fileMessage != null) {
            LogApi.d(TAG, "init() fileMessage.getStatus:"+fileMessage.getStatus());
            //update file message
            this.setFileCurSize(fileMessage.fileCurSize);
            this.setFileTotalSize(fileMessage.fileTotalSize);
            this.setFileName(fileMessage.fileName);
            this.setFileValidity(fileMessage.fileValidity);
            this.setFileStatus(fileMessage.getStatus());
            this.setServiceKind(fileMessage.serviceKind);

            this.setPreViewfile(fileMessage.previewFile);
            // Duration is copied only for types 6, 7 and 4. For other types an unloaded duration
            // stays -1, so getDuration() calls init() again on each read.
            if(this.type == 6 ||
                    this.type == 7 ||
                    this.type == 4) {
                this.setDuration(fileMessage.duration);
            }
        } else {
            // With no stored row, sizes and validity become 0. The name becomes "", which
            // getFileName() still treats as unloaded.
            this.setFileCurSize(0);
            this.setFileTotalSize(0);
            this.setFileValidity(0);
            this.setFileName(null);
            // The preview is reset only for types 5 and 7. For other types previewFile stays null,
            // so getPreviewfile() keeps re-querying.
            if((this.type == 5 || 
                    this.type == 7)) {
                this.setPreViewfile(null);
            }
            if(this.type == 6 ||
                    this.type == 7 ||
                    this.type == 4) {
                this.setDuration(0);
            }
        }
        return fileMessage;
    }

    @Override
    public int getServiceKind() {
        // A serviceKind of 0 means unloaded. If the stored row also holds 0, every call queries
        // again.
        if(0 == serviceKind) {
            init();
        }
        return serviceKind;
    }
    @Override
    protected void setServiceKind(int serviceKind) {
        super.setServiceKind(serviceKind);
    }
    protected void setFileName(String fileName) {
        // Null is stored as "", so fileName is never null after a set; getFileName() still reloads
        // on "".
        if (fileName == null) {
            this.fileName = "";
        } else {
            this.fileName = fileName;
        }
    }

    public String getFileName() {
        if(TextUtils.isEmpty(this.fileName)) {
            init();
        }
        return this.fileName;
    }

    /**
     * This reads straight from MessageTable on every call, with no caching in this object.
     */
    public String getFileTransId() {
        return MessageTable.getFileTransferIddMessageId(keyId,chatType);
    }
    @Override
    public int getStatus(){    	
    	// Senders take the status kept by the base Message. Receivers use fileStatus, loaded
    	// lazily from the stored row.
    	if (sender){
    		return super.getStatus();
    	}else{
    		if (this.fileStatus == -1){
    			init();
    		}
    		return fileStatus;
    	}

    }
    protected void setFileStatus(int fileStatus) {
    	// Both the base status and fileStatus are written, so the sender and receiver paths of
    	// getStatus() agree.
    	super.setStatus(fileStatus);
        this.fileStatus = fileStatus;
    }

    protected void setFileTotalSize(long fileTotalSize) {
        // For example, -5 or 0 both end up as 0, which also stops getFileTotalSize() from
        // reloading.
        if(fileTotalSize <= 0){
            fileTotalSize = 0;
        }
        this.fileTotalSize = fileTotalSize;
    }

    public long getFileTotalSize() {
        if(this.fileTotalSize == -1) {
            init();
        }
        return this.fileTotalSize;
    }

    protected void setFileCurSize(long fileCurSize) {
        if(fileCurSize <= 0){
            fileCurSize = 0;
        }
        this.fileCurSize = fileCurSize;
    }

    public long getFileCurSize() {
        if(this.fileCurSize == -1) {
            init();
        }
        return this.fileCurSize;
    }

    protected void setFileValidity(long fileValidity) {
        this.fileValidity = fileValidity;
    }

    public long getFileValidity() {
        if(this.fileValidity == -1) {
            init();
        }
        return this.fileValidity;
    }

    public void accept() {
        // The work runs on the ClientApi.mSAHandler thread, not the caller's. update() runs first
        // so the status check sees the stored state, and acceptance is skipped when the status is
        // 32 or 4.
        ClientApi.mSAHandler.post(new Runnable() {
            @Override
            public void run() {
                update();
                SciLog.logApi(TAG, "accept: messageId:"+getKeyId() + ",chatType:"+chatType + ",getStatus():" + getStatus());
                SciLog.logQoePrint("FileTransfer_downloadAccept");
                if(getStatus() != 32 &&
                        getStatus() != 4) {
                    Messaging.getInstance().acceptFileTransfer(keyId, chatType);
                }
            }
        });
    }

    public void reject(){
    	FileTransferManager fileTransferManager = ManagerRegistry.getFileTransferManager();    	
        // If an incoming record exists for the global message id, the session is rejected through
        // FileTransferManager and the row is marked STATUS_REJECTED. A result of -1 falls back to
        // Messaging, using the key id and chat type.
        long recordId = MessageTable.queryFileRecordIdByGlobalMsgId(getGlobalMsgId(),FileTransferEntry.TYPE_INCOMING);
        SciLog.logApi(TAG, "reject: messageId:"+getKeyId()+",chatType:"+chatType +" recordId = " + recordId);
        if(-1 != recordId){
        	fileTransferManager.rejectFileTransferSession(recordId,getType());        	
        	MessageTable.getInstance().updateFileTransferStatusBymsgId(getGlobalMsgId(), FileTransferEntry.STATUS_REJECTED);
        }else{
            SciLog.logApi(TAG, "else reject() messageId:"+getKeyId()+",chatType:"+chatType);
            Messaging.getInstance().rejectFileTransfer(keyId, chatType);        	
        }

    }

    public void cancel(){
        update();
        SciLog.logApi(TAG, "cancel() messageId:"+getKeyId() +",chatType:"+chatType + ",getStatus():" + getStatus());
        // Cancelling proceeds only when the refreshed status is 32; any other status returns
        // without action.
        if(getStatus() != 32) {
            return;
        }
        Messaging.getInstance().cancelFileTransferSession(keyId, chatType);
    }

    @Override
    public void reSend(Context context) {

        SciLog.logApi(TAG, "reSend getChatType() = " + getChatType());

        // The same status value that cancel() requires blocks a resend.
        if (getStatus() == 32) {
            SciLog.logApi(TAG, "reSend now is progressing, so return.");
            return;
        }

        long originMsgId = getMsgId();
        getGlobalMsgId();

        Messaging instance = Messaging.getInstance();
        // Nothing is resent unless the stored message id is positive and Messaging is available.
        if (originMsgId > 0 && null != instance) {
            switch (getChatType()) {
                case 1:
                    // One-to-one resends go to the peer number; service kinds 6 and 7 use the
                    // location retransfer call.
                    if (this.getServiceKind() == 6
                            || this.getServiceKind() == 7) {
                        instance.retransferLocationFile(getPeer().getNumber(), getFileName(),
                                originMsgId, getPreviewfile(), getServiceKind(), getDuration());
                    } else {
                        instance.transferFile(getPeer().getNumber(), getFileName(),
                                originMsgId, getPreviewfile(), getServiceKind(), getDuration());
                    }
                    break;
                case 2:
                    long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context,
                            originMsgId);
                    String groupName = GroupChatTable.getChatGroupNameByThreadId(context,
                            threadId);
                    long recordId = MessageTable.queryFileRecordIdByMsgId(
                            Long.toString(originMsgId), 2);
                    // If no group name is found for the message's thread, nothing is sent. Only
                    // service kind 6 takes the group location path here.
                    if (null != groupName) {
                        if (this.getServiceKind() == 6) {
                            instance.retransferGroupLocationFile(groupName, getFileName(), recordId,
                                    getPreviewfile(), getDuration());
                        } else {
                            instance.transferGroupFile(groupName, getFileName(), recordId, getPreviewfile(),
                                    getDuration());
                        }
                    }
                    break;
                case 3:
                    // The thread id is resolved to its member numbers, and the file is sent to all
                    // of them together.
                    long massThreadId = GroupMessageTable.getGroupThreadIdByMsgId(context,
                            originMsgId);
                    List<String> numberString = GroupMessageTable.getGroupMemberNumbers(massThreadId);
                    long massRecordId = MessageTable.queryFileRecordIdByMsgId(
                            Long.toString(originMsgId), 3);
                    instance.transferMassFile(massThreadId, numberString, getFileName(),
                            massRecordId,
                            getPreviewfile(),getDuration());
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isRead(){
    	if(this.sender) {
    		return true;
    	}
    	// Only chat type 1 queries the table. Other chat types return false until read() or
    	// setIsRead() sets the state. The query result is cached, so later calls skip the lookup.
    	if(this.readState == -1 && getChatType() == 1) {
    		this.readState = MessageTable.getReadStatusByMsgId(getKeyId())==0?0:1;
    	}
    	return this.readState==1;
    }

    @Override
    public void read() {
        SciLog.logQoePrint("FileTransfer_displayed");
        // The local flag is set after the base read, so isRead() returns true without another
        // query.
        super.read();
        setIsRead(true);
    }

    protected void setIsRead(boolean isRead) {
        readState = isRead?1:0;
    }

    public int getDuration() {
        if(this.duration == -1) {
           init();
        }
        return this.duration;
    }

    protected void setDuration(int duration) {
        if(duration <= 0){
            duration = 0;
        }
        this.duration = duration;
    }

    protected void setStateCode(long stateCode){
        this.stateCode = stateCode;
    }

    public long getStateCode(){
        return this.stateCode;
    }

    public String getPreviewfile() {
        if(this.previewFile == null) {
            init();
        }
        return this.previewFile;
    }

    public String getFileId() {
        return this.fileId;
    }

    public Bitmap getPreviewImage() {
        Bitmap bitmap = null;
    	String previewFile = this.getPreviewfile();
        // The preview path is tried first. For type 5 a missing preview falls back to the file's
        // own path, and the result is null when neither file exists.
        boolean bFileExist = SysApi.FileUtils.isFileExist(previewFile);
    	if(false == bFileExist && this.getType() ==5){
    		// no preview file saved, fall back to the file itself
    		previewFile = this.getFileName();
            bFileExist = SysApi.FileUtils.isFileExist(previewFile);
    	}
    	if (true == bFileExist){
            bitmap = SysApi.BitmapUtils.createBitMap(MessagingApi.appContext,previewFile);
    	}
        return bitmap;
    }	

    protected void setPreViewfile(String previewfile) {
        // Null becomes "", so getPreviewfile() stops reloading once a value has been set.
        if(previewfile == null) {
            previewfile = "";
        }
        this.previewFile = previewfile;
    }

    @Override
    public void update() {
        // The base refresh runs first, then the file fields are reloaded; accept() and cancel()
        // rely on this before checking status.
        super.update();
        init();
    }

    @Override
    public boolean equals(Object object) {
        // Both equality and hashCode defer to Message, which keeps the two consistent.
        if(super.equals(object)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
