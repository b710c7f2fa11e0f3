/*
 * Holds a mutable contact record and converts internal contact, phone, capability, presence,
 * summary and recommendation data into the public Phone, Capability, Presence, ContactSummary and
 * Recommend types. Besides a plain setter for each field, there is a second set of setters that
 * store details such as address, company and name parts in fields that other getters also read.
 * The static converters call each other: the two phone converters use toCapability and toPresence,
 * and Recommend uses toCapability and toPresence whenever its own getters are called. Every
 * converter except toRecommend returns null for null input.
 */
package com.huawei.rcs.contact;

import android.text.TextUtils;

import com.huawei.rcs.system.SysApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactData {
    private String account;
    private String avatar;
    private long contactId;
    private String displayName;
    private String group;
    private String label;
    private String note;
    private String number;
    private List<PhoneEntry> phones = null;
    /**
     * The same map object is returned by both getPhoneMap and getEmails, so an entry added through
     * one getter is visible through the other.
     */
    private HashMap<String, String> phoneMap = null;
    private String photoId;
    private String pinyin;
    private String searchKey;
    private String serviceUri;
    private String sortKey;
    private int status;
    private String uri;

    /**
     * Both collections are created empty here, so on an object built through this constructor
     * getPhones, getPhoneMap and getEmails never return null.
     */
    public ContactData() {
        this.phones = new ArrayList<>();
        this.phoneMap = new HashMap<>();
    }

    public final long getContactId() {
        return this.contactId;
    }

    public final void setContactId2(long doUri_lRowIdToUri) {
        this.contactId = doUri_lRowIdToUri;
    }

    public final String getNumber() {
        return this.number;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getUri() {
        return this.uri;
    }

    public final void setUri(String uri) {
        this.uri = uri;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final String getPhotoId() {
        return this.photoId;
    }

    public final void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public final String getSortKey() {
        return this.sortKey;
    }

    public final void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public final String getServiceUri() {
        return this.serviceUri;
    }

    public final void setServiceUri(String serviceUri) {
        this.serviceUri = serviceUri;
    }

    public final HashMap<String, String> getPhoneMap() {
        return this.phoneMap;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes go straight into this
     * record.
     */
    public final List<PhoneEntry> getPhones() {
        return this.phones;
    }

    public final String getSearchKey() {
        return this.searchKey;
    }

    public final void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public final String getGroup() {
        return this.group;
    }

    public final void setGroup(String group) {
        this.group = group;
    }

    public final String getPinyin() {
        return this.pinyin;
    }

    public final void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    /**
     * Reads the status field, which setStarred also writes, so the last of setStatus and
     * setStarred to be called wins.
     */
    public final int getStatus2() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /*
     * ContactManager.getContactDetails fills a contact's details through the setters below, and
     * ContactApi.getContact(long) reads each from the field it is kept in (given name from
     * displayName, family name from photoId, display name from uri, and so on).
     */
    public final void setName(String name) {
        this.uri = name;
    }

    public final void setStarred(int starred) {
        this.status = starred;
    }

    public final void setGivenName(String givenName) {
        this.displayName = givenName;
    }

    public final void setMiddleName(String middleName) {
        this.sortKey = middleName;
    }

    public final void setFamilyName(String familyName) {
        this.photoId = familyName;
    }

    /**
     * Returns phoneMap itself; email entries and phone-map entries share one map.
     */
    public final HashMap<String, String> getEmails() {
        return this.phoneMap;
    }

    public final void setStreet(String street) {
        this.number = street;
    }

    public final void setCity(String city) {
        this.label = city;
    }

    public final void setRegion(String region) {
        this.note = region;
    }

    public final void setCountry(String country) {
        this.avatar = country;
    }

    public final void setCompany(String company) {
        this.searchKey = company;
    }

    public final void setTitle(String title) {
        this.pinyin = title;
    }

    /**
     * Looks the number up through ContactManager and converts the result; if no PhoneInfo comes
     * back, toPhoneFromInfo returns null and so does this method.
     */
    protected static Phone findPhoneByNumber(String uri) {
        return toPhoneFromInfo(ContactManager.getInstance().getPhoneInfoByNumber(uri, true));
    }

    /**
     * Builds a public Phone from a cached PhoneInfo, taking ids, photo id, sort key, type and
     * search match from it, and deriving capability and presence objects from its copies.
     */
    protected static Phone toPhoneFromInfo(PhoneInfo phone) {
        if (phone == null) {
            return null;
        }
        Phone ret = new Phone(phone.getDisplayname());
        ret.setDisplayname(phone.getNumber());
        ContactCapability capbility = phone.getCapability();
        PresenceInfo presence = phone.getPresence();
        ret.setContactId(phone.getContactId());
        ret.setCapability(toCapability(capbility));
        ret.setPres(toPresence(presence, phone.getDisplayname()));
        ret.setId(phone.getId());
        // Each capability-derived value falls back to 255 when there is no capability. For
        // example, a PhoneInfo whose setCapability was never called keeps the null set in its
        // constructor, so RCS type, status, real status and service status all come out as 255.
        ret.setRCSType(capbility == null ? 255 : capbility.getRcsType());
        // The status combines capability and presence through CapqUtil, so the presence is read
        // before any of these values are set.
        ret.setStatus(capbility == null ? 255 : CapqUtil.getInstance().getStatus(capbility, presence));
        ret.setRealStatus(capbility == null ? 255 : capbility.getRealStatus());
        ret.setServiceStatus(capbility == null ? 255 : capbility.getActiveStatus());
        ret.setPhotoid(phone.getPhotoId());
        ret.setSortkey(phone.getSortKey());
        ret.setType(phone.getType());
        ret.setSearchMatchInfo(phone.getSearchMatch());
        return ret;
    }

    /**
     * Builds a Phone from a contact's PhoneEntry, taking capability and presence from the
     * CapabilityApi caches rather than from the entry. The contact argument is dereferenced
     * without a check, so it must not be null when the entry is non-null.
     */
    protected static Phone toPhoneFromEntry(PhoneEntry phone, Contact contact) {
        if (phone == null) {
            return null;
        }
        Phone ret = new Phone(phone.getNumber());
        // The cache maps are keyed by the number reduced by getOnlyUri, so both lookups below use
        // this key and not the raw entry number.
        String only_number = SysApi.PhoneUtils.getOnlyUri(phone.getNumber());
        ContactCapability capbility = CapabilityApi.getInstance(null).getCapabilities().get(only_number);
        // The cached presence passes through PresenceInfo2.toContactEntry before toPresence turns
        // it into the public Presence.
        PresenceInfo presence = PresenceInfo2.toContactEntry(CapabilityApi.getInstance(null).getPres().get(only_number));
        ret.setCapability(toCapability(capbility));
        ret.setPres(toPresence(presence, phone.getNumber()));
        ret.setRCSType(capbility == null ? 255 : capbility.getRcsType());
        ret.setStatus(capbility == null ? 255 : CapqUtil.getInstance().getStatus(capbility, presence));
        ret.setServiceStatus(capbility == null ? 255 : capbility.getActiveStatus());
        ret.setRealStatus(capbility == null ? 255 : capbility.getRealStatus());
        // Display name, photo id and sort key come from the owning contact, while contact id,
        // entry id and type come from the phone entry.
        ret.setDisplayname(contact.getDisplayName());
        ret.setContactId(phone.getContactId());
        ret.setId(phone.getId());
        ret.setPhotoid(contact.getPhotoId());
        ret.setSortkey(contact.getSortkey());
        ret.setType(phone.getType());
        return ret;
    }

    /**
     * Copies each support flag and the last check time one by one. A flag that exists on
     * ContactCapability but has no line here does not reach the public Capability.
     */
    protected static Capability toCapability(ContactCapability capability) {
        if (capability == null) {
            return null;
        }
        Capability ret = new Capability();
        ret.setIsSuptAc(capability.isSuptAc());
        ret.setIsSuptCs(capability.isSuptCs());
        ret.setIsSuptDp(capability.isSuptDp());
        ret.setIsSuptFt(capability.isSuptFt());
        ret.setIsSuptIm(capability.isSuptIm());
        ret.setIsSuptIs(capability.isSuptIs());
        ret.setIsSuptLs(capability.isSuptLs());
        ret.setIsSuptMt(capability.isSuptMt());
        ret.setIsSuptNab(capability.isSuptNab());
        ret.setIsSuptPs(capability.isSuptPs());
        ret.setIsSuptSms(capability.isSuptSms());
        ret.setIsSuptSp(capability.isSuptSp());
        ret.setIsSuptVc(capability.isSuptVc());
        ret.setVsSuptVs(capability.isSuptVs());
        ret.setIsSuptFtViaHttp(capability.isSuptFtViaHttp());
        ret.setLastCheckTime(capability.getLastCheckTime());
        ret.setIsSuptBarCycle(capability.isSuptBarCycle());
        return ret;
    }

    /**
     * Device texts are stored under fixed keys: web 2, mobile 1, desktop 7, wear 0 and tablet 3,
     * with the second argument under photo key 5. Callers pass a display name or a number as that
     * argument. Active status and status note are not carried over.
     */
    protected static Presence toPresence(PresenceInfo presence, String photoId) {
        if (presence == null) {
            return null;
        }
        Presence ret = new Presence();
        ret.setPresToHashMap(2, presence.getWebText());
        ret.setPresToHashMap(1, presence.getMobileText());
        ret.setPresToHashMap(7, presence.getDesktopText());
        ret.setPresToHashMap(0, presence.getWearText());
        ret.setPresToHashMap(3, presence.getTabletText());
        ret.setFriendRelation(presence.getFriendRelation());
        ret.setPresPhotoToHashMap(5, photoId);
        return ret;
    }

    /**
     * Converts a ContactBrief into the summary used for lists. Display name and sort key are never
     * left null, and the status is limited to a small range.
     */
    protected static ContactSummary toContactSummary(ContactBrief contact) {
        if (contact == null) {
            return null;
        }
        ContactSummary ret = new ContactSummary();
        ret.setContactId(contact.getContactId());
        ret.setPhotoId(contact.getPhotoId());
        // A null or empty display name or sort key becomes "", so readers of the summary do not
        // need null checks for these two fields.
        ret.setDisplayName(TextUtils.isEmpty(contact.getDisplayName()) ? "" : contact.getDisplayName());
        ret.setSortkey(TextUtils.isEmpty(contact.getSortkey()) ? "" : contact.getSortkey());
        ret.setRcsUser(contact.isRcsUser());
        ret.setNote(contact.getNote());
        // Any status above 4 is replaced by 255. For example, 3 stays 3, 7 becomes 255, and a
        // negative status passes through unchanged because it is also <= 4.
        if (contact.getStatus() <= 4) {
            ret.setStatus(contact.getStatus());
        } else {
            ret.setStatus(255);
        }
        ret.setSearchMatchInfo(contact.getSearchMatchInfo());
        return ret;
    }

    /**
     * There is no null check, so a null argument throws. The constructor receives the record's
     * display name in its number slot, the nickname in its display name slot, and the RCS-user
     * flag as the initial read flag.
     */
    protected static Recommend toRecommend(RecommendData recommend) {
        Recommend ret = new Recommend(recommend.getId(), recommend.getDisplayname(), recommend.getNickname(), recommend.isRcsUser());
        ret.setCapability(recommend.getCapability());
        ret.setPresence(recommend.getPresence());
        return ret;
    }
}
