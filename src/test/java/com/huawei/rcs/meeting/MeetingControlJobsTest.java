/*
 * Drives the control requests of Meeting, Participant and MeetingBaseApi into SciMeeting, then
 * plays the server's answer through the registered control callback and checks the broadcast that
 * results. Most tests issue a request and read back either the plain arguments the engine got or
 * the field buffer it was handed. They then answer with ctrlOpt or a dedicated callback and run
 * idle() before reading the captured intents. Every request uses cookie 7, which both asked and
 * ctrlOpt expect. The helpers ctrl, base and info come from MeetingJobsTest.
 */
package com.huawei.rcs.meeting;

import static com.huawei.rcs.TestSupport.buffer;
import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static com.huawei.rcs.meeting.MeetingJobsTest.base;
import static com.huawei.rcs.meeting.MeetingJobsTest.ctrl;
import static com.huawei.rcs.meeting.MeetingJobsTest.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.sci.SciCall;
import com.huawei.sci.SciMeeting;
import com.huawei.sci.SciXBuffer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Meeting control jobs MEET-6 to MEET-17: requests of Meeting, Participant and MeetingBaseApi after
 * the module's init, the conference server's answers played through the registered control callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingControlJobsTest {
    @Before
    public void initModule() {
        // Runs before each test so that ctrl() finds the control callback that init registers;
        // unlike MeetingJobsTest, the result code of init is not checked here.
        MeetingBaseApi.init(RuntimeEnvironment.getApplication());
    }

    /** The engine was asked for the request for meeting m with cookie 7 (and partId, if given). */
    private static void asked(String request, String m, Long partId) {
        // The recorded argument array holds the meeting id at 1, the cookie at 2 and, for
        // participant requests, the participant id at 3; a null partId skips that last check, as
        // whole-meeting requests carry none.
        Object[] r = SciMeeting.last(request);
        assertEquals(m, r[1]);
        assertEquals(7L, r[2]);
        if (partId != null) {
            assertEquals(partId, r[3]);
        }
    }

    /** The buffer of the last request of that name (the argument at position at). */
    private static long buf(String request, int at) {
        // The argument must be a boxed long buffer handle: any other type fails the cast, and a
        // null fails on unboxing.
        return (Long) SciMeeting.last(request)[at];
    }

    private static String str(long buf, int tag, int idx) {
        // A missing string field reads as null, so a check against a real string fails rather than
        // passing on a default.
        return SciXBuffer.XBufGetFiledStrX(buf, tag, idx, null);
    }

    private static long num(long buf, int tag, int idx) {
        // The default of -1 makes an absent numeric field fail every check below, since each
        // expects zero or more.
        return SciXBuffer.XBufGetFiledLongX(buf, tag, idx, -1);
    }

    /** The server completes command cmd for meeting m: one broadcast of action, with the header. */
    private static Intent ctrlOpt(int cmd, String m, String action) {
        // Capturing starts before the callback fires, so the broadcast it triggers is recorded.
        List<Intent> got = capture(action);
        // The header puts the command code under tag 104, the meeting id under 101, cookie 7 under
        // 103 and zero under 105 and 106; the callback must return 0 to accept it.
        assertEquals(0, ctrl().sciMeetingCbCtrlOptFinish(buffer(104, cmd, 101, m, 103, 7L, 105, 0, 106, 0)));
        idle();
        // Exactly one broadcast of the expected action, so each command code maps to that action
        // once.
        assertEquals(action, 1, got.size());
        assertEquals(m, base(got.get(0)).getConferenceId());
        assertEquals(7L, base(got.get(0)).getCookie());
        return got.get(0);
    }

    /** MEET-6: mute, unmute, lock, unlock, prolong, close the meeting, free the share token. */
    @Test
    public void meet6_wholeMeetingControl() {
        // Each request is paired with its completion code: mute 0, unMute 1, close 2,
        // freeShareToken 3, lock 17, unLock 18, proLong 19.
        Meeting m = new Meeting("C6", 7L);
        assertEquals(0, m.mute());
        asked("muteAll", "C6", null);
        ctrlOpt(0, "C6", MeetingBaseApi.EVENT_MEETING_MUTE_MEETING_RSP);
        m.unMute();
        asked("unMuteAll", "C6", null);
        ctrlOpt(1, "C6", MeetingBaseApi.EVENT_MEETING_UNMUTE_MEETING_RSP);
        m.lock();
        asked("lock", "C6", null);
        ctrlOpt(17, "C6", MeetingBaseApi.EVENT_MEETING_LOCK_MEETING_RSP);
        m.unLock();
        asked("unLock", "C6", null);
        ctrlOpt(18, "C6", MeetingBaseApi.EVENT_MEETING_UNLOCK_MEETING_RSP);
        // proLong's minutes land at argument position 3, the same slot asked checks for
        // participant ids, so the helper verifies the 30 there.
        m.proLong(30L);
        asked("proLong", "C6", 30L);
        ctrlOpt(19, "C6", MeetingBaseApi.EVENT_MEETING_PROLONG_MEETING_RSP);
        m.close();
        asked("close", "C6", null);
        ctrlOpt(2, "C6", MeetingBaseApi.EVENT_MEETING_CLOSE_MEETING_RSP);
        m.freeShareToken();
        asked("freeShareToken", "C6", null);
        ctrlOpt(3, "C6", MeetingBaseApi.EVENT_MEETING_FREE_SHARETOKEN_RSP);
        // A Meeting without an id is refused locally with 1.
        assertEquals(1, new Meeting(null, 7L).lock());
        // Command 99 maps to no event, so the callback rejects the buffer with 1.
        assertEquals(1, ctrl().sciMeetingCbCtrlOptFinish(buffer(104, 99, 101, "C6")));
    }

    /** MEET-7: video modes and layouts. */
    @Test
    public void meet7_videoModeAndLayout() {
        Meeting m = new Meeting("C7", 7L);
        m.setVASMode();
        asked("setVASMode", "C7", null);
        ctrlOpt(25, "C7", MeetingBaseApi.EVENT_MEETING_SET_VASMODE_RSP);
        m.setFreeMode();
        asked("setFreeMode", "C7", null);
        ctrlOpt(26, "C7", MeetingBaseApi.EVENT_MEETING_SET_FREEMODE_RSP);
        // A null id is rejected with 1; a real id goes to argument position 3.
        assertEquals(1, m.setFixedMode(null));
        m.setFixedMode("501");
        assertEquals("501", SciMeeting.last("setFixedMode")[3]);
        ctrlOpt(27, "C7", MeetingBaseApi.EVENT_MEETING_SET_FIXEDMODE_RSP);

        // Two sub-pictures: the first lists three ids (501 to 503), the second one id (504).
        MeetingSubInPicInfo[] pics = {
            new MeetingSubInPicInfo(0, "501", new String[] {"501", "502", "503"}, 0),
            new MeetingSubInPicInfo(1, "504", new String[] {"504"}, 1)};
        assertEquals(0, m.setMixedPicture(new MeetingMixedPictureParam(
                MeetingBaseApi.MEETING_VIDEOMODE_IMAGETYPE_TWO, 1, 10, pics)));
        asked("setMixedPicture", "C7", null);
        // The mixed-picture buffer is the argument at position 3, after meeting id and cookie.
        long b = buf("setMixedPicture", 3);
        // Tag 0 holds the image type and tag 16 the sub-picture count (2). Tag 19 at index 0 holds
        // the first picture's id count (3). Tag 20 lists all pictures' ids flattened in order
        // (501, 502, 503, 504), so index 2 is "503" and index 3 is "504". Tag 21 holds each
        // picture's second constructor argument, so index 1 is "504".
        assertEquals(MeetingBaseApi.MEETING_VIDEOMODE_IMAGETYPE_TWO, num(b, 0, 0));
        assertEquals(2, num(b, 16, 0));
        assertEquals(3, num(b, 19, 0));
        assertEquals("503", str(b, 20, 2));
        assertEquals("504", str(b, 21, 1));
        assertEquals("504", str(b, 20, 3));
        ctrlOpt(28, "C7", MeetingBaseApi.EVENT_MEETING_SET_MIXEDPICTURE_RSP);

        // The select info's true flag is written as 1 under tag 0 and its "600" under tag 3. It
        // carries the same pics, so tags 16 and 20 repeat the mixed-picture layout.
        assertEquals(0, m.selectVideo(2L, new MeetingVideoSelectParam(new MeetingVideoSelectInfo[] {
            new MeetingVideoSelectInfo(true, 5, "600", pics)})));
        // The first argument 2 sits at position 3 and the buffer at position 4.
        assertEquals(2L, SciMeeting.last("selectVideo")[3]);
        b = buf("selectVideo", 4);
        assertEquals(1, num(b, 0, 0));
        assertEquals("600", str(b, 3, 0));
        assertEquals(2, num(b, 16, 0));
        assertEquals("504", str(b, 20, 3));
        ctrlOpt(29, "C7", MeetingBaseApi.EVENT_MEETING_SELECT_VEDIO_RSP);
        // A null parameter is rejected with 1.
        assertEquals(1, m.setMixedPicture(null));
    }

    /** MEET-8: per-participant video windows; a window out of range sends nothing. */
    @Test
    public void meet8_participantVideoWindows() {
        Participant p = new Participant("C8", 11L, 7L);
        // A window that is accepted: second value 96, then 32767, resolution pair 360P then 720P,
        // last value 1.
        MeetingVideoWinParams ok = new MeetingVideoWinParams("Ann", 96, 32767,
                Participant.MEETING_RESOLUTION_TYPE_360P, Participant.MEETING_RESOLUTION_TYPE_720P, 1);
        assertEquals(0, p.selectParticipantVideo(Collections.singletonList(ok), true));
        // In the buffer, tag 2304 holds the meeting id and 2308 the participant id. Tag 2511 holds
        // the window's last value, and tags 2508 and 2509 hold the two resolution constants
        // written as text.
        long b = buf("selectParticipantVideo", 1);
        assertEquals("C8", str(b, 2304, 0));
        assertEquals(11L, num(b, 2308, 0));
        assertEquals(1L, num(b, 2511, 0));
        assertEquals("360P", str(b, 2508, 0));
        assertEquals("720P", str(b, 2509, 0));
        ctrlOpt(66, "C8", MeetingBaseApi.EVENT_MEETING_SELECT_PARTICIPANT_VIDEO_RSP);

        int sent = SciMeeting.requests.size();
        // One bad window (128 instead of 96) rejects the whole list, the good window included.
        assertEquals(1, p.selectParticipantVideo(Arrays.asList(ok, new MeetingVideoWinParams("Bob", 128, 1, 0, 0, 1)),
                false));
        // The resolution pair reversed, 720P before 360P, is rejected.
        assertEquals(1, p.selectParticipantVideo(Collections.singletonList(new MeetingVideoWinParams("Bob", 100, 1,
                Participant.MEETING_RESOLUTION_TYPE_720P, Participant.MEETING_RESOLUTION_TYPE_360P, 1)), false));
        // A last value of 255 is rejected.
        assertEquals(1, p.selectParticipantVideo(Collections.singletonList(new MeetingVideoWinParams("Bob", 100, 1,
                0, 0, 255)), false));
        // An empty list is rejected too.
        assertEquals(1, p.selectParticipantVideo(Collections.<MeetingVideoWinParams>emptyList(), false));
        // None of the four rejected calls reached the engine.
        assertEquals(sent, SciMeeting.requests.size());
    }

    /** MEET-4 (rule): a multi-stream meeting's first call receives at the downlink rate. */
    @Test
    public void meet4_multiStreamFirstCall() {
        // The values are stored under info types 28 and 29 (768 and 1920), 26 and 27 (resolution
        // strings) and the flags 25 and 52.
        info("C8", 28, 768L);
        info("C8", 29, 1920L);
        info("C8", 26, "720p");
        info("C8", 27, "1080p");
        info("C8", 25, false);
        info("C8", 52, true);
        // With the first-call flag true, the receive rate comes from type 29: 1920 times 1000
        // gives 1920000. With it false, type 28 gives 768000.
        assertEquals(0, MeetingBaseApi.setCallCfg("C8", 0, true));
        assertEquals(1920000L, SciCall.cfg.get("videoMaxRecvBitRate"));
        assertEquals(0, MeetingBaseApi.setCallCfg("C8", 0, false));
        assertEquals(768000L, SciCall.cfg.get("videoMaxRecvBitRate"));
    }

    /** MEET-9: change the media type; the server reports the change starting and finished. */
    @Test
    public void meet9_changeMediaType() {
        List<Intent> start = capture(MeetingBaseApi.EVENT_MEETING_MEDIA_TYPE_STATUS_START_CHANGING);
        List<Intent> done = capture(MeetingBaseApi.EVENT_MEETING_MEDIA_TYPE_STATUS_CHANGE_FINISHED);
        assertEquals(0, new Meeting("C9", 7L).changeMediaType(MeetingBaseApi.MEETING_MEDIA_HDVIDEO));
        // The request buffer carries the meeting id under tag 2304, the media type under 2431 (2
        // for MEETING_MEDIA_HDVIDEO here) and the cookie under 2310.
        long b = buf("changeMediaType", 1);
        assertEquals("C9", str(b, 2304, 0));
        assertEquals(2L, num(b, 2431, 0));
        assertEquals(7L, num(b, 2310, 0));
        ctrlOpt(65, "C9", MeetingBaseApi.EVENT_MEETING_CHANGE_MEDIA_TYPE_RSP);
        // The status under tag 201 becomes the media-type-status extra: 1 while starting, 2 once
        // finished.
        ctrl().sciMeetingCbMediaTypeStatusChanging(buffer(101, "C9", 201, 1));
        ctrl().sciMeetingCbMediaTypeStatusChanged(buffer(101, "C9", 201, 2));
        idle();
        assertEquals("C9", start.get(0).getStringExtra(MeetingBaseApi.PARAM_MEETING_ID));
        assertEquals(1, start.get(0).getIntExtra(MeetingBaseApi.PARAM_MEETING_MEDIA_TYPE_STATUS, -1));
        assertEquals(2, done.get(0).getIntExtra(MeetingBaseApi.PARAM_MEETING_MEDIA_TYPE_STATUS, -1));
    }

    /** MEET-10: start the data conference. */
    @Test
    public void meet10_startDataConference() {
        List<Intent> got = capture(MeetingBaseApi.EVENT_MEETING_START_DATA_CONFERENCE_RSP);
        assertEquals(0, new Meeting("C10", 7L).startDataConference());
        assertEquals("C10", str(buf("startDataConference", 1), 2304, 0));
        // The data conference has its own completion callback rather than the command-coded one;
        // cookie 7 from tag 103 reaches the event header.
        ctrl().sciMeetingCbStartDataConferenceFinish(buffer(101, "C10", 103, 7L, 105, 0, 106, 0));
        idle();
        assertEquals(7L, base(got.get(0)).getCookie());
    }

    /** MEET-11: record the meeting: start and stop, the server answers with the record id. */
    @Test
    public void meet11_recording() {
        List<Intent> got = capture(MeetingBaseApi.EVENT_MEETING_RECORDING_OPT_RSP);
        Meeting m = new Meeting("C11", 7L);
        m.startRecording();
        asked("startRecording", "C11", null);
        m.stopRecording();
        asked("stopRecording", "C11", null);
        // Tag 104 carries 44 for the start and 45 for the stop. These become recording options 0
        // and 1 in the order of the broadcasts, with the record id taken from tag 210.
        ctrl().sciMeetingCbConfRecordingFinish(buffer(101, "C11", 103, 7L, 104, 44, 210, "R1"));
        ctrl().sciMeetingCbConfRecordingFinish(buffer(101, "C11", 103, 7L, 104, 45, 210, "R1"));
        idle();
        assertEquals(0, got.get(0).getIntExtra(MeetingBaseApi.PARAM_MEETING_RECORDING_OPT, -1));
        assertEquals(1, got.get(1).getIntExtra(MeetingBaseApi.PARAM_MEETING_RECORDING_OPT, -1));
        assertEquals("R1", got.get(1).getStringExtra(MeetingBaseApi.PARAM_MEETING_RECORD_ID));
    }

    /** MEET-12: invite participants; every invitee fills each field, a missing one with a blank. */
    @Test
    public void meet12_inviteParticipants() {
        // Bob has a null fourth-argument field and an empty one, used to check the blanks written
        // in their place.
        MeetingPartInviteInfo[] invitees = {
            new MeetingPartInviteInfo("Ann", "100", "ann@example.org", "200", "ann", "lead", 1, true),
            new MeetingPartInviteInfo("Bob", "101", null, "", "bob", "dev", 0, false)};
        assertEquals(0, MeetingBaseApi.inviteParticipants(new MeetingPartInviteParam("C12", 7L, invitees)));
        long b = buf("inviteParts", 1);
        // Tag 2324 holds the invitee count, and each repeated tag lists one value per invitee.
        // Bob's null under 2327 and his empty string under 2328 are both written as a single
        // space.
        assertEquals(2, num(b, 2324, 0));
        assertEquals(7L, num(b, 2310, 0));
        assertEquals("ann@example.org", str(b, 2327, 0));
        assertEquals(" ", str(b, 2327, 1));
        assertEquals(" ", str(b, 2328, 1));
        assertEquals("bob", str(b, 2331, 1));
        ctrlOpt(6, "C12", MeetingBaseApi.EVENT_MEETING_INVITE_PARTICIPANT_RSP);
        // An empty meeting id and a null invitee array are each rejected with 1.
        assertEquals(1, MeetingBaseApi.inviteParticipants(new MeetingPartInviteParam("", 7L, invitees)));
        assertEquals(1, MeetingBaseApi.inviteParticipants(new MeetingPartInviteParam("C12", 7L, null)));
        // addPart returns a positive value rather than 0 on success and passes the account at
        // argument position 2.
        assertTrue(MeetingBaseApi.addPart("C12", "carol", "Carol") > 0);
        assertEquals("carol", SciMeeting.last("addPart")[2]);
    }

    /** MEET-13: mute, unmute, hang up one participant, delete an offline one. */
    @Test
    public void meet13_participantControl() {
        // Completion codes here: mute 4, unMute 5, hangup 7, deleteOfflineParticipant 20.
        Participant p = new Participant("C13", 11L, 7L);
        assertEquals(0, p.mute());
        asked("mutePart", "C13", 11L);
        ctrlOpt(4, "C13", MeetingBaseApi.EVENT_MEETING_MUTE_PARTICIPANT_RSP);
        p.unMute();
        asked("unMutePart", "C13", 11L);
        ctrlOpt(5, "C13", MeetingBaseApi.EVENT_MEETING_UNMUTE_PARTICIPANT_RSP);
        p.hangup();
        asked("hungupPart", "C13", 11L);
        ctrlOpt(7, "C13", MeetingBaseApi.EVENT_MEETING_HANGUP_PARTICIPANT_RSP);
        p.deleteOfflineParticipant();
        asked("deleteOfflineParticipant", "C13", 11L);
        ctrlOpt(20, "C13", MeetingBaseApi.EVENT_MEETING_DELETE_OFFLINEPART_RSP);
        // A participant with no meeting id is refused locally with 1.
        assertEquals(1, new Participant(null, 11L, 7L).hangup());
    }

    /** The buffer of a participant request: meeting, participant, cookie, then the flag. */
    private static long partBuf(String request, boolean flag) {
        // Every flag-carrying participant request shares one layout: meeting id 2304, participant
        // id 2308, cookie 2310 and the flag under 2490.
        long b = buf(request, 1);
        assertEquals("C14", str(b, 2304, 0));
        assertEquals(11L, num(b, 2308, 0));
        assertEquals(7L, num(b, 2310, 0));
        // The default is the opposite of the expected flag, so an absent field fails the check
        // whichever flag was sent.
        assertEquals(flag, SciXBuffer.XBufGetFiledBoolX(b, 2490, 0, !flag));
        return b;
    }

    /** MEET-14: chair rights: transfer, apply (with password), cancel, approve, refuse, refuse all. */
    @Test
    public void meet14_chairRights() {
        Participant p = new Participant("C14", 11L, 7L);
        // Transfer passes plain arguments, not a buffer, so asked checks it instead of partBuf.
        p.transferChairRight();
        asked("transferChairRightToParticipant", "C14", 11L);
        ctrlOpt(21, "C14", MeetingBaseApi.EVENT_MEETING_TRANSFER_CHAIRRIGHT_RSP);
        p.applyChairRight(true);
        partBuf("applyChairRight", true);
        ctrlOpt(52, "C14", MeetingBaseApi.EVENT_MEETING_APPLY_CHAIR_RIGHT_RSP);
        p.applyChairRightWithPassword("chairpw", false);
        // The password travels under tag 2314 of the same participant buffer.
        assertEquals("chairpw", str(partBuf("applyChairRightWithPassword", false), 2314, 0));
        ctrlOpt(53, "C14", MeetingBaseApi.EVENT_MEETING_APPLY_CHAIR_RIGHT_WITH_PASSWORD_RSP);
        p.cancelApplyChairRight(true);
        partBuf("cancelApplyChairRight", true);
        ctrlOpt(54, "C14", MeetingBaseApi.EVENT_MEETING_CANCEL_APPLY_CHAIR_RIGHT_RSP);
        p.approveChairRightApplication(true);
        partBuf("approveChairRightApplication", true);
        ctrlOpt(51, "C14", MeetingBaseApi.EVENT_MEETING_APPROVE_CHAIR_RIGHT_APP_RSP);
        p.refuseChairRightApplication(false);
        partBuf("refuseChairRightApplication", false);
        ctrlOpt(55, "C14", MeetingBaseApi.EVENT_MEETING_REFUSE_APPLY_CHAIR_RIGHT_RSP);
        p.refuseAllChairRightApplication(true);
        partBuf("refuseAllChairRightApplication", true);
        ctrlOpt(56, "C14", MeetingBaseApi.EVENT_MEETING_REFUSE_ALL_APPLY_CHAIR_RIGHT_RSP);
    }

    /** MEET-15: floor control: hands up, hands down, everybody's hands down. */
    @Test
    public void meet15_floorControl() {
        // The meeting is "C14" because partBuf checks that id.
        Participant p = new Participant("C14", 11L, 7L);
        p.handsUp(true);
        partBuf("handsUp", true);
        ctrlOpt(57, "C14", MeetingBaseApi.EVENT_MEETING_HANDS_UP_RSP);
        p.handsDown(false);
        partBuf("handsDown", false);
        ctrlOpt(58, "C14", MeetingBaseApi.EVENT_MEETING_HANDS_DOWN_RSP);
        p.allParticipantsHandsDown(true);
        partBuf("allParticipantsHandsDown", true);
        ctrlOpt(59, "C14", MeetingBaseApi.EVENT_MEETING_ALL_HANDS_DOWN_RSP);
    }

    /** MEET-16: manage the agenda; the server answers and pushes the changed agenda. */
    @Test
    public void meet16_agenda() {
        List<Intent> added = capture(MeetingBaseApi.EVENT_MEETING_ADD_AGENDA_RSP);
        List<Intent> changed = capture(MeetingBaseApi.EVENT_MEETING_AGENDA_CHANGED);
        // Two items; in the buffer their fourth constructor arguments go under tag 2485, contents
        // under 2488 and durations under 2487.
        List<MeetingAgendaParam> items = Arrays.asList(new MeetingAgendaParam("10:00", "Plan", 15L, 0, 0),
                new MeetingAgendaParam("10:15", "Review", 30L, 1, 0));
        // Tag 2484 holds the count passed as the last argument, 2 here.
        assertEquals(0, MeetingBaseApi.addAgenda(new MeetingAgendaInfo("C16", 7L, items, 2)));
        long b = buf("addAgenda", 1);
        assertEquals(2, num(b, 2484, 0));
        assertEquals(1, num(b, 2485, 1));
        assertEquals("Review", str(b, 2488, 1));
        assertEquals(30L, num(b, 2487, 1));
        // Adding an agenda has its own completion callback; the broadcast it yields is checked
        // after idle below.
        ctrl().sciMeetingCbConfAddAgenda(buffer(101, "C16", 103, 7L, 105, 0, 106, 0));
        assertEquals(0, MeetingBaseApi.modifyAgenda(new MeetingAgendaInfo("C16", 7L, items, 1)));
        assertEquals("Plan", str(buf("modifyAgenda", 1), 2488, 0));
        ctrlOpt(61, "C16", MeetingBaseApi.EVENT_MEETING_MODIFY_AGENDA_RSP);
        assertEquals(0, MeetingBaseApi.deleteAgenda(new MeetingAgendaInfo("C16", 7L, items, 1)));
        ctrlOpt(62, "C16", MeetingBaseApi.EVENT_MEETING_DELETE_AGENDA_RSP);
        // Only the status matters for this request; its fifth argument, 2, is written under tag
        // 2489.
        assertEquals(0, MeetingBaseApi.setAgendaStatus(new MeetingAgendaInfo("C16", 7L,
                Collections.singletonList(new MeetingAgendaParam(null, null, 0L, 1, 2)), 1)));
        assertEquals(2, num(buf("setAgendaStatus", 1), 2489, 0));
        ctrlOpt(64, "C16", MeetingBaseApi.EVENT_MEETING_SET_AGENDA_STATUS_RSP);
        // An empty meeting id is rejected with 1.
        assertEquals(1, MeetingBaseApi.addAgenda(new MeetingAgendaInfo("", 7L, items, 2)));

        // The push lists the count under 201 and then one value per item for each repeated tag, in
        // item order. Tag 205 gives contents "Plan" and "Review", and tag 206 gives statuses 1 and
        // 0.
        ctrl().sciMeetingCbConfAgendaChanged(buffer(101, "C16", 103, 7L, 201, 2, 202, 0, 202, 1, 203, "10:00",
                203, "10:15", 204, 15L, 204, 30L, 205, "Plan", 205, "Review", 206, 1, 206, 0));
        idle();
        assertEquals(7L, base(added.get(0)).getCookie());
        MeetingAgendaInfo agenda = (MeetingAgendaInfo) changed.get(0)
                .getSerializableExtra(MeetingBaseApi.PARAM_AGENDA_INFO);
        assertEquals("C16", agenda.getConferenceId());
        assertEquals(2, agenda.getAgendaList().size());
        assertEquals("Review", agenda.getAgendaList().get(1).getContent());
        assertEquals(1, agenda.getAgendaList().get(0).getStatus());
    }

    /** MEET-17: search the enterprise address book; a failed search carries empty slots. */
    @Test
    public void meet17_enterpriseAddressBook() {
        List<Intent> got = capture(MeetingBaseApi.EVENT_MEETING_ENTERPRISE_ADDRESSBOOK);
        // The search text "an" goes under tag 2344 and the page size 20 under 2349.
        assertEquals(0, MeetingBaseApi.queryEnterpriseAddressbook(new MeetingContactQueryParam("C17", "an", "name",
                "name", 0, 0, 20, 0, 7L)));
        long b = buf("qryEnAddrBook", 1);
        assertEquals("an", str(b, 2344, 0));
        assertEquals(20, num(b, 2349, 0));
        // A successful result: 0 under 105, total 120 under 202 and count 2 under 201. Names,
        // numbers, accounts and statuses follow as pairs under 203, 204, 208 and 209.
        ctrl().sciMeetingCbQryEnAddrFinish(buffer(101, "C17", 103, 7L, 105, 0, 202, 120, 201, 2, 203, "Ann", 203, "Dan",
                204, "100", 204, "103", 208, "ann", 208, "dan", 209, 1, 209, 0));
        // A failure with 1 under 105 and count 1 still yields an array of one slot, which stays
        // null.
        ctrl().sciMeetingCbQryEnAddrFinish(buffer(101, "C17", 103, 7L, 105, 1, 201, 1));
        idle();
        MeetingContact[] found = (MeetingContact[]) got.get(0).getSerializableExtra(MeetingBaseApi.PARAM_CONTACT_ARRAY);
        assertEquals(2, found.length);
        assertEquals("Dan", found[1].getName());
        assertEquals("dan", found[1].getAccount());
        assertEquals(1, found[0].getStatus());
        // The total under tag 202 (120) travels apart from the array, which holds only this page's
        // two contacts.
        assertEquals(120, got.get(0).getIntExtra(MeetingBaseApi.PARAM_MEETING_CONTACT_TOTLE_COUNT, -1));
        assertNull(((MeetingContact[]) got.get(1).getSerializableExtra(MeetingBaseApi.PARAM_CONTACT_ARRAY))[0]);
    }

    /** MEET-2: a join with a temporary password alone names no meeting: its Meeting sends nothing. */
    @Test
    public void meet2_loginConfWithTempPwd() {
        // The user name is at argument position 1; the returned Meeting has no id.
        Meeting m = MeetingBaseApi.loginConfWithTempPwd("alice", "T1", "localhost", true);
        assertEquals("alice", SciMeeting.last("loginConfWithTempPwd")[1]);
        assertNull(m.getMeetingId());
        int sent = SciMeeting.requests.size();
        // Without an id, mute is refused with 1 and reaches no engine call.
        assertEquals(1, m.mute());
        assertEquals(sent, SciMeeting.requests.size());
    }
}
