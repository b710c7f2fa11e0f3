/*
 * Holds one contact found by a conference address book search: name, numbers, mail, account,
 * organisation id, description and a status value. Only the protected constructor sets them and
 * there are getters alone, so the values are fixed once the object is made.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;

/**
 * One hit of an enterprise address book search made in a conference.
 */
public class MeetingContact implements Serializable {
    private String name;
    private String number;
    private String mail;
    private String mobileNumber;
    private String account;
    private String orgId;
    private String description;
    /**
     * Kept as the int passed in; nothing in this class checks or names its values.
     */
    private int status;

    /**
     * Arguments are stored as given, with no null checks.
     */
    protected MeetingContact(String name, String number, String mail, String mobileNumber, String account,
            String orgId, String description, int status) {
        this.name = name;
        this.number = number;
        this.mail = mail;
        this.mobileNumber = mobileNumber;
        this.account = account;
        this.orgId = orgId;
        this.description = description;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getMail() {
        return mail;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAccount() {
        return account;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }
}
