/*
 * Tests MeetingBaseApi's start and stop, configuration, login forms, logout, transfer of
 * conference settings to the SIP and call stacks, and reading of meeting and participant state.
 * SciMeeting records requests and holds conference info, while server events are played through
 * the control callback that init registers. Each test starts from a fresh init, asserted to return
 * 0. The static helpers ctrl, base and info are shared with MeetingControlJobsTest.
 */
package com.huawei.rcs.meeting;

import static com.huawei.rcs.TestSupport.buffer;
import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.rcs.login.LoginApi;
import com.huawei.sci.SciCall;
import com.huawei.sci.SciMeeting;
import com.huawei.sci.SciMeetingCb;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Meeting control jobs MEET-1 to MEET-5: MeetingBaseApi after its init, the conference server
 * played through the callbacks that the program registered with the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {
    @Before
    public void initModule() {
        assertEquals(0, MeetingBaseApi.init(RuntimeEnvironment.getApplication()));
    }

    /**
     * This is the callback init registered; meet1 shows it is non-null after init.
     */
    static SciMeetingCb.MeetingControlCallBack ctrl() {
        return SciMeetingCb.controlCallback;
    }

    static MeetingEventBaseInfo base(Intent i) {
        // Each meeting event carries its header as this serializable extra, from which tests read
        // the conference id and cookie.
        return (MeetingEventBaseInfo) i.getSerializableExtra(MeetingBaseApi.PARAM_MEETING_EVENT_BASE_INFO);
    }

    static void info(String meetingId, int type, Object value) {
        // The key joins meeting id, info type and index, e.g. "C4/23/0". Index 0 is what
        // getInfoStr is called with in meet5_readStateChecks.
        SciMeeting.info.put(meetingId + "/" + type + "/0", value);
    }

    /** MEET-1: start registers both callbacks and starts the engine; configuration; stop. */
    @Test
    public void meet1_startConfigureStop() {
        assertNotNull(SciMeetingCb.controlCallback);
        assertNotNull(SciMeetingCb.manageCallback);
        assertTrue(SciMeeting.initialised);
        // The server address is stored and read back through the same major and minor types.
        assertEquals(0, MeetingBaseApi.setConfig(MeetingBaseApi.CONFIG_MAJOR_TYPE_SERVER_IP,
                MeetingBaseApi.CONFIG_MINOR_TYPE_DEFAULT, "localhost"));
        assertEquals("localhost", MeetingBaseApi.getConfig(MeetingBaseApi.CONFIG_MAJOR_TYPE_SERVER_IP,
                MeetingBaseApi.CONFIG_MINOR_TYPE_DEFAULT));
        // A null port value is rejected with 1.
        assertEquals(1, MeetingBaseApi.setConfig(MeetingBaseApi.CONFIG_MAJOR_TYPE_SERVER_PORT, 0, null));
        assertEquals(0, MeetingBaseApi.setConfControlServerAddr("localhost"));
        assertEquals("localhost", SciMeeting.last("setConfControlServerAddr")[1]);
        assertEquals(1, MeetingBaseApi.setConfControlServerAddr(null));
        // The slave-server address goes out through MeetingManageApi and reaches the engine as
        // setConfSlaveServerAddr.
        assertEquals(0, MeetingManageApi.setMediaXSlaveServerAddr("localhost"));
        assertEquals("localhost", SciMeeting.last("setConfSlaveServerAddr")[1]);
        // destroy clears the engine's initialised flag; the next test's @Before init starts it
        // again.
        assertEquals(0, MeetingBaseApi.destroy());
        assertFalse(SciMeeting.initialised);
    }

    /** MEET-2: join with a password; the server reports the login stages. */
    @Test
    public void meet2_joinConference() {
        List<Intent> stages = capture(MeetingBaseApi.EVENT_MEETING_LOGIN_STAGE_CHANGED);
        List<Intent> display = capture(MeetingBaseApi.EVENT_MEETING_DISPLAY_STATUS_CHANGED);
        Meeting m = MeetingBaseApi.login(new MeetingLoginParam("C1", "pwd", "1234", "localhost", "alice", true,
                false, "en", 7L));
        assertEquals("C1", m.getMeetingId());
        assertEquals(7L, m.getCookie());
        // The login request puts the conference id at position 1, the user at 5 and the cookie at
        // 9.
        Object[] login = SciMeeting.last("login");
        assertEquals("C1", login[1]);
        assertEquals("alice", login[5]);
        assertEquals(7L, login[9]);

        // Each login-state event, with its stage under tag 107, yields a stage broadcast. The
        // display-status event follows only once, after the second event with the DISPLAY stage.
        ctrl().sciMeetingCbLoginState(buffer(101, "C1", 103, 7L, 105, 0, 106, 0, 107, Meeting.MEETING_LOGIN_STAGE_JOIN));
        ctrl().sciMeetingCbLoginState(buffer(101, "C1", 103, 7L, 105, 0, 106, 0, 107, Meeting.MEETING_LOGIN_STAGE_DISPLAY));
        idle();
        assertEquals(2, stages.size());
        assertEquals(Meeting.MEETING_LOGIN_STAGE_DISPLAY, stages.get(1).getIntExtra(MeetingBaseApi.PARAM_LOGIN_STAGE, -1));
        assertEquals(7L, base(stages.get(1)).getCookie());
        assertEquals(1, display.size());
        assertEquals("C1", base(display.get(0)).getConferenceId());
    }

    /** MEET-2: local checks of the two login forms. */
    @Test
    public void meet2_loginChecks() {
        // A null parameter or an empty conference id gives no Meeting.
        assertNull(MeetingBaseApi.login(null));
        assertNull(MeetingBaseApi.login(new MeetingLoginParam("", "pwd", null, "localhost", "alice", true, false,
                "en", 1L)));
        // loginConference rejects an empty password with 1 but accepts a null third argument.
        assertEquals(1, MeetingBaseApi.loginConference(new MeetingLoginParam("C1", "", null, "localhost", "alice",
                true, false, "en", 1L)));
        assertEquals(0, MeetingBaseApi.loginConference(new MeetingLoginParam("C1", "pwd", null, "localhost",
                "alice", true, false, "en", 1L)));
    }

    /** MEET-2: temporary password, fetched and then used to join. */
    @Test
    public void meet2_temporaryPassword() {
        List<Intent> pwd = capture(MeetingBaseApi.EVENT_MEETING_GET_TEMP_PASSWORD_RSP);
        List<Intent> joined = capture(MeetingBaseApi.EVENT_MEETING_LOGIN_WITH_TMPPWD_RSP);
        List<Intent> light = capture(MeetingBaseApi.EVENT_MEETING_LOGIN_WITHOUT_STATUS_REPORT_RSP);
        assertEquals(0, MeetingBaseApi.getTempPwd("alice", "tok", "C1"));
        // The result code under tag 106 and the password under 108 become the temp-password
        // broadcast's extras.
        ctrl().sciMeetingCbGetTmpPwdRst(buffer(106, 0, 108, "T1"));
        // The temporary password reaches the engine at argument position 3.
        Meeting m = MeetingBaseApi.loginWithTmpPwd("C1", "alice", "T1");
        assertEquals("C1", m.getMeetingId());
        assertEquals("T1", SciMeeting.last("loginWithTmpPwd")[3]);
        // Each of the three server events is expected to produce exactly one broadcast of the
        // captured actions.
        ctrl().sciMeetingCbConf4UcAttended(buffer(101, "C1", 106, 0));
        assertEquals("C1", MeetingBaseApi.loginWithoutStatusReport("C1", "100", "alice").getMeetingId());
        ctrl().sciMeetingCbCtrlOptFinish(buffer(104, 50, 101, "C1", 106, 0));
        idle();
        assertEquals("T1", pwd.get(0).getStringExtra(MeetingBaseApi.PARAM_MEETING_TEMP_PASSWORD));
        assertEquals(0, pwd.get(0).getIntExtra(MeetingBaseApi.PARAM_MEETING_RESULT_CODE, -1));
        assertEquals(1, joined.size());
        assertEquals(1, light.size());
    }

    /** MEET-3: leave the conference; without an id nothing is sent. */
    @Test
    public void meet3_logout() {
        assertEquals(0, new Meeting("C3", 7L).logout());
        assertEquals("C3", SciMeeting.last("logout")[1]);
        int sent = SciMeeting.requests.size();
        // With no id, logout returns 1 and sends nothing.
        assertEquals(1, new Meeting(null, 7L).logout());
        assertEquals(sent, SciMeeting.requests.size());
    }

    /** MEET-4: the conference's network settings go to the SIP stack. */
    @Test
    public void meet4_sysCfg() {
        // Types 23 and 24 become LoginApi configs 3 and 5; in SBC-free mode config 4 reads "80"
        // and the engine's svnMode reads 3.
        info("C4", 23, "proxy.example");
        info("C4", 24, "example.org");
        info("C4", 19, MeetingBaseApi.MEETING_SVN_MODE_SBC_FREE);
        assertEquals(0, MeetingBaseApi.setSysCfg("C4"));
        assertEquals("proxy.example", LoginApi.getConfig(3, Integer.MAX_VALUE));
        assertEquals("example.org", LoginApi.getConfig(5, Integer.MAX_VALUE));
        assertEquals("80", LoginApi.getConfig(4, Integer.MAX_VALUE));
        assertEquals(3, SciMeeting.svnMode);

        // In forced mode, the address under type 16 is split at ':' into host (config 12) and port
        // (config 13). The user under type 17 goes to config 9, and config 4 becomes "5060".
        info("C4", 19, MeetingBaseApi.MEETING_SVN_MODE_SVN_FORCE);
        info("C4", 16, "svn.example:8443");
        info("C4", 17, "svnuser");
        info("C4", 18, "svnpwd");
        assertEquals(0, MeetingBaseApi.setSysCfg("C4"));
        assertEquals("5060", LoginApi.getConfig(4, Integer.MAX_VALUE));
        assertEquals("svn.example", LoginApi.getConfig(12, 0));
        assertEquals("8443", LoginApi.getConfig(13, 0));
        assertEquals("svnuser", LoginApi.getConfig(9, Integer.MAX_VALUE));
        // An address ending in ':' with no port makes setSysCfg fail with 1.
        info("C4", 16, "svn.example:");
        assertEquals(1, MeetingBaseApi.setSysCfg("C4"));
    }

    /** MEET-4: the conference's media settings go to the call stack. */
    @Test
    public void meet4_callCfg() {
        // Full adapt sets h264Profile 100 and forced encryption turns SRTP on. Rates are
        // multiplied by 1000, so 768 becomes 768000 for both directions with the first-call flag
        // false.
        info("C4", 3, MeetingBaseApi.MEETING_ADAPT_MODE_FULLADAPT);
        info("C4", 37, MeetingBaseApi.MEETING_ENCRYPT_MODE_FORCE);
        info("C4", 28, 768L);
        info("C4", 29, 1920L);
        info("C4", 30, 25L);
        info("C4", 31, 30L);
        // The two resolution strings become size codes: 14 for the send size and 10 for the
        // receive size.
        info("C4", 26, "720P");
        info("C4", 27, "4CIF");
        assertEquals(0, MeetingBaseApi.setCallCfg("C4", 0, false));
        assertEquals(100, SciCall.cfg.get("h264Profile"));
        assertEquals(true, SciCall.cfg.get("srtpAudio"));
        assertEquals(true, SciCall.cfg.get("srtpVideo"));
        assertEquals(768000L, SciCall.cfg.get("videoMaxRecvBitRate"));
        assertEquals(768000L, SciCall.cfg.get("videoMaxSendBitRate"));
        assertEquals(14L, SciCall.cfg.get("videoMaxSendSize"));
        assertEquals(10L, SciCall.cfg.get("videoMaxRecvSize"));
        assertEquals(30L, SciCall.cfg.get("videoMaxRecvFrameRate"));

        info("C4", 3, MeetingBaseApi.MEETING_ADAPT_MODE_NOADAPT);
        info("C4", 37, MeetingBaseApi.MEETING_ENCRYPT_MODE_AUTO);
        // An empty resolution string under type 27 makes setCallCfg return 1. The checks after it
        // show the profile (66 under no adapt) and the encryption setting were still written.
        info("C4", 27, "");
        assertEquals(1, MeetingBaseApi.setCallCfg("C4", 0, false));
        assertEquals(66, SciCall.cfg.get("h264Profile"));
        assertEquals(false, SciCall.cfg.get("srtpAudio"));
    }

    /** MEET-5: the state of the meeting and of its participants, as the engine holds it. */
    @Test
    public void meet5_readState() {
        // The engine's conference buffer gives the cookie (103), title (201), state (205) and
        // image type (220); the boolean tags feed the lock, mute, encrypt and recording flags.
        SciMeeting.confInfo.put("C5", buffer(103, 7L, 201, "Weekly", 202, 5, 205, MeetingBaseApi.MEETING_STATE_CREATED,
                207, true, 208, false, 209, true, 217, true, 220, 3));
        Meeting m = MeetingBaseApi.getCurMeetingInfo("C5");
        assertEquals("Weekly", m.getTitle());
        assertEquals(MeetingBaseApi.MEETING_STATE_CREATED, m.getState());
        assertTrue(m.isLocked());
        assertFalse(m.isMute());
        assertTrue(m.isEncrypt());
        assertFalse(m.isConfidential());
        assertTrue(m.isRecording());
        assertEquals(7L, m.getCookie());
        assertEquals(3, m.getImageType());

        // Tag 223 holds the participant count, and each repeated tag lists one value per
        // participant in order. Call ids stored as numbers under 207 read back as strings, e.g.
        // 502 becomes "502".
        SciMeeting.partsInfo.put("C5", buffer(223, 2, 103, 7L, 102, 11L, 102, 12L, 201, "Ann", 201, "Bob",
                205, Participant.MEETING_PART_SCREENTYPE_MAIN, 205, Participant.MEETING_PART_SCREENTYPE_NO,
                209, Participant.MEETING_PART_STATE_ONLINE, 209, Participant.MEETING_PART_STATE_JOINING,
                207, 501L, 207, 502L, 217, "ann@example.org", 217, "bob@example.org", 210, true, 210, false));
        List<Participant> parts = MeetingBaseApi.getCurPartsInfo("C5");
        assertEquals(2, parts.size());
        Participant bob = parts.get(1);
        assertEquals(12L, bob.getPartId());
        assertEquals("Bob", bob.getName());
        assertEquals(Participant.MEETING_PART_STATE_JOINING, bob.getState());
        assertEquals(Participant.MEETING_PART_SCREENTYPE_NO, bob.getScreenType());
        assertEquals("502", bob.getCallId());
        assertEquals("bob@example.org", bob.getMail());
        assertFalse(bob.isMute());
        assertTrue(parts.get(0).isMute());
        assertEquals(7L, bob.getCookie());
        // A Participant built from the engine's data sends its own cookie 7 and id 12 with a
        // request.
        assertEquals(0, bob.mute());
        assertEquals(7L, SciMeeting.last("mutePart")[2]);
        assertEquals(12L, SciMeeting.last("mutePart")[3]);
    }

    /** MEET-5: without a meeting id nothing is queried; an empty meeting gives no list. */
    @Test
    public void meet5_readStateChecks() {
        // Data stored under an empty id is never returned, so an empty id is refused before any
        // query.
        SciMeeting.confInfo.put("", buffer(201, "none"));
        SciMeeting.partsInfo.put("", buffer(223, 1));
        assertNull(MeetingBaseApi.getCurMeetingInfo(""));
        assertNull(MeetingBaseApi.getCurPartsInfo(""));
        assertNull(MeetingBaseApi.getCurMeetingInfo("C5-unknown"));
        // A participant count of 0 gives null rather than an empty list.
        SciMeeting.partsInfo.put("C5e", buffer(223, 0));
        assertNull(MeetingBaseApi.getCurPartsInfo("C5e"));
        // An integer read with an empty id gives Integer.MAX_VALUE rather than a value.
        assertEquals(Integer.MAX_VALUE, MeetingBaseApi.getInfoInt("", MeetingBaseApi.MEETING_INFO_TITLE, 0));
        info("C5", 38, "Carol");
        assertEquals("Carol", MeetingBaseApi.getInfoStr("C5", MeetingBaseApi.MEETING_INFO_CREATER_NAME, 0));
    }

    /** MEET-5: what the server pushes: state, speakers, participants joining and changing. */
    @Test
    public void meet5_followState() {
        List<Intent> status = capture(MeetingBaseApi.EVENT_MEETING_STATUS_CHANGED);
        List<Intent> speakers = capture(MeetingBaseApi.EVENT_MEETING_SPEAKER_REPORT);
        List<Intent> joins = capture(MeetingBaseApi.EVENT_MEETING_PARTICIPANT_JOIN);
        List<Intent> changes = capture(MeetingBaseApi.EVENT_MEETING_PARTICIPANT_STATUS_CHANGED);
        List<Intent> guest = capture(MeetingBaseApi.EVENT_MEETING_PRIVATECONF_GUESTPSW_CHANGE);
        // The state-change event yields a Meeting extra built from this buffer, locked and not
        // muted.
        ctrl().sciMeetingCbConfStateChange(buffer(101, "C5", 103, 7L, 205, 2, 207, true, 217, false));
        // Count 2 under 201, with media ids (102) and broadcast flags (220) listed in speaker
        // order.
        ctrl().sciMeetingCbSpeakerChange(buffer(101, "C5", 201, 2, 102, 11L, 102, 12L, 220, false, 220, true));
        // State 1 under tag 209 reads as online, while 0 in the change event reads as offline. Tag
        // 206 carries the resolution, 221 the broadcast flag and 211 the video mute; call id 501
        // under 207 reads back as "501".
        ctrl().sciMeetingCbParticipantJoin(buffer(101, "C5", 103, 7L, 102, 11L, 201, "Ann", 205, 2, 206, 3, 209, 1,
                207, 501L, 217, "ann@example.org", 221, true));
        ctrl().sciMeetingCbParticipantChange(buffer(101, "C5", 103, 7L, 102, 11L, 209, 0, 211, true, 206, 3,
                221, true));
        ctrl().sciMeetingCbGuestPwdChanged(buffer(101, "C5", 103, 7L));
        idle();
        Meeting m = (Meeting) status.get(0).getSerializableExtra(MeetingBaseApi.PARAM_MEETING_INFO);
        assertEquals("C5", m.getMeetingId());
        assertTrue(m.isLocked());
        assertFalse(m.isMute());
        MeetingSpeakerReportInfo s = (MeetingSpeakerReportInfo) speakers.get(0)
                .getSerializableExtra(MeetingBaseApi.PARAM_MEETING_SPEAKER_REPORT_INFO);
        assertEquals(2, s.getSpeakerCount());
        assertEquals(12L, s.getSpeakerMediaIds()[1]);
        assertTrue(s.getBroadcast()[1]);
        Participant ann = (Participant) joins.get(0).getSerializableExtra(MeetingBaseApi.PARAM_PARTICIPANT);
        assertEquals(Participant.MEETING_PART_STATE_ONLINE, ann.getState());
        assertEquals(2, ann.getScreenType());
        assertEquals(3, ann.getResolution());
        assertEquals("501", ann.getCallId());
        assertEquals("ann@example.org", ann.getMail());
        assertTrue(ann.isBroadcast());
        assertEquals(7L, ann.getCookie());
        Participant changed = (Participant) changes.get(0).getSerializableExtra(MeetingBaseApi.PARAM_PARTICIPANT);
        assertEquals(Participant.MEETING_PART_STATE_OFFLINE, changed.getState());
        assertTrue(changed.isVideoMute());
        assertEquals(3, changed.getResolution());
        assertTrue(changed.isBroadcast());
        assertEquals(1, guest.size());
    }
}
