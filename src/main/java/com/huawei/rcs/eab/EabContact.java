/*
 * Holds every field of one address book contact as a plain bean and turns it into ContentValues
 * for the two contact tables. getStrangerContentValues writes the columns both tables share, and
 * getContentValues starts from that set and adds the four columns only EabContactTable has, so a
 * column added to the shared set reaches both tables. groupList is kept only in memory and in the
 * serialized form, and neither ContentValues method writes it. All String fields start as null,
 * the ints as 0 and isStranger as false, and unset values are written as they stand.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

/**
 * One enterprise address book contact: a row of EabContactTable or EabStrangerTable, a server
 * answer, or a search result. isStranger tells that the contact belongs to none of my groups.
 */
public class EabContact implements Serializable {
    /**
     * Changing this value makes previously serialized EabContact data fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String nativeName;
    private String account;
    private String serviceNumber;
    private String uri;
    private String workId;
    private String gender;
    private String title;
    private String company;
    private String department;
    private String mobilePhone;
    private String fixedPhone;
    private String otherPhone;
    private String fax;
    private String extension;
    private String email;
    /**
     * Written under the column key ZipCode, with a capital C, unlike the field name.
     */
    private String zipcode;
    private String address;
    private String signature;
    /**
     * Written only by getContentValues, so displayName, description and privateAccount are dropped
     * when a contact is stored through getStrangerContentValues.
     */
    private String displayName;
    private String description;
    private String pinYin;
    /**
     * Written under the column key SortKey, with a capital K, unlike the field name.
     */
    private String sortkey;
    private String etag;
    private String timeStamp;
    private String pocNum;
    private String msgNum;
    private String autoTel;
    private String officeTel;
    private String homeTel;
    private String secondHomeTel;
    private String secondOfficeTel;
    private String secondMobileTel;
    private String homeAddress;
    private String officeAddress;
    private String otherAddress;
    /**
     * Kept as a String and written unchanged to Birthday; this class does no parsing or format
     * check.
     */
    private String birthday;
    private String interest;
    private String country;
    private String zone;
    private String city;
    private String homePhone;
    private String privateAccount;
    /** CONTACT_TYPE_ENTERPRISE or CONTACT_TYPE_CUSTOM of EabApi. */
    private int contactType;
    /**
     * A primitive, so an age that was never set is written to Age as 0, not as null.
     */
    private int age;
    /**
     * Both ContentValues builders write this flag, because getContentValues reuses the stranger
     * set.
     */
    private boolean isStranger;
    /**
     * Neither ContentValues method writes this list; it travels only with the object and its
     * serialized form, which is why its elements (EabGroup) are Serializable too.
     */
    private List<EabGroup> groupList;

    /**
     * Leaves every field at its default; callers fill it through the setters before building
     * ContentValues.
     */
    public EabContact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getFixedPhone() {
        return fixedPhone;
    }

    public void setFixedPhone(String fixedPhone) {
        this.fixedPhone = fixedPhone;
    }

    public String getOtherPhone() {
        return otherPhone;
    }

    public void setOtherPhone(String otherPhone) {
        this.otherPhone = otherPhone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getSortkey() {
        return sortkey;
    }

    public void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPocNum() {
        return pocNum;
    }

    public void setPocNum(String pocNum) {
        this.pocNum = pocNum;
    }

    public String getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(String msgNum) {
        this.msgNum = msgNum;
    }

    public String getAutoTel() {
        return autoTel;
    }

    public void setAutoTel(String autoTel) {
        this.autoTel = autoTel;
    }

    public String getOfficeTel() {
        return officeTel;
    }

    public void setOfficeTel(String officeTel) {
        this.officeTel = officeTel;
    }

    public String getHomeTel() {
        return homeTel;
    }

    public void setHomeTel(String homeTel) {
        this.homeTel = homeTel;
    }

    public String getSecondHomeTel() {
        return secondHomeTel;
    }

    public void setSecondHomeTel(String secondHomeTel) {
        this.secondHomeTel = secondHomeTel;
    }

    public String getSecondOfficeTel() {
        return secondOfficeTel;
    }

    public void setSecondOfficeTel(String secondOfficeTel) {
        this.secondOfficeTel = secondOfficeTel;
    }

    public String getSecondMobileTel() {
        return secondMobileTel;
    }

    public void setSecondMobileTel(String secondMobileTel) {
        this.secondMobileTel = secondMobileTel;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getOfficeAddress() {
        return officeAddress;
    }

    public void setOfficeAddress(String officeAddress) {
        this.officeAddress = officeAddress;
    }

    public String getOtherAddress() {
        return otherAddress;
    }

    public void setOtherAddress(String otherAddress) {
        this.otherAddress = otherAddress;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getPrivateAccount() {
        return privateAccount;
    }

    public void setPrivateAccount(String privateAccount) {
        this.privateAccount = privateAccount;
    }

    /**
     * Returns 0 until set, since the field has no initialiser and the constructor assigns nothing.
     */
    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean getIsStranger() {
        return isStranger;
    }

    public void setIsStranger(boolean isStranger) {
        this.isStranger = isStranger;
    }

    /**
     * Returns null until setGroupList is called, since nothing else in this class assigns the
     * field.
     */
    public List<EabGroup> getGroupList() {
        return groupList;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getGroupList.
     */
    public void setGroupList(List<EabGroup> groupList) {
        this.groupList = groupList;
    }

    /**
     * One value per column of EabContactTable (IsStranger stored as 1 or 0).
     */
    protected static ContentValues getContentValues(EabContact contact) {
        // The contact must not be null. Starting from the stranger set keeps the 42 shared columns
        // identical for both tables, and the four puts below bring the total to 46.
        ContentValues values = getStrangerContentValues(contact);
        // contactType is an int, so an unset type is written as 0.
        values.put("ContactType", contact.getContactType());
        values.put("DisplayName", contact.getDisplayName());
        values.put("Description", contact.getDescription());
        values.put("PrivateAccount", contact.getPrivateAccount());
        return values;
    }

    /**
     * One value per column of EabStrangerTable, which lacks ContactType, DisplayName, Description
     * and PrivateAccount.
     */
    protected static ContentValues getStrangerContentValues(EabContact contact) {
        // A new ContentValues on every call, so a caller may add to it, as getContentValues does,
        // without touching any other result.
        ContentValues values = new ContentValues();
        values.put("Name", contact.getName());
        values.put("NativeName", contact.getNativeName());
        values.put("Account", contact.getAccount());
        values.put("ServiceNumber", contact.getServiceNumber());
        values.put("Uri", contact.getUri());
        values.put("WorkId", contact.getWorkId());
        values.put("Gender", contact.getGender());
        values.put("Title", contact.getTitle());
        values.put("Company", contact.getCompany());
        values.put("Department", contact.getDepartment());
        values.put("MobilePhone", contact.getMobilePhone());
        values.put("FixedPhone", contact.getFixedPhone());
        values.put("OtherPhone", contact.getOtherPhone());
        values.put("Fax", contact.getFax());
        values.put("Extension", contact.getExtension());
        values.put("Email", contact.getEmail());
        values.put("ZipCode", contact.getZipcode());
        values.put("Address", contact.getAddress());
        values.put("Signature", contact.getSignature());
        values.put("PinYin", contact.getPinYin());
        values.put("SortKey", contact.getSortkey());
        values.put("Etag", contact.getEtag());
        values.put("TimeStamp", contact.getTimeStamp());
        values.put("PocNum", contact.getPocNum());
        values.put("MsgNum", contact.getMsgNum());
        values.put("AutoTel", contact.getAutoTel());
        values.put("OfficeTel", contact.getOfficeTel());
        values.put("HomeTel", contact.getHomeTel());
        values.put("SecondHomeTel", contact.getSecondHomeTel());
        values.put("SecondOfficeTel", contact.getSecondOfficeTel());
        values.put("SecondMobileTel", contact.getSecondMobileTel());
        values.put("HomeAddress", contact.getHomeAddress());
        values.put("OfficeAddress", contact.getOfficeAddress());
        values.put("OtherAddress", contact.getOtherAddress());
        values.put("Birthday", contact.getBirthday());
        values.put("Interest", contact.getInterest());
        values.put("Country", contact.getCountry());
        values.put("Zone", contact.getZone());
        values.put("City", contact.getCity());
        values.put("HomePhone", contact.getHomePhone());
        // Age is put as a number, so the column gets 0 rather than null when the age was never
        // set.
        values.put("Age", contact.getAge());
        values.put("IsStranger", contact.getIsStranger() ? 1 : 0);
        return values;
    }
}
