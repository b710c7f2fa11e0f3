package com.huawei.rcs.meeting;

import java.io.Serializable;

/**
 * One agenda item of a conference: what the app hands to the agenda requests and what the agenda
 * change event reports.
 */
public class MeetingAgendaParam implements Serializable {
    private String startTime;
    private String content;
    private long length;
    private int index;
    private int status;

    public MeetingAgendaParam(String startTime, String content, long length, int index, int status) {
        this.startTime = startTime;
        this.content = content;
        this.length = length;
        this.index = index;
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getContent() {
        return content;
    }

    public long getLength() {
        return length;
    }

    public int getIndex() {
        return index;
    }

    public int getStatus() {
        return status;
    }
}
