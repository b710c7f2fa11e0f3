package com.huawei.rcs.meeting;

import java.io.Serializable;

/**
 * The header of a conference-control event: the conference id and the cookie of the request it
 * answers, the command result and the result code.
 */
public class MeetingEventBaseInfo implements Serializable {
    private String conferenceId;
    private long cookie;
    private int cmdResult;
    private int resultCode;

    protected MeetingEventBaseInfo(String conferenceId, long cookie, int cmdResult, int resultCode) {
        this.conferenceId = conferenceId;
        this.cookie = cookie;
        this.cmdResult = cmdResult;
        this.resultCode = resultCode;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public long getCookie() {
        return cookie;
    }

    public int getCmdResult() {
        return cmdResult;
    }

    public int getResultCode() {
        return resultCode;
    }
}
