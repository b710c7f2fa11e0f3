/*
 * Drives one-to-one, mass and group chat under Robolectric, starting from MessagingApi.init.
 * App-side calls are checked through the requests recorded in SciIm, SciShare and SciPartp, and
 * the network is played by calling the SciImCb and SciShareCb callbacks directly. Results are read
 * from MessageTable, GroupMessageTable and ChatMemberTable rows and from broadcasts gathered with
 * capture. Capture must start before the event, and the broadcasts are read after idle() or
 * awaitBroadcasts. Every test starts on Wi-Fi with SciSys.serverLoginStatus at 1, which the
 * after-method sets back to 0. Helpers create confirmed groups with distinct session numbers,
 * build participant lists, count recorded requests and list a thread's group rows.
 */
package com.huawei.rcs.message;

import static com.huawei.rcs.TestSupport.buffer;
import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.huawei.rcs.TestSupport;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.sci.CsfNty;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciImCb;
import com.huawei.sci.SciLogin;
import com.huawei.sci.SciPartp;
import com.huawei.sci.SciShare;
import com.huawei.sci.SciShareCb;
import com.huawei.sci.SciSys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One-to-one chat jobs CHAT-2 to CHAT-24 from the program's start, the network played through the engine callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private static final String STATUS = "com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED";
    private static final String INCOMING = "com.huawei.rcs.message.EVENT_MESSAGE_INCOMING";
    /**
     * The same timestamp is given to every received message and file offer.
     */
    private static final String DATE = "2024-05-01T10:00:00Z";
    /**
     * A text body in the JSON shape that the text send paths turn into a location; its longitude
     * 116.4 is checked in the resulting request.
     */
    private static final String LOCATION_TEXT = "{\"body\":\"Home\",\"longitude\":\"116.4\",\"latitude\":\"39.9\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS_INIT, 0, "0");
        // init must succeed, because every test relies on the module it sets up.
        assertEquals(0, MessagingApi.init(app));
        TestSupport.connectWifi();
        // With the login up, sends go straight to the engine; chat2_offlineSentOnLogin sets this
        // to 0 to test the waiting path.
        SciSys.serverLoginStatus = 1;
    }

    @After
    public void logout() {
        // A static field, so it would otherwise carry over to the next test.
        SciSys.serverLoginStatus = 0;
    }

    /** CHAT-2: a text to one contact is stored as sending, handed to the engine, then marked sent. */
    @Test
    public void chat2_sendText() {
        List<Intent> status = capture(STATUS);
        TextMessage m = MessagingApi.sendText("+8613800000021", "hello");
        assertNotNull(m);
        // 32 is the stored state while sending; the engine's success moves the message to 16, as
        // checked below.
        assertEquals(32, m.getStatus());
        // SciIm.last gives the arguments without the request name: key id, number, text, the
        // global id at index 3 and the mode at index 4, which is 0 for a plain text.
        Object[] req = SciIm.last("imSendMsgG");
        assertEquals(m.getKeyId(), req[0]);
        assertEquals("+8613800000021", req[1]);
        assertEquals("hello", req[2]);
        assertEquals(0, req[4]);

        // Status 0 reports success; the global id and the two values at indices 5 and 6 are echoed
        // back from the request.
        SciImCb.callback.sciImCbMsgStatus(m.getKeyId(), 0, (String) req[3], (String) req[5], (String) req[6]);
        idle();
        assertEquals(16, MessageTable.getInstance().getMessageByMessageId(m.getKeyId(), 1).getStatus());
        // The last status broadcast is checked, because earlier ones may carry the sending state.
        assertEquals(16, ((Message) status.get(status.size() - 1).getSerializableExtra("message")).getStatus());
    }

    /** CHAT-2: page mode, the text send modes and IP-SMS each reach the engine in their own mode and stored type. */
    @Test
    public void chat2_sendModes() {
        MessageConversation conv = MessagingApi.getConversation("+8613800000022");
        // A page-mode text goes out with mode 1 at index 4.
        assertEquals(1, send(() -> conv.sendTextExt("page", null), "imSendMsgG")[4]);
        // Each row holds the textSendMode extra, the expected engine mode at index 4 and the
        // expected stored type; for example, mode 2 goes out as 6 and is stored as type 19.
        int[][] modes = {{2, 6, 19}, {3, 5, 20}, {1, 0, 18}};
        for (int[] mode : modes) {
            Intent extras = new Intent().putExtra("textSendMode", mode[0]);
            TextMessage m = conv.sendText("mode" + mode[0], extras);
            assertEquals(mode[1], SciIm.last("imSendMsgG")[4]);
            assertEquals(mode[2], m.getType());
        }
        // isIpMessage switches the send to imSendMsgSMS, with 2 at index 4 and stored type 17.
        TextMessage ip = conv.sendText("ip", new Intent().putExtra("isIpMessage", true));
        assertArrayEquals(new Object[] {ip.getKeyId(), "+8613800000022", "ip"}, Arrays.copyOf(SciIm.last("imSendMsgSMS"), 3));
        assertEquals(2, SciIm.last("imSendMsgSMS")[4]);
        assertEquals(17, ip.getType());
    }

    /** A text written while logged out waits, and goes out with its global id once the login comes up. */
    @Test
    public void chat2_offlineSentOnLogin() {
        // A first login comes before the drop, so the text is written to the logged-in user's
        // store.
        loggedIn();
        SciSys.serverLoginStatus = 0;
        TextMessage m = MessagingApi.sendText("+8613800000023", "when online");
        assertEquals(32, m.getStatus());
        // The text is stored as sending, but the latest imSendMsgG is for some other message.
        assertNotEquals(m.getKeyId(), SciIm.last("imSendMsgG")[0]);
        // Bringing the login back up must send the waiting text.
        loggedIn();
        boolean sent = false;
        // Scans every recorded request, since other sends may come after the queued one.
        // SciIm.requests entries hold the request name at index 0, so here the key id is at 1 and
        // the global id at 4.
        for (Object[] r : SciIm.requests) {
            sent |= "imSendMsgG".equals(r[0]) && r[1].equals(m.getKeyId()) && r[4].equals(m.getGlobalMsgId());
        }
        assertTrue(sent);
    }

    /** CHAT-3: a location to one contact goes out as a map link, latitude first, and is stored as a location. */
    @Test
    public void chat3_sendLocation() {
        LocationMessage m = MessagingApi.sendLocation("+8613800000031", 116.4, 39.9);
        assertNotNull(m);
        Object[] req = SciIm.last("imSendLocPosG");
        assertEquals(m.getKeyId(), req[0]);
        // The link puts latitude first: sendLocation with 116.4 then 39.9 gives q=39.9,116.4.
        assertEquals("http://maps.google.com/?q=39.9,116.4", req[2]);
        SciImCb.callback.sciImCbMsgStatus(m.getKeyId(), 0, (String) req[3], null, null);
        // Checked without idle(), so the status callback updates the row before it returns.
        assertEquals(16, MessageTable.getInstance().getMessageByMessageId(m.getKeyId(), 1).getStatus());

        // A text that holds a location goes out as a location, and the send's outcome is returned.
        assertTrue(SciMessageManager.getInstance().sendTextMessage(31, "+8613800000031", LOCATION_TEXT, "g31", 0, 0, 0, 0,
                null, null, null, null, 0));
        // imSendRcsLoc carries the JSON's longitude at index 4.
        assertEquals("116.4", SciIm.last("imSendRcsLoc")[4]);
    }

    /** CHAT-4: a mass text goes to every member in one engine list (sender URI last) and is marked sent. */
    @Test
    public void chat4_sendMassText() {
        MassConversation mass = MassConversation.createMass(Arrays.asList("+8613800000041", "+8613800000042"));
        TextMessage m = mass.sendText("to all");
        assertNotNull(m);
        Object[] req = SciIm.last("imSendMassMsg");
        assertEquals(m.getKeyId(), req[0]);
        // A mass text goes out with 9 at index 4.
        assertEquals(9, req[4]);
        // The list handle at index 5 is found in SciPartp.deleted, so the send had deleted it by
        // then; it held three entries for two members.
        assertEquals(3, SciPartp.deleted.get((Long) req[5]).size());
        SciImCb.callback.sciImCbMassMsgStatus(m.getKeyId(), 0, (String) req[3]);
        // Mass message rows use their own status scale: 1 after the engine's success, then 2 once
        // a member's delivery notice arrives.
        assertEquals(1, GroupMessageTable.getGroupMessageByMsgId(app, m.getKeyId()).getStatus());
        // Capture starts only here, so status.get(0) is the broadcast caused by the delivery
        // notice.
        List<Intent> status = capture(STATUS);
        SciImCb.noticeCallback.sciImCbDeliverOk("sip:+8613800000042@x", (String) req[3]);
        idle();
        assertEquals(2, GroupMessageTable.getGroupMessageByMsgId(app, m.getKeyId()).getStatus());
        // The broadcast names the member who confirmed delivery, with the number taken out of the
        // SIP URI.
        assertEquals("+8613800000042", ((Message) status.get(0).getSerializableExtra("message")).getPeer().getNumber());
    }

    /** CHAT-5: a new group is stored with its members, created at the engine, and ready once the network confirms. */
    @Test
    public void chat5_createGroup() {
        List<Intent> created = capture("com.huawei.rcs.message.EVENT_GROUP_CREATE");
        String name = createGroup(501, "+8613800000051", "+8613800000052");
        ChatGroupEntry e = MessageTable.getInstance().getChatGroupEntryByGroupName(name);
        assertEquals(501, e.getScGroupId());
        // Status 1 follows the confirmation that createGroup plays, and both numbers are stored as
        // members.
        assertEquals(1, e.getStatus());
        assertEquals(2, MessageTable.getInstance().getGroupMemberListByThreadId(e.getThreadId(), 0).size());
        idle();
        // group_id carries the local group name, not the global id.
        assertEquals(name, created.get(created.size() - 1).getStringExtra("group_id"));
        assertTrue(created.get(created.size() - 1).getBooleanExtra("status", false));
    }

    /** CHAT-6: an invitation is broadcast; accepting stores the group with inviter and subject, rejecting nothing. */
    @Test
    public void chat6_groupInviteAcceptOrReject() {
        List<Intent> invites = capture(MessagingApi.EVENT_GROUP_INVITE);
        List<Intent> created = capture("com.huawei.rcs.message.EVENT_GROUP_CREATE");
        long lst = partpList("sip:+8613800000061@x", "sip:+8613800000062@x");
        SciImCb.grpChatCallback.sciImCbGroupInvite(601, lst, "G601", "Trip", "sip:+8613800000061@x", "c601", "sip:g601@x");
        idle();
        // The invitation travels in the extra spelt "conversion".
        GroupConversation invite = (GroupConversation) invites.get(invites.size() - 1).getSerializableExtra("conversion");
        assertEquals("G601", invite.getGlobalGroupId());

        MessagingApi.groupInviteAccept("G601");
        // Accept sends the session as a long, the same list handle, the global id and the
        // conversation id.
        assertArrayEquals(new Object[] {601L, lst, "G601", "c601"}, SciIm.last("groupInviteAccept"));
        ChatGroupEntry e = MessageTable.getInstance().getChatGroupEntryGlobalGroupId("G601");
        // Accepting stores the group and its invited member before the network confirms anything.
        assertTrue(MessageTable.getInstance().getGroupMemberHashByThreadId(e.getThreadId()).containsKey("+8613800000062"));
        // The joined confirmation brings session 602, which replaces 601 in the row. Both the
        // subject and the server subject take the invitation's "Trip".
        SciImCb.grpChatCallback.sciImCbGroupInvited(602, "Ann", "G601", "sip:g601@x", "c601", "k601", null);
        idle();
        ChatGroupEntry joined = MessageTable.getInstance().getChatGroupEntryGlobalGroupId("G601");
        assertEquals(602, joined.getScGroupId());
        assertArrayEquals(new String[] {"Trip", "Trip"}, new String[] {joined.getSubject(), joined.getServerSubject()});
        assertEquals(e.getName(), created.get(created.size() - 1).getStringExtra("group_id"));

        long none = partpList();
        SciImCb.grpChatCallback.sciImCbGroupInvite(603, none, "G603", "No", "sip:+8613800000063@x", "c603", null);
        MessagingApi.groupInviteReject("G603");
        // Reject sends 0L between the global id and the conversation id, and stores no group.
        assertArrayEquals(new Object[] {603L, none, "G603", 0L, "c603"}, SciIm.last("groupInviteReject"));
        assertNull(MessageTable.getInstance().getChatGroupEntryGlobalGroupId("G603"));
    }

    /** A cancelled invitation can no longer be accepted: accepting it reports it cancelled. */
    @Test
    public void chat6_cancelledInviteIsGone() {
        List<Intent> cancelled = capture("com.huawei.rcs.message.EVENT_GROUP_CANCELED");
        SciImCb.grpChatCallback.sciImCbGroupInvite(611, partpList(), "G611", "Gone", "sip:+8613800000611@x", "c611", null);
        SciImCb.grpChatCallback.sciImCbGroupCanceled(0, 611, "G611");
        int accepts = count("groupInviteAccept");
        MessagingApi.groupInviteAccept("G611");
        idle();
        // The cancel turns the later accept into a refusal, so no groupInviteAccept is recorded.
        assertEquals(accepts, count("groupInviteAccept"));
        assertNull(MessageTable.getInstance().getChatGroupEntryGlobalGroupId("G611"));
        // Two cancelled broadcasts are expected: one for the cancel itself and one for the refused
        // accept.
        assertEquals(2, cancelled.size());
    }

    /** Re-invited to a known group, the members the server lacks are added again to the new session. */
    @Test
    public void chat6_reinviteAddsMissingMembersToNewSession() {
        String name = createGroup(621, "+8613800000621", "+8613800000622");
        String gid = MessageTable.getInstance().getChatGroupEntryByGroupName(name).getGlobalGroupId();
        // The server's list holds only 621, while 622 is known only locally.
        SciImCb.grpChatCallback.sciImCbGroupInvite(623, partpList("sip:+8613800000621@x"), gid, "Back",
                "sip:+8613800000621@x", "c621", null);
        MessagingApi.groupInviteAccept(gid);
        SciImCb.grpChatCallback.sciImCbGroupInvited(624, "Ann", gid, "sip:conf621@x", "c621", "k621", null);
        // After the joined confirmation, the missing 622 is added on the new session 624. Its list
        // was already deleted, so it is read from SciPartp.deleted, where info[1] holds the
        // number.
        Object[] add = SciIm.last("imAddMemberX");
        assertEquals(624L, add[0]);
        assertEquals("+8613800000622", SciPartp.deleted.get((Long) add[1]).get(0).info[1]);
    }

    /** CHAT-7: a group text and location go to the engine with the group's session, and are marked sent. */
    @Test
    public void chat7_sendGroupTextAndLocation() {
        List<Intent> status = capture(STATUS);
        GroupConversation g = GroupConversation.getConversationByGroupId(createGroup(701, "+8613800000071"));
        TextMessage m = g.sendText("hi all");
        Object[] req = SciIm.last("imSendGrpMsgG");
        // Index 2 is compared with itself because it is an id the send generates; everything else
        // must match, with the session 701 as a long.
        assertArrayEquals(new Object[] {m.getKeyId(), 701L, req[2], "hi all", 0}, req);
        SciImCb.grpChatCallback.sciImCbGroupSendMsgOk(m.getKeyId());
        idle();
        // Group rows mark a sent message as 1.
        assertEquals(1, GroupMessageTable.getGroupMessageByMsgId(app, m.getKeyId()).getStatus());
        assertEquals(m.getKeyId(), ((Message) status.get(status.size() - 1).getSerializableExtra("message")).getKeyId());

        LocationMessage loc = g.sendLocation(39.9, 116.4, "Here", null);
        assertEquals(loc.getKeyId(), SciIm.last("imSendGrpMsgG")[0]);
        // A group location link adds version and title after q=latitude,longitude.
        assertEquals("http://maps.google.com/?q=39.9,116.4&version=1.0&title=Here", SciIm.last("imSendGrpMsgG")[3]);
        int sends = count("imSendGrpMsgG");
        // A failed group send triggers exactly one more imSendGrpMsgG for the same key.
        SciImCb.grpChatCallback.sciImCbGroupSendMsgFailed(loc.getKeyId());
        assertEquals(sends + 1, count("imSendGrpMsgG"));
        assertEquals(loc.getKeyId(), SciIm.last("imSendGrpMsgG")[0]);

        // The JSON location text sent to a group goes out as imSendGrpRcsLoc, with the longitude
        // at index 4.
        assertTrue(SciMessageManager.getInstance().sendGroupTextMessage(71, 701, LOCATION_TEXT, "g71", 0));
        assertEquals("116.4", SciIm.last("imSendGrpRcsLoc")[4]);

        TextMessage ext = g.sendTextExt("page", null);
        Object[] extReq = SciIm.last("imSendGrpMsgExt");
        // The first dropIndex removes index 1 and the second removes index 2 of the shortened
        // array, which is original index 3. This leaves the key, chat URI, text and mode 1.
        assertArrayEquals(new Object[] {ext.getKeyId(), "sip:conf701@x", "page", 1}, dropIndex(dropIndex(extReq, 1), 2));
    }

    /** A text sent before the group is up waits, and goes out with the session the network confirms. */
    @Test
    public void chat7_queuedUntilGroupCreated() {
        String name = GroupConversation.createGroupByNumList("later", Arrays.asList("+8613800000072"));
        Object[] create = SciIm.last("imCreateGroupX");
        TextMessage m = GroupConversation.getConversationByGroupId(name).sendText("waiting");
        // The group has no session before it is confirmed, so nothing is sent yet.
        assertNotEquals(m.getKeyId(), SciIm.last("imSendGrpMsgG")[0]);
        // The confirmation is matched to the pending group by the id the create request carried at
        // index 3.
        SciImCb.grpChatCallback.sciImCbGroupCreated(702, 1, (String) create[3], "sip:conf702@x", "c702", "k702", null);
        // Dropping index 2 skips the generated id; the text goes out on the confirmed session 702.
        assertArrayEquals(new Object[] {m.getKeyId(), 702L, "waiting"},
                Arrays.copyOf(dropIndex(SciIm.last("imSendGrpMsgG"), 2), 3));
    }

    /** CHAT-8: members added and removed reach the engine; the network's results and member lists update the rows. */
    @Test
    public void chat8_addAndRemoveMembers() {
        List<Intent> added = capture("com.huawei.rcs.message.EVENT_GROUP_MEMBER_ADD_RESULT");
        List<Intent> removed = capture("com.huawei.rcs.message.EVENT_GROUP_MEMBER_REMOVE_RESULT");
        List<Intent> changed = capture("com.huawei.rcs.message.EVENT_GROUP_MEMBER_CHANGE");
        String name = createGroup(801, "+8613800000081");
        GroupConversation g = GroupConversation.getConversationByGroupId(name);
        long thread = MessageTable.getInstance().getChatGroupEntryByGroupName(name).getThreadId();

        g.addMembersByNumList(Arrays.asList("+8613800000082"));
        assertEquals(801L, SciIm.last("imAddMemberX")[0]);
        SciImCb.grpChatCallback.sciImCbGroupPartpAddOk(801, 1, partpList("sip:+8613800000082@x"));
        SciImCb.grpChatCallback.sciImCbGroupPartpAddFailed(801, 1, 403, "sip:+8613800000083@x");
        SciImCb.grpChatCallback.sciImCbGroupUpdate(801, 1, partpList("sip:+8613800000081@x", "sip:+8613800000082@x"), 0);
        idle();
        // One add success and one add failure (code 403) give the results true then false, in that
        // order.
        assertEquals(Arrays.asList(true, false), results(added));
        // The update listing two URIs gives a count of 3 in the member-change broadcast.
        assertEquals(3, changed.get(changed.size() - 1).getIntExtra("count", 0));

        g.removeMembersByNumList(Arrays.asList("+8613800000082"));
        assertEquals(801L, SciIm.last("imRemoveMemberX")[0]);
        SciImCb.grpChatCallback.sciImCbGroupPartpRemoveOk(801, 1, partpList("sip:+8613800000082@x"));
        SciImCb.grpChatCallback.sciImCbGroupUpdate(801, 1, partpList("sip:+8613800000081@x"), 0);
        idle();
        assertEquals(Arrays.asList(true), results(removed));
        assertFalse(MessageTable.getInstance().getGroupMemberHashByThreadId(thread).containsKey("+8613800000082"));
        // A removed member leaves a member-leave row, unread (0), whose body is the member's
        // number.
        assertTrue(groupRows(thread).contains(GroupMessageTable.MESSAGE_TYPE_MEMBER_LEAVE + ":0:+8613800000082"));
    }

    /** CHAT-8: members added to a new group before the network confirms it go out once it does; one create. */
    @Test
    public void chat8_changesWaitForGroupCreated() {
        String name = GroupConversation.createGroupByNumList("soon", Arrays.asList("+8613800000084"));
        Object[] create = SciIm.last("imCreateGroupX");
        int creates = count("imCreateGroupX");
        GroupConversation g = GroupConversation.getConversationByGroupId(name);
        g.addMembersByNumList(Arrays.asList("+8613800000085"));
        g.updateServerTopic("Soon");
        g.modifyDispName("Me");
        g.transferChairmanRight("+8613800000084");
        g.removeMembersByNumList(Arrays.asList("+8613800000084"));
        // None of the five changes started a second create.
        assertEquals(creates, count("imCreateGroupX"));
        // The confirmation echoes indices 3, 5 and 6 of the create request.
        SciImCb.grpChatCallback.sciImCbGroupCreated(802, 1, (String) create[3], "sip:conf802@x", (String) create[5],
                (String) create[6], null);
        Object[] add = SciIm.last("imAddMemberX");
        assertEquals(802L, add[0]);
        // The waiting add goes out on the confirmed session 802, with its list read from
        // SciPartp.deleted.
        assertEquals("+8613800000085", SciPartp.deleted.get((Long) add[1]).get(0).info[1]);
    }

    /** CHAT-9: a new subject is stored and sent; the server's answer and a remote change are broadcast. */
    @Test
    public void chat9_changeSubject() {
        List<Intent> subject = capture("com.huawei.rcs.message.EVENT_GROUP_SUBJECT_CHANGE");
        List<Intent> result = capture("com.huawei.rcs.message.EVENT_GROUP_SUBJECT_MODIFY_RESULT");
        String name = createGroup(901, "+8613800000091");
        assertTrue(GroupConversation.getConversationByGroupId(name).updateServerTopic("Lunch"));
        assertArrayEquals(new Object[] {901L, "Lunch"}, SciIm.last("imModifySubject"));
        SciImCb.grpChatCallback.sciImCbGroupSubjectModifyStat(901, true);
        SciImCb.grpChatCallback.sciImCbGroupSubjectChange(901, "Dinner");
        idle();
        // A remote change updates only the server subject; the local subject keeps the user's
        // "Lunch".
        assertEquals("Dinner", MessageTable.getInstance().getChatGroupEntryByGroupName(name).getServerSubject());
        assertEquals("Lunch", MessageTable.getInstance().getChatGroupEntryByGroupName(name).getSubject());
        // Two subject broadcasts arrive, the local change first and the remote one second.
        assertEquals(Arrays.asList("Lunch", "Dinner"), Arrays.asList(subject.get(0).getStringExtra("subject"),
                subject.get(1).getStringExtra("subject")));
        assertTrue(result.get(0).getBooleanExtra("status", false));
    }

    /** CHAT-10: my display name in a group is stored and sent with the group's session. */
    @Test
    public void chat10_changeMyDisplayName() {
        String name = createGroup(1001, "+8613800000101");
        assertTrue(GroupConversation.getConversationByGroupId(name).modifyDispName("Captain"));
        assertArrayEquals(new Object[] {1001L, "Captain"}, SciIm.last("imModifyDispName"));
        assertEquals("Captain", MessageTable.getInstance().getChatGroupEntryByGroupName(name).getMyDispName());
    }

    /** CHAT-11: the chairman role goes to a member: stored as chairman with role 2 and sent. */
    @Test
    public void chat11_transferChairman() {
        String name = createGroup(1101, "+8613800000111");
        GroupConversation.getConversationByGroupId(name).transferChairmanRight("+8613800000111");
        assertArrayEquals(new Object[] {1101L, "+8613800000111"}, SciIm.last("imTransferChairmanRight"));
        ChatGroupEntry e = MessageTable.getInstance().getChatGroupEntryByGroupName(name);
        assertEquals("+8613800000111", e.getChairMan());
        // The role is read straight from the member table by thread and number.
        Cursor c = app.getContentResolver().query(ChatMemberTable.CONTENT_URI, new String[] {"role"},
                "thread_id=? AND rcs_id=?", new String[] {String.valueOf(e.getThreadId()), "+8613800000111"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        c.close();

        // A screen that opens again registers again: its observer replaces the one before it.
        int observers = shadowOf(app.getContentResolver()).getContentObservers(ChatMemberTable.CONTENT_URI).size();
        ChatMemberTable members = new ChatMemberTable();
        members.registerChatMemberObserver(app.getContentResolver(), () -> { });
        members.registerChatMemberObserver(app.getContentResolver(), () -> { });
        // Two registrations leave exactly one more observer than before.
        assertEquals(observers + 1, shadowOf(app.getContentResolver()).getContentObservers(ChatMemberTable.CONTENT_URI).size());
    }

    /** CHAT-12: exit and dismiss reach the engine and end the group; the server's deletion is broadcast. */
    @Test
    public void chat12_exitDismissAndDeleted() {
        List<Intent> deleted = capture("com.huawei.rcs.message.EVENT_GROUP_DELETED");
        final List<String> heard = new ArrayList<String>();
        // Only onMessageDeleted is recorded, as "group/globalGroupId", so the last entry can be
        // compared below.
        Messaging.getInstance().registerGroupListener(new MessageCallback() {
            public void onMessageSent(String group, String uri, boolean result) {
            }

            public void onMessageStored(String group, String uri, boolean result) {
            }

            public void onMessageDelivered(String group) {
            }

            public void onMessageDeleted(String group, String globalGroupId) {
                heard.add(group + "/" + globalGroupId);
            }
        });
        String name = createGroup(1201, "+8613800000121");
        ChatGroupEntry e = MessageTable.getInstance().getChatGroupEntryByGroupName(name);
        GroupConversation.getConversationByGroupId(name).exit(false);
        // Exit sends the topic, global id, chat URI and conversation id, and the row moves to
        // status 3.
        assertArrayEquals(new Object[] {"topic1201", e.getGlobalGroupId(), "sip:conf1201@x", e.getConversationId()},
                SciIm.last("imExitGroupX"));
        assertEquals(3, MessageTable.getInstance().getChatGroupEntryByGroupName(name).getStatus());
        // A file offered in the group just left is refused and not stored.
        assertEquals(0, SciShareCb.grpShareCallback.sciShareCbSetRecvGrpFile(1205, "Bob", "sip:+8613800000121@x",
                "sip:+8613800000121@x", "f.txt", 0, "gm1205", DATE, "gt1205", e.getGlobalGroupId(), "sip:conf1201@x",
                "topic1201", 0, 0, 1, e.getConversationId(), 0, 0, null, null, null, null));
        // Transfer 1205 is rejected through SciShare, and the callback returns 0.
        assertEquals(1205L, SciShare.last("reject")[0]);
        assertNull(MessageTable.getInstance().getFileTransferEntryByTransferId(1205));

        String other = createGroup(1202, "+8613800000122");
        // Index 5 of the create request is the conversation id, which dismiss and releaseResource
        // send back with the session.
        String conv = (String) SciIm.last("imCreateGroupX")[5];
        GroupConversation.getConversationByGroupId(other).dismiss(false);
        assertArrayEquals(new Object[] {1202L, conv}, SciIm.last("imDismissGroup"));
        String third = createGroup(1203, "+8613800000123");
        // A server deletion on session 1203 with code 25 is broadcast with reason 2 and ends the
        // group with status 3.
        SciImCb.grpChatCallback.sciImCbGroupDeleted(1203, 1, 25, 0, null, null);
        idle();
        Intent last = deleted.get(deleted.size() - 1);
        assertEquals(third, last.getStringExtra("group_id"));
        assertEquals(2, last.getIntExtra("reason", 0));
        ChatGroupEntry ended = MessageTable.getInstance().getChatGroupEntryByGroupName(third);
        assertEquals(3, ended.getStatus());
        assertEquals(third + "/" + ended.getGlobalGroupId(), heard.get(heard.size() - 1));
        // deleteGroup removes the group row by its thread id.
        Messaging.getInstance().deleteGroup(ended.getThreadId());
        assertNull(MessageTable.getInstance().getChatGroupEntryByGroupName(third));

        String fourth = createGroup(1204, "+8613800000124");
        conv = (String) SciIm.last("imCreateGroupX")[5];
        GroupConversation.getConversationByGroupId(fourth).releaseResource();
        assertArrayEquals(new Object[] {1204L, conv}, SciIm.last("imDeleteGroup"));
    }

    /** CHAT-13: one-to-one text and location from the network are stored under the sender's number and broadcast once. */
    @Test
    public void chat13_receiveMessages() throws Exception {
        List<Intent> in = capture(INCOMING);
        SciImCb.callback.sciImCbRecvMsg("R131", DATE, "sip:+8613800000131@x", "Bob", "hi".getBytes("UTF-8"), "c131",
                "k131", null, null, true, 0);
        SciImCb.callback.sciImCbRecvMsg("R131", DATE, "sip:+8613800000131@x", "Bob", "hi".getBytes("UTF-8"), "c131",
                "k131", null, null, true, 0);
        idle();
        assertEquals(1, in.size());
        Message m = (Message) in.get(0).getSerializableExtra("message");
        // One-to-one messages keep the bare number, with the SIP URI stripped.
        assertEquals("+8613800000131", m.getPeer().getNumber());
        assertEquals("Bob", m.getPeer().getName());
        assertEquals("hi", m.getBody());
        // queryMsgId maps the network id to the stored key id.
        assertEquals(m.getKeyId(), MessageTable.queryMsgId("R131"));

        SciImCb.callback.sciImCbRecvRcsLoc("R132", DATE, "sip:+8613800000131@x", "Bob", "Home".getBytes("UTF-8"),
                "label", "39.9", "116.4");
        SciImCb.callback.sciImCbRecvLocMsg("R133", DATE, "Bob", "sip:+8613800000131@x",
                "http://maps.google.com/?q=39.9,116.4&version=1.0", null, "39.9", "116.4", null, true, 0);
        idle();
        TextMessage loc = (TextMessage) in.get(1).getSerializableExtra("message");
        assertEquals("116.4", loc.getTextParam("longitude"));
        assertEquals("39.9", loc.getTextParam("latitude"));
        assertEquals("Home", loc.getBody());
        Message map = (Message) in.get(2).getSerializableExtra("message");
        assertEquals("[Location]http://maps.google.com/?q=39.9,116.4&version=1.0", map.getBody());
        assertEquals("+8613800000131", map.getPeer().getNumber());

        SciLogin.servicesNumber = "sip:10658139@x";
        // With a services number set, a system message is stored under that number's user part,
        // 10658139, and not under the sender.
        SciImCb.callback.sciImCbRecvSysMsg("R134", DATE, "sip:+8613800000131@x", null, "notice".getBytes("UTF-8"));
        SciImCb.callback.sciImCbRecvEnterpriseBulletinMsg(1, "bulletin", "Corp", "sip:+8613800000132@x", DATE);
        // A static value, cleared so it cannot leak into other tests.
        SciLogin.servicesNumber = null;
        idle();
        assertEquals("10658139", ((Message) in.get(3).getSerializableExtra("message")).getPeer().getNumber());
        Message bulletin = (Message) in.get(4).getSerializableExtra("message");
        assertEquals("+8613800000132", bulletin.getPeer().getNumber());
        assertEquals("Corp", bulletin.getPeer().getName());
    }

    /** CHAT-14: a group text and location from the network are stored in the group and broadcast as group messages. */
    @Test
    public void chat14_receiveGroupMessages() throws Exception {
        List<Intent> in = capture(INCOMING);
        String name = createGroup(1401, "+8613800000141");
        SciImCb.grpChatCallback.sciImCbRecvGrpMsg("R141", DATE, 1401, "Bob", null, "sip:+8613800000141@x",
                "hello group".getBytes("UTF-8"), null, 0);
        SciImCb.grpChatCallback.sciImCbRecvGrpRcsLoc("R142", DATE, 1401, "Bob", null, "sip:+8613800000141@x",
                "Park".getBytes("UTF-8"), "39.9", "116.4", "10");
        awaitBroadcasts(in, 2);
        Message m = (Message) in.get(0).getSerializableExtra("message");
        // Chat type 2 marks a group message. The peer keeps the full SIP URI, unlike the
        // one-to-one case in chat13.
        assertEquals(2, m.getChatType());
        assertEquals("hello group", m.getBody());
        assertEquals("sip:+8613800000141@x", m.getPeer().getNumber());
        TextMessage loc = (TextMessage) in.get(1).getSerializableExtra("message");
        assertEquals("116.4", loc.getTextParam("longitude"));
        assertEquals("39.9", loc.getTextParam("latitude"));
        assertEquals("10", loc.getTextParam("accuracy"));
        // Receiving into the group marks it for display in the chat list.
        assertEquals(1, MessageTable.getInstance().getChatGroupEntryByGroupName(name).getIsDispInChatList());

        // With the private IM extension on, a message referred by the group's chat URI is stored under the sender.
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_IS_SUP_IM_EXT, 0, "1");
        SciImCb.grpChatCallback.sciImCbRecvGrpMsg("R143", DATE, 1401, "Bob", "Bobby", "sip:+8613800000141@x",
                "private".getBytes("UTF-8"), "sip:conf1401@x", 0);
        awaitBroadcasts(in, 3);
        // Restored to "0" so the extension does not stay on for later tests.
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_IS_SUP_IM_EXT, 0, "0");
        assertEquals("sip:+8613800000141@x", ((Message) in.get(2).getSerializableExtra("message")).getPeer().getNumber());
    }

    /** CHAT-15: "is typing" goes out to a contact and to a group; the peer's state is broadcast. */
    @Test
    public void chat15_composing() {
        List<Intent> typing = capture("com.huawei.rcs.message.COMPOSING");
        MessagingApi.sendComposing("+8613800000151");
        assertEquals("+8613800000151", SciIm.last("imSendCompStatus")[0]);
        String name = createGroup(1501, "+8613800000152");
        GroupConversation.getConversationByGroupId(name).sendComposing();
        // Group composing sends the group's global id and true.
        assertArrayEquals(new Object[] {MessageTable.getInstance().getChatGroupEntryByGroupName(name).getGlobalGroupId(),
                true}, SciIm.last("imSendGroupCompStatus"));
        SciImCb.callback.sciImCbRecvComposingState("sip:+8613800000151@x", true, 0, 0);
        idle();
        assertEquals("+8613800000151", ((PeerInfo) typing.get(0).getSerializableExtra("peer_info")).getNumber());
        assertTrue(typing.get(0).getBooleanExtra("composing_status", false));
    }

    /** CHAT-16: delivery and display reports asked for, then the peer's notices mark the message delivered and read. */
    @Test
    public void chat16_deliveryAndDisplayNotices() {
        MessagingApi.setRequestDeliveryStatus(true);
        MessagingApi.setRequestDisplayStatus(true);
        // Both setters must reach the engine's flags.
        assertTrue(SciIm.imGetSentDeli() && SciIm.imGetSentDisp());
        TextMessage m = MessagingApi.sendText("+8613800000161", "read me");
        String gid = (String) SciIm.last("imSendMsgG")[3];
        SciImCb.noticeCallback.sciImCbDeliverOk("sip:+8613800000161@x", gid);
        // Delivery notices set status 8 and display notices set 0; both are checked without
        // idle().
        assertEquals(8, MessageTable.getInstance().getMessageByMessageId(m.getKeyId(), 1).getStatus());
        SciImCb.noticeCallback.sciImCbDisplayOk("sip:+8613800000161@x", gid);
        assertEquals(0, MessageTable.getInstance().getMessageByMessageId(m.getKeyId(), 1).getStatus());
        // Restored so later sends do not ask for reports.
        MessagingApi.setRequestDeliveryStatus(false);
        MessagingApi.setRequestDisplayStatus(false);
    }

    /** CHAT-17: a failed text is resent by the app with its global id; with auto-resend the engine's failure resends it. */
    @Test
    public void chat17_resend() {
        // With policy "0", a failure leaves the message failed at 64 until the app resends it.
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_AUTO_RESEND_POLICY, 0, "0");
        TextMessage m = MessagingApi.sendText("+8613800000171", "again");
        String gid = (String) SciIm.last("imSendMsgG")[3];
        SciImCb.callback.sciImCbMsgStatus(m.getKeyId(), 1, gid, null, null);
        TextMessage failed = (TextMessage) MessageTable.getInstance().getMessageByMessageId(m.getKeyId(), 1);
        assertEquals(64, failed.getStatus());
        // reSend puts the status back to 32 and sends again with the same global id at index 3.
        failed.reSend(app);
        assertEquals(32, MessageTable.getInstance().getMessageByMessageId(m.getKeyId(), 1).getStatus());
        assertArrayEquals(new Object[] {m.getKeyId(), "+8613800000171", "again", gid},
                Arrays.copyOf(SciIm.last("imSendMsgG"), 4));

        // With policy "1", the engine's failure itself triggers one resend with the same global id
        // and keeps the message at 32.
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_AUTO_RESEND_POLICY, 0, "1");
        TextMessage auto = MessagingApi.sendText("+8613800000172", "auto");
        String autoGid = (String) SciIm.last("imSendMsgG")[3];
        int sends = count("imSendMsgG");
        SciImCb.callback.sciImCbMsgStatus(auto.getKeyId(), 1, autoGid, null, null);
        assertEquals(sends + 1, count("imSendMsgG"));
        assertEquals(autoGid, SciIm.last("imSendMsgG")[3]);
        assertEquals(32, MessageTable.getInstance().getMessageByMessageId(auto.getKeyId(), 1).getStatus());
    }

    /** CHAT-18: texts and locations stored as failed, one-to-one and in a group, without any send. */
    @Test
    public void chat18_storeAsFailed() {
        int sends = SciIm.requests.size();
        MessageConversation conv = MessagingApi.getConversation("+8613800000181");
        assertEquals(64, conv.sendTextAsFailed("later").getStatus());
        LocationMessage loc = conv.sendLocationAsFailed(39.9, 116.4, "T", null);
        assertEquals(64, loc.getStatus());
        // The failed location body still holds the map query, latitude first.
        assertTrue(loc.getBody().contains("?q=39.9,116.4&"));
        // The unchanged request count shows that nothing was sent.
        assertEquals(sends, SciIm.requests.size());

        GroupConversation g = GroupConversation.getConversationByGroupId(createGroup(1801, "+8613800000182"));
        sends = SciIm.requests.size();
        TextMessage t = g.sendTextAsFailed("later");
        // A failed group text is stored with status 4, on the group scale.
        assertEquals(4, GroupMessageTable.getGroupMessageByMsgId(app, t.getKeyId()).getStatus());
        assertTrue(g.sendLocationAsFailed(39.9, 116.4, "T", null).getBody().contains("?q=39.9,116.4&"));
        assertEquals(sends, SciIm.requests.size());
    }

    /** CHAT-19: a one-to-one invitation is accepted or declined through the conversation; bye and release. */
    @Test
    public void chat19_singleInvite() {
        List<Intent> released = capture("com.huawei.rcs.message.EVENT_SESSION_RELEASED");
        SciImCb.callback.sciImCbSingleInvite(1901, "sip:+8613800000191@x", "Ann");
        MessageConversation conv = MessagingApi.getConversation("+8613800000191");
        conv.accept();
        assertArrayEquals(new Object[] {1901L, "sip:+8613800000191@x", "Ann"}, SciIm.last("imInviteAccept"));
        SciImCb.callback.sciImCbSingleInvite(1902, "sip:+8613800000191@x", "Ann");
        conv.decline();
        assertArrayEquals(new Object[] {1902L, "sip:+8613800000191@x", "Ann"}, SciIm.last("imInviteDecline"));
        conv.sendBye();
        // imChatLeave takes the bare number.
        assertEquals("+8613800000191", SciIm.last("imChatLeave")[0]);
        // A session change to status 3 is broadcast with that status and the full URI.
        SciImCb.callback.sciImSessChangeStatus(3, "sip:+8613800000191@x");
        idle();
        assertEquals(3, released.get(0).getIntExtra("status", 0));
        assertEquals("sip:+8613800000191@x", released.get(0).getStringExtra("number"));
    }

    /** CHAT-20: clearing a group's history leaves only the clear mark. */
    @Test
    public void chat20_clearGroupHistory() {
        String name = createGroup(2001, "+8613800000201");
        GroupConversation g = GroupConversation.getConversationByGroupId(name);
        g.sendText("gone soon");
        long thread = MessageTable.getInstance().getChatGroupEntryByGroupName(name).getThreadId();
        // removeAllMessage returns 0, and a single clear-mark row is all that remains.
        assertEquals(0, g.removeAllMessage());
        List<String> rows = groupRows(thread);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith(GroupMessageTable.MESSAGE_TYPE_CLEAR_MARK + ":"));
    }

    /** CHAT-21: notices of the group the user is looking at are stored as read, others as unread. */
    @Test
    public void chat21_activeGroup() {
        String name = createGroup(2101, "+8613800000211");
        GroupConversation g = GroupConversation.getConversationByGroupId(name);
        long thread = MessageTable.getInstance().getChatGroupEntryByGroupName(name).getThreadId();
        g.setIsActive(true);
        // The read flag follows the active state at the time of the update: 1 while active, 0
        // afterwards. Several joined URIs share one row, separated by commas.
        SciImCb.grpChatCallback.sciImCbGroupUpdate(2101, 1, partpList("sip:+8613800000211@x", "sip:+8613800000212@x"), 1);
        g.setIsActive(false);
        SciImCb.grpChatCallback.sciImCbGroupUpdate(2101, 1, partpList("sip:+8613800000213@x"), 1);
        List<String> rows = groupRows(thread);
        int enter = GroupMessageTable.MESSAGE_TYPE_MEMBER_ENTER;
        assertTrue(rows.toString(), rows.contains(enter + ":1:+8613800000211,+8613800000212"));
        assertTrue(rows.toString(), rows.contains(enter + ":0:+8613800000213"));
    }

    /** CHAT-22: an idle group is retrieved by the app, and re-created when the server no longer knows it. */
    @Test
    public void chat22_retrieveGroup() {
        List<Intent> created = capture("com.huawei.rcs.message.EVENT_GROUP_CREATE");
        String name = GroupConversation.createGroupByNumList("idle", Arrays.asList("+8613800000221"));
        int creates = count("imCreateGroupX");
        // A group that was never confirmed is retrieved by creating it again under the same name,
        // which adds one create.
        assertEquals(name, Messaging.getInstance().retrieveGroupChat(name));
        assertEquals(creates + 1, count("imCreateGroupX"));
        Object[] req = SciIm.last("imCreateGroupX");
        SciImCb.grpChatCallback.sciImCbGroupCreated(2201, 1, (String) req[3], "sip:conf2201@x", (String) req[5],
                (String) req[6], null);
        idle();
        assertEquals(name, created.get(created.size() - 1).getStringExtra("group_id"));
        // Once the group is confirmed, retrieving it sends no create.
        assertEquals(name, Messaging.getInstance().retrieveGroupChat(name));
        assertEquals(creates + 1, count("imCreateGroupX"));

        // When the server no longer knows the group, a new create goes out with the same id at
        // index 3.
        SciImCb.grpChatCallback.sciImCbGroupNotFound(2201, 1, (String) req[3], null);
        assertEquals(creates + 2, count("imCreateGroupX"));
        assertEquals(req[3], SciIm.last("imCreateGroupX")[3]);
    }

    /** CHAT-23: a missed-call notice goes out as a system broadcast, a conference invitation as a local one. */
    @Test
    public void chat23_missedCallAndConferenceInvite() throws Exception {
        List<Intent> conf = capture("com.huawei.rcs.message.MEETING_INVITE_INCOMING");
        TestSupport.login("13800000232");
        // Bounds taken around the call. timesec must fall between them, so it is in milliseconds.
        long before = System.currentTimeMillis();
        SciImCb.callback.sciImCbRecvMissCall(1, "sip:+8613800000231@x", "Ann", "Missed call", "M231", 30L);
        Intent missed = null;
        // The missed-call broadcast is sent application-wide rather than captured, so it is
        // searched among all application broadcasts; the loop keeps the last match.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            missed = "com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED".equals(i.getAction()) ? i : missed;
        }
        assertEquals("+8613800000231", missed.getStringExtra("caller"));
        // The callee is the number that TestSupport.login set.
        assertEquals("13800000232", missed.getStringExtra("callee"));
        long time = missed.getLongExtra("timesec", 0);
        assertTrue(time >= before && time <= System.currentTimeMillis());
        SciImCb.callback.sciImCbRecvConfInvite("<conference/>".getBytes("UTF-8"));
        idle();
        assertEquals("<conference/>", conf.get(0).getStringExtra("message"));
    }

    /** CHAT-24: settings: HTML filter on receive, no bye leaving an idle group, a type filter never set is off. */
    @Test
    public void chat24_tuneChat() {
        List<Intent> in = capture(INCOMING);
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_IS_SUPPORT_HTML_FILTER, 0, "1");
        SciImCb.callback.sciImCbRecvMsg("R241", DATE, "sip:+8613800000241@x", "Bob",
                "<b>bold</b>".getBytes(), null, null, null, null, true, 0);
        // The check below runs after the filter is switched off again, so the markup must be
        // stripped when the message is received.
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_IS_SUPPORT_HTML_FILTER, 0, "0");
        idle();
        assertEquals("bold", ((Message) in.get(0).getSerializableExtra("message")).getBody());

        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_GROUP_IDLE_EXIT_SEND_BYE, 0, "0");
        // The value is set as "0" and read back as "false".
        assertEquals("false", MessagingApi.getConfig(MessagingApi.CONFIG_MAJOR_GROUP_IDLE_EXIT_SEND_BYE, 0));
        String name = GroupConversation.createGroupByNumList("quiet", Arrays.asList("+8613800000242"));
        int exits = count("imExitGroupX");
        GroupConversation.getConversationByGroupId(name).exit(false);
        MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_GROUP_IDLE_EXIT_SEND_BYE, 0, "1");
        assertEquals(exits, count("imExitGroupX"));
        // Without the bye, exit records no imExitGroupX and leaves status 6, not the 3 that a sent
        // exit gives in chat12.
        assertEquals(6, MessageTable.getInstance().getChatGroupEntryByGroupName(name).getStatus());

        // A type filter that was never set reads false.
        assertFalse(Messaging.getInstance().getMsgTypeFilter(24));
        MessagingApi.setMsgTypeFilter(24);
        assertTrue(Messaging.getInstance().getMsgTypeFilter(24));
    }

    private static void awaitBroadcasts(List<Intent> got, int n) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about 5 s), running idle() each time until n
        // broadcasts arrive. Exactly n are then required, so extra broadcasts also fail the test.
        for (int i = 0; i < 250 && got.size() < n; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(n, got.size());
    }

    /**
     * Static and only ever increased, so each createGroup call in the run gets a distinct session
     * number starting at 9000.
     */
    private static long nextSession = 9000;

    /** Creates a group as the app does and plays the network's confirmation with scGroupId sc. */
    private String createGroup(long sc, String... numbers) {
        String name = GroupConversation.createGroupByNumList("topic" + sc, Arrays.asList(numbers));
        Object[] req = SciIm.last("imCreateGroupX");
        // The confirmation echoes indices 3, 5 and 6 of the create request. The chat URI
        // sip:conf<sc>@x is the one that other tests expect back in requests.
        SciImCb.grpChatCallback.sciImCbGroupCreated(sc, nextSession++, (String) req[3], "sip:conf" + sc + "@x",
                (String) req[5], (String) req[6], null);
        return name;
    }

    /** A participant list as the network sends it: each URI joined (status 1), as a participant (role 1). */
    private static long partpList(String... uris) {
        // The handle is returned as it is; each URI is appended and then marked through the
        // SciPartp.lists entry for the handle.
        long lst = SciPartp.lstCreate();
        for (String uri : uris) {
            SciPartp.lstAddPartp(lst, null, uri);
            List<SciPartp.Partp> all = SciPartp.lists.get(lst);
            all.get(all.size() - 1).info[2] = "1";
            all.get(all.size() - 1).info[3] = "1";
        }
        return lst;
    }

    /** The engine reports the user connected (the message store follows the logged-in user). */
    private static void loggedIn() {
        SciSys.serverLoginStatus = 1;
        // The status notice is a buffer with tag 102 set to 1, whose handle is passed to the
        // receiver as an int.
        CsfNty.receivers.get("NTY_CRS_USER_STATUS_CHANGED").onReceive((int) buffer(102, 1));
        idle();
    }

    /** Runs the call and gives the arguments of the request it made. */
    private static Object[] send(Runnable call, String request) {
        int before = count(request);
        call.run();
        // Fails if the call recorded no request of that name, or more than one.
        assertEquals(before + 1, count(request));
        return SciIm.last(request);
    }

    private static int count(String request) {
        int n = 0;
        // Entries in SciIm.requests carry the request name at index 0.
        for (Object[] r : SciIm.requests) {
            n += request.equals(r[0]) ? 1 : 0;
        }
        return n;
    }

    private static Object[] dropIndex(Object[] a, int i) {
        // Copies a without element i. For example, a length of 5 with i of 1 keeps elements 0, 2,
        // 3 and 4; i must lie within 0 to length - 1.
        Object[] b = new Object[a.length - 1];
        System.arraycopy(a, 0, b, 0, i);
        System.arraycopy(a, i + 1, b, i, a.length - i - 1);
        return b;
    }

    private static List<Boolean> results(List<Intent> intents) {
        List<Boolean> r = new ArrayList<Boolean>();
        for (Intent i : intents) {
            // Defaults to false, so an intent without a status extra counts as a failure.
            r.add(i.getBooleanExtra("status", false));
        }
        return r;
    }

    /** The group message rows of a thread as "type:read:body", oldest first. */
    private List<String> groupRows(long thread) {
        List<String> rows = new ArrayList<String>();
        Cursor c = app.getContentResolver().query(GroupMessageTable.CONTENT_URI, new String[] {"type", "read", "body"},
                "thread_id=?", new String[] {String.valueOf(thread)}, "_id");
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + ":" + c.getInt(1) + ":" + c.getString(2));
        }
        c.close();
        return rows;
    }
}
