/*
 * Static helpers for the chat member table of MessageProvider. They build row, thread and filter
 * URIs under CONTENT_URI, run queries with a fixed projection, turn a ChatMemberInfo into
 * ContentValues for inserts, and update or delete members through a ContentResolver. Member
 * addresses go through MessageTable.adjustNumber both when written and when matched, so lookups
 * compare normalized numbers. Two converters translate MTC participant states and roles into the
 * stored codes. One instance method keeps a single ContentObserver per object and replaces any
 * earlier registration.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.system.SysApi;

public class ChatMemberTable {
  public final static Uri CONTENT_URI;
  public final static String TABLE = "rcs_group_members";
  public final static String ID = "_id";
  public final static String THREAD_ID = "thread_id";
  public final static String NICKNAME = "nickname";
  public final static String RCS_ID = "rcs_id";
  public final static String ROLE = "role";
  public final static String STATUS = "status";
  public final static int ROLE_NONE = 0;
  public final static int ROLE_PARTICIPANT = 1;
  public final static int ROLE_INITIATOR = 2;
  public final static int PARTCP_STATUS_DEFAULT = 0;
  public final static int PARTCP_STATUS_CONNED = 1;
  public final static int PARTCP_STATUS_DISCED = 2;
  public final static int PARTCP_STATUS_DELETED = 3;
  public final static int PARTCP_STATUS_PENDING = 4;
  public final static int PARTCP_STATUS_DISCING = 5;
  public final static int PARTCP_STATUS_REJECTED = 6;
  public final static int CONF_INFO_STA_INVALID = -1;
  public final static int CONF_INFO_STA_FULL = 0;
  public final static int CONF_INFO_STA_PARTIAL = 1;
  public final static int CONF_INFO_STA_DEL = 2;

  /**
   * This column order fixes the cursor indexes for both query methods: _id 0, thread_id 1, rcs_id
   * 2, nickname 3, role 4, status 5.
   */
  static final String[] projection = { ID, THREAD_ID, RCS_ID, NICKNAME, ROLE, STATUS };

  static {
    // Resolved once at class load from MessageProvider.baseContentUri; later changes to that value
    // do not reach the final CONTENT_URI.
    CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri, "chatmember");
  }

  // MTC participant states start at 0; the stored states start at PARTCP_STATUS_CONNED
  public static int convertMTCStatusToSAStatus(int status) {

    // Example: MTC 2 becomes 3 (PARTCP_STATUS_DELETED), and MTC 5 becomes 6
    // (PARTCP_STATUS_REJECTED).
    switch (status) {
    case 0:
      return 1;
    case 1:
      return 2;
    case 2:
      return 3;
    case 3:
      return 4;
    case 4:
      return 5;
    case 5:
      return 6;
    // Any value outside 0 to 5, such as -1 or 6, falls back to PARTCP_STATUS_DEFAULT.
    default:
      return 0;
    }
  }

  public static int convertMTCPartpRoleToSAPartpRole(int role) {
    // Participant and initiator pass through unchanged as 1 and 2; every other input, including
    // ROLE_NONE, yields 0.
    switch (role) {

    case ROLE_PARTICIPANT:
      return 1;
    case ROLE_INITIATOR:
      return 2;
    default:
      return 0;
    }
  }

  public static Cursor queryByThreadId(ContentResolver resolver, long threadId) {
    // For threadId 42 the clause is thread_id='42'. It passes no selection arguments, and the null
    // sort order leaves row order to the provider.
    final StringBuilder whereClause = new StringBuilder();
    whereClause.append(THREAD_ID);
    whereClause.append("=");
    whereClause.append("'");
    whereClause.append(threadId);
    whereClause.append("'");
    return resolver.query(CONTENT_URI, projection, whereClause.toString(),
        null, null);
  }

  public static Cursor queryByAddress(ContentResolver resolver, long threadId,
      String address) {
    final StringBuilder whereClause = new StringBuilder();
    whereClause.append(THREAD_ID);
    whereClause.append("=");
    whereClause.append("'");
    whereClause.append(threadId);
    whereClause.append("'");
    // Joins the thread filter to the address filter; a short address gives, for example,
    // thread_id='42' and rcs_id = '<normalized number>'.
    whereClause.append(" and ");
    whereClause.append(getWhereByAddress(RCS_ID, address));
    return resolver.query(CONTENT_URI, projection, whereClause.toString(),
        null, null);
  }

  public static ContentValues addChatMemberValues(ChatMemberInfo entry) {
    // A null entry gives null rather than an empty ContentValues.
    if (null == entry) {
      return null;
    }
    ContentValues values = new ContentValues();
    // Normalizes the address the same way getWhereByAddress and deleteMemberByRcsUri do, so stored
    // rcs_id values match later lookups.
    String rcsUri = MessageTable.adjustNumber(entry.getRcsUri());
    values.put(THREAD_ID, entry.getThreadId());
    values.put(NICKNAME, entry.getNickname());
    values.put(RCS_ID, rcsUri);
    values.put(ROLE, entry.getRole());
    values.put(STATUS, entry.getStatus());
    return values;
  }

  public static Uri addChatMember(ContentResolver resolver, long threadId,
      long msgId, String groupId, String rcsUri, int role, int status) {
    ChatMemberInfo entry = new ChatMemberInfo();
    entry.setThreadId(threadId);
    entry.setRcsUri(rcsUri);
    entry.setRole(role);
    entry.setStatus(status);
    // The groupId argument is stored in the nickname column of the new row.
    entry.setNickname(groupId);

    ContentValues values = addChatMemberValues(entry);
    // Returns the URI the provider reports for the inserted row.
    return resolver.insert(CONTENT_URI, values);
  }

  public static int udpateChatMemberStatus(ContentResolver resolver,
      long entryId, int status) {
    // The selection is null, so the row is chosen by the entry id appended to the URI; the result
    // is the update count the provider reports.
    Uri uri = Uri.withAppendedPath(CONTENT_URI, String.valueOf(entryId));
    ContentValues values = new ContentValues(1);
    values.put(ChatMemberTable.STATUS, status);
    return resolver.update(uri, values, null, null);
  }

  public static int udpateChatMemberDisplayName(ContentResolver resolver,
      long entryId, String dispName) {
    // Same row-by-id update as the status method, writing only the nickname column.
    Uri uri = Uri.withAppendedPath(CONTENT_URI, String.valueOf(entryId));
    ContentValues values = new ContentValues(1);
    values.put(ChatMemberTable.NICKNAME, dispName);
    return resolver.update(uri, values, null, null);
  }

  public static int udpateChatMemberRole(ContentResolver resolver,
      long entryId, int role) {
    Uri uri = Uri.withAppendedPath(CONTENT_URI, String.valueOf(entryId));
    ContentValues values = new ContentValues(1);
    values.put(ChatMemberTable.ROLE, role);
    return resolver.update(uri, values, null, null);
  }

  public static int deleteByThreadId(ContentResolver resolver, long ementId) {
    // Uses the thread/<id> path with no selection, so the provider's handling of that path decides
    // which rows are removed.
    Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + ementId);
    return resolver.delete(uri, null, null);
  }

  public static int deleteMemberByRcsUri(ContentResolver resolver,
      long elementId, String legUri) {
    Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + elementId);
    final String adjustedNumber = MessageTable.adjustNumber(legUri);
    // Doubling single quotes keeps the number as one SQL literal: a'b is written as 'a''b'.
    final String escapedNumber = adjustedNumber == null ? null : adjustedNumber.replace("'", "''");
    return resolver.delete(uri, RCS_ID + "='" + escapedNumber + "'", null);
  }

  public static int deleteMemberByRecordId(ContentResolver resolver,
      long elementId, long recordId) {
    Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + elementId);
    // Narrows the thread path to a single _id, for example _id = 17 under thread/42.
    return resolver.delete(uri, ID + " = " + recordId, null);
  }

  /**
   * Kept so the earlier observer is unregistered from the resolver it was registered on, even if
   * the next call passes a different resolver.
   */
  private ContentResolver observerResolver;

  private ContentObserver contentobserver;

  /**
   * Fires for CONTENT_URI and all paths beneath it. new Handler() binds to the calling thread's
   * Looper, so this must run on a thread that has one.
   * A new registration replaces the one made before it.
   */
  public void registerChatMemberObserver(ContentResolver resolver,
      final ChatMemberObserver observer) {

    // A null observer returns before the old registration is touched, so any earlier observer
    // stays active.
    if (observer == null) {
      return;
    }

    if (contentobserver != null) {
      observerResolver.unregisterContentObserver(contentobserver);
    }
    contentobserver = new ContentObserver(new Handler()) {
      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The callback receives no URI and no selfChange flag, only the fact that something under
        // CONTENT_URI changed.
        observer.onChatMemberChange();
      }
    };

    observerResolver = resolver;
    resolver.registerContentObserver(ChatMemberTable.CONTENT_URI, true,
        contentobserver);
    Log.i("ConversationEntry", "Register Info Observer.");
  }

  protected static String getWhereByAddress(String columnName, String address) {

    // A null or empty address gives a null clause.
    if (TextUtils.isEmpty(address)) {

      return null;
    }

    final String number = MessageTable.adjustNumber(address);
    String result = null;

    // Numbers at least as long as the comparison length are matched by suffix, with a leading %
    // wildcard before getOnlyUri's result, so stored values with any extra prefix still match;
    // shorter numbers need exact equality.
    if (number.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp()) {
      String match = SysApi.PhoneUtils.getOnlyUri(number);
      String escapedMatch = match == null ? null : match.replace("'", "''");
      result = columnName + " LIKE '" + "%" + escapedMatch + "'";
    } else {
      // Single quotes are doubled here too, so the number stays one SQL literal.
      result = columnName + " = '" + number.replace("'", "''") + "'";
    }
    LogApi.d("ChatMemberTable", "getWhereByAddress where = " + result);
    return result;
  }
}
