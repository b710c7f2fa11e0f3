/*
 * Models a text chat message whose stored content is either plain text or a JSON object with a
 * body field plus other parameters, and resends it over the route that fits its chat type. getBody
 * and getTextParam parse content lazily into bodyJson, and setContent, setBody and update clear
 * that cache so the next read reparses. reSend and reSendExt branch on chat type and on message
 * type: type 0 goes out as a plain SMS through SmsManager, and other types go through Messaging.
 * getLastestSms reads the newest SMS in a recipient's thread whose service_center does not start
 * with rcs.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessage extends Message {
	/**
	 * Parsed form of content, built on first read. It is transient, so it is not serialized and is
	 * rebuilt lazily after deserialization.
	 */
	private transient JSONObject bodyJson;

	protected TextMessage(long id, boolean direction, PeerInfo peer, String chatId, String name, int status,
			int type) {
		super(id, direction, peer, chatId, name, status, type);
	}

	protected TextMessage(long id, boolean direction, PeerInfo peer, String mgsId, String batchId, String body,
			int type) {
		super(id, direction, peer, mgsId, batchId, 1, type);

		this.content = body;
	}

	/**
	 * Clearing bodyJson makes initJson reparse the new content on the next read.
	 */
	protected void setContent(String content) {
		this.content = content;
		this.bodyJson = null;
	}

	@Override
	public void setBody(String body) {
		super.setBody(body);
		this.bodyJson = null;
	}

	@Override
	public void update() {
		super.update();
		this.bodyJson = null;
	}

	public String getContent() {
		return getBody();
	}

	@Override
	public void reSend(Context context) {
		long messageId = getMsgId();
		String batchId = getGlobalMsgId();

		Messaging messaging = Messaging.getInstance();
		if (messageId <= 0L || null == messaging) {
			return;
		}
		switch (getChatType()) {
		case 1: {
			if (0 != getType()) {
				FileMessage fileMessage = MessageTable.getInstance().getFileMessageByMessageId(messageId, 1);
				if (fileMessage != null) {
					LogApi.i(TAG, "resend single location by file.");

					fileMessage.reSend(context);
				} else {
					LogApi.i(TAG, "number = "+getPeer().getNumber());

					// Sends the raw content field, JSON wrapper included, not the body that
					// getBody extracts.
					messaging.resendTextMessage(getPeer().getNumber(), this.content, messageId, sendOption);
				}
			} else {
				LogApi.i(TAG, "reSendSMS");
				SmsManager smsManager = SmsManager.getDefault();
				ArrayList list = smsManager.divideMessage(content);
				try {
					smsManager.sendMultipartTextMessage(getPeer().getNumber(), null, list, null, null);
				} catch (Exception e) {
					LogApi.i(TAG, "reSendSMS error"+e.getMessage());
				}
				break;
			}
			break;
		}
		case 2: {
			long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context, messageId);

			String groupName = GroupChatTable.getChatGroupNameByThreadId(context, threadId);
			LogApi.i(TAG, "groupName = "+groupName);
			if (null == groupName) {
				return;
			}

			FileMessage fileMessage = MessageTable.getInstance().getFileMessageByMessageId(messageId, 2);
			if (fileMessage != null) {
				LogApi.i(TAG, "resend group location by file.");

				fileMessage.reSend(context);
			} else {
				LogApi.i(TAG, "resend group message.");

				messaging.resendGroupTextMessage(groupName, messageId, this.content);
			}
			break;
		}
		case 3: {
			long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context, messageId);
			messaging.resendMassTextMessage(threadId, messageId, batchId,
					GroupMessageTable.getGroupMemberNumbers(threadId), this.content);
		}
		}
	}
	
	/**
	 * Same as reSend but without the file-record fallback and without chat type 3, using the Ext
	 * send calls; other chat types do nothing.
	 */
	public void reSendExt(Context context) {
		long messageId = getMsgId();
		getGlobalMsgId();

		Messaging messaging = Messaging.getInstance();
		if (messageId <= 0L || null == messaging) {
			return;
		}
		switch (getChatType()) {
		case 1: {
			if (0 != getType()) {
				LogApi.i(TAG, "number = "+getPeer().getNumber());

				messaging.resendTextMessageExt(getPeer().getNumber(), this.content, messageId, sendOption);
			} else {
				LogApi.i(TAG, "reSendSMS");
				SmsManager smsManager = SmsManager.getDefault();
				ArrayList list = smsManager.divideMessage(content);
				try {
					smsManager.sendMultipartTextMessage(getPeer().getNumber(), null, list, null, null);
				} catch (Exception e) {
					LogApi.i(TAG, "reSendSMS error"+e.getMessage());
				}
				break;
			}
			break;
		}
		case 2: {
			long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context, messageId);

			String groupName = GroupChatTable.getChatGroupNameByThreadId(context, threadId);
			LogApi.i(TAG, "groupName = "+groupName);
			if (null == groupName) {
				return;
			}

			messaging.resendGroupTextMessageExt(groupName, messageId, this.content);
			break;
		}
		}
	}

	@Override
	public String getBody() {
		initJson();
		if (bodyJson != null) {
			return bodyJson.optString("body", "");
		}
		return content;
	}

	/**
	 * Builds bodyJson once per content value. Content that parses as JSON and has a body key is
	 * kept as it is. JSON without body, or text that does not parse, is wrapped whole as the body.
	 * For example, hi gives {"body":"hi"}, and {"a":1} gives a body holding that string, so
	 * getTextParam("a") then returns null.
	 */
	private void initJson() {
		if (bodyJson == null && !TextUtils.isEmpty(content)) {
			try {
				bodyJson = new JSONObject(content);
				if (null == bodyJson.optString("body", null)) {
					bodyJson = new JSONObject();

					try {
						bodyJson.put("body", content);
					} catch (JSONException e) {
						LogApi.e(TAG, "initJson catch JSONException : " + e.getMessage());
					}
				}
			} catch (JSONException e) {
				bodyJson = new JSONObject();

				try {
					bodyJson.put("body", content);
				} catch (JSONException e1) {
					LogApi.e(TAG, "initJson catch JSONException : " + e1.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the value stored under the given key in the JSON body.
	 * 
	 * @param key
	 */
	public String getTextParam(String key) {
		// An empty key gives null; for plain-text content, body is the only key present.
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		initJson();
		if (bodyJson != null) {
			return bodyJson.optString(key, null);
		}
		return null;
	}

	/**
	 * get the lastest sms
	 * 
	 * @param recipient
	 *            recipient user id
	 */
	protected static Message getLastestSms(String recipient) {
		LogApi.d(TAG, "getLastestSms "+recipient);
		
		StringBuilder selection;
		// The thread id is looked up from the recipient so that only that conversation's rows are
		// considered.
		long threadId = MessageTable.getInstance().getOrCreateThreadId(recipient);
		selection = new StringBuilder();
		// Keeps only rows in that thread that have an address and whose service_center does not
		// begin with rcs.
		selection.append("address is not null and thread_id = ").append(threadId).append(" and ")
				.append("service_center").append(" not like '").append("rcs.").append("%'");

		Cursor scr = null;
		List<Message> messages = new ArrayList<Message>(1);
		Context context = MessagingApi.appContext;
		try {
			// The limit sits in the sort clause, so at most the newest row by _id is read. Query
			// errors are logged, and the method then returns null.
			scr = context.getContentResolver().query(SmsTable.Sms.contentUri, null, selection.toString(), null,
					"_id DESC limit 1");
			MessageTable.fillMessageList(messages, scr, false);

			LogApi.d(TAG, "getLastestSms cursor size:" + scr.getCount() + ",message size:" + messages.size());
		} catch (Exception e) {
			LogApi.e(TAG, "getLastestSms error", new Object[] { e });
		} finally {
			if (scr != null) {
				scr.close();
			}
		}
		if (!messages.isEmpty()) {
			return messages.get(0);
		}
		return null;
	}
}
