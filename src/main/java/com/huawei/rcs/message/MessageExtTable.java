/*
 * Reads and writes rows of the "msgext" table through MessageProvider's content URI. Rows are
 * found mostly by the local msg_id, with global_id, file_id, address and thread_id as other
 * lookups. Both insert methods first delete any row that has the same msg_id, so re-adding a
 * message replaces its row instead of duplicating it. Message rows are mapped from a MessageEntry
 * by toContentValues, while file rows build their values directly. Most updates and deleteByMsgId
 * catch exceptions and return 0, so a 0 can mean either no matching row or a failure.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.utils.logger.Logger;

public class MessageExtTable {
	public static final Uri msgExtUri = Uri.withAppendedPath(
			MessageProvider.baseContentUri, "msgext");
	/**
	 * {"*"} asks the provider for every column.
	 */
	static final String[] projection = { "*" };
	private static Logger logger = Logger.getLogger("IM_SmsExtTable");

	/**
	 * The id is written into the selection text in quotes instead of being passed as an argument.
	 * The caller owns the returned cursor and must close it.
	 */
	public static Cursor queryByMsgId(ContentResolver resolver, long msgId) {
		String condition = "msg_id='" + msgId + "'";
		return resolver.query(msgExtUri, projection, condition, null, null);
	}

	/**
	 * globalId goes through String.valueOf(Object), so a null becomes the text "null" and is bound
	 * as that text.
	 */
	public static Cursor queryByGlobalId(ContentResolver resolver,
			String globalId) {
		String condition = "global_id=?";
		return resolver.query(msgExtUri, projection, condition,
				new String[] { String.valueOf(globalId) }, null);
	}

	public static Cursor queryByFileId(ContentResolver resolver, String fileId) {
		String condition = "file_id=?";
		return resolver.query(msgExtUri, projection, condition,
				new String[] { String.valueOf(fileId) }, null);
	}

	/**
	 * This is a substring match: "123" is bound as "%123%" and matches any address that contains
	 * 123. Any % or _ inside address also acts as a wildcard.
	 */
	public static Cursor queryByAddress(ContentResolver resolver, String address) {
		String condition = "address like ?";
		return resolver.query(msgExtUri, projection, condition,
				new String[] { "%" + address + "%" }, null);
	}

	/**
	 * The thread id is compared without quotes, unlike the msg_id selections.
	 */
	public static Cursor queryByThreadId(ContentResolver resolver, long threadId) {
		String condition = "thread_id = "
				+ threadId;
		return resolver.query(msgExtUri, projection, condition, null, null);
	}

	public static Uri insertMessageExt(ContentResolver resolver, long msgId,
			long threadId, boolean isRead, int status, String globalMsgId,
			String globalDate, String type, String address,
			String contributionId, String replyToContributionId,
			String replyTo, boolean needDisplay, int serviceKind,
			String pn, int backupId) {
		// Deleting first keeps at most one row per msgId after the insert. The count of removed
		// rows is only logged.
		int count = resolver.delete(msgExtUri, "msg_id = " + msgId, null);
		logger.debug("addExtMessage() first when add ,msgId: " + msgId
				+ ",globalMsgId:" + globalMsgId + ",count:" + count
				+ ",serviceKind:" + serviceKind);

		// The MessageEntry serves only as a carrier, so that toContentValues does the column
		// mapping for both this path and any direct callers.
		MessageEntry m = new MessageEntry(null);
		m.setId(msgId);
		m.setThreadId(threadId);
		m.setIsRead(isRead);
		m.setStatus(status);
		m.setGlobalMsgId(globalMsgId);
		m.setType(type);
		m.setAddress(address);
		m.setContributionId(contributionId);
		m.setReplyToContributionId(replyToContributionId);
		m.setReplyTo(replyTo);
		m.setNeedDisplay(needDisplay);
		m.setServiceKind(serviceKind);
		m.setGlobalDate(globalDate);
		m.setPeerName(pn);
		m.setBackupId(backupId);

		final ContentValues values = toContentValues(m);

		logger.debug("addExtMessage() threadId:" + threadId + ",msgId:"
				+ msgId + ",replyTo: " + replyTo + ", replyToContId: "
				+ replyToContributionId + ",serviceKind:" + serviceKind);
		// Returns whatever URI the provider gives for the new row.
		return resolver.insert(msgExtUri, values);
	}

	/**
	 * A null entry gives null instead of an empty set of values.
	 */
	public static ContentValues toContentValues(MessageEntry m) {
		if (null == m) {
			return null;
		}
		final ContentValues values = new ContentValues();
		// The ids and the status are stored as their decimal text, while read, service_kind and
		// backup_id keep the types their getters return.
		values.put("msg_id", String.valueOf(m.getId()));
		values.put("thread_id", String.valueOf(m.getThreadId()));
		values.put("read", m.getRead());
		values.put("status", String.valueOf(m.getStatus()));
		values.put("service_kind", m.getServiceKind());
		values.put("backup_id", m.getBackupId());

		// When ChatManager.getContactUri yields null, the raw address is stored instead.
		String address = ChatManager.getContactUri(m.getAddress());
		if (address == null) {
			values.put("address", m.getAddress());
		} else {
			values.put("address", address);
		}

		// Optional columns are added only when not null, so an absent value leaves that column out
		// of the insert altogether.
		if (m.getGlobalMsgId() != null) {
			values.put("global_id", m.getGlobalMsgId());
		}

		if (m.getGlobalDate() != null) {
			values.put("global_date", m.getGlobalDate());
		}

		if (m.getType() != null) {
			values.put("type", m.getType());
		}

		if (m.getContributionId() != null) {
			values.put("contribution_id",
					m.getContributionId());
		}

		if (m.getReplyToContributionId() != null) {
			values.put("reply_to_contribution_id",
					m.getReplyToContributionId());
		}
		if (m.getReplyTo() != null) {
			values.put("reply_to", m.getReplyTo());
		}

		if (m.getPeerName() != null) {
			values.put("peer_name", m.getPeerName());
		}

		// The boolean is stored as 1 or 0.
		values.put("need_display", true == m.getNeedDisplay() ? 1
				: 0);

		return values;
	}

	/**
	 * Follows the same delete-then-insert order as insertMessageExt, but builds the values inline.
	 * The capacity of 3 is only a starting size, and the values grow past it.
	 */
	public static Uri insertFileMsgExt(ContentResolver resolver, long msgId,
			long threadId, boolean isRead, int status, String globalMsgId,
			String globalDate, String type, String address,
			boolean needDisplay, String body, long fileSize, int fileStatus,
			String fileId) {
		int count = resolver.delete(msgExtUri, "msg_id = " + msgId, null);
		logger.debug("addFileMsgExt() first when add ,msgId: " + msgId
				+ ",globalMsgId:" + globalMsgId + ",count:" + count);
		Uri newMsg = null;
		final ContentValues values = new ContentValues(3);
		values.put("msg_id", String.valueOf(msgId));
		values.put("thread_id", String.valueOf(threadId));
		values.put("read", isRead ? 1 : 0);
		values.put("status", String.valueOf(status));
		String uri = ChatManager.getContactUri(address);
		if (null == uri) {
			values.put("address", address);
		} else {
			values.put("address", uri);
		}

		if (globalMsgId != null) {
			values.put("global_id", globalMsgId);
		}

		if (globalDate != null) {
			values.put("global_date", globalDate);
		}
		if (type != null) {
			values.put("type", type);
		}
		// The stored body has the size appended to it: body "a.jpg" with fileSize 2048 gives
		// "a.jpg size:2048", and a null body gives "null size:2048".
		String bodyInfo = body + " size:" + fileSize;
		values.put("body", bodyInfo);

		// file_id and file_status are always written, even when fileId is null.
		values.put("file_id", fileId);
		values.put("file_status", fileStatus);

		values.put("need_display", true == needDisplay ? 1 : 0);
		newMsg = resolver.insert(msgExtUri, values);
		return newMsg;
	}

	/**
	 * Returns the provider's count of updated rows. Unlike updateBody, it lets exceptions from the
	 * provider propagate.
	 */
	public static int updateGlobalId(ContentResolver resolver, long msgId,
			String globalMsgId) {
		String selection = "msg_id='" + msgId + "'";

		final ContentValues values = new ContentValues(1);
		values.put("global_id", globalMsgId);

		int count;
		count = resolver.update(msgExtUri, values, selection, null);
		return count;
	}

	public static int updateBackupId(ContentResolver resolver, long msgId,
			int backupId) {
		String selection = "msg_id='" + msgId + "'";

		final ContentValues values = new ContentValues(1);
		values.put("backup_id", backupId);

		int count;
		count = resolver.update(msgExtUri, values, selection, null);
		return count;
	}

	public static int updateContributionId(ContentResolver resolver,
			long msgId, String contributionId) {
		String selection = "msg_id='" + msgId + "'";

		final ContentValues values = new ContentValues(1);
		values.put("contribution_id", contributionId);

		int count;
		count = resolver.update(msgExtUri, values, selection, null);
		return count;
	}

	/**
	 * Uses the shared static MessageTable.resolver instead of a parameter, so that resolver must
	 * be set before this runs. The column names are used with their mixed case exactly as written.
	 */
	protected static int updateIndexInfo(long msgId, int currentNumber,
			int totalNumber, int refNumber) {
		String selection = "msg_id=" + msgId;

		final ContentValues values = new ContentValues();
		values.put("currentNumber", currentNumber);
		values.put("totalNumber", totalNumber);
		values.put("RefNumber", refNumber);

		int count = MessageTable.resolver.update(msgExtUri, values,
				selection, null);

		LogApi.d("IM_SmsExtTable", "updateIndexInfo msgId:" + msgId
				+ ",currentNumber:" + currentNumber + ",totalNumber:"
				+ totalNumber + ",refNumber:" + refNumber + ",count:" + count);
		return count;
	}

	/**
	 * Any exception while updating is caught and reported as 0 rows.
	 */
	public static int updateBody(ContentResolver resolver, long msgId,
			String body) {
		String selection = "msg_id='" + msgId + "'";
		int count = 0;
		final ContentValues values = new ContentValues(1);
		try
		{
			values.put("body", body);
			count = resolver.update(msgExtUri, values, selection, null);
		}
		catch (Exception e)
		{
			count = 0;
		}

		return count;
	}

	public static int updateFileStatusByMsgId(ContentResolver resolver,
			long msgId, int fileStatus) {
		String selection = "msg_id='" + msgId + "'";
		int count = 0;
		final ContentValues values = new ContentValues(1);
		try
		{
			values.put("file_status", fileStatus);
			count = resolver.update(msgExtUri, values, selection, null);
		}
		catch (Exception e)
		{
			count = 0;
		}

		return count;
	}

	/**
	 * Matches on file_id through a bound argument, so every row that shares the file id gets the
	 * new status.
	 */
	public static int updateFileStatusByFileId(ContentResolver resolver,
			String fileId, int fileStatus) {
		String selection = "file_id=?";
		int count = 0;
		final ContentValues values = new ContentValues(1);
		try
		{
			values.put("file_status", fileStatus);
			count = resolver.update(msgExtUri, values, selection,
					new String[] { String.valueOf(fileId) });
		}
		catch (Exception e)
		{
			count = 0;
		}

		return count;
	}

	/**
	 * The hidden flag is stored as 1 or 0.
	 */
	public static int updateHidden(ContentResolver resolver, long msgId,
			boolean hidden) {
		String selection = "msg_id='" + msgId + "'";
		int count = 0;
		final int hiddenFlag = hidden ? 1 : 0;
		final ContentValues values = new ContentValues(1);
		try
		{
			values.put("is_hidden", hiddenFlag);
			count = resolver.update(msgExtUri, values, selection, null);
		}
		catch (Exception e)
		{
			count = 0;
		}

		return count;
	}

	/**
	 * Every row with this global_id receives the same body, and errors give 0.
	 */
	public static int updateBodyByGlobalId(ContentResolver resolver,
			String globalId, String body) {
		String selection = "global_id=?";
		int count = 0;
		final ContentValues values = new ContentValues(1);
		try
		{
			values.put("body", body);
			count = resolver.update(msgExtUri, values, selection,
					new String[] { String.valueOf(globalId) });
		}
		catch (Exception e)
		{
			count = 0;
		}

		return count;
	}
	
	/**
	 * The target is chosen by URI path, not by selection: msgId 42 gives msgext/message/42, and
	 * the provider decides which rows that path removes. Errors give 0.
	 */
	public static int deleteByMsgId(ContentResolver resolver, long msgId) {
        final Uri msgIdUri = Uri.withAppendedPath(msgExtUri, "message/" + msgId);
        int count = 0;

        try
        {
            count = resolver.delete(msgIdUri, null, null);
        }
        catch (Exception e)
        {
            count = 0;
        }

        return count;
    }
	
	/**
	 * Uses the "thread/<id>" path. Unlike deleteByMsgId, it lets exceptions propagate.
	 */
	public static int deleteByThreadId(ContentResolver resolver, long threadId) {
        final Uri threadIdMsgExtUri = Uri.withAppendedPath(msgExtUri, "thread/" + threadId);
        return resolver.delete(threadIdMsgExtUri, null, null);
    }
	
}
