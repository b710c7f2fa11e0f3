/*
 * Holds one conference description as plain values: the constructor fills twenty-one fields at
 * once, and the getters hand them back unchanged. Seven more fields start at the Java defaults
 * (null, 0, false) and change only through their setters. Nothing is validated or derived, so a
 * null string, a zero length or a null attendee list is stored and returned as given. The attendee
 * list is kept by reference, so changes the caller makes to it after construction show through
 * getAttendeeList. Default Java serialization writes every field, the setter-only ones included.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;
import java.util.List;

/**
 * A conference as it is booked: what the app hands to scheduleMeeting/modifyMeeting and what the
 * server reports of a scheduled or displayed meeting. The call module's instant conferences take the
 * same description; the options that only they send (user type, picture layout, automatic
 * prolonging and recording, waiting for the chairman, cycle) are set through the setters.
 */
public class MeetingInfo implements Serializable {
    private long length;
    private int timeZone;
    private int size;
    private int mediaType;
    private int recordMode;
    private int encryptMode;
    private boolean autoInvite;
    private boolean allowRecord;
    /**
     * Set from the constructor's isRecord argument and read back through isRecord(), so the field
     * name differs from both.
     */
    private boolean recording;
    private String startTime;
    private String endTime;
    private String subject;
    private int templateId;
    private String language;
    private String sipAddress;
    /**
     * Filled from the constructor's confId parameter.
     */
    private String meetingId;
    private String timeZoneName;
    private String scheduleName;
    private String inquirePassword;
    private String bridgeNo;
    /**
     * Stored by reference without a copy, and null is kept if null was passed.
     */
    private List<Attendee> attendeeList;
    /**
     * The fields from here down are not constructor arguments. They read back as null, 0 or false
     * until the matching setter runs, so an object built only through the constructor returns
     * those defaults.
     */
    private String userType;
    private int imageType;
    private int switchMode;
    private boolean autoProlong;
    private boolean autoRecord;
    private boolean waitChairman;
    private boolean cycleType;

    /**
     * Copies each argument into its field one for one with no checks. Two names change on the way
     * in: isRecord goes to recording and confId goes to meetingId.
     */
    public MeetingInfo(long length, int timeZone, int size, int mediaType, int recordMode, int encryptMode,
            boolean autoInvite, boolean allowRecord, boolean isRecord, String startTime, String endTime,
            String subject, int templateId, String language, String sipAddress, String confId,
            String timeZoneName, String scheduleName, String inquirePassword, String bridgeNo,
            List<Attendee> attendeeList) {
        this.length = length;
        this.timeZone = timeZone;
        this.size = size;
        this.mediaType = mediaType;
        this.recordMode = recordMode;
        this.encryptMode = encryptMode;
        this.autoInvite = autoInvite;
        this.allowRecord = allowRecord;
        this.recording = isRecord;
        this.startTime = startTime;
        this.endTime = endTime;
        this.subject = subject;
        this.templateId = templateId;
        this.language = language;
        this.sipAddress = sipAddress;
        this.meetingId = confId;
        this.timeZoneName = timeZoneName;
        this.scheduleName = scheduleName;
        this.inquirePassword = inquirePassword;
        this.bridgeNo = bridgeNo;
        this.attendeeList = attendeeList;
    }

    public long getLength() {
        return length;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public int getSize() {
        return size;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public boolean isAutoInvite() {
        return autoInvite;
    }

    public boolean isAllowRecord() {
        return allowRecord;
    }

    public boolean isRecord() {
        return recording;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSubject() {
        return subject;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getLanguage() {
        return language;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    /** The conference id (the server's confId). */
    public String getMeetingId() {
        return meetingId;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public String getInquirePassword() {
        return inquirePassword;
    }

    public String getBridgeNo() {
        return bridgeNo;
    }

    /**
     * Returns the list object passed to the constructor, so edits made through it change the list
     * this object holds.
     */
    public List<Attendee> getAttendeeList() {
        return attendeeList;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Each setter overwrites its field without checks and may be called at any time, so the last
     * value set wins.
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public int getSwitchMode() {
        return switchMode;
    }

    public void setSwitchMode(int switchMode) {
        this.switchMode = switchMode;
    }

    public boolean isAutoProlong() {
        return autoProlong;
    }

    public void setAutoProlong(boolean autoProlong) {
        this.autoProlong = autoProlong;
    }

    public boolean isAutoRecord() {
        return autoRecord;
    }

    public void setAutoRecord(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }

    public boolean isWaitChairman() {
        return waitChairman;
    }

    public void setWaitChairman(boolean waitChairman) {
        this.waitChairman = waitChairman;
    }

    public boolean isCycleType() {
        return cycleType;
    }

    public void setCycleType(boolean cycleType) {
        this.cycleType = cycleType;
    }
}
