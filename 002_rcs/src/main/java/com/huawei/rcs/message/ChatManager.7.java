package com.huawei.rcs.message;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciPartp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles IM callbacks for group chats and keeps per-thread queues of pending sends, member
 * additions and removals, subjects, display names and chairman transfers, which the re* methods
 * flush.
 */
public class ChatManager implements ImListener {
	private Logger logger = Logger.getLogger("IM_ChatManager");

	private Context context;

	HashMap<Long, ChatGroupEntry> chatGroupEntries = new HashMap<Long, ChatGroupEntry>();

	HashMap<Long, TransferRecordList> groupMessageLists = new HashMap<Long, TransferRecordList>();

	HashMap<Long, PendingMemberList> pendingRemoveMembers = new HashMap<Long, PendingMemberList>();

	/**
	 * Static, so listeners are shared by every ChatManager instance.
	 */
	private static final List<ChatGroupListener> listeners = new ArrayList<ChatGroupListener>();

	private GroupChatOperator chatGroupOperator = null;

	private boolean isNewVersion = true;

	private static MessageRetryManager fileTransferManager = null;

	private boolean isNewGroupScheme = true;

	private boolean pendingFlag = false;

	private boolean activeFlag = true;

	private boolean isSyncing = false;

	private boolean featureEnabled = true;

	private static boolean bMemberEnterInfoEnable = false;

	/** Map from thread id to pending subject. */
	private HashMap<Long, String> pendingSubjects = new HashMap<Long, String>();

	/** Map from thread id to pending display name. */
	private HashMap<Long, String> pendingDisplayNames = new HashMap<Long, String>();

	/** Map of pending next chairmen. */
	private HashMap<Long, String> pendingChairMen = new HashMap<Long, String>();

	protected static final HashMap<String, String> contactUriMap = new HashMap<String, String>();

	@Override
	public void onGroupChatSendMsgFailed(long msgId) {
		logger.debug("onGroupChatSendMsgFailed: dwMsgId = " + msgId);
		logger.debug("sa_ImSendGroupMsgFailed: msgId = " + msgId);

		ChatMessageEntry groupMessage = GroupMessageTable.getGroupMessageByMsgId(context, msgId);
		if (groupMessage == null) {
			logger.error("onGroupChatSendMsgFailed: groupMessage is null");
			return;
		}
		long threadId = groupMessage.getThreadId();
		logger.debug("onGroupChatSendMsgFailed: threadId = " + threadId);
		// A retry is tried only when no text or location queue exists for the thread. If retrySend
		// accepts it, the message is not marked failed.
		if (null == groupMessageLists.get(threadId)) {
			if (fileTransferManager != null && MessageRetryManager.retrySend(groupMessage.getGlobalMsgId(), 1, 2)) {
				return;
			}
		} else {
			logger.debug("mGroupMessageList not null,no try reSend text or location");
		}
		MessageTable.getInstance().markGroupMessageStatus(msgId, 4);
		broadcastMessageStatusChange(msgId, 2);
		MessagingApi.ananlysis(MessageTable.getInstance().getMessageByMessageId(msgId, 2));
	}

	/**
	 * On groupChat send FT by HttpMsg
	 * */
	@Override
	public void onGroupChatSendFtHttpMsg(long shareId, String globalGrpId, String globalMsgId, String strInfo) {
		logger.debug("onGroupChatSendFtHttpMsg pcGlobalGrpId = " + globalGrpId + " pcGlobalMsgId = " + globalMsgId
				+ " dwShareId = " + shareId);
		// Falls back to shareId as the message id when no file transfer entry exists. sendByEntry
		// is always given shareId, not the resolved message id.
		long msgId = shareId;
		FileTransferEntry ftentry = MessageTable.getInstance().getFileTransferEntryByTransferId(shareId);
		if (ftentry != null) {
			msgId = ftentry.getMessageID();
			saveGroupGlobalMsgId(msgId, globalMsgId);
		}
		logger.debug("onGroupChatSendFtHttpMsg dwMsgId = " + msgId);

		ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(globalGrpId);
		if (null == groupEntry) {
			logger.error("onGroupChatSendFtHttpMsg getChatGroupEntryGlobalGroupId [id: " + globalGrpId + "] failed.");
			return;
		}
		sendByEntry(groupEntry, shareId, strInfo, globalMsgId, 0);
	}

	public long queryGroupChatThreadId(long dwMsgId) {
		ChatGroupEntry exsitgroup = null;
		// Looks the argument up as a key of chatGroupEntries and returns 0L when no entry exists.
		exsitgroup = chatGroupEntries.get(dwMsgId);
		if (null != exsitgroup) {
			return exsitgroup.getThreadId();
		} else
			return 0L;
	}

	/**
	 * add chat group partp list to database
	 */
	private boolean addGroupPartpLstMember(ChatGroupEntry groupEntry, long partpLstHandle, int memberStatus,
			boolean bSingleMember) {
		long threadId = groupEntry.getThreadId();
		String groupID = groupEntry.getName();
		boolean bActiveGroup = isActiveGroup(groupID);
		String senderAddr = groupEntry.getOwnerAddr();
		// A null owner becomes "", so every participant is compared against an empty address and
		// none is skipped as the owner.
		if (null == senderAddr) {
			senderAddr = "";
		}

		// when add new member
		String newMember = "";
		String userNum = null;
		int memberRole = 0;
		int iPartRole = 0;
		String[] partpInfo = new String[4];
		int lstSize = SciPartp.lstGetSize(partpLstHandle);
		// An empty or invalid list returns false before any database write.
		if (lstSize <= 0) {
			return false;
		}
		for (int iCnt = 0; iCnt < lstSize; iCnt++) {
			SciPartp.lstGetPartp(partpLstHandle, iCnt, partpInfo);

			userNum = SciCfg.getUriUserPart(partpInfo[1]);
			// parseInt throws NumberFormatException if the role field is not numeric.
			iPartRole = Integer.parseInt(partpInfo[3]);
			memberRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(iPartRole);

			if (!SysApi.PhoneUtils.compareUri(senderAddr, userNum)) {
				// Builds a comma-joined list, for example "a" then "a,b" for two added numbers.
				if ("".equals(newMember)) {
					newMember = userNum;
				} else {
					newMember += "," + userNum;
				}

				MessageTable.getInstance().addGroupChatMember(threadId, null, userNum, memberStatus, memberRole);
			}
		}

		// In the new scheme nothing is written when no member was added. The old scheme still
		// writes a single-member entry with "" when bSingleMember is set.
		if (isNewGroupScheme) {
			if (!"".equals(newMember)) {
				MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, newMember, bActiveGroup);
			}
		} else {
			if (!"".equals(newMember)) {
				if (bSingleMember) {
					MessageTable.getInstance().addSingleMemberEnterTextGroupMessage(threadId, newMember, bActiveGroup);
				} else {
					MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, newMember, bActiveGroup);
				}
				logger.debug("addGroupPartpLstMember groupname" + groupID + " enter member:" + newMember);
			} else {
				if (bSingleMember) {
					MessageTable.getInstance().addSingleMemberEnterTextGroupMessage(threadId, "", bActiveGroup);
				}
				logger.debug("addGroupPartpLstMember groupname" + groupID + " no member");
			}

		}

		return true;
	}

	/**
	 * update member state
	 * */
	private boolean updateGroupPartpLstMember(ChatGroupEntry groupEntry, long partpLstHandle, int partitalState,
			long[] outEventID) {
		boolean bRet = false;

		logger.debug("sa_ImGroupUpdate: globalGroupId = " + groupEntry.getGlobalGroupId() + "chatUri = "
				+ groupEntry.getChatUri() + "membetcount = " + groupEntry.getMemberCount() + "topic = "
				+ groupEntry.getSubject() + "ownerAddr = " + groupEntry.getOwnerAddr());
		if (partitalState == 1) {
			logger.debug("conference state is partial");
		} else if (partitalState == 0) {
			logger.debug("conference state is full");
		} else if (partitalState == 2) {
			logger.debug("conference state is deleled");
		}
		String groupID = groupEntry.getName();
		boolean bActiveGroup = isActiveGroup(groupID);
		long threadId = groupEntry.getThreadId();
		String senderAddr = groupEntry.getOwnerAddr();
		if (null == senderAddr) {
			senderAddr = "";
		}

		// when add new member
		String newMember = "";

		// when leave member, delete other member
		String leaveMember = "";

		// when reject member, delete other member
		String rejectMember = "";

		String changeMember = "";
		String userNum = null;
		String strmemberStatus = "";
		int memberStatus = 0;
		String strmemberRole = "";
		int memberRole = 0;
		String[] partpInfo = new String[4];
		int lstSize = SciPartp.lstGetSize(partpLstHandle);
		if (lstSize <= 0) {
			return false;
		}
		String uriAddr = "";
		// This map is consumed as participants are matched, so after the loop it holds only
		// members stored for the thread but absent from this notification; the full-state pass
		// below removes those.
		HashMap<String, ChatMemberInfo> memberHash = MessageTable.getInstance().getGroupMemberHashByThreadId(threadId);
		// Taken before any entry is removed from the map, so it reflects whether the thread had
		// stored members when the update arrived.
		boolean bNotFirstCreated = (memberHash.size() != 0);

		int isChairManChanged = 0;
		int isDisplayNameChanged = 0;
		List<PeerInfo> changeListRole = new ArrayList<PeerInfo>();
		List<PeerInfo> changeListDisplayName = new ArrayList<PeerInfo>();
		List<Long> removePartps = new ArrayList<Long>();
		logger.debug("updateGroupPartpLstMember (include me) lstSize = " + lstSize);
		for (int iCnt = 0; iCnt < lstSize; iCnt++) {

			// The details of group members and myself
			// include: interface DisplayName, userURI, status, role
			long partpHandle = SciPartp.lstGetPartp(partpLstHandle, iCnt, partpInfo);
			String partpDispName = !TextUtils.isEmpty(partpInfo[0]) ? partpInfo[0] : "";
			if (TextUtils.isEmpty(partpInfo[0])) {
				logger.debug("onGroupChatPartpInfoChange partpDispName == null");
			}
			userNum = partpInfo[1];
			if (!TextUtils.isEmpty(userNum)) {
				userNum = SciCfg.getUriUserPart(userNum);
			} else {
				logger.debug("updateGroupPartpLstMember userNum == null");
				continue;
			}
			strmemberStatus = partpInfo[2];
			// An empty status or role field keeps the value from the previous participant in the
			// list, since memberStatus and memberRole are not reset per iteration.
			if (!TextUtils.isEmpty(strmemberStatus)) {
				int mtcStatus = Integer.parseInt(strmemberStatus);
				memberStatus = ChatMemberTable.convertMTCStatusToSAStatus(mtcStatus);
			}
			strmemberRole = partpInfo[3];
			if (!TextUtils.isEmpty(strmemberRole)) {
				int mtcRole = Integer.parseInt(strmemberRole);
				memberRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(mtcRole);
			}

			// Role 2 is treated as chairman. The chairman is written to the table whenever the
			// conversation exists, but a change is reported only if a different, non-empty
			// chairman was stored.
			if (memberRole == 2) {
				GroupConversation exsitgroup = GroupConversation.getConversationByGroupId(groupID);
				if (null != exsitgroup) {
					String oldChairMan = exsitgroup.getChairMan();
					if (!TextUtils.isEmpty(oldChairMan) && !SysApi.PhoneUtils.compareUri(oldChairMan, userNum)) {
						// chairman right
						logger.debug("onGroupChatPartpInfoChange oldChairman = " + oldChairMan + " newChairman = "
								+ userNum);
						PeerInfo peer = new PeerInfo(null, userNum);
						changeListRole.add(peer);
						isChairManChanged = 1;
					}
					MessageTable.getInstance().updateChatGroupChairMan(groupEntry.getThreadId(), userNum);
				}
			}

			logger.debug("updateGroupPartpLstMember number = " + userNum + ",SDK status:" + strmemberStatus
					+ ",SA status:" + memberStatus + " role:" + memberRole + " displayname:" + partpDispName);

			// Your own entry only updates your display name and never enters the member tables.
			if (SysApi.PhoneUtils.compareUri(senderAddr, userNum)) {
				if (!TextUtils.isEmpty(partpDispName)) {
					MessageTable.getInstance().udpateChatGroupMyDispName(groupEntry.getThreadId(), partpDispName);
				}
			} else {
				uriAddr = SysApi.PhoneUtils.getOnlyUri(userNum);
				logger.debug("updateGroupPartpLstMember userNum = " + userNum + " getOnlyUri address = " + uriAddr);
				for (String keyString : memberHash.keySet()) {
					logger.debug("hehe" + keyString);
				}
				if (memberHash.containsKey(uriAddr)) {
					logger.debug("updateGroupPartpLstMember containsKey address = " + uriAddr);
					// A second notification entry with the same address finds the key already
					// removed and falls to the not-in-database branch, where the lookup by address
					// keeps it from being added twice.
					ChatMemberInfo member = memberHash.remove(uriAddr);
					if (null == member) {
						logger.debug("updateGroupPartpLstMember member is null for memberHash");
						continue;
					}

					LogApi.i("IM_ChatManager", "updateGroupPartpLstMember memberUri : " + uriAddr
							+ ", memberStatus of DB : " + member.getStatus() + ", memberStatus of Notify : "
							+ memberStatus);

					if (memberStatus == 3) {
						logger.debug("updateGroupChatMemberStatus status == deleted containsKey userNum = " + userNum
								+ " dbStauts = " + member.getStatus());
						// A deleted notification removes the stored member only when the stored
						// status is not the default 0. A rejected notification below removes it
						// whatever the stored status.
						if (0 != member.getStatus()) {
							if (MessageTable.getInstance().removeGroupChatMember(threadId, member.getRecordId())) {
								if ("".equals(leaveMember)) {
									leaveMember = member.getRcsUri();
								} else {
									leaveMember += "," + member.getRcsUri();
								}
								removePartps.add(Long.valueOf(partpHandle));
							}
						}
					} else if (memberStatus == 6) {
						logger.debug("updateGroupChatMemberStatus status == rejected containsKey userNum = " + userNum
								+ " dbStauts = " + member.getStatus());
						if (MessageTable.getInstance().removeGroupChatMember(threadId, member.getRecordId())) {
							if ("".equals(rejectMember)) {
								rejectMember = member.getRcsUri();
							} else {
								rejectMember += "," + member.getRcsUri();
							}
							removePartps.add(Long.valueOf(partpHandle));
						}
					} else {
						// a member leaving the default status counts as joining the group
						if (0 == member.getStatus() && memberStatus != member.getStatus()) {
							logger.debug("updateGroupPartpLstMember user join the group, userNum : " + userNum
									+ "address : " + uriAddr);
							if ("".equals(newMember)) {
								newMember = userNum;
							} else {
								newMember += "," + userNum;
							}
						}
						if (memberStatus != member.getStatus()) {
							logger.debug("updateGroupChatMemberStatus userNum = " + userNum);
							MessageTable.getInstance().updateGroupChatMemberStatus(member.getRecordId(), memberStatus);

							if ("".equals(changeMember)) {
								changeMember = userNum;
							} else {
								changeMember += "," + userNum;
							}
						}

						if (memberRole != member.getRole()) {
							logger.debug("userNum = " + userNum + " partpRole = " + memberRole);
							MessageTable.getInstance().updateGroupChatMemberRole(member.getRecordId(), memberRole);
						}

						// To update display name
						if (!TextUtils.isEmpty(partpDispName)
								&& !TextUtils.equals(partpDispName, member.getNickname())) {
							logger.debug("onGroupChatPartpInfoChange partpDispName = " + partpDispName
									+ " oldDispName = " + member.getNickname() + " userNum = " + userNum);
							PeerInfo peer = new PeerInfo(partpDispName, userNum);
							changeListDisplayName.add(peer);
							isDisplayNameChanged = 1;
							logger.debug("userNum = " + userNum + " partpDispName = " + partpDispName);
							MessageTable.getInstance().udpateChatMemberDisplayName(member.getRecordId(), partpDispName);
						}
					}
				} else { // the member is not in the database yet
					// skip members that are deleted or rejected in this result set
					if (memberStatus != 3 && memberStatus != 6) {
						logger.debug("addGroupChatMember status != deleted userNum = " + userNum + "address = "
								+ uriAddr);
						String partpNumber = GroupMessageTable.getGroupMemberbyAddress(threadId, userNum);
						if (TextUtils.isEmpty(partpNumber)) { // the member is really a new member
							if ("".equals(newMember)) {
								newMember = userNum;
							} else {
								newMember += "," + userNum;
							}
							MessageTable.getInstance().addGroupChatMember(threadId, null, userNum, memberStatus,
									memberRole);
						}
					}
				}
			}
		}
		// Handles are collected during the loop and removed only afterwards, because removing
		// while iterating would shift the indices that lstGetPartp reads by position.
		int removeSize = removePartps.size();
		for (int iCnt = 0; iCnt < removeSize; iCnt++) {
			SciPartp.lstRmvPartp(partpLstHandle, removePartps.get(iCnt));
		}

		if (!"".equals(newMember)) {
			logger.debug("updateGroupPartpLstMember bNotFirstCeated = " + bNotFirstCreated
					+ " bMemberEnterInfoEnable = " + bMemberEnterInfoEnable);
			// Join text is suppressed for a thread with no stored members unless
			// bMemberEnterInfoEnable is set.
			if (bNotFirstCreated || bMemberEnterInfoEnable) {
				outEventID[0] = MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, newMember,
						bActiveGroup);
				logger.debug("updateGroupPartpLstMember groupname" + groupID + " enter member:" + newMember);
			}
			bRet = true;
		}
		if (!"".equals(changeMember)) {
			logger.debug("updateGroupPartpLstMember groupname" + groupID + " member status changed:" + changeMember);
			bRet = true;
		}

		// Only a full conference state (per the logs above) removes leftover stored members, and
		// those still in the default status 0 are kept. A partial update never removes anyone by
		// omission.
		if (partitalState == 0) {
			logger.debug("conference state is full, size = " + memberHash.entrySet().size());
			for (Map.Entry<String, ChatMemberInfo> entry : memberHash.entrySet()) {
				ChatMemberInfo member = entry.getValue();
				if (null == member) {
					logger.debug("updateGroupPartpLstMember member is null");
					continue;
				}
				logger.debug("updateGroupPartpLstMember member getStatus :  " + member.getStatus());
				if (0 == member.getStatus()) {
					logger.debug("updateGroupPartpLstMember member getStatus is "
							+ "PARTCP_STATUS_DEFAULT, should not be deleted");
					continue;
				}
				logger.debug("conference state is full,delete DB address = " + member.getRcsUri());
				if (MessageTable.getInstance().removeGroupChatMember(threadId, member.getRecordId())) {
					if ("".equals(leaveMember)) {
						leaveMember = member.getRcsUri();
					} else {
						leaveMember += "," + member.getRcsUri();
					}
				}
			}
		}

		if (!"".equals(leaveMember)) {
			// When both joins and leaves occur, this overwrites the enter event id, so the caller
			// sees the leave event.
			outEventID[0] = MessageTable.getInstance().addMemberLeaveTextGroupMessage(threadId, leaveMember,
					bActiveGroup);
			logger.debug("updateGroupPartpLstMember groupname " + groupID + " leave member:" + leaveMember);
			bRet = true;
		}

		if (!"".equals(rejectMember)) {
			MessageTable.getInstance().addMemberRejectTextGroupMessage(threadId, rejectMember, bActiveGroup);
			logger.debug("updateGroupPartpLstMember groupname " + groupID + " rejected member:" + rejectMember);
			bRet = true;
		}

		if (isChairManChanged != 0) {
			// Only the first collected chairman change is written as a transfer message, although
			// every entry goes to the listeners.
			String targetUrl = changeListRole.get(0).getNumber();
			if (getMsgTypeFilter(23) && !TextUtils.isEmpty(targetUrl)) {
				MessageTable.getInstance().addGroupTransferRightGroupMessage(threadId, targetUrl);
			}
			for (ChatGroupListener listener : listeners) {
				listener.onChatGroupPartpInfoChange(groupID, 1, changeListRole);
			}
		}

		if (isDisplayNameChanged != 0) {
			for (ChatGroupListener listener : listeners) {
				listener.onChatGroupPartpInfoChange(groupID, 2, changeListDisplayName);
			}
		}

		return bRet;
	}

	private boolean reSendGroupMessageInList(long threadId, long groupId) {
		TransferRecordList recordList = this.groupMessageLists.get(threadId);

		if (null == recordList) {
			return false;
		}
		List<TransferRecordList.TransferRecord> records = recordList.getRecords();
		TransferRecordList.TransferRecord item = null;
		if (records.size() > 0) {
			item = null;

			for (TransferRecordList.TransferRecord record : records) {
				item = record;
				// Type 1 records are member additions, handled by reAddGroupMemberInList, so they
				// are skipped here. The timestamp field carries the message id.
				if (1L != item.getType()) {
					Message msgMessage = MessageTable.queryGroupMessageExtParambyMsgId(item.getTimestamp());

					logger.debug("reSendGroupMessageInList: resend msgId=" + item.getTimestamp() + " serviceKind="
							+ msgMessage.serviceKind);
					if (this.isNetAndImsAvailable()) {
						this.chatGroupOperator.sendGroupTextMessage(item.getTimestamp(), groupId, item.getAddress(),
								item.getBody(), msgMessage.serviceKind);
					}
				}
			}
		}
		// The queue is cleared and removed even when the network check failed, so those messages
		// are not resent by this path later.
		recordList.clearRecords();
		this.removeGroupMessageList(threadId);

		recordList = null;
		return true;
	}

	private boolean reAddGroupMemberInList(long threadId, long groupId) {
		TransferRecordList recordList = (TransferRecordList) MessageRetryManager.getGroupMemberLists().get(threadId);

		if (null == recordList) {
			return false;
		}
		List<TransferRecordList.TransferRecord> records = recordList.getRecords();
		if (records.size() > 0) {
			for (TransferRecordList.TransferRecord record : records) {
				if (1L == record.getType()) {
					String members = record.getAddress();
					if (null != members && this.isNetAndImsAvailable()) {
						// The record address holds a comma-separated member list, split into one
						// URI per element.
						this.chatGroupOperator.addGroupMembers(threadId, groupId, members.split(","));
					}
					logger.debug("reAddGroupMemberInList: readd member=" + members);
				}
			}
		}
		// Cleared even if the network was unavailable, as with the send queue.
		recordList.clearRecords();
		MessageRetryManager.getGroupMemberLists().remove(Long.valueOf(threadId));

		recordList = null;
		return true;
	}

	private boolean reUpdateServerTopic(long threadId, long groupId) {
		String serverSubject = pendingSubjects.get(threadId);
		logger.debug("reUpdateServerTopic: threadId=" + threadId + ",serverSubject=" + serverSubject);
		if (null == serverSubject) {
			return false;
		}
		// chatGroupEntries is keyed by group id here, not by thread id.
		ChatGroupEntry exsitgroup = chatGroupEntries.get(groupId);
		if (exsitgroup == null) {
			logger.debug("reUpdateServerTopic exsitgroup == null");
			return false;
		}
		logger.debug("reUpdateServerTopic exsitgroup.getName()" + exsitgroup.getName() + "exsitgroup.getChairMan()"
				+ exsitgroup.getChairMan());
		// The local entry and listeners are updated before and regardless of the network send, and
		// the pending subject is then dropped.
		exsitgroup.setServerSubject(serverSubject);
		exsitgroup.setSubject(serverSubject);
		if (exsitgroup.getIsSavedToContact() == 1) {
			Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
		}
		if (this.isNetAndImsAvailable()) {
			this.chatGroupOperator.updateGroupSubject(threadId, groupId, serverSubject);
		}
		for (ChatGroupListener listener : listeners) {
			listener.onChatGroupSubjectChange(exsitgroup.getName(), serverSubject);
		}
		MessageTable.getInstance().updateChatGroupSubject(threadId, exsitgroup.getChairMan(), serverSubject);
		pendingSubjects.remove(Long.valueOf(threadId));
		return true;
	}

	private boolean reModifyDispName(long threadId, long groupId) {
		String displayName = pendingDisplayNames.get(threadId);
		logger.debug("reModifyDispName: threadId=" + threadId + ",displayName=" + displayName);
		// An empty display name counts as nothing pending, the same as a missing one.
		if (TextUtils.isEmpty(displayName)) {
			return false;
		}
		ChatGroupEntry exsitgroup = chatGroupEntries.get(groupId);
		if (exsitgroup == null) {
			logger.debug("reModifyDispName exsitgroup == null");
			return false;
		}
		exsitgroup.setMyDispName(displayName);
		if (this.isNetAndImsAvailable()) {
			this.chatGroupOperator.modifyDisplayName(threadId, groupId, displayName);
		}
		pendingDisplayNames.remove(Long.valueOf(threadId));
		return true;
	}

	private boolean reTransferGrpRight(long threadId, long groupId) {
		String nextChairman = pendingChairMen.get(threadId);
		this.logger.debug("reTransferGrpRight: threadId=" + threadId + ",nextChairman=" + nextChairman);
		// An empty next chairman counts as nothing pending. The pending entry is dropped after
		// this even without a network send.
		if (TextUtils.isEmpty(nextChairman)) {
			return false;
		}
		ChatGroupEntry exsitgroup = chatGroupEntries.get(groupId);
		if (exsitgroup == null) {
			this.logger.debug("reTransferGrpRight exsitgroup == null");
			return false;
		}
		this.logger.debug("reTransferGrpRight exsitgroup != null");
		exsitgroup.setChairMan(nextChairman);
		if (this.isNetAndImsAvailable()) {
			this.chatGroupOperator.transferGroupRight(threadId, groupId, nextChairman);
		}
		pendingChairMen.remove(Long.valueOf(threadId));
		return true;
	}

	private boolean reRemoveGroupMemberInList(long threadId) {
		PendingMemberList memberList = pendingRemoveMembers.get(threadId);
		if (null == memberList) {
			return false;
		}
		ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
		if (groupEntry == null) {
			return false;
		}
		// The id sent to the server comes from the stored group entry, not from any
		// caller-supplied id.
		long scGroupId = groupEntry.getScGroupId();
		List<ChatMemberInfo> members = memberList.getMembers();
		if (null != members) {
			logger.debug("reRemoveGroupMemberInList: memberList.size() = " + members.size());
		}
		if (null != members && members.size() > 0) {
			String[] memberUris = new String[members.size()];
			int index = 0;
			for (ChatMemberInfo member : members) {
				logger.debug("reRemoveGroupMemberInList: member.getRcsUri() = " + member.getRcsUri());
				memberUris[index++] = member.getRcsUri();
			}
			if (this.isNetAndImsAvailable()) {
				this.chatGroupOperator.removeGroupMembers(threadId, scGroupId, memberUris);
			}
		}
		memberList.clearMembers();
		pendingRemoveMembers.remove(Long.valueOf(threadId));

		memberList = null;
		return true;
	}

	@Override
	public void onReceiveLocationMessage(String globalMsgId, String inSenderUri, String chatId, String location,
			String extParam, boolean isOffline) {
		String senderUri = MessageUtil.getUriUserPart(inSenderUri);
		String prefix = "[Location]";
		logger.debug("Receive Location MessageEntry: globalMsgId=" + globalMsgId + ", InSenderUri=" + inSenderUri
				+ ", pcLocation =" + location + ",senderUri =" + senderUri);
		int end = location.indexOf("&version=1.0");
		String content;
		// old-format locations without a version tag are converted
		if (!isNewVersion && end < 0) {
			String[] parts = location.split("&subTitle=");
			if (!TextUtils.isEmpty(parts[0])) {
				content = MessageUtil.reverseLocation(parts[0]);
			} else {
				content = MessageUtil.reverseLocation(location);
			}
		} else {
			content = location;
		}
		logger.debug("Receive Location: content=" + content + ", end=" + end + ", bIsNewVersion =" + isNewVersion);
		long threadId = MessageTable.getInstance().getOrCreateThreadId(senderUri);
		// The stored body carries the "[Location]" prefix, while listeners receive the content
		// without it.
		long msgId = MessageTable.getInstance().addIncomingLocationMessage(threadId, senderUri, prefix + content,
				globalMsgId, extParam, isOffline);
		for (ChatGroupListener listener : listeners) {
			listener.onReceiveLocationMessage(msgId, threadId, senderUri, chatId, content, extParam);
		}
		notifyIncomingMessage(chatId, msgId, 1);
	}

}
