package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM service for messaging
 */
public class Messaging implements ChatGroupListener, FileStartedListener, FileTransferEventListener, FileTransferController {

    private static String fileSuffix = ".xml";
    /**
     * Logger member for this class.
     */
    private Logger logger = Logger.getLogger("IM_Messaging");
    
    /**
     * The context.
     */
    private Context context;
    
    /**
     * The instance for Messaging
     */
    private static Messaging instance;

    /**
     * The chat manager member
     */
    private static ChatManager chatManager = null;

    /**
     * The file transfer manager member
     */
    private static FileTransferManager fileTransferManager = null;

    /**
     * The various group message listeners.
     */
    private static final List<MessageCallback> groupListeners = new ArrayList<MessageCallback>();

    /**
     * A map of all current file transfer sessions currently ongoing. Map keys are session sessionIDs.
     */
    private static ConcurrentHashMap<Long, FileTransferSessionImpl> fileTransferSessions = new ConcurrentHashMap<Long, FileTransferSessionImpl>();

    /**
     * The remote callback list for composing status listener.
     */
    private static RemoteCallbackList<SessionStatusListener> composingStatusListeners = new RemoteCallbackList<SessionStatusListener>();

    /**
     * The file transfer listeners.
     */
    private static final List<FileStartedListener> fileTransferListeners = new ArrayList<FileStartedListener>();

    /**
     * Is db support?
     */
    private static boolean supDb = true;
    
    /**
     * The secretary message allowed flag.
     */
    private static boolean secretaryMessageAllowed = true;

    /**
     * Message type - Text
     */
    public static final int MESSAGE_TYPE_TEXT = 0;

    /**
     * Message type - PTT
     */
    public static final int MESSAGE_TYPE_PTT = 1;

    /**
     * Message type - Image
     */
    public static final int MESSAGE_TYPE_IMAGE = 2;

    /**
     * Message type - Location
     */
    public static final int MESSAGE_TYPE_LOCATION = 3;

    /**
     * Message type - File
     */
    public static final int MESSAGE_TYPE_FILE = 4;

    /**
     * Message type - Vcard
     */
    public static final int MESSAGE_TYPE_VCARD = 5;

    /**
     * Message type - Video
     */
    public static final int MESSAGE_TYPE_VIDEO = 6;

    /**
     * Access the Messaging as a singleton.
     * @param context the current context
     * @return the messaging instance
     */
    public synchronized static Messaging getInstance(Context context) {
        // Only the first context is kept. Later calls return the same instance, whatever context
        // they pass.
        if (instance == null) {
            instance = new Messaging(context);
        }
        return instance;
    }

    /**
     * Access the Messaging as a singleton.
     * @return the messaging instance
     */
    public static Messaging getInstance() {
        // Returns null until getInstance(Context) has run at least once.
        return instance;
    }

    /**
     * Constructor
     * @param context the current context
     */
    private Messaging(Context context) {
        logger.info("Messaging is loaded");
        this.context = context;

        initManagers();
    }

    /**
     * Runs once, from the private constructor, and fills the static manager fields from
     * ManagerRegistry.
     */
    private void initManagers() {
        chatManager = ManagerRegistry.getChatManager();
        fileTransferManager = ManagerRegistry.getFileTransferManager();
        
        chatManager.setContext(this.context);
        fileTransferManager.setContext(this.context);
        FileMessageExt.setContext(this.context);
        
        // This instance becomes the listener of both managers. Its callbacks below keep the
        // session map up to date and send the group broadcasts.
        chatManager.addListener(this);
        fileTransferManager.addListener(this);
        logger.info("Messaging init()");

        chatManager.attachResendManager();
        fileTransferManager.attachResendManager();

        // exitGroup, broadcastGroupMemberChange and the failure helpers use MessageTable, so they
        // rely on this having run.
        MessageTable.createInstance(this.context);
    }

    /**
     * Close the service
     */
    public void close() {
    }
    
    /**
     * Set sent request deli flag
     * @param isDeli true/false
     */
    protected void setSendRequestDeli(boolean isDeli) {
        SciIm.imSetSentDeli(isDeli);
    }

    /**
     * Get sent request deli flag
     * @return true/false
     */
    protected boolean getSendRequestDeli() {
        return SciIm.imGetSentDeli();
    }

    /**
     * Set sent request disp flag
     * @param isDisp true/false
     */
    protected void setSendRequestDisp(boolean isDisp) {
        SciIm.imSetSentDisp(isDisp);
    }

    /**
     * Get sent request disp flag
     * @return true/false
     */
    protected boolean getSendRequestDisp() {
        return SciIm.imGetSentDisp();
    }
    
    /**
     * Send a text message to a remote user
     * 
     * @param remote Remote URI
     * @param text Text message
     * @param intent The Intent.
     * @return OS thread identifier
     */
    protected long sendTextMessageNew(String remote, String text, Intent intent) {
        logger.debug("Sending text message to: " + remote + ", Content: " + text);

        // Returns 0 when the chat manager is not ready, and no message is sent.
        if (null == chatManager) {
            return 0;
        }
        // Send message
        return chatManager.sendTextMessage(remote, text, intent);
    }

    /**Send the file to remote.
     * @param strRemoteNum - Remote contact ID
     * @param strLocalPath - Local file path.
     * @intent intent - Intent for send file second stage.
     * @return     OS thread identifier or 0 if failed
     */
    protected long sendFileMessageExt(String strRemoteNum, String strLocalPath, Intent intent) {
        LogApi.d("IM_Messaging", "sendFileMessageExt recipient : " + strRemoteNum + " filePath : " + strLocalPath);

        if (null == chatManager) {
            return 0;
        }

        long lfilesize = 0;
        // A path that is not a regular file, such as a missing file or a directory, is sent with
        // size 0.
        File filePath = new File(strLocalPath);
        if (filePath.isFile()) {
            lfilesize = filePath.length();
        }

        return chatManager.sendFileMsgExt(strRemoteNum, strLocalPath, lfilesize, intent);
    }

    /**Accept the file to remote.
     * @param strRemoteNum - Remote contact ID
     * @param strLocalPath - Local file path.
     * @param strTranferId - The transfer Id
     * @intent intent - Intent for accept file second stage.
     * @return     OS thread identifier or 0 if failed
     */
    protected long acceptFileExt(String strRemoteNum, String strLocalPath, String strTranferId, Intent intent) {
        LogApi.d("IM_Messaging", "acceptFileExt recipient : " + strRemoteNum + " filePath : " + strLocalPath + " fileId : " + strTranferId);

        if (null == chatManager) {
            return 0;
        }

        return chatManager.acceptFileExt(strRemoteNum, strLocalPath, strTranferId, intent);
    }

    /**Reject the file to remote.
     * @param strRemoteNum - Remote contact ID
     * @param strTranferId - The transfer Id
     * @intent intent - Intent for reject file second stage.
     * @return     OS thread identifier or 0 if failed
     */
    protected long rejectFileExt(String strRemoteNum, String strTranferId, Intent intent) {
        LogApi.d("IM_Messaging", "acceptFileExt recipient : " + strRemoteNum + " fileId : " + strTranferId);

        if (null == chatManager) {
            return 0;
        }

        return chatManager.rejectFileExt(strRemoteNum, strTranferId, intent);
    }

    /**Cancel the file to remote.
     * @param strRemoteNum - Remote contact ID
     * @param strTranferId - The transfer Id
     * @intent intent - Intent for cancel file second stage.
     * @return     OS thread identifier or 0 if failed 
     */
    protected long cancelFileExt(String strRemoteNum, String strTranferId, Intent intent) {
        LogApi.d("IM_Messaging", "cancelFileExt recipient : " + strRemoteNum + " fileId : " + strTranferId);

        if (null == chatManager) {
            return 0;
        }

        return chatManager.cancelFileExt(strRemoteNum, strTranferId, intent);
    }

    /**
     * Send a text message to a remote user
     * 
     * @param remote Remote URI
     * @param text Text message
     * @param intent The Intent.
     * @return OS thread identifier
     */
    protected long sendTextMessageNewExt(String remote, String text, Intent intent) {
        logger.debug("Sending text message Ext to: " + remote + ", Content: " + text);

        if (null == chatManager) {
            return 0;
        }
        // Send message
        return chatManager.sendTextMessageExt(remote, text, intent);
    }

    /**
     * re-send a text message to a remote user
     * 
     * @param remote Remote URI
     * @param text Text message
     * @param dbId The database id
     * @param oldFlag The old status
     */
    public void resendTextMessage(String remote, String text, long dbId, int oldFlag) {
        if (null == chatManager) {
            return;
        }
        // Send message
        chatManager.resendTextMessage(remote, text, dbId, oldFlag);
    }
    
    /**
     * Re-send a text message to a remote user
     * 
     * @param remote Remote URI
     * @param text Text message
     * @param dbId The database id
     * @param oldFlag The old status
     */
    public void resendTextMessageExt(String remote, String text, long dbId, int oldFlag) {
        if (null == chatManager) {
            return;
        }
        // Send message
        chatManager.resendTextMessageExt(remote, text, dbId, oldFlag);
    }

    
    /**
     * Send one message to a list of peers.
     * @param massId The mass group identifier.
     * @param remoteList A list of uris of members.
     * @param text The text content.
     * @param intent The intent.
     * @return The handle for message transaction.
     */
    protected long sendMassTextMessage(long massId, List<String> remoteList, String text, Intent intent) {
        Iterator<String> ite = remoteList.iterator();
        StringBuffer sbmembers = new StringBuffer();
        // Each member in the log is followed by ", ", the last one included, as in "a, b, ".
        // remoteList must be non-null because this loop runs before the manager check.
        while (ite.hasNext()) {
            sbmembers.append(ite.next() + ", ");
        }
        logger.debug("Sending Mass message to: " + sbmembers.toString() + ", Content: " + text);
        
        if (null == chatManager) {
            return 0;
        }
        return chatManager.sendMassTextMsg(massId, remoteList, text, intent);
    }
    
    /**
     * Resend the not send mass text message.
     * @param threadId The mass chat thread id.
     * @param msgId The database message id.
     * @param textContent The text content.
     * @param remoteList A list of uris of members.
     * @param extMsgInfo The extend message information.
     * @return The message id, return 0 if failed.
     */
    public long resendMassTextMessage(long threadId, long msgId, String textContent, List<String> remoteList, String extMsgInfo) {
        Iterator<String> ite = remoteList.iterator();
        StringBuffer sbmembers = new StringBuffer();
        while (ite.hasNext()) {
            sbmembers.append(ite.next() + ", ");
        }
        logger.debug("reSend text message to chat mass: msgId=" + msgId + ",members:" + sbmembers.toString());

        if (null == chatManager) {
            return 0;
        }
        return chatManager.resendMassTextMsg(threadId, msgId, textContent, remoteList, extMsgInfo);
    }

    /**
     * Set support the DB
     * @param supDb
     */
    public static void setSupDb(boolean supDb) {
        Messaging.supDb = supDb;
    }

    /**
     * Get support the Db or not.
     * @return support true or false.
     */
    public static boolean getSupDb() {
        return supDb;
    }

    /**
     * Check support sending an offline message when the recipient is offline.
     * @return True for support, else false.
     */
    public boolean isSupOfflineSend() {
        return SciIm.isSupOfflineSend();
    }

    /**
     * Get support maximum image size for sharing.
     * @return The maximum image size.
     */
    public long getMaxImageShareSize(){
        return SciIm.imShareGetMaxImageSize();
    }
    
    /**
     * Get support maximum file size for sharing.
     * @return The maximum file size.
     */
    public long getMaxFileShareSize(){
        return SciIm.imShareGetMaxFileSize();
    }
    
    /**
     * Check support offline sharing content or not.
     * @return True for support, or false.
     */
    public boolean isSupOfflineShare(){
        return SciIm.imShareIsSupOffline();
    }
    
    /**
     * Check support share content over 2G or not.
     * @return True for support, or false.
     */
    public boolean isSupShareAt2G(){
        return SciIm.imShareIsSupAt2G();
    }

    /**
     * Convert UTC time to local time. 
     * @param utc The utc time.
     * @return The local time.
     */
    public String UTCToLocalTime(long utc)
    {
        return SciIm.UTCToLocalTime(utc);
    }

    /**
     * Convert UTC time to local time. second expression.
     * @param utc The utc time.
     * @return The local time, expression by second.
     */
    public long UTCToLocalTimeSec(long utc)
    {
        return SciIm.UTCToLocalTimeSec(utc);
    }

    /**
     * Convert gmt time to utc time
     * @param gmt The gmt time
     * @return utc time
     */
    public long convertGMTToUTC(String gmt)
    {
        return SciIm.convertGMTToUTC(gmt);
    }

    /**
     * Initiate a mass chat session to a list of peers.
     * @param memberList The list of uri of mass chatting members.
     * @return The mass conversation.
     */
    protected MassConversation initiateMassChat(List<String> memberList) {
        // A null or empty list returns null before anything is logged or sent.
        if (memberList == null) {
            return null;
        }
        if (memberList.size() < 1) {
            return null;
        }

        Iterator<String> ite = memberList.iterator();
        StringBuffer sbmembers = new StringBuffer();
        while (ite.hasNext()) {
            sbmembers.append(ite.next() + ", ");
        }

        logger.debug("Initiate mass chat. members: " + sbmembers.toString());

        if (null == chatManager) {
            return null;
        }
        MassConversation conversation = chatManager.initiateMassChat(memberList);
        if (null != conversation) {
            logger.debug("Initiate mass chat. threadId: " + conversation.threadId);
        }
        else {
            logger.error("Initiate a null mass chat.");
        }
        return conversation;
    }

    /**
     * Send display reporting indicator for a received message which requested report
     * @param remote Remote URI
     * @param msgId the database index of the message
     * @param displayed Set if the message has been displayed
     */
    protected void sendDisplayIndicator(String remote, long msgId, boolean displayed) {
        logger.debug("Sending display indicator for received message, ID = " + msgId);

        if (null == chatManager) {
            return;
        }
        if (null == remote) {
            return;
        }
        chatManager.sendDisplayIndicator(remote, msgId, displayed);
    }

    /**
     * Send composing status
     * @param uri the uri pass in
     * @return always 0
     */
    public int sendComposingStatus(String uri) {
        if (null == chatManager) {
            return 0;
        }
        chatManager.sendComposingStatus(uri);
        // Returns 0 whether or not the status was sent.
        return 0;
    }

    /**
     * Send composing status
     * @param groupName The chat group name.
     * @return always 0
     */
    public int sendGroupComposingStatus(String groupName) {
        if (null == chatManager) {
            return 0;
        }
        chatManager.sendGroupComposingStatus(groupName);
        return 0;
    }

    /**
     * Add a status listener for a cookie.
     * @param cookie the remote contact used as cookie.
     * @param listener the listener.
     */
    public void addComposingStatusEventListener(String cookie, SessionStatusListener listener) {
        if (null != listener) {
            // The cookie is stored with the listener and later matched against the sender of a
            // composing status. A null listener is ignored.
            composingStatusListeners.register(listener, cookie);
        }
    }

    /**
     * Remove a composing status event listener.
     * @param listener the listener to remove.
     */
    public void removeComposingStatusEventListener(SessionStatusListener listener) {
        if (null != listener) {
            composingStatusListeners.unregister(listener);
        }
    }

    /**
     * Initiate a group chat session to a list of peers.
     * @param subject The group subject.
     * @param members The list of members.
     * @return The group name.
     */
    protected String initiateGroupChat(String subject, List<GroupMember> members) {
        if (members == null) {
            return null;
        }

        if (members.size() < 1) {
            return null;
        }

        Iterator<GroupMember> ite = members.iterator();
        StringBuffer sbmembers = new StringBuffer();
        while (ite.hasNext()) {
            sbmembers.append(ite.next().getUri() + ", ");
        }

        logger.debug("Initiate group chat session. Participant: " + sbmembers.toString());

        if (null == chatManager) {
            return null;
        }

        List<ChatMemberInfo> participants = convertParticipants(members);
        String groupName = chatManager.initiateGroupChat(subject, participants);

        logger.debug("Initiate group chat. group name: " + groupName + " subject:" + subject);
        return groupName;
    }

    /**
     * Retrieve the chat group in invitation status
     * @param groupName
     * @return the group name
     */
    public String retrieveGroupChat(String groupName) {
        logger.debug("Retrieve group chat session: groupName = " + groupName);

        if (null == chatManager) {
            return null;
        }
        return chatManager.retrieveGroupChat(groupName);
    }

    /**
     * Register a file transfer listener.
     * @param listener the listener.
     */
    public void registerFileTransferListener(FileStartedListener listener) {
        // Duplicates are allowed. A listener added twice is called twice, and
        // removeFileTransferListener takes out only one copy.
        this.fileTransferListeners.add(listener);
    }

    /**
     * Remove a file transfer listener.
     * @param listener the listener to remove.
     */
    public void removeFileTransferListener(FileStartedListener listener) {
        if (fileTransferListeners.contains(listener)) {
            fileTransferListeners.remove(listener);
        }
    }

    /**
     * Register a chat group message listener.
     * @param listener the listener.
     */
    public void registerGroupListener(MessageCallback listener) {
        // Duplicates are allowed here as well; removeGroupListener takes out one copy per call.
        this.groupListeners.add(listener);
    }

    /**
     * Remove a chat group message listener.
     * @param listener the listener.
     */
    public void removeGroupListener(MessageCallback listener) {
        if (groupListeners.contains(listener)) {
            groupListeners.remove(listener);
        }
    }

    /**
     * Register a active chat group to receive message
     * @param groupName the chat group name.
     */
    protected void registerActiveGroup(String groupName) {
    	logger.debug("registerActiveGroup: groupName = " + groupName);
    	// Each manager is checked on its own, so the group is registered with whichever one is
    	// available.
    	if (null != chatManager) {
    		chatManager.registerActiveGroup(groupName);
    	}
        if (null != fileTransferManager) {
            fileTransferManager.registerActiveGroup(groupName);
        }
    }

    /**
     * Remove an active chat group that will not receive message
     * @param groupName the chat group name.
     */
    protected void removeActiveGroup(String groupName) {
    	logger.debug("removeActiveGroup: groupName = " + groupName);
    	if (null != chatManager) {
    		chatManager.removeActiveGroup(groupName);
    	}
        if (null != fileTransferManager) {
            fileTransferManager.removeActiveGroup(groupName);
        }
    }
    
    /**
     * Is this current chat group name is premanent.
     * @param groupName The group name.
     * @return True for Permanent, or false.
     */
    public boolean isPremanentGroup(String groupName){
        if (null == chatManager) {
            return false;
        }
        return chatManager.isPremanentGroup(groupName);
    }

    /**
     * Update the group chat subject
     * @param groupName The group name.
     * @param subject The subject.
     */
    public void updateGroupSubject(String groupName, String subject) {
    	logger.debug("Update group: groupName = " + groupName + " subject = " + subject);

        if (null == chatManager) {
            return;
        }
        chatManager.updateGroupSubject(groupName, subject);
    }
	
	    /**
     * Modify the group chat subject
     * @param groupName The group name.
     * @param subject The subject.
     */
    public void modifyGroupSubject(String groupName, String subject) {
		logger.debug("modify group: groupName = " + groupName + " subject = " + subject);

		if (null == chatManager) {
			return;
		}

		logger.debug("modify group: use modify[new]");
		chatManager.modifyGroupSubject(groupName, subject);
	}
	
	public void modifyGroupMyDispName(String groupId, String MyDispName) {

		if (null == chatManager) {
			return;
		}
		chatManager.modifyGroupMyDispName(groupId, MyDispName);
	}

    /**
     * Leave the group chat session, then the group will be changed to invitation status
     * @param groupName The group name.
     */
    protected void leaveGroup(String groupName) {
    	logger.debug("Leave group: groupName = " + groupName);

        if (null == chatManager) {
            return;
        }
        // For permanent groups, queued and running group file sessions are ended, with
        // notification, before the leave request goes out.
        if (chatManager.isPremanentGroup(groupName)) {
            cancelAllGroupFileSession(groupName, true);
        }
        chatManager.leaveGroupChat(groupName);
    }

	/**
     * Dismisses a conversation with a valid group chat with a given groupName.
     * @param groupName the group name
     * @param delLatestDeletedGroup whether to delete any later group with the same uri
     */
    protected void dismissGroup(String groupName, boolean delLatestDeletedGroup){
        // An empty name is only logged; the dismiss still goes ahead.
        if(TextUtils.isEmpty(groupName)){
			LogApi.d("TAG", "dismissGroup groupName is null");
		}
        logger.debug("Dismiss group: groupName = " + groupName);

        if (null == chatManager) {
            return;
        }
        // Same call as in exitGroup, except that the third argument is true here and false there.
        chatManager.exitGroupChat(groupName, delLatestDeletedGroup, true);
    }

    /**
     * Exit the group chat session, then delete the group.
     * @param groupName The group name.
     * @param delLatestDeletedGroup delete the deleted group, and for a permanent group its files too
     * @param threadId The database thread id.
     */
    protected void exitGroup(String groupName, boolean delLatestDeletedGroup, long threadId) {
    	logger.debug("exit group: groupName = " + groupName);

        if (null == chatManager) {
            return;
        }

        // Only permanent groups have their group file sessions ended here. File deletion is
        // reached only for them, and only when delLatestDeletedGroup is true.
        if (chatManager.isPremanentGroup(groupName)) {
            cancelAllGroupFileSession(groupName, true);
            
            if (delLatestDeletedGroup) {
            	// File paths are read before exitGroupChat runs. Deletion is handed to a new
            	// single-thread executor, so the files can still be on disk when this method
            	// returns.
            	final ArrayList<String> filePaths = FileTransferTable.getAllFilePathInConversation(MessageTable.resolver, threadId, 2);
        		Runnable task = new Runnable() {
    				@Override
    				public void run() {
    					for (String filePath : filePaths) {
    						SysApi.FileUtils.deleteFile(filePath);
    					}
    				}
        		};
        		ExecutorService executor = Executors.newSingleThreadExecutor();
        		executor.submit(task);
        		executor.shutdown();
            }
        }
        chatManager.exitGroupChat(groupName, delLatestDeletedGroup, false);
    }

    /**
     * Delete the group chat session.
     * @param threadId The database thread id.
     */
    public void deleteGroup(long threadId) {
    	logger.debug("delete group: threadId = " + threadId);

        if (null == chatManager) {
            return;
        }
        chatManager.deleteGroupChat(threadId);
    }

    /**
     * Clear the group chat history.
     * @param groupName The group name.
     * @param threadId The database thread id.
     */
    protected void clearGroupChatHistory(String groupName, long threadId) {
    	logger.debug("clearGroupChatHistory: groupName = " + groupName);
        if (null == chatManager) {
            return;
        }
        LogApi.d("TAG", "clearGroupChatHistory isPremanentGroup = " + chatManager.isPremanentGroup(groupName));
        // The permanent check runs twice, once for the log line and once here.
        if (chatManager.isPremanentGroup(groupName)) {
            cancelAllGroupFileSession(groupName, true);
        }
        chatManager.clearGroupChatHistory(threadId);
    }

    /**
     * Send a text message to a chat group
     * @param groupName
     * @param message
     * @return OS thread identifier
     */
    public long sendGroupTextMessage(String groupName, String message, Intent intent) {
    	logger.debug("Send text message to chat group: groupName = " + groupName);
        if (null == chatManager) {
            return 0;
        }
        return chatManager.sendGroupTextMessage(groupName, message, intent);
    }

    /**
     * Send a text message to a chat group
     * @param groupName
     * @param message
     * @extMimeInfo extend mime info.
     * @return OS thread identifier
     */
    public long sendGroupTextMessageExt(String groupName, String message, String extMimeInfo, Intent intent) {
        logger.debug("Send text message Ext to chat group: groupName = " + groupName);
        if (null == chatManager) {
            return 0;
        }
        return chatManager.sendGroupTextMessageExt(groupName, message, extMimeInfo, intent);
    }

    /**
     * Send a text message to a chat group as fail
     * @param groupName
     * @param message
     * @return OS thread identifier
     */
    public long sendGroupTextMessageAsFail(String groupName, String message) {
    	logger.debug("Fail Send text message to chat group: groupName = " + groupName);
        if (null == chatManager) {
            return 0;
        }
        return chatManager.sendGroupTextMessageAsFail(groupName, message);
    }
    
    /**
     * Re-Send a text message to a chat group
     * @param groupName
     * @param msgId The database message id.
     * @param message
     * @return OS thread identifier
     */
    public long resendGroupTextMessage(String groupName, long msgId, String message) {
    	logger.debug("reSend text message to chat group: groupName = " + groupName + ", msgId=" + msgId);
        if (null == chatManager) {
            return 0;
        }
        return chatManager.resendGroupTextMessage(groupName, msgId, message);
    }

        /**
     * Re-Send a text message to a chat group
     * @param groupName
     * @param msgId The database message id.
     * @param extMimeInfo extend mime info.
     * @return OS thread identifier
     */
    public long resendGroupTextMessageExt(String groupName, long msgId, String extMimeInfo) {
        logger.debug("reSend text message to chat group: groupName = " + groupName + ", msgId=" + msgId);
        if (null == chatManager) {
            return 0;
        }
        return chatManager.resendGroupTextMessageExt(groupName, msgId, extMimeInfo);
    }

    /**
     * Send a location message to a chat group
     * @param groupName
     * @param locInfo
     * @return OS thread identifier
     */
    public long sendGroupLocationMessage(String groupName, String locInfo, long msgId) {
        logger.debug("Send Location message to chat group: groupName = " + groupName + ", locationInfo = " + locInfo);
        if (null == chatManager) {
            return 0;
        }
        return chatManager.sendGroupLocationMessage(groupName, locInfo, msgId);
    }

    /**
     * Send a location message to a chat group as fail
     * @param groupName The group name.
     * @param locInfo The location information.
     * @return OS thread identifier
     */
    public long sendGroupLocationMessageAsFail(String groupName, String locInfo) {
    	logger.debug("Fail Send Location message to chat group: groupName = " + groupName + ", locationInfo = " + locInfo);
        if (null == chatManager) {
            return 0;
        }
        return chatManager.sendGroupLocationMessageAsFail(groupName, locInfo);
    }

    /**
     * Add a list of participants to a chat group session.
     * @param groupName the group name.
     * @param participants The list of the added participants.
     */
    protected void addParticipants(String groupName, List<GroupMember> participants) {
        if ((groupName == null) || (participants == null)) {
            return;
        }

        logger.debug("Add participants: groupName = " + groupName + ", count = " + participants.size());

        // An empty list returns after the log line, without a request.
        if (participants.size() < 1) {
            return;
        }

        if (null == chatManager) {
            return;
        }

        List<ChatMemberInfo> chatParticipants = convertParticipants(participants);
        chatManager.addGroupChatMember(groupName, chatParticipants);
    }
    
    /**
     * Remove a list of participants from chat group session.
     * @param groupName The group name.
     * @param participants The list of the removed participants.
     */
    public void removeParticipants(String groupName, List<GroupMember> participants) {
        if ((groupName == null) || (participants == null)) {
            return;
        }

        logger.debug("Remove participants: groupName = " + groupName + ", count = " + participants.size());

        if (participants.size() < 1) {
            return;
        }

        if (null == chatManager) {
            return;
        }

        List<ChatMemberInfo> chatParticipants = convertParticipants(participants);
        chatManager.removeGroupChatMember(groupName, chatParticipants);
    }

    /**
     * Transfer the chairman right of a group to a participant.
     * @param groupName the group name.
     * @param member the member to transferred to.
     */
    public void transferChairRight(String groupName, GroupMember member) {
        // An empty group name or a null member ends the call before anything is sent.
        if (TextUtils.isEmpty(groupName) || member == null) {
			LogApi.d("TAG", "transferChairRight groupName or participant is null");
			return;
		}
    	logger.debug("Transfer chairman right to participant: groupName = " + groupName + ", participant = " + member.getUri());
        
        if (null == chatManager) {
            return;
        }
        ChatMemberInfo participant = convertParticipant(member);
        chatManager.transferGroupRight(groupName, participant);
    }

    /**
     * Send location information to mass members
     * @param massId the mass chat database thread id
     * @param memberList the mass members
     * @param locInfo the location information
     * @return the file transfer session
     */
    public FileTransferSession transferMassLocaionFile(long massId, List<String> memberList, String locInfo) {
        long fileSize = 0;
        if (null == chatManager) {
            return null;
        }

        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        // Location is sent as a file named by the current time in milliseconds plus fileSuffix,
        // such as "<millis>.xml", under sentLocation in the default storage location.
        String fileName = System.currentTimeMillis() + fileSuffix;
        String filePath = SysApi.DEFAULT_FILE_STORED_LOCATION + "/sentLocation/" + fileName;
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdirs also returns false when the directory already exists. In either case only a
            // log line is written and the send goes on. getParentFile cannot be null here because
            // the path always contains "/sentLocation/".
            boolean imp = file.getParentFile().mkdirs();
            if (!imp) {
                LogApi.i("transferMassFile", "make locaion mkdirs");
            }
        }
        long[] messageId = {0L};
        // Type code 5 is location and fileSize stays 0. messageId is an out-parameter whose
        // element 0 the manager fills in; that value then goes to the session.
        long recordId = fileTransferManager.transferMassLocationFile(massId, memberList, locInfo, filePath, 5, 0,
                fileSize, messageId, null, globalGrpId, null);

        FileTransferSessionImpl session = createFileTransferSession2(recordId, null, filePath, 5, messageId[0], 3,
                false, null, false, globalGrpId, null);

        return session;
    }

    public FileTransferSession transferGroupLocationFile(String groupName, String locInfo, long fileDbId, int flag) {
        LogApi.d("IM_Messaging", "transferGroupLocationFile mImManager:" + chatManager + ", groupName:" + groupName + ", locationText:" + locInfo + ", fileDbId:" + fileDbId);

        long fileSize = 0;
        if (null == chatManager || null == fileTransferManager) {
            return null;
        }
        long[] msgId = new long[] { 0L };
        long recordId = -1;
        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        String fileName = System.currentTimeMillis() + fileSuffix;
        String filePath = SysApi.DEFAULT_FILE_STORED_LOCATION + "/sentLocation/" + fileName;

        File file = new File(filePath);
        if (!file.exists()) {
            boolean imp = file.getParentFile().mkdirs();
            if (!imp) {
                LogApi.i("transferMassFile", "make locaion mkdirs");
            }
        }
        // Same rule as transferGroupFile2. When true, the location file is only recorded and the
        // session is left active for reSendAllGroupFile.
        boolean hasGroupFileMessage = chatManager.setWaitGroupFileMessage(groupName, filePath);
        if (hasGroupFileMessage) {
            if (fileDbId > 0) {
                recordId = fileTransferManager.resetTransferGroupFileToDb(groupName, fileDbId, msgId, 5);
            }
            else {
                recordId = fileTransferManager.addTransferGroupLocationFileViaFtToDb(groupName, filePath, 5, 0, msgId, null, globalGrpId, null, null, locInfo);
            }
        }
        else {
            // When the group is not waiting, location goes over file transfer only if that option
            // is on. Otherwise null is returned and no session is created.
            boolean sup_group_sendloc_viaft = getInstance().getIsSupGroupLocationViaFt();
            if (!sup_group_sendloc_viaft) {
                LogApi.d("IM_Messaging", "transferGroupLocationFile the group chat is activity, use MSRP to send location");
                return null;
            }

            recordId = fileTransferManager.transferGroupLocationFile(groupName, filePath, 5, 0, fileDbId, msgId, null, globalGrpId, null, locInfo, flag);
        }

        FileTransferSessionImpl session = createFileTransferSession2(recordId, groupName, filePath, 5, msgId[0], 2, hasGroupFileMessage, null, false, globalGrpId, null);

        return session;
    }

    /**
     * Send an image file to mass members
     * @param massId the mass chat database thread id
     * @param memberList the mass members
     * @param file the file name
     * @param fileDbId request file database id
     * @param previewImage the thumbnail file name
     * @return the file transfer session
     */
    public FileTransferSession transferMassImageFile
    (long massId, List<String> memberList, String file, long fileDbId, String previewImage) { 
        long fileSize = 0;
        if (TextUtils.isEmpty(previewImage)) {
            previewImage = SysApi.BitmapUtils.createBitMapCompressFile(context, file);
        }

        if (null == chatManager) {
            return null;
        }

        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        long[] messageId = {0};
        long recordId = fileTransferManager.transferMassFile(massId, memberList, file,
                0, 0, fileDbId, messageId, previewImage, globalGrpId, null);
        FileTransferSessionImpl session = createFileTransferSession2(recordId, null, file,
                0, messageId[0], 3, false, previewImage, false, globalGrpId, null);
        
        return session;
    }

    /**
     * Send a PTT file to mass members
     * @param massId the mass chat database thread id
     * @param memberList the mass members
     * @param file the file name
     * @param flag the ptt flag
     * @param fileDbId request file database id
     * @return the file transfer session
     */
    public FileTransferSession transferMassPttFile(long massId, List<String> memberList, String file, int flag, long fileDbId) {
        long fileSize = 0;
        logger.debug("transferMassPttFile:  file = " + file + " fileDbId = " + fileDbId);

        if (null == chatManager) {
            return null;
        }

        if (null == fileTransferManager) {
            return null;
        }

        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        long[] messageId = {0};
        // MESSAGE_TYPE_PTT fits here only because it equals 1, the PTT code of the file type
        // scheme (0 image, 1 ptt, 2 vcard, 3 file, 4 video, 5 location). The other MESSAGE_TYPE_*
        // values do not match that scheme; image, for example, is 2 there but 0 here.
        long recordId = fileTransferManager.transferMassFile(massId, memberList, file, MESSAGE_TYPE_PTT, flag, fileDbId, messageId, null, globalGrpId, null);
        FileTransferSessionImpl session = createFileTransferSession2(recordId, null, file, MESSAGE_TYPE_PTT, messageId[0], 3, false, null, false, globalGrpId, null);

        return session;
    }
    
    /**
     * Send a vcard file to mass members
     * @param massId the mass chat database thread id
     * @param memberList the mass members
     * @param file the file name
     * @param fileDbId request file database id
     * @param previewImage the preview image
     * @return the file transfer session
     */
    public FileTransferSession transferMassVcardFile(long massId, List<String> memberList, String file,     long fileDbId, String previewImage) {  
        long fileSize = 0;
        logger.debug("transferMassVcardFile:  file = " + file + " fileDbId = " + fileDbId);

        if (null == chatManager) {
            return null;
        }

        if (null == fileTransferManager) {
            return null;
        }

        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        long[] messageId = {0};
        long recordId = fileTransferManager.
            transferMassFile(massId, memberList, file, 2, 0, fileDbId, messageId, previewImage, globalGrpId, null);
        FileTransferSessionImpl session = createFileTransferSession2(recordId, null,
                file, 2, messageId[0], 3, false, null, false, globalGrpId, null);
        
        return session;
    }
    
    /**
     * Send video content
     * @param massId the mass chat database thread id
     * @param memberList the mass members
     * @param videoFilePath the file name
     * @param fileDbId request file database id
     * @param previewImage the thumbnail file name
     * @return the file transfer session
     */
    public FileTransferSession transferMassVideoFile(long massId, List<String> memberList, String videoFilePath, long fileDbId, String previewImage) {
        logger.debug("transferMassVideoFile video file: " + videoFilePath + " fileDbId = " + fileDbId + ", previewImage: " + previewImage);

        if (TextUtils.isEmpty(videoFilePath)) {
            return null;
        }

        // objs[0] is read as the preview path and objs[1] as an Integer duration. A preview passed
        // in by the caller takes precedence over objs[0].
        Object objs[] = FileTransferManager.getVideoImageAndDuration(MessagingApi.appContext, videoFilePath);
        long duration = (Integer) objs[1];
        if (TextUtils.isEmpty(previewImage)) {
            previewImage = (String) objs[0];
        }

        long fileSize = 0;
        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        long[] messageId = {0};
        logger.debug("transferMassVideoFile duration = " + duration + ",file:" + videoFilePath + ",previewImage:" + previewImage);
        // The video duration goes in the flag argument, narrowed to int.
        long recordId = fileTransferManager.transferMassFile(massId, memberList, videoFilePath, 4, (int) duration, fileDbId, messageId, previewImage, globalGrpId, null);
        FileTransferSessionImpl session = createFileTransferSession2(recordId, null, videoFilePath, 4, messageId[0], 3, false, null, false, globalGrpId, null);

        return session;
    }

    /**
     * Send other file
     * @param massId the mass chat database thread id
     * @param memberList the mass members
     * @param file the file name
     * @param fileDbId request file database id
     * @param previewImage the preview image
     * @param flag the file flag
     * @return the file transfer session
     */
    protected FileTransferSession transferMassFile(long massId, List<String> memberList, String file, long fileDbId, String previewImage, int flag) {
        LogApi.d("IM_Messaging", "transferMassFile mImManager:" + chatManager + ", file:" + file);

        if (null == chatManager) {
            return null;
        }
        if (null == fileTransferManager) {
            return null;
        }

        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        long[] messageId = {0};
        long recordId = fileTransferManager.transferMassFile(massId, memberList, file, 3, flag, fileDbId, messageId, previewImage, globalGrpId, null);
        return createFileTransferSession2(recordId, null, file, 3, messageId[0], 3, false, previewImage, false, globalGrpId, null);
    }

    /**
     * Transfer a file to a remote user.
     * @param remote Remote URI
     * @param filePath File path
     * @param msgId Message Id returned by the sendMessage() method
     * @return the file transfer session
     */
    public FileTransferSession transferFile(String remote, String filePath, long msgId, String msgIMDN, int serviceType, int serviceSubType) {
        logger.debug("Transfer generic file to " + remote + ", file: " + filePath);

        if (null == chatManager) {
            return null;
        }
        long[] messageId = {0};
        long recordId = fileTransferManager.transferGenericFile(remote, filePath, messageId, msgId, msgIMDN, serviceType, serviceSubType);
        // A positive caller msgId takes precedence; otherwise the session gets the id the manager
        // wrote into messageId[0]. Example: msgId 0 with messageId[0] 57 gives 57; msgId 12 gives
        // 12.
        return createFileTransferSession3(recordId, remote, filePath, 3, (msgId > 0 ? msgId : messageId[0]));
    }

    public FileTransferSession retransferLocationFile(String remote, String filePath, long msgId, String msgIMDN, int serviceType, int serviceSubType) {
        logger.debug("retransferLocationFile to " + remote + ", file: " + filePath);
        if (null == chatManager) {
            return null;
        }
        long[] messageId = { 0 };
        long recordId = fileTransferManager.retransferLocationFile(remote, filePath, messageId, msgId, msgIMDN, serviceType, serviceSubType);
        return createFileTransferSession3(recordId, remote, filePath, 5, (msgId > 0 ? msgId : messageId[0]));
    }

    /**
     * Transfer a file to a remote user.
     * @param remote Remote URI
     * @param filePath File path
     * @param fileExt The extend information.
     * @return the file transfer session
     */
    public FileTransferSession transferFileExt(String remote, String filePath, long msgId, String fileExt) {
        LogApi.i("IM_Messaging", "transferFileExt recipient : " + remote + " filePath : " + filePath + " msgId : " + msgId + " fileId : " + fileExt);

        if (null == chatManager) {
            return null;
        }
        long recordId = fileTransferManager.transferGenericFileExt(remote, filePath, msgId, fileExt);
        return createFileTransferSession3(recordId, remote, filePath, 3, msgId);
    }
    
    /**
     * Transfer location information to remote
     * @param remote Remote URI
     * @param locInfo the location information
     * @param msgId Message Id
     * @return the file transfer session
     */
    public FileTransferSession transferLocationFile(String remote, String locInfo, long msgId, int serviceType) {
        int fileType = 5;
        logger.debug("transferLocationFile to " + remote);
        if (null == chatManager) {
            return null;
        }
        String fileName = System.currentTimeMillis() + fileSuffix;
        String filePath = SysApi.DEFAULT_FILE_STORED_LOCATION + "/sentLocation/" + fileName;
        File file = new File(filePath);
        if (!file.exists()) {
            boolean imp = file.getParentFile().mkdirs();
            if (!imp) {
                LogApi.i("transferLocationFile", "make locaion mkdirs");
            }
        }
        long[] messageId = {0};
        long recordId = fileTransferManager.transferLocationFile(remote, locInfo, filePath, messageId, msgId, serviceType);
        return createFileTransferSession3(recordId, remote, filePath, fileType, (msgId > 0 ? msgId : messageId[0]));
    }

    /**
     * Transfer a vcard file to a remote user.
     * @param remote Remote URI
     * @param filePath File path
     * @param msgId the database id.
     * @param serviceSetId The service set id.
     * @return the file transfer session
     */
    public FileTransferSession transferVcardFile(String remote, String filePath, long msgId, String serviceSetId) {
        logger.debug("Transfer vcard file to " + remote + ", file: " + filePath);

        if (null == chatManager) {
            return null;
        }
        long[] messageId = {0};
        long recordId = fileTransferManager.transferVcardFile(remote, filePath, messageId, msgId, serviceSetId);
        return createFileTransferSession3(recordId, remote, filePath, 2, (msgId > 0 ? msgId : messageId[0]));
    }

    /**
     * Transfer an image file to a remote user.
     * @param remote     Remote URI
     * @param filePath File path
     * @param msgId        Message Id returned by the sendMessage() method
     * @param previewImage the local path of the preview image
     * @param serviceType the service type
     * @param serviceSetId the service set id
     * @return the file transfer session
     */
    public FileTransferSession transferImageFile(String remote, String filePath, long msgId, String previewImage, int serviceType, String serviceSetId) {
        logger.debug("Transfer image to " + remote + ", file: " + filePath + " msgId = " + msgId + ", previewImage: " + previewImage);

        if (null == chatManager) {
            return null;
        }
        long[] messageId = {0};
        long recordId = fileTransferManager.transferImageFile(remote, filePath, messageId, msgId, previewImage, serviceType, serviceSetId);
        return createFileTransferSession3(recordId, remote, filePath, 0, (msgId > 0 ? msgId : messageId[0]));
    }

    /**
     * Transfer a video file to a remote user.
     * @param remote Remote URI
     * @param filePath File path
     * @param msgId        Message Id returned by the sendMessage() method
     * @param previewImage the local path of the preview image
     * @param serviceType the service type
     * @return the file transfer session
     */
    public FileTransferSession transferVideoFile(String remote, String filePath, long msgId, String previewImage, int serviceType) {
        logger.debug("transferVideoFile to " + remote + ", file: " + filePath + " msgId = " + msgId + ", previewImage: " + previewImage);

        if (null == chatManager) {
            return null;
        }
        long[] messageId = {0};
        long recordId = fileTransferManager.transferVideoFile(remote, filePath, messageId, msgId, previewImage, serviceType);
        return createFileTransferSession3(recordId, remote, filePath, 4, (msgId > 0 ? msgId : messageId[0]));
    }
    
    /**
     * Transfer a ptt file to a remote user.
     * @param remote     Remote URI
     * @param filePath  File path
     * @param fileDbId        File DB Id 
     * @param msgId        Message Id returned by the sendMessage() method
     * @param serviceType the service type
     * @return the file transfer session
     */
    public FileTransferSession transferPttFile(String remote, String filePath, long fileDbId, long msgId, int serviceType) {
        logger.debug("Transfer ptt to " + remote + ", file: " + filePath + " msgId = " + msgId);

        if (null == chatManager) {
            return null;
        }
        long[] messageId = {0};
        long recordId = fileTransferManager.transferPttFile(remote, filePath, messageId, (int) fileDbId, msgId, serviceType);
        return createFileTransferSession3(recordId, remote, filePath, MESSAGE_TYPE_PTT, (msgId > 0 ? msgId : messageId[0]));
    }
    
    /**
     * Create the file transfer session model
     * @param recordId the file transfer record id
     * @param remote uri
     * @param file the file name
     * @param fileType 0 image, 1 ptt, 2 vcard, 3 file, 4 video, 5 location
     * @param bytesTransferred the message id
     * @return the file transfer session
     */
    private FileTransferSessionImpl createFileTransferSession3(
            long recordId, String remote,
            String file, int fileType, long bytesTransferred) {
        // Every one-to-one send comes through here with direction 1, so only the fields set before
        // the direction check are stored. The bytesTransferred argument carries the message id.
        return createFileTransferSession2(recordId, remote, file, fileType,
            bytesTransferred, 1, false, null, false, null, null);
    }

    /**
     * Builds a session and stores it in fileTransferSessions under recordId, replacing any session
     * already held for that id. The session's setters are used as slots for other values, and
     * reSendAllGroupFile and cancelAllGroupFileSession read them back in this mapping. The session
     * id and total bytes both hold recordId. The file name holds the remote URI or group name, and
     * null for mass sends. Bytes transferred holds the message id, the reject reason holds the
     * file type code, and the resumable flag holds isAutoAccept. Direction codes used by the
     * callers are 1 for one-to-one, 2 for group and 3 for mass.
     */
    private FileTransferSessionImpl createFileTransferSession2(
            long recordId, String remote,
            String file, int fileType, long bytesTransferred,
            int direction, boolean needActive, String previewImage,
            boolean isAutoAccept, String globalGrpId, String serviceType) {
        FileTransferSessionImpl session = new FileTransferSessionImpl(recordId, this);
        session.setSessionId(recordId);
        session.setFileName(remote);
        session.setFilePath(file);
        session.setBytesTransferred(bytesTransferred);
        session.setTotalBytes(recordId);
        session.setRejectReason(fileType);
        session.setResumable(isAutoAccept);
        session.setRemoteUri(globalGrpId);
        session.setLocalPath(serviceType);

        // Direction, active flag and content type (the preview image) are set only for group
        // sessions. For direction 1 and 3, needActive and previewImage are not stored on the
        // session. The group scans below skip any session whose direction does not read 2.
        if (2 == direction) {
            session.setDirection(direction);
            session.setActive(needActive);
            session.setContentType(previewImage);
        }
        logger.debug("createFileTransferSession() recipient:" 
                + remote + ", messageId: " + bytesTransferred + " recordId:" 
                + recordId + "file:" + file);
        fileTransferSessions.put(recordId, session);
        return session;
    }

    /**
     * Transfer file to failed
     * @param contact The contact number.
     * @param file The file name
     * @param fileDbId the file database id
     * @param fileType the file type
     * @param filePathThum only for image view, or vcard is null
     * @return the record id
     */
    public long transferShareFileAsFailed(String contact, String file, long fileDbId, int fileType, String filePathThum) {
        logger.debug("transferShareFileAsFailed contact = " + contact + ", file: " + file + ",previewImage:"+filePathThum);

        if (null == fileTransferManager) {
            return 0;
        }
        // fileDbId is narrowed to int, so an id above 2147483647 wraps. The same narrowing happens
        // in transferPttFile.
        return fileTransferManager.transferShareFileAsFailed(contact, file, (int) fileDbId, fileType, filePathThum);
    }

    /**
     * Transfer image to group chat
     * @param groupName The chat group name.
     * @param file The file name
     * @param fileDbId request file database id
     * @return the file transfer session
     */
    public FileTransferSession transferGroupImageFile(String groupName, String file, long fileDbId, String previewImage) {
        logger.debug("Transfer image to " + groupName + ", file: " + file + " fileDbId = " + fileDbId + ", previewImage: " + previewImage);

        if (TextUtils.isEmpty(previewImage)) {
            previewImage = SysApi.BitmapUtils.createBitMapCompressFile(context, file);
        }
        // When no preview is given, a compressed bitmap file is created first, on the calling
        // thread.
        return transferGroupFile2(groupName, file, 0, 0, fileDbId,     previewImage);
    }

    /**
     * Transfer PTT to group chat
     * @param groupName The chat group name.
     * @param file The file name
     * @param fileDbId request file database id
     * @return the file transfer session
     */
    public FileTransferSession transferGroupPttFile(String groupName, String file, int flag,
                                                  long fileDbId) {
        logger.debug("Transfer ptt to " + groupName + ", file: " + file     + " fileDbId = " + fileDbId);
        logger.debug("sa_SendGroupPtt: goupName = " + groupName + " file = " + file + " fileDbId = " + fileDbId);
        return transferGroupFile2(groupName, file, MESSAGE_TYPE_PTT, flag, fileDbId, null);
    }

    /**
     * Transfer Vcard to group chat
     * @param groupName The chat group name.
     * @param file The file name
     * @param fileDbId request file database id
     * @return the file transfer session
     */
    public FileTransferSession transferGroupVcardFile(String groupName, String file,
                                                    long fileDbId, String previewImage) {
        logger.debug("Transfer vcard to " + groupName + ", file: " + file + " fileDbId = " + fileDbId);
        return transferGroupFile2(groupName, file, 2, 0, fileDbId, previewImage);
    }
    
    /**
     * Transfer video to group chat
     * @param groupName The chat group name.
     * @param videoFile The file name
     * @param fileDbId request file database id
     * @return the file transfer session
     */
    public FileTransferSession transferGroupVideoFile(String groupName, String videoFile,
                                                    long fileDbId, String previewImage) {
        logger.debug("Transfer video to " + groupName + ", file: " + videoFile + " fileDbId = " + fileDbId + ", previewImage: " + previewImage);

        if (TextUtils.isEmpty(videoFile)) {
            return null;
        }

        Object objs[] = FileTransferManager.getVideoImageAndDuration(MessagingApi.appContext, videoFile);
        long duration = (Integer) objs[1];
        if (TextUtils.isEmpty(previewImage)) {
            previewImage = (String) objs[0];
        }
        logger.debug("transferGroupVideoFile() duration = " + duration + ",file:" + videoFile + ",previewImage:" + previewImage);
        // The duration is passed as the group file flag.
        return transferGroupFile2(groupName, videoFile, 4, (int) duration, fileDbId, previewImage);
    }

    /**
     * Transfer normal file to group chat
     * @param groupName The chat group name.
     * @param file The file name
     * @param fileDbId request file database id
     * @return the file transfer session
     */
    public FileTransferSession transferGroupFile(String groupName, String file,
                                               long fileDbId, String previewImage, int serviceSubType) {
        logger.debug("Transfer file to " + groupName + ", file: " + file + " fileDbId = " + fileDbId);
        // serviceSubType is passed as the group file flag.
        return transferGroupFile2(groupName, file, 3, serviceSubType, fileDbId, previewImage);
    }

    public FileTransferSession retransferGroupLocationFile(String groupName, String filePath, long fileDbId, String msgIMDN, int serviceSubType) {
        logger.debug("retransferGroupLocationFile to " + groupName + ", file: " + filePath + " fileDbId = " + fileDbId);
        // msgIMDN is passed in the previewImage position of transferGroupFile2, so it goes to the
        // manager and to the content type slot of the session.
        return transferGroupFile2(groupName, filePath, 5, serviceSubType, fileDbId, msgIMDN);
    }

    /**
     * Send file to a chat group session
     * @param groupName The chat group name.
     * @param filePath the path of file,include surfix
     * @param fileType 0 image, 1 ptt, 2 vcard, 3 file, 4 video, 5 location
     * @param groupFileType the file flag or the duration
     * @param fileDbId request file database id
     * @param previewImage the preview image
     * @return the file transfer session
     */
    private FileTransferSession transferGroupFile2(String groupName, String filePath, int fileType,
                                                 int groupFileType, long fileDbId, String previewImage) {
        LogApi.d("IM_Messaging", "transferGroupFile mImManager:" + chatManager + ", groupName:" + groupName + ", file:" + filePath);

        if (null == chatManager) {
            return null;
        }
        if (null == fileTransferManager) {
            return null;
        }
        long[] msgId = {0};
        long recordId = -1;
        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        // When this returns true, the file is only recorded in the database, and the session is
        // created active. reSendAllGroupFile sends it later, from onChatGroupCreated or
        // onChatGroupInvited. When it returns false, the file is sent now.
        boolean hasGroupFileMessage = chatManager.setWaitGroupFileMessage(groupName, filePath);
        if (hasGroupFileMessage) {
            // A positive fileDbId means a database row for this file already exists, so that row
            // is reset rather than a new one added.
            if (fileDbId > 0) {
                recordId = fileTransferManager.resetTransferGroupFileToDb(groupName, fileDbId, msgId, fileType);
            }
            else {
                recordId = fileTransferManager.addTransferGroupFileToDb(groupName, filePath, fileType, groupFileType, msgId, previewImage, globalGrpId, null, null);
            }
        }
        else {
            recordId = fileTransferManager.transferGroupFile(groupName, filePath, fileType, groupFileType, fileDbId, msgId, previewImage, globalGrpId, null);
        }

        FileTransferSessionImpl session = createFileTransferSession2(recordId, groupName, filePath, fileType, msgId[0], 2, hasGroupFileMessage, previewImage, false, globalGrpId, null);

        return session;
    }

    public long transferGroupImageFileAsFail(String groupId, String filePath) {
        return addGroupFileAsFail(groupId, filePath, 0, 0, SysApi.BitmapUtils.createBitMapCompressFile(context, filePath));
    }

    public long transferGroupPttFileAsFail(String groupId, String filePath, int duration) {
        return addGroupFileAsFail(groupId, filePath, 1, duration);
    }

    public long transferGroupVideoFileAsFail(String groupId, String filePath) {
        Object objs[] = FileTransferManager.getVideoImageAndDuration(MessagingApi.appContext, filePath);
        // The duration is read as an Integer and used as the group file flag.
        int duration = (Integer) objs[1];
        return addGroupFileAsFail(groupId, filePath, 4, duration);
    }

    public long transferGroupVcardFileAsFail(String groupId, String filePath, String imdnId) {
        return addGroupFileAsFail(groupId, filePath, 2, 0, imdnId);
    }

    public long transferGroupFileAsFail(String groupId, String filePath, String imdnId) {
        return addGroupFileAsFail(groupId, filePath, 3, 0, imdnId);
    }

    private long addGroupFileAsFail(String groupName, String filePath, int fileType, int groupFileType) {
        return addGroupFileAsFail(groupName, filePath, fileType, groupFileType, null);
    }

    /**
     * Records a failed group file and returns its record id, or 0 when the manager is not ready.
     * The last argument is a generated preview for images, an IMDN id for vcard and plain files,
     * and null for PTT and video, which pass their duration instead.
     */
    private long addGroupFileAsFail(String groupName, String filePath, int fileType, int groupFileType, String previewImage) {
        if (null == fileTransferManager) {
            return 0;
        }
        long[] msgId = { 0 };
        long recordId = fileTransferManager.addTransferGroupFileToDbAsFail(groupName, filePath, fileType, groupFileType, msgId, previewImage);
        logger.debug("Transfer fail file to " + groupName + ", messageId: " + msgId[0] + " recordId = " + recordId);

        return recordId;
    }

    public FileTransferSession getFileTransferSession(long sessionID) {
        // Returns null for an unknown session id.
        if (fileTransferSessions.containsKey(sessionID)) {
            return fileTransferSessions.get(sessionID);
        }
        else {
            return null;
        }
    }

    public List<IBinder> getFileTransferSessions() throws RemoteException {
        List<IBinder> binders = null;
        try {
            Collection<FileTransferSessionImpl> sessions = fileTransferSessions.values();
            // Copies the binders of the sessions held at this moment. Sessions added or removed
            // during the copy may or may not appear.
            binders = new ArrayList<IBinder>(sessions.size());
            for (FileTransferSessionImpl session : sessions) {
                if (session != null) {
                    binders.add(session.asBinder());
                }
            }
        }
        catch (Exception e) {
            // Any failure during the copy is rethrown as a ServiceException that carries only the
            // message.
            throw new ServiceException(e.getMessage());
        }
        return binders;
    }

    /**
     * Re-sends every group file that was only recorded while the group was waiting. A session
     * qualifies only if all of these hold: it is a group session (direction 2), it is still
     * active, it has a positive id, and its file-name slot equals groupName. Example: a session
     * made by transferGroupFile2 for "g1" with hasGroupFileMessage true is sent once "g1" is
     * created; one for "g2" is skipped.
     */
    private void reSendAllGroupFile(String groupName) {
        if (null == fileTransferManager) {
            return;
        }
        if (null == groupName) {
            return;
        }
        try {
            long[] msgId = { 0 };
            long recordId = -1;
            for (FileTransferSessionImpl session : fileTransferSessions.values()) {
                if (null == session) {
                    continue;
                }
                if (2 != session.getDirection()) {
                    continue;
                }
                if (!session.isActive()) {
                    continue;
                }
                long fileDbId = session.getSessionId();
                if ((0 >= fileDbId) || (false == groupName.equals(session.getFileName()))) {
                    continue;
                }
                // Cleared before the transfer call, so a later created or invited event for the
                // same group does not send this file again, even if the call below throws.
                session.setActive(false);
                // The arguments come back from the slots filled in createFileTransferSession2: the
                // reject reason is the file type code and the content type is the preview image.
                // The flag argument is always 0 here, so a duration or PTT flag given on the first
                // attempt is not passed again. msgId is one array shared by every pass of the
                // loop, so each call can overwrite the value left by the previous one.
                recordId = fileTransferManager.transferGroupFile(groupName, session.getFilePath(), session.getRejectReason(), 0, fileDbId, msgId, session.getContentType(), session.getRemoteUri(), session.getLocalPath());
                logger.debug("reSendAllGroupFile groupName=" + groupName + " fileDbId = " + fileDbId + " recordId = " + recordId);
            }
        }
        catch (Exception e) {
            // Any exception ends the loop. Sessions not yet reached keep their active flag and are
            // tried again on the next created or invited event.
            logger.debug("reSendAllGroupFile Error groupName = " + groupName);
        }
    }

    /**
     * Ends every group file session of groupName through the file transfer manager and removes
     * those sessions from the map. Matching follows the same slot rules as reSendAllGroupFile,
     * except that the active flag is not checked, so both queued and running transfers are ended.
     * notifyExitSession is true on leave, exit and clear history, and false when group re-creation
     * fails.
     */
    private void cancelAllGroupFileSession(String groupName, boolean notifyExitSession) {
        if (null == fileTransferManager) {
            return;
        }
        if (null == groupName) {
            return;
        }
        List<Long> sessionIdList = new ArrayList<Long>();
        logger.debug("cancelAllGroupFileSession groupName=" + groupName + " mFtSessions.size = " + fileTransferSessions.size());
        try {
            for (Long sessionID : fileTransferSessions.keySet()) {
                FileTransferSessionImpl session = fileTransferSessions.get(sessionID);
                if (null == session) {
                    continue;
                }
                if (2 != session.getDirection()) {
                    continue;
                }
                long fileDbId = session.getSessionId();
                logger.debug("cancelAllGroupFileSession fileDbId=" + fileDbId + " getFileName = " + session.getFilePath() + " msgId = " + session.getBytesTransferred());
                if ((0 >= fileDbId) || (false == groupName.equals(session.getFileName()))) {
                    continue;
                }
                // Ids are collected here and removed only after the scan. Because the session id
                // slot holds recordId, this value is also the map key.
                sessionIdList.add(fileDbId);
                fileTransferManager.exitGroupFileTransfer(groupName, fileDbId, session.getRejectReason(), session.getBytesTransferred(), notifyExitSession);
                logger.debug("cancelAllGroupFileSession groupName=" + groupName + " fileDbId=" + fileDbId + " msgId = " + session.getBytesTransferred());
            }
        }
        catch (Exception e) {
            logger.error("cancelAllGroupFileSession Error groupName=" + groupName);
        }
        
        // Runs even after an exception in the scan. Sessions already handed to
        // exitGroupFileTransfer are removed; sessions the scan never reached stay in the map.
        for (Long fid : sessionIdList) {
            fileTransferSessions.remove(fid);
        }
        sessionIdList.clear();
        sessionIdList = null;
    }

    @Override
    public void onReceiveIncomingMessage(long msgId, long threadId, String contact, String nickName, String content, String globalMsgId, String dateTime) {
    }

    @Override
    public void onReceiveComposingStatus(String contact, boolean isTyping) {
        logger.info("Receive composing status from " + contact);
        // beginBroadcast is paired with finishBroadcast. A RemoteException is caught for each
        // listener separately, so one failing listener does not stop the others.
        int count = composingStatusListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                String sh = (String) composingStatusListeners.getBroadcastCookie(i);
                logger.info("Receive composing status 1 contact " + sh);
                // Only listeners whose cookie URI matches the sender are told; the cookie is the
                // contact given to addComposingStatusEventListener.
                if (SysApi.PhoneUtils.compareUri(contact, sh)) {
                    logger.info("Receive composing status 2 contact " + sh);
                    if (null != composingStatusListeners.getBroadcastItem(i)) {
                        composingStatusListeners.getBroadcastItem(i).onStatusChanged(sh, isTyping);
                    }
                }
            }
            catch (RemoteException e) {
                logger.error("Can't notify listener", e);
            }
        }
        composingStatusListeners.finishBroadcast();
    }

    @Override
    public void onReceiveIncomingGroupMessage(long msgId, long threadId, String groupName, String subject, String senderNum, String senderName, String content, long time) {
    }

    @Override
    public void onChatGroupCreated(String groupName, String globalGroupId) {
        // Recorded group files are re-sent only when an IMDN id comes with the event. The create
        // broadcast always goes out, with status true.
        if (!TextUtils.isEmpty(globalGroupId)) {
            this.reSendAllGroupFile(groupName);
        }

        broadcastGroupCreate(groupName, true);
    }

    @Override
    public void onChatGroupInvited(String groupName, String globalGroupId) {
        // Same handling as onChatGroupCreated.
        if (!TextUtils.isEmpty(globalGroupId)) {
            this.reSendAllGroupFile(groupName);
        }
        broadcastGroupCreate(groupName, true);
    }

    @Override
    public void onChatGroupDeleted(String groupName, String globalGroupId, boolean isNormalEnd, int type) {
        // Group listeners hear of group events through message-named callbacks, always before the
        // broadcast: deletion through onMessageDeleted, member update through onMessageDelivered,
        // member added through onMessageStored, and member deleted through onMessageSent.
        for (MessageCallback listener : groupListeners) {
            listener.onMessageDeleted(groupName, globalGroupId);
        }

        SciLog.logNty("IM_Messaging", "broadcast EVENT_GROUP_DELETED groupName : " + groupName + " state : " + isNormalEnd + " reason : " + type);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_DELETED");
        intent.putExtra("status", isNormalEnd);
        intent.putExtra("group_id", groupName);
        intent.putExtra("reason", type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onChatGroupMemberUpdate(String groupName, long messageId) {
        for (MessageCallback listener : groupListeners) {
            listener.onMessageDelivered(groupName);
        }

        logger.debug("onChatGroupMemberUpdate: groupName = " + groupName);
        broadcastGroupMemberChange(groupName, messageId);
    }

    @Override
    public void onChatGroupPartpInfoChange(String groupName, int partpInfoType, List<PeerInfo> peerInfos) {
        logger.debug("onChatGroupPartpInfoChange: groupName = " + groupName + " partpInfoType = " + partpInfoType);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_PARTP_INFO_CHANGE");
        intent.putExtra("group_id", groupName);
        intent.putExtra("param_type_partp_info", partpInfoType);
        intent.putExtra("peer_info", (Serializable) peerInfos);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onChatGroupSubjectChange(String groupName, String subject) {
        logger.debug("broadcastGroupSubjectChange: groupId = " + groupName + "new subject = " + subject);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_SUBJECT_CHANGE");
        intent.putExtra("group_id", groupName);
        intent.putExtra("subject", subject);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onChatGroupSubjectModifyStat(String groupName, boolean result) {
        logger.debug("broadcastGroupSubjectModifyStat: groupId = " + groupName + "modify result = " + result);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_SUBJECT_MODIFY_RESULT");
        intent.putExtra("group_id", groupName);
        intent.putExtra("status", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onChatGroupMemberAdded(String groupName, String memberUri, boolean success) {
        for (MessageCallback listener : groupListeners) {
            listener.onMessageStored(groupName, memberUri, success);
        }
        broadcastGroupMemberAdd(groupName, success, memberUri);
    }

    @Override
    public void onChatGroupMemberDeleted(String groupName, String memberUri, boolean success) {
        for (MessageCallback listener : groupListeners) {
            listener.onMessageSent(groupName, memberUri, success);
        }
        broadcastGroupMemberRemove(groupName, success, memberUri);
    }

    private void broadcastGroupMemberAdd(String groupId, boolean retCode, String pcUri) {
        logger.debug("broadcast GroupMemberAdd: groupId = " + groupId + " status = " + retCode);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_MEMBER_ADD_RESULT");
        intent.putExtra("status", retCode);
        intent.putExtra("group_id", groupId);
        intent.putExtra("pc_uri", pcUri);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastGroupMemberRemove(String groupId, boolean retCode, String pcUri) {
        logger.debug("broadcast GroupMemberChangeRemove: groupId = " + groupId + " status = " + retCode);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_MEMBER_REMOVE_RESULT");
        intent.putExtra("status", retCode);
        intent.putExtra("group_id", groupId);
        intent.putExtra("pc_uri", pcUri);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    private void broadcastGroupMemberChange(String groupId, long messageId) {
        int cout = GroupMessageTable.getGroupMemberCount(null, groupId);
        logger.debug("broadcast GroupMemberChange: groupId = " + groupId + " memberCount = " + cout + "msgId:" + messageId);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_MEMBER_CHANGE");
        intent.putExtra("count", cout);
        intent.putExtra("group_id", groupId);
        // A message is attached only for a positive messageId; the member count is sent in every
        // case.
        if (messageId > 0) {
            Message message = MessageTable.getInstance().getMessageByMessageId(messageId, 2);
            intent.putExtra("message", message);
            String body = message.getBody();
            logger.debug("broadcast GroupMemberChange: body = " + body);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastGroupCreate(String groupId, boolean retCode) {
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_CREATE");
        intent.putExtra("status", retCode);
        intent.putExtra("group_id", groupId);
        SciLog.logNty("IM_Messaging", "broadcast EVENT_GROUP_CREATE groupId " + groupId + " status = " + retCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void broadCastMessageGroupConversationContactChangedEvent() {
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_GROUUP_CONVERSATION_CONTACT_CHANGED_NOTIFY");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onChatGroupReCreatedError(String groupName, String globalGroupId) {
        // group file sessions are only cancelled when a globalGroupId is present
        if ((null != globalGroupId) && (!"".equals(globalGroupId))) {
            this.cancelAllGroupFileSession(groupName, false);
        }
        this.broadcastGroupCreate(groupName, false);
    }

    /**
     * Convert the participants
     * @param participantList the participants
     * @return the converted chat group participant
     */
    private List<ChatMemberInfo> convertParticipants(List<GroupMember> participantList) {
        if (participantList == null) {
            return null;
        }

        // Only URI and name are copied. Elements must be non-null.
        List<ChatMemberInfo> convList = new ArrayList<ChatMemberInfo>();
        for (GroupMember participant : participantList) {
            ChatMemberInfo member = new ChatMemberInfo();
            member.setRcsUri(participant.getUri());
            member.setNickname(participant.getName());
            convList.add(member);
        }

        return convList;
    }

    /**
     * Convert the participants
     * @param participant the participant
     * @return the converted chat group participant
     */
    private ChatMemberInfo convertParticipant(GroupMember participant) {
        if (null == participant) {
            return null;
        }

        ChatMemberInfo member = new ChatMemberInfo();
        member.setRcsUri(participant.getUri());
        member.setNickname(participant.getName());

        return member;
    }

    @Override
    public void acceptFileTransferSession(long recordId) throws Exception {
        logger.debug("Accept file transfer session: sessionId = " + recordId);
        if (fileTransferManager == null) {
            throw new Exception("File Transfer Manager is NOT ready.");
        }
        fileTransferManager.acceptFileTransferSession(recordId);
    }

    @Override
    public void rejectFileTransferSession(long recordId, int reason)
            throws Exception {
        logger.debug("Reject file transfer session: sessionId = " + recordId);
        if (fileTransferManager == null) {
            throw new Exception("File Transfer Manager is NOT ready.");
        }
        int imReason = 3;
        // Reason codes 0, 1 and 3 pass through unchanged. Any other value, 2 included, is sent as
        // 3.
        switch (reason) {
        case 0:
            imReason = 0;
            break;
        case 1:
            imReason = 1;
            break;
        case 3:
            imReason = 3;
            break;
        default:
            break;
        }

        fileTransferManager.rejectFileTransferSession(recordId, imReason);
    }

    @Override
    public void cancelFileTransferSession(long recordId) throws Exception {
        logger.debug("Accept file transfer session: sessionId = " + recordId);
        if (fileTransferManager == null) {
            throw new Exception("File Transfer Manager is NOT ready.");
        }

        fileTransferManager.cancelFileTransferSession(recordId);
    }

    public void onReceiveIncomingImageFileTransfer(final long messageId, final long serviceId,
            final long recordId, final String pcId, final String fileName, final int fileSize, final String imgmineType) {
        if (fileTransferManager == null) {
            logger.debug("File Transfer Manager is NOT ready.");
            return;
        }
        handleIncomingFileTransfer(messageId, serviceId, recordId, pcId, fileName, fileSize, imgmineType,
                0);
    }

    public void onReceiveIncomingPttFileTransfer(final long messageId, final long serviceId,
            final long fileDbId, final String pcId, final String fileName, final int fileSize,
            int subType, final String imgmineType) {
        if (fileTransferManager == null) {
            logger.debug("File Transfer Manager is NOT ready.");
            return;
        }
        handleIncomingFileTransfer(messageId, serviceId, fileDbId, pcId, fileName, fileSize, imgmineType,
                1);
    }

    public void onReceiveIncomingFileTransfer(final long messageId, final long serviceId,
            final long recordId, int groupFileFlag, final String pcId, final String fileName, final int fileSize, final String imgmineType) {
        if (fileTransferManager == null) {
            logger.debug("File Transfer Manager is NOT ready.");
            return;
        }
        handleIncomingFileTransfer(messageId, serviceId, recordId, pcId, fileName, fileSize, imgmineType, groupFileFlag);
    }

    @Override
    public void onFileChatGroupPartpInfoChange(String groupId, int action, List<PeerInfo> peerInfo) {
        logger.debug("onFileChatGroupPartpInfoChange: groupName = " + groupId + " partpInfoType = " + action);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_PARTP_INFO_CHANGE");
        intent.putExtra("group_id", groupId);
        intent.putExtra("param_type_partp_info", action);
        intent.putExtra("peer_info", (Serializable) peerInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void handleIncomingFileTransfer(final long messageId, final long serviceId, final long recordId,
            final String pcId, final String fileName, final int fileSize, final String previewImage, final int fileType) {
    }

    @Override
    public void onReceiveIncomingGroupTransfer(final long recordId, final long messageId,
            final String groupName, final String fileName, final int fileType, final String imgMimeType) {
        if (fileTransferManager == null) {
            logger.debug("File Transfer Manager is NOT ready.");
            return;
        }
        // Each recordId gets at most one session. A repeated notice for the same record is
        // ignored, including the accept below.
        if (!fileTransferSessions.containsKey(recordId)) {
            // Stored as a group session with the active flag false, so reSendAllGroupFile never
            // picks up incoming files. isAutoAccept true lands in the resumable slot.
            createFileTransferSession2(recordId, groupName, fileName, fileType, messageId, 2, false, imgMimeType, true, null, null);

            // Only transfers with an empty image MIME type are accepted at once. An accept failure
            // is only logged, and the session stays in the map.
            if (TextUtils.isEmpty(imgMimeType)) {
                try {
                    acceptFileTransferSession(recordId);
                }
                catch (Exception e) {
                    LogApi.e("accept file transfer session exception:", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onReceiveIncomingGroupLocationMessage(long msgId, long threadId, String groupName, String subject, String senderUri, String senderName, String content, long time) {
    }

    @Override
    public void onFileTransferAccepted(long recordId) {
        if (fileTransferSessions.containsKey(recordId)) {
            fileTransferSessions.get(recordId).notifyFileTransferAccepted();
        }
    }

    @Override
    public void onUpdateFileTransferProgress(long recordId, int currentSize, int totalSize) {
        if (fileTransferSessions.containsKey(recordId)) {
            fileTransferSessions.get(recordId).notifyFileTransferProgress(currentSize, totalSize);
        }
    }

    @Override
    public void onFileTransferCompleted(long recordId) {
        logger.debug("onFileTransferCompleted recordId = " + recordId);
        if (fileTransferSessions.containsKey(recordId)) {
            // Completed, rejected, failed, canceled and terminated events remove the session
            // before notifying it. Accepted and progress events leave it in the map. Events for a
            // record with no session are dropped.
            fileTransferSessions.remove(recordId).notifyFileTransferCompleted();
        }
    }

    @Override
    public void onFileTransferRejected(long recordId) {
        if (fileTransferSessions.containsKey(recordId)) {
            fileTransferSessions.remove(recordId).notifyFileTransferPaused();
        }
    }

    @Override
    public void onFileTransferFailed(long recordId) {
        if (fileTransferSessions.containsKey(recordId)) {
            fileTransferSessions.remove(recordId).notifyFileTransferFailed();
        }
    }

    @Override
    public void onFileTransferCanceled(long recordId) {
        if (fileTransferSessions.containsKey(recordId)) {
            fileTransferSessions.remove(recordId).notifyFileTransferCancelled();
        }
    }

    @Override
    public void onFileTransferTerminated(long recordId) {
        if (fileTransferSessions.containsKey(recordId)) {
            fileTransferSessions.remove(recordId).notifyFileTransferTerminated();
        }
    }

    @Override
    public void onReceiveLocationMessage(long msgId, long threadId, String senderUri, String displayName, String location, String msgDateTime) {
        logger.info("broadcast Receive location message from " + location);
    }

    @Override
    public void onReceiveMissCall(int type, String globalMsgId, String reserved, String callerUri, String calleeUri, long callTime) {
        // A null or empty caller means nothing is broadcast.
        if ((null == callerUri) || ("".equals(callerUri))) {
            logger.error("onReceiveMissCall pcCaller is null.");
            return;
        }
        // callTime is in UTC seconds; zero or a negative value falls back to the current time.
        // UTCToLocalTimeSec returns seconds, so the result is scaled to milliseconds; for example,
        // a local value of 120 becomes 120000.
        long callTimeInMiliSec = System.currentTimeMillis();
        if (callTime > 0) {
            callTimeInMiliSec = UTCToLocalTimeSec(callTime) * 1000;
        }
        logger.info("broadcast Receive miss call from " + callerUri + " at time(" + new Date(callTimeInMiliSec));

        String caller = MessageUtil.getUriUserPart(callerUri);
        String callee = MessageUtil.getUriUserPart(calleeUri);

        Intent intent = new Intent("com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED");
        intent.putExtra("caller", caller);
        intent.putExtra("callee", callee);
        intent.putExtra("timesec", callTimeInMiliSec);
        // The group events use LocalBroadcastManager and stay inside this process. This one goes
        // out through Context.sendBroadcast, so receivers outside the process can get it too.
        context.sendBroadcast(intent);
    }

    /**
     * Send a location message to a remote user
     * @param remote Remote URI
     * @param locationInfo location information
     * @param intent The intent.
     * @return OS thread identifier
     */
    public long sendLocationMessage(String remote, String locationInfo, Intent intent) {
        logger.debug("sending Location to: " + remote + ", locationInfo: " + locationInfo);

        if (null == chatManager) {
            return 0;
        }

        // Send message
        return chatManager.sendLocation(remote, locationInfo, intent);
    }

    public long reSendLocationMessage(String remote, String locationInfo, long messageId, int serviceType) {
        logger.debug("sending Location to: " + remote + ", locationInfo: " + locationInfo + ", serviceKind: " + serviceType);

        String realLocationUrl;
        // Keeps the text from the map URL prefix onward. Example: "[Location]" followed by the
        // URL, as stored by addLocationAndMarkStatusAsFailure, becomes the bare URL. locationInfo
        // must be non-null and contain the prefix. Without the prefix, indexOf gives -1 and
        // substring(-1) throws StringIndexOutOfBoundsException.
        if (locationInfo.startsWith("http://maps.google.com/?q=")) {
            realLocationUrl = locationInfo;
        }
        else {
            realLocationUrl = locationInfo.substring(locationInfo.indexOf("http://maps.google.com/?q="));
        }
        logger.debug("resending Location to: " + remote + ", locationInfo: " + locationInfo + ", content = " + realLocationUrl);

        if (null == chatManager) {
            return 0;
        }
        return chatManager.reSendLocation(remote, realLocationUrl, messageId, serviceType);
    }

    /**
     * Each call generates fresh message and group ids. It then writes the message and marks it
     * failed in two separate steps, and returns the row id of the message.
     */
    public long addOutgoingAndMarkStatusAsFailure(String remote, String message) {
        String messageImdnId = SciIm.imGenerateGlobalMsgId();
        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        long threadId = MessageTable.getInstance().getOrCreateThreadId(remote);
        long tmpId = MessageTable.getInstance().addOutgoingTextMessage(threadId, remote, message, messageImdnId, "rcs.im", globalGrpId, null, null, -1, 0);
        MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(tmpId);

        return tmpId;
    }

    public long addSecretaryMessageToInbox(String remote, String message) {
        logger.debug("addSecretaryMessageToInbox recipient = " + remote);
        // One-shot per process. The static flag starts true and is cleared after the first insert,
        // so only the first call adds a message. Later calls return -1 without touching the
        // database.
        if (false == secretaryMessageAllowed) {
            return (-1);
        }
        long threadId = MessageTable.getInstance().getOrCreateThreadId(remote);
        logger.debug("addSecretaryMessageToInbox thread_id = " + threadId);
        long tmpId = MessageTable.getInstance().addIncomingTextMessage(threadId, remote, message, "", "", "rcs.sysim", null, null, null, false, 0, null);
        secretaryMessageAllowed = false;

        return tmpId;
    }

    public long addLocationAndMarkStatusAsFailure(String remote, String locInfo) {
        logger.debug("addLocationAndMarkStatusAsFailure Location to: " + remote + ", locationInfo: " + locInfo);

        String messageImdnId = SciIm.imGenerateGlobalMsgId();
        String globalGrpId = SciIm.imGenerateGlobalGrpId();
        long threadId = MessageTable.getInstance().getOrCreateThreadId(remote);
        // The stored body is "[Location]" followed by locInfo; reSendLocationMessage strips
        // everything before the map URL.
        long tmpId = MessageTable.getInstance().addOutgoingLocationMessage(
            threadId, remote, "[Location]" + locInfo, messageImdnId, 
            globalGrpId, null, null, 0);
        MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(tmpId);

        return tmpId;
    }


    @Override
    public void handleFileStarted(long msgDbId) {
        logger.debug("handleFileStarted messageId: " + msgDbId);
        for (FileStartedListener listener : fileTransferListeners) {
            listener.handleFileStarted(msgDbId);
        }
    }

    public void onReceiveIncomingVideoFileTransfer(final long messageId, final long serviceId,
            final long recordId, final String pcId, final String fileName, final int fileSize, final String previewImage) {
        if (fileTransferManager == null) {
            logger.debug("File Transfer Manager is NOT ready.");
            return;
        }
        handleIncomingFileTransfer(messageId, serviceId, recordId, pcId, fileName, fileSize, previewImage, 4);
    }

    public void acceptFileTransfer(long dbId, int fileType) {
        fileTransferManager.acceptFileTransfer(dbId, fileType);
    }

    public void rejectFileTransfer(long dbId, int fileType) {
        fileTransferManager.rejectFileTransfer(dbId, fileType);
    }

    public void cancelFileTransferSession(long dbId, int fileType) {
        fileTransferManager.cancelFileTransferSession(dbId, fileType);
    }
    
    public static void setDefaultVideoImage(String path){
        FileTransferManager.setDefaultVideoImage(path);
    }
    /**
     * Send singleInviteAccept to a remote user
     * @param recipient Remote URI
     */
    public void singleInviteAccept(String recipient) {
        logger.debug(" send singleInviteAccept to: " + recipient);
        if (null == chatManager) {
            return;
        }
        chatManager.singleInviteAccept(recipient);
    }
    
    /**
     * Send singleInviteDecline to a remote user
     * @param recipient Remote URI
     */
    public void singleInviteDecline(String recipient) {
        logger.debug(" send singleInviteDecline to: " + recipient);
        if (null == chatManager) {
            return;
        }
        chatManager.singleInviteDecline(recipient);
    }
    
    /**
     * Send singleChatLeave to a remote user
     * @param recipient Remote URI
     */
    public void singleChatLeave(String recipient) {
        logger.debug(" send singleChatLeave to: " + recipient);
        SciIm.imChatLeave(recipient);
    }
    
    /**
     * Send groupInviteAccept to a chat group with the given groupName.
     * @param groupName the group name.
     */
    public void groupInviteAccept(String groupName) {
        logger.debug(" send groupInviteAccept to: " + groupName);
        if (null == chatManager) {
            return;
        }
        chatManager.groupInviteAccept(groupName);
    }
    
    /**
     * Send groupInviteReject to a chat group with the given groupName.
     * @param groupName the group name.
     */
    public void groupInviteReject(String groupName) {
        logger.debug(" send groupInviteReject to: " + groupName);
        if (null == chatManager) {
            return;
        }
        chatManager.groupInviteReject(groupName, 0);
    }

    /**
     * Get image share autoAccept flag
     */
    public boolean getImageShareAutoAccept() {
        if (null == fileTransferManager) {
            return false;
        }
        return fileTransferManager.getImageShareAutoAccept();
    }

    /**
     * Get video share autoAccept flag
     */
    public boolean getVideoShareAutoAccept() {
        if (null == fileTransferManager) {
            return false;
        }
        return fileTransferManager.getVideoShareAutoAccept();
    }

    /**
     * Get whether group location via file transfer is supported
     */
    public boolean getIsSupGroupLocationViaFt() {
        if (null == fileTransferManager) {
            return false;
        }
        return fileTransferManager.getIsSupGroupLocationViaFt();
    }

    
    public void setImageShareAutoAccept(boolean autoAcct) {
        if (null == fileTransferManager) {
            return;
        }
        fileTransferManager.setImageShareAutoAccept(autoAcct);
    }


    public void setIsSupGroupLocationViaFt(boolean supLocationViaFt) {
        if (null == fileTransferManager) {
            return;
        }
        fileTransferManager.setIsSupGroupLocationViaFt(supLocationViaFt);
    }

    public void setVideoShareAutoAccept(boolean autoAcct) {
        if (null == fileTransferManager) {
            return;
        }
        fileTransferManager.setVideoShareAutoAccept(autoAcct);
    }

    /**
     * Get groupfile autoAccept flag
     */
    public boolean getGroupFileAutoAccept() {
        if (null == fileTransferManager) {
            return false;
        }
        return fileTransferManager.getGroupFileAutoAccept();
    }

    /**
     * Set groupfile autoAccept flag
     * @param autoAcct
     */
    public void setGroupFileAutoAccept(boolean autoAcct) {
        if (null == fileTransferManager) {
            return;
        }
        fileTransferManager.setGroupFileAutoAccept(autoAcct);
    }

    public void setSupAutoResend(boolean isSupAutoResendMsg) {
        MessageRetryManager.setSupAutoResend(isSupAutoResendMsg);
    }

    public boolean getSupAutoResend() {
        return MessageRetryManager.isSupAutoResend();
    }

    public void setSupBroadFailure(boolean isSupBroadFailure) {
        MessageRetryManager.setSupBroadFailure(isSupBroadFailure);
    }

    public boolean getSupBroadFailure() {
        return MessageRetryManager.isSupBroadFailure();
    }
    /**
     * get idle exit group send bye 
     */
    public boolean getIdleExitGrpSendBye() {
        // Returns true when the chat manager is not ready, as getIsSuptPrvImExt does; the other
        // getters return false in that case.
        if (null == chatManager) {
            return true;
        }
        return chatManager.getIdleExitGrpSendBye();
    }
    
    /**
     * set idle exit group send bye or not
     */
    public void setIdleExitGrpSendBye(boolean flag) {
        if (null == chatManager) {
            return;
        }
        chatManager.setIdleExitGrpSendBye(flag);
    }

    /**
     * set group re-join with recipient list
     */
    public void setGroupRejoinWithRecipientList(boolean flag) {
        if (null == chatManager) {
            return;
        }
        chatManager.setGroupRejoinWithRecipientList(flag);
    }

    /**
     * set whether member enter info is enabled
     */
    public void setMemberEnterInfoEnable(boolean flag) {
        if (null == chatManager) {
            return;
        }
        chatManager.setMemberEnterInfoEnable(flag);
    }

    /**
     * set vcard whether to analysis
     */
    public void setVcardIsNotToAnalysis(boolean isToAnalysis) {
        if (null == chatManager) {
            return;
        }
        fileTransferManager.setVcardIsNotToAnalysis(isToAnalysis);
    }

    /**
     * get whether private IM extension is supported
     */
    public boolean getIsSuptPrvImExt() {
        if (null == chatManager) {
            return true;
        }
        return chatManager.getIsSuptPrvImExt();
    }

    /**
     * set whether private IM extension is supported
     */
    public void setIsSuptPrvImExt(boolean suptPrvImExt) {
        if (null == chatManager) {
            return;
        }
        chatManager.setIsSuptPrvImExt(suptPrvImExt);
    }
    
    /**
     * set insert member enter message for manual accept group file
     */
    public void setInsertMemberEnterMsgForManualAccept(boolean flag){
        if (null == chatManager) {
            return;
        }
        chatManager.setInsertMemberEnterMsgForManualAccept(flag);
    }

    /**
     * set IM can support Undelivered or not
     */
    public void setImIsSupportUndelivered(boolean flag){
        if (null == chatManager) {
            return;
        }
        chatManager.setImIsSupportUndelivered(flag);
    }
    
    /**
     * Get message filter type flag
     * @return true/false
     */
    public boolean getMsgTypeFilter(int msgType){
        return chatManager.getMsgTypeFilter(msgType);
    }
    
    /**
     * Set message filter type flag
     */
    public void setMsgTypeFilter(int msgType, boolean isFilter){
        chatManager.setMsgTypeFilter(msgType, isFilter);
    }
    
    /**
     * Set support html message filter for IM or not.
     */
    public void setIsSuptHtmlFilter(boolean isFilter){
        
        if (null == chatManager) {
            return;
        }
        chatManager.setIsSuptHtmlFilter(isFilter);
        
    }
    /**
     * Get support html tag contain message filter. (Whether need to filter message contain html tag)
     * @return true/false
     */
    public boolean getIsSuptHtmlFilter(){
        
        if (null == chatManager) {
            return false;
        }
        return chatManager.getIsSuptHtmlFilter();
    }
    
    /**
     * Set whether need to adjust the request uri
     * @param flag
     */
    public void setIsNeedToAdjustUri(boolean flag){
        if (null == chatManager) {
            return;
        }
        chatManager.setIsNeedToAdjustUri(flag);
    }
    
    /**
     * Get whether need to adjust the request uri
     */
    public boolean getIsNeedToAdjustUri(){
        if (null == chatManager) {
            return false;
        }
        return chatManager.getIsNeedToAdjustUri();
    }
    
    /**
     * Set whether need to reject the invitation when exiting a group
     * @param flag
     */
    public void setIsNeedToRejectInvitationWhenExitGroup(boolean flag){
        if (null == chatManager) {
            return;
        }
        chatManager.setIsNeedToRejectInvitationWhenExitGroup(flag);
    }
    
    /**
     * Get whether need to reject the invitation when exiting a group
     */
    public boolean getIsNeedToRejectInvitationWhenExitGroup(){
        if (null == chatManager) {
            return false;
        }
        return chatManager.getIsNeedToRejectInvitationWhenExitGroup();
    }
}
