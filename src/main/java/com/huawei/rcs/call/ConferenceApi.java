package com.huawei.rcs.call;

import android.content.Context;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The call conference: which call is the entered conference, and its participants by URI with the
 * status of the last request made for them (inviting, kicking).
 */
public class ConferenceApi {
    private static final String TAG = "ConferenceApi";
    private static final long NO_CONFERENCE = -1;

    private static long conferenceSessionId = NO_CONFERENCE;
    private static final Map<String, ConfParticipant> participants = new LinkedHashMap<String, ConfParticipant>();

    public static synchronized void init(Context ctx) {
        conferenceSessionId = NO_CONFERENCE;
        participants.clear();
    }

    /**
     * True while the call that entered a conference is still a call of the call module.
     */
    public static synchronized boolean isConferenceEstablished() {
        return NO_CONFERENCE != conferenceSessionId && null != _CallApi.getCallSessionById(conferenceSessionId);
    }

    /**
     * The call module reports that the call entered its conference; it has already broadcast
     * CallApi.EVENT_CALL_CONFERENCE_ENTERED with the session.
     */
    public static synchronized void sendConferenceEnteredBroadcast(long sessionId) {
        LogApi.d(TAG, "conference entered, sessionId: " + sessionId);
        conferenceSessionId = sessionId;
    }

    public static synchronized void setPartpStatusInviting(String uri) {
        setStatus(uri, ConfParticipant.STATUS_INVITING);
    }

    public static synchronized void setPartpStatusKicking(String uri) {
        setStatus(uri, ConfParticipant.STATUS_KICKING);
    }

    private static void setStatus(String uri, int status) {
        ConfParticipant participant = participants.get(uri);
        if (null == participant) {
            participants.put(uri, new ConfParticipant(uri, status));
        } else {
            participant.setStatus(status);
        }
    }

    public static synchronized ConfParticipant getConfParticipant(String uri) {
        return participants.get(uri);
    }

    public static synchronized List<ConfParticipant> getConfParticipantList() {
        return new ArrayList<ConfParticipant>(participants.values());
    }
}
