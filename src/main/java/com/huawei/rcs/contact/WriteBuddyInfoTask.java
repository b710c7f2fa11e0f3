/*
 * Takes the buddy records the engine asks to store and, for each one with a usable URI, merges it
 * into CapabilityApi's presence and capability maps and hands one capability row and one presence
 * row to CapabilityApi.insertToDb. The task takes the api from the callback when it is built, but
 * does all its work only when run() is called. Both maps are keyed by the URI normalised through
 * SysApi.PhoneUtils.getOnlyUri, so records whose raw URIs normalise alike share one map entry.
 */
package com.huawei.rcs.contact;

import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciCapqCb;

/**
 * The engine stores buddies' presence and capability (sciCapqDbWriteBuddyInfo): each goes into
 * CapabilityApi's caches and, through the delayed batch, into the Capability and Presence tables.
 */
final class WriteBuddyInfoTask implements Runnable {
    private final CapabilityApi api;
    private final SciCapqCb.BUDDY_PRES_DB_INFO[] infos;

    WriteBuddyInfoTask(CapabilityCallback callback, SciCapqCb.BUDDY_PRES_DB_INFO[] infos) {
        this.api = callback.api;
        this.infos = infos;
    }

    @Override
    public void run() {
        // The array itself must not be null; null entries inside it are skipped by the check
        // below.
        for (SciCapqCb.BUDDY_PRES_DB_INFO info : infos) {
            String onlyUri = info == null ? null : SysApi.PhoneUtils.getOnlyUri(info.pcBuddyURI);
            // A null or blank normalised URI, such as one made only of spaces, skips the entry
            // before any map or table is touched.
            if (onlyUri == null || onlyUri.trim().equals("")) {
                continue;
            }
            api.printBuddyDbInfo("sciCapqDbWriteBuddyInfo", info);
            // The cached object is reused when present, so the update below changes the object the
            // map already holds.
            PresenceInfo2 presence = api.presences.get(onlyUri);
            if (presence == null) {
                presence = new PresenceInfo2();
            }
            presence.updateFromDb(onlyUri, info);
            ContactCapability capability = api.capabilities.get(onlyUri);
            if (capability == null) {
                capability = new ContactCapability();
            }
            // updateFromCapInfo takes a CAP_INFO, so the four capability fields of the DB record
            // are copied into a fresh one.
            SciCapqCb.CAP_INFO capInfo = new SciCapqCb.CAP_INFO();
            capInfo.iRCSType = info.iRCSType;
            capInfo.iActiveStatus = info.iActiveStatus;
            capInfo.iLastCheckTime = info.iLastCheckTime;
            capInfo.stCap = info.stCap;
            capability.updateFromCapInfo(onlyUri, info.pcBuddyURI, capInfo);
            // Stored back only after both objects are updated; for an entry already cached this
            // puts the same object again.
            api.presences.put(onlyUri, presence);
            api.capabilities.put(onlyUri, capability);
            CapabilityApi.insertToDb(api, CapabilityProvider.CAP_URI, api.getCapabilityValuesByPres(onlyUri, info));
            CapabilityApi.insertToDb(api, CapabilityProvider.PRES_URI,
                    CapabilityApi.buildPresenceValues(api, onlyUri, presence));
        }
    }
}
