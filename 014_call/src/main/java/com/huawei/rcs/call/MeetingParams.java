package com.huawei.rcs.call;

import java.util.List;

/** The properties of an instant conference, as the call module hands them to the engine. */
public class MeetingParams {
    private String startTime;
    private int timeZone;
    private long length;
    private int size;
    private String subject;
    private int mediaType;
    private String language;
    private String userType;
    private String scheduleName;
    private int encryptMode;
    private int imageType;
    private int switchMode;
    private boolean autoInvite;
    private boolean allowRecord;
    private boolean autoProlong;
    private boolean autoRecord;
    private boolean waitChairman;
    private boolean cycleType;
    private List<MeetingAttendee> attendeeList;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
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

    public boolean isAutoInvite() {
        return autoInvite;
    }

    public void setAutoInvite(boolean autoInvite) {
        this.autoInvite = autoInvite;
    }

    public boolean isAllowRecord() {
        return allowRecord;
    }

    public void setAllowRecord(boolean allowRecord) {
        this.allowRecord = allowRecord;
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

    public List<MeetingAttendee> getAttendeeList() {
        return attendeeList;
    }

    public void setAttendeeList(List<MeetingAttendee> attendeeList) {
        this.attendeeList = attendeeList;
    }
}
