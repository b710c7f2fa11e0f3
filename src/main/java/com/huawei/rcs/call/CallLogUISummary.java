package com.huawei.rcs.call;

import com.huawei.rcs.common.PeerInfo;

import java.util.List;

/**
 * The calls of one number, grouped for the call-history list: the peer, the newest call (time,
 * type, duration), how many calls and how many of them are unread, and the row ids and types of
 * all of them, newest first.
 */
public class CallLogUISummary {
    private final PeerInfo peer;
    private final String lastTimeCalled;
    private final int type;
    private final String duration;
    private final int callTimes;
    private final int unreadTimes;
    private final List<String> callLogIds;
    private final List<Integer> callLogTypes;

    CallLogUISummary(PeerInfo peer, String lastTimeCalled, int type, String duration, int callTimes,
            int unreadTimes, List<String> callLogIds, List<Integer> callLogTypes) {
        this.peer = peer;
        this.lastTimeCalled = lastTimeCalled;
        this.type = type;
        this.duration = duration;
        this.callTimes = callTimes;
        this.unreadTimes = unreadTimes;
        this.callLogIds = callLogIds;
        this.callLogTypes = callLogTypes;
    }

    public PeerInfo getPeer() {
        return peer;
    }

    public String getLastTimeCalled() {
        return lastTimeCalled;
    }

    /**
     * The time of the newest call in milliseconds; 0 when the stored date is not a number.
     */
    public long getLastTimeCalled_Long() {
        try {
            return Long.parseLong(lastTimeCalled);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getType() {
        return type;
    }

    public String getDuration() {
        return duration;
    }

    public int getCallTimes() {
        return callTimes;
    }

    public int getUnreadTimes() {
        return unreadTimes;
    }

    public List<String> getCallLogIds() {
        return callLogIds;
    }

    public List<Integer> getCallLogTypes() {
        return callLogTypes;
    }
}
