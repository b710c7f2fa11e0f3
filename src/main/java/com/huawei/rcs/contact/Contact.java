/*
 * Holds the details of one contact as plain fields: names, sort key, postal address, organisation
 * and title, remarks, e-mails, favourite flag, photo id and phones. Getters are public and setters
 * protected, so only this package or a subclass fills an instance in, and a field left unset keeps
 * its default of null or 0.
 */
package com.huawei.rcs.contact;

import java.util.HashMap;
import java.util.List;

/**
 * The details of one address-book contact, as ContactApi.getContact gives them to an app.
 */
public class Contact {
    /**
     * 0 until setId runs; the class does not check it against any store.
     */
    private long id;
    private String firstName;
    private String middleName;
    private String lastName;
    private String displayName;
    private String sortkey;
    private String city;
    private String country;
    private String state;
    private String street;
    private String organise;
    private String organise_title;
    private String remarks;
    /**
     * Null until setEmails runs; the getter returns the very map stored, so a change an app makes
     * to it shows in this Contact too.
     */
    private HashMap<String, String> emails;
    private int starred;
    /**
     * 0 until setPhotoId runs, as with id.
     */
    private long photoId;
    /**
     * Null until setPhones runs; like emails, the list is handed out as stored, with no copy made
     * on set or get.
     */
    private List<Phone> phones;

    public long getId() {
        return id;
    }

    protected void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    protected void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    protected void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    protected void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    protected void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSortkey() {
        return sortkey;
    }

    protected void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    public String getCity() {
        return city;
    }

    protected void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    protected void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    protected void setState(String state) {
        this.state = state;
    }

    public String getStreet() {
        return street;
    }

    protected void setStreet(String street) {
        this.street = street;
    }

    public String getOrganise() {
        return organise;
    }

    protected void setOrganise(String organise) {
        this.organise = organise;
    }

    public String getOrganise_title() {
        return organise_title;
    }

    protected void setOrganise_title(String organise_title) {
        this.organise_title = organise_title;
    }

    public String getRemarks() {
        return remarks;
    }

    protected void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /** The e-mail addresses keyed by their type. */
    public HashMap<String, String> getEmails() {
        return emails;
    }

    protected void setEmails(HashMap<String, String> emails) {
        this.emails = emails;
    }

    /** 1 when the contact is a favourite, else 0. */
    public int getStarred() {
        return starred;
    }

    /**
     * Stores any int; the 1 or 0 rule of getStarred is left to the caller.
     */
    protected void setStarred(int starred) {
        this.starred = starred;
    }

    public long getPhotoId() {
        return photoId;
    }

    protected void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    protected void setPhones(List<Phone> phones) {
        this.phones = phones;
    }
}
