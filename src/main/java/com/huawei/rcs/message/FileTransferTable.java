/*
 * Stores and reads file transfer rows of the "file_share" table through a content provider reached
 * at CONTENT_URI, using static helpers that build URIs, selections and ContentValues and hand them
 * to a ContentResolver. Rows are written from a FileTransferEntry, either with every fixed column
 * through addFileTransferEntryValues or with a chosen subset of columns through getContentValues.
 * They are read back into an entry by fillEntryFromCursor after a "*" query. A single row is
 * addressed by appending its _id to CONTENT_URI, while message, thread and global-id helpers
 * filter with a where clause, most of them also on chat_type. The only instance state is the
 * observer and resolver pair kept by registerInfoObserver.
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
import android.util.Log;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.utils.logger.Logger;

import java.util.ArrayList;

/**
 * database table "file_share"
 */
public class FileTransferTable {
    /**
     * Shared by every static helper; getSimpleName makes the logger name "IM_FileTransferTable".
     */
    private static Logger logger = Logger
            .getLogger("IM_" + FileTransferTable.class.getSimpleName());

    /**
     * Appending a record id to this URI, as in CONTENT_URI/42, addresses one row, which the
     * record-level query, update and delete helpers rely on; registerInfoObserver watches this
     * same URI.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            MessageProvider.baseContentUri,
            "filetransfer");

    /**
     * The table name of the file_share table.
     */
    public static final String TABLE = "file_share";

    /*
     * The fields of the file share table.
     */

    /**
     * The primary key of the file_share table.
     */
    public static final String ID = "_id";

    public static final String MSG_ID = "msg_id";

    public static final String THREAD_ID = "thread_id";

    public static final String TYPE = "type";

    public static final String FILE_NAME = "file_name";

    public static final String FILE_SIZE = "file_size";

    /**
     * mimetype.
     */
    public static final String FILE_TYPE = "file_type";

    /**
     * file hash.
     */
    public static final String FILE_HASH = "file_hash";

    /**
     * The constant name differs from the stored column "file_path", so selections and
     * ContentValues must use the constant, not a guessed column name.
     */
    public static final String FILE_CONTENT = "file_path";

    public static final String COMPRESS_PATH = "compress_path";

    /**
     * The file voice duration.
     */
    public static final String DURATION = "file_duration";

    public static final String TRANSFER_ID = "transfer_id";

    public static final String GLOBAL_TRANS_ID = "global_trans_id";

    public static final String GLOBAL_MSG_ID = "global_msg_id";

    public static final String GLOBAL_DATE = "global_date";

    public static final String TRANSFER_STATUS = "transfer_status";

    public static final String TRANSFER_PROGRESS = "transfer_progress";

    public static final String PEER_NAME = "peer_name";

    public static final String PEER_URI = "peer_uri";

    public static final String CHAT_TYPE = "chat_type";

    /**
     * The URL of the file to be downloaded.
     */
    public static final String FILE_DOWNLOAD_URL = "file_download_url";

    public static final String FILE_VALIDITY = "file_validity";

    public static final String TRANSFER_TYPE = "transfer_type";

    public static final String CONTRIBUTION_ID = "contribution_id";

    public static final String REPLY_TO = "reply_to";

    public static final String REPLY_TO_CONTRIBUTION_ID = "reply_to_contribution_id";

    public static final String NEED_DISPLAY = "need_display";

    public static final String FILE_ID = "file_id";

    public static final String SERVICE_KIND = "service_kind";

    /**
     * Values for the chat_type column. Most where clauses below combine a message, thread or
     * record id with one of these, so the same msg_id under two chat types names two different
     * rows.
     */
    public static final int CHAT_TYPE_SINGLE = 1;

    public static final int CHAT_TYPE_GROUP = 2;

    public static final int CHAT_TYPE_MASS = 3;

    public static final int CHAT_TYPE_CUSTOM = 4;

    public static final int CHAT_TYPE_FAVORITE = 5;

    /**
     * Values for the type column; updateFileReadyStatusAsFailed selects outgoing rows by
     * TYPE_OUTGOING.
     */
    public static final int TYPE_INCOMING = 1;

    public static final int TYPE_OUTGOING = 2;

    public static final int TYPE_CMS_OUTGOING = 3;

    /**
     * Initialization state.
     */
    public static final int STATUS_READY = 0;

    public static final int STATUS_ACCEPTED = 1;

    public static final int STATUS_TRANSFERRING = 2;

    public static final int STATUS_COMPLETED = 3;

    public static final int STATUS_CANCELED = 4;

    public static final int STATUS_REJECTED = 5;

    public static final int STATUS_TERMINATED = 6;

    public static final int STATUS_FAILED = 7;

    /**
     * Message send status: the message has been delivered.
     */
    public static final int STATUS_DELIVERED = 8;

    /**
     * Message send status: The message has been viewed.
     */
    public static final int STATUS_DISPLAYED = 9;

    public static final int STATUS_SEND_LAST = 10;

    public static final int STATUS_UNDELIVERED = 11;

    public static final int STATUS_WAIT_TO_DOWNLOAD = 12;

    public static final int FILE_TYPE_IMAGE = 0;

    public static final int FILE_TYPE_PTT = 1;

    public static final int FILE_TYPE_GENERIC = 2;

    public static final int FILE_TYPE_VIDEO = 3;

    /**
     * Selects every column, which fillEntryFromCursor needs because it looks up each column with
     * getColumnIndexOrThrow.
     */
    static final String[] PROJECTION = new String[] {
            "*"
    };

    /**
     * Returns a cursor over at most the one row with that _id, and the caller must close it. Only
     * -1 is caught as invalid; other negative ids still reach the provider, and for 42 the query
     * goes to CONTENT_URI/42.
     */
    public static Cursor queryByRecordId(ContentResolver resolver, long recordId) {
        if (recordId == -1) {
            // invalid record ID
            return null;
        }

        Uri uri = Uri.withAppendedPath(CONTENT_URI, String.valueOf(recordId));
        return resolver.query(uri, PROJECTION, null, null, null);
    }

    /**
     * The returned cursor has one column named "COUNT(*)" and covers the whole table, since no
     * selection is passed.
     */
    public static Cursor queryFileRecordCount(ContentResolver resolver) {
        String col = "COUNT(*)";
        String[] projectS = {
                col
        };
        return resolver.query(CONTENT_URI, projectS, null, null, null);
    }

    /**
     * The values are inlined as quoted text, so msgId 15 and chatType 1 give msg_id='15' and
     * chat_type='1', which matches the string form that addFileTransferEntryValues stores for
     * msg_id.
     */
    public static Cursor queryByMessageId(ContentResolver resolver, long msgId, int chatType) {
        String where = MSG_ID + "='" + msgId + "'" + " and " + CHAT_TYPE + "='" + chatType + "'";
        return resolver.query(CONTENT_URI, PROJECTION, where, null, null);
    }

    /**
     * Both values are bound as selection arguments, and the int chat type is turned into its
     * decimal text first, so 2 becomes "2".
     */
    private static Cursor queryByGlobalTransIdAndChatType(ContentResolver resolver,
            String globalTransId, int chatType) {
        String selection = "global_trans_id= ? and chat_type= ?";
        String[] selectionArgs = {
                globalTransId, chatType + ""
        };
        return resolver.query(CONTENT_URI, PROJECTION, selection, selectionArgs, null);
    }

    /**
     * Sorting by _id descending puts the row with the highest _id first, so a caller that reads
     * only moveToFirst gets the latest of several rows sharing one transfer id.
     */
    public static Cursor queryByTransferId(ContentResolver resolver, long transferId) {
        String where = TRANSFER_ID + "='" + transferId + "'";
        String orderBy = ID + " DESC"; // newest record first
        return resolver.query(CONTENT_URI, PROJECTION, where, null, orderBy);
    }

    /**
     * String.valueOf turns a null id into the text "null", which is then bound and matched
     * literally; no chat_type filter is applied here.
     */
    public static Cursor queryByGlobalTransId(ContentResolver resolver, String globalTransId) {
        String where = GLOBAL_TRANS_ID + "=?";
        return resolver.query(CONTENT_URI, PROJECTION, where,
                new String[] {String.valueOf(globalTransId)}, null);
    }

    /**
     * The message id is bound as an argument while the chat type is inlined, giving msg_id=? and
     * chat_type='1' for a single chat.
     */
    public static Cursor queryByMsgId(ContentResolver resolver, String msgId, int chatType) {
        String where = MSG_ID + "=?" + " and " + CHAT_TYPE + "='" + chatType + "'";
        return resolver.query(CONTENT_URI, PROJECTION, where,
                new String[] {String.valueOf(msgId)}, null);
    }

    public static Cursor queryByGlobalMsgId(ContentResolver resolver, String msgId, int chatType) {
        String where = GLOBAL_MSG_ID + "=?" + " and " + CHAT_TYPE + "='" + chatType
                + "'";
        return resolver.query(CONTENT_URI, PROJECTION, where,
                new String[] {String.valueOf(msgId)}, null);
    }

    /**
     * Changes the row only when both its _id and its chat_type match, so a wrong chat type makes
     * the call return 0 rows without touching the row.
     */
    public static int updateGlobalMsgIdByRecordId(ContentResolver resolver, long id,
            String globalMsgId, int chatType) {
        String where = ID + "='" + id + "'" + " and " + CHAT_TYPE + "='" + chatType + "'";

        ContentValues values = new ContentValues(1);
        values.put(GLOBAL_MSG_ID, globalMsgId);
        return resolver.update(CONTENT_URI, values, where, null);
    }

    /**
     * Stores one transfer row built from the parameters and returns the URI that the provider's
     * insert gives back. For a positive message id in a single chat, any rows with the same msg_id
     * and chat_type are deleted first, so adding the same single-chat message again replaces its
     * row rather than duplicating it.
     */
    public static Uri addFileTransferEntry(ContentResolver resolver, long messageID, long threadId,
            int type, String srcFileName, String compressPath, String mimeType, long filesize,
            String fileContent, int voiceDuration, long transferId, int status,
            String peerName, String peerAddress, String globalMsgId, String globalDate,
            String globalTransId, int chatType, String fileDownloadUrl, long fileValidity,
            int transferType,
            String contributionId, String replyToContId, String replyTo, String fileHash,
            boolean needDisplay,String fileId, int serviceKind) {
        // Group, mass, custom and favorite chats, and message ids of 0 or below, skip this
        // deletion and always insert a new row.
        if (messageID > 0) {
            if (chatType == CHAT_TYPE_SINGLE) {
                int count = resolver.delete(CONTENT_URI, MSG_ID + " = ? And " + CHAT_TYPE
                        + " = ?", new String[] {
                        messageID + "", chatType + ""
                });
                logger.debug(
                        "addFileTransferEntry() delete first when add , msgId: " + messageID +
                                ",count:" + count + ",threadId:" + threadId + ",chattype:" + chatType);
            }
        }
        // The entry only carries the parameters into addFileTransferEntryValues, which holds the
        // column rules. Record id and progress are never set here, so those columns are not
        // written by this path.
        FileTransferEntry entry = new FileTransferEntry();
        entry.setPeerUri(peerAddress);
        entry.setMessageID(messageID);
        entry.setThreadId(threadId);
        entry.setType(type);
        entry.setFileName(srcFileName);
        entry.setCompressPath(compressPath);
        entry.setFiletype(mimeType);
        entry.setFilesize(filesize);
        entry.setFileContent(fileContent);
        entry.setDuration(voiceDuration);
        entry.setTransferId(transferId);
        entry.setStatus(status);
        entry.setPeerName(peerName);
        entry.setGlobalMsgId(globalMsgId);
        entry.setGlobalTransId(globalTransId);
        entry.setGlobalDate(globalDate);
        entry.setChatType(chatType);
        entry.setFileDownloadUrl(fileDownloadUrl);
        entry.setFileValidity(fileValidity);
        entry.setTransferType(transferType);
        entry.setContributionId(contributionId);
        entry.setReplyToContId(replyToContId);
        entry.setReplyTo(replyTo);
        entry.setFilehash(fileHash);
        entry.setNeedDisplay(needDisplay);
        entry.setFileId(fileId);
        entry.setServiceKind(serviceKind);
        ContentValues values = addFileTransferEntryValues(entry);

        Uri uri = resolver.insert(CONTENT_URI, values);
        LogApi.i("FileTransferTable", "addFileTransferEntry() msgid:" + messageID + ", threadId:"
                + threadId + ", transferId:" + transferId + ", file:" + srcFileName + ", uri:" + uri
                + ", contributionId:" + contributionId + ", replyToContId:" + replyToContId
                + ", replyTo:" + replyTo + " fileHash:" + fileHash + " serviceKind:" + serviceKind
                + " duration:" + voiceDuration + " fileDownloadUrl : " + fileDownloadUrl);
        return uri;
    }

    /**
     * Builds insert values from an entry and returns null for a null entry. Numeric columns and
     * need_display are always written. String columns are written only when non-null, and file_id
     * and file_path only when non-empty, so an absent value leaves that column out of the insert
     * instead of storing null. _id and transfer_progress are never included.
     */
    public static ContentValues addFileTransferEntryValues(FileTransferEntry entry) {

        if (null == entry) {
            return null;
        }

        ContentValues values = new ContentValues();
        // The peer address goes through MessageTable.adjustNumber before it is stored, and the
        // null check below is on that result.
        String peerUri = MessageTable.adjustNumber(entry.getPeerUri());

        // Message and thread ids are stored as decimal text, for example 15 becomes "15", the same
        // form the quoted where clauses compare against.
        values.put(MSG_ID, String.valueOf(entry.getMessageID()));
        values.put(THREAD_ID, String.valueOf(entry.getThreadId()));
        values.put(TYPE, entry.getType());
        values.put(FILE_SIZE, entry.getFilesize());
        values.put(DURATION, entry.getDuration());
        values.put(TRANSFER_ID, entry.getTransferId());
        values.put(TRANSFER_STATUS, entry.getStatus());
        values.put(CHAT_TYPE, entry.getChatType());
        values.put(FILE_VALIDITY, entry.getFileValidity());
        values.put(TRANSFER_TYPE, entry.getTransferType());

        if (null != entry.getFileName()) {
            values.put(FILE_NAME, entry.getFileName());
        }

        if (entry.getCompressPath() != null) {
            values.put(COMPRESS_PATH, entry.getCompressPath());
        }

        if (entry.getFilehash() != null) {
            values.put(FILE_HASH, entry.getFilehash());
        }
        // An empty file id counts as absent, unlike the string columns above, which skip only
        // null.
        if (!TextUtils.isEmpty(entry.getFileId())) {
            values.put(FILE_ID, entry.getFileId());
        }
        if (null != entry.getFiletype()) {
            values.put(FILE_TYPE, entry.getFiletype());
        }

        if (null != entry.getPeerName()) {
            values.put(PEER_NAME, entry.getPeerName());
        }

        if (null != peerUri) {
            values.put(PEER_URI, peerUri);
        }
        if (!TextUtils.isEmpty(entry.getFileContent())) {
            values.put(FILE_CONTENT, entry.getFileContent());
        }

        if (entry.getGlobalMsgId() != null) {
            values.put(GLOBAL_MSG_ID, entry.getGlobalMsgId());
        }

        if (entry.getGlobalDate() != null) {
            values.put(GLOBAL_DATE, entry.getGlobalDate());
        }

        if (entry.getGlobalTransId() != null) {
            values.put(GLOBAL_TRANS_ID, entry.getGlobalTransId());
        }

        if (entry.getFileDownloadUrl() != null) {
            values.put(FILE_DOWNLOAD_URL, entry.getFileDownloadUrl());
        }

        if (entry.getContributionId() != null) {
            values.put(CONTRIBUTION_ID, entry.getContributionId());
        }

        if (entry.getReplyToContId() != null) {
            values.put(REPLY_TO_CONTRIBUTION_ID, entry.getReplyToContId());
        }

        if (entry.getReplyTo() != null) {
            values.put(REPLY_TO, entry.getReplyTo());
        }

        // The boolean is stored as 1 or 0, and fillEntryFromCursor turns it back with 1 == value,
        // so any other stored number reads as false.
        values.put(NEED_DISPLAY, (true == entry.getNeedDisplay()) ? 1 : 0);
        values.put(SERVICE_KIND, entry.getServiceKind());

        return values;
    }

    /**
     * Inserts only the columns named in keys. A null entry or null keys returns null without
     * calling the provider.
     */
    public static Uri addFileTransferEntry(ContentResolver resolver,
            FileTransferEntry fileTransferEntry, String[] keys) {

        ContentValues values = getContentValues(fileTransferEntry, keys);

        if (null == values) {
            return null;
        }

        return resolver.insert(CONTENT_URI, values);
    }

    /**
     * Writes the keyed columns to the row at CONTENT_URI/<record id>, so the entry's record id
     * must already be set. Null entry or keys returns 0 rows changed.
     */
    public static int updateFileTransfer(ContentResolver resolver,
            FileTransferEntry fileTransferEntry, String[] keys) {
        ContentValues values = getContentValues(fileTransferEntry, keys);
        if (values == null) {
            return 0;
        }
        Uri uri = Uri.withAppendedPath(CONTENT_URI, String.valueOf(fileTransferEntry.getRecordId()));
        return resolver.update(uri, values, null, null);
    }

    /**
     * Walks keys in order and copies the matching entry value for each recognized column name.
     * Names without a branch here, such as FILE_HASH, FILE_ID, NEED_DISPLAY or SERVICE_KIND, add
     * nothing. A repeated key writes the same value again, an empty array yields empty
     * ContentValues rather than null, and a null element throws at key.equals. For keys
     * {TRANSFER_STATUS, TRANSFER_PROGRESS} the result holds just those two values.
     */
    public static ContentValues getContentValues(FileTransferEntry fileTransferEntry, String[] keys) {

        if (null == fileTransferEntry || null == keys) {
            return null;
        }

        ContentValues values = new ContentValues();

        for (String key : keys) {
            if (key.equals(ID)) {
                values.put(key, fileTransferEntry.getRecordId());

            } else if (key.equals(MSG_ID)) {
                values.put(key, fileTransferEntry.getMessageID());

            } else if (key.equals(THREAD_ID)) {
                values.put(key, fileTransferEntry.getThreadId());

            } else if (key.equals(TYPE)) {
                values.put(key, fileTransferEntry.getType());

            } else if (key.equals(CHAT_TYPE)) {
                values.put(key, fileTransferEntry.getChatType());

            } else if (key.equals(FILE_NAME)) {
                values.put(key, fileTransferEntry.getFileName());

            } else if (key.equals(FILE_SIZE)) {
                values.put(key, fileTransferEntry.getFilesize());

            } else if (key.equals(FILE_TYPE)) {
                values.put(key, fileTransferEntry.getFiletype());

            } else if (key.equals(FILE_CONTENT)) {
                values.put(key, fileTransferEntry.getFileContent());

            } else if (key.equals(COMPRESS_PATH)) {
                // Only compress_path, the three global columns and file_download_url skip a null
                // value. Other string keys such as FILE_NAME or PEER_NAME put null, which clears
                // that column on update.
                if (null != fileTransferEntry.getCompressPath()) {
                    values.put(key, fileTransferEntry.getCompressPath());
                }

            } else if (key.equals(DURATION)) {
                values.put(key, fileTransferEntry.getDuration());

            } else if (key.equals(TRANSFER_ID)) {
                values.put(key, fileTransferEntry.getTransferId());

            } else if (key.equals(GLOBAL_TRANS_ID)) {
                if (null != fileTransferEntry.getGlobalTransId()) {
                    values.put(key, fileTransferEntry.getGlobalTransId());
                }

            } else if (key.equals(GLOBAL_MSG_ID)) {
                if (null != fileTransferEntry.getGlobalMsgId()) {
                    values.put(key, fileTransferEntry.getGlobalMsgId());
                }

            } else if (key.equals(GLOBAL_DATE)) {
                if (null != fileTransferEntry.getGlobalDate()) {
                    values.put(key, fileTransferEntry.getGlobalDate());
                }

            } else if (key.equals(TRANSFER_STATUS)) {
                values.put(key, fileTransferEntry.getStatus());

            } else if (key.equals(TRANSFER_PROGRESS)) {
                values.put(key, fileTransferEntry.getProgress());

            } else if (key.equals(PEER_NAME)) {
                values.put(key, fileTransferEntry.getPeerName());

            } else if (key.equals(PEER_URI)) {
                values.put(key, fileTransferEntry.getPeerUri());

            } else if (key.equals(FILE_DOWNLOAD_URL)) {
                if (null != fileTransferEntry.getFileDownloadUrl()) {
                    values.put(key, fileTransferEntry.getFileDownloadUrl());
                }

            } else if (key.equals(FILE_VALIDITY)) {
                values.put(key, fileTransferEntry.getFileValidity());

            } else if (key.equals(TRANSFER_TYPE)) {
                values.put(key, fileTransferEntry.getTransferType());
            }
        }

        return values;
    }

    /**
     * Only -1 is rejected, returning 0 rows. Any other id is sent to its per-record URI.
     */
    public static int updateTransferId(ContentResolver resolver, long recordId, long transferId) {
        if (recordId == -1) {
            // invalid record ID
            return 0;
        }

        Uri uri = Uri.withAppendedPath(FileTransferTable.CONTENT_URI, String.valueOf(recordId));

        ContentValues values = new ContentValues(1);
        values.put(FileTransferTable.TRANSFER_ID, transferId);
        return resolver.update(uri, values, null, null);

    }

    /**
     * Returns the number of rows changed: 0 for a negative id, for a provider exception, which is
     * caught and logged, or when the guard below excludes the row.
     */
    public static int updateTransferStatus(ContentResolver resolver, long recordId,
            int transferStatus) {
        int count = 0;
        if (recordId < 0) {
            return 0;
        }
        try {
            Uri uri = Uri.withAppendedPath(FileTransferTable.CONTENT_URI,
                    String.valueOf(recordId));
            ContentValues values = new ContentValues(1);
            // With a status of 2 against a row already at STATUS_FAILED (7), the guard excludes
            // the row and count stays 0. With STATUS_READY the guard is dropped, so that row is
            // set back to 0.
            values.put(FileTransferTable.TRANSFER_STATUS, transferStatus);
            /*
             * Records that already failed or completed keep their status, except against a
             * (re)send, which starts them again from STATUS_READY.
             */
            count = resolver.update(uri, values, STATUS_READY == transferStatus ? null : "transfer_status not in("
                    + FileTransferTable.STATUS_FAILED
                    + "," + FileTransferTable.STATUS_COMPLETED + ")", null);
        } catch (Exception e) {
            logger.error("updateTransferStatus() e = " + e);
        }
        logger.debug("updateTransferStatus() recordId:" + recordId + ",transferStatus:"
                + transferStatus
                + ",count:" + count);
        return count;
    }

    /**
     * Updates the status and, when positive, the transferred and total size of a record.
     */
    public static int updateTransferStatusAndProgress(ContentResolver resolver, long recordId,
            int transferStatus, long transferedSize, long totalSize) {
        // Unlike updateTransferStatus, the guard here is applied for every status, including
        // STATUS_READY, so this call can never restart a failed or completed row.
        int count = 0;
        if (recordId < 0) {
            return 0;
        }
        try {
            Uri uri = Uri.withAppendedPath(FileTransferTable.CONTENT_URI,
                    String.valueOf(recordId));
            ContentValues values = new ContentValues(3);
            values.put(FileTransferTable.TRANSFER_STATUS, transferStatus);
            // Sizes of 0 or below leave their columns unchanged. For example status 2, transferred
            // 0 and total 1000 writes only transfer_status and file_size.
            if (transferedSize > 0) {
                values.put(FileTransferTable.TRANSFER_PROGRESS, transferedSize);
            }
            if (totalSize > 0) {
                values.put(FileTransferTable.FILE_SIZE, totalSize);
            }
            /*
             * Records that already failed or completed keep their status.
             */
            count = resolver.update(uri, values, "transfer_status not in("
                    + FileTransferTable.STATUS_FAILED
                    + "," + FileTransferTable.STATUS_COMPLETED + ")", null);
        } catch (Exception e) {
            logger.error("updateTransferStatusAndProgress e = " + e);
        }

        LogApi.i("FileTransferTable",
                "updateTransferStatusAndProgress  recordId : " + recordId + " transferStatus : "
                        + transferStatus
                        + " transferedSize : " + transferedSize + " totalSize : " + totalSize
                        + " count : " + count);
        return count;
    }

    /**
     * No id check is made here, so a negative id is still turned into a per-record URI and sent to
     * the provider.
     */
    public static int updateTransferFullFilename(ContentResolver resolver, long recordId,
            String fileFullname) {

        Uri uri = Uri.withAppendedPath(FileTransferTable.CONTENT_URI, String.valueOf(recordId));

        ContentValues values = new ContentValues(1);
        values.put(FileTransferTable.FILE_NAME, fileFullname);

        return resolver.update(uri, values, null, null);
    }

    /**
     * Sets msg_id on the row with this _id. file_path is written only when fileContent is
     * non-empty, otherwise the stored path is kept. Unlike addFileTransferEntryValues, msg_id is
     * put as a number rather than as text.
     */
    public static int updateFileMsgIdAndFileContent(ContentResolver resolver, long recordId,
            long msgId, String fileContent, int chatType) {
        int count = 0;

        Uri uri = Uri.withAppendedPath(FileTransferTable.CONTENT_URI, String.valueOf(recordId));

        // The size given to ContentValues is only a capacity hint, so a second value still fits.
        ContentValues values = new ContentValues(1);

        values.put(FileTransferTable.MSG_ID, msgId);
        if (!TextUtils.isEmpty(fileContent)) {
            values.put(FileTransferTable.FILE_CONTENT, fileContent);
        }

        count = resolver.update(uri, values, null, null);
        logger.debug("updateFileMsgIdAndFileContent() update, recordId:" + recordId + ", msgId:"
                + msgId + ", count:" + count + ",fileContent:" + fileContent);
        return count;
    }

    /**
     * Overwrites compress_path on the row with this _id, and a null path clears it.
     */
    public static int updateTransferCompressedFilename(ContentResolver resolver, long recordId,
            String compressPath) {
        Uri uri = Uri.withAppendedPath(FileTransferTable.CONTENT_URI, String.valueOf(recordId));

        ContentValues values = new ContentValues(1);
        values.put(FileTransferTable.COMPRESS_PATH, compressPath);
        return resolver.update(uri, values, null, null);
    }

    /**
     * Matches rows by both msg_id and chat_type, so every matching row of that chat type gets the
     * same compress path.
     */
    public static int updateCompressedFilenameByMsgId(ContentResolver resolver, long messageId,
            String compressPath, int chatType) {
        String where = MSG_ID + "='" + messageId + "'" + " and " + CHAT_TYPE + "='" + chatType
                + "'";
        ContentValues values = new ContentValues(1);
        values.put(FileTransferTable.COMPRESS_PATH, compressPath);
        return resolver.update(CONTENT_URI, values, where, null);
    }

    /**
     * Removes every row whose msg_id and chat_type both match and returns how many were removed.
     */
    public static int deleteFileByMsgId(ContentResolver resolver, long messageId, int chatType) {
        String where = MSG_ID + "='" + messageId + "'" + " and " + CHAT_TYPE + "='" + chatType
                + "'";
        return resolver.delete(CONTENT_URI, where, null);
    }

    /**
     * Deletes through a where clause on _id against the table URI rather than through a per-record
     * URI.
     */
    public static int deleteFileByRecordId(ContentResolver resolver, long recordId) {
        String where = ID + "='" + recordId + "'";
        return resolver.delete(CONTENT_URI, where, null);
    }

    /**
     * Deleting a conversation's rows needs the chat type as well, because thread ids are only
     * matched together with chat_type.
     */
    public static int deleteByThreadId(ContentResolver resolver, long threadId, int chatType) {
        String where = THREAD_ID + "='" + threadId + "'" + " and " + CHAT_TYPE + "='" + chatType
                + "'";
        return resolver.delete(CONTENT_URI, where, null);
    }

    /**
     * The local array holds the same "*" projection as the static field it shadows.
     */
    protected static Cursor getFilesByThreadId(ContentResolver resolver, long threadId,
            int chatType) {

        String where = THREAD_ID + "='" + threadId + "'" + " and " + CHAT_TYPE + "='" + chatType
                + "'";
        String[] PROJECTION = new String[] {
                "*"
        };
        return resolver.query(CONTENT_URI, PROJECTION, where, null, null);
    }

    /**
     * Same null and close rules as queryByRecordId, taking the resolver from the context.
     */
    public static Cursor getFileTransferInfoInCursorByRecordId(Context context, long id) {
        return queryByRecordId(context.getContentResolver(), id);
    }

    /**
     * Collects both the compress path and the file name of every row in the thread, always in that
     * order, so the list holds two entries per row and may contain nulls. With three rows the list
     * has six entries.
     */
    public static ArrayList<String> getAllFilePathInConversation(ContentResolver resolver,
            long threadId, final int chatType) {

        Cursor cursor = getFilesByThreadId(resolver, threadId, chatType);
        ArrayList<String> filesPathList = new ArrayList<String>();
        if (null != cursor) {
            try {
                // If a row throws, collection stops and the entries gathered so far are still
                // returned. The finally block closes the cursor in every case.
                if (cursor.moveToFirst()) {
                    do {
                        String compressPath = cursor.getString(
                                cursor.getColumnIndex(FileTransferTable.COMPRESS_PATH));
                        String fileName = cursor.getString(
                                cursor.getColumnIndex(FileTransferTable.FILE_NAME));
                        // The record and message ids are read only for the debug log, and msg_id
                        // is read as an int here.
                        int recordId = cursor.getInt(cursor.getColumnIndex(FileTransferTable.ID));
                        int msgId = cursor.getInt(cursor.getColumnIndex(FileTransferTable.MSG_ID));

                        logger.debug("getAllFilePathInConversation recordId = " + recordId
                                + " msgId = " + msgId + " comprPath = " + compressPath
                                + " filePath = " + fileName);

                        filesPathList.add(compressPath);
                        filesPathList.add(fileName);
                    } while (cursor.moveToNext());

                }
            } catch (Exception e) {
                logger.error("getCompressFilePathByMessageIdFromExtDB", e);
            } finally {
                cursor.close();
            }
        }
        return filesPathList;
    }

    /**
     * Returns the full file transfer info given the corresponding record id.
     */
    public static FileTransferEntry getFileTransferInfoByRecordId(Context context, long id) {
        // Returns null when the id is -1, because the query then yields no cursor, when no row
        // matches, or when the query itself throws. Only the first row is read.
        FileTransferEntry info = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = queryByRecordId(resolver, id);
            if (cursor != null && cursor.moveToFirst()) {
                info = new FileTransferEntry(context);
                fillEntryFromCursor(context, info, cursor);
            }
        } catch (Exception e) {
            logger.error("getFileTransferInfoByRecordId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor getFileTransferInfoInCursorByAttachedMessageId(Context context,
            long messageId, int chatType) {
        return queryByMessageId(context.getContentResolver(), messageId, chatType);
    }

    /**
     * If several rows share this message id and chat type, only the first row the provider returns
     * is used.
     */
    public static FileTransferEntry getFileTransferInfoByAttachedMessageId(Context context,
            long messageId, int chatType) {
        FileTransferEntry info = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = queryByMessageId(resolver, messageId, chatType);
            if (cursor != null && cursor.moveToFirst()) {
                info = new FileTransferEntry(context);
                fillEntryFromCursor(context, info, cursor);
            }
        } catch (Exception e) {
            logger.error("getFileTransferInfoByRecordId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Looks the row up by bound global transfer id and chat type, with the same null results and
     * first-row rule as the lookups above.
     */
    public static FileTransferEntry getFileTransferInfoByGlobalTransferid(Context context,
            String globalTransId, int chatType) {
        FileTransferEntry info = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = queryByGlobalTransIdAndChatType(resolver, globalTransId, chatType);
            if (cursor != null && cursor.moveToFirst()) {
                info = new FileTransferEntry(context);
                fillEntryFromCursor(context, info, cursor);
            }
        } catch (Exception e) {
            logger.error("getFileTransferInfoByRecordId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Reads the cursor's current row only. Every column is looked up with getColumnIndexOrThrow,
     * so the cursor must carry all of them, which PROJECTION "*" provides. If a column is missing,
     * the exception reaches the caller's catch after the entry was created, so the caller returns
     * a partly filled entry.
     */
    private static void fillEntryFromCursor(Context context, FileTransferEntry info, Cursor cursor) {
        if (info == null || cursor == null) {
            return;
        }
        info.setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        info.setMessageID(cursor.getLong(cursor.getColumnIndexOrThrow(MSG_ID)));
        info.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow(THREAD_ID)));
        info.setType(cursor.getInt(cursor.getColumnIndexOrThrow(TYPE)));
        info.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(FILE_NAME)));
        info.setCompressPath(cursor.getString(cursor.getColumnIndexOrThrow(COMPRESS_PATH)));
        info.setFilesize(cursor.getLong(cursor.getColumnIndexOrThrow(FILE_SIZE)));
        info.setFiletype(cursor.getString(cursor.getColumnIndexOrThrow(FILE_TYPE)));
        info.setFileContent(cursor.getString(cursor.getColumnIndexOrThrow(FILE_CONTENT)));
        info.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(DURATION)));
        info.setTransferId(cursor.getLong(cursor.getColumnIndexOrThrow(TRANSFER_ID)));
        info.setGlobalTransId(cursor.getString(cursor.getColumnIndexOrThrow(GLOBAL_TRANS_ID)));
        info.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(TRANSFER_STATUS)));
        info.setProgress(cursor.getLong(cursor.getColumnIndexOrThrow(TRANSFER_PROGRESS)));
        info.setPeerName(cursor.getString(cursor.getColumnIndexOrThrow(PEER_NAME)));
        info.setPeerUri(cursor.getString(cursor.getColumnIndexOrThrow(PEER_URI)));
        info.setChatType(cursor.getInt(cursor.getColumnIndexOrThrow(CHAT_TYPE)));
        info.setFileDownloadUrl(
                cursor.getString(cursor.getColumnIndexOrThrow(FILE_DOWNLOAD_URL)));
        info.setFileValidity(cursor.getLong(cursor.getColumnIndexOrThrow(FILE_VALIDITY)));
        info.setTransferType(cursor.getInt(cursor.getColumnIndexOrThrow(TRANSFER_TYPE)));
        info.setFilehash(cursor.getString(cursor.getColumnIndexOrThrow(FILE_HASH)));
        info.setNeedDisplay(1 == cursor.getInt(cursor.getColumnIndexOrThrow(NEED_DISPLAY)));
        info.setServiceKind(cursor.getInt(cursor.getColumnIndexOrThrow(SERVICE_KIND)));
        info.setGlobalMsgId(cursor.getString(cursor.getColumnIndexOrThrow(GLOBAL_MSG_ID)));
        info.setGlobalDate(cursor.getString(cursor.getColumnIndexOrThrow(GLOBAL_DATE)));
        info.setContributionId(cursor.getString(cursor.getColumnIndexOrThrow(CONTRIBUTION_ID)));
        info.setReplyToContId(cursor.getString(cursor.getColumnIndexOrThrow(REPLY_TO_CONTRIBUTION_ID)));
        info.setReplyTo(cursor.getString(cursor.getColumnIndexOrThrow(REPLY_TO)));
        info.setFileId(cursor.getString(cursor.getColumnIndexOrThrow(FILE_ID)));
    }

    /**
     * Remembered so that the next registration can unregister the previous observer through the
     * resolver that registered it.
     */
    private ContentResolver infoObserverResolver;

    /**
     * Holds at most one active observer per FileTransferTable instance.
     */
    private ContentObserver infoObserver;

    public void registerInfoObserver(ContentResolver resolver, final Action action) {
        if (action == null) {
            return;
        }
        // notifyForDescendants is true, so changes on per-record URIs such as CONTENT_URI/5 also
        // fire. The Handler binds to the calling thread's Looper, so this must run on a thread
        // that has one, and action runs on that thread. A null action registers nothing. A new
        // registration replaces the one made before it.
        if (infoObserver != null) {
            infoObserverResolver.unregisterContentObserver(infoObserver);
        }
        // Each change notification runs action.execute with no details about which row changed.
        // selfChange is passed to the superclass and does not change what happens here.
        infoObserver = new ContentObserver(new Handler()) {

                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        action.execute();
                    }
                };
        infoObserverResolver = resolver;
        resolver.registerContentObserver(CONTENT_URI, true, infoObserver);
        Log.i("FileTransferEntry", "Register Info Observer.");
    }

    /**
     * Reads transfer_status of the first row whose msg_id and chat_type match. true selects
     * CHAT_TYPE_GROUP (2) and false selects CHAT_TYPE_SINGLE (1). With no cursor, no row or an
     * exception, STATUS_FAILED (7) is returned.
     */
    public static int getFileTransferStatusByMsgId(ContentResolver resolver, long msgId,
            boolean isOutgoing) {
        int chatType = isOutgoing ? FileTransferTable.CHAT_TYPE_GROUP : FileTransferTable.CHAT_TYPE_SINGLE;
        String where = MSG_ID + "='" + msgId + "'" + " and " + CHAT_TYPE + "='" + chatType + "'";
        Cursor cursor = resolver.query(CONTENT_URI, new String[] {
                TRANSFER_STATUS
        }, where, null, null);
        int status = FileTransferTable.STATUS_FAILED;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(0);
                }
            } catch (Exception e) {
                Log.e("FileTransferEntry",
                        "getFileTransferStatusByMsgId catch exception" + e.getMessage());
            } finally {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Same lookup keyed by the bound global transfer id. A null id is bound as the text "null",
     * and STATUS_FAILED is the result when nothing is read.
     */
    public static int getFileTransferStatusByGlobalTransId(ContentResolver resolver,
            String globalTransId,
            boolean isOutgoing) {
        int chatType = isOutgoing ? FileTransferTable.CHAT_TYPE_GROUP : FileTransferTable.CHAT_TYPE_SINGLE;
        String where = GLOBAL_TRANS_ID + "=?" + " and " + CHAT_TYPE + "='"
                + chatType + "'";
        Cursor cursor = resolver.query(CONTENT_URI, new String[] {
                TRANSFER_STATUS
        }, where, new String[] {String.valueOf(globalTransId)}, null);
        int status = FileTransferTable.STATUS_FAILED;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(0);
                }
            } catch (Exception e) {
                // keep the default status
            } finally {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Marks unfinished rows as failed in one update. The where clause reads (transfer_status='0'
     * and type='2') or transfer_status='2', so outgoing rows still at STATUS_READY and rows of
     * either direction at STATUS_TRANSFERRING become 7, while incoming ready rows are left alone.
     * Returns the number of rows changed.
     */
    public static int updateFileReadyStatusAsFailed(ContentResolver resolver) {
        String where = "(" + TRANSFER_STATUS + "='" + FileTransferTable.STATUS_READY + "' and "
                + TYPE
                + "='" + FileTransferTable.TYPE_OUTGOING + "')" + " or " + TRANSFER_STATUS + "='"
                + FileTransferTable.STATUS_TRANSFERRING + "'";
        ContentValues values = new ContentValues(1);
        values.put(TRANSFER_STATUS, FileTransferTable.STATUS_FAILED);
        return resolver.update(CONTENT_URI, values, where, null);
    }

    /**
     * Writes the thumbnail path into compress_path on every row with this global message id,
     * across all chat types, since no chat_type filter is applied.
     */
    public static int updateThumbPath(ContentResolver resolver, String globalMsgId,
            String thumbnailPath) {
        String where = GLOBAL_MSG_ID + "=?";
        ContentValues values = new ContentValues(1);
        values.put(COMPRESS_PATH, thumbnailPath);
        return resolver.update(CONTENT_URI, values, where,
                new String[] {String.valueOf(globalMsgId)});
    }

}
