package com.huawei.rcs.contact;

import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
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
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.rcs.provider.PrivateHelper;
import com.huawei.sci.SciCapq;
import com.huawei.sci.SciCapqCb;
import com.huawei.sci.SciSys;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
    static final String ME = "+8613800000001";
    static final String BOB = "+8613900000001";
    static final String ANN = "+8613900000002";
    private Application app;

    @Before
    public void newProcess() throws Exception {
        // Each test stands for a fresh process: the module's singletons start empty and no user's
        // database is open.
        for (String[] f : new String[][] {{"ContactManager", "instance"}, {"CapabilityApi", "instance"},
                {"CapabilityApi", "userUri"}, {"CapabilityProvider", "dbHelper"}, {"ContactProvider", "dbHelper"},
                {"FavoriteDbManager", "dbHelper"}, {"ContactSearchHelper", "lastKeyword"}}) {
            setStatic(Class.forName("com.huawei.rcs.contact." + f[0]), f[1], null);
        }
        setStatic(CapabilityApi.class, "supportPresenceStatus", false);
        PrivateHelper.clearInstance();
        SciCapqCb.callback = null;
        SciCapq.initialised = false;
        // The engine is registered with the server; the network side sets this.
        SciSys.serverLoginStatus = 1;
        app = RuntimeEnvironment.getApplication();
        login(ME);
    }

    @After
    public void offline() {
        SciSys.serverLoginStatus = 0;
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void login(String number) {
        UserInfo user = new UserInfo();
        user.countryCode = "86";
        user.username = number;
        user.password = "p";
        LoginApi.login(user, new LoginCfg());
    }

    private TestContactsProvider book() {
        return Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private CapabilityApi api() {
        return CapabilityApi.getInstance(app);
    }

    static String sip(String number) {
        return "sip:" + number + "@ims.test";
    }

    static SciCapqCb.CAP_INFO capInfo(int rcsType, int activeStatus) {
        SciCapqCb.CAP_INFO info = new SciCapqCb.CAP_INFO();
        info.iRCSType = rcsType;
        info.iActiveStatus = activeStatus;
        info.iLastCheckTime = 1000L;
        info.stCap = new SciCapqCb.CAP();
        info.stCap.bIsSuptIm = true;
        return info;
    }

    static SciCapqCb.USER_INFO userInfo(int userType, String nickName) {
        SciCapqCb.USER_INFO info = new SciCapqCb.USER_INFO();
        info.iUserType = userType;
        info.pcNickName = nickName;
        return info;
    }

    static SciCapqCb.BUDDY_PRES_NTY_INFO buddy(String number, int relation, String nickName, String icon) {
        SciCapqCb.BUDDY_PRES_NTY_INFO info = new SciCapqCb.BUDDY_PRES_NTY_INFO();
        info.pcBuddyURI = sip(number);
        info.pcGrpName = "rcs";
        info.iFriendRelation = relation;
        info.pcNickName = nickName;
        info.pcIconPath = icon;
        info.pcMD5 = icon == null ? null : "md5-" + icon;
        info.stCap = new SciCapqCb.CAP();
        return info;
    }

    /** A PNG in the app's files folder, where the engine leaves icons. */
    private byte[] png(String fileName) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        if (fileName != null) {
            try (FileOutputStream file = new FileOutputStream(app.getFilesDir() + "/" + fileName)) {
                file.write(out.toByteArray());
            }
        }
        return out.toByteArray();
    }

    /** Waits for the buddy tasks handed to the engine-callback executor. */
    private static void drainExecutor() throws Exception {
        CapabilityApi.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    /** CONTACT-1: init starts the engine side and hands the user's database to the providers. */
    @Test
    public void contact1_initRegistersCallbackAndHandsOnStores() {
        ContactApi.init(app);

        assertTrue(SciCapq.initialised);
        assertTrue(SciCapqCb.callback instanceof CapabilityCallback);
        CapabilityApi api = CapabilityApi.getInstance(app);
        assertNotNull(api);
        assertSame(api, ((CapabilityCallback) SciCapqCb.callback).api);
        assertFalse(shadowOf(app.getContentResolver())
                .getContentObservers(ContactsContract.CommonDataKinds.Phone.CONTENT_URI).isEmpty());

        // The engine stores my info through the callback; the public provider reads it back.
        SciCapqCb.MY_PRES_DB_INFO mine = new SciCapqCb.MY_PRES_DB_INFO();
        mine.pcMyURI = "sip:+8613800000001@ims.test";
        mine.pcNickName = "Me";
        assertEquals(0, SciCapqCb.callback.sciCapqDbWriteMyInfo(mine.pcMyURI, mine));
        Cursor cursor = app.getContentResolver().query(ContactConsts.MyInfo.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Me", cursor.getString(cursor.getColumnIndex(ContactConsts.MyInfo.NICK_NAME)));
        cursor.close();
        // Favourites live in the same database.
        ContactApi.addFavoriteContact(5);
        assertTrue(ContactApi.isFavoriteContact(5));
        assertEquals(1, ContactApi.getFavoriteContactCount());
    }

    /** CapabilityProvider: an insert replaces the row of its number; refresh-offline and clear. */
    @Test
    public void capabilityProvider_replacesRowsRefreshesOfflineAndClears() {
        ContactApi.init(app);
        ContentResolver resolver = app.getContentResolver();
        resolver.insert(CapabilityProvider.CAP_URI, cap("+8613900000001", 0, 0));
        resolver.insert(CapabilityProvider.CAP_URI, cap("+8613900000001", 0, 1));
        resolver.insert(CapabilityProvider.CAP_URI, cap("+8613900000002", 255, 0));

        CapabilityProvider.refreshOffline(CapabilityProvider.CAP_URI);
        Cursor cursor = resolver.query(CapabilityProvider.CAP_URI, null, null, null, "only_number");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(4, cursor.getInt(cursor.getColumnIndex("iActiveStatus")));
        cursor.moveToNext();
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("iActiveStatus")));
        cursor.close();

        CapabilityProvider.clearTable(CapabilityProvider.CAP_URI);
        cursor = resolver.query(CapabilityProvider.CAP_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        try {
            resolver.query(Uri.parse("content://" + CapabilityProvider.AUTHORITY + "/bogus"), null, null, null, null);
            throw new AssertionError("unknown URI accepted");
        } catch (IllegalArgumentException expected) {
            // only the three tables are served
        }
    }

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
        book().addContact(1, "Bob", "Bob", BOB);
        ContactApi.init(app);
        List<Intent> changed = capture(ContactApi.EVENT_PHONEINFO_CHANGED);

        com.huawei.rcs.contact.Phone phone = ContactApi.getPhone(BOB);
        assertEquals("Bob", phone.getDisplayname());
        assertEquals(1, phone.getContactId());
        assertFalse(phone.isRcsUser());
        assertEquals(0, phone.checkRcsUser(app));
        assertArrayEquals(new Object[] {"query", 0L, BOB, true}, SciCapq.lastRequest("query"));
        phone.queryCapability(app);
        assertArrayEquals(new Object[] {"optionQuery", 0L, BOB}, SciCapq.lastRequest("optionQuery"));

        assertEquals(0, SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(BOB), capInfo(0, 0)));
        idle();
        assertEquals(BOB, ((com.huawei.rcs.contact.Phone) changed.get(0).getSerializableExtra("phone")).getNumber());
        assertEquals(0, api().getCapabilities().get(BOB).getRcsType());
        phone = ContactApi.getPhone(BOB);
        assertTrue(phone.isRcsUser());
        assertTrue(phone.getCapability().isSuptIm());
        assertEquals(ContactApi.STAT_ONLINE, phone.getStatus());

        // A failed message to a peer has its capabilities queried again.
        Intent failed = new Intent("com.huawei.rcs.MESSAGE_FAILED_OPTION");
        failed.putExtra("com.huawei.rcs.MESSAGE_FAILED_PEERURI", sip(ANN));
        LocalBroadcastManager.getInstance(app).sendBroadcast(failed);
        idle();
        assertArrayEquals(new Object[] {"optionQuery", 0L, sip(ANN)}, SciCapq.lastRequest("optionQuery"));
        // A number outside the phone book is a stranger with a temporary id.
        phone = ContactApi.getPhone(ANN);
        assertEquals(ANN, phone.getNumber());
        assertTrue(phone.getContactId() < 0);
    }

    /** CONTACT-3: the engine keeps no database; it reads and writes its data through the SDK. */
    @Test
    public void contact3_engineStoreCallbacks() throws Exception {
        book().addContact(1, "Bob", "Bob", BOB);
        ContactApi.init(app);
        SciCapqCb.Callback engine = SciCapqCb.callback;

        assertEquals(0, engine.sciCapqDbWriteCapInfo(0, sip(BOB), capInfo(0, 2)));
        SciCapqCb.CAP_INFO[] read = {new SciCapqCb.CAP_INFO()};
        assertEquals(0, engine.sciCapqDbReadCapInfo(0, sip(BOB), read));
        assertEquals(2, read[0].iActiveStatus);
        assertTrue(read[0].stCap.bIsSuptIm);
        assertEquals(1, engine.sciCapqDbReadCapInfo(0, sip(ANN), read));

        SciCapqCb.BUDDY_PRES_DB_INFO stored = new SciCapqCb.BUDDY_PRES_DB_INFO();
        stored.pcBuddyURI = sip(ANN);
        stored.pcNickName = "Ann";
        stored.iFriendRelation = 2;
        stored.iRCSType = 0;
        stored.stCap = new SciCapqCb.CAP();
        assertEquals(0, engine.sciCapqDbWriteBuddyInfo(new SciCapqCb.BUDDY_PRES_DB_INFO[] {stored}));
        drainExecutor();
        SciCapqCb.BUDDY_PRES_DB_INFO[] buddy = {new SciCapqCb.BUDDY_PRES_DB_INFO()};
        buddy[0].pcBuddyURI = sip(ANN);
        assertEquals(0, engine.sciCapqDbReadBuddyInfo(buddy));
        assertEquals("Ann", buddy[0].pcNickName);
        assertEquals(2, buddy[0].iFriendRelation);

        // The read-all requests push the phone book and the buddies back to the engine.
        engine.sciCapqDbReadAllContactInfo();
        api().contactThread.join();
        assertEquals(1, SciCapq.lastContactInfo.length);
        assertEquals(BOB, SciCapq.lastContactInfo[0].acNumbers);
        assertEquals(0, SciCapq.lastContactInfo[0].iRCSType);
        engine.sciCapqDbReadAllBuddyInfo();
        api().buddyThread.join();
        assertEquals(1, SciCapq.lastBuddyInfo.length);
        assertEquals("Ann", SciCapq.lastBuddyInfo[0].pcNickName);

        SciCapqCb.MY_PRES_DB_INFO mine = new SciCapqCb.MY_PRES_DB_INFO();
        mine.pcMyURI = sip(ME);
        mine.pcSelfNote = "busy day";
        mine.pcIconPath = "me.png";
        assertEquals(0, engine.sciCapqDbWriteMyInfo(mine.pcMyURI, mine));
        SciCapqCb.MY_PRES_DB_INFO[] myRead = {new SciCapqCb.MY_PRES_DB_INFO()};
        assertEquals(0, engine.sciCapqDbReadMyInfo(sip(ME), myRead));
        assertEquals("busy day", myRead[0].pcSelfNote);
        assertEquals(app.getFilesDir() + "/me.png", app.getSharedPreferences("IconPath", 0).getString(ME, null));

        String[] found = new String[1];
        assertTrue(engine.sciCapqCbFindIfInContact(sip(BOB), found));
        assertEquals(BOB, found[0]);
        assertFalse(engine.sciCapqCbFindIfInContact(sip(ANN), found));
    }

    /** CONTACT-4: publish my nick name, hear the result, receive my presence and icon. */
    @Test
    public void contact4_publishAndReadMyPresence() throws Exception {
        ContactApi.init(app);
        List<Intent> results = capture(ContactApi.EVENT_UPDATE_MYINFO_RESULT);
        List<Intent> changed = capture(ContactApi.EVENT_MYINFO_CHANGED);
        MyInfo my = ContactApi.getMyInfo();

        assertEquals(MyInfo.UPDATE_ITEM_SUCCESS, my.updateItem(app, Presence.TYPE_NICKNAME, "Bob"));
        assertArrayEquals(new Object[] {"uploadMyInfo", 1L, "Bob"}, SciCapq.lastRequest("uploadMyInfo"));
        assertEquals(0, SciCapqCb.callback.sciCapqCbPresOperRst(0, 11, sip(ME), "rcs", 200));
        idle();
        assertEquals(1L, results.get(0).getLongExtra(ContactApi.PARAM_MYINFO_TYPE, -1));
        assertEquals(200L, results.get(0).getLongExtra(ContactApi.PARAM_OPERATE_STATCODE, -1));

        png("me.png");
        SciCapqCb.MY_PRES_NTY_INFO mine = new SciCapqCb.MY_PRES_NTY_INFO();
        mine.pcNickName = "Bobby";
        mine.pcSelfNote = "at work";
        mine.pcIconPath = "icons/me.png";
        assertEquals(0, SciCapqCb.callback.sciCapqCbNtyMyInfo(mine));
        idle();
        assertEquals(1, changed.size());
        Presence presence = ContactApi.getMyInfo().getMyPresence();
        assertEquals("Bobby", presence.getItemString(Presence.TYPE_NICKNAME));
        assertEquals("at work", presence.getItemString(Presence.TYPE_NOTE));
        assertNotNull(my.getPhoto(app));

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
        assertEquals(MyInfo.UPDATE_ITEM_FAIL_VALUE_LENGTH_OVER_MAX,
                my.updateItem(app, Presence.TYPE_NICKNAME, new String(new char[257]).replace('\0', 'a')));
        assertEquals(MyInfo.UPDATE_ITEM_SUCCESS, my.updateStatus(app, Presence.EN_STATUS_TYPE_BUSY));
        assertEquals(CapabilityApi.STAT_BUSY, api().getMyInfo().getStatus());
        assertEquals(MyInfo.UPDATE_ITEM_FAIL_UNKNOWN, my.updateStatus(app, 9));
        SciSys.serverLoginStatus = 0;
        assertEquals(MyInfo.UPDATE_ITEM_FAIL_UNKNOWN, my.updateItem(app, Presence.TYPE_NOTE, "x"));
    }

    /** CONTACT-5: add a buddy and hear the result; an incoming add request reaches the app. */
    @Test
    public void contact5_manageBuddies() {
        ContactApi.init(app);
        List<Intent> results = capture(ContactApi.EVENT_CONTACT_OPERATE_RESULT);
        List<Intent> requests = capture(ContactApi.EVENT_RECV_ADD_BUDDY_REQ);
        com.huawei.rcs.contact.Phone phone = ContactApi.getPhone(ANN);

        assertEquals(0, phone.addBuddy(app));
        assertArrayEquals(new Object[] {"addBuddy", 0L, "rcs", ANN, ANN}, SciCapq.lastRequest("addBuddy"));
        assertEquals(0, SciCapqCb.callback.sciCapqCbPresOperRst(0, 4, sip(ANN), "rcs", 200));
        idle();
        assertEquals(Presence.TYPE_ADD_BUDDY, results.get(0).getLongExtra(ContactApi.PARAM_OPERATE_TYPE, -1));
        assertEquals(ANN, results.get(0).getStringExtra(ContactApi.PARAM_BUDDY_URI));
        assertEquals(0, phone.setNoteName(app, "Annie"));
        assertArrayEquals(new Object[] {"setBuddyNickName", 0L, "rcs", ANN, "Annie"},
                SciCapq.lastRequest("setBuddyNickName"));

        assertEquals(0, SciCapqCb.callback.sciCapqCbRcvAddBuddyReq(sip(BOB), "Bob"));
        idle();
        assertEquals(1, requests.size());
        assertEquals(BOB, requests.get(0).getStringExtra(ContactApi.PARAM_BUDDY_URI));
    }

    /** Buddy operations: relations decide, results map to the app's types, no network is refused. */
    @Test
    public void buddyOperations_followRelationAndNetwork() throws Exception {
        ContactApi.init(app);
        List<Intent> results = capture(ContactApi.EVENT_CONTACT_OPERATE_RESULT);
        SciCapqCb.callback.sciCapqCbNtyBuddyInfo(new SciCapqCb.BUDDY_PRES_NTY_INFO[] {buddy(ANN, 3, "Ann", null)});
        drainExecutor();
        com.huawei.rcs.contact.Phone phone = ContactApi.getPhone(ANN);
        int requests = SciCapq.requests.size();
        assertEquals(0, phone.rmvBuddy(app));
        assertEquals(requests, SciCapq.requests.size());
        assertEquals(0, phone.refuseBuddy(app));
        assertArrayEquals(new Object[] {"refuseBuddy", 0L, ANN}, SciCapq.lastRequest("refuseBuddy"));
        SciCapqCb.callback.sciCapqCbPresOperRst(0, 6, sip(ANN), "rcs", 200);
        SciCapqCb.callback.sciCapqCbPresOperRst(0, 7, sip(ANN), "rcs", 200);
        assertEquals(1, SciCapqCb.callback.sciCapqCbPresOperRst(0, 99, sip(ANN), "rcs", 200));
        idle();
        assertEquals(Presence.TYPE_NOTENAME, results.get(0).getLongExtra(ContactApi.PARAM_OPERATE_TYPE, -1));
        assertEquals(Presence.TYPE_RMV_BUDDY, results.get(1).getLongExtra(ContactApi.PARAM_OPERATE_TYPE, -1));
        assertEquals(2, results.size());
        SciSys.serverLoginStatus = 0;
        assertEquals(CapabilityApi.CONNECT_SERVER_FAILED, api().addBlkBuddy(ANN, "Ann"));
    }

    /** CONTACT-6: a buddy's presence arrives; the cache, the contact photo and the app follow. */
    @Test
    public void contact6_receiveBuddyPresence() throws Exception {
        book().addContact(1, "Bob", "Bob", BOB);
        png("bob.png");
        ContactApi.init(app);
        List<Intent> changed = capture(ContactApi.EVENT_PHONEINFO_CHANGED);

        SciCapqCb.BUDDY_PRES_NTY_INFO info = buddy(BOB, 2, "Bobby", "bob.png");
        info.iRCSType = 0;
        info.pcSelfNote = "hello";
        assertEquals(0, SciCapqCb.callback.sciCapqCbNtyBuddyInfo(new SciCapqCb.BUDDY_PRES_NTY_INFO[] {info}));
        drainExecutor();
        idle();
        assertEquals("Bobby", api().getPres().get(BOB).nickName);
        assertEquals(1, changed.size());
        com.huawei.rcs.contact.Phone phone = ContactApi.getPhone(BOB);
        assertEquals("Bobby", phone.getPresence().getItemString(Presence.TYPE_NICKNAME));
        assertEquals("hello", phone.getPresence().getItemString(Presence.TYPE_NOTE));
        assertEquals(2, phone.getPresence().getFriendRelation());
        assertNotNull(phone.getPhoto(app));
    }

    /** CONTACT-7: presence rules go to the engine and come back; who can see me; presence enabled. */
    @Test
    public void contact7_presenceRules() {
        TestContactsProvider book = book();
        book.addContact(1, "Bob", "Bob", BOB);
        book.addContact(2, "Ann", "Ann", ANN);
        ContactApi.init(app);
        List<Intent> rules = capture(ContactApi.EVENT_RECV_PRESENCE_RULES_RESULT);
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(BOB), capInfo(0, 0));
        SciCapqCb.callback.sciCapqCbNtyPeerCapInfo(0, sip(ANN), capInfo(255, 0));

        List<com.huawei.rcs.contact.Phone> see = ContactApi.getWhoCanSeeMeList();
        assertEquals(1, see.size());
        assertEquals(BOB, see.get(0).getNumber());
        assertEquals("Bob", see.get(0).getDisplayname());

        com.huawei.rcs.contact.Phone phone = see.get(0);
        assertEquals(0, phone.getPresenceRules(app, BOB));
        assertArrayEquals(new Object[] {"getPresenceRules", 0L, BOB}, SciCapq.lastRequest("getPresenceRules"));
        assertEquals(0, phone.putPresenceRules(app, 3L, BOB, 1));
        assertArrayEquals(new Object[] {"putPresenceRules", 3L, BOB, 1}, SciCapq.lastRequest("putPresenceRules"));
        assertEquals(0, SciCapqCb.callback.sciCapqCbPresenceRulesOperRst(7, Presence.TYPE_MOD_PRE_RULES, 200, 55));
        assertEquals(1, SciCapqCb.callback.sciCapqCbPresenceRulesOperRst(7, 17, 200, 55));
        idle();
        assertEquals(1, rules.size());
        assertEquals(19L, rules.get(0).getLongExtra(ContactApi.PRESENCE_RULES_OPER_TYPE, -1));
        assertEquals(55L, rules.get(0).getLongExtra(ContactApi.PRESENCE_RULES_BUFFID, -1));
        assertEquals(7L, rules.get(0).getLongExtra(ContactApi.PARA_COOKIE, -1));

        assertFalse(ContactApi.isPresenceEnable());
        SciCapq.dispControls.put(0L, true);
        assertTrue(ContactApi.isPresenceEnable());
        SciCapq.dispControls.clear();
    }

    /** CONTACT-8: the engine names a user outside the phone book; it is recommended, also after a restart. */
    @Test
    public void contact8_recommendedContacts() throws Exception {
        book().addContact(1, "Bob", "Bob", BOB);
        ContactApi.init(app);
        assertEquals(0, SciCapqCb.callback.sciCapqCbNtyPeerUserInfo(0, sip(ANN), userInfo(2, "Ann"), capInfo(0, 0)));
        // User types 1 and 4 are not recommended.
        SciCapqCb.callback.sciCapqCbNtyPeerUserInfo(0, sip(BOB), userInfo(1, "Bob"), capInfo(0, 0));

        List<Recommend> list = ContactApi.getRecommendList();
        assertEquals(1, list.size());
        Recommend ann = list.get(0);
        assertEquals("Ann", ann.getDisplayname());
        assertEquals(ANN, ann.getNumber());
        assertTrue(ann.isRcsUser());
        assertEquals(1, api().getNotReadNum());
        ann.setReadFlag(app, true);
        assertEquals(0, api().getNotReadNum());

        // The engine stores the user info; a new process recommends it again.
        SciCapqCb.callback.sciCapqDbWriteUserInfo(0, sip(ANN), userInfo(2, "Ann"), capInfo(0, 0));
        setStatic(CapabilityApi.class, "instance", null);
        setStatic(CapabilityApi.class, "userUri", null);
        ContactApi.init(app);
        list = ContactApi.getRecommendList();
        assertEquals(1, list.size());
        assertEquals("Ann", list.get(0).getDisplayname());
        // Refusing a recommended user the engine only reported is local.
        int requests = SciCapq.requests.size();
        assertEquals(0, list.get(0).refuseBuddy(app));
        assertEquals(requests, SciCapq.requests.size());
        assertTrue(ContactApi.getRecommendList().isEmpty());
    }
}

