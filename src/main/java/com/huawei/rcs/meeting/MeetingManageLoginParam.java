/*
 * Holds four login strings that the constructor sets once and the getters return unchanged. There
 * are no setters and no checks, so null values pass through.
 */
package com.huawei.rcs.meeting;

/**
 * What the app hands to MeetingManageApi.login to log in to the management web server.
 */
public class MeetingManageLoginParam {
    private String userName;
    private String password;
    private String serverIP;
    /**
     * A String here, unlike the long cookie of MeetingLoginParam.
     */
    private String cookie;

    public MeetingManageLoginParam(String userName, String password, String serverIP, String cookie) {
        this.userName = userName;
        this.password = password;
        this.serverIP = serverIP;
        this.cookie = cookie;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getServerIP() {
        return serverIP;
    }

    public String getCookie() {
        return cookie;
    }
}
