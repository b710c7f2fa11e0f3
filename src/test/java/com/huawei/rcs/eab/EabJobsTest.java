/*
 * Exercises the address-book API under Robolectric, playing the server by calling the callbacks
 * that the API registers on SciEabCb with tag/value buffers built by the helpers below. setUp logs
 * in as a fixed user, initialises EabApi, turns the private-address-book flag off and empties
 * SciEab.requests, so each test sees only the requests it triggers. A test then checks three
 * things: the requests the API recorded, each an Object[] whose first element is the request name;
 * the broadcasts gathered by capture; and the rows in the current user's database. Broadcast work
 * is given time with idle, and background work is polled with await.
 */
package com.huawei.rcs.eab;

import static com.huawei.rcs.TestSupport.buffer;
import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.sci.SciCfgLogin;
import com.huawei.sci.SciEab;
import com.huawei.sci.SciEabCb;
import com.huawei.sci.SciLogin;
import com.huawei.sci.SciLoginUserInfo;
import com.huawei.sci.SciXBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Enterprise address book jobs EAB-1 to EAB-11: EabApi after its init, the server played through SciEabCb. */
@RunWith(RobolectricTestRunner.class)
public class EabJobsTest {
    /**
     * The user every test logs in as; the per-user database file is named after it, as eab1
     * checks.
     */
    private static final String ME = "13800000001";
    /**
     * The URI form of ME, which the API queries when it looks up the logged-in user's own profile
     * (eab2, eab9).
     */
    private static final String MY_URI = "tel:" + ME;
    /**
     * Application context, used for database paths and for sending local broadcasts.
     */
    private Context ctx;

    @Before
    public void setUp() {
        // Login parameters are set before init so the API starts with a known user, whose name
        // prefixes the database file.
        ctx = RuntimeEnvironment.getApplication();
        logInAs(ME);
        EabApi.init(ctx);
        // Starts every test with the flag off ("0"); eab1 shows that "0" makes isFlagEnabled
        // false, and tests needing it on set "1" themselves.
        EabApi.setConfig(EabApi.EAB_CFG_MAJOR_SUPPORT_PRIVATE_EAB, EabApi.EAB_CFG_MINOR_BUTT, "0");
        // Cleared after init so that indexes such as requests("queryEab").get(0) refer to the
        // test's own requests and not to any sent during start-up.
        SciEab.requests.clear();
    }

    private static void logInAs(String user) {
        // Only the user name is filled in, and the login config is a fresh default; switching
        // users in eab1 also needs a status broadcast from loginStatus.
        SciLoginUserInfo info = new SciLoginUserInfo();
        info.userName = user;
        SciLogin.loginSetPara(info, new SciCfgLogin());
    }

    /** A list buffer of item buffer ids. */
    private static long list(long... items) {
        // Each item id is appended under tag 0, so callbacks reading a list field (tags 30, 31,
        // 32, 43 in the tests) get the ids back in the order given; with no items the list is
        // empty.
        long id = SciXBuffer.XBufCreate("list");
        for (long item : items) {
            SciXBuffer.XBufAddLong(id, 0, item);
        }
        return id;
    }

    private static List<Object[]> requests(String name) {
        List<Object[]> found = new ArrayList<Object[]>();
        // The lock is held while iterating because some requests, such as queryGroupEab, arrive
        // from the API's background work later, as the await calls show.
        synchronized (SciEab.requests) {
            for (Object[] r : SciEab.requests) {
                if (name.equals(r[0])) {
                    found.add(r);
                }
            }
        }
        // Matching requests keep their recorded order and the list is empty when none match, so
        // callers index it only after asserting or awaiting that it is non-empty.
        return found;
    }

    /** The contact URI (tag 6) asked for by a queryEab request. */
    private static String queriedUri(Object[] queryEab) {
        // Element 2 of the request is a buffer id; the first contact is taken from tag 0 at index
        // 0, so only the first queried contact is read.
        long contact = SciXBuffer.XBufGetFiledLongX((Long) queryEab[2], 0, 0, 0);
        return SciXBuffer.XBufGetFiledStrX(contact, 6, 0, null);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls at most 100 times with 50 ms sleeps, about 5000 ms in all, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        // Re-checks after the loop so a timeout fails here with the condition's final value rather
        // than passing silently.
        assertTrue(done.call());
    }

    private static int count(String table, String uri) {
        // Nulls are passed to getInstance, relying on the helper that the API already opened for
        // the current user; eab1 reads the database name the same way.
        Cursor c = EabDatabaseHelper.getInstance(null, null).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + table + " WHERE Uri=?", new String[] {uri});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Answer to one queried contact (tags 38 and 7 both the URI, so it fits either keying). */
    private static long answer(String uri, String name, int opType) {
        // Tag 3 carries the display name that later shows up through getName.
        long item = buffer(38, uri, 7, uri, 39, "50000", 3, name);
        // Tag 35 carries 1 to match the one-item list under tag 30; opType goes under tag 75, 0
        // for a plain query and 3 for the server refresh in eab5.
        return buffer(35, 1L, 30, list(item), 75, opType);
    }

    private static void addGroup(String name, String uri) {
        // Plays the server's confirmation of an added group, with the name under tag 27 and the
        // group URI under tag 28, so later calls in the test find the group in the local list.
        SciEabCb.requestCallback.sciEabCbAddGroupRsp(buffer(27, name, 28, uri, 24, "e0"));
    }

    private static void addMember(String groupUri, String contactUri) {
        // Tag 45 set to 0 marks a plain member; eab11 uses 1 for a custom contact, and the error
        // test shows the two values mapping to the add-contact and add-custom-contact events.
        SciEabCb.requestCallback.sciEabCbGroupAddContactRsp(buffer(45, 0L, 28, groupUri, 38, contactUri, 24, "e1"));
    }

    private static int code(Intent intent) {
        // Defaults to -1 when the extra is missing, so an absent result code fails any expected 0
        // or positive code.
        return intent.getIntExtra(EabApi.PARAM_EAB_RESULT_CODE, -1);
    }

    private static List<String> groupNames() {
        List<String> names = new ArrayList<String>();
        // Names keep the order getGroupList returns, which eab2 and eab11 compare against exact
        // lists.
        for (EabGroup g : EabApi.getGroupList()) {
            names.add(g.getGroupName());
        }
        return names;
    }

    private void loginStatus(int status) {
        // Sent as a local broadcast, which is how the API learns of a login change; eab1 uses
        // status 1 after switching user so the other user's database is used.
        Intent intent = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
        intent.putExtra("new_status", status);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        // Gives the receiver time to run before the caller reads groups.
        idle();
    }

    /** EAB-1: init starts the engine and registers the callbacks; config; each user has a database file. */
    @Test
    public void eab1_initConfigAndPerUserDatabase() {
        // init is expected to have started the engine and set both callback objects that every
        // other test calls into.
        assertTrue(SciEab.initialised);
        assertNotNull(SciEabCb.requestCallback);
        assertNotNull(SciEabCb.notifyCallback);
        // Reads the group list first, so the database is opened before its file is checked.
        EabApi.getGroupList();
        assertTrue(ctx.getDatabasePath(ME + "_EabDatabase.db").exists());

        assertEquals(0, EabApi.setConfig(EabApi.EAB_CFG_MAJOR_EAB_IP, EabApi.EAB_CFG_MINOR_BUTT, "eab.local"));
        assertEquals("eab.local", EabApi.getConfig(EabApi.EAB_CFG_MAJOR_EAB_IP, EabApi.EAB_CFG_MINOR_BUTT));
        // "1" turns the private-address-book flag on and "0" turns it off again, leaving the same
        // state setUp established.
        EabApi.setConfig(EabApi.EAB_CFG_MAJOR_SUPPORT_PRIVATE_EAB, EabApi.EAB_CFG_MINOR_BUTT, "1");
        assertTrue(EabManager.isFlagEnabled());
        EabApi.setConfig(EabApi.EAB_CFG_MAJOR_SUPPORT_PRIVATE_EAB, EabApi.EAB_CFG_MINOR_BUTT, "0");
        assertFalse(EabManager.isFlagEnabled());

        // Switching to a second user needs both the new login parameters and the status broadcast;
        // the group added then must land in that user's own file.
        logInAs("13800000002");
        loginStatus(1);
        addGroup("Other", "grp:other");
        assertEquals("13800000002_EabDatabase.db", EabDatabaseHelper.getInstance(null, null).getDatabaseName());
        assertTrue(groupNames().contains("Other"));
        // Back as ME, the other user's group must be gone, which shows the two users' data live in
        // separate databases.
        logInAs(ME);
        loginStatus(1);
        assertFalse(groupNames().contains("Other"));

        // destroy clears the initialised flag that init set.
        EabApi.destroy();
        assertFalse(SciEab.initialised);
    }

    /** EAB-2: the pushed address book gives groups, mappings and placeholder rows, then queries. */
    @Test
    public void eab2_pushedAddressBook() throws Exception {
        List<Intent> changed = capture(EabApi.EVENT_EAB_GROUP_LIST_CHANGED);
        // Two groups, A and B, each under tag 38 (URI) and tag 27 (name).
        long groups = list(buffer(38, "grp:a", 27, "A", 24, "ea"), buffer(38, "grp:b", 27, "B", 24, "eb"));
        // tel:202 is in both groups (S1: one placeholder, the batch is kept)
        long contacts = list(buffer(38, "tel:201", 27, "A", 25, 0L), buffer(38, "tel:202", 27, "A", 25, 0L),
                buffer(38, "tel:202", 27, "B", 25, 0L));
        // Tags 36 and 37 carry the counts, 2 groups and 3 contact entries, matching the lists
        // under 31 and 32.
        SciEabCb.notifyCallback.sciEabCbSyncGroupNty(buffer(36, 2L, 37, 3L, 31, groups, 32, contacts));
        idle();

        // One broadcast covers the whole push, with one change entry per group, the first an add.
        assertEquals(1, changed.size());
        @SuppressWarnings("unchecked")
        List<EabGroupChangeInfo> changes = (List<EabGroupChangeInfo>) changed.get(0)
                .getSerializableExtra(EabApi.PARAM_EAB_GROUP_CHANGE_LIST);
        assertEquals(2, changes.size());
        assertEquals(EabApi.CONTACT_GROUP_ADD, changes.get(0).getChangeType());
        assertEquals(Arrays.asList("A", "B"), groupNames());
        // Group A maps two URIs, tel:201 and tel:202, while tel:202's second entry counts only
        // once among the summaries awaited below: 3 entries give 2 rows.
        assertEquals(2, GroupMappingTable.getInstance().getContactUriList("A").size());
        // The first query after a push is for the logged-in user's own profile.
        assertEquals(MY_URI, queriedUri(requests("queryEab").get(0)));
        await(() -> EabApi.getContactSummaryList(0).size() == 2);
        await(() -> !requests("queryGroupEab").isEmpty());
        Object[] groupQuery = requests("queryGroupEab").get(0);
        // Element 3 of the group query holds the member count, 2 for group A, and element 4 the
        // group name.
        assertEquals(2, groupQuery[3]);
        assertEquals("A", groupQuery[4]);
    }

    /** EAB-3: the local contacts, sorted by pinyin, searched by name. */
    @Test
    public void eab3_browseAndSearchLocal() throws Exception {
        // Three custom contacts: two with Chinese names and one Latin name, to check pinyin
        // sorting.
        SciEabCb.notifyCallback.sciEabCbSyncCusContactNty(buffer(35, 3L, 30, list(buffer(38, "tel:301", 3, "王中"),
                buffer(38, "tel:302", 3, "李"), buffer(38, "tel:303", 3, "Anna"))));
        // Rows appear after background work, so the test waits for all three before reading them.
        await(() -> EabApi.getContactSummaryList(0).size() == 3);

        List<EabContactSummary> all = EabApi.getContactSummaryList(0);
        // Order is by pinyin initial: Anna (A), 李 (L), then 王中 (W), whose sort key is "W".
        assertEquals("Anna", all.get(0).getName());
        assertEquals("李", all.get(1).getName());
        assertEquals("W", all.get(2).getSortKey());
        assertEquals(EabApi.CONTACT_TYPE_CUSTOM, all.get(2).getContactType());
        assertEquals(1, EabApi.searchContact("李").size());
        // An empty keyword matches every contact, 3 here.
        assertEquals(3, EabApi.searchContact("").size());
        assertEquals("Anna", EabApi.getContactSummary("tel:303").getName());
    }

    /** EAB-4: a pushed group's members are fetched in a batch; the answer fills them in. */
    @Test
    public void eab4_groupsAndMembers() throws Exception {
        List<Intent> changed = capture(EabApi.EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED);
        // One group G4 with two members, both unknown beyond their URIs, so the API fetches them
        // as a batch.
        SciEabCb.notifyCallback.sciEabCbSyncGroupNty(buffer(36, 1L, 37, 2L, 31, list(buffer(38, "grp:4", 27, "G4", 24, "e")),
                32, list(buffer(38, "tel:401", 27, "G4", 25, 0L), buffer(38, "tel:402", 27, "G4", 25, 0L))));
        await(() -> !requests("queryGroupEab").isEmpty());
        await(() -> EabApi.getContactSummaryList(0).size() == 2);
        // The member count comes from the two mapped URIs before any member details arrive.
        assertEquals(2, EabApi.getGroupList().get(0).getMemberCount());

        long items = list(buffer(38, "tel:401", 7, "tel:401", 39, "50000", 3, "Dan", 6, "dan"),
                buffer(38, "tel:402", 7, "tel:402", 39, "50000", 3, "Eve", 6, "eve"));
        // The answer carries the group name under tag 27, which ties it to G4; tag 6 holds each
        // account.
        SciEabCb.requestCallback.sciEabCbQueryEabRsp(buffer(27, "G4", 35, 2L, 30, items));
        idle();
        // The summary-changed broadcast names the group and carries result code 0.
        assertEquals("G4", changed.get(0).getStringExtra(EabApi.PARAM_EAB_GROUP_NAME));
        assertEquals(0, code(changed.get(0)));
        // Accounts are filled in asynchronously, so the test waits for the second member's account
        // before reading both.
        await(() -> "eve".equals(EabApi.getGroupContactSummaryList("G4", 0).get(1).getAccount()));
        // Members come back in the order Dan then Eve.
        assertEquals("Dan", EabApi.getGroupContactSummaryList("G4", 0).get(0).getName());
    }

    /** EAB-4: a member without an account is asked for (state 2) when the group is browsed. */
    @Test
    public void groupMemberWithoutAccountIsFetchedOnBrowse() {
        addGroup("G41", "grp:41");
        addMember("grp:41", "tel:411");
        // Cleared after setup so the only queryGroupEab recorded is the one caused by browsing.
        SciEab.requests.clear();
        List<EabContactSummary> members = EabApi.getGroupContactSummaryList("G41", 0);
        assertEquals(1, members.size());
        // The member has no account yet, which is what triggers the fetch below.
        assertNull(members.get(0).getAccount());
        Object[] query = requests("queryGroupEab").get(0);
        // One contact is asked for (element 3), with state 2 in element 5.
        assertEquals(1, query[3]);
        assertEquals(2, query[5]);
        // The request buffer's first contact is read by iteration, then its URI from tag 6.
        long contact = SciXBuffer.XBufGetNextUlong((Long) query[2]);
        assertEquals("tel:411", SciXBuffer.XBufGetFiledStrX(contact, 6, 0, null));
    }

    /** EAB-5: an unknown contact is asked for; the answer is kept as a stranger. */
    @Test
    public void eab5_contactDetails() {
        List<Intent> changed = capture(EabApi.EVENT_EAB_CONTACT_INFO_CHANGED);
        List<Intent> fromServer = capture(EabApi.EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP);
        // An unknown contact returns null at once and a query is sent with operation 0 in element
        // 4.
        assertNull(EabApi.getContactInfo("tel:501"));
        assertEquals("tel:501", queriedUri(requests("queryEab").get(0)));
        assertEquals(0, requests("queryEab").get(0)[4]);

        // The plain answer stores tel:501 as a stranger, since it belongs to no group.
        SciEabCb.requestCallback.sciEabCbQueryEabRsp(answer("tel:501", "Carol", 0));
        idle();
        assertEquals("tel:501", changed.get(0).getStringExtra(EabApi.PARAM_EAB_CONTACT_URI));
        assertEquals(0, code(changed.get(0)));
        EabContact carol = EabApi.getContactInfo("tel:501");
        assertEquals("Carol", carol.getName());
        assertTrue(carol.getIsStranger());

        // A server refresh returns 0 when sent and records operation 3 in element 4 of the second
        // query.
        assertEquals(0, EabApi.getContactInfoFromServer("tel:501"));
        assertEquals(3, requests("queryEab").get(1)[4]);
        SciEabCb.requestCallback.sciEabCbQueryPrvEabRsp(answer("tel:501", "Carol C", 3));
        idle();
        assertEquals(0, code(fromServer.get(0)));
        assertEquals("Carol C", EabApi.getContactInfo("tel:501").getName());
        // The refreshed answer updates the existing stranger row instead of adding one, leaving
        // exactly 1 row.
        assertEquals(1, count("EabStrangerTable", "tel:501"));
    }

    /** EAB-5 (S3): with the flag off an answer is keyed by its service number; a repeat updates that row. */
    @Test
    public void repeatedAnswerUpdatesTheRowItWrote() {
        for (String name : new String[] {"Fay", "Fay F"}) {
            // Tag 38 holds "tel:511" but tag 7 holds "511"; with the flag off the row is keyed by
            // the tag 7 value.
            long item = buffer(38, "tel:511", 7, "511", 39, "50000", 3, name);
            SciEabCb.requestCallback.sciEabCbQueryEabRsp(buffer(35, 1L, 30, list(item)));
        }
        // Two answers for the same service number leave one row, and the later name "Fay F" wins.
        assertEquals(1, count("EabStrangerTable", "511"));
        assertEquals("Fay F", EabApi.getContactInfo("511").getName());
    }

    /** EAB-5 error paths: unknown result code 5, failed query 1 with a URI-only stranger row (S2), private errors 3/4. */
    @Test
    public void queryFailuresReportTheirCodes() {
        List<Intent> changed = capture(EabApi.EVENT_EAB_CONTACT_INFO_CHANGED);
        List<Intent> fromServer = capture(EabApi.EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP);
        // This answer's tag 39 value differs from the one used in successful answers, and it
        // yields code 5.
        long odd = buffer(38, "tel:521", 7, "tel:521", 39, "40400");
        SciEabCb.requestCallback.sciEabCbQueryEabRsp(buffer(35, 1L, 30, list(odd)));
        // A query error yields code 1 and still leaves a summary holding only the URI.
        SciEabCb.requestCallback.sciEabCbQueryEabErrRsp(buffer(35, 1L, 43, list(buffer(38, "tel:522"))));
        // Private-query error 4 maps to result code 3 and error 5 to code 4, as the asserts below
        // check in order.
        SciEabCb.requestCallback.sciEabCbQueryPrvEabErrRsp(buffer(35, 1L, 41, 4L, 75, 3, 43, list(buffer(38, "tel:523"))));
        SciEabCb.requestCallback.sciEabCbQueryPrvEabErrRsp(buffer(35, 1L, 41, 5L, 75, 3, 43, list(buffer(38, "tel:524"))));
        idle();
        assertEquals(5, code(changed.get(0)));
        assertEquals(1, code(changed.get(1)));
        assertEquals("tel:522", changed.get(1).getStringExtra(EabApi.PARAM_EAB_CONTACT_URI));
        assertEquals("tel:522", EabApi.getContactSummary("tel:522").getUri());
        assertEquals(3, code(fromServer.get(0)));
        assertEquals(4, code(fromServer.get(1)));
    }

    /** EAB-5: a cached contact is asked for again only once its data is older than a day. */
    @Test
    public void cachedContactIsRefreshedWhenExpired() {
        // A fresh answer stores the contact with a current timestamp, so the next lookup is served
        // locally.
        SciEabCb.requestCallback.sciEabCbQueryEabRsp(answer("tel:531", "Gus", 0));
        SciEab.requests.clear();
        EabApi.getContactInfo("tel:531");
        assertTrue(requests("queryEab").isEmpty());
        ContentValues old = new ContentValues();
        // 25 hours back is 25 × 3600 × 1000 = 90,000,000 ms, past the one-day limit, so the lookup
        // below sends a new query.
        old.put("TimeStamp", String.valueOf(System.currentTimeMillis() - 25L * 3600 * 1000));
        EabStrangerTable.getInstance().updateRow("tel:531", old);
        EabApi.getContactInfo("tel:531");
        assertEquals("tel:531", queriedUri(requests("queryEab").get(0)));
    }

    /** EAB-6: server directory search by keyword and by department. */
    @Test
    public void eab6_searchServerDirectory() {
        List<Intent> found = capture(EabApi.EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT);
        List<Intent> structure = capture(EabApi.EVENT_EAB_SEARCH_STRUCTURE_RESULT);
        assertEquals(0, EabApi.searchServerContact(0, "ann", 1, 20));
        // The recorded request lists the arguments as passed: type 0, page 1, size 20, then 0L,
        // then the keyword.
        assertEquals(Arrays.asList("searchEab", 0, 1, 20, 0L, "ann"), Arrays.asList(requests("searchEab").get(0)));
        // Tag 1 carries the cookie 7 that the result broadcast echoes back.
        SciEabCb.requestCallback.sciEabCbSearchEabRsp(buffer(1, 7L, 46, 1L, 47, 20L, 48, 1L, 49, 1L, 35, 1L,
                30, list(buffer(7, "tel:601", 3, "Ann", 6, "ann"))));
        idle();
        Intent result = found.get(0);
        assertEquals(0, code(result));
        assertEquals(7L, result.getLongExtra(EabApi.PARAM_EAB_COOKIE, -1));
        assertEquals(1L, result.getLongExtra(EabApi.PARAM_EAB_TOTAL_COUNT, -1));
        @SuppressWarnings("unchecked")
        List<EabContact> contacts = (List<EabContact>) result.getSerializableExtra(EabApi.PARAM_EAB_CONTACT_LIST);
        assertEquals("tel:601", contacts.get(0).getUri());
        // Directory hits come back marked as strangers.
        assertTrue(contacts.get(0).getIsStranger());

        assertEquals(0, EabApi.searchEnterpriseStructure(5L, "x", 1, 10));
        // The department id 5 is recorded as element 1 of the structure search.
        assertEquals(5L, requests("searchEnterpriseStructure").get(0)[1]);
        // Tag 69 carries the department code, read back as "D1", and tag 3 the member's name.
        SciEabCb.requestCallback.sciEabCbSearchStructureRsp(buffer(67, 1L, 68, "R&D", 69, "D1", 35, 1L,
                3, "Bob", 6, "bob", 7, "tel:602"));
        idle();
        @SuppressWarnings("unchecked")
        List<EabDept> depts = (List<EabDept>) structure.get(0).getSerializableExtra(EabApi.PARAM_EAB_DEPT_LIST);
        assertEquals("D1", depts.get(0).getDeptCode());
        @SuppressWarnings("unchecked")
        List<EabContact> members = (List<EabContact>) structure.get(0)
                .getSerializableExtra(EabApi.PARAM_EAB_CONTACT_LIST);
        assertEquals("Bob", members.get(0).getName());
    }

    /** EAB-6 error paths: too many results gives 2, other failures 1. */
    @Test
    public void searchFailuresReportTheirCodes() {
        List<Intent> found = capture(EabApi.EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT);
        List<Intent> structure = capture(EabApi.EVENT_EAB_SEARCH_STRUCTURE_RESULT);
        // Server error 8 maps to result code 2, and other errors, such as 1, map to 1.
        SciEabCb.requestCallback.sciEabCbSearchEabErrRsp(buffer(41, 8L));
        SciEabCb.requestCallback.sciEabCbSearchEabErrRsp(buffer(41, 1L));
        SciEabCb.requestCallback.sciEabCbSearchStructureErrRsp(buffer(1, 3L));
        idle();
        assertEquals(2, code(found.get(0)));
        assertEquals(1, code(found.get(1)));
        assertEquals(1, code(structure.get(0)));
    }

    /** EAB-7: create a group, then delete another with its only member. */
    @Test
    public void eab7_createAndDeleteGroup() {
        List<Intent> created = capture(EabApi.EVENT_EAB_CREATE_GROUP_RESULT);
        List<Intent> deleted = capture(EabApi.EVENT_EAB_DELETE_GROUP_RESULT);
        assertEquals(0, EabApi.getGroupList().size());
        assertEquals(0, EabApi.createGroup("G7"));
        // The API picks the new group's URI (element 2); the answer below echoes it under tag 28
        // so the API can match it.
        Object[] add = requests("addContactGroup").get(0);
        assertEquals("G7", add[3]);
        SciEabCb.requestCallback.sciEabCbAddGroupRsp(buffer(27, "G7", 28, add[2], 24, "e"));
        idle();
        assertEquals("G7", created.get(0).getStringExtra(EabApi.PARAM_EAB_GROUP_NAME));
        assertEquals(0, code(created.get(0)));
        assertEquals(Arrays.asList("G7"), groupNames());
        // Creating a name that already exists returns 1 without needing a server round trip.
        assertEquals(1, EabApi.createGroup("G7"));

        addGroup("G7b", "grp:7b");
        addMember("grp:7b", "tel:701");
        assertEquals(0, EabApi.deleteGroup("G7b"));
        // The delete request carries the group URI, its member's URI under tag 38 and the member
        // count 1 under tag 35.
        long request = (Long) requests("delContactGroup").get(0)[2];
        assertEquals("grp:7b", SciXBuffer.XBufGetFiledStrX(request, 28, 0, null));
        assertEquals("tel:701", SciXBuffer.XBufGetFiledStrX(request, 38, 0, null));
        assertEquals(1, SciXBuffer.XBufGetFiledIntX(request, 35, 0, 0));
        SciEabCb.requestCallback.sciEabCbDelGroupRsp(buffer(28, "grp:7b"));
        idle();
        assertEquals(0, code(deleted.get(0)));
        assertEquals(Arrays.asList("G7"), groupNames());
        // Deleting the group also removes its only member's summary, since the member is in no
        // other group.
        assertNull(EabApi.getContactSummary("tel:701"));
    }

    /** EAB-8: a contact leaves every group and its row goes. */
    @Test
    public void eab8_deleteContactInAllGroups() {
        List<Intent> done = capture(EabApi.EVENT_EAB_DELETE_CONTACT_IN_ALL_GROUP_RESULT);
        addGroup("G8", "grp:8");
        addMember("grp:8", "tel:801");
        assertEquals(0, EabApi.deleteContactInAllGroups("tel:801"));
        // The record holds the request name, 0L, the contact URI, null, 0 and 1 in that order.
        assertEquals(Arrays.asList("contactGroupDelMemberAndRelation", 0L, "tel:801", null, 0, 1),
                Arrays.asList(requests("contactGroupDelMemberAndRelation").get(0)));
        SciEabCb.requestCallback.sciEabCbGroupDelContactRelationRsp(buffer(38, "tel:801", 36, 1, 28, "grp:8", 24, "e2"));
        idle();
        // The result lists every group the contact left, only G8 here.
        assertEquals(Arrays.asList("G8"), done.get(0).getStringArrayListExtra(EabApi.PARAM_EAB_GROUP_NAME_LIST));
        assertEquals(0, code(done.get(0)));
        assertNull(EabApi.getContactSummary("tel:801"));
        assertTrue(GroupMappingTable.getInstance().getContactUriList("G8").isEmpty());
        // A second call returns 1 because the contact no longer exists locally.
        assertEquals(1, EabApi.deleteContactInAllGroups("tel:801"));
    }

    /** EAB-9: read my profile, edit it; the edit is what getMyInfo gives next. */
    @Test
    public void eab9_readAndEditMyProfile() {
        List<Intent> modified = capture(EabApi.EVENT_EAB_MODIFY_MY_INFO_RESULT);
        // Turned on here because the profile tests run with the flag on.
        EabApi.setConfig(EabApi.EAB_CFG_MAJOR_SUPPORT_PRIVATE_EAB, EabApi.EAB_CFG_MINOR_BUTT, "1");
        // No cached profile yet, so null is returned and the own URI is queried.
        assertNull(EabApi.getMyInfo());
        assertEquals(MY_URI, queriedUri(requests("queryEab").get(0)));
        SciEabCb.requestCallback.sciEabCbQueryEabRsp(answer(MY_URI, "Me", 0));
        EabMyInfo me = EabApi.getMyInfo();
        assertEquals("Me", me.getName());

        me.setName("Me Too");
        assertEquals(0, EabApi.modifyMyInfo(me));
        long request = (Long) requests("modifyEab").get(0)[2];
        // The edited name goes under tag 3 of the modify request.
        assertEquals("Me Too", SciXBuffer.XBufGetFiledStrX(request, 3, 0, null));
        // The modify answer carries the updated contact under tag 43, and getMyInfo reads it back.
        SciEabCb.requestCallback.sciEabCbModifyPrvEabRsp(buffer(24, "e9", 43, buffer(38, MY_URI, 7, MY_URI, 3, "Me Too")));
        idle();
        assertEquals(0, code(modified.get(0)));
        assertEquals("Me Too", EabApi.getMyInfo().getName());
    }

    /** EAB-9 (S4): when I am also in a group, my edit sends that row's etag and getMyInfo gives the edit. */
    @Test
    public void myEditShowsWhenIAmInAGroup() {
        EabApi.setConfig(EabApi.EAB_CFG_MAJOR_SUPPORT_PRIVATE_EAB, EabApi.EAB_CFG_MINOR_BUTT, "1");
        addGroup("G9", "grp:9");
        addMember("grp:9", MY_URI);
        // The answer has no tag 7, only tag 38, and carries etag-1 under tag 24.
        long item = buffer(38, MY_URI, 39, "50000", 3, "Old", 24, "etag-1");
        SciEabCb.requestCallback.sciEabCbQueryEabRsp(buffer(35, 1L, 30, list(item)));
        EabMyInfo me = EabApi.getMyInfo();
        assertEquals("Old", me.getName());

        me.setName("New");
        EabApi.modifyMyInfo(me);
        long request = (Long) requests("modifyEab").get(0)[2];
        // The edit sends the etag of the group-member row, the same row getMyInfo read.
        assertEquals("etag-1", SciXBuffer.XBufGetFiledStrX(request, 24, 0, null));
        SciEabCb.requestCallback.sciEabCbModifyPrvEabRsp(buffer(24, "etag-2", 43, buffer(38, MY_URI, 3, "New")));
        assertEquals("New", EabApi.getMyInfo().getName());
        // Being a group member, the own contact is not marked a stranger.
        assertFalse(EabApi.getContactInfo(MY_URI).getIsStranger());
    }

    /** EAB-9 error paths: not latest 6, unauthorized 4, else 1. */
    @Test
    public void modifyFailuresReportTheirCodes() {
        List<Intent> modified = capture(EabApi.EVENT_EAB_MODIFY_MY_INFO_RESULT);
        // Errors 6, 5 and 9 map to result codes 6, 4 and 1 respectively.
        for (long err : new long[] {6L, 5L, 9L}) {
            SciEabCb.requestCallback.sciEabCbModifyPrvEabErrRsp(buffer(41, err));
        }
        idle();
        assertEquals(6, code(modified.get(0)));
        assertEquals(4, code(modified.get(1)));
        assertEquals(1, code(modified.get(2)));
    }

    /** EAB-10: someone added me. */
    @Test
    public void eab10_beAddedAsContact() {
        List<Intent> added = capture(EabApi.EVENT_EAB_BE_ADDED_CONTACT);
        // The notification carries only the inviter's URI under tag 38, passed through to the
        // broadcast.
        SciEabCb.notifyCallback.sciEabCbBuddyInviteNty(buffer(38, "tel:1001"));
        idle();
        assertEquals("tel:1001", added.get(0).getStringExtra(EabApi.PARAM_EAB_CONTACT_URI));
    }

    /** EAB-11: completions of membership edits, custom contacts, moves and renames. */
    @Test
    public void eab11_completions() {
        List<Intent> added = capture(EabApi.EVENT_EAB_ADD_CONTACT_RESULT);
        List<Intent> custom = capture(EabApi.EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT);
        List<Intent> updated = capture(EabApi.EVENT_EAB_UPDATE_CUSTOM_CONTACT_RESULT);
        List<Intent> moved = capture(EabApi.EVENT_EAB_MOVE_CONTACT_RESULT);
        List<Intent> removed = capture(EabApi.EVENT_EAB_DELETE_CONTACT_RESULT);
        List<Intent> renamed = capture(EabApi.EVENT_EAB_MOD_GROUP_NAME_RESULT);
        addGroup("Ga", "grp:a");
        addGroup("Gb", "grp:b");

        addMember("grp:a", "tel:1101");
        // Tag 45 set to 1 adds a custom contact; the cookie 5 under tag 1 is echoed in the
        // custom-contact broadcast.
        SciEabCb.requestCallback.sciEabCbGroupAddContactRsp(buffer(45, 1L, 1, 5L, 28, "grp:a", 24, "e2",
                43, buffer(38, "tel:1102", 3, "Cus")));
        // The custom contact is found by group name (tag 27) and URI, and its name becomes "Cus
        // Two".
        SciEabCb.requestCallback.sciEabCbModCusContactRsp(buffer(43, buffer(27, "Ga", 38, "tel:1102", 3, "Cus Two")));
        // Tag 27 names the source group and tag 70 the target; the member moves from Ga to Gb.
        SciEabCb.requestCallback.sciEabCbMoveContactRsp(buffer(38, "tel:1101", 27, "Ga", 24, "e3", 70, "Gb", 72, "e4"));
        assertEquals(Arrays.asList("tel:1101"), GroupMappingTable.getInstance().getContactUriList("Gb"));
        // Removing tel:1101 from Gb, its only group, drops its summary entirely.
        SciEabCb.requestCallback.sciEabCbGroupDelContactRsp(buffer(28, "grp:b", 38, "tel:1101", 24, "e5"));
        // Renaming by URI keeps the group's members, so tel:1102 now maps under Gc.
        SciEabCb.requestCallback.sciEabCbModGroupRsp(buffer(28, "grp:a", 27, "Gc", 24, "e6"));
        idle();

        assertEquals("Ga", added.get(0).getStringExtra(EabApi.PARAM_EAB_GROUP_NAME));
        assertEquals(5L, custom.get(0).getLongExtra(EabApi.PARAM_EAB_COOKIE, -1));
        assertEquals(0, code(updated.get(0)));
        assertEquals("Cus Two", EabApi.getContactSummary("tel:1102").getName());
        assertEquals("Gb", moved.get(0).getStringExtra(EabApi.PARAM_EAB_MOVE_TO_GROUP_NAME));
        assertEquals(0, code(removed.get(0)));
        assertNull(EabApi.getContactSummary("tel:1101"));
        assertEquals("Ga", renamed.get(0).getStringExtra(EabApi.PARAM_EAB_OLD_GROUP_NAME));
        assertEquals(Arrays.asList("tel:1102"), GroupMappingTable.getInstance().getContactUriList("Gc"));
        // The renamed group keeps its place ahead of Gb.
        assertEquals(Arrays.asList("Gc", "Gb"), groupNames());
    }

    /** EAB-7, EAB-8, EAB-11 error answers: the same events with result code 1, nothing stored. */
    @Test
    public void requestFailuresReportCodeOne() {
        // Events are listed in the same order as the error callbacks below, one callback per
        // event.
        String[] events = {EabApi.EVENT_EAB_CREATE_GROUP_RESULT, EabApi.EVENT_EAB_DELETE_GROUP_RESULT,
            EabApi.EVENT_EAB_DELETE_CONTACT_IN_ALL_GROUP_RESULT, EabApi.EVENT_EAB_ADD_CONTACT_RESULT,
            EabApi.EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT, EabApi.EVENT_EAB_DELETE_CONTACT_RESULT,
            EabApi.EVENT_EAB_MOVE_CONTACT_RESULT, EabApi.EVENT_EAB_MOD_GROUP_NAME_RESULT,
            EabApi.EVENT_EAB_UPDATE_CUSTOM_CONTACT_RESULT};
        List<List<Intent>> got = new ArrayList<List<Intent>>();
        for (String event : events) {
            got.add(capture(event));
        }
        SciEabCb.RequestCallback cb = SciEabCb.requestCallback;
        cb.sciEabCbAddGroupErrRsp(buffer(27, "X"));
        cb.sciEabCbDelGroupErrRsp(buffer(28, "grp:x"));
        cb.sciEabCbGroupDelContactRelationErrRsp(buffer(38, "tel:x"));
        cb.sciEabCbGroupAddContactErrRsp(buffer(45, 0L, 38, "tel:x"));
        // Tag 45 set to 1 routes the same error to the custom-contact event instead of the
        // add-contact one.
        cb.sciEabCbGroupAddContactErrRsp(buffer(45, 1L, 38, "tel:x"));
        cb.sciEabCbGroupDelContactErrRsp(buffer(38, "tel:x"));
        cb.sciEabCbMoveContactErrRsp(buffer(38, "tel:x"));
        cb.sciEabCbModGroupErrRsp(buffer(26, "X", 27, "Y"));
        cb.sciEabCbModCusContactErrRsp(buffer(43, buffer(38, "tel:x")));
        idle();
        for (List<Intent> g : got) {
            assertEquals(1, code(g.get(0)));
        }
        // No failed request stores anything, so no group exists afterwards.
        assertTrue(EabApi.getGroupList().isEmpty());
    }

    /** S1: when the batch insert fails on one row, the others are still written one by one. */
    @Test
    public void batchInsertFallbackKeepsTheOtherRows() {
        EabContact known = new EabContact();
        known.setUri("tel:1201");
        // Inserting tel:1201 ahead of the batch makes the batch meet a row that already exists.
        EabContactTable.insertContentValues(EabContact.getContentValues(known));
        EabContact fresh = new EabContact();
        fresh.setUri("tel:1202");
        EabContactTable.insertContactList(Arrays.asList(known, fresh));
        // tel:1202 is still written once even though the batch failed on tel:1201.
        assertEquals(1, count("EabContactTable", "tel:1202"));
    }
}
