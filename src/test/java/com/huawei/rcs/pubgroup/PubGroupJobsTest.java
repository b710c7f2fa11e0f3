/*
 * Tests the public-group module job by job under Robolectric: each test starts the module, calls
 * PubGroupApi or a PubGroup it returned, and plays the server by handing tag-and-value buffers to
 * SciGroupCb.callback. Outgoing requests are checked through SciGroup.requests and SciGroup.last,
 * answers through broadcasts captured per action, and stored state through queryGroupInfo,
 * getGroupList and the member mapping DAO. The helpers cmd and push feed the common-answer and
 * group-query callbacks and call idle afterwards, so broadcasts are delivered before the asserts
 * run. Each test logs in with its own number and so works in its own user file.
 */
package com.huawei.rcs.pubgroup;

import static com.huawei.rcs.TestSupport.add;
import static com.huawei.rcs.TestSupport.buffer;
import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static com.huawei.rcs.TestSupport.loginConnected;
import static com.huawei.rcs.pubgroup.PubGroupApi.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.huawei.rcs.login.LoginApi;
import com.huawei.sci.SciGroup;
import com.huawei.sci.SciGroupCb;
import com.huawei.sci.SciXBuffer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The public-group module starts from the program's start (PUBGROUP-1); its jobs PUBGROUP-2..13
 * run through PubGroupApi after init, the server's answers played through the registered
 * SciGroupCb callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PubGroupJobsTest {

    /**
     * PUBGROUP-1: the private-group setting goes in before the file exists; init starts the
     * engine side and registers the callback; a login moves the tables to that user's file (with
     * the display-name column) and arms one list sync.
     */
    @Test
    public void pubgroup1_startConfigAndPerUserDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, PubGroupApi.setConfig(PubGroupApi.PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP, 0, "1"));
        assertEquals("1", PubGroupApi.getConfig(PubGroupApi.PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP, 0));

        PubGroupApi.init(app);
        assertTrue(SciGroup.initialised);
        assertNotNull(SciGroupCb.callback);

        // A connected login switches the database to a file named from the last user name plus
        // _PubGroupDatabase.db.
        loginConnected("13800000077");
        String file = LoginApi.getLastUserName() + "_PubGroupDatabase.db";
        // The first getGroupList after login sends one getGroupList request and the second sends
        // none, so the list sync fires once per login; both return null because nothing is stored
        // yet.
        int syncs = SciGroup.requests.size();
        assertNull(PubGroupApi.getGroupList());
        assertNull(PubGroupApi.getGroupList());
        assertEquals(syncs + 1, SciGroup.requests.size());
        assertEquals("getGroupList", SciGroup.requests.get(syncs)[0]);

        // The tables now sit in the user's file, made with the display-name column.
        PubGroupDbHelper helper = PubGroupDbHelper.getInstance(app, "other.db");
        assertEquals(file, helper.getDatabaseName());
        // The query fails if the MyDisplayName column is missing, so getting through it shows the
        // column exists.
        helper.getReadableDatabase().rawQuery("SELECT MyDisplayName FROM PubGroupMappingTable", null).close();

        // destroy clears the engine's initialised flag again.
        PubGroupApi.destroy();
        assertFalse(SciGroup.initialised);
    }

    /** The app's start of the module: private groups on, init, then a fresh user's file by login. */
    private static void start(String number) {
        // Follows the same order as PUBGROUP-1, so every user file gets the display-name column.
        PubGroupApi.setConfig(PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP, 0, "1");
        PubGroupApi.init(RuntimeEnvironment.getApplication());
        loginConnected(number);
    }

    /** The server's answer to a common request (101 command, 103 result, 205 group id ...). */
    private static void cmd(Object... fields) {
        // The value under 101 tells which request the answer belongs to; the tests pair 1 with
        // create, 13 with join and 17 with exit.
        SciGroupCb.callback.sciGroupCbCommonOptRsp(buffer(fields));
        idle();
    }

    /** The server pushes a group of mine in a state; members as uri, display name; the first owns it. */
    private static void push(int state, String id, String name, String... members) {
        // Builds result 0, the state, the id, url:<id>, the name, the first member's uri (later
        // read back as the creator) and a member count of members.length / 2, since members come
        // as uri and name pairs.
        long b = buffer(103, 0L, 105, state, 205, id, 202, "url:" + id, 206, name, 204, "n" + id, 212, members[0],
                209, "about", 210, "news", 203, "etag", 213, 1, 219, members.length / 2);
        for (int i = 0; i < members.length; i += 2) {
            // Each member adds its uri, an owner flag true only for the first, status 0 and its
            // display name; an odd count of member strings runs past the array.
            add(b, 221, members[i], 231, i == 0, 230, 0, 220, members[i + 1]);
        }
        SciGroupCb.callback.sciGroupCbQueryGrpRsp(b);
        idle();
    }

    /** The members of a stored group by uri, as the app reads them. */
    private static Map<String, MemberInfo> members(String id) {
        Map<String, MemberInfo> byUri = new HashMap<String, MemberInfo>();
        // Keyed by uri, so a repeated uri keeps only its last member; a group that is not stored
        // makes this fail on null.
        for (MemberInfo m : PubGroupApi.queryGroupInfo(id).getMemberList()) {
            byUri.put(m.getUri(), m);
        }
        return byUri;
    }

    /** No group row and no member rows are left. */
    private static void assertGone(String id) {
        assertNull(PubGroupApi.queryGroupInfo(id));
        // Reads the mapping table directly, so member rows left over after their group was deleted
        // would show up here even though queryGroupInfo returns null.
        assertTrue(PubGroupMappingDao.getInstance().getMembers(id).isEmpty());
    }

    /** PUBGROUP-2: create a group, alone or with members; the caller's cookie goes out and comes back. */
    @Test
    public void pubgroup2_create() {
        start("13800000202");
        List<Intent> created = capture(EVENT_PUBGROUP_CREATE_GROUP_RSP);
        // The request carries the permit type as 1 and cookie 21, with 0 in the member-list
        // position when no members are given.
        assertEquals(0, PubGroupApi.create("Team", "d", "b", PUBGROUP_PERMIT_TYPE_APPROVE, 21L));
        assertEquals(asList("Team", "d", "b", 1, 21L, 0L), asList(SciGroup.last("createGroup")));
        // The answer for command 1 carries the url and echoes cookie 21 under 100, and the
        // broadcast hands both back.
        cmd(101, 1, 103, 0L, 202, "url:team", 100, 21L);
        assertEquals("url:team", created.get(0).getStringExtra(PARAM_PUBGROUP_GROUP_URL));
        assertEquals(21L, created.get(0).getLongExtra(PARAM_PUBGROUP_COOKIE, -1));

        List<Intent> withMembers = capture(EVENT_PUBGROUP_CREATE_GROUP_WITH_MEMBER_RSP);
        // The members go in one buffer: the null message of the first goes out as a single space,
        // the second's uri sits at index 1, and the count field holds 2.
        assertEquals(0, PubGroupApi.create("Crew", null, null, 0,
                asList(new MemberAddParam("sip:a", null), new MemberAddParam("sip:b", "hi")), 22L));
        Object[] req = SciGroup.last("createGroup");
        assertEquals(22L, req[4]);
        long list = (Long) req[5];
        assertEquals(" ", SciXBuffer.XBufGetFiledStrX(list, 3348, 0, null));
        assertEquals("sip:b", SciXBuffer.XBufGetFiledStrX(list, 3340, 1, null));
        assertEquals(2, SciXBuffer.XBufGetFiledIntX(list, 3357, 0, 0));
        // Failures per member come back as a list on the broadcast, each holding the uri and the
        // server's reason text.
        SciGroupCb.callback.sciGroupCbCreateGrpWithMemberRsp(
                buffer(103, 0L, 202, "url:crew", 100, 22L, 219, 1, 221, "sip:b", 214, "no such user"));
        idle();
        Intent it = withMembers.get(0);
        assertEquals(22L, it.getLongExtra(PARAM_PUBGROUP_COOKIE, -1));
        MemberAddFailResult failed = ((List<MemberAddFailResult>) it.getSerializableExtra(
                PARAM_PUBGROUP_ADD_MEMBER_FAIL_ARRAY)).get(0);
        assertEquals("sip:b", failed.getUri());
        assertEquals("no such user", failed.getFailInfo());
    }

    /**
     * PUBGROUP-3: a pushed group lands in both tables, each member with its own display name; the
     * first list after login goes to the engine; updates rewrite, deletes remove; unknown ids give null.
     */
    @Test
    public void pubgroup3_listReadAndStayInStep() {
        start("13800000303");
        List<Intent> changed = capture(EVENT_PUBGROUP_GROUP_INFO_CHANGED);
        // A push in the add state stores the group and broadcasts its id as changed.
        push(PUBGROUP_GROUP_STATE_ADD, "g3", "Three", "sip:me", "Me", "sip:bob", "Bob");
        assertEquals("g3", changed.get(0).getStringExtra(PARAM_PUBGROUP_GROUP_ID));
        // The group is already stored, yet the first list call after login still sends the list
        // request, while the result comes from the stored row.
        int sent = SciGroup.requests.size();
        List<PubGroupSummary> list = PubGroupApi.getGroupList();
        assertEquals(1, list.size());
        assertEquals("Three", list.get(0).getName());
        assertEquals("getGroupList", SciGroup.requests.get(sent)[0]);

        PubGroup group = PubGroupApi.queryGroupInfo("g3");
        assertEquals("sip:me", group.getCreator());
        Map<String, MemberInfo> m = members("g3");
        // The first pushed member is the owner, and each member keeps its own display name.
        assertTrue(m.get("sip:me").getIsOwner());
        assertEquals("Me", m.get("sip:me").getMyDisplayName());
        assertEquals("Bob", m.get("sip:bob").getMyDisplayName());
        assertNull(PubGroupApi.queryGroupInfo("g-unknown"));

        // An update push rewrites the same row and members: still one group, with the new name,
        // Bob's new display name and no duplicate members.
        push(PUBGROUP_GROUP_STATE_UPDATE, "g3", "Renamed", "sip:me", "Me", "sip:bob", "Bobby");
        assertEquals(1, PubGroupApi.getGroupList().size());
        assertEquals("Renamed", PubGroupApi.queryGroupInfo("g3").getName());
        assertEquals("Bobby", members("g3").get("sip:bob").getMyDisplayName());
        assertEquals(2, members("g3").size());

        // The delete push lists only one member, yet it removes the group and both member rows;
        // the delete state is on the third changed broadcast.
        push(PUBGROUP_GROUP_STATE_DELETE, "g3", "Renamed", "sip:me", "Me");
        assertEquals(PUBGROUP_GROUP_STATE_DELETE, changed.get(2).getIntExtra(PARAM_PUBGROUP_GROUP_STATE, -1));
        assertGone("g3");
    }

    /** Runs a search by id and plays the server's one-group answer; gives the event's groups. */
    private static List<PubGroup> search(String id, long cookie) {
        List<Intent> found = capture(EVENT_PUBGROUP_SEARCH_GROUP_RSP);
        assertEquals(0, PubGroupApi.searchGroup(1, 20, PUBGROUP_SEARCH_KEY_BY_ID, id, cookie));
        // The answer holds one group with sip:ann as owner and echoes the cookie under 100.
        SciGroupCb.callback.sciGroupCbSearchGrpRsp(buffer(103, 0L, 201, 1, 100, cookie, 206, "Open", 204, "n" + id,
                205, id, 202, "url:" + id, 212, "sip:ann", 211, "sip:ann", 209, "about", 213, 1));
        idle();
        assertEquals(cookie, found.get(0).getLongExtra(PARAM_PUBGROUP_COOKIE, -1));
        return (List<PubGroup>) found.get(0).getSerializableExtra(PARAM_PUBGROUP_GROUP_INFO_LIST);
    }

    /** PUBGROUP-4: search public groups; results carry "id&url" and their owner. */
    @Test
    public void pubgroup4_search() {
        start("13800000404");
        PubGroup g = search("g4", 41L).get(0);
        // The request passes the arguments as given, with the by-id key sent as 1.
        assertEquals(asList(1, 20, 1, "g4", 1, 41L), asList(SciGroup.last("searchGrp")));
        // A result's id joins the id and the url with &; join() later sends them separately, as
        // url:g5 and g5.
        assertEquals("g4&url:g4", g.getGroupId());
        assertEquals("Open", g.getName());
        assertEquals("sip:ann", g.getMemberList().get(0).getUri());
        assertTrue(g.getMemberList().get(0).getIsOwner());
        // An unknown key type, 9, is refused with 1.
        assertEquals(1, PubGroupApi.searchGroup(1, 20, 9, "g4", 0));
    }

    /** PUBGROUP-5: join a group found by search; the request's answer, then the owner's opinion. */
    @Test
    public void pubgroup5_join() {
        start("13800000505");
        PubGroup g = search("g5", 51L).get(0);
        List<Intent> sent = capture(EVENT_PUBGROUP_JOIN_GROUP_RSP);
        List<Intent> result = capture(EVENT_PUBGROUP_JOIN_RESULT);
        // A join sends the url, the id, the message and cookie 0.
        assertEquals(0, g.join("let me in"));
        assertEquals(asList("url:g5", "g5", "let me in", 0L), asList(SciGroup.last("join")));
        // Command 13 answers the join request itself; the owner's decision arrives later on its
        // own callback as an opinion.
        cmd(101, 13, 103, 0L, 205, "g5");
        assertEquals("g5", sent.get(0).getStringExtra(PARAM_PUBGROUP_GROUP_ID));
        SciGroupCb.callback.sciGroupCbJoinGrpRsp(buffer(205, "g5", 206, "Open", 217, PUBGROUP_OPINION_AGREE));
        idle();
        assertEquals(PUBGROUP_OPINION_AGREE, result.get(0).getIntExtra(PARAM_PUBGROUP_OPINION, -1));
    }

    /** PUBGROUP-6: leave a group; a refusal keeps it, success removes the row and its members. */
    @Test
    public void pubgroup6_exit() {
        start("13800000606");
        push(0, "g6", "Six", "sip:ann", "Ann", "sip:me", "Me");
        List<Intent> exited = capture(EVENT_PUBGROUP_EXIT_GROUP_RSP);
        assertEquals(0, PubGroupApi.queryGroupInfo("g6").exit());
        assertEquals(asList("url:g6", "g6", 0L), asList(SciGroup.last("exit")));
        // A nonzero result, 30, is passed on as the result code and leaves the group and both of
        // its members in place.
        cmd(101, 17, 103, 30L, 205, "g6");
        assertEquals(30L, exited.get(0).getLongExtra(PARAM_PUBGROUP_RESULT_CODE, -1));
        assertEquals(2, members("g6").size());
        // Result 0 removes the group and its member rows.
        cmd(101, 17, 103, 0L, 205, "g6");
        assertEquals(0L, exited.get(1).getLongExtra(PARAM_PUBGROUP_RESULT_CODE, -1));
        assertGone("g6");
    }

    /** PUBGROUP-7: the owner dismisses a group; a group dismissed by someone else goes too. */
    @Test
    public void pubgroup7_dismiss() {
        start("13800000707");
        push(0, "g7", "Seven", "sip:me", "Me", "sip:bob", "Bob");
        List<Intent> dismissed = capture(EVENT_PUBGROUP_DISMISS_GROUP_RSP);
        // The url to send comes from the stored row, so dismissing an id that is not stored
        // returns 1.
        assertEquals(1, PubGroupApi.dismiss("g-unknown"));
        assertEquals(0, PubGroupApi.dismiss("g7"));
        Object[] req = SciGroup.last("dismissGrp");
        assertEquals("url:g7", req[0]);
        // The second argument is a buffer holding the group id under tag 1.
        assertEquals("g7", SciXBuffer.XBufGetFiledStrX((Long) req[1], 1, 0, null));
        cmd(101, 7, 103, 0L, 205, "g7");
        assertEquals("g7", dismissed.get(0).getStringExtra(PARAM_PUBGROUP_GROUP_ID));
        assertGone("g7");

        push(0, "g7b", "Other", "sip:ann", "Ann", "sip:me", "Me");
        List<Intent> gone = capture(EVENT_PUBGROUP_GROUP_DISMISSED);
        // A dismissal by someone else arrives on its own callback and removes the stored group and
        // its members in the same way.
        SciGroupCb.callback.sciGroupCbGrpDismissed(buffer(205, "g7b", 206, "Other"));
        idle();
        assertEquals("g7b", gone.get(0).getStringExtra(PARAM_PUBGROUP_GROUP_ID));
        assertGone("g7b");
    }

    /** PUBGROUP-8: edit name, description, bulletin, permit; several at once keeps what the answer omits. */
    @Test
    public void pubgroup8_modify() {
        start("13800000808");
        push(0, "g8", "Eight", "sip:me", "Me");
        PubGroup g = PubGroupApi.queryGroupInfo("g8");
        List<Intent> named = capture(EVENT_PUBGROUP_MODIFY_GROUP_NAME_RSP);
        List<Intent> permitted = capture(EVENT_PUBGROUP_MODIFY_GROUP_PERMIT_RSP);
        // Each single edit sends the url, the id, the new value and cookie 0; the answer, with
        // commands 2 to 5 and the echoed value, updates the stored row.
        assertEquals(0, g.modifyName("Renamed"));
        assertEquals(asList("url:g8", "g8", "Renamed", 0L), asList(SciGroup.last("modifyGrpName")));
        cmd(101, 2, 103, 0L, 205, "g8", 206, "Renamed");
        assertEquals(0, g.modifyDescription("More"));
        cmd(101, 3, 103, 0L, 205, "g8", 209, "More");
        assertEquals(0, g.modifyBulletin("Later"));
        cmd(101, 4, 103, 0L, 205, "g8", 210, "Later");
        assertEquals(0, g.modifyPermit(PUBGROUP_PERMIT_TYPE_FORBIDDEN));
        assertEquals(asList("url:g8", "g8", 2, 0L), asList(SciGroup.last("modifyGrpPermit")));
        cmd(101, 5, 103, 0L, 205, "g8", 213, 2);
        assertEquals("g8", named.get(0).getStringExtra(PARAM_PUBGROUP_GROUP_ID));
        // Four edits give exactly one permit broadcast, so each kind of edit has its own action.
        assertEquals(1, permitted.size());
        PubGroup now = PubGroupApi.queryGroupInfo("g8");
        assertEquals(asList("Renamed", "More", "Later", 2),
                asList(now.getName(), now.getDescription(), now.getBulletin(), now.getPermitType()));

        List<Intent> info = capture(EVENT_PUBGROUP_MODIFY_GROUP_INFO_RSP);
        // The empty and null text fields go out as one null and one single space, and only the url
        // is sent, not the id.
        assertEquals(0, g.modifyInfo("Final", "", null, 2));
        assertEquals(asList("url:g8", "Final", null, " ", 2, 0L), asList(SciGroup.last("modifyGrpInfo")));
        // The answer carries only the url and the name; the group is found by url, and the
        // description and permit left out of the answer keep their stored values.
        SciGroupCb.callback.sciGroupCbModifyGroupInfoRsp(buffer(103, 0L, 202, "url:g8", 206, "Final"));
        idle();
        assertEquals("g8", info.get(0).getStringExtra(PARAM_PUBGROUP_GROUP_ID));
        now = PubGroupApi.queryGroupInfo("g8");
        assertEquals(asList("Final", "More", 2), asList(now.getName(), now.getDescription(), now.getPermitType()));
    }

    /** PUBGROUP-9: invite (accepted or declined), remove a member, hand the group over. */
    @Test
    public void pubgroup9_members() {
        start("13800000909");
        push(0, "g9", "Nine", "sip:me", "Me", "sip:bob", "Bob");
        PubGroup g = PubGroupApi.queryGroupInfo("g9");
        List<Intent> invited = capture(EVENT_PUBGROUP_INVITE_MEMBER_RSP);
        List<Intent> answered = capture(EVENT_PUBGROUP_INVITE_RESULT);
        // addMember takes the display name before the uri but sends the uri before the name.
        assertEquals(0, g.addMember("Dan", "sip:dan", "join us"));
        assertEquals(asList("url:g9", "g9", "sip:dan", "Dan", "join us", 0L), asList(SciGroup.last("addMember")));
        cmd(101, 10, 103, 0L, 205, "g9", 221, "sip:dan");
        assertEquals("sip:dan", invited.get(0).getStringExtra(PARAM_PUBGROUP_MEMBER_URI));
        // Opinion 1 stores the invitee as a non-owner member; the later opinion 2 for the same uri
        // removes that member again.
        SciGroupCb.callback.sciGroupCbInviteMemberRsp(buffer(205, "g9", 206, "Nine", 221, "sip:dan", 217, 1));
        idle();
        assertEquals(1, answered.get(0).getIntExtra(PARAM_PUBGROUP_OPINION, -1));
        assertFalse(members("g9").get("sip:dan").getIsOwner());
        SciGroupCb.callback.sciGroupCbInviteMemberRsp(buffer(205, "g9", 206, "Nine", 221, "sip:dan", 217, 2));
        idle();
        assertFalse(members("g9").containsKey("sip:dan"));

        List<Intent> removed = capture(EVENT_PUBGROUP_DELETE_MEMBER_RSP);
        assertEquals(0, g.deleteMember("sip:bob"));
        assertEquals(asList("url:g9", "g9", "sip:bob", 0L), asList(SciGroup.last("deleteMember")));
        cmd(101, 16, 103, 0L, 205, "g9", 221, "sip:bob");
        assertEquals("sip:bob", removed.get(0).getStringExtra(PARAM_PUBGROUP_MEMBER_URI));
        assertEquals(1, members("g9").size());

        List<Intent> handed = capture(EVENT_PUBGROUP_TRANSFER_OWNER_RSP);
        List<Intent> transfered = capture(EVENT_PUBGROUP_OWNER_TRANSFERED);
        assertEquals(0, g.transferOwner("sip:cy"));
        assertEquals(asList("url:g9", "g9", "sip:cy", 0L), asList(SciGroup.last("transferOwner")));
        // The command-9 answer rewrites the stored creator at once; the separate owner-transferred
        // push is then broadcast with the new owner's uri.
        cmd(101, 9, 103, 0L, 205, "g9", 221, "sip:cy");
        assertEquals(1, handed.size());
        assertEquals("sip:cy", PubGroupApi.queryGroupInfo("g9").getCreator());
        SciGroupCb.callback.sciGroupCbOwnerTransfered(buffer(205, "g9", 211, "sip:cy"));
        idle();
        assertEquals("sip:cy", transfered.get(0).getStringExtra(PARAM_PUBGROUP_OWNER_URI));
    }

    /** PUBGROUP-10: an invitation comes in; accept it (with url) or reject it (by id). */
    @Test
    public void pubgroup10_answerInvitation() {
        start("13800001010");
        List<Intent> incoming = capture(EVENT_PUBGROUP_INVITE_INCOMING);
        List<Intent> accepted = capture(EVENT_PUBGROUP_ACCEPT_INVITATION_RSP);
        List<Intent> rejected = capture(EVENT_PUBGROUP_REJECT_INVITATION_RSP);
        // The incoming invitation's url, id, message and owner all come out on the broadcast.
        SciGroupCb.callback.sciGroupCbGrpInvitationIncoming(
                buffer(202, "url:g10", 205, "g10", 206, "Ten", 214, "join us", 211, "sip:ann"));
        idle();
        Intent it = incoming.get(0);
        assertEquals(asList("url:g10", "g10", "join us", "sip:ann"), asList(it.getStringExtra(PARAM_PUBGROUP_GROUP_URL),
                it.getStringExtra(PARAM_PUBGROUP_GROUP_ID), it.getStringExtra(PARAM_PUBGROUP_DETAIL_INFO),
                it.getStringExtra(PARAM_PUBGROUP_OWNER_URI)));
        // Accepting without a url is refused with 1; with a url, the url, the id and cookie 0 are
        // sent.
        assertEquals(1, PubGroupApi.acceptInvitation("g10", null));
        assertEquals(0, PubGroupApi.acceptInvitation("g10", "url:g10"));
        assertEquals(asList("url:g10", "g10", 0L), asList(SciGroup.last("acceptAdminInvite")));
        cmd(101, 11, 103, 0L, 205, "g10");
        assertEquals("g10", accepted.get(0).getStringExtra(PARAM_PUBGROUP_GROUP_ID));
        // Rejecting needs only the id and sends null where the url would go.
        assertEquals(0, PubGroupApi.rejectInvitation("g10b"));
        assertEquals(asList(null, "g10b", 0L), asList(SciGroup.last("rejectAdminInvite")));
        cmd(101, 12, 103, 0L, 205, "g10b");
        assertEquals("g10b", rejected.get(0).getStringExtra(PARAM_PUBGROUP_GROUP_ID));
    }

    /** PUBGROUP-11: the owner gets join requests and accepts (with url) or rejects (by id) them. */
    @Test
    public void pubgroup11_answerJoinRequests() {
        start("13800001111");
        List<Intent> incoming = capture(EVENT_PUBGROUP_JOIN_INCOMING);
        List<Intent> accepted = capture(EVENT_PUBGROUP_ACCEPT_JOIN_REQ_RSP);
        List<Intent> rejected = capture(EVENT_PUBGROUP_REJECT_JOIN_REQ_RSP);
        SciGroupCb.callback.sciGroupCbJoinGrpRequestIncoming(
                buffer(202, "url:g11", 205, "g11", 206, "Eleven", 221, "sip:dan", 214, "let me in"));
        idle();
        assertEquals("sip:dan", incoming.get(0).getStringExtra(PARAM_PUBGROUP_MEMBER_URI));
        assertEquals("let me in", incoming.get(0).getStringExtra(PARAM_PUBGROUP_DETAIL_INFO));
        // Accepting a join request without a member uri is refused with 1.
        assertEquals(1, PubGroupApi.acceptJoinReq(null, "g11", "url:g11"));
        assertEquals(0, PubGroupApi.acceptJoinReq("sip:dan", "g11", "url:g11"));
        assertEquals(asList("url:g11", "g11", "sip:dan", 0L), asList(SciGroup.last("acceptJoinRequest")));
        cmd(101, 14, 103, 0L, 205, "g11", 221, "sip:dan");
        assertEquals("sip:dan", accepted.get(0).getStringExtra(PARAM_PUBGROUP_MEMBER_URI));
        // Like the invitation case, a rejection sends null in the url position.
        assertEquals(0, PubGroupApi.rejectJoinReq("sip:eve", "g11"));
        assertEquals(asList(null, "g11", "sip:eve", 0L), asList(SciGroup.last("rejectJoinRequest")));
        cmd(101, 15, 103, 0L, 205, "g11", 221, "sip:eve");
        assertEquals("sip:eve", rejected.get(0).getStringExtra(PARAM_PUBGROUP_MEMBER_URI));
    }

    /** PUBGROUP-12: my display name in a group, with my cookie; another member's change arrives. */
    @Test
    public void pubgroup12_displayNames() {
        start("13800001212");
        push(0, "g12", "Twelve", "sip:me", "Me", "sip:bob", "Bob");
        List<Intent> mine = capture(EVENT_PUBGROUP_MODIFY_MY_DISPLAY_NAME_RSP);
        List<Intent> theirs = capture(EVENT_PUBGROUP_DISPLAY_NAME_CHANGE);
        // Cookie 12 goes out with the request and comes back under 100 on the answer.
        assertEquals(0, PubGroupApi.modifyMyDisplayName("g12", "Boss", 12L));
        assertEquals(asList("url:g12", "g12", "Boss", 12L), asList(SciGroup.last("modifyMyDisplayName")));
        cmd(101, 18, 103, 0L, 205, "g12", 215, "sip:me", 216, "Boss", 100, 12L);
        Intent it = mine.get(0);
        assertEquals("sip:me", it.getStringExtra(PARAM_PUBGROUP_MEMBER_URI));
        assertEquals("Boss", it.getStringExtra(PARAM_PUBGROUP_MEMBER_DISPLAY_NAME));
        assertEquals(12L, it.getLongExtra(PARAM_PUBGROUP_COOKIE, -1));
        // The answer's uri and name update only my own member row, and Bob's name is unchanged.
        assertEquals("Boss", members("g12").get("sip:me").getMyDisplayName());
        assertEquals("Bob", members("g12").get("sip:bob").getMyDisplayName());

        // Another member's name change updates that member's stored display name and is broadcast.
        SciGroupCb.callback.sciGroupCbMbNameChangeRsp(buffer(205, "g12", 221, "sip:bob", 220, "Bobby"));
        idle();
        assertEquals("Bobby", theirs.get(0).getStringExtra(PARAM_PUBGROUP_MEMBER_DISPLAY_NAME));
        assertEquals("Bobby", members("g12").get("sip:bob").getMyDisplayName());
    }

    /**
     * Display names on a file made while private groups were off (no MyDisplayName column): both
     * name answers still reach the app, and once the app turns private groups on the file's
     * members are still stored and read.
     */
    @Test
    public void displayNamesOnAFileWithoutTheColumn() {
        // withMappingTable is static and shared by every test, so the old value is put back in
        // finally even when an assert fails.
        Boolean was = PubGroupDbHelper.withMappingTable;
        PubGroupDbHelper.withMappingTable = false; // as at the process start, before any setConfig
        try {
            // No setConfig is called first, so the flag is still false while the user's file is
            // created.
            PubGroupApi.init(RuntimeEnvironment.getApplication());
            loginConnected("13800001299");
            push(0, "g99", "Old", "sip:me", "Me", "sip:bob", "Bob");
            List<Intent> mine = capture(EVENT_PUBGROUP_MODIFY_MY_DISPLAY_NAME_RSP);
            List<Intent> theirs = capture(EVENT_PUBGROUP_DISPLAY_NAME_CHANGE);
            // The answer still produces its broadcast even though the file has no column to store
            // the name in.
            cmd(101, 18, 103, 0L, 205, "g99", 215, "sip:me", 216, "Boss");
            assertEquals("sip:me", mine.get(0).getStringExtra(PARAM_PUBGROUP_MEMBER_URI));
            SciGroupCb.callback.sciGroupCbMbNameChangeRsp(buffer(205, "g99", 221, "sip:bob", 220, "Bobby"));
            idle();
            assertEquals("Bobby", theirs.get(0).getStringExtra(PARAM_PUBGROUP_MEMBER_DISPLAY_NAME));

            PubGroupApi.setConfig(PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP, 0, "1");
            // Bob and Cy are stored alongside me, but Cy's pushed name Cy reads back as null.
            push(1, "g99", "Old", "sip:me", "Me", "sip:bob", "Bob", "sip:cy", "Cy");
            Map<String, MemberInfo> m = members("g99");
            assertEquals(3, m.size());
            assertNull(m.get("sip:cy").getMyDisplayName());
        } finally {
            PubGroupDbHelper.withMappingTable = was;
        }
    }

    /** PUBGROUP-13: members enter, change state and leave; I am removed from a group. */
    @Test
    public void pubgroup13_membershipChanges() {
        start("13800001313");
        push(0, "g13", "Thirteen", "sip:me", "Me");
        List<Intent> entered = capture(EVENT_PUBGROUP_MEMBER_ENTER);
        List<Intent> state = capture(EVENT_PUBGROUP_MEMBER_STATE_CHANGED);
        List<Intent> left = capture(EVENT_PUBGROUP_MEMBER_LEAVE);
        List<Intent> self = capture(EVENT_PUBGROUP_SELF_DELETED);
        // A member who enters with pending status and owner flag false is stored with that status.
        SciGroupCb.callback.sciGroupCbMemberEntered(
                buffer(205, "g13", 206, "Thirteen", 221, "sip:cy", 230, PUBGROUP_MEMBER_STATUS_PENDING, 231, false));
        idle();
        assertEquals("sip:cy", entered.get(0).getStringExtra(PARAM_PUBGROUP_MEMBER_URI));
        assertEquals(PUBGROUP_MEMBER_STATUS_PENDING, members("g13").get("sip:cy").getStatus());
        // State 2 reaches the broadcast as PUBGROUP_MEMBER_STATE_AWAY.
        SciGroupCb.callback.sciGroupCbMemberStateChanged(buffer(205, "g13", 221, "sip:cy", 232, 2));
        idle();
        assertEquals(PUBGROUP_MEMBER_STATE_AWAY, state.get(0).getIntExtra(PARAM_PUBGROUP_MEMBER_STATE, -1));
        // A member leaving removes that member's row.
        SciGroupCb.callback.sciGroupCbMemberLeft(buffer(205, "g13", 206, "Thirteen", 221, "sip:cy"));
        idle();
        assertEquals("sip:cy", left.get(0).getStringExtra(PARAM_PUBGROUP_MEMBER_URI));
        assertFalse(members("g13").containsKey("sip:cy"));
        SciGroupCb.callback.sciGroupCbSelfDeleted(buffer(205, "g13", 206, "Thirteen"));
        idle();
        assertEquals("g13", self.get(0).getStringExtra(PARAM_PUBGROUP_GROUP_ID));
        assertGone("g13");
    }
}
