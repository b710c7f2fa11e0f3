/*
 * Holds one authorised terminal's account, names, type, model, version and login details, all set
 * by the protected constructor and readable through getters only.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;

/**
 * One terminal authorised for the web account.
 */
public class ListAuthTerminalResultInfo implements Serializable {
    private String accountId;
    private String name;
    private String terminalId;
    private String terminalName;
    private int terminalType;
    private String model;
    private String version;
    /**
     * Login status and remark are kept as the strings passed in; nothing here maps them to
     * constants or checks them.
     */
    private String loginStatus;
    private String loginRemark;

    /**
     * Assigns the nine arguments as given, with no checks, so any String argument may be null.
     */
    protected ListAuthTerminalResultInfo(String accountId, String name, String terminalId, String terminalName,
            int terminalType, String model, String version, String loginStatus, String loginRemark) {
        this.accountId = accountId;
        this.name = name;
        this.terminalId = terminalId;
        this.terminalName = terminalName;
        this.terminalType = terminalType;
        this.model = model;
        this.version = version;
        this.loginStatus = loginStatus;
        this.loginRemark = loginRemark;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTerminalName() {
        return terminalName;
    }

    /** One of MeetingManageApi.EN_MEETING_TERMINAL_TYPE_*. */
    public int getTerminalType() {
        return terminalType;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public String getLoginRemark() {
        return loginRemark;
    }
}
