/*
 * Holds one entry of a meeting-list result: text fields for subject, start time, meeting id,
 * access number, scheduler name and account id, and numeric fields for sub-meeting id, time zone,
 * size, media type, state, length and a multistream flag. Package code fills an entry either
 * through the protected full constructor or through the public no-argument constructor followed by
 * protected setters. Because the getters are public, callers outside the package can read an entry
 * but not change it. The multistream flag is the exception: both its getter and setter are public,
 * and it is not a constructor parameter.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;

public class ListMeetingResultInfo implements Serializable {

    private String subject;
    private String startTime;
    private String meetingId;
    private String accessNumber;
    private String schedulerName;
    private String accountId;
    private int subMeetingId;
    private int timeZone;
    private int size;    
    private int mediaType;
    private int state;
    /**
     * length is the only long field, so it alone can hold values beyond the int range.
     */
    private long length;
    
    /**
     * 是否支持多流
     */
    private int multistreamFlag;
    
    public int getMultistreamFlag() {
        return multistreamFlag;
    }

    /**
     * This setter is public, unlike the other setters, so code outside the package can change the
     * flag after the entry is built.
     */
    public void setMultistreamFlag(int multistreamFlag) {
        this.multistreamFlag = multistreamFlag;
    }

    /**
     * constructor of ListMeetingResultInfo.
     */
    public ListMeetingResultInfo(){
        
    }

    /**
     * constructor of ListMeetingResultInfo.
     */
    protected ListMeetingResultInfo(String meetingId,
                                    int subMeetingId,
                                    String subject,
                                    String schedulerName,
                                    String startTime,
                                    String accessNumber,
                                    String accountId,
                                    int timeZone,
                                    long length,
                                    int size,
                                    int mediaType,
                                    int state) {
        // Each argument is assigned to the field of the same name. accountId, the seventh
        // parameter, is assigned last, but no assignment depends on another, so the order has no
        // effect. multistreamFlag keeps its default 0 here.
        this.meetingId = meetingId;
        this.subMeetingId = subMeetingId;
        this.subject = subject;
        this.schedulerName = schedulerName;
        this.startTime = startTime;
        this.accessNumber = accessNumber;
        this.timeZone = timeZone;
        this.length = length;
        this.size = size;
        this.mediaType = mediaType;
        this.state = state;
        this.accountId = accountId;
    }
    
    /**
     * Getters return the stored values directly; an entry made with the no-argument constructor
     * returns null strings and zero numbers until the setters run.
     */
    public int getTimeZone() {
        return timeZone;
    }

    protected void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int getSize() {
        return size;
    }

    protected void setSize(int size) {
        this.size = size;
    }

    public int getMediaType() {
        return mediaType;
    }

    protected void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    public long getLength() {
        return length;
    }

    protected void setLength(long length) {
        this.length = length;
    }

    public String getSubject() {
        return subject;
    }

    protected void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSchedulerName() {
        return schedulerName;
    }

    protected void setSchedulerName(String schedulerName) {
        this.schedulerName = schedulerName;
    }

    public String getStartTime() {
        return startTime;
    }

    protected void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getMeetingId() {
        return meetingId;
    }

    protected void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getAccessNumber() {
        return accessNumber;
    }

    protected void setAccessNumber(String accessNumber) {
        this.accessNumber = accessNumber;
    }

    public String getAccountId() {
        return accountId;
    }

    protected void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getSubMeetingId() {
        return subMeetingId;
    }

    protected void setSubMeetingId(int subMeetingId) {
        this.subMeetingId = subMeetingId;
    }
    
}
