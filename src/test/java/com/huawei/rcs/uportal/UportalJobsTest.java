/*
 * Tests UportalApi against the messages it sends and the answers fed back to it. Outgoing requests
 * are read from UspMessage.lastSent() and the sent list. Settings are read from the UspCfg block
 * under INST and 33. Portal answers are built as UspMessage objects and handed straight to
 * UspUportal.callback. Status and result broadcasts are captured by action and checked extra by
 * extra. Requests that open a session carry an object id in getDstResId, and later requests and
 * the UspUportal.freed list are matched against that id.
 */
package com.huawei.rcs.uportal;

import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.sci.SciUportal;
import com.huawei.sci.SciUportalCb;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspUportal;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Portal jobs UPORTAL-1 to UPORTAL-7: UportalApi after its init, the portal played by the tests. */
@RunWith(RobolectricTestRunner.class)
public class UportalJobsTest {
    /**
     * The instance id for every config read and every built message, taken once from UspSys.
     */
    private static final int INST = UspSys.getInitialInstanceId();
    private static final String STATUS = UportalApi.EVENT_UPORTAL_STATUS_CHANGED;

    @Before
    public void initModule() {
        UportalApi.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads one string field of the block under INST and 33. UportalApi is shown to store login
     * data in fields 0 and 1 and the built admin URL in field 11.
     */
    private static String cfg(int field) {
        return new UspCfg(INST, 33).getString(field);
    }

    /** A message from the portal, handed to the callback that UportalApi registered. */
    private static void reply(int msgId, Integer code, int field, String value) {
        UspMessage in = new UspMessage(INST, 71, 0, 0, msgId);
        // With a null code, no field 1 is added; with a null value, no string field is added. The
        // click-to-dial test sends an answer with neither and expects UPORTAL_CTDCALL_OTHER.
        if (code != null) {
            in.addUint(1, code);
        }
        if (value != null) {
            in.addString(field, value);
        }
        // The callback is called directly and followed by idle(), so the resulting broadcast is
        // captured before the caller asserts.
        UspUportal.callback.onRecvMsg(in);
        idle();
    }

    private static void assertStatus(Intent i, int oldStatus, int newStatus, long code) {
        // The -1 defaults make a missing extra fail the match instead of reading as 0.
        assertEquals(oldStatus, i.getIntExtra(UportalApi.PARAM_OLD_STATUS, -1));
        assertEquals(newStatus, i.getIntExtra(UportalApi.PARAM_NEW_STATUS, -1));
        assertEquals(code, i.getLongExtra(UportalApi.PARAM_STAT_CODE, -1));
    }

    /** UPORTAL-1: start, configure the server (a setting: this machine), read the portal URLs. */
    @Test
    public void uportal1_initConfigureAndPortalUrls() {
        // init is shown to register both callbacks and to mark SciUportal as initialised.
        assertNotNull(UspUportal.callback);
        assertNotNull(SciUportalCb.callback);
        assertTrue(SciUportal.initialised);
        // Clears fields 10, 11 and 4 so the admin URL starts unset. A URL built by an earlier test
        // would otherwise be kept, as the next test shows.
        UspCfg.setString(INST, 33, 10, null);
        UspCfg.setString(INST, 33, 11, null);
        UspCfg.setString(INST, 33, 4, null);
        assertNull(UportalApi.getConfig(UportalApi.CONFIG_MAJOR_TYPE_ADMIN_URL, 0));
        UportalApi.setConfig(UportalApi.CONFIG_MAJOR_TYPE_SERVER_IP, UportalApi.CONFIG_MINOR_TYPE_DEFAULT, "localhost");
        UportalApi.setConfig(UportalApi.CONFIG_MAJOR_TYPE_SERVER_PORT, UportalApi.CONFIG_MINOR_TYPE_DEFAULT, "8443");
        UportalApi.setConfig(UportalApi.CONFIG_MAJOR_TYPE_TRANSPORT_TYPE, UportalApi.CONFIG_MINOR_TYPE_DEFAULT, "1");
        assertEquals("localhost", UportalApi.getConfig(UportalApi.CONFIG_MAJOR_TYPE_SERVER_IP, 0));
        assertEquals("1", UportalApi.getConfig(UportalApi.CONFIG_MAJOR_TYPE_TRANSPORT_TYPE, 0));
        assertEquals("https://localhost:8443/homePage.action",
                UportalApi.getConfig(UportalApi.CONFIG_MAJOR_TYPE_ADMIN_URL, 0));
        assertEquals("https://localhost:8443/forgetPasswordMobile.action",
                UportalApi.getConfig(UportalApi.CONFIG_MAJOR_TYPE_RESETPWD_URL, 0));
        // The built admin URL is stored in field 11, which is why each URL test clears that field
        // first.
        assertEquals("https://localhost:8443/homePage.action", cfg(11));
    }

    /** The built URL is kept: a later transport change does not rebuild it; "0" builds http. */
    @Test
    public void defaultUrl_keptOnceBuilt_transportZeroIsHttp() {
        UspCfg.setString(INST, 33, 11, null);
        UportalApi.setConfig(UportalApi.CONFIG_MAJOR_TYPE_SERVER_IP, 0, "localhost");
        UportalApi.setConfig(UportalApi.CONFIG_MAJOR_TYPE_SERVER_PORT, 0, "8080");
        UportalApi.setConfig(UportalApi.CONFIG_MAJOR_TYPE_TRANSPORT_TYPE, 0, "0");
        assertEquals("http://localhost:8080/homePage.action",
                UportalApi.getConfig(UportalApi.CONFIG_MAJOR_TYPE_ADMIN_URL, 0));
        // Changing the transport after the URL is built leaves field 11 as it was, so the URL
        // stays http.
        UportalApi.setConfig(UportalApi.CONFIG_MAJOR_TYPE_TRANSPORT_TYPE, 0, "1");
        assertEquals("http://localhost:8080/homePage.action",
                UportalApi.getConfig(UportalApi.CONFIG_MAJOR_TYPE_ADMIN_URL, 0));
        // An unknown major type gives null.
        assertNull(UportalApi.getConfig(99, 0));
    }

    /** destroy() then init() starts the module again; the next login frees no object twice. */
    @Test
    public void destroyThenInit_restartsAndFreesLoginObjectOnce() {
        UportalApi.login("alice", "pw");
        // The object id of the first login's request, kept across destroy() and init().
        int obj = UspMessage.lastSent().getDstResId();
        UportalApi.destroy();
        assertFalse(SciUportal.initialised);
        UportalApi.init(RuntimeEnvironment.getApplication());
        assertTrue(SciUportal.initialised);
        UportalApi.login("alice", "pw");
        // The second login must free the first object exactly once; a count of 2 would mean the
        // same object was freed twice.
        assertEquals(1, UspUportal.freed.stream().filter(id -> id == obj).count());
    }

    /** UPORTAL-2: log in with alias and password, the portal answers; log out, it disconnects. */
    @Test
    public void uportal2_loginThenLogout() {
        List<Intent> status = capture(STATUS);
        // Set to -1 so that the later check for 0 shows the success answer is what wrote it.
        SciUportal.loginStatus = -1;
        UportalApi.login("alice", "pw");
        UspMessage sent = UspMessage.lastSent();
        // Login is message 0 to pid 71. Later requests in the same session reuse the object id
        // obj.
        assertEquals(71, sent.getDstPid());
        assertEquals(0, sent.getMsg());
        int obj = sent.getDstResId();
        assertTrue(obj > 0);
        assertEquals("alice", cfg(0));
        assertEquals("pw", cfg(1));
        assertEquals("alice", UportalApi.getUserName());
        // Password login stores the TOKENINVALID and USER_CMD markers in fields 28 and 30.
        assertEquals("TOKENINVALID", cfg(28));
        assertEquals("USER_CMD", cfg(30));

        // Answer 100 with code 0 and the alias in field 8 reads as connected: the status goes from
        // CONNECTING to CONNECTED, and the alias is broadcast.
        reply(100, 0, 8, "Alice");
        assertStatus(status.get(0), UportalApi.STATUS_CONNECTING, UportalApi.STATUS_CONNECTED, 0);
        assertEquals("Alice", status.get(0).getStringExtra(UportalApi.PARAM_ALIAS));
        assertEquals(0, SciUportal.loginStatus);

        // Logout is message 1 on the same object as the login.
        UportalApi.logout();
        assertEquals(1, UspMessage.lastSent().getMsg());
        assertEquals(obj, UspMessage.lastSent().getDstResId());
        // Logout answer 101 with code 3 reads as disconnected and passes 3 through as the status
        // code.
        reply(101, 3, 0, null);
        assertStatus(status.get(1), UportalApi.STATUS_CONNECTED, UportalApi.STATUS_DISCONNECTED, 3);
    }

    /** A refused login reads as disconnected with its code and no alias; token login rules. */
    @Test
    public void loginRefused_andTokenLogin() {
        List<Intent> status = capture(STATUS);
        UportalApi.login("alice", "pw");
        // STATCODE_AUTH_FAILED on answer 100 gives DISCONNECTED with code 1, and the alias is
        // dropped even though field 8 was sent.
        reply(100, (int) UportalApi.STATCODE_AUTH_FAILED, 8, "Alice");
        assertStatus(status.get(0), UportalApi.STATUS_CONNECTING, UportalApi.STATUS_DISCONNECTED, 1);
        assertNull(status.get(0).getStringExtra(UportalApi.PARAM_ALIAS));

        int before = UspMessage.sent.size();
        // An empty token returns 1 and sends nothing. A non-empty token returns 0, sends message
        // 0, clears fields 0 to 2 and stores the token in field 28.
        assertEquals(1, UportalApi.loginWithToken(""));
        assertEquals(before, UspMessage.sent.size());
        assertEquals(0, UportalApi.loginWithToken("tok"));
        assertEquals(0, UspMessage.lastSent().getMsg());
        assertNull(cfg(0));
        assertNull(cfg(1));
        assertNull(cfg(2));
        assertEquals("tok", cfg(28));
    }

    /** UPORTAL-3: the account is logged in elsewhere; grab the login, the portal grants it. */
    @Test
    public void uportal3_loginConflictThenGrab() {
        List<Intent> status = capture(STATUS);
        UportalApi.login("alice", "pw");
        int obj = UspMessage.lastSent().getDstResId();
        // STATCODE_LOGINED on answer 104 keeps the status at CONNECTING and reports the conflict
        // only through code 5.
        reply(104, (int) UportalApi.STATCODE_LOGINED, 0, null);
        assertStatus(status.get(0), UportalApi.STATUS_CONNECTING, UportalApi.STATUS_CONNECTING, 5);

        SciUportal.loginStatus = -1;
        // grabLogin returns 0 and sends message 2 on the original login object. A success answer
        // 104 then connects and sets loginStatus to 0.
        assertEquals(0, UportalApi.grabLogin());
        assertEquals(2, UspMessage.lastSent().getMsg());
        assertEquals(obj, UspMessage.lastSent().getDstResId());
        reply(104, 0, 0, null);
        assertStatus(status.get(1), UportalApi.STATUS_CONNECTING, UportalApi.STATUS_CONNECTED, 0);
        assertEquals(0, SciUportal.loginStatus);
    }

    /** Cancel sends 5 on the login object; a grab timeout disconnects; other codes carry no new status. */
    @Test
    public void cancelLogin_grabTimeout_otherCodes() {
        List<Intent> status = capture(STATUS);
        UportalApi.login("alice", "pw");
        int obj = UspMessage.lastSent().getDstResId();
        // cancelLogin returns 0 and sends message 5 on the same object as the login.
        assertEquals(0, UportalApi.cancelLogin());
        assertEquals(5, UspMessage.lastSent().getMsg());
        assertEquals(obj, UspMessage.lastSent().getDstResId());
        // STATCODE_GRAB_TIMEOUT (code 6) on answer 104 disconnects.
        reply(104, (int) UportalApi.STATCODE_GRAB_TIMEOUT, 0, null);
        assertStatus(status.get(0), UportalApi.STATUS_CONNECTING, UportalApi.STATUS_DISCONNECTED, 6);
        // STATCODE_LOCKED (code 4) is broadcast without PARAM_NEW_STATUS, so a listener must check
        // hasExtra before reading a status.
        reply(104, (int) UportalApi.STATCODE_LOCKED, 0, null);
        assertFalse(status.get(1).hasExtra(UportalApi.PARAM_NEW_STATUS));
        assertEquals(4, status.get(1).getLongExtra(UportalApi.PARAM_STAT_CODE, -1));
    }

    /** UPORTAL-4: change the password; the request carries the old one; the result frees the object. */
    @Test
    public void uportal4_modifyPassword() {
        List<Intent> result = capture(UportalApi.EVENT_UPORTAL_PROVISION_RESULT);
        // modifyPwd returns 0 and sends message 3, with the old, new and confirm passwords in
        // fields 2, 3 and 4.
        assertEquals(0, UportalApi.modifyPwd("old", "new", "new2"));
        UspMessage sent = UspMessage.lastSent();
        assertEquals(3, sent.getMsg());
        assertEquals("old", sent.getString(2));
        assertEquals("new", sent.getString(3));
        assertEquals("new2", sent.getString(4));

        // Answer 102 with code 0 gives a MODIFYPWD result with status 0, and the request's object
        // becomes the newest entry in freed.
        reply(102, 0, 0, null);
        assertEquals(UportalApi.PROV_TYPE_MODIFYPWD, result.get(0).getIntExtra(UportalApi.PARAM_PROV_TYPE, -1));
        assertEquals(0, result.get(0).getLongExtra(UportalApi.PARAM_PROV_STATUS, -1));
        assertEquals(Integer.valueOf(sent.getDstResId()), UspUportal.freed.get(UspUportal.freed.size() - 1));

        // Provision results can also arrive through the engine callback; its second argument, 1
        // here, is broadcast as PARAM_PROV_STATUS.
        SciUportalCb.callback.sciNotifyProvisionResult(0, 1);
        idle();
        assertEquals(1, result.get(1).getLongExtra(UportalApi.PARAM_PROV_STATUS, -1));
    }

    /** UPORTAL-5: click-to-dial; the portal's result is broadcast and the object freed. */
    @Test
    public void uportal5_clickToDial() {
        List<Intent> result = capture(UportalApi.EVENT_UPORTAL_CTDCALL_RESULT);
        // sendCtdCallRequest returns 0 and sends message 6, with the caller in field 5 and the
        // callee in field 6.
        assertEquals(0, UportalApi.sendCtdCallRequest("1001", "1002"));
        UspMessage sent = UspMessage.lastSent();
        assertEquals(6, sent.getMsg());
        assertEquals("1001", sent.getString(5));
        assertEquals("1002", sent.getString(6));

        // Built by hand because reply() puts its code in field 1, whereas answer 105 carries the
        // result in field 7 and echoes the numbers in fields 5 and 6.
        UspMessage in = new UspMessage(INST, 71, 0, 0, 105);
        in.addUint(7, UportalApi.UPORTAL_CTDCALL_CALLER_NORIGHT);
        in.addString(5, "1001");
        in.addString(6, "1002");
        UspUportal.callback.onRecvMsg(in);
        idle();
        Intent i = result.get(0);
        assertEquals(UportalApi.UPORTAL_CTDCALL_CALLER_NORIGHT, i.getIntExtra(UportalApi.PARAM_UPORTAL_CTDCALL_RESULT, -1));
        assertEquals("1001", i.getStringExtra(UportalApi.PARAM_UPORTAL_CTD_CALLER_NUMBER));
        assertEquals("1002", i.getStringExtra(UportalApi.PARAM_UPORTAL_CTD_CALLEE_NUMBER));
        assertEquals(Integer.valueOf(sent.getDstResId()), UspUportal.freed.get(UspUportal.freed.size() - 1));

        // An answer 105 with no result field reads as UPORTAL_CTDCALL_OTHER.
        reply(105, null, 0, null);
        assertEquals(UportalApi.UPORTAL_CTDCALL_OTHER, result.get(1).getIntExtra(UportalApi.PARAM_UPORTAL_CTDCALL_RESULT, -1));
    }

    /** UPORTAL-6: the service addresses and account data the portal provisioned. */
    @Test
    public void uportal6_provisionedParams() {
        // Field 20 holds the EAB address, field 9 the token and field 24 the user role.
        UspCfg.setString(INST, 33, 20, "https://localhost:8443/eab/query?x=1");
        UspCfg.setString(INST, 33, 9, "T9");
        UspCfg.setString(INST, 33, 24, "admin");
        assertEquals("https", UportalApi.getParam(UportalApi.SERVICE_TYPE_EAB, UportalApi.PARAM_TYPE_HTTPTYPE));
        assertEquals("localhost", UportalApi.getParam(UportalApi.SERVICE_TYPE_EAB, UportalApi.PARAM_TYPE_ADDRESS));
        assertEquals("8443", UportalApi.getParam(UportalApi.SERVICE_TYPE_EAB, UportalApi.PARAM_TYPE_PORT));
        assertEquals("/eab/query?x=1", UportalApi.getParam(UportalApi.SERVICE_TYPE_EAB, UportalApi.PARAM_TYPE_URI));
        assertEquals("https://localhost:8443/eab/query?x=1",
                UportalApi.getParam(UportalApi.SERVICE_TYPE_EAB, UportalApi.PARAM_TYPE_ALL));
        assertEquals("T9", UportalApi.getToken());
        assertEquals("admin", UportalApi.getUserRole());
    }

    /** An address that does not parse, an unknown service or param type give null. */
    @Test
    public void getParam_unparsedOrUnknownIsNull() {
        // Field 19 holds the DMS address. Text with no scheme or host gives null, even for
        // PARAM_TYPE_ALL.
        UspCfg.setString(INST, 33, 19, "not a url");
        assertNull(UportalApi.getParam(UportalApi.SERVICE_TYPE_DMS, UportalApi.PARAM_TYPE_ALL));
        UspCfg.setString(INST, 33, 19, "http://localhost/dms");
        assertNull(UportalApi.getParam(UportalApi.SERVICE_TYPE_DMS, 9));
        assertNull(UportalApi.getParam(10, UportalApi.PARAM_TYPE_ALL));
    }

    /** UPORTAL-7: the engine pushes connection state through the registered SciUportalCb callback. */
    @Test
    public void uportal7_connectionStatePush() {
        List<Intent> status = capture(STATUS);
        SciUportalCb.Callback cb = SciUportalCb.callback;
        // All four pushes happen before a single idle(), and their broadcasts are expected in the
        // order pushed.
        cb.sciServerConnected("Alice");
        // A disconnect with STATCODE_CONN_ERROR is broadcast as code 3, with CONNECTED as the old
        // status.
        cb.sciServerDisconnected(UportalApi.STATCODE_CONN_ERROR);
        // Forcing the status to DISCONNECTED makes both following pushes report it as the old
        // status. Both temp-unavailable and connecting report CONNECTING as the new status, with
        // codes 2 and 0.
        SciUportal.status = UportalApi.STATUS_DISCONNECTED;
        cb.sciServerTempUnavailable(UportalApi.STATCODE_CONN_TIMEOUT);
        cb.sciServerConnecting(0);
        idle();
        assertEquals(4, status.size());
        assertStatus(status.get(0), UportalApi.STATUS_CONNECTING, UportalApi.STATUS_CONNECTED, 0);
        assertEquals("Alice", status.get(0).getStringExtra(UportalApi.PARAM_ALIAS));
        assertStatus(status.get(1), UportalApi.STATUS_CONNECTED, UportalApi.STATUS_DISCONNECTED, 3);
        assertStatus(status.get(2), UportalApi.STATUS_DISCONNECTED, UportalApi.STATUS_CONNECTING, 2);
        assertStatus(status.get(3), UportalApi.STATUS_DISCONNECTED, UportalApi.STATUS_CONNECTING, 0);
    }
}
