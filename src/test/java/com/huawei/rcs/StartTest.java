package com.huawei.rcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;

import android.app.Application;
import android.content.Intent;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.sci.SciSys;
import com.huawei.usp.UspLogin;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program starts in its host and logs in and out (CORE-1, CORE-7, CORE-8). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** CORE-1: the host creates RCSApplication, whose onCreate initialises the SDK. */
    @Test
    public void core1_startInitialisesSdkAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RCSApplication);
        assertTrue(LoginApi.isInit());
        assertEquals("V1.2.88.21-02230000", SciSys.version);
        // J3, J17: close (onTerminate also calls it after each test) does not throw, and a later
        // init starts the engine again.
        LoginApi.close();
        assertFalse(SciSys.initialised);
        LoginApi.init(app, "V2");
        assertTrue(SciSys.initialised);
    }

    /** CORE-7 and CORE-8: log in with a password, the network answers connected; then log out. */
    @Test
    public void core7_core8_loginThenLogout() {
        List<Intent> status = capture("com.huawei.rcs.login.STATUS_CHANGED");
        UserInfo user = new UserInfo();
        user.countryCode = "86";
        user.username = "13800000000";
        user.password = "p";
        LoginCfg cfg = new LoginCfg();
        cfg.isAutoLogin = true;
        cfg.isRememberPassword = true;
        LoginApi.login(user, cfg);

        UspMessage sent = UspMessage.lastSent();
        assertEquals(50, sent.getDstPid());
        assertEquals(0, sent.getMsg());
        assertTrue(sent.getDstResId() > 0);
        assertEquals(1, sent.getUint(1, -1));

        UspMessage connected = new UspMessage(UspSys.getInitialInstanceId(), 50, sent.getDstResId(), 0, 100);
        connected.addUint(14, 3);
        connected.addUint(15, 1);
        UspLogin.callback.onRecvMsg(connected);
        idle();
        assertEquals(1, status.get(0).getIntExtra("new_status", -2));
        assertEquals(-1, status.get(0).getIntExtra("reason", -2));

        LoginApi.logout();
        assertEquals(1, UspMessage.lastSent().getMsg());
        UspMessage disconnected = new UspMessage(UspSys.getInitialInstanceId(), 50, sent.getDstResId(), 0, 101);
        disconnected.addUint(16, 1);
        disconnected.addUint(12, 503);
        UspLogin.callback.onRecvMsg(disconnected);
        idle();
        assertEquals(2, status.get(1).getIntExtra("new_status", -2));
        assertEquals(503L, status.get(1).getLongExtra("detailreason", -2L));
    }
}
