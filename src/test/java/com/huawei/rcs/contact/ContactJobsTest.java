package com.huawei.rcs.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.sci.SciCapq;
import com.huawei.sci.SciCapqCb;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact module as an app runs it (CONTACT-1). */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    private Application app;

    @Before
    public void newProcess() throws Exception {
        // Each test stands for a fresh process: the module's singletons start empty.
        for (String[] f : new String[][] {{"ContactManager", "instance"}, {"CapabilityApi", "instance"},
                {"CapabilityApi", "userUri"}}) {
            Field field = Class.forName("com.huawei.rcs.contact." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        SciCapqCb.callback = null;
        SciCapq.initialised = false;
        app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.countryCode = "86";
        user.username = "+8613800000001";
        user.password = "p";
        LoginApi.login(user, new LoginCfg());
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
}
