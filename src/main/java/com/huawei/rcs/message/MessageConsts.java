/*
 * Holds the constants shared by the messaging code: column names for each table, integer status
 * and type codes, message type strings, and content Uris. Every Uri is built from one base Uri
 * whose authority comes from JoynMessageProvider when the class initializes. Several code sets
 * reuse the same numbers or column strings with different meanings, so a value must be read
 * against the set it was written with.
 */
package com.huawei.rcs.message;

import android.net.Uri;

import com.huawei.rcs.message.provider.JoynMessageProvider;

/** 
 * give the uri name of database
 */
@SuppressWarnings("unused")
public class MessageConsts
{
    
    /**
     * Read once at class initialization; it must stay above baseUri because static fields
     * initialize in text order, and baseUri would otherwise build its string from null.
     */
    static String authority = JoynMessageProvider.getAuth();
     
    private static final Uri baseUri = Uri.parse("content://" + authority);
    
    /**
     * Incoming is 0 and outgoing 1 here, while FileDirection and GroupDirection use 1 and 2, so a
     * direction value only means something against the set it was stored with.
     */
    protected static final class MessageDirection
    {
        public static final int INCOMING = 0;
        public static final int OUTGOING = 1;
    }
    
    public static final class MessageType
    {
        /**
         * Media kinds share the rcs. prefix with the ImType values, so a check on rcs. alone does
         * not separate media from text.
         */
        public static final String VIDEO = "rcs.video";
        public static final String IMAGE = "rcs.image";
        public static final String PTT = "rcs.ptt";
        public static final String FILE = "rcs.file";
        public static final String VCARD = "rcs.vcard";
        public static final String LOCATION = "rcs.location";
        
        /**
         * NORMAL is a prefix of OFFLINE_STORE, OFFLINE_SMS and FORCE_SMS but not of SYSTEM or
         * IPSMS, so a startsWith test on rcs.im matches four of the six values.
         */
        public static final class ImType
        {
            public static final String NORMAL = "rcs.im";
            public static final String OFFLINE_STORE = "rcs.im.offline_store";
            public static final String OFFLINE_SMS = "rcs.im.offline_sms";
            public static final String FORCE_SMS = "rcs.im.force_sms";
            public static final String SYSTEM = "rcs.sysim";
            public static final String IPSMS = "rcs.ipsms";
        }
    }
    
    /**
     * Integer codes kept in the database, so changing an existing value makes rows already stored
     * read as a different protocol.
     */
    public static final class TransferPrototol
    {
        //for db store
        public static final int MSRP = 0;
        public static final int HTTP = 1;
        public static final int UNKNOWN = 2;
    }
    
    /**
     * Codes run 0 to 9 and then jump to 11 with 10 unused, so a range check such as status <=
     * DISPLAYED leaves out UNDELIVERED.
     */
    public static final class FileStatus
    {
        public static final int READY = 0;
        public static final int ACCEPTED = 1;
        public static final int TRANSFERRING = 2;
        public static final int COMPLETED = 3;
        public static final int CANCELED = 4;
        public static final int REJECTED = 5;
        public static final int TERMINATED = 6;
        public static final int FAILED = 7;
        public static final int DELIVERED = 8;
        public static final int DISPLAYED = 9;
        public static final int UNDELIVERED = 11;
    }
    
    public static class FileDirection
    {
        public static final int INCOMING = 1;
        public static final int OUTGOING = 2;
    }
    
    /**
     * Numbered from 1, so 0 matches no chat type.
     */
    public static final class ChatType
    {
        public static final int SINGLE = 1;
        public static final int GROUP = 2;
        public static final int MASS = 3;
    }
    
    public static class GroupDirection
    {
        public static final int INCOMING = 1;
        public static final int OUTGOING = 2;
    }
    
    /**
     * Grouped by range: text kinds below 30, member events in the 50s, group events in the 60s,
     * and media from 100 to 111, where each send code is even and its receive code is the next odd
     * value, e.g. IMAGE_SEND 102 and IMAGE_RECV 103; NONE at 130 lies outside every range.
     */
    public static final class GroupMessageType
    {
        public static final int TEXT_RECV = 1; // 对方
        public static final int TEXT_DRAFT = 3; // 草稿
        public static final int TEXT_SEND = 4; // 自己
        public static final int CLEAR_MARK = 30;
        
        public static final int MEMBER_ENTER = 50;
        public static final int MEMBER_LEAVE = 51;
        
        public static final int MEMBER_INIVTE = 52;
        public static final int MEMBER_REJECT = 53;

        public static final int GROUP_INIVTE = 60;
        public static final int GROUP_END = 61;
        public static final int GROUP_CHAIRMAN_CHANGE = 63;
        public static final int GROUP_SUBJECT_CHANGE = 64;
        
        public static final int FILE_SEND = 100;
        public static final int FILE_RECV = 101;
        public static final int IMAGE_SEND = 102;
        public static final int IMAGE_RECV = 103;
        public static final int PTT_SEND = 104;
        public static final int PTT_RECV = 105;
        public static final int VCARD_SEND = 106;
        public static final int VCARD_RECV = 107;
        public static final int LOCATION_SEND = 108;
        public static final int LOCATION_RECV = 109;
        public static final int VIDEO_SEND = 110;
        public static final int VIDEO_RECV = 111;

        public static final int NONE = 130;
    }
    
    /**
     * Apart from READ (0) and UNDELIVERED, each value is one bit: DRAFT 0x02, RECEIVED 0x04,
     * DELIVERED 0x08, SENT 0x10, SENDING 0x20, FAILED 0x40. UNDELIVERED 0x09 is DELIVERED plus bit
     * 0x01, so a test like (status & DELIVERED) != 0 is true for both.
     */
    public static final class MessageStatus
    {
        public static final int DRAFT = 2;
        public static final int SENDING = 32;
        public static final int FAILED = 64;
        public static final int READ = 0;       //0x0为已读消息
        public static final int RECEIVED = 0x04;

        public static final int SENT = 0x10;    //0x10为已发送
        public static final int DELIVERED = 0x08;//0x08为已投递
        public static final int UNDELIVERED = 0x09;//0x09为未投递
    }
    
    /**
     * Unlike MessageStatus these are small sequential ints with 3 unused, so the two sets cannot
     * be mixed: SENT is 1 here but 0x10 there.
     */
    public static final class GroupMessageStatus
    {
        public static final int SENDING = 0;
        public static final int SENT = 1;
        public static final int RECEIVED = 2;
        public static final int FAILURE = 4;
        public static final int FT_RECVING = 5;
        public static final int FT_RECVED = 6;
    }

    /**
     * Plain sequential codes 0 to 6 with INVALID at 0, so a Java int field never assigned reads as
     * INVALID.
     */
    public static class GroupStatus
    {
        public static final int INVALID = 0;
        public static final int READY = 1;
        public static final int NEEDACTIVE = 2;
        public static final int END = 3;
        public static final int NEEDEND = 4;
        public static final int REJECTED = 5;
        public static final int DUMMY_END = 6;
    }

    public static class GroupMemberStatus
    {
        public static final int DEFAULT = 0;
        public static final int CONNECTED = 1;
        /* Participant is not connected. */
        public static final int DISCONNECTED = 2;
        /* Participant was deleted from the list. */
        public static final int DELETED = 3;
        /* Participant has been invited to group chat. */
        public static final int PENDING = 4;
        public static final int DISCONNECTING = 5;
    }

    public static class GroupMemberRole
    {
        public static final int ROLE_NONE = 0;
        public static final int ROLE_PARTICIPANT = 1;
        public static final int ROLE_INITIATOR = 2;
    }
    
    /**
     * Folder codes with ALL at 0; they differ from MessageStatus, where SENT is 0x10 and DRAFT is
     * 2, so a folder value and a status value are not interchangeable.
     */
    public static final class Type
    {
        public static final int ALL = 0;
        public static final int INBOX = 1;// The "inbox" folder.
        public static final int SENT = 2;// The "sent" folder.
        public static final int DRAFT = 3;// Messages that have been started but not sent.
        public static final int OUTBOX = 4;// The "outbox" folder.
        public static final int FAILED = 5;// Messages sending failed.
        public static final int QUEUED = 6;// Messages queue for sending later.
    }
    
    /**
     * Column strings repeat across tables: ID is _id and TIMESTAMP is date in every group that
     * defines them, so the same string in a projection refers to whichever table the Uri selects.
     */
    public static final class ChatConversation
    {
        public static final String ID = "_id";
        public static final String CHAT_URI = "chat_uri";
        public static final String TIMESTAMP = "date";
    }
    
    public static final class Chat
    {
        public static final String ID = "_id";
        public static final String MESSAGE_ID = "msg_id";
        /**
         * The conversation key column is thread_id even though the constant is named
         * CONVERSATION_ID.
         */
        public static final String CONVERSATION_ID = "thread_id";
        public static final String GLOBAL_MESSAGE_ID = "global_id";
        public static final String GLOBAL_MESSAGE_DATE = "global_date";
        public static final String MESSAGE_TYPE = "im_type";
        /**
         * Chat.TYPE, File.DIRECTION and GroupConversation.DIRECTION all name a column called type,
         * while File.TYPE names file_type, so constant names and column strings do not line up one
         * to one.
         */
        public static final String TYPE = "type";
        public static final String MESSAGE_STATUS = "status";// delivery or display status
        public static final String READ = "read";
        public static final String BODY = "body";// text
        public static final String TIMESTAMP = "date";
        public static final String CONTACT_NUMBER = "address";
    }
    
    public static final class File
    {
        public static final String ID = "_id";
        public static final String MESSAGE_ID = "msg_id";
        public static final String CONVERSATION_ID = "thread_id"; 
        public static final String DIRECTION = "type"; //1:IMCOMING;2:OUTGOING;
        public static final String FILE_NAME = "file_name";
        public static final String FILE_SIZE = "file_size";
        public static final String TYPE = "file_type"; // eg:image/jpeg, audio/amr
        public static final String FILE_CONTENT = "file_path";
        public static final String FILE_ICON = "compress_path"; //for photo: thumbnail path
        public static final String DURATION = "file_duration"; //for audio:file_duration
        public static final String GLOBAL_TRANSFER_ID = "global_trans_id";
        public static final String STATE = "transfer_status";
        public static final String TRANSFERRED = "transfer_progress";
        
        public static final String CONTACT_NAME = "peer_name";
        public static final String CONTACT_NUMBER = "peer_uri";
        public static final String CHAT_TYPE = "chat_type";
        public static final String FILE_DOWNLOAD_URL = "file_download_url";
        public static final String FILE_VALIDITY = "file_validity";
        
        public static final String TRANSFER_PROTOTOL = "transfer_type";
    }
    
    public static final class GroupConversation
    {
        public static final String ID = "_id";
        public static final String GROUP_ID = "global_group_id";
        public static final String CHAT_URI = "chat_uri";
        public static final String TIMESTAMP = "date";
        public static final String SUBJECT = "subject";
        public static final String DIRECTION = "type";
        public static final String STATUS = "status";
        public static final String OWNER_NUMBER  = "owner_addr";
        public static final String DATA1 = "is_saved_to_contact";
        public static final String DATA2 = "is_disp_in_chat_list";
    }
    
    public static final class GroupMember
    {
        public static final String ID = "_id";
        public static final String CONVERSATION_ID = "thread_id";
        public static final String NICKNAME = "nickname";
        public static final String CONTACT_NUMBER = "rcs_id";
        public static final String ROLE = "role";
        public static final String STATUS = "status";
    }

    public static final class FavoriteMessage
    {
        public static final String ID = "_id";
        public static final String THREAD_ID = "thread_id";
        /**
         * This table keeps thread_id and conversation_id as separate columns, unlike Chat and File
         * where CONVERSATION_ID is itself thread_id.
         */
        public static final String CONVERSATION_ID = "conversation_id";
        public static final String DATE = "date";
        public static final String COLLECTDATE = "collectdate";
        public static final String SUBJECT = "subject";
        public static final String TYPE = "type";
        public static final String SERVICEKIND = "service_kind";
        public static final String CHATTYPE = "chat_type";
        public static final String GROUP_NAME = "group_name";
        public static final String ISSENDER = "issender";
        public static final String ADDRESS = "address";
        public static final String BODY = "body";
        public static final String CONTRIBUTION_ID = "contribution_id";
        public static final String GROUP_CHAT_URI = "group_chat_uri";
        public static final String FILE_NAME = "file_name";
        public static final String FILE_TYPE = "file_type";
        public static final String FILE_PREVIEWIMAGE = "file_previewImage";
        public static final String FILE_SIZE = "file_size";
        public static final String FILE_TRANS_ID = "file_trans_id";
    }
    
    /**
     * These are built when the nested class first loads, which first triggers MessageConsts
     * initialization and so the authority lookup.
     */
    public static class ChatContentUri
    {
        public static final Uri ALL_MESSAGE = Uri.withAppendedPath(baseUri, "chat");
        public static final Uri CONVERSATION = Uri.withAppendedPath(baseUri, "thread");
        public static final Uri CONVERSATION_MESSAGE = Uri.withAppendedPath(baseUri, "conversation_message");
        public static final Uri CONTACT_MESSAGE = Uri.withAppendedPath(baseUri, "contact_message");
    }
    
    public static final class FileContentUri
    {
        public static final Uri FILE_ALL = Uri.withAppendedPath(baseUri, "file");
        public static final Uri FILE_MESSAGE_ID = Uri.withAppendedPath(baseUri, "file_message_id");//msg_id
        public static final Uri FILE_CONVERSATION_ID = Uri.withAppendedPath(baseUri, "file_conversation_id");//thread_id

        public static final Uri FILE_GROUP_MESSAGE_ID = Uri.withAppendedPath(baseUri, "file_group_message_id");//msg_id
        public static final Uri FILE_GROUP_CONVERSATION_ID = Uri.withAppendedPath(baseUri, "file_group_conversation_id");//CHAT_URI
    }
    
    public static final class GroupContentUri
    {
        /**
         * CONVERSATION here is the group_conversation segment, distinct from
         * ChatContentUri.CONVERSATION (thread), so the two same-named constants address different
         * paths.
         */
        public static final Uri CONVERSATION = Uri.withAppendedPath(baseUri, "group_conversation");
        public static final Uri CONVERSATION_GROUP_ID = Uri.withAppendedPath(baseUri, "conversation_group_id");
        public static final Uri ALL_MESSAGE = Uri.withAppendedPath(baseUri, "group_all_message");
        public static final Uri CONVERSATION_MESSAGE = Uri.withAppendedPath(baseUri, "group_conversation_message");
        public static final Uri ALL_MEMBER = Uri.withAppendedPath(baseUri, "group_all_member");
        public static final Uri CONVERSATION_MEMBER = Uri.withAppendedPath(baseUri, "group_conversation_member");
    }
}
