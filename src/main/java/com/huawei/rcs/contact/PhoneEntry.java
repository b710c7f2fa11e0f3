/*
 * Holds one phone of a contact: the number and its type, fixed at construction, plus ids and RCS
 * state that the caller fills in through setters afterwards.
 */
package com.huawei.rcs.contact;

/**
 * One phone number of a contact as ContactManager.getContactDetails reads it; ContactApi turns
 * each into a Phone with ContactApi.constructPhone.
 */
public class PhoneEntry {
    private final String number;
    private final int type;
    private long contactId;
    private long rawContactId;
    private long phoneId;
    private boolean rcsUser;
    private Capability ability;
    private int status;
    private String note;

    /**
     * Every other field starts at 0, false or null until its setter runs.
     */
    public PhoneEntry(String number, int type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setRawContactId(long rawContactId) {
        this.rawContactId = rawContactId;
    }

    /** The phone's data row id. */
    public long getId() {
        return phoneId;
    }

    /**
     * Sets the id that getId returns.
     */
    public void setPhoneId(long phoneId) {
        this.phoneId = phoneId;
    }

    public void setRcsUser(boolean rcsUser) {
        this.rcsUser = rcsUser;
    }

    public void setAbility(Capability ability) {
        this.ability = ability;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
