package com.huawei.rcs.message;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import java.util.HashMap;
import java.util.List;

public class ChatManager implements ImListener {

	private Logger logger = Logger.getLogger("IM_ChatManager");

	// chat group maps
	HashMap<Long, ChatGroupEntry> chatGroupEntries = new HashMap<Long, ChatGroupEntry>();
	HashMap<Long, TransferRecordList> groupMessageLists = new HashMap<Long, TransferRecordList>();
	HashMap<Long, MessageBatch> groupMemberLists = new HashMap<Long, MessageBatch>();

	private SciMessageManager chatGroupOperator = null;

	private String activeGroupName = null;
	private boolean enabled = true;
	/**
	 * Static, so one instance is shared by every ChatManager.
	 */
	private static MessageRetryManager fileTransferManager = null;
	private boolean isNewGroupScheme = true;

	private String confFactoryUri = "./IM/RCS/CONF-FCTY-URI";
	private String asUriDir = "./IM/RCS/AS_URI";

	protected static final HashMap<String, String> paramMap = new HashMap<String, String>();

	/**
	 * @param msgId
	 *            message's id
	 * @param smsType
	 *            value is im or ipsms type
	 * @param strGlobalMsgId
	 * @param serviceKind
	 *            value of serviceKind
	 * @notes resend text message
	 */
	private void resendTextMessage2(String strDestAddr, String strContent,
			long msgId, String smsType, String strGlobalMsgId, int serviceKind) {
		int currentNumber = 0;
		int totalNumber = 0;
		int threadId = 0;
		String conversationId = "";
		String contributionId = null;
		String replyToContributionId = null;
		String replyTo = null;
		int storedServiceKind = 0;
		int mode = getSendMode(smsType);
		int refNuber = 0;

		// A serviceKind argument of 8 overrides whatever mode smsType gave; the stored
		// service_kind read below is what is sent but never changes the mode.
		if (8 == serviceKind) {
			mode = 8;
		}

		Cursor cursor = MessageExtTable
				.queryByMsgId(MessageTable.resolver, msgId);
		try {
			// Only the first row is read. Segment fields are read only for "rcs.ipsms"; other
			// types send 0 for currentNumber, totalNumber and RefNumber. If the cursor is null or
			// empty, or a read throws, every field keeps its default and the resend still goes
			// ahead.
			if (cursor != null && cursor.moveToNext()) {
				if (smsType.equals("rcs.ipsms")) {
					currentNumber = cursor.getInt(cursor
							.getColumnIndex("currentNumber"));
					totalNumber = cursor.getInt(cursor
							.getColumnIndex("totalNumber"));
					refNuber = cursor.getInt(cursor.getColumnIndex("RefNumber"));
				}
				threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
				contributionId = cursor.getString(cursor
						.getColumnIndex("contribution_id"));
				replyToContributionId = cursor.getString(cursor
						.getColumnIndex("reply_to_contribution_id"));
				replyTo = cursor.getString(cursor.getColumnIndex("reply_to"));
				storedServiceKind = cursor
						.getInt(cursor.getColumnIndex("service_kind"));
			}
		} catch (Exception e) {
			LogApi.e("IM_ChatManager", "resendTextMessage get currentNumber error", new Object[]{e});
		} finally {
			// Closing in finally releases the cursor even when a column read throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		conversationId = MessageTable.getInstance()
				.getChatConversationIdByThreadId(threadId);

		LogApi.d("IM_ChatManager",
				"resendTextMessage msgId:" + msgId + " , sendMode:" + mode
						+ " , threadId:" + threadId + " , contributionId:"
						+ contributionId + " , replyToContributionId:"
						+ replyToContributionId + " , replyTo:" + replyTo
						+ " , conversationId:" + conversationId
						+ " , serviceKind:" + storedServiceKind);
		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendTextMessage(msgId, strDestAddr, strContent,
					strGlobalMsgId, mode, currentNumber, totalNumber, refNuber,
					conversationId, contributionId, replyToContributionId,
					replyTo, storedServiceKind);
		}
	}

	/**
	 * @param smsType
	 *            value is im or ipsms type
	 * @return mode value of sendMode
	 * @notes get sendMode by value of smsType
	 */
	private int getSendMode(String smsType) {
		// Unknown or null smsType falls through to 0, the same mode as "rcs.im" and
		// "rcs.im.offline_store".
		int mode = 0;

		if ("rcs.ipsms".equals(smsType)) {
			mode = 2;
		} else if ("rcs.im".equals(smsType)) {
			mode = 0;
		} else if ("rcs.im.force_sms".equals(smsType)) {
			mode = 5;
		} else if ("rcs.im.offline_sms".equals(smsType)) {
			mode = 6;
		} else if ("rcs.im.offline_store".equals(smsType)) {
			mode = 0;
		}
		LogApi.d("IM_ChatManager", "getSendMode smsType:" + smsType
				+ ",sendMode:" + mode);
		return mode;
	}

	/**
	 * send location
	 * 
	 * @param strDestAddr
	 * @param strContent
	 * @param intent
	 * @return
	 */
	public long sendLocation(String strDestAddr, String strContent, Intent intent) {
		String contributionId = null;
		String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
		// msgId first holds the thread id from getOrCreateThreadId and is used that way to look up
		// or create the conversation; addOutgoingLocationMessage below then overwrites it with the
		// new message id, which is what gets sent and returned.
		long msgId = MessageTable.getInstance().getOrCreateThreadId(
				strDestAddr);
		int serviceKind = 0;

		if (null != intent) {
			serviceKind = intent.getIntExtra("serviceKind", 0);
		}

		String conversationId = MessageTable.getInstance()
				.getChatConversationIdByThreadId(msgId);

		if (TextUtils.isEmpty(conversationId)) {
			String chatGroupId = SciIm.imGenerateGlobalGrpId();
			// add single chat conversation
			MessageTable.getInstance()
					.addSingleChatConversation(msgId, chatGroupId, strDestAddr,
							null, System.currentTimeMillis(), 0, null, null);
			contributionId = SciIm.imGenerateGlobalGrpId();
		}

		// add outgoing message
		msgId = MessageTable.getInstance().addOutgoingLocationMessage(msgId,
				strDestAddr, "[Location] " + strContent, strGlobalMsgId,
				contributionId, null, null, serviceKind);
		String strOriginContent = strContent;
		String[] pStrContentArray;
		if (!enabled) {
			// With enabled false, only the part before "&subTitle=" goes through reverseLocation,
			// e.g. "a&subTitle=b" gives reverseLocation("a"); if that part is empty, as in
			// "&subTitle=b", the whole string is used instead.
			pStrContentArray = strContent.split("&subTitle=");
			if (!TextUtils.isEmpty(pStrContentArray[0])) {
				strContent = MessageUtil.reverseLocation(pStrContentArray[0]);
			} else {
				strContent = MessageUtil.reverseLocation(strContent);
			}
		}
		logger.debug("sendLocation msgid =" + msgId + " strGlobalMsgId = "
				+ strGlobalMsgId);
		if (fileTransferManager != null) {
			// The global id goes on the resend list before the send attempt, so it is tracked even
			// when network or IMS is unavailable and nothing is sent here.
			fileTransferManager.addToResendList(strGlobalMsgId, 3, 1);
		}
		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendLocation(msgId, strDestAddr, strContent,
					strGlobalMsgId, serviceKind);
		}

		return msgId;
	}

	/**
	 * reSend location
	 * 
	 * @param strDestAddr
	 * @param strContent
	 * @param msgId
	 * @param serviceKind
	 * @return
	 */
	public long reSendLocation(String strDestAddr, String strContent,
			long msgId, int serviceKind) {
		/* mark the message as sending again */
		MessageTable.markOutgoingTextMessageStatusAsSending(msgId);
		/* also refresh the message time */
		MessageTable.getInstance().updateSmsDate(msgId,
				System.currentTimeMillis());

		String strContent2 = strContent;
		String pStrContentArray[];
		// Status and date are written before the broadcast, so the stored row already shows the
		// new state when it goes out.
		broadcastMessageStatusChange(msgId, 1);
		String strGlobalMsgId = MessageTable.getInstance().queryGlobalMsgId(
				msgId);
		// Reuses the stored global id so the resend carries the same id as the first send; a new
		// one is generated only when none is stored.
		if (TextUtils.isEmpty(strGlobalMsgId)) {
			strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
		}
		// Unlike sendLocation, strContent keeps the caller's text and only strContent2 holds the
		// rewritten location.
		if (!enabled) {
			pStrContentArray = strContent.split("&subTitle=");
			if (!TextUtils.isEmpty(pStrContentArray[0])) {
				strContent2 = MessageUtil.reverseLocation(pStrContentArray[0]);
			} else {
				strContent2 = MessageUtil.reverseLocation(strContent2);
			}
		}

		if (fileTransferManager != null) {
			fileTransferManager.addToResendList(strGlobalMsgId, 3, 1);
		}
		/* send */
		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendLocation(msgId, strDestAddr, strContent2,
					strGlobalMsgId, serviceKind);
		}
		return msgId;
	}

	/**
	 * @param groupMembers
	 *            aggregate members
	 * @return MassConversation
	 * @notes aggregate chat
	 */
	protected MassConversation initiateMassChat(List<String> groupMembers) {
		String groupName = MessageTable.getInstance().generateMassName();
		long lastMessageTime = System.currentTimeMillis();
		String globalGrpId = SciIm.imGenerateGlobalGrpId();
		String contributionGrpId = SciIm.imGenerateGlobalGrpId();
		/* setup mass chat metadata */
		long chatGroupId = MessageTable.getInstance().addChatMassEntry(0L,
				lastMessageTime, globalGrpId, contributionGrpId, null,
				groupName);
		long threadId = chatGroupId;
		// The thread id is set equal to the new entry id; if that update fails, null is returned
		// before any member is added.
		if (!MessageTable.getInstance()
				.updateChatThreadId(chatGroupId, threadId)) {
			logger.debug(" initiateMassChat fail to set threadid:" + threadId);
			return null;
		}
		for (String member : groupMembers) {
			MessageTable.getInstance().addMassChatMember(threadId, member, 0);
		}

		MassConversation massConversation = new MassConversation(groupMembers,
				null, threadId, groupName);
		logger.debug("initiateMassChat threadid:" + threadId);
		return massConversation;
	}

	/**
	 * send display status
	 * 
	 * @param strPhoneNumber
	 * @param lMessageId
	 * @param isNeedSend
	 */
	protected void sendDisplayIndicator(String strPhoneNumber, long lMessageId,
			boolean isNeedSend) {
		// Offline, nothing is marked read in either table, so the message stays unread until a
		// later call succeeds.
		if (!isNetAndImsAvailable()) {
			return;
		}
		MessageTable.getInstance().markIncomingTextMessageAsRead(lMessageId);
		boolean suc = MessageTable.getInstance().markSmsExtMessageAsRead(
				lMessageId);
		logger.debug("sendDisplayIndicator id = " + lMessageId
				+ ", read=YES, result=" + suc + ",isNeedSend:" + isNeedSend);

		// Read marks are already stored; the display report also needs the global setting and
		// isNeedSend. A message with no global id gets no report.
		if (!MessagingApi.getAllowSendDisplayStatus() || !isNeedSend) {
			return;
		}
		String strGlobalMsgId = MessageTable.getInstance().queryGlobalMsgId(
				lMessageId);
		String globalDateTime;
		String instanceId;
		if (!TextUtils.isEmpty(strGlobalMsgId)) {
			globalDateTime = MessageTable.queryGlobalDateTime(lMessageId);
			instanceId = MessageTable.queryInstaneId(lMessageId);
			Message groupMessage = MessageTable
					.queryGroupMessageExtParambyMsgId(lMessageId);
			long convId = MessageTable
					.getConversationIdByAddress(strPhoneNumber);
			String strConvId = MessageTable.getInstance()
					.getChatConversationIdByThreadId(convId);
			String strContributionId = groupMessage.getContributionId();
			logger.debug("sendDisplayIndicator contributionId = "
					+ strContributionId);
			if (TextUtils.isEmpty(strContributionId)) {
				// A fresh contribution id is made for this report only and is not stored.
				strContributionId = SciIm.imGenerateGlobalGrpId();
			}
			logger.debug("sendDisplayIndicator globalMsgId=" + strGlobalMsgId
					+ ", globalDateTime = " + globalDateTime + "convId = "
					+ strConvId + " contributionId = " + strContributionId
					+ " instanceId = " + instanceId);
			chatGroupOperator.sendDisplayIndicator(lMessageId, strPhoneNumber,
					strGlobalMsgId, globalDateTime, instanceId, strConvId,
					strContributionId);
		}
	}

	/**
	 * @param threadId
	 *            Message thread id
	 * @param relationlist
	 *            Aggregate relation list
	 * @param strContent
	 * @param intent
	 *            Intent
	 * @return lMsgId Aggregates new message ID returned to send action
	 * @notes Send the aggregate message
	 */
	protected long sendMassTextMsg(long threadId, List<String> relationlist,
			String strContent, Intent intent) {
		long lMsgId = -1;
		String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
		String strInviter = SciCfg.getDmParam(asUriDir);
		int serviceKind = 0;
		long messageId = -1;
		if (null != intent) {
			serviceKind = intent.getIntExtra("serviceKind", 0);
			messageId = intent.getLongExtra("messageId", -1);
		}
		if (strInviter == null || strInviter.equals("")) {
			// Falls back to a fixed inviter URI when the DM parameter is null or empty.
			strInviter = "sip:msg.psi.carrier.example";
		}

		ChatGroupEntry groupEntry = MessageTable.getInstance()
				.getChatGroupEntryByThreadId(threadId);
		if (null == groupEntry) {
			// A missing group entry returns 0, while a disabled database returns -1 and still
			// sends with lMsgId -1.
			return 0;
		}
		String conversationId = groupEntry.getConversationId();
		LogApi.d("IM_ChatManager", "sendMassTextMsg conversationId: "
				+ conversationId);
		if (TextUtils.isEmpty(conversationId)) {
			// A generated conversation id is used for this send only and is not written back to
			// the group entry.
			conversationId = SciIm.imGenerateGlobalGrpId();
		}
		String contributionId = SciIm.imGenerateGlobalGrpId();
		if (Messaging.getSupDb()) {
			lMsgId = MessageTable.getInstance().addTextMassMessage(threadId,
					strContent, strGlobalMsgId, 0, contributionId, null,
					null, messageId, serviceKind);
		}

		if (fileTransferManager != null) {
			fileTransferManager.addToResendList(strGlobalMsgId, 1, 3);
		}
		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendMassTextMessage(lMsgId, strInviter,
					relationlist, strContent, strGlobalMsgId, conversationId,
					contributionId, null, null, serviceKind);
		}

		return lMsgId;
	}

	/**
	 * @param threadId
	 *            The message designated to where the thread id
	 * @param msgId
	 *            Message id
	 * @param strGlobalMsgId
	 *            Message globe id
	 * @param ownerRelationlist
	 *            Aggregates to where the user list
	 * @param strContent
	 *            Message Text
	 * @return msgId Message id
	 * @notes Resend Aggregate Message
	 */
	protected long resendMassTextMsg(long threadId, long msgId,
			String strGlobalMsgId, List<String> ownerRelationlist,
			String strContent) {
		String strInviter = SciCfg.getDmParam(asUriDir);
		long lOldTime;
		if (strInviter == null || strInviter.equals("")) {
			strInviter = "sip:msg.psi.carrier.example";
		}

		MessageTable.getInstance().markGroupMessageStatus(msgId, 0);
		lOldTime = System.currentTimeMillis();
		MessageTable.getInstance().markGroupMessageDataTime(msgId, lOldTime);
		broadcastMessageStatusChange(msgId, 3);
		int serviceKind = 0;
		if (fileTransferManager != null) {
			fileTransferManager.addToResendList(strGlobalMsgId, 1, 3);
		}

		// The service kind comes from the stored message, not from the caller.
		serviceKind = MessageTable.getInstance().getGroupServiceKind(msgId);
		logger.debug(" resendMassTextMessage get serviceKind:" + serviceKind);

		if (isNetAndImsAvailable()) {
			// The resend passes null conversation and contribution ids, unlike the first send.
			chatGroupOperator.sendMassTextMessage(msgId, strInviter,
					ownerRelationlist, strContent, strGlobalMsgId, null, null,
					null, null, serviceKind);
		}

		return msgId;
	}

	/**
	 * @param address
	 *            Send point-to-point chat status
	 * @notes Private chat state
	 */
	public void sendComposingStatus(String address) {
		chatGroupOperator.sendComposingStatus(address);

	}

	/**
	 * @param strGroupName
	 *            Name of the group
	 * @notes Sent group chat status
	 */
	public void sendGroupComposingStatus(String strGroupName) {
		ChatGroupEntry groupEntry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(strGroupName);
		if (null == groupEntry) {
			logger.debug(" sendGroupComposingStatus fail to  groupName:"
					+ strGroupName);
			return;
		}

		if (isNetAndImsAvailable()) {
			chatGroupOperator.sendGroupComposingStatus(groupEntry
					.getGlobalGroupId());
		}
	}

	public String initiateGroupChat(String subject,
			List<ChatMemberEntry> groupMembers) {
		String strGroupName = MessageTable.getInstance().generateGroupName();

		long lLastMsgTime = System.currentTimeMillis();

		String globalGrpId = SciIm.imGenerateGlobalGrpId();
		String contributionGrpId = SciIm.imGenerateGlobalGrpId();
		/* setup group chat metadata */
		long lChatGroupId = MessageTable.getInstance()
				.addOutgoingChatGroupEntry(0L, strGroupName, subject,
						lLastMsgTime, globalGrpId, contributionGrpId, null,
						0, null, null);
		long threadId = lChatGroupId;
		// Same rule as mass chat: thread id equals the entry id, and on failure null is returned
		// before members are stored.
		if (!MessageTable.getInstance()
				.resetGroupThreadId(lChatGroupId, threadId)) {
			logger.debug(" initiateGroupChat fail to set threadid:" + threadId);
			return null;
		}
		String memberList = "";
		String[] relationlist = new String[groupMembers.size()];
		int i = 0;
		// memberList is the comma-joined URI list, e.g. "a,b,c"; relationlist holds the same URIs
		// in order.
		for (ChatMemberEntry member : groupMembers) {
			if (i == 0) {
				memberList = member.getRcsUri();
			} else {
				memberList += "," + member.getRcsUri();
			}
			relationlist[i++] = member.getRcsUri();
			if (isNewGroupScheme) {
				MessageTable.getInstance().addGroupChatMember(threadId, null,
						member.getRcsUri(), 0, 0);
			}
		}

		String globalChatUri = null;
		long conversationId = 0;
		if (isNewGroupScheme) {
			// In the new scheme the contribution id also serves as the global chat URI.
			globalChatUri = contributionGrpId;
			MessageTable.getInstance().saveGroupGlobalGroupId(threadId,
					globalChatUri, null);
			MessageTable.getInstance().markChatGroupStatusAsReady(threadId);
			MessageTable.getInstance().addClearMarkTextGroupMessage(threadId,
					System.currentTimeMillis());
			if (isNetAndImsAvailable()) {
				chatGroupOperator.reCreateGroup(threadId, subject,
						globalChatUri, null, relationlist, globalGrpId,
						contributionGrpId, conversationId);
			}
			ChatGroupEntry groupEntry = MessageTable.getInstance()
					.getChatGroupEntryByThreadId(threadId);
			if (conversationId > 0) {
				MessageTable.getInstance().saveScGroupId(threadId,
						conversationId);
			}

			// The group is queued for re-creation whether or not the network call above was made.
			if (null != groupEntry) {
				MessageTable.getInstance().updateChatGroupChairMan(
						groupEntry.getThreadId(), groupEntry.getOwnerAddr());
				fileTransferManager.addToReCreateGroupList(Long
						.valueOf(threadId), groupEntry);
			}
		} else {
			/* emulate invite text message */
			MessageTable.getInstance().addMemberInviteTextGroupMessage(threadId,
					memberList);
			if (isNetAndImsAvailable()) {
				chatGroupOperator.createGroup(threadId, subject, relationlist);
			}
			ChatGroupEntry groupEntry = MessageTable.getInstance()
					.getChatGroupEntryByThreadId(threadId);
			if (null != groupEntry) {
				fileTransferManager.addToReCreateGroupList(Long
						.valueOf(threadId), groupEntry);
			}
		}
		logger.debug("initiateGroupChat groupname" + strGroupName
				+ " threadid:" + threadId + " member = " + memberList
				+ " globalGrpId = " + globalChatUri + " scGroupId ="
				+ conversationId);
		return strGroupName;
	}

	public String retrieveGroupChat(String strGroupName) {
		ChatGroupEntry groupEntry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(strGroupName);
		if (groupEntry == null) {
			return null;
		}

		// Null is returned for a missing entry, status 3 or 6, or an empty global id.
		if (3 == groupEntry.getStatus() || 6 == groupEntry.getStatus()) {
			return null;
		}

		String strGlobalChatUri = groupEntry.getGlobalGroupId();
		if (null == strGlobalChatUri || "".equals(strGlobalChatUri)) {
			return null;
		}

		long scGroupId = groupEntry.getScGroupId();
		// chatGroupEntries is keyed by scGroupId, so the long is boxed to a Long for the lookup.
		ChatGroupEntry entry = chatGroupEntries.get(scGroupId);
		// An entry in chatGroupEntries under the same scGroupId and thread id is a live session,
		// so the name is returned without re-creating.
		if (null != entry && entry.getThreadId() == groupEntry.getThreadId()) {
			return strGroupName;
		}

		return retrieveGroupChatByEntry(groupEntry, null);
	}

	/* resend or reconnect older group chat */
	private String retrieveGroupChatByEntry(ChatGroupEntry groupEntry,
			String[] existMember) {
		if (null == groupEntry) {
			return null;
		}

		String groupName = groupEntry.getName();
		String subject = null;
		long threadId = groupEntry.getThreadId();
		subject = MessageTable.getInstance().getServerSubjectByThreadId(
				threadId);
		// A non-null server subject from the thread lookup selects the entry's server subject;
		// otherwise the local subject is used.
		if (null == subject) {
			subject = groupEntry.getSubject();
		} else {
			subject = groupEntry.getServerSubject();
		}
		String strChatUri = groupEntry.getChatUri();
		String strGlobalChatUri = groupEntry.getGlobalGroupId();
		String contributionId = groupEntry.getContributionId();
		String conversationId = groupEntry.getConversationId();
		long conversationID = 0;
		// Only the old scheme needs a chat URI to rejoin.
		if (!isNewGroupScheme && TextUtils.isEmpty(strChatUri)) {
			/*
			 * No chat URI to rejoin: mark the group's sending messages as
			 * failed and drop its pending message list.
			 */
			MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(
					threadId);
			removeGroupMessageList(threadId);
			logger.debug("retrieveGroupChat failed groupname:" + groupName
					+ " no chatUri:" + strChatUri);
			return null;
		}
		logger.debug("retrieveGroupChat conversationId:" + conversationId
				+ " contributionId:" + contributionId);
		List<ChatMemberEntry> memberList = MessageTable.getInstance()
				.getGroupMemberListByThreadId(threadId, 0);
		// No members with state 0 are stored, so re-creation uses the caller's existMember, which
		// retrieveGroupChat passes as null. The group is queued and its name returned even when
		// offline.
		if (1 > memberList.size()) {
			if (isNetAndImsAvailable()) {
				boolean defaultUri = isDefaultGroupChatUri(groupEntry.getChatUri());
				// The plain re-create is used when rejoin with recipient list is configured or the
				// chat URI is empty or the factory default; otherwise reCreateGroupX.
				if (getGroupRejoinWithRecipientList() || defaultUri) {
					chatGroupOperator.reCreateGroup(threadId, subject,
							strGlobalChatUri, strChatUri, existMember,
							conversationId, contributionId, conversationID);
				} else {
					chatGroupOperator.reCreateGroupX(threadId, subject,
							strGlobalChatUri, strChatUri, existMember,
							conversationId, contributionId, conversationID);
				}
			}
			if (conversationID > 0) {
				MessageTable.getInstance().saveScGroupId(threadId,
						conversationID);
			}
			logger.debug("retrieveGroupChat groupname:" + groupName
					+ " threadid:" + threadId + " scGroupId:" + conversationID
					+ " no member");
			fileTransferManager.addToReCreateGroupList(Long.valueOf(threadId),
					groupEntry);
			/* return group name of the caller */
			return groupName;
		}
		int i = 0;
		String strMember = "";
		String[] memberArray = new String[memberList.size()];
		for (ChatMemberEntry member : memberList) {
			if (i == 0) {
				strMember = member.getRcsUri();
			} else {
				strMember += "," + member.getRcsUri();
			}
			memberArray[i++] = member.getRcsUri();
			logger.debug("retrieveGroupChat member.getRcsUri():"
					+ member.getRcsUri());
		}

		logger.debug("retrieveGroupChat index:" + i + " globalGroupId = "
				+ strGlobalChatUri + " chatUri = " + strChatUri);
		logger.debug("sa_createGroup: pcGlobalGrpId = " + strGlobalChatUri
				+ " serverSubject = " + subject + " pcChatUri = " + strChatUri
				+ " thread_id = " + threadId + " member:" + strMember);
		if (isNetAndImsAvailable()) {
			logger.debug("retrieveGroupChat conversationId:" + conversationId
					+ " contId:" + contributionId);
			boolean defaultUri = isDefaultGroupChatUri(groupEntry.getChatUri());
			if (getGroupRejoinWithRecipientList() || defaultUri) {
				chatGroupOperator.reCreateGroup(threadId, subject,
						strGlobalChatUri, strChatUri, memberArray,
						conversationId, contributionId, conversationID);
			} else {
				chatGroupOperator.reCreateGroupX(threadId, subject,
						strGlobalChatUri, strChatUri, memberArray,
						conversationId, contributionId, conversationID);
			}

			if (conversationID > 0) {
				MessageTable.getInstance().saveScGroupId(threadId,
						conversationID);
			}
		}
		fileTransferManager.addToReCreateGroupList(Long.valueOf(threadId),
				groupEntry);
		logger.debug("retrieveGroupChat groupname:" + groupName + " threadid:"
				+ threadId + " member:" + strMember + " scGroupId:"
				+ conversationID);
		/* return group name of the caller */
		return groupName;
	}

	/**
	 * An empty chat URI counts as the default; otherwise the match ignores case, and a null DM
	 * value never matches a non-empty URI.
	 */
	private boolean isDefaultGroupChatUri(String chatUri) {
		boolean bDefaultUri = false;
		String defaultUri = SciCfg.getDmParam(confFactoryUri);
		if (TextUtils.isEmpty(chatUri)) {
			bDefaultUri = true;
		} else {
			bDefaultUri = chatUri.equalsIgnoreCase(defaultUri);
		}

		logger.debug("isDefaultGroupChatUri defaultUri:" + defaultUri
				+ " chatUri = " + chatUri + " bDefaultUri:" + bDefaultUri);
		return bDefaultUri;
	}

	public void registerActiveGroup(String groupName) {
		activeGroupName = groupName;
	}

	public void removeActiveGroup(String groupName) {
		activeGroupName = null;
	}

	/**
	 * Only one group is active at a time; with none registered, no name matches.
	 */
	private boolean isActiveGroup(String groupName) {
		boolean active = false;
		if (null != activeGroupName) {
			active = activeGroupName.equals(groupName);
		}
		return active;
	}

	/**
	 * @param groupEntry
	 *            Group chat to deal with the situation
	 * @return nRet
	 * @notes Return to the group of specified business state
	 */
	public int getGroupChatStateByGroupEntry(ChatGroupEntry groupEntry) {
		// A null entry gives 0. Statuses 0 to 2 map to 1 for a live session, 2 for a permanent
		// group, and 4 otherwise; 3, 4 and 6 pass through; any other status gives 0.
		int nRet = 0;
		if (groupEntry == null) {
			return 0;
		}

		switch (groupEntry.getStatus()) {
		case 0:
		case 1:
		case 2:
			long scGroupId = groupEntry.getScGroupId();
			ChatGroupEntry entry = chatGroupEntries.get(scGroupId);
			if (null != entry
					&& entry.getThreadId() == groupEntry.getThreadId()) {
				nRet = 1;
			} else {
				String strGlobalChatUri = groupEntry.getGlobalGroupId();
				if (null != strGlobalChatUri && !"".equals(strGlobalChatUri)) {
					nRet = 2;
				} else {
					nRet = 4;
				}
			}
			break;
		case 3:
			nRet = 3;
			break;
		case 4:
			nRet = 4;
			break;
		case 6:
			nRet = 6;
			break;
		default:
			nRet = 0;
			break;
		}

		return nRet;
	}

	/*
	 * Judge whether the group is a permanent group, i.e. it has a global
	 * group id.
	 */
	public boolean isPremanentGroup(String groupName) {
		ChatGroupEntry groupEntry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (groupEntry == null) {
			return false;
		}
		String premanentGroupId = groupEntry.getGlobalGroupId();
		if (null != premanentGroupId && !"".equals(premanentGroupId)) {
			return true;
		}
		return false;
	}

	public void leaveGroupChat(String groupName) {
		ChatGroupEntry groupEntry = MessageTable.getInstance()
				.getChatGroupEntryByGroupName(groupName);
		if (groupEntry == null) {
			return;
		}

		long lThreadId = groupEntry.getThreadId();
		long scGroupId = groupEntry.getScGroupId();
		ChatGroupEntry entry = chatGroupEntries.get(scGroupId);
		// Destroy is sent only for a live session; the map entry is removed even when offline and
		// no destroy goes out.
		if (null != entry && entry.getThreadId() == groupEntry.getThreadId()) {
			if (isNetAndImsAvailable()) {
				chatGroupOperator.destroyGroup(lThreadId, scGroupId,
						groupEntry.getConversationId());
			}
			chatGroupEntries.remove(scGroupId);
		}
		// Sending messages are failed in both the table and the retry manager whether or not a
		// session existed.
		MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(
				lThreadId);
		MessageRetryManager.markAllSendingFailed(lThreadId);
		removeGroupMessageList(lThreadId);
		// The end marker is added only for a group without a global id that is not already in
		// status 3.
		if (groupEntry.getStatus() != 3) {
			String strGlobalChatUri = groupEntry.getGlobalGroupId();
			if (null == strGlobalChatUri || "".equals(strGlobalChatUri)) {
				boolean active = isActiveGroup(groupName);
				MessageTable.getInstance().markChatGroupStatusAsEnd(lThreadId);
				MessageTable.getInstance().addGroupEndTextGroupMessage(
						lThreadId, active);
			}
		}

	}

}
