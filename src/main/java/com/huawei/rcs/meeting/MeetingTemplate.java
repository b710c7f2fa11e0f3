/*
 * Holds one template as thirteen constructor values plus an encrypt mode that only the setter
 * changes, and each getter returns its field as stored. Nothing is checked, so nulls and zeros
 * pass through unchanged. The attendee list is stored by reference, not copied. Default Java
 * serialization writes all fourteen fields.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;
import java.util.List;

/**
 * A reusable meeting template: what the app hands to createTemplate/modifyTemplate and what the
 * server reports of one. The encrypt mode is no constructor argument: the app sets it.
 */
public class MeetingTemplate implements Serializable {
    private int timeZone;
    private int size;
    private int recordMode;
    private int templateId;
    private long length;
    private boolean autoInvite;
    private int mediaType;
    private String name;
    private String subject;
    private String sipAddress;
    private String confId;
    private String language;
    private List<Attendee> attendeeList;
    /**
     * Reads 0 until setEncryptMode runs, because the constructor leaves it at the Java default.
     */
    private int encryptMode;

    /**
     * Parameters follow the field declaration order and begin with four adjacent ints (timeZone,
     * size, recordMode, templateId), so passing them in the wrong order still compiles.
     */
    public MeetingTemplate(int timeZone, int size, int recordMode, int templateId, long length,
            boolean autoInvite, int mediaType, String name, String subject, String sipAddress, String confId,
            String language, List<Attendee> attendeeList) {
        this.timeZone = timeZone;
        this.size = size;
        this.recordMode = recordMode;
        this.templateId = templateId;
        this.length = length;
        this.autoInvite = autoInvite;
        this.mediaType = mediaType;
        this.name = name;
        this.subject = subject;
        this.sipAddress = sipAddress;
        this.confId = confId;
        this.language = language;
        this.attendeeList = attendeeList;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public int getSize() {
        return size;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public int getTemplateId() {
        return templateId;
    }

    public long getLength() {
        return length;
    }

    public boolean isAutoInvite() {
        return autoInvite;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public String getConfId() {
        return confId;
    }

    public String getLanguage() {
        return language;
    }

    public List<Attendee> getAttendeeList() {
        // Returns the same list object that was passed in, or null if null was passed.
        return attendeeList;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }
}
