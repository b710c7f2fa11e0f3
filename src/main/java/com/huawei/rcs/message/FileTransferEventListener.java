package com.huawei.rcs.message;

import com.huawei.rcs.common.PeerInfo;

import java.util.List;

/**
 * Listener for file transfer events, keyed by record id. Its handleFileStarted has the same
 * signature as FileStartedListener's, so a class implementing both needs only one method. Progress
 * counts are ints, so byte sizes above Integer.MAX_VALUE cannot be reported.
 */
public interface FileTransferEventListener{
    
    /**
     * Called when file transfer is accepted.
     * @param recordId the record id of file transfer
     */
    public void onFileTransferAccepted(long recordId);
    
    /**
     * Called when file transfer is in progress or Called when a file transfer progress is
     * changing.
     * @param recordId the record id of file transfer
     * @param current transmitted bytes size
     * @param total file bytes size
     */
    public void onUpdateFileTransferProgress(long recordId, int current, int total);
    
    /**
     * Called when file transfer is completed or Called when a file transfer is
     * completed successfully.
     * @param recordId the record id of file transfer
     */
    public void onFileTransferCompleted(long recordId);
    
    /**
     * Called when file transfer is rejected.
     * @param recordId the record id of file transfer
     */
    public void onFileTransferRejected(long recordId);
    
    /**
     * Called when file transfer is failed.
     * @param recordId the record id of file transfer
     */
    public void onFileTransferFailed(long recordId);
    
    /**
     * Called when file transfer is canceled.
     * @param recordId the record id of file transfer
     */
    public void onFileTransferCanceled(long recordId);
    
    /**
     * Called when file transfer is terminated.
     * @param recordId the record id of file transfer
     */
    public void onFileTransferTerminated(long recordId);
    
    /**
     * Called when there is an incoming group file transfer.
     * @param recordId The file transfer record id
     * @param threadId The thread id
     * @param Destination The file transfer destination
     * @param filePath The file path
     * @param filePathSize The file size
     * @param realFilePath The real file path
     */
	public void onReceiveIncomingGroupTransfer(long recordId, long threadId, String
							Destination, String filePath, int filePathSize, String realFilePath);
	
	/**
     * Notified the file transfer transport has started.
     * @param recordId The file transfer id.
     */
    public void handleFileStarted(long recordId);
	
	/**
	 * the method calls back when there is chat group participant info changing
	 * @param conversationId conversationId of chat group
	 * @param chatType chatType of the changed conversation
	 * @param changedList changed participant list
	 */
	public void onFileChatGroupPartpInfoChange(String conversationId, int chatType,
                                               List<PeerInfo> changedList);
}
