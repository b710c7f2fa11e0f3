/*
 * Holds a serializable recommendation record: id, number, display name, nickname, RCS-user flag,
 * and copies of its capability and presence. ContactData.toRecommend turns it into a Recommend,
 * and toPhoneInfo turns it into a minimal PhoneInfo so it can be handled like a phone record.
 */
package com.huawei.rcs.contact;

import java.io.Serializable;

public final class RecommendData implements Serializable {
    private ContactCapability capability;
    private String displayname;
    private long id;
    private String nickname;
    private String number;
    private PresenceInfo presence;
    private boolean rcsUser;

    /**
     * Capability and presence start null; they are filled only through the setters, which store
     * copies.
     */
    public RecommendData(long id, String number, String displayname, String nickname, boolean rcsUser) {
        this.id = id;
        this.number = number;
        this.displayname = displayname;
        this.nickname = nickname;
        this.rcsUser = rcsUser;
        this.capability = null;
        this.presence = null;
    }

    public final long getId() {
        return this.id;
    }

    public final String getNumber() {
        return this.number;
    }

    public final String getDisplayname() {
        return this.displayname;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final boolean isRcsUser() {
        return this.rcsUser;
    }

    public final void setRcsUser(boolean rcsUser) {
        this.rcsUser = rcsUser;
    }

    public final ContactCapability getCapability() {
        return this.capability;
    }

    public final PresenceInfo getPresence() {
        return this.presence;
    }

    public final void setCapability(ContactCapability capability) {
        this.capability = ContactCapability.copy(capability);
    }

    public final void setPresence(PresenceInfo presence) {
        this.presence = PresenceInfo.copy(presence);
    }

    /**
     * The one id is used as id, contact id and raw id, and the nickname becomes the number, with
     * type 0. The empty sort key makes both spellings "": parseFullLetter returns "" for an empty
     * name, and parseShortLetter finds no match in "".
     */
    public static PhoneInfo toPhoneInfo(RecommendData recommend) {
        if (recommend == null) {
            return null;
        }
        return new PhoneInfo(recommend.id, recommend.id, recommend.id, recommend.displayname, recommend.nickname, 0, "", 1L);
    }
}
