/*
 * Describes one video window as six values set once by the constructor and read through getters.
 * It has no setters and performs no checks.
 */
package com.huawei.rcs.meeting;

/**
 * One video window of Participant.selectParticipantVideo: whose stream it shows, in which area,
 * between which resolutions (Participant.MEETING_RESOLUTION_TYPE_*) and with which priority.
 */
public class MeetingVideoWinParams {
    private String attendName;
    private int streamId;
    private int area;
    /**
     * The two bounds are not checked against each other, so a minimum above the maximum is stored
     * as given.
     */
    private int minResolution;
    private int maxResolution;
    /**
     * Any int is accepted, and this class gives no ordering rule for priorities.
     */
    private int priority;

    public MeetingVideoWinParams(String attendName, int streamId, int area, int minResolution, int maxResolution,
            int priority) {
        this.attendName = attendName;
        this.streamId = streamId;
        this.area = area;
        this.minResolution = minResolution;
        this.maxResolution = maxResolution;
        this.priority = priority;
    }

    public String getAttendName() {
        return attendName;
    }

    public int getStreamId() {
        return streamId;
    }

    public int getArea() {
        return area;
    }

    public int getMinResolution() {
        return minResolution;
    }

    public int getMaxResolution() {
        return maxResolution;
    }

    public int getPriority() {
        return priority;
    }
}
