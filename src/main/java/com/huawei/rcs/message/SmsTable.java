package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmsTable {
	private static Logger logger = Logger.getLogger("IM_" + SmsTable.class.getSimpleName());
	/**
	 * True when the platform SMS provider is in use and false when the app's own MessageProvider
	 * is; in this file only refreshSystemSms sets it.
	 */
	static boolean systemSms = false;
	/**
	 * Gate for the preference: when false, refreshSystemSms forces the app's own provider without
	 * reading TYPE_USE_SYS_SMS.
	 */
	static boolean initSystemSms = true;

	/**
	 * Recomputes systemSms and then rewrites all URIs at once. The preference defaults to true, so
	 * with no stored value the platform provider is chosen.
	 */
	static void refreshSystemSms() {
		if (!SmsTable.initSystemSms) {
			systemSms = false;
		} else {
			systemSms = PrefsStore.loadBoolean("TYPE_USE_SYS_SMS", true);
		}
		LogApi.d("SmsTable", "setIsSystemSms() IS_SYSTEM_SMS:" + systemSms);
		updateUris();
	}

	static public boolean getSystemSms() {
		return systemSms;
	}

	/**
	 * Only stores the flag; it takes effect at the next refreshSystemSms call.
	 */
	protected static void setInitSystemSms(boolean initSystemSms) {
		SmsTable.initSystemSms = initSystemSms;
		LogApi.d("SmsTable", "InitSetSystemSms() IS_SYSTEM_SMS_INIT:" + SmsTable.initSystemSms);
	}

	/**
	 * Points each SMS and thread URI either at the platform authorities or at paths appended to
	 * MessageProvider.baseContentUri. For example, with the app provider, Sms.Inbox.inboxUri
	 * becomes baseContentUri followed by /sms_inbox.
	 */
	protected static void updateUris() {
		if (systemSms) {
			Sms.contentUri = Uri.parse("content://sms");
			Sms.Inbox.inboxUri = Uri.parse("content://sms/inbox");
			Sms.Sent.sentUri = Uri.parse("content://sms/sent");
			Sms.Draft.draftUri = Uri.parse("content://sms/draft");
			Sms.Outbox.outboxUri = Uri.parse("content://sms/outbox");
			Sms.Conversations.conversationsUri = Uri.parse("content://sms/conversations");
			Threads.threadIdUri = Uri.parse("content://mms-sms/threadID");
			Threads.threadConversationsUri = Uri.withAppendedPath(MmsSms.CONTENT_URI, "conversations");
			// Built from the threadConversationsUri assigned just above, so it must stay after
			// that line.
			Threads.obsoleteUri = Uri.withAppendedPath(Threads.threadConversationsUri, "obsolete");
		} else {
			Sms.contentUri = Uri.withAppendedPath(MessageProvider.baseContentUri, "sms");
			Sms.Inbox.inboxUri = Uri.withAppendedPath(MessageProvider.baseContentUri, "sms_inbox");
			Sms.Sent.sentUri = Uri.withAppendedPath(MessageProvider.baseContentUri, "sms_sent");
			Sms.Draft.draftUri = Uri.withAppendedPath(MessageProvider.baseContentUri, "sms_draft");
			Sms.Outbox.outboxUri = Uri.withAppendedPath(MessageProvider.baseContentUri, "sms_outbox");
			Sms.Conversations.conversationsUri = Uri.withAppendedPath(MessageProvider.baseContentUri, "sms_conversations");
			// Reassigned only on this branch; the platform branch leaves rawQueryUri at its
			// previous value.
			Sms.rawQueryUri = Uri.withAppendedPath(MessageProvider.baseContentUri, "message_raw_query");
			Threads.threadIdUri = Uri.withAppendedPath(MessageProvider.baseContentUri, "sms_threadID");
			Threads.threadConversationsUri = Uri.withAppendedPath(MessageProvider.baseContentUri, "sms_conversations");
			Threads.obsoleteUri = Uri.withAppendedPath(Threads.threadConversationsUri, "obsolete");
		}

		// MessageConversation gets the SMS URI with the platform provider, but the provider root
		// otherwise.
		if (systemSms) {
			MessageConversation.setMessageContentUri(Sms.contentUri);
		} else {
			MessageConversation.setMessageContentUri(MessageProvider.baseContentUri);
		}
	}

	public static final class Sms {
		static Uri contentUri = Uri.parse("content://sms");
		protected static Uri rawQueryUri = Uri.parse("content://message_raw_query");

		public Sms() {

		}

		/**
		 * Resolves or creates the thread for the single recipient first, then inserts with that
		 * id. sendMessage is passed on as the delivery-report flag, which marks the row with
		 * status 32.
		 */
		public static Uri addMessageToUri(Context context, Uri uri, String addressUser, String content, String subject,
				Long date, boolean read, boolean sendMessage) {
			long threadId = Threads.getOrCreateThreadId(context, addressUser);
			return addMessageToUri(context.getContentResolver(), uri, addressUser, content, subject, date, read,
					sendMessage, threadId);
		}

		/**
		 * Returns a cursor whose single row holds COUNT(*) over the current contentUri; the caller
		 * must close it.
		 */
		public static Cursor queryEntryCount(ContentResolver resolver) {
			String[] projection = { "COUNT(*)" };
			return resolver.query(contentUri, projection, null, null, null);
		}

		/**
		 * Builds the row and inserts it at the given box URI, returning whatever URI the resolver
		 * returns for the new row. The address is left out when null or empty and the date when
		 * null, so the provider's defaults apply to them. read is stored as 1 or 0.
		 */
		public static Uri addMessageToUri(ContentResolver resolver, Uri uri,
				String address, String body, String subject, Long date,
				boolean read, boolean deliveryReport, long threadId) {
			ContentValues values = new ContentValues(7);
			logger.debug("addMessageToUri threadId = "+threadId);
			if (!TextUtils.isEmpty(address)) {
				values.put("address", address);
			}
			if (date != null) {
				values.put("date", date);
			}

			values.put("read", read ? 1 : 0);
			values.put("subject", subject);
			values.put("body", body);
			if (deliveryReport) {
				// pending status
				values.put("status", 32);
			}
			if (!TextUtils.isEmpty(String.valueOf(threadId))) {
				values.put("thread_id", threadId);
			}

			return resolver.insert(uri, values);
		}

		public static final class Inbox {
			static Uri inboxUri = Uri.parse("content://sms/inbox");
		}

		protected static final class Sent {
			static Uri sentUri = Uri.parse("content://sms/sent");
		}

		protected static final class Draft {
			/**
			 * Drafts are keyed by address: adding one first removes any existing draft for that
			 * address.
			 */
			static Uri draftUri = Uri.parse("content://sms/draft");

			/**
			 * Deletes earlier drafts for the address, then inserts the new one as read and without
			 * a delivery report. An insert exception is logged and null is returned.
			 */
			public static Uri addMessage(ContentResolver resolver, String address, String draft, String subject,
					Long date, long threadId) {
				deleteMessage(resolver, address);
				Uri retUri = null;
				try {
					retUri = Sms.addMessageToUri(resolver, draftUri, address, draft, subject, date, true, false, threadId);
				} catch (Exception e) {
					logger.debug("updateMessage Exception = "+ e);
				}
				return retUri;
			}

			/**
			 * Deletes type-3 rows at contentUri that match the address, which is SQL-escaped into
			 * the selection. When the address is null or empty, it deletes rows whose address is
			 * null. Returns the number of rows deleted, or 0 if the delete threw.
			 */
			public static int deleteMessage(ContentResolver resolver, String address) {
				String selection = null;
				if (TextUtils.isEmpty(address)) {
					// type 3 is a draft message
					selection = "address is null  AND type='3'";
				} else {
					selection = "address=" + DatabaseUtils.sqlEscapeString(address) + " AND " + "type" + "='" + 3 + "'";
				}
				int delCount = 0;
				try {
					delCount = resolver.delete(contentUri, selection, null);
					logger.debug("deleteMessage count = "+delCount);
				} catch (Exception e) {
					logger.debug("deleteMessage Exception = "+ e);
				}
				return delCount;
			}

			/**
			 * Deletes the id from both contentUri and draftUri and sums the counts. If the second
			 * delete throws, the count from the first is still returned.
			 */
			public static int deleteMessageById(ContentResolver resolver, long id) {
				String selection = " _id = "+id;
				int delCount = 0;
				try {
					delCount = resolver.delete(contentUri, selection, null);
					delCount += resolver.delete(draftUri, selection, null);
					logger.debug("deleteMessageById count = "+delCount);
				} catch (Exception e) {
					logger.error("deleteMessageById count = "+delCount);
				}
				return delCount;
			}
		}

		protected static final class Outbox {
			static Uri outboxUri = Uri.parse("content://sms/outbox");
		}

		public static final class Conversations {
			static Uri conversationsUri = Uri.parse("content://sms/conversations");
		}
	}

	public static final class Threads {
		static Uri threadIdUri = Uri.parse("content://mms-sms/threadID");
		static Uri threadConversationsUri = Uri.withAppendedPath(MmsSms.CONTENT_URI, "conversations");
		static Uri obsoleteUri = Uri.withAppendedPath(threadConversationsUri, "obsolete");
		/**
		 * Projection that reads only the thread's _id column.
		 */
		private static final String[] idColumns = new String[] { "_id" };

		/**
		 * Reduces the recipient to its user part through MessageUtil.getUriUserPart and looks up a
		 * one-recipient thread.
		 */
		public static long getOrCreateThreadId(Context context, String recipient) {
			Set recipientSet = new HashSet();

			recipientSet.add(MessageUtil.getUriUserPart(recipient));

			return getOrCreateThreadId(context, recipientSet);
		}

		/**
		 * Appends each recipient as a repeated recipient query parameter, reducing email addresses
		 * to their bracketed part first. For example, Name <user@host> is sent as
		 * recipient=user@host. Returns the _id of the first row. Returns 0 when the cursor is null
		 * or empty or the query throws, and the cursor is closed on each path.
		 */
		public static long getOrCreateThreadId(Context context, Set<String> recipients) {
			Uri.Builder uriBuilder = threadIdUri.buildUpon();
			for (String recipient : recipients) {
				if (Mms.isEmailAddress(recipient)) {
					recipient = Mms.extractAddrSpec(recipient);
				}
				uriBuilder.appendQueryParameter("recipient", recipient);
			}
			long id = 0;
			Cursor cursor = null;
			Uri uri = null;
			try {
				uri = uriBuilder.build();
				cursor = MessageQuery.query(context,
						context.getContentResolver(), uri, idColumns, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getLong(0);
						logger.debug("getOrCreateThreadId() id:"+id);
						return id;
					} else {
						logger.debug("getOrCreateThreadId returned no rows!");
					}
				}
			} catch (Exception ex) {
				logger.error("getOrCreateThreadId() error!", ex);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			logger.debug("getOrCreateThreadId() end exception id = 0");
			return 0;
		}
	}

	/**
	 * Fixed URIs for the combined MMS-SMS provider; unlike Sms and Threads, updateUris does not
	 * switch them.
	 */
	public static final class MmsSms {
		public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/");
		public static final Uri CONTENT_CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");
		public static final Uri CONTENT_FILTER_BYPHONE_URI = Uri.parse("content://mms-sms/messages/byphone");
		public static final Uri CONTENT_UNDELIVERED_URI = Uri.parse("content://mms-sms/undelivered");
		public static final Uri CONTENT_DRAFT_URI = Uri.parse("content://mms-sms/draft");
		public static final Uri CONTENT_LOCKED_URI = Uri.parse("content://mms-sms/locked");
		public static final Uri SEARCH_URI = Uri.parse("content://mms-sms/search");

	}

	public static final class Mms {
		public static final Uri CONTENT_URI = Uri.parse("content://mms");
		public static final Uri REPORT_REQUEST_URI = Uri.withAppendedPath(CONTENT_URI, "report-request");

		public static final Uri REPORT_STATUS_URI = Uri.withAppendedPath(CONTENT_URI, "report-status");

		/**
		 * Matches a whole "display name <address>" string. Group 1 is a quoted or unquoted name
		 * and group 2 the text inside the angle brackets.
		 */
		public static final Pattern NAME_ADDR_EMAIL_PATTERN = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
		/**
		 * Matches a whole quoted string with surrounding whitespace; group 1 holds the text
		 * between the quotes.
		 */
		public static final Pattern QUOTED_STRING_PATTERN = Pattern.compile("\\s*\"([^\"]*)\"\\s*");

		/**
		 * Returns group 2 when the whole address matches NAME_ADDR_EMAIL_PATTERN, and otherwise
		 * the input unchanged; for example, Name <user@host> gives user@host.
		 */
		public static String extractAddrSpec(String address) {
			Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);

			if (match.matches()) {
				return match.group(2);
			}
			return address;
		}

		/**
		 * Null or empty gives false. Otherwise the bracketed part is extracted first, so a
		 * name-address form counts as email when that part matches Patterns.EMAIL_ADDRESS.
		 */
		public static boolean isEmailAddress(String address) {
			if (TextUtils.isEmpty(address)) {
				return false;
			}

			String s = extractAddrSpec(address);
			Matcher match = Patterns.EMAIL_ADDRESS.matcher(s);
			return match.matches();
		}

		/**
		 * Null or empty gives false; otherwise the whole string must match Patterns.PHONE.
		 */
		public static boolean isPhoneNumber(String number) {
			if (TextUtils.isEmpty(number)) {
				return false;
			}

			Matcher match = Patterns.PHONE.matcher(number);
			return match.matches();
		}
	}
}
