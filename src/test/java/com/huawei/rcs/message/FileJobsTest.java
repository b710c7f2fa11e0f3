/*
 * Robolectric tests that drive file transfers through the messaging layer from its public API.
 * Each test starts MessagingApi with Wi-Fi up and the server marked logged in. It then calls the
 * SciShareCb and SciImCb callbacks directly, in the order the network would send events. The tests
 * check three things: requests recorded in SciShare.requests, FileTransferEntry rows read back
 * from MessageTable, and broadcasts gathered by TestSupport.capture. Static flags on SciSys,
 * SciIm, SciShare and Messaging are shared across tests, so reset puts back every one the tests
 * change. A capture list must exist before the event that broadcasts into it.
 */
package com.huawei.rcs.message;

import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.rcs.TestSupport;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciImCb;
import com.huawei.sci.SciPartp;
import com.huawei.sci.SciShare;
import com.huawei.sci.SciShareCb;
import com.huawei.sci.SciSys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

/** File transfer jobs FILE-1 to FILE-15, from the program's start; the network plays SciShareCb. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * Action of the status broadcast whose "message" extra the tests read. In these tests its
     * status is 16 after a send completes, 64 after a failure or rejection, and 32 while a resent
     * file is under way.
     */
    private static final String STATUS = "com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED";
    private static final String INCOMING = "com.huawei.rcs.message.EVENT_MESSAGE_INCOMING";
    private Application app;
    /**
     * Callback the tests call as the network. It is read after init, then used for both outgoing
     * and incoming one-to-one events.
     */
    private SciShareCb.Callback net;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // System-SMS initialisation is switched off before init, and init must then return 0.
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS_INIT, 0, "0");
        assertEquals(0, MessagingApi.init(app));
        TestSupport.connectWifi();
        // Logged-in status lets sends reach SciShare. The offline rule sets it to 0 and expects no
        // request at all.
        SciSys.serverLoginStatus = 1;
        net = SciShareCb.callback;
    }

    @After
    public void reset() {
        // These statics outlive a single test, so every flag or config a test changes is put back
        // here. File4 turns off auto-resend, file14 turns off both auto-accept configs and sets
        // the store path, and several tests set shareAutoAccept.
        SciSys.serverLoginStatus = 0;
        SciIm.shareAutoAccept = false;
        Messaging.getInstance().setSupAutoResend(true);
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_IS_AUTO_ACCEPT, 0, "1");
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_VS_AUTO_ACCEPT, 0, "1");
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_FILE_STORE_PATH, 0, "");
    }

    /**
     * Writes size zero bytes to a file of that name in the app files directory, replacing any
     * earlier file, and returns its path. For example, file("f1.txt", 100) gives a 100-byte file,
     * which the engine later reports as total 100.
     */
    private String file(String name, int size) throws IOException {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f.getPath();
    }

    /**
     * Reads the stored transfer row for a record id, so each assertion sees the status as it is
     * now rather than a copy held earlier.
     */
    private static FileTransferEntry record(long recordId) {
        return MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
    }

    /** Runs the main looper until a broadcast came (completions run on worker threads). */
    private static Message await(List<Intent> got) throws InterruptedException {
        // Polls at most 150 times with 20 ms sleeps, about three seconds in all, and idles the
        // main looper on each pass so queued broadcasts get delivered. It fails if nothing arrived
        // and returns the message from the newest intent, which is why callers clear the list
        // before the event they wait for.
        for (int i = 0; i < 150 && got.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(got.isEmpty());
        return (Message) got.get(got.size() - 1).getSerializableExtra("message");
    }

    private static Object[] awaitRequest(String name, int before) throws InterruptedException {
        // Waits only for the request count to grow past before. It does not idle the looper,
        // because the request comes from a worker thread. After a timeout it still returns the
        // newest request of that name, and the caller's record-id check then fails.
        for (int i = 0; i < 150 && SciShare.requests.size() <= before; i++) {
            Thread.sleep(20);
        }
        return SciShare.last(name);
    }

    /** What the engine sends when a one-to-one file is offered. */
    private long offerFile(long shareId, String number, String name, String globalMsgId) {
        // Positional incoming-file event: sender name, SIP URI built from the number, the number,
        // the file name, then the global message id and time. The global transfer id is "gt" plus
        // the share id, so offerFile(55, …) uses "gt55", and the conversation id is "conv55". The
        // share id becomes the transfer id the row is later found by.
        assertEquals(0, net.sciShareCbSetRecvFile(null, shareId, "Bob", "sip:" + number + "@ims.example", number,
                name, 0, globalMsgId, "20240101T000000Z", "gt" + shareId, 0, 1, null, 0, 0, "conv" + shareId, null,
                null, true, null, 0));
        return MessageTable.getInstance().getFileTransferEntryByTransferId(shareId).getRecordId();
    }

    /** FILE-1: a file to one contact; the engine accepts, reports progress and completes. */
    @Test
    public void file1_sendFileToContact() throws Exception {
        // Captured before sending, so the database-change broadcast raised while the file is
        // stored is not missed.
        List<Intent> db = capture("com.huawei.rcs.message.EVENT_DATABASE_CHANGE");
        MessageConversation conv = MessageConversation.getConversationByNumber("+8613800000101");
        FileMessage fm = conv.sendFile(file("f1.txt", 100));
        assertNotNull(fm);
        // Request layout as these tests read it: the peer number comes first and the record id
        // second.
        Object[] sent = SciShare.last("sendFile");
        assertEquals("+8613800000101", sent[0]);
        long recordId = (Long) sent[1];
        FileTransferEntry e = record(recordId);
        assertEquals(fm.getKeyId(), e.getMessageID());
        // Outgoing rows have type 2 (incoming ones have type 1, see file5) and start at status 0
        // until the engine answers.
        assertEquals(2, e.getType());
        assertEquals(0, e.getStatus());
        assertEquals(SciShare.lastTransferId, e.getTransferId());
        idle();
        assertFalse(db.isEmpty());

        List<Intent> status = capture(STATUS);
        List<Intent> progress = capture("com.huawei.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED");
        // Each engine event moves the row one step: accepted gives 1, sending gives 2, sent gives
        // 3. The return value 0 is checked at each step.
        assertEquals(0, net.sciShareCbSetAccepted(e.getTransferId(), recordId, "gm101", e.getGlobalTransId()));
        assertEquals(1, record(recordId).getStatus());
        assertEquals(0, net.sciShareCbSetSending(e.getTransferId(), recordId, 40, 100));
        assertEquals(2, record(recordId).getStatus());
        idle();
        // The progress broadcast carries the current size from the sending event, 40 of the 100
        // bytes.
        assertEquals(40, ((FileMessage) progress.get(0).getSerializableExtra("message")).getFileCurSize());
        // Earlier status broadcasts are dropped so await returns the one raised by the completion.
        status.clear();
        assertEquals(0, net.sciShareCbSetSendOk(e.getTransferId(), recordId));
        assertEquals(3, record(recordId).getStatus());
        assertEquals(16, await(status).getStatus());
    }

    /** FILE-2: a location goes as a location file (IM mode 0) with share type 7. */
    @Test
    public void file2_sendLocationAsFile() throws Exception {
        // Longitude and latitude extras turn a text send into a location sent as a file.
        Intent where = new Intent();
        where.putExtra(Conversation.PARAM_SEND_TEXT_LONGITUDE, "116.3");
        where.putExtra(Conversation.PARAM_SEND_TEXT_LATITUDE, "39.9");
        TextMessage tm = MessageConversation.getConversationByNumber("+8613800000102").sendText("here", where);
        assertNotNull(tm);
        Object[] sent = SciShare.last("sendFile");
        // Index 7 holds the share type, 7 for a location. Index 2 holds the path of the generated
        // file, which is read back as Java properties.
        assertEquals(7, sent[7]);
        Properties loc = new Properties();
        try (FileInputStream in = new FileInputStream((String) sent[2])) {
            loc.load(in);
        }
        assertEquals("116.3", loc.getProperty("longitude"));
        // The text body is stored under the "type" key of that file.
        assertEquals("here", loc.getProperty("type"));

        List<Intent> status = capture(STATUS);
        long recordId = (Long) sent[1];
        assertEquals(0, net.sciShareCbSetSendOk(SciShare.lastTransferId, recordId));
        Message done = await(status);
        // The completion comes back as a TextMessage, not a FileMessage, because the location
        // began as text.
        assertTrue(done instanceof TextMessage);
        assertEquals(16, done.getStatus());
    }

    /** FILE-3: a file stored as failed: record 7, message failed, nothing sent. */
    @Test
    public void file3_storeFileAsFailed() throws Exception {
        // The request count before the call shows that storing as failed sends nothing.
        int requests = SciShare.requests.size();
        FileMessage fm = MessageConversation.getConversationByNumber("+8613800000103")
                .sendFileAsFailed(file("f3.txt", 10));
        assertNotNull(fm);
        // The row is found through the message key id; the second argument is passed as 1.
        long recordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(fm.getKeyId()), 1);
        // The row is stored directly at status 7 and the message at 64, with no engine event in
        // between.
        assertEquals(7, record(recordId).getStatus());
        assertEquals(64, fm.getStatus());
        assertEquals(requests, SciShare.requests.size());
    }

    /** FILE-4: a failed file goes again: by the retry manager, then (retries off) by the app. */
    @Test
    public void file4_resendFailedFile() throws Exception {
        FileMessage fm = MessageConversation.getConversationByNumber("+8613800000104")
                .sendFile(file("f4.txt", 10));
        long recordId = (Long) SciShare.last("sendFile")[1];
        long transferId = record(recordId).getTransferId();
        // The transfer is accepted first, so the failure that follows comes after acceptance.
        net.sciShareCbSetAccepted(transferId, recordId, "gm104", record(recordId).getGlobalTransId());
        // Automatic: the retry manager hands the record back to FileTransferManager (MessageSender.resend).
        int before = SciShare.requests.size();
        // With auto-resend on, failure code 500 produces exactly one new sendFile request for the
        // same record. Index 6 is true in that request, and the row goes back to 0.
        assertEquals(0, net.sciShareCbSetSendFailed(transferId, recordId, 500));
        assertEquals(before + 1, SciShare.requests.size());
        Object[] again = SciShare.last("sendFile");
        assertEquals(recordId, again[1]);
        assertEquals(true, again[6]);
        assertEquals(0, record(recordId).getStatus());

        // With retries off the failure stands, and the app sends the file again.
        Messaging.getInstance().setSupAutoResend(false);
        List<Intent> status = capture(STATUS);
        // The resend created a new transfer, so the latest transfer id is used rather than the one
        // read before.
        assertEquals(0, net.sciShareCbSetSendFailed(SciShare.lastTransferId, recordId, 500));
        assertEquals(7, record(recordId).getStatus());
        assertEquals(64, await(status).getStatus());
        status.clear();
        // Reloads the message before resending, so it carries the failed state just stored.
        fm.update();
        // The app's resend reuses the same record id, moves the row back to 0 and broadcasts 32.
        // Completion then brings 16 and 3.
        fm.reSend(app);
        assertEquals(recordId, SciShare.last("sendFile")[1]);
        assertEquals(0, record(recordId).getStatus());
        assertEquals(32, await(status).getStatus());
        status.clear();
        assertEquals(0, net.sciShareCbSetSendOk(SciShare.lastTransferId, recordId));
        assertEquals(16, await(status).getStatus());
        assertEquals(3, record(recordId).getStatus());
    }

    /** FILE-5: a file offered by a contact is auto-accepted and received. */
    @Test
    public void file5_receiveFile() throws Exception {
        // Auto-accept on the engine side makes the offer produce an accept request at once.
        SciIm.shareAutoAccept = true;
        long recordId = offerFile(55, "+8613800000105", "a.txt", "gm105");
        FileTransferEntry e = record(recordId);
        assertEquals(1, e.getType());
        assertEquals(1, e.getStatus());
        // Accept request layout: transfer id, record id, then a save path ending in the offered
        // name.
        Object[] accept = SciShare.last("accept");
        assertEquals(55L, accept[0]);
        assertEquals(recordId, accept[1]);
        assertTrue(((String) accept[2]).endsWith("a.txt"));

        List<Intent> incoming = capture(INCOMING);
        // The progress event comes before the completion; only the completion raises the incoming
        // broadcast.
        assertEquals(0, net.sciShareCbSetRecving(55, recordId, 5, 10));
        assertEquals(0, net.sciShareCbSetRecvOk(55, recordId));
        FileMessage fm = (FileMessage) await(incoming);
        assertEquals(3, record(recordId).getStatus());
        assertEquals("gm105", fm.getGlobalMsgId());
        // Fetched by its record, the file message keeps its stored date.
        assertEquals(MessageTable.getInstance().getMessageByMessageId(fm.getKeyId(), 1).getDateTime(),
                MessageTable.getInstance().getFileMessageByRecordId(recordId).getDateTime());
        assertTrue(MessageTable.queryMsgId("gm105") > 0);
        // The HTTP thumbnail of the file arrives: the record keeps its path once it is saved.
        assertEquals(1, net.sciShareCbSetHttpThumbOk(55, "a.txt", "gm105", null));
        assertFalse(String.valueOf(record(recordId).getCompressPath()).endsWith("a.jpeg"));
        // Once three icon bytes exist for the share, the thumbnail is saved and the row's
        // compressed path ends in a.jpeg.
        SciShare.icons.put(55L, new byte[] {1, 2, 3});
        assertEquals(0, net.sciShareCbSetHttpThumbOk(55, "a.txt", "gm105", null));
        assertTrue(record(recordId).getCompressPath().endsWith("a.jpeg"));
    }

    /** FILE-6: the app accepts an image it was offered with a preview (that waits for the app). */
    @Test
    public void file6_acceptFile() throws Exception {
        List<Intent> incoming = capture(INCOMING);
        // An icon present when the image is offered becomes the preview file, whose length (3) is
        // checked below.
        SciShare.icons.put(66L, new byte[] {1, 2, 3});
        assertEquals(0, net.sciShareCbSetRecvImage(66, "Bob", "sip:+8613800000106@ims.example", "+8613800000106",
                "b.jpg", 0, "gm106", "20240101T000000Z", "gt66", null, null, null, true, 0, null));
        long recordId = MessageTable.getInstance().getFileTransferEntryByTransferId(66).getRecordId();
        // Without auto-accept the row waits at 0 until the app accepts it.
        assertEquals(0, record(recordId).getStatus());
        FileMessage fm = (FileMessage) await(incoming);
        assertEquals(3, new File(fm.getPreviewfile()).length());
        int before = SciShare.requests.size();
        fm.accept();
        // With a preview the accepted image is fetched by download.
        assertEquals(recordId, awaitRequest("downloadFile", before)[1]);
        assertEquals(1, record(recordId).getStatus());
    }

    /** FILE-7: the app rejects a file it was offered. */
    @Test
    public void file7_rejectFile() throws Exception {
        List<Intent> incoming = capture(INCOMING);
        long recordId = offerFile(77, "+8613800000107", "c.txt", "gm107");
        FileMessage fm = (FileMessage) await(incoming);
        List<Intent> status = capture(STATUS);
        // Rejecting sends the transfer id to the engine, marks the row 5 and broadcasts the
        // message with status 64.
        fm.reject();
        assertEquals(77L, SciShare.last("reject")[0]);
        assertEquals(5, record(recordId).getStatus());
        assertEquals(64, await(status).getStatus());
    }

    /** FILE-8: the app cancels a file being sent. */
    @Test
    public void file8_cancelSend() throws Exception {
        FileMessage fm = MessageConversation.getConversationByNumber("+8613800000108")
                .sendFile(file("f8.txt", 10));
        long recordId = (Long) SciShare.last("sendFile")[1];
        long transferId = record(recordId).getTransferId();
        List<Intent> failed = capture("com.huawei.rcs.MESSAGE_FAILED_OPTION");
        // Cancelling sends the transfer id, marks the row 4 and raises a failed-option broadcast
        // naming the peer number. That broadcast arrives only after the looper runs.
        fm.cancel();
        assertEquals(transferId, SciShare.last("cancel")[0]);
        assertEquals(4, record(recordId).getStatus());
        idle();
        assertEquals("+8613800000108", failed.get(0).getStringExtra("com.huawei.rcs.MESSAGE_FAILED_PEERURI"));
    }

    /** FILE-9: a transfer session tells its listeners by session id. */
    @Test
    public void file9_observeSession() throws Exception {
        String path = file("f9.txt", 10);
        // Arguments after the path are passed as -1, null, 0, 0. The session id is the record id
        // of the new row.
        FileTransferSession session = Messaging.getInstance().transferFile("+8613800000109", path, -1, null, 0, 0);
        // If the message id happens to equal the session id, a draft adds a row and the file is
        // sent again. Otherwise the check of which id listeners receive could not tell the two ids
        // apart.
        if (record(session.getSessionId()).getMessageID() == session.getSessionId()) {
            // one more message row, so that the message id and the session id differ
            MessageConversation.getConversationByNumber("+8613800000109").saveDraft("draft");
            session = Messaging.getInstance().transferFile("+8613800000109", path, -1, null, 0, 0);
        }
        long sessionId = session.getSessionId();
        assertTrue(record(sessionId).getMessageID() != sessionId);
        // The session reports the 10 bytes written for f9.txt.
        assertEquals(10, session.getFileSize());
        assertEquals(session, Messaging.getInstance().getFileTransferSession(sessionId));
        final List<String> heard = new ArrayList<String>();
        // Only accepted, progress and completed are recorded; stop and failure must not happen
        // here, and the list checks the exact order.
        session.addListener(new FileTransferEventListener2.FileTransferEventListenerStub() {
            public void onTransferAccepted(long id) {
                heard.add("accepted " + id);
            }

            public void onTransferProgress(long id, long cur, long total) {
                heard.add("progress " + id + " " + cur);
            }

            public void onTransferCompleted(long id, String path) {
                heard.add("completed " + id);
            }

            public void onTransferStopped(long id) {
            }

            public void onTransferFailed(long id, int reason) {
            }

            public IBinder asBinder() {
                return this;
            }
        });
        // The events use the session id as record id, the same value the listener should receive.
        long transferId = record(sessionId).getTransferId();
        net.sciShareCbSetAccepted(transferId, sessionId, "gm109", record(sessionId).getGlobalTransId());
        net.sciShareCbSetSending(transferId, sessionId, 3, 10);
        net.sciShareCbSetSendOk(transferId, sessionId);
        // Callbacks may come from worker threads, so the loop waits up to about three seconds for
        // all three events.
        for (int i = 0; i < 150 && heard.size() < 3; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(Arrays.asList("accepted " + sessionId, "progress " + sessionId + " 3",
                "completed " + sessionId), heard);
        // After completion the session is no longer registered under its id.
        assertNull(Messaging.getInstance().getFileTransferSession(sessionId));
    }

    /** What the engine sends when an image is offered in a group (by position, as the project reads it). */
    private void offerGroupImage(long shareId, String gid, String chatUri) {
        // Positional group-image event. The sender URI fills both identity slots, the global
        // message id is "gm" plus the share id, the conversation id is "conv" plus the group id,
        // the contribution id is "cont" plus the share id, and the group name is "Team".
        assertEquals(0, SciShareCb.grpShareCallback.sciShareCbSetRecvGrpImage(shareId, "Carol",
                "sip:+8613800000111@ims.example", "sip:+8613800000111@ims.example", "g.jpg", 0, "gm" + shareId,
                "20240101T000000Z", "gt" + shareId, gid, chatUri, "Team", 0, "conv" + gid, "cont" + shareId, null,
                null));
    }

    /** FILE-10: a file to a group that waits for its session; sent once the group is created. */
    @Test
    public void file10_sendFileToGroup() throws Exception {
        // Offering an image first creates the group row, whose name transferGroupFile takes.
        offerGroupImage(1001, "gid110", "sip:grp110@conf.example");
        String group = MessageTable.getInstance().getChatGroupEntryGlobalGroupId("gid110").getName();
        int before = SciShare.requests.size();
        FileTransferSession session = Messaging.getInstance().transferGroupFile(group, file("f10.txt", 10), -1,
                null, 0);
        long recordId = session.getSessionId();
        FileTransferEntry e = record(recordId);
        // Chat type 2 marks group rows. The row stays at 0 while the group session is not up.
        assertEquals(2, e.getChatType());
        assertEquals(0, e.getStatus());
        // Only requests made after the count taken earlier are scanned; none may be a group send
        // yet.
        for (Object[] request : SciShare.requests.subList(before, SciShare.requests.size())) {
            assertFalse("sendGrpFile".equals(request[0]));
        }

        // The network: the group session is up; the waiting file goes out with its own ids.
        SciImCb.grpChatCallback.sciImCbGroupCreated(110, 1, "gid110", "sip:grp110@conf.example", "convgid110",
                "c110", null);
        Object[] sent = SciShare.last("sendGrpFile");
        assertEquals(recordId, sent[0]);
        assertEquals("gid110", sent[1]);
        assertEquals(e.getGlobalTransId(), sent[7]);
        assertEquals(e.getContributionId(), sent[12]);
        List<Intent> status = capture(STATUS);
        assertEquals(0, net.sciShareCbSetSendOk(SciShare.lastTransferId, recordId));
        assertEquals(16, await(status).getStatus());
        assertEquals(3, record(recordId).getStatus());
    }

    /** FILE-11: an image offered in an unknown group makes the group and is accepted. */
    @Test
    public void file11_receiveFileInGroup() throws Exception {
        // Group gid111 does not exist before this offer; the offer itself stores it along with its
        // chat URI.
        offerGroupImage(1101, "gid111", "sip:grp111@conf.example");
        ChatGroupEntry group = MessageTable.getInstance().getChatGroupEntryGlobalGroupId("gid111");
        assertNotNull(group);
        assertEquals("sip:grp111@conf.example", group.getChatUri());
        long recordId = MessageTable.getInstance().getFileTransferEntryByTransferId(1101).getRecordId();
        FileTransferEntry e = record(recordId);
        assertEquals(2, e.getChatType());
        assertEquals(1, e.getType());
        // The incoming row joins the new group's thread, with chat type 2 and type 1.
        assertEquals(group.getThreadId(), e.getThreadId());
        Object[] accept = SciShare.last("accept");
        assertEquals(1101L, accept[0]);
        assertEquals(recordId, accept[1]);

        List<Intent> incoming = capture(INCOMING);
        // Completion broadcasts an incoming message whose chat type is also 2.
        assertEquals(0, net.sciShareCbSetRecvOk(1101, recordId));
        Message m = await(incoming);
        assertEquals(2, m.getChatType());
        assertEquals(3, record(recordId).getStatus());
    }

    /** FILE-12: a file to a mass list goes out once, to all members, as the sender URI. */
    @Test
    public void file12_sendFileToMass() throws Exception {
        MassConversation mass = MassConversation.createMass(Arrays.asList("+8613800000121", "+8613800000122"));
        FileMessage fm = mass.sendFile(file("f12.txt", 12));
        assertNotNull(fm);
        // Mass sends use their own request. Index 0 is the sender URI, index 1 the record id and
        // index 2 the participant-list handle.
        Object[] sent = SciShare.last("sendFileForMass");
        long recordId = (Long) sent[1];
        // Chat type 3 marks mass rows.
        assertEquals(3, record(recordId).getChatType());
        List<String> to = new ArrayList<String>();
        // Participants are read from the lists SciPartp recorded as deleted under that handle.
        // Info slot 1 of each holds the number.
        for (SciPartp.Partp p : SciPartp.deleted.get((Long) sent[2])) {
            to.add(p.info[1]);
        }
        // The two members come in the given order, followed by the sender URI from index 0.
        assertEquals(Arrays.asList("+8613800000121", "+8613800000122", sent[0]), to);
        List<Intent> status = capture(STATUS);
        assertEquals(0, net.sciShareCbSetSendOk(SciShare.lastTransferId, recordId));
        assertEquals(16, await(status).getStatus());
    }

    /** FILE-13: a file request by file id; the peer accepts, the file goes, the app cancels it. */
    @Test
    public void file13_fileRequestByFileId() throws Exception {
        String path = file("f13.txt", 13);
        MessageConversation conv = MessageConversation.getConversationByNumber("+8613800000113");
        FileMessageExt ext;
        long recordId;
        // The request is repeated until its key id differs from the record id of the file that
        // goes, so the check at 442 compares two distinct ids. Each pass saves a draft to shift
        // the ids.
        do {
            ext = conv.sendFileMsgExt(path, null);
            assertEquals(FileMessageExt.FILE_TYPE_REQUEST, ext.getFileStatus());
            assertEquals(path, ext.getFilePath());
            // Index 6 of the IM request is 0 for a new request. The cancel later sends 3, and the
            // receiving side's accept sends 1.
            assertEquals(0, SciIm.last("imSendFileMsgExt")[6]);
            // The peer accepts the request.
            assertEquals(0, SciImCb.callback.sciImCbRecvFileMsg(null, "sip:+8613800000113@ims.example", "Bob",
                    false, "gm113", "20240101T000000Z", null, "f13.txt", ext.getFileId(), 13, 1));
            Object[] sent = SciShare.last("sendFileMXExt");
            assertEquals(path, sent[4]);
            recordId = (Long) sent[2];
            assertEquals(ext.getKeyId(), record(recordId).getMessageID());
            assertEquals(FileMessageExt.FILE_TYPE_ACCEPT, MessageTable.getInstance().queryFileStatusByFileId(
                    ext.getFileId()));
            conv.saveDraft("draft"); // one more message row, so that the two ids differ next time
        } while (ext.getKeyId() == recordId);

        assertEquals(0, ext.cancel());
        assertEquals(3, SciIm.last("imSendFileMsgExt")[6]);
        assertEquals(4, record(recordId).getStatus());
    }

    /** FILE-13, receiving side: a request comes in, the app accepts it, the file sent under its id is taken. */
    @Test
    public void file13_receiveRequestedFile() throws Exception {
        List<Intent> incoming = capture(INCOMING);
        // An incoming request carries file id fid131 and ends with 0 rather than the 1 used for an
        // acceptance.
        assertEquals(0, SciImCb.callback.sciImCbRecvFileMsg(null, "sip:+8613800000131@ims.example", "Dan", false,
                "a report", "/peer/r13.txt", null, "text/plain", "fid131", 13, 0));
        FileMessageExt request = (FileMessageExt) await(incoming);
        assertEquals("fid131", request.getFileId());
        assertEquals(0, request.accept());
        assertEquals(1, SciIm.last("imSendFileMsgExt")[6]);

        // Gives the files directory room for the file, so the later offer can be accepted.
        ShadowStatFs.registerStats(app.getFilesDir(), 100, 100, 100); // room for the file on the device
        // The offer carries the requested file id and is accepted without setting shareAutoAccept.
        assertEquals(0, net.sciShareCbSetRecvFile(null, 1310, "Dan", "sip:+8613800000131@ims.example",
                "+8613800000131", "r13.txt", 13, "gm131", "20240101T000000Z", "gt1310", 0, 1, null, 0, 0, null, null,
                null, true, "fid131", 0));
        Object[] accept = SciShare.last("accept");
        assertEquals(1310L, accept[0]);
        // The request's instance id becomes the accept path followed by " size:13".
        assertEquals(accept[2] + " size:13", MessageTable.queryInstaneId(request.getKeyId()));
    }

    /** FILE-14: with auto-accept off an offered image or video is announced at once; the store path is set. */
    @Test
    public void file14_configureFileTransfer() throws Exception {
        // Turning image auto-accept off makes the image offer raise an incoming broadcast and send
        // no request.
        assertEquals(0, MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_IS_AUTO_ACCEPT, 0, "0"));
        List<Intent> incoming = capture(INCOMING);
        int before = SciShare.requests.size();
        assertEquals(0, net.sciShareCbSetRecvImage(141, "Bob", "sip:+8613800000114@ims.example", "+8613800000114",
                "p.jpg", 0, "gm141", "20240101T000000Z", "gt141", null, null, null, true, 0, null));
        // Video auto-accept is a separate config and is turned off before the video offer.
        assertEquals(0, MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_VS_AUTO_ACCEPT, 0, "0"));
        assertEquals(0, net.sciShareCbSetRecvVideo(143, "Bob", "sip:+8613800000114@ims.example", "+8613800000114",
                "v.mp4", 0, 5, "gm143", "20240101T000000Z", "gt143", null, null, null, true, 0));
        idle();
        // Two broadcasts, one per offer, and an unchanged request count show that neither offer
        // was accepted.
        assertEquals(2, incoming.size());
        assertEquals(before, SciShare.requests.size());

        String dir = new File(app.getFilesDir(), "store").getPath();
        // With a store path set, an auto-accepted file is saved as that directory plus "/" plus
        // the offered name.
        assertEquals(0, MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_FILE_STORE_PATH, 0, dir));
        SciIm.shareAutoAccept = true;
        offerFile(142, "+8613800000114", "s.txt", "gm142");
        assertEquals(dir + "/s.txt", SciShare.last("accept")[2]);
    }

    /** FILE-15: the file utilities: video preview and length, vCard names and text. */
    @Test
    public void file15_fileUtilities() throws Exception {
        String video = file("v.mp4", 100);
        // Shadow metadata gives the dummy video a duration of 2500 ms.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        Object[] preview = FileTransferManager.getVideoImageAndDuration(app, video);
        // Index 1 holds the length, 2 for 2500 ms.
        assertEquals(2, preview[1]);
        // The name check ignores case and looks only at the final extension, so card.VCF passes
        // and a.vcf.txt does not.
        assertTrue(FileTransferManager.checkIsVcard("card.VCF"));
        assertFalse(FileTransferManager.checkIsVcard("a.vcf.txt"));
        VCardEntry v = new VCardEntry();
        v.firstName = "Ann";
        v.workTelList.add("+8613800000115");
        // toString and parse round-trip the first name and work number. Text that parse cannot
        // read gives null.
        VCardEntry back = VCardEntry.parse(v.toString());
        assertEquals("Ann", back.firstName);
        assertEquals("+8613800000115", back.getVcardNumber());
        assertNull(VCardEntry.parse("not json"));
    }

    /**
     * Rules under FILE-1 and FILE-5: a finished record keeps its status against late events, a file
     * offered again after it was received is refused, a file the network never answers fails when
     * the delivery time is up, and offline a file waits unsent at 0.
     */
    @Test
    public void fileRules_finishedRecordsAndOffline() throws Exception {
        SciIm.shareAutoAccept = true;
        long recordId = offerFile(151, "+8613800000151", "r.txt", "gm151");
        List<Intent> incoming = capture(INCOMING);
        assertEquals(0, net.sciShareCbSetRecvOk(151, recordId));
        await(incoming);
        assertEquals(3, record(recordId).getStatus());
        // Late accepted and cancelled events for a row already at 3 leave it at 3.
        net.sciShareCbSetAccepted(151, recordId, null, null);
        net.sciShareCbSetRecvCanceled(151, recordId, "gm151");
        assertEquals(3, record(recordId).getStatus());

        // The offer has a new share id but the global transfer id gt151 of the file already
        // received, so it is rejected and no row is stored under 152.
        assertEquals(0, net.sciShareCbSetRecvFile(null, 152, "Bob", "sip:+8613800000151@ims.example",
                "+8613800000151", "r.txt", 0, "gm152", "20240101T000000Z", "gt151", 0, 1, null, 0, 0, null, null,
                null, true, null, 0));
        assertEquals(152L, SciShare.last("reject")[0]);
        assertNull(MessageTable.getInstance().getFileTransferEntryByTransferId(152));

        MessageConversation conv = MessageConversation.getConversationByNumber("+8613800000152");
        conv.sendFile(file("q.txt", 5));
        long quiet = (Long) SciShare.last("sendFile")[1];
        List<Intent> status = capture(STATUS);
        // Three minutes of looper time with no engine answer mark the row 7 and broadcast status
        // 64.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(7, record(quiet).getStatus());
        assertEquals(64, await(status).getStatus());

        // With the server logged out, a new file sends no request and its row stays at 0.
        SciSys.serverLoginStatus = 0;
        int before = SciShare.requests.size();
        FileMessage fm = conv.sendFile(file("o.txt", 5));
        assertEquals(before, SciShare.requests.size());
        assertEquals(0, record(MessageTable.queryFileRecordIdByMsgId(Long.toString(fm.getKeyId()), 1)).getStatus());
    }
}
