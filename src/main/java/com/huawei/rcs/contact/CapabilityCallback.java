/*
 * Connects the SDK's capability and presence callbacks to the caches held by CapabilityApi
 * (capabilities, presences, recommends, strangers, strangerIds) and to the my-info, capability and
 * presence tables of CapabilityProvider. Read callbacks answer from those caches or tables by
 * filling element 0 of an array the SDK passes in. Write and notify callbacks update the cache
 * first and then the provider, and many of them end with a local broadcast. Buddy-info writes and
 * notifications are queued as tasks on CapabilityApi.executor, and the full contact and buddy
 * reads start threads, so those callbacks return before the work is done. Every int callback
 * returns 0 on success and 1 on rejected input.
 */
package com.huawei.rcs.contact;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.FileUtils;
import com.huawei.sci.SciCapqCb;
import com.huawei.sci.SciCfg;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

/**
 * Keeps no state besides the CapabilityApi it is built with, so every callback works on that
 * object's shared maps and fields, as do the tasks and threads started here.
 */
final class CapabilityCallback implements SciCapqCb.Callback {

    private static final String TAG = "Contact_CapabilityApi";

    /**
     * Every callback dereferences this without a null check, so the constructor must receive a
     * non-null api.
     */
    final CapabilityApi api;

    CapabilityCallback(final CapabilityApi api) {
        this.api = api;
    }

    /**
     * Empties all five caches before sendClearNotify runs, so anything the notify reads from them
     * is already empty. It then drops pending operations, re-creates my info and clears the three
     * provider tables, and always returns 0.
     */
    @Override
    public int sciCapqDbClear() {
        LogApi.d(TAG, "sciCapqDbClear enter.");
        api.presences.clear();
        api.capabilities.clear();
        api.recommends.clear();
        api.strangers.clear();
        api.strangerIds.clear();
        CapabilityApi.sendClearNotify(api, -11L);
        api.pendingOps.clear();
        api.flushScheduled = true;
        // api.myInfo is rebuilt here because sciCapqDbReadMyInfo and sciCapqCbNtyMyInfo read and
        // fill it after a clear.
        api.initMyInfo();

        CapabilityProvider.clearTable(CapabilityProvider.CONTENT_MYINFO_URI);
        CapabilityProvider.clearTable(CapabilityProvider.CONTENT_CAPABILITY_URI);
        CapabilityProvider.clearTable(CapabilityProvider.CONTENT_PRESENCE_URI);
        return 0;
    }

    /**
     * Answers from the in-memory capability map only, never from the provider, writing into the
     * caller's preallocated stPubCapInfo[0]. It returns 1 when the URI normalizes to null or
     * blank, or when nothing is cached for it.
     */
    @Override
    public int sciCapqDbReadCapInfo(final long cookie, final String pcUri,
            final SciCapqCb.CAP_INFO[] stPubCapInfo) {
        // getOnlyUri gives the key used by every map in this class, so a read finds what a write
        // stored only when both URIs normalize to the same key.
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        if (null == pcOnlyUri || pcOnlyUri.trim().equals("")) {
            return 1;
        }

        // find the capability
        ContactCapability capability = api.capabilities.get(pcOnlyUri);
        if (capability == null) {
            LogApi.d(TAG, "sciCapqDbReadCapInfo no capability, return failed pcUri = "
                    + pcUri + ", pcOnlyUri = " + pcOnlyUri);
            return 1;
        }

        // Copied field by field into the existing element rather than replacing it, so the
        // caller's array object is the one that carries the answer back; stCap is built from the
        // cached capability by buildCapInfo.
        stPubCapInfo[0].iRCSType = capability.getRcsType();
        stPubCapInfo[0].iActiveStatus = capability.getActiveStatus();
        stPubCapInfo[0].stCap = CapabilityApi.buildCapInfo(api, capability);
        stPubCapInfo[0].iLastCheckTime = capability.getLastCheckTime();

        LogApi.d(TAG, "sciCapqDbReadCapInfo : pcUri [" + pcUri + "]" + " iRCSType ["
                + stPubCapInfo[0].iRCSType + "]" + " iActiveStatus ["
                + stPubCapInfo[0].iActiveStatus + "]" + " iLastCheckTime ["
                + stPubCapInfo[0].iLastCheckTime + "]" + " bIsSuptIm ["
                + stPubCapInfo[0].stCap.bIsSuptIm + "]" + " bIsSuptFt ["
                + stPubCapInfo[0].stCap.bIsSuptFt + "]" + " bIsSuptIs ["
                + stPubCapInfo[0].stCap.bIsSuptIs + "]" + " bIsSuptVs ["
                + stPubCapInfo[0].stCap.bIsSuptVs + "]" + " bIsSuptFTvHTTP ["
                + stPubCapInfo[0].stCap.bIsSuptFTvHTTP + "]" + " bIsSuptBarCycle ["
                + stPubCapInfo[0].stCap.bIsSuptBarCycle + "]");
        return 0;
    }

    /**
     * write CapInfo to the cache and the database
     *
     * @param cookie
     * @param pcUri
     * @param stPubCapInfo
     * @return 0 on success, 1 on failure
     */
    @Override
    public int sciCapqDbWriteCapInfo(final long cookie, final String pcUri,
            final SciCapqCb.CAP_INFO stPubCapInfo) {

        LogApi.d(TAG, "sciCapqDbWriteCapInfo : pcUri [" + pcUri + "]" + " iRCSType ["
                + stPubCapInfo.iRCSType + "]" + " iActiveStatus ["
                + stPubCapInfo.iActiveStatus + "]" + " iLastCheckTime ["
                + stPubCapInfo.iLastCheckTime + "]" + " bIsSuptIm ["
                + stPubCapInfo.stCap.bIsSuptIm + "]" + " bIsSuptFt ["
                + stPubCapInfo.stCap.bIsSuptFt + "]" + " bIsSuptFTvHTTP ["
                + stPubCapInfo.stCap.bIsSuptFTvHTTP + "]" + " bIsSuptIs ["
                + stPubCapInfo.stCap.bIsSuptIs + "]" + " bIsSuptVs ["
                + stPubCapInfo.stCap.bIsSuptVs + "]]" + " bIsSuptBarCycle ["
                + stPubCapInfo.stCap.bIsSuptBarCycle + "]");

        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        if (TextUtils.isEmpty(pcOnlyUri)) {
            LogApi.e(TAG, "sciCapqDbWriteCapInfo : pcOnlyUri == null, error");
            return 1;
        }

        // write CapInfo to map
        ContactCapability capability = api.capabilities.get(pcOnlyUri);
        // An existing entry is reused so that the object already in the map is updated; a new one
        // is made only when the key is absent.
        if (capability == null) {
            capability = new ContactCapability();
        }
        capability.updateFromCapInfo(pcOnlyUri, pcUri, stPubCapInfo);
        // The put matters only for a newly made entry; for an existing one it stores the same
        // object again.
        api.capabilities.put(pcOnlyUri, capability);

        // write CapInfo to database
        ContentValues values = CapabilityApi.buildCapValues(api, pcOnlyUri, pcUri, stPubCapInfo);
        // The cache has already been updated by now, so a null from buildCapValues returns 1 while
        // the map still holds the new data and the provider does not.
        if (values == null) {
            LogApi.e(TAG, "sciCapqDbWriteCapInfo : values == null, error");
            return 1;
        }

        CapabilityApi.insertToDb(api, CapabilityProvider.CONTENT_CAPABILITY_URI, values);

        return 0;
    }

    /**
     * Starts a new SyncContactInfoThread and returns 0 at once, so the SDK sees success before any
     * contact is read; an earlier api.contactThread reference is simply overwritten.
     */
    @Override
    public int sciCapqDbReadAllContactInfo() {
        api.contactThread = api.new SyncContactInfoThread();
        api.contactThread.start();
        return 0;
    }

    /**
     * Same pattern as the contact read: a new SyncBuddyInfoThread replaces api.buddyThread and
     * success is returned before the sync runs.
     */
    @Override
    public int sciCapqDbReadAllBuddyInfo() {
        api.buddyThread = api.new SyncBuddyInfoThread();
        api.buddyThread.start();

        return 0;
    }

    /**
     * Uses the URI the SDK put in stPresContactInfo[0] as the lookup key and fills the rest of
     * that same element. A cached presence is required and returns 1 without it, while a missing
     * capability is tolerated and answered with defaults.
     */
    @Override
    public int sciCapqDbReadBuddyInfo(final SciCapqCb.BUDDY_PRES_DB_INFO[] stPresContactInfo) {
        String pcUri = stPresContactInfo[0].pcBuddyURI;
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        if (null == pcOnlyUri || pcOnlyUri.trim().equals("")) {
            return 1;
        }

        PresenceInfo2 buddyPresence = api.presences.get(pcOnlyUri);

        if (buddyPresence == null) {
            LogApi.d(TAG, "sciCapqDbReadBuddyInfo pcUri = " + pcUri
                    + " not find in db, pcOnlyUri = " + pcOnlyUri);
            return 1;
        } else {
            // Without a cached capability the answer uses rcs type 255, active status 4 and last
            // check time 0; for example a buddy known only from presence data is reported with
            // those three values plus its presence fields.
            ContactCapability capability = api.capabilities.get(pcOnlyUri);
            // update rcsType
            stPresContactInfo[0].iRCSType =
                    ((capability == null) ? 255 : capability.getRcsType());
            stPresContactInfo[0].iFriendRelation = buddyPresence.friendRelation;
            stPresContactInfo[0].iAutoDiscoveryFlag = buddyPresence.autoDiscoveryFlag;

            // buddy active status
            stPresContactInfo[0].iActiveStatus =
                    ((capability == null) ? 4 : capability.getActiveStatus());

            stPresContactInfo[0].iDeviceType = buddyPresence.deviceType;
            stPresContactInfo[0].pcGrpName = buddyPresence.groupName;
            stPresContactInfo[0].pcNickName = buddyPresence.nickName;
            stPresContactInfo[0].pcLocalNickName = buddyPresence.localNickName;
            stPresContactInfo[0].pcHomePage = buddyPresence.homePage;
            stPresContactInfo[0].pcSocialNetwork = buddyPresence.socialNetwork;
            stPresContactInfo[0].pcSelfNote = buddyPresence.selfNote;
            stPresContactInfo[0].pcIconPath = buddyPresence.iconPath;
            stPresContactInfo[0].pcEtag = buddyPresence.etag;
            stPresContactInfo[0].pcMD5 = buddyPresence.iconMd5;
            stPresContactInfo[0].pcHDIconPath = buddyPresence.hdIconPath;
            stPresContactInfo[0].pcHDEtag = buddyPresence.hdEtag;

            // capability
            stPresContactInfo[0].stCap = CapabilityApi.buildCapInfo(api, capability);

            stPresContactInfo[0].iLastCheckTime =
                    ((capability == null) ? 0 : capability.getLastCheckTime());
            return 0;
        }
    }

    /**
     * write buddy info
     */
    @Override
    public int sciCapqDbWriteBuddyInfo(final SciCapqCb.BUDDY_PRES_DB_INFO[] stPresContactInfo) {
        WriteBuddyInfoTask task = new WriteBuddyInfoTask(this, stPresContactInfo);
        CapabilityApi.executor.execute(task);
        return 0;
    }

    /**
     * write my info
     */
    @Override
    public int sciCapqDbWriteMyInfo(final String pcMyUri, final SciCapqCb.MY_PRES_DB_INFO stMyInfo) {

        // Inserts the values built from stMyInfo into the my-info table and, when an icon path is
        // given, remembers the full icon path per user. It returns 1 only when buildMyInfoValues
        // gives null, in which case the preference is not touched either.
        LogApi.d(TAG, "sciCapqDbWriteMyInfo enter.");
        CapabilityApi.logMyInfo(api, "sciCapqDbWriteMyInfo", stMyInfo);

        ContentValues values = CapabilityApi.buildMyInfoValues(api, stMyInfo);
        if (values == null) {
            return 1;
        }

        api.context.getContentResolver().insert(CapabilityProvider.CONTENT_MYINFO_URI, values);

        if ((null != stMyInfo.pcIconPath) && stMyInfo.pcIconPath.length() != 0) {
            String bathPath = FileUtils.getAppPath(api.context);
            // The stored path is the app path plus the files directory plus the SDK's relative
            // path, e.g. app path /data/app and pcIconPath me.png give /data/app/files/me.png.
            String iconPath =
                    bathPath + File.separator + "files" + File.separator + stMyInfo.pcIconPath;
            String userName = LoginApi.getCurUserName();
            // The preference key is the current login user's normalized URI, so each account keeps
            // its own icon path in the IconPath preferences.
            String onlyUri = SciCfg.getOnlyUri(userName);
            SharedPreferences preferences = api.context.getSharedPreferences("IconPath",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(onlyUri, iconPath);
            // commit writes synchronously, so the path is saved before 0 is returned.
            editor.commit();
        }

        return 0;
    }

    /**
     * read my info
     */
    @Override
    public int sciCapqDbReadMyInfo(final String pcMyUri, final SciCapqCb.MY_PRES_DB_INFO[] stMyInfo) {
        // Fills stMyInfo[0] from the first row of the my-info table. Once stMyInfo[0] is non-null
        // it returns 0 even when the query fails or finds no row.
        LogApi.d(TAG, "sciCapqDbReadMyInfo begin.");
        if (null == stMyInfo[0]) {
            LogApi.d(TAG, "sciCapqDbReadMyInfo stMyInfo is null.");
            return 1;
        }
        // myInfo is created here if needed, because getStatus is read from it below.
        if (null == api.myInfo) {
            api.initMyInfo();
        }

        // The fields are cleared first so that the SDK gets nulls, not values left from an earlier
        // call, when the provider has no row or the query throws. The active status falls back to
        // api.myInfo.getStatus().
        stMyInfo[0].pcMyURI = api.myUri;
        stMyInfo[0].pcIconPath = null;
        stMyInfo[0].pcEtag = null;
        stMyInfo[0].pcHDIconPath = null;
        stMyInfo[0].pcHDEtag = null;
        stMyInfo[0].pcNickName = null;
        stMyInfo[0].pcHomePage = null;
        stMyInfo[0].pcSocialNetwork = null;
        stMyInfo[0].pcSelfNote = null;
        stMyInfo[0].iActiveStatus = api.myInfo.getStatus();

        Cursor cursor = null;
        try {
            cursor =
                    api.context.getContentResolver().query(CapabilityProvider.CONTENT_MYINFO_URI, null, null,
                            null,
                            null);
            // Only the first row is read, with columns looked up by name; with no row every text
            // field stays null and the status stays the value taken from api.myInfo.
            if (null != cursor && cursor.moveToFirst()) {
                int iconIndex = cursor.getColumnIndex("iconPath");
                int etagIndex = cursor.getColumnIndex("iconEtag");
                int hdIconIndex = cursor.getColumnIndex("HDIconPath");
                int hdEtagIndex = cursor.getColumnIndex("HDIconEtag");
                int nickIndex = cursor.getColumnIndex("nickName");
                int homeIndex = cursor.getColumnIndex("homePage");
                int socialIndex = cursor.getColumnIndex("socialNetwork");
                int selfIndex = cursor.getColumnIndex("note");
                int statusIndex = cursor.getColumnIndex("status");

                stMyInfo[0].pcIconPath = cursor.getString(iconIndex);
                stMyInfo[0].pcEtag = cursor.getString(etagIndex);
                stMyInfo[0].pcHDIconPath = cursor.getString(hdIconIndex);
                stMyInfo[0].pcHDEtag = cursor.getString(hdEtagIndex);
                stMyInfo[0].pcNickName = cursor.getString(nickIndex);
                stMyInfo[0].pcHomePage = cursor.getString(homeIndex);
                stMyInfo[0].pcSocialNetwork = cursor.getString(socialIndex);
                stMyInfo[0].pcSelfNote = cursor.getString(selfIndex);
                // The stored status replaces the fallback from api.myInfo.getStatus() only when a
                // row exists.
                stMyInfo[0].iActiveStatus = cursor.getInt(statusIndex);
            }
        } catch (Exception e) {
            LogApi.e(TAG, "sciCapqDbReadMyInfo Exception " + e);
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (null != cursor)
                cursor.close();
        }
        CapabilityApi.logMyInfo(api, "sciCapqDbReadMyInfo end", stMyInfo[0]);
        return 0;
    }

    /**
     * Only the capability table is refreshed; the in-memory capabilities are marked offline
     * separately by sciCapqCbNtyRefreshOffline.
     */
    @Override
    public int sciCapqDbRefreshOffline() {
        LogApi.d(TAG, "sciCapqDbRefreshOffline enter.");
        CapabilityProvider.refreshOffline(CapabilityProvider.CONTENT_CAPABILITY_URI);
        return 0;
    }

    @Override
    public int sciCapqCbNtyClear() {
        LogApi.d(TAG, "sciCapqCbNtyClear enter.");
        // Returns 0 after CapabilityApi.clearNotify, without touching any cache here.
        CapabilityApi.clearNotify(api);
        return 0;
    }

    /**
     * Updates or creates the cached capability for the peer and broadcasts a change, without
     * writing the provider. Any active status other than 4 sets the real status to 0; e.g.
     * iActiveStatus 1 gives real status 0.
     */
    @Override
    public int sciCapqCbNtyPeerCapInfo(final long cookie, final String pcUri,
            final SciCapqCb.CAP_INFO stPubCapInfo) {
        LogApi.d(TAG, "sciCapqCbNtyPeerCapInfo cookie = " + cookie + " pcUri = " + pcUri);
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        if (null == pcOnlyUri || pcOnlyUri.trim().equals("")) {
            return 1;
        }

        // update capability
        ContactCapability capability = api.capabilities.get(pcOnlyUri);
        if (capability == null) {
            capability = new ContactCapability();
        }

        capability.updateFromCapInfo(pcOnlyUri, pcUri, stPubCapInfo);
        // The answer tells whether the peer is reachable: offline (4) or online (0).
        capability.setRealStatus((4 == stPubCapInfo.iActiveStatus) ? 4 : 0);
        api.capabilities.put(pcOnlyUri, capability);

        // A peer with a presence entry gets a contact change broadcast, and any other peer gets a
        // stranger change broadcast.
        PresenceInfo2 buddyPresence = CapabilityApi.findPresence(api, pcOnlyUri);

        if (buddyPresence != null) {
            CapabilityApi.sendContactChangeBroadcast(api, pcUri);
        } else {
            api.sendStrangerChangeBroadcast(pcUri);
        }

        return 0;
    }

    @Override
    public int sciCapqCbBatFinishNty() {
        // Only logs and returns 0.
        LogApi.d(TAG, "sciCapqCbBatFinishNty enter.");
        return 0;
    }

    @Override
    public int sciCapqCbNtyBuddyInfo(final SciCapqCb.BUDDY_PRES_NTY_INFO[] stPresContactInfo) {
        // Same deferral as sciCapqDbWriteBuddyInfo: NtyBuddyInfoTask runs later on the executor
        // with a reference to the SDK's array.
        NtyBuddyInfoTask task = new NtyBuddyInfoTask(this, stPresContactInfo);
        CapabilityApi.executor.execute(task);
        return 0;
    }

    /**
     * Copies the profile fields and status into api.myInfo, creating it first if needed, and
     * persists nothing here. updateMyIcon reports whether the icon changed, and that flag is
     * passed on to refreshMyIcon.
     */
    @Override
    public int sciCapqCbNtyMyInfo(final SciCapqCb.MY_PRES_NTY_INFO stPresContactInfo) {
        if (null == api.myInfo) {
            api.initMyInfo();
        }

        api.myInfo.setNickName(stPresContactInfo.pcNickName);
        api.myInfo.setHomePage(stPresContactInfo.pcHomePage);
        api.myInfo.setSocialNetwork(stPresContactInfo.pcSocialNetwork);
        api.myInfo.setNote(stPresContactInfo.pcSelfNote);
        api.myInfo.setStatus(stPresContactInfo.iActiveStatus);

        boolean needChange = api.updateMyIcon(stPresContactInfo.pcIconPath);

        CapabilityApi.refreshMyIcon(api, needChange, false);

        return 0;
    }

    /**
     * Scans every phone number in the device contacts with no selection, normalizing each with
     * phoneNumFomat and comparing it with compareUri. The first match is written to
     * pcStrNumberBuf[0] and true is returned; a blank URI, no match or an exception gives false.
     */
    @Override
    public boolean sciCapqCbFindIfInContact(final String pcUri, final String[] pcStrNumberBuf) {
        Cursor cursor = null;
        LogApi.d(TAG, "sciCapqCbFindIfInContact begin pcUri = " + pcUri);
        if (null == pcUri || pcUri.trim().equals("")) {
            return false;
        }
        try {

            cursor =
                    api.context
                            .getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
                                    null,
                                    null);
            if (null != cursor && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                do {
                    String number = cursor.getString(columnIndex);
                    number = SysApi.PhoneUtils.phoneNumFomat(number);

                    if (SysApi.PhoneUtils.compareUri(pcUri, number)) {
                        pcStrNumberBuf[0] = number;
                        LogApi.d(TAG, "sciCapqCbFindIfInContact:pcUri[" + pcUri
                                + "] is in contact, strNumber is " + number);
                        // Returning from inside the try still runs the finally block, so the
                        // cursor is closed on a match too.
                        return true;
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogApi.e(TAG, "sciCapqCbFindIfInContact Exception " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Maps the SDK operation type to a broadcast type: types 11 to 16 map to 1, 2, 3, 0, 4, 5 and
     * go out as my-info results, while types 4, 6 and 7 map to 10, 7 and 11 and go out as contact
     * results. Any other type returns 1 and sends nothing.
     */
    @Override
    public int sciCapqCbPresOperRst(final long cookie, final long dwType, final String pcUri,
            final String pcGrpName, final long dwStatCode) {
        long dwNewType = 0;
        // The group name goes through encryptText before logging; it is not put into either
        // broadcast.
        LogApi
                .d(TAG, "sciCapqCbPresOperRst:dwCookie:" + cookie + " dwType:" + dwType
                        + " pcUri:" + pcUri + " pcGrpName:" + CapabilityApi.encryptText(api, pcGrpName)
                        + " dwStatCode: " + dwStatCode);
        // map the SDK operation type to the broadcast operation type
        switch ((int) dwType) {
            case 4:
                dwNewType = 10;
                break;
            case 6:
                dwNewType = 7;
                break;
            case 7:
                dwNewType = 11;
                break;
            case 11:
                dwNewType = 1;
                break;
            case 12:
                dwNewType = 2;
                break;
            case 13:
                dwNewType = 3;
                break;
            case 14:
                dwNewType = 0;
                break;
            case 15:
                dwNewType = 4;
                break;
            case 16:
                dwNewType = 5;
                break;

            default:
                LogApi.d(TAG, "sciCapqCbPresOperRst: unknown type");
                return 1;
        }

        LogApi.d(TAG, "sciCapqCbPresOperRst: dwNewType = " + dwNewType);
        Intent intent;
        // This range holds exactly the values mapped from types 11 to 16; e.g. dwType 12 becomes 2
        // and is sent as a my-info result, while dwType 6 becomes 7 and is sent as a contact
        // result.
        if (0 <= dwNewType && 5 >= dwNewType) {
            intent = new Intent("com.huawei.rcs.contact.UPDATE_MYINFO_RESULT");
            intent.putExtra("PARAM_MYINFO_TYPE", dwNewType);
            intent.putExtra("operate_statcode", dwStatCode);
            LocalBroadcastManager.getInstance(api.context).sendBroadcast(intent);
        } else {
            // Only contact results carry a buddy URI, converted by toUserUri from the SDK's form.
            String pcOperUri = CapabilityApi.toUserUri(api, pcUri);
            intent = new Intent("com.huawei.rcs.contact.CONTACT_OPERATE_RESULT");
            intent.putExtra("CONTACT_OPERATE_TYPE", dwNewType);
            intent.putExtra("PARAM_BUDDY_URI", pcOperUri);
            intent.putExtra("operate_statcode", dwStatCode);
            LocalBroadcastManager.getInstance(api.context).sendBroadcast(intent);
        }

        return 0;
    }

    @Override
    public int sciCapqCbRcvAddBuddyReq(final String pcUri, final String pcNickName) {
        // The nickname is only logged, through encryptText; the broadcast carries just the
        // converted buddy URI.
        LogApi.d(TAG, "sciCapqCbRcvAddBuddyReq pcUri = " + CapabilityApi.encryptText(api, pcUri)
                + " pcNickName = " + CapabilityApi.encryptText(api, pcNickName));

        Intent intent = new Intent("com.huawei.rcs.contact.RECV_ADD_BUDDY_REQ");
        intent.putExtra("PARAM_BUDDY_URI", CapabilityApi.toUserUri(api, pcUri));
        LocalBroadcastManager.getInstance(api.context).sendBroadcast(intent);

        return 0;
    }

    /**
     * Only types 18, 19 and 20 are accepted and passed through unchanged; others return 1 without
     * a broadcast. One local broadcast carries the type, status code, cookie and buffer id.
     */
    @Override
    public int sciCapqCbPresenceRulesOperRst(long cookie, int iNtyType, long dwStatCode,
            long aBufId) {
        long newType;
        LogApi.d(TAG, "sciCapqCbPresenceRulesOperRst:dwCookie:" + cookie + " iNtyType:" + iNtyType
                + " dwStatCode:"
                + dwStatCode + " aBufId:" + aBufId);
        switch (iNtyType) {
            case 18:
                newType = 18;
                break;
            case 19:
                newType = 19;
                break;
            case 20:
                newType = 20;
                break;

            default:
                LogApi.d(TAG, "sciCapqCbPresenceRulesOperRst: unknown type");
                return 1;
        }
        LogApi.d(TAG, "sciCapqCbPresenceRulesOperRst: dwNewType = " + newType);

        Intent intent = new Intent("com.huawei.rcs.contact.RECV_PRESENCE_RULES_RESULT");
        intent.putExtra("PRESENCE_RULES_OPER_TYPE", newType);
        intent.putExtra("PRESENCE_RULES_STAT_CODE", dwStatCode);
        intent.putExtra("PARA_COOKIE", cookie);
        intent.putExtra("PRESENCE_RULES_BUFFID", aBufId);
        LocalBroadcastManager.getInstance(api.context).sendBroadcast(intent);

        return 0;
    }

    @Override
    public int sciCapqDbWriteUserInfo(long cookie, String pcUri, SciCapqCb.USER_INFO stPubInfo,
            SciCapqCb.CAP_INFO stPubCapInfo) {
        LogApi.d(TAG, "sciCapqDbWriteUserInfo begin iUserType [ " + stPubInfo.iUserType + " ]"
                + " pcNickName [ " + CapabilityApi.encryptText(api, stPubInfo.pcNickName) + " ]"
                + " pcRelNumber1 [ " + stPubInfo.pcRelNumber1 + " ]" + " pcRelNumber2 [ "
                + stPubInfo.pcRelNumber2 + " ]");
        LogApi.d(TAG, "sciCapqDbWriteUserInfo pcUri [" + pcUri + "]" + " iRCSType ["
                + stPubCapInfo.iRCSType + "]" + " iActiveStatus [" + stPubCapInfo.iActiveStatus
                + "]"
                + " iLastCheckTime [" + stPubCapInfo.iLastCheckTime + "]" + " bIsSuptIm ["
                + stPubCapInfo.stCap.bIsSuptIm + "]" + " bIsSuptFt ["
                + stPubCapInfo.stCap.bIsSuptFt + "]"
                + " bIsSuptFTvHTTP [" + stPubCapInfo.stCap.bIsSuptFTvHTTP + "]" + " bIsSuptIs ["
                + stPubCapInfo.stCap.bIsSuptIs + "]" + " bIsSuptVs ["
                + stPubCapInfo.stCap.bIsSuptVs + "]"
                + " bIsSuptBarCycle [" + stPubCapInfo.stCap.bIsSuptBarCycle + "]");

        // Writes the capability to the cache and table, then the presence, and returns 1 only for
        // a blank URI or null capability values. Provider insert failures are logged and do not
        // change the result, and null presence values still return 0.
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);

        if (null == pcOnlyUri || pcOnlyUri.trim().equals("")) {
            return 1;
        }

        // update capability
        ContactCapability capability = api.capabilities.get(pcOnlyUri);

        if (capability == null) {
            capability = new ContactCapability();
        }

        capability.updateFromCapInfo(pcOnlyUri, pcUri, stPubCapInfo);
        api.capabilities.put(pcOnlyUri, capability);
        ContentValues values = CapabilityApi.buildCapValues(api, pcOnlyUri, pcUri, stPubCapInfo);

        if (values == null) {
            return 1;
        }

        try {
            api.context.getContentResolver().insert(CapabilityProvider.CONTENT_CAPABILITY_URI, values);
        } catch (Exception e) {
            LogApi.e(TAG, "sciCapqDbWriteUserInfo  CONTENT_CAPABILITY_URI Exception " + e);
        }

        PresenceInfo2 presence = api.presences.get(pcOnlyUri);

        // a known presence with user type 0 is left unchanged
        if (null != presence && 0 == presence.updateTime) {
            return 0;
        }

        if (null == presence) {
            // A presence first made here starts with enabled false; an existing one keeps its
            // enabled flag.
            presence = new PresenceInfo2();
            presence.enabled = false;
        }

        // update presence
        presence.updateTime = stPubInfo.iUserType;
        presence.nickName = stPubInfo.pcNickName;
        // friendRelation is reset to 0 on every write that reaches this point, whatever it was
        // before.
        presence.friendRelation = 0;
        presence.userId = pcOnlyUri;
        presence.buddyUri = pcUri;

        api.presences.put(pcOnlyUri, presence);
        values = CapabilityApi.buildPresenceValues(api, pcOnlyUri, presence);

        if (null == values) {
            return 0;
        }

        try {
            api.context.getContentResolver().insert(CapabilityProvider.CONTENT_PRESENCE_URI, values);
        } catch (Exception e) {
            LogApi.e(TAG, "sciCapqDbWriteUserInfo  CONTENT_PRESENCE_URI Exception " + e);
        }

        return 0;
    }

    @Override
    public int sciCapqCbNtyPeerUserInfo(long cookie, String pcUri, SciCapqCb.USER_INFO stPubInfo,
            SciCapqCb.CAP_INFO stPubCapInfo) {
        // Updates the capability and presence caches exactly as sciCapqDbWriteUserInfo does but
        // writes neither provider table. It then picks one path: a contact change broadcast, a
        // stranger change broadcast for the own URI, or creating or updating a recommended entry.
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);

        LogApi.d(TAG, "sciCapqCbNtyPeerUserInfo pcOnlyUri:" + pcOnlyUri);

        if (null == pcOnlyUri || pcOnlyUri.trim().equals("")) {
            return 1;
        }

        // update capability
        ContactCapability capability = api.capabilities.get(pcOnlyUri);

        if (capability == null) {
            capability = new ContactCapability();
        }

        capability.updateFromCapInfo(pcOnlyUri, pcUri, stPubCapInfo);
        api.capabilities.put(pcOnlyUri, capability);

        PresenceInfo2 presence = api.presences.get(pcOnlyUri);

        // a known presence with user type 0 is left unchanged
        if (null != presence && 0 == presence.updateTime) {
            return 0;
        }

        if (null == presence) {
            presence = new PresenceInfo2();
            presence.enabled = false;
        }

        presence.updateTime = stPubInfo.iUserType;
        presence.nickName = stPubInfo.pcNickName;
        presence.friendRelation = 0;
        presence.userId = pcOnlyUri;
        presence.buddyUri = pcUri;

        api.presences.put(pcOnlyUri, presence);

        // User types 1 and 4, and numbers in the phone book, only raise a contact change and are
        // never added to the recommended list.
        if ((1L == stPubInfo.iUserType)
                || (4L == stPubInfo.iUserType) || (null != CapabilityApi.getPhoneIds(pcOnlyUri))) {
            CapabilityApi.sendContactChangeBroadcast(api, pcUri);
            return 0;
        }

        // The own user gets a stranger change broadcast and no recommended entry.
        if (SysApi.PhoneUtils.compareUri(pcUri, api.myUri)) {
            api.sendStrangerChangeBroadcast(pcUri);
            return 0;
        }

        String buddyUri = CapabilityApi.toUserUri(api, pcUri);
        // A blank nickname falls back to the converted user URI as the display name.
        String name = presence.nickName;
        if (null == name || name.trim().equals("")) {
            name = buddyUri;
        }

        RecommendData contact = api.recommends.get(pcOnlyUri);

        if (contact == null) {
            // New entries take the current api.tempId and then decrement it, e.g. tempId -5 gives
            // id -5 and leaves -6 for the next one; strangerIds maps that id back to the map key.
            long id = api.tempId--;
            contact = new RecommendData(id, pcOnlyUri, buddyUri, name,
                    presence.enabled);
            api.strangerIds.put(id, pcOnlyUri);
        } else {
            // An existing entry keeps its id and enabled flag, and only its nickname is refreshed.
            contact.setNickname(name);
        }

        api.recommends.put(pcOnlyUri, contact);
        // A recommended entry raises both a recommend change and a stranger change broadcast.
        api.sendRecommendChangeBroadcast(pcUri);
        api.sendStrangerChangeBroadcast(pcUri);
        return 0;
    }

    @Override
    public int sciCapqCbNtyRefreshOffline() {
        LogApi.d(TAG, "sciCapqCbNtyRefreshOffline enter.");
        int refreshCount = 0;
        // Marks every cached capability whose rcs type is not 255 as offline, with both active and
        // real status set to 4, and counts them for the log. It changes memory only and then
        // refreshes all icons.
        @SuppressWarnings("unchecked")
        Set<String> sets = api.capabilities.keySet();
        Iterator<String> iterator = sets.iterator();

        while (iterator.hasNext()) {
            ContactCapability capability = api.capabilities.get(iterator.next());

            // Entries with rcs type 255 keep their current statuses and are not counted.
            if (capability.getRcsType() != 255) {
                capability.setActiveStatus(4);
                capability.setRealStatus(4);
                refreshCount++;
            }
        }
        LogApi.d(TAG, "sciCapqCbNtyRefreshOffline refreshCount is " + refreshCount);
        CapabilityApi.refreshAllIcons(api);
        return 0;
    }
}
