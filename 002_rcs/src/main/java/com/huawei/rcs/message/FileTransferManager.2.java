package com.huawei.rcs.message;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************
 * Class for file transfer, interact with sci api.
 ********************************************************************/
public class FileTransferManager implements FileTransferCallback {
	/**
	 * Configuration path read through SciCfg.getDmParam to find the mass-send AS URI.
	 */
	private String asUriPath = "./IM/RCS/AS_URI";

	private Logger logger = Logger.getLogger("IM_FileTransferManager");

	private Context context;

	/**
	 * Static, so every instance shares one listener list.
	 */
	private static final List<FileTransferEventListener> listeners = new ArrayList<FileTransferEventListener>();

	private SciMessageManager massTransferSender = null;

	private static MessageRetryManager eventHelper = null;

	/*
	 * transfer small location message to group and file server.
	 */
	public long transferGroupLocationFile(String groupName, String file,
			int filetype, int duration, long fileDbId, long[] msgId,
			String compressImage, String vCardData, String vCardIdent,
			String locInfo, int isRead) {
		LogApi.d("IM_FileTransferManager", "transferGroupFile groupName:" + groupName + ", file:"
				+ file + ", fileDbId:" + fileDbId + ",");

		long file_record_id = 0;
		String body = null;
		String longitude = null;
		String latitude = null;
		String accuracy = null;
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (entry == null) {
			return 0;
		}
		// The transfer id is created first so the DB record, the saved location file and the
		// resend entry all share it.
		String cId = SciShare.genGlobalTransferId();
		file_record_id = addGroupFileToDb(entry, file, filetype, duration,
				msgId, locInfo, cId, vCardData, vCardIdent, null);
		try {
			// getString throws when "longitude" is missing. Body, latitude and accuracy then stay
			// null, and saveRcsLocFile still runs with nulls.
			JSONObject object = new JSONObject(locInfo);
			longitude = object.getString("longitude");
			if (TextUtils.isEmpty(longitude)) {
				LogApi.e("transferGroupLocationFile", "longitude is null");
			}
			// Missing optional fields fall back to an empty body, an empty latitude and an
			// accuracy of "0".
			body = object.optString("body", "");
			latitude = object.optString("latitude", "");
			accuracy = object.optString("accuracy", "0");
			LogApi.d("IM_FileTransferManager", "transferGroupLocationFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
		} catch (JSONException e) {
			LogApi.e("transferGroupLocationFile", "longitude is null");
		}
		SciShare.saveRcsLocFile(body, longitude, latitude, accuracy, file, cId);

		// eventHelper is static and may be null. In that case no resend entry is registered, but
		// the transfer still proceeds.
		if (eventHelper != null) {
			// register file transfer event
			eventHelper.addToResendList(cId, 4, 2);
		}

		long threadId = entry.getThreadId();
		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
		long ret = transferGroupFileByEntry(entry, file_record_id, file,
				filetype, duration, cId, compressImage, vCardData, vCardIdent);
		return ret;
	}

	
	/*
	 * transfer file message to group and file server.
	 */
	public long transferGroupFile(String groupName, String file, int filetype,
			int duration, long fileDbId, long[] msgId, String compress_image,
			String vCardData, String vCardIdent) {
		LogApi.d("IM_FileTransferManager", "transferGroupFile groupName:" + groupName + ", file:"
				+ file + ", fileDbId:" + fileDbId + ",filetype:" + filetype);

		long file_record_id = 0;
		String cId = "";
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (entry == null) {
			return 0;
		}
		// A positive fileDbId means a resend of an existing record. Its transfer id, duration and
		// message id are reused, so the resend list and the sender see the same cId as the first
		// attempt.
		if (fileDbId > 0) {
			FileTransferEntry fileEntry = MessageTable.getInstance()
					.getFileTransferEntryByRecordId(fileDbId);

			if (null == fileEntry) {
				logger.debug("transferGroupFile Error fileDbId = " + fileDbId
						+ " groupName = " + groupName);
				return 0;
			}

			LogApi.d("IM_FileTransferManager", "transferGroupFile fileEntry.file:"
					+ fileEntry.getFileName());
			// update file status
			MessageTable.getInstance().markGroupMessageStatus(
					fileEntry.getMessageID(), 0);

			FileMessage msg = getFileMessageByEntry(fileEntry);

			// The chat type 2 matches the type that addGroupFileToDb writes for group file
			// records; the mass path uses 3.
			long id = MessageTable.queryFileRecordIdByMsgId(Long
					.toString(fileEntry.getMessageID()), 2);

			MessageTable.getInstance().updateFileTransferStatus(id, 0);

			// A location message (type 5) is reported as a plain message status change rather than
			// a file status event.
			if (5 != filetype) {
				broadcastFileMessageStatus(msg, 32);
			} else {
				Message beMsg = MessageTable.getInstance()
						.getMessageByMessageId(fileEntry.getMessageID(), 2);
				LogApi.d("IM_FileTransferManager", "broadCastTextMessageStatusChangeEvent status:"
						+ beMsg.getStatus());
				Intent intent = new Intent(
						"com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
				intent.putExtra("message", beMsg);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			duration = fileEntry.getDuration();
			cId = fileEntry.getGlobalTransId();
			// msgId is an out parameter. Callers read element 0, so the array needs at least one
			// slot.
			msgId[0] = fileEntry.getMessageID();
			file_record_id = fileDbId;
		} else {
			cId = SciShare.genGlobalTransferId();
			file_record_id = addGroupFileToDb(entry, file, filetype, duration,
					msgId, compress_image, cId, vCardData, vCardIdent, null);
		}

		if (eventHelper != null) {
			// register file transfer event
			eventHelper.addToResendList(cId, 4, 2);
		}

		// Marks the group as shown in the chat list before the send starts.
		long threadId = entry.getThreadId();
		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
		long ret = transferGroupFileByEntry(entry, file_record_id, file,
				filetype, duration, cId, compress_image, vCardData, vCardIdent);
		return ret;
	}

	/*
	 * send mass file message
	 */
	public long transferMassFile(long thread_id, List<String> receivers,
			String file, int filetype, int duration, long fileDbId,
			long[] msgId, String compress_image, String vCardData,
			String vCardIdent) {
		LogApi.d("IM_FileTransferManager", "transferMassFile threadId:" + thread_id + ", file:"
				+ file + ", fileDbId:" + fileDbId + ",");

		long file_record_id = 0;
		String cId = "";
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByThreadId(thread_id);
		if (entry == null) {
			return 0;
		}

		String conversationId = entry.getConversationId();
		LogApi.d("IM_FileTransferManager", "transferMassFile conversationId:" + conversationId);
		// An empty conversation id is replaced by a newly generated global group id for this send
		// only.
		if (TextUtils.isEmpty(conversationId)) {
			conversationId = SciIm.imGenerateGlobalGrpId();
		}

		// The AS URI comes from configuration under asUriPath; an empty or null value falls back
		// to the fixed PSI URI.
		String dmParam = SciCfg.getDmParam(asUriPath);
		if (null == dmParam || dmParam.equals("")) {
			dmParam = "sip:msg.psi.carrier.example";
		}

		if (fileDbId > 0) {
			FileTransferEntry fileEntry = MessageTable.getInstance()
					.getFileTransferEntryByRecordId(fileDbId);

			if (null == fileEntry) {
				logger.debug("transferMassFile Error fileDbId = " + fileDbId);
				return 0;
			}

			LogApi.d("IM_FileTransferManager", "transferMassFile fileEntry.file:"
					+ fileEntry.getFileName());
			// update file status
			MessageTable.getInstance().markGroupMessageStatus(
					fileEntry.getMessageID(), 0);

			long id = MessageTable.queryFileRecordIdByMsgId(Long
					.toString(fileEntry.getMessageID()), 3);

			MessageTable.getInstance().updateFileTransferStatus(id, 0);

			FileMessage msg = getFileMessageByEntry(fileEntry);
			broadcastFileMessageStatus(msg, 32);

			duration = fileEntry.getDuration();
			cId = fileEntry.getGlobalTransId();
			msgId[0] = fileEntry.getMessageID();

			file_record_id = fileDbId;
		} else {
			cId = SciShare.genGlobalTransferId();
			file_record_id = addMassFileToDb(thread_id, null, file, filetype,
					duration, msgId, compress_image, cId, vCardData,
					vCardIdent);
		}

		// Registered before the network check, so an entry exists even when nothing is sent now.
		if (eventHelper != null) {
			// register file transfer event
			eventHelper.addToResendList(cId, 4, 3);
		}

		// The caller's filetype is mapped to the SciShare share type before sending.
		int type = getSciShareTypeBySaShareType(filetype);
		// Without network or IMS, the stored record id is returned and nothing is handed to the
		// sender.
		if (!isNetAndImsAvailable()) {
			return file_record_id;
		}

		massTransferSender.transferMassFile(file_record_id,
				dmParam, receivers, file, duration, cId, compress_image, type,
				conversationId, vCardData, vCardIdent);

		// Returns the record id, or 0 when the insert gave 0.
		if (0 != file_record_id)
			return file_record_id;
		return 0;
	}
	
	/*
	 * send mass location file message
	 */
	public long transferMassLocationFile(long thread_id, List<String> receivers,
			String locinfo, String file, int filetype, int duration, long fileDbId,
			long[] msgId, String compress_image, String vCardData,
			String vCardIdent) {
		LogApi.d("IM_FileTransferManager", "transferMassFile threadId:" + thread_id + ", file:"
				+ locinfo + ", fileDbId:" + fileDbId + ",");

		long file_record_id = 0;
		String cId = "";
		String body = null;
		String longitude = null;
		String latitude = null;
		String accuracy = null;
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByThreadId(thread_id);
		if (entry == null) {
			return 0;
		}

		String conversationId = entry.getConversationId();
		LogApi.d("IM_FileTransferManager", "transferMassFile conversationId:" + conversationId);
		if (TextUtils.isEmpty(conversationId)) {
			conversationId = SciIm.imGenerateGlobalGrpId();
		}

		String dmParam = SciCfg.getDmParam(asUriPath);
		if (null == dmParam || dmParam.equals("")) {
			dmParam = "sip:msg.psi.carrier.example";
		}

		// Unlike transferMassFile, a new record is always created here; fileDbId is only logged.
		cId = SciShare.genGlobalTransferId();
		file_record_id = addMassFileToDb(thread_id, locinfo, file, filetype,
				duration, msgId, compress_image, cId, vCardData,
				vCardIdent);
		try {
			JSONObject object = new JSONObject(locinfo);
			longitude = object.getString("longitude");
			if (TextUtils.isEmpty(longitude)) {
				LogApi.e("transferMassFile", "longitude is null");
			}
			body = object.optString("body", "");
			latitude = object.optString("latitude", "");
			accuracy = object.optString("accuracy", "0");
			LogApi.d("IM_FileTransferManager", "transferMassFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
		} catch (JSONException e) {
			LogApi.e("transferMassFile", "longitude is null");
		}
		SciShare.saveRcsLocFile(body, longitude, latitude, accuracy, file, cId);
		int type = getSciShareTypeBySaShareType(filetype);
		if (!isNetAndImsAvailable()) {
			return file_record_id;
		}

		massTransferSender.transferMassFile(file_record_id,
				dmParam, receivers, file, duration, cId, compress_image, type,
				conversationId, vCardData, vCardIdent);

		if (0 != file_record_id)
			return file_record_id;
		return 0;
	}

	/*
	 * add mass transfer message to db
	 */
	private long addMassFileToDb(long thread_id, String svrInfo, String file,
			int filetype, int duration, long[] msgId, String compress_image,
			String cId, String vCardData, String vCardIdent) {
		String vCardStr = null;
		LogApi.d("IM_FileTransferManager", "addTransferMassFileToDb thread_id:" + thread_id
				+ ",file:" + file + ", compress_image:" + compress_image);
		String mymessage = "";
		String cMimeType = "";
		int msgType = 100;
		switch (filetype) {
		case 0:
			mymessage = "[Image]";
			cMimeType = "rcs.image";
			msgType = 102;
			break;
		case 1:
			mymessage = "[Voice message]";
			cMimeType = "rcs.ptt";
			msgType = 104;
			break;
		case 2:
			mymessage = "[vCard]";
			cMimeType = "rcs.vcard";
			msgType = 106;
			VCardEntry vCard = MessageUtil.readVCard(file);
			logger.debug("addTransferMassFileToDb type is vcard, vCardEntry = "
					+ vCard + ",file:" + file);
			if (null != vCard) {
				vCardStr = vCard.toString();
			} else {
				logger.error("addTransferMassFileToDb type is vcard, vCardEntry is null ");
			}
			break;
		case 4:
			mymessage = "[Video]";
			cMimeType = "rcs.video";
			msgType = 110;
			break;
		case 5:
			mymessage = "[Location]";
			cMimeType = "rcs.im";
			msgType = 4;
			break;
		default:
			mymessage = "[File]";
			cMimeType = "rcs.file";
			msgType = 100;
			break;
		}

		long file_record_id = 0;
		// Notifications are switched off across the message insert and the file-record insert,
		// then one broadcast covers both.
		MessagingApi.dbChangeNotifyEnabled = false;
		// A non-null svrInfo (the location JSON from transferMassLocationFile) replaces the
		// placeholder body. Otherwise the body is the type label plus the path, e.g. "[Image]
		// file:/" followed by the path.
		if (svrInfo != null) {
			mymessage = svrInfo;
		} else {
			mymessage = mymessage + " file:/" + file;
		}
		msgId[0] = MessageTable.getInstance().addAttachMassMessage(thread_id,
				msgType, mymessage, vCardData, vCardIdent, null);
		// File.length() returns 0 for a missing file, so a bad path still yields a record, with
		// size 0.
		File localFile = new File(file);
		long size = localFile.length();
		String no = SysApi.TimeUtils
				.getGreenWichTime(System.currentTimeMillis());
		file_record_id = MessageTable.getInstance().addFileTransferEntry(
				thread_id, msgId[0], "", null,
				2, file, compress_image,
				cMimeType, size, vCardStr, duration, 0L, null, no, cId,
				3, null, 0L, 0,
				vCardData, vCardIdent, null, null, false, 0);
		MessagingApi.dbChangeNotifyEnabled = true;
		MessagingApi.broadcastDbChanged();

		return file_record_id;
	}

	/*
	 * resend a group file transfer, return id for db
	 */
	public long resetTransferGroupFileToDb(String groupName, long fileDbId, long[] msgId, int type) {
		LogApi.d("IM_FileTransferManager", "resetTransferGroupFileToDb groupName:" + groupName
				+ ",fileDbId:" + fileDbId);

		// A non-positive fileDbId returns 0 and changes nothing.
		if (fileDbId > 0) {
			FileTransferEntry fileEntry = MessageTable.getInstance()
					.getFileTransferEntryByRecordId(fileDbId);

			if (null == fileEntry) {
				logger.debug("transferGroupFile Error fileDbId = " + fileDbId
						+ " groupName = " + groupName);
				return 0;
			}

			// update file status
			long messageId = fileEntry.getMessageID();
			// The message is reset to status 0 and the file record to 0 before listeners are told,
			// so they see the pending state.
			MessageTable.getInstance().markGroupMessageStatus(messageId, 0);
			long id = MessageTable.queryFileRecordIdByMsgId(Long
					.toString(messageId), 2);
			MessageTable.getInstance().updateFileTransferStatus(id, 0);

			FileMessage msg = getFileMessageByEntry(fileEntry);
			
			if (5 != type) {
				broadcastFileMessageStatus(msg, 32);
			} else {
				Message beMsg = MessageTable.getInstance()
						.getMessageByMessageId(fileEntry.getMessageID(), 2);
				LogApi.d("IM_FileTransferManager", "broadCastTextMessageStatusChangeEvent status:"
						+ beMsg.getStatus());
				Intent intent = new Intent(
						"com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
				intent.putExtra("message", beMsg);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			// The resend entry reuses the record's stored transfer id.
			if (eventHelper != null) {
				// register file transfer event
				eventHelper.addToResendList(fileEntry.getGlobalTransId(), 4, 2);
			}
			msgId[0] = messageId;
			return fileDbId;
		}
		return 0;
	}

	/*
	 * save location file, then add it to db
	 */
	public long addTransferGroupLocationFileViaFtToDb(String groupName,
			String file, int filetype, int duration, long[] msgId,
			String compress_image, String vCardData, String vCardIdent,
			String result, String locInfo) {
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (entry == null) {
			return 0;
		}
		String body = null;
		String longitude = null;
		String latitude = null;
		String accuracy = null;
		// Parsing and saving the location file happen before the insert. locInfo is passed in the
		// compress_image slot, so addGroupFileToDb treats it as location JSON when filetype is 5.
		String cId = SciShare.genGlobalTransferId();
		try {
			JSONObject object = new JSONObject(locInfo);
			longitude = object.getString("longitude");
			if (TextUtils.isEmpty(longitude)) {
				LogApi.e("transferGroupLocationFile", "longitude is null");
			}
			body = object.optString("body", "");
			latitude = object.optString("latitude", "");
			accuracy = object.optString("accuracy", "0");
			LogApi.d("IM_FileTransferManager", "transferGroupLocationFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
		} catch (JSONException e) {
			LogApi.e("transferGroupLocationFile", "longitude is null");
		}
		SciShare.saveRcsLocFile(body, longitude, latitude, accuracy, file, cId);
		if (eventHelper != null) {
			// register file transfer event
			eventHelper.addToResendList(cId, 4, 2);
		}
		return addGroupFileToDb(entry, file, filetype, duration, msgId,
				locInfo, cId, vCardData, vCardIdent, result);
	}

	/*
	 * new file, then message
	 */
	public long addTransferGroupFileToDb(String groupName, String file,
			int filetype, int duration, long[] msgId, String compress_image,
			String vCardData, String vCardIdent, String result) {
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (entry == null) {
			return 0;
		}
		String cId = SciShare.genGlobalTransferId();
		if (eventHelper != null) {
			// register file transfer event
			eventHelper.addToResendList(cId, 4, 2);
		}
		return addGroupFileToDb(entry, file, filetype, duration, msgId,
				compress_image, cId, vCardData, vCardIdent, result);
	}

	/*
	 * add message, then file record to db
	 */
	private long addGroupFileToDb(ChatGroupEntry entry, String file,
			int filetype, int duration, long[] msgId, String compress_image,
			String cId, String vCardData, String vCardIdent, String result) {
		// Returns -1 on a null entry, unlike the public callers, which return 0.
		if (null == entry) {
			LogApi.e("IM_FileTransferManager", "addTransferGroupFileToDb entry is empty");
			return -1;
		}

		// Stays -1 only if the early return is taken; otherwise it holds whatever
		// addFileTransferEntry returns.
		long file_record_id = -1;
		String vCardStr = null;
		String mymessage = "";
		String cMimeType = "";
		int msgType = 100;
		long thread_id = entry.getThreadId();
		LogApi.d("IM_FileTransferManager", "addTransferGroupFileToDb thread_id:" + thread_id
				+ ",file:" + file + ", compress_image:" + compress_image);
		switch (filetype) {
		case 0:
			mymessage = "[Image]";
			cMimeType = "rcs.image";
			msgType = 102;
			break;
		case 1:
			mymessage = "[Voice message]";
			cMimeType = "rcs.ptt";
			msgType = 104;
			break;
		case 2:
			mymessage = "[vCard]";
			cMimeType = "rcs.vcard";
			msgType = 106;
			VCardEntry vCard = MessageUtil.readVCard(file);
			logger.debug("addTransferGroupFileToDb type is vcard, vCardEntry = "
					+ vCard + ",file:" + file);
			if (null != vCard) {
				vCardStr = vCard.toString();
			} else {
				logger.error("addTransferGroupFileToDb type is vcard, vCardEntry is null ");
			}
			break;
		case 4:
			mymessage = "[Video]";
			cMimeType = "rcs.video";
			msgType = 110;
			break;
		case 5:
			// For location, compress_image carries the location JSON. It becomes the message body
			// and is stored in the vCardStr column. It is then cleared so it is not also stored as
			// a compressed image.
			mymessage = compress_image;
			vCardStr = compress_image;
			compress_image = null;
			cMimeType = "rcs.im";
			msgType = 4;
			break;
		default:
			mymessage = "[File]";
			cMimeType = "rcs.file";
			msgType = 100;
			break;
		}

		// Same batching as in addMassFileToDb: one change broadcast for the message row plus the
		// file record.
		MessagingApi.dbChangeNotifyEnabled = false;
		msgId[0] = MessageTable.getInstance().addOutgoingAttachGroupMessage(
				thread_id, msgType, mymessage, entry.getChatUri(), 0,
				null, null);
			
		File localFile = new File(file);
		long size = localFile.length();
		String no = SysApi.TimeUtils
				.getGreenWichTime(System.currentTimeMillis());
		// Only location records (msgType 4) get 6 in the last addFileTransferEntry argument; every
		// other type stores 0.
		int loc = 0;
		if (msgType == 4) {
			loc = 6;
		}
		file_record_id = MessageTable.getInstance().addFileTransferEntry(
				thread_id, msgId[0], "", null,
				2, file, compress_image,
				cMimeType, size, vCardStr, duration, 0L, null, no, cId,
				2, null, 0L, 0,
				vCardData, vCardIdent, result, null, false, loc);
		MessagingApi.dbChangeNotifyEnabled = true;
		MessagingApi.broadcastDbChanged();

		return file_record_id;
	}

	// add group file to db marked as failed
	public long addTransferGroupFileToDbAsFail(String groupName, String file,
			int filetype, int duration, long[] message_id, String vCardStr) {
		ChatGroupEntry entry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (entry == null) {
			return 0;
		}
		String cId = SciShare.genGlobalTransferId();

		// vCardStr fills the compress_image slot, and a fresh global group id fills the vCardData
		// slot.
		long file_record_id = addGroupFileToDb(entry, file, filetype, duration,
				message_id, vCardStr, cId, SciIm.imGenerateGlobalGrpId(), null,
				null);
		// Covers both 0 and the -1 from addGroupFileToDb; no status is marked in either case.
		if (0 >= file_record_id) {
			return 0;
		}
		// Message status 4 and file status 7 are set after insert, because addGroupFileToDb always
		// writes status 0.
		MessageTable.getInstance().markGroupMessageStatus(message_id[0], 4);
		MessageTable.getInstance().updateFileTransferStatus(file_record_id, 7);

		return file_record_id;
	}

	// close group file transfer
	public void exitGroupFileTransfer(String groupName, long tid,
			int messageType, long message_id, boolean can_file_cancel) {
		// The message is marked failed whether or not the session is cancelled; can_file_cancel
		// only controls the cancel.
		MessageTable.getInstance().markSendingGroupMessageStatusAsFailed(
				message_id);
		if (can_file_cancel) {
			cancelFileTransferSession(tid);
		}
	}
}
