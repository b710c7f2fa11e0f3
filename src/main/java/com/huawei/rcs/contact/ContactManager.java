/*
 * Keeps an in-memory index of the Android contacts provider's phone rows and serves number
 * lookups, contact details, favorites and contact photos from it. init builds the singleton, which
 * loads every Phone row into phones, phonesById, contactIdsByNumber and phoneIdsByContact and then
 * watches the provider. Each change notification restarts a short timer, and the background rescan
 * it starts patches those indexes and queues numbers for capability refreshes. Lookups try the
 * indexes first, fall back to direct provider queries, attach capability and presence data from
 * CapabilityApi, and treat unmatched numbers as strangers. Photos are decoded near 90x90 and
 * cached per contact id, with non-positive ids reserved for strangers; contact photo writes are
 * queued and applied to the provider in one delayed batch.
 */
package com.huawei.rcs.contact;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi.BitmapUtils;
import com.huawei.rcs.system.SysApi.PhoneUtils;
import com.huawei.sci.FileUtils;
import com.huawei.sci.SciCapq;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 联系人缓存管理
 */
@SuppressLint("ParserError")
public final class ContactManager {
    /**
     * Set only by init and never cleared, so getInstance returns null until init has run once.
     */
    private static ContactManager instance = null; // 单例

    /**
     * Used for every provider query, preference read and broadcast in this class. The singleton
     * keeps the first caller's context for its whole life, and later init calls do not replace it.
     */
    Context context; // 上下文

    /**
     * Cache of decoded photos for positive contact ids, read and written under this object's
     * monitor by the photo methods. Being a WeakHashMap, entries can disappear once the garbage
     * collector clears their keys, so a miss is a normal case that leads back to the provider. A
     * key may also map to null after a contact with no photo stream was looked up.
     */
    private WeakHashMap<Long, Bitmap> photoCache = new WeakHashMap<Long, Bitmap>(50);

    /**
     * Same kind of weak cache for strangers, keyed by zero or negative ids. Only
     * updateContactPhoto2 fills it; clearTempPhotos and removeCachedPhoto empty it.
     */
    private WeakHashMap<Long, Bitmap> tempPhotoCache = new WeakHashMap<Long, Bitmap>(50);

    /**
     * Strong cache of photos that updateContactPhoto2 wrote for positive ids. getContactPhoto and
     * getContactPhotoFromData check it after photoCache, so a new photo is served before the
     * queued batch reaches the provider; the batch task empties it when it flushes.
     */
    ConcurrentHashMap<Long, Bitmap> bitmapCache = new ConcurrentHashMap<>();

    /**
     * Maps the URI form of a formatted number, as returned by getOnlyUri, to the Phone._ID values
     * of all rows carrying that number. The values are phone row ids. The rescan removes a key as
     * soon as its list becomes empty.
     */
    ConcurrentHashMap<String, ArrayList<Long>> contactIdsByNumber = new ConcurrentHashMap<String, ArrayList<Long>>();

    /**
     * Maps a contact id to the ascending list of its phone row ids. Each insertion re-sorts the
     * list once it holds more than one element.
     */
    ConcurrentHashMap<Long, ArrayList<Long>> phoneIdsByContact = new ConcurrentHashMap<Long, ArrayList<Long>>();

    /**
     * Primary index from phone row id to its PhoneInfo. The rescan walks its entries to find rows
     * that have vanished from the provider.
     */
    ConcurrentHashMap<Long, PhoneInfo> phonesById = new ConcurrentHashMap<Long, PhoneInfo>();

    /**
     * The rescan also changes this list on the timer thread; readers work on copies. Both
     * loadPhones and each rescan add rows in ascending sort-key order.
     */
    List<PhoneInfo> phones = Collections.synchronizedList(new ArrayList<PhoneInfo>());

    /**
     * Numbers waiting for a capability refresh. The phone rescan adds to it, and the broadcast
     * task reads it and then clears it. onChange clears it at once when
     * SciCapq.supportCabDiscovery() is true.
     */
    List<String> pendingNumbers = Collections.synchronizedList(new ArrayList<String>());

    /**
     * True while no batched photo write is scheduled. updateContactPhoto2 sets it false when it
     * starts the delayed flush and the flush sets it back, so calls made in between only append to
     * pendingPhotoOps.
     */
    Boolean photoWriteReady = true;

    /**
     * Queue of provider insert and update operations for contact photos. Every access in this
     * class synchronizes on the list itself, and the flush task swaps its contents out under that
     * lock.
     */
    ArrayList<ContentProviderOperation> pendingPhotoOps = new ArrayList<ContentProviderOperation>();

    /**
     * 监听数据库变化，加载联系人及电话
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        // Daemon timer shared by both tasks, so they run one after the other on a single
        // background thread and do not keep the process alive.
        private Timer timer = new Timer(true);

        // The most recently scheduled tasks, held so the next notification can cancel any that
        // have not started yet.
        private TimerTask phonesTask, broadcastTask;

        @Override
        public void onChange(boolean selfChange) {
            LogApi.d("Contact_ContactsManager", "onChange enter");
            super.onChange(selfChange);

            // Debounce: each notification cancels the pending rescan and schedules a new one, so a
            // burst of changes produces one rescan one second after the last change. Cancelling
            // does not interrupt a task that is already running.
            if (phonesTask != null)
                phonesTask.cancel();
            // The rescan runs on the timer thread while other threads read the indexes. Single map
            // and list operations rely on the concurrent and synchronized collections; the
            // ArrayList values stored in the maps are edited in place.
            phonesTask = new TimerTask() {
                @Override public void run() {
                    ContactManager cm = ContactManager.this;
                    // Used as a set of the phone ids seen in this scan; the second pass treats any
                    // cached id missing from it as deleted.
                    HashMap<Long, Long> contactMap = new HashMap<Long, Long>();
                    // May be null; each use below checks for it, so a missing instance only skips
                    // queueing and recommendation updates.
                    CapabilityApi mCapability = CapabilityApi.getInstance(cm.context);
                    boolean scanned = false;

                    Cursor cursor = null;
                    try {
                        String[] contactColumn = { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,Phone.TYPE,Phone.RAW_CONTACT_ID,Phone.PHOTO_ID,Phone.SORT_KEY_PRIMARY};
                        // Same projection and sort order as loadPhones, so rows arrive in
                        // ascending SORT_KEY_PRIMARY order.
                        cursor = cm.context.getContentResolver().query(Phone.CONTENT_URI, contactColumn, null, null, Phone.SORT_KEY_PRIMARY + " asc");
                        if (cursor != null && cursor.moveToFirst()) {
                            int phonIdColumnIndex = cursor.getColumnIndex(Phone._ID);
                            int contactIdColumnIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                            int rawContactIdColumnIndex = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                            int numberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                            int nameColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                            int typeColumnIndex = cursor.getColumnIndex(Phone.TYPE);
                            int sortKeyColumnIndex = cursor.getColumnIndex(Phone.SORT_KEY_PRIMARY);
                            int photoIdColumnIndex = cursor.getColumnIndex(Phone.PHOTO_ID);

                            do {
                                long id = cursor.getLong(phonIdColumnIndex);
                                long contactId = cursor.getLong(contactIdColumnIndex);
                                long rawContactId = cursor.getLong(rawContactIdColumnIndex);
                                // Formatted the same way as in loadPhones before being stored and
                                // indexed.
                                String newNumber = PhoneUtils.phoneNumFomat(cursor.getString(numberColumnIndex));
                                String name = cursor.getString(nameColumnIndex);
                                int type = cursor.getInt(typeColumnIndex);
                                String sortKey = cursor.getString(sortKeyColumnIndex);
                                long photoId = cursor.getLong(photoIdColumnIndex);
                                String newNumberUri = null, oldNumberUri = null, oldNumber = null;

                                LogApi.d("Contact_ContactsManager", "phonesChange contactId is " + contactId + ", newNumber is " + newNumber);

                                // A known id is replaced, not updated in place: the old object
                                // leaves the phones list, a fresh PhoneInfo is appended, and
                                // phonesById overwrites the key.
                                PhoneInfo exists = cm.phonesById.get(id);
                                if (exists != null) {
                                    // Kept as the old number; below it goes through getOnlyUri to
                                    // find the index entry that must be undone when the number
                                    // changed.
                                    oldNumber = exists.getDisplayname();
                                    cm.phones.remove(exists);
                                }

                                PhoneInfo contact = new PhoneInfo(id, contactId, rawContactId, newNumber, name, type, sortKey, photoId);
                                contact.clearAvatarPath(null);
                                contact.clearPhotoPath(null);
                                cm.phones.add(contact);
                                cm.phonesById.put(id, contact);
                                contactMap.put(id, id);
                                // Index work happens only for a new row (no old value), a null on
                                // either side, or a changed number. A row whose number is
                                // unchanged keeps its index entries and just gets a fresh
                                // PhoneInfo, for example after a rename.
                                if (oldNumber == null || newNumber == null || !oldNumber.equals(newNumber)) {
                                    // Drops the contact's cached photo so the next getPhoto reads
                                    // it again from the provider.
                                    cm.removeCachedPhoto(contactId);
                                    if (newNumber != null && !newNumber.trim().equals("")) {
                                        newNumberUri = PhoneUtils.getOnlyUri(newNumber);
                                        // Queues the number when no row had this URI before or
                                        // CapabilityApi holds no capabilities for it.
                                        if (mCapability != null && (cm.contactIdsByNumber.get(newNumberUri) == null || mCapability.getCapabilities().get(newNumberUri) == null))
                                            cm.pendingNumbers.add(newNumber);
                                        // Example: a new row id 42 whose URI already lists [17]
                                        // ends with [17, 42]; the existing list is changed in
                                        // place and put back under the same key.
                                        ArrayList<Long> contactIds = cm.contactIdsByNumber.get(newNumberUri);
                                        if (contactIds == null)
                                            contactIds = new ArrayList<Long>();
                                        contactIds.add(id);
                                        cm.contactIdsByNumber.put(newNumberUri, contactIds);
                                    }
                                    if (oldNumber != null && !oldNumber.trim().equals("")) {
                                        oldNumberUri = PhoneUtils.getOnlyUri(oldNumber);
                                        ArrayList<Long> contactIds = cm.contactIdsByNumber.get(oldNumberUri);
                                        if (contactIds != null) {
                                            // Removes only the first occurrence of this id from
                                            // the old URI's list; once that list is empty the URI
                                            // key is dropped.
                                            for (int i = 0, s = contactIds.size(); i < s; i++) {
                                                // The Long element is unboxed before comparing, so
                                                // this compares values, not references.
                                                if (contactIds.get(i) == id) {
                                                    contactIds.remove(i);
                                                    break;
                                                }
                                            }
                                            if (contactIds.size() == 0)
                                                cm.contactIdsByNumber.remove(oldNumberUri);
                                        }
                                    }
                                    // The new URI leaves the recommendations and the old one is
                                    // put back. Either argument is null when that side had a blank
                                    // number.
                                    if (mCapability != null) {
                                        mCapability.rmvRecommend(newNumberUri);
                                        mCapability.addRecommend(oldNumberUri);
                                    }
                                    // Removing the id before adding it again keeps a rescanned id
                                    // from being listed twice, and sorting restores ascending
                                    // order, e.g. [3, 9] plus 5 becomes [3, 5, 9]. Unlike
                                    // loadPhones, this also files ids whose new number is blank.
                                    ArrayList<Long> phoneIds = cm.phoneIdsByContact.get(contactId);
                                    if (phoneIds != null) {
                                        for (int i = 0, s = phoneIds.size(); i < s; i++) {
                                            if (phoneIds.get(i) == id) {
                                                phoneIds.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    if (phoneIds == null)
                                        phoneIds = new ArrayList<Long>();
                                    phoneIds.add(id);
                                    if (phoneIds.size() > 1)
                                        Collections.sort(phoneIds);
                                    cm.phoneIdsByContact.put(contactId, phoneIds);
                                }
                            } while (cursor.moveToNext());
                        }
                        scanned = cursor != null;
                    } catch (Exception e) {
                        LogApi.e("Contact_ContactsManager", "phonesChange Exception " + e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                    // Second pass: any cached phone id not seen in this scan counts as deleted and
                    // is removed from every index. ConcurrentHashMap iteration is weakly
                    // consistent, so removing entries while iterating here does not throw. If the
                    // query returned no rows, every cached id is dropped; if it returned no cursor
                    // or threw, the pass is skipped.
                    if (!scanned)
                        return;
                    // Example: the cache holds ids {3, 7, 9} and this scan saw {3, 7}; only id 9
                    // is removed from phones, phonesById, its number's list and its contact's
                    // list, and its contact's photo is dropped from the cache.
                    for (Map.Entry<Long, PhoneInfo> entry : cm.phonesById.entrySet()) {
                        long id = entry.getKey();
                        if (contactMap.get(id) == null) {
                            PhoneInfo boPhone = entry.getValue();
                            if (boPhone == null) {
                                LogApi.d("Contact_ContactsManager", "phonesChange boPhone is null");
                                continue;
                            }
                            // The stored contact id and number are read before the entry is
                            // removed, because the index cleanup below is keyed on them.
                            long conId = boPhone.getContactId();
                            String newNumber = boPhone.getDisplayname();

                            cm.phones.remove(boPhone);
                            cm.phonesById.remove(id);
                            cm.removeCachedPhoto(conId);
                            // For a non-blank number the id leaves that URI's list. The number
                            // leaves pendingNumbers only when no other row shares its URI, while
                            // the URI goes back into the recommendations in every case.
                            if (newNumber != null && !newNumber.trim().equals("")) {
                                String newNumberUri = PhoneUtils.getOnlyUri(newNumber);
                                ArrayList<Long> contactIds = cm.contactIdsByNumber.get(newNumberUri);
                                if (contactIds != null) {
                                    for (int i = 0, s = contactIds.size(); i < s; i++) {
                                        if (contactIds.get(i) == id) {
                                            contactIds.remove(i);
                                            break;
                                        }
                                    }
                                    if (contactIds.size() == 0) {
                                        cm.contactIdsByNumber.remove(newNumberUri);
                                        // List.remove(Object) drops only the first equal string.
                                        cm.pendingNumbers.remove(newNumber);
                                    }
                                }
                                if (mCapability != null)
                                    mCapability.addRecommend(newNumberUri);
                            }
                            ArrayList<Long> phoneIds = cm.phoneIdsByContact.get(conId);
                            if (phoneIds != null) {
                                for (int i = 0, s = phoneIds.size(); i < s; i++) {
                                    if (phoneIds.get(i) == id) {
                                        phoneIds.remove(i);
                                        break;
                                    }
                                }
                                // A contact whose last phone row disappeared loses its key.
                                if (phoneIds.size() == 0)
                                    cm.phoneIdsByContact.remove(conId);
                            }
                        }
                    }
                    contactMap.clear();
                }
            };
            // The rescan starts one second after the last notification.
            timer.schedule(phonesTask, 1000);
            // With capability discovery supported, pending numbers are discarded and no broadcast
            // task is scheduled; the rescan above still runs.
            if (SciCapq.supportCabDiscovery()) {
                pendingNumbers.clear();
                return;
            }
            if (broadcastTask != null)
                broadcastTask.cancel();

            // Scheduled at four seconds, after the rescan's one second. Both share one timer
            // thread, so this starts only after that rescan has finished and sees the numbers it
            // queued.
            broadcastTask = new TimerTask() {
                @Override public void run() {
                    boolean isBatchRcsUserQuery = false;
                    // The size is read once at the start. Example: 12 pending numbers exceed 10,
                    // so no per-number capability requests are sent and one batch discovery starts
                    // after the loop; with 10 or fewer, each number gets its own
                    // requestCapabilities call.
                    int s = pendingNumbers.size();
                    if (s > 10)
                        isBatchRcsUserQuery = true;
                    for (int i = 0; i < s; i++) {
                        String strNumber = pendingNumbers.get(i);
                        com.huawei.rcs.contact.Phone phone = ContactApi.getPhone(strNumber);
                        // Only numbers whose Phone reports isRcsUser trigger the in-process
                        // PHONEINFO_CHANGED broadcast, which carries the Phone as the "phone"
                        // extra.
                        if (phone != null && phone.isRcsUser()) {
                            LogApi.d("Contact_ContactsManager", "sendBroadcastPhoneChangex " + strNumber);
                            Intent intent = new Intent("com.huawei.rcs.contact.PHONEINFO_CHANGED");
                            intent.putExtra("phone", phone);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                        if (isBatchRcsUserQuery == false)
                            CapabilityApi.getInstance(context).requestCapabilities(strNumber);
                    }
                    if (isBatchRcsUserQuery)
                        SciCapq.startBatRcsUserDiscovery();
                    pendingNumbers.clear();
                }
            };
            timer.schedule(broadcastTask, 4000);
        }
    };

    /**
     * 初始化电话及选项号码 监听变化
     */
    private ContactManager(Context context) {
        // Order matters: the favorites store is opened, the indexes are filled, and only then is
        // the observer registered, so the first rescan patches a fully loaded index.
        this.context = context;
        FavoriteDbManager.init(context);
        loadPhones();
        context.getContentResolver().registerContentObserver(Phone.CONTENT_URI, false, observer);
    }

    // ======================================= 静态方法 =========================================
    /**
     * 初始化联系人缓存管理实例
     * 
     * @param context 上下文
     */
    public synchronized static void init(Context context) {
        // Synchronized so concurrent first calls build one instance; any later call, whatever its
        // context, does nothing.
        if (instance == null) {
            instance = new ContactManager(context);
        }
    }

    /**
     * 获取联系人缓存管理实例
     */
    public static ContactManager getInstance() {
        return instance;
    }

    /**
     * 初始化电话簿
     */
    private void loadPhones() {
        // All four indexes and the photo cache are emptied first, so a failed query leaves them
        // empty instead of holding stale rows.
        phones.clear();
        phonesById.clear();
        contactIdsByNumber.clear();
        phoneIdsByContact.clear();
        photoCache.clear();
        Cursor cursor = null;
        try {
            String[] contactColumn = { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,Phone.TYPE,Phone.RAW_CONTACT_ID,Phone.PHOTO_ID,Phone.SORT_KEY_PRIMARY};
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, contactColumn, null, null, Phone.SORT_KEY_PRIMARY + " asc");
            // No cursor or no rows leaves the indexes empty. An exception partway through is
            // logged and keeps the rows read so far.
            if (cursor != null && cursor.moveToFirst()) {
                int phonIdColumnIndex = cursor.getColumnIndex(Phone._ID);
                int contactIdColumnIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                int rawContactIdColumnIndex = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                int numberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                int nameColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int typeColumnIndex = cursor.getColumnIndex(Phone.TYPE);
                int sortKeyColumnIndex = cursor.getColumnIndex(Phone.SORT_KEY_PRIMARY);
                int photoIdColumnIndex = cursor.getColumnIndex(Phone.PHOTO_ID);

                do {
                    long id = cursor.getLong(phonIdColumnIndex);
                    long contactId = cursor.getLong(contactIdColumnIndex);
                    long rawContactId = cursor.getLong(rawContactIdColumnIndex);
                    String number = PhoneUtils.phoneNumFomat(cursor.getString(numberColumnIndex));
                    String name = cursor.getString(nameColumnIndex);
                    int type = cursor.getInt(typeColumnIndex);
                    String sortKey = cursor.getString(sortKeyColumnIndex);
                    long photoId = cursor.getLong(photoIdColumnIndex);
                    
                    PhoneInfo contact = new PhoneInfo(id, contactId, rawContactId, number, name, type, sortKey, photoId);
                    contact.clearAvatarPath(null);
                    contact.clearPhotoPath(null);
                    phones.add(contact);
                    phonesById.put(id, contact);

                    // Rows with a blank number stay in phones and phonesById but are left out of
                    // both lookup maps.
                    if (number != null && !number.trim().equals("")) {
                        String numberUri = PhoneUtils.getOnlyUri(number);
                        ArrayList<Long> contactIds = contactIdsByNumber.get(numberUri);
                        if (contactIds == null)
                            contactIds = new ArrayList<Long>();
                        contactIds.add(id);
                        contactIdsByNumber.put(numberUri, contactIds);
                        ArrayList<Long> phoneIds = phoneIdsByContact.get(contactId);
                        if (phoneIds == null)
                            phoneIds = new ArrayList<Long>();
                        phoneIds.add(id);
                        // Sorting after each insert keeps each contact's ids ascending; ids 7 then
                        // 3 for contact 5 give [3, 7].
                        if (phoneIds.size() > 1)
                            Collections.sort(phoneIds);
                        phoneIdsByContact.put(contactId, phoneIds);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogApi.e("Contact_ContactsManager", "initPhones Exception " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /** Get ID-based phone map */
    public final ConcurrentHashMap<Long, PhoneInfo> getPhonesById() {
        // Returns the live map, not a copy, so callers see the rescan thread's changes as they
        // happen.
        return phonesById;
    }

    /** Get the map from number URI to phone IDs */
    public final ConcurrentHashMap<String, ArrayList<Long>> getContactIdsByNumber() {
        // Live map; its ArrayList values are also changed in place by the rescan.
        return contactIdsByNumber;
    }

    /** Get the map from contact ID to phone IDs */
    public final ConcurrentHashMap<Long, ArrayList<Long>> getPhoneIdsByContact() {
        // Live map whose lists the rescan edits in place.
        return phoneIdsByContact;
    }

    /** Clear all temporary entries from the photocache */
    public final synchronized void clearTempPhotos() {
        // After this, getPhoto rebuilds each stranger photo from presence data on its next
        // request.
        tempPhotoCache.clear();
    }

    /**
     * The stranger cache probes share this object's monitor with updateContactPhoto2 and
     * removeCachedPhoto.
     */
    private synchronized boolean hasTempPhoto(long contactId) {
        return tempPhotoCache.containsKey(contactId);
    }

    /**
     * A present key can still yield null or a recycled bitmap; getPhoto treats both as a miss.
     */
    private synchronized Bitmap getTempPhoto(long contactId) {
        return tempPhotoCache.get(contactId);
    }


    /**
     * Gets a copy of all cached phones.
     */
    public final List<PhoneInfo> getPhones() {
        // The ArrayList constructor copies through one toArray call, which a synchronized list
        // runs under its lock, so the copy is a consistent snapshot even while the rescan edits
        // phones.
        return new ArrayList<PhoneInfo>(phones);
    }

    /**
     * Reads every aggregate contact straight from the provider in sort-key order, bypassing the
     * phone indexes. Blank names and sort keys become empty strings, and on an error the contacts
     * read so far are returned.
     */
    private List<ContactBrief> getAllContacts() {

        List<ContactBrief> allContactList = new ArrayList<ContactBrief>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String[] columnsContacts = { Contacts._ID,Contacts.PHOTO_ID, Contacts.HAS_PHONE_NUMBER,Contacts.DISPLAY_NAME,Contacts.SORT_KEY_PRIMARY};
            String sortOrder = Contacts.SORT_KEY_PRIMARY + " asc";
            cursor = contentResolver.query(Contacts.CONTENT_URI, columnsContacts, null, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                int idColumnIndex = cursor.getColumnIndex(Contacts._ID);
                int photoIdColumnIndex = cursor.getColumnIndex(Contacts.PHOTO_ID);
                int nameColumnIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                int sortKeyColumnIndex = cursor.getColumnIndex(Contacts.SORT_KEY_PRIMARY);
                int hasPhoneColumnIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);

                boolean hasPhone = false;
                do {
                    ContactBrief dataInfo = new ContactBrief();
                    Long id = cursor.getLong(idColumnIndex);
                    dataInfo.setContactId(id);
                    dataInfo.setPhotoId(cursor.getLong(photoIdColumnIndex));
                    String contactName = cursor.getString(nameColumnIndex);
                    if (TextUtils.isEmpty(contactName))
                        contactName = "";
                    dataInfo.setName(contactName);
                    String sortKey = cursor.getString(sortKeyColumnIndex);
                    if (TextUtils.isEmpty(sortKey))
                        sortKey = "";
                    dataInfo.setSortKey(sortKey);
                    // Only contacts with HAS_PHONE_NUMBER equal to 1 get buddy data looked up by
                    // contact id; the others get CapqUtil's invalid placeholder, which supplies
                    // their flags, status and note.
                    hasPhone = 1 == cursor.getInt(hasPhoneColumnIndex);
                    CapqUtil.BuddyInfo buddyInfo;
                    if(hasPhone == true){
                        buddyInfo = CapqUtil.getInstance().getBuddyInfo(id);
                    }else{
                        buddyInfo = CapqUtil.getInstance().getInvalidBuddyInfo();
                    }
                    
                    dataInfo.setRcsUser(buddyInfo.isRcsUser());
                    dataInfo.setStatus(buddyInfo.getStatus());
                    dataInfo.setNote(buddyInfo.getNote());

                    buddyInfo.getDomains();

                    allContactList.add(dataInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogApi.e("Contact_ContactsManager", "getAllContactList Exception " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return allContactList;
    }

    /**
     * Returns the favorites table's contacts, each checked against the provider one by one in
     * table order. On the first call ever, the table is first seeded from starred contacts.
     */
    public final List<ContactBrief> getFavoriteContacts(int maxFavorites) {
        // The seeding flag lives in the private "setting_config" preferences (mode 0 is
        // MODE_PRIVATE). It is cleared even if seeding only logged an error, so seeding is not
        // retried.
        SharedPreferences preferences = context.getSharedPreferences("setting_config", 0);
        if (preferences.getBoolean("IS_NEED_INIT_FAVORITES", true)) {
            initFavoriteContact(maxFavorites);
            preferences.edit().putBoolean("IS_NEED_INIT_FAVORITES", false).commit();
        }
        List<ContactBrief> favoriteList = new ArrayList<ContactBrief>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor mCursor = null;
        try {
            mCursor = FavoriteDbManager.query(FavoriteDbManager.CONTENT_URI, null, null, null, null);
            if (mCursor != null && mCursor.moveToFirst()) {

                do {
                    ContactBrief dataInfo = null;
                    int columnIndex = mCursor.getColumnIndex("ContactId");
                    Long id = mCursor.getLong(columnIndex);
                    Cursor contactCursor = null;
                    try {
                        String sortOrder = Contacts.SORT_KEY_PRIMARY + " asc";
                        contactCursor = contentResolver.query(Contacts.CONTENT_URI, null, Contacts._ID + "=?",new String[] { Long.toString(id) }, sortOrder);

                        // A favorite whose contact no longer exists is deleted from the favorites
                        // table and left out of the result.
                        if ((contactCursor != null) && (contactCursor.getCount() > 0)) {
                            contactCursor.moveToFirst();

                            dataInfo = new ContactBrief();
                            dataInfo.setContactId(id);
                            dataInfo.setPhotoId(contactCursor.getLong(contactCursor.getColumnIndex(Contacts.PHOTO_ID)));
                            String contactName = contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME));
                            int numberFlag = contactCursor.getInt(contactCursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
                            boolean hasPhoneNumber = 1 == numberFlag ? true : false;
                            if (TextUtils.isEmpty(contactName))
                                contactName = "";
                            dataInfo.setName(contactName);
                            String sortKey = contactCursor.getString(contactCursor.getColumnIndex(Contacts.SORT_KEY_PRIMARY));
                            if (!TextUtils.isEmpty(sortKey)) {
                                dataInfo.setSortKey(sortKey);
                            } else {
                                dataInfo.setSortKey("");
                            }

                            CapqUtil.BuddyInfo buddyInfo;
                            if(hasPhoneNumber == true){
                                buddyInfo = CapqUtil.getInstance().getBuddyInfo(id);
                            }else{
                                buddyInfo = CapqUtil.getInstance().getInvalidBuddyInfo();
                            }
                            
                            dataInfo.setRcsUser(buddyInfo.isRcsUser());
                            dataInfo.setStatus(buddyInfo.getStatus());
                            dataInfo.setNote(buddyInfo.getNote());
                            favoriteList.add(dataInfo);

                        } else {
                            FavoriteDbManager.delete(FavoriteDbManager.CONTENT_URI, "ContactId=?",new String[] { Long.toString(id) });
                            LogApi.d("Contact_ContactsManager", "HRCS , getAllFavoriteContactList delete contactId = " + Long.toString(id));
                        }
                    } catch (Exception e) {
                        LogApi.e("Contact_ContactsManager","getAllFavoriteContactList Exception1 " + e);
                    } finally {
                        if (contactCursor != null) {
                            contactCursor.close();
                            contactCursor = null;
                        }
                    }
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            LogApi.e("Contact_ContactsManager", "getAllFavoriteContactList Exception2 " + e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
        }
        return favoriteList;
    }

    public final PhoneInfo getPhoneInfoByNumber(String strNumber, boolean withStranger) {
        // Blank input, and a number that yields no URI after formatting, both return null before
        // any cache or provider access.
        if (strNumber == null || strNumber.trim().equals("")) {
            return null;
        }
        
        String number = strNumber;
        String strNumberFomat = PhoneUtils.phoneNumFomat(number);
        String pcOnlyUri = PhoneUtils.getOnlyUri(strNumberFomat);
        
        if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
            LogApi.d("Contact_ContactsManager", "getPhoneInfoByNumber number is null, number = " + strNumberFomat + ", pcOnlyUri = " + pcOnlyUri);
            return null;
        }
        LogApi.i("Contact_ContactsManager", "getPhoneInfoByNumber pcOnlyUri : " + pcOnlyUri + ", number: " + strNumberFomat);
        PhoneInfo mPhone = null;
        // On a cache hit the first listed phone id wins, which is the earliest row indexed for
        // that URI. If that id is missing from phonesById the method returns null without trying
        // the provider or the stranger path.
        ArrayList<Long> contactIds = contactIdsByNumber.get(pcOnlyUri);
        if (contactIds != null) {
            long contactId = contactIds.get(0);
            mPhone = phonesById.get(contactId);
            if (mPhone == null) {
                LogApi.d("Contact_ContactsManager", "getPhoneInfoByNumber from uriHash failed, number = " + strNumberFomat + ", pcOnlyUri = " + pcOnlyUri);
                return null;
            }
        } else {
            // On a cache miss the provider is asked for an exact match on the caller's unformatted
            // number. Only the first row is used, and it is not added to the indexes.
            String where = Phone.NUMBER + " = ?";
            String[] whereArgs = { number };
            String[] contactColumn = { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,Phone.TYPE,Phone.RAW_CONTACT_ID,Phone.PHOTO_ID,Phone.SORT_KEY_PRIMARY};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(Phone.CONTENT_URI, contactColumn, where, whereArgs, Phone.SORT_KEY_PRIMARY + " asc");

                if (cursor != null && cursor.moveToFirst()) {
                    int phonIdColumnIndex = cursor.getColumnIndex(Phone._ID);
                    int contactIdColumnIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                    int rawContactIdColumnIndex = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                    int nameColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                    int numberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                    int typeColumnIndex = cursor.getColumnIndex(Phone.TYPE);
                    int sortKeyColumnIndex = cursor.getColumnIndex(Phone.SORT_KEY_PRIMARY);
                    int photoIdColumnIndex = cursor.getColumnIndex(Phone.PHOTO_ID);

                    long id = cursor.getLong(phonIdColumnIndex);
                    long contactId = cursor.getLong(contactIdColumnIndex);
                    long rawContactId = cursor.getLong(rawContactIdColumnIndex);
                    String name = cursor.getString(nameColumnIndex);
                    String newNumber = PhoneUtils.phoneNumFomat(cursor.getString(numberColumnIndex));
                    int type = cursor.getInt(typeColumnIndex);
                    String sortKey = cursor.getString(sortKeyColumnIndex);
                    long photoId = cursor.getLong(photoIdColumnIndex);

                    mPhone = new PhoneInfo(id, contactId, rawContactId, newNumber, name, type, sortKey, photoId);
                }
            } catch (Exception e) {
                LogApi.e("Contact_ContactsManager", "getPhoneInfoByNumber Exception " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        if (mPhone != null) {
            // Capability and presence are looked up by the URI of the caller's number, not the
            // matched row's number. On a cache hit, this changes the shared cached PhoneInfo.
            ContactCapability cabInfo = CapabilityApi.getInstance(context).getCapabilities().get(pcOnlyUri);
            PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(pcOnlyUri);
            PresenceInfo contactEntry = PresenceInfo2.toContactEntry(presInfo);
            mPhone.setCapability(cabInfo);
            mPhone.setPresence(contactEntry);
        } else {
            // Neither the cache nor the provider matched, so the formatted number is handled as a
            // stranger.
            mPhone = getStrangerInfoByNumber(strNumberFomat, true);
        }
        return mPhone;
    }

    /**
     * isNeedNumber为是否需要携带号码
     */
    private PhoneInfo getStrangerInfoByNumber(String strNumber, boolean isNeedNumber) {
        if (strNumber == null || strNumber.trim().equals("")) {
            return null;
        }
        PhoneInfo boPhone;
        String strNumberFomat = PhoneUtils.phoneNumFomat(strNumber);

        String pcOnlyUri = PhoneUtils.getOnlyUri(strNumberFomat);
        // Recommendation data is preferred. Otherwise the number is registered through addStranger
        // and read back from the stranger map, and a missing entry returns null. isNeedNumber only
        // matters on the recommendation path, where false blanks the number.
        RecommendData recInfo = CapabilityApi.getInstance(context).getRecommends().get(pcOnlyUri);
        if (recInfo == null) {
            CapabilityApi.getInstance(context).addStranger(strNumberFomat);
            boPhone = CapabilityApi.getInstance(context).getStranger().get(pcOnlyUri);
            if (boPhone == null) {
                LogApi.d("Contact_ContactsManager", "getStrangeInfoByNumber boPhone is null, number = " + strNumberFomat + ", pcOnlyUri = " + pcOnlyUri);
                return null;
            }
        } else {
            boPhone = RecommendData.toPhoneInfo(recInfo);
            if (!isNeedNumber)
                boPhone.setNumber("");
        }

        // Both paths end by attaching the capability and presence stored for the same URI to the
        // returned object.
        ContactCapability cabInfo = CapabilityApi.getInstance(context).getCapabilities().get(pcOnlyUri);
        PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(pcOnlyUri);
        PresenceInfo contactEntry = PresenceInfo2.toContactEntry(presInfo);
        boPhone.setCapability(cabInfo);
        boPhone.setPresence(contactEntry);
        return boPhone;
    }

    public final List<PhoneInfo> getPhoneList(String strNumber) {
        // Returns null for blank input or a number without a URI; otherwise a list, empty only
        // when the stranger lookup also finds nothing.
        if (strNumber == null || strNumber.trim().equals("")) {
            return null;
        }
        List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
        String strNumberFomat = PhoneUtils.phoneNumFomat(strNumber);
        String pcOnlyUri = PhoneUtils.getOnlyUri(strNumberFomat);
        if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
            LogApi.d("Contact_ContactsManager", "getPhoneList pcOnlyUri is null, number = " + strNumberFomat);
            return null;
        }
        // Every phone row sharing the URI is returned in the order it was indexed. Each shared
        // cached PhoneInfo is given the same capability and presence objects, and ids no longer in
        // phonesById are skipped.
        ArrayList<Long> contactIds = contactIdsByNumber.get(pcOnlyUri);
        
        if (contactIds != null) {
            ContactCapability cabInfo = CapabilityApi.getInstance(context).getCapabilities().get(pcOnlyUri);
            PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(pcOnlyUri);
            PresenceInfo contactEntry = PresenceInfo2.toContactEntry(presInfo);
            for (int i = 0, s = contactIds.size(); i < s; i++) {
                long pid = contactIds.get(i);
                PhoneInfo phone = phonesById.get(pid);
                if (phone != null) {
                    phone.setCapability(cabInfo);
                    phone.setPresence(contactEntry);
                    LogApi.d("Contact_ContactsManager", "getPhoneList contactId = " + phone.getContactId() + ", name = " + phone.getNumber());
                    phoneList.add(phone);
                }
            }
        }
        // 没有匹配的号码,加入陌生人
        if (0 == phoneList.size()){
            PhoneInfo boPhone = getStrangerInfoByNumber(strNumberFomat, true);
            
            if (boPhone != null) {
                phoneList.add(boPhone);
            }
        }

        return phoneList;
    }

    public final HashMap<String, String> lookupPhonesName(List<String> numbers) {
        HashMap<String, String> phonesMap = new HashMap<String, String>();
        // Matches run against a snapshot of phones, in sort-key order.
        List<PhoneInfo> phonesCopy = new ArrayList<PhoneInfo>(phones);
        for (String number : numbers) {
            try {
                for (PhoneInfo phone : phonesCopy) {
                    String phoneNumber = phone.getDisplayname();
                    // The first entry whose getDisplayname matches by compareUri wins, and its
                    // getNumber value is stored under the input string. Inputs with no match are
                    // absent from the map, and the cost grows as inputs times phones.
                    if (PhoneUtils.compareUri(number, phoneNumber)) {
                        phonesMap.put(number, phone.getNumber());
                        break;
                    }
                }
            } catch (Exception e) {
                LogApi.e("Contact_ContactsManager", "lookupPhonesName Exception " + e);
            }
        }
        phonesCopy.clear();
        return phonesMap;
    }

    public final ContactData getContactDetails(long contactId) {
        // Built in three steps: the aggregate row supplies the display name, the Data rows fill
        // detail fields by MIME type, and addPhones appends the phone entries. contactName stays
        // null when no aggregate row is found, and the contact id is set on the object before any
        // query.
        ContactData boContact = new ContactData();
        String contactName = null;
        boContact.setContactId2(contactId);
        Cursor contactCursor = null;
        try {
            String[] contactsColumn = { Contacts._ID, Contacts.DISPLAY_NAME,Contacts.SORT_KEY_PRIMARY };
            String where = Contacts._ID + " = " + contactId;
            contactCursor = context.getContentResolver().query(Contacts.CONTENT_URI,contactsColumn, where, null, Contacts.SORT_KEY_PRIMARY + " asc");
            
            if (contactCursor != null && contactCursor.moveToFirst()) {
                contactName = contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME));
                if (TextUtils.isEmpty(contactName))
                    contactName = "";
            }
        } catch (Exception e) {
            LogApi.e("Contact_ContactsManager", "getContactDetails Exception " + e);
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
                contactCursor = null;
            }
        }
        boContact.setName(contactName);
        
        Cursor cursor = null;
        try {
            // All Data rows of the contact, of any MIME type; types not handled below are ignored.
            cursor = context.getContentResolver().query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?", new String[] { "" + contactId }, Data.CONTACT_ID);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The starred flag comes from the favorites table, not the provider's STARRED
                    // column; isStarred returns 1 or 0 and gives the same answer on every row.
                    boContact.setStarred(isStarred(contactId));
                    String strMime = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(strMime)) {
                        String contact2 = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
                        // Only a structured name whose display name equals the aggregate's fills
                        // the name fields and the account, which is set from its sort key or an
                        // empty string; a name row with another display name is skipped.
                        if (contactName != null && contactName.equals(contact2)) {
                            String sortKey = cursor.getString(cursor.getColumnIndex(StructuredName.SORT_KEY_PRIMARY));
                            String givenName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
                            String familyName = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
                            String middleName = cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
                            if (TextUtils.isEmpty(sortKey)) {
                                sortKey = "";
                            }
                            boContact.setAccount(sortKey);
                            boContact.setGivenName(givenName);
                            boContact.setFamilyName(familyName);
                            boContact.setMiddleName(middleName);
                        }
                    } else if (Email.CONTENT_ITEM_TYPE.equals(strMime)) {
                        String emailType = cursor.getString(cursor.getColumnIndex(Email.TYPE));
                        String email = cursor.getString(cursor.getColumnIndex(Email.DATA));

                        // Emails go into the map keyed by their TYPE column value read as a
                        // string.
                        boContact.getEmails().put(emailType, email);
                    } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(strMime)) {
                        String street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
                        String city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
                        String state = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
                        cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
                        String country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));

                        boContact.setStreet(street);
                        boContact.setCity(city);
                        boContact.setRegion(state);
                        boContact.setCountry(country);
                    } else if (Organization.CONTENT_ITEM_TYPE.equals(strMime)) {
                        String company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
                        String title = cursor.getString(cursor.getColumnIndex(Organization.TITLE));

                        boContact.setCompany(company);
                        boContact.setTitle(title);
                    } else if (Note.CONTENT_ITEM_TYPE.equals(strMime)) {
                        String note = cursor.getString(cursor.getColumnIndex(Note.NOTE));
                        boContact.setGroup(note);
                    } else if (Photo.CONTENT_ITEM_TYPE.equals(strMime)) {
                        String photoId = cursor.getString(cursor.getColumnIndex(Photo.PHOTO_ID));
                        boContact.setServiceUri(photoId);
                    }

                } while (cursor.moveToNext());
            }
            // addPhones runs inside this try, so it is skipped when reading the Data rows throws.
            addPhones(boContact);
        } catch (Exception e) {
            LogApi.e("Contact_ContactsManager", "getContactDetails Exception2 " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return boContact;
    }

    /**
     * Searches phone numbers for a given contact and adds them to the object.
     */
    private void addPhones(ContactData boContact) {
        // A contact id of zero or less is rejected before any query, which covers a ContactData
        // whose id was never set.
        if (boContact == null || boContact.getContactId() <= 0) {
            LogApi.d("Contact_ContactsManager", "HRCS , addPhones boContact is null or contact id is invalid.");
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, null,Phone.CONTACT_ID + "=" + boContact.getContactId(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int phoneNumberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                int phoneTypeColumnIndex = cursor.getColumnIndex(Phone.TYPE);
                int rawConClumnIndex = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                int idColumnIndex = cursor.getColumnIndex(Phone._ID);
                do {
                    String strNumber = cursor.getString(phoneNumberColumnIndex);
                    // Each non-empty number becomes a PhoneEntry with its formatted number, type,
                    // raw contact id and phone id. Capability and presence fields are filled only
                    // when CapabilityApi holds an entry for the number's URI.
                    if (TextUtils.isEmpty(strNumber)) {
                        LogApi.d("Contact_ContactsManager", "HRCS , addPhones  strNumber is null, CONTACT_ID = " + boContact.getContactId());
                    } else {
                        long phoneId = cursor.getLong(idColumnIndex);
                        String formatNum = PhoneUtils.phoneNumFomat(strNumber);
                        int type = cursor.getInt(phoneTypeColumnIndex);
                        PhoneEntry boPhone = new PhoneEntry(formatNum, type);
                        boPhone.setContactId(boContact.getContactId());
                        long rawconId = cursor.getLong(rawConClumnIndex);
                        boPhone.setRawContactId(rawconId);
                        boPhone.setPhoneId(phoneId);
                        String pcOnlyUri = PhoneUtils.getOnlyUri(formatNum);
                        
                        ContactCapability cabInfo = CapabilityApi.getInstance(context).getCapabilities().get(pcOnlyUri);
                        if (cabInfo != null) {
                            boPhone.setRcsUser(cabInfo.isRcsUser());
                            boPhone.setAbility(cabInfo.getAbility());
                        }
                        
                        PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(pcOnlyUri);
                        if (presInfo != null) {
                            boPhone.setStatus(presInfo.friendRelation);
                            boPhone.setNote(presInfo.selfNote);
                        }
                        boContact.getPhones().add(boPhone);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogApi.e("Contact_ContactsManager", "addPhones Exception " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Gets a contact's photo bitmap by its ID, scaled down to about 90x90, and caches it.
     */
    private synchronized Bitmap getContactPhoto(long contactId) {
        // Lookup order is photoCache, then bitmapCache, then the provider's photo stream for the
        // aggregate contact. A recycled bitmap in photoCache is evicted and handled as a miss.
        Bitmap photo = null;
        // First, check to see if its in the photo cache
        if (photoCache.containsKey(contactId)) {
            photo = photoCache.get(contactId);
            if (photo != null) {
                if (!photo.isRecycled()) {
                    return photo;
                }
                photoCache.remove(contactId);
            }
        }
        // bitmapCache holds photos written by updateContactPhoto2 that may not have reached the
        // provider yet, since the write batch runs ten seconds later.
        photo = bitmapCache.get(contactId);
        if (photo != null) {
            return photo;
        }
        Uri u = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        InputStream iconStream = Contacts.openContactPhotoInputStream(context.getContentResolver(), u);
        if (iconStream != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image bounds into options and returns no bitmap,
                // so calculateInSampleSize can choose a sample size for a 90x90 target. That pass
                // consumes the stream, so it is closed and reopened for the real decode.
                options.inJustDecodeBounds = true;
                photo = BitmapFactory.decodeStream(iconStream, null, options);

                try {
                    iconStream.close();
                } catch (IOException e) {
                    LogApi.e("Contact_ContactsManager", "getContactPhoto Exception " + e);
                }
                iconStream = Contacts.openContactPhotoInputStream(context.getContentResolver(), u);
                options.inJustDecodeBounds = false;
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 90, 90);
                photo = BitmapFactory.decodeStream(iconStream, null, options);
            } catch (OutOfMemoryError e) {
                LogApi.e("Contact_ContactsManager", "getContactPhoto Exception2 " + e);
                photo = null;
            } catch (Exception e) {
                LogApi.e("Contact_ContactsManager", "getContactPhoto Exception3 " + e);
                photo = null;
            } finally {
                if (iconStream != null) {
                    try {
                        iconStream.close();
                    } catch (IOException e) {
                        LogApi.e("Contact_ContactsManager", "getContactPhoto Exception4 " + e);
                    }
                }
            }
            // Add this photo to the photo cache
            photoCache.put(contactId, photo);
            return photo;
        } else {
            photoCache.put(contactId, null);
        }
        return photo;
    }

    /**
     * Gets the photo of a contact, or of a stranger for non-positive IDs.
     */
    public final Bitmap getPhoto(long photoContactId) {
        Bitmap photo = null;
        // Positive ids are contacts served by getContactPhoto. Zero and negative ids are strangers
        // whose photo comes from the icon file named in their presence data.
        if (photoContactId > 0) {
            photo = getContactPhoto(photoContactId);
        } else {
            long contactId = photoContactId;
            // First, check to see if its in the photo cache
            if (hasTempPhoto(contactId)) {
                photo = getTempPhoto(contactId);
                if (photo != null && !photo.isRecycled()) {
                    // Photo cache contains a value for this user
                } else {
                    String pcOnlyUri = CapabilityApi.getInstance(context).getStrangerId().get(contactId);
                    if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                        LogApi.d("Contact_ContactsManager", "getStrangerPhoto strNumber is null, contactId = " + contactId);
                        photo = null;
                    }else{
                        PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(pcOnlyUri);
                        if (presInfo == null) {
                            LogApi.d("Contact_ContactsManager", "getStrangerPhoto presInfo is null, pcOnlyUri = " + pcOnlyUri + ", contactId = " + contactId);
                            photo = null;
                        } else {
                            LogApi.d("Contact_ContactsManager", "getStrangerPhoto contactId = " + contactId + " pcOnlyUri " + pcOnlyUri + " strIconPath = " + presInfo.iconPath + ".");
                            if (presInfo.friendRelation != 2) {
                                photo = null;
                            } else {
                                if (presInfo.iconPath == null || presInfo.iconPath.trim().equals("")) {
                                    photo = null;
                                } else {
                                    // A non-zero result means the icon file could not be decoded;
                                    // the buddy icon for that URI is cleared in CapabilityApi and
                                    // null is returned.
                                    int iUpdateRet = updateContactPhoto2(contactId, presInfo.iconPath);
                                    if (0 != iUpdateRet) {
                                        CapabilityApi.getInstance(context).clearBuddyIcon(pcOnlyUri);
                                        LogApi.d("Contact_ContactsManager", "getStrangerPhoto update photo failed, contactId = " + contactId + " pcOnlyUri = " + pcOnlyUri);
                                        photo = null;
                                    } else {
                                        photo = getTempPhoto(contactId);
                                    }
                                }

                            }
                        }
                    }


                }
            } else {
                
                // Same rebuild as the branch above, taken when the stranger cache has no entry for
                // this id at all.
                String pcOnlyUri = CapabilityApi.getInstance(context).getStrangerId().get(contactId);
                
                if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                    LogApi.d("Contact_ContactsManager", "getStrangerPhoto strNumber is null, contactId = " + contactId);
                    photo = null;
                } else {
                    PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(pcOnlyUri);
                    if (presInfo == null) {
                        LogApi.d("Contact_ContactsManager", "getStrangerPhoto presInfo is null, pcOnlyUri = " + pcOnlyUri + ", contactId = " + contactId);
                    } else {
                        LogApi.d("Contact_ContactsManager", "getStrangerPhoto contactId = " + contactId + " pcOnlyUri " + pcOnlyUri + " strIconPath = " + presInfo.iconPath + ".");
                        if (presInfo.friendRelation != 2) {
                            photo = null;
                        } else {
                            if (presInfo.iconPath == null || presInfo.iconPath.trim().equals("")) {
                                photo = null;
                            } else {
                                int iUpdateRet = updateContactPhoto2(contactId, presInfo.iconPath);

                                if (0 != iUpdateRet) {
                                    CapabilityApi.getInstance(context).clearBuddyIcon(pcOnlyUri);
                                    LogApi.d("Contact_ContactsManager", "getStrangerPhoto update photo failed, contactId = " + contactId + " pcOnlyUri = " + pcOnlyUri);
                                } else {
                                    photo = getTempPhoto(contactId);
                                }
                            }
                        }
                    }
                }
            }
        }
        LogApi.d("Contact_ContactsManager", "getPhoto contactId = " + photoContactId + " bitmap = " + photo);
        return photo;
    }

    /**
     * Gets a contact's photo bitmap from data.
     */
    protected final synchronized Bitmap getContactPhotoFromData(long contactId, long dataId) {
        // Uses the same cache order as getContactPhoto but then reads the PHOTO blob of one data
        // row, decoded at full size, and stores the result in no cache. A dataId of zero or less
        // returns null once both caches miss.
        Bitmap photo = null;
        if (photoCache.containsKey(contactId)) {
            photo = photoCache.get(contactId);
            if (photo != null) {
                if (!photo.isRecycled()) {
                    return photo;
                }
                photoCache.remove(contactId);
            }
        }

        photo = bitmapCache.get(contactId);
        if (photo != null) {
            return photo;
        }
        
        if (dataId <= 0) {
            return photo;
        }
        
        Uri contactPhotoUri = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contactPhotoUri, new String[] { Photo.PHOTO }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // Column 0 is the only projected column, Photo.PHOTO; a null blob leaves the
                    // result null.
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }
            }
        } catch (Exception e) {
            LogApi.e("Contact_ContactsManager", "getContactPhoto Exception " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return photo;
    }

    /**
     * Updates a contact's photo from a file; returns 0 on success and 1 on failure.
     */
    public final int updateContactPhoto2(long contactId, String newPhotoDir) {
        if (newPhotoDir == null || newPhotoDir.trim().equals("")) {
            LogApi.d("Contact_ContactsManager", "updateContactPhoto("+contactId+") newPhotoDir is null");
            return 1;
        }
        
        LogApi.d("Contact_ContactsManager", "updateContactPhoto:contactId = " + contactId + " newPhotoDir = " + newPhotoDir);

        String strFileName;
        // Only the last path segment is kept and the file is always read from the app's files
        // directory. Example: "dir/a.png" becomes the app path plus "/files/a.png"; a path whose
        // only slash is at index 0 is kept whole, slash included.
        if (newPhotoDir.lastIndexOf("/") > 0) {
            strFileName = newPhotoDir.substring(newPhotoDir.lastIndexOf("/") + 1);
        } else {
            strFileName = newPhotoDir;
        }

        String fileName = FileUtils.getAppPath(context) + "/files/" + strFileName;
        LogApi.d("Contact_ContactsManager", "updateContactPhoto:filename:" + fileName);

        Bitmap bitmap = null;
        FileInputStream in = null;
        try {
            BitmapFactory.Options bitmapfactoryoptions = new BitmapFactory.Options();
            // A bounds-only decodeFile sizes the image so calculateInSampleSize can target 90x90,
            // then a fresh FileInputStream feeds the real decode.
            bitmapfactoryoptions.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(fileName, bitmapfactoryoptions);
            bitmapfactoryoptions.inJustDecodeBounds = false;
            bitmapfactoryoptions.inSampleSize = BitmapUtils.calculateInSampleSize(bitmapfactoryoptions, 90, 90);
            in = new FileInputStream(fileName);
            bitmap = BitmapFactory.decodeStream(in, null, bitmapfactoryoptions);
            in.close();
            in = null;
            LogApi.d("Contact_ContactsManager", "updateContactPhoto decodeStream bitmap:" + bitmap);
        } catch (OutOfMemoryError e) {
            LogApi.e("Contact_ContactsManager", "updateContactPhoto OutOfMemoryError Exception " + e.getMessage());
            bitmap = null;
        } catch (FileNotFoundException e) {
            LogApi.e("Contact_ContactsManager", "updateContactPhoto FileNotFoundException Exception " + e.getMessage());
            bitmap = null;
        } catch (IOException e) {
            // The only IOException here comes from closing the stream after decoding, so the
            // decoded bitmap is kept.
            LogApi.e("Contact_ContactsManager", "updateContactPhoto IOException Exception " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogApi.e("Contact_ContactsManager", "updateContactPhoto close Exception " + e.getMessage());
                }
            }
        }

        // Any decode failure returns 1 before the provider or either cache is touched.
        if (bitmap == null) {
            LogApi.d("Contact_ContactsManager", "updateContactPhone contactPhotoCache failed:" + contactId);
            return 1;
        }
        // Positive ids are contacts: the bitmap is PNG-encoded at quality 100, queued as provider
        // writes, and then cached. Zero and negative ids are strangers and only go into
        // tempPhotoCache.
        if (contactId > 0) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(CompressFormat.PNG, 100, baos);
                byte[] bitmapData = baos.toByteArray();

                ContentValues v = new ContentValues();
                v.put(Photo.PHOTO, bitmapData);

                Cursor cursor = null;
                try {
                    // Operations are queued from the contact's phone rows. Rows with a photo id
                    // update that data row; the others insert one photo row per raw contact. A
                    // contact with no phone rows queues nothing, but is still cached below and
                    // returns 0.
                    cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.RAW_CONTACT_ID, Phone.PHOTO_ID }, Phone.CONTACT_ID + "=" + contactId, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int photoIdColumnIndex = cursor.getColumnIndex(Phone.PHOTO_ID);
                        int rawContactIdColumnIndex = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                        ArrayList<Long> insertedRawContactIds = new ArrayList<Long>();
                        do {
                            long photoId = cursor.getLong(photoIdColumnIndex);
                            if (photoId > 0) {
                                Uri updateUri = ContentUris.withAppendedId(Data.CONTENT_URI, photoId);

                                synchronized (pendingPhotoOps) {
                                    pendingPhotoOps.add(ContentProviderOperation.newUpdate(updateUri).withValues(v).build());
                                }
                            } else {
                                long rawContactId = cursor.getLong(rawContactIdColumnIndex);
                                // Inserts are limited to one per raw contact, since a raw contact
                                // can own several phone rows. continue inside a do-while jumps to
                                // the moveToNext condition, so the cursor still advances.
                                if (insertedRawContactIds.contains(rawContactId))
                                    continue;
                                insertedRawContactIds.add(rawContactId);
                                v.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                                v.put(Data.RAW_CONTACT_ID, rawContactId);

                                synchronized (pendingPhotoOps) {
                                    pendingPhotoOps.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(v).build());
                                }
                            }
                        } while (cursor.moveToNext());

                        // Batch the queued photo writes and apply them once after a delay
                        if (photoWriteReady) {
                            photoWriteReady = false;
                            new Timer().schedule(new TimerTask() {
                                @Override public void run() {
                                    try {
                                        // From here on, readers fall back to photoCache or the
                                        // provider for these photos.
                                        bitmapCache.clear();
                                        ArrayList<ContentProviderOperation> copy;
                                        synchronized(pendingPhotoOps) {
                                            // Copying and clearing under the lock lets other
                                            // threads keep queueing during applyBatch; their
                                            // operations go out with the next scheduled flush.
                                            copy = (ArrayList<ContentProviderOperation>)pendingPhotoOps.clone();
                                            pendingPhotoOps.clear();
                                        }
                                        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, copy);
                                        copy.clear();
                                        LogApi.d("Contact_ContactsManager", "writeContactPhoto applyBatch update contact photo");
                                    } catch (Exception e) {
                                        LogApi.e("Contact_ContactsManager", "writeContactPhoto applyBatch update contact photo exception " + e);
                                    }
                                    // Reset whether or not the batch succeeded; a failed batch's
                                    // operations are not requeued because the queue was already
                                    // cleared.
                                    photoWriteReady = true;
                                }
                            }, 10000);
                        }
                    }
                } catch (Exception e) {
                    LogApi.e("Contact_ContactsManager", "updateContactPhoto Exception5 " + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            } catch (Exception e) {
                LogApi.e("Contact_ContactsManager", "updateContactPhoto Exception6 " + e);
                return 1;
            }

            // An error while querying or queueing above is only logged: the bitmap is still cached
            // in photoCache and bitmapCache and the method returns 0.
            synchronized (this) {
                photoCache.put(contactId, bitmap);
            }
            bitmapCache.put(contactId, bitmap);
        } else {
            synchronized (this) {
                tempPhotoCache.put(contactId, bitmap);
            }
        }

        LogApi.d("Contact_ContactsManager", "updateContactPhoto success:contactId:" + contactId + " newPhotoDir:" + newPhotoDir +" Bitmap:" + bitmap);
        
        return 0;
    }

    /**
     * Init favorite list from the starred contacts in the contact DB.
     * @param maxFavorites the number of starred contacts to add
     */
    private void initFavoriteContact(int maxFavorites) {
        ContentResolver contentResolver = context.getContentResolver();
        String ConSortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        Cursor contactCursor = null;
        try {
            // Starred contacts ordered by localized display name. The count is checked after each
            // insert, so with 5 starred and maxFavorites 3 exactly 3 rows are added, while a
            // maxFavorites of 0 or less still adds the first one.
            contactCursor = contentResolver.query(Contacts.CONTENT_URI, null, Contacts.STARRED + "=?", new String[] { "1" }, ConSortOrder);
            if (contactCursor != null && contactCursor.moveToFirst()) {
                int loopCount = 0;
                do {
                    long contactId = contactCursor.getLong(contactCursor.getColumnIndex(Contacts._ID));
                    ContentValues value = new ContentValues();
                    value.put("ContactId", contactId);
                    FavoriteDbManager.insert(FavoriteDbManager.CONTENT_URI, value);
                    loopCount = loopCount + 1;
                } while (contactCursor.moveToNext() && loopCount < maxFavorites);
            }
        } catch (Exception e) {
            LogApi.e("Contact_ContactsManager", "initFavoriteContact Exception " + e);
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
                contactCursor = null;
            }
        }
    }

    /**
    * Gets the number of favorite. 
    */
    public static int getFavoriteCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            // With count(0) as the projection the favorites query returns one row holding the
            // number of favorites; any failure leaves the count at 0.
            String[] projection = { "count(0)" };
            cursor = FavoriteDbManager.query(FavoriteDbManager.CONTENT_URI, projection, null, null,null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch(Exception e) {
            LogApi.e("Contact_ContactsManager", "getFavoriteCount Exception " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }
    
    public final List<PhoneInfo> searchPhone(String searchText) {
        List<PhoneInfo> searchList = new ArrayList<PhoneInfo>();
        // Each call builds a new helper; results come from searchAll.
        ContactSearchHelper mContSearch = new ContactSearchHelper(context);
        List<PhoneInfo> phoneList = mContSearch.searchAll(searchText);
        for (PhoneInfo phone : phoneList) {
            PhoneInfo boPhone = phone;
            if (boPhone == null) {
                LogApi.e("Contact_ContactsManager", "searchPhone phone is null tag one");
                continue;
            }
            String strNumber = boPhone.getDisplayname();
            // Capability and presence are looked up by the URI of each entry's getDisplayname
            // value and set on the returned objects in place.
            String pcOnlyUri = PhoneUtils.getOnlyUri(strNumber);
            ContactCapability cabInfo = CapabilityApi.getInstance(context).getCapabilities().get(pcOnlyUri);
            PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(pcOnlyUri);
            PresenceInfo contactEntry = PresenceInfo2.toContactEntry(presInfo);
            boPhone.setCapability(cabInfo);
            boPhone.setPresence(contactEntry);
            searchList.add(boPhone);
        }
        return searchList;
    }

    public final List<ContactBrief> getRcsContacts(String searchKey) {
        // With a blank key this filters every contact from the provider; otherwise it filters the
        // search results.
        List<ContactBrief> contactLst = getContactList(searchKey);
        List<ContactBrief> rcsContactList = new ArrayList<ContactBrief>();
        for (int i = 0; i < contactLst.size(); i++) {
            boolean isRcsUser = contactLst.get(i).isRcsUser();
            if (isRcsUser == true) {
                rcsContactList.add(contactLst.get(i));
            }
        }
        return rcsContactList;
    }

  
    public final List<ContactBrief> getNonStrangerRcsContacts(String searchKey) {
        List<ContactBrief> contactLst = getContactList(searchKey);
        List<ContactBrief> nonStrangerRcsContactList = new ArrayList<ContactBrief>();
        for (int i = 0; i < contactLst.size(); i++) {
            boolean isRcsUser = contactLst.get(i).isRcsUser();
            // A non-zero getStrangerFlag marks a stranger buddy, which is left out even when it is
            // an RCS user.
            boolean isStrangerBuddy = 0 == contactLst.get(i).getStrangerFlag() ? false : true;
            if (isRcsUser == true && isStrangerBuddy == false) {
                nonStrangerRcsContactList.add(contactLst.get(i));
            }
        }
        return nonStrangerRcsContactList;
    }
    
    public final List<ContactBrief> getContactList(String searchKey) {
        // Blank or whitespace keys read all contacts from the provider; any other key goes through
        // a new ContactSearchHelper's lookupCached.
        if (searchKey == null || searchKey.trim().equals("")) {
            return getAllContacts();
        }else{
            List<ContactBrief> contactLst;
            ContactSearchHelper contactSearch = new ContactSearchHelper(context);
            contactLst = contactSearch.lookupCached(searchKey);
            return contactLst;
        }
    }

    private static int isStarred(long contactId) {
        // Scans every row of the favorites table instead of filtering by id; returns 1 if any
        // ContactId equals the id, and 0 otherwise or on error.
        int starred = 0;
        Cursor cursor = null;
        try {
            cursor = FavoriteDbManager.query(FavoriteDbManager.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex("ContactId");
                    long id = cursor.getLong(columnIndex);
                    if (id == contactId) {
                        starred = 1;
                    }
                } while (cursor.moveToNext());
            }
        } catch(Exception e) { 
            LogApi.e("Contact_ContactsManager", "isStarred Exception " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return starred;
    }

    /**
     * @return the service number, or null if it cannot be read.
     */
    public static String getServicesNumber() {
        String[] serviceNumbers = new String[1];
        // SciCapq fills the one-element array as an out parameter, and a return code of 0 means
        // the value is valid.
        int ret = SciCapq.getServicesNumber(serviceNumbers);
        if (ret == 0) {
            return serviceNumbers[0];
        }
        return null;
    }

    /**
    * Removes the cached photo of a contact or stranger.
    */
    public final synchronized void removeCachedPhoto(long contactId) {
        // Ids above zero address contact photos and zero or below stranger photos, matching
        // getPhoto's split. bitmapCache is not touched, so a photo written by updateContactPhoto2
        // can still be returned until its batch is flushed.
        if (contactId > 0) {
            photoCache.remove(contactId);
        } else {
            tempPhotoCache.remove(contactId);
        }
    }
}
