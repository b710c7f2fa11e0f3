/*
 * Pairs a meeting id and a request cookie with the invitee array, all fixed at construction and
 * returned as given.
 */
package com.huawei.rcs.meeting;

/**
 * The invitees that MeetingBaseApi.inviteParticipants asks into a running conference.
 */
public class MeetingPartInviteParam {
    private String meetingId;
    private long cookie;
    /**
     * Held by reference without a copy, so the getter returns the same array.
     */
    private MeetingPartInviteInfo[] partInviteArray;

    public MeetingPartInviteParam(String meetingId, long cookie, MeetingPartInviteInfo[] partInviteArray) {
        this.meetingId = meetingId;
        this.cookie = cookie;
        this.partInviteArray = partInviteArray;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public long getCookie() {
        return cookie;
    }

    public MeetingPartInviteInfo[] getPartInviteArray() {
        return partInviteArray;
    }
}
