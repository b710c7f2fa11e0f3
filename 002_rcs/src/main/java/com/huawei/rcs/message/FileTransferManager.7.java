package com.huawei.rcs.message;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.FileTransUtils;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileTransferManager implements FileTransferCallback{
	private final static int REJECTCODE_NOSPACE = 3;
	private static final String TAG = "IM_FileTransferManager";
	private Logger LOGGER = Logger.getLogger(TAG);
	private String asUriPath = "./IM/RCS/AS_URI";
    private static final List<FileTransferEventListener> listeners = new ArrayList<FileTransferEventListener>();
    private Context mContext = null;
    private SciMessageManager massTransferSender = null;
	private static IMRetryManager eventHelper = null;
	private static boolean isAddAfterCompleted = true;
	private static boolean autoAcceptGroupVcard = false;

	private boolean vcardAnalysisDisabled = false;

	private HashMap<String, String> extras=new HashMap<String, String>();

    /** {@inheritDoc} */
	@Override
	public void onReceiveGroupFileTransfer(final long transferId, String pcGlobalGrpId, String pcChatUri,
            String pcSubject, String pcNickName, String pcSenderUri, String fileName, long fileSize, String strContentId,
            String fileHash, String pcGlobalTransId, long dwPartpLstId, String previewImage, String strDate,
            long dwBurnMsg, int mediaState, String pcConversationId, String strMsgId, String strMediaSpecInfo, String pcAccountId, long mediaDuration) {

	    LOGGER.debug("onReceiveGroupFileTransfer:transferId = " + transferId + " pcGlobalGrpId=" + pcGlobalGrpId
	    		+ ",fileName:" + fileName + ",convId = " + pcConversationId + ",contId = " + strMsgId);
	    FileTransferEntry entry = null;
	    if (!TextUtils.isEmpty(pcGlobalTransId)) {
	    	entry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
	    }
	    // Statuses 3 and 5 re-send the reject, statuses 0 to 2 only store the new transferId on
	    // the old record, and a repeated preview is ignored. In all of these cases, and when space
	    // is short, nothing is saved here. The preview is checked before it is replaced by "".
	    if (!checkFileState2(entry, transferId, (int) fileSize, pcGlobalTransId, previewImage)) {
	    	return;
	    }
    	final ChatGroupEntry entryGroup = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId, pcConversationId);
    	if (null == entryGroup) {
    		return;
    	}
    	String type = "rcs.file";
		int imdnType = 101;
		String bodyValue = "[File]";
		int sciShareType = 3;
		// vcardAnalysisDisabled overrides detection, so the file is stored as a plain file.
		boolean isVcard = checkIsVcard(fileName);
		if (vcardAnalysisDisabled) {
			isVcard = false;
			LogApi.i(TAG, "onReceiveGroupFileTransfer Vcard is not to analyze:" + isVcard);
		}
		LogApi.d(TAG, "onReceiveGroupFileTransfer isVcard:" + isVcard);
		if (isVcard) {
			type = "rcs.vcard";
			imdnType = 107;
			bodyValue = "[vCard]";
			sciShareType = 2;
		}
        boolean isicon = true;
    	// An empty preview is stored as "" rather than null. isicon records whether a thumbnail
    	// came with the transfer.
    	if (TextUtils.isEmpty(previewImage)) {
    		isicon = false;
    		previewImage = "";
    	}
    	long rowid = saveIncomingGroupFile(entry, transferId, pcSenderUri, fileName, fileSize, strContentId, fileHash,
    			pcGlobalTransId, previewImage, entryGroup, isicon, type, imdnType, sciShareType, bodyValue, (int) mediaDuration, strDate, dwBurnMsg, mediaState, strMsgId, strMediaSpecInfo, null);
		long threadId = entryGroup.getThreadId();
		// Marks the group to be shown in the chat list, also for a newly created group.
		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
		// update group partp nick name.
		if (!TextUtils.isEmpty(pcNickName) && !TextUtils.isEmpty(pcSenderUri)) {
			List entryList = MessageTable.getInstance().updateSingleGroupMemberNickName(threadId, pcSenderUri, pcNickName);
			if (entryList != null) {
				for (FileTransferEventListener listener : listeners) {
					// Listeners are only told when the store returns a list of changed members.
					listener.onFileChatGroupPartpInfoChange(entryGroup.getName(), 2, entryList);
				}
			}
		}
		if (isVcard) {
			broadcastVcardIncoming(rowid, false, isicon, true);
		} else{
			broadcastMessageIncomingByType(rowid, false, true, null);
		}
	}
    /** {@inheritDoc} */
	@Override
	public void onReceiveGroupLocationTransfer(final long transferId, String pcGlobalGrpId, String pcChatUri,
				String pcSubject, String pcNickName, String pcSenderUri, String fileName, long fileSize, 
				String strContentId, String fileHash, String pcGlobalTransId, long dwPartpLstId, String strDate, long dwBurnMsg, int mediaState, String pcConversationId, String strMsgId, String strMediaSpecInfo, String pcAccountId) {
	    LOGGER.debug("onReceiveGroupLocationTransfer() transferId:" + transferId + ",pcGlobalGrpId:" + pcGlobalGrpId 
	    			+ ",filename:" + fileName + ",pcSubject:" + pcSubject + ",globalTransId:" + pcGlobalTransId 
	    			+ ",convId = " + pcConversationId + ",contId = " + strMsgId);
	    FileTransferEntry entry = null;
	    if (!TextUtils.isEmpty(pcGlobalTransId)) {
	    	entry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
	    }
	    if (!checkFileState2(entry, transferId, (int) fileSize, pcGlobalTransId, null)) {
	    	return;
	    }
    	final ChatGroupEntry entryGroup = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId, pcConversationId);
    	if (null == entryGroup) {
    		return;
    	}
		int imdnType = 1;
		int sciShareType = 5;
		String bodyValue = "[Location]";
    	saveIncomingGroupFile(entry, transferId, pcSenderUri, fileName, fileSize, strContentId, fileHash,
    			pcGlobalTransId, null, entryGroup, false, "rcs.im", imdnType, sciShareType, bodyValue, 0, strDate, dwBurnMsg, mediaState, strMsgId, strMediaSpecInfo, null);
		long threadId = entryGroup.getThreadId();
		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
	}
    /** {@inheritDoc} */
	@Override
	public void onReceiveGroupPttTransfer(final long transferId, String pcGlobalGrpId, String pcChatUri,
    					String pcSubject, String pcNickName, String pcSenderUri, String fileName, long fileSize, 
    					long mediaSize, String strContentId, String fileHash, String pcGlobalTransId, long dwPartpLstId, String strDate, long dwBurnMsg, int mediaState, String pcConversationId, String strMsgId, String strMediaSpecInfo, String pcAccountId) {
		LOGGER.debug("onReceiveGroupPttTransfer:transferId = " + transferId + " pcGlobalGrpId = "+ pcGlobalGrpId
				+ ",convId = " + pcConversationId + ",contId = " + strMsgId);
		FileTransferEntry entry = null;
		if (!TextUtils.isEmpty(pcGlobalTransId)) {
	    	entry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
	    }
		if (!checkFileState2(entry, transferId, (int) fileSize, pcGlobalTransId, null)) {
		    	return;
		}
		
    	final ChatGroupEntry entryGroup = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId, pcConversationId);
    	if (null == entryGroup) {
    		return;
    	}
		// The media size is used as the voice duration, cast to int.
		int durationtime = (int) mediaSize;
		int imdnType = 105;
    	long rowid = saveIncomingGroupFile(entry, transferId, pcSenderUri, fileName, fileSize, strContentId, fileHash,
    			pcGlobalTransId, null, entryGroup, false, "rcs.ptt", 
    			imdnType, 1, "[Voice message]", durationtime, strDate, dwBurnMsg, mediaState, strMsgId, strMediaSpecInfo, null);
		long threadId = entryGroup.getThreadId();
		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
		broadcastMessageIncomingByType(rowid, false, false, null);
	}

	public void handleFileStarted(long transferId) {
		LOGGER.debug("handleFileStarted= " + transferId);
		for(FileTransferEventListener listener : listeners) {
		   	listener.handleFileStarted(transferId);
		}
	}

	/**
	 * Returns true only when the transfer should be stored as new. Every false return ends the
	 * caller's handling, so callers must not save or broadcast after it.
	 */
	private boolean checkFileState2(FileTransferEntry entry, long transferId, int fileSize, String pcGlobalTransId, String previewIcon) {
		if (null != entry && (3 == entry.getStatus()
				|| 5 == entry.getStatus())) {
			LogApi.d(TAG, "checkFileState reject filename= " + entry.getFileName()
				+ " globalTransId = " + pcGlobalTransId
				+ " status =" + entry.getStatus());
			// if file reject before then direct send reject.
			if (isNetAndImsAvailable()) {
				// The reject is only sent while network and IMS are available. Otherwise the
				// transfer is just dropped locally. REJECTCODE_NOSPACE is also used here, where
				// the file was rejected before and space may not be the reason.
				massTransferSender.rejectFileTransfer(-1L, transferId, REJECTCODE_NOSPACE);
			}
			return false;
		} else if (null != entry && (0 == entry.getStatus() 
				|| 1 == entry.getStatus() 
				|| 2 == entry.getStatus())) {
			LogApi.d(TAG, "checkFileState ignore filename= " + entry.getFileName()
				+ " globalTransId = " + pcGlobalTransId
				+ " status =" + entry.getStatus());
			// A transfer that is already in progress or pending gets the new transferId, so later
			// callbacks for this id reach the existing record.
			MessageTable.getInstance().saveFileTransferId(entry.getRecordId(), transferId);
				return false;
		} else if (null != entry && entry.getRecordId() > 0
				&& !TextUtils.isEmpty(previewIcon)) {
			// repeat preview share then return
			LogApi.d(TAG, "checkFileState repeat preview share");
			return false;
		}
		long availableSize = SysApi.FileUtils.getAvailableSizeOfSDCard();
		// A reported size of 0 is taken to mean there is no SD card, so the check falls back to
		// internal storage.
		if (0 == availableSize) {
			availableSize = SysApi.FileUtils.getSystemAvailableSpace();
			LOGGER.debug("checkFileState() has no sdcard, use data/data catalogue");
        }
		// Example: fileSize 5000000 with 4000000 available is rejected. Equal sizes pass.
		if (fileSize > availableSize) {
			LOGGER.debug("checkFileState() has no sdcard or no space transferId:" + transferId + ",globalTransId:" + pcGlobalTransId
	 				+ ",fileSize:" + fileSize+",available:" + availableSize);
			if (isNetAndImsAvailable()) {
				massTransferSender.rejectFileTransfer(-1L, transferId, REJECTCODE_NOSPACE);
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns null for an empty global group id or a failed insert. The caller then drops the
	 * transfer.
	 */
	private ChatGroupEntry getGlobalGroupEntry(String pcGlobalGrpId, String pcChatUri,
			String pcSubject, long dwPartpLstId, String pcConversationId) {
		LogApi.i(TAG, "getGlobalGroupEntry :  pcGlobalGrpId : " + pcGlobalGrpId
				+ " pcChatUri = " + pcChatUri
				+ " pcSubject = " + pcSubject
				+ " dwPartpLstId = " + dwPartpLstId
				+ " pcConversationId = " + pcConversationId);
		if(TextUtils.isEmpty(pcGlobalGrpId)){
			LogApi.e(TAG, "getGlobalGroupEntry pcGlobalGrpId is empty");
			return null;
		}

		ChatGroupEntry entryGroup = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
		// Falls back to the conversation id, so a group known under another global id is still
		// reused.
		if (null==entryGroup) {
			entryGroup = MessageTable.getInstance().getChatGroupEntryConversationId(pcConversationId);
		}
		if (null != entryGroup) {
			LogApi.i(TAG, "getGlobalGroupEntry:pcGlobalGrpId = " + pcGlobalGrpId
					+ " ThreadId()= " + entryGroup.getThreadId()
					+ " groupName = " + entryGroup.getName()
					+" chatUri = "+entryGroup.getChatUri());
			String subject = MessageTable.getInstance().getServerSubjectByThreadId(entryGroup.getThreadId());
			// The server subject is only filled in when none is stored, so an existing subject is
			// never overwritten by an incoming transfer.
			if (null == subject) {
				MessageTable.getInstance().updateServerGroupSubject(entryGroup.getThreadId(), pcSubject);
			}
			return entryGroup;
		}
		boolean isRepairedGroup = false;
		boolean isPubGroup = false;
		
		// Public groups are flagged as repaired but are never re-created towards the SDK below.
		if(ChatManager.isPubGroup(pcChatUri)){
			isPubGroup = true;
			isRepairedGroup = true;
		}
		// public group: reuse a local group with the same chatUri
		if(isPubGroup && !TextUtils.isEmpty(pcChatUri)){
			entryGroup = MessageTable.getInstance().getChatGroupEntryChatUri(pcChatUri);
			if(entryGroup!=null){
				LogApi.i(TAG, "getGlobalGroupEntry has found a GroupConversation with the same chatUri");
				return entryGroup;
			}
		}
		final String groupName = MessageTable.getInstance().generateGroupName();
		// The entry is inserted with thread id 0. The returned id is then passed as both arguments
		// of resetGroupThreadId.
		final long tempThreadId = 0;
		String scGroupId = SciIm.imGenerateGlobalGrpId();
		// A fresh conversation id is generated when none came in, so the new group always has one.
		if (TextUtils.isEmpty(pcConversationId)) {
			pcConversationId = SciIm.imGenerateGlobalGrpId();
		}
		long imdnThreadId = MessageTable.getInstance().addIncomingChatGroupEntry(0, tempThreadId, groupName,
				pcGlobalGrpId, pcChatUri, pcSubject, System.currentTimeMillis(), pcConversationId,scGroupId,null,isRepairedGroup?1:0);
		long threadId = imdnThreadId;	
		if (!MessageTable.getInstance().resetGroupThreadId(imdnThreadId, threadId)) {
			LogApi.i(TAG, "getGlobalGroupEntry fail to set threadid:" + threadId);
			return null;
		}
		entryGroup = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
		if (null == entryGroup) {
			LogApi.i(TAG, "getGlobalGroupEntry: canot get entry");
			return null;
		}
		
		// repaired group send to sdk
		if(!isPubGroup){
			massTransferSender.recreateGroup(threadId,
					entryGroup.getServerSubject(), entryGroup.getGlobalGroupId(),
					entryGroup.getChatUri() , null, entryGroup.getConversationId(),
					entryGroup.getContributionId(),
					entryGroup.getScGroupId());
			LogApi.i(TAG, "getGlobalGroupEntryEx: resend reCreate group chatUri= "+entryGroup.getChatUri()+", threadId = " + threadId);
		}
		if(0 < dwPartpLstId){
			// When no participant list exists, or adding its members fails, an invite text message
			// is added in their place.
			if(!addGroupMembers(entryGroup, dwPartpLstId,true)){// add partp to group when failed add local.
				MessageTable.getInstance().addGroupInviteTextGroupMessage(threadId, "", false);
			}
			
		} else {
			MessageTable.getInstance().addGroupInviteTextGroupMessage(threadId, "", false);
		}
		return entryGroup;
	}

	@Override
	public void onReceiveImageFileTransfer(final long transferId, String receiver, String instanceId , String fileName , int fileSize, String strMsgId, String strAccountId, 
			String accessNumber, String strMediaUrl, String strMediaVersion, long contributionId, int mediaState, String strMediaSpecInfo, String convId, boolean bIsBurnMsg, int imdnType, String strNumber) {
		LOGGER.debug("onReceiveImageFileTransfer() transferId:" + transferId + ",senderUri:" + receiver
				+ ",filename:" + fileName + ",previewImage:" + strMediaUrl + ",pcGlobalMsgId:" + strMsgId 
				+ ",globalTransId:" + accessNumber + ",serviceKind:" + imdnType);
		FileTransferEntry entry = null;
		if (!TextUtils.isEmpty(accessNumber)) {
			entry = MessageTable.getInstance().getFileMessageByGlobalTransId(accessNumber);
		}
		if (!checkFileState2(entry, transferId, fileSize, accessNumber, strMediaUrl)) {
			return;
		}
		String numberFrom = MessageUtil.getUriUserPart(receiver);
		ChatManager.setContactUri(numberFrom,receiver);
		String type = "rcs.image";
		boolean isicon = true;
		if (TextUtils.isEmpty(strMediaUrl)) {
			isicon = false;
			strMediaUrl = "";
		} else {
			SciLog.logQoePrint("Image_thumbnail_notify");
		}
		String bodyValue = "[Image]";

		// Example: with isAddAfterCompleted true, a transfer without a thumbnail gets no text
		// message yet, while one with a thumbnail does. When auto-accept is off, the text message
		// is always added.
		boolean isNeedAddToSms = !isAddAfterCompleted || isicon; 
		
		
		if (!getImageShareAutoAccept()) {
			isNeedAddToSms = true; 
		}
		
		LOGGER.debug("onReceiveImageFileTransfer() bIsaddAfterCompleted:" + isAddAfterCompleted + " isIconMode = " + isicon);
	   	final long rowId = addIncomingFileToDb(transferId, fileName,
	    		fileSize, strMsgId, strAccountId, accessNumber, strMediaUrl, entry, numberFrom,
	    		instanceId, type, bodyValue, 0, isNeedAddToSms, strMediaVersion, contributionId, mediaState, strMediaSpecInfo, convId,null,bIsBurnMsg,imdnType);
	    if (!getImageShareAutoAccept()) {
	    	broadcastMessageIncoming(rowId, false, strNumber);
	    } else {
	    	if (!isicon) {
	    		// Without a thumbnail and with auto-accept on, the session is accepted at once. If
	    		// that throws, nothing is broadcast, although the row was already stored.
	    		try {
					acceptFileTransferSession(
							MessageTable.getInstance()
									.getFileTransferEntryByRecordId(rowId),
							true);
				} catch (Exception e) {
					LogApi.e(TAG, "accept file transfer Exception:" + e.getMessage());
					return;
				}
	    	}
	    	broadcastMessageIncomingByType(rowId, false, isicon, strNumber);
	    }
	}

	/**
	 * Stores the incoming file and returns the file-transfer row id. An optional text message row
	 * is linked through smsRowId, which stays -1 when none is added.
	 */
	private long addIncomingFileToDb(long transferId, String fileName,
			int fileSize, String strMsgId, String strAccountId, String accessNumber, String strMediaUrl,
			FileTransferEntry entry, String senderUri, String instanceId, String type, String bodyValue,
			int duration,boolean isNeedAddToSms, String strMediaVersion, long contributionId, 
			int mediaState, String strMediaSpecInfo, String convId, String strStatusText, boolean bIsBurnMsg, int imdnType) {
		long threadId = MessageTable.getInstance().getOrCreateThreadId(senderUri);
		String sipInstance = SciShare.getSipInstance(transferId);
		// The SIP instance is kept by message id and only removed once it is stored on a text
		// message row. Without a text row, it stays in extras.
		extras.put(strMsgId, sipInstance);
		boolean needAddSms = isNeedAddToSms;
		long smsRowId = -1L;
		long mmsRowId = -1L;		
		LogApi.d(TAG, "addIncomingFileToDB isNeedAddToSms:" + isNeedAddToSms
				+ ",file:" + fileName);
		if (isNeedAddToSms) {
			// Change notifications stay off while the text and file rows are written, so listeners
			// get a single broadcast after both exist.
			MessagingApi.dbChangeNotifyEnabled = false;
			smsRowId = MessageTable.getInstance().addIncomingFileTransferAttachedTextMessage(threadId, senderUri, bodyValue, type, strMsgId, strAccountId, strMediaSpecInfo, convId, strStatusText, bIsBurnMsg, imdnType);
		
			if (!TextUtils.isEmpty(sipInstance)) {
				MessageTable.getInstance().saveInstanceIdByMsgId(smsRowId, sipInstance);
				extras.remove(strMsgId);
			}
		}
		// A resumed transfer replaces its old rows and keeps its old file name.
		if (null != entry) {
			long oldMsgIdSms = entry.getRecordId();
			mmsRowId = entry.getMessageID();
			fileName = entry.getFileName();
			MessageTable.deleteMessageForResume(oldMsgIdSms,mmsRowId, 1);
			LOGGER.debug("addIncomingFileToDB filename exist then delete recordId = " + oldMsgIdSms 
					+ " filename = " + fileName +",oldMsgId:"+mmsRowId);
		}
		String fileHash = null;
		// The hash is only fetched when a preview URL is present.
		if (!TextUtils.isEmpty(strMediaUrl)) {
			fileHash = SciShare.getFileHash(transferId);
		}
		LogApi.d(TAG, "addIncomingFileToDB fileHash:" + fileHash);
		long rowId = MessageTable.getInstance().addFileTransferEntry(threadId, smsRowId
				, senderUri, instanceId, 1, fileName, strMediaUrl, type
				, fileSize, null, duration, transferId, strMsgId, strAccountId, accessNumber, 1, strMediaVersion, contributionId, mediaState, strMediaSpecInfo, convId, strStatusText, fileHash,
				bIsBurnMsg, imdnType);
		if (needAddSms) {
			 MessagingApi.dbChangeNotifyEnabled = true;
             MessagingApi.broadcastDbChanged();
		}
		// When the backup flag is set, the same message is also written to the temp tables. A
		// separate timestamp is used there.
		if(true == SciIm.getIMBackUpFlag()){
			long timeStamp = System.currentTimeMillis();
            long threadId2 = MessageTable.getInstance().getOrCreateThreadId(senderUri);
            MessageRecord messageRecord = MessageTable.fillMessageEntry(0L, threadId2, senderUri, timeStamp, 4, 1, bodyValue,
                              strMsgId, strMediaSpecInfo, false, type, convId, strStatusText, bIsBurnMsg, imdnType);
            messageRecord.setGlobalDate(strAccountId);
            long messageid = MessageTable.addTempSingleIM(messageRecord);
            SciLog.d(TAG, "insert backup db:" + messageid + " threadId:" + threadId2);
            messageRecord.setId(messageid);
            MessageTable.addTempSingleMsgExt(messageRecord);
            MessageTable.addTempSingleChat(MessageTable.fillSingleChatEntryValues(threadId2, MessageTable.getInstance().getChatConversationIdByThreadId(threadId2), senderUri, timeStamp, null, 0));
            
            MessageTable.addTempFileShare(MessageTable.fillFileTransferEntryValues(messageid, threadId2, 1, fileName, strMediaUrl, FileTransUtils.getFileType(fileName), fileSize, null,
                    0, 0L, 2, instanceId, senderUri, strMsgId, strAccountId, accessNumber, 1,
                    strMediaVersion, contributionId, mediaState, strMediaSpecInfo, convId, strStatusText, null, bIsBurnMsg, null, imdnType));
        }
		return rowId;
	}
	/**
	 * Unlike addIncomingFileToDb, this adds no text row and uses the caller's smsRowId. The extras
	 * entry is never removed here.
	 */
	private long addIncomingFileToDbExt(long transferId, String fileName,
			int fileSize, String strMsgId, String strAccountId, String accessNumber, String strMediaUrl,
			FileTransferEntry entry, String senderUri, String instanceId, String type, String bodyValue,
			int duration, boolean isNeedAddToSms, String strMediaVersion, long contributionId, 
			int mediaState, String strMediaSpecInfo, String convId, String strStatusText, boolean bIsBurnMsg, String extraInfo, long smsRowId) {
		long threadId = MessageTable.getInstance().getOrCreateThreadId(senderUri);
		String sipInstance = SciShare.getSipInstance(transferId);
		extras.put(strMsgId, sipInstance);
		long rowId = MessageTable.getInstance().addFileTransferEntryExt(threadId, smsRowId
				, senderUri, instanceId, 1, fileName, strMediaUrl, type
				, fileSize, null, duration, transferId, strMsgId, strAccountId, accessNumber, 1, strMediaVersion, contributionId, mediaState, strMediaSpecInfo, convId, strStatusText, null,
				bIsBurnMsg, extraInfo);
		return rowId;
	}

	@Override
	public void onReceiveVideoFileTransfer(final long transferId, String receiver, String instanceId, String fileName, int fileSize, String strMsgId, String strAccountId, String accessNumber,long durationMils
			, String strMediaUrl, String strMediaVersion, long contributionId, int mediaState, String strMediaSpecInfo, String convId, boolean bIsBurnMsg, int imdnType) {
		LOGGER.debug("onReceiveVideoFileTransfer() transferId:" + transferId + ",senderUri:" + receiver
				+ ",filename:" + fileName + ",previewImage:" + strMediaUrl + ",pcGlobalMsgId:" + strMsgId 
				+ ",globalTransId:" + accessNumber + ",duration:" + durationMils + ",serviceKind:" + imdnType);
		FileTransferEntry entry = null;
		if (!TextUtils.isEmpty(accessNumber)) {
			entry = MessageTable.getInstance().getFileMessageByGlobalTransId(accessNumber);
		}
		if (!checkFileState2(entry, transferId, fileSize, accessNumber, strMediaUrl)) {
			return;
		}
		// On SDK level 8 and below, incoming video is always rejected with the no-space code.
		if (Build.VERSION.SDK_INT <= 8) {
			if (isNetAndImsAvailable()) {
			   massTransferSender.rejectFileTransfer(-1L, transferId, REJECTCODE_NOSPACE);
			}
			return;
		}
		String numberFrom = MessageUtil.getUriUserPart(receiver);
		ChatManager.setContactUri(numberFrom,receiver);
		String type = "rcs.video";
		boolean isicon = true;
		if (TextUtils.isEmpty(strMediaUrl)) {
			isicon = false;
			strMediaUrl = "";
		}
		String bodyValue = "[Video]";

		// Same rule as for images, but with no auto-accept override for the text row.
		boolean isNeedAddToSms = !isAddAfterCompleted || isicon; 
    	final long rowId = addIncomingFileToDb(transferId, fileName,
	    		fileSize, strMsgId, strAccountId, accessNumber, strMediaUrl, entry, numberFrom,
	    		instanceId, type, bodyValue, (int)durationMils, isNeedAddToSms, strMediaVersion,
	    		contributionId, mediaState, strMediaSpecInfo, convId, null, bIsBurnMsg, imdnType); 
	    // 视频分享自动接收
	    if (!isicon && getVideoShareAutoAccept()) {
	    	try {
				acceptFileTransferSession(
						MessageTable.getInstance()
								.getFileTransferEntryByRecordId(rowId),
						true);
			} catch (Exception e) {
				LogApi.e(TAG, "accept file transfer Exception:" + e.getMessage());
				return;
			}
	    }
	    broadcastMessageIncomingByType(rowId, false, isicon, null);
	}
}
