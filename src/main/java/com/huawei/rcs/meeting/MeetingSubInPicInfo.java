package com.huawei.rcs.meeting;

/**
 * One sub-picture of a multi-picture layout: its type and place, the call shown now and the calls
 * it switches between.
 */
public class MeetingSubInPicInfo {
    private int type;
    private String currentDispSubCallId;
    private String[] subCallIdArray;
    private int index;

    public MeetingSubInPicInfo(int type, String currentDispSubCallId, String[] subCallIdArray, int index) {
        this.type = type;
        this.currentDispSubCallId = currentDispSubCallId;
        this.subCallIdArray = subCallIdArray;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public String getCurrentDispSubCallId() {
        return currentDispSubCallId;
    }

    public String[] getSubCallIdArray() {
        return subCallIdArray;
    }

    public int getIndex() {
        return index;
    }
}
