/*
 * Forwards meeting, template, account and terminal requests to the native SciMeeting layer and
 * turns its later completion events into local broadcasts. Request methods check their arguments
 * and pack fields into a SciXBuffer handle under integer keys. They return 1 when they reject a
 * call locally, and otherwise return the SciMeeting value. The outcome arrives afterwards through
 * the callback object that init registers: each handler reads the event buffer, builds result
 * objects only when the result code is 0, and sends an Intent with an EVENT_ action and PARAM_
 * extras. Every handler uses the context stored by init, so init has to run before any completion
 * event is delivered.
 */
package com.huawei.rcs.meeting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciMeeting;
import com.huawei.sci.SciMeetingCb;
import com.huawei.sci.SciXBuffer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All members declared directly here are static, so callers use the class without instances;
 * shared state is the stored context and the registered callback object.
 */
public class MeetingManageApi {

    /**
     * Extra key for the MeetingInfo built by the display-meeting and schedule-meeting handlers; it
     * is present only when their result code is 0.
     */
    public static final String PARAM_MEETING_INFO = "PARAM_MEETING_INFO";

    /**
     * Extra key for the MeetingTemplate sent with the display-template response, added only when
     * that response's result code is 0.
     */
    public static final String PARAM_TEMPLATE_INFO = "PARAM_TEMPLATE_INFO";

    /**
     * Extra key for the integer result code that every broadcast in this class carries, failed
     * ones included; receivers should check it before reading any other extra.
     */
    public static final String PARAM_MEETING_RESULT_CODE = "PARAM_MEETING_RESULT_CODE";

    /**
     * Extra key for the version string read from the schedule-meeting event; it is added whatever
     * the result code and may hold null.
     */
    public static final String PARAM_MEETING_SERVER_VERSION = "PARAM_MEETING_SERVER_VERSION";

    /**
     * This key, the download URL key and the description key are filled by the terminal-version
     * handler without checking its result code.
     */
    public static final String PARAM_MEETING_UPDATE_VERSION = "PARAM_MEETING_UPDATE_VERSION";

    /**
     * The four log-configuration email extras are added together, and only when the
     * log-configuration result code is 0.
     */
    public static final String PARAM_MEETING_RECV_EMAIL_ADDR = "PARAM_MEETING_RECV_EMAIL_ADDR";

    public static final String PARAM_MEETING_SEND_EMAIL_SERVER = "PARAM_MEETING_SEND_EMAIL_SERVER";

    public static final String PARAM_MEETING_SEND_EMAIL_ADDR = "PARAM_MEETING_SEND_EMAIL_ADDR";

    public static final String PARAM_MEETING_SEND_EMAIL_PWD = "PARAM_MEETING_SEND_EMAIL_PWD";

    public static final String PARAM_MEETING_DOWNLOAD_URL = "PARAM_MEETING_DOWNLOAD_URL";

    public static final String PARAM_MEETING_UPDATE_DESC = "PARAM_MEETING_UPDATE_DESC";

    /**
     * Extra key for the ListMeetingResult page object; absent when the list-meeting result code is
     * nonzero.
     */
    public static final String PARAM_MEETING_LIST_MEETING_RESULT = "PARAM_MEETING_LIST_MEETING_RESULT";

    /**
     * Extra key for the template list, sent as a Serializable ArrayList; on success it is present
     * even when it holds no entries.
     */
    public static final String PARAM_MEETING_LIST_TEMPLATE_RESULT_LIST = "PARAM_MEETING_LIST_TEMPLATE_RESULT_LIST";

    /**
     * Extra key for the ListAuthTerminalResult page object, absent when the result code is
     * nonzero.
     */
    public static final String PARAM_MEETING_LIST_AUTH_TERMINAL_RESULT = "PARAM_MEETING_LIST_AUTH_TERMINAL_RESULT";

    /**
     * Extra key for the MeetingWebLoginRsp, attached only after a login whose result code is 0.
     */
    public static final String PARAM_MEETING_WEBLOGIN_RSP = "PARAM_MEETING_WEBLOGIN_RSP";

    /**
     * Extra key for the account id read from the login event; it is attached whenever that field
     * is non-null, on failure as well as success.
     */
    public static final String PARAM_MEETING_ACCOUND_ID = "PARAM_MEETING_ACCOUND_ID";

    /**
     * Action sent only by the web-login handler; getEventName also maps a command type to it so
     * the generic handler can recognise that event and skip it.
     */
    public static final String EVENT_MEETING_WEBLOGIN_RSP = "com.huawei.rcs.meeting.WEBLOGIN_RSP";

    /**
     * Action of the schedule-meeting response, which may carry PARAM_MEETING_INFO and carries
     * PARAM_MEETING_SERVER_VERSION.
     */
    public static final String EVENT_MEETING_SCHEDULE_MEETING_RSP = "com.huawei.rcs.meeting.SCHEDULE_MEETING_RSP";

    /**
     * Action of the terminal-version response carrying the update version, download URL and
     * description extras.
     */
    public static final String EVENT_MEETING_TERM_VERSION_MANAGEMENT_RSP = "com.huawei.rcs.meeting.TERM_VERSION_MANAGEMENT_RSP";

    /**
     * Action of the log-configuration response, carrying the mail extras on success.
     */
    public static final String EVENT_MEETING_GET_LOG_CFG_RSP = "com.huawei.rcs.meeting.GET_LOG_CFG_RSP";

    /**
     * Sent by the generic operation handler for command type 33, with only a result code attached.
     */
    public static final String EVENT_MEETING_REMOVE_MEETING_RSP = "com.huawei.rcs.meeting.REMOVE_MEETING_RSP";

    /**
     * Sent by the generic operation handler for command type 32, with only a result code attached.
     */
    public static final String EVENT_MEETING_MODIFY_MEETING_RSP = "com.huawei.rcs.meeting.MODIFY_MEETING_RSP";

    /**
     * Action of the meeting-list response carrying PARAM_MEETING_LIST_MEETING_RESULT.
     */
    public static final String EVENT_MEETING_LIST_MEETING_RSP = "com.huawei.rcs.meeting.LIST_MEETING_RSP";

    /**
     * Action of the meeting-detail response carrying PARAM_MEETING_INFO.
     */
    public static final String EVENT_MEETING_DISPLAY_MEETING_RSP = "com.huawei.rcs.meeting.DISPLAY_MEETING_RSP";

    /**
     * Sent by the generic operation handler for command type 36.
     */
    public static final String EVENT_MEETING_CREATE_TEMPLATE_RSP = "com.huawei.rcs.meeting.CREATE_TEMPLATE_RSP";

    /**
     * Sent by the generic operation handler for command type 38.
     */
    public static final String EVENT_MEETING_REMOVE_TEMPLATE_RSP = "com.huawei.rcs.meeting.REMOVE_TEMPLATE_RSP";

    /**
     * Sent by the generic operation handler for command type 67.
     */
    public static final String EVENT_MEETING_MODIFY_USER_PASSWORD_RSP = "com.huawei.rcs.meeting.MODIFY_USER_PASSWORD_RSP";

    /**
     * Sent by the generic operation handler for command type 37.
     */
    public static final String EVENT_MEETING_MODIFY_TEMPLATE_RSP = "com.huawei.rcs.meeting.MODIFY_TEMPLATE_RSP";

    /**
     * Action of the template-list response carrying PARAM_MEETING_LIST_TEMPLATE_RESULT_LIST.
     */
    public static final String EVENT_MEETING_LIST_TEMPLATE_RSP = "com.huawei.rcs.meeting.LIST_TEMPLATE_RSP";

    /**
     * Action of the template-detail response carrying PARAM_TEMPLATE_INFO.
     */
    public static final String EVENT_MEETING_DISPLAY_TEMPLATE_RSP = "com.huawei.rcs.meeting.DISPLAY_TEMPLATE_RSP";

    /**
     * Action of the authorised-terminal list response carrying
     * PARAM_MEETING_LIST_AUTH_TERMINAL_RESULT.
     */
    public static final String EVENT_MEETING_LIST_AUTH_TERMINAL_RSP = "com.huawei.rcs.meeting.LIST_AUTH_TERMINAL_RSP";

    /**
     * Log tag used by the handlers' SciLog notices; its value equals the literal tag the request
     * methods pass.
     */
    public static final String MEETING_LOG = "MeetingManageApi";

    /**
     * Terminal type values run from 0 through 5 with no gaps.
     */
    public static final int EN_MEETING_TERMINAL_TYPE_SINGLE_TP       = 0;
    
    public static final int EN_MEETING_TERMINAL_TYPE_THREE_TP        = 1;
    
    public static final int EN_MEETING_TERMINAL_TYPE_SINGLE_CISCO_TP = 2;
    
    public static final int EN_MEETING_TERMINAL_TYPE_THREE_CISCO_TP  = 3;
    
    public static final int EN_MEETING_TERMINAL_TYPE_HIGH_VIDEO      = 4;

    public static final int EN_MEETING_TERMINAL_TYPE_H323            = 5;

    /**
     * Set to 6, one more than the highest type value above.
     */
    public static final int EN_MEETING_TERMINAL_TYPE_BUTT            = 6;

    

    /**
     * Application context set by init and read by every handler to get the LocalBroadcastManager;
     * the handlers assume init has already stored it.
     */
    private static Context mAppContext;

    /**
     * Returns 1 and changes nothing for a null context; otherwise it stores the context, registers
     * the single callback object with SciMeetingCb and returns 0. Calling it again replaces the
     * context and registers the same callback object again. The callback field is declared below
     * this method, but static initialisers finish before any static method can run, so the object
     * passed here is never null.
     */
    protected static int init(Context context) {
        if (context == null) {
            return 1;
        }
        
        mAppContext = context;
        SciMeetingCb.setMeetingManageCallback(meetingManageCallback);
        return 0;
    }

    /**
     * Single handler object for all native completion events. Each method reads fields from the
     * event handle with SciXBuffer getters, where the third argument is the entry index used by
     * the list loops and is 0 for single fields. Field keys are read per event, so one number can
     * hold different data: 218 is read as a template id in meeting details, a record mode in
     * template details and a state in meeting lists.
     */
    private static SciMeetingCb.MeetingManageCallBack meetingManageCallback = new SciMeetingCb.MeetingManageCallBack() {
        @Override
        public int sciMeetingCbWebLoginRspFinish(long evntId) {
            // An event id of 0 returns 1 before anything is broadcast, so no receiver hears about
            // this response. The other handlers begin with the same check.
            if (0 == evntId) {
                LogApi.e("MEETING_LOG", "MeetingManageApi sciMeetingCbWebLoginRspFinish evntId is null");
                return 1;
            }

            // Starting with a null response and zero codes lets the failure path fall through to
            // the same broadcast with only the codes set.
            MeetingWebLoginRsp meetingWebLoginRsp = null;
            String  accountId = null;
            int subResultCode = 0;
            int resultCode = 0;
            // Both codes are read first because the sub result can override the main one below.
            subResultCode = SciXBuffer.XBufGetFiledIntX(evntId, 105, 0, 0);
            resultCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
            // The account id is read before the success check so that it is broadcast on failures
            // too.
            accountId = SciXBuffer.XBufGetFiledStrX(evntId, 109, 0, null);


            // A nonzero sub result only replaces a main result of 0. Example: main 0 and sub 7
            // gives 7, so no login details are built; main 3 and sub 7 keeps 3.
            if ((subResultCode != 0) && (resultCode == 0)) {
                resultCode = subResultCode;
            }
            // Login details are parsed only for a zero result, so PARAM_MEETING_WEBLOGIN_RSP is
            // absent from every failed response.
            if (resultCode == 0) {
                String displayName = SciXBuffer.XBufGetFiledStrX(evntId, 201, 0,null);
                String serverIp = SciXBuffer.XBufGetFiledStrX(evntId, 202, 0,null);
                String userid = SciXBuffer.XBufGetFiledStrX(evntId, 203, 0,null);
                String userToken = SciXBuffer.XBufGetFiledStrX(evntId, 204, 0,null);
                String loginName = SciXBuffer.XBufGetFiledStrX(evntId, 205, 0,null);
                String nickName = SciXBuffer.XBufGetFiledStrX(evntId, 206, 0,null);
                int userRole = SciXBuffer.XBufGetFiledIntX(evntId, 207, 0,0);
                // The route count from key 209 sizes the array; the routes themselves sit under
                // key 208, one per index from 0 to count minus 1.
                int routeListCnt = SciXBuffer
                        .XBufGetFiledIntX(evntId, 209, 0, 0);
                // A count of 0 yields an empty array rather than null, so every successful login
                // hands the response object an array.
                String [] routeLists = new String[routeListCnt];
                if (routeListCnt != 0) {
                    for (int i = 0; i < routeListCnt; i++) {
                        routeLists[i] = SciXBuffer.XBufGetFiledStrX(evntId, 208, i, null);
                    }
                }
                String allowMt = SciXBuffer.XBufGetFiledStrX(evntId, 210, 0, null);
                String teleNumber = SciXBuffer.XBufGetFiledStrX(evntId, 211, 0, null);
                // Constructor order differs from read order: userRole comes after nickName and
                // before routeLists, and teleNumber is last.
                meetingWebLoginRsp = new MeetingWebLoginRsp(displayName, serverIp, userid, userToken, loginName,
                        nickName, userRole, routeLists, allowMt, teleNumber);
            }
            // The broadcast is sent on failure as well as success, so receivers learn how each
            // login ended.
            Intent intent = new Intent(EVENT_MEETING_WEBLOGIN_RSP);
            intent.putExtra(PARAM_MEETING_RESULT_CODE, resultCode);
            if (null != accountId) {
                intent.putExtra(PARAM_MEETING_ACCOUND_ID, accountId);
            }
            if (meetingWebLoginRsp != null) {
                intent.putExtra(PARAM_MEETING_WEBLOGIN_RSP, meetingWebLoginRsp);
            }
            // Delivery goes through LocalBroadcastManager, so only receivers registered with that
            // manager in this process get it.
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);

            SciLog.logNty(MEETING_LOG, "MeetingManageApi sent sciMeetingCbWebLoginRspFinish, accoundId = " + accountId);
            return 0;
        }

        // Handles completions that carry only a result: the command type under key 104 picks the
        // action through getEventName, and the broadcast holds just the result code. Meeting
        // modify and remove, template create, modify and remove, and password changes reach
        // callers this way.
        @Override
        public int sciMeetingCbManageOptFinish(long evntId) {
            if (0 == evntId) {
                LogApi.e("MEETING_LOG", "MeetingManageApi sciMeetingCbManageOptFinish evntId is null");
                return 1;
            }
            // All three values are read up front, before the command type is checked.
            int cmdType = SciXBuffer.XBufGetFiledIntX(evntId, 104, 0, 0);
            int subResultCode = SciXBuffer.XBufGetFiledIntX(evntId, 105, 0, 0);
            int resultCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
            // An unmapped command type yields null; the handler then returns 1 and broadcasts
            // nothing, so getEventName's log line is the only trace.
            String eventName = getEventName(cmdType);
            if (null == eventName) {
                return 1;
            }
            // Web login results are broadcast by sciMeetingCbWebLoginRspFinish.
            if ((null != eventName) && eventName.equals(EVENT_MEETING_WEBLOGIN_RSP)) {
                return 0;
            }
            // Same rule as in the login handler: a nonzero sub result stands in only for a main
            // result of 0.
            if ((subResultCode != 0) && (resultCode == 0)) {
                resultCode = subResultCode;
            }
            // Nothing but the result code is attached, so receivers get no ids or objects back
            // from these operations.
            Intent intent = new Intent(eventName);
            intent.putExtra(PARAM_MEETING_RESULT_CODE, resultCode);
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            SciLog.logNty(MEETING_LOG, "MeetingManageApi sent sciMeetingCbManageOptFinish:" + eventName);

            return 0;
        }

        // Builds a MeetingTemplate from a template-detail event and broadcasts it under
        // EVENT_MEETING_DISPLAY_TEMPLATE_RSP.
        @Override
        public int sciMeetingCbQueryTemplateDetailFinish(long evntId) {
            if (0 == evntId) {
                LogApi.e("MEETING_LOG", "MeetingManageApi sciMeetingCbQueryTemplateDetailFinish evntId is null");
                return 1;
            }

            MeetingTemplate meetingTemplate = null;
            int resultCode = 0;
            // Only the main result under key 106 is read here; unlike the login and generic
            // handlers there is no sub-result fallback.
            resultCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
            if (resultCode == 0) {
                    // Single-valued template fields are all read at index 0; here key 221 holds
                    // the template id, while the list handler reads template ids from key 218.
                    int MediaType = SciXBuffer.XBufGetFiledIntX(evntId,
                            211, 0, 0);
                    String templateName = SciXBuffer.XBufGetFiledStrX(evntId,
                            212, 0, null);
                    String subject = SciXBuffer.XBufGetFiledStrX(evntId,
                            213, 0, null);
                    int timeZone = SciXBuffer.XBufGetFiledIntX(evntId,
                            214, 0, 0);
                    long length = SciXBuffer.XBufGetFiledLongX(evntId,
                            215, 0, 0);
                    int size = SciXBuffer.XBufGetFiledIntX(evntId,
                            216, 0, 0);
                    String language = SciXBuffer.XBufGetFiledStrX(evntId,
                            220, 0, null);
                    int templateId = SciXBuffer.XBufGetFiledIntX(evntId,
                            221, 0, 0);
                    String sipAddress = SciXBuffer.XBufGetFiledStrX(evntId,
                            217, 0, null);
                    String confId = SciXBuffer.XBufGetFiledStrX(evntId,
                            219, 0, null);
                    int recordMode = SciXBuffer.XBufGetFiledIntX(evntId,
                            218, 0, 0);
                    boolean autoInvite = SciXBuffer.XBufGetFiledBoolX(evntId,
                            222, 0, false);

                    // The attendee count under key 201 decides whether a list exists; 0 leaves
                    // attendeeList null, so the template is built with null rather than an empty
                    // list.
                    int attendeeCount = SciXBuffer.XBufGetFiledIntX(evntId,
                            201, 0, 0);
                    LogApi.i(MEETING_LOG, "MeetingManageApi attendeeCount:"+attendeeCount);
                    List<Attendee> attendeeList = null;
                    if (0 != attendeeCount) {
                        attendeeList = new ArrayList<Attendee>();
                        // Attendee i takes its fields from keys 202 to 210 at index i; key 208 is
                        // the SMS number and 207 the email, so the constructor's SMS-then-email
                        // order reads 208 before 207.
                        for (int i = 0; i < attendeeCount; i++) {
                            String name = SciXBuffer.XBufGetFiledStrX(evntId, 202, i, null);
                            int role = SciXBuffer.XBufGetFiledIntX(evntId, 203, i, 0);
                            String number = SciXBuffer.XBufGetFiledStrX(evntId, 204, i, null);
                            String leftNumber = SciXBuffer.XBufGetFiledStrX(evntId, 205, i, null);
                            String rightNumber = SciXBuffer.XBufGetFiledStrX(evntId, 206, i, null);
                            String smsNumber = SciXBuffer.XBufGetFiledStrX(evntId, 208, i, null);
                            String email = SciXBuffer.XBufGetFiledStrX(evntId, 207, i, null);
                            String accountId = SciXBuffer.XBufGetFiledStrX(evntId, 209, i, null);
                            String userSignature = SciXBuffer.XBufGetFiledStrX(evntId, 210, i, null);
                            Attendee attendee = new Attendee(name, number, leftNumber, rightNumber, smsNumber, email, accountId, userSignature, role);
                            attendeeList.add(attendee);
                        }
                    }

                    // The constructor takes the numeric fields first and the strings and attendee
                    // list last, an order unlike the reads above; arguments are positional, so a
                    // new field must go into the right slot.
                    meetingTemplate = new MeetingTemplate(timeZone, size, recordMode, templateId, length, autoInvite, MediaType,
                            templateName, subject, sipAddress, confId, language, attendeeList);

            }
            Intent intent = new Intent(EVENT_MEETING_DISPLAY_TEMPLATE_RSP);
            intent.putExtra(PARAM_MEETING_RESULT_CODE, resultCode);
            // On failure the template extra is omitted and only the code is sent.
            if (meetingTemplate != null) {
                intent.putExtra(PARAM_TEMPLATE_INFO, meetingTemplate);
            }
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            SciLog.logNty(MEETING_LOG, "MeetingManageApi sent sciMeetingCbQueryTemplateDetailFinish resultCode: "
                    + resultCode);
            return 0;
        }

        // Builds the template list and broadcasts it under EVENT_MEETING_LIST_TEMPLATE_RSP.
        @Override
        public int sciMeetingCbQueryTemplateListFinish(long evntId) {
            if (0 == evntId) {
                LogApi.e("MEETING_LOG", "MeetingManageApi sciMeetingCbQueryTemplateListFinish evntId is null");
                return 1;
            }

            int resultCode = 0;
            resultCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
            List<ListTemplateInfo> templateList = null;
            if (resultCode == 0) {
                // The list is created for any zero result before the count is read, so a success
                // with count 0 still sends an empty list, whereas the meeting and terminal list
                // handlers leave their inner list null.
                templateList = new ArrayList<ListTemplateInfo>();
                // The count comes from key 223; entries are read at indexes 0 to count minus 1,
                // and a count of 0 or less skips the loop.
                int cnt = SciXBuffer.XBufGetFiledIntX(evntId,
                        223, 0, 0);
                for (int i = 0; i < cnt; i++) {
                    int mediaType = SciXBuffer.XBufGetFiledIntX(evntId,
                            211, i, 0);
                    String templateName = SciXBuffer.XBufGetFiledStrX(evntId,
                            212, i, null);
                    int size = SciXBuffer.XBufGetFiledIntX(evntId,
                            216, i, 0);
                    int templateId = SciXBuffer.XBufGetFiledIntX(evntId,
                            218, i, 0);
                    long length = SciXBuffer.XBufGetFiledLongX(evntId,
                            215, i, 0);
                    ListTemplateInfo listTemplateInfo = new ListTemplateInfo(templateId, templateName, size, mediaType,
                            length);
                    templateList.add(listTemplateInfo);
                }
            }
            Intent intent = new Intent(EVENT_MEETING_LIST_TEMPLATE_RSP);
            intent.putExtra(PARAM_MEETING_RESULT_CODE, resultCode);
            if (null != templateList) {
                // The cast selects Intent.putExtra(String, Serializable); ArrayList implements
                // Serializable, so the whole list travels as one extra.
                intent.putExtra(PARAM_MEETING_LIST_TEMPLATE_RESULT_LIST, (Serializable) templateList);
            }
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            SciLog.logNty(MEETING_LOG, "MeetingManageApi sent sciMeetingCbQueryTemplateListFinish resultCode: "
                    + resultCode);
            return 0;
        }

        // Builds one page of meetings as a ListMeetingResult and broadcasts it under
        // EVENT_MEETING_LIST_MEETING_RSP.
        @Override
        public int sciMeetingCbQueryConferenceListFinish(long evntId) {
            if (0 == evntId) {
                LogApi.e("MEETING_LOG", "MeetingManageApi sciMeetingCbQueryConferenceListFinish evntId is null");
                return 1;
            }

            int resultCode = 0;
            resultCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
            ListMeetingResult listMeetingResult = null;
            if (resultCode == 0) {
                // Paging fields sit at keys 0 to 5, the same layout the authorised-terminal
                // handler reads.
                int timeZone = SciXBuffer.XBufGetFiledIntX(evntId, 0, 0,
                        0);
                int totalSize = SciXBuffer.XBufGetFiledIntX(evntId, 1,
                        0, 0);
                boolean hasNext = SciXBuffer.XBufGetFiledBoolX(evntId, 2,
                        0, false);
                boolean hasPrev = SciXBuffer.XBufGetFiledBoolX(evntId, 3,
                        0, false);
                boolean isFirst = SciXBuffer.XBufGetFiledBoolX(evntId, 4,
                        0, false);
                boolean isLast = SciXBuffer.XBufGetFiledBoolX(evntId, 5, 0,
                        false);
                // The meeting count is under key 226; 0 leaves the inner list null, though the
                // page object is still built and sent.
                int cnt = SciXBuffer.XBufGetFiledIntX(evntId, 226, 0, 0);

                List<ListMeetingResultInfo> listMeetingResultInfo = null;
                if (0 != cnt) {
                    listMeetingResultInfo = new ArrayList<ListMeetingResultInfo>();
                    for (int i = 0; i < cnt; i++) {
                        String subject = SciXBuffer.XBufGetFiledStrX(evntId,
                                101, i, null);
                        int state = SciXBuffer.XBufGetFiledIntX(evntId, 218, i,
                                0);
                        String startTime = SciXBuffer.XBufGetFiledStrX(evntId,
                                216, i, null);
                        String scheduleName = SciXBuffer.XBufGetFiledStrX(evntId,
                                227, i, null);
                        String conferenceID = SciXBuffer.XBufGetFiledStrX(evntId,
                                211, i, null);
                        String password = SciXBuffer.XBufGetFiledStrX(evntId,
                                229, i, null);
                        String birdno = SciXBuffer.XBufGetFiledStrX(evntId,
                                228, i, null);
                        int templateID = SciXBuffer.XBufGetFiledIntX(evntId,
                                212, i, 0);
                        long length = SciXBuffer.XBufGetFiledLongX(evntId,
                                213, i, 0);
                        int size = SciXBuffer.XBufGetFiledIntX(evntId,
                                214, i, 0);
                        int mediaType = SciXBuffer.XBufGetFiledIntX(evntId,
                                217, i, 0);
                        int encryptMode = SciXBuffer.XBufGetFiledIntX(evntId,
                                224, i, 0);
                        // The multistream flag is not a constructor argument, so it is set on each
                        // entry afterwards and logged before and after the set.
                        int multistreamFlag = SciXBuffer.XBufGetFiledIntX(evntId,
                                232, i, 0);
                        SciLog.logNty(MEETING_LOG, "MeetingManageApi sent sciMeetingCbQueryConferenceListFinish multistreamFlag: "
                                + multistreamFlag);
                        // Each entry takes the page-level time zone; the second constructor
                        // argument is fixed at 0 and the seventh at null.
                        ListMeetingResultInfo listMeetingResultInfoEntity = new ListMeetingResultInfo(conferenceID, 0,
                                subject, scheduleName, startTime, birdno, null, timeZone, length,
                                 size, mediaType, state);
                        listMeetingResultInfoEntity.setMultistreamFlag(multistreamFlag);
                        SciLog.logNty(MEETING_LOG, "MeetingManageApi sent sciMeetingCbQueryConferenceListFinish multistreamFlag: "
                                + listMeetingResultInfoEntity.getMultistreamFlag());
                        listMeetingResultInfo.add(listMeetingResultInfoEntity);
                    }
                }

                // The page object is built for every zero result, so a successful empty page still
                // carries the paging flags and total size.
                listMeetingResult = new ListMeetingResult(timeZone, totalSize, hasNext, hasPrev, isFirst, isLast,
                        listMeetingResultInfo);
            }

            Intent intent = new Intent(EVENT_MEETING_LIST_MEETING_RSP);
            intent.putExtra(PARAM_MEETING_RESULT_CODE, resultCode);

            if (listMeetingResult != null) {
                intent.putExtra(PARAM_MEETING_LIST_MEETING_RESULT, listMeetingResult);
            }
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            SciLog.logNty(MEETING_LOG, "MeetingManageApi sent sciMeetingCbQueryConferenceListFinish resultCode: "
                    + resultCode);
            return 0;
        }

        // Builds a MeetingInfo from a meeting-detail event and broadcasts it under
        // EVENT_MEETING_DISPLAY_MEETING_RSP.
        @Override
        public int sciMeetingCbQueryConferenceDetailFinish(long evntId) {
            if (0 == evntId) {
                LogApi.e("MEETING_LOG", "MeetingManageApi sciMeetingCbQueryConferenceDetailFinish evntId is null");
                return 1;
            }

            int resultCode = 0;
            resultCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
            MeetingInfo meetingInfo = null;
            if (resultCode == 0) {
                // These keys match the ones the schedule handler reads, so both responses give
                // MeetingInfo objects with the same field mapping.
                String confId = SciXBuffer.XBufGetFiledStrX(evntId,
                        211, 0, null);
                int timeZone = SciXBuffer.XBufGetFiledIntX(evntId,
                        212, 0, 0);
                long length = SciXBuffer.XBufGetFiledLongX(evntId,
                        213, 0, 0);
                int size = SciXBuffer.XBufGetFiledIntX(evntId,
                        214, 0, 0);
                String startTime = SciXBuffer.XBufGetFiledStrX(evntId,
                        216, 0, null);
                int mediaType = SciXBuffer.XBufGetFiledIntX(evntId,
                        217, 0, 0);
                String subject = SciXBuffer.XBufGetFiledStrX(evntId,
                        101, 0, null);
                int templateId = SciXBuffer.XBufGetFiledIntX(evntId,
                        218, 0, 0);
                String scheduleName = SciXBuffer.XBufGetFiledStrX(evntId,
                        227, 0, null);
                String language = SciXBuffer.XBufGetFiledStrX(evntId,
                        219, 0, null);
                String sipAddress = SciXBuffer.XBufGetFiledStrX(evntId,
                        220, 0, null);

                String endTime = SciXBuffer.XBufGetFiledStrX(evntId,
                        221, 0, null);
                String timeZoneName = SciXBuffer.XBufGetFiledStrX(evntId,
                        222, 0, null);
                String inquirePassword = SciXBuffer.XBufGetFiledStrX(evntId,
                        229, 0, null);
                String bridgeNo = SciXBuffer.XBufGetFiledStrX(evntId,
                        228, 0, null);


                int recordMode = SciXBuffer.XBufGetFiledIntX(evntId,
                        223, 0, 0);
                int encryptMode = SciXBuffer.XBufGetFiledIntX(evntId,
                        224, 0, 0);
                boolean autoInvite = SciXBuffer.XBufGetFiledBoolX(evntId,
                        225, 0, false);
                boolean allowRecord = SciXBuffer.XBufGetFiledBoolX(evntId,
                       230, 0, false);
                boolean isRecord = SciXBuffer.XBufGetFiledBoolX(evntId,
                        231, 0, false);

                // Attendees follow the same key scheme as in template details, and a count of 0
                // leaves the list null.
                int count = SciXBuffer.XBufGetFiledIntX(evntId, 201, 0, 0);
                List<Attendee> attendeeList = null;
                if (0 != count) {
                    attendeeList = new ArrayList<Attendee>();
                    Attendee attendee = null;
                    for (int i = 0; i < count; i++) {
                        String name = SciXBuffer.XBufGetFiledStrX(evntId, 202, i, null);
                        int role = SciXBuffer.XBufGetFiledIntX(evntId, 203, i, 0);
                        String number = SciXBuffer.XBufGetFiledStrX(evntId, 204, i, null);
                        String leftNumber = SciXBuffer.XBufGetFiledStrX(evntId, 205, i, null);
                        String rightNumber = SciXBuffer.XBufGetFiledStrX(evntId, 206, i, null);
                        String smsNumber = SciXBuffer.XBufGetFiledStrX(evntId, 208, i, null);
                        String email = SciXBuffer.XBufGetFiledStrX(evntId, 207, i, null);
                        String accountId = SciXBuffer.XBufGetFiledStrX(evntId, 209, i, null);
                        String userSignature = SciXBuffer.XBufGetFiledStrX(evntId, 210, i, null);

                        attendee = new Attendee(name, number, leftNumber, rightNumber, smsNumber, email, accountId, userSignature, role);
                        attendeeList.add(attendee);
                    }
                }

                // The constructor takes length first and the attendee list last; since arguments
                // are positional, swapping two adjacent ints or strings still compiles but
                // misplaces the values.
                meetingInfo = new MeetingInfo(length, timeZone, size, mediaType, recordMode, encryptMode, autoInvite, allowRecord,
                        isRecord, startTime, endTime, subject, templateId, language, sipAddress, confId,
                        timeZoneName, scheduleName, inquirePassword, bridgeNo, attendeeList);
            }

            Intent intent = new Intent(EVENT_MEETING_DISPLAY_MEETING_RSP);
            intent.putExtra(PARAM_MEETING_RESULT_CODE, resultCode);

            if (meetingInfo != null) {
                intent.putExtra(PARAM_MEETING_INFO, meetingInfo);
            }
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            SciLog.logNty(MEETING_LOG, "MeetingManageApi sent sciMeetingCbQueryConferenceDetailFinish resultCode: "
                    + resultCode);
            return 0;
        }

        // Broadcasts the log mail settings under EVENT_MEETING_GET_LOG_CFG_RSP.
        @Override
        public int sciMeetingCbGetLogCfgFinish(long evntId) {

            if (0 == evntId) {
                LogApi.e("MEETING_LOG", "MeetingManageApi sciMeetingCbGetLogCfgFinish evntId is null");
                return 1;
            }

            int resultCode = 0;
            resultCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
            // The intent is created before the result check so the failure case reuses it with
            // only the code attached.
            Intent intent = new Intent(EVENT_MEETING_GET_LOG_CFG_RSP);
            intent.putExtra(PARAM_MEETING_RESULT_CODE, resultCode);
            // The four mail fields are read and attached only on success; a receiver that sees a
            // nonzero code gets none of them.
            if (resultCode == 0) {
                String getLogRecvMailAddr = SciXBuffer.XBufGetFiledStrX(evntId,
                        212, 0, null);
                String getLogSendMailServer = SciXBuffer.XBufGetFiledStrX(evntId,
                        213, 0, null);
                String getLogSendMailAddr = SciXBuffer.XBufGetFiledStrX(evntId,
                        214, 0, null);
                String getLogSendMailPwd = SciXBuffer.XBufGetFiledStrX(evntId,
                        215, 0, null);
                intent.putExtra(PARAM_MEETING_RECV_EMAIL_ADDR, getLogRecvMailAddr);
                intent.putExtra(PARAM_MEETING_SEND_EMAIL_SERVER, getLogSendMailServer);
                intent.putExtra(PARAM_MEETING_SEND_EMAIL_ADDR, getLogSendMailAddr);
                intent.putExtra(PARAM_MEETING_SEND_EMAIL_PWD, getLogSendMailPwd);
            }
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            SciLog.logNty(MEETING_LOG, "MeetingManageApi send sciMeetingCbGetLogCfgFinish, resultCode:"
                    + resultCode);
            return 0;
        }

        // Broadcasts version-update information under EVENT_MEETING_TERM_VERSION_MANAGEMENT_RSP.
        @Override
        public int sciMeetingCbTermVerMgmtFinish(long evntId) {

            if (0 == evntId) {
                LogApi.e("MEETING_LOG", "MeetingManageApi sciMeetingCbTermVerMgmtFinish evntId is null");
                return 1;
            }

            int resultCode = 0;
            resultCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
            // These fields are read regardless of the result code, so a failure still sends
            // whatever they hold, possibly null.
            String version = SciXBuffer.XBufGetFiledStrX(evntId, 212, 0, null);
            String updateUrl = SciXBuffer.XBufGetFiledStrX(evntId, 213, 0, null);
            String description = SciXBuffer.XBufGetFiledStrX(evntId,
                    214, 0, null);
            Intent intent = new Intent(EVENT_MEETING_TERM_VERSION_MANAGEMENT_RSP);
            intent.putExtra(PARAM_MEETING_RESULT_CODE, resultCode);
            intent.putExtra(PARAM_MEETING_UPDATE_VERSION, version);
            intent.putExtra(PARAM_MEETING_DOWNLOAD_URL, updateUrl);
            intent.putExtra(PARAM_MEETING_UPDATE_DESC, description);
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            SciLog.logNty(MEETING_LOG, "MeetingManageApi send sciMeetingCbTermVerMgmtFinish, resultCode:"
                    + resultCode);
            return 0;
        }

        // Broadcasts the outcome of scheduleMeeting under EVENT_MEETING_SCHEDULE_MEETING_RSP, with
        // the meeting fields the event returns.
        @Override
        public int sciMeetingCbScheduleConferenceFinish(long evntId) {

            if (0 == evntId) {
                LogApi.e("MEETING_LOG", "MeetingManageApi sciMeetingCbScheduleMeeting evntId is null");
                return 1;
            }

            MeetingInfo meetingInfo = null;
            int resultCode = 0;
            resultCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
            // The version under key 110 is read before the success check, so it accompanies
            // failures too.
            String version = SciXBuffer.XBufGetFiledStrX(evntId, 110, 0, null);
            if (resultCode == 0) {
                String confId = SciXBuffer.XBufGetFiledStrX(evntId,
                        211, 0, null);
                int timeZone = SciXBuffer.XBufGetFiledIntX(evntId,
                        212, 0, 0);
                long length = SciXBuffer.XBufGetFiledLongX(evntId,
                        213, 0, 0);
                int size = SciXBuffer.XBufGetFiledIntX(evntId,
                        214, 0, 0);
                String startTime = SciXBuffer.XBufGetFiledStrX(evntId,
                        216, 0, null);
                int mediaType = SciXBuffer.XBufGetFiledIntX(evntId,
                        217, 0, 0);
                String subject = SciXBuffer.XBufGetFiledStrX(evntId,
                        101, 0, null);
                int templateId = SciXBuffer.XBufGetFiledIntX(evntId,
                        218, 0, 0);
                String scheduleName = SciXBuffer.XBufGetFiledStrX(evntId,
                        227, 0, null);
                String language = SciXBuffer.XBufGetFiledStrX(evntId,
                        219, 0, null);
                String sipAddress = SciXBuffer.XBufGetFiledStrX(evntId,
                        220, 0, null);
                String endTime = SciXBuffer.XBufGetFiledStrX(evntId,
                        221, 0, null);
                String timeZoneName = SciXBuffer.XBufGetFiledStrX(evntId,
                        222, 0, null);
                String bridgeNo = SciXBuffer.XBufGetFiledStrX(evntId,
                        228, 0, null);
                int recordMode = SciXBuffer.XBufGetFiledIntX(evntId,
                        223, 0, 0);
                int encryptMode = SciXBuffer.XBufGetFiledIntX(evntId,
                        224, 0, 0);
                String inquirePassword = SciXBuffer.XBufGetFiledStrX(evntId,
                        229, 0, null);
                boolean autoInvite = SciXBuffer.XBufGetFiledBoolX(evntId,
                        225, 0, false);
                boolean allowRecord = SciXBuffer.XBufGetFiledBoolX(evntId,
                        230, 0, false);
                boolean isRecord = SciXBuffer.XBufGetFiledBoolX(evntId,
                        231, 0, false);

                // Same attendee key scheme and null-for-zero rule as the meeting-detail handler.
                int count = SciXBuffer.XBufGetFiledIntX(evntId, 201,0,0);
                List<Attendee> attendeeList = null;
                if (0 != count) {
                    attendeeList = new ArrayList<Attendee>();
                    Attendee attendee = null;
                    for (int i = 0; i < count; i++) {
                        String name = SciXBuffer
                                .XBufGetFiledStrX(evntId, 202, i, null);
                        int role = SciXBuffer
                                .XBufGetFiledIntX(evntId, 203, i, 0);
                        String number = SciXBuffer
                                .XBufGetFiledStrX(evntId, 204, i, null);
                        String leftNumber = SciXBuffer
                                .XBufGetFiledStrX(evntId, 205,
                                        i, null);
                        String rightNumber = SciXBuffer
                                .XBufGetFiledStrX(evntId, 206,
                                        i, null);
                        String smsNumber = SciXBuffer
                                .XBufGetFiledStrX(evntId, 208, i,
                                        null);
                        String email = SciXBuffer
                                .XBufGetFiledStrX(evntId, 207, i,
                                        null);
                        String accountId = SciXBuffer.XBufGetFiledStrX(evntId,
                                209, i, null);
                        String userSignature = SciXBuffer.XBufGetFiledStrX(evntId,
                                210, i, null);
                        attendee = new Attendee(name, number, leftNumber,
                                rightNumber, smsNumber, email, accountId, userSignature, role);
                        attendeeList.add(attendee);
                    }
                }

                meetingInfo = new MeetingInfo(length, timeZone, size, mediaType, recordMode, encryptMode,
                        autoInvite, allowRecord, isRecord, startTime, endTime, subject,
                        templateId, language, sipAddress, confId, timeZoneName, scheduleName,inquirePassword, bridgeNo,
                        attendeeList);
            }
            Intent intent = new Intent(EVENT_MEETING_SCHEDULE_MEETING_RSP);
            intent.putExtra(PARAM_MEETING_RESULT_CODE, resultCode);
            // The server version is added unconditionally, even when it is null.
            intent.putExtra(PARAM_MEETING_SERVER_VERSION, version);
            if (null != meetingInfo) {
                intent.putExtra(PARAM_MEETING_INFO, meetingInfo);
            }
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            SciLog.logNty(MEETING_LOG, "MeetingManageApi send sciMeetingCbScheduleConferenceFinish, resultCode:"
                    + resultCode);
            return 0;
        }

        // Builds one page of authorised terminals and broadcasts it under
        // EVENT_MEETING_LIST_AUTH_TERMINAL_RSP.
        @Override
        public int sciMeetingCbQueryAuthTerminalListFinish(long evntId) {
            if (0 == evntId) {
                LogApi.e(MEETING_LOG, "MeetingManageApi sciMeetingCbQueryAuthTerminalListFinish evntId is null");
                return 1;
            }
            int resultCode = 0;
            resultCode = SciXBuffer.XBufGetFiledIntX(evntId, 106, 0, 0);
            ListAuthTerminalResult listAuthTerminalResult = null;
            if (resultCode == 0) {
                int timeZone = SciXBuffer.XBufGetFiledIntX(evntId, 0, 0, 0);
                int totalSize = SciXBuffer.XBufGetFiledIntX(evntId, 1, 0, 0);
                boolean hasNext = SciXBuffer.XBufGetFiledBoolX(evntId, 2, 0, false);
                boolean hasPrev = SciXBuffer.XBufGetFiledBoolX(evntId, 3, 0, false);
                boolean isFirst = SciXBuffer.XBufGetFiledBoolX(evntId, 4, 0, false);
                boolean isLast = SciXBuffer.XBufGetFiledBoolX(evntId, 5, 0, false);
                List<ListAuthTerminalResultInfo> listAuthTerminalInfo = null;
                // The entry count is under key 6 here, next to the paging keys, rather than in the
                // 200 range the meeting list uses.
                int cnt = SciXBuffer.XBufGetFiledIntX(evntId, 6, 0, 0);
                if (0 != cnt) {
                    listAuthTerminalInfo = new ArrayList<ListAuthTerminalResultInfo>();
                    for (int i = 0; i < cnt; i++) {
                        // Per-entry keys 201 to 209 reuse numbers that hold attendee fields in
                        // other events; here they hold account, names, terminal data and login
                        // status.
                        String accountId = SciXBuffer.XBufGetFiledStrX(evntId,
                                201, i, null);
                        String name = SciXBuffer.XBufGetFiledStrX(evntId,
                                202, i, null);
                        String terminalId = SciXBuffer.XBufGetFiledStrX(evntId,
                                203, i, null);
                        String terminalName = SciXBuffer.XBufGetFiledStrX(evntId,
                                204, i, null);
                        int terminalType = SciXBuffer.XBufGetFiledIntX(evntId,
                                205, i, 0);
                        String model = SciXBuffer.XBufGetFiledStrX(evntId,
                                206, i, null);
                        String version = SciXBuffer.XBufGetFiledStrX(evntId,
                                207, i, null);
                        String loginStatus = SciXBuffer.XBufGetFiledStrX(evntId,
                                208, i, null);
                        String loginRemark = SciXBuffer.XBufGetFiledStrX(evntId,
                                209, i, null);

                        ListAuthTerminalResultInfo authTerminalInfo = new ListAuthTerminalResultInfo(accountId,
                                name, terminalId, terminalName, terminalType, model, version, loginStatus,
                                loginRemark);
                        listAuthTerminalInfo.add(authTerminalInfo);
                    }
                }

                // Built for any zero result, with a null inner list when the count is 0.
                listAuthTerminalResult = new ListAuthTerminalResult(timeZone, totalSize, hasNext,
                        hasPrev, isFirst, isLast, listAuthTerminalInfo);
            }

            Intent intent = new Intent(EVENT_MEETING_LIST_AUTH_TERMINAL_RSP);
            intent.putExtra(PARAM_MEETING_RESULT_CODE, resultCode);

            if (null != listAuthTerminalResult) {
                intent.putExtra(PARAM_MEETING_LIST_AUTH_TERMINAL_RESULT, listAuthTerminalResult);
            }
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            SciLog.logNty(MEETING_LOG, "MeetingManageApi sent sciMeetingCbQueryAuthTerminalListFinish.");
            return 0;
        }
    };

    /**
     * Starts a web login; the native call returns at once and the outcome arrives later as
     * EVENT_MEETING_WEBLOGIN_RSP. User name, password and server IP must be non-empty, while the
     * cookie is passed on unchecked.
     */
    public static int login(MeetingManageLoginParam meetingManageLoginParam) {
        if (TextUtils.isEmpty(meetingManageLoginParam.getUserName())) {
            LogApi.e("MeetingManageApi", "MeetingManageApi login username is null.");
            return 1;
        }

        if (TextUtils.isEmpty(meetingManageLoginParam.getPassword())) {
            LogApi.e("MeetingManageApi", "MeetingManageApi login password is null.");
            return 1;
        }

        if (TextUtils.isEmpty(meetingManageLoginParam.getServerIP())) {
            LogApi.e("MeetingManageApi", "MeetingManageApi login serverIp is null.");
            return 1;
        }

        SciLog.logApi("MeetingManageApi", "MeetingManageApi login.");
        // Returns the SciMeeting.weblogin value unchanged, so a 1 may come from the checks above
        // or from the native side.
        return SciMeeting.weblogin(meetingManageLoginParam.getUserName(),
                meetingManageLoginParam.getPassword(), meetingManageLoginParam.getServerIP(),
                meetingManageLoginParam.getCookie());
    }
    
    /**
     * Sets the address of the slave conference server.
     * @param serverIp slave server address
     */
    public static int setMediaXSlaveServerAddr(String serverIp){
    	
    	// Unlike the other requests, the address is passed on with no empty check and no log line.
    	return SciMeeting.setConfSlaveServerAddr(serverIp);
    }

    /**
     * Changes an account password; the result arrives as EVENT_MEETING_MODIFY_USER_PASSWORD_RSP
     * through the generic operation handler (command type 67). All four strings must be non-empty.
     */
    public static int modifyUserPassword(String accountId, String oldPassword, String newPassword,
            String newPasswordAffirm) {
        if (TextUtils.isEmpty(accountId)) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyUserPassword account name is null.");
            return 1;
        }

        if (TextUtils.isEmpty(oldPassword)) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyUserPassword oldPassword is null.");
            return 1;
        }
        if (TextUtils.isEmpty(newPassword)) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyUserPassword new password is null.");
            return 1;
        }

        // The confirmation must match the new password exactly. Example: new "abc1" with
        // confirmation "abc2" returns 1 before any buffer is created.
        if (TextUtils.isEmpty(newPasswordAffirm) || !newPassword.equals(newPasswordAffirm)) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyUserPassword new password affirm is error or null.");
            return 1;
        }

        // The buffer is created only after every check passes, so rejected calls allocate nothing.
        long modifyUserPwdBuffer = SciXBuffer.XBufCreate("modifyUserPassword");

        if (0 == modifyUserPwdBuffer) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyUserPassword SciXBuffer.XBufCreate failed!");
            return 1;
        }

        // Keys 2494 to 2498 take the account, a fixed "WEB" type, then the old, new and confirmed
        // passwords in that order.
        SciXBuffer.XBufAddStr(modifyUserPwdBuffer, 2494, accountId);
        SciXBuffer.XBufAddStr(modifyUserPwdBuffer, 2495, "WEB");
        SciXBuffer.XBufAddStr(modifyUserPwdBuffer, 2496, oldPassword);
        SciXBuffer.XBufAddStr(modifyUserPwdBuffer, 2497, newPassword);
        SciXBuffer.XBufAddStr(modifyUserPwdBuffer, 2498, newPasswordAffirm);
        SciLog.logApi("MeetingManageApi", "MeetingManageApi modifyUserPassword.");
        // The buffer handle is given to SciMeeting and not deleted here; a return of 1 is logged
        // and then passed back.
        int ret = SciMeeting.modifyUserPassword(modifyUserPwdBuffer);
        if (1 == ret) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyUserPassword : modifyUserPassword failed.");
        }
        return ret;
    }

    /**
     * Asks for version-update information; the answer arrives as
     * EVENT_MEETING_TERM_VERSION_MANAGEMENT_RSP. Both the device id and the version must be
     * non-empty.
     */
    public static int termVerMgmt(String deviceId, String devVersion) {

        if (TextUtils.isEmpty(deviceId)) {
            LogApi.e("MeetingManageApi", "MeetingManageApi termVerMgmt termVersion is null.");
            return 1;
        }

        if (TextUtils.isEmpty(devVersion)) {
            LogApi.e("MeetingManageApi", "MeetingManageApi termVerMgmt serverIp is null.");
            return 1;
        }

        SciLog.logApi("MeetingManageApi", "MeetingManageApi termVerMgmt.");
        return SciMeeting.termVerMgmt(deviceId, devVersion);
    }

    /**
     * Requests the log mail configuration; it takes no input, and the data arrives as
     * EVENT_MEETING_GET_LOG_CFG_RSP.
     */
    public static int getLogCfg() {
        SciLog.logApi("MeetingManageApi", "MeetingManageApi getLogCfg.");
        return SciMeeting.getLogCfg();
    }

    /**
     * Logs out through SciMeeting; the stored context and registered callback stay in place, so
     * later events are still broadcast.
     */
    public static int logout() {
        SciLog.logApi("MeetingManageApi", "MeetingManageApi logout.");
        return SciMeeting.weblogout();
    }

    /**
     * Schedules a meeting from a MeetingInfo; the result arrives as
     * EVENT_MEETING_SCHEDULE_MEETING_RSP. Returns 1 for a null argument, a failed buffer creation
     * or a null attendee entry, and otherwise the SciMeeting.scheduleConference value.
     */
    public static int scheduleMeeting(MeetingInfo meetingInfo) {

        if (null == meetingInfo) {
            LogApi.e("MeetingManageApi", "MeetingManageApi scheduleMeeting meetingInfo is null.");
            return 1;
        }
        long scheduleMeetingBuf = SciXBuffer.XBufCreate("scheduleMeeting");
        if (0 == scheduleMeetingBuf) {
            LogApi.e("MeetingManageApi", "MeetingManageApi scheduleMeeting SciXBuffer.XBufCreate failed!");
            return 1;
        }
        // Meeting fields are packed under fixed keys; the end time and meeting id are not among
        // them on this path.
        SciXBuffer.XBufAddStr(scheduleMeetingBuf, 2425,
                meetingInfo.getStartTime());
        SciXBuffer.XBufAddInt(scheduleMeetingBuf, 2426,
                meetingInfo.getTimeZone());
        SciXBuffer.XBufAddLong(scheduleMeetingBuf, 2427, meetingInfo.getLength());
        SciXBuffer.XBufAddInt(scheduleMeetingBuf, 2428, meetingInfo.getSize());
        SciXBuffer.XBufAddStr(scheduleMeetingBuf, 2430,
                meetingInfo.getSubject());
        SciXBuffer.XBufAddInt(scheduleMeetingBuf, 2431,
                meetingInfo.getMediaType());
        SciXBuffer.XBufAddStr(scheduleMeetingBuf, 2432,
                meetingInfo.getLanguage());
        // Key 2434 gets the fixed string "MOBILE", whatever the MeetingInfo holds.
        SciXBuffer.XBufAddStr(scheduleMeetingBuf, 2434, "MOBILE");
        SciXBuffer.XBufAddStr(scheduleMeetingBuf, 2436,
                meetingInfo.getScheduleName());
       
        SciXBuffer.XBufAddInt(scheduleMeetingBuf, 2454,
                meetingInfo.getTemplateId());
        SciXBuffer.XBufAddBool(scheduleMeetingBuf, 2312,
                meetingInfo.isAutoInvite());
        SciXBuffer.XBufAddBool(scheduleMeetingBuf, 2313,
                meetingInfo.isAllowRecord());
        // Only media types 2, 6, 3 and 7 carry an encrypt mode; others are sent as not encrypted.
        if (meetingInfo.getMediaType() == 2 
                || meetingInfo.getMediaType() == 6
                || meetingInfo.getMediaType() == 3
                || meetingInfo.getMediaType() == 7) {
            SciXBuffer.XBufAddInt(scheduleMeetingBuf, 2433, meetingInfo.getEncryptMode());
        } else {
            SciXBuffer.XBufAddInt(scheduleMeetingBuf, 2433, 0);
        }

        List<Attendee> attendeeList = meetingInfo.getAttendeeList();

        if (null != attendeeList) {
            int size = attendeeList.size();
            // The count is written before the entries are checked, so a null entry at index k
            // aborts after k attendees were already added; the whole buffer is then deleted and 1
            // returned.
            SciXBuffer.XBufAddInt(scheduleMeetingBuf, 2444, size);
            Attendee attendeeEntity = null;
            for (int i = 0; i < size; i++) {
                attendeeEntity = attendeeList.get(i);
                if (null == attendeeEntity) {
                    LogApi.e("MeetingManageApi",
                            "MeetingManageApi scheduleMeeting : the %d attendee is null." + i);
                    SciXBuffer.XBufDelete(scheduleMeetingBuf);
                    return 1;
                }

                // Each attendee adds seven strings and a role under fixed keys, with putStrOrBlank
                // turning null or empty strings into a single space; the user signature is not
                // sent.
                putStrOrBlank(scheduleMeetingBuf, 2445, attendeeEntity.getName());
                putStrOrBlank(scheduleMeetingBuf, 2446, attendeeEntity.getNumber());
                putStrOrBlank(scheduleMeetingBuf, 2447, attendeeEntity.getLeftNumber());
                putStrOrBlank(scheduleMeetingBuf, 2448, attendeeEntity.getRightNumber());
                putStrOrBlank(scheduleMeetingBuf, 2449, attendeeEntity.getSmsNumber());
                putStrOrBlank(scheduleMeetingBuf, 2450, attendeeEntity.getEmail());
                putStrOrBlank(scheduleMeetingBuf, 2452, attendeeEntity.getAccountId());
                SciXBuffer.XBufAddInt(scheduleMeetingBuf, 2451, attendeeEntity.getRole());
            }
        }
        SciLog.logApi("MeetingManageApi", "MeetingManageApi scheduleMeeting.");
        // The native return value is passed back as it is, after a log line when it equals 1.
        int ret = SciMeeting.scheduleConference(scheduleMeetingBuf);
        if (1 == ret) {
            LogApi.e("MeetingManageApi", "MeetingManageApi scheduleMeeting : scheduleConference failed.");
        }
        return ret;
    }

    /**
     * Removes a meeting by id; an empty id returns 1, and the result arrives as
     * EVENT_MEETING_REMOVE_MEETING_RSP through the generic handler (command type 33).
     */
    public static int removeMeeting(String confId) {

        if (TextUtils.isEmpty(confId)) {
            LogApi.e("MeetingManageApi", "MeetingManageApi removeMeeting meetingId is null.");
            return 1;
        }

        SciLog.logApi("MeetingManageApi", "MeetingManageApi removeMeeting.");
        return SciMeeting.removeConference(confId);
    }

    /**
     * Modifies a meeting; the result arrives as EVENT_MEETING_MODIFY_MEETING_RSP through the
     * generic handler (command type 32).
     */
    public static int modifyMeeting(MeetingInfo newMeetingInfo) {
        if (null == newMeetingInfo) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyMeeting newMeetingInfo is null.");
            return 1;
        }

        long modifyMeetBuf = SciXBuffer.XBufCreate("modifyMeeting");

        if (0 == modifyMeetBuf) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyMeeting SciXBuffer.XBufCreate failed!");
            return 1;
        }

        // The meeting id goes under key 2304, which scheduleMeeting does not use, and key 2424
        // gets a fixed 0.
        SciXBuffer.XBufAddStr(modifyMeetBuf, 2304,
                newMeetingInfo.getMeetingId());
        SciXBuffer.XBufAddInt(modifyMeetBuf, 2424, 0);
        SciXBuffer.XBufAddStr(modifyMeetBuf, 2430,
                newMeetingInfo.getSubject());
        SciXBuffer.XBufAddStr(modifyMeetBuf, 2425,
                newMeetingInfo.getStartTime());
        SciXBuffer.XBufAddInt(modifyMeetBuf, 2426,
                newMeetingInfo.getTimeZone());
        SciXBuffer.XBufAddInt(modifyMeetBuf, 2428,
                newMeetingInfo.getSize());
        SciXBuffer.XBufAddInt(modifyMeetBuf, 2431,
                newMeetingInfo.getMediaType());

        SciXBuffer.XBufAddLong(modifyMeetBuf, 2427,
                newMeetingInfo.getLength());
        SciXBuffer.XBufAddStr(modifyMeetBuf, 2432,
                newMeetingInfo.getLanguage());
        // Unlike scheduleMeeting, the encrypt mode is sent for every media type.
        SciXBuffer.XBufAddInt(modifyMeetBuf, 2433, newMeetingInfo.getEncryptMode());
        SciXBuffer.XBufAddInt(modifyMeetBuf, 2454,
                newMeetingInfo.getTemplateId());

        List<Attendee> attendeeList = newMeetingInfo.getAttendeeList();

        if (null != attendeeList) {
            int count = attendeeList.size();
            SciXBuffer.XBufAddInt(modifyMeetBuf, 2444, count);
            Attendee attendee = null;
            for (int i = 0; i < count; i++) {
                attendee = attendeeList.get(i);
                if (null == attendee) {
                    LogApi.e("MeetingManageApi",
                            "MeetingManageApi modifyMeeting : the %d attendee is null." + i);
                    SciXBuffer.XBufDelete(modifyMeetBuf);
                    return 1;
                }

                // Attendee strings go in through XBufAddStr directly, without putStrOrBlank's
                // substitution, so empty values are passed as they are.
                SciXBuffer.XBufAddStr(modifyMeetBuf, 2445, attendee.getName());
                SciXBuffer.XBufAddStr(modifyMeetBuf, 2446, attendee.getNumber());
                SciXBuffer.XBufAddStr(modifyMeetBuf, 2450, attendee.getEmail());
                SciXBuffer.XBufAddStr(modifyMeetBuf, 2447, attendee.getLeftNumber());
                SciXBuffer.XBufAddStr(modifyMeetBuf, 2448, attendee.getRightNumber());
                SciXBuffer.XBufAddStr(modifyMeetBuf, 2449, attendee.getSmsNumber());
                SciXBuffer.XBufAddInt(modifyMeetBuf, 2451, attendee.getRole());
                SciXBuffer.XBufAddStr(modifyMeetBuf, 2452, attendee.getAccountId());
            }

        }

        SciLog.logApi("MeetingManageApi", "MeetingManageApi modifyMeeting.");
        int ret = SciMeeting.modifyConference(modifyMeetBuf);
        if (1 == ret) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyConference : modifyConference failed.");
        }
        return ret;
    }

    /**
     * Requests one meeting's details; the result arrives as EVENT_MEETING_DISPLAY_MEETING_RSP.
     * savedFlag is passed on unchecked.
     */
    public static int displayMeeting(String meetingNo, int savedFlag) {

        if (TextUtils.isEmpty(meetingNo)) {
            LogApi.e("MeetingManageApi", "MeetingManageApi displayMeeting meetingId is null.");
            return 1;
        }
        SciLog.logApi("MeetingManageApi", "MeetingManageApi displayMeeting.");
        return SciMeeting.queryConferenceDetail(meetingNo, savedFlag);
    }

    /**
     * Requests a page of meetings; the result arrives as EVENT_MEETING_LIST_MEETING_RSP. The
     * filter and its condition list must be non-null and the list non-empty.
     */
    public static int listMeeting(ListMeetingFilter listMeetingFilter) {
        if (null == listMeetingFilter) {
            LogApi.e("MeetingManageApi", "MeetingManageApi listMeeting listMeetingFilter is null.");
            return 1;
        }

        List<ListMeetingCondition> conditionList = listMeetingFilter.getConditionList();
        if (null == conditionList) {
            LogApi.e("MeetingManageApi", "MeetingManageApi listMeeting conditionList is null.");
            return 1;
        }
        int conditionCount = conditionList.size();
        if (0 == conditionCount) {
            LogApi.e("MeetingManageApi", "MeetingManageApi listMeeting conditionList.size() is 0!");
            return 1;
        }

        long listMeetBuf = SciXBuffer.XBufCreate("listMeeting");

        if (0 == listMeetBuf) {
            LogApi.e("MeetingManageApi", "MeetingManageApi listMeeting SciXBuffer.XBufCreate failed!");
            return 1;
        }

        SciXBuffer.XBufAddInt(listMeetBuf, 2469,
                listMeetingFilter.getResultField());
        SciXBuffer.XBufAddBool(listMeetBuf, 2471,
                listMeetingFilter.isAscend());
        SciXBuffer.XBufAddInt(listMeetBuf, 2467,
                listMeetingFilter.getPageIndex());
        SciXBuffer.XBufAddInt(listMeetBuf, 2468,
                listMeetingFilter.getPageSize());
        SciXBuffer.XBufAddBool(listMeetBuf, 2472,
                listMeetingFilter.isIncludeInvitedMeeting());
        // Key 2350 holds the condition count, and each condition then adds a key, value and match
        // type. Example: two conditions give 2 under 2350 followed by two triples under 2464, 2465
        // and 2466.
        SciXBuffer.XBufAddInt(listMeetBuf, 2350,
                conditionCount);

        ListMeetingCondition meetingCondition = null;
        // A null condition deletes the buffer and returns 1, discarding the partly built request.
        for (int i = 0; i < conditionCount; i++) {
            meetingCondition = conditionList.get(i);
            if (null == meetingCondition) {
                LogApi.e("MeetingManageApi",
                        "MeetingManageApi modifyMeeting : the ListMeetingCondition is null." + i);
                SciXBuffer.XBufDelete(listMeetBuf);
                return 1;
            }

            SciXBuffer.XBufAddInt(listMeetBuf, 2464,
                    meetingCondition.getKey());
            // A null or empty condition value is sent as a single space.
            putStrOrBlank(listMeetBuf, 2465, meetingCondition.getValue());
            SciXBuffer.XBufAddInt(listMeetBuf, 2466, meetingCondition.getMatchType());
        }
        
        SciLog.logApi("MeetingManageApi", "MeetingManageApi listMeeting.");
        int ret = SciMeeting.queryConferenceList(listMeetBuf);
        if (1 == ret) {
            LogApi.e("MeetingManageApi", "MeetingManageApi listMeeting : queryConferenceList failed.");
        }
        return ret;
    }

    /**
     * Creates a template; the result arrives as EVENT_MEETING_CREATE_TEMPLATE_RSP through the
     * generic handler (command type 36). No template id is sent, and a null argument returns 1.
     */
    public static int createTemplate(MeetingTemplate meetingTemplate) {

        SciLog.logApi("MeetingManageApi", "MeetingManageApi createTemplate.");
        if (null == meetingTemplate) {
            LogApi.e("MeetingManageApi", "MeetingManageApi createTemplate meetingTemplate is null.");
            return 1;
        }

        long creatTemplatBuf = SciXBuffer.XBufCreate("createTemplate");

        if (0 == creatTemplatBuf) {
            LogApi.e("MeetingManageApi", "MeetingManageApi createTemplate SciXBuffer.XBufCreate failed!");
            return 1;
        }

        SciXBuffer.XBufAddStr(creatTemplatBuf, 2455,
                meetingTemplate.getName());
        SciXBuffer.XBufAddInt(creatTemplatBuf, 2426,
                meetingTemplate.getTimeZone());
        SciXBuffer.XBufAddLong(creatTemplatBuf, 2427,
                meetingTemplate.getLength());
        SciXBuffer.XBufAddInt(creatTemplatBuf, 2428,
                meetingTemplate.getSize());
        SciXBuffer.XBufAddStr(creatTemplatBuf, 2430,
                meetingTemplate.getSubject());
        SciXBuffer.XBufAddInt(creatTemplatBuf, 2431,
                meetingTemplate.getMediaType());
        SciXBuffer.XBufAddStr(creatTemplatBuf, 2432,
                meetingTemplate.getLanguage());

        // The same media-type condition as in scheduleMeeting decides whether the template's
        // encrypt mode or 0 is sent.
        if (meetingTemplate.getMediaType() == 2 
                || meetingTemplate.getMediaType() == 6 
                || meetingTemplate.getMediaType() == 3
                || meetingTemplate.getMediaType() == 7) {
            SciXBuffer.XBufAddInt(creatTemplatBuf, 2433,
                    meetingTemplate.getEncryptMode());
        } else {
            SciXBuffer.XBufAddInt(creatTemplatBuf, 2433,
                    0);
        }
        
        // Attendees are packed as in scheduleMeeting: the count first, blanks for empty strings,
        // and buffer deletion plus a return of 1 on a null entry.
        List<Attendee> attendeeList = meetingTemplate.getAttendeeList();

        if (null != attendeeList) {
            int size = attendeeList.size();
            SciXBuffer.XBufAddInt(creatTemplatBuf, 2444, size);
            Attendee attendeeEntity = null;
            for (int i = 0; i < size; i++) {
                attendeeEntity = attendeeList.get(i);
                if (null == attendeeEntity) {
                    LogApi.e("MeetingManageApi",
                            "MeetingManageApi createTemplate : the %d attendee is null." + i);
                    SciXBuffer.XBufDelete(creatTemplatBuf);
                    return 1;
                }

                putStrOrBlank(creatTemplatBuf, 2445, attendeeEntity.getName());
                putStrOrBlank(creatTemplatBuf, 2446, attendeeEntity.getNumber());
                putStrOrBlank(creatTemplatBuf, 2447,
                        attendeeEntity.getLeftNumber());
                putStrOrBlank(creatTemplatBuf, 2448,
                        attendeeEntity.getRightNumber());
                putStrOrBlank(creatTemplatBuf, 2449, attendeeEntity.getSmsNumber());
                putStrOrBlank(creatTemplatBuf, 2452,
                        attendeeEntity.getAccountId());
                putStrOrBlank(creatTemplatBuf, 2450, attendeeEntity.getEmail());
                SciXBuffer.XBufAddInt(creatTemplatBuf, 2451,
                        attendeeEntity.getRole());
            }
        }
        // No logApi notice is written right before this native call; the one for this request was
        // logged at the start of the method.
        int ret = SciMeeting.createTemplate(creatTemplatBuf);
        if (1 == ret) {
            LogApi.e("MeetingManageApi", "MeetingManageApi creatTemplate : creatTemplate failed.");
        }
        return ret;
    }

    /**
     * Removes a template by id with no range check; the result arrives as
     * EVENT_MEETING_REMOVE_TEMPLATE_RSP through the generic handler (command type 38).
     */
    public static int removeTemplate(int templateId) {
        SciLog.logApi("MeetingManageApi", "MeetingManageApi removeTemplate.");
        return SciMeeting.removeTemplate(templateId);
    }

    /**
     * Modifies a template; the result arrives as EVENT_MEETING_MODIFY_TEMPLATE_RSP through the
     * generic handler (command type 37).
     */
    public static int modifyTemplate(MeetingTemplate newMeetingTemplate) {
        if (null == newMeetingTemplate) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyTemplate newTemplate is null.");
            return 1;
        }

        long modifyTemplateBuf = SciXBuffer.XBufCreate("modifyTemplate");

        if (0 == modifyTemplateBuf) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyTemplate SciXBuffer.XBufCreate failed!");
            return 1;
        }
        // The template id comes first, the one field that createTemplate does not send.
        SciXBuffer.XBufAddInt(modifyTemplateBuf, 2454,
                newMeetingTemplate.getTemplateId());
        SciXBuffer.XBufAddStr(modifyTemplateBuf, 2455,
                newMeetingTemplate.getName());
        SciXBuffer.XBufAddInt(modifyTemplateBuf, 2426,
                newMeetingTemplate.getTimeZone());
        SciXBuffer.XBufAddLong(modifyTemplateBuf, 2427,
                newMeetingTemplate.getLength());
        SciXBuffer.XBufAddInt(modifyTemplateBuf, 2428,
                newMeetingTemplate.getSize());
        SciXBuffer.XBufAddStr(modifyTemplateBuf, 2430,
                newMeetingTemplate.getSubject());
        SciXBuffer.XBufAddInt(modifyTemplateBuf, 2431,
                newMeetingTemplate.getMediaType());
        // No encrypt mode is packed on this path, for any media type.
        SciXBuffer.XBufAddStr(modifyTemplateBuf, 2432,
                newMeetingTemplate.getLanguage());

        // Attendees use the same count-first, blank-substituting scheme as createTemplate, and a
        // null entry deletes the buffer and returns 1.
        List<Attendee> attendeeList = newMeetingTemplate.getAttendeeList();

        if (null != attendeeList) {
            int size = attendeeList.size();
            SciXBuffer.XBufAddInt(modifyTemplateBuf, 2444, size);
            Attendee attendeeEntity = null;
            for (int i = 0; i < size; i++) {
                attendeeEntity = attendeeList.get(i);
                if (null == attendeeEntity) {
                    LogApi.e("MeetingManageApi",
                            "MeetingManageApi createTemplate : the %d attendee is null." + i);
                    SciXBuffer.XBufDelete(modifyTemplateBuf);
                    return 1;
                }

                putStrOrBlank(modifyTemplateBuf, 2445, attendeeEntity.getName());
                putStrOrBlank(modifyTemplateBuf, 2446, attendeeEntity.getNumber());
                putStrOrBlank(modifyTemplateBuf, 2447,
                        attendeeEntity.getLeftNumber());
                putStrOrBlank(modifyTemplateBuf, 2448,
                        attendeeEntity.getRightNumber());
                putStrOrBlank(modifyTemplateBuf, 2449, attendeeEntity.getSmsNumber());
                putStrOrBlank(modifyTemplateBuf, 2452,
                        attendeeEntity.getAccountId());
                putStrOrBlank(modifyTemplateBuf, 2450, attendeeEntity.getEmail());
                SciXBuffer.XBufAddInt(modifyTemplateBuf, 2451,
                        attendeeEntity.getRole());
            }
        }

        SciLog.logApi("MeetingManageApi", "MeetingManageApi modifyTemplate.");
        int ret = SciMeeting.modifyTemplate(modifyTemplateBuf);
        if (1 == ret) {
            LogApi.e("MeetingManageApi", "MeetingManageApi modifyTemplate : modifyTemplate failed.");
        }
        return ret;
    }

    /**
     * Requests a template's details with no check on the id; answered by
     * EVENT_MEETING_DISPLAY_TEMPLATE_RSP.
     */
    public static int displayTemplate(int templateId) {

        SciLog.logApi("MeetingManageApi", "MeetingManageApi displayTemplate.");
        return SciMeeting.queryTemplateDetail(templateId);
    }

    /**
     * Requests the template list; answered by EVENT_MEETING_LIST_TEMPLATE_RSP.
     */
    public static int listTemplate() {
        SciLog.logApi("MeetingManageApi", "MeetingManageApi listTemplate.");
        return SciMeeting.queryTemplateList();
    }

    /**
     * Requests a page of authorised terminals; answered by EVENT_MEETING_LIST_AUTH_TERMINAL_RSP. A
     * null filter returns 1.
     */
    public static int listAuthTerminal(ListAuthTerminalFilter listTerminalFilter) {
        if (null == listTerminalFilter) {
            LogApi.e("MeetingManageApi", "MeetingManageApi listAuthTerminal listAuthTerminalFilter is null.");
            return 1;
        }

        long listAuthTerminalBuf = SciXBuffer.XBufCreate("listAuthTerminal");
        if (0 == listAuthTerminalBuf) {
            LogApi.e("MeetingManageApi", "MeetingManageApi listAuthTerminal SciXBuffer.XBufCreate failed!");
            return 1;
        }

        // Uses the same sort and paging keys as listMeeting (2469, 2471, 2467, 2468) but sends no
        // conditions and no invited-meeting flag.
        SciXBuffer.XBufAddInt(listAuthTerminalBuf, 2469,
                listTerminalFilter.getResultField());
        SciXBuffer.XBufAddBool(listAuthTerminalBuf, 2471,
                listTerminalFilter.isAscend());
        SciXBuffer.XBufAddInt(listAuthTerminalBuf, 2467,
                listTerminalFilter.getPageIndex());
        SciXBuffer.XBufAddInt(listAuthTerminalBuf, 2468,
                listTerminalFilter.getPageSize());
        SciLog.logApi("MeetingManageApi", "MeetingManageApi listAuthTerminal.");
        int ret = SciMeeting.queryAuthTerminalList(listAuthTerminalBuf);
        if (1 == ret) {
            LogApi.e("MeetingManageApi", "MeetingManageApi listAuthTerminal : queryAuthTerminalList failed.");
        }
        return ret;
    }

    /**
     * Adds a string field, sending a single space for null or empty input. Example: null or "" is
     * written as " ", while "a" is written unchanged.
     */
    private static void putStrOrBlank(long buffer, int key, String strValue) {
        if (TextUtils.isEmpty(strValue)) {
            strValue = " ";
        }
        SciXBuffer.XBufAddStr(buffer, key, strValue);
    }

    /**
     * Maps a command type from the generic completion event to a broadcast action; unmapped types
     * are logged and give null, which makes the caller return 1 without broadcasting.
     */
    private static String getEventName(int cmdType) {
        String eventName = null;
        switch (cmdType) {
        // Mapping 30 lets the generic handler recognise a login completion and return 0 rather
        // than treat it as unknown.
        case 30:
            eventName = EVENT_MEETING_WEBLOGIN_RSP;
            break;
        case 32:
            eventName = EVENT_MEETING_MODIFY_MEETING_RSP;
            break;
        case 33:
            eventName = EVENT_MEETING_REMOVE_MEETING_RSP;
            break;

        case 36:
            eventName = EVENT_MEETING_CREATE_TEMPLATE_RSP;
            break;
        case 37:
            eventName = EVENT_MEETING_MODIFY_TEMPLATE_RSP;
            break;

        case 38:
            eventName = EVENT_MEETING_REMOVE_TEMPLATE_RSP;
            break;

        case 67:
            eventName = EVENT_MEETING_MODIFY_USER_PASSWORD_RSP;
            break;

        default:
            LogApi.e("MEETING_LOG", "MeetingManageApi getEventName: Unknow cmdType:" + cmdType);
        }
        return eventName;
    }
}
