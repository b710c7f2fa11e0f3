/*
 * Holds one contact's presence: a text for each device kind (mobile, desktop, web, tablet, wear),
 * a friend relation, an active status and a status note. PhoneInfo and RecommendData keep their
 * presence through copy, and ContactData.toPresence reads the device texts and friend relation
 * into the public Presence.
 */
package com.huawei.rcs.contact;

import java.io.Serializable;

public final class PresenceInfo implements Serializable {
    /**
     * Active status and status note have setters but no getters, so inside this class only copy
     * reads them.
     */
    private int activeStatus;
    private int friendRelation;
    private String desktopText;
    private String mobileText;
    private String statusNote;
    private String tabletText;
    private String wearText;
    private String webText;

    public final void setFriendRelation(int friendRelation) {
        this.friendRelation = friendRelation;
    }

    public final int getFriendRelation() {
        return this.friendRelation;
    }

    public final void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public final void setStatusNote(String statusNote) {
        this.statusNote = statusNote;
    }

    public final void setMobileText(String mobileText) {
        this.mobileText = mobileText;
    }

    public final String getMobileText() {
        return this.mobileText;
    }

    public final void setDesktopText(String desktopText) {
        this.desktopText = desktopText;
    }

    public final String getDesktopText() {
        return this.desktopText;
    }

    public final void setWebText(String webText) {
        this.webText = webText;
    }

    public final String getWebText() {
        return this.webText;
    }

    public final void setTabletText(String tabletText) {
        this.tabletText = tabletText;
    }

    public final String getTabletText() {
        return this.tabletText;
    }

    public final void setWearText(String wearText) {
        this.wearText = wearText;
    }

    public final String getWearText() {
        return this.wearText;
    }

    /**
     * Returns null for null. Otherwise it returns a new instance with every field assigned; the
     * strings are shared, which is enough because String is immutable. Any field added to this
     * class must also be copied here, or the setPresence methods of PhoneInfo and RecommendData
     * will drop it.
     */
    public static PresenceInfo copy(PresenceInfo presence) {
        if (presence == null) {
            return null;
        }
        PresenceInfo ret = new PresenceInfo();
        ret.friendRelation = presence.friendRelation;
        ret.activeStatus = presence.activeStatus;
        ret.statusNote = presence.statusNote;
        ret.mobileText = presence.mobileText;
        ret.desktopText = presence.desktopText;
        ret.webText = presence.webText;
        ret.tabletText = presence.tabletText;
        ret.wearText = presence.wearText;
        return ret;
    }
}
