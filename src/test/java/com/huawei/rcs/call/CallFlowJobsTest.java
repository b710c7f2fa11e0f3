package com.huawei.rcs.call;

import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static com.huawei.rcs.TestSupport.permissionBefore13;
import static com.huawei.rcs.TestSupport.setStatic;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;

import com.huawei.rcs.hme.HmeVideo;
import com.huawei.rcs.hme.HmeVideoTV;
import com.huawei.sci.SciCall;
import com.huawei.sci.SciCallAudioQosInfo;
import com.huawei.sci.SciCallCb;
import com.huawei.sci.SciHmeVideo;
import com.huawei.sci.SciHmeVideoTV;
import com.huawei.sci.SciMedia;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciVshrCb;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * Calls from the app's side (CALL-2 to CALL-25, HME-1, HME-2): CallApi.init, then CallApi,
 * CallSession and CallLogs; the network and the peer are played through the callbacks the module
 * registered with the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlowJobsTest {
    /**
     * Prefix of every broadcast action the module sends. Tests append the action name to it.
     */
    private static final String P = "com.huawei.rcs.call.";
    private Application app;
    private AudioManager audio;
    /**
     * Every media player created during a test, in creation order, filled by the listener set in
     * start(). lastPlayer reads the newest one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    /** The phone's own call log (content://call_log): the host's provider, which Robolectric lacks. */
    public static class SystemCallLog extends ContentProvider {
        /**
         * Created in onCreate, so each registration of the provider starts with an empty calls
         * table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database. The column names are the CallLog.Calls ones
            // the tests read: number, type and duration.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                    + " date INTEGER, type INTEGER, new INTEGER, duration INTEGER, numbertype INTEGER, numberlabel TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            // The uri is ignored: every query reads the single calls table, with no grouping.
            return db.query("calls", projection, sel, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the caller's uri. If SQLiteDatabase.insert fails it
            // returns -1, and that is appended as is.
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return db.update("calls", values, sel, args);
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            return db.delete("calls", sel, args);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any uri.
            return null;
        }
    }

    /** A fresh process: the module's state at its start values, then CallApi.init as an app calls it. */
    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // reset runs before init as well as after each test, so state left by an earlier test or
        // failure is cleared before init sees it.
        reset();
        // reset leaves the login status at 0. Setting 1 here lets calls start, and
        // call2_refusedCallsAreNotKept sets 0 again to get the disconnected error.
        SciSys.serverLoginStatus = 1;
        // Registering under authority call_log makes CallLog.Calls.CONTENT_URI resolve to
        // SystemCallLog.
        Robolectric.setupContentProvider(SystemCallLog.class, "call_log");
        // Every data source reports 1000 ms, so the module's players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // init must come after the provider and player hooks, so the module sees both from its
        // start.
        CallApi.init(app);
    }

    /** Static state outlives the test: leave the start values to the tests that follow. */
    @After
    public void reset() throws Exception {
        // The init flag and the CallLogs singleton are cleared together, so the next CallApi.init
        // sets the module up again.
        setStatic(CallApi.class, "bHasInit", false);
        setStatic(CallLogs.class, "instance", null);
        // The session map and the four tone players are nulled by reflection, as they have no
        // public setter.
        for (String f : new String[] {"callSessionsHash", "mediaPlayerRing", "mediaPlayerRingback",
                "mediaPlayerTerminate", "mediaPlayerCallWait"}) {
            setStatic(_CallApi.class, f, null);
        }
        setStatic(_CallApi.class, "isEnteredConference", false);
        // Each setter puts one module switch back to the value start() expects.
        _CallApi.setIsPlayTone(true);
        _CallApi.setIsPlayIncomingRing(true);
        _CallApi.setIsUseSysCallLog(true);
        CallLogs.setCallLogUri();
        _CallApi.setSupWakeLock(true);
        _CallApi.setDtmfMode(true);
        _CallApi.setOpenGles(true);
        CSCallStateReceiver.setMonitorCSCallState(false);
        // Switched off and then on, so monitoring ends up on whatever the previous test left.
        CSCallStateReceiver.setMonitorCSCallState(true);
        CSCallStateReceiver.isCSCallHoldVoip(false);
        CallApi.setCallBack(null);
        // The engine's request log and answers are cleared here because SciCall is static too.
        // hiInfoNumbers, callIds and ssOpNumbers are not reset here, so tests that set the two
        // arrays restore them themselves.
        SciCall.requests.clear();
        SciCall.callCount = 0;
        SciCall.fgCall = 0;
        SciCall.existFgAudioCall = false;
        SciCall.isCaller = true;
        SciCall.callType = 0;
        SciCall.alertInfoType = 0;
        SciCall.localRingDelayTime = 0;
        SciSys.serverLoginStatus = 0;
    }

    private static SciCallCb.Callback net() {
        return SciCallCb.callback;
    }

    /** The engine's last request of this name, with its arguments; null when none was made. */
    private static Object[] asked(String name) {
        // The loop has no break, so the last request of that name wins. After two holds, for
        // example, the second one is returned.
        Object[] found = null;
        for (Object[] r : SciCall.requests) {
            if (name.equals(r[0])) {
                found = r;
            }
        }
        return found;
    }

    private static Intent last(List<Intent> got) {
        // Idling first lets broadcasts posted by the callbacks arrive. The emptiness check makes a
        // missing broadcast fail here rather than with index -1.
        idle();
        assertFalse(got.isEmpty());
        return got.get(got.size() - 1);
    }

    private static int[] statuses(Intent i) {
        // Returns {old, new}, with -1 for a missing extra. {1, 3} reads as outgoing to alerting in
        // the tests below.
        return new int[] {i.getIntExtra("old_status", -1), i.getIntExtra("new_status", -1)};
    }

    /** An outgoing audio call with engine id 7 that the peer answered. */
    private CallSession talking() {
        // The engine hands out 7 for the next call. Talking then addresses that id, so the
        // returned session is connected. A test may call this twice only if the first call ended,
        // because both use id 7.
        SciCall.nextCallId = 7;
        SciCall.callCount = 1;
        CallSession s = CallApi.initiateAudioCall("10086");
        net().sciCallCbTalking(7, 0, true, false, null);
        return s;
    }

    /** A call from 1001 ("Bob") with engine id `id`. */
    private CallSession incoming(long id, boolean video) {
        // The callback returns nothing, so the session the module created is looked up by its id.
        net().sciCallCbIncoming(id, true, video, false, true, "Bob", "sip:1001@x", "1001", null, null);
        return CallApi.getCallSessionById(id);
    }

    private ShadowMediaPlayer lastPlayer() {
        assertFalse(players.isEmpty());
        return players.get(players.size() - 1);
    }

    private Cursor systemLog() {
        // Sorted by _id, so moveToLast reaches the newest row.
        return app.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, "_id");
    }

    /** CALL-2: an outgoing audio call is placed, rings at the peer (local ringback) and is answered. */
    @Test
    public void call2_placeAudioCall() {
        List<Intent> status = capture(P + "STATUS_CHANGED");
        SciCall.nextCallId = 7;
        SciCall.callCount = 1;
        CallSession s = CallApi.initiateAudioCall("10086");

        // The engine is asked for an audio call to 10086. The third argument is 0 and the fourth
        // is the id 7 it handed out.
        assertArrayEquals(new Object[] {"audio", "10086", 0L, 7L}, asked("audio"));
        assertEquals(0, s.getErrCode());
        assertEquals(7, s.getSessionId());
        assertEquals(CallSession.STATUS_OUTGOING, s.getStatus());
        assertEquals(CallSession.TYPE_AUDIO_OUTGOING, s.getDetailsType());
        assertEquals("10086", s.getPeer().getNumber());
        assertTrue(CallApi.getCallSessionList().contains(s));
        // The wake lock is held from the outgoing call onwards. call5_hangUpWritesCallLog checks
        // it is released once the call ends.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(audio).getLastAudioFocusRequest().streamType);

        // Alerting without early media makes the module play its own ringback, on the voice-call
        // stream.
        net().sciCallCbAlerting(7, 0, false, false);
        assertArrayEquals(new int[] {1, 3}, statuses(last(status)));
        assertFalse(s.isWithEarlyMedia());
        ShadowMediaPlayer ringback = lastPlayer();
        assertEquals(ShadowMediaPlayer.State.STARTED, ringback.getState());
        assertEquals(AudioManager.STREAM_VOICE_CALL, ringback.getTheAudioStreamType());

        // Talking moves the status from 3 to 4 and releases the ringback player, whose shadow
        // state becomes END.
        net().sciCallCbTalking(7, 0, true, false, null);
        assertArrayEquals(new int[] {3, 4}, statuses(last(status)));
        assertEquals(CallSession.STATUS_CONNECTED, s.getStatus());
        assertEquals(ShadowMediaPlayer.State.END, ringback.getState());
    }

    /** CALL-2: a video call turns the speaker on; the peer answering with audio only makes it audio. */
    @Test
    public void call2_videoCallDowngradedByPeer() {
        SciCall.nextCallId = 7;
        // The extras Intent carries the local audio IP. Only the request's name is checked below.
        Intent ext = new Intent().putExtra("com.huawei.rcs.call.audio_local_ip", "10.0.0.2");
        CallSession s = CallApi.initiateVideoCallWithExtParas("10086", ext);
        assertEquals("videoWithExtParas", asked("videoWithExtParas")[0]);
        assertEquals(CallSession.TYPE_VIDEO, s.getType());
        assertTrue(audio.isSpeakerphoneOn());

        // The peer's Talking reports no video, so the session becomes an audio call.
        net().sciCallCbTalking(7, 0, true, false, null);
        assertEquals(CallSession.TYPE_AUDIO, s.getType());
        assertEquals(CallSession.TYPE_AUDIO_OUTGOING, s.getDetailsType());
    }

    /** CALL-2: the early media the network plays while ringing does not decide the answered call's type. */
    @Test
    public void call2_answerDecidesTypeAfterEarlyMedia() {
        SciCall.nextCallId = 7;
        CallSession video = CallApi.initiateVideoCall("10086");
        // The flags passed to Alerting and to Talking differ in both calls. The type that results
        // always follows the Talking callback, never the early media.
        net().sciCallCbAlerting(7, 0, true, false);
        net().sciCallCbTalking(7, 0, true, true, null);
        assertEquals(CallSession.TYPE_VIDEO, video.getType());

        SciCall.nextCallId = 8;
        CallSession audio = CallApi.initiateAudioCall("10087");
        net().sciCallCbAlerting(8, 0, false, true);
        net().sciCallCbTalking(8, 0, true, false, null);
        assertEquals(CallSession.TYPE_AUDIO, audio.getType());
    }

    /** CALL-2: a call that cannot start comes back with its error and is not kept. */
    @Test
    public void call2_refusedCallsAreNotKept() {
        // With login status 0 the call is refused before the engine is asked. It gets an invalid
        // id and the disconnected error.
        SciSys.serverLoginStatus = 0;
        CallSession offline = CallApi.initiateAudioCall("10086");
        assertEquals(CallSession.ERRCODE_SERVER_DISCONNECTED, offline.getErrCode());
        assertEquals(CallSession.INVALID_ID, offline.getSessionId());
        assertNull(asked("audio"));

        SciSys.serverLoginStatus = 1;
        // Null extras end in ERRCODE_FAILED. The session list may be null or empty, since nothing
        // was kept.
        CallSession noParas = CallApi.initiateVideoCallWithExtParas("10086", null);
        assertEquals(CallSession.ERRCODE_FAILED, noParas.getErrCode());
        assertTrue(CallApi.getCallSessionList() == null || CallApi.getCallSessionList().isEmpty());
    }

    /** CALL-3: an incoming call is announced; with the ringer on vibrate the phone vibrates. */
    @Test
    public void call3_incomingCallVibrates() {
        List<Intent> invitations = capture(P + "INVITATION");
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The history-info numbers are later read back from the session. They are restored at the
        // end because reset leaves them.
        SciCall.hiInfoNumbers = new String[] {"2002"};

        incoming(9, false);

        CallSession s = (CallSession) last(invitations).getSerializableExtra("call_session");
        assertEquals("Bob", s.getPeer().getName());
        assertEquals("1001", s.getPeer().getNumber());
        assertEquals(CallSession.STATUS_INCOMING, s.getStatus());
        // A call still ringing is typed as a missed audio call until it is answered.
        assertEquals(CallSession.TYPE_AUDIO_MISSING, s.getDetailsType());
        assertFalse(s.isUnknowType());
        assertEquals(Arrays.asList("2002"), s.getHistoryInfoNumList());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // In vibrate mode the pattern is 1000 ms on and 1000 ms off, and no media player is
        // created.
        assertArrayEquals(new long[] {1000, 1000}, shadowOf(vibrator).getPattern());
        assertTrue(players.isEmpty());
        SciCall.hiInfoNumbers = new String[0];
    }

    /** CALL-3, CALL-22: with the ringer on, the ring tone loops on the ring stream until stopAlerting. */
    @Test
    public void call3_call22_incomingCallRingsUntilStopped() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The test expects alert-info type 8 to give ring type 1.
        SciCall.alertInfoType = 8;
        CallSession s = incoming(9, true);

        assertEquals(CallSession.TYPE_VIDEO, s.getType());
        assertEquals(1, s.ringType());
        // While the ring plays, the audio mode is MODE_RINGTONE and the player uses the ring
        // stream.
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
        ShadowMediaPlayer ring = lastPlayer();
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
        assertEquals(AudioManager.STREAM_RING, ring.getTheAudioStreamType());

        s.stopAlerting();
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
    }

    /** CALL-4: the callee answers with audio; the peer's Talking connects the call. */
    @Test
    public void call4_acceptAudio() {
        List<Intent> status = capture(P + "STATUS_CHANGED");
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The engine reports this side as the callee.
        SciCall.isCaller = false;
        CallSession s = incoming(9, false);
        ShadowMediaPlayer ring = lastPlayer();

        s.accept(CallSession.TYPE_AUDIO);
        // The answer is asked with the call id and 0. The ring stops as soon as the call is
        // accepted, before the peer's Talking.
        assertArrayEquals(new Object[] {"audioAnswer", 9L, 0L}, asked("audioAnswer"));
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());

        net().sciCallCbTalking(9, 0, true, false, null);
        // The status goes from 2 (incoming) to 4 (connected), and the answered call is typed as
        // incoming audio.
        assertArrayEquals(new int[] {2, 4}, statuses(last(status)));
        assertEquals(CallSession.TYPE_AUDIO_INCOMING, s.getDetailsType());
    }

    /** CALL-4: a video call answered with video stays video, on the speaker. */
    @Test
    public void call4_acceptVideo() {
        SciCall.isCaller = false;
        // The engine reports a video call type, matching the video flag of the incoming call.
        SciCall.callType = 1;
        CallSession s = incoming(9, true);
        s.accept(CallSession.TYPE_VIDEO);
        assertEquals(9L, asked("videoAnswer")[1]);

        net().sciCallCbTalking(9, 0, true, true, null);
        assertEquals(CallSession.TYPE_VIDEO_INCOMING, s.getDetailsType());
        assertTrue(audio.isSpeakerphoneOn());
    }

    /** CALL-5: a local hang-up ends the call normally and logs it in the phone's call log. */
    @Test
    public void call5_hangUpWritesCallLog() {
        List<Intent> status = capture(P + "STATUS_CHANGED");
        SciCall.isCaller = false;
        CallSession s = incoming(9, false);
        s.accept(CallSession.TYPE_AUDIO);
        net().sciCallCbTalking(9, 0, true, false, null);
        SciCall.callCount = 1;

        s.terminate();
        assertArrayEquals(new Object[] {"term", 9L, 0L}, asked("term"));
        // A Termed callback with all zero codes is a normal release. The session ends with
        // ERRCODE_OK, 4 to 0, is dropped from the map, and releases the wake lock.
        net().sciCallCbTermed(9, 0, 0, 0, 0, 0, null, null);

        assertArrayEquals(new int[] {4, 0}, statuses(last(status)));
        assertEquals(CallSession.ERRCODE_OK, s.getErrCode());
        assertNull(CallApi.getCallSessionById(9));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Cursor row = systemLog();
        assertTrue(row.moveToLast());
        assertEquals("1001", row.getString(row.getColumnIndexOrThrow("number")));
        // The answered incoming call is written to the phone's log with the voice-incoming type.
        assertEquals(CallLogs.CALLLOG_TYPE_VOICE_INCOMING, row.getInt(row.getColumnIndexOrThrow("type")));
        row.close();
    }

    /** CALL-5: a call the peer ends while it holds it is logged with the time it lasted. */
    @Test
    public void call5_heldCallIsLoggedWithItsDuration() {
        CallSession s = talking();
        // The occur date is moved 5 s into the past, so the logged duration must be at least 5
        // seconds even though the call ended while held.
        s.setOccurDate(System.currentTimeMillis() - 5000);
        net().sciCallCbHeld(7, 0);
        assertEquals(CallSession.STATUS_HELD, s.getStatus());

        net().sciCallCbTermed(7, 0, 0, 0, 0, 0, null, null);
        Cursor row = systemLog();
        assertTrue(row.moveToLast());
        assertTrue(row.getInt(row.getColumnIndexOrThrow("duration")) >= 5);
        row.close();
    }

    /** CALL-5: ends that are not a normal release keep their error code. */
    @Test
    public void call5_errorCodesOfEnds() {
        CallSession busy = talking();
        // The test pairs reason 2 with ERRCODE_FAILED, and the SIP code 486 is kept on the
        // session. Reason 4 gives ERRCODE_CAMERA_FAILED.
        net().sciCallCbTermed(7, 0, 2, 0, 486, 0, null, "Busy Here");
        assertEquals(CallSession.ERRCODE_FAILED, busy.getErrCode());
        assertEquals(486, busy.getSipStatusCode());

        // This second talking() reuses id 7, which works because the first call has already ended.
        CallSession camera = talking();
        net().sciCallCbTermed(7, 0, 4, 0, 0, 0, null, null);
        assertEquals(CallSession.ERRCODE_CAMERA_FAILED, camera.getErrCode());
    }

    /** CALL-5: rejecting one of two ringing calls leaves the other ringing. */
    @Test
    public void call5_rejectLeavesOtherRingingCall() {
        CallSession first = incoming(9, false);
        CallSession second = incoming(10, false);

        // Ending a call that is still ringing rejects it. The other ringing call must not be
        // answered.
        first.terminate();
        net().sciCallCbTermed(9, 0, 0, 0, 0, 0, null, null);

        assertNull(asked("audioAnswer"));
        assertEquals(CallSession.STATUS_INCOMING, second.getStatus());
    }

    /** CALL-5: hanging up the call in progress answers the waiting call as it was offered. */
    @Test
    public void call5_hangUpAnswersWaitingCallAsOffered() {
        CallSession active = talking();
        // The waiting call is a video call. Hanging up locally is expected to answer it with
        // videoAnswer, never audioAnswer.
        CallSession waiting = incoming(9, true);

        active.terminate();
        net().sciCallCbTermed(7, 0, 0, 0, 0, 0, null, null);

        assertEquals(9L, asked("videoAnswer")[1]);
        assertNull(asked("audioAnswer"));
        // While its answer is pending, the waiting session's status is 8. The Talking that follows
        // still reports a move from 2 to 4.
        assertEquals(8, waiting.getStatus());
        // Capturing starts only now, so the status broadcasts from the hang-up are left out.
        List<Intent> status = capture(P + "STATUS_CHANGED");
        net().sciCallCbTalking(9, 0, true, true, null);
        assertArrayEquals(new int[] {2, 4}, statuses(last(status)));
    }

    /** CALL-5: when the peer ends the call in progress, the waiting call keeps ringing. */
    @Test
    public void call5_peerHangUpLeavesWaitingCallRinging() {
        talking();
        CallSession waiting = incoming(9, false);
        // Unlike a local hang-up, the peer's hang-up answers nothing.
        net().sciCallCbTermed(7, 0, 0, 0, 0, 0, null, null);
        assertEquals(CallSession.STATUS_INCOMING, waiting.getStatus());
        assertNull(asked("audioAnswer"));
    }

    /** CALL-6: the call is held and its hold result reported. */
    @Test
    public void call6_hold() {
        List<Intent> status = capture(P + "STATUS_CHANGED");
        List<Intent> result = capture(P + "EVENT_CALL_HOLD_RESULT");
        List<Intent> unhold = capture(P + "EVENT_CALL_UNHOLD_RESULT");
        CallSession s = talking();

        // hold asks audioHold. Result 0 then moves the status from 4 to 5 and reports code 0 with
        // old status 4.
        s.hold();
        assertArrayEquals(new Object[] {"audioHold", 7L}, asked("audioHold"));
        net().sciCallCbHoldResult(7, 0, 0);

        assertArrayEquals(new int[] {4, 5}, statuses(last(status)));
        assertEquals(0, last(result).getIntExtra("call_operate_result", -1));
        assertEquals(4, last(result).getIntExtra("old_status", -1));
        assertEquals(CallSession.STATUS_HOLD, s.getStatus());

        s.unHold();
        assertArrayEquals(new Object[] {"audioUnHold", 7L}, asked("audioUnHold"));
        net().sciCallCbUnHoldResult(7, 0, 0);
        assertArrayEquals(new int[] {5, 4}, statuses(last(status)));
        assertEquals(5, last(unhold).getIntExtra("old_status", -1));
    }

    /** CALL-6: failed hold and unhold keep the status; the peer's hold and unhold are followed. */
    @Test
    public void call6_failedHoldAndUnholdKeepStatus() {
        List<Intent> status = capture(P + "STATUS_CHANGED");
        List<Intent> unhold = capture(P + "EVENT_CALL_UNHOLD_RESULT");
        CallSession s = talking();

        // A failed hold (result 1) keeps CONNECTED, but a status broadcast from 4 to 4 is still
        // sent.
        net().sciCallCbHoldResult(7, 0, 1);
        assertEquals(CallSession.STATUS_CONNECTED, s.getStatus());
        assertArrayEquals(new int[] {4, 4}, statuses(last(status)));

        net().sciCallCbHoldResult(7, 0, 0);
        // After a successful hold, a failed unhold keeps HOLD. The successful one returns to
        // CONNECTED.
        net().sciCallCbUnHoldResult(7, 0, 1);
        assertEquals(CallSession.STATUS_HOLD, s.getStatus());
        assertEquals(1, last(unhold).getIntExtra("call_operate_result", -1));
        net().sciCallCbUnHoldResult(7, 0, 0);
        assertEquals(CallSession.STATUS_CONNECTED, s.getStatus());

        // Being held by the peer is a separate status, 6, and the peer's unhold returns to 4.
        net().sciCallCbHeld(7, 0);
        assertArrayEquals(new int[] {4, 6}, statuses(last(status)));
        net().sciCallCbUnHeld(7, 0);
        assertArrayEquals(new int[] {6, 4}, statuses(last(status)));
    }

    /** CALL-2: the call is forwarded by the network. */
    @Test
    public void call2_forwarded() {
        List<Intent> status = capture(P + "STATUS_CHANGED");
        SciCall.nextCallId = 7;
        CallSession s = CallApi.initiateAudioCall("10086");
        // A forward moves an outgoing call from 1 to 7.
        net().sciCallCbForwarded(7, 0);
        assertArrayEquals(new int[] {1, 7}, statuses(last(status)));
        assertEquals(CallSession.STATUS_FORWARDED, s.getStatus());
    }

    /** CALL-7: mute and pause the call's audio. */
    @Test
    public void call7_muteAndPause() {
        CallSession s = talking();
        // mute stops the audio and pauseAudio stops only sending. unMute restarts the audio.
        s.mute();
        assertArrayEquals(new Object[] {"audioStop", 7L}, asked("audioStop"));
        assertEquals(0, s.pauseAudio());
        assertArrayEquals(new Object[] {"stopAudioSend", 7L}, asked("stopAudioSend"));
        s.unMute();
        assertArrayEquals(new Object[] {"audioStart", 7L}, asked("audioStart"));
    }

    /** CALL-8: a DTMF key is sent with its tone, the mic muted for 500 ms; the peer's DTMF is reported. */
    @Test
    public void call8_dtmf() {
        List<Intent> report = capture(P + "EVENT_CALL_DTMF_EVENT_REPORT");
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        CallSession s = talking();

        // The digit is passed as the int 5. The mic is muted and the DTMF 5 tone played. After 500
        // ms a main-looper task unmutes the mic.
        s.sendDtmf("5");
        assertArrayEquals(new Object[] {"dtmf", 7L, 5}, asked("dtmf"));
        assertTrue(audio.isMicrophoneMute());
        assertEquals(ToneGenerator.TONE_DTMF_5, ShadowToneGenerator.getPlayedTones().get(0).type());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(audio.isMicrophoneMute());

        // The log is cleared so that asked cannot return the earlier dtmf request. A key that is
        // not a DTMF digit sends nothing and leaves the mic as it was.
        SciCall.requests.clear();
        s.sendDtmf("x");
        assertNull(asked("dtmf"));
        assertFalse(audio.isMicrophoneMute());

        net().sciCallCbDtmfEventReport(7, 3);
        assertEquals(3, last(report).getIntExtra("call_dtmf_event_result", -1));
    }

    /** CALL-9: the audio route and the speaker volume. */
    @Test
    public void call9_audioRouteAndVolume() {
        // switchSpeakerTo sets route 1, and switchSpeaker then toggles it to 0.
        CallApi.switchSpeakerTo(1);
        assertEquals(1, _CallApi.getSpeaker());
        CallApi.switchSpeaker();
        assertEquals(0, _CallApi.getSpeaker());
        CallApi.setSpkVolScale(6);
        assertEquals(6, CallApi.getSpkVolScale());
    }

    /** CALL-10: the camera is switched; the engine reports it and media errors. */
    @Test
    public void call10_camera() {
        List<Intent> switched = capture(P + "CAMERA_SWITCHED");
        List<Intent> error = capture(P + "MEDIA_ERROR");
        CallSession s = talking();
        CallApi.switchCameraTo(1);
        assertEquals(1, CallApi.getCamera());

        net().sciCallCbCameraSwitched(7, 0);
        assertEquals(7, ((CallSession) last(switched).getSerializableExtra("call_session")).getSessionId());
        // The error code 3 and type 2 arrive as broadcast extras. The middle argument is not
        // checked.
        net().sciCallCbMediaErr(3, 1, 2);
        assertEquals(3, last(error).getIntExtra("media_errcode", -1));
        assertEquals(2, last(error).getIntExtra("media_error_type", -1));
    }

    /** CALL-11: video views go to the video engine; the layout checks its type and layer. */
    @Test
    public void call11_videoViews() {
        SurfaceView remote = CallApi.createRemoteVideoView(app);
        assertNotNull(remote);
        // The remote view is the very render object handed to the video engine.
        assertSame(remote, SciHmeVideo.hmeRender);
        assertNotNull(CallApi.createLocalVideoView(app));

        // Type 3 and layer 4 are both rejected with 1. The log is cleared only after them, so only
        // the valid call is checked in SciMedia.requests.
        assertEquals(1, CallApi.setRegion(3, 0, 0, 1, 1, 0));
        assertEquals(1, CallApi.setRegion(0, 0, 0, 1, 1, 4));
        SciMedia.requests.clear();
        assertEquals(0, CallApi.setRegion(0, 1, 2, 3, 4, 0));
        assertArrayEquals(new Object[] {"setRegion", 0, 1, 2, 3, 4, 0}, SciMedia.requests.get(0));
    }

    /** CALL-12: video is added to an audio call and removed again. */
    @Test
    public void call12_addAndRemoveVideo() {
        List<Intent> changed = capture(P + "TYPE_CHANGED");
        CallSession s = talking();
        s.addVideo();
        assertArrayEquals(new Object[] {"addVideo", 7L}, asked("addVideo"));

        // Video being added turns the speaker on, and its removal turns it off again, with the
        // type following each change.
        net().sciCallCbVideoAdded(7, 0);
        assertEquals(CallSession.TYPE_VIDEO, s.getType());
        assertEquals(1, last(changed).getIntExtra("new_type", -1));
        assertTrue(audio.isSpeakerphoneOn());

        net().sciCallCbVideoRemoved(7, 0);
        assertEquals(CallSession.TYPE_AUDIO, s.getType());
        assertFalse(audio.isSpeakerphoneOn());
    }

    /** CALL-12, CALL-22: the peer asks for video: announced, with the call-wait tone for 2 s. */
    @Test
    public void call12_peerAsksForVideo() {
        List<Intent> asks = capture(P + "TYPE_CHANGE_INVITATION");
        talking();
        // The peer's request is announced with new type 1, and the call-wait tone starts. After
        // 2000 ms on the main looper the player has ended.
        net().sciCallCbVideoAddReq(7, 0);
        assertEquals(1, last(asks).getIntExtra("new_type", -1));
        ShadowMediaPlayer tone = lastPlayer();
        assertEquals(ShadowMediaPlayer.State.STARTED, tone.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(ShadowMediaPlayer.State.END, tone.getState());
    }

    /** CALL-13: a one-way video share from the peer is accepted, connected and ended. */
    @Test
    public void call13_videoShare() {
        List<Intent> invitations = capture(P + "INVITATION");
        List<Intent> status = capture(P + "STATUS_CHANGED");
        // The share arrives as its own session, id 11, typed TYPE_VIDEO_SHARE.
        SciVshrCb.callback.sciVshrCbIncoming(11, "A", "sip:a", "100", 0, null, null);
        CallSession s = (CallSession) last(invitations).getSerializableExtra("call_session");
        assertEquals(CallSession.TYPE_VIDEO_SHARE, s.getType());

        assertEquals(0, CallApi.getCallSessionById(11).acceptVideoShare());
        assertArrayEquals(new Object[] {"videoShareAnswer", 11L, 0L}, asked("videoShareAnswer"));
        SciVshrCb.callback.sciVshrCbTalking(11, 0, null);
        assertArrayEquals(new int[] {2, 4}, statuses(last(status)));
        // The SIP status 200 of the end is carried as a long extra, and the session is removed.
        SciVshrCb.callback.sciVshrCbTermed(11, 0, 0, 0, 200, 0);
        assertEquals(200, last(status).getLongExtra("sip_status_code", -1));
        assertNull(CallApi.getCallSessionById(11));
    }

    /** CALL-14: the assistant (content) stream is asked for; its status is reported. */
    @Test
    public void call14_assistantStream() {
        List<Intent> change = capture(P + "EVENT_CALL_ASSIST_STATUS_CHANGE");
        CallSession s = talking();
        assertEquals(0, s.assistantVideoRequest());
        assertArrayEquals(new Object[] {"assistantVideoRequest", 7L}, asked("assistantVideoRequest"));
        // The status value arrives as the long assist_status extra.
        net().sciCallCbAssistantStatusChange(7, 0L);
        assertEquals(0, last(change).getLongExtra("assist_status", -1));
    }

    /** CALL-15: an unattended transfer and its result; the app's hook vets a referred call. */
    @Test
    public void call15_transfer() {
        List<Intent> result = capture(P + "EVENT_CALL_TRANSFER_RESULT");
        CallSession s = talking();
        // The transfer is asked with the call id, the target and 0.
        assertEquals(0, s.callUnattendedTransfer("8000"));
        assertArrayEquals(new Object[] {"callUTrsf", 7L, "8000", 0L}, asked("callUTrsf"));
        net().sciCallCbTransferResult(7, 0, 0);
        assertEquals(0L, last(result).getLongExtra("transfer_result", -1));

        // Without an app callback a referred call is refused. With one, the callback's answer for
        // the URI is returned.
        assertFalse(net().sciCallCbCheckReferredCall("sip:ok"));
        CallApi.setCallBack(uri -> "sip:ok".equals(uri));
        assertTrue(net().sciCallCbCheckReferredCall("sip:ok"));
        assertFalse(net().sciCallCbCheckReferredCall("sip:other"));
    }

    /** CALL-16: another call is invited into the conference; once entered, new calls are refused. */
    @Test
    public void call16_conference() {
        List<Intent> entered = capture(P + "CONFERENCE_ENTERED");
        SciCall.nextCallId = 7;
        CallSession s7 = CallApi.initiateAudioCall("200");
        // The second call receives 8, the id after 7. Both are invited, but only 8 reaches
        // confInvite, so the inviting call itself is left out.
        CallSession s8 = CallApi.initiateAudioCall("201");

        assertEquals(CallSession.ERRCODE_OK, s7.inviteParticipant(Arrays.asList(s8, s7), Arrays.asList("300"), null));
        Object[] invite = asked("confInvite");
        assertArrayEquals(new long[] {8}, (long[]) invite[2]);
        assertArrayEquals(new String[] {"300"}, (String[]) invite[3]);
        // Number 300 becomes a participant marked inviting until the conference reports back.
        assertEquals(ConfParticipant.STATUS_INVITING, s7.getParticipant("300").getStatus());

        net().sciCallCbConfEnter(7, 0);
        assertEquals(7, ((CallSession) last(entered).getSerializableExtra("call_session")).getSessionId());
        assertTrue(_CallApi.isEnteredConference());
        // Once the conference is entered, a new incoming call is ended at once and never kept as a
        // session.
        net().sciCallCbIncoming(12, true, false, false, true, "C", "sip:c", "300", null, null);
        assertArrayEquals(new Object[] {"term", 12L, 0L}, asked("term"));
        assertNull(CallApi.getCallSessionById(12));
    }

    /** CALL-17: a supplementary-service code is dialled as a call. */
    @Test
    public void call17_ssopCall() {
        // ssOpNumbers maps each operation code to the number dialled. The test expects
        // SSOP_CALL_DEACTIVE_CFNLVM to be code 13.
        SciCall.ssOpNumbers.put(0, "*43#");
        CallSession s = CallApi.initiateSsopCall(0, null);
        assertEquals("SSOp", asked("SSOp")[0]);
        assertEquals(0, asked("SSOp")[1]);
        assertEquals("*43#", s.getPeer().getNumber());
        assertEquals(CallSession.STATUS_OUTGOING, s.getStatus());
        assertSame(s, CallApi.getCallSessionById(s.getSessionId()));
        SciCall.ssOpNumbers.put(13, "#93#");
        assertEquals("#93#", CallApi.initiateSsopCall(_CallApi.SSOP_CALL_DEACTIVE_CFNLVM, null).getPeer().getNumber());
        assertEquals(13, asked("SSOp")[1]);
    }

    /** CALL-18: SIP INFO is sent in a call, and the peer's INFO is reported. */
    @Test
    public void call18_sipInfo() {
        List<Intent> info = capture(P + "EVENT_CALL_CONN_INFO_REPORT");
        CallSession s = talking();
        // The body type and minor type travel to the engine as the ints 5 and 44.
        assertEquals(0, s.callSendInfo(CallSession.INFO_BODY_TYPE_APPLICATION, CallSession.INFO_BODY_MINOR_TYPE_XML, "<a/>"));
        assertArrayEquals(new Object[] {"callSendInfo", 7L, 5, 44, "<a/>"}, asked("callSendInfo"));
        net().sciCallCbSipInfo(7, 5, 44, "<b/>");
        assertEquals("<b/>", last(info).getStringExtra("call_info_body"));
        assertEquals(44, last(info).getIntExtra("call_info_body_minor_type", -1));
    }

    /** CALL-19: call quality, network quality reports and diagnoses. */
    @Test
    public void call19_quality() {
        List<Intent> qos = capture(P + "QOS_REPORT");
        List<Intent> diagnoses = capture(P + "EVENT_CALL_DIAGNOSES_REPORT");
        CallSession s = talking();
        // getAudioQos reads the engine's QoS at each call, so a null from the engine gives null.
        SciCall.audioQos = new SciCallAudioQosInfo();
        SciCall.audioQos.delay = 10;
        assertEquals(10, s.getAudioQos().getDelay());
        SciCall.audioQos = null;
        assertNull(s.getAudioQos());

        // Network quality 1 is reported as 1 while logged in. With login status 0 the same report
        // is expected as 2.
        net().sciCallCbNetQty(7, 0, 1);
        assertEquals(1, last(qos).getIntExtra("call_qos", -1));
        SciSys.serverLoginStatus = 0;
        net().sciCallCbNetQty(7, 0, 1);
        assertEquals(2, last(qos).getIntExtra("call_qos", -1));

        // Result 1 sends no broadcast. Result 2 is broadcast with source 11 and kept on the
        // session.
        net().sciCallCbDiagnosesReport(7, 1, 11);
        idle();
        assertTrue(diagnoses.isEmpty());
        net().sciCallCbDiagnosesReport(7, 2, 11);
        assertEquals(11, last(diagnoses).getIntExtra("call_diagnoses_src", -1));
        assertEquals(2, s.getDiagnosesResult());
    }

    /** CALL-20: settings reach the engine or the module's own flags and read back. */
    @Test
    public void call20_configuration() {
        // Profile 6, item 1 reaches the engine as srtpAudio. Item 3 of the same profile is refused
        // with 1.
        assertEquals(0, CallApi.setConfig(6, 1, "true"));
        assertEquals(Boolean.TRUE, SciCall.cfg.get("srtpAudio"));
        assertEquals(1, CallApi.setConfig(6, 3, "true"));
        try {
            CallApi.setConfig(2, 0, "x");
            fail();
        } catch (NumberFormatException expected) {
            // as the code says: a profile that is not a number is the caller's error
        }
        // CallSupportRing is the same setting that getConfig(48, 0) reads. call22 switches tones
        // off through setConfig(48, 0).
        assertEquals(0, CallApi.setCustomCfg("CallSupportRing", "no"));
        assertEquals("no", CallApi.getConfig(48, 0));
        // The wake-lock switch reads back "no" and then "yes", so it can be turned on again after
        // being turned off.
        assertEquals(0, CallApi.setCustomCfg("CallWakeLock", "no"));
        assertEquals("no", CallApi.getCustomCfg("CallWakeLock"));
        assertEquals(0, CallApi.setCustomCfg("CallWakeLock", "yes"));
        assertEquals("yes", CallApi.getCustomCfg("CallWakeLock"));
        assertEquals(0, CallApi.setCustomCfg(CallApi.CFG_REJECT_WITH_486, "yes"));
        assertEquals("yes", CallApi.getCustomCfg(CallApi.CFG_REJECT_WITH_486));
        // Call settings land in group 4 of the initial instance.
        assertEquals(0, CaasCallCfg.setUint(CaasCallCfg.EN_CALL_CFG_SPTAVPF, 1));
        assertEquals(1, UspCfg.getUint(UspSys.getInitialInstanceId(), 4, CaasCallCfg.EN_CALL_CFG_SPTAVPF));
    }

    /** CALL-21: a video call in the call log reads back with its video type, also by type. */
    @Test
    public void call21_callLogs() {
        CallLogs logs = CallLogs.getInstance();
        long now = System.currentTimeMillis();
        // The arguments are number, name, type, duration in seconds and date. The rows are dated
        // now and a second before.
        logs.insertCallLogRecord("1001", "Bob", 5, 30, now);
        logs.insertCallLogRecord("1001", "Bob", 2, 10, now - 1000);

        List<CallLog> all = logs.getAllCallLogsList(0, -1);
        assertEquals(2, all.size());
        // Rows come back newest first, so the video row, type 5, leads. Filter 0 means all types.
        assertEquals(5, all.get(0).getType());
        List<CallLog> video = logs.getAllCallLogsList(5, -1);
        assertEquals(1, video.size());
        // The duration is read back as a string.
        assertEquals("30", video.get(0).getDuration());
        assertEquals(1, logs.getCallLogsByType(5, -1).size());
        assertEquals(5, logs.getAllCallLogsByType(5, -1).get(0).getType());
        assertTrue(logs.getAllCallLogsList(4, -1).isEmpty());

        List<CallLogUIDetail> details = logs.getCallLogDetailByNumber("1001");
        assertEquals(2, details.size());
        // The row is deleted by the id read from it.
        logs.deleteCalllog(video.get(0).getId());
        assertEquals(1, logs.getAllCallLogsList(0, -1).size());
        // The form with SIP and PAI URIs writes to the platform log too.
        logs.insertCallLogRecord("1003", "Cy", "sip:1003@x", 2, 10, now, null, null);
        assertEquals(2, logs.getAllCallLogsList(0, -1).size());
    }

    /** CALL-21: the app's missed-call notice is logged as a missed call and reported. */
    @Test
    public void call21_missedCallNotice() {
        List<Intent> missed = capture(P + "MISS_CALL");
        // The notice carries caller, callee and time. The module both reports it and logs it as a
        // missed voice call.
        app.sendBroadcast(new Intent("com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED")
                .putExtra("caller", "1002").putExtra("callee", "1000").putExtra("timesec", 5000L));
        idle();
        assertEquals("1002", last(missed).getStringExtra("caller"));
        List<CallLog> rows = CallLogs.getInstance().getAllCallLogsList(CallLogs.CALLLOG_TYPE_VOICE_MISSING, -1);
        assertEquals(1, rows.size());
        assertEquals("1002", rows.get(0).getPeer().getNumber());
    }

    /** CALL-21: before Android 13 the notice's receiver requires a signature permission, which the app itself holds. */
    @Test
    public void call21_missedCallNoticeBeforeAndroid13() throws Exception {
        // The API is closed and reset so init can run again inside permissionBefore13.
        _CallApi.closeApi();
        reset();
        String notice = "com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED";
        String permission = app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        // Before Android 13 the receiver is registered with a permission named after the package.
        // It has signature protection, and the app's own broadcast still arrives.
        assertEquals(permission, permissionBefore13(() -> CallApi.init(app), notice));
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(permission, 0).getProtection());
        List<Intent> missed = capture(P + "MISS_CALL");
        app.sendBroadcast(new Intent(notice).putExtra("caller", "1002"));
        idle();
        assertEquals("1002", last(missed).getStringExtra("caller"));
    }

    /** CALL-21: with the SDK's own call log chosen before init, calls are logged and read there. */
    @Test
    public void call21_ownCallLogChosenBeforeInit() throws Exception {
        // Only these two statics are cleared, because the choice has to be made before init and
        // start() has already run it.
        setStatic(CallApi.class, "bHasInit", false);
        setStatic(CallLogs.class, "instance", null);
        assertEquals(0, CallApi.setCustomCfg("UseSysCallLog", "no"));
        CallApi.init(app);
        assertEquals("no", CallApi.getCustomCfg("UseSysCallLog"));

        CallSession s = talking();
        s.terminate();
        net().sciCallCbTermed(7, 0, 0, 0, 0, 0, null, null);

        List<CallLog> rows = CallLogs.getInstance().getAllCallLogsList(0, -1);
        assertEquals(1, rows.size());
        assertEquals("10086", rows.get(0).getPeer().getNumber());
        // The outgoing call is logged in the SDK's own log with the CALLLOG_TYPE_VOICE_OUTGONG
        // type.
        assertEquals(CallLogs.CALLLOG_TYPE_VOICE_OUTGONG, rows.get(0).getType());
        Cursor sys = systemLog();
        // Nothing is written to the phone's log.
        assertEquals(0, sys.getCount());
        sys.close();
    }

    /** CALL-22: the peer's hang-up plays the end tone for 2.5 s; with tones off nothing rings. */
    @Test
    public void call22_endToneAndTonesOff() {
        talking();
        net().sciCallCbTermed(7, 0, 0, 0, 0, 0, null, null);
        // The end tone plays on the voice-call stream. After 2500 ms on the main looper its player
        // has ended.
        ShadowMediaPlayer term = lastPlayer();
        assertEquals(ShadowMediaPlayer.State.STARTED, term.getState());
        assertEquals(AudioManager.STREAM_VOICE_CALL, term.getTheAudioStreamType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(ShadowMediaPlayer.State.END, term.getState());

        // Players are cleared so that any player created by the incoming call would show.
        players.clear();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(0, CallApi.setConfig(48, 0, "no"));
        incoming(9, false);
        assertTrue(players.isEmpty());
    }

    /** CALL-22: a call arriving during a call gets the call-wait tone instead of the ring. */
    @Test
    public void call22_callWaitingTone() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        talking();
        // With a foreground audio call the call-wait tone replaces the ring. Only one player
        // exists, so no ring player was made.
        SciCall.existFgAudioCall = true;
        incoming(9, false);
        ShadowMediaPlayer wait = lastPlayer();
        assertEquals(ShadowMediaPlayer.State.STARTED, wait.getState());
        assertEquals(AudioManager.STREAM_VOICE_CALL, wait.getTheAudioStreamType());
        assertEquals(1, players.size());
    }

    /** CALL-23: during a cellular call no call starts, and the call in progress is held until it ends. */
    @Test
    public void call23_cellularCall() {
        talking();
        // With hold-on-cellular set, an off-hook phone holds the VoIP call, and new calls fail
        // with ERRCODE_EXIST_CS_CALL.
        CallApi.setCSCallHoldVoip(true);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        idle();
        assertArrayEquals(new Object[] {"audioHold", 7L}, asked("audioHold"));
        assertEquals(CallSession.ERRCODE_EXIST_CS_CALL, CallApi.initiateAudioCall("1").getErrCode());

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        // An idle phone unholds the call, and calls can start again.
        assertArrayEquals(new Object[] {"audioUnHold", 7L}, asked("audioUnHold"));
        assertEquals(CallSession.ERRCODE_OK, CallApi.initiateAudioCall("1").getErrCode());

        // Monitoring switched off during a cellular call gives the held call back.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        idle();
        // The log is cleared so that only the unhold caused by switching monitoring off can match.
        // It comes back without an idle.
        SciCall.requests.clear();
        CallApi.setCustomCfg(CallApi.CFG_MONITOR_SYS_CALL_STATUS, "no");
        assertArrayEquals(new Object[] {"audioUnHold", 7L}, asked("audioUnHold"));
    }

    /** CALL-24: the foreground call is the session the engine names. */
    @Test
    public void call24_foregroundCall() {
        CallSession s = talking();
        // The foreground session is the one whose id the engine names. The count comes from the
        // engine's list of call ids.
        SciCall.fgCall = 7;
        assertSame(s, CallApi.getForegroudCallSession());
        SciCall.callIds = new long[] {7};
        assertEquals(1, _CallApi.getCallSessionAmount());
        assertTrue(_CallApi.isInRcsCall());
        // Restored because reset leaves callIds.
        SciCall.callIds = new long[0];
    }

    /** CALL-25: audio is played and recorded outside a call; a voice guide is played. */
    @Test
    public void call25_mediaOutsideCall() {
        SciMedia.requests.clear();
        assertEquals(0, _CallApi.startMediaPlay("/sdcard/a.amr"));
        assertEquals(0, _CallApi.startMediaRecMic("/sdcard/b.amr", "AMR"));
        // Play and record reach the media engine in call order.
        assertArrayEquals(new Object[] {"mediaPlayPttStart", "/sdcard/a.amr"}, SciMedia.requests.get(0));
        assertArrayEquals(new Object[] {"mediaRecMicStart", "/sdcard/b.amr", "AMR"}, SciMedia.requests.get(1));
        assertEquals(0, CallApi.startVoiceGuide("guide.wav"));
        assertArrayEquals(new Object[] {"startVoiceGuide", "guide.wav"}, asked("startVoiceGuide"));
    }

    /** HME-1: the H.264 camera mode turns OpenGL ES rendering off. */
    @Test
    public void hme1_videoMode() {
        assertEquals(0, HmeVideo.setVideoMode(HmeVideo.VIDEO_MODE_H264_CAMERA));
        // The engine receives video mode 4, and OpenGL ES is switched off. reset turns it back on.
        assertEquals(4, SciHmeVideo.videoMode);
        assertFalse(_CallApi.isOpenGles());
    }

    /** HME-2: a TV's remote render handle reaches the engine's layout calls. */
    @Test
    public void hme2_tvRender() {
        SciHmeVideoTV.nextRender = 42;
        // The handle 42 that the engine hands out is returned as the codec and passed on, as a
        // long, to setRemotePos.
        long codec = HmeVideoTV.openRemoteMainRender();
        assertEquals(42, codec);
        assertEquals(HmeVideoTV.TV_OK, HmeVideoTV.setRemotePos(codec, 1, 2, 3, 4, 0));
        Object[] pos = SciHmeVideoTV.requests.get(SciHmeVideoTV.requests.size() - 1);
        assertArrayEquals(new Object[] {"setRemotePos", 42L, 1, 2, 3, 4, 0}, pos);
    }
}
