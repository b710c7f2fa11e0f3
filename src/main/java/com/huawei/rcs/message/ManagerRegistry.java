/*
 * Lazily creates and caches one ChatManager, one MessageRetryManager and one FileTransferManager
 * per process. Each getter is synchronized on the class, so concurrent first calls still create
 * only one instance.
 */
package com.huawei.rcs.message;

public class ManagerRegistry {
    private static ChatManager chatManager = null;
    private static MessageRetryManager sessionManager = null;
    private static FileTransferManager fileTransferManager = null;

    public synchronized static ChatManager getChatManager(){
        if(null == chatManager){
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    /**
     * Named getSessionManager, but returns the MessageRetryManager instance.
     */
    public synchronized static MessageRetryManager getSessionManager(){
        if(null == sessionManager){
            sessionManager = new MessageRetryManager();
        }
        return sessionManager;
    }
    
    public synchronized static FileTransferManager getFileTransferManager(){
        if(null == fileTransferManager){
            fileTransferManager = new FileTransferManager();
        }
        return fileTransferManager;
    }
}
