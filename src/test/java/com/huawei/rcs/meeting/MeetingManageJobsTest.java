/*
 * Drives the meeting-management API under Robolectric. Each test calls a MeetingManageApi request
 * and reads back what was handed to SciMeeting, through SciMeeting.last or through the fields of
 * the request buffer. It then plays the server's answer into the management callback as a
 * TestSupport.buffer of tag/value pairs, and checks the broadcast that follows. Broadcasts are
 * collected with capture before the answer is played and checked only after idle(), so the order
 * capture, callback, idle matters. The before-method runs MeetingBaseApi.init before every test,
 * and manage() reads the callback field only after that.
 */
package com.huawei.rcs.meeting;

import static com.huawei.rcs.TestSupport.buffer;
import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.sci.SciMeeting;
import com.huawei.sci.SciMeetingCb;
import com.huawei.sci.SciXBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Meeting management jobs MEET-18 to MEET-26: MeetingManageApi after MeetingBaseApi.init, the
 * management web server's answers played through the registered management callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingManageJobsTest {
    /**
     * Extra key for the result code on the broadcasts checked here; it is read with a default of
     * -1, so a missing extra fails against any expected code.
     */
    private static final String CODE = MeetingManageApi.PARAM_MEETING_RESULT_CODE;

    @Before
    public void initModule() {
        // Every test plays its answers through SciMeetingCb.manageCallback, so this init has to
        // run before any of them.
        MeetingBaseApi.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the field on each call rather than caching it, so each test gets whatever callback the
     * latest init left there.
     */
    private static SciMeetingCb.MeetingManageCallBack manage() {
        return SciMeetingCb.manageCallback;
    }

    /**
     * Buffer handle of the recorded request: the second element of what SciMeeting.last gives for
     * request, read as a long so str and num can read the fields the API wrote.
     */
    private static long buf(String request) {
        return (Long) SciMeeting.last(request)[1];
    }

    /**
     * The last argument is passed as the default for a missing field.
     */
    private static String str(long buf, int tag, int idx) {
        return SciXBuffer.XBufGetFiledStrX(buf, tag, idx, null);
    }

    private static long num(long buf, int tag) {
        // A field the request did not set reads as the default -1, which meet24 expects for tag
        // 2433 after modifyTemplate.
        return SciXBuffer.XBufGetFiledLongX(buf, tag, 0, -1);
    }

    /** The server completes management command cmd: one broadcast of action, with its result code. */
    private static void manageOpt(int cmd, int subResult, int result, String action, int code) {
        // Capture starts before the answer is played, so its broadcast cannot be missed.
        List<Intent> got = capture(action);
        // Tags 104, 105 and 106 carry cmd, subResult and result. The callback accepts a known
        // command with 0, while meet19 shows that command 99 gets 1.
        assertEquals(0, manage().sciMeetingCbManageOptFinish(buffer(104, cmd, 105, subResult, 106, result)));
        idle();
        // Exactly one broadcast is expected; the action string is the assertion message, so a
        // failure names the answer that went missing.
        assertEquals(action, 1, got.size());
        // The handler picks whichever code is non-zero. In meet19, sub-result 9 with result 0
        // gives 9; in meet22, result 11115 with sub-result 0 gives 11115.
        assertEquals(code, got.get(0).getIntExtra(CODE, -1));
    }

    private static Attendee attendee(String name, String email) {
        // Fixed numbers "100" and "200", and the seventh argument is the name lower-cased, so
        // "Ann" gives "ann"; the other positions are null or 0.
        return new Attendee(name, "100", null, null, "200", email, name.toLowerCase(), null, 0);
    }

    /** MEET-18: log in to the management server and out; the server's answer. */
    @Test
    public void meet18_webLogin() {
        List<Intent> got = capture(MeetingManageApi.EVENT_MEETING_WEBLOGIN_RSP);
        assertEquals(0, MeetingManageApi.login(new MeetingManageLoginParam("alice", "pw", "localhost", "ck")));
        // The recorded request lists the parameter's four values in constructor order, after the
        // request name.
        assertEquals(Arrays.asList("weblogin", "alice", "pw", "localhost", "ck"),
                Arrays.asList(SciMeeting.last("weblogin")));
        // An empty user name is refused with 1.
        assertEquals(1, MeetingManageApi.login(new MeetingManageLoginParam("", "pw", "localhost", "ck")));
        // Tag 208 appears twice, which builds the route list "r1", "r2" that the check of index 1
        // reads.
        manage().sciMeetingCbWebLoginRspFinish(buffer(105, 0, 106, 0, 109, "acc1", 201, "Alice", 204, "tok",
                207, 2, 209, 2, 208, "r1", 208, "r2"));
        // The login answer and the completion of command 30 are both played before idle(), and
        // exactly one broadcast must result. It carries the account, token, role and routes from
        // the answer above.
        assertEquals(0, manage().sciMeetingCbManageOptFinish(buffer(104, 30, 106, 0)));
        idle();
        assertEquals(1, got.size());
        assertEquals(0, got.get(0).getIntExtra(CODE, -1));
        assertEquals("acc1", got.get(0).getStringExtra(MeetingManageApi.PARAM_MEETING_ACCOUND_ID));
        MeetingWebLoginRsp rsp = (MeetingWebLoginRsp) got.get(0)
                .getSerializableExtra(MeetingManageApi.PARAM_MEETING_WEBLOGIN_RSP);
        assertEquals("tok", rsp.getUserToken());
        assertEquals(2, rsp.getUserRole());
        assertEquals("r2", rsp.getRouteList()[1]);
        // Logout takes no argument; the test only needs a weblogout request to have been recorded.
        assertEquals(0, MeetingManageApi.logout());
        assertTrue(SciMeeting.last("weblogout") != null);
    }

    /** MEET-18 (rule): a failure reported only in the sub-result is a failure. */
    @Test
    public void meet18_subResultFailure() {
        List<Intent> got = capture(MeetingManageApi.EVENT_MEETING_WEBLOGIN_RSP);
        // Result 0 with sub-result 11021 still fails: the broadcast carries 11021 and no login
        // response, even though the answer holds a name.
        manage().sciMeetingCbWebLoginRspFinish(buffer(105, 11021, 106, 0, 201, "Alice"));
        // When both codes are non-zero, the result 10004 is reported rather than the sub-result
        // 11021.
        manage().sciMeetingCbWebLoginRspFinish(buffer(105, 11021, 106, 10004));
        idle();
        assertEquals(11021, got.get(0).getIntExtra(CODE, -1));
        assertFalse(got.get(0).hasExtra(MeetingManageApi.PARAM_MEETING_WEBLOGIN_RSP));
        assertEquals(10004, got.get(1).getIntExtra(CODE, -1));
    }

    /** MEET-19: change the web password; the confirmation must match. */
    @Test
    public void meet19_modifyPassword() {
        // The confirmation is compared case-sensitively, so "New" against "new" is refused with 1.
        assertEquals(1, MeetingManageApi.modifyUserPassword("acc1", "old", "new", "New"));
        assertEquals(0, MeetingManageApi.modifyUserPassword("acc1", "old", "new", "new"));
        long b = buf("modifyUserPassword");
        // Tag 2495 holds "WEB" even though no argument supplies it.
        assertEquals("WEB", str(b, 2495, 0));
        assertEquals("old", str(b, 2496, 0));
        assertEquals("new", str(b, 2498, 0));
        manageOpt(67, 0, 0, MeetingManageApi.EVENT_MEETING_MODIFY_USER_PASSWORD_RSP, 0);
        manageOpt(67, 9, 0, MeetingManageApi.EVENT_MEETING_MODIFY_USER_PASSWORD_RSP, 9);
        // An unknown command, 99, is refused with 1.
        assertEquals(1, manage().sciMeetingCbManageOptFinish(buffer(104, 99, 106, 0)));
    }

    /** MEET-20: ask for a terminal update. */
    @Test
    public void meet20_terminalVersion() {
        List<Intent> got = capture(MeetingManageApi.EVENT_MEETING_TERM_VERSION_MANAGEMENT_RSP);
        // An empty version is refused with 1.
        assertEquals(1, MeetingManageApi.termVerMgmt("dev1", ""));
        assertEquals(0, MeetingManageApi.termVerMgmt("dev1", "1.0"));
        assertEquals("1.0", SciMeeting.last("termVerMgmt")[2]);
        // The answer's tags 212, 213 and 214 carry the version, download URL and description that
        // the broadcast extras expose.
        manage().sciMeetingCbTermVerMgmtFinish(buffer(106, 0, 212, "2.0", 213, "https://update.example/c", 214, "fixes"));
        idle();
        assertEquals("2.0", got.get(0).getStringExtra(MeetingManageApi.PARAM_MEETING_UPDATE_VERSION));
        assertEquals("https://update.example/c", got.get(0).getStringExtra(MeetingManageApi.PARAM_MEETING_DOWNLOAD_URL));
        assertEquals("fixes", got.get(0).getStringExtra(MeetingManageApi.PARAM_MEETING_UPDATE_DESC));
    }

    /** MEET-21: fetch the log-upload mail settings; a failure carries none. */
    @Test
    public void meet21_logCfg() {
        List<Intent> got = capture(MeetingManageApi.EVENT_MEETING_GET_LOG_CFG_RSP);
        assertEquals(0, MeetingManageApi.getLogCfg());
        assertTrue(SciMeeting.last("getLogCfg") != null);
        manage().sciMeetingCbGetLogCfgFinish(buffer(106, 0, 212, "logs@example.org", 213, "smtp.example.org",
                214, "dev@example.org", 215, "pw"));
        // Result 1 carries an address tag, but its broadcast must not carry the address.
        manage().sciMeetingCbGetLogCfgFinish(buffer(106, 1, 212, "logs@example.org"));
        idle();
        assertEquals("logs@example.org", got.get(0).getStringExtra(MeetingManageApi.PARAM_MEETING_RECV_EMAIL_ADDR));
        assertEquals("smtp.example.org", got.get(0).getStringExtra(MeetingManageApi.PARAM_MEETING_SEND_EMAIL_SERVER));
        assertFalse(got.get(1).hasExtra(MeetingManageApi.PARAM_MEETING_RECV_EMAIL_ADDR));
    }

    /** MEET-22: schedule a meeting, then modify and cancel it. */
    @Test
    public void meet22_scheduleModifyRemove() {
        List<Intent> got = capture(MeetingManageApi.EVENT_MEETING_SCHEDULE_MEETING_RSP);
        List<Attendee> people = new ArrayList<Attendee>(Arrays.asList(attendee("Ann", null)));
        // Video media with forced encryption and one attendee with no e-mail. The same object is
        // sent again further down, after a null attendee has been added.
        MeetingInfo video = new MeetingInfo(60L, 8, 10, MeetingBaseApi.MEETING_MEDIA_VIDEO, 0,
                MeetingBaseApi.MEETING_ENCRYPT_MODE_FORCE, true, false, false, "2030-01-01 10:00", null, "Plan", 0,
                "en", null, null, null, "Alice", null, null, people);
        assertEquals(0, MeetingManageApi.scheduleMeeting(video));
        long b = buf("scheduleConference");
        assertEquals("Plan", str(b, 2430, 0));
        // Tag 2434 holds "MOBILE" even though no argument supplies it.
        assertEquals("MOBILE", str(b, 2434, 0));
        // VIDEO is written to tag 2433 as 0, while HDVIDEO in the second request gives 2.
        assertEquals(0, num(b, 2433));
        assertEquals(1, num(b, 2444));
        // An attendee with no e-mail goes out as a single space in tag 2450.
        assertEquals(" ", str(b, 2450, 0));
        // A null attendee list is accepted with 0.
        assertEquals(0, MeetingManageApi.scheduleMeeting(new MeetingInfo(60L, 8, 10, MeetingBaseApi.MEETING_MEDIA_HDVIDEO,
                0, MeetingBaseApi.MEETING_ENCRYPT_MODE_FORCE, true, false, false, "2030-01-01 10:00", null, "Plan", 0,
                "en", null, null, null, "Alice", null, null, null)));
        assertEquals(2, num(buf("scheduleConference"), 2433));
        // A null entry inside the list makes the request fail with 1. The unchanged request count
        // shows nothing was sent.
        people.add(null);
        int sent = SciMeeting.requests.size();
        assertEquals(1, MeetingManageApi.scheduleMeeting(video));
        assertEquals(sent, SciMeeting.requests.size());

        // The answer's tags are read as follows: 110 is the server version, 211 the meeting id,
        // 101 the subject and 228 the bridge number. Tag 202 is the first attendee's name.
        manage().sciMeetingCbScheduleConferenceFinish(buffer(106, 0, 110, "V1", 211, "C22", 101, "Plan", 213, 60L,
                216, "2030-01-01 10:00", 228, "800100", 201, 1, 202, "Ann", 204, "100"));
        idle();
        assertEquals("V1", got.get(0).getStringExtra(MeetingManageApi.PARAM_MEETING_SERVER_VERSION));
        MeetingInfo booked = (MeetingInfo) got.get(0).getSerializableExtra(MeetingManageApi.PARAM_MEETING_INFO);
        assertEquals("C22", booked.getMeetingId());
        assertEquals("Plan", booked.getSubject());
        assertEquals("800100", booked.getBridgeNo());
        assertEquals("Ann", booked.getAttendeeList().get(0).getName());

        // The meeting decoded from the answer is sent back as it is, and its id lands in tag 2304.
        assertEquals(0, MeetingManageApi.modifyMeeting(booked));
        assertEquals("C22", str(buf("modifyConference"), 2304, 0));
        manageOpt(32, 0, 0, MeetingManageApi.EVENT_MEETING_MODIFY_MEETING_RSP, 0);
        // An empty meeting id is refused with 1.
        assertEquals(1, MeetingManageApi.removeMeeting(""));
        assertEquals(0, MeetingManageApi.removeMeeting("C22"));
        assertEquals("C22", SciMeeting.last("removeConference")[1]);
        manageOpt(33, 0, 11115, MeetingManageApi.EVENT_MEETING_REMOVE_MEETING_RSP, 11115);
    }

    /** MEET-23: list the scheduled meetings and show one. */
    @Test
    public void meet23_listAndDisplayMeetings() {
        List<Intent> list = capture(MeetingManageApi.EVENT_MEETING_LIST_MEETING_RSP);
        List<Intent> shown = capture(MeetingManageApi.EVENT_MEETING_DISPLAY_MEETING_RSP);
        // A subject condition whose value is null.
        List<ListMeetingCondition> conditions = Collections.singletonList(new ListMeetingCondition(
                ListMeetingCondition.MEETING_LIST_CONDITION_KEY_TYPE_SUBJECT, null,
                ListMeetingCondition.MEETING_MATCH_TYPE_LIKE));
        // An empty condition list is refused with 1.
        assertEquals(1, MeetingManageApi.listMeeting(new ListMeetingFilter(0x7, true,
                Collections.<ListMeetingCondition>emptyList(), 0, 10, false)));
        assertEquals(0, MeetingManageApi.listMeeting(new ListMeetingFilter(0x7, true, conditions, 0, 10, false)));
        long b = buf("queryConferenceList");
        // For one condition, tags 2350 and 2464 both read 1, the null value goes out as a single
        // space in 2465, and 2466 reads 4.
        assertEquals(1, num(b, 2350));
        assertEquals(1, num(b, 2464));
        assertEquals(" ", str(b, 2465, 0));
        assertEquals(4, num(b, 2466));

        // A single page whose row fields are checked below. For example, 211 "C23" is the id, 227
        // the scheduler, 218 the state 2, 213 the length 60 and 232 the multistream flag.
        manage().sciMeetingCbQueryConferenceListFinish(buffer(106, 0, 0, 8, 1, 1, 4, true, 226, 1, 101, "Plan",
                211, "C23", 216, "2030-01-01 10:00", 227, "Alice", 228, "800100", 218, 2, 213, 60L, 214, 10,
                217, 1, 232, 1));
        idle();
        ListMeetingResult page = (ListMeetingResult) list.get(0)
                .getSerializableExtra(MeetingManageApi.PARAM_MEETING_LIST_MEETING_RESULT);
        assertTrue(page.isFirst());
        ListMeetingResultInfo row = page.getMeetingList().get(0);
        assertEquals("C23", row.getMeetingId());
        assertEquals("Plan", row.getSubject());
        assertEquals("2030-01-01 10:00", row.getStartTime());
        assertEquals("Alice", row.getSchedulerName());
        assertEquals("800100", row.getAccessNumber());
        assertEquals(2, row.getState());
        assertEquals(8, row.getTimeZone());
        assertEquals(60L, row.getLength());
        assertEquals(1, row.getMultistreamFlag());

        assertEquals(0, MeetingManageApi.displayMeeting("C23", 1));
        // displayMeeting's second argument is the third element of the recorded request.
        assertEquals(1, SciMeeting.last("queryConferenceDetail")[2]);
        manage().sciMeetingCbQueryConferenceDetailFinish(buffer(106, 0, 211, "C23", 101, "Plan"));
        idle();
        assertEquals("C23", ((MeetingInfo) shown.get(0).getSerializableExtra(MeetingManageApi.PARAM_MEETING_INFO))
                .getMeetingId());
    }

    /** MEET-24: create, modify and remove a template. */
    @Test
    public void meet24_templates() {
        // Template id 5 with TELEVIDEO media; encryption is set to forced after construction.
        MeetingTemplate t = new MeetingTemplate(8, 10, 0, 5, 60L, true, MeetingBaseApi.MEETING_MEDIA_TELEVIDEO,
                "Weekly", "Plan", null, null, "en", Collections.singletonList(attendee("Ann", "ann@example.org")));
        t.setEncryptMode(MeetingBaseApi.MEETING_ENCRYPT_MODE_FORCE);
        assertEquals(0, MeetingManageApi.createTemplate(t));
        long b = buf("createTemplate");
        assertEquals("Weekly", str(b, 2455, 0));
        // createTemplate writes the media as 2 in tag 2433 and the attendee's e-mail in tag 2450.
        assertEquals(2, num(b, 2433));
        assertEquals("ann@example.org", str(b, 2450, 0));
        manageOpt(36, 0, 0, MeetingManageApi.EVENT_MEETING_CREATE_TEMPLATE_RSP, 0);
        assertEquals(0, MeetingManageApi.modifyTemplate(t));
        b = buf("modifyTemplate");
        // modifyTemplate sends the template id 5 in tag 2454, and tag 2433 reads back as num's
        // default -1.
        assertEquals(5, num(b, 2454));
        assertEquals(-1, num(b, 2433));
        manageOpt(37, 0, 0, MeetingManageApi.EVENT_MEETING_MODIFY_TEMPLATE_RSP, 0);
        assertEquals(0, MeetingManageApi.removeTemplate(5));
        assertEquals(5, SciMeeting.last("removeTemplate")[1]);
        manageOpt(38, 0, 0, MeetingManageApi.EVENT_MEETING_REMOVE_TEMPLATE_RSP, 0);
    }

    /** MEET-25: list the templates and show one. */
    @Test
    public void meet25_listAndDisplayTemplates() {
        List<Intent> list = capture(MeetingManageApi.EVENT_MEETING_LIST_TEMPLATE_RSP);
        List<Intent> shown = capture(MeetingManageApi.EVENT_MEETING_DISPLAY_TEMPLATE_RSP);
        assertEquals(0, MeetingManageApi.listTemplate());
        // The template id 5 in the list comes from this answer, and the test later passes it back
        // to displayTemplate.
        manage().sciMeetingCbQueryTemplateListFinish(buffer(106, 0, 223, 1, 211, 1, 212, "Weekly", 216, 10, 218, 5,
                215, 60L));
        idle();
        @SuppressWarnings("unchecked")
        List<ListTemplateInfo> templates = (List<ListTemplateInfo>) list.get(0)
                .getSerializableExtra(MeetingManageApi.PARAM_MEETING_LIST_TEMPLATE_RESULT_LIST);
        assertEquals(5, templates.get(0).getTemplateId());
        assertEquals(1, templates.get(0).getMediaType());
        assertEquals("Weekly", templates.get(0).getTemplateName());

        assertEquals(0, MeetingManageApi.displayTemplate(templates.get(0).getTemplateId()));
        assertEquals(5, SciMeeting.last("queryTemplateDetail")[1]);
        // A detail answer with a record mode and one attendee, whose role of 1 is checked below.
        manage().sciMeetingCbQueryTemplateDetailFinish(buffer(106, 0, 211, 1, 212, "Weekly", 221, 5, 218, 1,
                201, 1, 202, "Ann", 203, 1));
        idle();
        MeetingTemplate t = (MeetingTemplate) shown.get(0).getSerializableExtra(MeetingManageApi.PARAM_TEMPLATE_INFO);
        assertEquals(5, t.getTemplateId());
        assertEquals(1, t.getRecordMode());
        assertEquals(1, t.getAttendeeList().get(0).getRole());
    }

    /** MEET-26: list the authorised terminals; an event without a buffer is refused. */
    @Test
    public void meet26_authorisedTerminals() {
        List<Intent> got = capture(MeetingManageApi.EVENT_MEETING_LIST_AUTH_TERMINAL_RSP);
        // A null filter is refused with 1.
        assertEquals(1, MeetingManageApi.listAuthTerminal(null));
        assertEquals(0, MeetingManageApi.listAuthTerminal(new ListAuthTerminalFilter(0xC, false, 2, 20)));
        long b = buf("queryAuthTerminalList");
        // Filter flags 0xC land in tag 2469 and page 2 in tag 2467.
        assertEquals(0xC, num(b, 2469));
        assertEquals(2, num(b, 2467));
        // A zero buffer handle is refused with 1. The single broadcast counted below shows that it
        // produced none.
        assertEquals(1, manage().sciMeetingCbQueryAuthTerminalListFinish(0));
        manage().sciMeetingCbQueryAuthTerminalListFinish(buffer(106, 0, 1, 1, 6, 1, 201, "acc1", 202, "Ann",
                203, "T1", 205, MeetingManageApi.EN_MEETING_TERMINAL_TYPE_HIGH_VIDEO, 208, "online"));
        idle();
        assertEquals(1, got.size());
        ListAuthTerminalResult page = (ListAuthTerminalResult) got.get(0)
                .getSerializableExtra(MeetingManageApi.PARAM_MEETING_LIST_AUTH_TERMINAL_RESULT);
        assertEquals(1, page.getTotalSize());
        assertEquals("T1", page.getTerminalList().get(0).getTerminalId());
        assertEquals(MeetingManageApi.EN_MEETING_TERMINAL_TYPE_HIGH_VIDEO, page.getTerminalList().get(0)
                .getTerminalType());
        // The answer has no model field, so the terminal's model stays null.
        assertNull(page.getTerminalList().get(0).getModel());
    }
}
