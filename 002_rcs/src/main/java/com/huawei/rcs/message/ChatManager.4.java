package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps group chat state (subject, display name, members, chairman) in step between MessageTable,
 * the cached entries below and the server. It also turns IM delivery reports into message status
 * changes.
 */
public class ChatManager implements ImListener {
	private Logger logger = Logger.getLogger("IM_ChatManager");

	private Context context;

	/**
	 * Active group entries keyed by scGroupId. Callers only trust an entry whose thread id matches
	 * the stored group, because an scGroupId key can point at a different thread.
	 */
	HashMap<Long, ChatGroupEntry> chatGroupEntries = new HashMap<Long, ChatGroupEntry>();

	HashMap<Long, TransferRecordList> groupMessageLists = new HashMap<Long, TransferRecordList>();

	/**
	 * Removals waiting for a group that is not active, keyed by thread id, not by scGroupId.
	 */
	HashMap<Long, MessageBatch> groupMemberLists = new HashMap<Long, MessageBatch>();

	/**
	 * Static, so every ChatManager instance notifies the same listeners.
	 */
	private static final List<ChatGroupListener> listeners = new ArrayList<ChatGroupListener>();

	private SciMessageManager chatGroupOperator = null;

	private static MessageRetryManager fileTransferManager = null;

	private boolean isNewGroupScheme = true;

	private boolean activeFlag = true;

	private boolean flagT = true;

	private static boolean imSupportUndelivered = false;

	/**
	 * Subjects that could not be sent because the group was not active, keyed by thread id until
	 * the group is retrieved again.
	 */
	private HashMap<Long, String> pendingSubjects = new HashMap<Long, String>();

	private HashMap<Long, String> globalGrpIds = new HashMap<Long, String>();

	private HashMap<Long, String> fileIdsByMessageId = new HashMap<Long, String>();

	protected static final HashMap<String, String> contactUriMap = new HashMap<String, String>();

	/**
	 * Both the server subject and the local subject are written to the table before the cache is
	 * checked. The local change therefore stays even when the server update has to wait.
	 */
	public void modifyGroupSubject(String thread_id, String newSubject) {
		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(thread_id);
		if (info == null) {
			return;
		}
		long threadId = info.getThreadId();
		MessageTable.getInstance().updateServerGroupSubject(threadId, newSubject);
		MessageTable.getInstance().updateGroupSubject(threadId, newSubject);
		long scGrpId = info.getScGroupId();
		logger.debug("modifyGroupSubject groupName = " + thread_id + " thread_id = " + threadId
				+ " scGroupId = " + scGrpId + " newSubject = " + newSubject);
		ChatGroupEntry exsitgroup = null;

		exsitgroup = chatGroupEntries.get(scGrpId);
		if (exsitgroup == null) {
			logger.debug("modifyGroupSubject exsitgroup == null");
		} else {
			logger.debug("modifyGroupSubject exsitgroup.getThreadId() = "
					+ exsitgroup.getThreadId() + ", info.getThreadId() = " + info.getThreadId());
		}
		// When the group is active, the change is applied and announced right away. When offline,
		// listeners and the notify record still see the new subject, but the server is not told.
		if (null != exsitgroup && exsitgroup.getThreadId() == info.getThreadId()) {
			exsitgroup.setServerSubject(newSubject);
			exsitgroup.setSubject(newSubject);

			if (info.getIsSavedToContact() == 1) {
				Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
			}

			if (isNetAndImsAvailable()) {
				chatGroupOperator.modifySubject(threadId, scGrpId, newSubject);
			}

			for (ChatGroupListener eachListener : listeners) {
				eachListener.onChatGroupSubjectChange(thread_id, newSubject);
			}
			MessageTable.getInstance()
					.addSubjectChangedNotify(threadId, info.getChairMan(), newSubject);
		} else {
			// When the group is not active, the subject is parked and the group is retrieved so
			// the change can be sent later.
			pendingSubjects.put(threadId, newSubject);
			logger.debug("modifyGroupSubject resend server subject : " + newSubject);
			retrieveGroupChatByEntry(info, null);
		}
	}

	public void modifyGroupMyDispName(String thread_id, String newMyDispName) {
		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(
				thread_id);

		if (info == null) {
			return;
		}

		long threadId = info.getThreadId();

		MessageTable.getInstance().udpateChatGroupMyDispName(threadId, newMyDispName);

		long scGrpId = info.getScGroupId();
		ChatGroupEntry exsitgroup = null;

		exsitgroup = chatGroupEntries.get(scGrpId);
		if (exsitgroup == null) {
			logger.debug("exsitgroup == null");
		}

		if (null != exsitgroup && exsitgroup.getThreadId() == info.getThreadId()) {
			exsitgroup.setMyDispName(newMyDispName);
			if (isNetAndImsAvailable()) {
				chatGroupOperator.modifyMyDispName(threadId, scGrpId, newMyDispName);
			}
		} else {
			// The new display name is parked in globalGrpIds under the thread id until the group
			// is retrieved.
			globalGrpIds.put(threadId, newMyDispName);
			logger.debug("modifyGroupMyDispName resend server newMyDispName : "
					+ newMyDispName);
			retrieveGroupChatByEntry(info, null);
		}
	}

	/**
	 * Changes only the local subject. No server call is made, no listener is told and no pending
	 * state is kept.
	 */
	public void updateGroupSubject(String thread_id, String newSubject) {
		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(
				thread_id);
		if (info == null)
			return;

		long threadId = info.getThreadId();

		MessageTable.getInstance().updateGroupSubject(threadId, newSubject);

		long scGrpId = info.getScGroupId();
		ChatGroupEntry exsitgroup = null;

		exsitgroup = chatGroupEntries.get(scGrpId);

		if (null != exsitgroup && exsitgroup.getThreadId() == info.getThreadId()) {
			exsitgroup.setSubject(newSubject);
			if (info.getIsSavedToContact() == 1) {
				com.huawei.rcs.message.Messaging.getInstance()
						.broadCastMessageGroupConversationContactChangedEvent();
			}
		}
	}

	/**
	 * An empty member list still runs every step, with members = "" and a zero-length array.
	 */
	public void addGroupChatMember(String groupName, List<ChatMemberInfo> addMemberList) {
		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(
				groupName);
		if (info == null) {
			return;
		}
		long threadId = info.getThreadId();

		long scGrpId = info.getScGroupId();

		// Joined with commas, so URIs "a" and "b" give "a,b".
		String members = "";
		String[] rcsUries = new String[addMemberList.size()];
		int index = 0;
		for (ChatMemberInfo chatMemberInfo : addMemberList) {
			if (index == 0) {
				members = chatMemberInfo.getRcsUri();
			} else {
				members += "," + chatMemberInfo.getRcsUri();
			}
			rcsUries[index++] = chatMemberInfo.getRcsUri();

			// In the new scheme each member gets its own table row. The contact-changed broadcast
			// fires once per member, not once per call.
			if (isNewGroupScheme) {
				MessageTable.getInstance().addGroupChatMember(threadId, null,
						chatMemberInfo.getRcsUri(), 0, 0);

				if (info.getIsSavedToContact() == 1) {
					com.huawei.rcs.message.Messaging.getInstance()
							.broadCastMessageGroupConversationContactChangedEvent();
				}

			}
		}
		if (isNewGroupScheme) {
			// Listeners get -1 as the chairman id, because adding members does not change the
			// chairman.
			long chairManId = -1L;

			for (ChatGroupListener eachListener : listeners) {
				eachListener.onChatGroupMemberUpdate(groupName, chairManId);
			}
		} else {
			MessageTable.getInstance().addMemberJoinedNotify(threadId, members);
		}

		// A group without a global id is only sent to the server when it is active. Otherwise the
		// request is just logged.
		if (TextUtils.isEmpty(info.getGlobalGroupId())) {
			ChatGroupEntry exsitgroup = null;

			exsitgroup = chatGroupEntries.get(scGrpId);

			if (null != exsitgroup && exsitgroup.getThreadId() == info.getThreadId()) {
				if (isNetAndImsAvailable()) {
					chatGroupOperator.addMembers(threadId, scGrpId, rcsUries);
				}
			} else {
				logger.debug("addGroupChatMember error groupName=" + groupName);
			}

		} else if (!isNewGroupScheme || !TextUtils.isEmpty(info.getChatUri())) {
			TransferRecordList transferRecordList = (TransferRecordList) MessageRetryManager
					.getGroupMessageMap().get(threadId);
			// Only the first pending request makes a retry list and retrieves the group. Later
			// calls only append to that list, so the group is retrieved once per pending batch.
			if (null == transferRecordList) {

				ChatGroupEntry exsitgroup = null;

				exsitgroup = chatGroupEntries.get(scGrpId);

				if (null != exsitgroup
						&& exsitgroup.getThreadId() == info.getThreadId()) {
					if (isNetAndImsAvailable()) {
						chatGroupOperator.addMembers(threadId, scGrpId, rcsUries);
					}
					logger.debug("sa_AddMember group is active :globalGropId = "
							+ info.getGlobalGroupId() + "topic = "
							+ info.getSubject() + "membercount = "
							+ rcsUries.length + "thread_id = " + threadId);
				} else {
					transferRecordList = new TransferRecordList(threadId);
					// Same record shape as the else branch below, with the comma-joined member
					// string as payload.
					transferRecordList.addRecord(1, 0L, members, "");
					MessageRetryManager.getGroupMessageMap().put(threadId,
							transferRecordList);

					logger.debug("addGroupChatMember retrieve Group Chat groupName="
							+ groupName);
					retrieveGroupChatByEntry(info, rcsUries);
				}
			} else {

				transferRecordList.addRecord(1, 0L,
						members, "");
				logger.debug("sa_AddMember group is not active and create it :globalGropId = "
						+ info.getGlobalGroupId() + "topic = " + info.getSubject()
						+ "membercount = " + rcsUries.length + "thread_id = "
						+ threadId);
			}
		}
	}

	public void removeGroupChatMember(String groupName, final List<ChatMemberInfo> rmMemberList) {

		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(
				groupName);
		if (info == null) {
			return;
		}
		long threadId = info.getThreadId();

		long scGrpId = info.getScGroupId();

		int i = 0;
		String[] rcsUries = new String[rmMemberList.size()];
		for (ChatMemberInfo chatMemberInfo : rmMemberList) {
			rcsUries[i++] = chatMemberInfo.getRcsUri();
		}

		ChatGroupEntry exsitgroup = null;

		exsitgroup = chatGroupEntries.get(scGrpId);
		// If the cached entry belongs to another thread, nothing is sent or queued.
		if (null != exsitgroup) {

			if (exsitgroup.getThreadId() == info.getThreadId()) {
				if (isNetAndImsAvailable()) {
					chatGroupOperator.removeMembers(threadId, scGrpId, rcsUries);
				}
				logger.debug("removeGroupChatMember group is active :globalGropId = "
						+ info.getGlobalGroupId() + "topic = " + info.getSubject()
						+ "membercount = " + rcsUries.length + "thread_id = " + threadId);

			}
		} else {
			MessageBatch removeMemberList = groupMemberLists.get(threadId);
			if (null == removeMemberList) {
				removeMemberList = new MessageBatch(threadId);
				for (ChatMemberInfo chatMemberInfo : rmMemberList) {
					removeMemberList.addMessage(chatMemberInfo);
				}
				logger.debug("removeGroupChatMemberList group is not active :removeMemberList is null.");
				groupMemberLists.put(threadId, removeMemberList);
			} else {// if group is not active , save the members to remove,
					// there may be more than one batch;
				boolean flag;
				List<ChatMemberInfo> ml = removeMemberList.getMessages();
				for (ChatMemberInfo chatMemberInfo : rmMemberList) {
					flag = false;
					for (ChatMemberInfo cmi : ml) {
						// Members are matched by record id, so removing the same member twice in
						// one batch stores them once.
						if (chatMemberInfo.getRecordId() == cmi.getRecordId()) {
							flag = true;
						}
					}
					if (flag == false) {
						removeMemberList.addMessage(chatMemberInfo);
					}
				}
				logger.debug("removeGroupChatMemberList group is not active :removeMemberList is not null.");
				groupMemberLists.put(threadId, removeMemberList);
			}
			// Retrieval runs after every queued removal, whether the batch is new or extended.
			retrieveGroupChatByEntry(info, null);
		}
	}

	public void transferGroupRight(String groupName, ChatMemberInfo member) {

		ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(
				groupName);
		if (info == null) {
			logger.debug("transferGroupRight info == null !");
			return;
		}
		long threadId = info.getThreadId();

		long scGrpId = info.getScGroupId();

		String globalId = info.getGlobalGroupId();

		String peerUri = member.getRcsUri();

		logger.debug("sa_transferGroupRight globalId = " + globalId + " groupId = "
				+ scGrpId);

		// The table is updated before the group is checked, so the local chairman changes even if
		// the server transfer is still pending.
		MessageTable.getInstance().updateChatGroupChairMan(threadId, peerUri);

		HashMap<String, ChatMemberInfo> oldMemberlist = MessageTable.getInstance()
				.getGroupMemberHashByThreadId(threadId);

		String newChair = null;
		// Member map keys are normalized URIs, so the raw peer URI is reduced with getOnlyUri
		// before the lookup.
		newChair = SysApi.PhoneUtils.getOnlyUri(peerUri);

		if (oldMemberlist.containsKey(newChair)) {
			// The new chairman is taken out of this local map only to get its record id. Role 2 is
			// then written to the table.
			ChatMemberInfo chairMan = oldMemberlist.remove(newChair);

			logger.debug("transferGroupRight memberUri is exist! memberUri = " + peerUri
					+ " address =" + newChair + " recordId = " + chairMan.getRecordId());
			MessageTable.getInstance().updateGroupChatMemberRole(chairMan.getRecordId(),
					2);
		}

		ChatGroupEntry exsitgroup = null;

		exsitgroup = chatGroupEntries.get(scGrpId);

		logger.debug("sa_transferGroupRight threadId = " + threadId + " groupId = "
				+ scGrpId + " topic = " + info.getSubject() + " globalGroupId = "
				+ globalId + " exsitgroup = " + exsitgroup);

		if (null != exsitgroup) {

			if (exsitgroup.getThreadId() == info.getThreadId()) {
				exsitgroup.setChairMan(peerUri);
				if (isNetAndImsAvailable()) {
					chatGroupOperator.transferChairman(threadId, scGrpId, peerUri);

					// The chairman-changed notify is written only when online, when filter 23 is
					// on and when the URI is non-empty.
					if (getMsgTypeFilter(23)) {
						if (!TextUtils.isEmpty(peerUri)) {
							MessageTable.getInstance().addChairmanChangedNotify(threadId, peerUri);
						}
					}

				}
				return;
			}
		} else {
			// The pending chairman URI is parked in fileIdsByMessageId under the thread id until
			// the group is retrieved.
			fileIdsByMessageId.put(threadId, peerUri);
			logger.debug("sa_transferGroupRight resend server right transfer to: "
					+ peerUri);
			retrieveGroupChatByEntry(info, null);
		}
		logger.debug("transferGroupRight resend groupName=" + groupName);
	}

	/**
	 * IM Listener implemented -- Start
	 */

	@Override
	/**
	 * update message status
	 */
	public void onMessageDeliveryStatusUpdate(long msgId, int status) {
		Message msg = null;
		boolean result = false;
		int msgStatus = 2;

		msg = MessageTable.getInstance().getMessageByMessageId(msgId, 1);
		if (null == msg) {
			logger.debug("Update message Message msg == null error");
			return;
		}
		String dmConfig = SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON");

		logger.debug("onMessageDeliveryStatusUpdate msg type:" + msg.getType()
				+ " msgid = " + msgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = "
				+ status + " dmSupOffline = " + dmConfig);

		// Messages with direction 0 are ignored. Only the other direction gets status updates.
		if (0 == msg.direction) {
			logger.debug("onMessageDeliveryStatusUpdate msg type:" + msg.getType()
					+ " msgid = " + msgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = "
					+ status + ",msg.status = " + msg.direction);
			return;
		}
		if (fileTransferManager != null) {
			// A failed message that is scheduled for retry returns early, so it is never marked
			// failed or broadcast.
			if (-1 == status) {
				boolean retryResult = false;
				retryResult = MessageRetryManager.retrySend(msg.getGlobalMsgId(),
						msg.getType(), 1);
				if (retryResult) {
					return;
				}
			}

			// A sent message stays in the resend list only when the DM value is "0" and
			// undelivered support is on. Every other report removes it.
			boolean bNotRemove = ("0".equals(dmConfig)
					&& (status == 1) && imSupportUndelivered);
			logger.debug("onMessageDeliveryStatusUpdate: bNotRemove = " + bNotRemove);
			if (!bNotRemove) {
				MessageRetryManager.removeFromResendList(msg.getGlobalMsgId());
			}

		}
		long fileRecordId = MessageTable.queryFileRecordIdByMsgId(String.valueOf(msgId), 1);
		if (Messaging.getSupDb()) {
			// Status maps to the value set on msg: -1 gives 64, 1 gives 16, 2 gives 8, 3 gives 0.
			// Any other status keeps 2. Delivered and displayed also move the linked file transfer
			// to 8 and 9.
			switch (status) {
			case -1:
				result = MessageTable.getInstance()
						.markOutgoingTextMessageStatusAsFailure(msgId);
				msgStatus = 64;
				break;
			case 1:
				result = MessageTable.markOutgoingTextMessageStatusAsSent(msgId);
				msgStatus = 16;
				break;
			case 2:
				result = MessageTable.markOutgoingTextMessageStatusAsDelivered(msgId);
				MessageTable.getInstance().updateFileTransferStatus(fileRecordId, 8);
				msgStatus = 8;
				break;
			case 3:
				result = MessageTable.getInstance()
						.markOutgoingTextMessageStatusAsDisplayed(msgId);
				MessageTable.getInstance().updateFileTransferStatus(fileRecordId, 9);
				msgStatus = 0;
				break;
			default:
				break;
			}

		}

		logger.debug("Update message status: _id=" + msgId + ", status=" + status
				+ ", result=" + result);
		msg.setStatus(msgStatus);
		if (status == 1) {
			MessagingApi.ananlysis(msg);
		}
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
		intent.putExtra("message", msg);
		// The broadcast is sent only when the table write worked. When getSupDb() is false, result
		// stays false and listeners get no broadcast.
		if (result) {
			logger.debug("broadCastMessageStatusChangeEvent msgId = " + msgId);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}

	}

	/**
	 * update message status for pc mass message
	 */
	@Override
	public void onMassMessageDeliveryStatusUpdate(long massMsgId, String pcPeerUri,
			int status) {
		Message msg = null;
		boolean result = false;
		int msgStatus = 2;
		String dmConfig = SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON");
		msg = MessageTable.getInstance().getMessageByMessageId(massMsgId, 3);
		if (null == msg) {
			logger.debug("Update mass Message msg == null error");
			return;
		}
		logger.debug("onMassMessageDeliveryStatusUpdate msg type:" + msg.getType()
				+ " msgid = " + massMsgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = "
				+ status);
		if (fileTransferManager != null) {
			if (-1 == status) {
				boolean retryResult = false;
				retryResult = MessageRetryManager.retrySend(msg.getGlobalMsgId(),
						msg.getType(), 3);
				if (retryResult) {
					return;
				}
			}
			// Unlike single messages, sent mass messages stay in the resend list whenever the DM
			// value is "0", whatever the undelivered-support setting.
			boolean bNotRemove = ("0".equals(dmConfig) && (status == 1));
			logger.debug("onMassMessageDeliveryStatusUpdate: bNotRemove = " + bNotRemove);
			if (!bNotRemove) {
				MessageRetryManager.removeFromResendList(msg.getGlobalMsgId());
			}
		}
		long fileRecordId = MessageTable.queryFileRecordIdByMsgId(String.valueOf(massMsgId), 2);
		if (Messaging.getSupDb()) {
			switch (status) {
			case -1:
				result = MessageTable.getInstance().markGroupMessageStatus(massMsgId, 4);
				msgStatus = 64;
				break;
			case 1:
				result = MessageTable.getInstance().markGroupMessageStatus(massMsgId, 1);
				msgStatus = 16;
				break;
			case 2:
				result = MessageTable.getInstance().markGroupMessageStatus(massMsgId, 2);
				// Only a delivered status updates the linked file transfer here, and with value 3.
				MessageTable.getInstance().updateFileTransferStatus(fileRecordId, 3);
				msgStatus = 8;
				break;
			case 3:
				result = MessageTable.getInstance().markGroupMessageStatus(massMsgId, 3);
				msgStatus = 0;
				break;
			default:
				break;
			}
		}
		logger.debug("Update mass message status: _id=" + massMsgId + ", status=" + status
				+ ", result=" + result);
		// The per-recipient peer replaces the message peer, so the broadcast names the PC
		// recipient by the user part of the URI.
		if (pcPeerUri != null) {
			logger.debug("Update mass message pcPeerUri: " + pcPeerUri);
			String temp = MessageUtil.getUriUserPart(pcPeerUri);
			msg.setPeer(new PeerInfo("", temp, temp));
		}
		msg.setStatus(msgStatus);
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
		intent.putExtra("message", msg);
		if (result) {
			SciLog.logNty("IM_ChatManager",
					"send broadcast EVENT_MESSAGE_STATUS_CHANGED pcPeerUri: " + pcPeerUri
					+ " new_status = " + msgStatus);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}

	}
	/**
	 * IM Listener implemented -- End
	 */
}
