package com.huawei.rcs.pubgroup;

import static com.huawei.rcs.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.sci.SciGroup;
import com.huawei.sci.SciGroupCb;
import com.huawei.usp.UspLogin;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The public-group module starts from the program's start (PUBGROUP-1). */
@RunWith(RobolectricTestRunner.class)
public class PubGroupJobsTest {

    /** Logs a user in the way the network answers: connected. */
    private static void login(String number) {
        UserInfo user = new UserInfo();
        user.countryCode = "86";
        user.username = number;
        user.password = "p";
        LoginApi.login(user, new LoginCfg());
        UspMessage sent = UspMessage.lastSent();
        UspMessage connected = new UspMessage(UspSys.getInitialInstanceId(), 50, sent.getDstResId(), 0, 100);
        connected.addUint(14, 3);
        connected.addUint(15, 1);
        UspLogin.callback.onRecvMsg(connected);
        idle();
    }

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

        login("13800000077");
        String file = LoginApi.getLastUserName() + "_PubGroupDatabase.db";
        int syncs = SciGroup.requests.size();
        assertNull(PubGroupApi.getGroupList());
        assertNull(PubGroupApi.getGroupList());
        assertEquals(syncs + 1, SciGroup.requests.size());
        assertEquals("getGroupList", SciGroup.requests.get(syncs)[0]);

        // The tables now sit in the user's file, made with the display-name column.
        PubGroupDbHelper helper = PubGroupDbHelper.getInstance(app, "other.db");
        assertEquals(file, helper.getDatabaseName());
        helper.getReadableDatabase().rawQuery("SELECT MyDisplayName FROM PubGroupMappingTable", null).close();

        PubGroupApi.destroy();
        assertFalse(SciGroup.initialised);
    }
}
