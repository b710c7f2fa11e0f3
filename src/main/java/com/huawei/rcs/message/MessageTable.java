/*
 * Turns rows of the message stores into Message objects and writes them back. Reading paths use
 * the cursor helpers str, lng and num, which give null or a default for an absent column. They
 * then go through singleFromCursor or groupFromCursor, which prefer a FileMessage built from the
 * file record for file types 4 to 8 and otherwise build a text-like message. Writing paths build
 * ContentValues and pass them to the table classes or straight to the resolver. Every method
 * shares the static resolver and context set by createInstance, so that must run first; until then
 * the methods that check for it return empty, null, -1 or false.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.imb.ImbChatMemberTable;
import com.huawei.rcs.imb.ImbFileTransferTable;
import com.huawei.rcs.imb.ImbGroupChatTable;
import com.huawei.rcs.imb.ImbGroupMessageTable;
import com.huawei.rcs.imb.ImbSingleChatTable;
import com.huawei.rcs.imb.ImbSmsExtTable;
import com.huawei.rcs.imb.ImbSmsTable;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one door to the message stores: the one-to-one messages (the sms rows, in the platform SMS
 * provider or the own store, each joined with its msg_ext row), the groups and mass lists
 * (rcs_groups, rcs_group_members, rcs_group_message), the file records (file_share), the
 * one-to-one conversations (single_chat_conversation) and the IM-backup copies of them. The SQL
 * of each table lives in its table class; this class combines them and builds the Message
 * objects the app gets.
 *
 * Codes: Message.getStatus() 32 sending, 16 sent, 8 delivered, 9 undelivered, 0 displayed,
 * 64 failed, 4 received, 2 draft; message types 1 text (17 IP-SMS, 18 offline store, 19 offline
 * SMS, 20 forced SMS, 26 enterprise bulletin), 3 location, 4 file, 5 image, 6 voice, 7 video,
 * 8 vCard, 25 file request. One-to-one rows keep the service type ("rcs.im", "rcs.image", ...)
 * in sms.service_center and msg_ext.type; msg_ext.status of a received message is 1 while its
 * display notice is owed and 2 once the peer got it.
 */
public class MessageTable {
    private static final Logger logger = Logger.getLogger("IM_MessageTable");
    private static final String TAG = "IM_MessageTable";

    /**
     * Shared by every method, static and instance alike. createInstance sets it and replaces it on
     * each call.
     */
    public static ContentResolver resolver;
    private static Context context;
    private static MessageTable instance;
    /**
     * Seeded with the clock when the class loads, then only incremented by uniqueName under the
     * class lock, so each name handed out within one process run is distinct.
     */
    private static long nameSeq = System.currentTimeMillis();

    /** msg_ext.status of a received message: display notice owed, and sent. */
    private static final int EXT_DISPLAY_PENDING = 1;
    private static final int EXT_DISPLAY_DONE = 2;

    private MessageTable() {
    }

    /**
     * Creates the instance lazily from MessagingApi.appContext. While that context is still null
     * this returns null, so callers of the instance methods must handle null.
     */
    public static synchronized MessageTable getInstance() {
        if (null == instance && null != MessagingApi.appContext) {
            createInstance(MessagingApi.appContext);
        }
        return instance;
    }

    /**
     * Keeps the application context when there is one and falls back to ctx itself when
     * getApplicationContext returns null. Context and resolver are reset on every call, even when
     * the instance already exists; only the instance itself is created once.
     */
    public static synchronized void createInstance(Context ctx) {
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        resolver = context.getContentResolver();
        if (null == instance) {
            instance = new MessageTable();
        }
    }

    /** Which page of a conversation to read (see getMessageList). */
    public static class ModeInfo {
        /** 1: the store is a CMS backup, ordered by date; 0: ordered by row id. */
        public int mode;
        /** The message the page continues from; -1 for the newest. */
        public long anchorId;
        /** How many messages come before the page (date order). */
        public long offset;
        /** How many messages the page holds; 0 or less for all. */
        public int status;
        /** Read the messages newer than the anchor instead of the older ones. */
        public boolean dirty;

        /**
         * The other fields keep their Java defaults: offset 0, status 0 (no page limit) and dirty
         * false. So obtain(0, -1) reads the whole conversation, newest first by row id.
         */
        public static ModeInfo obtain(int mode, long anchorId) {
            ModeInfo info = new ModeInfo();
            info.mode = mode;
            info.anchorId = anchorId;
            return info;
        }
    }

    /** The extension flags of a message row: enabled = hidden from the conversation list. */
    public static class ExtInfo {
        public boolean enabled;
    }

    // ---------------------------------------------------------------------------------------
    // Small helpers
    // ---------------------------------------------------------------------------------------

    /** A number or URI in the one form the tables store: without spaces and dashes. */
    public static String adjustNumber(String number) {
        // Null or empty is returned unchanged. Only spaces and dashes are removed, so "12 34-56"
        // becomes "123456" while a plus sign or brackets stay.
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        return number.replace(" ", "").replace("-", "");
    }

    /** This user's own address; "" before anyone logged in. */
    public String getMyAddress() {
        // Falls back to the last user who logged in when no one is logged in now. The name is put
        // into URI form before spaces and dashes are removed, so the result matches addresses
        // stored through adjustNumber.
        String user = LoginApi.getCurUserName();
        if (TextUtils.isEmpty(user)) {
            user = LoginApi.getLastUserName();
        }
        if (TextUtils.isEmpty(user)) {
            return "";
        }
        return adjustNumber(SysApi.PhoneUtils.adjustNumberToUri(user));
    }

    private static long idOf(Uri uri) {
        // Gives -1 for a null URI, which is what a failed insert returns, and for a URI whose last
        // segment is not a number. This lets every add method report failure as -1.
        if (null == uri) {
            return -1;
        }
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static void close(Cursor c) {
        if (null != c) {
            c.close();
        }
    }

    private static String str(Cursor c, String column) {
        // getColumnIndex gives -1 for a column the cursor lacks, and that becomes null here
        // instead of an exception. lng and num do the same with their default, and they also use
        // the default for an SQL NULL.
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    private static long lng(Cursor c, String column, long def) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? def : c.getLong(i);
    }

    private static int num(Cursor c, String column, int def) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? def : c.getInt(i);
    }

    private static Uri smsUri() {
        // Every sms row read and write below goes through this one URI, so all of them follow
        // whichever store SmsTable.Sms names.
        return SmsTable.Sms.contentUri;
    }

    private static Uri smsItem(long msgId) {
        return ContentUris.withAppendedId(SmsTable.Sms.contentUri, msgId);
    }

    private static Uri msgExtByMsgId(long msgId) {
        // msg_ext rows are addressed by the id of their sms row, under the path message/<msgId>,
        // not by their own _id.
        return Uri.withAppendedPath(MessageExtTable.msgExtUri, "message/" + msgId);
    }

    private static String now() {
        // Global dates are kept as text, formatted as Greenwich time from the current clock,
        // unlike the date columns, which hold millisecond numbers.
        return SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis());
    }

    /** A name no group or mass list had before. */
    private static synchronized String uniqueName(String prefix) {
        // Increment and read happen under the class lock, so two threads never get the same
        // number. Example: with the counter at 1000, generateGroupName gives "group1001" and a
        // following generateMassName gives "mass1002", because both prefixes share one counter.
        nameSeq++;
        return prefix + nameSeq;
    }

    public String generateGroupName() {
        return uniqueName("group");
    }

    public String generateMassName() {
        return uniqueName("mass");
    }

    // ---------------------------------------------------------------------------------------
    // Codes
    // ---------------------------------------------------------------------------------------

    /** The message type of a one-to-one row's service type; 0 for a plain SMS. */
    public static int mapServiceToMessageType(String service) {
        // A null service type, as on a plain SMS row, gives 0. Any other string not listed below,
        // "rcs.im" included, falls through to 1 (text).
        if (null == service) {
            return 0;
        }
        if ("rcs.ipsms".equals(service)) {
            return 17;
        }
        if ("rcs.im.offline_store".equals(service)) {
            return 18;
        }
        if ("rcs.im.offline_sms".equals(service)) {
            return 19;
        }
        if ("rcs.im.force_sms".equals(service)) {
            return 20;
        }
        if ("rcs.location".equals(service)) {
            return 3;
        }
        if ("rcs.file".equals(service)) {
            return 4;
        }
        if ("rcs.image".equals(service)) {
            return 5;
        }
        if ("rcs.ptt".equals(service)) {
            return 6;
        }
        if ("rcs.video".equals(service)) {
            return 7;
        }
        if ("rcs.vcard".equals(service)) {
            return 8;
        }
        if ("rcs.file_ext".equals(service)) {
            return 25;
        }
        if ("rcs.enterprise_bulletin".equals(service)) {
            return 26;
        }
        return 1;
    }

    /** The service type of a file message type (4 to 8); "rcs.im" for the others. */
    public static String mapMessageTypeToService(int type) {
        // This is not the exact inverse of mapServiceToMessageType. The special text types 17 to
        // 20, 25 and 26 all come back as "rcs.im", so their specific service type is not recovered
        // from the number.
        switch (type) {
            case 3:
                return "rcs.location";
            case 4:
                return "rcs.file";
            case 5:
                return "rcs.image";
            case 6:
                return "rcs.ptt";
            case 7:
                return "rcs.video";
            case 8:
                return "rcs.vcard";
            default:
                return "rcs.im";
        }
    }

    /**
     * A group row's type as {message type, 1 when this side sent it}. Text 1/4 (3 a draft),
     * files 100 to 111 (even sent, odd received), the multi-device invitation notice 65 as 27, the
     * other notices under their own number.
     */
    public static int[] mapGroupMsgTypeToMessageType(int groupType) {
        // Row types from 100 come in pairs: the even one is sent and the odd one is received. For
        // example, 103 gives {5, 0}, a received image, and 110 gives {7, 1}, a sent video. Types 3
        // and 4 both map to sent text.
        switch (groupType) {
            case 1:
                return new int[] {1, 0};
            case 3:
            case 4:
                return new int[] {1, 1};
            case 65:
                return new int[] {27, 0};
            case 100:
            case 101:
                return new int[] {4, groupType == 100 ? 1 : 0};
            case 102:
            case 103:
                return new int[] {5, groupType == 102 ? 1 : 0};
            case 104:
            case 105:
                return new int[] {6, groupType == 104 ? 1 : 0};
            case 106:
            case 107:
                return new int[] {8, groupType == 106 ? 1 : 0};
            case 108:
            case 109:
                return new int[] {3, groupType == 108 ? 1 : 0};
            case 110:
            case 111:
                return new int[] {7, groupType == 110 ? 1 : 0};
            default:
                // Notice types such as 30 or 50 to 64 keep their own number as the message type
                // and count as received.
                return new int[] {groupType, 0};
        }
    }

    /** The group row type of a file message type sent (or received). */
    private static int groupTypeOf(int messageType, boolean sender) {
        // The inverse of the file pairs in mapGroupMsgTypeToMessageType. For example, voice (6)
        // gives 104 when sent and 105 when received. Any non-file type gives a text row: 4 when
        // sent, 1 when received.
        int base;
        switch (messageType) {
            case 3:
                base = 108;
                break;
            case 5:
                base = 102;
                break;
            case 6:
                base = 104;
                break;
            case 7:
                base = 110;
                break;
            case 8:
                base = 106;
                break;
            case 4:
                base = 100;
                break;
            default:
                return sender ? 4 : 1;
        }
        return sender ? base : base + 1;
    }

    /** A group row's status (0 sending, 1 sent, 2 delivered, 3 read, 4 failed, 5/6 file receiving/received) as a Message status. */
    public static int mapMsgEntryStatusToMsgStatus(int status, boolean sender, int groupType) {
        // Type 3 is a draft row. It is reported as the Message draft status 2 whatever its stored
        // status is, and before the direction is looked at.
        if (3 == groupType) {
            return 2;
        }
        if (sender) {
            // Sent rows: 0 and 5 are still in progress and show as 32 (sending). 2 becomes 8
            // (delivered), 3 becomes 0 (displayed) and 4 becomes 64 (failed). 1, and any code not
            // listed, counts as 16 (sent).
            switch (status) {
                case 0:
                case 5:
                    return 32;
                case 2:
                    return 8;
                case 3:
                    return 0;
                case 4:
                    return 64;
                default:
                    return 16;
            }
        }
        // Received rows: 4 is failed and 5 is still receiving, shown as 32. Everything else, for
        // example 2 or 6 (file received), becomes 4 (received).
        if (4 == status) {
            return 64;
        }
        return 5 == status ? 32 : 4;
    }

    /** An sms row's type (1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed, 6 queued) and status as a Message status. */
    public static int mapMsgStatusBySmsType(int smsType, int smsStatus) {
        // The sms type decides first. The stored status matters only for sent rows (type 2) and
        // for unknown types, and only the Message codes 16, 8, 9, 0, 64 and 32 pass through; any
        // other value becomes 16. Examples: type 2 with status -1 gives 16; type 2 with 8 gives 8;
        // type 1 gives 4 whatever its status.
        switch (smsType) {
            case 1:
                return 4;
            case 3:
                return 2;
            case 4:
            case 6:
                // An outbox or queued row counts as sending unless its status already says failed.
                return 64 == smsStatus ? 64 : 32;
            case 5:
                return 64;
            default:
                if (smsStatus == 16 || smsStatus == 8 || smsStatus == 9 || smsStatus == 0 || smsStatus == 64
                        || smsStatus == 32) {
                    return smsStatus;
                }
                return 16;
        }
    }

    /** A file record's transfer status as the status of its message. */
    private static int mapFileStatus(int transferStatus, boolean sender) {
        switch (transferStatus) {
            case 0:
                // The same transfer status 0 means sending for an outgoing file but gives 1 for an
                // incoming one.
                return sender ? 32 : 1;
            case 1:
            case 2:
                return 32;
            case 3:
                return sender ? 16 : 4;
            case 8:
                return 8;
            case 9:
                return 0;
            case 10:
                // Transfer status 10 becomes 128. Every code not listed here becomes 64.
                return 128;
            case 11:
                return 9;
            default:
                return 64;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Message objects
    // ---------------------------------------------------------------------------------------

    /** A message object of the kind its type names, without its stored fields. */
    public static Message createMessage(int chatType, long id, boolean sender, PeerInfo peer, int msgType,
            String globalMsgId, long threadId) {
        // Only identity, direction, peer, type, chat type and thread are set here. The global date
        // starts empty, and body, status and date are left to the caller. Image, voice and video
        // get a null file name. Any type outside 3 to 8 (text, IP-SMS, notices) becomes a
        // TextMessage that keeps msgType as its type.
        Message message;
        switch (msgType) {
            case 3:
                message = new LocationMessage(id, sender, peer, globalMsgId, "", 3, chatType);
                break;
            case 4:
                message = new FileMessage(id, sender, peer, globalMsgId, "", 4, chatType);
                break;
            case 5:
                message = new ImageMessage(id, sender, peer, globalMsgId, "", null, chatType);
                break;
            case 6:
                message = new VoiceMessage(id, sender, peer, globalMsgId, "", null, chatType);
                break;
            case 7:
                message = new VideoMessage(id, sender, peer, globalMsgId, "", null, chatType);
                break;
            case 8:
                message = new VcardMessage(id, sender, peer, globalMsgId, "", chatType);
                break;
            default:
                message = new TextMessage(id, sender, peer, globalMsgId, "", msgType, chatType);
                break;
        }
        message.setConversationId(threadId);
        return message;
    }

    /** Marks a message object read or unread as its row says. */
    public static void setMessageRead(Message message, boolean read) {
        if (null == message) {
            return;
        }
        // A FileMessage keeps its own read flag as well, so both that flag and the base flag are
        // set to the same value.
        if (message instanceof FileMessage) {
            ((FileMessage) message).setIsRead(read);
        }
        message.setRead(read);
    }

    /** The message of one sms row (with its msg_ext row), or of its file record. */
    private static Message singleFromCursor(Cursor c, boolean withExt) {
        // When the type column is missing it defaults to 1 (inbox), so such a row counts as
        // received. A missing status becomes -1, which mapMsgStatusBySmsType turns into 16 for
        // unknown types.
        long id = lng(c, "_id", 0);
        long threadId = lng(c, "thread_id", 0);
        String address = str(c, "address");
        String body = str(c, "body");
        int smsType = num(c, "type", 1);
        int smsStatus = num(c, "status", -1);
        String service = str(c, "service_center");
        // Every sms type other than inbox (1) counts as this side sending: sent, draft, outbox,
        // failed and queued.
        boolean sender = smsType != 1;
        int msgType = mapServiceToMessageType(service);
        Message message = null;
        // For file service types 4 to 8 the message is built from its one-to-one file record. If
        // the record is gone, the row falls through to the branch below and is shown as a text
        // with its body, so a media row still loads.
        if (msgType >= 4 && msgType <= 8) {
            FileTransferEntry entry = FileTransferTable.getFileTransferInfoByAttachedMessageId(context, id, 1);
            if (null != entry) {
                message = fileMessageOf(entry, msgType);
            }
        }
        if (null == message) {
            PeerInfo peer = new PeerInfo(address);
            peer.setUri(address);
            // A file type without a record is downgraded to 1 here, so the object is a TextMessage
            // carrying the body rather than a FileMessage with no file data.
            message = createMessage(1, id, sender, peer, msgType >= 4 && msgType <= 8 ? 1 : msgType, null, threadId);
            message.setBody(body);
            message.setStatus(mapMsgStatusBySmsType(smsType, smsStatus));
        }
        // Date, service type and read flag come from the sms row even when the object was built
        // from the file record. This replaces the date that fileMessageOf looked up through
        // dateOfMessage.
        message.setDateTime(lng(c, "date", 0));
        message.setCustomType(service);
        message.read = num(c, "read", 0) != 0;
        // Without withExt the global id, global date, contribution id, service kind and hidden
        // flag stay as createMessage or fileMessageOf left them.
        if (withExt) {
            fillExt(message, id);
        }
        return message;
    }

    /** Copies the msg_ext row of a one-to-one message onto its object. */
    private static void fillExt(Message message, long msgId) {
        Cursor c = null;
        try {
            c = MessageExtTable.queryByMsgId(resolver, msgId);
            // Only the first msg_ext row is used. When there is none, the message keeps the values
            // it already had.
            if (null != c && c.moveToFirst()) {
                message.globalMsgId = str(c, "global_id");
                message.globalMsgTime = str(c, "global_date");
                message.contributionId = str(c, "contribution_id");
                message.serviceKind = num(c, "service_kind", 0);
                message.needHidden = num(c, "is_hidden", 0) != 0;
                // For a received message either store's flag is enough to mark it read. Sent
                // messages are read anyway, because isRead returns true for the sender.
                if (!message.sender) {
                    message.read = message.read || num(c, "read", 0) != 0;
                }
            }
        } catch (RuntimeException e) {
            // The failure is logged and the message is returned only partly filled, rather than
            // being dropped.
            logger.error("fillExt " + msgId, e);
        } finally {
            close(c);
        }
    }

    /** The message of one group or mass row. */
    private static Message groupFromCursor(Cursor c) {
        long id = lng(c, GroupMessageTable.ID, 0);
        long threadId = lng(c, GroupMessageTable.THREAD_ID, 0);
        int groupType = num(c, GroupMessageTable.TYPE, 1);
        // A missing chat type column defaults to 2 (group). Mass rows carry 3 in this column, so
        // they come out with chat type 3.
        int chatType = num(c, GroupMessageTable.CHAT_TYPE, 2);
        int[] kind = mapGroupMsgTypeToMessageType(groupType);
        // Direction comes only from the row type. For example, type 101 is a received file, so
        // sender is false whatever the address column holds.
        boolean sender = kind[1] == 1;
        String address = str(c, GroupMessageTable.ADDRESS);
        Message message = null;
        // Same record-first rule as singleFromCursor. The record is looked up under the row's own
        // chat type, so a group record and a mass record with the same message id are not
        // confused.
        if (kind[0] >= 4 && kind[0] <= 8) {
            FileTransferEntry entry = FileTransferTable.getFileTransferInfoByAttachedMessageId(context, id, chatType);
            if (null != entry) {
                message = fileMessageOf(entry, kind[0]);
            }
        }
        if (null == message) {
            PeerInfo peer = new PeerInfo(address);
            peer.setUri(address);
            message = createMessage(chatType, id, sender, peer, kind[0] >= 4 && kind[0] <= 8 ? 1 : kind[0],
                    str(c, GroupMessageTable.GLOBAL_MSG_ID), threadId);
            message.setBody(str(c, GroupMessageTable.BODY));
            message.setStatus(mapMsgEntryStatusToMsgStatus(num(c, GroupMessageTable.STATUS, 0), sender, groupType));
        }
        // These fields are set for both branches and replace what fileMessageOf read from the
        // record: the row's global date, contribution id and service kind win over the record's.
        message.setDateTime(lng(c, GroupMessageTable.DATE, 0));
        message.globalMsgTime = str(c, GroupMessageTable.GLOBAL_DATE);
        message.contributionId = str(c, GroupMessageTable.CONTRIBUTION_ID);
        message.serviceKind = num(c, GroupMessageTable.SERVICE_KIND, 0);
        message.needHidden = num(c, GroupMessageTable.IS_HIDDEN, 0) != 0;
        message.read = num(c, GroupMessageTable.READ, 0) != 0;
        return message;
    }

    /** The file message of a file record; msgType picks the kind, 0 reads it from the record's message. */
    private static FileMessage fileMessageOf(FileTransferEntry entry, int msgType) {
        if (null == entry) {
            return null;
        }
        int chatType = entry.getChatType();
        long msgId = entry.getMessageID();
        // A msgType of 0, or anything outside 4 to 8, means the caller has only the record. The
        // kind is then read from the record's message row, which costs one more query.
        if (msgType < 4 || msgType > 8) {
            msgType = fileTypeOfMessage(msgId, chatType);
        }
        // Direction comes from the record's own type, not from the message row.
        boolean sender = entry.getType() == FileTransferEntry.TYPE_OUTGOING;
        PeerInfo peer = new PeerInfo(entry.getPeerName(), entry.getPeerUri());
        peer.setUri(entry.getPeerUri());
        String gid = entry.getGlobalMsgId();
        String gdate = entry.getGlobalDate();
        String file = entry.getFileName();
        FileMessage message;
        switch (msgType) {
            case 5:
                message = new ImageMessage(msgId, sender, peer, gid, gdate, file, chatType);
                break;
            case 6:
                message = new VoiceMessage(msgId, sender, peer, gid, gdate, file, chatType);
                break;
            case 7:
                message = new VideoMessage(msgId, sender, peer, gid, gdate, file, chatType);
                break;
            case 8:
                message = new VcardMessage(msgId, sender, peer, gid, gdate, chatType);
                break;
            default:
                message = new FileMessage(msgId, sender, peer, gid, gdate, 4, chatType, entry.getFileId());
                break;
        }
        message.setFileName(file);
        message.setFileTotalSize(entry.getFilesize());
        message.setFileCurSize(entry.getProgress());
        message.setPreViewfile(entry.getCompressPath());
        message.setDuration(entry.getDuration());
        message.setFileValidity(entry.getFileValidity());
        // The transfer status is translated together with the direction, so the same record status
        // can read differently for a sent file and a received one.
        message.setFileStatus(mapFileStatus(entry.getStatus(), sender));
        message.setServiceKind(entry.getServiceKind());
        message.setConversationId(entry.getThreadId());
        message.contributionId = entry.getContributionId();
        // This costs one query of the message row. If the row is gone, the current time is used.
        message.setDateTime(dateOfMessage(msgId, chatType));
        return message;
    }

    /** The stored date of the message a file record belongs to; now if its row is gone. */
    private static long dateOfMessage(long msgId, int chatType) {
        Cursor c = null;
        try {
            c = messageRowOf(msgId, chatType, "date");
            if (null != c) {
                // One-to-one rows name the column "date"; group rows use the GroupMessageTable
                // column name.
                return lng(c, 1 == chatType ? "date" : GroupMessageTable.DATE, 0);
            }
        } catch (RuntimeException e) {
            logger.error("dateOfMessage " + msgId, e);
        } finally {
            close(c);
        }
        // Reached when the row is missing or the query failed, so a file whose message was deleted
        // shows as dated now.
        return System.currentTimeMillis();
    }

    /**
     * The row of the message a file record belongs to, on its first row: the one-to-one row with
     * smsColumn only, or the whole group row. Null if the row is gone.
     */
    private static Cursor messageRowOf(long msgId, int chatType, String smsColumn) {
        // A one-to-one query asks for the single column only, while a group row comes back whole.
        // That is why fileTypeOfMessage reads the one-to-one value at index 0 but group values by
        // column name.
        Cursor c = 1 == chatType
                ? resolver.query(smsItem(msgId), new String[] {smsColumn}, null, null, null)
                : GroupMessageTable.queryByMsgId(resolver, msgId);
        // An empty cursor is closed here and replaced by null, so callers only ever close a cursor
        // that is positioned on a row.
        if (null != c && !c.moveToFirst()) {
            close(c);
            return null;
        }
        return c;
    }

    /** The file message type (4 to 8) of the message a file record belongs to. */
    private static int fileTypeOfMessage(long msgId, int chatType) {
        Cursor c = null;
        try {
            c = messageRowOf(msgId, chatType, "service_center");
            if (null != c) {
                // For example, a one-to-one row with "rcs.ptt" gives 6. A group row without a type
                // column defaults to 100 and so gives 4. A one-to-one row whose service type is
                // not a file type gives that non-file number unchanged, and fileMessageOf then
                // builds a plain FileMessage.
                return 1 == chatType ? mapServiceToMessageType(c.getString(0))
                        : mapGroupMsgTypeToMessageType(num(c, GroupMessageTable.TYPE, 100))[0];
            }
        } catch (RuntimeException e) {
            logger.error("fileTypeOfMessage " + msgId, e);
        } finally {
            close(c);
        }
        // Generic file (4) when the row is gone or cannot be read.
        return 4;
    }

    /** The message with this row id: chatType 1 one-to-one, 2 group, 3 mass; null if none. */
    public Message getMessageByMessageId(long msgId, int chatType) {
        // Row ids start at 1, so an id of 0 or less returns null without a query. So does a
        // missing resolver, that is, before createInstance.
        if (msgId <= 0 || null == resolver) {
            return null;
        }
        Cursor c = null;
        try {
            if (1 == chatType) {
                c = resolver.query(smsItem(msgId), null, null, null, null);
                if (null != c && c.moveToFirst()) {
                    return singleFromCursor(c, true);
                }
            } else {
                // Group (2) and mass (3) rows both live in rcs_group_message and are found by id
                // alone, so any chat type other than 1 ends up here.
                c = GroupMessageTable.queryByMsgId(resolver, msgId);
                if (null != c && c.moveToFirst()) {
                    return groupFromCursor(c);
                }
            }
        } catch (RuntimeException e) {
            logger.error("getMessageByMessageId " + msgId, e);
        } finally {
            close(c);
        }
        return null;
    }

    /** Adds the messages of the sms rows of the cursor; withExt also reads their msg_ext rows. */
    public static void fillMessageList(List<Message> messages, Cursor cursor, boolean withExt) {
        // A null or empty cursor adds nothing. The caller keeps the cursor and must close it; rows
        // are appended after whatever the list already holds.
        if (null == cursor || !cursor.moveToFirst()) {
            return;
        }
        do {
            messages.add(singleFromCursor(cursor, withExt));
        } while (cursor.moveToNext());
    }

    /** Adds the messages of the group rows of the cursor. */
    public static void fillGroupMessageList(List<Message> messages, Cursor cursor) {
        if (null == cursor || !cursor.moveToFirst()) {
            return;
        }
        do {
            messages.add(groupFromCursor(cursor));
        } while (cursor.moveToNext());
    }

    /**
     * A page of a conversation, newest first. Mode 0 pages by row id from the anchor, mode 1 by
     * date from the offset; status is the page size (all when 0 or less); dirty reads what is
     * newer than the anchor. Each message carries the anchor of the next page.
     */
    public static List<Message> getMessageList(long threadId, int chatType, ModeInfo modeInfo) {
        // Always returns a list, never null: empty for a thread id of 0 or less, without a
        // resolver, or when the query fails.
        List<Message> messages = new ArrayList<Message>();
        if (threadId <= 0 || null == resolver) {
            return messages;
        }
        // A null modeInfo means id mode from the newest message with no page limit, that is, the
        // whole conversation.
        ModeInfo info = null == modeInfo ? ModeInfo.obtain(0, -1L) : modeInfo;
        // Type 3 is a draft both in sms rows and in group rows, so drafts never appear in a page.
        StringBuilder where = new StringBuilder("thread_id = ? AND type != 3");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(threadId));
        // The anchor applies in id mode, and in either mode when reading newer messages. In date
        // mode without dirty, the position comes from the offset instead. Example: mode 0, anchor
        // 120, dirty false gives "_id < 120"; dirty true gives "_id > 120".
        if (info.anchorId > 0 && (info.mode == 0 || info.dirty)) {
            where.append(info.dirty ? " AND _id > ?" : " AND _id < ?");
            args.add(String.valueOf(info.anchorId));
        }
        // Date mode also sorts by id, so rows with equal dates keep a fixed order from page to
        // page.
        String order = (info.mode == 1 ? "date DESC, _id DESC" : "_id DESC");
        // The offset counts only in date mode when reading older messages, and a negative offset
        // is treated as 0.
        long offset = (info.mode == 1 && !info.dirty) ? Math.max(0, info.offset) : 0;
        // Limit and offset are appended to the sort order text, so the provider must put that text
        // at the end of its SQL. LIMIT -1 means no limit but still allows an OFFSET. Example: mode
        // 1, status 20, offset 40 gives "date DESC, _id DESC LIMIT 20 OFFSET 40".
        if (info.status > 0) {
            order += " LIMIT " + info.status + " OFFSET " + offset;
        } else if (offset > 0) {
            order += " LIMIT -1 OFFSET " + offset;
        }
        Cursor c = null;
        try {
            // One-to-one pages also read each message's msg_ext row, which is one extra query per
            // message.
            if (1 == chatType) {
                c = resolver.query(smsUri(), null, where.toString(), args.toArray(new String[0]), order);
                fillMessageList(messages, c, true);
            } else {
                c = resolver.query(GroupMessageTable.CONTENT_URI, null, where.toString(),
                        args.toArray(new String[0]), order);
                fillGroupMessageList(messages, c);
            }
        } catch (RuntimeException e) {
            logger.error("getMessageList " + threadId, e);
        } finally {
            close(c);
        }
        // Each message carries its own id and its position counted from the newest message.
        // Example: with offset 40, the third message gets anchorOffset 43, which a caller can pass
        // back as the offset for the next page. In id mode the offset is 0, so positions count
        // within the page only.
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).anchorId = messages.get(i).keyId;
            messages.get(i).anchorOffset = offset + i + 1;
        }
        return messages;
    }

    /** The messages exchanged with a number (chatType 1) or in a group named so, from offset on. */
    public static List<Message> getAllMessage(Context ctx, String number, int chatType, int offset) {
        // When no conversation is found the thread id is 0 or less, and getMessageList then
        // returns an empty list.
        long threadId;
        if (1 == chatType) {
            threadId = getConversationIdByAddress(number);
        } else {
            threadId = GroupMessageTable.getGroupThreadIdByName(resolver, number);
        }
        // Always date mode with no page size, so every message from the offset on is returned in
        // one list.
        ModeInfo info = ModeInfo.obtain(1, -1L);
        info.offset = Math.max(0, offset);
        return getMessageList(threadId, chatType, info);
    }
    // ---------------------------------------------------------------------------------------
    // One-to-one messages: sms rows joined with msg_ext rows
    // ---------------------------------------------------------------------------------------

    public long getOrCreateThreadId(String address) {
        // Gives 0 before createInstance has set a context, or for an empty address.
        if (null == context || TextUtils.isEmpty(address)) {
            return 0;
        }
        return SmsTable.Threads.getOrCreateThreadId(context, address);
    }

    /** Stores an sms row; returns its id, or -1. */
    private static long insertSms(long threadId, String address, String body, int smsType, int status, boolean read,
            String service, long date) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("address", address);
        values.put("body", body);
        values.put("type", smsType);
        values.put("status", status);
        values.put("read", read ? 1 : 0);
        // seen is stored equal to read.
        values.put("seen", read ? 1 : 0);
        values.put("date", date);
        values.put("service_center", service);
        try {
            // A null or non-numeric result URI gives -1 through idOf. Thrown store errors are
            // caught just below.
            return idOf(resolver.insert(smsUri(), values));
        } catch (RuntimeException e) {
            logger.error("insertSms failed", e);
            return -1;
        }
    }

    private static boolean updateSms(long msgId, ContentValues values) {
        // True only when at least one row changed, so an update of a missing row counts as
        // failure.
        if (msgId <= 0 || null == resolver) {
            return false;
        }
        try {
            return resolver.update(smsItem(msgId), values, null, null) > 0;
        } catch (RuntimeException e) {
            logger.error("updateSms " + msgId, e);
            return false;
        }
    }

    private static boolean setSmsState(long msgId, int smsType, int status) {
        ContentValues values = new ContentValues(2);
        // A type of 0 or less leaves the row's type alone and changes only the status. The
        // receive-side mark methods below rely on this.
        if (smsType > 0) {
            values.put("type", smsType);
        }
        values.put("status", status);
        return updateSms(msgId, values);
    }

    private static boolean updateExt(long msgId, ContentValues values) {
        if (null == resolver) {
            return false;
        }
        try {
            // Addressed through msgExtByMsgId, so it changes the msg_ext row that belongs to that
            // sms id.
            return resolver.update(msgExtByMsgId(msgId), values, null, null) > 0;
        } catch (RuntimeException e) {
            logger.error("updateExt " + msgId, e);
            return false;
        }
    }

    /**
     * Stores a text this side sends, in sending state. msgId > 0 names a row creatMessage made
     * already, which takes the text instead. Returns the message id, -1 on failure.
     */
    public long addOutgoingTextMessage(long threadId, String address, String body, String globalMsgId,
            String serviceType, String contId, String replyToContId, String replyTo, long msgId, int serviceKind) {
        long id = msgId;
        long now = System.currentTimeMillis();
        // With msgId > 0 the existing row becomes an outbox row (type 4, status 32) with the new
        // text, date and service type. If that update changes nothing, a new row is inserted
        // below, so the id returned can differ from msgId.
        if (id > 0) {
            ContentValues values = new ContentValues();
            values.put("body", body);
            values.put("type", 4);
            values.put("status", 32);
            values.put("date", now);
            values.put("service_center", serviceType);
            if (!updateSms(id, values)) {
                id = -1;
            }
        }
        if (id <= 0) {
            id = insertSms(threadId, address, body, 4, 32, true, serviceType, now);
        }
        // The msg_ext row is written only when the sms row exists, with its global date stamped
        // now as text. The id is returned whatever insertMessageExt does.
        if (id > 0) {
            MessageExtTable.insertMessageExt(resolver, id, threadId, true, 0, globalMsgId, now(), serviceType, address,
                    contId, replyToContId, replyTo, true, serviceKind, null, 0);
        }
        return id;
    }

    /** Stores a received text, unread; its display notice is owed. Returns its id, -1 on failure. */
    public long addIncomingTextMessage(long threadId, String address, String body, String globalMsgId,
            String globalDate, String serviceType, String contId, String replyToContId, String replyTo,
            boolean needDisplay, int serviceKind, String peerName) {
        // The sms row gets status -1 and is unread. Its date is the local receive time; the peer's
        // global date goes only to msg_ext.
        long id = insertSms(threadId, address, body, 1, -1, false, serviceType, System.currentTimeMillis());
        if (id > 0) {
            MessageExtTable.insertMessageExt(resolver, id, threadId, false, EXT_DISPLAY_PENDING, globalMsgId,
                    globalDate, serviceType, address, contId, replyToContId, replyTo, needDisplay, serviceKind,
                    peerName, 0);
        }
        return id;
    }

    /** Stores a location this side sends, in sending state. */
    public long addOutgoingLocationMessage(long threadId, String address, String body, String globalMsgId,
            String contId, String replyToContId, String replyTo, int serviceKind) {
        // Passes -1 as msgId, so a new row is always inserted.
        return addOutgoingTextMessage(threadId, address, body, globalMsgId, "rcs.location", contId, replyToContId,
                replyTo, -1, serviceKind);
    }

    /** Stores a received location. */
    public long addIncomingLocationMessage(long threadId, String address, String body, String globalMsgId,
            String globalDate, boolean needDisplay) {
        return addIncomingTextMessage(threadId, address, body, globalMsgId, globalDate, "rcs.location", null, null,
                null, needDisplay, 0, null);
    }

    /** Stores a file request this side sends: its text, and "path size:N" with the file id in msg_ext. */
    public long addOutgoingFileMsgExt(long threadId, String address, String serviceType, String globalMsgId,
            boolean read, boolean needDisplay, String filePath, long fileSize, String fileId) {
        // The file path becomes the sms body, with outbox type 4 and status 32. The caller's read
        // flag goes to both the sms row and msg_ext.
        long id = insertSms(threadId, address, filePath, 4, 32, read, serviceType, System.currentTimeMillis());
        if (id > 0) {
            // In the position where addIncomingFileMsgExt passes the file status, this passes
            // FileMessageExt.FILE_TYPE_REQUEST.
            MessageExtTable.insertFileMsgExt(resolver, id, threadId, read, 0, globalMsgId, now(), serviceType, address,
                    needDisplay, filePath, fileSize, FileMessageExt.FILE_TYPE_REQUEST, fileId);
        }
        return id;
    }

    /** Stores a file request received: its description, and "path size:N" with the file id in msg_ext. */
    public long addIncomingFileMsgExt(long threadId, String address, String description, String localPath,
            String serviceType, boolean fileChat, String imageType, long fileSize, String fileId, int fileStatus) {
        // The description becomes the sms body, while the local path goes to msg_ext.
        long id = insertSms(threadId, address, description, 1, -1, false, serviceType, System.currentTimeMillis());
        if (id > 0) {
            MessageExtTable.insertFileMsgExt(resolver, id, threadId, false, EXT_DISPLAY_PENDING, null, now(),
                    serviceType, address, false, localPath, fileSize, fileStatus, fileId);
        }
        return id;
    }

    /** Stores the message row of a file this side sends, in sending state. */
    public long addOutgoingFileTransferAttachedTextMessage(long threadId, String address, String body,
            String serviceType, String contId, String replyToContId, String replyTo, int serviceKind) {
        // Stored without a global id; that can be set later, for example through
        // saveFileGlobalMsgId.
        return addOutgoingTextMessage(threadId, address, body, null, serviceType, contId, replyToContId, replyTo, -1,
                serviceKind);
    }

    /** Stores the message row of a received file. */
    public long addIncomingFileTransferAttachedTextMessage(long threadId, String address, String body,
            String serviceType, String globalMsgId, String globalDate, String contId, String replyToContId,
            String replyTo, boolean needDisplay, int serviceKind) {
        return addIncomingTextMessage(threadId, address, body, globalMsgId, globalDate, serviceType, contId,
                replyToContId, replyTo, needDisplay, serviceKind, null);
    }

    /**
     * Each mark writes the sms type and status pair that mapMsgStatusBySmsType reads back: sending
     * 4/32 gives 32, sent 2/16 gives 16, delivered 2/8 gives 8, undelivered 2/9 gives 9, displayed
     * 2/0 gives 0, and failed 5/64 gives 64.
     */
    public static boolean markOutgoingTextMessageStatusAsSending(long msgId) {
        return setSmsState(msgId, 4, 32);
    }

    public static boolean markOutgoingTextMessageStatusAsSent(long msgId) {
        return setSmsState(msgId, 2, 16);
    }

    public static boolean markOutgoingTextMessageStatusAsDelivered(long msgId) {
        return setSmsState(msgId, 2, 8);
    }

    public static boolean markOutgoingTextMessageStatusAsUndelivered(long msgId) {
        return setSmsState(msgId, 2, 9);
    }

    public boolean markOutgoingTextMessageStatusAsDisplayed(long msgId) {
        return setSmsState(msgId, 2, 0);
    }

    public boolean markOutgoingTextMessageStatusAsFailure(long msgId) {
        return setSmsState(msgId, 5, 64);
    }

    /**
     * Type 0 keeps the row's own type. An inbox row marked this way is still reported as 4
     * (received), because the sms type is checked first.
     */
    public static boolean markIncomingTextMessageStatusAsRecving(long msgId) {
        return setSmsState(msgId, 0, 32);
    }

    /** Sets the status of an sms row as it is, keeping its type. */
    public static boolean markTextMessageStatus(long msgId, int status) {
        return setSmsState(msgId, 0, status);
    }

    /**
     * Only the sms row is changed. The msg_ext read flag, which the display-notice queries use, is
     * set separately by markSmsExtMessageAsRead.
     */
    public boolean markIncomingTextMessageAsRead(long msgId) {
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        return updateSms(msgId, values);
    }

    public boolean markSmsExtMessageAsRead(long msgId) {
        ContentValues values = new ContentValues(1);
        values.put("read", 1);
        return updateExt(msgId, values);
    }

    public boolean markSmsExtStatusAsSuccess(long msgId) {
        // Moves a received message from "display notice owed" to "sent", which takes it out of
        // getSendNoticeFailedFromSmsExtByThreadId.
        ContentValues values = new ContentValues(1);
        values.put("status", EXT_DISPLAY_DONE);
        return updateExt(msgId, values);
    }

    public boolean updateSmsDate(long msgId, long date) {
        ContentValues values = new ContentValues(1);
        values.put("date", date);
        return updateSms(msgId, values);
    }

    public boolean updateSmsBody(long msgId, String body) {
        ContentValues values = new ContentValues(1);
        values.put("body", body);
        return updateSms(msgId, values);
    }

    /** Every one-to-one message still sending (after a restart) becomes failed. */
    public static boolean markAllSendingMessageStatusAsFailed() {
        // Only RCS rows (service_center beginning with "rcs.") that are outbox and sending change
        // to failed; plain SMS rows still sending are left alone. Returns true when at least one
        // row changed. A store exception is not caught here.
        if (null == resolver) {
            return false;
        }
        ContentValues values = new ContentValues(2);
        values.put("type", 5);
        values.put("status", 64);
        return resolver.update(smsUri(), values, "type = ? AND status = ? AND service_center LIKE ?",
                new String[] {"4", "32", "rcs.%"}) > 0;
    }

    /** Marks every message received from a number read. */
    public static void markAllSysMessageStatusAsRead(Context ctx, String number) {
        // The thread is the one getConversationIdByAddress finds for the number. Nothing happens
        // when there is no such thread.
        long threadId = getConversationIdByAddress(number);
        if (threadId <= 0 || null == resolver) {
            return;
        }
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        // Every unread row of the thread is marked, whatever its type.
        resolver.update(smsUri(), values, "thread_id = ? AND read = 0", new String[] {String.valueOf(threadId)});
    }

    /** The one-to-one messages of a thread whose display notice is still to be given (unread). */
    public static List<MessageRecord> gatherUnreadFromSmsExtByThreadId(long threadId) {
        // Queries msg_ext, not sms, so it uses msg_ext.read. Rows come back oldest first by
        // message id.
        return extRecords("thread_id = ? AND read = 0", new String[] {String.valueOf(threadId)});
    }

    /** The messages of a thread read here whose display notice the peer has not confirmed. */
    public static List<MessageRecord> getSendNoticeFailedFromSmsExtByThreadId(long threadId) {
        // Matches rows read here (read 1) whose status is still EXT_DISPLAY_PENDING: the display
        // notice was never confirmed, so it can be sent again.
        return extRecords("thread_id = ? AND read = 1 AND status = ?",
                new String[] {String.valueOf(threadId), String.valueOf(EXT_DISPLAY_PENDING)});
    }

    private static List<MessageRecord> extRecords(String where, String[] args) {
        List<MessageRecord> records = new ArrayList<MessageRecord>();
        if (null == resolver) {
            return records;
        }
        Cursor c = null;
        try {
            // Any failure gives the records collected so far, or an empty list, never null.
            c = resolver.query(MessageExtTable.msgExtUri, null, where, args, "msg_id ASC");
            if (null != c && c.moveToFirst()) {
                do {
                    records.add(recordFrom(c));
                } while (c.moveToNext());
            }
        } catch (RuntimeException e) {
            logger.error("extRecords", e);
        } finally {
            close(c);
        }
        return records;
    }

    private static MessageRecord recordFrom(Cursor c) {
        MessageRecord r = new MessageRecord(context);
        // The record's id is the sms row id (msg_id), not the msg_ext row's own id, so it works
        // with the update methods that are addressed by sms id.
        r.setId(lng(c, "msg_id", 0));
        r.setThreadId(lng(c, "thread_id", 0));
        r.setAddress(str(c, "address"));
        r.setIsRead(num(c, "read", 0) != 0);
        r.setStatus(num(c, "status", 0));
        // Here type is msg_ext.type, the service type of the message.
        r.setType(str(c, "type"));
        r.setGlobalMsgId(str(c, "global_id"));
        r.setGlobalDate(str(c, "global_date"));
        r.setContributionId(str(c, "contribution_id"));
        r.setReplyToContributionId(str(c, "reply_to_contribution_id"));
        r.setReplyTo(str(c, "reply_to"));
        // A missing need_display column counts as needing display.
        r.setNeedDisplay(num(c, "need_display", 1) != 0);
        r.setServiceKind(num(c, "service_kind", 0));
        r.setPeerName(str(c, "peer_name"));
        r.setBackupId(num(c, "backup_id", 0));
        // msg_ext.body holds the SIP instance id of a received message, so it is read into the
        // read-report parameter.
        r.setReadReportParam(str(c, "body"));
        r.setHidden(num(c, "is_hidden", 0) != 0);
        return r;
    }

    /** The sms row of a one-to-one message with its msg_ext fields, or null. */
    public static MessageEntry getMessageEntryByMessageId(Context ctx, long msgId) {
        // Two queries: the sms row first, then msg_ext. Without an sms row the result is null,
        // even if a msg_ext row exists.
        if (null == resolver) {
            return null;
        }
        MessageEntry entry = null;
        Cursor c = null;
        try {
            c = resolver.query(smsItem(msgId), null, null, null, null);
            if (null != c && c.moveToFirst()) {
                entry = new MessageEntry(ctx);
                entry.setId(msgId);
                entry.setThreadId(lng(c, "thread_id", 0));
                entry.setAddress(str(c, "address"));
                entry.setBody(str(c, "body"));
                entry.setDate(lng(c, "date", 0));
                entry.setIsRead(num(c, "read", 0) != 0);
                entry.setStatus(num(c, "status", -1));
                entry.setType(str(c, "service_center"));
            }
        } catch (RuntimeException e) {
            logger.error("getMessageEntryByMessageId " + msgId, e);
        } finally {
            close(c);
        }
        if (null == entry) {
            return null;
        }
        // If reading msg_ext fails, the entry is still returned with its sms fields only.
        try {
            c = MessageExtTable.queryByMsgId(resolver, msgId);
            if (null != c && c.moveToFirst()) {
                entry.setGlobalMsgId(str(c, "global_id"));
                entry.setGlobalDate(str(c, "global_date"));
                entry.setContributionId(str(c, "contribution_id"));
                entry.setReplyToContributionId(str(c, "reply_to_contribution_id"));
                entry.setReplyTo(str(c, "reply_to"));
                entry.setNeedDisplay(num(c, "need_display", 1) != 0);
                entry.setServiceKind(num(c, "service_kind", 0));
                entry.setPeerName(str(c, "peer_name"));
                // The sms service type takes precedence. msg_ext.type fills in only when
                // service_center was null.
                if (null == entry.getType()) {
                    entry.setType(str(c, "type"));
                }
            }
        } catch (RuntimeException e) {
            logger.error("getMessageEntryByMessageId ext " + msgId, e);
        } finally {
            close(c);
        }
        return entry;
    }

    /** One column of the msg_ext row matching where; null if none. */
    private static String extValue(String column, String where, String[] args) {
        // When several rows match, the newest by _id answers, for example two rows with the same
        // global id. An SQL NULL gives null, the same as no row.
        if (null == resolver) {
            return null;
        }
        Cursor c = null;
        try {
            c = resolver.query(MessageExtTable.msgExtUri, new String[] {column}, where, args, "_id DESC");
            if (null != c && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            logger.error("extValue " + column, e);
        } finally {
            close(c);
        }
        return null;
    }

    private static long extLong(String column, String where, String[] args, long def) {
        String v = extValue(column, where, args);
        try {
            // Text that does not parse as a long, such as an empty string, gives def, just like a
            // missing row or a NULL.
            return null == v ? def : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The message id stored with a global message id; -1 if none. */
    public static long queryMsgId(String globalMsgId) {
        // An empty or null global id returns -1 without a query.
        if (TextUtils.isEmpty(globalMsgId)) {
            return -1;
        }
        return extLong("msg_id", "global_id = ?", new String[] {globalMsgId}, -1);
    }

    public String queryGlobalMsgId(long msgId) {
        return extValue("global_id", "msg_id = ?", new String[] {String.valueOf(msgId)});
    }

    public static String queryGlobalDateTime(long msgId) {
        return extValue("global_date", "msg_id = ?", new String[] {String.valueOf(msgId)});
    }

    /** The SIP instance id of a received message (or "path size:N" of a file request). */
    public static String queryInstaneId(long msgId) {
        return extValue("body", "msg_id = ?", new String[] {String.valueOf(msgId)});
    }

    public static String queryInstaneIdByFileId(String fileId) {
        // String.valueOf turns a null file id into the text "null", which is then matched
        // literally.
        return extValue("body", "file_id = ?", new String[] {String.valueOf(fileId)});
    }

    public static long queryMsgIdByFileId(String fileId) {
        // Unlike the lookup by file id above, an empty file id returns -1 here without a query.
        if (TextUtils.isEmpty(fileId)) {
            return -1;
        }
        return extLong("msg_id", "file_id = ?", new String[] {fileId}, -1);
    }

    public String queryFileId(long msgId) {
        return extValue("file_id", "msg_id = ?", new String[] {String.valueOf(msgId)});
    }

    public int queryFileStatus(long msgId) {
        // -1 when there is no row or the value does not parse. The long is then narrowed to int.
        return (int) extLong("file_status", "msg_id = ?", new String[] {String.valueOf(msgId)}, -1);
    }

    public int queryFileStatusByFileId(String fileId) {
        return (int) extLong("file_status", "file_id = ?", new String[] {String.valueOf(fileId)}, -1);
    }

    /** The peer's display name as a received message stored it; null if none. */
    public static String queryPeerNameByUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        // Matched against the user part of uri. Rows without a name are skipped, so the newest row
        // that has a name answers.
        return extValue("peer_name", "address = ? AND peer_name IS NOT NULL",
                new String[] {MessageUtil.getUriUserPart(uri)});
    }

    public static int getReadStatusByMsgId(long msgId) {
        // 0 (unread) when the row or the value is missing.
        return (int) extLong("read", "msg_id = ?", new String[] {String.valueOf(msgId)}, 0);
    }

    public boolean saveGlobalMsgId(long msgId, String globalMsgId) {
        // True only when a msg_ext row changed, so a message without a msg_ext row reports false.
        return MessageExtTable.updateGlobalId(resolver, msgId, globalMsgId) > 0;
    }

    public boolean updateSingleChatMsgContributionId(long msgId, String contributionId) {
        return MessageExtTable.updateContributionId(resolver, msgId, contributionId) > 0;
    }

    public void saveFileStatusByMsgId(long msgId, int fileStatus) {
        MessageExtTable.updateFileStatusByMsgId(resolver, msgId, fileStatus);
    }

    public void saveFileStatusByFileId(String fileId, int fileStatus) {
        MessageExtTable.updateFileStatusByFileId(resolver, fileId, fileStatus);
    }

    /** Keeps a SIP instance id (or "path size:N") with a message. */
    public void saveInstanceIdByMsgId(long msgId, String value) {
        MessageExtTable.updateBody(resolver, msgId, value);
    }

    public void saveInstanceIdByGlobalMsgId(String globalMsgId, String instanceId) {
        MessageExtTable.updateBodyByGlobalId(resolver, globalMsgId, instanceId);
    }

    /** The hidden flag of a one-to-one message. */
    public ExtInfo queryExtInfo(long msgId) {
        // Null when the row is missing or the column is NULL. Any stored value other than "0"
        // counts as hidden, so for example "2" is also enabled.
        String hidden = extValue("is_hidden", "msg_id = ?", new String[] {String.valueOf(msgId)});
        if (null == hidden) {
            return null;
        }
        ExtInfo info = new ExtInfo();
        info.enabled = !"0".equals(hidden);
        return info;
    }

    /** The hidden flag of a group or mass message. */
    public ExtInfo queryGroupExtInfo(long msgId) {
        Cursor c = null;
        try {
            c = GroupMessageTable.queryByMsgId(resolver, msgId);
            if (null != c && c.moveToFirst()) {
                ExtInfo info = new ExtInfo();
                // Any non-zero is_hidden counts as hidden. A missing column counts as not hidden.
                info.enabled = num(c, GroupMessageTable.IS_HIDDEN, 0) != 0;
                return info;
            }
        } catch (RuntimeException e) {
            logger.error("queryGroupExtInfo " + msgId, e);
        } finally {
            close(c);
        }
        return null;
    }

    /** The thread of one-to-one message msgId; -1 if none. */
    public long querySingleChatMsgThreadId(long msgId) {
        // Read from msg_ext, so a message without a msg_ext row gives -1 even when its sms row
        // exists. getConversationIdByMessageId below does the same.
        return extLong("thread_id", "msg_id = ?", new String[] {String.valueOf(msgId)}, -1);
    }

    public static long getConversationIdByMessageId(long msgId) {
        return extLong("thread_id", "msg_id = ?", new String[] {String.valueOf(msgId)}, -1);
    }

    /** The thread of the conversation with a number, without making one; 0 if none. */
    public static long getConversationIdByAddress(String address) {
        if (TextUtils.isEmpty(address) || null == resolver) {
            return 0;
        }
        // The address is normalised and cut to its user part before it is compared with
        // sms.address. The newest matching row supplies the thread, and nothing is created.
        String number = MessageUtil.getUriUserPart(adjustNumber(address));
        Cursor c = null;
        try {
            c = resolver.query(smsUri(), new String[] {"thread_id"}, "address = ?", new String[] {number},
                    "_id DESC");
            if (null != c && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (RuntimeException e) {
            logger.error("getConversationIdByAddress", e);
        } finally {
            close(c);
        }
        return 0;
    }

    public static int getUnreadMessagesCount(long threadId) {
        // Counts only received (type 1) unread sms rows of the thread.
        return count(smsUri(), "thread_id = ? AND read = 0 AND type = 1", new String[] {String.valueOf(threadId)});
    }

    /** The unread messages of a thread whose service type is serviceName. */
    public static int getCustomMessagesUnreadCount(long threadId, String serviceName) {
        return count(smsUri(), "thread_id = ? AND read = 0 AND type = 1 AND service_center = ?",
                new String[] {String.valueOf(threadId), String.valueOf(serviceName)});
    }

    private static int count(Uri uri, String where, String[] args) {
        if (null == resolver) {
            return 0;
        }
        Cursor c = null;
        try {
            c = resolver.query(uri, new String[] {"_id"}, where, args, null);
            // The count is the cursor's row count, so one _id per matching row is fetched. Any
            // failure counts as 0.
            return null == c ? 0 : c.getCount();
        } catch (RuntimeException e) {
            logger.error("count " + uri, e);
            return 0;
        } finally {
            close(c);
        }
    }

    /** The contribution id and service kind of a one-to-one message, as a message. */
    public static Message querySingleMessageExtParambyMsgId(long msgId) {
        Message message = new TextMessage(msgId, true, new PeerInfo(""), null, null, 1, 1);
        fillExt(message, msgId);
        return message;
    }

    /** The contribution id and service kind of a group message, as a message (both empty if none). */
    public static Message queryGroupMessageExtParambyMsgId(long msgId) {
        // Reads the whole group row through getMessageByMessageId when the instance exists.
        // Without the instance, or when the row is missing, an empty text message with just the id
        // is returned, never null.
        Message message = null;
        if (null != instance) {
            message = instance.getMessageByMessageId(msgId, 2);
        }
        if (null == message) {
            message = new TextMessage(msgId, true, new PeerInfo(""), null, null, 1, 2);
        }
        return message;
    }

    public static long queryGroupMsgId(String globalMsgId) {
        Cursor c = null;
        try {
            // The first row of the global-id query supplies the id; -1 when there is none or the
            // query fails.
            c = GroupMessageTable.queryByGlobalMsgId(resolver, globalMsgId);
            if (null != c && c.moveToFirst()) {
                return lng(c, GroupMessageTable.ID, -1);
            }
        } catch (RuntimeException e) {
            logger.error("queryGroupMsgId", e);
        } finally {
            close(c);
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------
    // Drafts, deletes, bulk changes
    // ---------------------------------------------------------------------------------------

    /** Keeps one draft (sms type 3) per number. */
    public static boolean addDraftMessage(Context ctx, String draft, String number) {
        if (null == instance || TextUtils.isEmpty(number)) {
            return false;
        }
        // The instance is needed to find or create the thread. The result is true when the draft
        // table returned a URI.
        long threadId = instance.getOrCreateThreadId(number);
        return null != SmsTable.Sms.Draft.addMessage(resolver, number, draft, null, System.currentTimeMillis(),
                threadId);
    }

    /** The draft kept for a number, or null; its id rides in the conversation id. */
    public static TextMessage getDraftByNumber(String number) {
        if (null == resolver || TextUtils.isEmpty(number)) {
            return null;
        }
        Cursor c = null;
        try {
            // The number is matched exactly as given, without adjustNumber, and the newest draft
            // row wins.
            c = resolver.query(smsUri(), null, "address = ? AND type = 3", new String[] {number}, "_id DESC");
            if (null != c && c.moveToFirst()) {
                long id = lng(c, "_id", 0);
                TextMessage draft = new TextMessage(id, true, new PeerInfo(number), "", "", str(c, "body"), 1);
                draft.setStatus(2);
                // Because the row id sits in the conversation id, delDraftByAddressById can take
                // getConversationId() directly.
                draft.setConversationId(id);
                return draft;
            }
        } catch (RuntimeException e) {
            logger.error("getDraftByNumber", e);
        } finally {
            close(c);
        }
        return null;
    }

    public static boolean delDraftByAddressById(long id) {
        return SmsTable.Sms.Draft.deleteMessageById(resolver, id) > 0;
    }

    /** Deletes a message and what belongs to it; returns the rows deleted. */
    public static int deleteMessage(long msgId, int chatType) {
        if (null == resolver) {
            return 0;
        }
        int count;
        if (1 == chatType) {
            // The returned count covers only the message row. The msg_ext and file-record deletes
            // are not counted, and store exceptions are not caught here.
            count = resolver.delete(smsItem(msgId), null, null);
            MessageExtTable.deleteByMsgId(resolver, msgId);
        } else {
            count = GroupMessageTable.deleteByMsgId(resolver, msgId);
        }
        // File records are deleted by message id and chat type together, so a group message and a
        // one-to-one message that share an id do not remove each other's records.
        FileTransferTable.deleteFileByMsgId(resolver, msgId, chatType);
        return count;
    }

    /** Before a received file is stored again: drops its old record and message. */
    public static void deleteMessageForResume(long recordId, long msgId, int chatType) {
        if (null == resolver) {
            return;
        }
        // Each part is optional: a record id or message id of 0 or less skips that delete.
        if (recordId > 0) {
            FileTransferTable.deleteFileByRecordId(resolver, recordId);
        }
        if (msgId > 0) {
            if (1 == chatType) {
                resolver.delete(smsItem(msgId), null, null);
                MessageExtTable.deleteByMsgId(resolver, msgId);
            } else {
                GroupMessageTable.deleteByMsgId(resolver, msgId);
            }
        }
    }

    /**
     * A ready-made SQL list spliced into the IN clauses below. Location, file requests and the
     * text kinds are not in it.
     */
    private static final String MEDIA_TYPES = "('rcs.file','rcs.image','rcs.ptt','rcs.video','rcs.vcard')";

    /** After a new install the file records are gone: media messages become texts. */
    public static void markAllMediaMessageTypeAsIm() {
        if (null == resolver) {
            return;
        }
        // Both sms.service_center and msg_ext.type are changed, so the two copies of the service
        // type stay equal. setMessageContentType changes single rows back later.
        ContentValues sms = new ContentValues(1);
        sms.put("service_center", "rcs.im");
        resolver.update(smsUri(), sms, "service_center IN " + MEDIA_TYPES, null);
        ContentValues ext = new ContentValues(1);
        ext.put("type", "rcs.im");
        resolver.update(MessageExtTable.msgExtUri, ext, "type IN " + MEDIA_TYPES, null);
    }

    /** Gives the texts holding path back their media type. */
    private static void setMessageContentType(String path, String service) {
        if (null == resolver || TextUtils.isEmpty(path)) {
            return;
        }
        Cursor c = null;
        List<Long> ids = new ArrayList<Long>();
        try {
            // Finds "rcs.im" rows whose body ends with path. Any % or _ in the path acts as an SQL
            // wildcard. The ids are collected and the cursor closed before any update.
            c = resolver.query(smsUri(), new String[] {"_id"}, "service_center = ? AND body LIKE ?",
                    new String[] {"rcs.im", "%" + path}, null);
            if (null != c && c.moveToFirst()) {
                do {
                    ids.add(c.getLong(0));
                } while (c.moveToNext());
            }
        } finally {
            close(c);
        }
        // Each row is updated in sms and in msg_ext separately. A failure in one of them is not
        // undone in the other.
        for (Long id : ids) {
            ContentValues sms = new ContentValues(1);
            sms.put("service_center", service);
            updateSms(id, sms);
            ContentValues ext = new ContentValues(1);
            ext.put("type", service);
            updateExt(id, ext);
        }
    }

    public static void setMessageContentTypeFile(String path) {
        setMessageContentType(path, "rcs.file");
    }

    public static void setMessageContentTypeImage(String path) {
        setMessageContentType(path, "rcs.image");
    }

    public static void setMessageContentTypePtt(String path) {
        setMessageContentType(path, "rcs.ptt");
    }

    public static void setMessageContentTypeVcard(String path) {
        setMessageContentType(path, "rcs.vcard");
    }

    public static void setMessageContentTypeVideo(String path) {
        setMessageContentType(path, "rcs.video");
    }

    /**
     * Read and written only under the class lock. It is true while copySmsToRcs runs, so a second
     * call returns ERROR_COPING_SMS instead of copying twice.
     */
    private static boolean copying;

    /**
     * Copies the platform's SMS into the own store: the count copied, or
     * MessagingApi.ERROR_SYSTEM_SMS when the platform store is in use, ERROR_COPING_SMS while a
     * copy runs, ERROR_COPY_FAIL when the platform store cannot be read.
     */
    public static int copySmsToRcs() {
        // Checked before taking the lock: when SmsTable reports the platform store in use, there
        // is nothing to copy.
        if (SmsTable.getSystemSms()) {
            return MessagingApi.ERROR_SYSTEM_SMS;
        }
        // Test and set happen under one lock, so only one caller at a time gets into the copy.
        synchronized (MessageTable.class) {
            if (copying) {
                return MessagingApi.ERROR_COPING_SMS;
            }
            copying = true;
        }
        Cursor c = null;
        int copied = 0;
        try {
            // Reads the platform SMS provider directly, oldest first, and copies each row's type,
            // status, read flag, service type and date unchanged.
            c = resolver.query(Uri.parse("content://sms"), null, null, null, "date ASC");
            if (null == c) {
                return MessagingApi.ERROR_COPY_FAIL;
            }
            while (c.moveToNext()) {
                String address = str(c, "address");
                // Without an instance the thread id is 0, and rows are copied with thread 0.
                long threadId = null == instance ? 0 : instance.getOrCreateThreadId(address);
                // Rows that fail to insert are skipped and not counted. For example, 10 rows with
                // one failed insert return 9.
                if (insertSms(threadId, address, str(c, "body"), num(c, "type", 1), num(c, "status", -1),
                        num(c, "read", 0) != 0, str(c, "service_center"), lng(c, "date", 0)) > 0) {
                    copied++;
                }
            }
            return copied;
        } catch (RuntimeException e) {
            logger.error("copySmsToRcs", e);
            return MessagingApi.ERROR_COPY_FAIL;
        } finally {
            close(c);
            synchronized (MessageTable.class) {
                // Cleared in finally, so neither an error nor an early return leaves later copies
                // blocked.
                copying = false;
            }
        }
    }
    // ---------------------------------------------------------------------------------------
    // Groups, custom entries and mass lists (rcs_groups)
    // ---------------------------------------------------------------------------------------

    /** The group of a row of a GroupChatTable cursor, with every column. */
    private static ChatGroupEntry groupEntryFrom(Cursor c) {
        ChatGroupEntry ge = new ChatGroupEntry();
        ge.setRecordId(lng(c, GroupChatTable.ID, 0));
        ge.setThreadId(lng(c, GroupChatTable.THREAD_ID, 0));
        ge.setScGroupId(lng(c, GroupChatTable.SC_GROUP_ID, 0));
        ge.setGlobalGroupId(str(c, GroupChatTable.GLOBAL_GROUP_ID));
        ge.setChatUri(str(c, GroupChatTable.CHAR_URI));
        ge.setDate(lng(c, GroupChatTable.DATE, 0));
        ge.setName(str(c, GroupChatTable.NAME));
        ge.setMyDispName(str(c, GroupChatTable.MY_DISPLAY_NAME));
        ge.setSubject(str(c, GroupChatTable.SUBJECT));
        ge.setServerSubject(str(c, GroupChatTable.SERVER_SUBJECT));
        ge.setType(num(c, GroupChatTable.TYPE, 0));
        ge.setStatus(num(c, GroupChatTable.STATUS, 0));
        ge.setOwnerAddr(str(c, GroupChatTable.OWNER_ADDR));
        ge.setChairMan(str(c, GroupChatTable.CHAIR_MAN));
        ge.setIsSavedToContact(num(c, GroupChatTable.IS_SAVED_TO_CONTACT, 0));
        // A missing column means the group is shown in the chat list (1).
        ge.setIsDispInChatList(num(c, GroupChatTable.IS_DISP_IN_CHAT_LIST, 1));
        ge.setConversationId(str(c, GroupChatTable.CONVERSATION_ID));
        ge.setContributionId(str(c, GroupChatTable.CONTRIBUTION_ID));
        ge.setReplyToContributionId(str(c, GroupChatTable.REPLY_TO_CONTRIBUTION_ID));
        ge.setGroupType(num(c, GroupChatTable.GROUP_TYPE, 0));
        return ge;
    }

    private static ChatGroupEntry firstGroup(Cursor c) {
        try {
            if (null != c && c.moveToFirst()) {
                ChatGroupEntry ge = groupEntryFrom(c);
                // The member count is the number of stored member numbers plus one; for example, 4
                // stored members give 5. This method closes the cursor it is given, so callers
                // pass a new cursor straight in.
                ge.setMemberCount(GroupMessageTable.getGroupMemberNumbers(ge.getThreadId()).size() + 1);
                return ge;
            }
        } catch (RuntimeException e) {
            logger.error("firstGroup", e);
        } finally {
            close(c);
        }
        return null;
    }

    public ChatGroupEntry getChatGroupEntryByThreadId(long threadId) {
        // A thread id of 0 or less returns null without a query.
        return threadId <= 0 ? null : firstGroup(GroupChatTable.queryByThreadId(resolver, threadId));
    }

    public ChatGroupEntry getGroupChatEntryByThreadId(long threadId) {
        // Goes through GroupChatTable's own lookup, so the member count is not set here, unlike in
        // getChatGroupEntryByThreadId.
        return GroupChatTable.getGroupChatEntryByThreadId(context, threadId);
    }

    public ChatGroupEntry getChatGroupEntryByGroupName(String name) {
        return TextUtils.isEmpty(name) ? null : firstGroup(GroupChatTable.queryByGroupName(resolver, name));
    }

    public ChatGroupEntry getChatGroupEntryChatUri(String chatUri) {
        return TextUtils.isEmpty(chatUri) ? null : firstGroup(GroupChatTable.queryByChatUri(resolver, chatUri));
    }

    public ChatGroupEntry getChatGroupEntryGlobalGroupId(String globalGroupId) {
        // The lookups by global group id and by conversation id also pass this user's address to
        // GroupChatTable.
        return TextUtils.isEmpty(globalGroupId) ? null
                : firstGroup(GroupChatTable.queryByGlobalGroupId(resolver, globalGroupId, adjustNumber(getMyAddress())));
    }

    public ChatGroupEntry getChatGroupEntryConversationId(String conversationId) {
        return TextUtils.isEmpty(conversationId) ? null
                : firstGroup(GroupChatTable.queryByConversationId(resolver, conversationId, adjustNumber(getMyAddress())));
    }

    public String getServerSubjectByThreadId(long threadId) {
        ChatGroupEntry ge = getChatGroupEntryByThreadId(threadId);
        return null == ge ? null : ge.getServerSubject();
    }

    /**
     * Stores a group this side joins (an invitation or a group found on the server); returns its
     * row id, which the caller makes its thread id; -1 on failure.
     */
    public long addIncomingChatGroupEntry(long threadId, long scGroupId, String name, String globalGroupId,
            String chatUri, String subject, long date, String conversationId, String contributionId,
            String replyToContributionId, int groupType) {
        // Stored as incoming and ready at once, with this user's address as the first value and
        // the server's group id included. Returns -1 through idOf when the insert gives no usable
        // URI.
        return idOf(GroupChatTable.addExtChatGroupEntry(resolver, getMyAddress(), threadId, scGroupId, globalGroupId,
                chatUri, date, name, subject, GroupChatTable.TYPE_INCOMING, GroupChatTable.STATUS_READY, 0, 1,
                conversationId, contributionId, replyToContributionId, groupType));
    }

    /** Stores a group this side creates, not yet ready; returns its row id, -1 on failure. */
    public long addOutgoingChatGroupEntry(long threadId, String name, String subject, long date, String conversationId,
            String contributionId, String replyToContributionId, int groupType, String globalGroupId,
            String chatUri) {
        // Stored as outgoing with STATUS_INVALID and scGroupId 0. markChatGroupStatusAsReady is
        // what changes the status later.
        return idOf(GroupChatTable.addExtChatGroupEntry(resolver, getMyAddress(), threadId, 0, globalGroupId, chatUri,
                date, name, subject, GroupChatTable.TYPE_OUTGOING, GroupChatTable.STATUS_INVALID, 0, 1,
                conversationId, contributionId, replyToContributionId, groupType));
    }

    /** Stores a mass list (chat type 3); returns its row id. */
    public long addChatMassEntry(long threadId, long date, String globalGroupId, String contributionId,
            String conversationId, String name) {
        // Two steps: insert as an outgoing, ready row, then set chat_type to 3 by row id. The
        // returned id does not show whether the second step changed anything.
        long id = idOf(GroupChatTable.addExtChatGroupEntry(resolver, getMyAddress(), threadId, 0, globalGroupId, null,
                date, name, null, GroupChatTable.TYPE_OUTGOING, GroupChatTable.STATUS_READY, 0, 1, conversationId,
                contributionId, null, 0));
        if (id > 0) {
            ContentValues values = new ContentValues(1);
            values.put(GroupChatTable.CHAT_TYPE, 3);
            resolver.update(Uri.withAppendedPath(GroupChatTable.CONTENT_URI, String.valueOf(id)), values, null, null);
        }
        return id;
    }

    /** Stores the entry of a custom conversation with recipient; returns its row id. */
    public long addChatCustomEntry(long threadId, String recipient, String serviceContent, long date) {
        // Returns -1 through idOf when the insert gives no usable URI.
        return idOf(GroupChatTable.addExtChatCustomEntry(resolver, recipient, threadId, date, serviceContent, 0, 1));
    }

    /** The thread of the custom conversation with recipient; -1 if none. */
    public long queryCustomEntry(String recipient) {
        Cursor c = null;
        try {
            c = GroupChatTable.queryCustomEntry(resolver, recipient);
            if (null != c && c.moveToFirst()) {
                return lng(c, GroupChatTable.THREAD_ID, -1);
            }
        } catch (RuntimeException e) {
            logger.error("queryCustomEntry", e);
        } finally {
            close(c);
        }
        return -1;
    }

    public boolean updateCustomChatEntry(long threadId, String recipient, String serviceContent, long date) {
        return GroupChatTable.updateCustomEntry(resolver, recipient, threadId, date, serviceContent, 0, 1) > 0;
    }

    public void deleteCustomChatAllByThreadId(long threadId) {
        // chat_type 4 marks custom entries, so groups and mass lists with the same thread id are
        // kept.
        resolver.delete(GroupChatTable.CONTENT_URI, "thread_id = ? AND chat_type = 4",
                new String[] {String.valueOf(threadId)});
    }

    public boolean resetGroupThreadId(long recordId, long threadId) {
        // Addressed by row id, whereas most of the group updates below are addressed by thread id.
        return GroupChatTable.udpateThreadId(resolver, recordId, threadId) > 0;
    }

    public boolean updateChatThreadId(long recordId, long threadId) {
        return resetGroupThreadId(recordId, threadId);
    }

    public void saveScGroupId(long threadId, long scGroupId) {
        GroupChatTable.udpateScGroupId(resolver, threadId, scGroupId);
    }

    public void saveGroupGlobalGroupId(long threadId, String globalGroupId, String chatUri) {
        GroupChatTable.udpateGlobalGroupId(resolver, threadId, globalGroupId, chatUri);
    }

    public void saveGroupContributionId(long threadId, String contributionId) {
        GroupChatTable.udpateContributionId(resolver, threadId, contributionId);
    }

    public void saveGroupConversationId(long threadId, String conversationId) {
        GroupChatTable.udpateConversationId(resolver, threadId, conversationId);
    }

    public void saveGroupReplyToContributionId(long threadId, String replyToContributionId) {
        GroupChatTable.udpateReplyToContributionId(resolver, threadId, replyToContributionId);
    }

    public void saveGroupChatUri(long threadId, String chatUri) {
        GroupChatTable.udpateGroupChatUri(resolver, threadId, chatUri);
    }

    public boolean updateChatGroupStatus(long threadId, int status) {
        return GroupChatTable.udpateChatGroupStatus(resolver, threadId, status) > 0;
    }

    public boolean markChatGroupStatusAsReady(long threadId) {
        return updateChatGroupStatus(threadId, GroupChatTable.STATUS_READY);
    }

    public boolean markChatGroupStatusAsEnd(long threadId) {
        return updateChatGroupStatus(threadId, GroupChatTable.STATUS_END);
    }

    public boolean updateChatGroupChairMan(long threadId, String chairMan) {
        return GroupChatTable.udpateChatGroupChairMan(resolver, threadId, chairMan) > 0;
    }

    public boolean updateGroupSubject(long threadId, String subject) {
        return GroupChatTable.udpateChatGroupSubject(resolver, threadId, subject) > 0;
    }

    public boolean updateServerGroupSubject(long threadId, String subject) {
        return GroupChatTable.udpateServerChatGroupSubject(resolver, threadId, subject) > 0;
    }

    public boolean udpateChatGroupMyDispName(long threadId, String name) {
        return GroupChatTable.udpateChatGroupMyDispName(resolver, threadId, name) > 0;
    }

    public boolean updateChatGroupIsSavedToContact(long threadId, int saved) {
        return GroupChatTable.udpateChatGroupIsSavedToContact(resolver, threadId, saved) > 0;
    }

    public boolean updateChatGroupIsDispInChatList(long threadId, int disp) {
        return GroupChatTable.udpateChatGroupIsDispInChatList(resolver, threadId, disp) > 0;
    }

    public boolean updateChatGroupOwnerByChatUri(String chatUri, String owner) {
        return GroupChatTable.UpdateOwnerByChatUri(resolver, chatUri, owner) > 0;
    }

    public void updateGroupDate(long threadId, long date) {
        ContentValues values = new ContentValues(1);
        values.put(GroupChatTable.DATE, date);
        // Addressed through the provider's thread path, not by row id.
        resolver.update(Uri.withAppendedPath(GroupChatTable.CONTENT_URI, "thread/" + threadId), values, null, null);
    }

    /** A group the server ended: its sending messages fail and an end notice follows. */
    public void updateEndedGroup(long threadId, boolean activeGroup) {
        // Sending messages are failed first, then the end notice is added. activeGroup decides
        // whether that notice is stored as read.
        markAllSendingGroupMessageStatusAsFailed(threadId);
        addGroupEndTextGroupMessage(threadId, activeGroup);
    }

    /** A group dismissed or left for good: as updateEndedGroup. */
    public void updateTerminatedGroup(long threadId, boolean activeGroup) {
        updateEndedGroup(threadId, activeGroup);
    }

    /** Deletes a group with its messages, members and file records. */
    public boolean deleteGroupChatAllByThreadId(long threadId) {
        // Messages, members and file records of both group (2) and mass (3) chat types are deleted
        // first. Only the last delete, of the group row, decides the result.
        GroupMessageTable.deleteByThreadId(resolver, threadId);
        ChatMemberTable.deleteByThreadId(resolver, threadId);
        FileTransferTable.deleteByThreadId(resolver, threadId, 2);
        FileTransferTable.deleteByThreadId(resolver, threadId, 3);
        return GroupChatTable.deleteByThreadId(resolver, threadId) > 0;
    }

    /** Deletes a group's messages and their file records, keeping the group. */
    public void clearGroupChatHistory(long threadId) {
        GroupMessageTable.deleteByThreadId(resolver, threadId);
        // Only group (2) file records are removed; mass (3) records with the same thread id stay.
        FileTransferTable.deleteByThreadId(resolver, threadId, 2);
    }

    // ---------------------------------------------------------------------------------------
    // Group members (rcs_group_members)
    // ---------------------------------------------------------------------------------------

    public void addGroupChatMember(long threadId, String nickname, String uri, int status, int role) {
        // ChatMemberTable gets role before status, the reverse of this method's parameter order,
        // with 0 after the thread id.
        ChatMemberTable.addChatMember(resolver, threadId, 0, nickname, uri, role, status);
    }

    public void addMassChatMember(long threadId, String uri, int status) {
        // Mass members get no nickname and role 0.
        ChatMemberTable.addChatMember(resolver, threadId, 0, null, uri, 0, status);
    }

    public boolean updateGroupChatMemberStatus(long recordId, int status) {
        return ChatMemberTable.udpateChatMemberStatus(resolver, recordId, status) > 0;
    }

    public boolean updateGroupChatMemberRole(long recordId, int role) {
        return ChatMemberTable.udpateChatMemberRole(resolver, recordId, role) > 0;
    }

    public boolean udpateChatMemberDisplayName(long recordId, String name) {
        return ChatMemberTable.udpateChatMemberDisplayName(resolver, recordId, name) > 0;
    }

    public boolean removeGroupChatMember(long threadId, long recordId) {
        return ChatMemberTable.deleteMemberByRecordId(resolver, threadId, recordId) > 0;
    }

    public HashMap<String, ChatMemberInfo> getGroupMemberHashByThreadId(long threadId) {
        return GroupMessageTable.getGroupMemberHashByThreadId(resolver, threadId);
    }

    public List<ChatMemberInfo> getGroupMemberListByThreadId(long threadId, int limit) {
        return GroupMessageTable.getGroupMemberListByThreadId(context, threadId, limit);
    }

    /** Gives the member uri of a group the nickname nick; the members changed, or null if none. */
    public List<PeerInfo> updateSingleGroupMemberNickName(long threadId, String uri, String nick) {
        // Rows that need a change are collected first and updated after the cursor is closed. Rows
        // that already hold nick are skipped, so a repeated call returns null.
        List<PeerInfo> changed = null;
        Cursor c = null;
        List<Long> ids = new ArrayList<Long>();
        List<String> uris = new ArrayList<String>();
        try {
            c = ChatMemberTable.queryByAddress(resolver, threadId, uri);
            if (null != c && c.moveToFirst()) {
                do {
                    // TextUtils.equals treats two nulls as equal, so a null nick does not touch a
                    // row with no nickname.
                    if (!TextUtils.equals(nick, str(c, "nickname"))) {
                        ids.add(lng(c, "_id", 0));
                        uris.add(str(c, "rcs_id"));
                    }
                } while (c.moveToNext());
            }
        } catch (RuntimeException e) {
            logger.error("updateSingleGroupMemberNickName", e);
        } finally {
            close(c);
        }
        for (int i = 0; i < ids.size(); i++) {
            if (udpateChatMemberDisplayName(ids.get(i), nick)) {
                if (null == changed) {
                    changed = new ArrayList<PeerInfo>();
                }
                // Only members whose row update succeeded are reported, each with the new nick and
                // its stored rcs_id.
                changed.add(new PeerInfo(nick, uris.get(i)));
            }
        }
        return changed;
    }

    /** Adds the comma-separated members a group lacks, with a notice of their entry. */
    public void saveGroupMemberList(long threadId, String members, boolean activeGroup) {
        if (TextUtils.isEmpty(members)) {
            return;
        }
        Map<String, ChatMemberInfo> known = getGroupMemberHashByThreadId(threadId);
        StringBuilder added = new StringBuilder();
        for (String member : members.split(",")) {
            String uri = member.trim();
            // Blank entries, and members already known by the URI that getOnlyUri gives, are
            // skipped. For example, "a, b,,c" with b known adds a and c and stores one notice
            // "a,c".
            if (uri.length() == 0 || (null != known && known.containsKey(SysApi.PhoneUtils.getOnlyUri(uri)))) {
                continue;
            }
            addGroupChatMember(threadId, null, uri, 0, 0);
            added.append(added.length() == 0 ? "" : ",").append(uri);
        }
        // No notice is stored when nothing new was added.
        if (added.length() > 0) {
            addMemberEnterTextGroupMessage(threadId, added.toString(), activeGroup);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Group and mass messages (rcs_group_message)
    // ---------------------------------------------------------------------------------------

    private long addGroupRow(long threadId, int type, String address, long date, boolean read, int status,
            String body, String globalMsgId, String globalDate, int fileMode, String contId, String replyToContId,
            String replyTo, String referredBy, int serviceKind, int backupId) {
        // Matching the order of fillGroupMessageEntry, the 0 and null after the global id are the
        // error code and the meta data. The result is -1 through idOf when the insert fails.
        return idOf(GroupMessageTable.addGroupMessageEntry(resolver, threadId, type, address, date, read ? 1 : 0, status,
                body, globalMsgId, 0, null, globalDate, fileMode, contId, replyToContId, replyTo, referredBy,
                serviceKind, backupId));
    }

    /** A notice in a group (type 30, 50 to 53, 60 to 64): read when the group is open on screen. */
    private long addNotice(long threadId, int type, String address, String body, boolean read, long date) {
        // Notices carry no global id, global date, contribution ids or service kind. Address and
        // body are whatever the caller passes, often the member list.
        return addGroupRow(threadId, type, address, date, read, GroupMessageTable.MESSAGE_TYPE_INBOX, body, null,
                null, 0, null, null, null, null, 0, 0);
    }

    /**
     * Stores a text this side sends to a group; subId > 0 names a row creatMessage made already,
     * which takes the text instead. Returns the message id.
     */
    public long addOutgoingTextGroupMessage(long threadId, String body, String globalMsgId, int status, long subId,
            int serviceKind, int backupId, String globalDate) {
        long now = System.currentTimeMillis();
        // A missing global date becomes the current Greenwich time text.
        globalDate = null == globalDate ? now() : globalDate;
        // With subId > 0 the existing row is updated and subId is returned whatever the update
        // did; unlike addOutgoingTextMessage, nothing is inserted as a fallback. The backup id is
        // not written on this path.
        if (subId > 0) {
            GroupMessageTable.updateCloudGroupMessageEntry(resolver, threadId, 4, getMyAddress(), now, 1, status, body,
                    globalMsgId, 0, null, globalDate, 0, null, null, null, null, subId, serviceKind);
            return subId;
        }
        // A sent text row: type 4, this user's address, read.
        return addGroupRow(threadId, 4, getMyAddress(), now, true, status, body, globalMsgId, globalDate, 0, null, null,
                null, null, serviceKind, backupId);
    }

    /** Stores a text this side sends to a group over the private IM extension (the chat URI kept as referrer). */
    public long addOutgoingTextGroupMessageExt(long threadId, String body, String globalMsgId, int status,
            String chatUri, int serviceKind) {
        return addGroupRow(threadId, 4, getMyAddress(), System.currentTimeMillis(), true, status, body, globalMsgId,
                now(), 0, null, null, null, chatUri, serviceKind, 0);
    }

    /**
     * Stores a text received in a group. serviceKind 27 marks the notice of an invitation
     * received on another device (row type 65).
     */
    public long addIncomingTextGroupMessage(long threadId, String sender, String body, String globalMsgId, long date,
            boolean read, String globalDate, String referredBy, int serviceKind, int backupId) {
        int type = GroupMessageTable.MESSAGE_TYPE_INBOX;
        // serviceKind 27 becomes row type 65 and is stored with service kind 0, so
        // mapGroupMsgTypeToMessageType reads it back as message type 27.
        if (27 == serviceKind) {
            type = GroupMessageTable.MESSAGE_TYPE_RECV_GROUP_INVITE_IN_MULTI_DEV;
            serviceKind = 0;
        }
        // Received rows get status 2, which mapMsgEntryStatusToMsgStatus reads back as 4
        // (received).
        return addGroupRow(threadId, type, sender, date, read, 2, body, globalMsgId, globalDate, 0, null, null, null,
                referredBy, serviceKind, backupId);
    }

    public long addOutgoingLocationGroupMessage(long threadId, String body, int status, String globalMsgId,
            int backupId, String globalDate) {
        return addGroupRow(threadId, GroupMessageTable.MESSAGE_TYPE_LOCATION_SEND, getMyAddress(),
                System.currentTimeMillis(), true, status, body, globalMsgId, null == globalDate ? now() : globalDate,
                0, null, null, null, null, 0, backupId);
    }

    public long addIncomingLocationGroupMessage(long threadId, String sender, String body, String globalMsgId,
            long date, boolean read, String globalDate, int backupId) {
        return addGroupRow(threadId, GroupMessageTable.MESSAGE_TYPE_LOCATION_RECV, sender, date, read, 2, body,
                globalMsgId, globalDate, 0, null, null, null, null, 0, backupId);
    }

    /** Stores the message of a file this side sends to a group (type 100 to 110). */
    public long addOutgoingAttachGroupMessage(long threadId, int type, String body, String chatUri, int backupId,
            String globalMsgId, String globalDate) {
        // Status 0, which reads back as 32 (sending) for a sent row.
        return addGroupRow(threadId, type, getMyAddress(), System.currentTimeMillis(), true, 0, body, globalMsgId,
                null == globalDate ? now() : globalDate, GroupMessageTable.FILE_MODE_SEND, null, null, null, chatUri,
                0, backupId);
    }

    /** Stores the message of a file received in a group (type 101 to 111). */
    public long addIncomingAttachGroupMessage(ChatGroupEntry group, int type, String address, String body,
            String globalMsgId, long date, boolean read, boolean preview, String globalDate, String contId,
            String replyToContId, String replyTo, int backupId) {
        // Without a group there is no thread to store into, so the result is -1.
        if (null == group) {
            return -1;
        }
        // Status 5 reads back as 32 while the file is still arriving. preview selects the icon
        // file mode instead of the plain receive mode.
        return addGroupRow(group.getThreadId(), type, address, date, read, 5, body, globalMsgId, globalDate,
                preview ? GroupMessageTable.FILE_MODE_RECV_ICON : GroupMessageTable.FILE_MODE_RECV, contId,
                replyToContId, replyTo, null, 0, backupId);
    }

    /** Stores a text this side sends to a mass list; msgId > 0 names a row made already. */
    public long addTextMassMessage(long threadId, String body, String globalMsgId, int status, String contId,
            String replyToContId, String replyTo, long msgId, int serviceKind) {
        long now = System.currentTimeMillis();
        // Same pattern as addOutgoingTextGroupMessage, but through the mass variants of
        // GroupMessageTable, and the global date is always now. The update path returns msgId
        // whatever the update did.
        if (msgId > 0) {
            GroupMessageTable.updateCloudMassMessageEntry(resolver, threadId, 4, getMyAddress(), now, 1, status, body,
                    globalMsgId, 0, null, now(), 0, contId, replyToContId, replyTo, msgId, serviceKind);
            return msgId;
        }
        return idOf(GroupMessageTable.addMassMessageEntry(resolver, threadId, 4, getMyAddress(), now, 1, status, body,
                globalMsgId, 0, null, now(), 0, contId, replyToContId, replyTo, serviceKind));
    }

    /** Stores the message of a file this side sends to a mass list. */
    public long addAttachMassMessage(long threadId, int type, String body, String contId, String replyToContId,
            String replyTo) {
        // Status 0, read 1, no global id, file mode send.
        return idOf(GroupMessageTable.addMassMessageEntry(resolver, threadId, type, getMyAddress(),
                System.currentTimeMillis(), 1, 0, body, null, 0, null, now(), GroupMessageTable.FILE_MODE_SEND, contId,
                replyToContId, replyTo, 0));
    }

    public long addMemberEnterTextGroupMessage(long threadId, String members, boolean activeGroup) {
        // The member list is both address and body of the notice. activeGroup becomes its read
        // flag.
        return addNotice(threadId, GroupMessageTable.MESSAGE_TYPE_MEMBER_ENTER, members, members, activeGroup,
                System.currentTimeMillis());
    }

    /**
     * This and the next two methods store exactly the same row as addMemberEnterTextGroupMessage.
     */
    public long addSingleMemberEnterTextGroupMessage(long threadId, String member, boolean activeGroup) {
        return addMemberEnterTextGroupMessage(threadId, member, activeGroup);
    }

    public long insertMemberEnterTextGroupMessage(long threadId, String member, boolean activeGroup) {
        return addMemberEnterTextGroupMessage(threadId, member, activeGroup);
    }

    /**
     * Always stored as read.
     */
    public long addMemberJoinedNotify(long threadId, String members) {
        return addMemberEnterTextGroupMessage(threadId, members, true);
    }

    public long addMemberLeaveTextGroupMessage(long threadId, String members, boolean activeGroup) {
        return addNotice(threadId, GroupMessageTable.MESSAGE_TYPE_MEMBER_LEAVE, members, members, activeGroup,
                System.currentTimeMillis());
    }

    public long addMemberInviteTextGroupMessage(long threadId, String members) {
        // Always stored as read, unlike the leave and reject notices, which follow activeGroup.
        return addNotice(threadId, GroupMessageTable.MESSAGE_TYPE_MEMBER_INIVTE, members, members, true,
                System.currentTimeMillis());
    }

    public long addMemberRejectTextGroupMessage(long threadId, String members, boolean activeGroup) {
        return addNotice(threadId, GroupMessageTable.MESSAGE_TYPE_MEMBER_REJECT, members, members, activeGroup,
                System.currentTimeMillis());
    }

    public long addGroupInviteTextGroupMessage(long threadId, String members, boolean activeGroup) {
        return addNotice(threadId, GroupMessageTable.MESSAGE_TYPE_GROUP_INIVTE, members, members, activeGroup,
                System.currentTimeMillis());
    }

    public long addGroupEndTextGroupMessage(long threadId, boolean activeGroup) {
        // Empty address and body. Only the type and the read flag say anything.
        return addNotice(threadId, GroupMessageTable.MESSAGE_TYPE_GROUP_END, "", "", activeGroup,
                System.currentTimeMillis());
    }

    /** The mark a cleared history starts after, dated at the last message cleared. */
    public long addClearMarkTextGroupMessage(long threadId, long date) {
        // Stored as read and dated with the caller's date, not now.
        return addNotice(threadId, GroupMessageTable.MESSAGE_TYPE_CLEAR_MARK, "", "", true, date);
    }

    public long addChairmanChangedNotify(long threadId, String chairMan) {
        return addNotice(threadId, GroupMessageTable.MESSAGE_TYPE_CHAIRMAN_CHANGE, chairMan, chairMan, true,
                System.currentTimeMillis());
    }

    public long addGroupTransferRightGroupMessage(long threadId, String chairMan) {
        return addChairmanChangedNotify(threadId, chairMan);
    }

    public long addSubjectChangedNotify(long threadId, String chairMan, String subject) {
        // The chairman is the address and the new subject is the body.
        return addNotice(threadId, GroupMessageTable.MESSAGE_TYPE_SUBJECT_CHANGE, chairMan, subject, true,
                System.currentTimeMillis());
    }

    public long addSubjectChangeNotice(long threadId, String chairMan, String subject) {
        return addSubjectChangedNotify(threadId, chairMan, subject);
    }

    /**
     * Adds the subject-change notice only. The stored subject is changed by updateGroupSubject.
     */
    public long updateChatGroupSubject(long threadId, String chairMan, String subject) {
        return addSubjectChangedNotify(threadId, chairMan, subject);
    }

    public boolean markGroupMessageStatus(long msgId, int status) {
        // Stores the raw row status (0 to 6, as mapMsgEntryStatusToMsgStatus reads them), not a
        // Message status.
        return GroupMessageTable.udpateGroupMessageStatus(resolver, msgId, status) > 0;
    }

    public boolean markGroupMessageDataTime(long msgId, long date) {
        return GroupMessageTable.udpateGroupMessageDateTime(resolver, msgId, date) > 0;
    }

    public int getGroupServiceKind(long msgId) {
        return GroupMessageTable.getGroupServiceKindByMsgId(resolver, msgId);
    }

    public boolean markSendingGroupMessageStatusAsFailed(long msgId) {
        return GroupMessageTable.markSendingMessageStatusAsFailed(resolver, msgId);
    }

    public boolean markAllSendingGroupMessageStatusAsFailed(long threadId) {
        return GroupMessageTable.markAllSendingMessageStatusAsFailed(resolver, threadId);
    }

    /** Every group message still sending (after a restart) becomes failed. */
    public static boolean markAllSendingGroupMessageStatusAsFailed() {
        // Static counterpart of the per-thread method. False without a resolver.
        return null != resolver && GroupMessageTable.markAllSendingMessageStatusAsFailed(resolver);
    }

    public boolean markAllOutboxSendingGroupMessageStatusAsFailed(long threadId) {
        return GroupMessageTable.markAllOutboxSendingMessageStatusAsFailed(resolver, threadId);
    }

    public boolean saveGroupGlobalMsgId(long msgId, String globalMsgId) {
        return GroupMessageTable.updateGlobalMsgId(resolver, msgId, globalMsgId) > 0;
    }

    public boolean updateGroupMessageBodyWithLocationInfo(long msgId, String body) {
        return GroupMessageTable.updateMassBody(resolver, msgId, body) > 0;
    }

    /** A page of a group's messages found by chat URI, from the message position on. */
    public static List<Message> getGroupMessageListExt(String chatUri, long position, int count, boolean desc) {
        List<Message> messages = new ArrayList<Message>();
        // A chat URI that finds no thread gives an empty list.
        long threadId = GroupMessageTable.getGroupThreadIdByChatUri(resolver, chatUri);
        if (threadId <= 0) {
            return messages;
        }
        // A position of 0 or less starts from the newest (desc) or the oldest end, and drafts
        // (type 3) are always left out. Example: position 50 with desc gives rows with _id < 50,
        // newest first.
        String where = "thread_id = ? AND type != 3" + (position > 0 ? (desc ? " AND _id < ?" : " AND _id > ?") : "");
        String[] args = position > 0 ? new String[] {String.valueOf(threadId), String.valueOf(position)}
                : new String[] {String.valueOf(threadId)};
        Cursor c = null;
        try {
            // A count of 0 or less means no limit. The LIMIT is appended to the sort order text.
            c = resolver.query(GroupMessageTable.CONTENT_URI, null, where, args,
                    "_id " + (desc ? "DESC" : "ASC") + (count > 0 ? " LIMIT " + count : ""));
            fillGroupMessageList(messages, c);
        } catch (RuntimeException e) {
            logger.error("getGroupMessageListExt", e);
        } finally {
            close(c);
        }
        return messages;
    }

    /**
     * The messages of a group whose text holds query, older (order 0) or newer than position,
     * leaving out the ids in markIds.
     */
    public static List<Message> searchGroupMessages(long threadId, String query, ArrayList<String> markIds,
            Message position, int order) {
        List<Message> messages = new ArrayList<Message>();
        if (null == resolver || TextUtils.isEmpty(query)) {
            return messages;
        }
        StringBuilder where = new StringBuilder("thread_id = ? AND body LIKE ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(threadId));
        // The query is wrapped in % so it matches anywhere in the body. A % or _ inside the query
        // acts as a wildcard.
        args.add("%" + query + "%");
        // The position is a message, whose row id is the bound. order 0 reads older rows, newest
        // first; any other order reads newer rows, oldest first.
        if (null != position) {
            where.append(0 == order ? " AND _id < ?" : " AND _id > ?");
            args.add(String.valueOf(position.getKeyId()));
        }
        // Each marked id adds one condition and one bound argument.
        if (null != markIds) {
            for (String id : markIds) {
                where.append(" AND _id != ?");
                args.add(id);
            }
        }
        Cursor c = null;
        try {
            c = resolver.query(GroupMessageTable.CONTENT_URI, null, where.toString(), args.toArray(new String[0]),
                    "_id " + (0 == order ? "DESC" : "ASC"));
            fillGroupMessageList(messages, c);
        } catch (RuntimeException e) {
            logger.error("searchGroupMessages", e);
        } finally {
            close(c);
        }
        return messages;
    }

    /** The conversations among targets that hold a text with query. */
    public static List<Conversation> searchTextMessagesByCondition(List<Conversation> targets,
            HashMap<String, String> condition, String query) {
        // One count query per conversation; thread ids of 0 or less are skipped.
        List<Conversation> found = new ArrayList<Conversation>();
        if (null == targets || TextUtils.isEmpty(query)) {
            return found;
        }
        for (Conversation conversation : targets) {
            long threadId = conversation.threadId;
            if (threadId <= 0) {
                continue;
            }
            // Chat type 1 searches sms bodies; any other chat type searches the group message
            // table.
            Uri uri = 1 == conversation.chatType ? smsUri() : GroupMessageTable.CONTENT_URI;
            if (count(uri, "thread_id = ? AND body LIKE ?", new String[] {String.valueOf(threadId), "%" + query + "%"}) > 0) {
                found.add(conversation);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------------------------------
    // One-to-one conversations (single_chat_conversation)
    // ---------------------------------------------------------------------------------------

    public void addSingleChatConversation(long threadId, String conversationId, String chatUri, String subject,
            long date, int status, String number, String uri) {
        SingleChatTable.insertExtSingleChat(resolver, threadId, conversationId, chatUri, date, subject, status, number,
                uri);
    }

    public boolean checkChatConversationByThreadId(long threadId, boolean unused) {
        return SingleChatTable.checkConversationByThreadId(resolver, threadId);
    }

    public String getChatConversationIdByThreadId(long threadId) {
        return SingleChatTable.getChatConversationIdByThreadId(resolver, threadId);
    }

    public boolean updateSingleChatConversationId(long threadId, String conversationId) {
        return SingleChatTable.updateConversationId(resolver, threadId, conversationId) > 0;
    }

    public void deleteSingleChatConversationByThreadId(long threadId) {
        SingleChatTable.deleteByThreadId(resolver, threadId);
    }

    // ---------------------------------------------------------------------------------------
    // File records (file_share)
    // ---------------------------------------------------------------------------------------

    /** Stores a file record, ready; returns its id, -1 on failure. */
    public long addFileTransferEntry(long threadId, long msgId, String peerUri, String peerName, int type,
            String fileName, String compressPath, String fileType, long fileSize, String fileContent, int duration,
            long transferId, String globalMsgId, String globalDate, String globalTransId, int chatType,
            String fileDownloadUrl, long fileValidity, int transferType, String contId, String replyToContId,
            String replyTo, String fileHash, boolean needDisplay, int serviceKind) {
        // Every new record starts in STATUS_READY with no file id. Returns -1 through idOf on
        // failure.
        return idOf(FileTransferTable.addFileTransferEntry(resolver, msgId, threadId, type, fileName, compressPath,
                fileType, fileSize, fileContent, duration, transferId, FileTransferEntry.STATUS_READY, peerName,
                peerUri, globalMsgId, globalDate, globalTransId, chatType, fileDownloadUrl, fileValidity,
                transferType, contId, replyToContId, replyTo, fileHash, needDisplay, null, serviceKind));
    }

    /** As addFileTransferEntry, for a file requested by file id. */
    public long addFileTransferEntryExt(long threadId, long msgId, String peerUri, String peerName, int type,
            String fileName, String compressPath, String fileType, long fileSize, String fileContent, int duration,
            long transferId, String globalMsgId, String globalDate, String globalTransId, int chatType,
            String fileDownloadUrl, long fileValidity, int transferType, String contId, String replyToContId,
            String replyTo, String fileHash, boolean needDisplay, String fileId) {
        // Same as above, but with the file id and service kind 0.
        return idOf(FileTransferTable.addFileTransferEntry(resolver, msgId, threadId, type, fileName, compressPath,
                fileType, fileSize, fileContent, duration, transferId, FileTransferEntry.STATUS_READY, peerName,
                peerUri, globalMsgId, globalDate, globalTransId, chatType, fileDownloadUrl, fileValidity,
                transferType, contId, replyToContId, replyTo, fileHash, needDisplay, fileId, 0));
    }

    public FileTransferEntry getFileTransferEntryByRecordId(long recordId) {
        return FileTransferTable.getFileTransferInfoByRecordId(context, recordId);
    }

    /** The first record id a cursor of file records holds; -1 if none. */
    private static long firstRecordId(Cursor c) {
        // Closes the cursor it is given, so callers pass a new cursor straight in and must not use
        // it afterwards.
        try {
            if (null != c && c.moveToFirst()) {
                return lng(c, FileTransferTable.ID, -1);
            }
        } catch (RuntimeException e) {
            logger.error("firstRecordId", e);
        } finally {
            close(c);
        }
        return -1;
    }

    /** The newest record of an engine transfer id. */
    public FileTransferEntry getFileTransferEntryByTransferId(long transferId) {
        // Two lookups: the record id from the transfer id, then the full record by that id. null
        // when there is none.
        long recordId = firstRecordId(FileTransferTable.queryByTransferId(resolver, transferId));
        return recordId < 0 ? null : getFileTransferEntryByRecordId(recordId);
    }

    public FileTransferEntry getFileTransferEntryByMsgId(long msgId, int chatType) {
        return FileTransferTable.getFileTransferInfoByAttachedMessageId(context, msgId, chatType);
    }

    public FileTransferEntry getFileTransferEntryByAttachedMessageId(long msgId, int chatType) {
        return getFileTransferEntryByMsgId(msgId, chatType);
    }

    public FileTransferEntry getFileTransferEntryByGlobalTransId(String globalTransId) {
        long recordId = firstRecordId(FileTransferTable.queryByGlobalTransId(resolver, globalTransId));
        return recordId < 0 ? null : getFileTransferEntryByRecordId(recordId);
    }

    public FileTransferEntry getFileMessageByGlobalTransId(String globalTransId) {
        return getFileTransferEntryByGlobalTransId(globalTransId);
    }

    public FileMessage getFileMessageByRecordId(long recordId) {
        // Type 0 makes fileMessageOf read the kind from the record's message row. A null record
        // gives null.
        return fileMessageOf(getFileTransferEntryByRecordId(recordId), 0);
    }

    public FileMessage getFileMessageByTransferId(long transferId) {
        return fileMessageOf(getFileTransferEntryByTransferId(transferId), 0);
    }

    public FileMessage getFileMessageByMessageId(long msgId, int chatType) {
        return fileMessageOf(getFileTransferEntryByMsgId(msgId, chatType), 0);
    }

    /** The message of a location sent as a file, which is a text. */
    public Message getFileMessageToTextMessageByRecordId(long recordId) {
        FileTransferEntry entry = getFileTransferEntryByRecordId(recordId);
        // Goes back to the message row, so the result is whatever kind that row maps to, usually a
        // text for a location.
        return null == entry ? null : getMessageByMessageId(entry.getMessageID(), entry.getChatType());
    }

    /** The images of a conversation. */
    public List<ImageMessage> getImageMessageByRecordId(long threadId, int chatType) {
        // Loads every file record of the thread and keeps those that build an ImageMessage. Each
        // record costs several more queries: the record itself, the type of its message row, and
        // its date.
        List<ImageMessage> images = new ArrayList<ImageMessage>();
        List<Long> recordIds = new ArrayList<Long>();
        Cursor c = null;
        try {
            c = FileTransferTable.getFilesByThreadId(resolver, threadId, chatType);
            if (null != c && c.moveToFirst()) {
                do {
                    recordIds.add(lng(c, FileTransferTable.ID, -1));
                } while (c.moveToNext());
            }
        } catch (RuntimeException e) {
            logger.error("getImageMessageByRecordId", e);
        } finally {
            close(c);
        }
        // The ids are gathered first and the cursor closed before the per-record lookups.
        for (Long recordId : recordIds) {
            FileMessage message = getFileMessageByRecordId(recordId);
            if (message instanceof ImageMessage) {
                images.add((ImageMessage) message);
            }
        }
        return images;
    }

    public boolean updateFileTransferStatus(long recordId, int status) {
        return FileTransferTable.updateTransferStatus(resolver, recordId, status) > 0;
    }

    public boolean updateFileTransferStatus(long recordId, int status, long transferred, long total) {
        return FileTransferTable.updateTransferStatusAndProgress(resolver, recordId, status, transferred, total) > 0;
    }

    public void updateFileTransferProgress(long recordId, int status, long transferred, long total) {
        FileTransferTable.updateTransferStatusAndProgress(resolver, recordId, status, transferred, total);
    }

    public void updateFileTransferStatusBymsgId(String globalMsgId, int status) {
        // Updates every record with that global message id, whatever its chat type.
        ContentValues values = new ContentValues(1);
        values.put(FileTransferTable.TRANSFER_STATUS, status);
        resolver.update(FileTransferTable.CONTENT_URI, values, FileTransferTable.GLOBAL_MSG_ID + " = ?",
                new String[] {String.valueOf(globalMsgId)});
    }

    public boolean updateFileTransferFullFileName(long recordId, String name) {
        return FileTransferTable.updateTransferFullFilename(resolver, recordId, name) > 0;
    }

    public boolean updateTransferCompressedFilename(long recordId, String compressPath) {
        return FileTransferTable.updateTransferCompressedFilename(resolver, recordId, compressPath) > 0;
    }

    public boolean updateFileMsgIdAndFileContent(long recordId, long msgId, String content, int chatType) {
        return FileTransferTable.updateFileMsgIdAndFileContent(resolver, recordId, msgId, content, chatType) > 0;
    }

    public boolean saveFileTransferId(long recordId, long transferId) {
        return FileTransferTable.updateTransferId(resolver, recordId, transferId) > 0;
    }

    /** Keeps the global message id of a file on its record and on its message. */
    public int saveFileGlobalMsgId(long recordId, String globalMsgId, int chatType, long msgId) {
        // Returns the record's update count. The message row (msg_ext for one-to-one, the group
        // row otherwise) is updated too, but its result is not returned.
        int count = FileTransferTable.updateGlobalMsgIdByRecordId(resolver, recordId, globalMsgId, chatType);
        if (1 == chatType) {
            MessageExtTable.updateGlobalId(resolver, msgId, globalMsgId);
        } else {
            GroupMessageTable.updateGlobalMsgId(resolver, msgId, globalMsgId);
        }
        return count;
    }

    public static void updateThumbPath(String globalMsgId, String path) {
        FileTransferTable.updateThumbPath(resolver, globalMsgId, path);
    }

    /** One column of the file record matching where; null if none. */
    private static String fileValue(String column, String where, String[] args) {
        if (null == resolver) {
            return null;
        }
        Cursor c = null;
        try {
            // When several records match, the newest by _id answers. A NULL value gives null.
            c = resolver.query(FileTransferTable.CONTENT_URI, new String[] {column}, where, args, "_id DESC");
            if (null != c && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            logger.error("fileValue " + column, e);
        } finally {
            close(c);
        }
        return null;
    }

    private static long fileLong(String column, String where, String[] args) {
        String v = fileValue(column, where, args);
        try {
            // -1 for a missing row, a NULL value or text that does not parse.
            return null == v ? -1 : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public long queryFileTransferId(long recordId) {
        return fileLong(FileTransferTable.TRANSFER_ID, "_id = ?", new String[] {String.valueOf(recordId)});
    }

    public long queryFileTransferRecordId(long transferId) {
        return fileLong(FileTransferTable.ID, FileTransferTable.TRANSFER_ID + " = ?",
                new String[] {String.valueOf(transferId)});
    }

    /** The record of a file by the global message id it went with; -1 if none. */
    public long queryFileTransferRecordId(String globalMsgId) {
        return fileLong(FileTransferTable.ID, FileTransferTable.GLOBAL_MSG_ID + " = ?",
                new String[] {String.valueOf(globalMsgId)});
    }

    public long queryFileTransferStatus(String globalTransId) {
        return fileLong(FileTransferTable.TRANSFER_STATUS, FileTransferTable.GLOBAL_TRANS_ID + " = ?",
                new String[] {String.valueOf(globalTransId)});
    }

    /**
     * The message id is passed as text here.
     */
    public static long queryFileRecordIdByMsgId(String msgId, int chatType) {
        return firstRecordId(FileTransferTable.queryByMsgId(resolver, msgId, chatType));
    }

    public static long queryFileRecordIdByGlobalMsgId(String globalMsgId, int chatType) {
        return firstRecordId(FileTransferTable.queryByGlobalMsgId(resolver, globalMsgId, chatType));
    }

    public static String getFileTransferIddMessageId(long msgId, int chatType) {
        return fileValue(FileTransferTable.GLOBAL_TRANS_ID, "msg_id = ? AND chat_type = ?",
                new String[] {String.valueOf(msgId), String.valueOf(chatType)});
    }

    public static String queryFileGlobalMsgId(long recordId) {
        return fileValue(FileTransferTable.GLOBAL_MSG_ID, "_id = ?", new String[] {String.valueOf(recordId)});
    }

    public static String queryFileTransIdByGlobalMsgId(String globalMsgId, int chatType) {
        return fileValue(FileTransferTable.GLOBAL_TRANS_ID, FileTransferTable.GLOBAL_MSG_ID + " = ? AND chat_type = ?",
                new String[] {String.valueOf(globalMsgId), String.valueOf(chatType)});
    }

    public static int getFileTransferStatusByGlobalTransId(String globalTransId, boolean outgoing) {
        return FileTransferTable.getFileTransferStatusByGlobalTransId(resolver, globalTransId, outgoing);
    }

    /** The message stored with a global message id, one-to-one or group; > 0 when it exists. */
    public long queryUIDByGlobalMsgId(String globalMsgId) {
        // One-to-one is checked first. The group table is asked only when no msg_ext row has the
        // id, so an id present in both gives the one-to-one message.
        long id = queryMsgId(globalMsgId);
        return id > 0 ? id : queryGroupMsgId(globalMsgId);
    }

    // ---------------------------------------------------------------------------------------
    // Favourites
    // ---------------------------------------------------------------------------------------

    public static List<ChatMessage> getFavoritMessageList(int limit) {
        return FavoriteMessageTable.getFavoriteMessageList(context, limit);
    }

    public static int deleteFavoriteMessage(long id) {
        return FavoriteMessageTable.deleteFavoriteMessage(resolver, id);
    }

    // ---------------------------------------------------------------------------------------
    // IM backup copies (the *_temp tables)
    // ---------------------------------------------------------------------------------------

    public static MessageRecord fillMessageEntry(long id, long threadId, String address, long date, int type, int read,
            String body, String globalMsgId, String contId, boolean needDisplay, String serviceType,
            String replyToContId, String replyTo, boolean hidden, int serviceKind) {
        // type goes into the status field, which addTempSingleIM writes back out as the sms type.
        // The global date is not set here.
        MessageRecord r = new MessageRecord(context);
        r.setId(id);
        r.setThreadId(threadId);
        r.setAddress(address);
        r.setDate(date);
        r.setStatus(type);
        r.setIsRead(read != 0);
        r.setBody(body);
        r.setGlobalMsgId(globalMsgId);
        r.setContributionId(contId);
        r.setNeedDisplay(needDisplay);
        r.setType(serviceType);
        r.setReplyToContributionId(replyToContId);
        r.setReplyTo(replyTo);
        r.setHidden(hidden);
        r.setServiceKind(serviceKind);
        return r;
    }

    /** Copies a one-to-one message into sms_temp (status holds the sms type); returns its id. */
    public static long addTempSingleIM(MessageRecord r) {
        ContentValues values = new ContentValues();
        values.put("thread_id", r.getThreadId());
        values.put("address", r.getAddress());
        values.put("date", r.getDate());
        // Writes the status field into the type column (see fillMessageEntry), and read as the 1
        // or 0 that getRead gives.
        values.put("type", r.getStatus());
        values.put("read", r.getRead());
        values.put("body", r.getBody());
        values.put("service_center", r.getType());
        return idOf(resolver.insert(ImbSmsTable.CONTENT_URI, values));
    }

    /** Copies the msg_ext row of a message (id = its sms_temp id) into msg_ext_temp. */
    public static void addTempSingleMsgExt(MessageRecord r) {
        ContentValues values = new ContentValues();
        // Runs after addTempSingleIM; the caller sets the sms_temp id it returned on the record
        // with setId. The hidden flag and body are not copied.
        values.put("msg_id", r.getId());
        values.put("thread_id", r.getThreadId());
        values.put("global_id", r.getGlobalMsgId());
        values.put("global_date", r.getGlobalDate());
        values.put("type", r.getType());
        values.put("read", r.getRead());
        values.put("address", r.getAddress());
        values.put("date", r.getDate());
        values.put("need_display", r.getNeedDisplay() ? 1 : 0);
        values.put("contribution_id", r.getContributionId());
        values.put("reply_to_contribution_id", r.getReplyToContributionId());
        values.put("reply_to", r.getReplyTo());
        values.put("service_kind", r.getServiceKind());
        resolver.insert(ImbSmsExtTable.CONTENT_URI, values);
    }

    public static ContentValues fillSingleChatEntryValues(long threadId, String conversationId, String chatUri,
            long date, String subject, int status) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("conversation_id", conversationId);
        values.put("chat_uri", chatUri);
        values.put("date", date);
        values.put("subject", subject);
        values.put("status", status);
        return values;
    }

    /** Copies a one-to-one conversation into single_chat_conversation_temp unless its thread is there. */
    public static void addTempSingleChat(ContentValues values) {
        // The thread id is checked through its text form, so a missing thread_id becomes "null".
        Long threadId = values.getAsLong("thread_id");
        if (count(ImbSingleChatTable.CONTENT_URI, "thread_id = ?", new String[] {String.valueOf(threadId)}) == 0) {
            resolver.insert(ImbSingleChatTable.CONTENT_URI, values);
        }
    }

    public static ContentValues fillFileTransferEntryValues(long msgId, long threadId, int type, String fileName,
            String compressPath, String fileType, long fileSize, String fileContent, int duration, long transferId,
            int status, String peerName, String peerUri, String globalMsgId, String globalDate, String globalTransId,
            int chatType, String fileDownloadUrl, long fileValidity, int transferType, String contId,
            String replyToContId, String replyTo, String fileHash, boolean needDisplay, String fileId,
            int serviceKind) {
        // The values are built through a FileTransferEntry, so their column names come from
        // FileTransferTable's own conversion.
        FileTransferEntry e = new FileTransferEntry(context);
        e.setMessageID(msgId);
        e.setThreadId(threadId);
        e.setType(type);
        e.setFileName(fileName);
        e.setCompressPath(compressPath);
        e.setFiletype(fileType);
        e.setFilesize(fileSize);
        e.setFileContent(fileContent);
        e.setDuration(duration);
        e.setTransferId(transferId);
        e.setStatus(status);
        e.setPeerName(peerName);
        e.setPeerUri(peerUri);
        e.setGlobalMsgId(globalMsgId);
        e.setGlobalDate(globalDate);
        e.setGlobalTransId(globalTransId);
        e.setChatType(chatType);
        e.setFileDownloadUrl(fileDownloadUrl);
        e.setFileValidity(fileValidity);
        e.setTransferType(transferType);
        e.setContributionId(contId);
        e.setReplyToContId(replyToContId);
        e.setReplyTo(replyTo);
        e.setFilehash(fileHash);
        e.setNeedDisplay(needDisplay);
        e.setFileId(fileId);
        e.setServiceKind(serviceKind);
        return FileTransferTable.addFileTransferEntryValues(e);
    }

    public static void addTempFileShare(ContentValues values) {
        resolver.insert(ImbFileTransferTable.CONTENT_URI, values);
    }

    public static ChatGroupEntry fillChatGroupEntry(String owner, long threadId, long scGroupId, String globalGroupId,
            String chatUri, long date, String name, String subject, int type, int status, int isSaved, int isDisp,
            String conversationId, String contId, String replyToContId) {
        ChatGroupEntry ge = new ChatGroupEntry();
        ge.setOwnerAddr(owner);
        ge.setThreadId(threadId);
        ge.setScGroupId(scGroupId);
        ge.setGlobalGroupId(globalGroupId);
        ge.setChatUri(chatUri);
        ge.setDate(date);
        ge.setName(name);
        ge.setSubject(subject);
        // The server subject starts equal to the subject.
        ge.setServerSubject(subject);
        ge.setType(type);
        ge.setStatus(status);
        ge.setIsSavedToContact(isSaved);
        ge.setIsDispInChatList(isDisp);
        ge.setConversationId(conversationId);
        ge.setContributionId(contId);
        ge.setReplyToContributionId(replyToContId);
        return ge;
    }

    /** Copies a group into rcs_groups_temp; returns its row id. */
    public static long addTempGroupChat(ChatGroupEntry entry) {
        ContentValues values = GroupChatTable.addExtChatGroupEntryValues(entry);
        // group_type is removed before the insert into rcs_groups_temp.
        values.remove(GroupChatTable.GROUP_TYPE);
        return idOf(resolver.insert(ImbGroupChatTable.CONTENT_URI, values));
    }

    public static void resetImbGroupThreadId(long recordId, long threadId) {
        ContentValues values = new ContentValues(1);
        values.put("thread_id", threadId);
        // Addressed by _id in the temp table, unlike resetGroupThreadId, which goes through
        // GroupChatTable.
        resolver.update(ImbGroupChatTable.CONTENT_URI, values, "_id = ?", new String[] {String.valueOf(recordId)});
    }

    public static ContentValues fillGroupMessageEntry(int chatType, long threadId, int type, String address, long date,
            boolean read, int status, String body, String globalMsgId, int errorCode, String metaData,
            String globalDate, int fileMode, String contId, String replyToContId, String replyTo, String referredBy,
            int serviceKind) {
        ContentValues values = GroupMessageTable.addGroupMessageEntrytoValues(chatType, threadId, type, address, date,
                read ? 1 : 0, status, body, globalMsgId, errorCode, metaData, globalDate, fileMode, contId,
                replyToContId, replyTo, referredBy, serviceKind, 0);
        // The backup id is removed from the values.
        values.remove(GroupMessageTable.BACKUP_ID);
        return values;
    }

    public static long addTmpGroupChatMessage(ContentValues values) {
        return idOf(resolver.insert(ImbGroupMessageTable.CONTENT_URI, values));
    }

    public static boolean chatMemberIsExistInTmpTable(long threadId) {
        return count(ImbChatMemberTable.CONTENT_URI, "thread_id = ?", new String[] {String.valueOf(threadId)}) > 0;
    }

    public static ContentValues fillChatMemberEntry(long threadId, long msgId, String nickname, String uri, int role,
            int status) {
        ChatMemberInfo member = new ChatMemberInfo();
        member.setThreadId(threadId);
        member.setNickname(nickname);
        member.setRcsUri(uri);
        member.setRole(role);
        member.setStatus(status);
        return ChatMemberTable.addChatMemberValues(member);
    }

    public static void addTmpChatMember(ContentValues values) {
        resolver.insert(ImbChatMemberTable.CONTENT_URI, values);
    }

    // ---------------------------------------------------------------------------------------
    // Messages restored from the network backup mailbox (CaasImb); backup_id keeps the id the
    // mailbox gave each message
    // ---------------------------------------------------------------------------------------

    /** The backup id of a one-to-one (msg_ext) or group message; 0 if none. */
    public int queryBackupId(long msgId, boolean isSingle) {
        if (isSingle) {
            // One-to-one ids come from msg_ext by sms id; group and mass ids come from the group
            // row.
            return (int) extLong("backup_id", "msg_id = ?", new String[] {String.valueOf(msgId)}, 0);
        }
        Cursor c = null;
        try {
            c = resolver.query(GroupMessageTable.CONTENT_URI, new String[] {GroupMessageTable.BACKUP_ID}, "_id = ?",
                    new String[] {String.valueOf(msgId)}, null);
            if (null != c && c.moveToFirst()) {
                return num(c, GroupMessageTable.BACKUP_ID, 0);
            }
        } catch (RuntimeException e) {
            logger.error("queryBackupId " + msgId, e);
        } finally {
            close(c);
        }
        return 0;
    }

    public boolean updateBackupId(long msgId, int backupId, boolean isSingle) {
        return (isSingle ? MessageExtTable.updateBackupId(resolver, msgId, backupId)
                : GroupMessageTable.updateBackupId(resolver, msgId, backupId)) > 0;
    }

    /** The file record that went with a global message id in a chat type (1 one-to-one, 2 group). */
    public FileTransferEntry getFileMessageByGlobalMsgId(String globalMsgId, int chatType) {
        long recordId = queryFileRecordIdByGlobalMsgId(globalMsgId, chatType);
        return recordId < 0 ? null : getFileTransferEntryByRecordId(recordId);
    }

    /** As addFileTransferEntry; the backup id stays on the message row (file_share has none). */
    public long addFileTransferEntry(long threadId, long msgId, String peerUri, String peerName, int type,
            String fileName, String compressPath, String fileType, long fileSize, String fileContent, int duration,
            long transferId, String globalMsgId, String globalDate, String globalTransId, int chatType,
            String fileDownloadUrl, long fileValidity, int transferType, String contId, String replyToContId,
            String replyTo, String fileHash, boolean needDisplay, int serviceKind, int backupId) {
        return addFileTransferEntry(threadId, msgId, peerUri, peerName, type, fileName, compressPath, fileType,
                fileSize, fileContent, duration, transferId, globalMsgId, globalDate, globalTransId, chatType,
                fileDownloadUrl, fileValidity, transferType, contId, replyToContId, replyTo, fileHash, needDisplay,
                serviceKind);
    }

    /**
     * Stores a restored one-to-one text (sms type 2 sent or 1 received, unread) with its msg_ext
     * row; with a backup id its date is the message's own date, as for group rows. No display
     * notice is owed for it. Returns the message id, -1 on failure.
     */
    public long addBackUpTextMessage(long threadId, String address, String body, String globalMsgId,
            String globalDate, String contId, boolean isSender, boolean needDisplay, String peerName,
            int backupId, String serviceType) {
        long date = System.currentTimeMillis();
        // Only when there is a backup id and a global date does the stored date come from the
        // message; otherwise it is the time of restoring.
        if (backupId > 0 && !TextUtils.isEmpty(globalDate)) {
            // The global date text goes through SciIm to seconds, then is multiplied by 1000 to
            // the milliseconds the sms date column holds.
            date = com.huawei.sci.SciIm.UTCToLocalTimeSec(com.huawei.sci.SciIm.convertGMTToUTC(globalDate)) * 1000L;
        }
        // Sent rows get type 2 and status 16 (sent) and are stored as read; received rows get type
        // 1 and status -1 and are unread.
        long id = insertSms(threadId, address, body, isSender ? 2 : 1, isSender ? 16 : -1, isSender, serviceType,
                date);
        if (id > 0) {
            // Received rows go straight to EXT_DISPLAY_DONE, which keeps them out of
            // getSendNoticeFailedFromSmsExtByThreadId; sent rows get 0.
            MessageExtTable.insertMessageExt(resolver, id, threadId, isSender, isSender ? 0 : EXT_DISPLAY_DONE,
                    globalMsgId, globalDate, serviceType, address, contId, null, null, needDisplay, 0, peerName,
                    backupId);
        }
        return id;
    }

    /** Stores the message row of a restored one-to-one file, as addBackUpTextMessage. */
    public long addBackUpFileMessage(long threadId, String address, String body, String serviceType,
            String globalMsgId, boolean isSender, String globalDate, String contId, boolean needDisplay,
            String peerName, int backupId) {
        // Only the parameter order differs from addBackUpTextMessage.
        return addBackUpTextMessage(threadId, address, body, globalMsgId, globalDate, contId, isSender, needDisplay,
                peerName, backupId, serviceType);
    }
}
