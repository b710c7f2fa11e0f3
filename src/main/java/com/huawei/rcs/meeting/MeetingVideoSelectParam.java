/*
 * Wraps a single array of selections, stored by reference at construction and returned as that
 * same array by its getter.
 */
package com.huawei.rcs.meeting;

/**
 * The selections that Meeting.selectVideo asks for.
 */
public class MeetingVideoSelectParam {
    private MeetingVideoSelectInfo[] videoSelectInfoArray;

    public MeetingVideoSelectParam(MeetingVideoSelectInfo[] videoSelectInfoArray) {
        this.videoSelectInfoArray = videoSelectInfoArray;
    }

    public MeetingVideoSelectInfo[] getVideoSelectInfoArray() {
        return videoSelectInfoArray;
    }
}
