/*
 * Holds the contact details and role of one meeting attendee, all set once through the
 * constructor. The class has only getters, so no caller can change an attendee after it is built,
 * and nothing checks the values, so any String field may be null.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;

/**
 * An invitee of a scheduled meeting, a template or an instant conference. The left and right
 * numbers serve three-screen rooms.
 */
public class Attendee implements Serializable {
    private String name;
    private String number;
    private String leftNumber;
    private String rightNumber;
    private String smsNumber;
    private String email;
    private String accountId;
    private String userSignature;
    /**
     * Kept as the int passed in; nothing here checks its range.
     */
    private int role;

    /**
     * Copies the nine arguments into the fields as given, with no checks or copying.
     */
    public Attendee(String name, String number, String leftNumber, String rightNumber, String smsNumber,
            String email, String accountId, String userSignature, int role) {
        this.name = name;
        this.number = number;
        this.leftNumber = leftNumber;
        this.rightNumber = rightNumber;
        this.smsNumber = smsNumber;
        this.email = email;
        this.accountId = accountId;
        this.userSignature = userSignature;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getLeftNumber() {
        return leftNumber;
    }

    public String getRightNumber() {
        return rightNumber;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public int getRole() {
        return role;
    }
}
