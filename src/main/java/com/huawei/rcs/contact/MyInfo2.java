/*
 * Holds the user's own presence as six plain fields with public getters and setters and no checks;
 * a new instance has null texts and status 0 until the setters run.
 */
package com.huawei.rcs.contact;

/**
 * The logged-in user's own presence as CapabilityApi keeps it: the user number, the texts the
 * user publishes and the active status (CapabilityApi.STAT_*).
 */
public class MyInfo2 {
    private String userNumber;
    private String nickName;
    private String homePage;
    private String socialNetwork;
    private String note;
    private int status;

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public String getSocialNetwork() {
        return socialNetwork;
    }

    public void setSocialNetwork(String socialNetwork) {
        this.socialNetwork = socialNetwork;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores any int as given; nothing here keeps the value within the STAT_* constants.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
