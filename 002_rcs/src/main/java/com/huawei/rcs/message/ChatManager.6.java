package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles group chat callbacks from the SCI stack. It maps the stack's numeric group ids to stored
 * ChatGroupEntry rows keyed by thread id, updates MessageTable, and forwards results to the
 * registered ChatGroupListeners.
 */
public class ChatManager implements ImListener {
	private Logger logger = Logger.getLogger("IM_ChatManager");

	private Context context;

	/**
	 * Keyed by the stack's group id, not by thread id. Callbacks whose id is not here are ignored.
	 */
	HashMap<Long, ChatGroupEntry> chatGroupEntries = new HashMap();

	HashMap<Long, TransferRecordList> groupMessageLists = new HashMap();

	HashMap<Long, MessageBatch> groupMemberLists = new HashMap();

	/**
	 * Static, so every ChatManager instance notifies the same listeners.
	 */
	private static final List<ChatGroupListener> listeners = new ArrayList();

	private SciMessageManager chatGroupOperator = null;

	private static MessageRetryManager fileTransferManager = null;

	private boolean isNewGroupScheme = true;

	private boolean pendingFlag = false;

	private boolean activeFlag = true;

	private HashMap<String, Long> globalGroupIdToThreadId = new HashMap();

	private HashMap<String, String> chatUriByKey = new HashMap();

	private HashMap<String, Long> conversationIdToThreadId = new HashMap();

	private HashMap<Long, String> pendingSubjects = new HashMap();

	private HashMap<Long, String> globalGrpIds = new HashMap();

	private HashMap<Long, String> fileIdsByMessageId = new HashMap();

	private String[] groupMembersArray = null;

	protected static final HashMap<String, String> contactUriMap = new HashMap();

	@Override
	public void onGroupChatCreated(long paramLong1, long paramLong2,
			String paramString1, String paramString2, String paramString3,
			String paramString4, String paramString5) {
		this.logger.debug("onGroupChatCreated: dwGroupId = " + paramLong1
				+ " pcGlobalGrpId = " + paramString1 + " pcChatUri = "
				+ paramString2 + " pcContId = " + paramString4
				+ " pcReplyToContId = " + paramString5);
		Object localObject = null;
		// An entry is found only when the global group id is non-empty, trying global id, then
		// conversation id, then chat URI. With an empty global id nothing is looked up: null is
		// stored under dwGroupId and the method returns at the next check.
		if (!(TextUtils.isEmpty(paramString1))) {
			localObject = MessageTable.getInstance()
					.getChatGroupEntryGlobalGroupId(paramString1);
			if (localObject == null) {
				localObject = MessageTable.getInstance()
						.getChatGroupEntryConversationId(paramString3);
			}
			if (null == localObject) {
				localObject = MessageTable.getInstance()
						.getChatGroupEntryChatUri(paramString2);
			}
			if (null == localObject) {
				this.logger.error("onGroupChatCreated: dwGroupId="
						+ paramLong1 + " info is null error");
				return;
			}
		}
		this.chatGroupEntries.put(Long.valueOf(paramLong1),
				(ChatGroupEntry) localObject);
		if (null == localObject) {
			return;
		}
		long l = ((ChatGroupEntry) localObject).getThreadId();
		MessageTable.getInstance().saveScGroupId(l, paramLong1);
		this.logger.debug("onGroupChatCreated: dwGroupId=" + paramLong1
				+ " get ChatGroupEntry OK");
		if (!(TextUtils.isEmpty(paramString1))) {
			MessageTable.getInstance().saveGroupGlobalGroupId(l, paramString1,
					paramString2);
			MessageTable.getInstance().saveGroupContributionId(l, paramString4);
			MessageTable.getInstance().saveGroupReplyToContributionId(l,
					paramString5);
			((ChatGroupEntry) localObject).setContributionId(paramString4);
			((ChatGroupEntry) localObject)
					.setReplyToContributionId(paramString5);
			((ChatGroupEntry) localObject).setGlobalGroupId(paramString1);
			((ChatGroupEntry) localObject).setChatUri(paramString2);
			if ((!(this.isNewGroupScheme))
					&& (((ChatGroupEntry) localObject).getStatus() != 1)) {
				// paramLong2 is reused here to hold the participant list id. Members are added
				// only under the old scheme, only for entries not yet ready, and only when the id
				// is positive.
				paramLong2 = SciIm.imGetPartpLstIdC(paramLong1);
				if (0L < paramLong2)
					addGroupPartpLstMember((ChatGroupEntry) localObject,
							paramLong2, 0, false);
			}

		}

		MessageRetryManager.removeReCreateGroupList(l);
		// Under the new scheme each retry step runs only when its queue holds something. If no
		// group message list is pending at all, the retry manager resends for every created group
		// instead of this one.
		if (this.isNewGroupScheme) {
			if (0 == this.groupMessageLists.size())
				fileTransferManager.resendGroupMessagesForCreated();
			else {
				reSendGroupMessageInList(l, paramLong1);
			}
			if (0 != MessageRetryManager.getGroupMessageMap().size())
				reAddGroupMemberInList(l, paramLong1);
			if (0 != this.pendingSubjects.size())
				reUpdateServerTopic(l, paramLong1);
			if (0 != this.globalGrpIds.size())
				reModifyDispName(l, paramLong1);
			if (0 != this.fileIdsByMessageId.size())
				reTransferGrpRight(l, paramLong1);
			reRemoveGroupMemberInList(l);
		} else {
			reSendGroupMessageInList(l, paramLong1);
			reAddGroupMemberInList(l, paramLong1);
			reRemoveGroupMemberInList(l);
		}

		// A group the user already left is not announced as created. BYE is sent, the row is reset
		// to ready (status 1), and listeners get no created event.
		if (((ChatGroupEntry) localObject).getStatus() == 6) {
			this.logger
					.debug("The user has exited this group, so need to send BYE");
			exitGroupChat(((ChatGroupEntry) localObject).getName(), false,
					false);

			MessageTable.getInstance().markChatGroupStatusAsReady(
					((ChatGroupEntry) localObject).getThreadId());
			((ChatGroupEntry) localObject).setStatus(1);
			return;
		}
		// Any status other than 1 is moved to ready before listeners are told the group exists.
		if (((ChatGroupEntry) localObject).getStatus() != 1) {
			MessageTable.getInstance().markChatGroupStatusAsReady(l);
			((ChatGroupEntry) localObject).setStatus(1);
		}
		for (ChatGroupListener listener : listeners) {

			listener.onChatGroupCreated(((ChatGroupEntry) localObject).getName(),((ChatGroupEntry) localObject).getGlobalGroupId());

		}

		this.logger.debug("onGroupChatCreated: dwGroupId=" + paramLong1
				+ " function end ok");
	}

	@Override
	public void onGroupChatCreatedError(long threadId) {
		boolean needRestore = false;
		this.logger.debug("onGroupChatCreatedError: threadId = " + threadId);
		ChatGroupEntry localObject = MessageTable.getInstance()
				.getChatGroupEntryByThreadId(threadId);
		if (null == localObject) {
			this.logger.debug("onGroupChatCreatedError: threadId = " + threadId
					+ " Entry is null");
			return;
		}
		MessageRetryManager.removeGroupMsgFromList(threadId);
		Object localObject2 = null;
		// needRestore records whether anything was waiting on this group. Only then do listeners
		// get a re-created error, and always before the deleted event.
		if (null != (localObject2 = removeGroupMessageList(threadId)))
			needRestore = true;
		Object localObject3 = null;
		if (null != (localObject3 = MessageRetryManager.getGroupMessageMap()
				.remove(Long.valueOf(threadId))))
			needRestore = true;

		// Outbox messages still marked as sending are failed only after the pending queues are
		// cleared, so no retry picks them up again.
		MessageTable.getInstance().markAllOutboxSendingGroupMessageStatusAsFailed(threadId);
		for (ChatGroupListener listener : listeners) {
			if (needRestore) {
				listener.onChatGroupReCreatedError(localObject.getName(),
						localObject.getGlobalGroupId());
			}
			// Creation errors are always reported as an abnormal end with type 1.
			listener.onChatGroupDeleted(localObject.getName(),
					localObject.getGlobalGroupId(), false, 1);
		}
	}
	
	 /**
	  * Unlike onGroupChatCreatedError, this clears the same queues but tells listeners only about
	  * the re-create failure. The group is not reported deleted.
	  */
	 public void onGroupChatCreatedFailed(ChatGroupEntry entry)
	  {
		if(entry == null){
			this.logger.error("onGroupChatCreatedFailed: entry == null error.");
			return;
		}
		this.logger.debug("onGroupChatCreatedFailed: threadId = " + entry.getThreadId());
	
		MessageRetryManager.removeGroupMsgFromList(entry.getThreadId());
	    removeGroupMessageList(entry.getThreadId());
	    MessageRetryManager.getGroupMessageMap().remove(Long.valueOf(entry.getThreadId()));
	    MessageTable.getInstance().markAllOutboxSendingGroupMessageStatusAsFailed(entry.getThreadId());
	    for (ChatGroupListener listener : listeners) {
			listener.onChatGroupReCreatedError(entry.getName(),entry.getGlobalGroupId());
		}
	  }

	@Override
	public void onGroupChatDeleted(long groupId, long paramLong2, long errCode,
			long notAllowReJoin, String pcGlobalGrpId, String pcConverstationId) {
		this.logger.debug(new StringBuilder()
				.append("onGroupChatDeleted: dwGroupId = ").append(groupId)
				.append(" errCode = ").append(errCode)
				.append(" dwNotAllowReJoin : ").append(notAllowReJoin)
				.toString());
		int type = 1;
		boolean errorFlag = false;
		boolean isNormalEnd = true;
		// First the live session map is checked, then the stored row by global id, then by
		// conversation id, because a session may already be gone from the map.
		Object groupEntry = (ChatGroupEntry) this.chatGroupEntries.get(Long
				.valueOf(groupId));
		if ((null == groupEntry)
				&& (!TextUtils.isEmpty(pcGlobalGrpId)))
			groupEntry = MessageTable.getInstance()
					.getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
		if ((null == groupEntry) && (!TextUtils.isEmpty(pcConverstationId)))
			groupEntry = MessageTable.getInstance()
					.getChatGroupEntryConversationId(pcConverstationId);
		if (null == groupEntry) {
			this.logger.debug("onGroupChatDeleted: dwGroupId=" + groupId
					+ " Entry is null");
			return;
		}
		long threadId = ((ChatGroupEntry) groupEntry).getThreadId();
		// A pending message list means queued sends are lost, so listeners will get a re-created
		// error.
		if (null != removeGroupMessageList(threadId))
			errorFlag = true;
		if (((ChatGroupEntry) groupEntry).getStatus() != 3) {
			String str1 = ((ChatGroupEntry) groupEntry).getGlobalGroupId();
			// With no global group id the group cannot be recovered through the server, so it is
			// marked ended locally right away. Groups with status 3 are left as they are.
			if ((null == str1) || ("".equals(str1))) {
				boolean isActive = this.isActiveGroup(((ChatGroupEntry) groupEntry)
						.getName());
				MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
				MessageTable.getInstance().updateEndedGroup(threadId,
						isActive);
			}
		}
		this.chatGroupEntries.remove(Long.valueOf(groupId));

		this.onGroupChatRemoveSession(String.valueOf(groupId));

		// Codes 25 and 26 end the group for good: the row is marked ended and terminated,
		// listeners get type 2 or 3, and errorFlag is reset so no re-created error is reported
		// even if pending messages existed. Every other code falls through to the rejoin and
		// re-create handling below.
		if ((25L == errCode) || (26L == errCode)) {
			boolean isActive = this.isActiveGroup(((ChatGroupEntry) groupEntry)
					.getName());
			MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
			MessageTable.getInstance().updateTerminatedGroup(threadId,
					isActive);
			errorFlag = false;
			if (25L == errCode)
				type = 2;
			else if (26L == errCode)
				type = 3;
		} else {
			// A rejoin ban only counts when the multi-device option is on; then listeners get type
			// 4 and no re-create is tried. Without that option a banned group is still offered for
			// re-creation.
			if ((1L == notAllowReJoin)
					&& (MessageConfig
							.getBool("CFG_IS_SUPT_MULTI_DEV"))) {
				type = 4;
			} else {
				// A started re-create returns at once. Pending messages, the retry map entry and
				// outbox rows are kept for the new session, and listeners hear nothing until it
				// succeeds or fails.
				if (this.fileTransferManager.reCreateGroup(threadId)) {
					MessageRetryManager.getGroupWaitCreateMap().put(
							Long.valueOf(threadId), (ChatGroupEntry) groupEntry);
					this.logger.debug("onGroupChatDeleted: resend reCreate group = "  + groupId + ", threadId = " + threadId);
					return;
				} else {
					if (null == MessageRetryManager.autoCreateGroupMap) {
						MessageRetryManager.autoCreateGroupMap = new ConcurrentHashMap();
					}

					// Code 23 parks the entry in autoCreateGroupMap. It then goes on to the normal
					// deleted path, unless it also matches 24 or 10.
					if ((23L == errCode) && (null != MessageRetryManager.autoCreateGroupMap)) {
						MessageRetryManager.autoCreateGroupMap.put(Long.valueOf(((ChatGroupEntry) groupEntry).getThreadId()), (ChatGroupEntry) groupEntry);
					}

					// Codes 24 and 10 go through onGroupChatCreatedFailed, which reports only a
					// re-created error and never a deleted event.
					if ((24L == errCode) || (10L == errCode)) {
						onGroupChatCreatedFailed((ChatGroupEntry)groupEntry);
						return;
					}
				}
			}
		}
		// isNormalEnd is false for any code other than 0, 25 or 26. That includes the type 4 path,
		// where the code is not checked.
		if ((errCode != 0L) && (errCode != 25L) && (errCode != 26L))
			isNormalEnd = false;

		MessageTable.getInstance()
				.markAllOutboxSendingGroupMessageStatusAsFailed(threadId);
		for (ChatGroupListener localIterator : listeners) {
			if (errorFlag) {
				localIterator.onChatGroupReCreatedError(
						((ChatGroupEntry) groupEntry).getName(),
						((ChatGroupEntry) groupEntry).getGlobalGroupId());
			}
			localIterator.onChatGroupDeleted(((ChatGroupEntry) groupEntry)
					.getName(), ((ChatGroupEntry) groupEntry)
					.getGlobalGroupId(), isNormalEnd, type);
		}
		this.logger
				.debug(new StringBuilder()
						.append("sa_GroupCreate Failed or Deleted: dwGroupId = ")
						.append(groupId).append(" globalGroupId = ")
						.append(((ChatGroupEntry) groupEntry)
								.getGlobalGroupId()).toString());
		// The retry map entry is dropped last, after listeners were notified.
		MessageRetryManager.getGroupMessageMap().remove(
				Long.valueOf(threadId));
	}

	/**
	 * The numeric group id arrives as its decimal string, so only entries stored under that exact
	 * key are dropped.
	 */
	public void onGroupChatRemoveSession(String groupId) {
		if ((null != this.globalGroupIdToThreadId)
				&& (this.globalGroupIdToThreadId.containsKey(groupId))) {
			this.globalGroupIdToThreadId.remove(groupId);
		}
		if ((null != this.conversationIdToThreadId)
				&& (this.conversationIdToThreadId.containsKey(groupId))) {
			this.conversationIdToThreadId.remove(groupId);
		}
		if ((null != this.chatUriByKey)
				&& (this.chatUriByKey.containsKey(groupId)))
			this.chatUriByKey.remove(groupId);
	}

	@Override
	public void onGroupChatCanceled(long paramLong, String paramString) {
		onGroupChatRemoveSession(String.valueOf(paramLong));

		onGroupChatCanceled(paramString);
	}

	public void onGroupChatCanceled(String paramString) {
		this.logger
				.debug("onGroupChatCanceled  sendBroadcast pcGlobalGrpId:"
						+ paramString);
		GroupConversation localGroupConversation = new GroupConversation();
		localGroupConversation.setGlobalGroupId(paramString);
		localGroupConversation.setTime(System.currentTimeMillis());
		// This is a local broadcast, so only receivers in this process see it. The extra key is
		// spelled "conversion", and receivers must use the same spelling.
		Intent localIntent = new Intent("com.huawei.rcs.message.EVENT_GROUP_CANCELED");
		localIntent.putExtra("conversion", localGroupConversation);
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(
				localIntent);
	}

	@Override
	public void onGroupChatInvited(long groupId, String topic, String pcGlobalGrpId, String chatUri, String conversationId, String contventionId, String replyToContId) {

		this.logger.debug("onGroupChatInvited: groupId = " + groupId
				+ " topic = " + topic + " globalGroupId = " + pcGlobalGrpId
				+ " chatUri = " + chatUri + " conversationId = "
				+ conversationId);
		ChatGroupEntry groupEntry = null;
		if (!(TextUtils.isEmpty(pcGlobalGrpId))) {
			groupEntry = MessageTable.getInstance()
					.getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
			if (null == groupEntry) {
				groupEntry = MessageTable.getInstance()
						.getChatGroupEntryConversationId(conversationId);
			}
			if (null == groupEntry) {
				groupEntry = MessageTable.getInstance()
						.getChatGroupEntryChatUri(chatUri);
			}
			if (null != groupEntry) {
				long threadId = groupEntry.getThreadId();
				String groupName = groupEntry.getName();
				MessageTable.getInstance().saveScGroupId(threadId,
						groupId);
				// Server and local subjects are filled from the invite only when empty, so a
				// subject the user already set is kept.
				if (TextUtils.isEmpty(groupEntry.getServerSubject())) {
					MessageTable.getInstance().updateServerGroupSubject(
							threadId, topic);
				}
				if (TextUtils.isEmpty(groupEntry.getSubject())) {
					MessageTable.getInstance().updateGroupSubject(threadId,
							topic);
				}
				MessageTable.getInstance().saveGroupChatUri(threadId,
						chatUri);
				MessageTable.getInstance().saveGroupContributionId(threadId, contventionId);

				if (!TextUtils.isEmpty(conversationId)) {
					MessageTable.getInstance().saveGroupConversationId(
							threadId, conversationId);
				}
				MessageTable.getInstance().saveGroupReplyToContributionId
				(threadId,
						replyToContId);
				// The scheme SC group id is bound to the existing entry before member and retry
				// handling, since those look the entry up by this id.
				this.chatGroupEntries.put(groupId, groupEntry);
				long[] longArray = { 0L };
				long memberChanges = SciIm.imGetPartpLstIdS(groupId);
				if (0L < memberChanges) {
					updateGroupPartpLstMember(groupEntry, memberChanges, -1, longArray);
				}
				if (!(this.isNewGroupScheme)) {
					reSendGroupMessageInList(threadId, groupId);
					reRemoveGroupMemberInList(threadId);
				}
				this.logger.debug("null != globalEntry onGroupChatInvited:dwGroupId = " + groupId + " groupName=" + groupName);
				for (ChatGroupListener listener : listeners) {
					listener.onChatGroupInvited(groupName, pcGlobalGrpId);
				}
				// Members queued for the next invite are added at most once. The array is cleared
				// whether or not the network allowed the request, so members queued while offline
				// are dropped.
				if ((null != this.groupMembersArray)&& (this.groupMembersArray.length > 0)) {
					this.logger.debug("onGroupChatInvited:groupMembersArray.length="+ this.groupMembersArray.length);
					if (isNetAndImsAvailable()) {
						this.chatGroupOperator.addChatGroupMembers(threadId,
								groupEntry.getScGroupId(),
								this.groupMembersArray);
					}

					this.groupMembersArray = null;
				}
				if (groupEntry.getStatus() != 1) {
					MessageTable.getInstance().markChatGroupStatusAsReady(
							threadId);
					groupEntry.setStatus(1);
				}
				return;
			}
			this.logger.debug("onGroupChatInvited:dwGroupId = " + groupId
					+ " pcGlobalGrpId=" + pcGlobalGrpId);
		}

		// The generated name is the group's name and is what listeners receive below, not the
		// topic.
		String callId = MessageTable.getInstance().generateGroupName();

		int flag = 0;
		// the duplicate chatUri check below stays disabled
		int checkDuplicate = 0;
		long partpLstId = 0L;

		if (isPubGroup(chatUri)) {
			flag = 1;
		}
		if (checkDuplicate != 0 && !(TextUtils.isEmpty(chatUri))
				&& (null != MessageTable
						.getInstance().getChatGroupEntryChatUri(chatUri))) {
			LogApi.i("IM_ChatManager",
					"onGroupChatInvited has found a GroupConversation with the same chatUri");
			return;
		}
		partpLstId = MessageTable.getInstance().addIncomingChatGroupEntry(0L,
				groupId, callId, pcGlobalGrpId, chatUri, topic,
				System.currentTimeMillis(), conversationId,
				contventionId, replyToContId, flag);

		// The value returned by addIncomingChatGroupEntry is used as both arguments, making the
		// new row its own thread id. If that fails, the invite is dropped without notifying
		// listeners.
		if (!(MessageTable.getInstance().resetGroupThreadId(partpLstId,
				partpLstId))) {
			this.logger.debug(" onGroupChatInvited fail to set threadid:"
					+ partpLstId);
			return;
		}
		Object openfire = MessageTable.getInstance()
				.getChatGroupEntryByThreadId(partpLstId);
		if (null == openfire) {
			this.logger.debug("onGroupChatInvited: canot get entry");
			return;
		}
		long localChatGroupEntry1 = SciIm.imGetPartpLstIdS(groupId);
		// The new scheme always tries to load members, even when the list id is 0. The old scheme
		// writes an empty member list instead when the id is not positive or loading fails.
		if (this.isNewGroupScheme) {
			addGroupPartpLstMember((ChatGroupEntry) openfire,
					localChatGroupEntry1, 1, true);
		} else if (0L < localChatGroupEntry1) {
			if (!(addGroupPartpLstMember((ChatGroupEntry) openfire,
					localChatGroupEntry1, 1, true)))
				MessageTable.getInstance().saveGroupMemberList(
						partpLstId, "", false);
		} else {
			MessageTable.getInstance().saveGroupMemberList(partpLstId, "",
					false);
		}
		this.chatGroupEntries.put(groupId, (ChatGroupEntry) openfire);
		if (((ChatGroupEntry) openfire).getStatus() != 1) {
			MessageTable.getInstance().markChatGroupStatusAsReady(partpLstId);
			((ChatGroupEntry) openfire).setStatus(1);
		}
		for (ChatGroupListener listener : listeners) {
			listener.onChatGroupInvited(callId, pcGlobalGrpId);
		}
		LogApi.d("IM_ChatManager","onGroupChatInvited:end");
	}


	@Override
	public void onGroupChatUpdate(long paramLong1, long paramLong2,
			long paramLong3, int paramInt) {
		this.logger.debug("onGroupChatUpdate: dwGroupId = " + paramLong1
				+ " dwPartpLstIdS = " + paramLong3);
		Object localObject2 = null;
		localObject2 = (ChatGroupEntry) this.chatGroupEntries.get(Long
				.valueOf(paramLong1));
		if (null == localObject2) {
			this.logger.debug("onGroupChatUpdate: dwGroupId=" + paramLong1
					+ " Entry is null");
			return;
		}
		// One-element out-parameter. updateGroupPartpLstMember fills it, and listeners receive
		// element 0.
		long[] localObject1 = { 0L };
		// Only a positive participant list id leads to a member refresh. Zero or negative ids are
		// ignored silently.
		if (0L < paramLong3) {
			String str1 = ((ChatGroupEntry) localObject2).getName();
			if (updateGroupPartpLstMember((ChatGroupEntry) localObject2, paramLong3, paramInt,
					localObject1)) {

				this.logger.debug("onGroupChatUpdate: groupName = " + str1);
				if (((ChatGroupEntry) localObject2).getIsSavedToContact() == 1) {
					Messaging.getInstance()
							.broadCastMessageGroupConversationContactChangedEvent();
				}
				for (ChatGroupListener localIterator : listeners) {

					localIterator.onChatGroupMemberUpdate(str1, ((long[]) localObject1)[0]);

				}
			}
		}
	}

	@Override
	public void onGroupChatSubjectChange(long paramLong, String paramString) {
		Object localObject1 = null;
		ChatGroupEntry localChatGroupEntry = (ChatGroupEntry) this.chatGroupEntries
				.get(Long.valueOf(paramLong));
		if (null == localChatGroupEntry) {
			this.logger.debug("onGroupChatUpdate: dwGroupId=" + paramLong
					+ " Entry is null");
			return;
		}
		this.logger.debug("onGroupChatSubjectChange: dwGroupId = " + paramLong
				+ ", groupName = " + localChatGroupEntry.getName()
				+ ", new pcSubject = " + paramString
				+ ", old Subject in db = "
				+ localChatGroupEntry.getServerSubject());
		// TextUtils.equals is null-safe. A null old subject and a null new subject count as equal,
		// so nothing is written.
		if (!TextUtils.equals(localChatGroupEntry.getServerSubject(), paramString)) {
			this.logger
					.debug("onGroupChatUpdate the old subject not null and not equals new subject");
			String str1 = localChatGroupEntry.getName();
			MessageTable.getInstance().updateServerGroupSubject(
					localChatGroupEntry.getThreadId(), paramString);
			localChatGroupEntry.setServerSubject(paramString);
			if (localChatGroupEntry.getIsSavedToContact() == 1) {
				Messaging.getInstance()
						.broadCastMessageGroupConversationContactChangedEvent();
			}
			for (ChatGroupListener localIterator : listeners) {

				localIterator.onChatGroupSubjectChange(str1, paramString);
			}
			// The notice is credited to the stored chairman, not to whoever changed the subject.
			MessageTable.getInstance().addSubjectChangeNotice(
					localChatGroupEntry.getThreadId(),
					localChatGroupEntry.getChairMan(), paramString);
		}
		this.logger
				.debug("onGroupChatUpdate the old subject is null or equals new subject");
	}

	@Override
	public void onGroupSubjectModifyStat(long paramLong, boolean paramBoolean) {
		this.logger.debug("onGroupSubjectModifyStat: dwGroupId = "
				+ paramLong + " ModifyResult = " + paramBoolean);
		Object localObject = null;
		ChatGroupEntry localChatGroupEntry = (ChatGroupEntry) this.chatGroupEntries
				.get(Long.valueOf(paramLong));
		if (null == localChatGroupEntry) {
			this.logger.debug("onGroupSubjectModifyStat: dwGroupId="
					+ paramLong + " Entry is null");
			return;
		}
		String groupName = localChatGroupEntry.getName();
		this.logger.debug("onGroupSubjectModifyStat: groupName = " + groupName);
		for (ChatGroupListener localIterator : listeners) {

			localIterator.onChatGroupSubjectModifyStat(groupName, paramBoolean);
		}
	}

	@Override
	public void onGroupChatPartpAddOk(long paramLong1, long paramLong2,
			long paramLong3) {
		this.logger.debug("onGroupChatPartpAddOk: dwGroupId = " + paramLong1
				+ " dwPartpLstId = " + paramLong3);
		Object localObject = null;
		ChatGroupEntry localChatGroupEntry = (ChatGroupEntry) this.chatGroupEntries
				.get(Long.valueOf(paramLong1));
		if (null == localChatGroupEntry) {
			this.logger.debug("onGroupChatPartpAddOk: dwGroupId="
					+ paramLong1 + " Entry is null");
			return;
		}
		String groupName = localChatGroupEntry.getName();
		this.logger.debug("onGroupChatPartpAddOk: groupName = " + groupName);
		Iterator<ChatGroupListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			iterator.next();
		}
	}

	@Override
	public void onGroupChatPartpAddFailed(long paramLong1, long paramLong2,
			String paramString, long paramLong3) {
		this.logger.debug("onGroupChatPartpAddFailed: dwGroupId = "
				+ paramLong1 + " pcUri = " + paramString + " dwStatCode = "
				+ paramLong3);
		Object localObject = null;
		ChatGroupEntry localChatGroupEntry = (ChatGroupEntry) this.chatGroupEntries
				.get(Long.valueOf(paramLong1));
		if (null == localChatGroupEntry) {
			this.logger
					.debug("onGroupChatPartpAddFailed: dwGroupId=" + paramLong1
							+ " Entry is null");
			return;
		}
		String groupName = localChatGroupEntry.getName();
		this.logger.debug("onGroupChatPartpAddOk: groupName = " + groupName);
		for (ChatGroupListener localIterator : listeners) {

			localIterator.onChatGroupMemberAdded(groupName, paramString, false);
		}
	}

	@Override
	public void onGroupChatPartpRemoveOk(long paramLong1, long paramLong2,
			long paramLong3) {
		this.logger.debug("onGroupChatPartpRemoveOk: dwGroupId = "
				+ paramLong1 + " dwPartpLstId = " + paramLong3);
		Object localObject = null;
		ChatGroupEntry localChatGroupEntry = (ChatGroupEntry) this.chatGroupEntries
				.get(Long.valueOf(paramLong1));
		if (null == localChatGroupEntry) {
			this.logger.debug("onGroupChatPartpRemoveOk: dwGroupId="
					+ paramLong1 + " Entry is null");
			return;
		}
		String groupName = localChatGroupEntry.getName();
		this.logger.debug("onGroupChatPartpRemoveOk: groupName = "
				+ groupName);
		Iterator<ChatGroupListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			iterator.next();
		}
	}

	@Override
	public void onGroupChatPartpRemoveFailed(long paramLong1, long paramLong2,
			String paramString, long paramLong3) {
		this.logger.debug("onGroupChatPartpRemoveFailed: dwGroupId = "
				+ paramLong1 + " pcUri = " + paramString + " dwStatCode = "
				+ paramLong3);
		Object localObject = null;
		ChatGroupEntry localChatGroupEntry = (ChatGroupEntry) this.chatGroupEntries
				.get(Long.valueOf(paramLong1));
		if (null == localChatGroupEntry) {
			this.logger.debug("onGroupChatPartpRemoveFailed: dwGroupId="
					+ paramLong1 + " Entry is null");
			return;
		}
		String groupName = localChatGroupEntry.getName();
		this.logger.debug("onGroupChatPartpRemoveFailed: groupName = "
				+ groupName);
		for (ChatGroupListener localIterator : listeners) {

			localIterator.onChatGroupMemberDeleted(groupName, paramString,
					false);
		}
	}

	@Override
	public void onGroupChatPartpEnter(long paramLong1, long paramLong2,
			String paramString1, String paramString2) {
		this.logger.debug("onGroupChatPartpEnter: dwGroupId = " + paramLong1);
	}

	@Override
	public void onGroupChatPartpLeave(long paramLong1, long paramLong2,
			String paramString1, String paramString2) {
		this.logger.debug("onGroupChatPartpLeave: dwGroupId = " + paramLong1);
	}

	@Override
	public void onGroupChatSendMsgOk(long paramLong) {
		ChatMessageEntry localChatMessageEntry = GroupMessageTable
				.getGroupMessageByMsgId(this.context, paramLong);
		// The resend list is touched only when the message row exists and the retry manager was
		// created. The status update and broadcast below run either way.
		if ((localChatMessageEntry != null)
				&& (fileTransferManager != null))
			MessageRetryManager.removeFromResendList(localChatMessageEntry
					.getGlobalMsgId());

		MessageTable.getInstance().markGroupMessageStatus(paramLong, 1);
	
		broadcastMessageStatusChange(paramLong, 2);
	
		MessageEntry localMessageEntry = MessageTable.getInstance()
				.getMessageByMessageId(paramLong, 2);
		MessagingApi.ananlysis(localMessageEntry);
	}
}
