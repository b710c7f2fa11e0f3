package com.huawei.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * This entity contains data for a summary item representing a single contact on main view
 */
public class ContactSummary {
    //optional info,used for presentation on list
    //Contact's domains,
    //it is used when display contact name on view
    private HashMap<String, String> domains=null;
	
    /** Contact's search match info, null when not a searching */
    private SearchMatchInfo searchMatchInfo = null;
    //contact id
    private long contactId = 0;
    //contact display name
    private String displayName;
    //contact photo resource id
    private long photoId = 0;
    //first character of contact's display name
    private String sortkey;
    //is rcs user
    private boolean rcsUser;
    //contact status
    private int status;
    //user defined note name
    private String note;
    
    /**
     * to construct a summary info
     * @param contactId
     * @param displayName
     * @param photoId
     * @param sortkey
     * @param rcsUser
     * @param status
     * @param note
     */
    public ContactSummary(long contactId, String displayName, long photoId,
            String sortkey, boolean rcsUser, int status, String note) {
        // Values are stored as given without validation. A null displayName or sortkey stays null.
        this.contactId = contactId;
        this.displayName = displayName;
        this.photoId = photoId;
        this.sortkey = sortkey;
        this.rcsUser = rcsUser;
        this.status = status;
        this.note = note;
    }
    /**
     * to construct a summary info
     */
    public ContactSummary() {
    }
    /**
     * Returns the contact ID.
     *
     * @return the contact ID
     */
    public long getContactId() {
        return contactId;
    }

    /**
     * Sets the contact ID.
     *
     * @param contactId the contact ID
     */
    protected void setContactId(long contactId) {
        // The setters are protected, so after construction only this package or subclasses can
        // change the fields.
        this.contactId = contactId;
    }

    /**
     * Returns the contact display name
     *
     * @return the contact name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the contact display name
     *
     * @param displayName the contact name
     */
    protected void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

	
    /**
     * Returns the contact photoId.
     *
     * @return the contact photoId
     */    
    public long getPhotoId() {
        return photoId;
    }

    /**
     * Sets the contact photoId.
     *
     * @param photoId the photoId
     */
    protected void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

	
    /**
     * Returns the contact sortkey
     *
     * @return the contact sortkey
     */    
    public String getSortkey() {
        return sortkey;
    }

    /**
     * Sets the contact sortkey
     *
     * @param sortkey the sortkey
     */
    protected void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }		
	
    /**
     * Is rcs user.
     *
     * @return true if is rcs user
     */
    public boolean isRcsUser() {
        return rcsUser;
    }
	
    /**
     * Sets the rcs user
     *
     * @param rcsUser the user type
     */
    protected void setRcsUser(boolean rcsUser) {
        this.rcsUser = rcsUser;
    }

    /**
     * get the contact status
     *
     * @return the contact status
     */    
    public int getStatus() {
        return status;
    }

    /**
     * set the contact status
     *
     * @param status the status
     */
    protected void setStatus(int status) {
        this.status = status;
    }
	
    /**
     * get the note name
     *
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * set the note name
     *
     * @param note the note
     */
    protected void setNote(String note) {
        this.note = note;
    }
	
    /**
     * Get the contact photo bitmap.
     * @return the bitmap of the contact photo
     */
    public Bitmap getPhoto(Context context) {
		// Uses both contactId and photoId from this summary. The context argument is not passed
		// on.
		return ContactManager.getInstance().getContactPhotoFromData(contactId, photoId);
    }

    /**
     * Leave this null for a summary that did not come from a search. The match getters below then
     * return 0, 0 and an empty string.
     */
    protected void setSearchMatchInfo(SearchMatchInfo info) {
        this.searchMatchInfo = info;
    }

    /**
     * Returns 0 when there is no match info, which looks the same as a match starting at position
     * 0.
     */
    public int getSearchMatchBegin() {
        if (this.searchMatchInfo == null) {
            return 0;
        }
        return searchMatchInfo.getBegin();
    }

    
    /**
     * Returns 0 when there is no match info. Begin and end are then both 0.
     */
    public int getSearchMatchEnd() {
        if (this.searchMatchInfo == null) {
            return 0;
        }
        return searchMatchInfo.getEnd();
    }
	
    
    /**
     * Returns an empty string rather than null when there is no match info.
     */
    public String getSearchMatchContent() {
        if (this.searchMatchInfo == null) {
            return "";
        }
        return searchMatchInfo.getContent();
    }
	
    /**
     * Returns null until setDomains is called. Otherwise returns the stored map itself, so changes
     * made by the caller show up here.
     */
    public HashMap<String, String> getDomains() {
        return domains;
    }

    /**
     * Keeps the caller's map reference. Later changes to that map are visible through getDomains.
     */
    protected void setDomains(HashMap<String, String> domains) {
        this.domains = domains;
    }	
}
