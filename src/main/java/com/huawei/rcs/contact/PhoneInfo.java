/*
 * Holds a cached phone-number record: ids, number, name, type, sort key and photo id, plus
 * spelling keys derived from the sort key for search. Capability and presence are stored as
 * copies, and status and RCS-user state are computed from them through CapqUtil on each call. A
 * search match can be attached and cleared, and ContactData.toPhoneFromInfo reads it back through
 * the protected getter.
 */
package com.huawei.rcs.contact;

import java.io.Serializable;

public final class PhoneInfo implements Serializable {
    private String avatarPath;
    private ContactCapability capability;
    private long contactId;
    private String displayname;
    private String fullSpelling;
    private long id;
    private boolean marked;
    private String number;
    private String photoPath;
    private long photoId;
    private PresenceInfo presence;
    private String shortSpelling;
    private SearchMatchInfo searchMatch;
    private String sortKey;
    private int type;

    /**
     * A null sort key is stored as "". Capability and presence start null until their setters are
     * called. For example, sort key "li si" with number "139" gives full spelling "li`si`" and
     * short spelling "ls".
     */
    public PhoneInfo(long id, long contactId, long rawId, String name, String number, int type, String sortKey, long photoId) {
        this.id = id;
        this.contactId = contactId;
        this.displayname = name;
        this.number = number;
        this.type = type;
        this.sortKey = sortKey == null ? "" : sortKey;
        this.photoId = photoId;
        this.capability = null;
        this.presence = null;
        // The spellings are computed once here from the sort key and number. setNumber does not
        // recompute them.
        this.fullSpelling = SortkeyUtils.parseFullLetter(this.sortKey, number);
        this.shortSpelling = SortkeyUtils.parseShortLetter(this.sortKey, number);
        this.marked = false;
    }

    public final long getId() {
        return this.id;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    public final boolean isMarked() {
        return this.marked;
    }

    public final long getContactId() {
        return this.contactId;
    }

    public final String getDisplayname() {
        return this.displayname;
    }

    public final String getNumber() {
        return this.number;
    }

    public final void setNumber(String sipUri) {
        this.number = sipUri;
    }

    public final int getType() {
        return this.type;
    }

    public final String getSortKey() {
        return this.sortKey;
    }

    public final long getPhotoId() {
        return this.photoId;
    }

    public final void clearSearchMatch() {
        this.searchMatch = null;
    }

    protected final SearchMatchInfo getSearchMatch() {
        return this.searchMatch;
    }

    public final void setSearchMatch(SearchMatchInfo searchMatch) {
        this.searchMatch = searchMatch;
    }

    public final String getFullSpelling() {
        return this.fullSpelling;
    }

    public final String getShortSpelling() {
        return this.shortSpelling;
    }

    /**
     * Evaluated fresh on each call from the capability currently stored, so it follows the last
     * setCapability.
     */
    public final boolean isRcsUser2() {
        return CapqUtil.getInstance().isRcsUser(this.capability);
    }

    /**
     * Combines the current capability and presence through CapqUtil; with neither set, both
     * arguments are null.
     */
    public final int getStatus3() {
        return CapqUtil.getInstance().getStatus(this.capability, this.presence);
    }

    public final ContactCapability getCapability() {
        return this.capability;
    }

    public final PresenceInfo getPresence() {
        return this.presence;
    }

    public final String getPhotoPath() {
        return this.photoPath;
    }

    public final String getAvatarPath() {
        return this.avatarPath;
    }

    public final void clearAvatarPath(String avatarPath) {
        this.avatarPath = null;
    }

    public final void clearPhotoPath(String photoPath) {
        this.photoPath = null;
    }

    /**
     * Stores whatever ContactCapability.copy returns instead of the caller's object.
     */
    public final void setCapability(ContactCapability capability) {
        this.capability = ContactCapability.copy(capability);
    }

    /**
     * Stores a field-by-field copy made by PresenceInfo.copy, so later changes to the caller's
     * object do not appear here. A null argument stays null.
     */
    public final void setPresence(PresenceInfo presence) {
        this.presence = PresenceInfo.copy(presence);
    }
}
