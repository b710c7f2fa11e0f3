/*
 * Holds the ten values of one management login answer, fixed at construction and exposed only
 * through getters. The constructor is protected, so only code in this package or a subclass can
 * create one, and the app reads instances it is handed rather than building its own. Default Java
 * serialization writes all ten fields, the token among them.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;

/**
 * What the management web server reports on a successful login: the identity, the token, the role
 * and the routes of the account.
 */
public class MeetingWebLoginRsp implements Serializable {
    private String displayName;
    private String serverIp;
    private String userId;
    private String userToken;
    private String loginName;
    private String nickName;
    private int userRole;
    /**
     * Kept by reference, so getRouteList returns that same array and writes to it change this
     * object's content.
     */
    private String[] routeList;
    /**
     * A String, not a boolean, and this class does not parse it.
     */
    private String allowMt;
    private String teleNumber;

    protected MeetingWebLoginRsp(String displayName, String serverIp, String userId, String userToken,
            String loginName, String nickName, int userRole, String[] routeList, String allowMt, String teleNumber) {
        this.displayName = displayName;
        this.serverIp = serverIp;
        this.userId = userId;
        this.userToken = userToken;
        this.loginName = loginName;
        this.nickName = nickName;
        this.userRole = userRole;
        this.routeList = routeList;
        this.allowMt = allowMt;
        this.teleNumber = teleNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUserRole() {
        return userRole;
    }

    public String[] getRouteList() {
        return routeList;
    }

    public String getAllowMt() {
        return allowMt;
    }

    public String getTeleNumber() {
        return teleNumber;
    }
}
