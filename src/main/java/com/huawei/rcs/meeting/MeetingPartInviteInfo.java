/*
 * Describes one person to invite as eight values set once in the constructor and read through
 * getters. No setters exist and nothing is checked, so any field may be null or empty, exactly as
 * the caller passed it.
 */
package com.huawei.rcs.meeting;

/**
 * One invitee of MeetingPartInviteParam.
 */
public class MeetingPartInviteInfo {
    private String name;
    private String number;
    private String email;
    private String smsNumber;
    private String account;
    private String position;
    /**
     * A plain int with no range check, and this class defines no values for it.
     */
    private int role;
    private boolean mute;

    public MeetingPartInviteInfo(String name, String number, String email, String smsNumber, String account,
            String position, int role, boolean mute) {
        this.name = name;
        this.number = number;
        this.email = email;
        this.smsNumber = smsNumber;
        this.account = account;
        this.position = position;
        this.role = role;
        this.mute = mute;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getEmail() {
        return email;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getAccount() {
        return account;
    }

    public String getPosition() {
        return position;
    }

    public int getRole() {
        return role;
    }

    public boolean isMute() {
        return mute;
    }
}
