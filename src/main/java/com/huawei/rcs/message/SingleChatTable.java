/*
 * Reads and writes the single_chat table through MessageProvider's content URI, with rows looked
 * up by thread_id. insertExtSingleChat packs its arguments into a ChatGroupInfo and maps them with
 * toContentValues. The thread lookups all go through queryByThreadId and read only its first row,
 * which is the newest by date. The helpers that take a Context ignore it and use the static
 * MessageTable.resolver, which must already be set. The read helpers close their cursors, log any
 * exception and fall back to false, null or an empty list.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class SingleChatTable {
	public static final Uri singleChatUri = Uri.withAppendedPath(
			MessageProvider.baseContentUri, "single_chat");
	protected static final String[] projection = { "*" };
	private static Logger logger = Logger
			.getLogger(SingleChatTable.class.getName());
	private static String tableName = "SingleChatTable";

	/**
	 * Sorting by "date DESC" puts the newest row first, so callers that read only moveToFirst get
	 * the latest entry for the thread.
	 */
	public static Cursor queryByThreadId(ContentResolver resolver,
			long threadId) {
		String selection = "thread_id='" + threadId + "'";
		return resolver.query(singleChatUri, projection, selection, null,
				"date DESC");
	}

	/**
	 * Fetches only the uri column, across all rows.
	 */
	public static Cursor queryUriList(ContentResolver resolver) {
		final String[] columns = { "uri" };
		return resolver.query(singleChatUri, columns, null, null, null);
	}

	/**
	 * Unlike the msgext inserts, nothing is deleted first. If a thread gets a second row, the
	 * lookups read the newer one.
	 */
	public static Uri insertExtSingleChat(ContentResolver resolver,
			long threadId, String conversationId, String chatUri, long date,
			String subject, int status, String number, String uri) {
		ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
		chatGroupInfo.setThreadId(threadId);
		chatGroupInfo.setConversationId(conversationId);
		chatGroupInfo.setChatUri(chatUri);
		chatGroupInfo.setDate(date);
		chatGroupInfo.setSubject(subject);
		chatGroupInfo.setStatus(status);
		chatGroupInfo.setNumber(number);
		chatGroupInfo.setUri(uri);

		ContentValues values = toContentValues(chatGroupInfo);
		LogApi.i(tableName, "addExtSingleChat threadId = " + threadId);
		return resolver.insert(singleChatUri, values);
	}


	/**
	 * All eight columns are put even when their values are null. The same log line as in
	 * insertExtSingleChat is written here, so each insert logs it twice.
	 */
	public static ContentValues toContentValues(ChatGroupInfo info) {
		if (null == info) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put("thread_id", info.getThreadId());
		values.put("conversation_id", info.getConversationId());
		values.put("chat_uri", info.getChatUri());
		values.put("date", info.getDate());
		values.put("subject", info.getSubject());
		values.put("status", info.getStatus());
		values.put("number", info.getNumber());
		values.put("uri", info.getUri());

		LogApi.i(tableName, "addExtSingleChat threadId = " + info.getThreadId());
		return values;
	}

	/**
	 * Gives true as soon as a first row exists for the thread; the conversation_id it reads is
	 * only logged. A null cursor or a missing column throws inside the try, and the method then
	 * returns false.
	 */
	public static boolean checkConversationByThreadId(ContentResolver resolver,
			long threadId) {
		String conversationId = null;
		boolean ret = false;
		Cursor cr = null;

		try {
			cr = queryByThreadId(resolver, threadId);
			if (cr.moveToFirst()) {
				int columnId = cr
						.getColumnIndexOrThrow("conversation_id");
				conversationId = cr.getString(columnId);
				ret = true;
			}
		} catch (Exception e) {
			logger.error("checkConversationByThreadId caught exception = " + e);
		} finally {
			if (cr != null) {
				cr.close();
			}
		}

		logger.info("checkConversationByThreadId conversationId = "
				+ conversationId + " result = " + ret);
		return ret;
	}

	/**
	 * Returns the newest row's conversation_id. The result is null when there is no row, when the
	 * stored value is null, or when an exception was caught.
	 */
	public static String getChatConversationIdByThreadId(
			ContentResolver resolver, long threadId) {
		String conversationId = null;
		Cursor cr = null;
		try {
			cr = queryByThreadId(resolver, threadId);
			if (cr.moveToFirst()) {
				int columnId = cr
						.getColumnIndexOrThrow("conversation_id");
				conversationId = cr.getString(columnId);
			}
		} catch (Exception e) {
			logger.error("getChatConversationIdByThreadId caught exception = "
					+ e);
		} finally {
			if (cr != null) {
				cr.close();
			}
		}

		logger.info("getChatConversationIdByThreadId conversationId = "
				+ conversationId);
		return conversationId;
	}

	/**
	 * Updates every row of the thread, and any exception gives 0.
	 */
	public static int updateConversationId(ContentResolver resolver,
			long threadId, String conversationId) {
		String selection = "thread_id='" + threadId + "'";

		int count = 0;
		try {
			final ContentValues values = new ContentValues(1);
			values.put("conversation_id", conversationId);
			count = resolver.update(singleChatUri, values, selection, null);
		} catch (Exception e) {
			count = 0;
		}

		return count;
	}

	/**
	 * Deletes through the "thread/<id>" path, leaving the provider to pick the rows, and lets
	 * exceptions propagate.
	 */
	public static int deleteByThreadId(ContentResolver resolver, long threadId) {
		final Uri groupChatThreadUri = Uri.withAppendedPath(singleChatUri,
				"thread/" + threadId);
		return resolver.delete(groupChatThreadUri, null, null);
	}

	/**
	 * The context argument is unused. A threadId of 0 or less returns null at once, without
	 * querying. Otherwise the newest row is turned into a ChatGroupInfo, and an error leaves the
	 * result null.
	 */
	public static ChatGroupInfo getGroupChatEntryByThreadId(Context context,
			long threadId) {
		ContentResolver resolver = MessageTable.resolver;
		ChatGroupInfo chatGroupInfo = null;
		Cursor cr;

		if (threadId <= 0) {
			return null;
		}

		cr = null;
		try {
			cr = queryByThreadId(resolver, threadId);
			if (cr.moveToFirst()) {
				// The row's _id becomes the record id, which is distinct from the thread id.
				int recordIndex = cr.getColumnIndex(BaseColumns._ID);
				int threadIdIndex = cr.getColumnIndex("thread_id");
				int conversationIdIndex = cr.getColumnIndex("conversation_id");
				int subjectIndex = cr.getColumnIndex("subject");
				int statusIndex = cr.getColumnIndex("status");

				chatGroupInfo = new ChatGroupInfo();
				chatGroupInfo.setRecordId(cr.getLong(recordIndex));
				chatGroupInfo.setThreadId(cr.getLong(threadIdIndex));
				chatGroupInfo.setConversationId(cr.getString(conversationIdIndex));
				chatGroupInfo.setSubject(cr.getString(subjectIndex));
				chatGroupInfo.setStatus(cr.getInt(statusIndex));
			}
		} catch (Exception e) {
			logger.error("getGroupChatEntryByThreadId caught exception = " + e);
		} finally {
			if (cr != null) {
				cr.close();
			}
		}

		return chatGroupInfo;
	}

	/**
	 * Gathers the uri value of every row in the cursor's order, keeping duplicates and nulls. No
	 * rows, a null cursor or an exception all give an empty list rather than null.
	 */
	public static List<String> getUriList(Context context) {
		ContentResolver resolver = MessageTable.resolver;
		List<String> uriList = new ArrayList<String>();

		Cursor cr = null;
		try {
			cr = queryUriList(resolver);

			if (cr != null && cr.moveToFirst()) {
				LogApi.d(tableName, "getUriList size:" + cr.getCount());
				final int columnIndex = cr
						.getColumnIndex("uri");
				do {
					String uri = cr.getString(columnIndex);
					LogApi.i(tableName, "getUriList uri : " + uri);
					uriList.add(uri);
				} while (cr.moveToNext());
			}
		} catch (Exception e) {
			LogApi.e(tableName, "getUriList caught exception = " + e);
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return uriList;
	}
}
