/*
 * Holds one phone number's RCS support flags and status values, filled in place from either a
 * presence notification (updateFromPresInfo) or a capability query result (updateFromCapInfo), or
 * field by field through the setters. Readers outside get either the instance itself, a detached
 * duplicate from copy(), or a fresh public Capability from getAbility(), which goes through
 * ContactData.toCapability. ContactData turns rcsType, realStatus and activeStatus into a Phone's
 * RCS type, real status and service status, and passes the whole snapshot to CapqUtil to derive
 * the combined status. The two update paths differ in where pcBuddyUri comes from and in whether
 * realStatus is refreshed, so the order of updates decides which realStatus a reader sees.
 */
package com.huawei.rcs.contact;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciCapqCb;

import java.io.Serializable;

/**
 * Per-number capability snapshot filled from SciCapqCb callbacks. PhoneInfo and RecommendData keep
 * their own copies made by copy(), so later updates to a shared instance do not reach them.
 */
public final class ContactCapability implements Serializable {
    /**
     * Copied from iActiveStatus by both update paths; ContactData reports it as a Phone's service
     * status.
     */
    private int activeStatus;
    /**
     * Read by CapqUtil for isRcsUser and by ContactData as the Phone's RCS type; stays 0 until
     * set.
     */
    private int rcsType;
    /**
     * Only updateFromPresInfo and setRealStatus write this, so it can lag behind the other fields
     * after a capability query update.
     */
    private int realStatus;
    /**
     * Both update paths copy iLastCheckTime here, and toCapability passes it on to the public
     * Capability.
     */
    private long lastCheckTime;
    /**
     * Written by both update paths from the caller's argument, never from the SDK record, and
     * carried over by copy().
     */
    private String onlyNumber;
    /**
     * Taken from info.pcBuddyURI on the presence path but from the caller's argument on the
     * capability path.
     */
    private String pcBuddyUri;
    private boolean suptAc;
    private boolean suptBarCycle;
    private boolean suptCs;
    private boolean suptDp;
    private boolean suptFt;
    private boolean suptFtViaHttp;
    private boolean suptIm;
    private boolean suptIs;
    private boolean suptLs;
    private boolean suptMt;
    private boolean suptNab;
    private boolean suptPs;
    private boolean suptSms;
    private boolean suptSp;
    private boolean suptVc;
    private boolean suptVs;

    /**
     * Replaces the number without touching any capability field, so the flags still describe
     * whatever number filled them.
     */
    public final void setOnlyNumber(String onlyNumber) {
        this.onlyNumber = onlyNumber;
    }

    public final void setPcBuddyUri(String pcBuddyUri) {
        this.pcBuddyUri = pcBuddyUri;
    }

    public final String getPcBuddyUri() {
        return this.pcBuddyUri;
    }

    public final void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public final int getActiveStatus() {
        return this.activeStatus;
    }

    public final void setRealStatus(int realStatus) {
        this.realStatus = realStatus;
    }

    public final int getRealStatus() {
        return this.realStatus;
    }

    public final void setRcsType(int rcsType) {
        this.rcsType = rcsType;
    }

    public final int getRcsType() {
        return this.rcsType;
    }

    /**
     * Stores the value as given; nothing here checks it against the current time.
     */
    public final void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public final long getLastCheckTime() {
        return this.lastCheckTime;
    }

    public final void setSuptIm(boolean suptIm) {
        this.suptIm = suptIm;
    }

    public final boolean isSuptIm() {
        return this.suptIm;
    }

    public final void setSuptFt(boolean suptFt) {
        this.suptFt = suptFt;
    }

    public final boolean isSuptFt() {
        return this.suptFt;
    }

    /**
     * Filled from stCap.bIsSuptFTvHTTP on both update paths, separately from suptFt, so the two
     * flags can disagree.
     */
    public final void setSuptFtViaHttp(boolean suptFtViaHttp) {
        this.suptFtViaHttp = suptFtViaHttp;
    }

    public final boolean isSuptFtViaHttp() {
        return this.suptFtViaHttp;
    }

    public final void setSuptIs(boolean suptIs) {
        this.suptIs = suptIs;
    }

    public final boolean isSuptIs() {
        return this.suptIs;
    }

    public final void setSuptVs(boolean suptVs) {
        this.suptVs = suptVs;
    }

    public final boolean isSuptVs() {
        return this.suptVs;
    }

    public final void setSuptSp(boolean suptSp) {
        this.suptSp = suptSp;
    }

    public final boolean isSuptSp() {
        return this.suptSp;
    }

    public final void setSuptDp(boolean suptDp) {
        this.suptDp = suptDp;
    }

    public final boolean isSuptDp() {
        return this.suptDp;
    }

    public final void setSuptMt(boolean suptMt) {
        this.suptMt = suptMt;
    }

    public final boolean isSuptMt() {
        return this.suptMt;
    }

    public final void setSuptCs(boolean suptCs) {
        this.suptCs = suptCs;
    }

    public final boolean isSuptCs() {
        return this.suptCs;
    }

    public final void setSuptAc(boolean suptAc) {
        this.suptAc = suptAc;
    }

    public final boolean isSuptAc() {
        return this.suptAc;
    }

    public final void setSuptVc(boolean suptVc) {
        this.suptVc = suptVc;
    }

    public final boolean isSuptVc() {
        return this.suptVc;
    }

    public final void setSuptSms(boolean suptSms) {
        this.suptSms = suptSms;
    }

    public final boolean isSuptSms() {
        return this.suptSms;
    }

    public final void setSuptLs(boolean suptLs) {
        this.suptLs = suptLs;
    }

    public final boolean isSuptLs() {
        return this.suptLs;
    }

    public final void setSuptNab(boolean suptNab) {
        this.suptNab = suptNab;
    }

    public final boolean isSuptNab() {
        return this.suptNab;
    }

    public final void setSuptPs(boolean suptPs) {
        this.suptPs = suptPs;
    }

    public final boolean isSuptPs() {
        return this.suptPs;
    }

    /**
     * Filled from stCap.bIsSuptBarCycle; like every support flag it defaults to false on a new
     * instance.
     */
    public final void setSuptBarCycle(boolean suptBarCycle) {
        this.suptBarCycle = suptBarCycle;
    }

    public final boolean isSuptBarCycle() {
        return this.suptBarCycle;
    }

    /**
     * Copies field by field and returns null for null. Every field is a primitive or a String, so
     * the result shares no mutable state with the source. A new field must be added here as well,
     * or copies will silently drop it.
     */
    public static ContactCapability copy(ContactCapability capability) {
        if (capability == null) {
            return null;
        }
        // Starts from a blank instance, so any field not assigned below would stay at its default,
        // false, 0 or null, in the copy.
        ContactCapability ret = new ContactCapability();
        ret.onlyNumber = capability.onlyNumber;
        ret.pcBuddyUri = capability.pcBuddyUri;
        ret.activeStatus = capability.activeStatus;
        ret.realStatus = capability.realStatus;
        ret.rcsType = capability.rcsType;
        ret.lastCheckTime = capability.lastCheckTime;
        ret.suptIm = capability.suptIm;
        ret.suptFt = capability.suptFt;
        ret.suptIs = capability.suptIs;
        ret.suptVs = capability.suptVs;
        ret.suptSp = capability.suptSp;
        ret.suptDp = capability.suptDp;
        ret.suptMt = capability.suptMt;
        ret.suptCs = capability.suptCs;
        ret.suptAc = capability.suptAc;
        ret.suptVc = capability.suptVc;
        ret.suptSms = capability.suptSms;
        ret.suptLs = capability.suptLs;
        ret.suptNab = capability.suptNab;
        ret.suptPs = capability.suptPs;
        ret.suptFtViaHttp = capability.suptFtViaHttp;
        ret.suptBarCycle = capability.suptBarCycle;
        return ret;
    }

    /**
     * Overwrites every field from a presence notification, including realStatus. A null info is
     * logged and leaves the object untouched. info.stCap must be non-null.
     */
    public final void updateFromPresInfo(String onlyNumber, SciCapqCb.BUDDY_PRES_NTY_INFO info) {
        if (info == null) {
            LogApi.d("Contact_BO_Capability", "updataCapabilityByPresInfo capability is null.");
            return;
        }
        // onlyNumber comes from the caller, not from info.
        this.onlyNumber = onlyNumber;
        // Every field below is overwritten, so a flag that was true becomes false when the
        // notification says so; nothing is merged.
        this.pcBuddyUri = info.pcBuddyURI;
        this.activeStatus = info.iActiveStatus;
        this.realStatus = info.iRealStatus;
        this.rcsType = info.iRCSType;
        this.lastCheckTime = info.iLastCheckTime;
        // The five status fields above are already written when stCap is first read, so a null
        // stCap throws only after they have changed, leaving that part of the update in place.
        this.suptIm = info.stCap.bIsSuptIm;
        this.suptFt = info.stCap.bIsSuptFt;
        this.suptIs = info.stCap.bIsSuptIs;
        this.suptVs = info.stCap.bIsSuptVs;
        this.suptSp = info.stCap.bIsSuptSp;
        this.suptDp = info.stCap.bIsSuptDp;
        this.suptMt = info.stCap.bIsSuptMt;
        this.suptCs = info.stCap.bIsSuptCs;
        this.suptAc = info.stCap.bIsSuptAc;
        this.suptVc = info.stCap.bIsSuptVc;
        this.suptSms = info.stCap.bIsSuptSms;
        this.suptLs = info.stCap.bIsSuptLs;
        this.suptNab = info.stCap.bIsSuptNab;
        this.suptPs = info.stCap.bIsSuptPs;
        this.suptFtViaHttp = info.stCap.bIsSuptFTvHTTP;
        this.suptBarCycle = info.stCap.bIsSuptBarCycle;
        // Logged after the assignments, so this shows the caller's number as now stored.
        LogApi.i("Contact_BO_Capability", "updataCapabilityByPresInfo only_number : " + this.onlyNumber);
        LogApi.i("Contact_BO_Capability", "updataCapabilityByPresInfo iRealStatus : " + info.iRealStatus);
    }

    /**
     * Same as updateFromPresInfo, but pcBuddyUri comes from the caller and realStatus keeps its
     * previous value because capInfo is not read for it. A null capInfo is logged and ignored.
     * capInfo.stCap must be non-null.
     */
    public final void updateFromCapInfo(String onlyNumber, String pcBuddyUri, SciCapqCb.CAP_INFO capInfo) {
        if (capInfo == null) {
            LogApi.d("Contact_BO_Capability", "updataCapabilityByCapInfo capability is null.");
            return;
        }
        this.onlyNumber = onlyNumber;
        this.pcBuddyUri = pcBuddyUri;
        // realStatus is skipped here, so an instance that got realStatus 3 from a presence
        // notification still reports 3 after this call, and a fresh instance reports 0.
        this.activeStatus = capInfo.iActiveStatus;
        this.rcsType = capInfo.iRCSType;
        this.lastCheckTime = capInfo.iLastCheckTime;
        // As in the presence path, a null stCap throws after onlyNumber, pcBuddyUri, activeStatus,
        // rcsType and lastCheckTime have already been replaced.
        this.suptIm = capInfo.stCap.bIsSuptIm;
        this.suptFt = capInfo.stCap.bIsSuptFt;
        this.suptIs = capInfo.stCap.bIsSuptIs;
        this.suptVs = capInfo.stCap.bIsSuptVs;
        this.suptSp = capInfo.stCap.bIsSuptSp;
        this.suptDp = capInfo.stCap.bIsSuptDp;
        this.suptMt = capInfo.stCap.bIsSuptMt;
        this.suptCs = capInfo.stCap.bIsSuptCs;
        this.suptAc = capInfo.stCap.bIsSuptAc;
        this.suptVc = capInfo.stCap.bIsSuptVc;
        this.suptSms = capInfo.stCap.bIsSuptSms;
        this.suptLs = capInfo.stCap.bIsSuptLs;
        this.suptNab = capInfo.stCap.bIsSuptNab;
        this.suptPs = capInfo.stCap.bIsSuptPs;
        this.suptFtViaHttp = capInfo.stCap.bIsSuptFTvHTTP;
        this.suptBarCycle = capInfo.stCap.bIsSuptBarCycle;
    }

    /** RCS type 0 or 1, as CapqUtil counts it. */
    public final boolean isRcsUser() {
        // Works from the current fields on each call, so the answer follows the latest update
        // rather than a cached value.
        return CapqUtil.getInstance().isRcsUser(this);
    }

    /** The support flags as the public Capability. */
    public final Capability getAbility() {
        // Builds a new Capability on every call, so changing the result does not write back here;
        // rcsType, realStatus and activeStatus must still be read from this object.
        return ContactData.toCapability(this);
    }
}
