/*
 * Exercises the SDK's login, system and device-management code under Robolectric. It feeds in
 * platform broadcasts, engine callbacks and USP messages, then checks the engine's static fields,
 * the messages collected in UspMessage.sent and the intents captured per event name. Helper
 * methods build the inputs: msg and dma make USP messages, nty a user-status notification buffer,
 * dataSms a port-addressed SMS intent and user a minimal account. Engine configuration and
 * callbacks are static and outlive a single test, so resetEngineConfig puts back the keys and
 * fields the tests write after each one. Tests that send broadcasts call idle() before asserting,
 * and each capture(...) list is made before the event that fills it is triggered.
 */
package com.huawei.rcs.core;

import static com.huawei.rcs.TestSupport.buffer;
import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static com.huawei.rcs.TestSupport.permissionBefore13;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.huawei.rcs.RCSApplication;
import com.huawei.rcs.RCSService;
import com.huawei.rcs.RCSServiceEx;
import com.huawei.rcs.client.ClientApi;
import com.huawei.rcs.login.LoginAkaAuth;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.MwiApi;
import com.huawei.rcs.login.UserInfo;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.uplog.UpLogApi;
import com.huawei.rcs.utils.ScreenActionUtil;
import com.huawei.sci.CsfNty;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciLogin;
import com.huawei.sci.SciLoginCb;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciSysCb;
import com.huawei.usp.UspDma;
import com.huawei.usp.UspLogin;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspMwi;
import com.huawei.usp.UspProtocol;
import com.huawei.usp.UspSys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The jobs of the login, system and DM parts of the core, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Second key of every SciLogin and LoginApi config read and write in these tests;
     * resetEngineConfig clears the same major and MAX pairs.
     */
    private static final int MAX = Integer.MAX_VALUE;
    /**
     * Robolectric's application for the current test; core1_versionInfo shows it is an
     * RCSApplication, and core1_firstStartClearsAppData shows its onCreate leaves LoginApi
     * initialised.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetEngineConfig() {
        // Each of these majors is written by some test below; nulling them after every test keeps
        // one test's setting, such as the HTTP mode set through major 0, from reaching the next
        // test.
        for (int major : new int[] {0, 1, 55, 67, 68}) {
            SciLogin.setCfgValue(major, MAX, null);
        }
        // Login status and the AKA callback are static as well: core10 leaves the status at 7 and
        // core13 installs a callback, so both go back to their starting values.
        SciSys.serverLoginStatus = 0;
        LoginAkaAuth.setAkaCallback(null);
    }

    /**
     * Builds an incoming USP message with pid 50 and the given message code; core10, core15 and
     * core16 hand it to the UspLogin, UspMwi and UspProtocol callbacks.
     */
    private static UspMessage msg(int m) {
        return new UspMessage(UspSys.getInitialInstanceId(), 50, 0, 0, m);
    }

    /** A notification buffer of the user-status event as the engine fills it. */
    private static int nty(int status, int reason, long detail, long expire) {
        // Each key number (102, 103, 14, 17) precedes its value, and the cast narrows buffer's
        // result to the int that the notification receivers accept; for example nty(0, 1, 503, 60)
        // yields the retry notification with an expiry of 60.
        return (int) buffer(102, status, 103, reason, 14, detail, 17, expire);
    }

    /** A data SMS to the UDH port 37273, as a GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static Intent dataSms(String body) throws Exception {
        // UTF-16BE gives two bytes per character with no byte-order mark, so "Your code is 4711."
        // (18 characters) yields 36 bytes.
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Fixed header bytes up to the user-data length, used unchanged for every message built
        // here.
        pdu.write(new byte[] {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0});
        // write(int) keeps only the low eight bits, so this single length byte matches the body
        // only for bodies of up to 127 characters.
        pdu.write(ud.length);
        pdu.write(ud);
        // The sms URI carries host and port in its authority, so a receiver whose intent filter
        // names that port matches it; the PDU goes into the "pdus" extra as a one-element Object
        // array, the shape the platform's SMS intents use.
        return new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:37273"))
                .putExtra("pdus", new Object[] {pdu.toByteArray()});
    }

    /**
     * Posts one notification with id 1, so that tests can check that a crash, a forced logout or a
     * reconfiguration clears it.
     */
    private void postNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, new Notification());
    }

    private int notificationCount() {
        // Counts the notifications still active through the Robolectric shadow of the notification
        // manager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** CORE-1: with the SDK's own package the first start empties the data folder once. */
    @Test
    public void core1_firstStartClearsAppData() {
        // A directory under the files folder stands for old data that the first start must remove.
        File stale = new File(app.getFilesDir(), "stale");
        assertTrue(stale.mkdirs());
        // commit rather than apply writes the flag synchronously, so onCreate below reads it as
        // true.
        app.getSharedPreferences("setting_config", 0).edit().putBoolean("key_clear_data", true).commit();
        // Robolectric already ran onCreate once when it created the application; calling it again
        // with the flag set makes the clearing happen now.
        app.onCreate();
        assertFalse(stale.exists());
        // The flag reads false afterwards even with true as the default, so a later start does not
        // clear the data again.
        assertFalse(app.getSharedPreferences("setting_config", 0).getBoolean("key_clear_data", true));
        assertTrue(LoginApi.isInit());
    }

    /** CORE-2: an uncaught exception clears notifications, marks the crash and writes the report. */
    @Test
    public void core2_crashIsRecorded() {
        // Posted first so that the handler's clearing of notifications can be observed.
        postNotification();
        try {
            // Calls the process-wide default handler, which the SDK's application installed in
            // place of the earlier ones.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new RuntimeException("boom"));
        } catch (RuntimeException expected) {
            // After its own steps the handler passes the crash on to the handlers it replaced:
            // earlier test applications' handlers, and at the end none (NullPointerException).
        }
        // All three effects are checked after the exception: no notification is left, crash_tag is
        // set and crashreport.txt in the current upload-log folder is not empty.
        assertEquals(0, notificationCount());
        assertTrue(app.getSharedPreferences("setting_config", 0).getBoolean("crash_tag", false));
        assertTrue(new File(UpLogApi.getCurrentLogPath(), "crashreport.txt").length() > 0);
    }

    /**
     * Empty subclasses of the two service bases, so buildService can create each base with its own
     * onStartCommand and onBind unchanged.
     */
    public static class Sticky extends RCSService {
    }

    public static class StickyEx extends RCSServiceEx {
    }

    /** CORE-3: the service bases restart sticky and cannot be bound. */
    @Test
    public void core3_serviceBasesAreSticky() {
        Sticky s = Robolectric.buildService(Sticky.class).create().get();
        // onStartCommand gets a null intent, which is what the platform passes when it restarts a
        // sticky service.
        assertEquals(Service.START_STICKY, s.onStartCommand(null, 0, 1));
        assertNull(s.onBind(null));
        StickyEx e = Robolectric.buildService(StickyEx.class).create().get();
        assertEquals(Service.START_STICKY, e.onStartCommand(null, 0, 1));
        assertNull(e.onBind(null));
    }

    /** CORE-4: connectivity changes reach the engine: Wi-Fi, LTE, none. */
    @Test
    public void core4_networkChangesReachEngine() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi connected: the engine sees netConnected true, 1 in the first slot of
        // lastNetConnect and nothing in slot 3.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(SciSys.netConnected);
        assertEquals(1, SciSys.lastNetConnect[0]);
        assertNull(SciSys.lastNetConnect[3]);

        // Mobile LTE connected: the first slot becomes 20 and slot 2 holds "LTE".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(20, SciSys.lastNetConnect[0]);
        assertEquals("LTE", SciSys.lastNetConnect[2]);

        // No active network: a null NetworkInfo must turn netConnected false.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(SciSys.netConnected);
    }

    /** CORE-5: each keep-alive alarm refreshes the engine and arms the next one. */
    @Test
    public void core5_keepAliveAlarm() {
        // The value is in seconds: the next alarm is expected 240000 ms after the current elapsed
        // real time, which the paused Robolectric clock keeps fixed during the test.
        SysApi.KeepAlive.setKeepAlive(240);
        // Read before the broadcast so the check below proves exactly one refresh per alarm.
        int before = SciSys.keepAliveCount;
        // Sending the package name plus ".KEEPALIVE" directly plays the part of the alarm firing.
        app.sendBroadcast(new Intent(app.getPackageName() + ".KEEPALIVE"));
        idle();
        assertEquals(before + 1, SciSys.keepAliveCount);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The receiver has armed the next alarm, which is read here from the shadow.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 240000, alarm.getTriggerAtMs());
        // Android 14 refuses a receiver of the app's own broadcast that does not say it is private,
        // and Android 12 a pending intent that does not say whether it is mutable.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(app.getPackageName() + ".KEEPALIVE")) {
                // Masking with the flag tests that bit alone, whatever other flags the
                // registration carries.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        // isImmutable on the pending intent's shadow shows that FLAG_IMMUTABLE was given.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        // From Android 12 an exact alarm needs the user's leave; without it the alarm is inexact.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // Restarting schedules the alarm again while exact alarms are refused; the finally block
        // restores the shadow's static setting for later tests.
        try {
            SysApi.KeepAlive.stopKeepAlive(app);
            SysApi.KeepAlive.startKeepAlive(app);
        } finally {
            ShadowAlarmManager.setCanScheduleExactAlarms(true);
        }
        // Any window other than WINDOW_EXACT shows that the keep-alive still scheduled an alarm,
        // only an inexact one.
        assertTrue(shadowOf(am).getNextScheduledAlarm().getWindowLengthMs() != ShadowAlarmManager.WINDOW_EXACT);
        // Before Android 13 it requires a permission that only the app's own signature gets.
        SysApi.KeepAlive.stopKeepAlive(app);
        // The helper gets the start as a runnable together with the keep-alive action, and the
        // expected answer is the package-scoped permission name.
        assertEquals(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION",
                permissionBefore13(() -> SysApi.KeepAlive.startKeepAlive(app), app.getPackageName() + ".KEEPALIVE"));
    }

    /** CORE-6: screen lock and foreground state reach the engine. */
    @Test
    public void core6_screenAndForeground() {
        // Screen off sets the engine's screenUnLock to FALSE; the foreground query below must turn
        // it back to TRUE.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(Boolean.FALSE, SciSys.screenUnLock);
        // A single running process with this package's name at foreground importance is what the
        // activity manager shadow will report.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
        me.processName = app.getPackageName();
        me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(me));
        // The engine's foreground query answers true and, as the next checks show, also records
        // foreground and unlocked state in SciSys and updates ScreenActionUtil's last-foreground
        // flag.
        assertTrue(SciSysCb.callback.sysCbChkIfAppOnForeGround());
        assertEquals(Boolean.TRUE, SciSys.appOnForeGround);
        assertEquals(Boolean.TRUE, SciSys.screenUnLock);
        assertTrue(ScreenActionUtil.getInstance(app).getbLastOnForeground());
    }

    /**
     * Builds an account with a non-empty password, so that only the country code and the user name
     * vary between tests.
     */
    private static UserInfo user(String cc, String name) {
        UserInfo user = new UserInfo();
        user.countryCode = cc;
        user.username = name;
        user.password = "p";
        return user;
    }

    /** CORE-7: app key login, encrypted password login and the argument limits. */
    @Test
    public void core7_appKeyAndEncryptedPasswordLogin() {
        // App-key login stores the key and the token in the engine configuration and sends message
        // 0 with 1 under key 1, where the password login below sends 0.
        LoginApi.login("key", "token", 1);
        assertEquals("key", SciCfg.values.get("AppKey"));
        assertEquals("token", SciCfg.values.get("AccessToken"));
        assertEquals(0, UspMessage.lastSent().getMsg());
        assertEquals(1, UspMessage.lastSent().getUint(1, -1));

        UserInfo user = user("86", "13800000001");
        // The password arrives as bytes together with an IV string; the user info stored in the
        // engine must hold "secret" again.
        LoginApi.loginWithParam(user, new LoginCfg(), "secret".getBytes(StandardCharsets.UTF_8), "iv");
        assertEquals("secret", SciLogin.getUserInfo("13800000001").passWord);
        assertEquals(0, UspMessage.lastSent().getUint(1, -1));

        // Message count before the two over-long logins, which must leave it unchanged.
        int sent = UspMessage.sent.size();
        // A user name of 129 characters is refused by both login forms, the UserInfo one and the
        // app-key one.
        char[] longName = new char[129];
        java.util.Arrays.fill(longName, '1');
        LoginApi.login(user("86", new String(longName)), new LoginCfg());
        LoginApi.login(new String(longName), null, 1);
        assertEquals(sent, UspMessage.sent.size());
    }

    /** CORE-7: in HTTP mode the login reports the device and derives the DM address from the SIM. */
    @Test
    public void core7_httpModeSendsDeviceInfo() {
        // IMSI 310150123456789: the first three digits give MCC 310 and the next three give MNC
        // 150, which build config.rcs.mnc150.mcc310.pub.3gppnetwork.org.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310150123456789");
        // Major 0 set to "2" selects the HTTP mode that this test covers.
        LoginApi.setConfig(0, MAX, "2");
        SciCfg.setDmParam("./HuaweiExt/VERS/version", "5");
        // The login must reset this validity of 86400 to "0".
        SciCfg.setDmParam("./HuaweiExt/VERS/validity", "86400");
        LoginApi.setClientVersion("V9");
        LoginApi.login(user("86", "13800000002"), new LoginCfg());
        // The MSISDN joins the country code and the user name: "86" + "13800000002" gives
        // "8613800000002".
        assertEquals("8613800000002", SciCfg.values.get("Msisdn"));
        assertEquals("0", SciCfg.getDmParam("./HuaweiExt/VERS/validity"));
        assertEquals("310", SciCfg.values.get("MCC"));
        assertEquals("150", SciCfg.values.get("MNC"));
        assertEquals("Tablet", SciCfg.values.get("DevType"));
        assertEquals("V9", SciCfg.values.get("ClientVersion"));
        // The derived DM address is stored under major 1, which resetEngineConfig clears.
        assertEquals("config.rcs.mnc150.mcc310.pub.3gppnetwork.org", SciLogin.getCfgValue(1, MAX));
    }

    /** CORE-7: SIM login, with no DM mode set, checks the IMSI and the country code, then logs in with the IMSI. */
    @Test
    public void core7_imsiLogin() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        LoginApi.setConfig(55, MAX, "0");
        // The IMSI is checked first: "123" fails even with a valid country code, and then an empty
        // country code fails even with a valid IMSI.
        assertEquals(LoginApi.RESULT_IMSI_ERROR, LoginApi.loginWithImsi("86", "123"));
        assertEquals(LoginApi.RESULT_COUNTRY_CODE_ERROR, LoginApi.loginWithImsi("", "460001234567890"));
        // A valid pair logs in as user type 1, with the IMSI itself as the user name, and sends 1
        // under key 1.
        assertEquals(LoginApi.RESULT_OK, LoginApi.loginWithImsi("86", "460001234567890"));
        assertEquals(1, SciCfg.values.get("UserType"));
        assertEquals("460001234567890", LoginApi.getLastUserName());
        assertEquals(1, UspMessage.lastSent().getUint(1, -1));
    }

    /** CORE-7: status changes from the engine's notification: connected, retry, forced out, down. */
    @Test
    public void core7_statusNotifications() {
        // Captured before the notifications, so the list holds one intent per status change, in
        // order.
        List<Intent> status = capture(LoginApi.EVENT_LOGIN_STATUS_CHANGED);
        // Four notifications in order: connected (1), retry (0, reason 1, detail 503, expiry 60),
        // forced out (reason 7) and down (2, reason 9, detail 257).
        CsfNty.receivers.get("NTY_CRS_USER_STATUS_CHANGED").onReceive(nty(1, 0, 0, 0));
        CsfNty.receivers.get("NTY_CRS_USER_STATUS_CHANGED").onReceive(nty(0, 1, 503, 60));
        // Posted between the retry and the forced logout, so that only the forced logout can
        // account for its removal.
        postNotification();
        CsfNty.receivers.get("NTY_CRS_USER_STATUS_CHANGED").onReceive(nty(0, 7, 0, 0));
        CsfNty.receivers.get("NTY_CRS_USER_STATUS_CHANGED").onReceive(nty(2, 9, 257, 0));
        idle();
        assertEquals(1, status.get(0).getIntExtra("new_status", -2));
        // A connected status carries reason -1 even though the buffer's reason was 0.
        assertEquals(-1, status.get(0).getIntExtra("reason", -2));
        // Connected re-arms the keep-alive at 80 % of the engine's timer.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The timer length times 1000 ms times 0.8: a 60 s timer would give 48000 ms after now.
        assertEquals(SystemClock.elapsedRealtime() + 800 * SciSys.getKeepAliveTimerLen(),
                shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(LoginApi.STATUS_RETRY_LOGIN, status.get(1).getIntExtra("new_status", -2));
        assertEquals(60L, status.get(1).getLongExtra("expire", -2));
        assertEquals(LoginApi.REASON_SRV_FORCE_LOGOUT, status.get(2).getIntExtra("reason", -2));
        assertEquals(0, notificationCount());
        // Status 2 with reason 9 and detail 257 maps to the access-token-expired reason, with the
        // DM connection timeout as its detail reason.
        assertEquals(2, status.get(3).getIntExtra("new_status", -2));
        assertEquals(LoginApi.REASON_ACCESSTOKEN_EXPIRED, status.get(3).getIntExtra("reason", -2));
        assertEquals(LoginApi.REASON_DM_CONNCET_TIMEOUT, status.get(3).getLongExtra("detailreason", -2));
    }

    /** CORE-9: a push refresh is ignored before init and sent after it. */
    @Test
    public void core9_pushRefreshRegister() {
        // close leaves LoginApi uninitialised, so the push refresh below must send nothing.
        LoginApi.close();
        int sent = UspMessage.sent.size();
        LoginApi.pushRefreshRegister();
        assertEquals(sent, UspMessage.sent.size());
        // After init the same call sends message 2 to pid 50.
        LoginApi.init(app, "V1");
        LoginApi.pushRefreshRegister();
        assertEquals(2, UspMessage.lastSent().getMsg());
        assertEquals(50, UspMessage.lastSent().getDstPid());
    }

    /** CORE-10: the login state follows the engine; instance count changes are broadcast. */
    @Test
    public void core10_loginStateAndInstances() {
        List<Intent> amount = capture(LoginApi.EVENT_INSTANCE_AMOUNT_CHANGED);
        // Message 104 with 3 under key 26 is broadcast as an instance amount of three.
        UspMessage m = msg(104);
        m.addUint(26, 3);
        UspLogin.callback.onRecvMsg(m);
        idle();
        assertEquals(3, amount.get(0).getIntExtra(LoginApi.PARAM_INSTANCE_AMOUNT, -1));
        // getStatus follows SciSys.serverLoginStatus: 0 reads as disconnected, 1 as connected and
        // 7 as idle.
        SciSys.serverLoginStatus = 0;
        assertEquals(LoginApi.STATUS_DISCONNECTED, LoginApi.getStatus());
        assertFalse(LoginApi.isImsConnected());
        SciSys.serverLoginStatus = 1;
        assertEquals(LoginApi.STATUS_CONNECTED, LoginApi.getStatus());
        assertTrue(LoginApi.isImsConnected());
        SciSys.serverLoginStatus = 7;
        assertEquals(LoginApi.STATUS_IDLE, LoginApi.getStatus());
    }

    /** CORE-11: stored accounts and the login configuration. */
    @Test
    public void core11_accountsAndConfig() {
        LoginCfg forget = new LoginCfg();
        // Not remembering the password stores the account with an empty password but still records
        // the name as the last and the current user.
        forget.isRememberPassword = false;
        LoginApi.login(user("86", "13800000003"), forget);
        assertEquals("13800000003", LoginApi.getLastUserName());
        assertEquals("13800000003", LoginApi.getCurUserName());
        assertEquals("", LoginApi.getUserInfo("13800000003").password);
        assertFalse(LoginApi.getLoginCfg("13800000003").isRememberPassword);
        LoginCfg all = new LoginCfg();
        all.isVerified = true;
        // isVerified true reaches the engine's login config as 1.
        LoginApi.setCurrentUserLoginCfg(all);
        assertEquals(1, SciCfg.getSciLoginCfg().verified);

        // Major 400 at "1" turns on numbers with a country code; it goes back to "0" at once
        // because resetEngineConfig does not clear it.
        assertEquals(0, LoginApi.setConfig(400, MAX, "1"));
        assertTrue(LoginApi.getIsSuptTelNumberWithCountryCode());
        LoginApi.setConfig(400, MAX, "0");
        // A stored token must be emptied when major 74 is set to "1".
        SciCfg.setDmParam("./HuaweiExt/TOKEN/token", "t");
        assertEquals(0, LoginApi.setConfig(74, MAX, "1"));
        assertEquals("", SciCfg.getDmParam("./HuaweiExt/TOKEN/token"));
        assertEquals("1", LoginApi.getConfig(74, MAX));
        // setSmsPort writes major 67, which getConfig then reads back.
        assertEquals(0, LoginApi.setSmsPort("16001"));
        assertEquals("16001", LoginApi.getConfig(67, MAX));
        // DM parameter index 18 is refused with 1, while index 0 maps to the IM MaxMessageSize
        // node.
        assertEquals(1, LoginApi.setDmParam(18, "x"));
        assertEquals(0, LoginApi.setDmParam(0, "5"));
        assertEquals("5", SciCfg.getDmParam("./HuaweiExt/IM/MaxMessageSize"));
        // getMsisdnFromDm strips the sip: scheme and the @ host, so "sip:+8613800000003@x" gives
        // "+8613800000003".
        SciCfg.setDmParam("./3GPP_IMS/RCS/Public_user_identity_List/1/Public_user_identity", "sip:+8613800000003@x");
        assertEquals("+8613800000003", LoginApi.getMsisdnFromDm());
    }

    /**
     * A DM message with pid 200, resource ids 5 and 9 and message 100, carrying the result code
     * under key 1; the ACS reply in core12 keeps 200 as its source and swaps 5 and 9.
     */
    private static UspMessage dma(int code) {
        UspMessage m = new UspMessage(UspSys.getInitialInstanceId(), 200, 5, 9, 100);
        m.addUint(1, code);
        return m;
    }

    /** CORE-12: DM events are broadcast; the ACS register requests go back to the DM side. */
    @Test
    public void core12_dmEventsAndAcsRegister() {
        // Each event gets its own list, made before the messages, so the order within a list
        // follows the order of the codes.
        List<Intent> auth = capture(LoginApi.EVENT_NETWORK_AUTH_FAILED);
        List<Intent> reconfig = capture(LoginApi.EVENT_PARAM_RECONFIG);
        List<Intent> msisdn = capture(LoginApi.EVENT_MSISDN_INVALID);
        List<Intent> terms = capture(LoginApi.EVENT_ACCEPT_TERMS_OF_SERVICE);
        List<Intent> missed = capture(LoginApi.EVENT_PASSWORD_MISSED);
        // Major 68 at "1" for this run of DM codes; the OTP and reconfiguration tests set it to
        // "0".
        LoginApi.setConfig(68, MAX, "1");
        // Six codes produce six broadcasts across five events, two of them reconfiguration events
        // with reasons 35 and 38.
        for (int code : new int[] {511, 512, 513, 516, 517, 521}) {
            UspDma.callback.onRecvMsg(dma(code));
        }
        idle();
        assertEquals(19, auth.get(0).getIntExtra("reason", -1));
        assertEquals(20, missed.get(0).getIntExtra("reason", -1));
        assertEquals(35, reconfig.get(0).getIntExtra("reason", -1));
        assertEquals(38, reconfig.get(1).getIntExtra("reason", -1));
        assertEquals(25, msisdn.get(0).getIntExtra("reason", -1));
        assertEquals(40, terms.get(0).getIntExtra("reason", -1));

        // The reply has source pid 200 as in the DM message, destination pid 70, resource ids 9
        // and 5 swapped, message 8 and the two arguments under keys 10 and 11.
        LoginApi.StartACSRegisterRequestWithOTP("1", "2");
        UspMessage sent = UspMessage.lastSent();
        assertEquals(200, sent.getSrcPid());
        assertEquals(70, sent.getDstPid());
        assertEquals(9, sent.getSrcResId());
        assertEquals(5, sent.getDstResId());
        assertEquals(8, sent.getMsg());
        assertEquals("1", sent.getString(10));
        assertEquals("2", sent.getString(11));
    }

    /** CORE-12: when the SDK parses the OTP SMS, its code goes to the engine; no code fails. */
    @Test
    public void core12_otpSms() throws Exception {
        List<Intent> status = capture(LoginApi.EVENT_LOGIN_STATUS_CHANGED);
        // Major 68 at "0" and two 512 codes are the state in which this test expects the SDK to
        // read the code from the SMS.
        LoginApi.setConfig(68, MAX, "0");
        UspDma.callback.onRecvMsg(dma(512));
        UspDma.callback.onRecvMsg(dma(512));
        // The digits 4711 are taken from the body and stored as the engine's OTP value.
        app.sendBroadcast(dataSms("Your code is 4711."));
        idle();
        assertEquals("4711", SciCfg.values.get("OTP"));
        app.sendBroadcast(dataSms("no code"));
        idle();
        // Only the SMS without digits changes the status: status 2 with reason 6.
        assertEquals(1, status.size());
        assertEquals(2, status.get(0).getIntExtra("new_status", -1));
        assertEquals(6, status.get(0).getIntExtra("reason", -1));
    }

    /** CORE-12: a re-configuration SMS for this SIM resets the config and logs out. */
    @Test
    public void core12_reconfigSms() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        // Unregistering first leaves the registration below as the only one, so one SMS gives one
        // broadcast.
        LoginApi.unRegisterParamReconfigReceiver(app);
        List<Intent> reconfig = capture(LoginApi.EVENT_PARAM_RECONFIG);
        LoginApi.setConfig(68, MAX, "0");
        LoginApi.registerParamReconfigReceiver(app);
        postNotification();
        // The body is this SIM's IMSI followed by "-rcscfg".
        app.sendBroadcast(dataSms("460001234567890-rcscfg"));
        idle();
        assertEquals(LoginApi.REASON_CONF_RECONFIG_LOGOUT, reconfig.get(0).getIntExtra("reason", -1));
        // The reconfiguration resets the DM version to "0", sends message 1 and clears
        // notifications.
        assertEquals("0", SciCfg.getDmParam("./HuaweiExt/VERS/version"));
        assertEquals(1, UspMessage.lastSent().getMsg());
        assertEquals(0, notificationCount());
        LoginApi.setConfig(68, MAX, "1");
        LoginApi.unRegisterParamReconfigReceiver(app);
        // Once the receiver is unregistered, the same SMS adds no broadcast and the list keeps its
        // single entry.
        app.sendBroadcast(dataSms("460001234567890-rcscfg"));
        idle();
        assertEquals(1, reconfig.size());
    }

    /** CORE-13: the engine's AKA challenge reaches the app; its answer reaches the engine. */
    @Test
    public void core13_akaAuthentication() {
        // A one-element array lets the anonymous callback hand its argument back to the test.
        final LoginAkaAuth.AkaAuthParams[] got = new LoginAkaAuth.AkaAuthParams[1];
        LoginAkaAuth.setAkaCallback(new LoginAkaAuth.AkaCallback() {
            @Override
            public int sendAkaAuthRequest(LoginAkaAuth.AkaAuthParams params) {
                got[0] = params;
                return 0;
            }
        });
        byte[] rand = {1, 2};
        byte[] autn = {3, 4};
        // The engine's AKA callback passes rand and autn through and returns the app's 0; with a
        // null rand it returns 1.
        assertEquals(0, SciLoginCb.callback.sciLoginCbAkaAuth(rand, autn));
        assertArrayEquals(rand, got[0].getRand());
        assertArrayEquals(autn, got[0].getAutn());
        assertEquals(1, SciLoginCb.callback.sciLoginCbAkaAuth(null, autn));

        byte[] res = {9};
        LoginAkaAuth.AkaResult ok = new LoginAkaAuth.AkaResult();
        // Success puts the data in slot 1 of SciLogin.lastAkaResponse and leaves slot 2 null, and
        // a sync failure swaps the two; assertSame shows the same array object reaches the engine.
        ok.setAkaData(res);
        LoginAkaAuth.setAkaAuthResponse(ok);
        assertSame(res, SciLogin.lastAkaResponse[1]);
        assertNull(SciLogin.lastAkaResponse[2]);
        LoginAkaAuth.AkaResult sync = new LoginAkaAuth.AkaResult();
        sync.setStatus(LoginAkaAuth.AKA_ALGORITHM_SYNC_FAILURE);
        sync.setAkaData(res);
        LoginAkaAuth.setAkaAuthResponse(sync);
        assertNull(SciLogin.lastAkaResponse[1]);
        assertSame(res, SciLogin.lastAkaResponse[2]);
        // An algorithm failure sends message 1 rather than a response, and a null result is
        // refused with AKA_FAILED.
        LoginAkaAuth.AkaResult fail = new LoginAkaAuth.AkaResult();
        fail.setStatus(LoginAkaAuth.AKA_ALGORITHM_FAILURE);
        LoginAkaAuth.setAkaAuthResponse(fail);
        assertEquals(1, UspMessage.lastSent().getMsg());
        assertEquals(LoginAkaAuth.AKA_FAILED, LoginAkaAuth.setAkaAuthResponse(null));
    }

    /** CORE-14: the tips version is due once; the shortcut is created once. */
    @Test
    public void core14_tipsAndShortcut() {
        // The first check returns true and stores the tips version; the second finds it stored and
        // returns false.
        assertTrue(LoginApi.isNeedGoToTips());
        assertEquals("1.2.88.12-02230000",
                app.getSharedPreferences("setting_config", 0).getString("tips_version_key", null));
        assertFalse(LoginApi.isNeedGoToTips());
        assertFalse(ClientApi.isExistShortCut());
        // Two create calls send a single INSTALL_SHORTCUT broadcast, and afterwards ClientApi
        // reports that the shortcut exists.
        SysApi.createShortCut(app, "RCS", android.R.drawable.sym_def_app_icon);
        SysApi.createShortCut(app, "RCS", android.R.drawable.sym_def_app_icon);
        int shortcuts = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                shortcuts++;
                assertEquals("RCS", i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        assertEquals(1, shortcuts);
        assertTrue(ClientApi.isExistShortCut());
    }

    /** CORE-15: voice-mail counts by type; waiting messages are announced by both engine paths. */
    @Test
    public void core15_voicemail() {
        List<Intent> mwi = capture(MwiApi.EVENT_SYS_MWI_RECV_MSG);
        // Four counts per type: voice new-emergent reads 3, the third voice entry, and fax
        // old-emergent reads 8, the fourth fax entry.
        System.arraycopy(new int[] {1, 2, 3, 4}, 0, SciLogin.mwiVoiceCounts, 0, 4);
        System.arraycopy(new int[] {5, 6, 7, 8}, 0, SciLogin.mwiFaxCounts, 0, 4);
        assertEquals(3, MwiApi.getMwiMessageCount(MwiApi.TYPE_GET_VOICE_NEW_EMERGENT_MESSAGE_COUNT));
        assertEquals(8, MwiApi.getMwiMessageCount(MwiApi.TYPE_GET_FAX_OLD_EMERGENT_MESSAGE_COUNT));
        // An unknown type 12 gives 0.
        assertEquals(0, MwiApi.getMwiMessageCount(12));
        // Message 100 on the MWI path and the engine's MWI callback each send one broadcast, two
        // in total.
        UspMwi.callback.onRecvMsg(msg(100));
        SciSysCb.callback.sciSysCbMwiComing();
        idle();
        assertEquals(2, mwi.size());
    }

    /** CORE-16: SIP NOTIFY events from the engine and from the protocol stack; the filter. */
    @Test
    public void core16_notifyEvents() {
        List<Intent> notify = capture(SysApi.EVENT_SYS_RECV_NOTIFY_MSG);
        // The engine passes "x" directly, while the protocol path carries "y" under key 220 of
        // message 211.
        SciSysCb.callback.sciSysCbRecvNotifyMsg("x");
        UspMessage sip = msg(211);
        sip.addString(220, "y");
        UspProtocol.callback.onRecvMsg(sip);
        idle();
        assertEquals("x", notify.get(0).getStringExtra(SysApi.PARAM_SYS_NOTIFY_EVENT));
        assertEquals("y", notify.get(1).getStringExtra(SysApi.PARAM_SYS_NOTIFY_EVENT));
        // Setting the filter returns 0 and appends it, so the last entry of notifyFilters holds
        // the value at index 1.
        assertEquals(0, SysApi.setNotifyFilter(SysApi.NOTIFY_FILTER_USER_AGENT_PRODUCT_NAME, "p/"));
        assertEquals("p/", SciSys.notifyFilters.get(SciSys.notifyFilters.size() - 1)[1]);
    }

    /** CORE-17: the engine resolves host names through assets/hosts.xml. */
    @Test
    public void core17_hostLookup() {
        String[] out = new String[1];
        // A known name returns 0 and writes the address into out[0]; an unknown name leaves the
        // slot null.
        assertEquals(0, SciSysCb.callback.sciSysCbQueryIpByName("localhost", out));
        assertEquals("127.0.0.1", out[0]);
        String[] none = new String[1];
        SciSysCb.callback.sciSysCbQueryIpByName("unknown.example", none);
        assertNull(none[0]);
    }

    /** CORE-1: the SDK reports the engine's version and build data. */
    @Test
    public void core1_versionInfo() {
        assertTrue(app instanceof RCSApplication);
        // The test fixes the version string, the library path round trip, no version change on
        // this run and a UspStun.plugin value of 300.
        assertEquals("V1.2.88.21-02230000", ClientApi.getSDKVersion());
        ClientApi.setLibPath("/lib");
        assertEquals("/lib", ClientApi.getLibPath());
        assertFalse(ClientApi.isVersionChanged());
        assertEquals(300, com.huawei.usp.UspStun.plugin);
    }
}
