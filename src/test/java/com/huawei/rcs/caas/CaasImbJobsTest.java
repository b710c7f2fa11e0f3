/*
 * Tests CaasImb by reading each request back as the last UspMessage sent to process 76. The helper
 * reply builds an engine message and hands it straight to UspImb's callback as the engine's
 * answer. Captured local broadcasts, delivered by idle, and the message table then show what
 * reached the app and the database. A reply reuses the resource id of the last request, so it has
 * to follow that request. Field 0 of a request holds its request type, and the tests check the
 * other fields by tag number.
 */
package com.huawei.rcs.caas;

import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.huawei.rcs.caasimb.CaasImb;
import com.huawei.rcs.caasimb.CaasImbCfg;
import com.huawei.rcs.message.ChatManager;
import com.huawei.rcs.message.Message;
import com.huawei.rcs.message.MessageTable;
import com.huawei.rcs.message.MessagingApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciShare;
import com.huawei.usp.UspImb;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The backup mailbox (008 CaasImb): requests reach the engine, its replies the app and the database. */
@RunWith(RobolectricTestRunner.class)
public class CaasImbJobsTest {
    private static final int INST = UspSys.getInitialInstanceId();
    private static final String PEER = "sip:+8613900000088@ims.example";
    private static final String DATE = "2024-01-02T03:04:05Z";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app starts messaging, then the backup mailbox. */
    private static void start() {
        // Messaging is configured and must initialise with 0 before the mailbox is initialised on
        // the same context.
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS_INIT, 0, "0");
        assertEquals(0, MessagingApi.init(app()));
        CaasImb.init(app());
    }

    /** The last request: to the IMB module, on the shared object, of the given type. */
    private static UspMessage sent(int type) {
        // Only the latest request is inspected, so each check has to run before the next request
        // is made; source resource is 0 and the message type is 0 for most requests, 1 for a
        // file-content fetch and 2 for cancel.
        UspMessage m = UspMessage.lastSent();
        assertEquals(76, m.getDstPid());
        assertEquals(0, m.getSrcResId());
        assertEquals(type, m.getMsg());
        return m;
    }

    /** A reply from the engine with its fields as {tag, value} pairs (int or String). */
    private static void reply(int msg, Object... fields) {
        UspMessage last = UspMessage.lastSent();
        // The reply carries the last request's resource id, or 0 before any request. String values
        // go in as strings and every other value is cast to Integer, so each value must be a
        // String or an Integer.
        UspMessage m = new UspMessage(INST, 0, null == last ? 0 : last.getDstResId(), 0, msg);
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof String) {
                m.addString((Integer) fields[i], (String) fields[i + 1]);
            } else {
                m.addUint((Integer) fields[i], (Integer) fields[i + 1]);
            }
        }
        // The callback runs at once, but the broadcasts it leads to are only seen after a later
        // idle.
        UspImb.callback.onRecvMsg(m);
    }

    /** CAAS-4: log in, log out, close and cancel; results and errors name the request. */
    @Test
    public void caas4_loginLogoutCloseCancel() {
        start();
        // Config strings 3 and 4 derive from the default storage location: BackUpFile and its
        // Compressed subfolder.
        assertEquals(SysApi.DEFAULT_FILE_STORED_LOCATION + "/BackUpFile", CaasImbCfg.getString(3));
        assertEquals(SysApi.DEFAULT_FILE_STORED_LOCATION + "/BackUpFile/Compressed", CaasImbCfg.getString(4));
        List<Intent> res = capture(CaasImb.EVENT_IMB_RESULT);
        List<Intent> err = capture(CaasImb.EVENT_IMB_ERROR);
        List<Intent> cont = capture(CaasImb.EVENT_IMB_CONTINUE);
        CaasImb.login("user@backup.example", "pw");
        UspMessage login = sent(0);
        // The login's object id is kept to compare with the cancel and with the request after
        // destroy.
        int objId = login.getDstResId();
        assertEquals(5, login.getUint(0, -1));
        assertEquals("user@backup.example", login.getString(1));
        assertEquals("pw", login.getString(2));
        // Reply 100 yields the one CONTINUE broadcast; reply 108 with type 5 and OK codes in
        // fields 14 and 15 is the login result.
        reply(100);
        reply(108, 0, 5, 14, CaasImb.IMB_RETCODE_OK, 15, CaasImb.IMB_RETSUBCODE_OK);
        CaasImb.close();
        // Close is request type 18; its result reply has field 0 only and still names CLOSE.
        assertEquals(18, sent(0).getUint(0, -1));
        reply(108, 0, 18);
        CaasImb.logout();
        assertEquals(2, sent(0).getUint(0, -1));
        // Reply 109 is an error, with the code in field 16 and the subcode in field 17, reported
        // under logout's type 2.
        reply(109, 0, 2, 16, CaasImb.IMB_ERRCODE_TRANS, 17, CaasImb.IMB_ERRSUBCODE_TIMEOUT);
        CaasImb.cancel();
        // Cancel is message type 2 on the same object as the login.
        assertEquals(objId, sent(2).getDstResId());
        // A result with no fields at all comes out as request type BUTT with result code NO, the
        // third entry of res.
        reply(108);
        idle();
        assertEquals(1, cont.size());
        assertEquals(CaasImb.EN_IMB_REQ_TYPE_LOGIN, res.get(0).getIntExtra(CaasImb.PARAM_IMB_REQTYPE, -1));
        assertEquals(CaasImb.IMB_RETCODE_OK, res.get(0).getIntExtra(CaasImb.PARAM_IMB_RESULTCODE, -1));
        assertEquals(CaasImb.EN_IMB_REQ_TYPE_CLOSE, res.get(1).getIntExtra(CaasImb.PARAM_IMB_REQTYPE, -1));
        assertEquals(CaasImb.EN_IMB_REQ_TYPE_BUTT, res.get(2).getIntExtra(CaasImb.PARAM_IMB_REQTYPE, -1));
        assertEquals(CaasImb.IMB_RETCODE_NO, res.get(2).getIntExtra(CaasImb.PARAM_IMB_RESULTCODE, -1));
        assertEquals(CaasImb.EN_IMB_REQ_TYPE_LOGOUT, err.get(0).getIntExtra(CaasImb.PARAM_IMB_REQTYPE, -1));
        assertEquals(CaasImb.IMB_ERRCODE_TRANS, err.get(0).getIntExtra(CaasImb.PARAM_IMB_ERRORCODE, -1));
        assertEquals(CaasImb.IMB_ERRSUBCODE_TIMEOUT, err.get(0).getIntExtra(CaasImb.PARAM_IMB_ERRORSUBCODE, -1));

        // C2: destroy frees the object; the next request allocates a new one.
        CaasImb.destroy();
        // destroy frees the login's object id, so the next logout goes out on a different id.
        assertEquals(objId, UspImb.lastFreed);
        CaasImb.logout();
        assertNotEquals(objId, sent(0).getDstResId());
    }

    /** CAAS-5: list the backup folders (cached by conversation), then select one. */
    @Test
    public void caas5_folderListAndSelect() {
        start();
        List<Intent> list = capture(CaasImb.EVENT_IMB_LIST);
        List<Intent> exists = capture(CaasImb.EVENT_IMB_EXISTS);
        List<Intent> next = capture(CaasImb.EVENT_IMB_UID_NEXT);
        List<Intent> res = capture(CaasImb.EVENT_IMB_RESULT);
        // Listing is type 13 with the path in string 3.
        CaasImb.getFolderList("/");
        UspMessage m = sent(0);
        assertEquals(13, m.getUint(0, -1));
        assertEquals("/", m.getString(3));
        // Each reply 101 names one folder, path in field 11 and name in field 12. A Chats/ folder
        // is cached under the peer's plain URI with chat type 1, a Groups/ folder under its id
        // with chat type 2.
        reply(101, 11, "/", 12, "Chats/" + PEER);
        reply(101, 11, "/", 12, "Groups/grp5");
        reply(108, 0, 13);
        CaasImb.getFolderDetail("Groups/grp5");
        assertEquals(6, sent(0).getUint(0, -1));
        // Select is type 6 with the path in string 4; both sent(0) calls read the same request.
        assertEquals("Groups/grp5", sent(0).getString(4));
        // Reply 102 field 13 gives the exists count 7; reply 110 field 45 gives the next uid 9.
        reply(102, 13, 7);
        reply(110, 45, 9);
        reply(108, 0, 6);
        idle();
        assertEquals("/", list.get(0).getStringExtra(CaasImb.PARAM_IMB_LIST_PATH));
        assertEquals("Chats/" + PEER, list.get(0).getStringExtra(CaasImb.PARAM_IMB_LIST_NAME));
        assertEquals(1, ChatManager.getFolderByConvKey(SysApi.PhoneUtils.getOnlyUri(PEER)).chatType);
        assertEquals("Groups/grp5", ChatManager.getFolderByConvKey("grp5").folderPath);
        assertEquals(2, ChatManager.getFolderByConvKey("grp5").chatType);
        assertEquals(7, exists.get(0).getIntExtra(CaasImb.PARAM_IMB_EXISTS_NUM, -1));
        assertEquals(9, next.get(0).getIntExtra(CaasImb.PARAM_IMB_EXISTS_UID_NEXT, -1));
        assertEquals(CaasImb.EN_IMB_REQ_TYPE_LIST, res.get(0).getIntExtra(CaasImb.PARAM_IMB_REQTYPE, -1));
        assertEquals(CaasImb.EN_IMB_REQ_TYPE_SELECT, res.get(1).getIntExtra(CaasImb.PARAM_IMB_REQTYPE, -1));
    }

    /**
     * CAAS-6: a fetch restores a one-to-one text, its conversation and a group text into the
     * database; once the announced total is handled, the write is reported done.
     */
    @Test
    public void caas6_restoreMessages() {
        start();
        // C1: 5 GiB free reaches the engine as the largest count its field holds, not wrapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs counts 4096-byte blocks, so 1310720 available blocks is 5368709120 bytes,
        // above Integer.MAX_VALUE (2147483647); CaasImbCfg uint 5 holds that maximum instead of a
        // wrapped value.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1310720, 1310720);
        List<Intent> done = capture(CaasImb.EVENT_IMB_WRITE_DB_OK);
        List<Intent> res = capture(CaasImb.EVENT_IMB_RESULT);
        // Fetch is type 21 with the bounds 1 and 3 in fields 5 and 6.
        CaasImb.recoverMsg(1, 3);
        UspMessage m = sent(0);
        assertEquals(21, m.getUint(0, -1));
        assertEquals(1, m.getUint(5, -1));
        assertEquals(3, m.getUint(6, -1));
        assertEquals(Integer.MAX_VALUE, CaasImbCfg.getUint(5));

        // Reply 103 is a message: field 37 is 1 for one-to-one and 3 for group, 23 its id, 27 the
        // body, 22 the time and 44 the backup id. Reply 105 gives the peer's conversation id.
        reply(103, 37, 1, 23, "imb6-t1", 18, PEER, 19, "Bob", 27, "hello", 22, DATE, 24, 0, 44, 61);
        reply(105, 37, 1, 18, PEER, 20, "conv-imb6");
        reply(103, 37, 3, 23, "imb6-g1", 21, "grp-imb6", 39, "sip:grp-imb6@conf.example", 27, "hi all",
                38, "Team", 22, DATE, 24, 1, 44, 62);
        idle();
        assertTrue(done.isEmpty());
        // Field 51 carries the announced total 3; only after this result does the one write-done
        // broadcast appear.
        reply(108, 0, 21, 51, 3, 14, 0);
        idle();
        assertEquals(1, done.size());
        assertEquals(CaasImb.EN_IMB_REQ_TYPE_FETCH, res.get(0).getIntExtra(CaasImb.PARAM_IMB_REQTYPE, -1));

        long text = MessageTable.queryMsgId("imb6-t1");
        assertTrue(text > 0);
        assertEquals(61, MessageTable.getInstance().queryBackupId(text, true));
        Message t = MessagingApi.getMessageByMsgId(text, 1, 1);
        assertEquals("hello", t.getBody());
        // The time string from field 22 is stored as epoch milliseconds, the same for the group
        // message below.
        assertEquals(1704164645000L, t.getDateTime());
        // The thread is found by the peer's plain number and holds the conversation id from reply
        // 105.
        long thread = MessageTable.getInstance().getOrCreateThreadId("+8613900000088");
        assertEquals("conv-imb6", MessageTable.getInstance().getChatConversationIdByThreadId(thread));
        long group = MessageTable.queryGroupMsgId("imb6-g1");
        assertEquals(62, MessageTable.getInstance().queryBackupId(group, false));
        // Group rows are read with chat type 2 and one-to-one rows with 1, matching the folder
        // chat types.
        Message g = MessagingApi.getMessageByMsgId(group, 2, 1);
        assertEquals("hi all", g.getBody());
        assertEquals(1704164645000L, g.getDateTime());
    }

    /** The write-done count: messages after the result, a message fetched again, an empty fetch (C3). */
    @Test
    public void caas6_writeDoneCountingAndRefetch() {
        start();
        List<Intent> done = capture(CaasImb.EVENT_IMB_WRITE_DB_OK);
        CaasImb.recoverMsg(1, 2);
        // Here the total 2 arrives before any message, so write-done waits for the message replies
        // to reach it.
        reply(108, 0, 21, 51, 2);
        reply(103, 37, 1, 23, "imb6-r1", 18, PEER, 27, "once", 24, 1, 44, 63);
        idle();
        assertTrue(done.isEmpty());
        // The same message again adds no row; it takes the new backup id.
        reply(103, 37, 1, 23, "imb6-r1", 18, PEER, 27, "once", 24, 1, 44, 64);
        // The refetched message counts toward the total, so this second reply releases write-done.
        idle();
        assertEquals(1, done.size());
        long id = MessageTable.queryMsgId("imb6-r1");
        assertEquals(64, MessageTable.getInstance().queryBackupId(id, true));
        assertEquals(8, MessagingApi.getMessageByMsgId(id, 1, 1).getStatus());

        // A fetch whose result announces 0 in field 51 sends write-done at once, the second in the
        // list.
        CaasImb.recoverMsg(3, 3);
        reply(108, 0, 21, 51, 0);
        idle();
        assertEquals(2, done.size());
    }

    /**
     * CAAS-7: a restored voice file is fetched whole into the backup folder; fetching its content
     * then sends the record's path, backup id and size; a name taken on disk moves the record; a
     * file without a link is fetched into the backup folder, one-to-one and group.
     */
    @Test
    public void caas7_fileContent() throws Exception {
        start();
        // Reply 104 is a file message. With a link in field 50 the download starts at once:
        // downloadFile gets the backup-folder path as argument 3 and the link as argument 6.
        reply(104, 37, 1, 23, "imb7-f1", 33, "tr-imb7", 18, PEER, 28, "note7.amr", 29, 1200, 24, 0, 44, 71,
                50, "https://files.example/note7", 52, 3);
        String dir = CaasImbCfg.getString(3);
        assertEquals(dir + "/note7.amr", SciShare.last("downloadFile")[3]);
        assertEquals("https://files.example/note7", SciShare.last("downloadFile")[6]);

        long msgId = MessageTable.queryMsgId("imb7-f1");
        // With note7.amr already on disk, the fetch picks note7(1).amr and rewrites the record's
        // file name to it.
        new File(dir, "note7.amr").createNewFile();
        CaasImb.getFileContent(msgId, 1);
        // The file-content request is message type 1: message id in 23, target path in 31, backup
        // id 71 in 41, size 1200 in 29 and 0 in 42.
        UspMessage m = sent(1);
        assertEquals("imb7-f1", m.getString(23));
        assertEquals(dir + "/note7(1).amr", m.getString(31));
        assertEquals(71, m.getUint(41, -1));
        assertEquals(1200, m.getUint(29, -1));
        assertEquals(0, m.getUint(42, -1));
        assertEquals(dir + "/note7(1).amr",
                MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, 1).getFileName());

        // A file whose content stays in the mailbox (no link) is fetched into the backup folder.
        reply(104, 37, 1, 23, "imb7-f2", 33, "tr-imb7b", 18, PEER, 28, "photo.jpg", 29, 900, 24, 0, 44, 72);
        // The group record gets the same photo.jpg path as the one-to-one record, since nothing in
        // the test puts that name on disk.
        reply(104, 37, 3, 23, "imb7-g2", 21, "grp-imb7", 39, "sip:grp-imb7@conf.example", 28, "photo.jpg",
                29, 900, 24, 0, 44, 73);
        long single = MessageTable.queryMsgId("imb7-f2");
        CaasImb.getFileContent(single, 1);
        assertEquals(dir + "/photo.jpg", sent(1).getString(31));
        assertEquals(dir + "/photo.jpg",
                MessageTable.getInstance().getFileTransferEntryByMsgId(single, 1).getFileName());
        long group = MessageTable.queryGroupMsgId("imb7-g2");
        CaasImb.getFileContent(group, 2);
        assertEquals(dir + "/photo.jpg", sent(1).getString(31));
        assertEquals(dir + "/photo.jpg",
                MessageTable.getInstance().getFileTransferEntryByMsgId(group, 2).getFileName());
    }

    /** CAAS-8: delete a range, one message and a folder on the server; results name the request. */
    @Test
    public void caas8_deleteOnServer() {
        start();
        List<Intent> res = capture(CaasImb.EVENT_IMB_RESULT);
        List<Intent> err = capture(CaasImb.EVENT_IMB_ERROR);
        // Deleting a range is type 22 with bounds 2 and 5 in fields 7 and 8; its result is
        // reported as STORE.
        CaasImb.deleteMsg(2, 5);
        UspMessage range = sent(0);
        assertEquals(22, range.getUint(0, -1));
        assertEquals(2, range.getUint(7, -1));
        assertEquals(5, range.getUint(8, -1));
        reply(108, 0, 22);
        // Deleting by id is type 25 with the id in string 23 and is reported as MSGID_STORE.
        CaasImb.deleteMsgByMsgId("imb8-m1");
        assertEquals(25, sent(0).getUint(0, -1));
        assertEquals("imb8-m1", sent(0).getString(23));
        reply(108, 0, 25);
        int count = UspMessage.sent.size();
        // An empty id sends no request, so the sent count stays the same.
        CaasImb.deleteMsgByMsgId("");
        assertEquals(count, UspMessage.sent.size());

        // The folder is listed first so that it is cached. deleteFolder, type 9 with the path in
        // string 9, drops it from the cache before any reply.
        CaasImb.getFolderList("/");
        reply(101, 11, "/", 12, "Groups/grp8");
        CaasImb.deleteFolder("Groups/grp8");
        assertEquals(9, sent(0).getUint(0, -1));
        assertEquals("Groups/grp8", sent(0).getString(9));
        assertNull(ChatManager.getFolderByConvKey("grp8"));
        // A server-busy error on that request is reported under the DELETE type.
        reply(109, 0, 9, 16, CaasImb.IMB_ERRCODE_SERVER, 17, CaasImb.IMB_ERRSUBCODE_BUSY);
        idle();
        assertEquals(CaasImb.EN_IMB_REQ_TYPE_STORE, res.get(0).getIntExtra(CaasImb.PARAM_IMB_REQTYPE, -1));
        assertEquals(CaasImb.EN_IMB_REQ_TYPE_MSGID_STORE, res.get(1).getIntExtra(CaasImb.PARAM_IMB_REQTYPE, -1));
        assertEquals(CaasImb.EN_IMB_REQ_TYPE_DELETE, err.get(0).getIntExtra(CaasImb.PARAM_IMB_REQTYPE, -1));
        assertEquals(CaasImb.IMB_ERRCODE_SERVER, err.get(0).getIntExtra(CaasImb.PARAM_IMB_ERRORCODE, -1));
    }
}
