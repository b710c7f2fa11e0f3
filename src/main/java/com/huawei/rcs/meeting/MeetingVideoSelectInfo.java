/*
 * Carries one screen selection as four values fixed at construction. No setters exist, and the
 * getters return the values unchanged.
 */
package com.huawei.rcs.meeting;

/**
 * One selection of Meeting.selectVideo: the screen it goes to and the pictures it shows there.
 */
public class MeetingVideoSelectInfo {
    private boolean selectByScreen;
    private int switchTime;
    private String dstScreenCallId;
    /**
     * Stored by reference, so getSubInPicInfoArray hands back that same array and caller edits
     * made after construction show through.
     */
    private MeetingSubInPicInfo[] subInPicInfoArray;

    public MeetingVideoSelectInfo(boolean selectByScreen, int switchTime, String dstScreenCallId,
            MeetingSubInPicInfo[] subInPicInfoArray) {
        this.selectByScreen = selectByScreen;
        this.switchTime = switchTime;
        this.dstScreenCallId = dstScreenCallId;
        this.subInPicInfoArray = subInPicInfoArray;
    }

    public boolean getSelectByScreen() {
        return selectByScreen;
    }

    public int getSwitchTime() {
        return switchTime;
    }

    public String getDstScreenCallId() {
        return dstScreenCallId;
    }

    public MeetingSubInPicInfo[] getSubInPicInfoArray() {
        return subInPicInfoArray;
    }
}
