/*
 * Bundles the nine join arguments into one value. The constructor fills it once and it is only
 * read afterwards, because there are no setters. Unlike MeetingInfo, it does not implement
 * Serializable.
 */
package com.huawei.rcs.meeting;

/**
 * What the app hands to MeetingBaseApi.login/loginConference to join a conference. The cookie comes
 * back in the events that answer the meeting's requests.
 */
public class MeetingLoginParam {
    private String meetingId;
    private String password;
    private String pinCode;
    private String serverIP;
    private String userName;
    private boolean attendAudio;
    private boolean attendData;
    private String language;
    /**
     * Carried as a long here, while MeetingManageLoginParam carries its cookie as a String.
     */
    private long cookie;

    /**
     * Stores each argument as given, so null strings are kept and returned by the getters.
     */
    public MeetingLoginParam(String meetingId, String password, String pinCode, String serverIP, String userName,
            boolean attendAudio, boolean attendData, String language, long cookie) {
        this.meetingId = meetingId;
        this.password = password;
        this.pinCode = pinCode;
        this.serverIP = serverIP;
        this.userName = userName;
        this.attendAudio = attendAudio;
        this.attendData = attendData;
        this.language = language;
        this.cookie = cookie;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getPassword() {
        return password;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getServerIP() {
        return serverIP;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAttendAudio() {
        return attendAudio;
    }

    public boolean isAttendData() {
        return attendData;
    }

    public String getLanguage() {
        return language;
    }

    public long getCookie() {
        return cookie;
    }
}
