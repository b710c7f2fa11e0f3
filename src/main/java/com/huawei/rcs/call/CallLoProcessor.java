package com.huawei.rcs.call;

import com.huawei.rcs.common.PeerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Folds the call-log rows of one number, read newest first, into a CallLogUISummary. A row's type
 * is replaced by its rich type (4 to 6, video) where the rich table maps its id.
 */
class CallLoProcessor {
    /** The types of the rows folded so far, newest first. */
    List<Integer> myCallLogType = new ArrayList<Integer>();

    private final HashMap<String, Integer> richTypes;
    private final PeerInfo peer;
    private final String lastTime;
    private final String lastDuration;
    private final List<String> ids = new ArrayList<String>();
    private int unread;

    CallLoProcessor(String id, String name, String number, String uri, String time, Integer type, String newFlag,
            String duration, HashMap<String, Integer> richTypes) {
        this.richTypes = richTypes;
        this.peer = new PeerInfo(name, number, uri);
        this.lastTime = time;
        this.lastDuration = duration;
        add(id, type, newFlag);
    }

    /** True when the row's number is this group's number. */
    boolean equals(String number) {
        String mine = peer.getNumber();
        return mine == null ? number == null : mine.equals(number);
    }

    /** Adds an older row of the same number. */
    void increaseTimes(String id, String time, Integer type, String newFlag, String duration) {
        add(id, type, newFlag);
    }

    private void add(String id, Integer type, String newFlag) {
        Integer rich = richTypes == null ? null : richTypes.get(id);
        ids.add(id);
        myCallLogType.add(rich != null ? rich : type);
        if ("1".equals(newFlag)) {
            unread++;
        }
    }

    CallLogUISummary getCallLogSummary() {
        return new CallLogUISummary(peer, lastTime, myCallLogType.get(0), lastDuration, ids.size(), unread,
                new ArrayList<String>(ids), new ArrayList<Integer>(myCallLogType));
    }
}
