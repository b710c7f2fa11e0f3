/*
 * Holds one group's URI, name, etag and member count and turns them into the four columns of
 * EabGroupTable. The setters are protected, so the app reads these values but only package code or
 * a subclass sets them.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * One contact group of my address book, a row of EabGroupTable.
 */
public class EabGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupUri;
    private String groupName;
    private String etag;
    /**
     * Defaults to 0 and is written as a number, so an unset count is stored as 0 rather than null.
     */
    private int memberCount;

    public String getGroupUri() {
        return groupUri;
    }

    protected void setGroupUri(String groupUri) {
        this.groupUri = groupUri;
    }

    public String getGroupName() {
        return groupName;
    }

    protected void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getEtag() {
        return etag;
    }

    protected void setEtag(String etag) {
        this.etag = etag;
    }

    public int getMemberCount() {
        return memberCount;
    }

    protected void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * One value per column of EabGroupTable.
     */
    protected static ContentValues getContentValues(EabGroup group) {
        ContentValues values = new ContentValues();
        values.put("GroupUri", group.getGroupUri());
        values.put("GroupName", group.getGroupName());
        values.put("MemberCount", group.getMemberCount());
        values.put("Etag", group.getEtag());
        return values;
    }
}
