package com.huawei.rcs.call;

import com.huawei.rcs.common.PeerInfo;

/**
 * One row of the call log: the peer, when and how long, the type (1 to 3 voice incoming, outgoing,
 * missed; 4 to 6 the same for video), whether it is unread, and the row id.
 */
public class CallLog {
    private final PeerInfo peer;
    private final String date;
    private final String duration;
    private final int type;
    private final boolean isNew;
    private final String id;

    public CallLog(PeerInfo peer, String date, String duration, int type, boolean isNew, String id) {
        this.peer = peer;
        this.date = date;
        this.duration = duration;
        this.type = type;
        this.isNew = isNew;
        this.id = id;
    }

    public PeerInfo getPeer() {
        return peer;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getId() {
        return id;
    }
}
