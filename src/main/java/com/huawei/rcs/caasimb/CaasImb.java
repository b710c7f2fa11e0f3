package com.huawei.rcs.caasimb;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.ChatGroupEntry;
import com.huawei.rcs.message.ChatManager;
import com.huawei.rcs.message.Conversation;
import com.huawei.rcs.message.FileTransferEntry;
import com.huawei.rcs.message.FileTransferManager;
import com.huawei.rcs.message.GroupMessageTable;
import com.huawei.rcs.message.MessageTable;
import com.huawei.rcs.message.Messaging;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;
import com.huawei.usp.UspImb;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static bridge between UspImb and the local message database. Requests go out as UspMessage;
 * replies come back through uspCallback, which saves chat content and reports progress as local
 * broadcasts. All state is static and shared.
 */
public class CaasImb {
	private static 	final String 	logTag = CaasImb.class.getName();
	private static	boolean				initialized	= false;
	private static  Context 			appContext = null;
	/**
	 * Shared by every request; 0 until the first request allocates it.
	 */
	private static	int								objId = 0;
	private static  LocalBroadcastManager broadcastManager = null;
	private static  List<String> filePathList = new ArrayList<String>();
	/**
	 * Counts messages handled during a fetch, compared against totalMsgCount, which is set from
	 * the fetch result.
	 */
	private static int curMsgCount = 0;
	private static int totalMsgCount = 0;
	/*IMB Type*/
	public static final int EN_IMB_REQ_TYPE_LOGIN	= 0;
	public static final int EN_IMB_REQ_TYPE_LIST	= 1;
	public static final int EN_IMB_REQ_TYPE_SELECT	= 2;
	public static final int EN_IMB_REQ_TYPE_FETCH	= 3;
	public static final int EN_IMB_REQ_TYPE_DELETE	= 4;
	public static final int EN_IMB_REQ_TYPE_STORE	= 5;
	public static final int EN_IMB_REQ_TYPE_CLOSE	= 6;
	public static final int EN_IMB_REQ_TYPE_LOGOUT	= 7;
	public static final int EN_IMB_REQ_TYPE_MSGID_STORE = 8;
	public static final int EN_IMB_REQ_TYPE_BUTT	= 255;

	public static final String EVENT_IMB_CONTINUE     = "com.huawei.rcs.caasimb.continue";
	public static final String EVENT_IMB_LIST         = "com.huawei.rcs.caasimb.list";
	public static final String EVENT_IMB_EXISTS       = "com.huawei.rcs.caasimb.exists";
	public static final String EVENT_IMB_UID_NEXT     = "com.huawei.rcs.caasimb.uidNext";
	public static final String EVENT_IMB_RESULT       = "com.huawei.rcs.caasimb.result";
	public static final String EVENT_IMB_ERROR        = "com.huawei.rcs.caasimb.error";
	public static final String EVENT_IMB_WRITE_DB_OK  = "com.huawei.rcs.caasimb.write_db_ok";

	public static final String PARAM_IMB_LIST_PATH            = "imb_list_path";
	public static final String PARAM_IMB_LIST_NAME            = "imb_list_name";
	public static final String PARAM_IMB_EXISTS_NUM           = "imb_exists_num";
	public static final String PARAM_IMB_EXISTS_UID_NEXT      = "imb_exists_uid_next";
	public static final String PARAM_IMB_RESULTCODE           = "imb_result_code";
	public static final String PARAM_IMB_RESULTSUBCODE        = "imb_result_subcode";
	public static final String PARAM_IMB_ERRORCODE            = "imb_error_code";
	public static final String PARAM_IMB_ERRORSUBCODE         = "imb_error_subcode";
	public static final String PARAM_IMB_REQTYPE              = "imb_req_type";

	public static final int IMB_RETCODE_OK        			   = 0;
	public static final int IMB_RETCODE_NO            		   = 1;

	public static final int IMB_RETSUBCODE_OK     		       = 0;
	public static final int IMB_RETSUBCODE_NO          		   = 1;
	public static final int IMB_RETSUBCODE_BAD        		   = 2;

	public static final int IMB_ERRCODE_CLIENT      		   = 0;
	public static final int IMB_ERRCODE_TRANS         		   = 1;
	public static final int IMB_ERRCODE_SERVER          	   = 2;

	public static final int IMB_ERRSUBCODE_NO      		       = 0;
	public static final int IMB_ERRSUBCODE_INNER        	   = 1;
	public static final int IMB_ERRSUBCODE_TIMEOUT    		   = 2;
	public static final int IMB_ERRSUBCODE_TRANS        	   = 3;
	public static final int IMB_ERRSUBCODE_REQTYPE    		   = 4;
	public static final int IMB_ERRSUBCODE_DNS    		       = 5;
	public static final int IMB_ERRSUBCODE_BUSY    		       = 6;
	public static final int IMB_ERRSUBCODE_RETTAG    		   = 7;

	/*message callback*/
	private static UspSysCb uspCallback = new UspSysCb(){
		// Dispatches by message code: 100 continue, 101 one listed folder, 102 exists count, 103
		// to 107 chat content to save, 108 result, 109 error, 110 next uid. The return value is
		// always 0.
		@Override
		public int onRecvMsg(UspMessage uspMsg) {
			LogApi.i(logTag, "UspSysCb uspMsg.getMsg():" + uspMsg.getMsg());

			switch(uspMsg.getMsg())
			{
			case 100:
				sendContinueBroadcast();
				break;
			case 101:
				sendListBroadcast(uspMsg);
				break;
			case 102:
				sendExistsBroadcast(uspMsg);
				break;
			case 103:/*text message*/
			case 104:/*file message*/
			case 105:/*session message*/
			case 106:/*participant message*/
			case 107:/*imdn message*/
				// Field 37 defaults to 2 when absent, and a 2 is dropped here. Dropped messages
				// never reach the save methods, so they are not counted toward the fetch total.
				int chatType = uspMsg.getUint(37, 2);

				if(2 == chatType)
				{
					LogApi.e(logTag, "chatType of receive message is error.");
				}
				else if(1 == chatType)
				{
					/*save single chat message to database*/
					saveChatMsgToDb(uspMsg);
				}
				else
				{
					/*save group chat message to database*/
					saveGroupMsgToDb(uspMsg);
				}
				break;
			case 108:
				sendResultBroadcast(uspMsg);
				break;
			case 109:
				sendErrorBroadcast(uspMsg);
				break;
			case 110:
				sendUidNextBroadcast(uspMsg);
				break;
			default:
				break;
			}
			return 0;
		}
	};

	public static void init(Context context) {
		SciLog.logApi(logTag, "init");
		try {
			if(context==null){
				Log.e(logTag, "init(),ctx = null");
				return;
			}

			// Later calls are ignored, even with a different context.
			if ( !initialized ) {
				appContext = context;
				UspImb.initial();
				// The callback is registered only here, so no broadcast can run before
				// broadcastManager is set.
				UspImb.setCallback(uspCallback);
				broadcastManager = LocalBroadcastManager.getInstance(context);
				initialized = true;
				// Key 3 is the backup folder generateFilePath writes downloads into; key 4 is its
				// compressed subfolder.
				CaasImbCfg.setString(3, SysApi.DEFAULT_FILE_STORED_LOCATION + "/BackUpFile");
				CaasImbCfg.setString(4, SysApi.DEFAULT_FILE_STORED_LOCATION + "/BackUpFile/Compressed");			}
		}
		catch(Exception e){
			Log.e(logTag, "init(),Exception e is ",e);
		}
	}

	/*destroy objId*/
	public static void destroy() {
		SciLog.logApi(logTag, "destroy");
		// The next request allocates a new object.
		UspImb.objFree(objId);
		objId = 0;
	}

	public static void login(String account, String password) {
		SciLog.logApi(logTag, "login");
		// objId 0 means no object yet. Each request allocates one on first use and reuses it
		// afterwards.
		if(objId==0){
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(),0);
		}
		// The last constructor argument is 0 for these coded requests, 1 for the file content
		// request and 2 for cancel. Field 0 carries the request code that getReqType maps back
		// when a result or error arrives.
		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 0);
		uspMessage.addUint(0, 5);
		uspMessage.addString(1, account);
		uspMessage.addString(2, password);
		/*send message*/
		uspMessage.send();
	}

	/*get folder list*/
	public static void getFolderList(String path) {
		SciLog.logApi(logTag, "getFolderList path : " + path);
		if(objId==0){
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(),0);
		}
		// Each listed folder arrives as its own 101 message and is added by sendListBroadcast, so
		// the cache is emptied first.
		ChatManager.cleanFolderList();

		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 0);
		uspMessage.addUint(0, 13);
		uspMessage.addString(3, path);
		/*send message*/
		uspMessage.send();
	}

	/*get folder detail*/
	public static void getFolderDetail(String path) {
		SciLog.logApi(logTag, "getFolderDetail path : " + path);
		if(objId==0){
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(),0);
		}

		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 0);
		uspMessage.addUint(0, 6);
		uspMessage.addString(4, path);
		/*send message*/
		uspMessage.send();
	}

	public static void recoverMsg(int startNum, int endNum) {
		SciLog.logApi(logTag, "recoverMsg startNum : " + startNum + " endNum : " + endNum);

		if(objId==0){
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(),0);
		}
		int sdCardSize = (int) Math.min(SysApi.FileUtils.getAvailableSizeOfSDCard(), Integer.MAX_VALUE);
		CaasImbCfg.setUint(5, sdCardSize);
		// Counts restart with each fetch, so the write-db-ok broadcast reflects only this fetch.
		resetMsgCounts();

		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 0);
		uspMessage.addUint(0, 21);
		// The fetch range goes in fields 5 and 6; deleteMsg uses 7 and 8 for its range.
		uspMessage.addUint(5, startNum);
		uspMessage.addUint(6, endNum);
		/*send message*/
		uspMessage.send();
	}

	public static void getFileContent(long msgId, int chatType) {
		SciLog.logApi(logTag, "getFileContent keyId : " + msgId + " chatType : " + chatType);
		boolean isSingleChat = 1 == chatType ? true : false;
		// chatType 1 means single chat; any other value is looked up as group.
		int backupId = MessageTable.getInstance().queryBackupId(msgId, isSingleChat);

		FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
		if (entry == null) {
			LogApi.e(logTag, "getFileContent can't found file(" + msgId + ") in DB.");
			return;
		}

		String globalMsgId = entry.getGlobalMsgId();
		String compressedFilePath = entry.getCompressPath();
		String newCompressedFilePath = null;
		String originalFilePath = null;
		String fileName = entry.getFileName();
		// The size is narrowed to int; 0 or below aborts.
		int fileSize = (int) entry.getFilesize();
		if (fileSize <= 0) {
			LogApi.e(logTag, "getFileContent fileSize is invalid");
			return;
		}

		LogApi.i(logTag, "getFileContent fileSize : " + fileSize);

		if (TextUtils.isEmpty(fileName)) {
			LogApi.e(logTag, "getFileContent filePath is empty");
			return;
		}

		if (!TextUtils.isEmpty(compressedFilePath)) {
			newCompressedFilePath = SysApi.FileUtils.existThenRenameFile(compressedFilePath);
		}
		// If the name is taken on disk, the record moves to the new name. The compressed file is
		// moved only when that happens and it lies in the backup folder: copied first, then, if the
		// copy is whole, the old one deleted and its record updated. A bare restored name (no download link) goes to the
		// backup folder, as downloads do; a path outside that folder is refused.
		originalFilePath  = null == new File(fileName).getParent() ? generateFilePath(fileName)
				: (isInsideFolder(CaasImbCfg.getString(3) + "/", fileName) ? SysApi.FileUtils.existThenRenameFile(fileName) : null);
		if (null == originalFilePath) {
			LogApi.e(logTag, "getFileContent filePath is invalid");
			return;
		}
		if (!originalFilePath.equals(fileName)) {
			MessageTable.getInstance().updateFileTransferFullFileName(entry.getRecordId(), originalFilePath);

			if (!TextUtils.isEmpty(compressedFilePath) && !TextUtils.isEmpty(newCompressedFilePath) && !compressedFilePath.equals(newCompressedFilePath)
					&& isInsideFolder(CaasImbCfg.getString(3) + "/", compressedFilePath)) {
				if (SysApi.FileUtils.copyfile(new File(compressedFilePath), new File(newCompressedFilePath), true)) {
					SysApi.FileUtils.deleteFile(compressedFilePath);

					MessageTable.getInstance().updateTransferCompressedFilename(entry.getRecordId(), newCompressedFilePath);
				}
			}
		}

		if(objId==0){
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(),0);
		}
		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 1);
		uspMessage.addString(23, globalMsgId);
		uspMessage.addString(31, originalFilePath);
		uspMessage.addUint(41, backupId);
		uspMessage.addUint(29, fileSize);

		int recovery;
		// newCompressedFilePath is non-empty only when the record had a compressed path.
		if(TextUtils.isEmpty(newCompressedFilePath))
		{
			recovery = 0;/*no compressed file*/
		}
		else
		{
			recovery = 1;
		}
		uspMessage.addUint(42, recovery);
		/*send message*/
		uspMessage.send();
	}

	public static void deleteMsg(int startNum, int endNum) {
		SciLog.logApi(logTag, "deleteMsg startNum : " + startNum + " endNum : " + endNum);
		if(objId==0){
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(),0);
		}

		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 0);
		uspMessage.addUint(0, 22);
		uspMessage.addUint(7, startNum);
		uspMessage.addUint(8, endNum);
		/*send message*/
		uspMessage.send();
	}

	public static void deleteMsgByMsgId(String globalMsgId) {
		SciLog.logApi(logTag, "deleteMsgByMsgId globalMsgId : " + globalMsgId);

		// An empty id returns without allocating an object or sending anything.
		if (TextUtils.isEmpty(globalMsgId)) {
			LogApi.e(logTag, "deleteMsgByMsgId globalMsgId is empty");
			return;
		}

		if (objId == 0) {
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
		}

		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 0);
		uspMessage.addUint(0, 25);
		uspMessage.addString(23, globalMsgId);

		/*send message*/
		uspMessage.send();
	}

	public static void deleteFolder(String folderPath) {
		SciLog.logApi(logTag, "deleteFolder path : " + folderPath);

		// An empty path gives type 2 and leaves convKey null. That null is still passed to
		// romoveFolder, and the delete is still sent.
		int folderType = getFolderType(folderPath);
		String convKey = null;
		if (0 == folderType) {
			String sipUri = getSipUri(folderPath);
			convKey = SysApi.PhoneUtils.getOnlyUri(sipUri);
		} else if (1 == folderType) {
			convKey = getGlobalGrpId(folderPath);
		}

		// The local folder cache entry is removed before the request, whatever the server answers.
		ChatManager.romoveFolder(convKey);
		LogApi.i(logTag, "deleteFolder path : " + folderPath + " convKey : " + convKey + " folderType : " + folderType);

		if(objId==0){
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(),0);
		}

		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 0);
		uspMessage.addUint(0, 9);
		uspMessage.addString(9, folderPath);
		/*send message*/
		uspMessage.send();
	}

	public static void close() {
		SciLog.logApi(logTag, "close");
		if(objId==0){
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(),0);
		}

		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 0);
		uspMessage.addUint(0, 18);
		/*send message*/
		uspMessage.send();
	}

	public static void logout() {
		SciLog.logApi(logTag, "logout");
		if(objId==0){
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(),0);
		}

		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 0);
		uspMessage.addUint(0, 2);
		/*send message*/
		uspMessage.send();
	}

	public static void cancel() {
		SciLog.logApi(logTag, "cancel");
		if(objId==0){
			objId = UspImb.objAlloc(UspSys.getInitialInstanceId(),0);
		}
		UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, objId, 2);
		/*send message*/
		uspMessage.send();
	}

	private static void saveGroupPartpMsg(UspMessage uspMsg)
	{
		// Field 21 supplies both the global group id and the contribution id.
		String globalGrpId = uspMsg.getString(21);
		String chatUri = uspMsg.getString(39);
		String conversationId = uspMsg.getString(20);
		String contributionId = uspMsg.getString(21);
		String subject = uspMsg.getString(38);
		int isSend = uspMsg.getUint(24, 2);
		int partpNum = uspMsg.getUint(34, 0);
		List<PeerInfo> partpList = new ArrayList<PeerInfo>();

		LogApi.i(logTag, "groupChatSavePartpMsg  globalGrpId : " + globalGrpId
				+ " chatUri : " + chatUri
				+ " convId : " + conversationId
				+ " contId : " + contributionId
				+ " subject : " + subject
				+ " isSend : " + isSend
				+ " partpNum : " + partpNum);

		for(int i=0; i<partpNum; i++)
		{
			String partpName = uspMsg.getString(35, i);
			String partpUri = uspMsg.getString(36, i);
			String partpContact = MessageUtil.getUriUserPart(partpUri);
			LogApi.i(logTag, "groupChatSavePartpMsg  partpName : " + partpName
					+ " partpUri : " + partpUri
					+ " partpContact : " + partpContact);

			PeerInfo peerInfo = new PeerInfo(partpName, partpContact, partpUri);
			partpList.add(peerInfo);
		}

		ChatGroupEntry entry = getOrCreateChatGroupEntry(globalGrpId, conversationId, contributionId, chatUri, subject, isSend);
		if (null == entry) {
			LogApi.e(logTag, "groupChatSavePartpMsg get ChatGroupEntry failed.");
			return;
		}

		// Participants are written only when the group has no members yet. An existing member list
		// is never merged with the incoming one.
		boolean isExists = isMemberExist(entry);
		if (isExists) {
			LogApi.i(logTag, "groupChatSavePartpMsg members already exist");
			return;
		}

		addGroupMembers(entry, partpList);
	}

	private static boolean isMemberExist(ChatGroupEntry entry) {
		if (null == entry) {
			LogApi.e(logTag, "isMemberExist entry is null");
			return false;
		}

		long threadId = entry.getThreadId();
		LogApi.i(logTag, "isMemberExist threadId : " + threadId);

		// A thread id of -1 is treated as having no members.
		if (-1 != threadId) {
			List<?> queryMembers = GroupMessageTable.getGroupMemberNumbers(threadId);
			if (null != queryMembers && queryMembers.size() > 0) {
				LogApi.i(logTag, "isMemberExist member count : " + queryMembers.size());
				return true;
			}
		}

		return false;
	}

	private static void addGroupMembers(ChatGroupEntry entry, List<PeerInfo> partpList) {
		long threadId = entry.getThreadId();
		int peerNum = partpList.size();
		String peerUris = "";
		String ownerAddr = entry.getOwnerAddr();
		ownerAddr = null == ownerAddr ? "" : ownerAddr;
		for (int i = 0; i < peerNum; i++) {
			String peerUri = partpList.get(i).getNumber();
			String peerName = partpList.get(i).getName();
			// The group owner is skipped, so it is not added as a member of its own group.
			if (SysApi.PhoneUtils.compareUri(ownerAddr, peerUri)) {
				continue;
			}

			if("".equals(peerUris)) {
				peerUris = peerUri;
			} else {
				peerUris += (","+peerUri);
			}

			MessageTable.getInstance().addGroupChatMember(threadId, peerName, peerUri, 1, 0);
		}
	}

	/**
	 * Lookup order is global group id, then conversation id, then chat URI; the first hit wins.
	 */
	private static ChatGroupEntry queryChatGroupEntry(String globalGrpId, String conversationId, String chatUri) {
		// An empty globalGrpId skips all three lookups, so getOrCreateChatGroupEntry creates a new
		// group record each time.
		if (TextUtils.isEmpty(globalGrpId)) {
			LogApi.e(logTag, "queryChatGroupEntry globalGrpId is empty");
			return null;
		}

		ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(globalGrpId);
		if (null != entry) {
			return entry;
		}

		entry = MessageTable.getInstance().getChatGroupEntryConversationId(conversationId);
		if (null != entry) {
			return entry;
		}

		return MessageTable.getInstance().getChatGroupEntryChatUri(chatUri);
	}

	/**
	 * Returns the matching group or creates one. isSend 1 creates an outgoing record; any other
	 * value, including 2, creates an incoming one.
	 */
	private static ChatGroupEntry getOrCreateChatGroupEntry(String globalGrpId, String conversationId, String contributionId, String chatUri, String subject, int isSend) {
		ChatGroupEntry entry = queryChatGroupEntry(globalGrpId, conversationId, chatUri);
		if (null != entry) {
			return entry;
		}

		String groupName = MessageTable.getInstance().generateGroupName();
		long curTime = System.currentTimeMillis();
		int isPubGroup = 0;
		if (ChatManager.isPubGroup(chatUri)) {
			isPubGroup = 1;
		}

		long recordId;
		if (1 == isSend) {
			recordId = MessageTable.getInstance().addOutgoingChatGroupEntry(0L, groupName, subject, curTime, conversationId, contributionId, null, isPubGroup, globalGrpId, chatUri);
		} else {
			recordId = MessageTable.getInstance().addIncomingChatGroupEntry(0L, 0L, groupName, globalGrpId, chatUri, subject, curTime, conversationId, contributionId, null, isPubGroup);
		}

		/*the new record id is used as the thread id*/
		long threadId = recordId;
		// A new group uses its own record id as thread id. If that update fails, the record stays
		// in the table and null is returned.
		if (!MessageTable.getInstance().resetGroupThreadId(recordId, threadId)) {
			LogApi.e(logTag, "getChatGroupEntry fail to set threadId:" + threadId);
			return null;
		}

		return MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
	}

	private static void saveGroupMsgToDb(UspMessage uspMsg)
	{
		int msgType = uspMsg.getMsg();

		switch(msgType)
		{
		case 103:
		{
			String globalMsgId = uspMsg.getString(23);
			String globalGrpId = uspMsg.getString(21);
			String chatUri = uspMsg.getString(39);
			String peerUri = uspMsg.getString(18);
			String peerName = uspMsg.getString(19);
			String content = uspMsg.getString(27);
			String subject = uspMsg.getString(38);
			String dateTime = uspMsg.getString(22);
			String conversationId = uspMsg.getString(20);
			String contributionId = uspMsg.getString(21);
			int isSend = uspMsg.getUint(24, 2);/*0:Receive, 1:send*/
			int backupId = uspMsg.getUint(41, 0);
			int uid = uspMsg.getUint(44, 0);

			LogApi.i(logTag, "groupChatSaveTextMsg  globalMsgId : " + globalMsgId
					+ " globalGrpId : " + globalGrpId
					+ " chatUri : " + chatUri
					+ " peerUri : " + peerUri
					+ " peerName : " + peerName
					+ " subject : " + subject
					+ " msgDateTime : " + dateTime
					+ " convId : " + conversationId
					+ " contId : " + contributionId
					+ " isSend : " + isSend
					+ " backupId : " + backupId
					+ " uid : " + uid);

			String contact = MessageUtil.getUriUserPart(peerUri);
			if (!Messaging.getSupDb()) {
				LogApi.d(logTag, "groupChatSaveTextMsg not support save DB.");
				break;
			}

			// An empty globalMsgId skips the duplicate check, so such a message is always
			// inserted.
			if (!TextUtils.isEmpty(globalMsgId)) {
				long msgId = MessageTable.queryGroupMsgId(globalMsgId);
				if (-1 != msgId) {
					LogApi.d(logTag, "groupChatSaveTextMsg this text message already exists.");
					// A duplicate only gets its backup id refreshed from uid (field 44). Field 41
					// is read but not stored.
					MessageTable.getInstance().updateBackupId(msgId, uid, false);
					break;
				}
			}

			// This check comes after the duplicate check, so a known message with isSend 2 still
			// gets its backup id updated.
			if (2 == isSend) {
				LogApi.d(logTag, "groupChatSaveTextMsg isSend not right.");
				break;
			}

			ChatGroupEntry entry = getOrCreateChatGroupEntry(globalGrpId, conversationId, contributionId, chatUri, subject, isSend);
			if (null == entry) {
				LogApi.e(logTag, "groupChatSaveTextMsg get ChatGroupEntry failed.");
				break;
			}

			boolean isLocation = false;
			// Location is detected by the maps URL in the body. Such texts go to the location
			// insert methods instead of the text ones.
			if (null != content && content.contains("http://maps.google.com")) {
				isLocation = true;
			}

			// Received messages update the sender's nickname only when both name and contact are
			// present.
			if ( 0 == isSend ) {/*Receive*/
				if (isLocation) {/*location*/
					/*add receive message to database*/
					long threadId = entry.getThreadId();
					long curTime = System.currentTimeMillis();
					if (!TextUtils.isEmpty(peerName) && !TextUtils.isEmpty(contact))
						MessageTable.getInstance().updateSingleGroupMemberNickName(threadId, contact, peerName);
					MessageTable.getInstance().addIncomingLocationGroupMessage(threadId, contact, content, globalMsgId, curTime, true, dateTime, uid);
				} else {/*normal text message*/
					/*add receive message to database*/
					long threadId = entry.getThreadId();
					long curTime = System.currentTimeMillis();
					if (!TextUtils.isEmpty(peerName) && !TextUtils.isEmpty(contact))
						MessageTable.getInstance().updateSingleGroupMemberNickName(threadId, contact, peerName);
					MessageTable.getInstance().addIncomingTextGroupMessage(threadId, contact, content, globalMsgId, curTime, true, dateTime, null, 0, uid);
					MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
				}
			} else {/*Send*/
				if (isLocation) {/*location*/
					/*add send message to database*/
					long threadId = entry.getThreadId();
					MessageTable.getInstance().addOutgoingLocationGroupMessage(threadId, content, 1, globalMsgId, uid, dateTime);
				} else {/*normal text message*/
					/*add send message to database*/
					long threadId = entry.getThreadId();
					MessageTable.getInstance().addOutgoingTextGroupMessage(threadId, content, globalMsgId, 1, -1, 0, uid, dateTime);
					MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
				}
			}
		}
		break;
		case 104:
		{
			String globalMsgId = uspMsg.getString(23);
			String chatUri = uspMsg.getString(39);
			String peerUri = uspMsg.getString(18);
			String peerName = uspMsg.getString(19);
			String subject = uspMsg.getString(38);
			String dateTime = uspMsg.getString(22);
			String conversationId = uspMsg.getString(20);
			String contributionId = uspMsg.getString(21);
			String globalTransId = uspMsg.getString(33);
			String globalGrpId = uspMsg.getString(21);
			String fileName = uspMsg.getString(28);
			String fileThumbFilename  = uspMsg.getString(32);
			String fileWholeHash = uspMsg.getString(30);
			String fileThumbContentType  = uspMsg.getString(48);
			String thumbUrl = uspMsg.getString(49);
			String fileUrl = uspMsg.getString(50);
			int isSend = uspMsg.getUint(24, 2);/*0:receive/1:send*/
			int fileSize = uspMsg.getUint(29, 0);
			int backupId = uspMsg.getUint(41, 0);
			int backupOk = uspMsg.getUint(40, 0);
			int uid = uspMsg.getUint(44, 0);
			int thumbSize = uspMsg.getUint(47, 0);
			int duration = uspMsg.getUint(52, 0);

			LogApi.i(logTag, "groupChatSaveFileMsg " + " chatUri : " + chatUri
					+ " peerUri : " + peerUri
					+ " peerName : " + peerName
					+ " subject : " + subject
					+ " msgDateTime : " + dateTime
					+ " convId : " + conversationId
					+ " contId : " + contributionId
					+ " globalMsgId : " + globalMsgId
					+ " globalTransId : " + globalTransId
					+ " globalGrpId : " + globalGrpId
					+ " fileName : " + fileName
					+ " thumbPath : " + fileThumbFilename
					+ " thumbType : " + fileThumbContentType
					+ " thumbUrl : " + thumbUrl
					+ " fileUrl : " + fileUrl
					+ " thumbSize : " + thumbSize
					+ " fileHash : " + fileWholeHash
					+ " isSend : " + isSend
					+ " fileSize : " + fileSize
					+ " backupId : " + backupId
					+ " isBackupOk : " + backupOk
					+ " uid : " + uid
					+ " duration : " + duration);

			/*a file url replaces the transfer id and the thumb*/
			int bCompress = 0;
			if (!TextUtils.isEmpty(fileUrl)) {
				globalTransId = fileUrl;
				fileThumbFilename = null;
				bCompress = 1;
			}

			// A file counts as a duplicate only when both ids are non-empty, the message row
			// exists, and a file record is found by transfer id or, failing that, by message id
			// with 2 for group. Only the backup id is then refreshed, from uid.
			if (!TextUtils.isEmpty(globalTransId) && !TextUtils.isEmpty(globalMsgId)) {
				long msgId = MessageTable.queryGroupMsgId(globalMsgId);
				if (-1 != msgId) {
					FileTransferEntry fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
					if (null == fileEntry) {
						fileEntry = MessageTable.getInstance().getFileMessageByGlobalMsgId(globalMsgId, 2);
					}

					if (null != fileEntry) {
						LogApi.i(logTag, "groupChatSaveFileMsg this file already exists");
						fileEntry.getRecordId();
						MessageTable.getInstance().updateBackupId(msgId, uid, false);
						break;
					}
				}
			}

			ChatGroupEntry entry = getOrCreateChatGroupEntry(globalGrpId, conversationId, contributionId, chatUri, subject, isSend);
			if (null == entry) {
				LogApi.e(logTag, "groupChatSaveFileMsg get ChatGroupEntry failed.");
				break;
			}

			long recordId = 0;
			// Any isSend other than 0, including the default 2, is saved as sent in this branch.
			if ( 0 == isSend ) {/*Receive*/
				/*prepare data*/
				long recordId2 = 0;
				String contact = MessageUtil.getUriUserPart(peerUri);
				boolean isVcard = false;
				boolean isVoice = false;
				String mimeType = "rcs.file";
				String text = "[File]";
				long curTime = System.currentTimeMillis();
				long threadId = entry.getThreadId();
				int msgKind = 101;

				isVcard = FileTransferManager.checkIsVcard(fileName);
				isVoice = isAmrFile(fileName);

				if (isVcard) {
					LogApi.d(logTag, "groupChatSaveIncomingFileMsg is Vcard.");
					mimeType = "rcs.vcard";
					text = "[vCard]";
					msgKind = 107;
				}

				// Voice is checked after vCard, so a name matching both ends up with the voice
				// values.
				if (isVoice) {
					LogApi.d(logTag, "groupChatSaveIncomingFileMsg is Voice.");
					mimeType = "rcs.ptt";
					text = "[Voice message]";
					msgKind = 105;
				}

				/*add receive message to database*/
				recordId2 = MessageTable.getInstance().addIncomingAttachGroupMessage(entry, msgKind, contact, text, globalMsgId, curTime, false, TextUtils.isEmpty(fileThumbFilename) ? false : true, dateTime, contributionId, null, null, uid);

				/*add file record to database*/
				recordId = MessageTable.getInstance().addFileTransferEntry(threadId, recordId2, contact, null, 1, fileName, fileThumbFilename, mimeType, fileSize, null, duration, 0, globalMsgId, dateTime, globalTransId, 2, null, 0, bCompress, contributionId, null, null, fileWholeHash, false, 0, uid);
				MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);

				if (!TextUtils.isEmpty(peerName) && !TextUtils.isEmpty(contact)) {
					MessageTable.getInstance().updateSingleGroupMemberNickName(threadId, contact, peerName);
				}
			} else {/*Send*/
				/*prepare data*/
				long recordId2 = 0;
				String text = "[File]";
				String mimeType = "rcs.file";
				String toUri = entry.getChatUri();
				long threadId = entry.getThreadId();
				boolean isVcard = false;
				boolean isVoice = false;
				int msgKind = 100;

				isVcard = FileTransferManager.checkIsVcard(fileName);
				isVoice = isAmrFile(fileName);

				if (isVcard) {
					LogApi.d(logTag, "groupChatSaveOutgoingFileMsg is Vcard.");
					mimeType = "rcs.vcard";
					text = "[vCard]";
					msgKind = 106;
				}

				if (isVoice) {
					LogApi.d(logTag, "groupChatSaveOutgoingFileMsg is Voice.");
					mimeType = "rcs.ptt";
					text = "[Voice message]";
					msgKind = 104;
				}

				// Sent vCard and voice records use direction 3; other sent files use 2.
				int direction = 2;
				if (isVcard || isVoice) {
					direction = 3;
				}

				/*add send message to database*/
				recordId2 = MessageTable.getInstance().addOutgoingAttachGroupMessage(threadId, msgKind, text, toUri, uid, globalMsgId, dateTime);

				/*add file record to database*/
				recordId = MessageTable.getInstance().addFileTransferEntry(threadId, recordId2, "", null, direction, fileName, fileThumbFilename, mimeType, fileSize, null, duration, 0, globalMsgId, dateTime, globalTransId, 2, fileUrl, 0, bCompress, contributionId, null, null, fileWholeHash, false, 0, uid);
				MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
			}

			boolean isVcard = FileTransferManager.checkIsVcard(fileName);
			boolean isVoice = isAmrFile(fileName);

			// This is a null check, not an emptiness check. An empty fileUrl still reaches
			// procHttpFile, where downloadFile rejects it.
			if (fileUrl != null) {
				FileTaskInfo taskInfo = new FileTaskInfo();
				taskInfo.thumbUrl = thumbUrl;
				taskInfo.fileUrl = fileUrl;
				taskInfo.fileName = fileName;
				taskInfo.globalMsgId = globalMsgId;
				taskInfo.fileSize = fileSize;
				taskInfo.recordId = recordId;
				taskInfo.globalGrpId = globalGrpId;

				if (isVcard) {
					taskInfo.fileKind = 2;
				} else if (isVoice) {
					taskInfo.fileKind = 3;
				} else {
					taskInfo.fileKind = 1;
				}

				procHttpFile(taskInfo);
			}
		}

		break;
		case 106:
			saveGroupPartpMsg(uspMsg);
			break;
		case 107:
		{
			String globalMsgId = uspMsg.getString(23);
			int isSend = uspMsg.getUint(24, 2);/*0:receive/1:send*/
			int type = uspMsg.getUint(26, 2);

			LogApi.i(logTag, "groupChatSavePartpMsg globalMsgId[" + globalMsgId + "]"
					+ " isSend[" + isSend + "]"
					+ " imdnType[" + type + "]");

			if (TextUtils.isEmpty(globalMsgId)) {
				LogApi.e(logTag, "groupChatSavePartpMsg globalMsgId is null");
				break;
			}

			long msgId = MessageTable.queryGroupMsgId(globalMsgId);
			if (-1 == msgId) {
				LogApi.e(logTag, "groupChatSavePartpMsg msgId is null");
				break;
			}

			// The file row is looked up for every IMDN, text or file; 2 selects group records.
			long rowId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 2);
			// Type 1 sets status 3 in both directions. Type 0 sets 1 when received or 2 when sent,
			// and sets file status 3. The default type 2 changes nothing.
			if (0 == isSend) {/*Receive*/
				if (1 == type) {
					/*update message status to 3*/
					MessageTable.getInstance().markGroupMessageStatus(msgId, 3);
				}
				if (0 == type) {
					/*update message status to 1*/
					MessageTable.getInstance().markGroupMessageStatus(msgId, 1);
					MessageTable.getInstance().updateFileTransferStatus(rowId, 3);
				}
			} else {/*Send*/
				if (1 == type) {
					/*update message status to 3*/
					MessageTable.getInstance().markGroupMessageStatus(msgId, 3);
				}
				if (0 == type) {
					/*update message status to 2*/
					MessageTable.getInstance().markGroupMessageStatus(msgId, 2);
					MessageTable.getInstance().updateFileTransferStatus(rowId, 3);
				}
			}
		}
		break;
		default:
			break;
		}

		// Every message routed here is counted, including duplicates, rejected ones and unhandled
		// types, so the count tracks messages received rather than rows written.
		incrementCurMsgCount();
		checkAndSendWriteDbOk();
	}

	/**
     * Get the type of the folder.
     *
     * @param folderPath the path of the folder which is queried.
     * @return 0 for a single chat folder, 1 for a group chat folder, 2 if the path is empty.
     */
	private static int getFolderType(String folderPath) {
    	if (TextUtils.isEmpty(folderPath)) {
    		LogApi.e(logTag, "isGroupFolderPath folderPath is empty");
    		return 2;
    	}

    	// Any "@", "tel" or "sip" anywhere in the path makes it a single chat folder, so a group
    	// id containing these letters is classed as single.
    	return !folderPath.contains("@") && !folderPath.contains("tel") && !folderPath.contains("sip") ? 1 : 0;
    }

	/**
	 * Returns the path from the first "sip" to the end. For example, "a/sip:x@y" gives "sip:x@y".
	 * Paths without "sip" give null.
	 */
	private static String getSipUri(String folderName) {
		if (TextUtils.isEmpty(folderName)) {
			LogApi.e(logTag, "getSipUri folderName is empty");
			return null;
		}

		int beginIndex = -1;
		beginIndex = folderName.indexOf("sip");
		if (beginIndex < 0) {
			LogApi.e(logTag, "getSipUri sip does not exist");
			return null;
		}

		return folderName.substring(beginIndex);
	}

	/**
	 * Returns the last path segment, e.g. "a/b/g1" gives "g1". A trailing "/" gives an empty
	 * string, and a path without "/" gives null.
	 */
	private static String getGlobalGrpId(String folderName) {
		if (TextUtils.isEmpty(folderName)) {
			LogApi.e(logTag, "getGlobalGrpId folderName is empty");
			return null;
		}

		int lastIndex = -1;
		lastIndex = folderName.lastIndexOf("/");
		if (lastIndex < 0) {
			LogApi.e(logTag, "getGlobalGrpId / does not exist");
			return null;
		}

		return folderName.substring(lastIndex + 1);
	}

	/**
	 * Maps the request code sent in field 0 back to the public EN_IMB_REQ_TYPE_* value. Unknown
	 * codes, and 0, give EN_IMB_REQ_TYPE_BUTT. The requests from getFileContent and cancel carry
	 * no field 0.
	 */
	private static int getReqType(int resId) {
		int reqType = EN_IMB_REQ_TYPE_BUTT;

		switch(resId)
		{
		case 5:
			reqType = EN_IMB_REQ_TYPE_LOGIN;
			break;
		case 13:
			reqType = EN_IMB_REQ_TYPE_LIST;
			break;
		case 6:
			reqType = EN_IMB_REQ_TYPE_SELECT;
			break;
		case 21:
			reqType = EN_IMB_REQ_TYPE_FETCH;
			break;
		case 9:
			reqType = EN_IMB_REQ_TYPE_DELETE;
 			break;
		case 22:
			reqType = EN_IMB_REQ_TYPE_STORE;
			break;
		case 18:
			reqType = EN_IMB_REQ_TYPE_CLOSE;
			break;
		case 2:
			reqType = EN_IMB_REQ_TYPE_LOGOUT;
			break;
		case 25:
			reqType = EN_IMB_REQ_TYPE_MSGID_STORE;
			break;
		default:
			break;
		}

		LogApi.i(logTag, "getReqType reqType : " + reqType);
		return reqType;
	}

	/**
	 * Holds what procHttpFile needs to fetch a URL-based file. globalGrpId stays null for single
	 * chats.
	 */
	private static final class FileTaskInfo {
		String thumbUrl;
		String fileUrl;
		String fileName;
		String globalMsgId;
		String globalGrpId;
		int fileSize;
		long recordId;
		int fileKind;/*1:file, 2:vCard, 3:voice*/
	}

	/**
	 * Returns 1 when nothing is requested, otherwise the result of the chosen download. Network
	 * type 4 skips downloading entirely; other network types fetch only the thumbnail.
	 */
	private static int procHttpFile(FileTaskInfo fileInfo) {
		if (null == fileInfo) {
			LogApi.e(logTag, "procHttpFile fileInfo is null");
			return 1;
		}

		/*vCard and voice files, and any file on network type 1, are downloaded whole*/
		if (2 == fileInfo.fileKind || 3 == fileInfo.fileKind || 1 == SysApi.NetUtils.getNetworkType(appContext)) {
			return downloadFile(fileInfo);
		}

		if (4 == SysApi.NetUtils.getNetworkType(appContext)) {
			return 1;
		}

		return downloadThumb(fileInfo);
	}

	private static String generateFilePath(String strFileName) {
		String apiName = "generateFilePath";
		if (TextUtils.isEmpty(strFileName)) {
			LogApi.e(logTag, apiName + " fileName is empty");
			return null;
		}

		String fileHeader = CaasImbCfg.getString(3);
		fileHeader += "/";
		String filePath = fileHeader + strFileName;

		// Rejects names that resolve outside the backup folder. For example, "../a" under
		// "/sd/BackUpFile/" resolves to "/sd/a" and yields null.
		if (!isInsideFolder(fileHeader, filePath)) {
			LogApi.e(logTag, apiName + " fileName is invalid");
			return null;
		}

		String outPath = null;
		File target = new File(fileHeader);
		// A failed mkdirs is only logged; the path is still returned.
		if (!target.exists()) {
			boolean isSuccess = target.mkdirs();
			if (!isSuccess) {
				LogApi.e(logTag, apiName + " mkdirs failed");
			}
		}
		// The returned path may differ from filePath, and it is the one the caller stores and
		// downloads to.
		outPath = SysApi.FileUtils.existThenRenameFile(filePath);
		return outPath;
	 }

	/**
	 * Both paths are made canonical, so ".." segments and symbolic links are resolved before
	 * comparing. The trailing separator keeps a sibling such as "/x/BackUpFile2/a" from matching
	 * the base "/x/BackUpFile".
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			LogApi.e(logTag, "isInsideFolder getCanonicalPath failed");
			return false;
		}
	}

	private static int downloadFile(FileTaskInfo fileInfo) {
		String apiName = "downloadFile";
		if (null == fileInfo) {
			LogApi.e(logTag, apiName + " fileInfo is null");
			return 1;
		}

		if (TextUtils.isEmpty(fileInfo.fileUrl)) {
			LogApi.e(logTag, apiName + " fileUrl is null");
			return 1;
		}

		String filePath = generateFilePath(fileInfo.fileName);
		if (null == filePath) {
			LogApi.e(logTag, apiName + " filePath is null");
			return 1;
		}
		LogApi.i(logTag, apiName + " cookie : " + fileInfo.recordId
				+ " fileName : " + fileInfo.fileName
				+ " filePath : " + filePath
				+ " golbalGrpId : " + fileInfo.globalGrpId);
		// The destination is stored on the record before the download starts.
		MessageTable.getInstance().updateFileTransferFullFileName(fileInfo.recordId, filePath);
		long[] unuse = new long[]{0};
		// recordId is passed as the cookie. Returns 0 once the download is requested, not when it
		// finishes.
		SciShare.downloadFile(null, fileInfo.recordId, fileInfo.globalGrpId, filePath, fileInfo.fileSize, 0, fileInfo.fileUrl, 0, 1, unuse, null, null, null);

		return 0;
	}

	private static int downloadThumb(FileTaskInfo fileInfo) {
		String apiName = "downloadThumb";
		if (null == fileInfo) {
			LogApi.e(logTag, apiName + " fileInfo is null");
			return 1;
		}
		if (TextUtils.isEmpty(fileInfo.thumbUrl)) {
			LogApi.e(logTag, apiName + " thumbUrl is null");
			return 1;
		}

		LogApi.i(logTag, "downloadThumb fileName : " + fileInfo.fileName
				+ " globalMsgId : " + fileInfo.globalMsgId
				+ " golbalGrpId : " + fileInfo.globalGrpId);

		return SciShare.downloadThumb(fileInfo.thumbUrl, fileInfo.fileName, fileInfo.globalMsgId, fileInfo.globalGrpId);
	}

	 private static void incrementCurMsgCount(){
		 curMsgCount++;
		 LogApi.i(logTag, "addCurMsgCount curMsgCount : " + curMsgCount);
	 }

	 private static void setTotalMsgCount(int count){
		 totalMsgCount = count;
		 LogApi.i(logTag, "setTotalMsgCount totalMsgCount : " + count);
	 }

	 /**
	  * Fires the write-db-ok broadcast once per fetch. A totalMsgCount of 0 means the fetch result
	  * has not arrived yet, or was empty (sendResultBroadcast fires then), so nothing fires. With
	  * a total of 5, it fires on the fifth saved message, or on the fetch result if all 5
	  * messages came first. The reset then stops it firing a second time.
	  */
	 private static void checkAndSendWriteDbOk(){
		 boolean isDbWriteOk = false;
		 if(totalMsgCount > 0 && curMsgCount >= totalMsgCount)
		 {
			 isDbWriteOk = true;
		 }
		 if(isDbWriteOk){
			 resetMsgCounts();
			 sendWriteDBOkBroadcast();
		 }
	 }

	 private static void resetMsgCounts(){
		 curMsgCount = 0;
		 totalMsgCount = 0;
	 }

	 /**
	  * The match is case-sensitive, so ".AMR" is not treated as voice.
	  */
	 private static boolean isAmrFile(String fileName) {
		 if (TextUtils.isEmpty(fileName)) {
			 return false;
		 }

		 return fileName.endsWith(".amr");
	 }

	 /**
	  * A msgId below 0 is ignored. Text messages are marked delivered when sent or read when
	  * received; file messages get status 10 in both directions.
	  */
	 private static void updateMsgStatus(long msgId, boolean isSender, int msgType) {
		 if (msgId < 0 ) {
			 LogApi.e(logTag, "updateMsgStatus msgId is invalid");
			 return;
		 }

		 LogApi.i(logTag, "updateMsgStatus msgId : " + msgId + " isSender : " + isSender + " msgType : " + msgType);

		 if (0 == msgType) {/*text message*/
			 if (isSender) {
				 MessageTable.markOutgoingTextMessageStatusAsDelivered(msgId);
			 } else {
				 MessageTable.getInstance().markIncomingTextMessageAsRead(msgId);
			 }
		 }

		 if (1 == msgType) {/*file message*/
			 MessageTable.markTextMessageStatus(msgId, 10);
		 }
	 }

	/*broadcast*/
	private static void sendContinueBroadcast() {
		SciLog.logNty(logTag, "sendContinueBroadcast EVENT_IMB_CONTINUE");

		Intent intent = new Intent(CaasImb.EVENT_IMB_CONTINUE);
		broadcastManager.sendBroadcast(intent);
	}

	private static void sendListBroadcast(UspMessage imbMsg) {
		String path = imbMsg.getString(11);
		String folderName = imbMsg.getString(12);
		SciLog.logNty(logTag, "sendListBroadcast EVENT_IMB_LIST, listPath : " + path + " folderName : " + folderName);

		// An empty folder name is not cached, but the list broadcast is still sent.
		if (TextUtils.isEmpty(folderName)) {
			LogApi.e(logTag, "saveFolder folderName is empty");

		} else {
			String convKey = null;
			int folderType = getFolderType(folderName);
			Conversation.FolderInfo folderInfo = new Conversation.FolderInfo();
			if (0 == folderType) {
				String sipUri = getSipUri(folderName);
				convKey = SysApi.PhoneUtils.getOnlyUri(sipUri);
				// chatType 1 marks a single chat folder and 2 a group folder.
				folderInfo.chatType = 1;
			} else if (1 == folderType) {
				convKey = getGlobalGrpId(folderName);
				folderInfo.chatType = 2;
			}

			folderInfo.folderPath = folderName;
			ChatManager.setConvFolderList(convKey, folderInfo);
			LogApi.i(logTag, "saveFolder folderName : " + folderName + " convKey : " + convKey + " chatType : " + folderInfo.chatType);
		}

		Intent intent = new Intent(CaasImb.EVENT_IMB_LIST);
		intent.putExtra(CaasImb.PARAM_IMB_LIST_PATH, path);
		intent.putExtra(CaasImb.PARAM_IMB_LIST_NAME, folderName);
		broadcastManager.sendBroadcast(intent);
	}

	private static void sendExistsBroadcast(UspMessage imbMsg) {
		int existsNum = imbMsg.getUint(13, 0);
		SciLog.logNty(logTag, "sendExistsBroadcast EVENT_IMB_EXISTS, existsNum : " + existsNum);

		Intent intent = new Intent(CaasImb.EVENT_IMB_EXISTS);
		intent.putExtra(CaasImb.PARAM_IMB_EXISTS_NUM, existsNum);
		broadcastManager.sendBroadcast(intent);
	}

	private static void sendUidNextBroadcast(UspMessage imbMsg) {
		int uidNext = imbMsg.getUint(45, 0);
		SciLog.logNty(logTag, "sendUidNextBroadcast EVENT_IMB_UID_NEXT, uidNext : " + uidNext);

		Intent intent = new Intent(CaasImb.EVENT_IMB_UID_NEXT);
		intent.putExtra(CaasImb.PARAM_IMB_EXISTS_UID_NEXT, uidNext);
		broadcastManager.sendBroadcast(intent);
	}

	private static void sendResultBroadcast(UspMessage imbMsg) {
		// Missing result fields default to the "no" codes, and a missing field 0 defaults to 0,
		// which getReqType maps to EN_IMB_REQ_TYPE_BUTT.
		int retCode = imbMsg.getUint(14, IMB_RETCODE_NO);
		int retSubCode = imbMsg.getUint(15, IMB_RETSUBCODE_NO);
		int reqType = imbMsg.getUint(0, 0);
		// This local shadows the static field of the same name. setTotalMsgCount is what writes
		// the field.
		int totalMsgCount = imbMsg.getUint(51, 0);
		LogApi.i(logTag, "sendResultBroadcast EVENT_IMB_RESULT, reqType : " + reqType + ", retCode : " + retCode + ", retSubCode : " + retSubCode + ", totalMsgCount : " + totalMsgCount);

		// Only a fetch result carries the message total. Checking here covers the case where every
		// message arrived before the result.
		if (21 == reqType) {/*fetch*/
			setTotalMsgCount(totalMsgCount);
			checkAndSendWriteDbOk();
			// An empty fetch has no message to wait for.
			if (0 == totalMsgCount) {
				sendWriteDBOkBroadcast();
			}
		}

		Intent intent = new Intent(CaasImb.EVENT_IMB_RESULT);
		intent.putExtra(CaasImb.PARAM_IMB_REQTYPE, getReqType(reqType));
		intent.putExtra(CaasImb.PARAM_IMB_RESULTCODE, retCode);
		intent.putExtra(CaasImb.PARAM_IMB_RESULTSUBCODE, retSubCode);
		broadcastManager.sendBroadcast(intent);
	}

	private static void sendErrorBroadcast(UspMessage imbMsg) {
		int reqType = imbMsg.getUint(0, 0);
		// Missing error fields default to IMB_ERRCODE_CLIENT and IMB_ERRSUBCODE_NO.
		int errCode = imbMsg.getUint(16, IMB_ERRCODE_CLIENT);
		int errSubCode = imbMsg.getUint(17, IMB_ERRSUBCODE_NO);
		SciLog.logNty(logTag, "sendErrorBroadcast EVENT_IMB_ERROR, reqType : " + reqType + " errCode : " + errCode + " errSubCode : " + errSubCode);

		Intent intent = new Intent(CaasImb.EVENT_IMB_ERROR);
		intent.putExtra(CaasImb.PARAM_IMB_REQTYPE, getReqType(reqType));
		intent.putExtra(CaasImb.PARAM_IMB_ERRORCODE, errCode);
		intent.putExtra(CaasImb.PARAM_IMB_ERRORSUBCODE, errSubCode);
		broadcastManager.sendBroadcast(intent);
	}

	private static void sendWriteDBOkBroadcast() {
		LogApi.i(logTag, "sendWriteDBOkBroadcast EVENT_IMB_WRITE_DB_OK");

		Intent intent = new Intent(CaasImb.EVENT_IMB_WRITE_DB_OK);
		broadcastManager.sendBroadcast(intent);
	}

	private static void saveChatMsgToDb(UspMessage uspMsg)
	{
		int msgType = uspMsg.getMsg();

		switch(msgType){
		case 103:
		{
			String globalMsgId = uspMsg.getString(23);

			String peerUri = uspMsg.getString(18);
			String peerName = uspMsg.getString(19);
			String content = uspMsg.getString(27);
			String dateTime = uspMsg.getString(22);
			String contributionId = uspMsg.getString(21);
			int isNeedDisposition = uspMsg.getUint(25, 2);
			int isSend = uspMsg.getUint(24, 2);/*0:Receive, 1:send*/
			int backupId = uspMsg.getUint(41, 0);

			int uid = uspMsg.getUint(44, 0);
			int cpimType = uspMsg.getUint(46, 0);

			LogApi.i(logTag, "singleChatSaveTextMsg  globalMsgId : " + globalMsgId
					+ " peerUri : " + peerUri
					+ " peerName : " + peerName
					+ " msgDateTime : " + dateTime
					+ " contId : " + contributionId
					+ " isNeedDisp : " + isNeedDisposition
					+ " isSend : " + isSend
					+ " backupId : " + backupId
					+ " uid : " + uid
					+ " cpimType : " + cpimType);

			if (!Messaging.getSupDb()) {
				LogApi.e(logTag, "singleChatSaveTextMsg not support save DB.");
				break;
			}

			/*check if the message already exists*/
			long msgId = MessageTable.queryMsgId(globalMsgId);
			LogApi.i(logTag, "msgId = " + msgId);
			if (-1 != msgId) {
				LogApi.d(logTag, "singleChatSaveTextMsg this message already exists.");
				MessageTable.getInstance().updateBackupId(msgId, uid, true);
				break;
			}

			String contact = MessageUtil.getUriUserPart(peerUri);
			/*load threadId from database*/
			long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
			// A thread id of 0 or below aborts without saving.
			if ( threadId <= 0 ) {
				LogApi.d(logTag, "singleChatSaveTextMsg exception threadId : " + threadId);
				break;
			}

			/*add backupTextMessage to database*/
			boolean isSender = (1 == isSend) ? true : false;
			// The burn flag comes from field 25; its default 2 counts as false.
			boolean isBurn = (1 == isNeedDisposition) ? true : false;
			String mimeType = "rcs.im";
			if (!TextUtils.isEmpty(content) && content.contains("http://maps.google.com")) {
				mimeType = "rcs.location";
			}
			msgId = MessageTable.getInstance().addBackUpTextMessage(threadId, contact, content, globalMsgId, dateTime, contributionId, isSender, isBurn, peerName, uid, mimeType);
			// Restored texts get a final status at once: sent ones are marked delivered, received
			// ones read.
			updateMsgStatus(msgId, (1 == isSend) ? true : false, 0);

			break;
		}
		case 104:
		{
			String globalMsgId = uspMsg.getString(23);

			String globalTransId = uspMsg.getString(33);
			String peerUri = uspMsg.getString(18);
			String peerName = uspMsg.getString(19);
			String dateTime = uspMsg.getString(22);
			String contributionId = uspMsg.getString(21);
			String fileName = uspMsg.getString(28);
			String filePath = uspMsg.getString(31);
			String fileThumbFilename = uspMsg.getString(32);
			String fileWholeHash = uspMsg.getString(30);
			String fileThumbContentType = uspMsg.getString(48);
			String thumbUrl = uspMsg.getString(49);
			String fileUrl = uspMsg.getString(50);

			int isNeedDisposition = uspMsg.getUint(25, 2);
			int isSend = uspMsg.getUint(24, 2);/*0:receive/1:send*/
			int fileSize = uspMsg.getUint(29, 0);
			int backupId = uspMsg.getUint(41, 0);
			uspMsg.getUint(40, 0);

			int uid = uspMsg.getUint(44, 0);
			int thumbSize = uspMsg.getUint(47, 0);
			int duration = uspMsg.getUint(52, 0);


			LogApi.i(logTag, "singleChatSaveFileMsg  globalMsgId : " + globalMsgId
					+ " globalTransId : " + globalTransId
					+ " peerUri : " + peerUri
					+ " peerName : " + peerName
					+ " msgDateTime : " + dateTime
					+ " fileName : " + fileName
					+ " filePath : " + filePath
					+ " thumbPath : " + fileThumbFilename
					+ " thumbType : " + fileThumbContentType
					+ " thumbUrl : " + thumbUrl
					+ " fileUrl : " + fileUrl
					+ " thumbSize : " + thumbSize
					+ " fileSize : " + fileSize
					+ " msgDateTime : " + dateTime
					+ " contId : " + contributionId
					+ " isNeedDisp : " + isNeedDisposition
					+ " isSend : " + isSend
					+ " backupId : " + backupId
					+ " uid : " + uid
					+ " duration : " + duration);

			/*a file url replaces the transfer id and the thumb*/
			int bCompress = 0;
			if (!TextUtils.isEmpty(fileUrl)) {
				globalTransId = fileUrl;
				fileThumbFilename = null;
				bCompress = 1;
			}

			/*prepare data*/
			String text = "[File]";
			String mimeType = "rcs.file";
			String contact = MessageUtil.getUriUserPart(peerUri);

			/*load threadId from database*/
			long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);

			boolean isVcard = FileTransferManager.checkIsVcard(fileName);
			boolean isVoice = isAmrFile(fileName);

			/*check if the file record exists*/
			long msgId = -1;
			// A file counts as a duplicate only when both ids are non-empty, the message row
			// exists, and a file record is found by transfer id or by message id with 1 for single
			// chat.
			if (!TextUtils.isEmpty(globalTransId) && !TextUtils.isEmpty(globalMsgId)) {
				msgId = MessageTable.queryMsgId(globalMsgId);
				if (-1 != msgId) {
					FileTransferEntry fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
					if (null == fileEntry) {
						fileEntry = MessageTable.getInstance().getFileMessageByGlobalMsgId(globalMsgId, 1);
					}

					if (null != fileEntry) {
						LogApi.i(logTag, "singleChatSaveFileMsg this file already exists");
						fileEntry.getRecordId();
						MessageTable.getInstance().updateBackupId(msgId, uid, true);
						break;
					}
				}
			}

			if (isVcard) {
				LogApi.i(logTag, "singleChatSaveFileMsg is Vcard.");
				mimeType = "rcs.vcard";
				text = "[vCard]";
			}

			if (isVoice) {
				LogApi.i(logTag, "singleChatSaveFileMsg is ptt.");
				mimeType = "rcs.ptt";
				text = "[Voice message]";
			}

			/*add file message to database*/
			msgId = MessageTable.getInstance().addBackUpFileMessage(threadId, contact, text, mimeType, globalMsgId, (1 == isSend) ? true : false, dateTime, contributionId, (1==isNeedDisposition)?true:false, peerName, uid);
			// Restored file messages get status 10, whatever the direction.
			updateMsgStatus(msgId, (1 == isSend) ? true : false, 1);

			/*add file RECORD to database*/
			int direction = 1;/*Receive*/
			if (1 == isSend) {/*Send*/
				if (isVcard || isVoice) {
					direction = 3;
				} else {
					direction = 2;
				}
			}

			long recordId = 0;
			recordId = MessageTable.getInstance().addFileTransferEntry(threadId, msgId, contact, peerName, direction, fileName, fileThumbFilename, mimeType, fileSize, null, duration, 0, globalMsgId, dateTime, globalTransId, 1, fileUrl, 0, bCompress, contributionId, null, null, fileWholeHash, (1 == isNeedDisposition) ? true : false, 0, uid);

			// Same rule as the group path. globalGrpId stays null for single chat downloads.
			if (fileUrl != null) {
				FileTaskInfo taskInfo = new FileTaskInfo();
				taskInfo.thumbUrl = thumbUrl;
				taskInfo.fileUrl = fileUrl;
				taskInfo.fileName = fileName;
				taskInfo.globalMsgId = globalMsgId;
				taskInfo.fileSize = fileSize;
				taskInfo.recordId = recordId;

				if (isVcard) {
					taskInfo.fileKind = 2;
				} else if (isVoice) {
					taskInfo.fileKind = 3;
				} else {
					taskInfo.fileKind = 1;
				}

				procHttpFile(taskInfo);
			}

			break;
		}
		case 105:
		{
			String peerUri = uspMsg.getString(18);
			String conversationId = uspMsg.getString(20);

			LogApi.i(logTag, "singleChatSaveSessMsg " + "peerUri[" + peerUri + "] convId[" + conversationId + "]");

			if (!Messaging.getSupDb()) {
				LogApi.d(logTag, "singleChatSaveSessMsg not support save DB.");
				break;
			}

			String contact = MessageUtil.getUriUserPart(peerUri);
			/*load threadId from database*/
			long threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
			if ( threadId <= 0 ) {
				LogApi.d(logTag, "singleChatSaveSessMsg exception threadId:" + threadId);
				break;
			}

			// Without a conversation id nothing is written. Otherwise the thread's conversation is
			// created, or its id replaced.
			if (!TextUtils.isEmpty(conversationId)) {
				boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(threadId, false);
				LogApi.i(logTag, "singleChatSaveSessMsg threadId:" + threadId + " existConv = " + existConv);

				if (!existConv) {
					/*add conversation to database*/
					MessageTable.getInstance().addSingleChatConversation(threadId, conversationId, contact, null, System.currentTimeMillis(), 0, null, null);
				} else {
					MessageTable.getInstance().updateSingleChatConversationId(threadId, conversationId);
				}
			}

			break;
		}
		case 107:
		{
			String globalMsgId = uspMsg.getString(23);
			int isSend = uspMsg.getUint(24, 2);/*0:receive/1:send*/
			int type = uspMsg.getUint(26, 2);

			LogApi.i(logTag, "singleChatSaveImdnMsg globalMsgId[" + globalMsgId + "]"
					+ " isSend[" + isSend + "]"
					+ " imdnType[" + type + "]");

			if (TextUtils.isEmpty(globalMsgId)) {
				LogApi.e(logTag, "singleChatSaveImdnMsg globalMsgId is null");
				break;
			}

			long msgId = MessageTable.queryMsgId(globalMsgId);
			if (-1 == msgId) {
				LogApi.e(logTag, "singleChatSaveImdnMsg msgId is null");
				break;
			}

			// For received messages, type 0 sets status 8 and type 1 marks the message read. The
			// default type 2 changes nothing.
			if (0 == isSend) {/*Receive*/
				if (0 == type) {
					MessageTable.markTextMessageStatus(msgId, 8);
				}
				if (1 == type) {
					MessageTable.getInstance().markIncomingTextMessageAsRead(msgId);
					MessageTable.getInstance().markSmsExtMessageAsRead(msgId);
				}
				break;
			}

			/*Send*/
			long rowId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 1);
			if (0 == type) {
				MessageTable.markOutgoingTextMessageStatusAsDelivered(msgId);
				MessageTable.getInstance().updateFileTransferStatus(rowId, 8);/*send file update filetransfer status*/
			}
			if (1 == type) {
				MessageTable.getInstance().markOutgoingTextMessageStatusAsDisplayed(msgId);
				MessageTable.getInstance().updateFileTransferStatus(rowId, 9);/*send file update filetransfer status*/
			}

			break;
		}
		default:
			break;
		}

		// Same counting rule as the group path: every message reaching this switch counts toward
		// the fetch total, whatever its branch did.
		incrementCurMsgCount();
		checkAndSendWriteDbOk();
	}
}
