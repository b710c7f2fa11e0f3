/*
 * Applies one batch of buddy presence notifications when run: for each entry it updates, or
 * creates, the cached presence and capability under the entry's URI, stores both back and then
 * hands the result to sendBuddyInfo.
 */
package com.huawei.rcs.contact;

import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciCapqCb;

/**
 * The network reports buddies' presence (sciCapqCbNtyBuddyInfo): each updates CapabilityApi's
 * caches, and sendBuddyInfo refreshes recommends and photos and tells the app.
 */
final class NtyBuddyInfoTask implements Runnable {
    private final CapabilityApi api;
    private final SciCapqCb.BUDDY_PRES_NTY_INFO[] infos;

    NtyBuddyInfoTask(CapabilityCallback callback, SciCapqCb.BUDDY_PRES_NTY_INFO[] infos) {
        this.api = callback.api;
        this.infos = infos;
    }

    @Override
    public void run() {
        for (SciCapqCb.BUDDY_PRES_NTY_INFO info : infos) {
            String onlyUri = info == null ? null : SysApi.PhoneUtils.getOnlyUri(info.pcBuddyURI);
            // A null entry or a URI that reduces to null or blank is skipped, and the rest of the
            // batch still runs.
            if (onlyUri == null || onlyUri.trim().equals("")) {
                continue;
            }
            PresenceInfo2 presence = api.presences.get(onlyUri);
            if (presence == null) {
                presence = new PresenceInfo2();
            }
            // Read before updateFromNotify changes it, so sendBuddyInfo gets the icon hash as it
            // was before this notification.
            String oldIconMd5 = presence.iconMd5;
            presence.updateFromNotify(onlyUri, info);
            ContactCapability capability = api.capabilities.get(onlyUri);
            if (capability == null) {
                capability = new ContactCapability();
            }
            capability.updateFromPresInfo(onlyUri, info);
            api.presences.put(onlyUri, presence);
            api.capabilities.put(onlyUri, capability);
            api.sendBuddyInfo(onlyUri, oldIconMd5, info.iRCSType, presence);
        }
    }
}
