package com.huawei.rcs.eab;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciEab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages EAB contacts and the in-memory caches of contact types
 * and group member counts.
 */
public final class EabManager {
    private final static  String TAG = "EAB_EabManager";

    /**
     * Starts false. applyOption sets or clears it from the value given; loadFlag from the engine's
     * stored value.
     */
    private static boolean enabledFlag = false;

    private static EabManager instance = null;
    
    /**
     * Maps contact uri to contact type. Both caches are created lazily and are emptied in place,
     * not replaced, by clearCaches.
     */
    private static HashMap<String,Integer> contactTypes = null;
    
    /**
     * Maps group name to its cached number of members.
     */
    private static HashMap<String,Integer> groupMemberCounts = null;

    /**
     * @param context Context
     */
    protected synchronized static void initialize(Context context) {
        if (instance == null) {
            instance = new EabManager();
        }
        // Runs on every call, not only the first, so a repeated initialize recounts members from
        // the mapping table. EabGroupTable and GroupMappingTable must be initialized before this.
        loadMemberCounts();
    }
    
    /**
     * Initialize all members counts of groups from the group mapping table.
     */
    private static synchronized void loadMemberCounts() {
        if (contactTypes == null) {
            contactTypes = new HashMap<String,Integer>();
        }
        if (groupMemberCounts == null) {
            groupMemberCounts = new HashMap<String,Integer>();
        }
        // If the group name query fails, both caches exist but the member counts stay empty.
        List<String> nameList = EabGroupTable.getInstance().getGroupNameList();
        if (nameList == null) {
            return;
        }
        for (String groupName : nameList) {
            List<String> uriList = GroupMappingTable.getInstance().getContactUriList(groupName);
            // Each group's cached count is overwritten with the number of mapped contact uris.
            // Cache entries for names no longer in the table are left as they are.
            int count = uriList.size();
            EabManager.getInstance().setMemberCount(groupName, count);
        }
    }
    
    /**
     * @return EabManager instance
     */
    protected static EabManager getInstance() {
        return instance;
    }
    
    private EabManager() {
        
    }
    
    /**
     * Returns the contact type cache, creating it if needed
     *
     * @return HashMap<String,Integer>
     */
    protected synchronized static HashMap<String,Integer> getContactTypes() {
        if (contactTypes == null) {
            contactTypes = new HashMap<String,Integer>();
        }
        return contactTypes;
    }
    
    /**
     * Returns the group member count cache, creating it if needed
     *
     * @return HashMap<String,Integer>
     */
    private synchronized static HashMap<String,Integer> getGroupMemberCounts() {
        if (groupMemberCounts == null) {
            groupMemberCounts = new HashMap<String,Integer>();
        }
        return groupMemberCounts;
    }
    
    /**
     * Get last sync time
     *
     * @return long
     */
    protected synchronized static long getLastSyncTime() {
        // Always 0, so every queryEab call in this class passes 0 as the last sync time.
        long time = 0;
        
        return time;
    }
    
    /**
     * Get contact info 
     *
     * @param contactUri String
     * @return EabContact
     */
    protected final EabContact getContact(String contactUri) {
        LogApi.i(TAG, "getContactInfo contactUri : "+contactUri);
        EabContact contact = EabContactTable.getInstance().getContactInfo(contactUri);
        // The group list is built before the contact is looked up. A group name with no uri in
        // EabGroupTable adds a null entry, because getEabGroup returns null for it.
        List<String> groupNameList = GroupMappingTable.getInstance().getGroupNameList(contactUri);
        List<EabGroup> groupList = new ArrayList<EabGroup>();
        for (String groupName : groupNameList){
            EabGroup group = getEabGroup(groupName);
            groupList.add(group);
        }
        if (contact == null) {
            contact = EabStrangerTable.getInstance().getContact(contactUri);
            if (contact != null) {
                //get info from EabStrangerTable 
                LogApi.i(TAG,"getContactInfo get info from EabStrangerTable");
                contact.setIsStranger(true);
                contact.setGroupList(groupList);
            }
        } else {
            //get info from EabContactTable 
            LogApi.i(TAG,"getContactInfo get info from EabContactTable");
            contact.setIsStranger(false);
            contact.setGroupList(groupList);
        }

        // Stranger rows always come back with contact type 0, so they always reach refreshContact.
        // With async 0 that only queries when the stored timestamp has expired.
        if (contact == null || 0 == contact.getContactType()) {
            //not found in EabContactTable , not know online or offline
            //must query contact detail info from EAB Server.
            refreshContact(contactUri, 0);
        }
        return contact;
    }
    
    /**
     * Get EabGroup with all related apis.
     * 
     * @param groupName String
     * @return EabGroup
     */
    private EabGroup getEabGroup(String groupName) {
        
        if (groupName == null) {
            LogApi.e(TAG, "getEabGroup groupName is null");
            return null;
        }
        
        EabGroup group = new EabGroup();
        group.setGroupName(groupName);
        
        String group_uri = EabGroupTable.getInstance().getGroupUri(groupName);
        if (group_uri == null) {
            LogApi.e(TAG, "getEabGroup groupName does not exist");
            return null;
        }
        
        group.setGroupUri(group_uri);
        return group;
    }

    /**
     * @param contactUri String
     * @return EabContactSummary
     */
    protected static EabContactSummary getContactSummary(String contactUri) {
        EabContactSummary contactSum = EabContactTable.getInstance().getContactSummary(contactUri);
        if (contactSum == null) {
            contactSum = EabStrangerTable.getInstance().getContactSummary(contactUri);
        }
        return contactSum;
    }

    /**
     * the sync action 
     * 
     * @param contactUri String
     * @param async int
     * @return refresh result
     */
    protected static int refreshContact(String contactUri, int async) {
        if (contactUri == null) {
            return 0;
        }
        // Values from the contact table win. The stranger table is consulted for the etag and the
        // timestamp separately, each only when the contact table value is null or empty.
        String etag = EabContactTable.getInstance().getEtag(contactUri);
        String timestamp = EabContactTable.getInstance().getTimeStamp(contactUri);
        if (TextUtils.isEmpty(etag)) {
            etag = EabStrangerTable.getInstance().getEtag(contactUri);
        }
        if (TextUtils.isEmpty(timestamp)) {
            timestamp = EabStrangerTable.getInstance().getTimeStamp(contactUri);             
        }
        String currentTime = GroupMapping.currentTimestamp();
        if (async == 1) {// refresh regardless of the timestamp
            long last_sync_time = getLastSyncTime();
            // This forced query passes null instead of the cached etag, unlike the expired branch
            // below.
            SciEab.queryEab(last_sync_time, 
                        SciAdapter.createQueryBuf(contactUri, null), 
                        1,
                        0);
        } else if (GroupMapping.isExpired(timestamp,currentTime)) {
            // refresh only when the cached data has expired
            long last_sync_time = getLastSyncTime();
            SciEab.queryEab(last_sync_time, 
                    SciAdapter.createQueryBuf(contactUri, etag), 
                    1,
                    0);
        }
        // Always 0, whether or not a query was sent. A null uri returns 0 before any lookup.
        return 0;
    }
    
    /**
     * Query contact detail
     *
     * @param contact_uri String
     */
    protected static void queryContactDetail(String contact_uri) {
        
        long last_sync_time = getLastSyncTime();
        SciEab.queryEab(
                last_sync_time,
                SciAdapter.createQueryBuf(
                        contact_uri, null),
                1, 3);
    }

    /**
     * save value put into contactTypes
     *
     * @param contactUri String
     * @param contactType int
     * @return set result
     */
    protected static int setContactType(String contactUri, int contactType) {

        // The last write for a uri wins. The map is the shared cache returned by getContactTypes.
        getContactTypes().put(contactUri, contactType);
        return 0;
    }
    
    /**
     * Get contact type from contactTypes by contactUri
     *
     * @param contactUri String
     * @return contact type
     */
    protected static int getContactType(String contactUri) {
        int contactType = 2; //not detail yet
        // A uri never stored through setContactType reads as 2.
        Object type = getContactTypes().get(contactUri);
        if (type != null) {
            contactType = (Integer)type;
        }
        return contactType;
    }
    
    /**
     * Increase the member count of a group.
     * 
     * @param groupName String
     * @return Increase result
     */
    protected static int incrementMemberCount(String groupName) {
        int ret = 0;
        
        if ((groupMemberCounts = getGroupMemberCounts()) != null) {
            //already exists
            LogApi.e(TAG, "GroupMemberCountTable groupName is already exists ");
        } else {
            //does not exist
            LogApi.e(TAG, "GroupMemberCountTable groupName does not exists");
        }
        // A group missing from the cache counts as 0, so the first increment stores 1.
        Object count = groupMemberCounts.get(groupName);
        int int_count = 0;
        if (count != null) {
            int_count = (Integer)count;
        }
        int_count++;
        groupMemberCounts.put(groupName, int_count);
        
        return ret;
    }
    
    /**
     * Decrease the member count of a group.
     * 
     * @param groupName String
     * @return Decrement result
     */
    protected static int decrementMemberCount(String groupName) {
        int ret = 0;
        if ((groupMemberCounts = getGroupMemberCounts()) != null) {
            //already exists
            LogApi.i(TAG, "GroupMemberCountTable groupName is already exists ");
        } else {
            //does not exist
            LogApi.e(TAG, "GroupMemberCountTable groupName does not exists");
        }
        // A group missing from the cache counts as 0, so decrementing it stores -1. No lower bound
        // is applied.
        Object count = groupMemberCounts.get(groupName);
        int int_count = 0;
        if (count != null) {
            int_count = (Integer)count;
        }
        int_count--;
        groupMemberCounts.put(groupName, int_count);
        
        return ret;
    }
    
    /**
     * remove member count of a group
     * 
     * @param groupName String
     * @return remove result
     */
    protected static int removeMemberCount(String groupName) {
        int ret = 0;
        
        // Removing a name that is not cached has no effect.
        getGroupMemberCounts().remove(groupName);
        
        return ret;
    }
    
    /**
     * Get member count of a group by groupName
     * 
     * @param groupName String
     * @return member count
     */
    protected static int getMemberCount(String groupName) {
        int ret = 0;
        
        if ((groupMemberCounts = getGroupMemberCounts()) != null) {
            Object count = groupMemberCounts.get(groupName);
            int int_count = 0;
            if (count != null) {
                int_count = (Integer)count;
            }
            ret = int_count;
        }
        
        return ret;
    }
    
    /**
     * Set member count of a group by groupName
     * 
     * @param groupName String
     * @param count int count
     * @return set result
     */
    protected static int setMemberCount(String groupName, int count) {
        int ret = 0;
        // Replaces any previous count. The MemberCount column in EabGroupTable is not touched.
        getGroupMemberCounts().put(groupName, count);
        return ret;
    }

    /**
     * clearCaches of eab
     * 
     * @return success or not
     */
    protected static synchronized int clearCaches() {
        int ret = 0;
        // The maps are cleared in place, so a map obtained earlier from getContactTypes stays live
        // and is now empty. The null checks cover caches that were never created.
        if (contactTypes != null) {
            contactTypes.clear();
        }
        if (groupMemberCounts != null) {
            groupMemberCounts.clear();
        }
        return ret;
    }
    
    
    /**
     * Applies a configuration item; item 2 with value "1" sets the enabled flag, another value clears it.
     * 
     * @param configItem int config item
     * @param value String
     */
    protected static void applyOption(int configItem, String value) {
        // A null value leaves the flag unchanged for every item.
        if (value == null) {
            return;
        }
        
        switch (configItem) {
        case 2:
            enabledFlag = value.equals("1");
            break;
        default:
            break;
        }
    }
    
    /**
     * Rereads item 2 (support private EAB) from the engine's configuration: "1" sets the flag,
     * another value clears it, and no value leaves it as it is.
     */
    protected static void loadFlag() {
        String value = SciEab.getConfigValue(EabApi.EAB_CFG_MAJOR_SUPPORT_PRIVATE_EAB, EabApi.EAB_CFG_MINOR_BUTT);
        if (value != null) {
            enabledFlag = "1".equals(value);
        }
    }

    /**
     * @return enabled flag
     */
    protected static boolean isFlagEnabled() {
        return enabledFlag;
    }
    
    /**
     * @param myInfo EabContact
     * @return modify my info
     */
    protected static int modifyMyInfo(EabContact myInfo) {
        
        // A null argument returns 1 without calling SciEab. Otherwise the result of modifyEab is
        // returned as is.
        if (myInfo == null) {
            LogApi.e(TAG, "modifyMyInfo myInfo is null");
            return 1;
        }
        String selfUri = myInfo.getUri();
        // The etag is read under the info's own uri from EabContactTable, else from
        // EabStrangerTable, as refreshContact does. With neither row it is null.
        String etag = EabContactTable.getInstance().getEtag(selfUri);
        if (TextUtils.isEmpty(etag)) {
            etag = EabStrangerTable.getInstance().getEtag(selfUri);
        }
        myInfo.setEtag(etag);
        return SciEab.modifyEab(0, SciAdapter.getInstance().contactToBufId(myInfo));
    }
    
    /**
     * @param contact EabContact
     * @return EabMyInfo
     */
    protected static EabMyInfo transferContactToMyInfo(EabContact contact){
        if (contact == null) {
            LogApi.e(TAG, "transferContatcToMyInfo contact is null");
            return null;
        }
        // Only the fields listed below are copied. Any other field keeps the value a new EabMyInfo
        // starts with.
        EabMyInfo myinfo = new EabMyInfo();
        
        myinfo.setUri(contact.getUri());
        myinfo.setName(contact.getName());
        myinfo.setGender(contact.getGender());
        myinfo.setTitle(contact.getTitle());
        myinfo.setFax(contact.getFax());
        myinfo.setEmail(contact.getEmail());
        myinfo.setPocNum(contact.getPocNum());
        myinfo.setMsgNum(contact.getMsgNum());
        myinfo.setAutoTel(contact.getAutoTel());
        myinfo.setOfficeTel(contact.getOfficeTel());
        myinfo.setHomeTel(contact.getHomeTel());
        myinfo.setMobilePhone(contact.getMobilePhone());
        myinfo.setSecondHomeTel(contact.getSecondHomeTel());
        myinfo.setSecondOfficeTel(contact.getSecondOfficeTel());
        myinfo.setSecondMobileTel(contact.getSecondMobileTel());
        myinfo.setHomeAddress(contact.getHomeAddress());
        myinfo.setOfficeAddress(contact.getOfficeAddress());
        myinfo.setOtherAddress(contact.getOtherAddress());
        myinfo.setAge(contact.getAge());
        myinfo.setBirthday(contact.getBirthday());
        myinfo.setInterest(contact.getInterest());
        myinfo.setCountry(contact.getCountry());
        myinfo.setZone(contact.getZone());
        myinfo.setCity(contact.getCity());
        
        return myinfo;
    }
    
    /**
     * @param uri String
     * @return Account
     */
    protected static String getAccountFromUri(String uri) {
        String account ;
        if (TextUtils.isEmpty(uri)) {
            LogApi.e(TAG, "getAccountFromUri uri is empty");
            return uri;
        }
        
        // Drops the first four characters, so "abcdefg" becomes "efg". A uri of four characters or
        // fewer is returned unchanged, as is a null or empty one.
        if (uri.length() > 4) {
            account = uri.substring(4);
        } else {
            LogApi.e(TAG, "getAccountFromUri uri length is less than 4");
            return uri;
        }
        
        return account;
    }
}
