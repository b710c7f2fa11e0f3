/*
 * Stores, updates, deletes and reads group-chat and mass-message rows in a content provider at
 * CONTENT_URI, and reads group member rows through ChatMemberTable and GroupChatTable. Writers
 * build a selection from a row or thread id, pair it with ContentValues (mostly from the shared
 * builder addGroupMessageEntrytoValues), and return the resolver's row count, URI or a boolean.
 * Readers open a cursor, read the first row or loop over all rows, and close the cursor in
 * finally; when nothing matches or an exception occurs they return a default such as 0, -1, null
 * or an empty collection. Several helpers query through the static MessageTable.resolver, so it
 * must be set before they run. Draft text is kept as a TYPE 3 row, with at most one per thread
 * when written through addGroupDraftMessage.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.CountryCodeUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群聊会话消息表操作类.
 * 
 */
public class GroupMessageTable {
    /**
     * 日志.
     */
    private static Logger logger = Logger.getLogger(GroupMessageTable.class.getName());
    /**
     * Every query, insert, update and delete in this class targets this provider URI, and
     * registerInfoObserver watches it together with all paths below it.
     */
    public static Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.baseContentUri,
                    "chatgroupmessage");

    public static final String TABLE = "rcs_group_message";
    /**
     * _id 消息ID.
     */
    public static final String ID = "_id";
    /**
     * thread_id 会话ID.
     */
    public static final String THREAD_ID = "thread_id";
    /**
     * type 消息类型.
     */
    public static final String TYPE = "type";
    /**
     * address 地址.
     */
    public static final String ADDRESS = "address";
    /**
     * date 日期时间.
     */
    public static final String DATE = "date";
    /**
     * global_date 全球日期时间.
     */
    public static final String GLOBAL_DATE = "global_date";
    /**
     * global_id 全球消息ID.
     */
    public static final String GLOBAL_MSG_ID = "global_id";
    /**
     * read 阅读状态.
     */
    public static final String READ = "read";
    /**
     * status 消息状态.
     */
    public static final String STATUS = "status";
    /**
     * body 内容.
     */
    public static final String BODY = "body";
    /**
     * operate_code 操作代码.
     */

    public static final String OPERATE_CODE = "operate_code";
    /**
     * error_code 错误代码.
     */
    public static final String ERROR_CODE = "error_code";
    /**
     * meta_data 扩展信息.
     */
    public static final String META_DATA = "meta_data";

    /**
     * file_mode 文件状态.
     */
    public static final String FILE_MODE = "file_mode";

    /**
     * chat_type 聊天类型
     */
    public static final String CHAT_TYPE = "chat_type";

    /**
     * contribution_id 消息contribution id值
     */
    public static final String CONTRIBUTION_ID = "contribution_id";

    /**
     * reply_to 回复原始消息的消息id
     */
    public static final String REPLY_TO = "reply_to";

    /**
     * reply_to_contribution_id 回复原始消息的消息contribution id值
     */
    public static final String REPLY_TO_CONTRIBUTION_ID = "reply_to_contribution_id";

    /**
     * 该大字段记录业务类型
     */
    public static final String SERVICE_KIND = "service_kind";
    /**
     * 转发群名片名消息时，转发者的uri
     */
    public static final String REFFERED_BY_URI = "reffered_by_uri";

    /**
     * APP层唯一ID
     */
    public static final String BACKUP_ID = "backup_id";

    /**
     * 消息删除标志位，临时保存消息数据，不需要数据
     */
    public static final String IS_HIDDEN = "is_hidden";

    /** 消息类型 消息类型 1:收件箱 4:发件箱 30:Clear会话消息 **/
    public static final int MESSAGE_TYPE_INBOX = 1;
    public static final int MESSAGE_TYPE_OUTBOX = 4;

    public static final int MESSAGE_TYPE_CLEAR_MARK = 30;

    /**
     * 成员变化相关消息类型.
     */
    public static final int MESSAGE_TYPE_MEMBER_ENTER = 50;
    public static final int MESSAGE_TYPE_MEMBER_LEAVE = 51;
    public static final int MESSAGE_TYPE_MEMBER_INIVTE = 52;
    public static final int MESSAGE_TYPE_MEMBER_REJECT = 53;

    /**
     * 群变化相关消息类型.
     */
    public static final int MESSAGE_TYPE_GROUP_INIVTE = 60;
    public static final int MESSAGE_TYPE_GROUP_END = 61;
    public static final int MESSAGE_TYPE_CHAIRMAN_CHANGE = 63;
    public static final int MESSAGE_TYPE_SUBJECT_CHANGE = 64;
    public static final int MESSAGE_TYPE_RECV_GROUP_INVITE_IN_MULTI_DEV = 65;

    /** 大文件消息类型 **/
    public static final int MESSAGE_TYPE_FILE_SEND = 100;
    public static final int MESSAGE_TYPE_FILE_RECV = 101;

    /** 图片消息类型 **/
    public static final int MESSAGE_TYPE_IMAGE_SEND = 102;
    public static final int MESSAGE_TYPE_IMAGE_RECV = 103;

    /** 语音消息类型 **/
    public static final int MESSAGE_TYPE_PTT_SEND = 104;
    public static final int MESSAGE_TYPE_PTT_RECV = 105;

    /** 电子名片消息类型 **/
    public static final int MESSAGE_TYPE_VCARD_SEND = 106;
    public static final int MESSAGE_TYPE_VCARD_RECV = 107;

    /** 位置消息类型 **/
    public static final int MESSAGE_TYPE_LOCATION_SEND = 108;
    public static final int MESSAGE_TYPE_LOCATION_RECV = 109;

    /** 视频消息类型 **/
    public static final int MESSAGE_TYPE_VIDEO_SEND = 110;
    public static final int MESSAGE_TYPE_VIDEO_RECV = 111;

    /** 消息无类型 **/
    public static final int MESSAGE_TYPE_NONE = 130;
    public static final int MESSAGE_TYPE_GROUP_NOTIPS = 200;

    /** 文件类型 文件类型 0:无附件 1:发送方有附件 2:接收方有附件 3:接收方有小图 **/
    public static final int FILE_MODE_NONE = 0;
    public static final int FILE_MODE_SEND = 1;
    public static final int FILE_MODE_RECV = 2;
    public static final int FILE_MODE_RECV_ICON = 3;

    /**
     * Receive-side codes for file, image, voice, vCard and video messages; the location receive
     * code 109 is not among them.
     */
    final static Integer[] recvMessageTypes = {
        MESSAGE_TYPE_FILE_RECV, MESSAGE_TYPE_IMAGE_RECV, MESSAGE_TYPE_PTT_RECV, MESSAGE_TYPE_VCARD_RECV,
        MESSAGE_TYPE_VIDEO_RECV,
    };

    /** 阅读状态 **/
    public static final int READ_YES = 1;
    public static final int READ_NO = 0;

    /**
     * Values written to the OPERATE_CODE column by markMessageOprateCode and read back by
     * buildMessageFromCursor.
     */
    public static final int OPERATE_CODE_NONE = 0;
    public static final int OPERATE_CODE_READ = 1;

    /**
     * The "*" projection returns every column, so the readers below look up each column index by
     * name instead of relying on positions.
     */
    final static String[] allColumns = {
        "*",
    };

    /**
     * 查询群聊会话消息.
     * 
     * @param resolver - Content Resolver
     * @param threadId - 会话ID
     * @param limit - 条数限制
     * @return Cursor
     */
    public static Cursor queryByThreadId(ContentResolver resolver, long threadId, int limit) {
        // The thread id is written into the selection as a quoted literal, e.g. threadId 42 gives
        // thread_id='42'.
        String where = THREAD_ID + "='" + threadId + "'";

        /**
         * 排序规则: limit < 1 时按时间升序, 否则按时间倒序并限制条数.
         */
        final String sortIndex = DATE;
        // The LIMIT clause travels inside the sort-order string handed to the provider. With limit
        // 0 the order is "date ASC" and every row of the thread is returned; with limit 20 it is
        // "date DESC LIMIT 20", the 20 newest rows, newest first.
        final String order = sortIndex + (limit < 1 ? " ASC" : " DESC" + (limit < 1 ? "" : " LIMIT " + limit));
        return resolver.query(CONTENT_URI, allColumns, where, null, order);
    }

    /**
     * 根据消息ID查询群聊会话消息.
     * 
     * @param resolver - Content Resolver
     * @param msgId - 消息ID
     * @return Cursor
     */
    public static Cursor queryByMsgId(ContentResolver resolver, long msgId) {
        // Matches the one row whose primary key is msgId; the cursor is empty when no such row
        // exists.
        String where = ID + "='" + msgId + "'";
        return resolver.query(CONTENT_URI, allColumns, where, null, null);
    }

    /**
     * 查询最后一条消息.
     * 
     * @param resolver 参数
     * @param threadId 参数
     * @return Cursor
     */
    protected static Cursor queryLatestMessage(ContentResolver resolver, long threadId) {
        // "Latest" here means the highest _id, so the row returned is the one inserted last, which
        // need not be the one with the greatest date.
        String where = THREAD_ID + '=' + threadId;
        return resolver.query(CONTENT_URI, allColumns, where, null, ID + " DESC limit 1");
    }

    /**
     * 根据消息状态查询群聊会话消息.
     * 
     * @param resolver - Content Resolver
     * @param threadId - 会话ID
     * @param status - 消息状态
     * @return Cursor
     */
    public static Cursor queryByStatus(ContentResolver resolver, long threadId, int status) {
        // Both conditions must hold, so only rows of this thread that also carry the given status
        // are returned.
        String where = THREAD_ID + "='" + threadId + "'" + " AND " + STATUS + "='" + status + "'";
        return resolver.query(CONTENT_URI, allColumns, where, null, null);
    }

    /**
     * 新增群聊会话消息.
     * 
     * @param resolver 参数
     * @return Uri
     */
    public static Uri addGroupMessageEntry(ContentResolver resolver, long threadId, int type, String address,
                    long date, int read, int status, String body, String globalMsgId, int errorCode,
                    String metaData, String globalDate, int fileMode,
                    String contributionId, String replyToContributionId,
                    String replyTo, String refferdByUri,
                    int serviceKind, int backupId) {

        // The stored date is chosen below from globalDate or from the system clock.
        long msgDateTime = 0;
        // Only a row carrying a positive backupId and a non-empty globalDate keeps its own
        // timestamp; all other inserts get the current time.
        if (backupId > 0 && !TextUtils.isEmpty(globalDate)) {
            // The GMT string is converted to UTC, then to local time in seconds, then multiplied
            // by 1000L to get milliseconds in long arithmetic; for example 5 seconds becomes 5000
            // ms.
            msgDateTime = SciIm.UTCToLocalTimeSec(SciIm.convertGMTToUTC(globalDate)) * 1000L;
            logger.debug("addGroupMessageEntry pcMsgDateTime : " + globalDate + ", msgDateTime : " + msgDateTime);

            // The current time is read here only to log how far the converted timestamp lies from
            // now; it does not affect what is stored.
            long currentSysDateTime = System.currentTimeMillis();
            logger.debug("addGroupMessageEntry currentSysDateTime : " + currentSysDateTime + ", distance : "
                            + (currentSysDateTime - msgDateTime));

        } else {
            msgDateTime = System.currentTimeMillis();
        }

        // Group entries are written with chat type 2; the mass-message methods use 3 with the same
        // builder.
        ContentValues values = addGroupMessageEntrytoValues(2, threadId, type, address, msgDateTime,
                        read, status, body, globalMsgId, errorCode, metaData, globalDate,
                        fileMode, contributionId, replyToContributionId, replyTo, refferdByUri,
                        serviceKind, backupId);

        logger.debug("addGroupMessageEntry threadId=" + threadId
                        + " address = " + address
                        + " globalmsgid = " + globalMsgId);

        // Returns the URI of the new row; addGroupDraftMessage takes the new id from its last path
        // segment.
        return resolver.insert(CONTENT_URI, values);
    }


    /**
     * 更新云会话消息.
     * 
     * @param resolver 参数
     * @return int
     */
    public static int updateCloudGroupMessageEntry(ContentResolver resolver, long threadId, int type, String address,
                    long date, int read, int status, String body, String globalMsgId, int errorCode,
                    String metaData, String globalDate, int fileMode,
                    String contributionId, String replyToContributionId,
                    String replyTo, String refferdByUri, long msgId, int serviceKind) {

        // The update is limited to the single row with this primary key, so the result is 1 or 0.
        String where = ID + "='" + msgId + "'";

        // backupId is passed as 0, so this update also writes 0 into BACKUP_ID, replacing any
        // value set earlier by updateBackupId or an insert.
        ContentValues values = addGroupMessageEntrytoValues(2, threadId, type, address,
                        date, read, status, body, globalMsgId, errorCode, metaData, globalDate,
                        fileMode, contributionId, replyToContributionId, replyTo, refferdByUri, serviceKind, 0);

        logger.debug("updateCloudGroupMessageEntry threadId=" + threadId
                        + " address = " + address
                        + " globalmsgid = " + globalMsgId
                        + " serviceKind = " + serviceKind);


        // Returns the number of rows changed, 0 when msgId matches nothing.
        return resolver.update(CONTENT_URI, values, where, null);
    }

    /**
     * Add Message entry.
     * 
     * @param newMessage - NewMessage
     * @return ContentValues
     */
    public static ContentValues addGroupMessageEntryValues(GroupMessageEntry newMessage) {
        // Builds insert values from an entry object. Unlike addGroupMessageEntrytoValues, it
        // always uses chat type 2 and writes neither BACKUP_ID nor OPERATE_CODE.
        ContentValues values = new ContentValues();
        // The address is passed through MessageTable.adjustNumber before storing, the same as in
        // the parameter-based builder, so both paths store addresses in one form.
        String address = MessageTable.adjustNumber(newMessage.getAddress());
        values.put(THREAD_ID, newMessage.getThreadId());
        values.put(TYPE, newMessage.getType());
        values.put(ADDRESS, address);
        values.put(DATE, newMessage.getDate());
        values.put(GLOBAL_DATE, newMessage.getGlobalDate());
        values.put(READ, newMessage.getRead());
        values.put(STATUS, newMessage.getStatus());
        values.put(GLOBAL_MSG_ID, newMessage.getGlobalMsgId());
        values.put(BODY, newMessage.getBody());
        values.put(ERROR_CODE, newMessage.getErrorCode());
        values.put(META_DATA, newMessage.getMetaData());
        values.put(FILE_MODE, newMessage.getFileMode());
        values.put(CHAT_TYPE, 2);
        values.put(SERVICE_KIND, newMessage.getServiceKind());

        // These three columns are left out of the values when null, so an update built from this
        // entry keeps what the row already holds for them.
        if (newMessage.getContributionId() != null) {
            values.put(CONTRIBUTION_ID, newMessage.getContributionId());
        }
        if (newMessage.getReplyToContributionId() != null) {
            values.put(REPLY_TO_CONTRIBUTION_ID, newMessage.getReplyToContributionId());
        }
        if (newMessage.getReplyTo() != null) {
            values.put(REPLY_TO, newMessage.getReplyTo());
        }
        // Put even when null, so the column is always written and may be set to NULL.
        values.put(REFFERED_BY_URI, newMessage.getRefferedByUri());

        return values;
    }


    /**
     * Shared builder behind the add and update methods; the caller picks chatType (2 for group
     * rows, 3 for mass rows) and backupId. Every column except the three reply and contribution
     * fields is always written, so an update through it overwrites all of them.
     */
    public static ContentValues addGroupMessageEntrytoValues(int chatType, long threadId, int type, String address,
                    long date, int read, int status, String body, String globalMsgId, int errorCode,
                    String metaData, String globalDate, int fileMode,
                    String contributionId, String replyToContributionId,
                    String replyTo, String refferdByUri, int serviceKind, int backupId) {

        ContentValues values = new ContentValues();
        // Normalizes the address with MessageTable.adjustNumber so rows written here and through
        // addGroupMessageEntryValues store it the same way.
        String adjustAddress = MessageTable.adjustNumber(address);
        values.put(THREAD_ID, threadId);
        values.put(TYPE, type);
        values.put(ADDRESS, adjustAddress);
        values.put(DATE, date);
        values.put(GLOBAL_DATE, globalDate);
        values.put(READ, read);
        values.put(STATUS, status);
        values.put(GLOBAL_MSG_ID, globalMsgId);
        values.put(BODY, body);
        values.put(ERROR_CODE, errorCode);
        values.put(META_DATA, metaData);
        values.put(FILE_MODE, fileMode);

        values.put(CHAT_TYPE, chatType);
        values.put(SERVICE_KIND, serviceKind);
        // Always written, so update callers that pass 0 set the column to 0.
        values.put(BACKUP_ID, backupId);

        // Left out when null so an update does not clear an existing contribution id, reply target
        // or reply contribution id.
        if (contributionId != null) {
            values.put(CONTRIBUTION_ID, contributionId);
        }
        if (replyToContributionId != null) {
            values.put(REPLY_TO_CONTRIBUTION_ID, replyToContributionId);
        }
        if (replyTo != null) {
            values.put(REPLY_TO, replyTo);
        }
        // Written even when null; the mass-message callers pass null, which stores NULL in this
        // column.
        values.put(REFFERED_BY_URI, refferdByUri);

        return values;
    }
    
    
    /**
     * 更新云群发消息.
     * 
     * @param resolver 参数
     * @return int
     */
    public static int updateCloudMassMessageEntry(ContentResolver resolver, long threadId, int type,
                    String address, long date, int read, int status, String body,
                    String globalMsgId, int errorCode, String metaData,
                    String globalDate, int fileMode,
                    String contributionId, String replyToContributionId, String replyTo,
                    long msgId, int serviceKind) {

        // Targets the single row with this primary key.
        String where = ID + "='" + msgId + "'";

        // Mass rows use chat type 3, a null referrer URI and backupId 0; the caller's date is
        // stored as given.
        ContentValues values = addGroupMessageEntrytoValues(3, threadId, type, address, date,
                        read, status, body, globalMsgId, errorCode, metaData, globalDate, fileMode, contributionId,
                        replyToContributionId, replyTo, null, serviceKind, 0);

        logger.debug("addMassMessageEntry threadId=" + threadId
                        + " address = " + address
                        + "globalmsgid = " + globalMsgId
                        + " chattype:" + 3
                        + " serviceKind = " + serviceKind);


        return resolver.update(CONTENT_URI, values, where, null);
    }
    
    

    /**
     * 新增群发消息.
     * 
     * @param resolver 参数
     * @return Uri
     */
    public static Uri addMassMessageEntry(ContentResolver resolver, long threadId, int type, String address,
                    long date, int read, int status, String body, String globalMsgId, int errorCode,
                    String metaData, String globalDate, int fileMode,
                    String contributionId, String replyToContributionId, String replyTo,
                    int serviceKind) {

        // Unlike addGroupMessageEntry, the date argument is stored unchanged rather than derived
        // from globalDate or the clock.
        ContentValues values = addGroupMessageEntrytoValues(3, threadId, type, address, date, read,
                        status, body, globalMsgId, errorCode, metaData, globalDate, fileMode, contributionId,
                        replyToContributionId, replyTo, null, serviceKind, 0);

        logger.debug("addMassMessageEntry threadId=" + threadId
                        + " address = " + address
                        + "globalmsgid = " + globalMsgId
                        + " chattype:" + 3);

        // Returns the URI of the newly inserted mass-message row.
        return resolver.insert(CONTENT_URI, values);
    }

    /**
     * 根据群聊消息ID更新globalmsgid群聊会话消息.
     * 
     * @param resolver - Content Resolver
     * @param msgId - 消息ID
     * @param globalMsgId globalMsgId
     * @return the number of rows affected.
     */
    public static int updateGlobalMsgId(ContentResolver resolver, long msgId, final String globalMsgId) {
        // Only GLOBAL_MSG_ID changes; the other columns of the row stay as they are.
        String where = ID + "='" + msgId + "'";
        ContentValues values = new ContentValues(1);
        values.put(GLOBAL_MSG_ID, globalMsgId);
        logger.debug("updateGlobalMsgId msgId=" + msgId
                        + " globalMsgId = " + globalMsgId);

        return resolver.update(CONTENT_URI, values, where, null);
    }


    /**
     * 更新消息的BackupId.
     * 
     * @param resolver 参数
     * @param msgId 参数
     * @param backupId 参数
     * @return int
     */
    public static int updateBackupId(ContentResolver resolver, long msgId, final int backupId) {
        // Only BACKUP_ID changes; a later updateCloudGroupMessageEntry on the same row writes 0
        // into it again.
        String where = ID + "='" + msgId + "'";
        ContentValues values = new ContentValues(1);
        values.put(BACKUP_ID, backupId);
        logger.debug("updateBackupId msgId=" + msgId
                        + " backupId = " + backupId);
        return resolver.update(CONTENT_URI, values, where, null);
    }


    /**
     * 根据群聊消息ID更新删除标志位.
     * 
     * @param resolver 参数
     * @param msgId 参数
     * @param isHidden 参数
     * @return int
     */
    public static int updateIsHiddenByMsgId(ContentResolver resolver, long msgId, final boolean isHidden) {
        String where = ID + "='" + msgId + "'";

        // The flag is stored as an integer: true becomes 1, false becomes 0.
        int isHiddenValue = isHidden ? 1 : 0;

        ContentValues values = new ContentValues(1);
        values.put(IS_HIDDEN, isHiddenValue);

        return resolver.update(CONTENT_URI, values, where, null);
    }


    /**
     * 根据msgId更新群发消息内容.
     * 
     * @param resolver 参数
     * @param msgId 参数
     * @param body 参数
     * @return int
     */
    public static int updateMassBody(ContentResolver resolver, long msgId, String body) {
        // Matches on the primary key alone, so the body of any row with this id is replaced,
        // whatever its chat type.
        String where = ID + "='" + msgId + "'";
        ContentValues values = new ContentValues(1);
        values.put(BODY, body);
        logger.debug("updateMassGlobalMsgId msgId=" + msgId
                        + "body = " + body);


        return resolver.update(CONTENT_URI, values, where, null);
    }


    /**
     * 根据msgId查询群聊消息业务类型.
     * 
     * @param resolver 参数
     * @param msgId 参数
     * @return int
     */
    public static int getGroupServiceKindByMsgId(ContentResolver resolver, long msgId) {

        Cursor c = null;

        // Stays 0 when the row is missing, the cursor is null or reading fails.
        int serviceKind = 0;
        try {
            c = queryByMsgId(resolver, msgId);
            if (c != null && c.moveToFirst()) {
                logger.debug("getGroupServiceKindByMsgId msgId=" + msgId);

                // getColumnIndex returns -1 when the column is absent; any exception from the read
                // below is caught and leaves serviceKind at 0.
                int iServiceKind = c.getColumnIndex(SERVICE_KIND);

                logger.debug("getGroupServiceKindByMsgId iServiceKind=" + iServiceKind);

                serviceKind = c.getInt(iServiceKind);

                logger.debug("getGroupServiceKindByMsgId serviceKind=" + serviceKind);

            }
        } catch (Exception e) {
            logger.error("getMassThreadIdByMsgId exception.");
        } finally {
            if (c != null) {
                // Closing in finally releases the cursor on the success, empty and exception paths
                // alike.
                c.close();
            }
        }

        return serviceKind;
    }

    /**
     * udpate群聊消息状态.
     * 
     * @param resolver 参数
     * @param msgId 参数
     * @param status 参数
     * @return int
     */
    public static int udpateGroupMessageStatus(ContentResolver resolver, long msgId, int status) {
        // The selection always starts with the row id; the switch below may add a guard on the
        // current status.
        StringBuffer where = new StringBuffer();
        where.append(ID).append("='").append(msgId).append("'");
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        int count = 0;
        // Which status values the row may leave depends on the new status, and any new status
        // outside the listed cases leaves the table untouched and returns 0.
        switch (status) {
            case 0:
            case 1:
            case 5:
                // 状态为 3 的消息不再更新
                where.append(" and ").append(STATUS).append(" not in (").append(3).append(")");
                count = resolver.update(CONTENT_URI, values, where.toString(), null);
                break;
            case 2:
            case 3:
            case 4:
            case 6:
                // 状态为 4 或 3 的消息不再更新
                where.append(" and ").append(STATUS).append(" not in (").append(4).append(",")
                                .append(3).append(")");
                count = resolver.update(CONTENT_URI, values, where.toString(), null);
                break;
            default:
                break;
        }
        logger.debug("udpateGroupMessageStatus msgId=" + msgId
                        + " status=" + status
                        + " count=" + count);

        // Rows actually changed: 0 when the id is unknown, the guard excluded the row, or the
        // status was not handled.
        return count;
    }

    /**
     * udpate群聊消息时间.
     * 
     * @param resolver 参数
     * @param msgId 参数
     * @param date 参数
     * @return int
     */
    public static int udpateGroupMessageDateTime(ContentResolver resolver, long msgId, long date) {
        // Only DATE is written, and only for the row with this id.
        String where = ID + "='" + msgId + "'";
        ContentValues values = new ContentValues(1);
        values.put(DATE, date);
        int count = resolver.update(CONTENT_URI, values, where, null);
        logger.debug("udpateGroupMessageDateTime msgId=" + msgId
                        + " count = " + count);

        return count;
    }

    /**
     * Delete GroupMessages by ThreadId.
     * 
     * @param resolver - Content Resolver
     * @param threadId - ThreadId
     * @return the number of delete rows
     */
    public static int deleteByThreadId(ContentResolver resolver, long threadId) {
        // The selection is carried in the URI path rather than a where clause; thread 42 addresses
        // CONTENT_URI/thread/42 and the provider decides which rows that removes.
        return resolver.delete(Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId), null, null);
    }

    /**
     * Delete GroupMessages by msgid.
     * 
     * @param resolver 参数
     * @param msgId 参数
     * @return int
     */
    public static int deleteByMsgId(ContentResolver resolver, long msgId) {
        // Removes the one row with this primary key and returns 1, or 0 if it did not exist.
        String where = ID + "='" + msgId + "'";
        return resolver.delete(CONTENT_URI, where, null);
    }



    /**
     * Mark group messages read flag.
     * 
     * @param resolver 参数
     * @param threadId 参数
     * @return boolean
     */
    public static boolean markAllMessageStatusAsRead(ContentResolver resolver, long threadId) {
        // Only unread rows (read 0) are selected, so the count covers rows that actually flipped
        // to read 1.
        String where = THREAD_ID + "='" + threadId + "'" + " AND " + READ + "='" + 0 + "'";
        ContentValues values = new ContentValues(1);
        values.put(READ, 1);

        int count = MessageTable.resolver.update(CONTENT_URI, values, where, null);

        logger.debug("markAllMessageStatusAsRead count = " + count);

        // Returns false both when the update fails to match anything and when every message of the
        // thread was already read.
        return (count > 0);
    }

    /**
     * Mark group message sending status failed.
     * 
     * @param resolver 参数
     * @param msgId 参数
     * @return boolean
     */
    public static boolean markSendingMessageStatusAsFailed(ContentResolver resolver, long msgId) {
        try {
            // Only a row that is still at status 0 is moved to status 4; a row already at any
            // other status is left alone and the method returns false.
            String where = ID + "='" + msgId + "'" + " AND " + STATUS + "='" + 0 + "'";
            logger.debug("markSendingMessageStatusAsFailed where = " + where);

            ContentValues values = new ContentValues(1);
            values.put(STATUS, 4);
            int count = resolver.update(CONTENT_URI, values, where, null);
            logger.debug("markSendingMessageStatusAsFailed msgId=" + msgId
                            + " count=" + count);

            return (count > 0);
        } catch (Exception e) {

            // Any exception from building or running the update is logged and turns into a false
            // result.
            logger.debug("markSendingMessageStatusAsFailed caught exception" + e.getMessage());
        }
        return false;
    }


    /**
     * Mark group messages sending status failed.
     * 
     * @param resolver 参数
     * @param threadId 参数
     * @return boolean
     */
    public static boolean markAllSendingMessageStatusAsFailed(ContentResolver resolver, long threadId) {
        // Every row of the thread whose status is 0 moves to 4; rows in other threads are not
        // touched.
        String where = THREAD_ID + "='" + threadId + "'" + " AND " + STATUS + "='" + 0 + "'";
        ContentValues values = new ContentValues(1);
        values.put(STATUS, 4);

        int count = resolver.update(CONTENT_URI, values, where, null);

        logger.debug("markAllSendingMessageStatusAsFailed count = " + count);

        return (count > 0);
    }

    /**
     * Mark All sending messages status failed.
     * 
     * @param resolver 参数
     * @return boolean
     */
    public static boolean markAllSendingMessageStatusAsFailed(ContentResolver resolver) {
        try {
            // Covers all threads: every row at status 0 or 5 moves to 4, and the result is true
            // when at least one row changed.
            String where = "status='0' OR status='5'";

            ContentValues values = new ContentValues(1);
            values.put(STATUS, 4);

            int count = resolver.update(CONTENT_URI, values, where, null);

            logger.debug("All markAllSendingMessageStatusAsFailed count = " + count);

            return (count > 0);
        } catch (Exception ex) {
            // Exceptions from the provider are logged and reported as false.
            logger.error("markAllSendingMessageStatusAsFailed "
                            + ex.toString());
            return false;
        }
    }


    /**
     * Mark All sending messages status failed.
     * 
     * @param resolver 参数
     * @param threadId 参数
     * @return boolean
     */
    public static boolean markAllOutboxSendingMessageStatusAsFailed(ContentResolver resolver, long threadId) {
        // The parentheses keep the OR inside the thread and status conditions; thread 42 yields
        // thread_id='42' AND (type='4' OR type='108') AND status='0', so only outbox and
        // location-send rows of that thread are moved to status 4.
        String where = THREAD_ID
                        + "='"
                        + threadId
                        + "'"
                        + " AND "
                        + "("
                        + TYPE
                        + "='"
                        + MESSAGE_TYPE_OUTBOX
                        + "'"
                        + " OR "
                        + TYPE
                        + "='"
                        + MESSAGE_TYPE_LOCATION_SEND
                        + "'"
                        + ")"
                        + " AND "
                        + STATUS
                        + "='"
                        + 0
                        + "'";
        ContentValues values = new ContentValues(1);
        values.put(STATUS, 4);

        int count = resolver.update(CONTENT_URI, values, where, null);

        logger.debug("markAllOutboxSendingMessageStatusAsFailed count = " + count);

        return (count > 0);
    }

    /**
     * . Mark group messages read flag by threadId.
     * 
     * @param resolver - Content Resolver
     * @param groupName - GroupName
     * @return true if Messages mark successfully, else return false
     */
    public static boolean markAllMessageStatusAsReadByGroupName(ContentResolver resolver, String groupName) {
        // An unknown group name yields thread id 0, and the read update is then run against thread
        // 0.
        long threadId = getGroupThreadIdByName(resolver, groupName);

        logger.debug("markAllMessageStatusAsReadByGroupName groupName = "
                        + groupName);

        return markAllMessageStatusAsRead(resolver, threadId);
    }

    /**
     * . Mark group message operate codes.
     * 
     * @param resolver - Content Resolver
     * @param msgId - msgId
     * @param operateCode - operateCode
     * @return true if Messages mark successfully, else return false
     */
    public static boolean markMessageOprateCode(ContentResolver resolver, long msgId, int operateCode) {
        // Writes the operate code onto one row; true when that row exists.
        String where = ID + "='" + msgId + "'";

        ContentValues values = new ContentValues(1);
        values.put(OPERATE_CODE, operateCode);

        int count = resolver.update(CONTENT_URI, values, where, null);
        logger.debug("markMessageOprateAsOpRead msgId=" + msgId
                        + " count=" + count);
        return (count > 0);
    }

    /**
     * . get GroupThreadId By GroupName.
     * 
     * @param resolver - Content Resolver
     * @param groupName - GrouName
     * @return threadId of this group
     */
    public static long getGroupThreadIdByName(ContentResolver resolver, String groupName) {
        // Stays 0 when no group has this name, the cursor is null or the lookup throws.
        long threadId = 0;
        Cursor cursor = null;
        try {
            // The lookup runs on the group chat table through MessageTable.resolver, and THREAD_ID
            // is read from that table's first matching row.
            cursor = GroupChatTable.queryByGroupName(MessageTable.resolver, groupName);
            if (cursor != null && cursor.moveToFirst()) {
                int iThreadId = cursor.getColumnIndex(THREAD_ID);
                threadId = cursor.getLong(iThreadId);
            }
        } catch (Exception e) {
            logger.error("content://com.huawei.rcs.messaging/chatgroup caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return threadId;
    }


    /**
     * . get GroupThreadId By chatUri.
     * 
     * @param resolver 参数
     * @param chatUri 参数
     * @return long
     */
    public static long getGroupThreadIdByChatUri(ContentResolver resolver, String chatUri) {
        // Same pattern as getGroupThreadIdByName but keyed on the chat URI; 0 means not found or
        // failed.
        long threadId = 0;
        Cursor cursor = null;
        try {
            cursor = GroupChatTable.queryByChatUri(MessageTable.resolver, chatUri);
            if (cursor != null && cursor.moveToFirst()) {
                final int iThreadId = cursor.getColumnIndex(THREAD_ID);
                threadId = cursor.getLong(iThreadId);
            }
        } catch (Exception e) {
            logger.error("content://com.huawei.rcs.messaging/chatgroup caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return threadId;
    }

    /**
     * build message entry by cursor.
     * 
     * @param context 参数
     * @param cr 参数
     * @return object
     */
    private static GroupMessageEntry buildMessageFromCursor(Context context, Cursor cr) {
        // Reads the row the cursor is currently on, so the caller must have positioned it (for
        // example with moveToFirst); a null cursor gives null.
        if (null == cr) {
            return null;
        }

        // All indexes are looked up by name because the queries use the "*" projection, whose
        // column order this code does not fix.
        int iType = cr.getColumnIndex(GroupMessageTable.TYPE);

        int iID = cr.getColumnIndex(GroupMessageTable.ID);
        int iThreadId = cr.getColumnIndex(GroupMessageTable.THREAD_ID);
        int iAddress = cr.getColumnIndex(GroupMessageTable.ADDRESS);
        int iBody = cr.getColumnIndex(GroupMessageTable.BODY);
        int iRead = cr.getColumnIndex(GroupMessageTable.READ);
        int iStatus = cr.getColumnIndex(GroupMessageTable.STATUS);
        int iDate = cr.getColumnIndex(GroupMessageTable.DATE);
        int iOperateCode = cr.getColumnIndex(GroupMessageTable.OPERATE_CODE);
        int iErrorCode = cr.getColumnIndex(GroupMessageTable.ERROR_CODE);
        int iMetaData = cr.getColumnIndex(GroupMessageTable.META_DATA);
        int iGlobalMsgId = cr.getColumnIndex(GroupMessageTable.GLOBAL_MSG_ID);
        int iGlobalDate = cr.getColumnIndex(GroupMessageTable.GLOBAL_DATE);

        int iContributionId = cr.getColumnIndex(GroupMessageTable.CONTRIBUTION_ID);
        int iReplyToContributionId = cr.getColumnIndex(GroupMessageTable.REPLY_TO_CONTRIBUTION_ID);
        int iReplyTo = cr.getColumnIndex(GroupMessageTable.REPLY_TO);

        int iRefferdByUri = cr.getColumnIndex(GroupMessageTable.REFFERED_BY_URI);

        int iServiceKind = cr.getColumnIndex(GroupMessageTable.SERVICE_KIND);

        int iChatType = cr.getColumnIndex(GroupMessageTable.CHAT_TYPE);

        // Every value is copied out here, so the entry stays complete after the caller closes the
        // cursor; BACKUP_ID and IS_HIDDEN are not read.
        long messageId = cr.getLong(iID);
        int type = cr.getInt(iType);
        long threadId = cr.getLong(iThreadId);
        String address = cr.getString(iAddress);
        String body = cr.getString(iBody);
        int read = cr.getInt(iRead);
        int status = cr.getInt(iStatus);
        long date = cr.getLong(iDate);
        int operateCode = cr.getInt(iOperateCode);
        int errorCode = cr.getInt(iErrorCode);
        String metaData = cr.getString(iMetaData);
        String globalMsgId = cr.getString(iGlobalMsgId);
        String globalDate = cr.getString(iGlobalDate);

        String contributionId = cr.getString(iContributionId);
        String replyToContributionId = cr.getString(iReplyToContributionId);
        String replyTo = cr.getString(iReplyTo);

        String refferdByUri = cr.getString(iRefferdByUri);

        int serviceKind = cr.getInt(iServiceKind);

        int chatType = cr.getInt(iChatType);

        // Core fields go through the constructor; the reply, contribution and referrer fields are
        // set afterwards.
        GroupMessageEntry message = new GroupMessageEntry(context, messageId, threadId, address,
                        body, read, type, date, status, operateCode,
                        errorCode, metaData, globalMsgId, globalDate, serviceKind, chatType);


        message.setContributionId(contributionId);
        message.setReplyToContributionId(replyToContributionId);
        message.setReplyTo(replyTo);

        message.setRefferedByUri(refferdByUri);

        return message;
    }

    /**
     * 获取群成员列表. groupChatName
     * 
     * @param context 参数
     * @param groupName 参数
     * @param limit 参数
     * @return List
     */
    protected static List<ChatMemberInfo> getGroupMemberListByGroupName(Context context, String groupName, int limit) {
        // Resolves the group name to a thread id (0 when unknown) and delegates the member read to
        // getGroupMemberListByThreadId.
        ContentResolver resolver = context.getContentResolver();
        long threadId = getGroupThreadIdByName(resolver, groupName);
        return getGroupMemberListByThreadId(context, threadId, limit);
    }

    /**
     * . get GroupMemberList By ThreadId.
     * 
     * @param context - Context
     * @param threadId - ThreadId
     * @return GroupMemberList
     */
    protected static List<ChatMemberInfo> getGroupMemberListByThreadId(Context context,
                    long threadId, int limit) {
        // The list is returned empty when the thread has no member rows, the cursor is null or
        // reading fails.
        List<ChatMemberInfo> groupMembers = new ArrayList<ChatMemberInfo>();
        ChatMemberInfo member;
        Cursor cursor = null;
        try {
            cursor = ChatMemberTable.queryByThreadId(context.getContentResolver(), threadId);
            if (cursor != null && cursor.moveToFirst()) {
                // Member columns are named by literal strings here rather than by constants of
                // this class.
                final int iID = cursor.getColumnIndex("_id");
                final int iThreadId = cursor.getColumnIndex("thread_id");
                final int iNickName = cursor.getColumnIndex("nickname");
                final int iAddress = cursor.getColumnIndex("rcs_id");
                final int iRole = cursor.getColumnIndex("role");
                final int iStatus = cursor.getColumnIndex("status");
                String address;

                // moveToFirst above guarantees at least one row, so the do-while reads the first
                // row before advancing and stops when moveToNext returns false.
                do {
                    long id = cursor.getLong(iID);
                    long tId = cursor.getLong(iThreadId);
                    String nickName = cursor.getString(iNickName);
                    address = cursor.getString(iAddress);
                    int role = cursor.getInt(iRole);
                    int status = cursor.getInt(iStatus);

                    // 数据库中的地址保持原样, 返回时补全国家码
                    String number = CountryCodeUtil.addCountryCodeToNumber(address);
                    logger.debug("getGroupMemberListByThreadId number = " + number
                                    + " db_address = " + address);
                    member = new ChatMemberInfo(context, id, tId, number, nickName, role, status);
                    groupMembers.add(member);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logger.error("content://com.huawei.rcs.messaging/chatgroupmessage caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("getGroupMemberListByThreadId threadId = " + threadId
                        + "limit = " + limit);

        return groupMembers;
    }

    /**
     * . get GroupMemberNumberList By ThreadId.
     * 
     * @param threadId - ThreadId
     * @return GroupMemberNumberList
     */
    public static List<String> getGroupMemberNumbers(long threadId) {
        // Collects the raw rcs_id of each member of the thread, unchanged, in cursor order.
        List<String> numbers = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = ChatMemberTable.queryByThreadId(MessageTable.resolver, threadId);
            if (cursor != null && cursor.moveToFirst()) {
                final int iAddress = cursor.getColumnIndex("rcs_id");

                do {
                    String address = cursor.getString(iAddress);
                    // Null or empty addresses are skipped, so the list can be shorter than the
                    // member row count.
                    if (!TextUtils.isEmpty(address)) {
                        numbers.add(address);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logger.error("getGroupMemberNumbers() content://com.huawei.rcs.messaging/chatgroupmessage caught exception = "
                            + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return numbers;
    }


    /**
     * get group member numbers and status.
     * 
     * @param threadId 参数
     * @return HashMap
     */
    public static HashMap<String, Integer> getGroupMemberNumberAndStatus(long threadId) {
        // Maps each member's rcs_id to its status; an empty map means no members, a null cursor or
        // a failed read.
        HashMap<String, Integer> members = new HashMap<String, Integer>();
        Cursor cursor = null;
        try {
            cursor = ChatMemberTable.queryByThreadId(MessageTable.resolver, threadId);
            if (cursor != null && cursor.moveToFirst()) {
                final int iAddress = cursor.getColumnIndex("rcs_id");
                final int iStatus = cursor.getColumnIndex("status");
                do {
                    String address = cursor.getString(iAddress);
                    int status = cursor.getInt(iStatus);
                    // Empty addresses are skipped but still logged; if two rows share an address,
                    // the later row's status replaces the earlier one.
                    if (!TextUtils.isEmpty(address)) {
                        members.put(address, status);
                    }

                    logger.debug("getGroupMemberNumberAndStatus address = " + address
                                    + " status = " + status);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logger.error("getGroupMemberNumbers() content://com.huawei.rcs.messaging/chatgroupmessage caught exception = "
                            + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return members;
    }

    /**
     * . get GroupMemberHash By ThreadId.
     * 
     * @param resolver - resolver
     * @param threadId - ThreadId
     * @return GroupMemberHash
     */
    public static HashMap<String, ChatMemberInfo> getGroupMemberHashByThreadId(
                    ContentResolver resolver, long threadId) {
        // Keys are the address reduced by SysApi.PhoneUtils.getOnlyUri, while each member keeps
        // the full stored address as its rcsUri.
        HashMap<String, ChatMemberInfo> mlist = new HashMap<String, ChatMemberInfo>();
        Cursor cursor = null;
        try {
            cursor = ChatMemberTable.queryByThreadId(resolver, threadId);
            if (cursor != null && cursor.moveToFirst()) {
                final int iID = cursor.getColumnIndex("_id");
                final int iAddress = cursor.getColumnIndex("rcs_id");
                final int iStatus = cursor.getColumnIndex("status");
                final int iNickName = cursor.getColumnIndex("nickname");
                String address;
                do {
                    // Built with the no-argument constructor and filled by setters; only record
                    // id, status, address and nickname are set.
                    ChatMemberInfo member = new ChatMemberInfo();
                    long id = cursor.getLong(iID);
                    member.setRecordId(id);

                    int status = cursor.getInt(iStatus);
                    member.setStatus(status);

                    address = cursor.getString(iAddress);
                    String baseAddr = SysApi.PhoneUtils.getOnlyUri(address);
                    member.setRcsUri(address);
                    String nickName = cursor.getString(iNickName);
                    member.setNickname(nickName);
                    logger.debug("getGroupMemberHashByThreadId addr = "
                                    + address
                                    + " getOnlyUri address = "
                                    + baseAddr);

                    // Rows whose reduced addresses are equal share one key, so the later row
                    // replaces the earlier one.
                    mlist.put(baseAddr, member);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logger.error("content://com.huawei.rcs.messaging/chatgroupmessage caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("getGroupMemberHashByThreadId threadId = " + threadId);

        return mlist;
    }

    /**
     * .获取群成员个数含自己.
     * 
     * @param context - Context
     * @param groupName - GroupName
     * @return the group memer num
     */
    public static int getGroupMemberCount(Context context, String groupName) {
        int size = 0;
        // Asks the member provider for a COUNT(*) over the thread instead of loading the member
        // rows.
        final String[] PROJECTION = {
            "COUNT(*)",
        };
        Cursor cursor = null;
        // An unknown group name gives thread id 0, and the count then runs against thread 0.
        long groupThreadId = getGroupThreadIdByName(MessageTable.resolver, groupName);
        try {
            final String where = THREAD_ID + "='" + groupThreadId + "'";
            cursor = MessageTable.resolver.query(ChatMemberTable.CONTENT_URI, PROJECTION, where,
                            null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The single aggregate row holds the count in column 0; size stays 0 when the
                // cursor is null, empty or the query throws.
                size = cursor.getInt(0);
            }
        } catch (Exception e) {
            logger.error("content://com.huawei.rcs.messaging/chatgroupmessage caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        logger.debug("getGroupMemberCount groupName = "
                        + groupName
                        + "groupThreadId = " + groupThreadId
                        + "count = " + size);

        // One is added for the local user, so for example 4 member rows give 5, and the result is
        // at least 1 even when the lookup finds nothing.
        return size + 1; // add me
    }

    /**
     * . Add GroupDraftMessage.
     * 
     * @param threadId - thread id
     * @param text - text
     */
    public static void addGroupDraftMessage(long threadId, String text) {
        // Thread id 0 is treated as "no conversation", and nothing is written.
        if (0 != threadId) {
            // Removing the thread's existing TYPE 3 rows first leaves at most one draft per thread
            // after the insert.
            delGroupDraftMessageByThreadId(MessageTable.resolver, threadId);
            // The draft is stored as TYPE 3, read 1, status -1 and chat type 2. backupId is 0, so
            // addGroupMessageEntry stamps the row with the current clock time.
            Uri uri = addGroupMessageEntry(MessageTable.resolver, threadId, 3,
                            "", System.currentTimeMillis(), 1, -1, text, "", 0, "", "", 0, null, null, null, null, 0 , 0);


            // The new row id is taken from the last path segment of the URI returned by insert,
            // which is null when the insert fails.
            long msgId = null == uri ? -1 : Long.parseLong(uri.getLastPathSegment());
            logger.debug("addGroupDraftMessage threadId = " + threadId
                            + " msgId = " + msgId);
        }
    }

    /**
     * . Delete GroupDraftMessage By GroupName.
     * 
     * @param context - Context
     * @param groupName - Group Name
     */
    public static void delGroupDraftMessage(Context context, String groupName) {
        // Resolves the name first; an unknown group (thread 0) means nothing is deleted.
        long groupThreadId = getGroupThreadIdByName(context.getContentResolver(), groupName);
        if (0 != groupThreadId) {
            delGroupDraftMessageByThreadId(context.getContentResolver(), groupThreadId);
        }
    }

    /**
     * . Delete GroupDraftMessage By ThreadId.
     * 
     * @param resolver 参数
     * @param threadId - thread id
     */
    public static void delGroupDraftMessageByThreadId(ContentResolver resolver, long threadId) {
        // Draft rows are the TYPE 3 rows of the thread; all of them are removed, and the number
        // removed is not returned.
        String where = THREAD_ID + "='" + threadId + "'" + " AND " + TYPE + "='" + 3 + "'";
        MessageTable.resolver.delete(CONTENT_URI, where, null);
    }

    /**
     * . get GroupDraftMeesage.
     * 
     * @param context - Context
     * @param threadId - thread id
     * @return TextMessage if exist, else return null
     */
    public static TextMessage getGroupDraftMessageByThreadId(Context context, long threadId) {
        Cursor cursor = null;
        TextMessage draftMsg = null;
        try {
            final String[] PROJECTION = {
                "*",
            };
            // Selects the thread's TYPE 3 rows, the same rows addGroupDraftMessage writes and
            // delGroupDraftMessageByThreadId removes.
            final String where = THREAD_ID + "='" + threadId + "'"
                            + " AND " + TYPE + "='"
                            + 3 + "'";

            cursor = MessageTable.resolver.query(CONTENT_URI, PROJECTION, where,
                            null, null);
            if (cursor != null) {
                // Only the first matching row is used; with no draft, a null cursor or an
                // exception, the method returns null.
                if (cursor.moveToFirst()) {
                    final int iBody = cursor.getColumnIndex(BODY);
                    final int iAddress = cursor.getColumnIndex(ADDRESS);
                    final int iId = cursor.getColumnIndex(ID);

                    String body = cursor.getString(iBody);
                    String rcsId = cursor.getString(iAddress);
                    long msgId = cursor.getLong(iId);

                    // The draft's body, address and row id come from the stored row; the status
                    // and conversation id are set on the message below.
                    draftMsg = new TextMessage(msgId, true, new PeerInfo(rcsId), "", "", body,
                                    2);
                    draftMsg.setStatus(2);
                    draftMsg.setConversationId(threadId);
                    logger.debug(" getDraftByConversationId body = " + body);
                }
            }
        } catch (Exception e) {
            logger.error("content://com.huawei.rcs.messaging/chatgroupmessage caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return draftMsg;

    }

    /**
     * Remembers which resolver holds the current registration so that a later registerInfoObserver
     * can unregister the observer from it.
     */
    private ContentResolver infoObserverResolver;

    /**
     * At most one observer per instance is tracked; each registration replaces the previous one.
     */
    private ContentObserver infoObserver;

    /**
     * Register Info Observer.
     * 
     * @param resolver - Content Resolver
     * @param listener - Listener
     */
    public void registerInfoObserver(ContentResolver resolver, final MessageChangeListener listener) {
        // A null listener returns early and leaves any earlier registration in place.
        if (listener == null) {
            return;
        }

        // The old observer is removed from the resolver it was registered on, so repeated calls do
        // not leave extra observers firing.
        if (infoObserver != null) {
            infoObserverResolver.unregisterContentObserver(infoObserver);
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, and onChange is delivered on that thread.
        infoObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // The listener is told only that something changed; it is given neither the URI
                // nor the rows affected.
                listener.onChange();
            }
        };
        infoObserverResolver = resolver;
        // With notifyForDescendants true, changes reported on paths below CONTENT_URI, such as
        // thread/42, also trigger the listener.
        resolver.registerContentObserver(CONTENT_URI, true, infoObserver);

        logger.debug("Register Info Observer.");
    }

    /**
     * Returns the THREAD_ID of the row with this id, or -1 when the row is missing or the read
     * fails.
     */
    public static long getGroupThreadIdByMsgId(Context context, long msgId) {
        Cursor cr = null;

        long groupThreadId = -1;
        try {
            cr = queryByMsgId(context.getContentResolver(), msgId);
            if (cr != null && cr.moveToFirst()) {
                int iThreadId = cr.getColumnIndex(THREAD_ID);
                groupThreadId = cr.getLong(iThreadId);
            }
        } catch (Exception e) {
            logger.error("getGroupThreadIdByMsgId exception.");
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return groupThreadId;
    }

    /**
     * Uses a bound argument instead of building the value into the string; String.valueOf turns a
     * null id into the text "null", which is what gets matched.
     */
    public static Cursor queryByGlobalMsgId(ContentResolver resolver, String globalMsgId) {
        String where = GLOBAL_MSG_ID + "=?";
        String[] whereArgs = {
            String.valueOf(globalMsgId),
        };
        return resolver.query(CONTENT_URI, allColumns, where, whereArgs, null);
    }

    /**
     * Matches the same global_id column and returns the same rows as queryByGlobalMsgId for the
     * same string.
     */
    public static Cursor queryByGlobalTransId(ContentResolver resolver, String globalTransId) {
        String where = GLOBAL_MSG_ID + "=?";
        String[] whereArgs = {
            String.valueOf(globalTransId),
        };
        return resolver.query(CONTENT_URI, allColumns, where, whereArgs, null);
    }

    /**
     * The return inside try still runs finally, so the cursor is closed after
     * buildMessageFromCursor has copied every value out.
     */
    public static GroupMessageEntry getGroupMessageByMsgId(Context context, long msgId) {
        Cursor cr = null;
        try {
            cr = queryByMsgId(context.getContentResolver(), msgId);
            if (cr != null) {
                if (cr.moveToFirst()) {
                    return buildMessageFromCursor(context, cr);
                }
            }
        } catch (Exception e) {
            logger.error("content://com.huawei.rcs.messaging/chatgroupmessage caught exception = " + e);

        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        // Reached only when no row matched, the cursor was null or an exception occurred, and the
        // method then returns null.
        logger.debug("getGroupMessageByMsgId msgId = " + msgId);

        return null;
    }

    /**
     * Returns the row's DATE as a boxed Long, 0 when the row is missing or the read fails.
     */
    public static Long getGroupDateTimeMessageByMsgId(Context context, long msgId) {
        Cursor cr = null;
        Long datetime = 0L;
        try {
            cr = queryByMsgId(context.getContentResolver(), msgId);
            if (cr != null && cr.moveToFirst()) {
                datetime = cr.getLong(cr.getColumnIndex(DATE));
            }
        } catch (Exception e) {
            logger.error("getGroupDateTimeMessageByMsgId exception = " + e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        logger.debug("getGroupDateTimeMessageByMsgId msgId = " + msgId);
        return datetime;
    }

    /**
     * 获取会话中最后一条消息的时间戳.
     * 
     * @param context context
     * @param threadId threadId
     * @return long, 无消息时返回 -1
     */
    protected static long getLastMessageTime(Context context, long threadId) {
        // Returns -1 when the thread has no rows, the cursor is null or reading fails; otherwise
        // the DATE of the row with the highest _id.
        Cursor cursor = null;
        try {
            cursor = queryLatestMessage(context.getContentResolver(), threadId);
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }

            final int columnIndex = cursor.getColumnIndex(GroupMessageTable.DATE);
            return cursor.getLong(columnIndex);
        } catch (Exception e) {
            logger.error("content://com.huawei.rcs.messaging/chatgroupmessage caught exception = " + e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the first row whose global id matches; null when none matches or the read fails.
     */
    public static GroupMessageEntry getGroupMessageByGlobalMsgId(Context context, String globalMsgId) {
        Cursor cr = null;
        try {
            cr = queryByGlobalMsgId(context.getContentResolver(), globalMsgId);
            if (cr == null || !cr.moveToFirst()) {
                return null;
            }

            return buildMessageFromCursor(context, cr);
        } catch (Exception e) {
            logger.error("content://com.huawei.rcs.messaging/chatgroupmessage caught exception = " + e);

        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return null;
    }

    /**
     * 根据地址获取群成员的rcs_id.
     * 
     * @param groupThreadId 参数
     * @param rcsId 参数
     * @return String
     */
    protected static String getGroupMemberbyAddress(long groupThreadId, String rcsId) {
        // Returns the rcs_id as stored in the matching member row, or null when ChatMemberTable
        // finds no match or the query fails.
        String chatUri = null;
        Cursor cursor = null;
        try {
            cursor = ChatMemberTable.queryByAddress(MessageTable.resolver, groupThreadId, rcsId);
            if (cursor != null && cursor.moveToFirst()) {
                int iAddress = cursor.getColumnIndex("rcs_id");
                chatUri = cursor.getString(iAddress);
            }
        } catch (Exception e) {
            logger.error("getGroupMemberbyAddress() caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getGroupMemberbyAddress() address = " + chatUri);
        return chatUri;
    }
}
