package com.huawei.rcs.meeting;

import java.io.Serializable;

/**
 * The current speakers of a conference: entry i of both arrays belongs to the same speaker, whose
 * media id matches Participant.getPartId().
 */
public class MeetingSpeakerReportInfo implements Serializable {
    private String conferenceId;
    private int speakerCount;
    private long[] speakerMediaIds;
    private boolean[] broadcast;

    protected MeetingSpeakerReportInfo(String conferenceId, int speakerCount, long[] speakerMediaIds,
            boolean[] broadcast) {
        this.conferenceId = conferenceId;
        this.speakerCount = speakerCount;
        this.speakerMediaIds = speakerMediaIds;
        this.broadcast = broadcast;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public int getSpeakerCount() {
        return speakerCount;
    }

    public long[] getSpeakerMediaIds() {
        return speakerMediaIds;
    }

    public boolean[] getBroadcast() {
        return broadcast;
    }
}
