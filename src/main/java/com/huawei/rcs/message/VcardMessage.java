/*
 * Vcard file message that keeps the contact's JSON and its parsed VCardEntry, loading both lazily.
 * Each getter calls init while vCardJson is null. init copies the JSON from the message that the
 * superclass loads, and setvCardJsonData parses it. Getters return null when no entry was parsed.
 * reSend retransfers the vcard file to a single peer or to a group.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.sci.SciLog;

import java.util.List;

public class VcardMessage extends FileMessage {
	/**
	 * null means not loaded yet. setvCardJsonData stores an empty string in place of null, so
	 * after one successful init the getters stop calling it.
	 */
	private String vCardJson;
	/**
	 * Reassigned only for non-empty JSON, and set to null when that JSON does not parse.
	 */
	private VCardEntry vCardEntry;

	protected VcardMessage(long id, boolean direction, PeerInfo peer, String subject, String mgsId, int type) {
		super(id, direction, peer, subject, mgsId, 8, type);
	}

	protected String getvCardJsonData() {
		return vCardJson;
	}

	protected void setvCardJsonData(String vCardJson) {
		// Stores the JSON and, when it is non-empty, parses it right away so that the entry
		// matches it.
		this.vCardJson = (vCardJson == null ? "" : vCardJson);

		if (!TextUtils.isEmpty(vCardJson)) {
			vCardEntry = VCardEntry.parse(vCardJson);
		}
	}

	@Override
	protected FileMessage init() {
		// Casts the superclass result to VcardMessage, so super.init must return that type. If it
		// returns null, vCardJson stays null and every getter retries init.
		FileMessage result = super.init();

		if (result != null) {
			VcardMessage vcardMessage = (VcardMessage) result;
			vCardJson = vcardMessage.getvCardJsonData();
			setvCardJsonData(vCardJson);
		}
		return result;

	}

	public String getName() {
		if (vCardJson == null) {
			init();
		}
		return vCardEntry == null ? null : vCardEntry.vcardName;
	}

	public String getFirstName() {
		if (vCardJson == null) {
			init();
		}
		return vCardEntry == null ? null : vCardEntry.firstName;
	}

	public String getFamilyName() {
		if (vCardJson == null) {
			init();
		}
		return vCardEntry == null ? null : vCardEntry.familyName;
	}

	/**
	 * Returns only the first mobile number; getMobileTelList returns the whole list.
	 */
	public String getMobileTel() {
		if (vCardJson == null) {
			init();
		}
		String mobileTel = null;
		if (vCardEntry != null && vCardEntry.mobileTelList.size() > 0) {
			mobileTel = vCardEntry.mobileTelList.get(0);
		}
		return mobileTel;
	}

	public String getHomeTel() {
		if (vCardJson == null) {
			init();
		}
		String homeTel = null;
		if (vCardEntry != null && vCardEntry.homeTelList.size() > 0) {
			homeTel = vCardEntry.homeTelList.get(0);
		}
		return homeTel;
	}

	public String getWorkTel() {
		if (vCardJson == null) {
			init();
		}
		String workTel = null;
		if (vCardEntry != null && vCardEntry.workTelList.size() > 0) {
			workTel = vCardEntry.workTelList.get(0);
		}
		return workTel;
	}

	/**
	 * Uses VCardEntry.getVcardNumber, which falls back from mobile to home to work.
	 */
	public String getNumber() {
		if (vCardJson == null) {
			init();
		}
		return vCardEntry == null ? null : vCardEntry.getVcardNumber();
	}

	/**
	 * to get the MobileTelList.
	 * 
	 * @return List<String>
	 */
	public List<String> getMobileTelList() {
		if (vCardJson == null) {
			init();
		}
		// Returns the entry's own list object, so changes a caller makes alter this message's
		// entry.
		return vCardEntry == null ? null : vCardEntry.mobileTelList;
	}

	/** to get the HomeTelList. */
	public List<String> getHomeTelList() {
		if (vCardJson == null) {
			init();
		}
		return vCardEntry == null ? null : vCardEntry.homeTelList;
	}

	/** to get the WorkTelList. */
	public List<String> getWorkTelList() {
		if (vCardJson == null) {
			init();
		}
		return vCardEntry == null ? null : vCardEntry.workTelList;
	}

	@Override
	public void reSend(Context context) {
		// 32 means the message is still being sent
		if(getStatus()==32){
			SciLog.logApi(
					TAG, "reSend now is progressing, so return.");
			return;
		}
		
		// Also returns when the id is non-positive, Messaging is missing, or checkShareFileError
		// reports a problem with the file name.
		long messageId = getMsgId();
		Messaging messaging = Messaging.getInstance();
		if (messageId <= 0L || null == messaging) {
			return;
		}

		if (MessagingApi.checkShareFileError(getFileName(), false) == true) {
			return;
		}

		switch (getChatType()) {
		// Single chat sends the file to the peer's number.
		case 1:
			messaging.transferVcardFile(getPeer().getNumber(), getFileName(), messageId, getPreviewfile());
			break;
		case 2:
			// Group chat sends with the file record id looked up by message id, and only when the
			// thread has a group name. Other chat types do nothing.
			long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context, messageId);

			String groupName = GroupChatTable.getChatGroupNameByThreadId(context, threadId);
			long targetid=MessageTable.queryFileRecordIdByMsgId(Long.toString(messageId), 2);
			if (null == groupName) {
			return;
			}

			messaging.transferGroupVcardFile(groupName, getFileName(), targetid, getPreviewfile());
			break;
		}
	}

	@Override
	public boolean equals(Object another) {
		return super.equals(another);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
