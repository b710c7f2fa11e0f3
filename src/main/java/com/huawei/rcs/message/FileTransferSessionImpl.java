/*
 * Holds the state of one file transfer and exposes it to other processes through the session stub.
 * Remote clients read the fields through the getters and can trigger accept, reject or cancel.
 * These actions are forwarded by session id to the FileTransferController given at construction.
 * Local code updates the fields through setters and then calls a notify method. That method
 * records a status code and broadcasts the matching event to every listener in the
 * RemoteCallbackList, and getStatus later reports that code.
 */
package com.huawei.rcs.message;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;

import java.io.File;

public class FileTransferSessionImpl extends FileTransferSession.FileTransferSessionStub{

    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * RemoteCallbackList tracks listeners by their binder and drops those whose process dies. Only
     * one broadcast may be open at a time, so every beginBroadcast must be paired with
     * finishBroadcast.
     */
    private final RemoteCallbackList<FileTransferEventListener2> listeners = new RemoteCallbackList<FileTransferEventListener2>();

    private String fileName;

    private long sessionId;

    private long bytesTransferred;

    private long totalBytes;

    private int direction;

    private long fileSize;

    private boolean active;

    // transfer state code reported through getStatus()
    private int status;

    private String filePath;

    private int rejectReason;

    private boolean resumable;

    private FileTransferController controller;

    /**
     * Starts with direction 1, status 0, no bytes transferred, inactive and not resumable.
     * callback may be null, in which case accept, reject and cancel do nothing.
     */
    public FileTransferSessionImpl(long sessionId, FileTransferController callback){
        this.direction = 1;
        this.active = false;
        this.status = 0;
        this.resumable = false;
        this.sessionId = sessionId;
        this.bytesTransferred = 0L;
        this.controller = callback;
    }

    private String contentType;

    private String remoteUri;

    private String localPath;

    public void setSessionId(long sessionId){
        this.sessionId = sessionId;
    }

    public void setBytesTransferred(long transferred){
        this.bytesTransferred = transferred;
    }

    public void setTotalBytes(long totalBytes){
        this.totalBytes = totalBytes;
    }

    public void setDirection(int direction){
        this.direction = direction;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

    public void setResumable(boolean resumable){
        this.resumable = resumable;
    }

    /**
     * Caches the file's size at the moment the path is set: 0 for a null path, and File.length
     * also gives 0 for a missing file. getFileSize therefore does not follow later changes to the
     * file.
     */
    public void setFilePath(String path){
        this.filePath = path;
        this.fileSize = null == path ? 0 : new File(path).length();
    }

    public void setRejectReason(int reason){
        this.rejectReason = reason;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    @Override
    public long getSessionId() throws RemoteException{
        return sessionId;
    }

    @Override
    public long getBytesTransferred() throws RemoteException{
        return bytesTransferred;
    }

    public int getDirection(){
        return direction;
    }

    public boolean isActive(){
        return active;
    }

    @Override
    public String getFileName() throws RemoteException{
        return fileName;
    }

    @Override
    public int getStatus() throws RemoteException{
        return status;
    }

    @Override
    public boolean isResumable() throws RemoteException{
        return resumable;
    }

    @Override
    public String getFilePath() throws RemoteException{
        return filePath;
    }



    @Override
    public int getRejectReason() throws RemoteException{
        return rejectReason;
    }

    @Override
    public long getFileSize() throws RemoteException{
        return fileSize;
    }

    @Override
    public void acceptTransfer() throws RemoteException{
        // A null controller makes this call do nothing.
        if(null != controller){
            try{
                controller.acceptFileTransferSession(sessionId);
            }catch(Exception e){
                LogApi.e("accept file transfer exception:", e.getMessage());
                throw new RemoteException();
            }
        }
    }

    @Override
    public void rejectTransfer() throws RemoteException{
        if(null != controller){
            try{
                // Sends the rejectReason last stored through setRejectReason, or 0 if it was never
                // set.
                controller.rejectFileTransferSession(sessionId, rejectReason);
            }catch(Exception e){
                LogApi.e("reject file transfer exception:", e.getMessage());
                throw new RemoteException();
            }
        }
    }

    @Override
    public void cancelTransfer() throws RemoteException{
        if(null != controller){
            try{
                controller.cancelFileTransferSession(sessionId);
            }catch(Exception e){
                LogApi.e("cancel file transfer exception:", e.getMessage());
                throw new RemoteException();
            }
        }
    }

    @Override
    public void addListener(FileTransferEventListener2 listener)
            throws RemoteException{
        // Null listeners are ignored; RemoteCallbackList keeps one entry per binder.
        if(null != listener){
            listeners.register(listener);
        }
    }

    @Override
    public void removeListener(FileTransferEventListener2 listener)
            throws RemoteException{
        if(null != listener){
            // Matching is by the listener's binder, so a fresh proxy for the same remote listener
            // still removes it.
            listeners.unregister(listener);
        }
    }

    /**
     * Sets status 1 before broadcasting, so a listener that calls getStatus from its callback
     * already sees the new value.
     */
    public void notifyFileTransferAccepted(){
        status = 1;
        // beginBroadcast snapshots the registered listeners and returns their count. Each listener
        // is called in turn, and a failure on one is logged without stopping the rest.
        int n = listeners.beginBroadcast();

        logger.debug("notifyFileTransferAccepted n = " + n);
        for(int i = 0; i < n; i++){
            FileTransferEventListener2 aListener = listeners.getBroadcastItem(i);
            try{
                aListener.onTransferAccepted(sessionId);

            }catch(RemoteException e){
                logger.error("Can't notify session event listener", e);
            }
        }

        // Must run after the loop so that the next beginBroadcast is allowed.
        listeners.finishBroadcast();
    }

    /**
     * Sets status 2; the int byte counts are widened to long for onTransferProgress.
     */
    public void notifyFileTransferProgress(int currentbytes, int totalbytes){

        status = 2;
        int n = listeners.beginBroadcast();

        for(int i = 0; i < n; i++){
            FileTransferEventListener2 aListener = listeners.getBroadcastItem(i);
            try{
                aListener.onTransferProgress(sessionId, currentbytes,
                        totalbytes);

            }catch(RemoteException e){
                logger.error("Can't notify session event listener", e);
            }
        }

        listeners.finishBroadcast();
    }

    public void notifyFileTransferCompleted(){
        status = 3;
        int n = listeners.beginBroadcast();
        logger.debug("notifyFileTransferCompleted n = " + n);
        for(int i = 0; i < n; i++){
            FileTransferEventListener2 aListener = listeners.getBroadcastItem(i);
            try{
                // Sends filePath as set through setFilePath, not localPath, and it may be null.
                aListener.onTransferCompleted(sessionId, filePath);

            }catch(RemoteException e){
                logger.error("Can't notify session event listener", e);
            }
        }

        listeners.finishBroadcast();
    }


    /**
     * Pause, cancel and terminate all send onTransferStopped. Listeners can tell them apart only
     * through getStatus, which reads 5, 4 or 6 respectively.
     */
    public void notifyFileTransferPaused(){
        status = 5;

        int n = listeners.beginBroadcast();

        for(int i = 0; i < n; i++){
            FileTransferEventListener2 aListener = listeners.getBroadcastItem(i);
            try{
                aListener.onTransferStopped(sessionId);

            }catch(RemoteException e){
                logger.error("Can't notify session event listener", e);
            }
        }

        listeners.finishBroadcast();
    }

    public void notifyFileTransferCancelled(){
        status = 4;
        int n = listeners.beginBroadcast();

        for(int i = 0; i < n; i++){
            FileTransferEventListener2 aListener = listeners.getBroadcastItem(i);
            try{
                aListener.onTransferStopped(sessionId);

            }catch(RemoteException e){
                logger.error("Can't notify session event listener", e);
            }
        }

        listeners.finishBroadcast();
    }

    public void notifyFileTransferFailed(){
        // Stores status 7, while listeners receive a fixed reason of 9 rather than rejectReason.
        status = 7;
        int n = listeners.beginBroadcast();
        logger.debug("notifyFileTransferFailed n = " + n);
        for(int i = 0; i < n; i++){
            FileTransferEventListener2 aListener = listeners.getBroadcastItem(i);
            try{
                aListener.onTransferFailed(sessionId, 9);
            }catch(RemoteException e){
                logger.error("Can't notify session event listener", e);
            }
        }
        listeners.finishBroadcast();
    }

    public void notifyFileTransferTerminated(){
        status = 6;
        int n = listeners.beginBroadcast();
        logger.debug("notifyFileTransferTerminated n = " + n);
        for(int i = 0; i < n; i++){
            FileTransferEventListener2 aListener = listeners.getBroadcastItem(i);
            try{
                aListener.onTransferStopped(sessionId);
            }catch(RemoteException e){
                logger.error("Can't notify session event listener", e);
            }
        }
        listeners.finishBroadcast();
    }

    public String getContentType(){
        return contentType;
    }

    public void setContentType(String type){
        contentType = type;
    }

    public String getRemoteUri(){
        return remoteUri;
    }

    public void setRemoteUri(String uri){
        remoteUri = uri;
    }

    public String getLocalPath(){
        return localPath;
    }

    /**
     * Kept separately from filePath and leaves fileSize unchanged.
     */
    public void setLocalPath(String path){
        localPath = path;
    }

}
