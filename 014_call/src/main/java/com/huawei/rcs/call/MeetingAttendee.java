package com.huawei.rcs.call;

/** An attendee of an instant conference: name, numbers, e-mail, account and role. */
public class MeetingAttendee {
    private final String name;
    private final String number;
    private final String leftNumber;
    private final String rightNumber;
    private final String smsNumber;
    private final String email;
    private final String accountId;
    private final int role;

    public MeetingAttendee(String name, String number, String leftNumber, String rightNumber, String smsNumber,
            String email, String accountId, int role) {
        this.name = name;
        this.number = number;
        this.leftNumber = leftNumber;
        this.rightNumber = rightNumber;
        this.smsNumber = smsNumber;
        this.email = email;
        this.accountId = accountId;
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

    public int getRole() {
        return role;
    }
}
