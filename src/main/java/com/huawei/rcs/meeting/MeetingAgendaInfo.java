/*
 * Holds the agenda of one conference: its id, a cookie, a list of MeetingAgendaParam entries and
 * an agenda count, all set once by the public constructor and read through public getters. The
 * count is stored separately and is not checked against the list size, and the list reference is
 * kept as given, not copied.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;
import java.util.List;

/**
 * 表示会议议程列表
 * 
 */
public class MeetingAgendaInfo implements Serializable {

    private String conferenceId; // 会议ID
    private List<MeetingAgendaParam> agendaList; // 会议议程列表
    private long cookie; // 会议闭包信息
    private int agendaCount; // 会议议程个数

    public MeetingAgendaInfo(String conferenceId, long cookie, List<MeetingAgendaParam> agendaList,
            int agendaCount) {
        this.conferenceId = conferenceId;
        this.cookie = cookie;
        this.agendaList = agendaList;
        this.agendaCount = agendaCount;
    }

    public String getConferenceId() {
        return conferenceId;
    }    

    public long getCookie() {
        return cookie;
    }

    public List<MeetingAgendaParam> getAgendaList() {
        return agendaList;
    }

    public int getAgendaCount() {
        return agendaCount;
    }

}
