/*
 * Runs address book backup, restore and CAB sync end to end under Robolectric, with SciNab
 * recording each engine request and each test playing the engine's side through SciNabCb.callback.
 * Each test seeds raw contacts and data rows through a content provider registered for the
 * contacts authority, starts a run through ContactSyncApi, and then calls drain on the matching
 * NABApi executor. Only after drain returns does it check recorded requests, callback answers and
 * the broadcasts captured per action. Setup resets NABApi's static fields by reflection before
 * every test, so runs, queues and modes do not carry over between tests.
 */
package com.huawei.rcs.nab;

import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.getStatic;
import static com.huawei.rcs.TestSupport.idle;
import static com.huawei.rcs.TestSupport.login;
import static com.huawei.rcs.TestSupport.setStatic;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import com.huawei.rcs.contact.CABContactProvider;
import com.huawei.rcs.contact.ContactApi;
import com.huawei.rcs.contact_sync.ContactSyncApi;
import com.huawei.sci.SciNab;
import com.huawei.sci.SciNabCb;
import com.huawei.sci.SciNabCb.CONTACT_DATA;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Address book backup, restore and CAB sync as an app runs them (NAB-1 to NAB-5). */
@RunWith(RobolectricTestRunner.class)
public class NabJobsTest {
    /**
     * Mimetype of structured-name data rows: contact() seeds names with it, and the restore test
     * uses it to find the written name row.
     */
    private static final String NAME = "vnd.android.cursor.item/name";
    private Application app;
    private ContentResolver resolver;

    /**
     * Runs before every test; a NABApi static field left out of the name list below is not reset
     * and keeps whatever an earlier test left in it.
     */
    @Before
    public void newProcess() throws Exception {
        // Each test stands for a fresh process: NABApi's static state starts as it loads.
        for (String name : new String[] {"instance", "localDatabaseMode", "photoUploadMode", "nabSyncIsRunning",
                "cabSyncIsRunning", "cabNotifyUi", "nabSaveContactDatas", "cabSaveContactDatas"}) {
            // The reset value is chosen from the declared type: lists are emptied in place, ints
            // go to 0, booleans to false, and every other type to null.
            Class<?> type = NABApi.class.getDeclaredField(name).getType();
            if (type == ArrayList.class) {
                ((ArrayList<?>) getStatic(NABApi.class, name)).clear();
            } else {
                // Primitive fields get a boxed 0 or false, because a null cannot be stored into an
                // int or boolean field through reflection.
                setStatic(NABApi.class, name,
                        type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null);
            }
        }
        // Clears the recorded engine requests so that asked() sees only this test's calls.
        SciNab.requests.clear();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Registers the in-test contacts provider under the contacts authority, so the RawContacts
        // and Data URIs used by contact() and count() reach it.
        Robolectric.setupContentProvider(NabContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** NAB-1: back up the address book; the engine pulls the contacts, then reports success. */
    @Test
    public void nab1_backUpAddressBook() throws Exception {
        // Seeds raw contact 5 under contact 4 at version 1; the engine is later handed the contact
        // id 4, not the raw id.
        contact(5, 4, 1, "Given", "Family", "138-0013-8000");
        // The listener is in place before the run starts, so the broadcast sent after sciNabSyncOk
        // is caught.
        List<Intent> ok = capture(ContactSyncApi.EVENT_CONTACTSYNC_OK);
        ContactSyncApi.init(app);

        // A return of 0 means the request was accepted; the drain that follows waits for the
        // queued work before syncStart is checked.
        assertEquals(0, ContactSyncApi.invokeSync(0, 203));
        drain("nabExecutor");
        assertTrue(asked("syncStart", 0, 203));
        // When the engine asks which ids to send, the answer holds contact ids, here only the 4
        // seeded above.
        assertArrayEquals(new long[] {4}, SciNabCb.callback.sciNabGetContactIdList(0));
        CONTACT_DATA[] out = new CONTACT_DATA[1];
        assertEquals(0, SciNabCb.callback.sciNabGetContactData(0, 4, out));
        // The number is returned with its dashes removed (138-0013-8000 becomes 13800138000), and
        // the name is built as family name, then given name.
        assertEquals("13800138000", out[0].pcMobile);
        assertEquals("Family Given", out[0].pcName);
        // An id the program never handed out.
        assertEquals(1, SciNabCb.callback.sciNabGetContactData(0, 99, new CONTACT_DATA[1]));

        // The engine's success leads to a broadcast whose service type is 0, the same first
        // argument that was passed to invokeSync.
        SciNabCb.callback.sciNabSyncOk(0);
        drain("nabExecutor");
        assertEquals(0, ok.get(0).getIntExtra(ContactSyncApi.PARAM_CONTACTSYNC_SERVICE_TYPE, -1));
    }

    /** NAB sync types and failure: wrong combinations are refused; a failure ends the run. */
    @Test
    public void nab1_refusesWrongTypesAndReportsFailure() throws Exception {
        List<Intent> failed = capture(ContactSyncApi.EVENT_CONTACTSYNC_FAILED);
        ContactSyncApi.init(app);
        // Three refusals: type 200 on service 0 and type 203 on service 1 both return 5, while
        // service 7 returns the separate code 4.
        assertEquals(5, ContactSyncApi.invokeSync(0, 200));
        assertEquals(5, ContactSyncApi.invokeSync(1, 203));
        assertEquals(4, ContactSyncApi.invokeSync(7, 203));

        ContactSyncApi.invokeSync(0, 203);
        drain("nabExecutor");
        // While the run started above is still active, a second request for it is refused with 2.
        assertEquals(2, ContactSyncApi.invokeSync(0, 203));
        // The third argument, 5, comes back as the failure code on the broadcast.
        SciNabCb.callback.sciNabSyncFailed(0, 0, 5);
        idle();
        assertEquals(5, failed.get(0).getIntExtra(ContactSyncApi.PARAM_CONTACTSYNC_FAILED_CODE, -1));
        // The failure ended the run, so the same request is accepted again with 0.
        assertEquals(0, ContactSyncApi.invokeSync(0, 203));
        // Lets the newly queued start finish before the test ends.
        drain("nabExecutor");
    }

    /** NAB-2: restore; the server's contacts are written into the address book. */
    @Test
    public void nab2_restoreWritesServerContacts() throws Exception {
        List<Intent> progress = capture(ContactSyncApi.EVENT_CONTACTSYNC_PROGRESS);
        List<Intent> ok = capture(ContactSyncApi.EVENT_CONTACTSYNC_OK);
        ContactSyncApi.init(app);
        assertEquals(0, ContactSyncApi.invokeSync(0, 201));
        drain("nabExecutor");
        assertTrue(asked("syncStart", 0, 201));

        // A server contact with two mobile numbers joined by &&, one address, a Base64 photo
        // string and iOperType 2.
        CONTACT_DATA server = new CONTACT_DATA();
        server.pcFirstName = "A";
        server.pcLastName = "B";
        server.pcMobile = "111&&222";
        server.pcAddr = "1 Main Street";
        server.pcPhoto = "AQID";
        server.iOperType = 2;
        String[] luId = new String[1];
        // The callback returns 0 and fills luId[0] with a non-null id for the contact it wrote.
        assertEquals(0, SciNabCb.callback.sciNabUpdateContactData(0, server, luId));
        assertNotNull(luId[0]);
        SciNabCb.callback.sciNabSyncOk(0);
        drain("nabExecutor");

        assertEquals(1, ok.size());
        // The last progress broadcast reports 100 once the run has succeeded.
        assertEquals(100, progress.get(progress.size() - 1).getIntExtra(ContactSyncApi.PARAM_CONTACTSYNC_PROGRESS, -1));
        // The && in the mobile field produced two phone rows and the address one postal row.
        assertEquals(2, count(Phone.CONTENT_URI));
        assertEquals(1, count(StructuredPostal.CONTENT_URI));
        // The written name row holds the given name in data2 and the family name in data3, the
        // same columns contact() seeds.
        Cursor name = resolver.query(Data.CONTENT_URI, new String[] {"data2", "data3"}, "mimetype = ?",
                new String[] {NAME}, null);
        assertTrue(name.moveToFirst());
        assertEquals("A", name.getString(0));
        assertEquals("B", name.getString(1));
        name.close();
    }

    /** NAB-3: stop a running backup; a late success from the engine is not reported. */
    @Test
    public void nab3_terminateStopsSync() throws Exception {
        List<Intent> stopped = capture(ContactSyncApi.EVENT_CONTACTSYNC_TERMINATE_OK);
        List<Intent> ok = capture(ContactSyncApi.EVENT_CONTACTSYNC_OK);
        ContactSyncApi.init(app);
        // With no run active, terminate is refused with 3.
        assertEquals(3, ContactSyncApi.terminateSync(0));
        ContactSyncApi.invokeSync(0, 203);
        drain("nabExecutor");

        // With a run active, terminate returns 0; once the executor has run, a syncStop request
        // has gone to the engine and a terminate broadcast for service 0 has been sent.
        assertEquals(0, ContactSyncApi.terminateSync(0));
        drain("nabExecutor");
        assertTrue(asked("syncStop", 0));
        assertEquals(0, stopped.get(0).getIntExtra(ContactSyncApi.PARAM_CONTACTSYNC_SERVICE_TYPE, -1));
        // A success that the engine reports after the stop produces no success broadcast.
        SciNabCb.callback.sciNabSyncOk(0);
        drain("nabExecutor");
        assertTrue(ok.isEmpty());
        // The stop ended the run, so a second terminate is refused with 3 again.
        assertEquals(3, ContactSyncApi.terminateSync(0));
    }

    /** NAB-4: at the UI's request the CAB copy of names and numbers is rebuilt from the address book. */
    @Test
    public void nab4_cabRebuildFillsCabTable() throws Exception {
        // The login and ContactApi.init come first so the CAB table exists before the sync writes
        // to it.
        logInAndOpenContacts();
        contact(3, 2, 1, "Given", "Family", "13800138000");
        List<Intent> ok = capture(ContactSyncApi.EVENT_CONTACTSYNC_OK);
        ContactSyncApi.init(app);

        // The UI asks with service 1 and type 220; the engine is then asked for syncStart with 1
        // and 203, so 220 reaches the engine as 203.
        assertEquals(0, ContactSyncApi.invokeSync(1, 220));
        drain("cabExecutor");
        assertTrue(asked("syncStart", 1, 203));
        // The id handed to the engine is 32, not the seeded contact id 2; the same 32 shows up as
        // the contact_id of the CAB row below.
        assertArrayEquals(new long[] {32}, SciNabCb.callback.sciNabGetContactIdList(1));
        SciNabCb.callback.sciNabSyncOk(1);
        drain("cabExecutor");

        assertEquals(1, ok.get(0).getIntExtra(ContactSyncApi.PARAM_CONTACTSYNC_SERVICE_TYPE, -1));
        // Each CAB row reads as contact_id, raw_contact_id, version, name and phones, with given
        // and family names joined by &&.
        assertEquals(Arrays.asList("32 3 1 Given&&Family 13800138000"), cabRows());
    }

    /**
     * NAB-4, automatic check once the user allows CAB: a raw contact with a lower id than the
     * stored ones is new and goes to the server, a renamed one goes as an update; a newer version
     * with the same name and number is written locally only.
     */
    @Test
    public void nab4_autoCheckSendsOnlyChanges() throws Exception {
        logInAndOpenContacts();
        // Two stored CAB rows, both at version 1: 32 for raw contact 3, and 54 for raw contact 5
        // under the old name Bo&&Old.
        for (Object[] row : new Object[][] {{32L, 3L, "Given&&Family"}, {54L, 5L, "Bo&&Old"}}) {
            ContentValues stored = new ContentValues();
            stored.put("contact_id", (Long) row[0]);
            stored.put("raw_contact_id", (Long) row[1]);
            stored.put("version", 1);
            stored.put("name", (String) row[2]);
            stored.put("phones", "13800138000");
            resolver.insert(CABContactProvider.getContentUri(), stored);
        }
        // Raw contact 3 moves to version 2 with the same name and number, raw contact 5 moves to
        // version 2 with a new family name, and raw contact 1 is not stored at all.
        contact(3, 2, 2, "Given", "Family", "13800138000");
        contact(5, 4, 2, "Bo", "New", "13800138000");
        contact(1, 1, 1, "Ann", "Lee", "13900139000");
        ContactSyncApi.init(app);

        // Turning CAB on starts the automatic check by itself; no invokeSync is called here.
        assertEquals(0, ContactSyncApi.enableSyncService(1));
        // Advances the main looper's clock by ten seconds so that delayed work posted there runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Polls for the check's syncStart with type 200 for up to 500 tries of 10 ms each, about
        // five seconds.
        for (int i = 0; i < 500 && !asked("syncStart", 1, 200); i++) {
            Thread.sleep(10);
        }
        // Only the new contact (11) and the renamed one (54) go to the engine; 32 differs only in
        // its version and is not sent.
        assertArrayEquals(new long[] {11, 54}, SciNabCb.callback.sciNabGetContactIdList(1));
        CONTACT_DATA[] out = new CONTACT_DATA[1];
        SciNabCb.callback.sciNabGetContactData(1, 54, out);
        // The renamed contact goes out with iOperType 4.
        assertEquals(4, out[0].iOperType);
        SciNabCb.callback.sciNabSyncOk(1);
        drain("cabExecutor");
        // After success, all three rows are stored, and 32 now has version 2 although it was never
        // sent.
        assertEquals(Arrays.asList("11 1 1 Ann&&Lee 13900139000", "32 3 2 Given&&Family 13800138000",
                "54 5 2 Bo&&New 13800138000"), cabRows());
    }

    /** NAB-5: upload a given list; received contacts come back as a list; nickname and configuration. */
    @Test
    public void nab5_uploadGivenList() throws Exception {
        ContactSyncApi.setConfigValue(0, 2, "alice");
        // The config value reads back unchanged even though init has not been called yet.
        assertEquals("alice", ContactSyncApi.getConfigValue(0, 2));
        ContactSyncApi.init(app);
        NABApi.ContactUpload(Arrays.asList(new Nabinfo("Ann", "111"), new Nabinfo("Bob", "222")));
        ContactSyncApi.invokeSync(0, 203);
        drain("nabExecutor");

        // The ids handed to the engine are the list positions, 0 and 1.
        assertArrayEquals(new long[] {0, 1}, SciNabCb.callback.sciNabGetContactIdList(0));
        // Both calls pass id 0 yet return Ann, then Bob, so the entries come out in list order
        // rather than being picked by id.
        for (String[] sent : new String[][] {{"Ann", "111"}, {"Bob", "222"}}) {
            CONTACT_DATA[] out = {new CONTACT_DATA()};
            assertEquals(0, SciNabCb.callback.sciNabGetContactData(0, 0, out));
            assertEquals(sent[0], out[0].pcName);
            assertEquals(sent[1], out[0].pcMobile);
        }
        CONTACT_DATA received = new CONTACT_DATA();
        received.pcName = "Cy";
        received.pcMobile = "333";
        received.pcLuId = "7";
        // A contact received after an upload from a given list becomes the first entry of
        // getSyncContactData.
        SciNabCb.callback.sciNabUpdateContactData(0, received, new String[1]);
        assertEquals("Cy", NABApi.getSyncContactData().get(0).getName());
        assertEquals("333", NABApi.getSyncContactData().get(0).getMobile());
        // nabSetMyNickName returns 0 and passes the name on to the engine as a setMyNickName
        // request.
        assertEquals(0, NABApi.getInstance(app).nabSetMyNickName("Me"));
        assertTrue(asked("setMyNickName", "Me"));
    }

    /** Photo upload: the backup carries the contact's photo as Base64 text. */
    @Test
    public void nab5_photoUploadSendsPhoto() throws Exception {
        contact(5, 4, 1, "Given", "Family", "13800138000");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 PNG supplies non-empty image bytes, stored below in data15 of a photo row for raw
        // contact 5.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues photo = new ContentValues();
        photo.put("raw_contact_id", 5);
        photo.put("mimetype", "vnd.android.cursor.item/photo");
        photo.put("data15", png.toByteArray());
        resolver.insert(Data.CONTENT_URI, photo);
        ContactSyncApi.init(app);
        // The photo mode is set before the run starts, so the backup that follows carries the
        // photo.
        NABApi.photoUpload(1);
        ContactSyncApi.invokeSync(0, 203);
        drain("nabExecutor");

        CONTACT_DATA[] out = new CONTACT_DATA[1];
        SciNabCb.callback.sciNabGetContactData(0, 4, out);
        // The photo text must have no line breaks, and decoding it with flags 0 must give at least
        // one byte.
        assertFalse(out[0].pcPhoto.contains("\n"));
        assertTrue(Base64.decode(out[0].pcPhoto, 0).length > 0);
    }

    /** A raw contact with its name and mobile number, as the address book holds it. */
    private void contact(long rawId, long contactId, int version, String given, String family, String mobile) {
        // The display name is the given and family names joined by a space; the name data row also
        // keeps them apart in data2 and data3.
        ContentValues raw = new ContentValues();
        raw.put("_id", rawId);
        raw.put("contact_id", contactId);
        raw.put("version", version);
        raw.put("display_name", given + " " + family);
        resolver.insert(RawContacts.CONTENT_URI, raw);
        // Each contact gets two data rows: its name, and a phone row whose data2 is 2, Android's
        // mobile phone type.
        String[][] rows = {{NAME, given + " " + family, given, family}, {Phone.CONTENT_ITEM_TYPE, mobile, "2", null}};
        for (String[] row : rows) {
            ContentValues data = new ContentValues();
            data.put("raw_contact_id", rawId);
            data.put("mimetype", row[0]);
            data.put("data1", row[1]);
            data.put("data2", row[2]);
            data.put("data3", row[3]);
            resolver.insert(Data.CONTENT_URI, data);
        }
    }

    /** The user's contact database holds the CAB table. */
    private void logInAndOpenContacts() {
        login("+8613800000001");
        ContactApi.init(app);
    }

    /**
     * Reads the CAB table ordered by contact_id and flattens each row into one space-separated
     * string, so a whole table can be compared with a single assertEquals.
     */
    private List<String> cabRows() {
        List<String> rows = new ArrayList<String>();
        Cursor c = resolver.query(CABContactProvider.getContentUri(),
                new String[] {"contact_id", "raw_contact_id", "version", "name", "phones"}, null, null, "contact_id");
        while (c.moveToNext()) {
            rows.add(c.getLong(0) + " " + c.getLong(1) + " " + c.getInt(2) + " " + c.getString(3) + " " + c.getString(4));
        }
        c.close();
        return rows;
    }

    private int count(Uri uri) {
        // Counts every row at the URI, with no filter.
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static boolean asked(Object... request) {
        // Looks for a recorded request whose name and arguments match exactly; it loops over a
        // copy so that a request added meanwhile does not disturb the loop.
        for (Object[] r : new ArrayList<Object[]>(SciNab.requests)) {
            if (Arrays.equals(r, request)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the tasks queued on one of NABApi's executors have run, then delivers broadcasts. */
    private static void drain(String executor) throws Exception {
        // The static field holds a wrapper whose private field named executor is the
        // ExecutorService.
        Object service = getStatic(NABApi.class, executor);
        Field inner = service.getClass().getDeclaredField("executor");
        inner.setAccessible(true);
        ((ExecutorService) inner.get(service)).submit(() -> { }).get();
        idle();
    }
}
