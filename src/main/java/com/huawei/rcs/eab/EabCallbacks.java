/*
 * Receives native EAB callbacks from SciEabCb and turns them into local table changes and
 * broadcasts. There are two kinds: unsolicited notifications (group sync, buddy invite, custom
 * contact sync) and responses to earlier requests. Each arrives as a numeric SciXBuffer handle
 * whose fields are read by numeric id. The handlers update EabGroupTable, GroupMappingTable,
 * EabContactTable, EabStrangerTable and EabManager's in-memory member counts and contact types,
 * then report through LocalBroadcastManager. initialize must run before any callback, because it
 * stores the broadcast Context and registers both callback objects. Each handler returns 1 for a
 * zero handle and otherwise deletes the outer handle before returning.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciEab;
import com.huawei.sci.SciEabCb;
import com.huawei.sci.SciXBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EabCallbacks {
    /**
     * Starts as EabApi.getContext() when the class loads and is replaced by initialize. Every
     * LocalBroadcastManager.getInstance call below reads it, so it must be non-null by the time
     * the native layer delivers the first callback.
     */
    private static Context context = EabApi.getContext();
    
    /**
     * Handles server-pushed notifications that were not requested by this client. Its helper
     * methods keep no state between calls; shared state lives in the singleton tables and in
     * EabManager.
     */
    private static SciEabCb.NotifyCallback notifyCallback = new SciEabCb.NotifyCallback() {
        // Full resynchronisation of groups and group membership. It snapshots the old group list,
        // wipes the group and mapping tables and the EabManager caches, and queries the user's own
        // entry. When at least one group arrives, it stores the groups, stores the contact/group
        // pairs and starts a background refresh. Finally it broadcasts the difference between the
        // old and new group lists. The contact table is not wiped, so previously stored contacts
        // survive the resync.
        public final int sciEabCbSyncGroupNty(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbSyncGroupNty zBufId is null");
                return 1;
            }
            // Two counts and two list handles are taken from the notification. The list handles
            // are walked with XBufGetNextUlong inside saveSyncGroups and syncContactList, and each
            // helper deletes its own list handle when it finishes.
            long group_count = SciXBuffer.XBufGetFiledLongX(zBufId,
                    36, 0, 0);
            long contact_count = SciXBuffer.XBufGetFiledLongX(zBufId,
                    37, 0, 0);
            long group_list_buf = SciXBuffer.XBufGetFiledLongX(zBufId,
                    31, 0, 0);
            long contact_list_buf = SciXBuffer.XBufGetFiledLongX(zBufId,
                    32, 0, 0);

            LogApi.i("EAB_SciEabCbImpl",
                    (new StringBuilder("sciEabCbSyncGroupNty group_count : "))
                            .append((new Long(group_count)).toString())
                            .toString());
            LogApi.i("EAB_SciEabCbImpl",
                    (new StringBuilder("sciEabCbSyncGroupNty contact_count : "))
                            .append((new Long(contact_count)).toString())
                            .toString());

            // This snapshot must be taken before deleteAllRows below. Otherwise
            // notifyGroupListChanged would compare the new list against an empty table and report
            // every group as new.
            List<EabGroup> oldGrpLst = EabGroupTable.getInstance()
                    .getGroupList();

            // The caches and tables are cleared before the new data is written, so a group that
            // vanished on the server does not linger locally. Member counts are rebuilt from zero
            // by the incrementMemberCount calls in syncContactList.
            EabManager.getInstance()
                    .clearCaches();
            EabGroupTable.getInstance()
                    .deleteAllRows();
            GroupMappingTable.getInstance()
                    .deleteAll();

            String userName = LoginApi.getCurUserName();
            // The login user name is turned into a URI so that a query for this single entry can
            // be issued. The query is sent whether or not any groups arrived.
            String rspstr = SysApi.PhoneUtils.adjustNumberToUri(userName);
            // query the current user's own entry
            long buf = SciAdapter.createQueryBuf(rspstr, null);
            SciEab.queryEab(0L, buf, 1, 0);

            // When group_count is 0, newGroupLst stays null, no contacts are read and no refresh
            // thread starts. The group table stays empty, so every group in the old snapshot is
            // reported as removed. For example, old groups {A, B} with zero new groups give two
            // change entries of type 2.
            List<String> newGroupLst = null;
            if (group_count > 0L) {
                // get all group informations
                newGroupLst = saveSyncGroups(group_count, group_list_buf);

                // get all contact informations
                syncContactList(contact_count, contact_list_buf);

                // refresh the contacts of every group in the background
                GroupRefreshTask groupRefresher = new GroupRefreshTask(
                        newGroupLst);
                // A plain thread is used because the task sleeps 500 ms between groups. For
                // example, 10 groups keep it busy for about 5 seconds, which would block the
                // native callback thread if run inline.
                Thread thread = new Thread(groupRefresher);
                thread.start();
            }

            // send event of group list changed
            List<EabGroup> newGrpLst = EabGroupTable.getInstance()
                    .getGroupList();
            // The new list is read back from the table rather than rebuilt from the buffer, so the
            // diff reflects exactly what was inserted.
            notifyGroupListChanged(oldGrpLst, newGrpLst);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbSyncGroupNty");
            // The outer handle is deleted last, after both helpers have finished walking the list
            // handles it carried.
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Calls SciAdapter.batchGetContactInfo once per entry with a 500 ms pause between calls.
        // The entries are the group names collected by saveSyncGroups, although the field is named
        // uris.
        final class GroupRefreshTask implements Runnable {
            private List<String> uris = null;

            public GroupRefreshTask(List<String> uris) {
                // The list reference is kept, not copied. The list is never touched again by the
                // notification thread after the task starts.
                this.uris = uris;
            }

            public final void run() {
                // This is only constructed when group_count is above 0, where saveSyncGroups has
                // returned a non-null list, so the for-each never sees null.
                for (String uri : uris) {
                    SciAdapter.getInstance().batchGetContactInfo(uri, 1);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        LogApi.e(
                                "EAB_SciEabCbImpl",
                                (new StringBuilder("thread sleep exception"))
                                        .append(e.getMessage()).toString());
                    }
                }
            }
        }

        // A contact added this user. Only the contact URI from field 38 is forwarded in the
        // EVENT_EAB_BE_ADDED_CONTACT broadcast; no table is changed.
        public final int sciEabCbBuddyInviteNty(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbBuddyInviteNty zBufId is null");
                return 1;
            }

            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);
            Intent intent = new Intent("EVENT_EAB_BE_ADDED_CONTACT");
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbBuddyInviteNty");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Synchronises custom contacts. The count and list handle are read from the notification
        // and the work is delegated to syncCustomContacts, which deletes the list handle itself.
        public final int sciEabCbSyncCusContactNty(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbSyncCusContactNty zBufId is null");
                return 1;
            }
            long custom_count = SciXBuffer.XBufGetFiledLongX(zBufId,
                    35, 0, 0);
            long buf_id = SciXBuffer.XBufGetFiledLongX(zBufId,
                    30, 0, 0);
            LogApi.i("EAB_SciEabCbImpl", (new StringBuilder(
                    "sciEabCbSyncCusContactNty custom_count : ")).append(
                    (new Long(custom_count)).toString()).toString());
            // The zero-count path must delete the list handle here, because syncCustomContacts is
            // skipped and is the only other place that deletes it.
            if (0L == custom_count) {
                SciXBuffer.XBufDelete(buf_id);
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
            syncCustomContacts(custom_count, buf_id);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Walks member_count entry handles from the list and builds a contact of type 1 with
        // isStranger false from each. Only URIs not already in EabContactTable are queued for
        // insertion. Each entry handle is deleted after reading, and the list handle after the
        // loop. The insert runs in the background, so the method returns 0 before the rows exist.
        private int syncCustomContacts(long member_count, long buf_id) {
            final List<EabContact> contacts = new ArrayList<EabContact>();
            long i = 0L;
            long cbufId = 0;
            long member_id = 0;
            // A single snapshot of stored URIs, used as a set. Values are always null and only
            // containsKey is consulted.
            HashMap<String, String> uriMap = getExistingContactUris();

            while (i < member_count) {
                ++i;
                // The next entry handle in the list. member_id and cbufId hold the same handle:
                // one is used for reading and the other for the delete at the end of the
                // iteration.
                member_id = SciXBuffer.XBufGetNextUlong(buf_id);
                cbufId = member_id;
                EabContact eabContact = new EabContact();

                String name = SciXBuffer.XBufGetFiledStrX(member_id,
                        3, 0, null);
                String native_name = SciXBuffer.XBufGetFiledStrX(member_id,
                        4, 0, null);
                String contact_uri = SciXBuffer.XBufGetFiledStrX(member_id,
                        38, 0, null);
                String work_id = SciXBuffer.XBufGetFiledStrX(member_id,
                        8, 0, null);
                String gender = SciXBuffer.XBufGetFiledStrX(member_id,
                        9, 0, null);
                String title = SciXBuffer.XBufGetFiledStrX(member_id,
                        10, 0, null);
                String companyStr = SciXBuffer.XBufGetFiledStrX(member_id,
                        11, 0, null);
                String department = SciXBuffer.XBufGetFiledStrX(member_id,
                        12, 0, null);
                String mobile_phone = SciXBuffer.XBufGetFiledStrX(member_id,
                        13, 0, null);
                String fixed_phone = SciXBuffer.XBufGetFiledStrX(member_id,
                        14, 0, null);
                String other_phone = SciXBuffer.XBufGetFiledStrX(member_id,
                        18, 0, null);
                String fax = SciXBuffer.XBufGetFiledStrX(member_id,
                        17, 0, null);
                String extension = SciXBuffer.XBufGetFiledStrX(member_id,
                        16, 0, null);
                String email_address = SciXBuffer.XBufGetFiledStrX(member_id,
                        19, 0, null);
                String zipcode = SciXBuffer.XBufGetFiledStrX(member_id,
                        20, 0, null);
                String address = SciXBuffer.XBufGetFiledStrX(member_id,
                        22, 0, null);
                String display_name = SciXBuffer.XBufGetFiledStrX(member_id,
                        44, 0, null);
                String description = SciXBuffer.XBufGetFiledStrX(member_id,
                        42, 0, null);
                String private_account_id = SciXBuffer.XBufGetFiledStrX(
                        member_id, 77, 0, null);

                // Both default to the empty string. sortkey is only set on the contact when pinyin
                // is non-empty, so a contact with no usable name keeps whatever default EabContact
                // has.
                String sortkey = "";
                String pinyin = "";

                eabContact.setContactType(1);
                eabContact.setName(name);
                eabContact.setNativeName(native_name);
                eabContact.setUri(contact_uri);
                eabContact.setWorkId(work_id);
                eabContact.setGender(gender);
                eabContact.setTitle(title);
                eabContact.setCompany(companyStr);
                eabContact.setDepartment(department);
                eabContact.setMobilePhone(mobile_phone);
                eabContact.setFixedPhone(fixed_phone);
                eabContact.setOtherPhone(other_phone);
                eabContact.setFax(fax);
                eabContact.setExtension(extension);
                eabContact.setEmail(email_address);
                eabContact.setZipcode(zipcode);
                eabContact.setAddress(address);
                eabContact.setDisplayName(display_name);
                eabContact.setDescription(description);
                eabContact.setPrivateAccount(private_account_id);

                // The pinyin of the name drives sorting: the sortkey is the first character of the
                // capitalized pinyin, upper-cased. If capitalize returned "Zhang", the sortkey
                // would be "Z"; a null or empty pinyin skips the sortkey.
                pinyin = GroupMapping.toPinyin(name);
                eabContact.setPinYin(pinyin);
                if (pinyin != null && pinyin.length() != 0) {
                    sortkey = String.valueOf(
                            GroupMapping.capitalize(pinyin)
                                    .charAt(0)).toUpperCase();
                    eabContact.setSortkey(sortkey);
                }

                eabContact.setIsStranger(false);
                // URIs already stored are skipped, so an existing row is never overwritten by this
                // sync; changed fields for known URIs are not applied here.
                if (!uriMap.containsKey(eabContact.getUri())) {
                    EabContact.getContentValues(eabContact);
                    contacts.add(eabContact);
                }

                SciXBuffer.XBufDelete(cbufId);
            }
            SciXBuffer.XBufDelete(buf_id);

            // The contacts list is final and is handed to the runnable. Each call creates its own
            // single-thread executor; shutdown lets the submitted insert finish while the executor
            // accepts no more work, and its thread then ends.
            Runnable runnable = new Runnable() {
                public void run() {
                    EabContactTable.getInstance().insertContactList(contacts);
                }
            };
            ExecutorService service = Executors.newSingleThreadExecutor();
            service.submit(runnable);
            service.shutdown();

            return 0;
        }

        // Inserts one group row per entry, synchronously, and returns the group names in the order
        // the server listed them. Each entry handle and then the list handle are deleted.
        private List<String> saveSyncGroups(long group_count, long buf_id) {
            List<String> grpLst = new ArrayList<String>();
            long buf = 0;
            long member_id = 0;
            long j = 0L;
            while (j < group_count) {
                ++j;
                member_id = SciXBuffer.XBufGetNextUlong(buf_id);
                buf = member_id;
                String group_uri = SciXBuffer.XBufGetFiledStrX(member_id,
                        38, 0, null);
                String group_name = SciXBuffer.XBufGetFiledStrX(member_id,
                        27, 0, null);
                String etag = SciXBuffer.XBufGetFiledStrX(member_id,
                        24, 0, null);
                // The name, not the URI, is collected. This list feeds GroupRefreshTask, so the
                // refresh requests are keyed by group name.
                grpLst.add(group_name);
                LogApi.i("EAB_SciEabCbImpl", (new StringBuilder(
                        "getSyncGroupList group_uri : ")).append(group_uri)
                        .toString());
                LogApi.i("EAB_SciEabCbImpl", (new StringBuilder(
                        "getSyncGroupList group_name : ")).append(group_name)
                        .toString());
                LogApi.i("EAB_SciEabCbImpl",
                        (new StringBuilder("getSyncGroupList etag : "))
                                .append(etag).toString());
                EabGroup group = new EabGroup();
                group.setGroupUri(group_uri);
                group.setGroupName(group_name);
                group.setEtag(etag);

                // The insert happens on the calling thread. syncContactList, called right after,
                // relies on this when it reads getGroupNameList to write member counts.
                ContentValues contentValues = EabGroup.getContentValues(group);
                EabGroupTable.getInstance().insertRow(contentValues);

                SciXBuffer.XBufDelete(buf);
            }

            SciXBuffer.XBufDelete(buf_id);
            return grpLst;
        }

        // Each list entry is one (group name, contact URI, contact type) triple. A contact in two
        // groups appears twice. The method builds the mapping rows, increments EabManager's
        // per-group counts and records type 0 contacts. It creates placeholder contact rows for
        // type 0 URIs not yet stored, then copies the counts into the group table.
        private int syncContactList(long contact_count, long buf_id) {
            final List<GroupMapping> contacts = new ArrayList<GroupMapping>();
            final List<EabContact> newContacts = new ArrayList<EabContact>();

            long buf = 0;
            long member_id = 0;

            HashMap<String, String> uriMap = getExistingContactUris();

            long i = 0L;
            while (i < contact_count) {
                ++i;
                member_id = SciXBuffer.XBufGetNextUlong(buf_id);
                buf = member_id;
                String contact_uri = SciXBuffer.XBufGetFiledStrX(member_id,
                        38, 0, null);
                String group_name = SciXBuffer.XBufGetFiledStrX(member_id,
                        27, 0, null);
                long contact_type = SciXBuffer.XBufGetFiledLongX(member_id,
                        25, 0, 0);

                LogApi.i("EAB_SciEabCbImpl",
                        (new StringBuilder("getSyncContactList contact_uri : "))
                                .append(contact_uri).append(" group_name : ")
                                .append(group_name).append(" contact_type : ")
                                .append((new Long(contact_type)).toString())
                                .toString());

                // Incremented once per triple. For example, three entries naming group A raise A's
                // count to 3, and a contact listed in A and B adds 1 to each.
                EabManager.incrementMemberCount(group_name);
                // Only type 0 is recorded in EabManager's type cache here; other types leave the
                // cache untouched.
                if (contact_type == 0) {
                    EabManager.setContactType(contact_uri, 0);
                }

                GroupMapping groupMapping = new GroupMapping();
                groupMapping.setGroupName(group_name);
                groupMapping.setContactUri(contact_uri);
                contacts.add(groupMapping);

                // The entry handle can be deleted here because contact_uri and group_name are
                // already Java strings copied out of it.
                SciXBuffer.XBufDelete(buf);

                // A placeholder has the URI as name and pinyin, and its sortkey is the URI's first
                // character upper-cased. A URI starting with 's' gets sortkey "S". A null URI
                // keeps no sortkey.
                if (contact_type == 0L
                        && !uriMap.containsKey(contact_uri)) {
                    EabContact newEabContact = new EabContact();
                    newEabContact.setContactType(0);
                    newEabContact.setName(contact_uri);
                    newEabContact.setUri(contact_uri);
                    newEabContact.setPinYin(contact_uri);
                    // The account is derived from the URI only when EabManager's flag is on;
                    // otherwise the placeholder has no account.
                    if (EabManager.isFlagEnabled()) {
                        newEabContact.setAccount(EabManager.getInstance()
                                .getAccountFromUri(contact_uri));
                    }
                    if (contact_uri != null) {
                        newEabContact.setSortkey(String.valueOf(
                                contact_uri.charAt(0)).toUpperCase());
                    }
                    newContacts.add(newEabContact);
                    // one placeholder per URI, also for a contact listed in several groups
                    uriMap.put(contact_uri, null);
                }
            }

            // Mappings are written here, before the group refresh that reads them starts;
            // placeholder contacts are written on a background thread. The member counts set
            // below come from EabManager, not from GroupMappingTable.
            GroupMappingTable.getInstance().insertMappings(contacts);
            Runnable runnable = new Runnable() {
                public void run() {
                    EabContactTable.getInstance().insertContactList(newContacts);
                }
            };
            ExecutorService service = Executors.newSingleThreadExecutor();
            service.submit(runnable);
            service.shutdown();

            // Every group now in the table gets the count EabManager accumulated above. For
            // example, group A with 3 triples is stored with member count 3.
            List<String> lstGroups = EabGroupTable.getInstance()
                    .getGroupNameList();
            Iterator<String> iterator = lstGroups.iterator();

            while (iterator.hasNext()) {
                String groupName = iterator.next();
                int count = EabManager.getInstance().getMemberCount(groupName);
                LogApi.i(
                        "EAB_SciEabCbImpl",
                        (new StringBuilder("getSyncContactList member_count : "))
                                .append((new Integer(count)).toString())
                                .toString());
                EabGroupTable.getInstance().setMemberCount(groupName, count);
            }

            // The list handle is deleted after the loop, even though the entry handles were
            // deleted one by one inside it.
            SciXBuffer.XBufDelete(buf_id);
            return 0;
        }

        // Loads every URI stored in EabContactTable into a HashMap used as a set, so membership
        // checks during a sync are constant time instead of a table query per entry.
        private HashMap<String, String> getExistingContactUris() {
            HashMap<String, String> uriMap = new HashMap<String, String>();
            List<String> uriList = EabContactTable.getInstance()
                    .getAllUrisFromDB();
            Iterator<String> iterator = uriList.iterator();
            while (iterator.hasNext()) {
                String uri = iterator.next();
                uriMap.put(uri, null);
            }

            return uriMap;
        }

        // Diffs two group lists by name and broadcasts EVENT_EAB_GROUP_LIST_CHANGED. Change type 0
        // is a name only in the new list, 1 is a name in both with a different etag, and 2 is a
        // name only in the old list. For example, old {A:e1, B:e2} and new {A:e3, C:e4} give A
        // type 1, C type 0 and B type 2. The broadcast is sent even when nothing changed, just
        // without the list extra.
        private int notifyGroupListChanged(List<EabGroup> oldGrpLst,
                List<EabGroup> newGrpLst) {

            ArrayList<EabGroupChangeInfo> changInfoList = new ArrayList<EabGroupChangeInfo>();
            String newgrpName = null;
            String newetag = null;

            for (EabGroup newEabGrp : newGrpLst) {
                newgrpName = newEabGrp.getGroupName();
                newetag = newEabGrp.getEtag();
                String oldgrpName = null;
                String oldetag = null;

                boolean isOldghavNewGrp = false;
                // Linear search of the old list for each new group. The loop breaks on the first
                // match, which leaves oldetag holding that group's etag for the comparison below.
                for (EabGroup eabGrp : oldGrpLst) {
                    oldgrpName = eabGrp.getGroupName();
                    oldetag = eabGrp.getEtag();
                    if (newgrpName.equals(oldgrpName)) {
                        isOldghavNewGrp = true;
                        break;
                    }
                }

                // A group present in both lists with an equal etag produces no entry, so an
                // unchanged group is not reported.
                if (isOldghavNewGrp) {
                    if (!newetag.equals(oldetag)) {
                        EabGroupChangeInfo changeInfo = new EabGroupChangeInfo();
                        changeInfo.setGroupName(newgrpName);
                        changeInfo
                                .setChangeType(1);
                        changInfoList.add(changeInfo);
                    }
                } else {
                    EabGroupChangeInfo changeInfo = new EabGroupChangeInfo();
                    changeInfo.setGroupName(newgrpName);
                    changeInfo.setChangeType(0);
                    changInfoList.add(changeInfo);
                }
            }

            // The second pass finds removals by searching the new list for each old name, which
            // makes the whole diff quadratic in the number of groups.
            for (EabGroup eabGrp : oldGrpLst) {
                String oldgrpName = eabGrp.getGroupName();

                boolean isNewhavOldGrp = false;
                for (EabGroup newEabGrp : newGrpLst) {
                    newgrpName = newEabGrp.getGroupName();
                    if (oldgrpName.equals(newgrpName)) {
                        isNewhavOldGrp = true;
                        break;
                    }
                }

                if (!isNewhavOldGrp) {
                    EabGroupChangeInfo changeInfo = new EabGroupChangeInfo();
                    changeInfo.setGroupName(oldgrpName);
                    changeInfo.setChangeType(2);
                    changInfoList.add(changeInfo);
                }
            }

            Intent intent = new Intent(
                    "EVENT_EAB_GROUP_LIST_CHANGED");
            // The extra is omitted when the list is empty, so receivers must handle a missing
            // PARAM_EAB_GROUP_CHANGE_LIST rather than an empty one.
            if (changInfoList.size() > 0) {
                intent.putExtra(
                        "PARAM_EAB_GROUP_CHANGE_LIST",
                        changInfoList);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            return 0;
        }
    };

    /**
     * Handles responses to requests this client sent. Success handlers update local tables and
     * caches before broadcasting result code 0. Most error handlers only broadcast a failure code.
     */
    private static SciEabCb.RequestCallback requestCallback = new SciEabCb.RequestCallback() {
        // Dispatches on field 45: 0 goes to the enterprise path and 1 to the custom path. Any
        // other value is logged, the handle is deleted and 1 is returned without a broadcast. The
        // helpers delete the handle themselves.
        public final int sciEabCbGroupAddContactRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbGroupAddContactRsp zBufId is null");
                return 1;
            }

            long contactType = SciXBuffer.XBufGetFiledLongX(zBufId,
                    45, 0, 0);
            if (contactType == 0L) {
                return groupAddEnterpriseContactRsp(zBufId);
            } else if (contactType == 1L) {
                return groupAddCustomContactRsp(zBufId);
            } else {
                LogApi.e("EAB_SciEabCbImpl",
                        (new StringBuilder("sciEabCbGroupAddContactRsp contact_type = "))
                                .append(contactType).toString());
                SciXBuffer.XBufDelete(zBufId);
                return 1;
            }
        }

        // When nested handle 43 is present, the contact URI and full details come from it, and the
        // contact is inserted unless the URI is already stored. In every case the contact is
        // mapped into the group, the group etag is refreshed and the group count raised by 1.
        // EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT then carries the request cookie and code 0.
        private int groupAddCustomContactRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "groupAddCustomContactRsp zBufId is null");
                return 1;
            }

            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId,
                    1, 0, 0);
            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId,
                    24, 0, null);

            long bufferId = SciXBuffer.XBufGetFiledLongX(zBufId,
                    43, 0, 0);
            if (0 != bufferId) {
                contact_uri = SciXBuffer.XBufGetFiledStrX(bufferId,
                        38, 0, null);
                LogApi.i(
                        "EAB_SciEabCbImpl",
                        (new StringBuilder(
                                "groupAddCustomContactRsp buffer_id is not null, contact_uri is "))
                                .append(contact_uri).toString());

                // Details are taken from the nested handle, and an existing row with the same URI
                // is left as is rather than updated.
                EabContact newContact = buildStrangerContact(bufferId);
                if (EabContactTable.getInstance().isExistContact(
                        newContact.getUri()) == false) {
                    ContentValues contentValues = EabContact
                            .getContentValues(newContact);
                    EabContactTable.getInstance().insertContentValues(
                            contentValues);
                } else {
                    LogApi.e(
                            "EAB_SciEabCbImpl",
                            (new StringBuilder(
                                    "groupAddCustomContactRsp EabContactTable isExistContact, contact_uri is "))
                                    .append(contact_uri).toString());
                }
            }

            // The response identifies the group by URI, but mappings, counts and broadcasts are
            // all keyed by name, so the name is looked up in the local group table.
            String group_name = EabGroupTable.getInstance().getGroupName(
                    group_uri);
            GroupMappingTable.getInstance().addMapping(group_name, contact_uri);
            // Passing the same name as old and new name leaves the name unchanged and only stores
            // the new etag from the response.
            EabGroupTable.getInstance()
                    .updateGroup(group_name, group_name, etag);

            EabManager.incrementMemberCount(group_name);

            Intent intent = new Intent(
                    "EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            LogApi.i("EAB_SciEabCbImpl", (new StringBuilder(
                    "sent groupAddCustomContactRsp cookie:")).append(
                    (new Long(cookie)).toString()).toString());

            SciXBuffer.XBufDelete(bufferId);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Maps the contact into the group, refreshes the group etag and raises its count. It
        // records type 0 only if the cache has no type for the URI yet, creates a placeholder row
        // when the URI is not stored, and then asks EabManager to refresh the contact's details.
        // No cookie is read or sent on this path.
        private int groupAddEnterpriseContactRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "groupAddEnterpriseContactRsp zBufId is null");
                return 1;
            }

            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId,
                    24, 0, null);

            String group_name = EabGroupTable.getInstance().getGroupName(
                    group_uri);

            GroupMappingTable.getInstance().addMapping(group_name, contact_uri);

            EabGroupTable.getInstance()
                    .updateGroup(group_name, group_name, etag);

            EabManager.incrementMemberCount(group_name);

            HashMap<String, Integer> typeMaps = EabManager.getContactTypes();
            // A type already in the cache, for example 2 set by an earlier query response, is kept
            // rather than reset to 0.
            Integer type = typeMaps.get(contact_uri);
            if (type == null) {
                EabManager.setContactType(contact_uri, 0);
            }

            if (EabContactTable.getInstance()
                    .isExistContact(contact_uri) == false) {
                EabContact newContact = new EabContact();
                // The placeholder follows the same rules as in syncContactList: the URI serves as
                // name and pinyin, and the sortkey is its first character upper-cased. Unlike
                // there, the account is never set.
                newContact.setName(contact_uri);
                newContact.setUri(contact_uri);
                newContact.setPinYin(contact_uri);
                newContact.setIsStranger(false);
                newContact.setContactType(0);
                if (contact_uri != null) {
                    newContact.setSortkey(String.valueOf(contact_uri.charAt(0))
                            .toUpperCase());
                }

                ContentValues contentValues = EabContact
                        .getContentValues(newContact);
                EabContactTable.getInstance().insertContentValues(contentValues);
            }

            // Requests full details for the new member. The placeholder above is what the rest of
            // the app sees until that refresh completes.
            EabManager.getInstance().refreshContact(contact_uri, 1);

            Intent intent = new Intent("EVENT_EAB_ADD_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent groupAddEnterpriseContactRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Builds a type 1 contact with isStranger false from the same fields syncCustomContacts
        // reads. The sortkey follows the same pinyin rule. It does not delete bufId; callers
        // delete the handle after using the contact.
        private EabContact buildStrangerContact(long bufId) {
            EabContact newContact = new EabContact();

            String str_name = SciXBuffer.XBufGetFiledStrX(bufId,
                    3, 0, null);
            String str_native_name = SciXBuffer.XBufGetFiledStrX(bufId,
                    4, 0, null);
            String str_contact_uri = SciXBuffer.XBufGetFiledStrX(bufId,
                    38, 0, null);
            String str_work_id = SciXBuffer.XBufGetFiledStrX(bufId,
                    8, 0, null);
            String str_gender = SciXBuffer.XBufGetFiledStrX(bufId,
                    9, 0, null);
            String str_title = SciXBuffer.XBufGetFiledStrX(bufId,
                    10, 0, null);
            String str_company = SciXBuffer.XBufGetFiledStrX(bufId,
                    11, 0, null);
            String str_department = SciXBuffer.XBufGetFiledStrX(bufId,
                    12, 0, null);
            String str_mobile_phone = SciXBuffer.XBufGetFiledStrX(bufId,
                    13, 0, null);
            String str_fixed_phone = SciXBuffer.XBufGetFiledStrX(bufId,
                    14, 0, null);
            String str_other_phone = SciXBuffer.XBufGetFiledStrX(bufId,
                    18, 0, null);
            String str_fax = SciXBuffer.XBufGetFiledStrX(bufId,
                    17, 0, null);
            String str_extension = SciXBuffer.XBufGetFiledStrX(bufId,
                    16, 0, null);
            String str_email_address = SciXBuffer.XBufGetFiledStrX(bufId,
                    19, 0, null);
            String str_zipcode = SciXBuffer.XBufGetFiledStrX(bufId,
                    20, 0, null);
            String str_address = SciXBuffer.XBufGetFiledStrX(bufId,
                    22, 0, null);
            String str_display_name = SciXBuffer.XBufGetFiledStrX(bufId,
                    44, 0, null);
            String str_description = SciXBuffer.XBufGetFiledStrX(bufId,
                    42, 0, null);
            String str_private_account = SciXBuffer.XBufGetFiledStrX(bufId,
                    77, 0, null);

            newContact
                    .setContactType(1);
            newContact.setName(str_name);
            newContact.setNativeName(str_native_name);
            newContact.setUri(str_contact_uri);
            newContact.setWorkId(str_work_id);
            newContact.setGender(str_gender);
            newContact.setTitle(str_title);
            newContact.setCompany(str_company);
            newContact.setDepartment(str_department);
            newContact.setMobilePhone(str_mobile_phone);
            newContact.setFixedPhone(str_fixed_phone);
            newContact.setOtherPhone(str_other_phone);
            newContact.setFax(str_fax);
            newContact.setExtension(str_extension);
            newContact.setEmail(str_email_address);
            newContact.setZipcode(str_zipcode);
            newContact.setAddress(str_address);
            newContact.setDisplayName(str_display_name);
            newContact.setDescription(str_description);
            newContact.setPrivateAccount(str_private_account);

            String pinyin = GroupMapping.toPinyin(str_name);
            newContact.setPinYin(pinyin);
            if (pinyin != null && pinyin.length() != 0) {
                String sortkey = String
                        .valueOf(GroupMapping.capitalize(pinyin).charAt(0))
                        .toUpperCase();
                newContact.setSortkey(sortkey);
            }
            newContact.setIsStranger(false);

            return newContact;
        }

        // Mirror of sciEabCbGroupAddContactRsp for failures. It dispatches on field 45 the same
        // way, and an unknown value deletes the handle and returns 1 without a broadcast.
        public final int sciEabCbGroupAddContactErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbGroupAddContactErrRsp zBufId is null");
                return 1;
            }

            long contactType = SciXBuffer.XBufGetFiledLongX(zBufId,
                    45, 0, 0);
            if (contactType == 0L) {
                return groupAddEnterpriseContactErrRsp(zBufId);
            } else if (contactType == 1L) {
                return groupAddCustomContactErrRsp(zBufId);
            } else {
                LogApi.e(
                        "EAB_SciEabCbImpl",
                        (new StringBuilder(
                                "sciEabCbGroupAddContactErrRsp contact_type = "))
                                .append(contactType).toString());
                SciXBuffer.XBufDelete(zBufId);
                return 1;
            }
        }

        // Failure for a custom contact. The URI comes from the nested handle when one is present;
        // otherwise the URI at the top level is used. Only the result broadcast with code 1 is
        // sent; no table or count changes.
        private int groupAddCustomContactErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "groupAddCustomContactErrRsp zBufId is null");
                return 1;
            }

            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId,
                    1, 0, 0);
            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);

            long bufferId = SciXBuffer.XBufGetFiledLongX(zBufId,
                    43, 0, 0);
            if (0 != bufferId) {
                contact_uri = SciXBuffer.XBufGetFiledStrX(bufferId,
                        38, 0, null);
            }

            String group_name = EabGroupTable.getInstance().getGroupName(
                    group_uri);

            Intent intent = new Intent(
                    "EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent groupAddCustomContactErrRsp");
            SciXBuffer.XBufDelete(bufferId);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Failure for an enterprise contact. It broadcasts code 1 with the group name resolved
        // from the group URI and changes no table.
        private int groupAddEnterpriseContactErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "groupAddEnterpriseContactErrRsp zBufId is null");
                return 1;
            }

            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);

            String group_name = EabGroupTable.getInstance().getGroupName(group_uri);

            Intent intent = new Intent("EVENT_EAB_ADD_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent groupAddEnterpriseContactErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Removes one contact from one group. It reads the contact's group list before the mapping
        // is removed, lowers the group count, stores the new etag and deletes the mapping. If the
        // list had exactly one entry, it also deletes the contact row. The result is broadcast
        // with code 0.
        public final int sciEabCbGroupDelContactRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbGroupDelContactRsp zBufId is null");
                return 1;
            }

            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId,
                    24, 0, null);

            String group_name = EabGroupTable.getInstance().getGroupName(
                    group_uri);

            // Must be read before removeMapping below. A size of 1 then means this group was the
            // contact's only group; read afterwards, the size would be 0.
            List<String> listGroups = GroupMappingTable.getInstance()
                    .getGroupNameList(contact_uri);

            // The in-memory count is lowered here. The stored count in EabGroupTable is only
            // rewritten during a full sync.
            EabManager.getInstance().decrementMemberCount(group_name);

            EabGroupTable.getInstance()
                    .updateGroup(group_name, group_name, etag);

            GroupMappingTable.getInstance().removeMapping(group_name,
                    contact_uri);

            LogApi.i(
                    "EAB_SciEabCbImpl",
                    (new StringBuilder(
                            "sciEabCbGroupDelContactRsp listSize : ")).append(
                            listGroups.size()).append(" group_name : ")
                            .append(group_name).append(" contact_uri : ")
                            .append(contact_uri).toString());

            // the contact was only in this group, so drop it entirely
            if (listGroups.size() == 1) {
                EabContactTable.getInstance().deleteContact(contact_uri);
            }

            Intent intent = new Intent(
                    "EVENT_EAB_DELETE_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbGroupDelContactRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Failure to remove a contact from a group. It broadcasts code 1 with the resolved group
        // name and URI; nothing local changes.
        public final int sciEabCbGroupDelContactErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbGroupDelContactErrRsp zBufId is null");
                return 1;
            }

            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);
            String group_name = EabGroupTable.getInstance().getGroupName(
                    group_uri);

            Intent intent = new Intent(
                    "EVENT_EAB_DELETE_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl",
                    "sent sciEabCbGroupDelContactErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Deletes a group locally after the server confirmed it. The group's count and row are
        // dropped, and each member whose only group was this one has its contact row deleted. Then
        // all mappings for the group are removed and the result is broadcast. For example, X only
        // in G is deleted, while Y in G and H keeps its row.
        public final int sciEabCbDelGroupRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbDelGroupRsp zBufId is null");
                return 1;
            }

            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String group_name = EabGroupTable.getInstance().getGroupName(
                    group_uri);

            // The name resolved above is used for every later step, so it must be looked up before
            // deleteGroup removes the row that maps the URI to the name.
            EabManager.getInstance().removeMemberCount(group_name);

            EabGroupTable.getInstance().deleteGroup(group_name);

            // Members are read from the mapping table, which still holds the group's rows;
            // deleteByGroupName only runs after this loop.
            List<String> uriList = GroupMappingTable.getInstance()
                    .getContactUriList(group_name);
            for (String contact_uri : uriList) {
                List<String> list = GroupMappingTable.getInstance()
                        .getGroupNameList(contact_uri);
                if (list.size() == 1) {
                    EabContactTable.getInstance().deleteContact(contact_uri);
                }
            }

            GroupMappingTable.getInstance().deleteByGroupName(group_name);

            Intent intent = new Intent(
                    "EVENT_EAB_DELETE_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbDelGroupRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Failure to delete a group. It broadcasts code 1 with the name resolved from the URI and
        // changes no table.
        public final int sciEabCbDelGroupErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbDelGroupErrRsp zBufId is null");
                return 1;
            }

            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String group_name = EabGroupTable.getInstance().getGroupName(
                    group_uri);

            Intent intent = new Intent(
                    "EVENT_EAB_DELETE_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbDelGroupErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Stores a newly created group. Its in-memory count starts at 0 and a row is inserted with
        // the name, URI and etag from the response before the success broadcast.
        public final int sciEabCbAddGroupRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbAddGroupRsp zBufId is null");
                return 1;
            }

            String group_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    27, 0, null);
            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId,
                    24, 0, null);

            EabManager.getInstance().setMemberCount(group_name, 0);

            EabGroupTable.getInstance().insertGroup(group_name, group_uri, etag);

            Intent intent = new Intent(
                    "EVENT_EAB_CREATE_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbAddGroupRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Failure to create a group. The name comes from the response itself, since no local row
        // exists for it.
        public final int sciEabCbAddGroupErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbAddGroupErrRsp zBufId is null");
                return 1;
            }

            String group_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    27, 0, null);

            Intent intent = new Intent(
                    "EVENT_EAB_CREATE_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbAddGroupErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Renames a group. The old name is resolved from the group URI and the new name is read
        // from field 27. The in-memory count is moved from the old name to the new one, and the
        // group row is updated with the new name and etag. The mappings are renamed too, and the
        // broadcast carries both names. For example, "Team" with 4 members becomes "Staff" with
        // count 4, and the "Team" count entry is removed.
        public final int sciEabCbModGroupRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbModGroupRsp zBufId is null");
                return 1;
            }

            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String group_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    27, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId,
                    24, 0, null);

            String grpName = EabGroupTable.getInstance().getGroupName(group_uri);
            int count = EabManager.getInstance().getMemberCount(grpName);

            // The count is copied to the new key before the old key is removed; removing first
            // would make getMemberCount's result unavailable to copy.
            EabManager.getInstance().setMemberCount(group_name, count);
            EabManager.getInstance().removeMemberCount(grpName);

            EabGroupTable.getInstance().updateGroup(grpName, group_name, etag);

            GroupMappingTable.getInstance().updateGroupName(grpName, group_name);

            Intent intent = new Intent(
                    "EVENT_EAB_MOD_GROUP_NAME_RESULT");
            intent.putExtra("PARAM_EAB_OLD_GROUP_NAME", grpName);
            intent.putExtra("PARAM_EAB_NEW_GROUP_NAME",
                    group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModGroupRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Failure to rename. Both names come from the response (fields 26 and 27) rather than from
        // the local table, and no local state changes.
        public final int sciEabCbModGroupErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbModGroupErrRsp zBufId is null");
                return 1;
            }

            String group_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    26, 0, null);
            String group_new_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    27, 0, null);

            Intent intent = new Intent(
                    "EVENT_EAB_MOD_GROUP_NAME_RESULT");
            intent.putExtra("PARAM_EAB_OLD_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_NEW_GROUP_NAME",
                    group_new_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModGroupErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Responses to queries for the user's own entry go through the same processing as ordinary
        // contact queries.
        public final int sciEabCbQueryPrvEabRsp(long zBufId) {
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbQueryPrvEabRsp");
            return sciEabCbQueryEabRsp(zBufId);
        }

        // Applies a contact query result. Entries under handle 43, counted by field 66, are first
        // marked type 2 by account. One returned contact updates a single row, in the stranger
        // table when it has no group mapping and in the contact table otherwise. More than one
        // goes to the background batch update. A non-empty group name triggers a group summary
        // broadcast; otherwise a single successful update triggers a contact event.
        public final int sciEabCbQueryEabRsp(long zBufId) {
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbQueryEabRsp");
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "SciEabCbImpl sciQueryEabRsp zBufId is null");
                return 1;
            }

            long member_count = SciXBuffer.XBufGetFiledLongX(zBufId,
                    35, 0, 0);

            long contctList = SciXBuffer.XBufGetFiledLongX(zBufId,
                    30, 0, 0);
            long values = SciXBuffer.XBufGetFiledLongX(zBufId,
                    43, 0, 0);
            long val = SciXBuffer.XBufGetFiledLongX(zBufId,
                    66, 0, 0);

            String group_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    27, 0, null);
            int opType = SciXBuffer.XBufGetFiledIntX(zBufId,
                    75, 0, 0);

            LogApi.i("EAB_SciEabCbImpl", (new StringBuilder(
                    "sciEabCbQueryEabRsp member_count : ")).append(
                    (new Long(member_count)).toString()).toString());

            // Runs once per entry counted by field 66. Each entry's account (field 6) is marked
            // type 2 in EabManager and the entry handle is deleted.
            int i = 0;
            String str_contact_uri = null;
            while (i < val) {
                ++i;
                long respBufId = SciXBuffer.XBufGetNextUlong(values);
                // an invalid id is skipped by reading the next one
                if (respBufId < 0L) {
                    respBufId = SciXBuffer.XBufGetNextUlong(values);
                }
                String account = SciXBuffer.XBufGetFiledStrX(respBufId,
                        6, 0, null);
                EabManager.setContactType(account, 2);
                SciXBuffer.XBufDelete(respBufId);
            }

            // result stays null unless exactly one contact with a non-null URI was processed, and
            // a null result suppresses the single-contact broadcast below.
            UpdateResult result = null;
            if (member_count == 1L) {
                long buf_id = SciXBuffer.XBufGetNextUlong(contctList);
                str_contact_uri = SciXBuffer.XBufGetFiledStrX(buf_id,
                        38, 0, null);

                // Type 2 is recorded before the update. It is set even when the URI is null and
                // neither update runs.
                EabManager.setContactType(str_contact_uri, 2);

                if (str_contact_uri != null) {
                    // A contact with no group mapping is stored in the stranger table; one that
                    // belongs to at least one group is stored in the contact table. Either helper
                    // deletes buf_id.
                    if (GroupMappingTable.getInstance().hasNoGroups(
                            str_contact_uri)) {
                        result = updateStrangerInfo(buf_id);
                    } else {
                        result = updateSingleContactInfo(buf_id);
                    }
                }
            } else if (member_count > 1L) {
                // Two or more contacts are written in the background. The caller continues
                // immediately, so the summary broadcast can go out before the rows are stored.
                updateBatchContactInfo(member_count, contctList);
            }

            // A non-empty group name takes precedence: the group summary is broadcast with code 0
            // and no per-contact event is sent, even for a single contact.
            if (group_name != null && group_name.length() != 0) {
                Intent intent = new Intent(
                        "EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED");
                intent.putExtra("PARAM_EAB_GROUP_NAME",
                        group_name);
                intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (member_count == 1L) {
                // Only a successful single update is reported. For example, result code "50000"
                // with a stored row gives code 0. A code other than "50000" or "50001" gives
                // success with code 5. "50001", or an insert returning -1, sends nothing.
                if (result != null && result.success == true) {
                    int resultCode = result.resultCode;
                    Intent intent = null;
                    // opType 3 selects the server-fetch response event; any other opType reports a
                    // contact info change.
                    if (3 == opType) {
                        intent = new Intent(
                                "EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP");
                    } else {
                        intent = new Intent(
                                "EVENT_EAB_CONTACT_INFO_CHANGED");
                    }
                    intent.putExtra("PARAM_EAB_CONTACT_URI",
                            str_contact_uri);
                    intent.putExtra("PARAM_EAB_RESULT_CODE",
                            resultCode);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            intent);
                }
            }

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbQueryEabRsp");
            // The list handles are deleted here, after the helpers that walked them, and the outer
            // handle last.
            SciXBuffer.XBufDelete(values);
            SciXBuffer.XBufDelete(contctList);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Handles a multi-contact query result. Entries with code "50000" become full contacts of
        // type 0 with isStranger false and the current timestamp. All other entries add their URI
        // to failingList. Every entry is marked type 2. Both lists go to
        // EabContactTable.updateBatchContactInfo on a background executor. The list handle is left
        // for the caller to delete.
        private int updateBatchContactInfo(long member_count, long buf_id) {
            LogApi.i("EAB_SciEabCbImpl", "updateBatchContactInfo");

            int i = 0;
            final List<EabContact> lstEabContact = new ArrayList<EabContact>();
            final List<String> failingList = new ArrayList<String>();
            String contact_uri = null;
            String resultCode = null;

            while (i < member_count) {
                ++i;
                long contactId = SciXBuffer.XBufGetNextUlong(buf_id);
                resultCode = SciXBuffer.XBufGetFiledStrX(contactId,
                        39, 0, null);
                contact_uri = SciXBuffer.XBufGetFiledStrX(contactId,
                        38, 0, null);
                // a missing result code is handled as a failure
                if (resultCode == null) {
                    resultCode = "50002";
                }

                LogApi.i(
                        "EAB_SciEabCbImpl",
                        (new StringBuilder(
                                "updateBatchContactInfo contact_uri : "))
                                .append(contact_uri).toString());
                LogApi.i("EAB_SciEabCbImpl",
                        (new StringBuilder(
                                "updateBatchContactInfo result_code : "))
                                .append(resultCode).toString());

                EabContact newContact = null;
                // Only the exact string "50000" counts as success. A missing code has been
                // replaced by "50002" above, so it lands in failingList.
                if (resultCode.equals("50000")) {
                    newContact = buildContact(contactId, 0);
                    newContact.setTimeStamp(GroupMapping.currentTimestamp());
                    newContact
                            .setContactType(0);
                    newContact.setIsStranger(false);
                    EabManager.setContactType(contact_uri, 2);

                    lstEabContact.add(newContact);
                } else {
                    failingList.add(contact_uri);
                    EabManager.setContactType(contact_uri, 2);
                }

                SciXBuffer.XBufDelete(contactId);
            }

            // Both lists are final and are not touched again on this thread after submission, so
            // the background task is their only user.
            Runnable runnable = new Runnable() {
                public void run() {
                    EabContactTable.getInstance();
                    EabContactTable.updateBatchContactInfo(
                            lstEabContact, failingList);
                }
            };
            ExecutorService service = Executors.newSingleThreadExecutor();
            service.submit(runnable);
            service.shutdown();

            return 0;
        }

        // Builds a full contact from an entry handle. With EabManager's flag on, the account is
        // derived from the contact URI; otherwise field 6 is used. The stored URI is the contact
        // URI only when the flag is on and opType is 0; in every other case the service number
        // from field 7 becomes the URI. The handle is not deleted.
        private EabContact buildContact(long bufId, int opType) {
            EabContact newContact = new EabContact();

            String name = SciXBuffer.XBufGetFiledStrX(bufId,
                    3, 0, null);
            String native_name = SciXBuffer.XBufGetFiledStrX(bufId,
                    4, 0, null);
            String account = SciXBuffer.XBufGetFiledStrX(bufId,
                    6, 0, null);
            String str_service_number = SciXBuffer.XBufGetFiledStrX(bufId,
                    7, 0, null);
            String str_contact_uri = SciXBuffer.XBufGetFiledStrX(bufId,
                    38, 0, null);
            String work_id = SciXBuffer.XBufGetFiledStrX(bufId,
                    8, 0, null);
            String gender = SciXBuffer.XBufGetFiledStrX(bufId,
                    9, 0, null);
            String title = SciXBuffer.XBufGetFiledStrX(bufId,
                    10, 0, null);
            String company = SciXBuffer.XBufGetFiledStrX(bufId,
                    11, 0, null);
            String department = SciXBuffer.XBufGetFiledStrX(bufId,
                    12, 0, null);
            String str_mobile_phone = SciXBuffer.XBufGetFiledStrX(bufId,
                    13, 0, null);
            String str_fixed_phone = SciXBuffer.XBufGetFiledStrX(bufId,
                    14, 0, null);
            String str_other_phone = SciXBuffer.XBufGetFiledStrX(bufId,
                    18, 0, null);
            String str_fax = SciXBuffer.XBufGetFiledStrX(bufId,
                    17, 0, null);
            String str_extension = SciXBuffer.XBufGetFiledStrX(bufId,
                    16, 0, null);
            String email_address = SciXBuffer.XBufGetFiledStrX(bufId,
                    19, 0, null);
            String str_zipcode = SciXBuffer.XBufGetFiledStrX(bufId,
                    20, 0, null);
            String str_address = SciXBuffer.XBufGetFiledStrX(bufId,
                    22, 0, null);
            String str_signature = SciXBuffer.XBufGetFiledStrX(bufId,
                    23, 0, null);
            String str_display_name = SciXBuffer.XBufGetFiledStrX(bufId,
                    44, 0, null);
            String str_description = SciXBuffer.XBufGetFiledStrX(bufId,
                    42, 0, null);
            String str_etag = SciXBuffer.XBufGetFiledStrX(bufId,
                    24, 0, null);
            // Field 15 is read twice, into str_home_phone and home_tel, so setHomePhone and
            // setHomeTel receive the same value.
            String str_home_phone = SciXBuffer.XBufGetFiledStrX(bufId,
                    15, 0, null);
            String poc = SciXBuffer.XBufGetFiledStrX(bufId,
                    50, 0, null);
            String str_msg_num = SciXBuffer.XBufGetFiledStrX(bufId,
                    51, 0, null);
            String auto_tel = SciXBuffer.XBufGetFiledStrX(bufId,
                    52, 0, null);
            String str_office_tel = SciXBuffer.XBufGetFiledStrX(bufId,
                    53, 0, null);
            String home_tel = SciXBuffer.XBufGetFiledStrX(bufId,
                    15, 0, null);
            String second_home_tel = SciXBuffer.XBufGetFiledStrX(
                    bufId, 54, 0, null);
            String second_office_tel = SciXBuffer.XBufGetFiledStrX(
                    bufId, 55, 0, null);
            String second_mobile_tel = SciXBuffer.XBufGetFiledStrX(
                    bufId, 56, 0, null);
            String home_address = SciXBuffer.XBufGetFiledStrX(bufId,
                    57, 0, null);
            String office_address = SciXBuffer.XBufGetFiledStrX(bufId,
                    58, 0, null);
            String other_address = SciXBuffer.XBufGetFiledStrX(bufId,
                    59, 0, null);
            String str_age = SciXBuffer.XBufGetFiledStrX(bufId,
                    60, 0, null);
            String birthday = SciXBuffer.XBufGetFiledStrX(bufId,
                    61, 0, null);
            String interest = SciXBuffer.XBufGetFiledStrX(bufId,
                    62, 0, null);
            String country = SciXBuffer.XBufGetFiledStrX(bufId,
                    63, 0, null);
            String zoneId = SciXBuffer.XBufGetFiledStrX(bufId,
                    64, 0, null);
            String city = SciXBuffer.XBufGetFiledStrX(bufId, 65,
                    0, null);

            newContact.setName(name);
            newContact.setNativeName(native_name);
            newContact.setServiceNumber(str_service_number);
            if (EabManager.isFlagEnabled()) {
                newContact.setAccount(EabManager.getInstance()
                        .getAccountFromUri(str_contact_uri));
            } else {
                newContact.setAccount(account);
            }
            // For example, with the flag on, opType 0 (query paths) keys the contact by field 38
            // and opType 1 (search) by field 7. With the flag off, both key it by field 7.
            if (EabManager.isFlagEnabled()
                    && opType == 0) {
                newContact.setUri(str_contact_uri);
            } else {
                newContact.setUri(str_service_number);
            }
            newContact.setWorkId(work_id);
            newContact.setGender(gender);
            newContact.setTitle(title);
            newContact.setCompany(company);
            newContact.setDepartment(department);
            newContact.setMobilePhone(str_mobile_phone);
            newContact.setFixedPhone(str_fixed_phone);
            newContact.setOtherPhone(str_other_phone);
            newContact.setFax(str_fax);
            newContact.setExtension(str_extension);
            newContact.setEmail(email_address);
            newContact.setZipcode(str_zipcode);
            newContact.setAddress(str_address);
            newContact.setSignature(str_signature);
            newContact.setDisplayName(str_display_name);
            newContact.setDescription(str_description);
            newContact.setEtag(str_etag);
            newContact.setHomePhone(str_home_phone);
            newContact.setPocNum(poc);
            newContact.setMsgNum(str_msg_num);
            newContact.setAutoTel(auto_tel);
            newContact.setOfficeTel(str_office_tel);
            newContact.setHomeTel(home_tel);
            newContact.setSecondHomeTel(second_home_tel);
            newContact.setSecondOfficeTel(second_office_tel);
            newContact.setSecondMobileTel(second_mobile_tel);
            newContact.setHomeAddress(home_address);
            newContact.setOfficeAddress(office_address);
            newContact.setOtherAddress(other_address);
            newContact.setBirthday(birthday);
            newContact.setInterest(interest);
            newContact.setCountry(country);
            newContact.setZone(zoneId);
            newContact.setCity(city);

            // An empty or missing age leaves the default. A non-empty value that is not a decimal
            // integer makes Integer.parseInt throw NumberFormatException out of the callback.
            if (str_age != null && str_age.length() != 0) {
                newContact.setAge(Integer.parseInt(str_age));
            }

            // The sortkey rule matches syncCustomContacts: the first character of the capitalized
            // pinyin of the name, upper-cased, and only when the pinyin is non-empty.
            String pinyin = GroupMapping.toPinyin(name);
            newContact.setPinYin(pinyin);

            if (pinyin != null && pinyin.length() != 0) {
                String sortkey = String
                        .valueOf(GroupMapping.capitalize(pinyin).charAt(0))
                        .toUpperCase();
                newContact.setSortkey(sortkey);
            }

            return newContact;
        }

        // Applies one query result to the stranger table and deletes bufId. "50000" builds the
        // contact marked as stranger and updates the row if the URI exists, otherwise inserts it;
        // an insert returning -1 sets success false. "50001" only refreshes the stored timestamp
        // and sets success false. Any other code, including the "50002" substituted for a missing
        // one, keeps success true with resultCode 5.
        private UpdateResult updateStrangerInfo(long bufId) {
            UpdateResult result = new UpdateResult();
            result.resultCode = 0;
            result.success = true;

            LogApi.i("EAB_SciEabCbImpl", "updateStrangerInfo");

            EabContact newContact = null;
            String resultCode = SciXBuffer.XBufGetFiledStrX(bufId,
                    39, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(bufId,
                    38, 0, null);
            if (resultCode == null) {
                resultCode = "50002";
            }
            if (resultCode.equals("50000")) {
                newContact = buildContact(bufId, 0);

                newContact.setTimeStamp(GroupMapping.currentTimestamp());
                newContact.setContactType(0);
                // The stranger flag and getStrangerContentValues are used here, unlike
                // updateSingleContactInfo, which stores through getContentValues with isStranger
                // false.
                newContact.setIsStranger(true);
                ContentValues contentValues = EabContact
                        .getStrangerContentValues(newContact);
                if (EabStrangerTable.getInstance().isContactExist(newContact.getUri())) {
                    LogApi.i("EAB_SciEabCbImpl", "EabStrangerTable update");
                    EabStrangerTable.getInstance().updateRow(newContact.getUri(),
                            contentValues);
                } else {
                    LogApi.i("EAB_SciEabCbImpl", "EabStrangerTable insert");
                    long ret = EabStrangerTable.getInstance().insertRow(
                            contentValues);
                    if (ret == -1) {
                        result.success = false;
                    }
                }
            } else if (resultCode.equals("50001")) {
                EabStrangerTable.getInstance().updateTimeStamp(contact_uri);
                result.success = false;
            } else {
                result.resultCode = 5;
            }

            SciXBuffer.XBufDelete(bufId);
            return result;
        }

        // Same branching as updateStrangerInfo, applied to EabContactTable: update by URI when the
        // contact exists, insert otherwise, with -1 on insert meaning failure. "50001" only
        // refreshes the timestamp. Other codes report resultCode 5. bufId is deleted before
        // returning.
        private UpdateResult updateSingleContactInfo(long bufId) {
            UpdateResult result = new UpdateResult();
            result.resultCode = 0;
            result.success = true;

            LogApi.i("EAB_SciEabCbImpl", "updateSingleContactInfo");

            EabContact newContact = null;
            String resultCode = SciXBuffer.XBufGetFiledStrX(bufId,
                    39, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(bufId,
                    38, 0, null);
            if (resultCode == null) {
                resultCode = "50002";
            }
            if (resultCode.equals("50000")) {
                newContact = buildContact(bufId, 0);

                newContact.setTimeStamp(GroupMapping.currentTimestamp());
                newContact
                        .setContactType(0);
                newContact.setIsStranger(false);
                ContentValues contentValues = EabContact
                        .getContentValues(newContact);
                if (EabContactTable.getInstance()
                        .isExistContact(newContact.getUri())) {
                    LogApi.i("EAB_SciEabCbImpl", "EabContactTable update");
                    EabContactTable.getInstance().updateContactByUri(
                            newContact.getUri(), contentValues);
                } else {
                    LogApi.i("EAB_SciEabCbImpl", "EabContactTable insert");
                    long ret = EabContactTable.getInstance().insertContentValues(
                            contentValues);
                    if (ret == -1) {
                        result.success = false;
                    }
                }
            } else if (resultCode.equals("50001")) {
                EabContactTable.getInstance().updateTimeStamp(contact_uri);
                result.success = false;
            } else {
                result.resultCode = 5;
            }

            SciXBuffer.XBufDelete(bufId);
            return result;
        }

        // Handles a failed contact query. With more than one contact, each URI gets type 0 unless
        // it already has type 2. With exactly one, the URI is marked type 2; it gets a stranger
        // placeholder if stored in neither table, otherwise both timestamps are refreshed. The
        // broadcast carries code 1.
        public final int sciEabCbQueryEabErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbQueryEabErrRsp zBufId is null");
                return 1;
            }

            long contctList = SciXBuffer.XBufGetFiledLongX(zBufId,
                    43, 0, 0);
            long member_count = SciXBuffer.XBufGetFiledLongX(zBufId,
                    35, 0, 0);

            String group_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    27, 0, null);
            int opType = SciXBuffer.XBufGetFiledIntX(zBufId,
                    75, 0, 0);

            String contactUri = null;
            // When the handle read from field 43 is negative, the same field is read again and the
            // second value is used.
            if (contctList < 0) {
                contctList = SciXBuffer.XBufGetFiledLongX(zBufId,
                        43, 0, 0);
            }

            LogApi.i("EAB_SciEabCbImpl", (new StringBuilder(
                    "sciEabCbQueryEabErrRsp member_count : ")).append(
                    (new Long(member_count)).toString()).toString());
            LogApi.i("EAB_SciEabCbImpl", (new StringBuilder(
                    "sciEabCbQueryEabErrRsp group_name : ")).append(group_name)
                    .toString());

            int i = 0;
            if (member_count > 1) {
                while (i < member_count) {
                    ++i;
                    long buf = SciXBuffer.XBufGetNextUlong(contctList);
                    String str_contact_uri = SciXBuffer.XBufGetFiledStrX(buf,
                            38, 0, null);
                    // A contact already known as type 2 keeps that type; only other URIs are reset
                    // to 0.
                    if (EabManager.getContactType(str_contact_uri) != 2) {
                        EabManager.setContactType(str_contact_uri, 0);
                    }
                    SciXBuffer.XBufDelete(buf);

                }
            } else if (member_count == 1) {
                long buf_id = SciXBuffer.XBufGetNextUlong(contctList);
                contactUri = SciXBuffer.XBufGetFiledStrX(buf_id,
                        38, 0, null);

                EabManager.setContactType(contactUri, 2);

                // A placeholder is inserted only when the URI is in neither table. Otherwise the
                // timestamp is refreshed in both tables, and a table without the URI has nothing
                // to update.
                if (!(EabContactTable.getInstance().isExistContact(contactUri)) &&
                        !(EabStrangerTable.getInstance().isContactExist(contactUri))) {
                    EabStrangerTable.getInstance().insertContact(contactUri);
                } else {
                    EabContactTable.getInstance().updateTimeStamp(contactUri);
                    EabStrangerTable.getInstance().updateTimeStamp(contactUri);
                }

                SciXBuffer.XBufDelete(buf_id);
            }

            // A single contact with no group name gets a per-contact event. Every other case sends
            // the group summary event, including zero contacts, where the group name may be null
            // or empty.
            if (member_count == 1 && TextUtils.isEmpty(group_name)) {
                Intent intent = null;
                if (3 == opType) {
                    intent = new Intent(
                            "EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP");
                } else {
                    intent = new Intent(
                            "EVENT_EAB_CONTACT_INFO_CHANGED");
                }
                intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                intent.putExtra("PARAM_EAB_CONTACT_URI", contactUri);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                Intent intent = new Intent(
                        "EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED");
                intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                intent.putExtra("PARAM_EAB_GROUP_NAME",
                        group_name);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbQueryEabErrRsp");
            SciXBuffer.XBufDelete(contctList);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Handles a failed own-entry query. errCode 4 maps to result 3, 5 to 4 and anything else
        // to 1. Listed contacts have their types adjusted and their timestamps refreshed in both
        // tables. A per-contact event is always sent, carrying the URI only when exactly one
        // contact was listed.
        public final int sciEabCbQueryPrvEabErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbQueryPrvEabErrRsp zBufId is null");
                return 1;
            }

            long buf_id = SciXBuffer.XBufGetFiledLongX(zBufId,
                    43, 0, 0);
            long member_count = SciXBuffer.XBufGetFiledLongX(zBufId,
                    35, 0, 0);
            long errCode = SciXBuffer.XBufGetFiledLongX(zBufId,
                    41, 0, 0);
            int opType = SciXBuffer.XBufGetFiledIntX(zBufId,
                    75, 0, 0);

            int result;
            String str_contact_uri = null;
            if (buf_id < 0) {
                buf_id = SciXBuffer.XBufGetFiledLongX(zBufId,
                        43, 0, 0);
            }

            if (errCode == 4) {
                result = 3;
            } else if (errCode == 5) {
                result = 4;
            } else {
                result = 1;
            }

            if (member_count > 1) {
                int i = 0;
                while (i < member_count) {
                    ++i;
                    long buf = SciXBuffer.XBufGetNextUlong(buf_id);
                    // A negative entry handle is skipped by reading the next one, so that
                    // iteration reads two handles from the list.
                    if (buf < 0) {
                        buf = SciXBuffer.XBufGetNextUlong(buf_id);
                    }
                    // In this multi-contact branch the identifier is read from field 6, not field
                    // 38 as in the single-contact branch, and that value keys the type cache and
                    // both timestamp updates.
                    String str_contact_uri2 = SciXBuffer.XBufGetFiledStrX(buf,
                            6, 0, null);
                    if (EabManager.getContactType(str_contact_uri2) != 2) {
                        EabManager.setContactType(str_contact_uri2, 0);
                    }
                    EabContactTable.getInstance().updateTimeStamp(str_contact_uri2);
                    EabStrangerTable.getInstance().updateTimeStamp(str_contact_uri2);
                    SciXBuffer.XBufDelete(buf);
                }
            } else if (member_count == 1) {
                long bufId = SciXBuffer.XBufGetNextUlong(buf_id);
                str_contact_uri = SciXBuffer.XBufGetFiledStrX(bufId,
                        38, 0, null);
                EabManager.setContactType(str_contact_uri, 2);
                EabContactTable.getInstance()
                        .updateTimeStamp(str_contact_uri);
                EabStrangerTable.getInstance().updateTimeStamp(str_contact_uri);
                SciXBuffer.XBufDelete(bufId);
            }

            Intent intent = null;
            if (3 == opType) {
                intent = new Intent(
                        "EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP");
            } else {
                intent = new Intent(
                        "EVENT_EAB_CONTACT_INFO_CHANGED");
            }
            intent.putExtra("PARAM_EAB_RESULT_CODE", result);
            // With zero or several contacts the URI extra is omitted, so receivers see only the
            // result code.
            if (member_count == 1) {
                intent.putExtra("PARAM_EAB_CONTACT_URI",
                        str_contact_uri);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbQueryPrvEabErrRsp");
            SciXBuffer.XBufDelete(buf_id);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Stores the user's own edited entry. The contact is built from nested handle 43 with
        // opType 0, and the etag is taken from the outer handle. The matching contact-table row is
        // updated, then the stranger table is updated or inserted. EVENT_EAB_MODIFY_MY_INFO_RESULT
        // with code 0 is broadcast.
        public final int sciEabCbModifyPrvEabRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbModifyPrvEabRsp zBufId is null");
                return 1;
            }

            long buf_id = SciXBuffer.XBufGetFiledLongX(zBufId,
                    43, 0, 0);
            String str_etag = SciXBuffer.XBufGetFiledStrX(zBufId,
                    24, 0, null);

            EabContact newContact = buildContact(buf_id, 0);
            newContact.setEtag(str_etag);
            // my row in the contact table too (when I am in a group), which getMyInfo reads first
            EabContactTable.getInstance().updateContactByUri(newContact.getUri(),
                    EabContact.getStrangerContentValues(newContact));
            // The stranger flag is set only after the contact-table update, so that row is written
            // with whatever isStranger default EabContact has, while the stranger-table row is
            // written with true.
            newContact.setIsStranger(true);
            ContentValues contentValues = EabContact
                    .getStrangerContentValues(newContact);
            if (EabStrangerTable.getInstance().isContactExist(
                    newContact.getUri())) {
                LogApi.i("EAB_SciEabCbImpl", "EabStrangerTable update");
                EabStrangerTable.getInstance().updateRow(newContact.getUri(),
                        contentValues);
            } else {
                LogApi.i("EAB_SciEabCbImpl", "EabStrangerTable insert");
                // The insert's return value is not checked here, so a failed insert still produces
                // a code 0 broadcast.
                EabStrangerTable.getInstance().insertRow(contentValues);
            }

            Intent intent = new Intent(
                    "EVENT_EAB_MODIFY_MY_INFO_RESULT");
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModifyPrvEabRsp");
            SciXBuffer.XBufDelete(buf_id);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Failure to edit the user's own entry. errCode 6 maps to result 6, 5 to 4 and anything
        // else to 1. No table changes.
        public final int sciEabCbModifyPrvEabErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbModifyPrvEabErrRsp zBufId is null");
                return 1;
            }

            long buf_id = SciXBuffer.XBufGetFiledLongX(zBufId,
                    43, 0, 0);

            long errCode = SciXBuffer.XBufGetFiledLongX(zBufId,
                    41, 0, 0);
            int result;
            if (errCode == 6) {
                result = 6;
            } else if (errCode == 5) {
                result = 4;
            } else {
                result = 1;
            }

            Intent intent = new Intent(
                    "EVENT_EAB_MODIFY_MY_INFO_RESULT");
            intent.putExtra("PARAM_EAB_RESULT_CODE", result);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModifyPrvEabErrRsp");
            SciXBuffer.XBufDelete(buf_id);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Stores an edited custom contact from nested handle 43, updating by URI when it exists
        // and inserting otherwise, then broadcasts code 0 with group name and URI. Without a
        // nested handle it logs, deletes the outer handle and returns 1 without any broadcast, so
        // the requester gets no result event.
        public final int sciEabCbModCusContactRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbModCusContactRsp zBufId is null");
                return 1;
            }

            long bufId = SciXBuffer.XBufGetFiledLongX(zBufId,
                    43, 0, 0);
            if (0 != bufId) {
                String group_name = SciXBuffer.XBufGetFiledStrX(
                        bufId, 27, 0, null);
                String contact_uri = SciXBuffer.XBufGetFiledStrX(
                        bufId, 38, 0, null);

                EabContact newContact = buildStrangerContact(bufId);
                ContentValues contentValues = EabContact
                        .getContentValues(newContact);
                // The existence check uses field 38 from the nested handle, which is the same
                // value buildStrangerContact stored as the contact's URI, so the update targets
                // the row that was checked.
                if (EabContactTable.getInstance()
                        .isExistContact(contact_uri)) {
                    LogApi.i("EAB_SciEabCbImpl",
                            "sciEabCbModCusContactRsp update");
                    EabContactTable.getInstance().updateContactByUri(
                            newContact.getUri(), contentValues);
                } else {
                    LogApi.i("EAB_SciEabCbImpl",
                            "sciEabCbModCusContactRsp insert");

                    EabContactTable.getInstance()
                            .insertContentValues(contentValues);
                }

                Intent intent = new Intent(
                        "EVENT_EAB_UPDATE_CUSTOM_CONTACT_RESULT");
                intent.putExtra("PARAM_EAB_GROUP_NAME",
                        group_name);
                intent.putExtra("PARAM_EAB_CONTACT_URI",
                        contact_uri);
                intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        intent);
                LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModCusContactRsp");

                SciXBuffer.XBufDelete(bufId);
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            } else {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbModCusContactRsp buffer_id is null");
                SciXBuffer.XBufDelete(zBufId);
                return 1;
            }
        }

        // Failure to edit a custom contact. Group name and URI come from the nested handle. As in
        // the success path, a missing nested handle means no broadcast and a return of 1.
        public final int sciEabCbModCusContactErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbModCusContactErrRsp zBufId is null");
                return 1;
            }

            long bufId = SciXBuffer.XBufGetFiledLongX(zBufId,
                    43, 0, 0);
            if (0 != bufId) {
                String group_name = SciXBuffer.XBufGetFiledStrX(
                        bufId, 27, 0, null);
                String contact_uri = SciXBuffer.XBufGetFiledStrX(
                        bufId, 38, 0, null);

                Intent intent = new Intent(
                        "EVENT_EAB_UPDATE_CUSTOM_CONTACT_RESULT");
                intent.putExtra("PARAM_EAB_GROUP_NAME",
                        group_name);
                intent.putExtra("PARAM_EAB_CONTACT_URI",
                        contact_uri);
                intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        intent);
                LogApi.i("EAB_SciEabCbImpl",
                        "sent sciEabCbModCusContactErrRsp");

                SciXBuffer.XBufDelete(bufId);
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            } else {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbModCusContactErrRsp buffer_id is null");
                SciXBuffer.XBufDelete(zBufId);
                return 1;
            }
        }

        // Handles a server search result page. Each entry becomes a type 0 contact built with
        // opType 1, so its URI is the service number. It counts as a stranger when that number has
        // no group mapping. The list is broadcast with the cookie and the paging values; nothing
        // is stored locally.
        public final int sciEabCbSearchEabRsp(long zBufId) {
            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbSearchEabRsp");
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbSearchEabRsp zBufId is null");
                return 1;
            }

            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId,
                    1, 0, 0);
            long contactList = SciXBuffer.XBufGetFiledLongX(zBufId,
                    30, 0, 0);
            long start_page = SciXBuffer.XBufGetFiledLongX(zBufId,
                    46, 0, 0);
            long page_size = SciXBuffer.XBufGetFiledLongX(zBufId,
                    47, 0, 0);
            long total_page = SciXBuffer.XBufGetFiledLongX(zBufId,
                    48, 0, 0);
            long total_count = SciXBuffer.XBufGetFiledLongX(zBufId,
                    49, 0, 0);
            long member_count = SciXBuffer.XBufGetFiledLongX(zBufId,
                    35, 0, 0);

            int _nId = 0;
            LogApi.i("EAB_SciEabCbImpl", (new StringBuilder(
                    "sciEabCbSearchEabRsp member_count : "))
                    .append(
                            (new Long(member_count))
                                    .toString()).toString());
            ArrayList<EabContact> listContact = new ArrayList<EabContact>();

            // With member_count 0 or below, the loop is skipped and an empty list is still
            // broadcast with code 0 and the paging values.
            if (member_count > 0) {
                while (_nId < member_count) {
                    _nId++;
                    long member_id = SciXBuffer.XBufGetNextUlong(contactList);
                    String _szPhoneNumber = SciXBuffer.XBufGetFiledStrX(
                            member_id, 7, 0, null);
                    // An entry without a service number is treated as a stranger, since there is
                    // no key to look up in the mapping table.
                    boolean stranger = true;
                    if (_szPhoneNumber != null) {
                        stranger = GroupMappingTable.getInstance()
                                .hasNoGroups(_szPhoneNumber);
                    }
                    LogApi.i(
                            "EAB_SciEabCbImpl",
                            (new StringBuilder(
                                    "sciEabCbSearchEabRsp service_number : "))
                                    .append(_szPhoneNumber)
                                    .append(" isStranger : ")
                                    .append(stranger).toString());
                    EabContact eabContact = buildContact(
                            member_id,
                            1);
                    eabContact.setContactType(0);
                    eabContact.setIsStranger(stranger);
                    listContact.add(eabContact);
                    SciXBuffer.XBufDelete(member_id);
                }
            }

            Intent newIntent = new Intent(
                    "EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT");
            newIntent.putExtra("PARAM_EAB_COOKIE", cookie);
            newIntent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            newIntent.putExtra("PARAM_EAB_START_PAGE", start_page);
            newIntent.putExtra("PARAM_EAB_PAGE_SIZE", page_size);
            newIntent.putExtra("PARAM_EAB_TOTAL_PAGE",
                    total_page);
            newIntent.putExtra("PARAM_EAB_TOTAL_COUNT",
                    total_count);
            newIntent.putExtra(
                    "PARAM_EAB_CONTACT_LIST",
                    listContact);
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    newIntent);
            SciXBuffer.XBufDelete(contactList);
            SciXBuffer.XBufDelete(zBufId);
            LogApi.i("EAB_SciEabCbImpl", "sent sciSearchEabRsp");
            return 0;
        }

        // A failed search maps errCode 8 to result 2 and anything else to 1, broadcast with the
        // request cookie so the requester can match it.
        public final int sciEabCbSearchEabErrRsp(long zBufId) {
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbSearchEabErrRsp");
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbSearchEabErrRsp zBufId is null");
                return 1;
            }

            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId,
                    1, 0, 0);
            long errCode = SciXBuffer.XBufGetFiledLongX(zBufId,
                    41, 0, 0);

            int result;
            if (errCode == 8) {
                result = 2;
            } else {
                result = 1;
            }
            Intent intent = new Intent(
                    "EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_RESULT_CODE", result);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbSearchEabErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Handles an organisation-structure search. Departments and members are read by index from
        // repeated fields of the outer handle itself, not from a list of entry handles, so only
        // the outer handle is deleted. Members get name, account, service number and a stranger
        // flag from the mapping table, and both lists are broadcast with paging values.
        public final int sciEabCbSearchStructureRsp(long zBufId) {
            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbSearchStructureRsp");
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbSearchStructureRsp zBufId is null");
                return 1;
            }

            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId,
                    1, 0, 0);
            long start_page = SciXBuffer.XBufGetFiledLongX(zBufId,
                    46, 0, 0);
            long page_size = SciXBuffer.XBufGetFiledLongX(zBufId,
                    47, 0, 0);
            long _nDpCount = SciXBuffer.XBufGetFiledLongX(zBufId,
                    67, 0, 0);
            long _nMemberCount = SciXBuffer.XBufGetFiledLongX(zBufId,
                    35, 0, 0);
            LogApi.i("EAB_SciEabCbImpl", (new StringBuilder(
                    "sciEabCbSearchStructureRsp dept_count : ")).append(
                    (new Long(_nDpCount)).toString()).append(
                    " member_count : ").append(
                    (new Long(_nMemberCount)).toString()).toString());
            ArrayList<EabDept> dept_list = new ArrayList<EabDept>();
            ArrayList<EabContact> contact_list = new ArrayList<EabContact>();

            // The index i selects the i-th occurrence of fields 68 and 69. For example, a count of
            // 2 reads index 0 and 1 of each.
            for (int i = 0; i < _nDpCount; i++) {
                String _szDeptName = SciXBuffer.XBufGetFiledStrX(zBufId,
                        68, i, null);
                String _szDeptCode = SciXBuffer.XBufGetFiledStrX(zBufId,
                        69, i, null);
                EabDept tempDept = new EabDept();
                tempDept.setDeptName(_szDeptName);
                tempDept.setDeptCode(_szDeptCode);
                dept_list.add(tempDept);
            }

            for (int j = 0; j < _nMemberCount; j++) {
                String myName = SciXBuffer.XBufGetFiledStrX(zBufId,
                        3, j, null);
                String userName = SciXBuffer.XBufGetFiledStrX(zBufId,
                        6, j, null);
                String phoneNumber = SciXBuffer.XBufGetFiledStrX(zBufId,
                        7, j, null);
                EabContact tempContact = new EabContact();
                tempContact.setName(myName);
                tempContact.setAccount(userName);
                tempContact.setServiceNumber(phoneNumber);

                boolean stranger = true;
                // Same stranger rule as the search result: true when the number is null or has no
                // group mapping.
                if (phoneNumber != null) {
                    stranger = GroupMappingTable.getInstance().hasNoGroups(
                            phoneNumber);
                }
                tempContact.setIsStranger(stranger);

                contact_list.add(tempContact);
            }

            Intent intent = new Intent(
                    "EVENT_EAB_SEARCH_STRUCTURE_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            intent.putExtra("PARAM_EAB_START_PAGE", start_page);
            intent.putExtra("PARAM_EAB_PAGE_SIZE", page_size);
            intent.putExtra("PARAM_EAB_DEPT_LIST",
                    dept_list);
            intent.putExtra("PARAM_EAB_CONTACT_LIST",
                    contact_list);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            SciXBuffer.XBufDelete(zBufId);
            LogApi.i("EAB_SciEabCbImpl", "sent sciSearchStructureRsp");
            return 0;
        }

        // Failure of the structure search. It only reports code 1 with the cookie.
        public final int sciEabCbSearchStructureErrRsp(long zBufId) {
            LogApi.i("EAB_SciEabCbImpl",
                    "sciEabCbSearchStructureErrRsp");
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbSearchStructureErrRsp zBufId is null");
                return 1;
            }

            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId,
                    1, 0, 0);

            Intent intent = new Intent(
                    "EVENT_EAB_SEARCH_STRUCTURE_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl",
                    "sent sciEabCbSearchStructureErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Moves a contact from one group to another. One count goes down and the other up, both
        // groups store their new etags, and the mapping is moved before the success broadcast. The
        // contact row itself is untouched. Fields 28 and 71 are read but not used.
        public final int sciEabCbMoveContactRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbMoveContactRsp zBufId is null");
                return 1;
            }

            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);
            SciXBuffer.XBufGetFiledStrX(zBufId,
                    28, 0, null);
            String group_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    27, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId,
                    24, 0, null);

            SciXBuffer.XBufGetFiledStrX(zBufId,
                    71, 0, null);
            String new_group_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    70, 0, null);
            String new_etag = SciXBuffer.XBufGetFiledStrX(zBufId,
                    72, 0, null);

            // The counts are adjusted on the in-memory cache only; stored member counts in
            // EabGroupTable are rewritten only by a full sync.
            EabManager.getInstance().decrementMemberCount(group_name);
            EabManager.incrementMemberCount(new_group_name);

            EabGroupTable.getInstance()
                    .updateGroup(group_name, group_name, etag);
            EabGroupTable.getInstance().updateGroup(new_group_name,
                    new_group_name, new_etag);

            GroupMappingTable.getInstance().removeMapping(group_name,
                    contact_uri);
            GroupMappingTable.getInstance().addMapping(new_group_name,
                    contact_uri);

            Intent intent = new Intent(
                    "EVENT_EAB_MOVE_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_MOVE_TO_GROUP_NAME",
                    new_group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbMoveContactRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Failure to move a contact. It broadcasts code 1 with the contact and both group names
        // from the response and changes nothing.
        public final int sciEabCbMoveContactErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbMoveContactErrRsp zBufId is null");
                return 1;
            }

            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);
            String group_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    27, 0, null);
            String new_group_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    70, 0, null);

            Intent intent = new Intent(
                    "EVENT_EAB_MOVE_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_MOVE_TO_GROUP_NAME",
                    new_group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbMoveContactErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Removes a contact from every group it was in. For each indexed group URI and etag in the
        // response, it resolves the name, lowers the count, removes the mapping, stores the etag
        // and deletes the contact row. It then broadcasts the list of affected group names. With
        // group_count 0, no table is touched and the broadcast carries an empty list.
        public final int sciEabCbGroupDelContactRelationRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbGroupDelContactRelationRsp zBufId is null");
                return 1;
            }

            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);
            int group_count = SciXBuffer.XBufGetFiledIntX(zBufId,
                    36, 0, 0);

            LogApi.i(
                    "EAB_SciEabCbImpl",
                    (new StringBuilder(
                            "sciEabCbGroupDelContactRelationRsp contact_uri : "))
                            .append(contact_uri).toString());
            LogApi.i(
                    "EAB_SciEabCbImpl",
                    (new StringBuilder(
                            "sciEabCbGroupDelContactRelationRsp group_count : "))
                            .append((new Integer(group_count)).toString())
                            .toString());
            ArrayList<String> groupList = new ArrayList<String>();

            // Group URI and etag are read by index i from repeated fields 28 and 24 of the outer
            // handle, like the structure search, rather than through a list handle.
            for (int i = 0; i < group_count; i++) {
                String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                        28, i, null);
                String etag = SciXBuffer.XBufGetFiledStrX(zBufId,
                        24, i, null);

                String group_name = EabGroupTable.getInstance().getGroupName(
                        group_uri);

                EabManager.getInstance().decrementMemberCount(group_name);

                GroupMappingTable.getInstance().removeMapping(group_name,
                        contact_uri);
                EabGroupTable.getInstance()
                        .updateGroup(group_name, group_name, etag);
                EabContactTable.getInstance().deleteContact(contact_uri);

                groupList.add(group_name);
                LogApi
                        .i("EAB_SciEabCbImpl",
                                (new StringBuilder(
                                        "sciEabCbGroupDelContactRelationRsp group_name : "))
                                        .append(group_name)
                                        .append(", group_id : ")
                                        .append(group_uri)
                                        .append(", etag : ").append(etag)
                                        .toString());
            }

            Intent intent = new Intent(
                    "EVENT_EAB_DELETE_CONTACT_IN_ALL_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_GROUP_NAME_LIST",
                    groupList);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl",
                    "sent sciEabCbGroupDelContactRelationRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Failure to remove a contact from all groups. Only the contact URI and code 1 are
        // broadcast.
        public final int sciEabCbGroupDelContactRelationErrRsp(long zBufId) {
            if (0L == zBufId) {
                LogApi.e("EAB_SciEabCbImpl",
                        "sciEabCbGroupDelContactRelationErrRsp zBufId is null");
                return 1;
            }

            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId,
                    38, 0, null);

            Intent intent = new Intent(
                    "EVENT_EAB_DELETE_CONTACT_IN_ALL_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl",
                    "sent sciEabCbGroupDelContactRelationErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }
    };

    /**
     * Result of a single-contact update. resultCode is sent as PARAM_EAB_RESULT_CODE, and success
     * decides whether sciEabCbQueryEabRsp sends the per-contact broadcast at all.
     */
    static final class UpdateResult {
        public int resultCode;
        public boolean success;
    }

    /**
     * Must be called before the native layer delivers any callback. It replaces the stored Context
     * used by every broadcast and registers both callback objects with SciEabCb. It always returns
     * 0.
     */
    protected static int initialize(
            Context context) {
        EabCallbacks.context = context;
        SciEabCb.setRequestCallback(requestCallback);
        SciEabCb.setNotifyCallback(notifyCallback);
        return 0;
    }

}
