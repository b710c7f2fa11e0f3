package com.huawei.rcs.contact;

import android.content.Context;

import com.huawei.rcs.system.SysApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the RCS state of contacts and phones out of CapabilityApi's caches: whether a number is an
 * RCS user, its status and its note, and the same summed up over all phones of a contact.
 */
public class CapqUtil {
    private static CapqUtil instance = null;

    private final Context context;

    private CapqUtil(Context context) {
        this.context = context;
    }

    public static synchronized void createInstance(Context context) {
        instance = new CapqUtil(context);
    }

    /** Null until createInstance has run. */
    public static CapqUtil getInstance() {
        return instance;
    }

    /** RCS type 0 (RCS) or 1 (RCS-e), as Phone.isRcsUser counts it. */
    public boolean isRcsUser(ContactCapability capability) {
        return capability != null
                && (capability.getRcsType() == ContactApi.USER_TYPE_RCS
                        || capability.getRcsType() == ContactApi.USER_TYPE_RCS_E);
    }

    /**
     * 255 (unknown) without a capability. With private status on (setConfig major 19), the status
     * the peer published; otherwise whether the peer is reachable (real status).
     */
    public int getStatus(ContactCapability capability, PresenceInfo presence) {
        if (capability == null) {
            return ContactApi.STAT_UNKNOW;
        }
        if (CapabilityApi.getIsSuptPrvStatus()) {
            return capability.getActiveStatus();
        }
        return capability.getRealStatus();
    }

    /** The peer's own note (PresenceInfo2.selfNote, the wear text once converted). */
    public String getNote(ContactCapability capability, PresenceInfo presence) {
        return presence == null ? null : presence.getWearText();
    }

    /** A contact with no phone to look at: not RCS, status unknown, no note. */
    public BuddyInfo getInvalidBuddyInfo() {
        return new BuddyInfo(false, ContactApi.STAT_UNKNOW, null);
    }

    /**
     * Sums up the phones of a contact: an RCS phone wins over the others, and among those the
     * lowest status (0 online first). Without cached phones, the invalid buddy info.
     */
    public BuddyInfo getBuddyInfo(long contactId) {
        ContactManager manager = ContactManager.getInstance();
        CapabilityApi api = CapabilityApi.getInstance(context);
        ArrayList<Long> phoneIds = manager == null ? null : manager.getPhoneIdsByContact().get(contactId);
        if (api == null || phoneIds == null) {
            return getInvalidBuddyInfo();
        }
        BuddyInfo best = null;
        for (Long phoneId : new ArrayList<Long>(phoneIds)) {
            PhoneInfo phone = manager.getPhonesById().get(phoneId);
            // ContactManager builds PhoneInfo with the number as its display name.
            String onlyUri = phone == null ? null : SysApi.PhoneUtils.getOnlyUri(phone.getDisplayname());
            if (onlyUri == null || onlyUri.trim().equals("")) {
                continue;
            }
            ContactCapability capability = api.getCapabilities().get(onlyUri);
            PresenceInfo presence = PresenceInfo2.toContactEntry(api.getPres().get(onlyUri));
            BuddyInfo info = new BuddyInfo(isRcsUser(capability), getStatus(capability, presence),
                    getNote(capability, presence));
            if (best == null || (info.rcsUser && !best.rcsUser)
                    || (info.rcsUser == best.rcsUser && info.status < best.status)) {
                best = info;
            }
        }
        return best == null ? getInvalidBuddyInfo() : best;
    }

    /** The RCS state of one contact. */
    public static class BuddyInfo {
        private final boolean rcsUser;
        private final int status;
        private final String note;

        BuddyInfo(boolean rcsUser, int status, String note) {
            this.rcsUser = rcsUser;
            this.status = status;
            this.note = note;
        }

        public boolean isRcsUser() {
            return rcsUser;
        }

        public int getStatus() {
            return status;
        }

        public String getNote() {
            return note;
        }

        /** The contact's domains; none are known here, so the map is empty. */
        public HashMap<String, String> getDomains() {
            return new HashMap<String, String>();
        }
    }
}
