/*
 * Carries one layout request as four values fixed at construction and read back through getters.
 * There are no setters.
 */
package com.huawei.rcs.meeting;

/**
 * The multi-picture layout that Meeting.setMixedPicture asks for.
 */
public class MeetingMixedPictureParam {
    private int imageType;
    private int switchMode;
    private int switchTime;
    /**
     * Kept by reference, not copied, so later writes to the caller's array change what
     * getSubInPicInfoArray returns. Null is stored as given.
     */
    private MeetingSubInPicInfo[] subInPicInfoArray;

    public MeetingMixedPictureParam(int imageType, int switchMode, int switchTime,
            MeetingSubInPicInfo[] subInPicInfoArray) {
        this.imageType = imageType;
        this.switchMode = switchMode;
        this.switchTime = switchTime;
        this.subInPicInfoArray = subInPicInfoArray;
    }

    /** One of MeetingBaseApi.MEETING_VIDEOMODE_IMAGETYPE_*. */
    public int getImageType() {
        return imageType;
    }

    public int getSwitchMode() {
        return switchMode;
    }

    public int getSwitchTime() {
        return switchTime;
    }

    public MeetingSubInPicInfo[] getSubInPicInfoArray() {
        return subInPicInfoArray;
    }
}
