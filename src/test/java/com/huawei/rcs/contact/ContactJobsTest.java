/*
 * Robolectric tests that run the contact module the way an app process would, with the engine side
 * played by the SciCapq and SciCapqCb test doubles. Before each test, newProcess clears the
 * module's static singletons and cached fields by reflection, marks the engine as registered and
 * logs in ME; endProcess drops batched writes and photo operations that are still waiting. Each
 * test starts the module with ContactApi.init, then calls engine callbacks through
 * SciCapqCb.callback as the engine would and checks three things: the requests recorded by
 * SciCapq, the broadcasts gathered by capture, and the rows served by the content providers. The
 * static helpers build the engine's callback structures from a bare number, so the module's SIP
 * and bare-number handling is exercised with known values.
 */
package com.huawei.rcs.contact;

import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.getStatic;
import static com.huawei.rcs.TestSupport.idle;
import static com.huawei.rcs.TestSupport.login;
import static com.huawei.rcs.TestSupport.loginConnected;
import static com.huawei.rcs.TestSupport.setStatic;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.huawei.rcs.provider.PrivateHelper;
import com.huawei.sci.SciCapq;
import com.huawei.sci.SciCapqCb;
import com.huawei.sci.SciLogin;
import com.huawei.sci.SciSys;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact module as an app runs it (CONTACT-1 to CONTACT-18). */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    /**
     * My own number: newProcess logs in as this user, and several tests check that it is excluded
     * from lists or used as the key of my stored info.
     */
    static final String ME = "+8613800000001";
    /**
     * Peer numbers used across the tests; BOB is usually in the test phone book and ANN is usually
     * a stranger to it.
     */
    static final String BOB = "+8613900000001";
    static final String ANN = "+8613900000002";
    /**
     * The Robolectric application shared by the helpers; it is set anew in newProcess before every
     * test.
     */
    private Application app;

    /**
     * Resets every static the module keeps between calls, so one test's user, cache or database
     * cannot leak into the next.
     */
    @Before
    public void newProcess() throws Exception {
        // Each test stands for a fresh process: the module's singletons start empty and no user's
        // database is open.
        for (String[] f : new String[][] {{"ContactManager", "instance"}, {"CapabilityApi", "instance"},
                {"CapabilityApi", "userUri"}, {"CapabilityProvider", "dbHelper"}, {"ContactProvider", "dbHelper"},
                {"FavoriteDbManager", "dbHelper"}, {"ContactSearchHelper", "lastKeyword"}}) {
            // Each pair names a class in this package and a static field on it; setting the field
            // to null forces the next getInstance or provider access to build the object again.
            setStatic(Class.forName("com.huawei.rcs.contact." + f[0]), f[1], null);
        }
        // Presence-status support is turned off so that tests depend only on what they enable
        // themselves.
        setStatic(CapabilityApi.class, "supportPresenceStatus", false);
        // PrivateHelper keeps its own instance, which the reflection loop above does not reach, so
        // it is cleared separately.
        PrivateHelper.clearInstance();
        // Without a registered callback and with the engine marked uninitialised, the init
        // assertions in contact1 can only pass if ContactApi.init itself sets both fields.
        SciCapqCb.callback = null;
        SciCapq.initialised = false;
        // The engine is registered with the server; the network side sets this.
        SciSys.serverLoginStatus = 1;
        // The application has to be read before login, since the helpers and the module's calls
        // need it.
        app = RuntimeEnvironment.getApplication();
        // ME is logged in, so init finds a current user and opens that user's database; contact18
        // overrides this by resetting the last user.
        login(ME);
    }

    /**
     * Runs after every test, including one that failed, so leftovers cannot spill into the
     * following test.
     */
    @After
    public void endProcess() throws Exception {
        // Puts the login status back to its default so a later test never starts out seeing a
        // registered engine.
        SciSys.serverLoginStatus = 0;
        // The process ends: writes still waiting for their batch timers go with it.
        dropPendingWrites((CapabilityApi) getStatic(CapabilityApi.class, "instance"));
        // ContactManager may never have been created by the test, and getInstance then returns
        // null, so the clear is skipped.
        if (ContactManager.getInstance() != null) {
            // The photo list is cleared while holding its own monitor, the same lock the test uses
            // when it reads or clears the list.
            synchronized (ContactManager.getInstance().pendingPhotoOps) {
                ContactManager.getInstance().pendingPhotoOps.clear();
            }
        }
    }

    /**
     * Discards queued provider operations of a CapabilityApi instance; a null instance, as when no
     * test code created one, is ignored.
     */
    private static void dropPendingWrites(CapabilityApi api) {
        if (api != null) {
            // Cleared under the list's monitor because contact8 applies and clears this list under
            // the same lock.
            synchronized (api.pendingOps) {
                api.pendingOps.clear();
            }
        }
    }

    /**
     * Registers TestContactsProvider under the real contacts authority, so the module's phone-book
     * queries read whatever rows a test adds through it.
     */
    private TestContactsProvider book() {
        return Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Returns the module's CapabilityApi singleton for the test application, creating it on first
     * use after newProcess has cleared it.
     */
    private CapabilityApi api() {
        return CapabilityApi.getInstance(app);
    }

    static String sip(String number) {
        return "sip:" + number + "@ims.test";
    }

    /**
     * Capability answer with a given RCS type and active status; in these tests type 0 is treated
     * as an RCS user and type 255 is not.
     */
    static SciCapqCb.CAP_INFO capInfo(int rcsType, int activeStatus) {
        SciCapqCb.CAP_INFO info = new SciCapqCb.CAP_INFO();
        info.iRCSType = rcsType;
        info.iActiveStatus = activeStatus;
        // A fixed check time keeps the stored rows the same on every run.
        info.iLastCheckTime = 1000L;
        info.stCap = new SciCapqCb.CAP();
        // IM support is set so tests can check that the capability set survives both a cache
        // update and a database round trip.
        info.stCap.bIsSuptIm = true;
        return info;
    }

    /**
     * User info as the engine reports it; contact8 shows that user type 2 is recommended while
     * types 1 and 4 are not.
     */
    static SciCapqCb.USER_INFO userInfo(int userType, String nickName) {
        SciCapqCb.USER_INFO info = new SciCapqCb.USER_INFO();
        info.iUserType = userType;
        info.pcNickName = nickName;
        return info;
    }

    /**
     * Buddy presence notice for the "rcs" group with a given friend relation, nick name and icon
     * file name.
     */
    static SciCapqCb.BUDDY_PRES_NTY_INFO buddy(String number, int relation, String nickName, String icon) {
        SciCapqCb.BUDDY_PRES_NTY_INFO info = new SciCapqCb.BUDDY_PRES_NTY_INFO();
        info.pcBuddyURI = sip(number);
        info.pcGrpName = "rcs";
        info.iFriendRelation = relation;
        info.pcNickName = nickName;
        info.pcIconPath = icon;
        // The MD5 field is filled only when an icon is given; with a null icon both the path and
        // the MD5 stay null.
        info.pcMD5 = icon == null ? null : "md5-" + icon;
        info.stCap = new SciCapqCb.CAP();
        return info;
    }

    /** A PNG in the app's files folder, where the engine leaves icons. */
    private byte[] png(String fileName) throws Exception {
        // A 4x4 bitmap compressed to PNG gives a small valid image for the photo tests.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // With a null name the PNG bytes are only returned, as contact13 does for an address-book
        // photo; with a name they are also written under the files folder.
        if (fileName != null) {
            try (FileOutputStream file = new FileOutputStream(app.getFilesDir() + "/" + fileName)) {
                file.write(out.toByteArray());
            }
        }
        // The same bytes are returned whether or not a file was written.
        return out.toByteArray();
    }

    /** Waits for the buddy tasks handed to the engine-callback executor. */
    private static void drainExecutor() throws Exception {
        // An empty task is submitted and its Future is waited on; this covers earlier buddy tasks
        // only if the executor runs them one at a time in submission order.
        CapabilityApi.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    /** CONTACT-1: init starts the engine side and hands the user's database to the providers. */
    @Test
    public void contact1_initRegistersCallbackAndHandsOnStores() {
        // Init has to run before any callback or provider access, because it registers the
        // callback and opens ME's database.
        ContactApi.init(app);

        // The engine double records that it was initialised and holds the callback the module
        // handed to it.
        assertTrue(SciCapq.initialised);
        assertTrue(SciCapqCb.callback instanceof CapabilityCallback);
        CapabilityApi api = CapabilityApi.getInstance(app);
        assertNotNull(api);
        // The callback is bound to the same CapabilityApi singleton that getInstance returns, so
        // engine data lands in the cache the app reads.
        assertSame(api, ((CapabilityCallback) SciCapqCb.callback).api);
        // Init registers an observer on phone-book phone rows; phoneBookChange depends on that
        // observer to trigger a rescan.
        assertFalse(shadowOf(app.getContentResolver())
                .getContentObservers(CommonDataKinds.Phone.CONTENT_URI).isEmpty());

        // The engine stores my info through the callback; the public provider reads it back.
        SciCapqCb.MY_PRES_DB_INFO mine = new SciCapqCb.MY_PRES_DB_INFO();
        mine.pcMyURI = "sip:+8613800000001@ims.test";
        mine.pcNickName = "Me";
        // The write callback reports success with 0; a database write issued here becomes visible
        // through the public MyInfo URI below.
        assertEquals(0, SciCapqCb.callback.sciCapqDbWriteMyInfo(mine.pcMyURI, mine));
        // The public provider reads ME's private database, proving both were handed the same
        // user's store.
        Cursor cursor = app.getContentResolver().query(ContactConsts.MyInfo.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Me", cursor.getString(cursor.getColumnIndex(ContactConsts.MyInfo.NICK_NAME)));
        cursor.close();
        // Favourites live in the same database.
        ContactApi.addFavoriteContact(5);
        // Favourites share the user's database, so adding contact id 5 is visible at once to both
        // the check and the count.
        assertTrue(ContactApi.isFavoriteContact(5));
        assertEquals(1, ContactApi.getFavoriteContactCount());
    }

    /** CapabilityProvider: an insert replaces the row of its number; refresh-offline and clear. */
    @Test
    public void capabilityProvider_replacesRowsRefreshesOfflineAndClears() {
        // Init opens the user's database; CapabilityProvider is then used directly through its own
        // URI.
        ContactApi.init(app);
        ContentResolver resolver = app.getContentResolver();
        // The first two inserts share one number, so the second replaces the first and the table
        // ends with two rows, not three.
        resolver.insert(CapabilityProvider.CAP_URI, cap("+8613900000001", 0, 0));
        resolver.insert(CapabilityProvider.CAP_URI, cap("+8613900000001", 0, 1));
        resolver.insert(CapabilityProvider.CAP_URI, cap("+8613900000002", 255, 0));

        // After refreshOffline, the row with RCS type 0 reads active status 4 and the type-255 row
        // keeps status 0.
        CapabilityProvider.refreshOffline(CapabilityProvider.CAP_URI);
        // Sorted by only_number, so the row ending in 01 comes before the one ending in 02.
        Cursor cursor = resolver.query(CapabilityProvider.CAP_URI, null, null, null, "only_number");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(4, cursor.getInt(cursor.getColumnIndex("iActiveStatus")));
        cursor.moveToNext();
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("iActiveStatus")));
        cursor.close();

        // clearTable empties the table without dropping it, so a later query returns a cursor with
        // no rows rather than null.
        CapabilityProvider.clearTable(CapabilityProvider.CAP_URI);
        cursor = resolver.query(CapabilityProvider.CAP_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        // An unmatched path must throw IllegalArgumentException; the AssertionError is only
        // reached if the provider accepts it.
        try {
            resolver.query(Uri.parse("content://" + CapabilityProvider.AUTHORITY + "/bogus"), null, null, null, null);
            throw new AssertionError("unknown URI accepted");
        } catch (IllegalArgumentException expected) {
            // only the three tables are served
        }
    }

    /**
     * Builds a capability row under the column names the providers use; the SIP column takes the
     * tel: form of the number.
     */
    private static ContentValues cap(String number, int rcsType, int activeStatus) {
        ContentValues values = new ContentValues();
        values.put("only_number", number);
        values.put("sip_number", "tel:" + number);
        values.put("iRCSType", rcsType);
        values.put("iActiveStatus", activeStatus);
        return values;
    }

    /** CONTACT-2: a phone-book number is queried; the engine's answer reaches the cache and the app. */
    @Test
    public void contact2_discoverCapabilities() {
        // Bob is in the phone book as contact 1 before init, so the module's cache sees him from
        // the start.
        book().addContact(1, "Bob", "Bob", BOB);
        ContactApi.init(app);
        // Collects phone-info change broadcasts sent from this point on.
        List<Intent> changed = capture(ContactApi.EVENT_PHONEINFO_CHANGED);

        // A number in the phone book comes back with that contact's name and id, and before any
        // engine answer it is not an RCS user.
        Phone phone = ContactApi.getPhone(BOB);
        assertEquals("Bob", phone.getDisplayname());
        assertEquals(1, phone.getContactId());
        assertFalse(phone.isRcsUser());
        // checkRcsUser returns 0 and asks the engine with cookie 0, the bare number and true.
        assertEquals(0, phone.checkRcsUser(app));
        assertArrayEquals(new Object[] {"query", 0L, BOB, true}, SciCapq.lastRequest("query"));
        // queryCapability records an option query for the bare number.
        phone.queryCapability(app);
        assertArrayEquals(new Object[] {"optionQuery", 0L, BOB}, SciCapq.lastRequest("optionQuery"));

        // Type 0 with active status 0 makes Bob an RCS user; he is reported as STAT_ONLINE and his
        // IM capability is kept.
        assertEquals(0, SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(BOB), capInfo(0, 0)));
        // The change broadcast is checked only after idle(), and it carries the Phone with the
        // bare number.
        idle();
        assertEquals(BOB, ((Phone) changed.get(0).getSerializableExtra("phone")).getNumber());
        assertEquals(0, api().getCapabilities().get(BOB).getRcsType());
        phone = ContactApi.getPhone(BOB);
        assertTrue(phone.isRcsUser());
        assertTrue(phone.getCapability().isSuptIm());
        assertEquals(ContactApi.STAT_ONLINE, phone.getStatus());
        // getPhoneList accepts the SIP form and still resolves the phone-book name.
        assertEquals("Bob", ContactApi.getPhoneList(sip(BOB)).get(0).getDisplayname());

        // A failed message to a peer has its capabilities queried again.
        Intent failed = new Intent("com.huawei.rcs.MESSAGE_FAILED_OPTION");
        // The failed peer is given in SIP form, and the option query recorded below keeps that SIP
        // form unchanged.
        failed.putExtra("com.huawei.rcs.MESSAGE_FAILED_PEERURI", sip(ANN));
        LocalBroadcastManager.getInstance(app).sendBroadcast(failed);
        idle();
        assertArrayEquals(new Object[] {"optionQuery", 0L, sip(ANN)}, SciCapq.lastRequest("optionQuery"));
        // A number outside the phone book is a stranger with a temporary id.
        phone = ContactApi.getPhone(ANN);
        // A stranger keeps its bare number and gets a negative contact id, which cannot collide
        // with address-book ids.
        assertEquals(ANN, phone.getNumber());
        assertTrue(phone.getContactId() < 0);
    }

    /** A phone-book change: the cache rescans, and a new RCS number is announced to the app. */
    @Test
    public void phoneBookChange_rescansTheCache() throws Exception {
        // The provider is registered before init and kept, so Ann can be added after the cache has
        // already scanned an empty book.
        TestContactsProvider book = book();
        ContactApi.init(app);
        List<Intent> changed = capture(ContactApi.EVENT_PHONEINFO_CHANGED);
        // Ann is first known only through a capability answer, as an RCS stranger.
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(ANN), capInfo(0, 0));
        idle();
        // Broadcasts caused by that first answer are dropped, so only the announcement following
        // the book change is checked.
        changed.clear();
        book.addContact(2, "Ann", "Ann", ANN);
        // The change is notified on the phone URI that init observes, which is what starts the
        // delayed rescan.
        app.getContentResolver().notifyChange(CommonDataKinds.Phone.CONTENT_URI, null);
        idle();
        // The rescan runs one second, the announcement four seconds after the change.
        for (long end = System.currentTimeMillis() + 10000; changed.isEmpty() && System.currentTimeMillis() < end; ) {
            // Polls every 100 ms for up to 10 seconds, running idle() each time, until the delayed
            // announcement arrives.
            Thread.sleep(100);
            idle();
        }
        // After the rescan Ann carries contact id 2 from the book, and her name can also be looked
        // up by number.
        assertEquals(ANN, ((Phone) changed.get(0).getSerializableExtra("phone")).getNumber());
        assertEquals(2, ContactApi.getPhone(ANN).getContactId());
        assertEquals("Ann", ContactApi.lookupPhonesName(java.util.Arrays.asList(ANN)).get(ANN));
    }

    /** CONTACT-3: the engine keeps no database; it reads and writes its data through the SDK. */
    @Test
    public void contact3_engineStoreCallbacks() throws Exception {
        // Bob is the only phone-book entry, so he alone is reported by the read-all-contacts
        // request below.
        book().addContact(1, "Bob", "Bob", BOB);
        ContactApi.init(app);
        SciCapqCb.Callback engine = SciCapqCb.callback;

        // Writes active status 2 for Bob; reading it back through a one-element array returns 0
        // and fills both the status and the capability set.
        assertEquals(0, engine.sciCapqDbWriteCapInfo(0, sip(BOB), capInfo(0, 2)));
        SciCapqCb.CAP_INFO[] read = {new SciCapqCb.CAP_INFO()};
        assertEquals(0, engine.sciCapqDbReadCapInfo(0, sip(BOB), read));
        assertEquals(2, read[0].iActiveStatus);
        assertTrue(read[0].stCap.bIsSuptIm);
        // A number with no stored capability returns 1 and leaves the array alone.
        assertEquals(1, engine.sciCapqDbReadCapInfo(0, sip(ANN), read));

        SciCapqCb.BUDDY_PRES_DB_INFO stored = new SciCapqCb.BUDDY_PRES_DB_INFO();
        stored.pcBuddyURI = sip(ANN);
        stored.pcNickName = "Ann";
        stored.iFriendRelation = 2;
        stored.iRCSType = 0;
        stored.stCap = new SciCapqCb.CAP();
        // Buddy writes are handled on the engine-callback executor, so the read below must wait
        // for it.
        assertEquals(0, engine.sciCapqDbWriteBuddyInfo(new SciCapqCb.BUDDY_PRES_DB_INFO[] {stored}));
        drainExecutor();
        SciCapqCb.BUDDY_PRES_DB_INFO[] buddy = {new SciCapqCb.BUDDY_PRES_DB_INFO()};
        buddy[0].pcBuddyURI = sip(ANN);
        // The read is keyed by the URI set in the array element, and it fills the nick name and
        // relation written above.
        assertEquals(0, engine.sciCapqDbReadBuddyInfo(buddy));
        assertEquals("Ann", buddy[0].pcNickName);
        assertEquals(2, buddy[0].iFriendRelation);

        // The read-all requests push the phone book and the buddies back to the engine.
        engine.sciCapqDbReadAllContactInfo();
        // The read-all request answers on contactThread; joining it guarantees the engine double
        // has received the contact list.
        api().contactThread.join();
        // One entry, Bob, with the RCS type 0 written for him earlier.
        assertEquals(1, SciCapq.lastContactInfo.length);
        assertEquals(BOB, SciCapq.lastContactInfo[0].acNumbers);
        assertEquals(0, SciCapq.lastContactInfo[0].iRCSType);
        engine.sciCapqDbReadAllBuddyInfo();
        // Buddies are pushed from buddyThread in the same way, and the list holds only Ann, the
        // buddy stored above.
        api().buddyThread.join();
        assertEquals(1, SciCapq.lastBuddyInfo.length);
        assertEquals("Ann", SciCapq.lastBuddyInfo[0].pcNickName);

        SciCapqCb.MY_PRES_DB_INFO mine = new SciCapqCb.MY_PRES_DB_INFO();
        mine.pcMyURI = sip(ME);
        mine.pcSelfNote = "busy day";
        mine.pcIconPath = "me.png";
        // Stores my info with a bare icon file name; the same record reads back by my SIP URI.
        assertEquals(0, engine.sciCapqDbWriteMyInfo(mine.pcMyURI, mine));
        SciCapqCb.MY_PRES_DB_INFO[] myRead = {new SciCapqCb.MY_PRES_DB_INFO()};
        assertEquals(0, engine.sciCapqDbReadMyInfo(sip(ME), myRead));
        assertEquals("busy day", myRead[0].pcSelfNote);
        // The icon path is kept in the "IconPath" preferences under my bare number, with the files
        // folder put in front of the file name.
        assertEquals(app.getFilesDir() + "/me.png", app.getSharedPreferences("IconPath", 0).getString(ME, null));

        String[] found = new String[1];
        // Only a phone-book number is found, and it is handed back as a bare number through the
        // one-element array.
        assertTrue(engine.sciCapqCbFindIfInContact(sip(BOB), found));
        assertEquals(BOB, found[0]);
        assertFalse(engine.sciCapqCbFindIfInContact(sip(ANN), found));
    }

    /** CONTACT-4: publish my nick name, hear the result, receive my presence and icon. */
    @Test
    public void contact4_publishAndReadMyPresence() throws Exception {
        ContactApi.init(app);
        // Results of my own updates and changes to my info are collected separately.
        List<Intent> results = capture(ContactApi.EVENT_UPDATE_MYINFO_RESULT);
        List<Intent> changed = capture(ContactApi.EVENT_MYINFO_CHANGED);
        MyInfo my = ContactApi.getMyInfo();

        // A nick-name update is sent at once as uploadMyInfo with item type 1 and the value.
        assertEquals(MyInfo.UPDATE_ITEM_SUCCESS, my.updateItem(app, Presence.TYPE_NICKNAME, "Bob"));
        assertArrayEquals(new Object[] {"uploadMyInfo", 1L, "Bob"}, SciCapq.lastRequest("uploadMyInfo"));
        // Operation result code 11 with status 200 becomes an update-result broadcast carrying
        // my-info type 1 and status code 200.
        assertEquals(0, SciCapqCb.callback.sciCapqCbPresOperRst(0, 11, sip(ME), "rcs", 200));
        idle();
        assertEquals(1L, results.get(0).getLongExtra(ContactApi.PARAM_MYINFO_TYPE, -1));
        assertEquals(200L, results.get(0).getLongExtra(ContactApi.PARAM_OPERATE_STATCODE, -1));

        // The icon file is written directly in the files folder before the engine names it.
        png("me.png");
        SciCapqCb.MY_PRES_NTY_INFO mine = new SciCapqCb.MY_PRES_NTY_INFO();
        mine.pcNickName = "Bobby";
        mine.pcSelfNote = "at work";
        mine.pcIconPath = "icons/me.png";
        // The notice gives the icon under a folder, yet getPhoto below still finds the file
        // written in the files folder.
        assertEquals(0, SciCapqCb.callback.sciCapqCbNtyMyInfo(mine));
        idle();
        // Exactly one my-info change broadcast follows the notice.
        assertEquals(1, changed.size());
        Presence presence = ContactApi.getMyInfo().getMyPresence();
        assertEquals("Bobby", presence.getItemString(Presence.TYPE_NICKNAME));
        assertEquals("at work", presence.getItemString(Presence.TYPE_NOTE));
        assertNotNull(my.getPhoto(app));
        SciCapqCb.MY_PRES_DB_INFO stored = new SciCapqCb.MY_PRES_DB_INFO();
        stored.pcIconPath = "me.png";
        // Storing the icon name through the database callback lets getUserPhoto find it by my SIP
        // URI.
        SciCapqCb.callback.sciCapqDbWriteMyInfo(sip(ME), stored);
        assertNotNull(ContactApi.getUserPhoto(sip(ME)));

        // A bitmap photo is uploaded as item type 5 together with the path of a file the module
        // wrote.
        assertEquals(MyInfo.UPDATE_ITEM_SUCCESS, my.updateItem(app, Presence.TYPE_PHOTO,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Object[] upload = SciCapq.lastRequest("uploadMyInfo");
        assertEquals(5L, upload[1]);
        assertTrue(new java.io.File((String) upload[2]).isFile());
    }

    /** uploadMyInfo: too long, no server connection, and a status. */
    @Test
    public void uploadMyInfo_limitsAndConnection() {
        ContactApi.init(app);
        MyInfo my = ContactApi.getMyInfo();
        // A 257-character nick name is refused before anything is sent.
        assertEquals(MyInfo.UPDATE_ITEM_FAIL_VALUE_LENGTH_OVER_MAX,
                my.updateItem(app, Presence.TYPE_NICKNAME, new String(new char[257]).replace('\0', 'a')));
        // Setting busy updates my cached status to STAT_BUSY at once.
        assertEquals(MyInfo.UPDATE_ITEM_SUCCESS, my.updateStatus(app, Presence.EN_STATUS_TYPE_BUSY));
        assertEquals(CapabilityApi.STAT_BUSY, api().getMyInfo().getStatus());
        // Removing the status uploads none; the app holds the status a new user starts with.
        assertEquals(MyInfo.UPDATE_ITEM_SUCCESS, my.removeItem(app, Presence.TYPE_STATUS));
        // Removing the status uploads item type 4 with an empty value and returns my cached status
        // to STAT_ONLINE.
        assertArrayEquals(new Object[] {"uploadMyInfo", 4L, ""}, SciCapq.lastRequest("uploadMyInfo"));
        assertEquals(CapabilityApi.STAT_ONLINE, api().getMyInfo().getStatus());
        // Status 9 is not accepted, and with the login status at 0 an ordinary update fails in the
        // same way.
        assertEquals(MyInfo.UPDATE_ITEM_FAIL_UNKNOWN, my.updateStatus(app, 9));
        SciSys.serverLoginStatus = 0;
        assertEquals(MyInfo.UPDATE_ITEM_FAIL_UNKNOWN, my.updateItem(app, Presence.TYPE_NOTE, "x"));
    }

    /** CONTACT-5: add a buddy and hear the result; an incoming add request reaches the app. */
    @Test
    public void contact5_manageBuddies() {
        // Both result and incoming-request broadcasts are collected before any buddy call.
        ContactApi.init(app);
        List<Intent> results = capture(ContactApi.EVENT_CONTACT_OPERATE_RESULT);
        List<Intent> requests = capture(ContactApi.EVENT_RECV_ADD_BUDDY_REQ);
        // Ann is not in the book, so the add is made for a stranger phone.
        Phone phone = ContactApi.getPhone(ANN);

        // addBuddy sends the "rcs" group, then the number twice, as both the buddy and its display
        // name.
        assertEquals(0, phone.addBuddy(app));
        assertArrayEquals(new Object[] {"addBuddy", 0L, "rcs", ANN, ANN}, SciCapq.lastRequest("addBuddy"));
        // Result code 4 with status 200 maps to TYPE_ADD_BUDDY, and the buddy URI is handed to the
        // app as a bare number.
        assertEquals(0, SciCapqCb.callback.sciCapqCbPresOperRst(0, 4, sip(ANN), "rcs", 200));
        idle();
        assertEquals(Presence.TYPE_ADD_BUDDY, results.get(0).getLongExtra(ContactApi.PARAM_OPERATE_TYPE, -1));
        assertEquals(ANN, results.get(0).getStringExtra(ContactApi.PARAM_BUDDY_URI));
        // A note name is sent as the buddy's nick name in the same group.
        assertEquals(0, phone.setNoteName(app, "Annie"));
        assertArrayEquals(new Object[] {"setBuddyNickName", 0L, "rcs", ANN, "Annie"},
                SciCapq.lastRequest("setBuddyNickName"));

        // An incoming add request from Bob's SIP URI reaches the app once, with his bare number.
        assertEquals(0, SciCapqCb.callback.sciCapqCbRcvAddBuddyReq(sip(BOB), "Bob"));
        idle();
        assertEquals(1, requests.size());
        assertEquals(BOB, requests.get(0).getStringExtra(ContactApi.PARAM_BUDDY_URI));
    }

    /** Buddy operations: relations decide, results map to the app's types, no network is refused. */
    @Test
    public void buddyOperations_followRelationAndNetwork() throws Exception {
        // Ann is stored as a buddy with relation 3 before any operation is attempted.
        ContactApi.init(app);
        List<Intent> results = capture(ContactApi.EVENT_CONTACT_OPERATE_RESULT);
        SciCapqCb.callback.sciCapqCbNtyBuddyInfo(new SciCapqCb.BUDDY_PRES_NTY_INFO[] {buddy(ANN, 3, "Ann", null)});
        drainExecutor();
        Phone phone = ContactApi.getPhone(ANN);
        // The request count is saved so the test can prove that rmvBuddy sends nothing for this
        // relation.
        int requests = SciCapq.requests.size();
        assertEquals(0, phone.rmvBuddy(app));
        assertEquals(requests, SciCapq.requests.size());
        // refuseBuddy, unlike rmvBuddy here, does send a request.
        assertEquals(0, phone.refuseBuddy(app));
        assertArrayEquals(new Object[] {"refuseBuddy", 0L, ANN}, SciCapq.lastRequest("refuseBuddy"));
        // Result codes 6 and 7 map to TYPE_NOTENAME and TYPE_RMV_BUDDY in arrival order; code 99
        // returns 1 and sends no broadcast, so only two arrive.
        SciCapqCb.callback.sciCapqCbPresOperRst(0, 6, sip(ANN), "rcs", 200);
        SciCapqCb.callback.sciCapqCbPresOperRst(0, 7, sip(ANN), "rcs", 200);
        assertEquals(1, SciCapqCb.callback.sciCapqCbPresOperRst(0, 99, sip(ANN), "rcs", 200));
        idle();
        assertEquals(Presence.TYPE_NOTENAME, results.get(0).getLongExtra(ContactApi.PARAM_OPERATE_TYPE, -1));
        assertEquals(Presence.TYPE_RMV_BUDDY, results.get(1).getLongExtra(ContactApi.PARAM_OPERATE_TYPE, -1));
        assertEquals(2, results.size());
        // With no server login, adding a blocked buddy returns CONNECT_SERVER_FAILED.
        SciSys.serverLoginStatus = 0;
        assertEquals(CapabilityApi.CONNECT_SERVER_FAILED, api().addBlkBuddy(ANN, "Ann"));
    }

    /** CONTACT-6: a buddy's presence arrives; the cache, the contact photo and the app follow. */
    @Test
    public void contact6_receiveBuddyPresence() throws Exception {
        // Bob is in the book and his icon file exists before the notice names it.
        book().addContact(1, "Bob", "Bob", BOB);
        png("bob.png");
        ContactApi.init(app);
        List<Intent> changed = capture(ContactApi.EVENT_PHONEINFO_CHANGED);

        // Relation 2, nick Bobby and icon bob.png; the presence is cached under Bob's bare number.
        SciCapqCb.BUDDY_PRES_NTY_INFO info = buddy(BOB, 2, "Bobby", "bob.png");
        info.iRCSType = 0;
        info.pcSelfNote = "hello";
        assertEquals(0, SciCapqCb.callback.sciCapqCbNtyBuddyInfo(new SciCapqCb.BUDDY_PRES_NTY_INFO[] {info}));
        // The executor is drained first, then the main looper, because the notice is handled on
        // the executor and the broadcast follows later.
        drainExecutor();
        idle();
        assertEquals("Bobby", api().getPres().get(BOB).nickName);
        assertEquals(1, changed.size());
        Phone phone = ContactApi.getPhone(BOB);
        assertEquals("Bobby", phone.getPresence().getItemString(Presence.TYPE_NICKNAME));
        assertEquals("hello", phone.getPresence().getItemString(Presence.TYPE_NOTE));
        assertEquals(2, phone.getPresence().getFriendRelation());
        // The buddy icon gives the phone-book contact a photo.
        assertNotNull(phone.getPhoto(app));
    }

    /** A buddy icon for a contact with two numbers gives its raw contact one photo row, not two. */
    @Test
    public void buddyIcon_onePhotoRowPerRawContact() throws Exception {
        TestContactsProvider book = book();
        book.addContact(1, "Bob", "Bob", BOB);
        // The second number belongs to the same contact 1 with phone type 3, so one raw contact
        // has two numbers.
        book.put(1, "Bob", "Bob", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+8613900000003", "3");
        png("bob.png");
        ContactApi.init(app);
        SciCapqCb.callback.sciCapqCbNtyBuddyInfo(new SciCapqCb.BUDDY_PRES_NTY_INFO[] {buddy(BOB, 2, "Bobby", "bob.png")});
        drainExecutor();
        // Although two numbers match, only one pending photo operation is queued for the raw
        // contact; endProcess clears it.
        assertEquals(1, ContactManager.getInstance().pendingPhotoOps.size());
    }

    /** CONTACT-7: presence rules go to the engine and come back; who can see me; presence enabled. */
    @Test
    public void contact7_presenceRules() {
        TestContactsProvider book = book();
        book.addContact(1, "Bob", "Bob", BOB);
        book.addContact(2, "Ann", "Ann", ANN);
        ContactApi.init(app);
        List<Intent> rules = capture(ContactApi.EVENT_RECV_PRESENCE_RULES_RESULT);
        // Bob is reported with RCS type 0 and Ann with type 255, so only Bob is an RCS user.
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(BOB), capInfo(0, 0));
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(ANN), capInfo(255, 0));

        // Only RCS phone-book users can see me, which gives a list with just Bob, under his book
        // name.
        List<Phone> see = ContactApi.getWhoCanSeeMeList();
        assertEquals(1, see.size());
        assertEquals(BOB, see.get(0).getNumber());
        assertEquals("Bob", see.get(0).getDisplayname());

        Phone phone = see.get(0);
        // Reading rules records the cookie 0 and the number; putting rules records the given
        // cookie 3, number and value 1.
        assertEquals(0, phone.getPresenceRules(app, BOB));
        assertArrayEquals(new Object[] {"getPresenceRules", 0L, BOB}, SciCapq.lastRequest("getPresenceRules"));
        assertEquals(0, phone.putPresenceRules(app, 3L, BOB, 1));
        assertArrayEquals(new Object[] {"putPresenceRules", 3L, BOB, 1}, SciCapq.lastRequest("putPresenceRules"));
        // A modify-rules result returns 0 and posts a broadcast with operation type 19, buffer id
        // 55 and cookie 7; type 17 returns 1 and posts nothing.
        assertEquals(0, SciCapqCb.callback.sciCapqCbPresenceRulesOperRst(7, Presence.TYPE_MOD_PRE_RULES, 200, 55));
        assertEquals(1, SciCapqCb.callback.sciCapqCbPresenceRulesOperRst(7, 17, 200, 55));
        idle();
        assertEquals(1, rules.size());
        assertEquals(19L, rules.get(0).getLongExtra(ContactApi.PRESENCE_RULES_OPER_TYPE, -1));
        assertEquals(55L, rules.get(0).getLongExtra(ContactApi.PRESENCE_RULES_BUFFID, -1));
        assertEquals(7L, rules.get(0).getLongExtra(ContactApi.PARA_COOKIE, -1));

        // Presence counts as enabled only when the engine double holds a display control under key
        // 0, which is cleared again afterwards.
        assertFalse(ContactApi.isPresenceEnable());
        SciCapq.dispControls.put(0L, true);
        assertTrue(ContactApi.isPresenceEnable());
        SciCapq.dispControls.clear();
    }

    /** CONTACT-8: the engine names a user outside the phone book; it is recommended, also after a restart. */
    @Test
    public void contact8_recommendedContacts() throws Exception {
        // Bob is in the book, so reports about him count as phone-book users.
        book().addContact(1, "Bob", "Bob", BOB);
        ContactApi.init(app);
        // Ann, user type 2 and not in the book, becomes the one recommended user.
        assertEquals(0, SciCapqCb.callback.sciCapqCbNtyPeerUserInfo(0, sip(ANN), userInfo(2, "Ann"), capInfo(0, 0)));
        // User types 1 and 4, phone-book numbers and my own number are not recommended.
        SciCapqCb.callback.sciCapqCbNtyPeerUserInfo(0, sip(BOB), userInfo(1, "Bob"), capInfo(0, 0));
        // Bob with either user type and my own number are reported but never added to the list.
        SciCapqCb.callback.sciCapqCbNtyPeerUserInfo(0, sip(BOB), userInfo(2, "Bob"), capInfo(0, 0));
        SciCapqCb.callback.sciCapqCbNtyPeerUserInfo(0, sip(ME), userInfo(2, "Me"), capInfo(0, 0));

        List<Recommend> list = ContactApi.getRecommendList();
        assertEquals(1, list.size());
        // The recommend count matches the list, and Ann starts unread.
        assertEquals(1, api().getRecommendNum());
        Recommend ann = list.get(0);
        assertEquals("Ann", ann.getDisplayname());
        assertEquals(ANN, ann.getNumber());
        assertTrue(ann.isRcsUser());
        assertEquals(1, api().getNotReadNum());
        // Marking Ann read lowers the unread count to 0.
        ann.setReadFlag(app, true);
        assertEquals(0, api().getNotReadNum());

        // The engine stores the user info; a new process recommends it again.
        SciCapqCb.callback.sciCapqDbWriteUserInfo(0, sip(ANN), userInfo(2, "Ann"), capInfo(0, 0));
        // Ann's info is stored through the database callback; queued writes are then dropped and
        // the singletons reset, as a process restart would do.
        dropPendingWrites(api());
        setStatic(CapabilityApi.class, "instance", null);
        setStatic(CapabilityApi.class, "userUri", null);
        // Init in the simulated new process rebuilds the list from the stored user info.
        ContactApi.init(app);
        list = ContactApi.getRecommendList();
        assertEquals(1, list.size());
        assertEquals("Ann", list.get(0).getDisplayname());
        // Refusing a recommended user the engine only reported is local.
        int requests = SciCapq.requests.size();
        // The read flag is set to true only if Ann is still unread, which also adds a queued
        // write.
        list.get(0).setReadFlag(app, api().getNotReadNum() > 0);
        // Refusing a user known only from an engine report sends no request and removes the user
        // from the list.
        assertEquals(0, list.get(0).refuseBuddy(app));
        assertEquals(requests, SciCapq.requests.size());
        assertTrue(ContactApi.getRecommendList().isEmpty());
        // The read flag's write, still waiting for its batch, does not bring the user back.
        synchronized (api().pendingOps) {
            // The queued read-flag write is applied by hand before another restart, proving that
            // it does not restore the refused user.
            app.getContentResolver().applyBatch(CapabilityProvider.AUTHORITY, api().pendingOps);
            api().pendingOps.clear();
        }
        setStatic(CapabilityApi.class, "instance", null);
        setStatic(CapabilityApi.class, "userUri", null);
        ContactApi.init(app);
        assertTrue(ContactApi.getRecommendList().isEmpty());
    }

    /** CONTACT-9: the address book as a contact list, filtered by RCS and online state. */
    @Test
    public void contact9_contactSummaryList() throws Exception {
        // Four book contacts; Carl gets no engine data at all.
        TestContactsProvider book = book();
        book.addContact(1, "Bob", "Bob", BOB);
        book.addContact(2, "Ann", "Ann", ANN);
        book.addContact(3, "Carl", "Carl", "+8613900000003");
        book.addContact(4, "Dan", "Dan", "+8613900000004");
        ContactApi.init(app);
        // Bob is an RCS user reported with active status 0, which counts as online.
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(BOB), capInfo(0, 0));
        // Dan is known only from a capability answer: offline.
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip("+8613900000004"), capInfo(0, ContactApi.STAT_OFFLINE));
        // Ann is a buddy whose real status is offline, with a note.
        SciCapqCb.BUDDY_PRES_NTY_INFO ann = buddy(ANN, 2, "Ann", null);
        ann.iRealStatus = ContactApi.STAT_OFFLINE;
        ann.pcSelfNote = "away";
        SciCapqCb.callback.sciCapqCbNtyBuddyInfo(new SciCapqCb.BUDDY_PRES_NTY_INFO[] {ann});
        drainExecutor();

        // All four contacts are listed; Ann comes first, so the list is not in contact-id order.
        List<ContactSummary> all = ContactApi.getContactSummaryList(ContactApi.LIST_FILTER_ALL);
        assertEquals(4, all.size());
        assertEquals("Ann", all.get(0).getDisplayName());
        assertTrue(all.get(0).isRcsUser());
        assertEquals(ContactApi.STAT_OFFLINE, all.get(0).getStatus());
        assertEquals("away", all.get(0).getNote());
        // Index 2 is a contact without engine data: not RCS, with status STAT_UNKNOW.
        assertFalse(all.get(2).isRcsUser());
        assertEquals(ContactApi.STAT_UNKNOW, all.get(2).getStatus());
        // The RCS filter keeps Bob, Ann and Dan; the online filter keeps only Bob, contact 1.
        assertEquals(3, ContactApi.getContactSummaryList(ContactApi.LIST_FILTER_RCS).size());
        List<ContactSummary> online = ContactApi.getContactSummaryList(ContactApi.LIST_FILTER_ONLINE);
        assertEquals(1, online.size());
        assertEquals(1, online.get(0).getContactId());
    }

    /** A contact with every detail: names, address, company, note, e-mail, photo, three phones. */
    private static long bobSmith(TestContactsProvider book) throws Exception {
        // Every row below goes to raw contact 1 under the same name; the values appear to fill the
        // data columns in order, which the assertions in contact10 rely on.
        String n = "Bob Smith";
        // For a structured name that order gives display name, given name, family name, no prefix,
        // then middle name "J".
        book.put(1, n, n, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, n, "Bob", "Smith", null, "J");
        book.put(1, n, n, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "bob@example.com", "1");
        // The street sits in the fourth value; city, region, postcode and country follow in values
        // seven to ten.
        book.put(1, n, n, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                null, null, null, "1 Main St", null, null, "Springfield", "Region", "12345", "Land");
        // Company first, then the job title in the fourth value.
        book.put(1, n, n, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "Acme", null, null, "Engineer");
        book.put(1, n, n, CommonDataKinds.Note.CONTENT_ITEM_TYPE, "met at work");
        // Phone types 2, 1 and 3 are the platform's mobile, home and work types; contact14 expects
        // them as CELL, HOME and WORK.
        book.put(1, n, n, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, BOB, "2");
        book.put(1, n, n, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+861011112222", "1");
        book.put(1, n, n, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+861033334444", "3");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Returns the id of the stored photo row, so tests can compare it with the contact's photo
        // id.
        return book.photo(1, png.toByteArray());
    }

    /** CONTACT-10: a contact's details from the address book, then delete it. */
    @Test
    public void contact10_contactDetailsAndDelete() throws Exception {
        // The photo id is kept to check that the contact reports the same row.
        long photoId = bobSmith(book());
        ContactApi.init(app);
        // Bob's mobile number is made an RCS user, so the phone list below can show that flag.
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(BOB), capInfo(0, 0));

        // Every address-book field is read back from the data rows built by bobSmith.
        Contact contact = ContactApi.getContact(1);
        assertEquals("Bob", contact.getFirstName());
        assertEquals("J", contact.getMiddleName());
        assertEquals("Smith", contact.getLastName());
        assertEquals("Bob Smith", contact.getDisplayName());
        // The sort key equals the display name given to the rows.
        assertEquals("Bob Smith", contact.getSortkey());
        assertEquals("1 Main St", contact.getStreet());
        assertEquals("Springfield", contact.getCity());
        assertEquals("Region", contact.getState());
        assertEquals("Land", contact.getCountry());
        assertEquals("Acme", contact.getOrganise());
        assertEquals("Engineer", contact.getOrganise_title());
        assertEquals("met at work", contact.getRemarks());
        // E-mails are keyed by their type string, here "1".
        assertEquals("bob@example.com", contact.getEmails().get("1"));
        assertEquals(photoId, contact.getPhotoId());
        assertEquals(3, contact.getPhones().size());
        // The first phone is the mobile number; it takes the contact's display name and the RCS
        // flag from the capability answer.
        Phone mobile = contact.getPhones().get(0);
        assertEquals(BOB, mobile.getNumber());
        assertEquals("Bob Smith", mobile.getDisplayname());
        assertTrue(mobile.isRcsUser());
        // A contact can also be looked up by one of its numbers.
        assertEquals(1, ContactApi.getContact(BOB).getId());

        // Deleting removes at least one row; getContact afterwards returns an object with no
        // display name instead of null.
        assertTrue(ContactApi.deleteContact(1) > 0);
        assertNull(ContactApi.getContact(1).getDisplayName());
    }

    /** CONTACT-11: search by spelling initials, dial-pad digits and name; look up names of numbers. */
    @Test
    public void contact11_searchAndLookUp() throws Exception {
        TestContactsProvider book = book();
        // The sort key holds the spelled syllables next to the characters, which is what initial
        // and dial-pad searches match against.
        book.addContact(1, "李伟", "LI 李 WEI 伟", "+8613800138000");
        book.addContact(2, "Bob", "Bob", BOB);
        ContactApi.init(app);

        // "lw" matches the initials of LI and WEI, and the match end of 2 covers the two matched
        // initials.
        List<ContactSummary> found = ContactApi.searchContact("lw", ContactApi.LIST_FILTER_ALL);
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).getContactId());
        assertEquals("李伟", found.get(0).getDisplayName());
        assertEquals(2, found.get(0).getSearchMatchEnd());
        // With dial-pad matching on, "59" stands for L and W on a phone keypad and finds that
        // number.
        List<Phone> phones = ContactApi.searchPhone("59", ContactApi.LIST_FILTER_ALL, true);
        assertEquals(1, phones.size());
        assertEquals("+8613800138000", phones.get(0).getNumber());
        // With dial-pad matching off, "bo" is matched against names and finds Bob's phone.
        phones = ContactApi.searchPhone("bo", ContactApi.LIST_FILTER_ALL, false);
        assertEquals(1, phones.size());
        assertEquals(BOB, phones.get(0).getNumber());
        assertEquals("Bob", phones.get(0).getDisplayname());
        // The lookup map holds a name only for numbers found in the book; ANN is not.
        assertEquals("李伟", ContactApi.lookupPhonesName(java.util.Arrays.asList("+8613800138000", ANN)).get("+8613800138000"));

        // Both are RCS users; only Bob is online.
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(BOB), capInfo(0, 0));
        // Li is a buddy with offline real status, while Bob is online through his capability
        // answer.
        SciCapqCb.BUDDY_PRES_NTY_INFO li = buddy("+8613800138000", 2, "Li", null);
        li.iRealStatus = ContactApi.STAT_OFFLINE;
        SciCapqCb.callback.sciCapqCbNtyBuddyInfo(new SciCapqCb.BUDDY_PRES_NTY_INFO[] {li});
        drainExecutor();
        // "13" appears in both numbers, so both match; the RCS filter keeps both and the online
        // filter only Bob.
        assertEquals(2, ContactApi.searchContact("13", ContactApi.LIST_FILTER_RCS).size());
        found = ContactApi.searchContact("13", ContactApi.LIST_FILTER_ONLINE);
        assertEquals(1, found.size());
        assertEquals("Bob", found.get(0).getDisplayName());
    }

    /** CONTACT-12: favourites start from the starred contacts; the filter picks RCS and online ones. */
    @Test
    public void contact12_favourites() throws Exception {
        // Three contacts, and only the first two are starred.
        TestContactsProvider book = book();
        book.addContact(1, "Bob", "Bob", BOB);
        book.addContact(2, "Ann", "Ann", ANN);
        book.addContact(3, "Carl", "Carl", "+8613900000003");
        book.star(1);
        book.star(2);
        // Init seeds the favourites from the starred contacts.
        ContactApi.init(app);
        // Bob becomes online RCS, and Ann becomes RCS but offline through her buddy notice.
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(BOB), capInfo(0, 0));
        SciCapqCb.BUDDY_PRES_NTY_INFO ann = buddy(ANN, 2, "Ann", null);
        ann.iRealStatus = ContactApi.STAT_OFFLINE;
        SciCapqCb.callback.sciCapqCbNtyBuddyInfo(new SciCapqCb.BUDDY_PRES_NTY_INFO[] {ann});
        drainExecutor();

        // Both starred contacts are favourites, with Ann first in the list.
        List<ContactSummary> favourites = ContactApi.getFavoriteContactList(ContactApi.LIST_FILTER_ALL);
        assertEquals(2, favourites.size());
        assertEquals("Ann", favourites.get(0).getDisplayName());
        assertEquals(2, ContactApi.getFavoriteContactList(ContactApi.LIST_FILTER_RCS).size());
        favourites = ContactApi.getFavoriteContactList(ContactApi.LIST_FILTER_ONLINE);
        assertEquals(1, favourites.size());
        assertEquals("Bob", favourites.get(0).getDisplayName());

        // Adding Carl raises the count to 3; deleting him returns 1 removed row.
        assertNotNull(ContactApi.addFavoriteContact(3));
        assertTrue(ContactApi.isFavoriteContact(3));
        assertEquals(3, ContactApi.getFavoriteContactCount());
        assertEquals(1, ContactApi.deleteFavoriteContact(3));
        assertFalse(ContactApi.isFavoriteContact(3));
        // A favourite whose contact is gone leaves the list.
        ContactApi.addFavoriteContact(9);
        // After adding id 9, which has no contact, both the list and the count stay at 2, so a
        // missing contact is left out.
        assertEquals(2, ContactApi.getFavoriteContactList(ContactApi.LIST_FILTER_ALL).size());
        assertEquals(2, ContactApi.getFavoriteContactCount());
    }

    /** CONTACT-13: a stranger's photo comes from the buddy icon; a contact's from the address book. */
    @Test
    public void contact13_photos() throws Exception {
        // Bob's photo goes straight into the book, and png(null) writes no file.
        TestContactsProvider book = book();
        book.addContact(1, "Bob", "Bob", BOB);
        book.photo(1, png(null));
        // ann.png lies in the files folder, yet the stranger has no photo until a buddy record
        // names it.
        png("ann.png");
        ContactApi.init(app);
        Phone stranger = ContactApi.getPhone(ANN);
        assertNull(stranger.getPhoto(app));

        SciCapqCb.BUDDY_PRES_DB_INFO stored = new SciCapqCb.BUDDY_PRES_DB_INFO();
        stored.pcBuddyURI = sip(ANN);
        stored.iFriendRelation = 2;
        // The stored icon path points to another folder; after the write the stranger's photo is
        // still found.
        stored.pcIconPath = "/engine/icons/ann.png";
        stored.stCap = new SciCapqCb.CAP();
        SciCapqCb.callback.sciCapqDbWriteBuddyInfo(new SciCapqCb.BUDDY_PRES_DB_INFO[] {stored});
        drainExecutor();
        assertNotNull(stranger.getPhoto(app));
        // The book photo is used both for the phone and for the contact summary.
        assertNotNull(ContactApi.getPhone(BOB).getPhoto(app));
        assertNotNull(ContactApi.getContactSummaryList(ContactApi.LIST_FILTER_ALL).get(0).getPhoto(app));
    }

    /** CONTACT-14: a contact exported as a vCard file. */
    @Test
    public void contact14_makeVcard() throws Exception {
        // Bob Smith's full record is the source for the card.
        bobSmith(book());
        // External storage is reported as mounted before the export is asked for.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ContactApi.init(app);
        // The export returns the path of a file that exists.
        String path = ContactApi.makeVcard(1);
        assertTrue(new java.io.File(path).isFile());
        // The card is reloaded with the vCard library; getInfo's second argument selects the
        // section of the card being read.
        long[] card = new long[1];
        com.huawei.sci.SciVcard.loadFile(card, path);
        assertEquals("Smith", com.huawei.sci.SciVcard.getInfo(card[0], 0, "FAMILYNAME"));
        assertEquals("Bob", com.huawei.sci.SciVcard.getInfo(card[0], 0, "FIRSTNAME"));
        // Section 1's family-name field holds the display name.
        assertEquals("Bob Smith", com.huawei.sci.SciVcard.getInfo(card[0], 1, "FAMILYNAME"));
        // Section 2 holds the phones under CELL, HOME and WORK, matching the phone types 2, 1 and
        // 3.
        assertEquals(BOB, com.huawei.sci.SciVcard.getInfo(card[0], 2, "CELL"));
        assertEquals("+861011112222", com.huawei.sci.SciVcard.getInfo(card[0], 2, "HOME"));
        assertEquals("+861033334444", com.huawei.sci.SciVcard.getInfo(card[0], 2, "WORK"));
        // Contact id 0 does not exist, and no path is returned.
        assertNull(ContactApi.makeVcard(0));
    }

    /** CONTACT-15: the cellular call state goes to the engine. */
    @Test
    public void contact15_cellularCallState() {
        ContactApi.init(app);
        // A ringing broadcast with a caller number is sent to the engine as state 2 with that
        // number.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "123"));
        idle();
        assertArrayEquals(new Object[] {"notifyCsCallState", "123", 2}, SciCapq.lastRequest("notifyCsCallState"));
        // Idle is sent as state 0 with no number.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        assertArrayEquals(new Object[] {"notifyCsCallState", null, 0}, SciCapq.lastRequest("notifyCsCallState"));
        // The SIM is reported ready before the outgoing-call broadcast, which is then sent as
        // state 3 with the dialled number.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "456"));
        idle();
        assertArrayEquals(new Object[] {"notifyCsCallState", "456", 3}, SciCapq.lastRequest("notifyCsCallState"));

        // The request count is saved so the two requests from a single call can be read in order.
        int sent = SciCapq.requests.size();
        // An off-hook state set by the app sends state 3 and then state 1 for the same number.
        assertEquals(0, ContactApi.setCsCallState("789", ContactApi.CS_CALL_STATE_OFFHOOK));
        assertArrayEquals(new Object[] {"notifyCsCallState", "789", 3}, SciCapq.requests.get(sent));
        assertArrayEquals(new Object[] {"notifyCsCallState", "789", 1}, SciCapq.requests.get(sent + 1));
        // A null number returns 1.
        assertEquals(1, ContactApi.setCsCallState(null, ContactApi.CS_CALL_STATE_OFFHOOK));
    }

    /** CONTACT-16: configuration, the services number, private status and CAB discovery. */
    @Test
    public void contact16_configuration() {
        ContactApi.init(app);
        // The services number is stored as configuration and read back both through getConfig and
        // getServicesNumber.
        assertEquals(0, ContactApi.setConfig(ContactApi.CONFIG_MAJOR_SERVICES_NUMBER, 0, "+8610086"));
        assertEquals("+8610086", ContactApi.getConfig(ContactApi.CONFIG_MAJOR_SERVICES_NUMBER, 0));
        assertEquals("+8610086", ContactApi.getServicesNumber());
        // Checking the services number does not send a capability query.
        int sent = SciCapq.requests.size();
        ContactApi.getPhone("+8610086").checkRcsUser(app);
        assertEquals(sent, SciCapq.requests.size());
        // Setting the value to null clears the services number.
        ContactApi.setConfig(ContactApi.CONFIG_MAJOR_SERVICES_NUMBER, 0, null);
        assertNull(ContactApi.getServicesNumber());

        // A peer that published "busy" but is reachable: online, unless private status is on.
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(BOB), capInfo(0, ContactApi.STAT_BUSY));
        // A peer that reports busy is shown as STAT_ONLINE unless private status is enabled with
        // "1"; setting "0" shows online again.
        assertEquals(ContactApi.STAT_ONLINE, ContactApi.getPhone(BOB).getStatus());
        ContactApi.setConfig(ContactApi.CONFIG_MAJOR_SUPPORT_PRV_ACTIVE_STATUS, 0, "1");
        assertEquals(ContactApi.STAT_BUSY, ContactApi.getPhone(BOB).getStatus());
        ContactApi.setConfig(ContactApi.CONFIG_MAJOR_SUPPORT_PRV_ACTIVE_STATUS, 0, "0");
        assertEquals(ContactApi.STAT_ONLINE, ContactApi.getPhone(BOB).getStatus());

        // CAB discovery follows the engine double's flag, which is reset so later tests start from
        // false.
        assertFalse(ContactApi.isSupportCabDiscovery());
        SciCapq.cabDiscovery = true;
        assertTrue(ContactApi.isSupportCabDiscovery());
        SciCapq.cabDiscovery = false;
    }

    /** CONTACT-17: other apps read my info, capabilities and presences through the public provider. */
    @Test
    public void contact17_publicProvider() {
        ContactApi.init(app);
        // Ann's user info is stored, which gives the public provider one capability row and one
        // presence row.
        SciCapqCb.callback.sciCapqDbWriteUserInfo(0, sip(ANN), userInfo(2, "Ann"), capInfo(0, 0));
        ContentResolver resolver = app.getContentResolver();

        // The capability view shows the bare number and RCS type 0.
        Cursor cursor = resolver.query(ContactConsts.Capability.CONTENT_URI, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(ANN, cursor.getString(cursor.getColumnIndex(ContactConsts.Capability.NUMBER_SUFFIX)));
        assertEquals(0, cursor.getInt(cursor.getColumnIndex(ContactConsts.Capability.RCS_TYPE)));
        cursor.close();
        // The presence view shows the nick name and user type 2 from the same write.
        cursor = resolver.query(ContactConsts.Presence.CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("Ann", cursor.getString(cursor.getColumnIndex(ContactConsts.Presence.NICK_NAME)));
        assertEquals(2, cursor.getInt(cursor.getColumnIndex(ContactConsts.Presence.USER_TYPE)));
        cursor.close();

        // Insert returns null and delete removes nothing, so other apps can only read through this
        // provider.
        assertNull(resolver.insert(ContactConsts.Capability.CONTENT_URI, cap(BOB, 0, 0)));
        assertEquals(0, resolver.delete(ContactConsts.Capability.CONTENT_URI, null, null));
        try {
            // An unknown path throws IllegalArgumentException, as with CapabilityProvider.
            resolver.query(Uri.parse("content://" + ContactConsts.authority + "/bogus"), null, null, null, null);
            throw new AssertionError("unknown URI accepted");
        } catch (IllegalArgumentException expected) {
            // only the three tables are served
        }
    }

    /** CONTACT-18: the module follows the login and a user switch; the engine clears and refreshes. */
    @Test
    public void contact18_followLoginClearAndRefresh() {
        // First start: the engine knows no user yet, so no user's database is open.
        SciLogin.initLastUserInfo();
        // initLastUserInfo leaves no known user, so after init the capability URI is not served
        // and the query returns null.
        ContactApi.init(app);
        ContentResolver resolver = app.getContentResolver();
        assertNull(resolver.query(CapabilityProvider.CAP_URI, null, null, null, null));

        // Logging in with a connection opens ME's database, and a stored user enters the cache.
        loginConnected(ME);
        assertEquals(ME, api().getMyInfo().getUserNumber());
        SciCapqCb.callback.sciCapqDbWriteUserInfo(0, sip(BOB), userInfo(2, "Bob"), capInfo(0, 0));
        assertNotNull(api().getCapabilities().get(BOB));

        // Switching users swaps the cache for the other user's empty one; switching back brings
        // Bob's row back from ME's database.
        loginConnected("+8613800000002");
        assertEquals("+8613800000002", api().getMyInfo().getUserNumber());
        assertNull(api().getCapabilities().get(BOB));
        loginConnected(ME);
        assertNotNull(api().getCapabilities().get(BOB));

        // Clear and offline broadcasts are collected from here on.
        List<Intent> cleared = capture("com.huawei.rcs.capability.DATA_CLEAR");
        List<Intent> offline = capture(ContactApi.EVENT_REFRESH_OFFLINE);
        // Ann is first reported online, so the refresh below visibly changes her state.
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(ANN), capInfo(0, ContactApi.STAT_ONLINE));
        // A refresh marks Ann STAT_OFFLINE in the cache and in her Phone's service status.
        assertEquals(0, SciCapqCb.callback.sciCapqCbNtyRefreshOffline());
        assertEquals(ContactApi.STAT_OFFLINE, api().getCapabilities().get(ANN).getActiveStatus());
        assertEquals(ContactApi.STAT_OFFLINE, ContactApi.getPhone(ANN).getServiceStatus());
        // A database clear empties both the cache and the capability table.
        assertEquals(0, SciCapqCb.callback.sciCapqDbClear());
        assertTrue(api().getCapabilities().isEmpty());
        Cursor cursor = resolver.query(CapabilityProvider.CAP_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        // After idle(), one offline broadcast and two DATA_CLEAR broadcasts arrive in all, across
        // the database clear and the clear notice.
        assertEquals(0, SciCapqCb.callback.sciCapqCbNtyClear());
        idle();
        assertEquals(1, offline.size());
        assertEquals(2, cleared.size());
    }
}

