/*
 * Starts the call module as an app would, under Robolectric, and checks what that start and its
 * shutdown leave behind. Before each test, static state is reset so that `CallApi.init` runs in
 * full again. Engine effects are seen through static counters and callback fields on the
 * `Sci`/`Audio` classes. Registered receivers are read from the shadow application and filtered by
 * action.
 */
package com.huawei.rcs.call;

import static com.huawei.rcs.TestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.huawei.hme.Audio;
import com.huawei.rcs.call.provider.CallLogConsts;
import com.huawei.sci.SciCall;
import com.huawei.sci.SciCallCb;
import com.huawei.sci.SciCallLogCb;
import com.huawei.sci.SciHmeVideo;
import com.huawei.sci.SciVshrCb;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The call module (CALL-1), started as an app starts it. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /**
     * Action of the missed-call broadcast, matched against each registered receiver's intent
     * filter.
     */
    private static final String MISS_CALL = "com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED";
    private Application app;

    /** CallApi.init runs once per process: let this test's application start it again. */
    @Before
    public void freshModule() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, a flag left by an earlier test in the same JVM would make init
        // return early and every check below would fail.
        setStatic(CallApi.class, "bHasInit", false);
        // Clears the cached log singleton so `getInstance` answers from this test's own init.
        setStatic(CallLogs.class, "instance", null);
    }

    /**
     * Returns all receivers whose filter lists the action, or an empty list if there are none;
     * duplicates each count, so a size above one shows a double registration.
     */
    private List<ShadowApplication.Wrapper> receiversFor(String action) {
        List<ShadowApplication.Wrapper> found = new ArrayList<ShadowApplication.Wrapper>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                found.add(w);
            }
        }
        return found;
    }

    /** CALL-1: init registers the callbacks with the engine, the receivers and the providers answer. */
    @Test
    public void call1_initRegistersCallbacksReceiversAndProviders() {
        // The callbacks are nulled first so the `assertNotNull` checks below prove that this init
        // set them.
        SciCallCb.callback = null;
        SciVshrCb.callback = null;
        SciCallLogCb.callback = null;
        // The counter is static and keeps growing across tests, so it is checked relative to this
        // baseline.
        int initials = SciCall.initialCount;

        CallApi.init(app);

        assertEquals(initials + 1, SciCall.initialCount);
        assertNotNull(SciCallCb.callback);
        assertNotNull(SciVshrCb.callback);
        assertNotNull(SciCallLogCb.callback);
        assertEquals(4, SciCall.systemInfo.length);
        assertTrue(SciHmeVideo.setUp);
        assertNotNull(CallLogs.getInstance());
        assertEquals(1, receiversFor(TelephonyManager.ACTION_PHONE_STATE_CHANGED).size());
        assertEquals(1, receiversFor(Intent.ACTION_NEW_OUTGOING_CALL).size());
        // The app's own missed-call notice: Android 14 refuses a receiver that does not say it is private.
        List<ShadowApplication.Wrapper> missCall = receiversFor(MISS_CALL);
        assertEquals(1, missCall.size());
        // Masking keeps only the not-exported bit, so other flag bits cannot change the result.
        // For example, flags of 6 with a bit of 4 give 4.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, missCall.get(0).flags & Context.RECEIVER_NOT_EXPORTED);

        // The providers took the manifest's authorities and answer.
        assertEquals("com.huawei.rcs.calllog", CallLogConsts.Calls.CONTENT_URI.getAuthority());
        assertEquals("com.huawei.rcs.richaddressbook", RichCalllogData.CONTENT_URI.getAuthority());
        Cursor rich = app.getContentResolver().query(RichCalllogData.CONTENT_URI, null, null, null, null);
        assertNotNull(rich);
        rich.close();
        // The returned row URI is queried directly, which proves the row landed in the provider
        // under the call-log authority.
        Uri row = CallLogs.getInstance().insertCustomCallLog("1001", "Bob", "sip:1001@x", 40, 3, 1000L, "info");
        assertEquals("com.huawei.rcs.calllog", row.getAuthority());
        Cursor own = app.getContentResolver().query(row, null, null, null, null);
        assertTrue(own.moveToFirst());
        assertEquals("sip:1001@x", own.getString(own.getColumnIndexOrThrow("sip_uri")));
        own.close();

        // A second init makes no engine call and registers nothing more.
        CallApi.init(app);
        // The count is still the baseline plus one, so the second init reached no engine call.
        assertEquals(initials + 1, SciCall.initialCount);
        assertEquals(1, receiversFor(TelephonyManager.ACTION_PHONE_STATE_CHANGED).size());
    }

    /** CALL-1: closing the module destroys the audio engine and unregisters both receivers. */
    @Test
    public void call1_closeApiUnregistersReceivers() {
        CallApi.init(app);
        // Baseline for the static destroy counter, which is compared after close.
        int destroyed = Audio.destroyCount;

        _CallApi.closeApi();

        assertEquals(destroyed + 1, Audio.destroyCount);
        assertEquals(0, receiversFor(TelephonyManager.ACTION_PHONE_STATE_CHANGED).size());
        assertEquals(0, receiversFor(MISS_CALL).size());
    }
}
