/*
 * Wraps one recommended contact for callers. Status, note and RCS-user state are derived on each
 * call from the stored capability and presence through CapqUtil, and the public Capability and
 * Presence come from ContactData's converters. Buddy actions and the read flag are forwarded to
 * CapabilityApi, keyed by the full stored number.
 */
package com.huawei.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.sci.SciCfg;

public class Recommend {
    private ContactCapability capability;
    private long id;
    private String number;
    private String displayname;
    private boolean readFlag;
    private PresenceInfo presence;

    public Recommend(long id, String number, String displayname, boolean flag) {
        this.id = id;
        this.number = number;
        this.displayname = displayname;
        this.readFlag = flag;
    }

    public long getId() {
        return this.id;
    }

    public String getDisplayname() {
        return this.displayname;
    }

    /**
     * Returns the user part of the stored number, falling back to the stored number unchanged when
     * SciCfg.getUriUserPart gives null or an empty string.
     */
    public String getNumber() {
        String only_number = SciCfg.getUriUserPart(this.number);
        return TextUtils.isEmpty(only_number) ? this.number : only_number;
    }

    public boolean isRcsUser() {
        return CapqUtil.getInstance().isRcsUser(this.capability);
    }

    public int getStatus() {
        return CapqUtil.getInstance().getStatus(this.capability, this.presence);
    }

    public String getNote() {
        return CapqUtil.getInstance().getNote(this.capability, this.presence);
    }

    /**
     * The stored number goes into the photo slot of toPresence (key 5). A new Presence is built on
     * every call.
     */
    public Presence getPresence() {
        return ContactData.toPresence(this.presence, this.number);
    }

    public Capability getCapability() {
        return ContactData.toCapability(this.capability);
    }

    /**
     * Keeps the caller's object itself and not a copy, unlike the setters in RecommendData, so
     * later changes to it show through getStatus and getNote.
     */
    protected void setPresence(PresenceInfo presence) {
        this.presence = presence;
    }

    protected void setCapability(ContactCapability capability) {
        this.capability = capability;
    }

    public Bitmap getPhoto() {
        return ContactManager.getInstance().getPhoto(this.id);
    }

    /**
     * Uses the full stored number, not the trimmed form from getNumber, and returns
     * CapabilityApi's result code unchanged; rmvBuddy and refuseBuddy work the same way.
     */
    public int addBuddy(Context context) {
        return CapabilityApi.getInstance(context).addBuddy(this.number);
    }

    public int rmvBuddy(Context context) {
        return CapabilityApi.getInstance(context).rmvBuddy(this.number);
    }

    public int refuseBuddy(Context context) {
        return CapabilityApi.getInstance(context).refuseBuddy(this.number);
    }

    /**
     * The local flag is updated before CapabilityApi is called, so hasReadFlag returns the new
     * value regardless of what that call does.
     */
    public void setReadFlag(Context context, boolean flag) {
        this.readFlag = flag;
        CapabilityApi.getInstance(context).setReadFlag(this.number, flag);
    }

    public boolean hasReadFlag() {
        return this.readFlag;
    }
}
