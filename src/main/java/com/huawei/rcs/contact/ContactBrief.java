/*
 * Carries the summary fields of one contact as plain data with public getters and setters and no
 * logic: ids and names from the address book, RCS state, a note and a search match.
 */
package com.huawei.rcs.contact;

/**
 * One contact in a list or search result, before ContactData.toContactSummary turns it into the
 * ContactSummary an app sees.
 */
public class ContactBrief {
    private long contactId;
    private String displayName;
    private long photoId;
    private String sortKey;
    private boolean rcsUser;
    private int status;
    private String note;
    private SearchMatchInfo searchMatchInfo;
    /** Non-zero marks a stranger; nothing sets it, so every contact counts as known. */
    private int strangerFlag;

    /**
     * Leaves every field at null, 0 or false.
     */
    public ContactBrief() {
    }

    /**
     * Sets only the address-book fields; RCS flag, status, note and search match keep false, 0 or
     * null until their setters run.
     */
    public ContactBrief(long contactId, String displayName, long photoId, String sortKey) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.photoId = photoId;
        this.sortKey = sortKey;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value getDisplayName returns, despite the shorter name.
     */
    public void setName(String displayName) {
        this.displayName = displayName;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public String getSortkey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isRcsUser() {
        return rcsUser;
    }

    public void setRcsUser(boolean rcsUser) {
        this.rcsUser = rcsUser;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public SearchMatchInfo getSearchMatchInfo() {
        return searchMatchInfo;
    }

    /**
     * Sets what getSearchMatchInfo returns; it stays null until this runs.
     */
    public void setSearchMatch(SearchMatchInfo searchMatchInfo) {
        this.searchMatchInfo = searchMatchInfo;
    }

    public int getStrangerFlag() {
        return strangerFlag;
    }
}
