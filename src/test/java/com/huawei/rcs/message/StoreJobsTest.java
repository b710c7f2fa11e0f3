/*
 * Exercises the messaging store end to end on a Robolectric application, with the own SMS store
 * chosen before init in start(). Incoming texts come in through SciImCb.callback via receive(),
 * and outgoing messages go out through MessagingApi and the conversation objects. The tests then
 * check state through the same API, through the provider URIs and through the engine requests that
 * SciIm records. The static seq counter and number() give each test its own peers and file names,
 * so rows left by one test don't match another. stop() resets SciSys.serverLoginStatus, which
 * several tests set to 1.
 */
package com.huawei.rcs.message;

import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static com.huawei.rcs.TestSupport.loginConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.huawei.rcs.TestSupport;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.message.provider.RcsProviderHelper;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciImCb;
import com.huawei.sci.SciSys;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Conversations, message stores, favourites and SMS (MSG-1 to MSG-14), from the program's start
 * on the own SMS store; the peers' messages come through the engine's chat callback.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * Incremented by number(), msg11 and file names; it only grows, so every value it gives within
     * a run differs.
     */
    private static int seq;
    private Application app;
    private ContentResolver cr;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // The store choice has to be set before init, because init opens whichever store is
        // configured.
        assertEquals(0, MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS_INIT, 0, "0"));
        assertEquals(0, MessagingApi.init(app));
        TestSupport.connectWifi();
    }

    @After
    public void stop() {
        // Tests that need a logged-in engine set this to 1; putting it back to 0 keeps later tests
        // from inheriting it.
        SciSys.serverLoginStatus = 0;
    }

    /** A number no other test uses. */
    private static String number() {
        // Appends the 4-digit seq to a prefix taken from the clock, so numbers from one run differ
        // in their last four digits while seq stays under 10000. For example, nanoTime % 10000 =
        // 512 and seq becoming 3 gives +861395120003.
        return "+86139" + (System.nanoTime() % 10000) + String.format("%04d", ++seq);
    }

    /** The network hands over a text from a peer (display name = its number) a second later; returns its global id. */
    private static String receive(String from, String text) {
        // Gives successive messages distinct, increasing times, so the newest-first order checked
        // in msg3 and msg7 is well defined.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        String gid = SciIm.imGenerateGlobalMsgId();
        // The sender number is passed twice, as number and as display name; 0 is the return the
        // callback gives on acceptance.
        assertEquals(0, SciImCb.callback.sciImCbRecvMsg(gid, "2024-01-01T10:00:00Z", from, from, text.getBytes(),
                null, null, null, null, true, 0));
        // Waits for queued work before returning, so callers can read the stored message right
        // away.
        idle();
        return gid;
    }

    /**
     * Returns the first conversation whose number matches, cast to MessageConversation, or null
     * when none matches. A match of another conversation type would throw ClassCastException.
     */
    private MessageConversation find(List<? extends Conversation> list, String number) {
        for (Conversation c : list) {
            if (number.equals(c.getNumber())) {
                return (MessageConversation) c;
            }
        }
        return null;
    }

    private int count(Uri uri) {
        // Counts every row the URI serves and closes the cursor even when getCount throws.
        Cursor c = cr.query(uri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** MSG-1: the conversation list with counts and last messages, the mixed list and the unread total. */
    @Test
    public void msg1_listConversationsAndCountUnread() {
        String a = number();
        String b = number();
        // Taken as a baseline, because the total also counts unread rows that other tests may have
        // left.
        int unreadBefore = MessagingApi.getTotalUnreadMessageCount(0);
        receive(a, "a first");
        receive(a, "a second");
        assertNotNull(MessagingApi.sendText(b, "to b"));
        assertTrue(MessagingApi.insertCustomConversation("service-" + a, "svc"));
        // Group and mass conversations are created and used with login status 1.
        SciSys.serverLoginStatus = 1;
        String group = GroupConversation.createGroupByNumList("list " + a, java.util.Arrays.asList(number(), number()));
        assertNotNull(GroupConversation.getConversationByGroupId(group).sendText("to the group"));
        assertNotNull(MassConversation.createMass(java.util.Arrays.asList(number(), number())).sendText("to many"));

        MessageConversation ca = find(MessagingApi.getConversationList(), a);
        assertEquals(2, ca.getMessageCount());
        // Both received messages stay unread because nothing has read the conversation.
        assertEquals(2, ca.getUnreadMessageCount());
        assertEquals("a second", ca.getLastMsg().getBody());
        MessageConversation cb = find(MessagingApi.getConversationList(), b);
        assertEquals(1, cb.getMessageCount());
        // b only has the message sent to it, which adds no unread count.
        assertEquals(0, cb.getUnreadMessageCount());
        assertTrue(cb.getLastMsg().isSender());

        List<Conversation> all = MessagingApi.getAllConversations();
        MessageConversation ma = find(all, a);
        assertEquals(2, ma.getUnreadMessageCount());
        assertEquals("a second", ma.getLastMsg().getBody());
        // b's sent message is later than a's receives, so b comes before a in the mixed list.
        assertTrue(all.indexOf(find(all, b)) < all.indexOf(ma));
        // Builds "ClassName:lastBody" strings so each conversation kind can be checked without
        // knowing its position. A conversation with no messages gives "null" as its body.
        List<String> kinds = new ArrayList<String>();
        for (Conversation c : all) {
            Message last = c.getLastMsg();
            kinds.add(c.getClass().getSimpleName() + ":" + (last == null ? null : last.getBody()));
        }
        assertTrue(kinds.contains("CustomConversation:null"));
        assertTrue(kinds.contains("GroupConversation:to the group"));
        assertTrue(kinds.contains("MassConversation:to many"));
        // Only a's two received messages add to the unread total; the sent, custom, group and mass
        // entries add nothing.
        assertEquals(unreadBefore + 2, MessagingApi.getTotalUnreadMessageCount(0));
        assertEquals(0, MessagingApi.getTotalUnreadMessageCount(1));
    }

    /** MSG-2: a number without messages opens with thread 0 and learns it from its first message. */
    @Test
    public void msg2_openConversationLearnsThread() {
        String a = number();
        MessageConversation c = MessageConversation.getConversationByNumber(a);
        // No thread exists yet for a number without messages, so the key id is 0.
        assertEquals(0, c.getKeyId());
        assertEquals(a, c.getNumber());
        receive(a, "first");
        // The same object c learns its thread from the first received message, without being
        // fetched again.
        assertTrue(c.getKeyId() > 0);
        assertEquals(c.getKeyId(), MessagingApi.getConversation(a).getKeyId());
        assertEquals("first", MessagingApi.getConversation(a).getLastMsg().getBody());
    }

    /** MSG-3: the newest page, the page before it by anchor, all messages, by number too. */
    @Test
    public void msg3_pageMessages() {
        String a = number();
        receive(a, "m1");
        receive(a, "m2");
        receive(a, "m3");
        MessageConversation c = MessagingApi.getConversation(a);
        // Returns the newest two messages, newest first: m3 and then m2.
        List<Message> page = c.getMessageList(2);
        assertEquals(2, page.size());
        assertEquals("m3", page.get(0).getBody());
        assertEquals("m2", page.get(1).getBody());
        // Using m2 as the anchor returns only the messages older than it, which is just m1 here.
        List<Message> older = c.getMessageList(page.get(1));
        assertEquals(1, older.size());
        assertEquals("m1", older.get(0).getBody());
        assertEquals(3, c.getAllMessageList().size());
        assertEquals(3, MessagingApi.getMessageList(a, 1).size());
        assertEquals(1, MessagingApi.getMessageList(a, 1, 2).size());
        // All three received texts are counted as unread under the "rcs.im" type.
        assertEquals(3, c.getCustomMessageUnReadCount("rcs.im"));
    }

    /** MSG-4: reading a conversation marks it read and sends one display notice a message. */
    @Test
    public void msg4_readSendsDisplayNotices() {
        String a = number();
        String g1 = receive(a, "r1");
        String g2 = receive(a, "r2");
        // read() is called while logged in; only the requests added after index "before" are
        // inspected.
        SciSys.serverLoginStatus = 1;
        MessageConversation c = MessagingApi.getConversation(a);
        int before = SciIm.requests.size();
        c.read();
        List<String> notified = new ArrayList<String>();
        // The sublist is copied so that requests added while looping don't disturb the iteration.
        for (Object[] r : new ArrayList<Object[]>(SciIm.requests.subList(before, SciIm.requests.size()))) {
            if ("imReadMsg".equals(r[0])) {
                assertEquals(a, r[1]);
                notified.add((String) r[2]);
            }
        }
        // Exactly one imReadMsg request for each received message, addressed to a.
        assertTrue(notified.contains(g1) && notified.contains(g2) && notified.size() == 2);
        assertEquals(0, c.getUnreadMessageCount());
        assertEquals(0, MessagingApi.getConversation(a).getUnreadMessageCount());
        // The network confirms the first notice: only the second stays owed.
        assertEquals(0, SciImCb.noticeCallback.sciImCbSendDisplayOk(g1));
        // Only display notices without a confirmation are listed for the thread, so g2 is left.
        List<MessageRecord> owed = MessageTable.getSendNoticeFailedFromSmsExtByThreadId(c.getKeyId());
        assertEquals(1, owed.size());
        assertEquals(g2, owed.get(0).getGlobalMsgId());
    }

    /** MSG-5: removing a conversation deletes its rows, extension and file rows in the background, and its pin. */
    @Test
    public void msg5_removeConversation() throws Exception {
        String a = number();
        receive(a, "d1");
        receive(a, "d2");
        MessageConversation c = MessagingApi.getConversation(a);
        // seq in the name keeps the file apart from files made by other tests.
        File f = new File(app.getFilesDir(), "del" + seq + ".txt");
        java.nio.file.Files.write(f.toPath(), "x".getBytes());
        assertNotNull(c.sendFile(f.getPath()));
        long thread = c.getKeyId();
        // Pins the conversation so that the check after removal can show the pin weight was
        // dropped as well.
        c.toggleTop();
        Uri ext = Uri.withAppendedPath(MessageProvider.baseContentUri, "msgext/thread/" + thread);
        Uri files = Uri.withAppendedPath(MessageProvider.baseContentUri, "filetransfer/thread/" + thread);
        // Three extension rows: the two received texts and the sent file. The file message also
        // has one transfer row.
        assertEquals(3, count(ext));
        assertEquals(1, count(files));
        c.remove();
        // Removal finishes in the background, so this polls up to 100 times at 20 ms, about 2 s,
        // for both counts to reach zero.
        for (int i = 0; i < 100 && count(ext) + count(files) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, count(ext));
        assertEquals(0, count(files));
        assertEquals(a, SciIm.last("imClearRecord")[0]);
        // With its rows gone, the number reverts to the thread-0 state of a conversation without
        // messages.
        assertEquals(0, MessagingApi.getConversation(a).getKeyId());
        assertNull(find(MessagingApi.getConversationList(), a));
        // -1 means the thread no longer has a pin weight.
        assertEquals(-1, ConversationWeightCache.getWeight(0, thread).intValue());
        // Nothing is left to remove, whether through the stale object or a fresh one.
        assertEquals(0, c.removeAllMessage() + MessagingApi.getConversation(a).removeAllMessage());
    }

    /** MSG-6: one draft per conversation, kept outside the message list. */
    @Test
    public void msg6_keepDraft() {
        String a = number();
        MessageConversation c = MessagingApi.getConversation(a);
        assertNull(c.getDraft());
        assertTrue(c.saveDraft("half"));
        // A second save replaces the first draft instead of adding another.
        assertTrue(c.saveDraft("half written"));
        assertEquals("half written", c.getDraft());
        assertEquals("half written", MessagingApi.getConversation(a).getDraft());
        assertEquals(0, MessagingApi.getConversation(a).getAllMessageList().size());
        assertTrue(MessagingApi.getConversation(a).removeDraft());
        assertNull(c.getDraft());
        assertTrue(c.saveDraft("again"));
        // Saving null clears the draft, the same as removeDraft.
        assertTrue(c.saveDraft(null));
        assertNull(c.getDraft());
    }

    /** MSG-7: a pinned conversation comes first until it is unpinned. */
    @Test
    public void msg7_pinConversation() {
        String a = number();
        String b = number();
        receive(a, "older");
        receive(b, "newer");
        MessageConversation ca = MessagingApi.getConversation(a);
        assertFalse(ca.isTop());
        ca.toggleTop();
        assertTrue(ca.isTop());
        // Pinned a is listed first although b received the newer message.
        assertEquals(a, MessagingApi.getAllConversations().get(0).getNumber());
        ca.toggleTop();
        assertFalse(ca.isTop());
        List<Conversation> all = MessagingApi.getAllConversations();
        // After unpinning, the order falls back to recency, so b comes before a.
        assertTrue(all.indexOf(find(all, b)) < all.indexOf(find(all, a)));
    }

    /** MSG-8: a sent message becomes a favourite with its chat's fields, is listed, read and deleted. */
    @Test
    public void msg8_favourites() throws Exception {
        String a = number();
        TextMessage sent = MessagingApi.sendText(a, "keep this");
        long thread = MessagingApi.getConversation(a).getKeyId();
        String convId = MessageTable.getInstance().getChatConversationIdByThreadId(thread);
        assertNotNull(convId);
        // The 1 comes back as the chat type and 4242 as the collect date, as the loop below
        // checks.
        long id = FavoriteMessageTable.addFavoriteMessage(cr, app, sent.getKeyId(), 1, 4242L);
        assertTrue(id > 0);
        ChatMessage listed = null;
        for (ChatMessage m : MessagingApi.getAllFavoriteMessageList()) {
            // Keeps the last listed favourite whose key id is the new favourite's id.
            listed = m.getKeyId() == id ? m : listed;
        }
        ChatMessage read = FavoriteMessageTable.getFavoriteMessage(app, id);
        // The listed favourite and the one read by id must carry the same copied chat fields.
        for (ChatMessage m : new ChatMessage[] {listed, read}) {
            assertEquals("keep this", m.getBody());
            assertEquals(convId, m.getChatConversationId());
            assertEquals(thread, m.getThreadId());
            assertEquals(4242L, m.getCollectDate());
            assertEquals(a, m.getPeer().getNumber());
            assertTrue(m.isSender());
            assertEquals(1, m.getChatType());
        }
        // A favourite copied from another (an IM backup) keeps the same fields.
        Uri copy = FavoriteMessageTable.insertFavoriteMessage(cr, app, new ContentValues(), read);
        ChatMessage again = FavoriteMessageTable.getFavoriteMessage(app, ContentUris.parseId(copy));
        assertEquals(convId, again.getChatConversationId());
        assertEquals(thread, again.getThreadId());
        assertEquals("keep this", again.getBody());
        // Each delete removes one row; the copy is deleted separately by its own id.
        assertEquals(1, MessagingApi.deleteFavoriteMessage(id));
        assertEquals(1, MessagingApi.deleteFavoriteMessage(ContentUris.parseId(copy)));
        assertNull(FavoriteMessageTable.getFavoriteMessage(app, id));
        // An id that matches no message gives 0 instead of a favourite id.
        assertEquals(0, FavoriteMessageTable.addFavoriteMessage(cr, app, 987654321L, 1, 1L));
        // A file message keeps its file's name and size.
        File f = new File(app.getFilesDir(), "fav" + seq + ".txt");
        java.nio.file.Files.write(f.toPath(), "12345".getBytes());
        FileMessage file = MessagingApi.getConversation(a).sendFile(f.getPath());
        ChatMessage kept = FavoriteMessageTable.getFavoriteMessage(app,
                FavoriteMessageTable.addFavoriteMessage(cr, app, file.getKeyId(), 1, 5L));
        // A file favourite reports type 4. Its size, 5, is the byte count of "12345" written to
        // the file.
        assertEquals(4, kept.getType());
        assertTrue(kept.getFileName().endsWith(f.getName()));
        assertEquals(5, kept.getFileSize());
        assertNotNull(kept.getFileTransId());
    }

    /** MSG-9: a voice clip is recorded to receivedPtt, one at a time, and can be dropped. */
    @Test
    public void msg9_recordVoiceClip() throws Exception {
        MessageConversation c = MessagingApi.getConversation(number());
        String path = c.startRecordVoice();
        assertNotNull(path);
        assertTrue(path.contains("/receivedPtt/") && path.endsWith(".amr"));
        // While a clip is recording, a second start returns null.
        assertNull(c.startRecordVoice());
        assertEquals(0, c.getVoiceRecordVolume());
        c.stopRecordVoice();
        assertEquals(0, c.getVoiceRecordVolume());
        String second = c.startRecordVoice();
        assertNotNull(second);
        // Makes sure a file exists at the returned path, whether or not the recorder created it,
        // so the cancel below has something to delete.
        assertTrue(new File(second).createNewFile() || new File(second).exists());
        // Cancelling deletes the clip file at the given path.
        c.cancelRecordVoice(second);
        assertFalse(new File(second).exists());
    }

    /** MSG-10: the stores read through MessageProvider and JoynMessageProvider URIs. */
    @Test
    public void msg10_readStoresByUri() throws Exception {
        String a = number();
        receive(a, "by uri");
        MessageConversation c = MessagingApi.getConversation(a);
        long thread = c.getKeyId();
        long msgId = c.getLastMsg().getKeyId();
        File f = new File(app.getFilesDir(), "doc" + seq + ".txt");
        java.nio.file.Files.write(f.toPath(), "file body".getBytes());
        FileMessage file = c.sendFile(f.getPath());
        assertNotNull(file);
        Uri base = MessageProvider.baseContentUri;
        // Each URI addresses one row: a's received message, a's thread and the sent file message.
        assertEquals(1, count(Uri.withAppendedPath(base, "msgext/message/" + msgId)));
        assertEquals(1, count(Uri.withAppendedPath(base, "single_chat/thread/" + thread)));
        assertEquals(1, count(Uri.withAppendedPath(base, "filetransfer/message/" + file.getKeyId())));
        assertEquals("vnd.android.cursor.dir/com.huawei.rcs.messaging",
                cr.getType(Uri.withAppendedPath(base, "Favorite_message")));

        Uri joyn = Uri.parse("content://org.gsma.joyn.chat");
        Cursor chat = cr.query(Uri.withAppendedPath(joyn, "chat/" + msgId), null, null, null, null);
        assertTrue(chat.moveToFirst());
        assertEquals("by uri", chat.getString(chat.getColumnIndex("body")));
        chat.close();
        // Two rows: the received text and the sent file, both in a's thread and under a's number.
        assertEquals(2, count(Uri.withAppendedPath(joyn, "conversation_message/" + thread)));
        assertEquals(2, count(Uri.withAppendedPath(joyn, "contact_message/" + a)));
        Cursor t = cr.query(Uri.withAppendedPath(joyn, "thread/" + thread), null, null, null, null);
        assertTrue(t.moveToFirst());
        assertEquals(a, t.getString(t.getColumnIndex("chat_uri")));
        t.close();
        Cursor fm = cr.query(Uri.withAppendedPath(joyn, "file_message_id/" + file.getKeyId()), null, null, null,
                null);
        assertTrue(fm.moveToFirst());
        // The file row's own _id is a different key from the file message id, and it addresses the
        // file/ URI.
        long record = fm.getLong(fm.getColumnIndex("_id"));
        assertTrue(fm.getString(fm.getColumnIndex("file_name")).endsWith(f.getName()));
        fm.close();
        assertEquals(1, count(Uri.withAppendedPath(joyn, "file/" + record)));
        assertEquals("vnd.android.cursor.item/com.huawei.rcs.messaging",
                cr.getType(Uri.withAppendedPath(joyn, "file/" + record)));
        // The provider is read-only for other apps.
        assertNull(cr.insert(Uri.withAppendedPath(joyn, "chat"), new ContentValues()));
    }

    /** MSG-11: login switches to the user's database; an IM backup is restored and new messages store. */
    @Test
    public void msg11_perUserDatabaseAndRestore() {
        // A user number unique to this test run, built from the next seq value.
        String user = "1380000" + String.format("%04d", ++seq);
        loginConnected(user);
        assertEquals(user, AccountPrefs.getAccount());
        // The database name is the account plus "im.db"; for example seq 7 gives 13800000007im.db.
        assertEquals(user + "im.db", RcsProviderHelper.getInstance(app, "hw_rcs.db").getDatabaseName());

        // The IM backup copies a message the way FileTransferManager does, then the app restores.
        String a = number();
        // Builds a backup message in thread 77 with global id "BK-" + seq, then writes it and its
        // extension row to the temp tables. It is kept under the row id that the temp insert
        // returned.
        MessageRecord r = MessageTable.fillMessageEntry(0L, 77L, a, 1000L, 1, 1, "from backup", "BK-" + seq, null,
                false, "rcs.im", null, null, false, 0);
        long id = MessageTable.addTempSingleIM(r);
        r.setId(id);
        MessageTable.addTempSingleMsgExt(r);
        MessageTable.addTempSingleChat(MessageTable.fillSingleChatEntryValues(77L, "conv-bk", a, 1000L, null, 0));
        // Restoring moves the temp rows into the live tables, so the message and its conversation
        // id are found by their ids afterwards.
        MessageProvider.setupDatabase(cr);
        assertEquals(id, MessageTable.queryMsgId("BK-" + seq));
        List<Message> restored = MessagingApi.getMessageList(a, 1);
        assertEquals(1, restored.size());
        assertEquals("from backup", restored.get(0).getBody());
        assertEquals("conv-bk", MessageTable.getInstance().getChatConversationIdByThreadId(77L));

        // After the restore, new messages keep their extension rows.
        String g = receive(a, "after restore");
        assertTrue(MessageTable.queryMsgId(g) > 0);
        assertNotNull(MessagingApi.sendText(number(), "sent after restore"));
        // The temp extension table is empty once messages flow after the restore.
        assertEquals(0, count(Uri.withAppendedPath(MessageProvider.baseContentUri, "msgext_temp")));
    }

    /** MSG-11: a version 74 database with favourites but no temp tables upgrades, keeps them and can restore. */
    @Test
    public void msg11_upgradeFromVersion74() {
        // Clears the cached helper so getInstance opens the new file name rather than the one from
        // earlier tests.
        RcsProviderHelper.resetInstance();
        RcsProviderHelper helper = RcsProviderHelper.getInstance(app, "v74-" + (++seq) + ".db");
        // Writes the file directly: the current schema is made by onCreate and then trimmed back
        // to a version 74 shape, with no is_hidden columns and no temp tables.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(helper.getDatabaseName()), null);
        helper.onCreate(old);
        old.execSQL("ALTER TABLE msg_ext DROP COLUMN is_hidden");
        old.execSQL("ALTER TABLE rcs_group_message DROP COLUMN is_hidden");
        for (String t : new String[] {"sms", "msg_ext", "rcs_groups", "rcs_group_members", "rcs_group_message",
                "file_share", "single_chat_conversation", "Favorite_message"}) {
            old.execSQL("DROP TABLE " + t + "_temp");
        }
        old.execSQL("INSERT INTO Favorite_message (body) VALUES ('kept')");
        old.setVersion(74);
        old.close();
        try {
            // Opening for writing finds stored version 74 and runs the helper's upgrade, which
            // must keep the favourite row.
            SQLiteDatabase db = helper.getWritableDatabase();
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "Favorite_message"));
            RcsProviderHelper.restoreFromTempTables(db, cr);
            // The temp favourite table exists after the upgrade and is left empty by the restore.
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "Favorite_message_temp"));
        } finally {
            // Closes and forgets this helper so later tests don't keep using the version 74 file.
            helper.close();
            RcsProviderHelper.resetInstance();
        }
    }

    /** MSG-12: the app moves the SMS store to the platform's and back; writes follow the choice. */
    @Test
    public void msg12_chooseSmsStore() {
        Robolectric.setupContentProvider(PlatformSms.class, "sms");
        String a = number();
        receive(a, "own store");
        // Captured before the switch so the broadcast from insertCustomMsg is collected.
        List<Intent> custom = capture("com.huawei.rcs.message.EVENT_INSERT_CUSTOM_MESSAGE");
        try {
            // The init choice is set as well, before the store itself is switched.
            MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS_INIT, 0, "1");
            assertEquals(0, MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS, 0, "1"));
            assertEquals("true", MessagingApi.getConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS, 0));
            assertEquals(Uri.parse("content://sms"), MessageConversation.getMessageContentUri());
            MessagingApi.insertCustomMsg(app, a, "10086", "platform row", true, 5000L);
            idle();
            Message m = (Message) custom.get(0).getSerializableExtra(MessagingApi.PARAM_MESSAGE);
            assertEquals("platform row", m.getBody());
            // The custom message lands in the platform table as a type 1 row for a.
            assertEquals(1, PlatformSms.db.query("sms", null, "address = ? AND type = 1", new String[] {a}, null,
                    null, null).getCount());
            // Other apps read the extension rows of a's messages (of both stores) by number.
            assertEquals(2, count(Uri.parse("content://org.gsma.joyn.chat/contact_message/" + a)));
        } finally {
            // Runs even when an assertion fails, so later tests start with the own store again.
            MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS, 0, "0");
            MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS_INIT, 0, "0");
        }
        assertEquals("false", MessagingApi.getConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS, 0));
        assertEquals(MessageProvider.baseContentUri, MessageConversation.getMessageContentUri());
        MessagingApi.insertCustomMsg(app, a, "10086", "own row", true, 6000L);
        // The own store holds the text received before the switch and "own row"; the platform row
        // is not in it.
        assertEquals(2, MessagingApi.getMessageList(a, 1).size());
        assertEquals("own row", MessagingApi.getMessageList(a, 1).get(1).getBody());
    }

    /** MSG-13: a plain SMS goes out in parts through SmsManager and lands in the sent box. */
    @Test
    public void msg13_sendPlainSms() {
        ISms sms = (ISms) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ISms.class},
                (o, m, args) -> "asBinder".equals(m.getName()) ? new Binder()
                        : m.getReturnType() == boolean.class ? (Object) false
                        : m.getReturnType() == int.class ? (Object) 0 : null);
        ShadowServiceManager.addBinderService("isms", ISms.class, sms); // a device with SMS
        String a = number();
        StringBuilder body = new StringBuilder();
        // 30 × 10 characters gives a 300-character body, more than one SMS part holds, so it has
        // to be sent as a multipart message.
        for (int i = 0; i < 30; i++) {
            body.append("plain sms ");
        }
        TextMessage m = MessagingApi.getConversation(a).sendSMS(body.toString());
        ShadowSmsManager.TextMultipartParams p = shadowOf(SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams();
        assertEquals(a, p.getDestinationAddress());
        assertTrue(p.getParts().size() > 1);
        // One sent-status PendingIntent for each part.
        assertEquals(p.getParts().size(), p.getSentIntents().size());
        for (PendingIntent pi : p.getSentIntents()) {
            assertEquals("SENT.SMS.STATUS", shadowOf(pi).getSavedIntent().getAction());
            assertTrue(shadowOf(pi).isImmutable());
        }
        assertEquals(body.toString(), m.getBody());
        assertTrue(m.isSender());
        // The sent SMS is stored, and it is the first entry of a's list.
        assertEquals(m.getKeyId(), MessagingApi.getMessageList(a, 1).get(0).getKeyId());
    }

    /** MSG-14: SMS over the SMS-CT channel: send, status, incoming message and receipt. */
    @Test
    public void msg14_smsOverSmsCt() {
        // The limit reported by getMaxMsgLen is read from the SMS-CT engine value.
        SciIm.smsCtMaxMsgLen = 140;
        assertEquals(140, MessagingApi.getMaxMsgLen());
        IpMessage out = new IpMessage(new PeerInfo("+8613900009999"), "me", "ct text", 7, IpMessage.DATA_CODING_ASCII);
        out.setSmsMsg("ct text");
        assertEquals(0, MessagingApi.sendIPMessage("+8613900009999", "10086", out));
        // The recorded request holds the peer as its first item and the send structure as its
        // third.
        Object[] req = SciIm.last("smsCtSendMsg");
        assertEquals("+8613900009999", req[0]);
        assertEquals("ct text", ((SciIm.SmsCtSendMsg) req[2]).smsMsg);

        // Receivers are captured before the callbacks fire, so the broadcasts they cause are kept.
        List<Intent> status = capture(IpMessage.EVENT_IPMESSAGE_STATUS_CHANGED);
        List<Intent> incoming = capture(IpMessage.EVENT_IPMESSAGE_INCOMING);
        assertEquals(0, SciImCb.smsCtCallback.sciImSmsCtCbMsgStatus("ct-1", 3));
        SciImCb.SmsCtRecvMsg in = new SciImCb.SmsCtRecvMsg();
        in.pcSmsMsg = "ct hello";
        // 8 is the length of "ct hello".
        in.iMsgLen = 8;
        in.pcDataCoding = IpMessage.DATA_CODING_ASCII;
        assertEquals(0, SciImCb.smsCtCallback.sciImSmsCtCbRecvMsg("ct-2", "Bob", "sip:+8613900009998@x",
                "+8613900009998", in));
        idle();
        assertEquals("ct-1", status.get(0).getStringExtra(IpMessage.MESSAGE_KEY_GLOBAL_MSG_ID));
        // -1 as the default makes a missing status extra fail the check instead of reading 0.
        assertEquals(3, status.get(0).getIntExtra(IpMessage.MESSAGE_KEY_MSG_STATUS_CODE, -1));
        IpMessage got = (IpMessage) incoming.get(0).getSerializableExtra("message");
        assertEquals("ct hello", got.getSmsMsg());
        assertEquals("+8613900009998", got.getPeer().getNumber());
        SciImCb.SmsCtReceipt receipt = new SciImCb.SmsCtReceipt();
        receipt.pcMsgId = "ct-1";
        assertEquals(0, SciImCb.smsCtCallback.sciImSmsCtCbRecvReceipt(receipt));
    }

    /** The platform SMS store of a device, over SQLite: sms, sms/#, and inbox/sent/draft/outbox inserts. */
    public static class PlatformSms extends ContentProvider {
        /**
         * Static so that msg12 can query the table directly after the provider is created.
         */
        static SQLiteDatabase db;
        /**
         * A box name's index is its type value: inbox 1, sent 2, draft 3, outbox 4.
         */
        private static final String[] BOXES = {"", "inbox", "sent", "draft", "outbox"};

        @Override
        public boolean onCreate() {
            // A new in-memory database each time the provider is created, so every run starts with
            // an empty table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                    + " date INTEGER, protocol TEXT, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0, status INTEGER"
                    + " DEFAULT -1, reply_path_present TEXT, subject TEXT, body TEXT, service_center TEXT, locked"
                    + " INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
            return true;
        }

        private static String where(Uri uri, String selection) {
            List<String> path = uri.getPathSegments();
            return path.isEmpty() ? selection : "_id = " + Long.parseLong(path.get(0))
                    + (selection == null ? "" : " AND (" + selection + ")");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            int type = java.util.Arrays.asList(BOXES).indexOf(uri.getLastPathSegment());
            if (type > 0) {
                values.put("type", type);
            }
            return ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("sms", values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("sms", where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
