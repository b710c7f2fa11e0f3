/*
 * Drives the exported auth and call services the way a client app would. Each test resolves the
 * service through the package manager, builds it with Robolectric, wraps its binder in the AIDL
 * interface and registers a recording callback. A local broadcast receiver from host() plays the
 * host app and answers each authorisation request through AuthApi.setAuthResult, passing back the
 * request's own type, key and bundle. The tests then check three things: what the host was asked,
 * which named requests reached SciCall.requests, and which events and bundles the callback
 * recorded. setUp and tearDown reset the static state the tests touch, so no test depends on
 * another.
 */
package com.huawei.rcs.service;

import static com.huawei.rcs.TestSupport.idle;
import static com.huawei.rcs.TestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.aidl.auth.ICaaSAuth;
import com.huawei.rcs.aidl.auth.ICaaSAuthCallback;
import com.huawei.rcs.aidl.auth.ICaaSAuthConst;
import com.huawei.rcs.aidl.call.ICaaSCall;
import com.huawei.rcs.aidl.call.ICaaSCallCallback;
import com.huawei.rcs.aidl.call.ICaaSCallConst;
import com.huawei.rcs.caassys.AuthApi;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallLogs;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.rcs.service.auth.CaaSAuthService;
import com.huawei.rcs.service.call.CaaSCallService;
import com.huawei.sci.SciCall;
import com.huawei.sci.SciCallCb;
import com.huawei.sci.SciSys;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The CaaS services that other apps bind (CAAS-SVC-1, CAAS-SVC-2), used as such an app uses them. */
@RunWith(RobolectricTestRunner.class)
public class CaaSServiceJobsTest {
    /**
     * The Robolectric application for the current test; host receivers and service bindings are
     * all made against it.
     */
    private Application app;
    /**
     * Every receiver that host() registers, kept so that tearDown can unregister each one once the
     * test ends.
     */
    private final List<BroadcastReceiver> hosts = new ArrayList<BroadcastReceiver>();

    /** What a client app's callback was told: the event names and their data. */
    static class AuthClient extends ICaaSAuthCallback.Stub {
        /**
         * Event names in arrival order. handleEvent appends to events and data together, so index
         * i of one matches index i of the other.
         */
        final List<String> events = new ArrayList<String>();
        final List<Bundle> data = new ArrayList<Bundle>();

        @Override
        public void handleEvent(String wEvent, Bundle bundle, String appKey) {
            events.add(wEvent);
            data.add(bundle);
        }
    }

    /**
     * Records in the same way as AuthClient, but for the call service. Auth results for call
     * requests also arrive here, which the refusal test relies on.
     */
    static class CallClient extends ICaaSCallCallback.Stub {
        final List<String> events = new ArrayList<String>();
        final List<Bundle> data = new ArrayList<Bundle>();

        @Override
        public void handleEvent(String wEvent, Bundle bundle, String appKey) {
            events.add(wEvent);
            data.add(bundle);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // CallApi.init runs once per process: let this test's application start it again.
        setStatic(CallApi.class, "bHasInit", false);
        // Drops the CallLogs singleton so that a test does not inherit one created against an
        // earlier test's application.
        setStatic(CallLogs.class, "instance", null);
    }

    @After
    public void tearDown() {
        for (BroadcastReceiver r : hosts) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(r);
        }
        // The call tests set serverLoginStatus to 1. Resetting it to 0 keeps that value from
        // reaching later tests.
        SciSys.serverLoginStatus = 0;
    }

    /** The host app: hears the service's request and answers it, passing the data back. */
    private List<Intent> host(String action, final boolean approve) {
        // Each request intent is kept in arrival order, so tests can check how many requests were
        // made and which auth type each one carried.
        final List<Intent> asked = new ArrayList<Intent>();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent);
                // The answer echoes the request's own auth type, key and bundle, and -1 is read
                // when the type extra is absent. The approve flag alone decides the outcome; with
                // false, the tests below expect AUTH_FAILED at the client.
                AuthApi.setAuthResult(approve, intent.getIntExtra(AuthApi.PARAM_APP_AUTHTYPE, -1),
                        intent.getStringExtra(AuthApi.PARAM_APP_KEY), intent.getBundleExtra(AuthApi.PARAM_APP_BUNDLE));
            }
        };
        // The receiver listens for this one action only, so a host registered for business auth
        // does not answer login auth requests.
        LocalBroadcastManager.getInstance(app).registerReceiver(r, new IntentFilter(action));
        hosts.add(r);
        return asked;
    }

    /** Binds as another app does: the manifest offers the service for the action; its binder. */
    private IBinder bind(String action, Class<? extends android.app.Service> service) {
        // setPackage limits resolution to this app's own manifest, so the checks below test this
        // app's own service declaration.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
        // Fails if the action resolves to a different service class, or if the service is not
        // exported and so cannot be bound by other apps.
        assertEquals(service.getName(), found.serviceInfo.name);
        assertTrue(found.serviceInfo.exported);
        // Builds and creates a new service instance through Robolectric on each call, then calls
        // onBind with the same intent. The rebind test depends on every call giving a fresh
        // instance.
        return Robolectric.buildService(service, intent).create().get().onBind(intent);
    }

    /**
     * Registers the client under key "k", the same app key that every test passes as the last
     * argument of its requests.
     */
    private ICaaSCall bindCall(CallClient client) throws Exception {
        ICaaSCall call = ICaaSCall.Stub.asInterface(bind(ICaaSCallConst.CAAS_ACTION_SERVICE_CALL, CaaSCallService.class));
        call.registerCallback("k", client);
        return call;
    }

    /**
     * Counts the recorded requests whose first element equals name. For example, with
     * videoWithExtParas, term, videoWithExtParas recorded, it returns 2. The scan holds the list's
     * monitor, just as last() does.
     */
    private static int count(String name) {
        int n = 0;
        synchronized (SciCall.requests) {
            for (Object[] r : SciCall.requests) {
                n += name.equals(r[0]) ? 1 : 0;
            }
        }
        return n;
    }

    private static Object[] last(String name) {
        synchronized (SciCall.requests) {
            // Scans from the end, so it returns the newest request with that name, or null if
            // there is none. Callers read index 1, the request's first argument, such as the
            // callee number or the call id.
            for (int i = SciCall.requests.size() - 1; i >= 0; i--) {
                if (name.equals(SciCall.requests.get(i)[0])) {
                    return SciCall.requests.get(i);
                }
            }
        }
        return null;
    }

    /** CAAS-SVC-1: an app binds the auth service, asks for authorisation; the host approves; the app gets the number. */
    @Test
    public void caasSvc1_authorisationGivesHomeNumber() throws Exception {
        // Logs in first so the service has a home number to hand back; the test expects that
        // number to be this username.
        UserInfo user = new UserInfo();
        user.username = "1380000";
        user.password = "p";
        LoginApi.login(user, new LoginCfg());
        List<Intent> asked = host(AuthApi.BROADCAST_APPLICATION_GAIN_AUTH, true);

        ICaaSAuth auth = ICaaSAuth.Stub.asInterface(bind(ICaaSAuthConst.CAAS_ACTION_SERVICE_AUTH, CaaSAuthService.class));
        AuthClient client = new AuthClient();
        auth.registerCallback("k", client);
        auth.getApplicationAuth("p", "n", "u", "k");
        // idle() follows each request, because the asserts expect the host's answer and the client
        // callback to have happened by then.
        idle();

        assertEquals(1, asked.size());
        assertEquals("p", asked.get(0).getStringExtra(AuthApi.PARAM_APP_PACKAGENAME));
        // A request from the auth service carries AUTH_TYPE_LOGIN, unlike the call and invitation
        // types used in the call tests.
        assertEquals(AuthApi.AUTH_TYPE_LOGIN, asked.get(0).getIntExtra(AuthApi.PARAM_APP_AUTHTYPE, -1));
        assertEquals(ICaaSAuthConst.BROADCAST_APPLICATION_AUTH_RESLULT, client.events.get(0));
        assertEquals("1380000", client.data.get(0).getString(ICaaSAuthConst.PARAM_APP_AUTH_NUMBER));
        assertEquals(ICaaSAuthConst.AUTH_SUCCESS, client.data.get(0).getInt(ICaaSAuthConst.PARAM_APP_AUTH_RETCODE, -1));
    }

    /** CAAS-SVC-1 failures: a missing argument fails at once; a host refusal fails; both as the int code. */
    @Test
    public void caasSvc1_missingArgumentOrRefusalFails() throws Exception {
        List<Intent> asked = host(AuthApi.BROADCAST_APPLICATION_GAIN_AUTH, false);
        ICaaSAuth auth = ICaaSAuth.Stub.asInterface(bind(ICaaSAuthConst.CAAS_ACTION_SERVICE_AUTH, CaaSAuthService.class));
        AuthClient client = new AuthClient();
        auth.registerCallback("k", client);

        // A null second argument fails before any broadcast is sent, so the host is never asked,
        // yet the client still gets one failure event.
        auth.getApplicationAuth("p", null, "u", "k");
        idle();
        assertEquals(0, asked.size());
        auth.getApplicationAuth("p", "n", "u", "k");
        idle();
        assertEquals(1, asked.size());

        // There are two failure events: one for the null argument and one for the host's refusal.
        // Neither carries a number.
        assertEquals(2, client.events.size());
        for (Bundle b : client.data) {
            assertEquals(ICaaSAuthConst.AUTH_FAILED, b.getInt(ICaaSAuthConst.PARAM_APP_AUTH_RETCODE, -1));
            assertNull(b.getString(ICaaSAuthConst.PARAM_APP_AUTH_NUMBER));
        }
    }

    /** CAAS-SVC-2: an app binds the call service, places a call, is told of an incoming one, accepts it, ends them. */
    @Test
    public void caasSvc2_placeAcceptAndEndCalls() throws Exception {
        CallApi.init(app);
        SciSys.serverLoginStatus = 1;
        List<Intent> asked = host(AuthApi.BROADCAST_APPLICATION_BUSINESS_AUTH, true);
        CallClient client = new CallClient();
        ICaaSCall call = bindCall(client);

        // Place: the host approves, the engine is asked, the app learns the session and its states.
        SciCall.nextCallId = 7;
        call.initiateVideoCall("10086", "u", "k");
        idle();
        assertEquals(AuthApi.AUTH_TYPE_CALL, asked.get(0).getIntExtra(AuthApi.PARAM_APP_AUTHTYPE, -1));
        // The placed call reaches the engine as videoWithExtParas, with the dialled number as its
        // first argument.
        assertEquals("10086", last("videoWithExtParas")[1]);
        assertEquals(ICaaSCallConst.EVENT_CALL_SESSION_ID, client.events.get(0));
        assertEquals(7L, client.data.get(0).getLong(ICaaSCallConst.PARAM_CALL_SESSION_ID));
        // Plays the engine reporting call 7 as talking. The client sees the status move from 1
        // (placed) to 4.
        SciCallCb.callback.sciCallCbTalking(7, 0, true, true, null);
        idle();
        assertEquals(ICaaSCallConst.EVENT_CALL_STATUS_CHANGED, client.events.get(1));
        assertEquals(1, client.data.get(1).getInt(ICaaSCallConst.PARAM_OLD_STATUS));
        assertEquals(4, client.data.get(1).getInt(ICaaSCallConst.PARAM_NEW_STATUS));

        // End: the app hangs up; a local hang-up plays no peer-ended tone.
        final int[] players = {0};
        // Counts the MediaPlayer objects created from here on. A count of zero after the hang-up
        // shows that no tone was made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        // No idle() runs before the next check, so the term request must be recorded as soon as
        // terminate returns.
        call.terminate(7);
        assertEquals(7L, last("term")[1]);
        // The engine confirms the end of the call, and the third event carries new status 0.
        SciCallCb.callback.sciCallCbTermed(7, 0, 0, 0, 0, 0, null, null);
        idle();
        assertEquals(0, players[0]);
        assertEquals(0, client.data.get(2).getInt(ICaaSCallConst.PARAM_NEW_STATUS, -1));

        // Accept: an incoming call is offered to the app once the host agrees; the app accepts it.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Incoming call 9 from 1001. The service asks the host again, this time with
        // AUTH_TYPE_INVITATION, before offering the call to the app.
        SciCallCb.callback.sciCallCbIncoming(9, true, true, false, true, "Bob", "sip:1001@x", "1001", null, null);
        idle();
        assertEquals(AuthApi.AUTH_TYPE_INVITATION, asked.get(1).getIntExtra(AuthApi.PARAM_APP_AUTHTYPE, -1));
        assertEquals(ICaaSCallConst.EVENT_CALL_INVITATION, client.events.get(3));
        assertEquals(9L, client.data.get(3).getLong(ICaaSCallConst.PARAM_CALL_SESSION_ID));
        assertEquals("1001", client.data.get(3).getString(ICaaSCallConst.PARAM_INVITE_NUMBER));
        // Accepting as video sends videoAnswer for 9. The talking report then moves the call from
        // status 2 to 4, whereas the placed call started at 1.
        call.accept(9, ICaaSCallConst.TYPE_VIDEO, "u", "k");
        idle();
        assertEquals(9L, last("videoAnswer")[1]);
        SciCallCb.callback.sciCallCbTalking(9, 0, true, true, null);
        idle();
        assertEquals(9L, client.data.get(4).getLong(ICaaSCallConst.PARAM_CALL_SESSION_ID));
        assertEquals(2, client.data.get(4).getInt(ICaaSCallConst.PARAM_OLD_STATUS));
        assertEquals(4, client.data.get(4).getInt(ICaaSCallConst.PARAM_NEW_STATUS));
        call.terminate(9);
        // Event indices so far: 0 session id, 1 talking, 2 ended, 3 invitation, 4 talking, 5
        // ended.
        SciCallCb.callback.sciCallCbTermed(9, 0, 0, 0, 0, 0, null, null);
        idle();
        assertEquals(0, client.data.get(5).getInt(ICaaSCallConst.PARAM_NEW_STATUS, -1));
    }

    /** CAAS-SVC-2: a refused call is told to the call client, not the auth client; the engine is not asked. */
    @Test
    public void caasSvc2_refusedCallTellsTheCallClient() throws Exception {
        CallApi.init(app);
        SciSys.serverLoginStatus = 1;
        host(AuthApi.BROADCAST_APPLICATION_BUSINESS_AUTH, false);
        // An auth client is registered as well, only to prove that the refusal never reaches it.
        AuthClient authClient = new AuthClient();
        ICaaSAuth.Stub.asInterface(bind(ICaaSAuthConst.CAAS_ACTION_SERVICE_AUTH, CaaSAuthService.class))
                .registerCallback("k", authClient);
        CallClient client = new CallClient();
        ICaaSCall call = bindCall(client);
        // SciCall.requests is static and may hold entries from earlier tests, so the test compares
        // counts before and after instead of totals.
        int calls = count("videoWithExtParas");

        call.initiateVideoCall("10086", "u", "k");
        idle();

        assertEquals(calls, count("videoWithExtParas"));
        assertEquals(0, authClient.events.size());
        assertEquals(ICaaSAuthConst.BROADCAST_APPLICATION_AUTH_RESLULT, client.events.get(0));
        assertEquals(ICaaSAuthConst.AUTH_FAILED, client.data.get(0).getInt(ICaaSAuthConst.PARAM_APP_AUTH_RETCODE, -1));
    }

    /** CAAS-SVC-2: binding again registers no second receiver, so one approval places one call. */
    @Test
    public void caasSvc2_rebindPlacesOneCall() throws Exception {
        CallApi.init(app);
        SciSys.serverLoginStatus = 1;
        host(AuthApi.BROADCAST_APPLICATION_BUSINESS_AUTH, true);
        // Binds twice, getting two service instances. A single approval must still lead to exactly
        // one more videoWithExtParas request.
        bindCall(new CallClient());
        ICaaSCall call = bindCall(new CallClient());
        int calls = count("videoWithExtParas");

        call.initiateVideoCall("10086", "u", "k");
        idle();

        assertEquals(calls + 1, count("videoWithExtParas"));
    }
}
