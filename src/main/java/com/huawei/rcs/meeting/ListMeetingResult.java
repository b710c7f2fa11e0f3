/*
 * Carries one page of the meeting list as returned to the app: a time zone value, a total count,
 * four paging flags and the page's rows. Only package code can build one, since the constructor is
 * protected, and there are no setters.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the meeting list: the paging header and its rows (null when the page is empty).
 */
public class ListMeetingResult implements Serializable {
    private int timeZone;
    /**
     * Held apart from the list, and nothing here ties it to the list's size.
     */
    private int totalSize;
    private boolean hasNext;
    private boolean hasPrev;
    private boolean isFirst;
    private boolean isLast;
    /**
     * Stored and returned as the same list object, so changes made through getMeetingList show to
     * every other reader.
     */
    private List<ListMeetingResultInfo> meetingList;

    protected ListMeetingResult(int timeZone, int totalSize, boolean hasNext, boolean hasPrev, boolean isFirst,
            boolean isLast, List<ListMeetingResultInfo> meetingList) {
        this.timeZone = timeZone;
        this.totalSize = totalSize;
        this.hasNext = hasNext;
        this.hasPrev = hasPrev;
        this.isFirst = isFirst;
        this.isLast = isLast;
        this.meetingList = meetingList;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public boolean hasPrev() {
        return hasPrev;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    public List<ListMeetingResultInfo> getMeetingList() {
        return meetingList;
    }
}
