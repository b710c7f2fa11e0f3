/*
 * Keeps the device address book and a native SciNab sync engine in step for two services: 0 (NAB),
 * keyed by contact id, which writes server changes back to the address book, and 1 (CAB), which
 * mirrors raw contacts into a local provider table keyed by raw id followed by contact id. Each
 * sync loads contacts into an IdObjectMap cache and calls SciNab.syncStart. It then answers the
 * engine's callbacks until sciNabSyncOk or sciNabSyncFailed arrives, and on success applies the
 * queued changes in batches of 50. All state is static, guarded by a lock pair per service, and
 * each service has one single-thread executor. Address book edits and login status changes
 * schedule CAB checks through a Handler.
 */
package com.huawei.rcs.nab;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.huawei.rcs.contact.CABContactProvider;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciNab;
import com.huawei.sci.SciNabCb;
import com.huawei.sci.SciNabCb.CONTACT_DATA;
import com.huawei.sci.SciNabCb.Callback;
import com.huawei.sci.SciXBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NABApi {
    /**
     * True from the start of a CAB sync until its success, failure or termination path clears it.
     * Many readers test it without a lock. Every cache or queue write also checks
     * cabSyncIsTerminating, so a stop request takes effect at the next such check.
     */
    private static boolean cabSyncIsRunning = false;
    /**
     * Set first thing by terminateSync or terminateSyncInThread, and cleared at the end of
     * terminateSync while both CAB locks are held. While it is true, loaders and callbacks give
     * up, and UI requests return 6.
     */
    private static boolean cabSyncIsTerminating = false;
    /**
     * Read by sciNabSyncServiceChange: 1 makes the engine continue, -1 calls
     * terminateSyncWhenDeviceChange, and any other value stops the CAB sync and broadcasts a
     * device change. It starts at 0; invokeSyncByUI and continueSyncWhenDeviceChange set it to 1.
     */
    private static int deviceChangeState = 0;
    private static Object cabStateLock;
    /**
     * Snapshot of cabNotifyUi, taken when a service change stops the CAB sync.
     * continueSyncWhenDeviceChange uses it to restore whether the resumed sync reports to the UI.
     */
    private static boolean cabRestartSaved = false;
    /**
     * Gates every CAB broadcast of success, failure and progress. A UI request sets it, and
     * CabCheckTask clears it before a background check, so automatic checks stay silent unless the
     * UI joins a running sync.
     */
    private static boolean cabNotifyUi = false;
    /**
     * Set when a CAB check is requested while one is running. When a CAB sync later succeeds,
     * saveCabContacts or cabSyncOKInThread posts cabSyncRunnable 10 seconds later to run the
     * skipped check. Starting a sync clears it.
     */
    private static boolean cabSyncQueued = false;
    /**
     * Package-private, unlike the other flags. runNabSync sets it, and the success, failure and
     * terminate paths clear it.
     */
    static boolean nabSyncIsRunning = false;
    private static boolean nabSyncIsTerminating = false;
    /**
     * Type passed to the latest NAB sync. sciNabSyncProgress passes the engine's progress through
     * unchanged only for 203 and compresses it for other types.
     */
    private static int nabSyncType = 203;
    /**
     * Guards nabContactsCache and the NAB queues during loading and callbacks. Paths that need
     * both NAB locks take nabSyncLock first and nabLock second, so the lock order is the same
     * everywhere.
     */
    private static Object nabLock;
    /**
     * Held for the whole of the load in runNabSync and by the finish, failure and terminate paths,
     * so those steps never overlap one another.
     */
    private static Object nabSyncLock;
    /**
     * Contacts read for the current NAB sync, keyed by contact id; each value is a CONTACT_DATA
     * merged from several queries. The map is released after the sync and replaced by a new one at
     * the next load, because a released map cannot be refilled.
     */
    private static NABApi.IdObjectMap nabContactsCache;
    /**
     * Server-side changes received through sciNabUpdateContactData. Each is a map with "iOperType"
     * and "data", and nabSyncOKInThread applies them to the address book.
     */
    private static ArrayList<HashMap<String, Object>> nabSaveContactDatas;
    /**
     * Scratch list that applyNabOperations fills for one batch, then copies and empties before
     * committing.
     */
    private static ArrayList<ContentProviderOperation> nabBatchOps;
    /**
     * Guards cabContactsCache, cabContactIdList and cabSaveContactDatas. Where both CAB locks are
     * needed, it is taken after cabSyncLock.
     */
    private static Object cabDataLock;
    /**
     * Serialises starting, finishing, failing and terminating a CAB sync. Java monitors are
     * reentrant, so a path already holding it may call terminateSync or runCabSyncBySdk again on
     * the same thread.
     */
    private static Object cabSyncLock;
    /**
     * CAB contacts for the current sync, keyed by the number formed from the raw contact id digits
     * followed by the contact id digits. saGetContactsData hands these CONTACT_DATA values to the
     * engine.
     */
    private static NABApi.IdObjectMap cabContactsCache;
    /**
     * Ids the engine is told to handle, through saGetContactsIDList. A full sync fills it with
     * every cache key. An incremental check adds only inserted, updated and deleted ids, and the
     * list stays empty when nothing needs the engine.
     */
    private static List<Long> cabContactIdList;
    /**
     * Changes to write into the CAB table when the sync ends, as maps with "iOperType" 2, 3 or 4
     * and "data".
     */
    private static ArrayList<HashMap<String, Object>> cabSaveContactDatas;
    private static ArrayList<ContentProviderOperation> cabBatchOps;
    /**
     * Each wraps one worker thread, so tasks for a service run one at a time in submission order.
     * invokeSyncByUI replaces the NAB executor for every new sync.
     */
    private static NABApi.ContactSyncExecutorService nabExecutor;
    private static NABApi.ContactSyncExecutorService cabExecutor;
    /**
     * Singleton built by getInstance. sciNabSyncFailed checks it before restarting a CAB sync.
     */
    private static NABApi instance;
    public static final String TAG = "NABApi";
    private static Context appContext;
    private static LocalBroadcastManager localBroadcastManager;
    /**
     * Counters for the local upload mode set by ContactUpload. localContactId numbers the contacts
     * handed out, localBufferIndex is the next SciXBuffer entry to read, and localContactCount is
     * how many ids are reported to the engine.
     */
    private static int localContactId;
    private static int localBufferIndex;
    private static int localContactCount;
    public static final String EVENT_NAB_DOWNLOAD_RSP = "com.huawei.rcs.meeting.DOWNLOAD_RSP";
    public static final String PARAM_NAB_INFO = "PARAM_NAB_INFO";
    /**
     * Becomes 1 in ContactUpload. In that mode the NAB id list and contact data come from the
     * upload buffer, and contacts the engine sends back go into syncContactList instead of the
     * address book.
     */
    private static int localDatabaseMode;
    /**
     * When 1, queryNames2 attaches each contact's photo as Base64 text; photoUpload sets it.
     */
    private static int photoUploadMode;
    /**
     * Created by the no-argument Handler constructor in the static initialiser, so it posts to the
     * looper of the thread that first loads this class. It is used to delay CAB checks and to
     * collapse repeated requests into one.
     */
    private static Handler handler;
    /**
     * Last photo read by queryNames2, as JPEG bytes and as Base64 text; only the latest photo is
     * kept.
     */
    private static byte[] lastPhotoBytes;
    private static String lastPhotoBase64;
    private static Callback nabCallback;
    /**
     * Handle of the SciXBuffer that ContactUpload creates. It holds each contact's name under
     * field 102 and mobile under field 103, for saGetContactsData to read back.
     */
    private static long cabBufferHandle;
    /**
     * Contacts the engine sent back while in local upload mode. ContactUpload creates the list
     * fresh, and getSyncContactData returns it.
     */
    private static List<Nabinfo> syncContactList;
    private static BroadcastReceiver connectStatusReceiver;
    private static ContentObserver addressBookObserver;
    /**
     * Posted on handler by every automatic trigger. When it runs, it starts CabCheckTask, or marks
     * the check as queued if a CAB sync is running.
     */
    static Runnable cabSyncRunnable;

    /**
     * Schedules an incremental CAB check after delaySeconds, but only when the current user has
     * allowed CAB upload. Removing any pending cabSyncRunnable first collapses repeated calls into
     * one run: calls with 5 and then 30 seconds leave a single check 30 seconds after the second
     * call. While a sync runs and is not terminating, the request is logged and dropped without
     * setting cabSyncQueued.
     */
    public static void invokeCabSyncbySDKDelayed(int delaySeconds) {
        LogApi.d("NABApi", " Auto upload called by invokeCabSyncbySDKDelayed. ");
        if(getIsUserAllowCAB()) {
            if(!cabSyncIsRunning || cabSyncIsTerminating) {
                handler.removeCallbacks(cabSyncRunnable);
                handler.postDelayed(cabSyncRunnable, 1000L * delaySeconds);
                return;
            }

            LogApi.d("NABApi", " invokeCabSyncbySDKDelayed: cab Sync is running, cancel this call.");
        }

    }

    /**
     * Runs once, from getInstance. The engine callback is registered before SciNab.nabInital, so
     * engine events reach this class from the start. The observer watches Contacts.CONTENT_URI
     * including descendants, so any contact change triggers it, and the receiver listens for login
     * status changes. A non-zero nabInital result is only logged, and the instance is still
     * created.
     */
    private NABApi(Context context) {
        LogApi.d("NABApi", " initialApi() entry ");
        appContext = context;
        nabExecutor = new NABApi.ContactSyncExecutorService();
        cabExecutor = new NABApi.ContactSyncExecutorService();
        SciNabCb.setCallback(nabCallback);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        context.getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, addressBookObserver);
        LocalBroadcastManager.getInstance(context).registerReceiver(connectStatusReceiver, new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));
        int result = SciNab.nabInital();
        if(result != 0) {
            LogApi.e("NABApi", " NABApi SciNab init failed.");
        }

    }

    /**
     * Destroys only the native engine; the singleton, executors, observer and receiver stay as
     * they are.
     */
    public static void releaseInstance() {
        SciNab.nabDestroy();
    }

    /**
     * Synchronized lazy singleton. The context passed on the first call is kept for the life of
     * the class, and later contexts are ignored.
     */
    public static synchronized NABApi getInstance(Context context) {
        if(instance == null) {
            instance = new NABApi(context);
        }

        return instance;
    }

    /**
     * Starts a sync requested by the UI. It returns 6 while that service terminates, 2 when a NAB
     * sync already runs, 4 for an unknown service, and 0 otherwise. A CAB request never returns 2.
     * Under cabStateLock it either joins the running sync by setting cabNotifyUi, so that sync's
     * outcome is broadcast, or sets deviceChangeState to 1 and queues a full sync. invokeCabSync
     * only logs the CAB iSyncType.
     */
    public static int invokeSyncByUI(int serviceType, int iSyncType) {
        if(serviceType == 0) {
            if(nabSyncIsTerminating) {
                LogApi.d("NABApi", " invokeSyncByUI() nabSyncIsTerminating.");
                return 6;
            } else if(nabSyncIsRunning) {
                LogApi.d("NABApi", " invokeNabSync() nabSyncIsRunning:true.");
                return 2;
            } else {
                final int finalSyncType = iSyncType;
                Runnable task = new Runnable() {
                    public void run() {
                        NABApi.runNabSync(finalSyncType);
                    }
                };
                // The old executor is shut down, not stopped: tasks already on it still finish on
                // its thread, while the new sync runs on a fresh worker.
                nabExecutor.shutdown();
                nabExecutor = null;
                nabExecutor = new NABApi.ContactSyncExecutorService();
                nabExecutor.submitTask(task);
                return 0;
            }
        } else if(serviceType == 1) {
            if(cabSyncIsTerminating) {
                LogApi.d("NABApi", " invokeSyncByUI() cabSyncIsTerminating.");
                return 6;
            } else {
                synchronized(cabStateLock) {
                    if(cabSyncIsRunning) {
                        LogApi.d("NABApi", " invokeCabSyncBySDK: cab Sync is running, use the running sync.");
                        cabNotifyUi = true;
                        return 0;
                    } else {
                        cabNotifyUi = true;
                        deviceChangeState = 1;
                        return scheduleCabSync(iSyncType);
                    }
                }
            }
        } else {
            return 4;
        }
    }

    /**
     * Runs on nabExecutor and holds nabSyncLock while loading, so terminateSync and the finish
     * paths wait for it. The running flag is set before loading because addToNabContactsMap
     * rejects entries while it is false. If loading fails, failure code 61 is broadcast unless a
     * stop request caused the failure. On success, engine callbacks drive the rest of the sync.
     * Returns 1 on failure and 0 once the engine starts.
     */
    static int runNabSync(int iSyncType) {
        LogApi.d("NABApi", "invokeSync invokeNabSync() enter  iSyncType:%d ", new Object[]{Integer.valueOf(iSyncType)});
        synchronized(nabSyncLock) {
            nabSyncIsRunning = true;
            LogApi.d("NABApi", " invokeNabSync() set nabSyncIsRunning:true.");
            if(!loadAllContactsForNab()) {
                if(nabSyncIsRunning && !nabSyncIsTerminating) {
                    broadcastSyncFailed(0, 0, 61);
                    nabSyncIsRunning = false;
                } else {
                    LogApi.d("NABApi", " Sync is stop by user.");
                }

                return 1;
            } else {
                // Recorded before the engine starts, so sciNabSyncProgress scales this sync's
                // progress.
                nabSyncType = iSyncType;
                SciNab.syncStart(0, iSyncType);
                return 0;
            }
        }
    }

    /**
     * Full CAB rebuild, run on cabExecutor. Every raw contact is loaded into the cache,
     * initCabTable queues each one as an insert and hands all keys to the engine, then every CAB
     * row is deleted before the engine starts with type 203. The queued inserts refill the table
     * when sciNabSyncOk arrives. A load cancelled on entry still returns true, and initCabTable
     * then catches the cancellation by checking the flags.
     */
    public static void invokeCabSync(int iSyncType) {
        LogApi.d("NABApi", "invokeSync invokeCabSyncByUI() enter  iSyncType:%d ", new Object[]{Integer.valueOf(iSyncType)});
        synchronized(cabSyncLock) {
            cabSyncIsRunning = true;
            LogApi.d("NABApi", " invokeCabSync: @cabSyncIsRunning = true.");
            cabSyncQueued = false;
            if(!loadAllContactsForCab()) {
                if(cabSyncIsRunning && !cabSyncIsTerminating) {
                    broadcastSyncFailed(1, 0, 61);
                    cabSyncIsRunning = false;
                    LogApi.d("NABApi", " invokeCabSync: @cabSyncIsRunning = false.");
                } else {
                    LogApi.d("NABApi", "invokeCabSyncBySDK: Sync is stop by user.");
                }

            } else if(!initCabTable()) {
                if(cabSyncIsRunning && !cabSyncIsTerminating) {
                    broadcastSyncFailed(1, 0, 61);
                    cabSyncIsRunning = false;
                    LogApi.d("NABApi", " invokeCabSync: @cabSyncIsRunning = false.");
                } else {
                    LogApi.d("NABApi", "invokeCabSyncBySDK: Sync is stop by user.");
                }

            } else {
                // The table is emptied only after the inserts are queued, so a failed load or
                // table setup leaves the old rows in place.
                appContext.getContentResolver().delete(CABContactProvider.getContentUri(), (String)null, (String[])null);
                SciNab.syncStart(1, 203);
            }
        }
    }

    /**
     * Queues a full CAB sync on cabExecutor. It always returns 0, because a refused submission is
     * only logged by submitTask.
     */
    private static int scheduleCabSync(int iSyncType) {
        final int finalSyncType = iSyncType;
        Runnable task = new Runnable() {
            public void run() {
                NABApi.invokeCabSync(finalSyncType);
            }
        };
        cabExecutor.submitTask(task);
        return 0;
    }

    /**
     * Background CAB entry used by CabCheckTask and by observeContactsChange. It returns 1 when
     * the user has not allowed CAB or loading fails, 2 when a sync is running (the request is then
     * marked queued), 4 for an unknown type, and 0 otherwise. The flags are read once without a
     * lock for a quick exit, then again under cabSyncLock before the sync is claimed. Type 203 is
     * the same full rebuild as invokeCabSync.
     */
    private static int runCabSyncBySdk(int iSyncType) {
        LogApi.d("NABApi", "invokeSync invokeCabSyncBySDK() enter  iSyncType:%d ", new Object[]{Integer.valueOf(iSyncType)});
        if(!getIsUserAllowCAB()) {
            LogApi.d("NABApi", "invokeSync invokeCabSyncBySDK() user don't allow auto upload.");
            return 1;
        } else if(!cabSyncIsRunning && !cabSyncIsTerminating) {
            synchronized(cabSyncLock) {
                if(!cabSyncIsRunning && !cabSyncIsTerminating) {
                    cabSyncIsRunning = true;
                    LogApi.d("NABApi", " invokeCabSyncBySDK: @cabSyncIsRunning = true.");
                    cabSyncQueued = false;
                    if(iSyncType == 203) {
                        if(!loadAllContactsForCab()) {
                            if(cabSyncIsRunning && !cabSyncIsTerminating) {
                                broadcastSyncFailed(1, 0, 61);
                                cabSyncIsRunning = false;
                                LogApi.d("NABApi", " invokeCabSyncBySDK: @cabSyncIsRunning = false.");
                                return 1;
                            } else {
                                LogApi.d("NABApi", "invokeCabSyncBySDK: Sync is stop by user.");
                                return 0;
                            }
                        } else if(!initCabTable()) {
                            if(cabSyncIsRunning && !cabSyncIsTerminating) {
                                broadcastSyncFailed(1, 0, 61);
                                cabSyncIsRunning = false;
                                LogApi.d("NABApi", " invokeCabSyncBySDK: @cabSyncIsRunning = false.");
                                return 1;
                            } else {
                                LogApi.d("NABApi", "invokeCabSyncBySDK: Sync is stop by user.");
                                return 0;
                            }
                        } else {
                            appContext.getContentResolver().delete(CABContactProvider.getContentUri(), (String)null, (String[])null);
                            SciNab.syncStart(1, iSyncType);
                            return 0;
                        }
                    } else if(iSyncType == 220) {
                        // Type 220 runs observeContactsChange while cabSyncLock is still held, so
                        // that method's nested terminateSync and runCabSyncBySdk calls re-enter
                        // the lock on this thread.
                        return observeContactsChange();
                    } else {
                        LogApi.d("NABApi", " invokeCabSyncBySDK, invalid iSyncType %d.", new Object[]{Integer.valueOf(iSyncType)});
                        return 4;
                    }
                } else {
                    LogApi.d("NABApi", " invokeCabSyncBySDK: cab Sync is running, cancel this call.");
                    cabSyncQueued = true;
                    return 2;
                }
            }
        } else {
            LogApi.d("NABApi", " invokeCabSyncBySDK: cab Sync is running, cancel this call.");
            cabSyncQueued = true;
            return 2;
        }
    }

    // Compares the system raw contacts with the CAB table (both ordered by raw contact id) and queues the differences.
    private static int observeContactsChange() {
        // Returns 61 when a cursor cannot be opened or a changed contact cannot be read, 1 on an
        // exception, and 0 otherwise, including when a step stops because the sync was cancelled.
        // Failure paths clear cabSyncIsRunning themselves; cancelled paths leave that to
        // terminateSync.
        LogApi.d("NABApi", " ObserveContactsChange() enter ");
        Cursor cursor = null;
        Cursor curCAB = null;
        ContentResolver resolver = null;
        int deletedCounter = 0;
        int addedCounter = 0;
        int cabModifiedCounter = 0;
        int phoneModifiedCounter = 0;
        // A new cache holds the changes found by this check, and saGetContactsData serves the
        // engine from it.
        synchronized(cabDataLock) {
            if(!cabSyncIsRunning || cabSyncIsTerminating) {
                LogApi.d("NABApi", "loadAllContactsForCAB() Sync operation is canceled.");
                return 0;
            }

            cabContactsCache.release();
            cabContactsCache = new NABApi.IdObjectMap();
        }

        resolver = appContext.getContentResolver();
        try {
            // Only raw contacts with a positive contact id are read, the same filter
            // queryRawContacts2 uses for the full rebuild. Both cursors must be sorted ascending
            // by raw contact id, or the merge walk below cannot pair rows.
            String selection = "contact_id >  " + 0 + " ";
            cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{"_id", "version", "contact_id", "display_name"}, selection, (String[])null, "_ID" + " " + "asc");
            curCAB = resolver.query(CABContactProvider.getContentUri(), (String[])null, (String)null, (String[])null, "raw_contact_id asc");
            // Either query may return null, which ends the check with failure code 61.
            if(curCAB == null || cursor == null) {
                LogApi.d("NABApi", " ObserveContactsChange() curCAB or cursor is null ");
                broadcastSyncFailed(1, 0, 61);
                cabSyncIsRunning = false;
                LogApi.d("NABApi", " ObserveContactsChange: @cabSyncIsRunning = false.");
                return 61;
            }

            // With nothing on either side, success is reported without involving the engine.
            if(cursor.getCount() == 0 && curCAB.getCount() == 0) {
                LogApi.d("NABApi", "system db is null ,besides CAB table is null");
                synchronized(cabStateLock) {
                    broadcastSyncOk(1);
                    cabSyncIsRunning = false;
                    LogApi.d("NABApi", " ObserveContactsChange: @cabSyncIsRunning = false.");
                }

                return 0;
            }

            // An empty CAB table cannot be compared, so the check becomes a full rebuild.
            // terminateSync clears the running flag that runCabSyncBySdk(220) set, which lets the
            // nested runCabSyncBySdk(203) pass its checks. terminateSync also calls
            // SciNab.syncStop.
            if(curCAB.getCount() == 0 && cursor.getCount() > 0) {
                LogApi.d("NABApi", "insert all contacts of system DB , because CAB table is null");
                terminateSync(1);
                runCabSyncBySdk(203);
                return 0;
            }

            // With no system contacts, the full rebuild queues nothing, deletes every CAB row and
            // starts the engine with an empty id list.
            if(curCAB.getCount() > 0 && cursor.getCount() == 0) {
                LogApi.d("NABApi", "delete all contacts of CAB table , because system DB is null");
                terminateSync(1);
                runCabSyncBySdk(203);
                return 0;
            }

            if(curCAB.getCount() > 0 && cursor.getCount() > 0) {
                LogApi.d("NABApi", " ObserveContactsChange() --- System contacts number   =  " + cursor.getCount());
                LogApi.d("NABApi", " ObserveContactsChange() --- CAB table contacts number  =  " + curCAB.getCount());
                int versionIndex = cursor.getColumnIndex("version");
                int contactIdCol = cursor.getColumnIndex("contact_id");
                int rawContactIdCol = cursor.getColumnIndex("_id");
                int cabDataVersionCol = curCAB.getColumnIndex("version");
                int cabNameCol = curCAB.getColumnIndex("name");
                int cabPhonesCol = curCAB.getColumnIndex("phones");
                int cabContactIdCol = curCAB.getColumnIndex("contact_id");
                int cabRawContactIdCol = curCAB.getColumnIndex("raw_contact_id");
                LogApi.d("NABApi", " submitChange() begin compare cab table's contacts and system contacts");
                // Both cursors are walked together, in ascending raw contact id. A system id above
                // the CAB id means that raw contact no longer exists, so the CAB row is deleted
                // and only the CAB cursor moves. A system id below it is a new raw contact: it is
                // queued as an insert and only the system cursor moves. Equal ids compare
                // versions, and then both cursors move.
                if(curCAB.moveToFirst() && cursor.moveToFirst()) {
                    while(true) {
                        long contactIdValue = cursor.getLong(contactIdCol);
                        long rawContactIdValue = cursor.getLong(rawContactIdCol);
                        int dataVersionValue = cursor.getInt(versionIndex);
                        int cabDataVersionValue = curCAB.getInt(cabDataVersionCol);
                        long cabContactIdValue = curCAB.getLong(cabContactIdCol);
                        long cabRawContactIdValue = curCAB.getLong(cabRawContactIdCol);
                        String nameValue = curCAB.getString(cabNameCol);
                        String phonesValue = curCAB.getString(cabPhonesCol);
                        // Worked pass: system raw ids 1 and 3, CAB raw ids 1 and 2. The ids 1
                        // match, so versions are compared and both cursors move. Then 3 > 2, so
                        // CAB row 2 is deleted and only the CAB cursor moves, which reaches its
                        // end. The tail loop below then queues raw contact 3 as an insert.
                        if(rawContactIdValue > cabRawContactIdValue) {
                            LogApi.d("NABApi", "delete---cabRawContactIdValue == " + cabRawContactIdValue + "cabContactIdValue == " + cabContactIdValue + "cabDataVersionValue == " + cabDataVersionValue);
                            // The delete is recorded under the row's stored contact_id column,
                            // which holds the combined key, because applyCabOperations deletes by
                            // that column. A false result means the sync was cancelled, so the
                            // check stops.
                            if(!deleteCabContact(Long.valueOf(cabContactIdValue))) {
                                return 0;
                            }

                            ++deletedCounter;
                            curCAB.moveToNext();
                        } else if(rawContactIdValue == cabRawContactIdValue) {
                            // Equal versions mean no change; only a higher system version leads to
                            // reloading the contact.
                            if(dataVersionValue > cabDataVersionValue) {
                                LogApi.d("NABApi", "update---cabRawContactIdValue == " + cabRawContactIdValue + "cabContactIdValue == " + cabContactIdValue + "cabDataVersionValue == " + cabDataVersionValue);
                                LogApi.d("NABApi", "update---rawContactIdValue == " + rawContactIdValue + "contactIdValue == " + contactIdValue + "dataVersionValue == " + dataVersionValue);
                                // newData carries the stored CAB values (name, joined phones and
                                // key) for submitChange to compare against.
                                CONTACT_DATA newData = new CONTACT_DATA();
                                newData.pcLuId = Long.toString(cabContactIdValue);
                                newData.pcName = nameValue;
                                newData.pcMobile = phonesValue;
                                CONTACT_DATA newData1 = loadContactForCab(Long.toString(rawContactIdValue), Long.toString(contactIdValue));
                                if(newData1 == null) {
                                    LogApi.e("NABApi", "update newData is null");
                                    broadcastSyncFailed(1, 0, 61);
                                    cabSyncIsRunning = false;
                                    LogApi.d("NABApi", " ObserveContactsChange: @cabSyncIsRunning = false.");
                                    return 61;
                                }

                                // The key is the raw id digits followed by the contact id digits,
                                // as in queryRawContacts2: raw id 12 with contact id 7 gives 127.
                                newData1.pcLuId = Long.toString(rawContactIdValue) + Long.toString(contactIdValue);
                                newData1.iOperType = 4;
                                newData1.iVersion = dataVersionValue;
                                newData1.rawContactID = rawContactIdValue;
                                // A change of name or phones is queued as an update, and its id
                                // goes to cabContactIdList so the engine is run for it. A
                                // version-only change is queued straight into cabSaveContactDatas
                                // without an id, so the CAB row's version is refreshed locally and
                                // the engine never sees it.
                                boolean result = submitChange(newData1, newData);
                                if(result) {
                                    if(!queueCabUpdate(newData1)) {
                                        return 0;
                                    }

                                    ++cabModifiedCounter;
                                } else {
                                    synchronized(cabDataLock) {
                                        if(!cabSyncIsRunning || cabSyncIsTerminating) {
                                            LogApi.d("NABApi", "addToNabContactsDataMap() Sync operation is canceled.");
                                            return 0;
                                        }

                                        HashMap saveContactMap = new HashMap();
                                        saveContactMap.put("iOperType", Integer.valueOf(4));
                                        saveContactMap.put("data", newData1);
                                        cabSaveContactDatas.add(saveContactMap);
                                        ++phoneModifiedCounter;
                                    }
                                }
                            }

                            curCAB.moveToNext();
                            cursor.moveToNext();
                        } else {
                            // A system raw id below the current CAB id has no CAB row yet.
                            // loadContactForCab returns null only when there is no context, and
                            // such a contact is skipped.
                            CONTACT_DATA newData3 = loadContactForCab(Long.toString(rawContactIdValue), Long.toString(contactIdValue));
                            if(newData3 != null) {
                                newData3.pcLuId = Long.toString(rawContactIdValue) + Long.toString(contactIdValue);
                                newData3.iVersion = dataVersionValue;
                                newData3.rawContactID = rawContactIdValue;
                                queueCabInsert(newData3);
                                ++addedCounter;
                            }

                            cursor.moveToNext();
                        }

                        // Once either cursor is exhausted, the rest of the other side is handled
                        // in bulk and the loop ends.
                        if(curCAB.isAfterLast() || cursor.isAfterLast()) {
                            if(curCAB.isAfterLast()) {
                                LogApi.d("NABApi", " curCAB has moved to the last ");
                                while(!cursor.isAfterLast()) {
                                    contactIdValue = cursor.getLong(contactIdCol);
                                    rawContactIdValue = cursor.getLong(rawContactIdCol);
                                    dataVersionValue = cursor.getInt(versionIndex);
                                    LogApi.d("NABApi", "3 systemAdd---rawContactIdValue == " + rawContactIdValue + "contactIdValue == " + contactIdValue + "dataVersionValue == " + dataVersionValue);
                                    CONTACT_DATA newData2 = loadContactForCab(Long.toString(rawContactIdValue), Long.toString(contactIdValue));
                                    String objectID = Long.toString(rawContactIdValue) + Long.toString(contactIdValue);
                                    if(newData2 != null) {
                                        newData2.pcLuId = objectID;
                                        // queueCabInsert replaces this value with 2, so these
                                        // remaining system rows are all inserted.
                                        newData2.iOperType = 4;
                                        newData2.iVersion = dataVersionValue;
                                        newData2.rawContactID = rawContactIdValue;
                                        queueCabInsert(newData2);
                                        ++addedCounter;
                                    } else {
                                        LogApi.e("NABApi", "newData is null");
                                    }

                                    cursor.moveToNext();
                                }

                                break;
                            }

                            if(cursor.isAfterLast()) {
                                LogApi.d("NABApi", " cursor has moved to the last ");
                                // The remaining CAB rows have no system raw contact left, so each
                                // one is deleted.
                                while(!curCAB.isAfterLast()) {
                                    cabContactIdValue = curCAB.getLong(cabContactIdCol);
                                    if(!deleteCabContact(Long.valueOf(cabContactIdValue))) {
                                        return 0;
                                    }

                                    ++deletedCounter;
                                    curCAB.moveToNext();
                                }

                                break;
                            }
                        }
                    }
                }

                LogApi.d("NABApi", " ObserveContactsChange() added contacts number   =  " + addedCounter);
                LogApi.d("NABApi", " ObserveContactsChange() phone modified contacts number   =  " + phoneModifiedCounter);
                LogApi.d("NABApi", " ObserveContactsChange() cab modified contacts number   =  " + cabModifiedCounter);
                LogApi.d("NABApi", " ObserveContactsChange() deleted contacts number   =  " + deletedCounter);
                // Finishes under cabDataLock. If cabContactIdList holds ids, the engine starts
                // with type 200 and the table is written later in cabSyncOKInThread. If there are
                // no ids but version-only updates are queued, saveCabContacts writes them at once.
                // If nothing is queued, the cache is released and success is reported.
                synchronized(cabDataLock) {
                    if(cabSyncIsRunning && !cabSyncIsTerminating) {
                        if(cabContactIdList != null && cabContactIdList.size() > 0) {
                            SciNab.syncStart(1, 200);
                        } else if(cabContactIdList != null && cabContactIdList.size() == 0) {
                            if(cabSaveContactDatas.size() == 0) {
                                cabContactsCache.release();
                                synchronized(cabStateLock) {
                                    broadcastSyncOk(1);
                                    cabSyncIsRunning = false;
                                    LogApi.d("NABApi", " ObserveContactsChange: @cabSyncIsRunning = false.");
                                }
                            } else {
                                saveCabContacts();
                            }
                        }

                        return 0;
                    }

                    LogApi.d("NABApi", "loadAllContactsForCAB() Sync operation is canceled.");
                    return 0;
                }
            }

            return 0;
        } catch (Exception e) {
            LogApi.e("NABApi", "CAB query exception:" + e.getMessage());
            if(cabSyncIsRunning && !cabSyncIsTerminating) {
                broadcastSyncFailed(1, 0, 61);
                cabSyncIsRunning = false;
                LogApi.d("NABApi", " ObserveContactsChange: @cabSyncIsRunning = false.");
            }

            return 1;
        } finally {
            if(curCAB != null) {
                curCAB.close();
            }

            if(cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Replaces the NAB cache, then runs the four queries in order; && stops at the first failure,
     * and a query that finds the sync cancelled also fails. queryOtherInfoForNab runs first
     * because it creates an entry with iOperType 4 for every contact id that has data rows. The
     * later queries merge into those entries.
     */
    private static boolean loadAllContactsForNab() {
        LogApi.d("NABApi", "loadAllContactsForNAB() enter.");
        synchronized(nabLock) {
            if(!nabSyncIsRunning || nabSyncIsTerminating) {
                LogApi.d("NABApi", "loadAllContactsForNAB() NabSync operation is canceled.");
                return false;
            }

            nabContactsCache.release();
            nabContactsCache = new NABApi.IdObjectMap();
        }

        return queryOtherInfoForNab() && queryPhones2(false) && queryNicknames(false) && queryNames2(false);
    }

    /**
     * Same shape as the NAB load, but keyed by raw id and contact id, and seeded by
     * queryRawContacts2 with iOperType 2, version and raw id. Unlike the NAB load, a sync already
     * cancelled on entry returns true. The callers then stop at initCabTable, which returns false
     * for a cancelled sync.
     */
    private static boolean loadAllContactsForCab() {
        LogApi.d("NABApi", "storeContactsToCache() enter.");
        synchronized(cabDataLock) {
            if(!cabSyncIsRunning || cabSyncIsTerminating) {
                LogApi.d("NABApi", "loadAllContactsForCAB() Sync operation is canceled.");
                return true;
            }

            cabContactsCache.release();
            cabContactsCache = new NABApi.IdObjectMap();
        }

        return queryRawContacts2() && queryPhones2(true) && queryNicknames(true) && queryNames2(true);
    }

    /**
     * Stops one service's sync. The terminating flag is raised before the locks are taken, so
     * loops holding them notice it at their next check and let go. Then, holding the sync lock and
     * then the data lock, it stops the engine, releases the cache and empties the queues. Both
     * flags are cleared at the end, so a new sync may start right after. Called from a thread that
     * already holds the locks, it re-enters them.
     */
    public static void terminateSync(int serviceType) {
        if(serviceType == 0) {
            LogApi.d("NABApi", "terminateSync NAB.");
            nabSyncIsTerminating = true;
            synchronized(nabSyncLock) {
                synchronized(nabLock) {
                    SciNab.syncStop(serviceType);
                    nabContactsCache.release();
                    nabSaveContactDatas.clear();
                    nabBatchOps.clear();
                    nabSyncIsRunning = false;
                    LogApi.d("NABApi", " terminateSync() set nabSyncIsRunning:false.");
                    nabSyncIsTerminating = false;
                }
            }
        } else if(serviceType == 1) {
            LogApi.d("NABApi", "terminateSync CAB.");
            cabSyncIsTerminating = true;
            synchronized(cabSyncLock) {
                synchronized(cabDataLock) {
                    SciNab.syncStop(serviceType);
                    cabContactsCache.release();
                    cabSaveContactDatas.clear();
                    cabBatchOps.clear();
                    cabContactIdList.clear();
                    cabSyncIsRunning = false;
                    LogApi.d("NABApi", " terminateSync: @cabSyncIsRunning = false.");
                    cabSyncIsTerminating = false;
                }
            }
        }

    }

    /**
     * Terminates on the service's executor and broadcasts EVENT_CONTACTSYNC_TERMINATE_OK when
     * done. It returns 3 when no sync is running, 6 when one is already terminating, 4 for an
     * unknown service, and 0 otherwise. The flag is raised before submitting, so new UI requests
     * get 6 meanwhile and running loops stop early. The task itself runs after whatever was
     * already queued on that executor.
     */
    public static int terminateSyncInThread(final int serviceType) {
        Runnable task = new Runnable() {
            public void run() {
                NABApi.terminateSync(serviceType);
                NABApi.broadcastTerminateOk(serviceType);
            }
        };
        if(serviceType == 0) {
            LogApi.d("NABApi", " terminateSyncInThread() NAB enter ");
            if(!nabSyncIsRunning) {
                return 3;
            } else if(nabSyncIsTerminating) {
                return 6;
            } else {
                nabSyncIsTerminating = true;
                nabExecutor.submitTask(task);
                return 0;
            }
        } else if(serviceType == 1) {
            LogApi.d("NABApi", " terminateSyncInThread() CAB enter ");
            if(!cabSyncIsRunning) {
                return 3;
            } else if(cabSyncIsTerminating) {
                return 6;
            } else {
                cabSyncIsTerminating = true;
                cabExecutor.submitTask(task);
                return 0;
            }
        } else {
            return 4;
        }
    }

    /**
     * Resumes CAB after a device change; deviceChangeState 1 makes later service-change callbacks
     * continue the engine. If a sync already runs, only the saved notify flag is restored.
     * Otherwise the running flag is claimed under cabStateLock before a full sync is queued, so a
     * UI request meanwhile joins this sync instead of starting another.
     */
    public static void continueSyncWhenDeviceChange() {
        LogApi.d("NABApi", " continueSyncWhenDeviceChange enter");
        deviceChangeState = 1;
        synchronized(cabStateLock) {
            if(cabSyncIsRunning) {
                LogApi.d("NABApi", " continueSyncWhenDeviceChange: cab Sync is running, use the running sync.");
                cabNotifyUi = cabRestartSaved;
                return;
            }

            cabSyncIsRunning = true;
            LogApi.d("NABApi", " continueSyncWhenDeviceChange: @cabSyncIsRunning = true.");
            cabNotifyUi = cabRestartSaved;
            scheduleCabSync(205);
        }
    }

    /**
     * Only logs; sciNabSyncServiceChange takes this branch when deviceChangeState is -1.
     */
    public static void terminateSyncWhenDeviceChange() {
        LogApi.d("NABApi", " terminateSyncWhenDeviceChange enter do nothings");
    }

    /**
     * Stores the choice per user. The key is the current user name followed by a fixed suffix, in
     * the private "setting_config" preferences, written with a blocking commit. It needs
     * appContext, so getInstance must have run first.
     */
    public static void setIsUserAllowCAB(boolean isAllow) {
        SharedPreferences setting;
        if(isAllow) {
            LogApi.d("NABApi", " setIsUserAllowCAB enter [Allow]");
        } else {
            LogApi.d("NABApi", " setIsUserAllowCAB enter [Don\'t allow]");
        }

        String userName = LoginApi.getCurUserName();
        userName = userName + "agree upload cab in SDK";
        setting = appContext.getSharedPreferences("setting_config", 0);
        SharedPreferences.Editor edit = setting.edit();
        edit.putBoolean(userName, isAllow).commit();
    }

    /**
     * Reads the same per-user key, and returns false when nothing has been stored for the current
     * user.
     */
    public static boolean getIsUserAllowCAB() {
        String userName = LoginApi.getCurUserName();
        userName = userName + "agree upload cab in SDK";
        SharedPreferences setting = appContext.getSharedPreferences("setting_config", 0);
        boolean isAllow = setting.getBoolean(userName, false);
        if(isAllow) {
            LogApi.d("NABApi", " getIsUserAllowCAB enter [Allow]");
        } else {
            LogApi.d("NABApi", " getIsUserAllowCAB enter [Don\'t allow]");
        }

        return isAllow;
    }

    /**
     * Passes the nickname to the engine and returns its result code unchanged.
     */
    public int nabSetMyNickName(String iNickName) {
        LogApi.i("NABApi", "setMyNickNameForCAB() start");
        return SciNab.setMyNickName(iNickName);
    }

    /**
     * Writes every queued CAB change in batches of 50, in queue order: 120 changes give batches of
     * 50, 50 and 20, and commitOperations only logs each batch's result. Success is broadcast and
     * the running flag cleared under cabStateLock, the lock invokeSyncByUI uses, so a UI request
     * either joins before the broadcast or starts a new sync after it. cabDataLock is re-entered
     * when the caller already holds it.
     */
    private static void saveCabContacts() {
        synchronized(cabDataLock) {
            ArrayList entityList = new ArrayList();
            Iterator iterator = cabSaveContactDatas.iterator();

            // Apply the queued changes in batches of 50.
            while(iterator.hasNext()) {
                HashMap contactData = (HashMap)iterator.next();
                entityList.add(contactData);
                if(entityList.size() >= 50) {
                    applyCabOperations(entityList, true);
                    entityList.clear();
                }
            }

            if(entityList.size() > 0) {
                applyCabOperations(entityList, true);
                entityList.clear();
            }

            cabSaveContactDatas.clear();
            synchronized(cabStateLock) {
                broadcastSyncOk(1);
                cabSyncIsRunning = false;
                LogApi.d("NABApi", " saveCABContacts: @cabSyncIsRunning = false.");
            }

            LogApi.d("NABApi", " saveCABContactsInThread enter, iServiceType: CAB SA_SYNC_OK");
            if(cabSyncQueued) {
                LogApi.d("NABApi", "saveCABContactsInThread() invoke queued cab sync.");
                handler.removeCallbacks(cabSyncRunnable);
                handler.postDelayed(cabSyncRunnable, 10000L);
            }

        }
    }

    /**
     * Turns one batch of NAB changes into provider operations. iOperType 2 inserts a new raw
     * contact, and 4 deletes the aggregate contact whose id is pcLuId and then inserts the data
     * again. Other values add nothing. The shared list is copied and emptied before the commit
     * runs, so it is empty for the next batch.
     */
    private static void applyNabOperations(ArrayList<HashMap<String, Object>> contactList, boolean end) {
        ArrayList tempList = new ArrayList();
        CONTACT_DATA entity = null;
        Iterator iterator = contactList.iterator();

        while(iterator.hasNext()) {
            HashMap returnValue = (HashMap)iterator.next();
            int iOperType = ((Integer)returnValue.get("iOperType")).intValue();
            entity = (CONTACT_DATA)returnValue.get("data");
            if(iOperType == 2) {
                buildInsertOperations(nabBatchOps, entity);
            } else if(iOperType != 3 && iOperType == 4) {
                // An update replaces the contact: delete it, then insert it again.
                String pcLuId = entity.pcLuId;
                Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, new StringBuilder().append(pcLuId).toString());
                nabBatchOps.add(ContentProviderOperation.newDelete(uri).build());
                buildInsertOperations(nabBatchOps, entity);
            }
        }

        tempList = new ArrayList(nabBatchOps);
        nabBatchOps.clear();
        commitOperations(tempList, false);
    }

    /**
     * CAB counterpart of applyNabOperations. 2 inserts a table row, 3 deletes the rows whose
     * contact_id equals pcLuId, and 4 updates the rows matched the same way.
     */
    private static void applyCabOperations(ArrayList<HashMap<String, Object>> contactList, boolean end) {
        LogApi.d("NABApi", "===runInBackForCAB====");
        ArrayList tempList = new ArrayList();
        CONTACT_DATA entity = null;
        Iterator Builder = contactList.iterator();

        while(Builder.hasNext()) {
            HashMap newCP = (HashMap)Builder.next();
            int contactId = ((Integer)newCP.get("iOperType")).intValue();
            entity = (CONTACT_DATA)newCP.get("data");
            if(contactId == 2) {
                contactBuildCabInsert(cabBatchOps, entity);
            } else if(contactId == 3) {
                String pcLuId = entity.pcLuId;
                ContentProviderOperation.Builder oper = ContentProviderOperation.newDelete(CABContactProvider.getContentUri());
                oper.withSelection("contact_id  =? " + "", new String[]{pcLuId});
                cabBatchOps.add(oper.build());
            } else if(contactId == 4) {
                contactBuildCabUpdate(cabBatchOps, entity);
            }
        }

        tempList = new ArrayList(cabBatchOps);
        cabBatchOps.clear();
        commitOperations(tempList, true);
    }

    /**
     * Applies a batch either to the CAB provider authority or to the system contacts provider,
     * chosen by operCAB. It returns true only when applyBatch returned. On RemoteException or
     * OperationApplicationException it logs the error, leaves the list as it was and returns
     * false.
     */
    private static boolean commitOperations(ArrayList<ContentProviderOperation> operList, boolean operCAB) {
        ContentProviderResult[] result = null;

        try {
            LogApi.d("NABApi", new StringBuilder().append("  apply insert start....").append(operList.size()).toString());
            ContentResolver resolver = appContext.getContentResolver();
            if(operCAB) {
                result = resolver.applyBatch(CABContactProvider.AUTHORITY, operList);
                LogApi.d("NABApi", new StringBuilder().append(" end applyBatch...there are ops insert success!---CAB ").append(result.length).append("/").append(operList.size()).toString());
            } else {
                result = resolver.applyBatch("com.android.contacts", operList);
                LogApi.d("NABApi", new StringBuilder().append(" end applyBatch...there are ops insert success!---mSaveContactDatas.SIZE() NAB ").append(result.length).append("/").append(operList.size()).toString());
            }

            operList.clear();
        } catch (RemoteException e) {
            LogApi.e("NABApi", new StringBuilder().append(" end apply RemoteException  ....").append(e.getMessage()).toString());
        } catch (OperationApplicationException e) {
            LogApi.e("NABApi", new StringBuilder().append(" end apply OperationApplicationException  ....").append(e.getMessage()).toString());
        }

        return result != null;
    }

    /**
     * Appends one new raw contact with its data rows. rawContactInsertIndex is the list size
     * before the raw contact insert, so each data row back-references the raw contact created in
     * this batch, even when earlier contacts' operations are already in the list. With 7
     * operations present, the raw contact is operation 7 and every data row points at 7. A null
     * entity adds nothing.
     */
    private static ArrayList<ContentProviderOperation> buildInsertOperations(ArrayList<ContentProviderOperation> operList, CONTACT_DATA entity) {
        LogApi.d("NABApi", " start buildCPOInsert()");
        int rawContactInsertIndex = operList.size();
        if(entity == null) {
            LogApi.e("NABApi", " start buildCPOInsert().............., null == entity");
            return operList;
        } else {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
            builder.withValue("account_type", (Object)null);
            builder.withValue("account_name", (Object)null);
            builder.withValue("aggregation_mode", Integer.valueOf(3));
            operList.add(builder.build());
            // A postal row is written only when the full address text is present; its structured
            // parts are copied even when they are null.
            if(entity.pcAddr != null && entity.pcAddr.length() > 0) {
                builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
                builder.withValue("mimetype", "vnd.android.cursor.item/postal-address_v2");
                builder.withValue("data4", entity.pcStreet);
                builder.withValue("data9", entity.pcPostcode);
                builder.withValue("data8", entity.pcState);
                builder.withValue("data10", entity.pcCountry);
                builder.withValue("data7", entity.pcCity);

                // Without any structured part, the whole address goes into the street field.
                if((entity.pcStreet == null || entity.pcStreet.equals("")) && (entity.pcPostcode == null || entity.pcPostcode.equals("")) && (entity.pcState == null || entity.pcState.equals("")) && (entity.pcCountry == null || entity.pcCountry.equals("")) && (entity.pcCity == null || entity.pcCity.equals(""))) {
                    builder.withValue("data4", entity.pcAddr);
                }

                builder.withValue("data2", Integer.valueOf(1));
                operList.add(builder.build());
            }

            // The organization row and the structured name row are always added, even when all
            // their fields are null.
            builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
            builder.withValue("mimetype", "vnd.android.cursor.item/organization");
            builder.withValue("data1", entity.pcCompany);
            builder.withValue("data5", entity.pcDepartment);
            builder.withValue("data4", entity.pcTitle);
            builder.withValue("data2", Integer.valueOf(1));
            operList.add(builder.build());
            builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
            builder.withValue("mimetype", "vnd.android.cursor.item/name");
            builder.withValue("data3", entity.pcLastName);
            builder.withValue("data2", entity.pcFirstName);
            builder.withValue("data5", entity.pcMiddleName);
            operList.add(builder.build());
            if(entity.pcNickName != null && entity.pcNickName.length() > 0) {
                builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
                builder.withValue("mimetype", "vnd.android.cursor.item/nickname");
                builder.withValue("data1", entity.pcNickName);
                builder.withValue("data2", Integer.valueOf(0));
                operList.add(builder.build());
            }

            int index;
            String[] parts;
            int partCount;
            int partIndex;
            String value;
            // Multi-valued fields hold numbers joined with "&&", and each number becomes its own
            // row: "111&&222" gives two phone rows with data3 set to 0 and 1. The type written in
            // data2 depends on which field the numbers came from.
            if(entity.pcMobile != null && entity.pcMobile.length() > 0) {
                parts = splitPhones(entity.pcMobile);
                index = 0;
                partCount = parts.length;

                for(partIndex = 0; partIndex < partCount; ++partIndex) {
                    value = parts[partIndex];
                    builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
                    builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
                    builder.withValue("mimetype", "vnd.android.cursor.item/phone_v2");
                    builder.withValue("data1", value);
                    builder.withValue("data2", Integer.valueOf(2));
                    builder.withValue("data3", Integer.valueOf(index++));
                    operList.add(builder.build());
                }
            }

            if(entity.pcHomeTel != null && entity.pcHomeTel.length() > 0) {
                parts = splitPhones(entity.pcHomeTel);
                index = 0;
                partCount = parts.length;

                for(partIndex = 0; partIndex < partCount; ++partIndex) {
                    value = parts[partIndex];
                    builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
                    builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
                    builder.withValue("mimetype", "vnd.android.cursor.item/phone_v2");
                    builder.withValue("data1", value);
                    builder.withValue("data2", Integer.valueOf(1));
                    builder.withValue("data3", Integer.valueOf(index++));
                    operList.add(builder.build());
                }
            }

            if(entity.pcCompanyTel != null && entity.pcCompanyTel.length() > 0) {
                parts = splitPhones(entity.pcCompanyTel);
                index = 0;
                partCount = parts.length;

                for(partIndex = 0; partIndex < partCount; ++partIndex) {
                    value = parts[partIndex];
                    builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
                    builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
                    builder.withValue("mimetype", "vnd.android.cursor.item/phone_v2");
                    builder.withValue("data1", value);
                    builder.withValue("data2", Integer.valueOf(3));
                    builder.withValue("data3", Integer.valueOf(index++));
                    operList.add(builder.build());
                }
            }

            if(entity.pcOtherPhone != null && entity.pcOtherPhone.length() > 0) {
                parts = splitPhones(entity.pcOtherPhone);
                index = 0;
                partCount = parts.length;

                for(partIndex = 0; partIndex < partCount; ++partIndex) {
                    value = parts[partIndex];
                    builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
                    builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
                    builder.withValue("mimetype", "vnd.android.cursor.item/phone_v2");
                    builder.withValue("data1", value);
                    builder.withValue("data2", Integer.valueOf(7));
                    builder.withValue("data3", Integer.valueOf(index++));
                    operList.add(builder.build());
                }
            }

            // Mail addresses use the same "&&" splitting as phones, one email row each.
            if(entity.pcMail != null && entity.pcMail.length() > 0) {
                parts = splitPhones(entity.pcMail);
                index = 0;
                partCount = parts.length;

                for(partIndex = 0; partIndex < partCount; ++partIndex) {
                    value = parts[partIndex];
                    builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
                    builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
                    builder.withValue("mimetype", "vnd.android.cursor.item/email_v2");
                    builder.withValue("data1", value);
                    builder.withValue("data2", Integer.valueOf(0));
                    builder.withValue("data3", Integer.valueOf(index++));
                    operList.add(builder.build());
                }
            }

            if(entity.pcMemo != null && entity.pcMemo.length() > 0) {
                builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
                builder.withValue("mimetype", "vnd.android.cursor.item/note");
                builder.withValue("data1", entity.pcMemo);
                operList.add(builder.build());
            }

            // The photo travels as Base64 text and is stored as decoded bytes in data15; the debug
            // log prints the whole text.
            if(entity.pcPhoto != null && entity.pcPhoto.length() > 0) {
                byte[] photoByte = Base64.decode(entity.pcPhoto, 0);
                builder = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
                builder.withValue("mimetype", "vnd.android.cursor.item/photo");
                builder.withValue("data15", photoByte);
                LogApi.d("NABApi", new StringBuilder().append(" start buildCPOInsert() entity.pcPhoto").append(entity.pcPhoto).toString());
                operList.add(builder.build());
            }

            return operList;
        }
    }

    /**
     * Engine callback for the ids to sync. CAB returns a copy of cabContactIdList and NAB returns
     * every cache key, each taken under that service's data lock; null means the sync was
     * cancelled. An unknown service gives an empty array unless local upload mode is on. In that
     * mode the ids are 0 up to localContactCount minus 1 whatever the service: 3 uploaded contacts
     * give 0, 1, 2.
     */
    protected static long[] saGetContactsIDList(int serviceType) {
        LogApi.d("NABApi", " saGetContactsIDList() entry.");
        ArrayList IDList = new ArrayList();
        if(serviceType == 1) {
            synchronized(cabDataLock) {
                if(cabSyncIsRunning && !cabSyncIsTerminating) {
                    LogApi.d("NABApi", " saGetContactsIDList return contactIdList for CAB contactIdList.size() == " + cabContactIdList.size());
                    IDList.addAll(cabContactIdList);
                } else {
                    LogApi.d("NABApi", "saGetContactsIDList() Sync operation is canceled.");
                    return null;
                }
            }
        } else if(serviceType == 0) {
            synchronized(nabLock) {
                if(nabSyncIsRunning && !nabSyncIsTerminating) {
                    IDList.addAll(nabContactsCache.getKeys());
                } else {
                    LogApi.d("NABApi", "saGetContactsIDList() NabSync operation is canceled.");
                    return null;
                }
            }
        } else {
            LogApi.d("NABApi", "saGetContactsIDList iServiceType invalid.");
        }

        LogApi.d("NABApi", new StringBuilder().append("saGetContactsIDList sizen ").append(localContactCount).toString());
        long[] idArray;
        int i;
        if(localDatabaseMode == 1) {
            LogApi.d("NABApi", "saGetContactsIDList NAB_LOCAL_DATABASE_SWITCH  1");
            idArray = new long[localContactCount];

            for(i = 0; i < localContactCount; ++i) {
                idArray[i] = (long)i;
            }
        } else {
            idArray = new long[IDList.size()];
            i = 0;

            Long id;
            for(Iterator iterator = IDList.iterator(); iterator.hasNext(); idArray[i++] = id.longValue()) {
                id = (Long)iterator.next();
            }
        }

        return idArray;
    }

    /**
     * Engine callback that fills datas[0] for one id. It returns 0 when datas[0] ends up non-null,
     * and 1 otherwise or when the sync was cancelled. In local upload mode entityID is ignored:
     * each call reads the next buffer entry at localBufferIndex and numbers it with
     * localContactId. The engine must therefore ask for each id once and in order, datas[0] must
     * already hold an object, and every other field gets "default".
     */
    protected static int saGetContactsData(int serviceType, long entityID, CONTACT_DATA[] datas) {
        LogApi.d("NABApi", "saGetContactsData enter");
        if(serviceType == 0) {
            synchronized(nabLock) {
                if(nabSyncIsRunning && !nabSyncIsTerminating) {
                    if(nabContactsCache.isInitialized()) {
                        LogApi.d("NABApi", "saGetContactsData isBuildOk");
                        if(localDatabaseMode == 1) {
                            LogApi.d("NABApi", "saGetContactsData NAB_LOCAL_DATABASE_SWITCH  1");
                            String name = SciXBuffer.XBufGetFiledStrX(cabBufferHandle, 102, localBufferIndex, (String)null);
                            String mobile = SciXBuffer.XBufGetFiledStrX(cabBufferHandle, 103, localBufferIndex, (String)null);
                            LogApi.d("NABApi", new StringBuilder().append("contactSyncUpload sizen  ").append(localBufferIndex).append(" ").append(localContactId).append(" ").append(name).append(" ").append(mobile).toString());
                            datas[0].pcName = name;
                            datas[0].pcMobile = mobile;
                            datas[0].pcLuId = Integer.toString(localContactId);
                            datas[0].pcFirstName = name;
                            datas[0].pcMiddleName = "default";
                            datas[0].pcLastName = "default";
                            datas[0].pcNickName = "default";
                            datas[0].pcCompany = "default";
                            datas[0].pcDepartment = "default";
                            datas[0].pcCompanyTel = "default";
                            datas[0].pcHomeTel = "default";
                            datas[0].pcSoftPhone = "default";
                            datas[0].pcOtherPhone = "default";
                            datas[0].pcMemo = "default";
                            datas[0].pcAddr = "default";
                            datas[0].pcMail = "default";
                            datas[0].pcTitle = "default";
                            datas[0].pcStreet = "default";
                            datas[0].pcCity = "default";
                            datas[0].pcState = "default";
                            datas[0].pcPostcode = "default";
                            datas[0].pcCountry = "default";
                            datas[0].rawContactID = (long)localContactId;
                            ++localContactId;
                            ++localBufferIndex;
                        } else {
                            // A cache lookup returns null for an unknown id, which gives result 1.
                            datas[0] = (CONTACT_DATA)nabContactsCache.getValue(Long.valueOf(entityID));
                        }

                        LogApi.d("NABApi", new StringBuilder().append(" saGetContactsData pstData[0].pcPhoto").append(null == datas[0] ? null : datas[0].pcPhoto).toString());
                    } else {
                        LogApi.d("NABApi", " saGetContactsData nabContactsDataMap is null.");
                    }
                } else {
                    LogApi.d("NABApi", "saGetContactsData() NabSync operation is canceled.");
                    return 1;
                }
            }

            if(null == datas[0]) {
                LogApi.d("NABApi", " saGetContactsData get null data.");
            }

            return null == datas[0]?1:0;
        } else if(serviceType == 1) {
            synchronized(cabDataLock) {
                if(cabSyncIsRunning && !cabSyncIsTerminating) {
                    if(cabContactsCache.isInitialized()) {
                        datas[0] = (CONTACT_DATA)cabContactsCache.getValue(Long.valueOf(entityID));
                    } else {
                        LogApi.d("NABApi", " saGetContactsData cabContactsDataMap is null.");
                    }
                } else {
                    LogApi.d("NABApi", "saGetContactsData() CAB Sync operation is canceled.");
                    return 1;
                }
            }

            if(null == datas[0]) {
                LogApi.d("NABApi", " saGetContactsData get null data.");
            }

            return null == datas[0]?1:0;
        } else {
            LogApi.d("NABApi", "saGetContactsIDList iServiceType invalid.");
            return 1;
        }
    }

    /**
     * Switches NAB to local upload mode and copies each contact's name and mobile into a new
     * SciXBuffer for saGetContactsData to read. localContactCount is the list size with null
     * entries included, while null entries add nothing to the buffer. Nothing in this class resets
     * the mode flag. Returns 0 even for a null list, which is only logged.
     */
    public static int ContactUpload(List<Nabinfo> contactList) {
        LogApi.d("NABApi", "contactSyncUpload enter");
        syncContactList = new ArrayList();
        localDatabaseMode = 1;
        if(contactList != null) {
            cabBufferHandle = SciXBuffer.XBufCreate("contactSyncUpload");
            localContactCount = contactList.size();
            LogApi.d("NABApi", new StringBuilder().append("contactSyncUpload sizen").append(localContactCount).toString());
            localBufferIndex = 0;

            for(int i = 0; i < localContactCount; ++i) {
                Nabinfo nabInfo = contactList.get(i);
                if(nabInfo != null) {
                    SciXBuffer.XBufAddStr(cabBufferHandle, 102, nabInfo.getName());
                    SciXBuffer.XBufAddStr(cabBufferHandle, 103, nabInfo.getMobile());
                    LogApi.d("NABApi", new StringBuilder().append("contactSyncUpload : the pcName is").append(nabInfo.getName()).toString());
                    LogApi.d("NABApi", new StringBuilder().append("contactSyncUpload : the pcMobile is").append(nabInfo.getMobile()).toString());
                }
            }
        } else {
            LogApi.e("NABApi", "contactSyncUpload error");
        }

        return 0;
    }

    /**
     * Returns the list field itself, which is null until ContactUpload has run.
     */
    public static List<Nabinfo> getSyncContactData() {
        LogApi.d("NABApi", "getSyncContactData enter");
        return syncContactList;
    }

    /**
     * Only the value 1 turns photo upload on, and it takes effect at the next contact load. Always
     * returns 0.
     */
    public static int photoUpload(int isUpload) {
        LogApi.d("NABApi", "photoUpload enter");
        photoUploadMode = isUpload;
        return 0;
    }

    /**
     * Finishes a NAB sync on nabExecutor once the engine reports success, holding both NAB locks.
     * Queued server changes go to the address book in batches of 50, with progress rising from 60
     * to 100. For 120 changes the reports are 60 at the start, 76 after 50, 93 after 100 and 100
     * at the end. A stop request seen before any entry ends the task without a broadcast, leaving
     * that to the terminate path.
     */
    public static void nabSyncOKInThread() {
        Runnable task = new Runnable() {
            public void run() {
                synchronized(NABApi.nabSyncLock) {
                    synchronized(NABApi.nabLock) {
                        if(!NABApi.nabSyncIsRunning || NABApi.nabSyncIsTerminating) {
                            LogApi.d("NABApi", "sciNabSyncOk() NAB Sync operation is canceled.");
                            return;
                        }

                        NABApi.nabContactsCache.release();
                        // With no server changes, success is reported without touching the address
                        // book.
                        if(NABApi.nabSaveContactDatas.size() <= 0) {
                            NABApi.broadcastSyncOk(0);
                            NABApi.nabSyncIsRunning = false;
                            LogApi.d("NABApi", " sciNabSyncOk() set nabSyncIsRunning:false.");
                        } else {
                            LogApi.d("NABApi", "saveNABContactsInThread() save contacts to address book begin");
                            if(NABApi.nabSyncIsRunning && !NABApi.nabSyncIsTerminating) {
                                LogApi.d("NABApi", new StringBuilder().append(" execute mSaveContactDatas.SIZE() = ").append(NABApi.nabSaveContactDatas.size()).toString());
                                int totalSaveCount = NABApi.nabSaveContactDatas.size();
                                if(totalSaveCount == 0) {
                                    totalSaveCount = 1;
                                }

                                int saveIndex = 0;
                                // Saving to the address book reports progress from 60 to 100.
                                int curProgress = 60 + 0 / totalSaveCount;
                                NABApi.saSyncProgress(0, curProgress);
                                ArrayList tempList = new ArrayList();
                                Iterator iterator = NABApi.nabSaveContactDatas.iterator();

                                while(iterator.hasNext()) {
                                    HashMap info = (HashMap)iterator.next();
                                    if(!NABApi.nabSyncIsRunning || NABApi.nabSyncIsTerminating) {
                                        LogApi.d("NABApi", "Runnable() NabSync operation is canceled.");
                                        return;
                                    }

                                    tempList.add(info);
                                    ++saveIndex;
                                    if(tempList.size() >= 50) {
                                        NABApi.applyNabOperations(tempList, false);
                                        curProgress = 60 + saveIndex * 40 / totalSaveCount;
                                        LogApi.d("NABApi", new StringBuilder().append(" saSyncProgress = ").append(curProgress).toString());
                                        NABApi.saSyncProgress(0, curProgress);
                                        tempList.clear();
                                    }
                                }

                                if(tempList.size() > 0) {
                                    NABApi.applyNabOperations(tempList, true);
                                }

                                curProgress = 60 + saveIndex * 40 / totalSaveCount;
                                LogApi.d("NABApi", new StringBuilder().append(" saSyncProgress = ").append(curProgress).toString());
                                NABApi.saSyncProgress(0, curProgress);
                                tempList.clear();
                                NABApi.nabSaveContactDatas.clear();
                                LogApi.d("NABApi", "saveNABContactsInThread() save contacts to address book end");
                                NABApi.broadcastSyncOk(0);
                                NABApi.nabSyncIsRunning = false;
                                LogApi.d("NABApi", " saveNABContactsInThread() set nabSyncIsRunning:false.");
                            } else {
                                LogApi.d("NABApi", "saveNABContactsInThread Runnable() NabSyncSync operation is canceled.");
                            }
                        }
                    }

                }
            }
        };
        nabExecutor.submitTask(task);
    }

    /**
     * Finishes a CAB sync on cabExecutor under both CAB locks. The cache and id list are dropped
     * first, since the queued changes hold their own CONTACT_DATA objects. With nothing to write,
     * success is broadcast and a queued check is posted 10 seconds later. Otherwise
     * saveCabContacts writes the changes and does the same.
     */
    public static void cabSyncOKInThread() {
        Runnable task = new Runnable() {
            public void run() {
                synchronized(NABApi.cabSyncLock) {
                    synchronized(NABApi.cabDataLock) {
                        if(!NABApi.cabSyncIsRunning || NABApi.cabSyncIsTerminating) {
                            LogApi.d("NABApi", "sciNabSyncOk() CAB Sync operation is canceled.");
                            return;
                        }

                        NABApi.cabContactsCache.release();
                        NABApi.cabContactIdList.clear();
                        if(NABApi.cabSaveContactDatas.size() <= 0) {
                            synchronized(NABApi.cabStateLock) {
                                NABApi.broadcastSyncOk(1);
                                NABApi.cabSyncIsRunning = false;
                                LogApi.d("NABApi", " cabSyncOKInThread: @cabSyncIsRunning = false.");
                            }

                            if(NABApi.cabSyncQueued) {
                                LogApi.d("NABApi", "sciNabSyncOk() invoke queued cab sync.");
                                NABApi.handler.removeCallbacks(NABApi.cabSyncRunnable);
                                NABApi.handler.postDelayed(NABApi.cabSyncRunnable, 10000L);
                            }
                        } else {
                            NABApi.saveCabContacts();
                        }
                    }

                }
            }
        };
        cabExecutor.submitTask(task);
    }

    /**
     * Sends in-process broadcasts through LocalBroadcastManager. NAB success is always broadcast,
     * and CAB success only when cabNotifyUi is set, though it is logged either way. Always returns
     * 0.
     */
    protected static int broadcastSyncOk(int serviceType) {
        Intent intent;
        if(serviceType == 0) {
            intent = new Intent("EVENT_CONTACTSYNC_OK");
            intent.putExtra("PARAM_CONTACTSYNC_SERVICE_TYPE", 0);
            localBroadcastManager.sendBroadcast(intent);
            SciLog.logNty("NABApi", "EVENT_CONTACTSYNC_OK: NabSync");
        } else if(serviceType == 1) {
            if(cabNotifyUi) {
                intent = new Intent("EVENT_CONTACTSYNC_OK");
                intent.putExtra("PARAM_CONTACTSYNC_SERVICE_TYPE", 1);
                localBroadcastManager.sendBroadcast(intent);
            }

            SciLog.logNty("NABApi", "EVENT_CONTACTSYNC_OK: Push or Discovery");
        } else {
            SciLog.logNty("NABApi", new StringBuilder().append("EVENT_CONTACTSYNC_OK: error serviceType:").append(serviceType).toString());
        }

        return 0;
    }

    /**
     * Unlike success and progress, a CAB terminate is broadcast whether or not cabNotifyUi is set.
     */
    protected static int broadcastTerminateOk(int serviceType) {
        Intent intent;
        if(serviceType == 0) {
            intent = new Intent("EVENT_CONTACTSYNC_TERMINATE_OK");
            intent.putExtra("PARAM_CONTACTSYNC_SERVICE_TYPE", 0);
            localBroadcastManager.sendBroadcast(intent);
            SciLog.logNty("NABApi", "EVENT_CONTACTSYNC_TERMINATE_OK: NabSync");
        } else if(serviceType == 1) {
            intent = new Intent("EVENT_CONTACTSYNC_TERMINATE_OK");
            intent.putExtra("PARAM_CONTACTSYNC_SERVICE_TYPE", 1);
            localBroadcastManager.sendBroadcast(intent);
            SciLog.logNty("NABApi", "EVENT_CONTACTSYNC_TERMINATE_OK: Push or Discovery");
        } else {
            SciLog.logNty("NABApi", new StringBuilder().append("EVENT_CONTACTSYNC_TERMINATE_OK: error serviceType:").append(serviceType).toString());
        }

        return 0;
    }

    /**
     * NAB failures carry the failure code. CAB failures are broadcast without it, and only when
     * cabNotifyUi is set. cabStateLock is taken for CAB, and callers already holding it re-enter
     * it. An unknown service sends nothing. Always returns 0.
     */
    protected static int broadcastSyncFailed(int serviceType, int iBindHandle, int iFailedCode) {
        if(serviceType == 0) {
            Intent intent = new Intent("EVENT_CONTACTSYNC_FAILED");
            intent.putExtra("PARAM_CONTACTSYNC_SERVICE_TYPE", 0);
            intent.putExtra("PARAM_CONTACTSYNC_FAILED_CODE", iFailedCode);
            localBroadcastManager.sendBroadcast(intent);
            SciLog.logNty("NABApi", "EVENT_CONTACTSYNC_FAILED: NabSync");
        } else if(serviceType == 1) {
            synchronized(cabStateLock) {
                if(cabNotifyUi) {
                    Intent intent = new Intent("EVENT_CONTACTSYNC_FAILED");
                    intent.putExtra("PARAM_CONTACTSYNC_SERVICE_TYPE", 1);
                    localBroadcastManager.sendBroadcast(intent);
                }

                SciLog.logNty("NABApi", "EVENT_CONTACTSYNC_FAILED: Push or Discovery");
            }
        }

        return 0;
    }

    /**
     * Tells listeners the engine reported a service change; the change code is not put into the
     * intent.
     */
    protected static int saCabSyncServiceChange(int iChangeCodeType) {
        Intent intent = new Intent("EVENT_CONTACTSYNC_DEVICE_CHANGE");
        localBroadcastManager.sendBroadcast(intent);
        SciLog.logNty("NABApi", "EVENT_CONTACTSYNC_DEVICE_CHANGE");
        return 0;
    }

    /**
     * Broadcasts progress: always for NAB, and for CAB only when cabNotifyUi is set. Returns 1
     * only for an unknown service.
     */
    protected static int saSyncProgress(int serviceType, int iProgressPct) {
        Intent intent;
        if(serviceType == 0) {
            intent = new Intent("EVENT_CONTACTSYNC_PROGRESS");
            intent.putExtra("PARAM_CONTACTSYNC_SERVICE_TYPE", 0);
            intent.putExtra("PARAM_CONTACTSYNC_PROGRESS", iProgressPct);
            localBroadcastManager.sendBroadcast(intent);
            return 0;
        } else if(serviceType == 1) {
            if(cabNotifyUi) {
                intent = new Intent("EVENT_CONTACTSYNC_PROGRESS");
                intent.putExtra("PARAM_CONTACTSYNC_SERVICE_TYPE", 1);
                intent.putExtra("PARAM_CONTACTSYNC_PROGRESS", iProgressPct);
                localBroadcastManager.sendBroadcast(intent);
            }

            return 0;
        } else {
            LogApi.d("NABApi", " saSyncProgress, invalid iServiceType %d.", new Object[]{Integer.valueOf(serviceType)});
            return 1;
        }
    }

    /**
     * Fills the NAB cache with everything except phones, nicknames and names, using five queries
     * in turn. Each query has its own try and finally, so one that throws marks the result false
     * but the later ones still run. The first pass reads every Data row and adds an entry with
     * iOperType 4 for each contact id, and repeated ids merge into one. The other passes merge
     * postal address parts, organization, email and note values into those entries.
     */
    private static boolean queryOtherInfoForNab() {
        LogApi.d("NABApi", "queryOtherInfoForNAB() start.");
        boolean result = true;
        Cursor pCur = null;
        Cursor oraCur = null;
        Cursor noteCur = null;
        Cursor email = null;
        Cursor allRaw = null;
        String noteSelection = null;
        String orgSelection = null;
        Uri uri = Data.CONTENT_URI;
        String[] projection = new String[]{"contact_id", "data1", "data9", "data8", "data4", "data7", "data10"};
        String[] orgProjection = new String[]{"contact_id", "data1", "data5", "data4"};
        String[] emailProjection = new String[]{"contact_id", "data1"};
        String[] noteProjection = new String[]{"contact_id", "data1", "display_name"};
        String[] allRawProjection = new String[]{"contact_id", "raw_contact_id"};
        orgSelection = "mimetype = \'vnd.android.cursor.item/organization\'";
        noteSelection = "mimetype = \'vnd.android.cursor.item/note\'";
        ContentResolver cResolver = appContext.getContentResolver();

        try {
            allRaw = cResolver.query(uri, allRawProjection, (String)null, (String[])null, (String)null);
            if(allRaw != null && allRaw.moveToFirst()) {
                while(true) {
                    CONTACT_DATA data = new CONTACT_DATA();
                    data.iOperType = 4;
                    int entityAllord = allRaw.getColumnIndex("contact_id");
                    long entityId = allRaw.getLong(entityAllord);
                    // A rejected entry means the sync was cancelled, the cache was released or the
                    // id was not positive. The method then returns at once, and finally still
                    // closes the cursor.
                    if(!addToNabContactsMap(data, entityId)) {
                        return false;
                    }

                    if(!allRaw.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            LogApi.e("NABApi", new StringBuilder().append("queryOtherInfoForNAB exception1:").append(e.getMessage()).toString());
        } finally {
            if(allRaw != null) {
                allRaw.close();
            }

        }

        try {
            // The StructuredPostal and Email URIs select their own kind of rows, while
            // organization and note rows are picked from Data by mimetype.
            pCur = cResolver.query(StructuredPostal.CONTENT_URI, projection, (String)null, (String[])null, (String)null);
            if(pCur != null && pCur.moveToFirst()) {
                while(true) {
                    CONTACT_DATA rowIndex = new CONTACT_DATA();
                    int dataColumnIndex = pCur.getColumnIndex("contact_id");
                    long rowId = pCur.getLong(dataColumnIndex);
                    int dataColumnIndex1 = pCur.getColumnIndex("data1");
                    rowIndex.pcAddr = pCur.getString(dataColumnIndex1);
                    dataColumnIndex1 = pCur.getColumnIndex("data9");
                    rowIndex.pcPostcode = pCur.getString(dataColumnIndex1);
                    dataColumnIndex1 = pCur.getColumnIndex("data8");
                    rowIndex.pcState = pCur.getString(dataColumnIndex1);
                    dataColumnIndex1 = pCur.getColumnIndex("data4");
                    rowIndex.pcStreet = pCur.getString(dataColumnIndex1);
                    dataColumnIndex1 = pCur.getColumnIndex("data7");
                    rowIndex.pcCity = pCur.getString(dataColumnIndex1);
                    dataColumnIndex1 = pCur.getColumnIndex("data10");
                    rowIndex.pcCountry = pCur.getString(dataColumnIndex1);
                    // An address merges only while the entry has none, so the first postal row of
                    // a contact wins.
                    if(!addToNabContactsMap(rowIndex, rowId)) {
                        result = false;
                        break;
                    }

                    if(!pCur.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            LogApi.e("NABApi", new StringBuilder().append("queryOtherInfoForNAB exception2:").append(e.getMessage()).toString());
        } finally {
            if(pCur != null) {
                pCur.close();
            }

        }

        try {
            oraCur = cResolver.query(uri, orgProjection, orgSelection, (String[])null, (String)null);
            if(oraCur != null && oraCur.moveToFirst()) {
                while(true) {
                    CONTACT_DATA rowIndex = new CONTACT_DATA();
                    int dataColumnIndex = oraCur.getColumnIndex("contact_id");
                    long rowId = oraCur.getLong(dataColumnIndex);
                    int dataColumnIndex1 = oraCur.getColumnIndex("data1");
                    rowIndex.pcCompany = oraCur.getString(dataColumnIndex1);
                    dataColumnIndex1 = oraCur.getColumnIndex("data5");
                    rowIndex.pcDepartment = oraCur.getString(dataColumnIndex1);
                    dataColumnIndex1 = oraCur.getColumnIndex("data4");
                    rowIndex.pcTitle = oraCur.getString(dataColumnIndex1);
                    if(!addToNabContactsMap(rowIndex, rowId)) {
                        result = false;
                        break;
                    }

                    if(!oraCur.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            LogApi.e("NABApi", new StringBuilder().append("queryOtherInfoForNAB exception3:").append(e.getMessage()).toString());
        } finally {
            if(oraCur != null) {
                oraCur.close();
            }

        }

        try {
            email = cResolver.query(Email.CONTENT_URI, emailProjection, (String)null, (String[])null, (String)null);
            if(email != null && email.moveToFirst()) {
                while(true) {
                    CONTACT_DATA rowIndex = new CONTACT_DATA();
                    int dataColumnIndex = email.getColumnIndex("contact_id");
                    long rowId = email.getLong(dataColumnIndex);
                    int dataColumnIndex1 = email.getColumnIndex("data1");
                    // Mail values merge with "&&", so a contact with two addresses ends up holding
                    // both in one joined string.
                    rowIndex.pcMail = email.getString(dataColumnIndex1);
                    if(!addToNabContactsMap(rowIndex, rowId)) {
                        result = false;
                        break;
                    }

                    if(!email.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            LogApi.e("NABApi", new StringBuilder().append("queryOtherInfoForNAB exception4:").append(e.getMessage()).toString());
        } finally {
            if(email != null) {
                email.close();
            }

        }

        try {
            noteCur = cResolver.query(uri, noteProjection, noteSelection, (String[])null, (String)null);
            if(noteCur != null && noteCur.moveToFirst()) {
                while(true) {
                    CONTACT_DATA rowIndex = new CONTACT_DATA();
                    int dataColumnIndex = noteCur.getColumnIndex("contact_id");
                    long rowId = noteCur.getLong(dataColumnIndex);
                    int dataColumnIndex1 = noteCur.getColumnIndex("data1");
                    rowIndex.pcMemo = noteCur.getString(dataColumnIndex1);
                    if(!addToNabContactsMap(rowIndex, rowId)) {
                        return false;
                    }

                    if(!noteCur.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            LogApi.e("NABApi", new StringBuilder().append("queryOtherInfoForNAB exception5:").append(e.getMessage()).toString());
        } finally {
            if(noteCur != null) {
                noteCur.close();
            }

        }

        return result;
    }

    /**
     * Seeds the CAB cache with one entry per raw contact whose contact id is positive, recording
     * iOperType 2, the version and the raw id. The key joins the digits of raw id and contact id:
     * raw id 15 with contact id 4 gives 154. A joined value too long for a long makes parseLong
     * throw, and the catch turns that into false.
     */
    private static boolean queryRawContacts2() {
        LogApi.d("NABApi", "queryRawContacts() start.");
        boolean result = true;
        Cursor entityIterator = null;
        Uri uri = RawContacts.CONTENT_URI;
        String[] projection = new String[]{"_id", "version", "display_name", "contact_id"};
        String selection = "contact_id >  " + 0 + " ";
        String sortOrder = "_ID" + " " + "asc";
        ContentResolver cResolver = appContext.getContentResolver();

        try {
            entityIterator = cResolver.query(uri, projection, selection, (String[])null, sortOrder);
            if(entityIterator != null && entityIterator.moveToFirst()) {
                CONTACT_DATA data;
                long entityId;
                do {
                    int entityAllord = entityIterator.getColumnIndex("version");
                    int isModify = entityIterator.getInt(entityAllord);
                    int contactIdColumnIndex = entityIterator.getColumnIndex("contact_id");
                    long contactIdColumnValue = entityIterator.getLong(contactIdColumnIndex);
                    int idColumnIndex = entityIterator.getColumnIndex("_id");
                    long idColumnValue = entityIterator.getLong(idColumnIndex);
                    // CAB keys are the raw contact id followed by the contact id.
                    String objectID = Long.toString(idColumnValue) + Long.toString(contactIdColumnValue);
                    data = new CONTACT_DATA();
                    data.iOperType = 2;
                    data.iVersion = isModify;
                    data.rawContactID = idColumnValue;
                    entityId = Long.parseLong(objectID);
                    if(!addToCabContactsMap(data, entityId)) {
                        result = false;
                        break;
                    }
                } while(entityIterator.moveToNext());
            }
        } catch (Exception e) {
            result = false;
            LogApi.e("NABApi", new StringBuilder().append("queryRawContacts exception ").append(e.getMessage()).toString());
        } finally {
            if(entityIterator != null) {
                entityIterator.close();
            }

        }

        return result;
    }

    /**
     * Reads every phone row and merges its number into the entry for its key: the contact id for
     * NAB, or raw id followed by contact id for CAB. Dashes and spaces are removed, so "555-12 34"
     * becomes "5551234". Rows with an empty number or type are skipped. Other types still create
     * or touch an entry but set no number, and a non-numeric type throws, which the catch turns
     * into false.
     */
    private static boolean queryPhones2(boolean isCab) {
        LogApi.d("NABApi", "queryPhones() start.");
        Cursor phones = null;
        Uri uri = Phone.CONTENT_URI;
        String[] projection = new String[]{"contact_id", "raw_contact_id", "data1", "data2"};
        boolean result = true;
        ContentResolver resolver = appContext.getContentResolver();

        try {
            phones = resolver.query(uri, projection, (String)null, (String[])null, (String)null);
            if(phones != null && phones.moveToFirst()) {
                while(true) {
                    String phoneType = phones.getString(phones.getColumnIndex("data2"));
                    String entityId = phones.getString(phones.getColumnIndex("data1"));
                    CONTACT_DATA entity = new CONTACT_DATA();
                    int allord = phones.getColumnIndex("contact_id");
                    long id = phones.getLong(allord);
                    String objectID = null;
                    if(!isCab) {
                        objectID = Long.toString(id);
                    } else {
                        int isModify = phones.getColumnIndex("raw_contact_id");
                        long acctName = phones.getLong(isModify);
                        objectID = Long.toString(acctName) + Long.toString(id);
                    }

                    if(entityId != null && entityId.length() > 0 && phoneType != null && phoneType.length() > 0) {
                        switch(Integer.parseInt(phoneType)) {
                            case 1:
                                entity.pcHomeTel = entityId.replaceAll("[- ]", "");
                                break;
                            case 2:
                                entity.pcMobile = entityId.replaceAll("[- ]", "");
                                break;
                            case 3:
                            case 17:
                                entity.pcCompanyTel = entityId.replaceAll("[- ]", "");
                                break;
                            case 7:
                                entity.pcOtherPhone = entityId.replaceAll("[- ]", "");
                        }

                        if(isCab) {
                            if(!addToCabContactsMap(entity, Long.parseLong(objectID))) {
                                result = false;
                                break;
                            }
                        } else if(!addToNabContactsMap(entity, Long.parseLong(objectID))) {
                            result = false;
                            break;
                        }
                    }

                    if(!phones.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            LogApi.d("NABApi", new StringBuilder().append("queryPhones Exception ").append(e).toString());
        } finally {
            if(phones != null) {
                phones.close();
            }

        }

        return result;
    }

    /**
     * Merges each nickname row into its entry, keyed as in queryPhones2. Merging keeps the first
     * nickname, so later ones for the same key are dropped, and rows with a null nickname still
     * reach the map.
     */
    private static boolean queryNicknames(boolean isCab) {
        LogApi.d("NABApi", "queryNickname() start.");
        Cursor nicknames = null;
        Uri uri = Data.CONTENT_URI;
        String[] projection = new String[]{"contact_id", "raw_contact_id", "data1"};
        String whereClause = "mimetype = \'vnd.android.cursor.item/nickname\'";
        boolean result = true;
        ContentResolver resolver = appContext.getContentResolver();

        try {
            nicknames = resolver.query(uri, projection, whereClause, (String[])null, (String)null);
            if(nicknames != null && nicknames.moveToFirst()) {
                while(true) {
                    String nickname = nicknames.getString(nicknames.getColumnIndex("data1"));
                    CONTACT_DATA entity = new CONTACT_DATA();
                    int allord = nicknames.getColumnIndex("contact_id");
                    long id = nicknames.getLong(allord);
                    entity.pcNickName = nickname;
                    String objectID = null;
                    if(!isCab) {
                        objectID = Long.toString(id);
                    } else {
                        int isModify = nicknames.getColumnIndex("raw_contact_id");
                        long acctName = nicknames.getLong(isModify);
                        objectID = Long.toString(acctName) + Long.toString(id);
                    }

                    if(isCab) {
                        if(!addToCabContactsMap(entity, Long.parseLong(objectID))) {
                            result = false;
                            break;
                        }
                    } else if(!addToNabContactsMap(entity, Long.parseLong(objectID))) {
                        result = false;
                        break;
                    }

                    if(!nicknames.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            LogApi.d("NABApi", new StringBuilder().append("queryNickname Exception ").append(e).toString());
        } finally {
            if(nicknames != null) {
                nicknames.close();
            }

        }

        return result;
    }

    /**
     * Merges structured name rows into the cache. pcName is built from family and given names:
     * family "L" and given "G" give "L G". With only one of them, pcName is that one; with
     * neither, it is the display name from data1. When photoUploadMode is 1, the contact's photo
     * is read by contact id in both services, re-encoded as JPEG at quality 100 and stored as
     * Base64.
     */
    private static boolean queryNames2(boolean isCab) {
        LogApi.d("NABApi", "queryNames() start.");
        InputStream inputStream = null;
        Cursor names = null;
        Uri uri = Data.CONTENT_URI;
        String[] projection = new String[]{"contact_id", "raw_contact_id", "data3", "data5", "data2", "data1", "photo_file_id", "photo_id", "photo_thumb_uri", "photo_uri"};
        String whereClause = "mimetype = \'vnd.android.cursor.item/name\'";
        boolean result = true;
        ContentResolver resolver = appContext.getContentResolver();

        try {
            names = resolver.query(uri, projection, whereClause, (String[])null, (String)null);
            if(names != null && names.moveToFirst()) {
                while(true) {
                    int columnIndex = names.getColumnIndex("data3");
                    String entityId = names.getString(columnIndex);
                    columnIndex = names.getColumnIndex("data2");
                    String allord = names.getString(columnIndex);
                    columnIndex = names.getColumnIndex("data5");
                    String isModify = names.getString(columnIndex);
                    columnIndex = names.getColumnIndex("data1");
                    String entityPhoto = names.getString(columnIndex);
                    CONTACT_DATA entity = new CONTACT_DATA();
                    columnIndex = names.getColumnIndex("contact_id");
                    long id = names.getLong(columnIndex);
                    String objectID = null;
                    if(!isCab) {
                        objectID = Long.toString(id);
                    } else {
                        columnIndex = names.getColumnIndex("raw_contact_id");
                        long acctName = names.getLong(columnIndex);
                        objectID = Long.toString(acctName) + Long.toString(id);
                    }

                    if(entityId != null && entityId.length() > 0 && allord != null && allord.length() > 0) {
                        entity.pcLastName = entityId;
                        entity.pcFirstName = allord;
                        entity.pcName = entity.pcLastName + " " + entity.pcFirstName;
                    } else if(allord != null && allord.length() > 0) {
                        entity.pcLastName = "";
                        entity.pcFirstName = allord;
                        entity.pcName = entity.pcFirstName;
                    } else if(entityId != null && entityId.length() > 0) {
                        entity.pcLastName = entityId;
                        entity.pcFirstName = "";
                        entity.pcName = entity.pcLastName;
                    } else {
                        entity.pcLastName = "";
                        entity.pcFirstName = "";
                        entity.pcName = entityPhoto;
                    }

                    if(photoUploadMode == 1) {
                        Uri infoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
                        LogApi.d("NABApi", new StringBuilder().append("queryNames uri1.toString()").append(infoUri.toString()).toString());
                        // openContactPhotoInputStream returns null when the contact has no photo,
                        // and pcPhoto then stays unset.
                        inputStream = Contacts.openContactPhotoInputStream(appContext.getContentResolver(), infoUri);
                        if(inputStream != null) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                // A stream that does not decode leaves the output empty. That
                                // gives an empty pcPhoto, which buildInsertOperations skips.
                                if(bitmap != null) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                }

                                lastPhotoBytes = byteArrayOutputStream.toByteArray();
                                lastPhotoBase64 = Base64.encodeToString(lastPhotoBytes, 0);
                                // Default Base64 flags insert line breaks, and they are removed
                                // here. The 65536 limit is checked on the text before removal, and
                                // a larger photo is dropped.
                                entity.pcPhoto = lastPhotoBase64.replaceAll("\r|\n", "");
                                if(lastPhotoBase64.length() > 65536) {
                                    entity.pcPhoto = null;
                                    LogApi.e("NABApi", "the data of photo is bigger than 64K ");
                                }
                            } catch (OutOfMemoryError e) {
                                LogApi.e("NABApi", new StringBuilder().append("getContactPhoto Exception2 ").append(e).toString());
                            } catch (Exception e) {
                                LogApi.e("NABApi", new StringBuilder().append("getContactPhoto Exception3 ").append(e).toString());
                            } finally {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    LogApi.e("NABApi", new StringBuilder().append("getContactPhoto Exception4 ").append(e).toString());
                                }

                            }

                            LogApi.d("NABApi", new StringBuilder().append("queryNames data.pcPhoto").append(entity.pcPhoto).toString());
                        }
                    }

                    if(isModify != null && isModify.length() > 0) {
                        entity.pcMiddleName = isModify;
                    }

                    if(isCab) {
                        if(!addToCabContactsMap(entity, Long.parseLong(objectID))) {
                            result = false;
                            break;
                        }
                    } else if(!addToNabContactsMap(entity, Long.parseLong(objectID))) {
                        result = false;
                        break;
                    }

                    if(!names.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            LogApi.d("NABApi", new StringBuilder().append("queryNames Exception ").append(e).toString());
        } finally {
            if(names != null) {
                names.close();
            }

        }

        return result;
    }

    /**
     * Adds or merges one NAB entry under nabLock. It returns false when the sync is cancelled, the
     * cache was released, the entity is null or the id is not positive, and each caller then ends
     * its query with false. A new key gets pcLuId set to the key text. For an existing key, the
     * new values merge into the stored object, which is then written back.
     */
    private static boolean addToNabContactsMap(CONTACT_DATA entity, long entityID) {
        synchronized(nabLock) {
            if(!nabSyncIsRunning || nabSyncIsTerminating) {
                LogApi.d("NABApi", "addToNabContactsDataMap() NabSync operation is canceled.");
                return false;
            } else if(nabContactsCache.isInitialized() && entity != null && entityID > 0L) {
                if(nabContactsCache.hasKey(Long.valueOf(entityID))) {
                    CONTACT_DATA nabEsistItem = (CONTACT_DATA)nabContactsCache.getValue(Long.valueOf(entityID));
                    if(nabEsistItem == null) {
                        LogApi.d("NABApi", "addToNabContactsDataMap data is null.");
                        return false;
                    }

                    entity = mergeContactData(nabEsistItem, entity);
                    nabContactsCache.replaceValue(Long.valueOf(entityID), entity);
                } else {
                    entity.pcLuId = String.valueOf(entityID);
                    nabContactsCache.putIfAbsent(Long.valueOf(entityID), entity);
                }

                return true;
            } else {
                LogApi.d("NABApi", "addToNabContactsDataMap param invaild.");
                return false;
            }
        }
    }

    /**
     * Same rules as addToNabContactsMap, for the CAB cache. The delete, insert and update helpers
     * also use it, so that saGetContactsData can hand each change to the engine.
     */
    private static boolean addToCabContactsMap(CONTACT_DATA entity, long entityID) {
        synchronized(cabDataLock) {
            if(!cabSyncIsRunning || cabSyncIsTerminating) {
                LogApi.d("NABApi", "addToNabContactsDataMap() Sync operation is canceled.");
                return false;
            } else if(cabContactsCache.isInitialized() && entity != null && entityID > 0L) {
                if(cabContactsCache.hasKey(Long.valueOf(entityID))) {
                    CONTACT_DATA nabEsistItem = (CONTACT_DATA)cabContactsCache.getValue(Long.valueOf(entityID));
                    if(nabEsistItem == null) {
                        LogApi.d("NABApi", "addToNabContactsDataMap data is null.");
                        return false;
                    }

                    entity = mergeContactData(nabEsistItem, entity);
                    cabContactsCache.replaceValue(Long.valueOf(entityID), entity);
                } else {
                    entity.pcLuId = String.valueOf(entityID);
                    cabContactsCache.putIfAbsent(Long.valueOf(entityID), entity);
                }

                return true;
            } else {
                LogApi.d("NABApi", "addToNabContactsDataMap param invaild.");
                return false;
            }
        }
    }

    // Single-valued fields are only filled when still empty; phone and mail fields are joined with "&&".
    private static CONTACT_DATA mergeContactData(CONTACT_DATA existItem, CONTACT_DATA newItem) {
        // Single-valued fields are taken only while the stored value is null, so mergeValues
        // simply returns the new value here. Fields not listed, such as iOperType, iVersion and
        // rawContactID, keep the stored entry's values.
        if(newItem.pcAddr != null && existItem.pcAddr == null) {
            existItem.pcAddr = mergeValues(existItem.pcAddr, newItem.pcAddr);
        }

        if(newItem.pcStreet != null && existItem.pcStreet == null) {
            existItem.pcStreet = mergeValues(existItem.pcStreet, newItem.pcStreet);
        }

        if(newItem.pcCity != null && existItem.pcCity == null) {
            existItem.pcCity = mergeValues(existItem.pcCity, newItem.pcCity);
        }

        if(newItem.pcState != null && existItem.pcState == null) {
            existItem.pcState = mergeValues(existItem.pcState, newItem.pcState);
        }

        if(newItem.pcPostcode != null && existItem.pcPostcode == null) {
            existItem.pcPostcode = mergeValues(existItem.pcPostcode, newItem.pcPostcode);
        }

        if(newItem.pcCountry != null && existItem.pcCountry == null) {
            existItem.pcCountry = mergeValues(existItem.pcCountry, newItem.pcCountry);
        }

        if(newItem.pcCompany != null && existItem.pcCompany == null) {
            existItem.pcCompany = mergeValues(existItem.pcCompany, newItem.pcCompany);
        }

        // Multi-valued fields always append: stored mobile "111" and new "222" give "111&&222". A
        // non-null but empty new value leaves a stored value unchanged.
        if(newItem.pcCompanyTel != null) {
            existItem.pcCompanyTel = mergeValues(existItem.pcCompanyTel, newItem.pcCompanyTel);
        }

        if(newItem.pcFirstName != null && existItem.pcFirstName == null) {
            existItem.pcFirstName = mergeValues(existItem.pcFirstName, newItem.pcFirstName);
        }

        if(newItem.pcMiddleName != null && existItem.pcMiddleName == null) {
            existItem.pcMiddleName = mergeValues(existItem.pcMiddleName, newItem.pcMiddleName);
        }

        if(newItem.pcHomeTel != null) {
            existItem.pcHomeTel = mergeValues(existItem.pcHomeTel, newItem.pcHomeTel);
        }

        if(newItem.pcLastName != null && existItem.pcLastName == null) {
            existItem.pcLastName = mergeValues(existItem.pcLastName, newItem.pcLastName);
        }

        // pcLuId is copied only when the stored entry has none.
        if(existItem.pcLuId == null && newItem.pcLuId != null) {
            existItem.pcLuId = newItem.pcLuId;
        }

        if(newItem.pcMobile != null) {
            existItem.pcMobile = mergeValues(existItem.pcMobile, newItem.pcMobile);
        }

        if(newItem.pcName != null && existItem.pcName == null) {
            existItem.pcName = mergeValues(existItem.pcName, newItem.pcName);
        }

        if(newItem.pcNickName != null && existItem.pcNickName == null) {
            existItem.pcNickName = mergeValues(existItem.pcNickName, newItem.pcNickName);
        }

        if(newItem.pcOtherPhone != null) {
            existItem.pcOtherPhone = mergeValues(existItem.pcOtherPhone, newItem.pcOtherPhone);
        }

        if(newItem.pcSoftPhone != null) {
            existItem.pcSoftPhone = mergeValues(existItem.pcSoftPhone, newItem.pcSoftPhone);
        }

        if(newItem.pcDepartment != null && existItem.pcDepartment == null) {
            existItem.pcDepartment = mergeValues(existItem.pcDepartment, newItem.pcDepartment);
        }

        if(newItem.pcMail != null) {
            existItem.pcMail = mergeValues(existItem.pcMail, newItem.pcMail);
        }

        if(newItem.pcMemo != null && existItem.pcMemo == null) {
            existItem.pcMemo = mergeValues(existItem.pcMemo, newItem.pcMemo);
        }

        if(newItem.pcTitle != null && existItem.pcTitle == null) {
            existItem.pcTitle = mergeValues(existItem.pcTitle, newItem.pcTitle);
        }

        if(newItem.pcPhoto != null && existItem.pcPhoto == null) {
            existItem.pcPhoto = mergeValues(existItem.pcPhoto, newItem.pcPhoto);
        }

        return existItem;
    }

    /**
     * A null stored value gives the new one as is. Otherwise joinPhones joins the two with "&&",
     * and it also treats an empty stored value like a null one.
     */
    private static String mergeValues(String orgStr, String newStr) {
        String mergedStr = null;
        if(orgStr == null) {
            mergedStr = newStr;
        } else {
            mergedStr = joinPhones(orgStr, newStr);
        }

        return mergedStr;
    }

    /**
     * Rebuilds one raw contact for the incremental CAB check from three filtered queries: the
     * structured name row (display name, given and family names), every phone row, and the first
     * nickname row. Phone numbers are joined with "&&" as stored, without the dash and space
     * stripping that queryPhones2 applies. Query errors are only logged and leave the fields
     * unset, and null is returned only when there is no context.
     */
    private static CONTACT_DATA loadContactForCab(String rawId, String contactId) {
        CONTACT_DATA contact = new CONTACT_DATA();
        if(appContext == null) {
            return null;
        } else {
            ContentResolver resolver = appContext.getContentResolver();
            contact.pcLuId = rawId + contactId;
            String[] projection = new String[]{"data1", "data3", "data2"};
            String selection = "contact_id =?  AND raw_contact_id =?  AND mimetype = \'vnd.android.cursor.item/name\'";
            Cursor cursor = null;

            try {
                cursor = resolver.query(android.provider.ContactsContract.Data.CONTENT_URI, projection, selection, new String[]{contactId, rawId}, (String)null);
                if(cursor != null && cursor.moveToFirst()) {
                    contact.pcName = cursor.getString(cursor.getColumnIndex("data1"));
                    contact.pcFirstName = cursor.getString(cursor.getColumnIndex("data2"));
                    contact.pcLastName = cursor.getString(cursor.getColumnIndex("data3"));
                }
            } catch (Exception e) {
                LogApi.d("NABApi", new StringBuilder().append("getContactByIdForCAB Exception ").append(e).toString());
            } finally {
                if(cursor != null) {
                    cursor.close();
                }

            }

            String[] phoneProjection = new String[]{"data2", "data1"};
            String phoneSelection = "contact_id =?  AND raw_contact_id =? ";
            Cursor phoneCursor = null;

            try {
                phoneCursor = resolver.query(Phone.CONTENT_URI, phoneProjection, phoneSelection, new String[]{contactId, rawId}, (String)null);
                if(phoneCursor != null && phoneCursor.moveToFirst()) {
                    while(!phoneCursor.isAfterLast()) {
                        String phoneType = phoneCursor.getString(phoneCursor.getColumnIndex("data2"));
                        String number = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                        // A null or non-numeric type makes parseInt throw, which ends the phone
                        // loop through the catch; the numbers read so far are kept.
                        switch(Integer.parseInt(phoneType)) {
                            case 1:
                                contact.pcHomeTel = joinPhones(contact.pcHomeTel, number);
                                break;
                            case 2:
                                contact.pcMobile = joinPhones(contact.pcMobile, number);
                                break;
                            case 3:
                            case 17:
                                contact.pcCompanyTel = joinPhones(contact.pcCompanyTel, number);
                                break;
                            case 7:
                                contact.pcOtherPhone = joinPhones(contact.pcOtherPhone, number);
                        }

                        phoneCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                LogApi.d("NABApi", new StringBuilder().append("getContactByIdForCAB Exception2 ").append(e).toString());
            } finally {
                if(phoneCursor != null) {
                    phoneCursor.close();
                }

            }

            String[] nickProjection = new String[]{"contact_id", "raw_contact_id", "data1"};
            String nickSelection = "contact_id =?  AND raw_contact_id =?  AND mimetype = \'vnd.android.cursor.item/nickname\'";
            Cursor nickCursor = null;

            try {
                nickCursor = resolver.query(android.provider.ContactsContract.Data.CONTENT_URI, nickProjection, nickSelection, new String[]{contactId, rawId}, (String)null);
                if(nickCursor != null && nickCursor.moveToFirst()) {
                    contact.pcNickName = nickCursor.getString(nickCursor.getColumnIndex("data1"));
                }
            } catch (Exception e) {
                LogApi.d("NABApi", new StringBuilder().append("getContactByIdForCAB Exception3 ").append(e).toString());
                return contact;
            } finally {
                if(nickCursor != null) {
                    nickCursor.close();
                }

            }

            return contact;
        }
    }

    /**
     * Joins with "&&". ("111", "222") gives "111&&222", and (null or "", "222") gives "222". A
     * null or empty new value returns orgPhones unchanged, which may be null.
     */
    private static String joinPhones(String orgPhones, String newPhone) {
        if(newPhone != null && !"".equals(newPhone)) {
            StringBuilder tempStrBuilder = new StringBuilder();
            if(orgPhones != null && !"".equals(orgPhones)) {
                tempStrBuilder.append(orgPhones);
                tempStrBuilder.append("&&");
            }

            tempStrBuilder.append(newPhone);
            return tempStrBuilder.toString();
        } else {
            return orgPhones;
        }
    }

    /**
     * Inverse of joinPhones: "111&&222" gives ["111", "222"], a value without "&&" gives one
     * element, and null gives null.
     */
    private static String[] splitPhones(String phoneNumbers) {
        return phoneNumbers == null?null:phoneNumbers.split("&&");
    }

    /**
     * Null-tolerant equality: two nulls are equal, while null and any string are not.
     */
    private static boolean equalsNullable(String str1, String str2) {
        return str1 != null?str1.equals(str2):str2 == null;
    }

    /**
     * Records a CAB delete. A fresh item with iOperType 3 goes into the cache, the id goes into
     * cabContactIdList for the engine, and a queue entry is added for applyCabOperations. Returns
     * false when the sync was cancelled, which makes observeContactsChange stop.
     */
    private static boolean deleteCabContact(Long entityId) {
        CONTACT_DATA cabNewItem = new CONTACT_DATA();
        cabNewItem.pcLuId = Long.toString(entityId.longValue());
        cabNewItem.iOperType = 3;
        boolean result = addToCabContactsMap(cabNewItem, entityId.longValue());
        if(!result) {
            return result;
        } else {
            synchronized(cabDataLock) {
                if(!cabSyncIsRunning || cabSyncIsTerminating) {
                    LogApi.d("NABApi", "addToNabContactsDataMap() Sync operation is canceled.");
                    return false;
                } else {
                    cabContactIdList.add(entityId);
                    HashMap saveContactMap = new HashMap();
                    saveContactMap.put("iOperType", Integer.valueOf(3));
                    saveContactMap.put("data", cabNewItem);
                    cabSaveContactDatas.add(saveContactMap);
                    return true;
                }
            }
        }
    }

    /**
     * Queues a CAB insert keyed by pcLuId, which must be numeric or parseLong throws. iOperType is
     * forced to 2, overriding whatever the caller set. The cache, id list and queue get the entry
     * as in deleteCabContact.
     */
    private static boolean queueCabInsert(CONTACT_DATA newData) {
        Long entityId = Long.parseLong(newData.pcLuId);
        newData.iOperType = 2;
        boolean result = addToCabContactsMap(newData, entityId.longValue());
        if(!result) {
            return result;
        } else {
            synchronized(cabDataLock) {
                if(!cabSyncIsRunning || cabSyncIsTerminating) {
                    LogApi.d("NABApi", "addToNabContactsDataMap() Sync operation is canceled.");
                    return false;
                } else {
                    cabContactIdList.add(entityId);
                    HashMap saveContactMap = new HashMap();
                    saveContactMap.put("iOperType", Integer.valueOf(2));
                    saveContactMap.put("data", newData);
                    cabSaveContactDatas.add(saveContactMap);
                    return true;
                }
            }
        }
    }

    /**
     * Same as queueCabInsert with iOperType 4, for contacts whose name or phones changed.
     */
    private static boolean queueCabUpdate(CONTACT_DATA newData) {
        Long entityId = Long.parseLong(newData.pcLuId);
        newData.iOperType = 4;
        boolean result = addToCabContactsMap(newData, entityId.longValue());
        if(!result) {
            return result;
        } else {
            synchronized(cabDataLock) {
                if(!cabSyncIsRunning || cabSyncIsTerminating) {
                    LogApi.d("NABApi", "addToNabContactsDataMap() Sync operation is canceled.");
                    return false;
                } else {
                    cabContactIdList.add(entityId);
                    HashMap saveContactMap = new HashMap();
                    saveContactMap.put("iOperType", Integer.valueOf(4));
                    saveContactMap.put("data", newData);
                    cabSaveContactDatas.add(saveContactMap);
                    return true;
                }
            }
        }
    }

    /**
     * Builds one CAB row insert. name joins given name, family name and nickname with "&&", and is
     * written only when one of them is non-empty: given "G", no family name and nickname "N" give
     * "G&&N". contact_id is the combined key as a long, and raw_contact_id is written as text.
     * phones joins pcMobile, pcHomeTel, pcCompanyTel and pcOtherPhone in that order. A null entity
     * adds nothing.
     */
    private static void contactBuildCabInsert(ArrayList<ContentProviderOperation> contactBatchOperations, CONTACT_DATA entity) {
        if(entity != null) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CABContactProvider.getContentUri());
            ContentValues value = new ContentValues();
            String phones = null;
            if(entity.pcFirstName != null && entity.pcFirstName.length() > 0 || entity.pcLastName != null && entity.pcLastName.length() > 0 || entity.pcNickName != null && entity.pcNickName.length() > 0) {
                value.put("name", mergeValues(mergeValues(entity.pcFirstName, entity.pcLastName), entity.pcNickName));
            }

            if(entity.pcLuId != null && entity.pcLuId.length() > 0) {
                value.put("contact_id", Long.valueOf(Long.parseLong(entity.pcLuId)));
            }

            value.put("version", Integer.valueOf(entity.iVersion));
            value.put("raw_contact_id", Long.toString(entity.rawContactID));
            if(entity.pcMobile != null && entity.pcMobile.length() > 0) {
                phones = entity.pcMobile;
            }

            if(entity.pcHomeTel != null && entity.pcHomeTel.length() > 0) {
                phones = joinPhones(phones, entity.pcHomeTel);
            }

            if(entity.pcCompanyTel != null && entity.pcCompanyTel.length() > 0) {
                phones = joinPhones(phones, entity.pcCompanyTel);
            }

            if(entity.pcOtherPhone != null && entity.pcOtherPhone.length() > 0) {
                phones = joinPhones(phones, entity.pcOtherPhone);
            }

            value.put("phones", phones);
            builder.withValues(value);
            contactBatchOperations.add(builder.build());
        }
    }

    /**
     * Builds one CAB row update matched by contact_id = pcLuId, following the same name and phones
     * rules as the insert; contact_id itself is not rewritten. phones is always put, so an entry
     * without numbers stores null, while name is left alone when every name part is empty.
     */
    private static void contactBuildCabUpdate(ArrayList<ContentProviderOperation> contactBatchOperations, CONTACT_DATA entity) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(CABContactProvider.getContentUri());
        ContentValues value = new ContentValues();
        String phones = null;
        builder.withSelection("contact_id  =? " + "", new String[]{entity.pcLuId});
        if(entity.pcFirstName != null && entity.pcFirstName.length() > 0 || entity.pcLastName != null && entity.pcLastName.length() > 0 || entity.pcNickName != null && entity.pcNickName.length() > 0) {
            value.put("name", mergeValues(mergeValues(entity.pcFirstName, entity.pcLastName), entity.pcNickName));
        }

        value.put("version", Integer.valueOf(entity.iVersion));
        value.put("raw_contact_id", Long.toString(entity.rawContactID));
        if(entity.pcMobile != null && entity.pcMobile.length() > 0) {
            phones = entity.pcMobile;
        }

        if(entity.pcHomeTel != null && entity.pcHomeTel.length() > 0) {
            phones = joinPhones(phones, entity.pcHomeTel);
        }

        if(entity.pcCompanyTel != null && entity.pcCompanyTel.length() > 0) {
            phones = joinPhones(phones, entity.pcCompanyTel);
        }

        if(entity.pcOtherPhone != null && entity.pcOtherPhone.length() > 0) {
            phones = joinPhones(phones, entity.pcOtherPhone);
        }

        value.put("phones", phones);
        builder.withValues(value);
        contactBatchOperations.add(builder.build());
    }

    // Returns true when the name or the phones read from the system differ from the stored CAB row.
    private static boolean submitChange(CONTACT_DATA systemInfo, CONTACT_DATA cabInfo) {
        LogApi.d("NABApi", " submitChange() start ");
        boolean isModify = false;
        String newCabName = null;
        String newPhones = null;
        // Name and phones are rebuilt exactly as contactBuildCabInsert writes them, so the
        // comparison is between like-formatted values. Order matters: stored "111&&222" against
        // rebuilt "222&&111" counts as a change.
        if(systemInfo.pcFirstName != null && systemInfo.pcFirstName.length() > 0 || systemInfo.pcLastName != null && systemInfo.pcLastName.length() > 0 || systemInfo.pcNickName != null && systemInfo.pcNickName.length() > 0) {
            newCabName = mergeValues(mergeValues(systemInfo.pcFirstName, systemInfo.pcLastName), systemInfo.pcNickName);
        }

        if(systemInfo.pcMobile != null && systemInfo.pcMobile.length() > 0) {
            newPhones = systemInfo.pcMobile;
        }

        if(systemInfo.pcHomeTel != null && systemInfo.pcHomeTel.length() > 0) {
            newPhones = joinPhones(newPhones, systemInfo.pcHomeTel);
        }

        if(systemInfo.pcCompanyTel != null && systemInfo.pcCompanyTel.length() > 0) {
            newPhones = joinPhones(newPhones, systemInfo.pcCompanyTel);
        }

        if(systemInfo.pcOtherPhone != null && systemInfo.pcOtherPhone.length() > 0) {
            newPhones = joinPhones(newPhones, systemInfo.pcOtherPhone);
        }

        if(equalsNullable(newCabName, cabInfo.pcName) && equalsNullable(newPhones, cabInfo.pcMobile)) {
            LogApi.d("NABApi", " submitChange() caused by name or phones---no");
        } else {
            LogApi.d("NABApi", " submitChange() caused by name or phones---yes");
            isModify = true;
        }

        return isModify;
    }

    /**
     * Prepares a full rebuild: every cache key goes into cabContactIdList for the engine, and
     * every cache entry is queued as an insert, in HashMap key order. Returns false when the sync
     * was cancelled or the cache released, so the caller stops before the CAB table is emptied.
     */
    private static boolean initCabTable() {
        LogApi.d("NABApi", " initCABTable() start");
        synchronized(cabDataLock) {
            if(!cabSyncIsRunning || cabSyncIsTerminating) {
                LogApi.e("NABApi", "buildAllCabContactsDataForRefreshSync() Sync operation is canceled.");
                return false;
            } else if(!cabContactsCache.isInitialized() || cabContactIdList == null) {
                LogApi.e("NABApi", " buildAllCabContactsDataForRefreshSync and cabContactIdList is null");
                return false;
            } else {
                cabContactIdList.clear();
                cabContactIdList.addAll(cabContactsCache.getKeys());
                Iterator iterator = cabContactIdList.iterator();

                while(iterator.hasNext()) {
                    Long entityAllord = (Long)iterator.next();
                    CONTACT_DATA cabInfo = (CONTACT_DATA)cabContactsCache.getValue(entityAllord);
                    HashMap saveContactMap = new HashMap();
                    saveContactMap.put("iOperType", Integer.valueOf(2));
                    saveContactMap.put("data", cabInfo);
                    cabSaveContactDatas.add(saveContactMap);
                }

                return true;
            }
        }
    }

    static {
        // Locks and collections exist from class load, before getInstance runs, so static entry
        // points can lock them at any time.
        cabStateLock = new Object();
        nabLock = new Object();
        nabSyncLock = new Object();
        nabContactsCache = new NABApi.IdObjectMap();
        nabSaveContactDatas = new ArrayList();
        nabBatchOps = new ArrayList();
        cabDataLock = new Object();
        cabSyncLock = new Object();
        cabContactsCache = new NABApi.IdObjectMap();
        cabContactIdList = new ArrayList();
        cabSaveContactDatas = new ArrayList();
        cabBatchOps = new ArrayList();
        nabExecutor = null;
        cabExecutor = null;
        instance = null;
        appContext = null;
        localBroadcastManager = null;
        localContactId = 0;
        localBufferIndex = 0;
        localContactCount = 0;
        localDatabaseMode = 0;
        photoUploadMode = 0;
        // The no-argument Handler constructor binds to the looper of the thread loading this
        // class, and throws if that thread has none; addressBookObserver's handler below depends
        // on the same thread.
        handler = new Handler();
        lastPhotoBytes = null;
        lastPhotoBase64 = null;
        nabCallback = new Callback() {
            // Engine callback carrying one contact from the server. Only service 0 is handled:
            // other services are logged and answered with 0, null arguments get 1, and a cancelled
            // sync gets 1. The change is queued for the address book, or in local upload mode
            // turned into a Nabinfo in syncContactList. ContactUpload creates that list before it
            // sets the mode.
            public final int sciNabUpdateContactData(int iServiceType, CONTACT_DATA pstData, String[] pcLuId) {
                LogApi.d("NABApi", "sciNabUpdateContactData enter");
                if(pstData != null && pcLuId != null) {
                    if(iServiceType == 0) {
                        synchronized(NABApi.nabLock) {
                            if(!NABApi.nabSyncIsRunning || NABApi.nabSyncIsTerminating) {
                                LogApi.d("NABApi", "sciNabUpdateContactData() NAB Sync operation is canceled.");
                                return 1;
                            }

                            int entityAllord;
                            if("".equals(pstData.pcLuId) || pstData.pcLuId == null) {
                                // Contacts without a local id get one derived from name, mobile and a random value.
                                entityAllord = 0;
                                if(pstData.pcName != null) {
                                    entityAllord = 0 + pstData.pcName.hashCode();
                                }

                                if(pstData.pcMobile != null) {
                                    entityAllord += pstData.pcMobile.hashCode();
                                }

                                // The id is the name hash plus the mobile hash plus the absolute
                                // value of (object hash + a random number below 21474836), and the
                                // int sums wrap on overflow. Example: hashes 10 and 20, object
                                // hash 5 and random 100 give 10 + 20 + 105 = 135. It is sent back
                                // as "135" in pcLuId[0], while pstData.pcLuId is left as it was.
                                entityAllord += Math.abs(pstData.hashCode() + (new SecureRandom()).nextInt(21474836));
                                pcLuId[0] = String.valueOf(entityAllord);
                            }

                            HashMap saveContactMap = new HashMap();
                            // The map keeps the engine's iOperType, which applyNabOperations uses
                            // to choose between insert and replace.
                            saveContactMap.put("iOperType", Integer.valueOf(pstData.iOperType));
                            saveContactMap.put("data", pstData);
                            if(NABApi.localDatabaseMode == 1) {
                                LogApi.d("NABApi", "sciNabUpdateContactData NAB_LOCAL_DATABASE_SWITCH  1");
                                Nabinfo userProfile;
                                (userProfile = new Nabinfo("a", "b")).setMobile(pstData.pcMobile);
                                userProfile.setName(pstData.pcName);
                                NABApi.syncContactList.add(userProfile);
                                LogApi.e("NABApi", new StringBuilder().append("getSyncContactData pcMobile").append(pstData.pcMobile).append(pstData.pcName).toString());
                            } else {
                                NABApi.nabSaveContactDatas.add(saveContactMap);
                            }

                            return 0;
                        }
                    } else {
                        LogApi.d("NABApi", " sciNabUpdateContactData, invalid iServiceType %d.", new Object[]{Integer.valueOf(iServiceType)});
                        return 0;
                    }
                } else {
                    return 1;
                }
            }

            // Rescales engine progress. For NAB type 203 it passes through unchanged. For other
            // NAB types, values above 50 are squeezed: 100 becomes 50 + 50 / 5 = 60 and 75 becomes
            // 55, leaving 60 to 100 for the save phase in nabSyncOKInThread. CAB progress is
            // halved, so 100 is reported as 50.
            public final int sciNabSyncProgress(int iServiceType, int iProgress, int iCurCount, int iFailedCount) {
                int progressPct;
                if(iServiceType == 0) {
                    if(NABApi.nabSyncType == 203) {
                        return NABApi.saSyncProgress(iServiceType, iProgress);
                    } else if(iProgress <= 50) {
                        return NABApi.saSyncProgress(iServiceType, iProgress);
                    } else {
                        // Above 50 the reported progress is compressed.
                        progressPct = 50 + (iProgress - 50) / 5;
                        return NABApi.saSyncProgress(iServiceType, progressPct);
                    }
                } else if(iServiceType == 1) {
                    progressPct = iProgress / 2;
                    return NABApi.saSyncProgress(iServiceType, progressPct);
                } else {
                    LogApi.d("NABApi", " sciNabSyncProgress, invalid iServiceType %d.", new Object[]{Integer.valueOf(iServiceType)});
                    return 1;
                }
            }

            // Hands the finish to the service's executor so the engine callback returns at once;
            // the list size is read without a lock and only logged.
            public final int sciNabSyncOk(int iServiceType) {
                LogApi.i("NABApi", "sciNabSyncOk() start");
                if(iServiceType == 0) {
                    LogApi.d("NABApi", " sciNabSyncOk   nabSaveContactDatas.SIZE()" + NABApi.nabSaveContactDatas.size());
                    NABApi.nabSyncOKInThread();
                    return 0;
                } else if(iServiceType == 1) {
                    LogApi.d("NABApi", " sciNabSyncOk   cabSaveContactDatas.SIZE()" + NABApi.cabSaveContactDatas.size());
                    NABApi.cabSyncOKInThread();
                    return 0;
                } else {
                    LogApi.d("NABApi", " sciNabSyncOk, invalid iServiceType %d.", new Object[]{Integer.valueOf(iServiceType)});
                    return 1;
                }
            }

            // For NAB it drops the cache and queues, broadcasts the failure and clears the running
            // flag, returning 1 if the sync was already cancelled. For CAB, failure code 508 with
            // an instance present calls terminateSync, which re-enters the two CAB locks held
            // here, then queues a full sync through scheduleCabSync(205). Any other CAB failure
            // drops the cache, ids and queues and is broadcast. An unknown service returns 0.
            public final int sciNabSyncFailed(int iServiceType, int iBindHandle, int iFailedCode) {
                if(iServiceType == 0) {
                    LogApi.i("NABApi", "sciNabSyncFailed() NAB start");
                    synchronized(NABApi.nabSyncLock) {
                        synchronized(NABApi.nabLock) {
                            if(!NABApi.nabSyncIsRunning || NABApi.nabSyncIsTerminating) {
                                LogApi.d("NABApi", "sciNabSyncFailed() Sync operation is canceled.");
                                return 1;
                            }

                            NABApi.nabContactsCache.release();
                            NABApi.nabSaveContactDatas.clear();
                            NABApi.nabBatchOps.clear();
                            NABApi.broadcastSyncFailed(iServiceType, iBindHandle, iFailedCode);
                            NABApi.nabSyncIsRunning = false;
                            LogApi.d("NABApi", " sciNabSyncFailed() set nabSyncIsRunning:false.");
                            return 0;
                        }
                    }
                } else if(iServiceType == 1) {
                    LogApi.i("NABApi", "sciNabSyncFailed() CAB start");
                    synchronized(NABApi.cabSyncLock) {
                        synchronized(NABApi.cabDataLock) {
                            if(NABApi.cabSyncIsRunning && !NABApi.cabSyncIsTerminating) {
                                if(iFailedCode == 508) {
                                    LogApi.d("NABApi", " sciNabSyncFailed enter, CONTACTSYNC_FAILED_CODE_SYNCML_DEVICE_CHANGE.");
                                    if(NABApi.instance != null) {
                                        NABApi.terminateSync(iServiceType);
                                        NABApi.scheduleCabSync(205);
                                        return 0;
                                    }

                                    LogApi.d("NABApi", " sciNabSyncFailed enter, mInstance null point.");
                                }

                                NABApi.cabContactsCache.release();
                                NABApi.cabContactIdList.clear();
                                NABApi.cabSaveContactDatas.clear();
                                NABApi.cabBatchOps.clear();
                                NABApi.broadcastSyncFailed(iServiceType, iBindHandle, iFailedCode);
                                NABApi.cabSyncIsRunning = false;
                                LogApi.d("NABApi", " sciNabSyncFailed: @cabSyncIsRunning = false.");
                                return 0;
                            }

                            LogApi.d("NABApi", "sciNabSyncFailed() Sync operation is canceled.");
                            return 1;
                        }
                    }
                } else {
                    LogApi.d("NABApi", " sciNabSyncOk, invalid iServiceType %d.", new Object[]{Integer.valueOf(iServiceType)});
                    return 0;
                }
            }

            // Both data callbacks only delegate, to saGetContactsIDList and saGetContactsData.
            public final long[] sciNabGetContactIdList(int iServiceType) {
                return NABApi.saGetContactsIDList(iServiceType);
            }

            public final int sciNabGetContactData(int iServiceType, long entityAllord, CONTACT_DATA[] pstData) {
                return NABApi.saGetContactsData(iServiceType, entityAllord, pstData);
            }

            // The engine reports a service change. deviceChangeState 1 lets the engine continue,
            // and -1 calls terminateSyncWhenDeviceChange. Any other value, including the starting
            // 0, saves cabNotifyUi into cabRestartSaved, terminates the CAB sync whatever
            // iServiceType is, and broadcasts EVENT_CONTACTSYNC_DEVICE_CHANGE.
            public final int sciNabSyncServiceChange(int iServiceType, int iChangeCodeType) {
                LogApi.d("NABApi", "sciNabSyncServiceChange() entry ");
                if(NABApi.deviceChangeState == 1) {
                    SciNab.syncContinue(iServiceType);
                } else if(NABApi.deviceChangeState == -1) {
                    NABApi.terminateSyncWhenDeviceChange();
                } else {
                    NABApi.cabRestartSaved = NABApi.cabNotifyUi;
                    NABApi.terminateSync(1);
                    NABApi.saCabSyncServiceChange(iChangeCodeType);
                }

                return 0;
            }
        };
        // Login status listener. A "new_status" extra of 1, logged as server connected, schedules
        // a CAB check 10 seconds later if the user allowed CAB, replacing any pending one. Any
        // other status, or no extra at all (read as -1), does nothing. A running sync makes it
        // drop the request without queuing it.
        connectStatusReceiver = new BroadcastReceiver() {
            public final void onReceive(Context context, Intent intent) {
                LogApi.d("NABApi", "imsConnectStatusChangeReceiver receive broadcast.");
                int afterStatus = intent.getIntExtra("new_status", -1);
                if(afterStatus == 1) {
                    LogApi.d("NABApi", " Auto upload called by server connected.");
                    if(NABApi.getIsUserAllowCAB()) {
                        if(!NABApi.cabSyncIsRunning || NABApi.cabSyncIsTerminating) {
                            NABApi.handler.removeCallbacks(NABApi.cabSyncRunnable);
                            NABApi.handler.postDelayed(NABApi.cabSyncRunnable, 10000L);
                            return;
                        }

                        LogApi.d("NABApi", " imsConnectStatusChangeReceiver: cab Sync is running, cancel this call.");
                    }
                }

            }
        };
        // Address book listener on the loading thread's looper. Each change restarts the 10-second
        // delay, so a burst of edits produces one check: edits at 0, 4 and 8 seconds give a check
        // at 18 seconds. While a sync runs, a change sets cabSyncQueued instead, and the check
        // runs 10 seconds after that sync succeeds.
        addressBookObserver = new ContentObserver(new Handler()) {
            public final void onChange(boolean selfChange) {
                super.onChange(selfChange);
                LogApi.d("NABApi", " Auto upload called by address book change. ");
                if(NABApi.getIsUserAllowCAB()) {
                    if(!NABApi.cabSyncIsRunning || NABApi.cabSyncIsTerminating) {
                        NABApi.handler.removeCallbacks(NABApi.cabSyncRunnable);
                        NABApi.handler.postDelayed(NABApi.cabSyncRunnable, 10000L);
                        return;
                    }

                    LogApi.d("NABApi", " AddressBookChangeObserver.onChange: cab Sync is running, cancel this call.");
                    NABApi.cabSyncQueued = true;
                }

            }
        };
        // Runs on the handler's looper and moves the work into CabCheckTask, so the contact
        // queries run on the AsyncTask background thread.
        cabSyncRunnable = new Runnable() {
            public final void run() {
                if(!NABApi.cabSyncIsRunning || NABApi.cabSyncIsTerminating) {
                    (new NABApi.CabCheckTask()).execute(new Void[0]);
                } else {
                    LogApi.d("NABApi", " CabSyncThread.run: cab Sync is running, cancel this call.");
                    NABApi.cabSyncQueued = true;
                }
            }
        };
    }

    /**
     * Background incremental check. cabNotifyUi is cleared first, so results are not broadcast
     * unless a UI request joins later. It calls runCabSyncBySdk(220) directly on the AsyncTask
     * thread rather than through cabExecutor, and cabSyncLock keeps it apart from other CAB work.
     */
    static final class CabCheckTask extends AsyncTask<Void, Void, Void> {
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        protected final Void doInBackground(Void... params) {
            NABApi.cabNotifyUi = false;
            NABApi.runCabSyncBySdk(220);
            return null;
        }
    }

    /**
     * HashMap from id to value, with an initialized flag. After release the map is gone: lookups
     * return false or null, puts are ignored and getKeys returns null, so callers replace a
     * released map with a new one. It has no locking of its own; callers hold nabLock or
     * cabDataLock around it.
     */
    static final class IdObjectMap {
        private HashMap<Long, Object> entries = null;
        private boolean initialized = false;

        public final boolean isInitialized() {
            return this.initialized;
        }

        public final boolean hasKey(Long key) {
            return this.entries == null?false:this.entries.containsKey(key);
        }

        /**
         * Returns null both for an absent key and for a released map.
         */
        public final Object getValue(Long key) {
            return key != null && this.entries != null?(this.entries.containsKey(key)?this.entries.get(key):null):null;
        }

        /**
         * Ignored for a null key, a null value or a released map; otherwise it behaves like put.
         */
        public final void replaceValue(Long key, Object value) {
            if(key != null && value != null && this.entries != null) {
                if(this.entries.containsKey(key)) {
                    this.entries.remove(key);
                }

                this.entries.put(key, value);
            }
        }

        /**
         * Keeps the first value for a key; later values for it are ignored, as are nulls.
         */
        public final void putIfAbsent(Long key, Object value) {
            if(key != null && value != null && this.entries != null && !this.entries.containsKey(key)) {
                this.entries.put(key, value);
            }

        }

        /**
         * Returns a copy of the keys in HashMap order, so changes to the list do not touch the
         * map.
         */
        public final List<Long> getKeys() {
            if(this.entries == null) {
                return null;
            } else {
                ArrayList list = new ArrayList();
                Set keys = this.entries.keySet();
                Iterator iterator = keys.iterator();

                while(iterator.hasNext()) {
                    Long key = (Long)iterator.next();
                    list.add(key);
                }

                return list;
            }
        }

        public IdObjectMap() {
            this.entries = new HashMap();
            this.initialized = true;
        }

        public final void release() {
            if(this.entries != null) {
                this.entries.clear();
                this.entries = null;
            }

            this.initialized = false;
        }
    }

    /**
     * Wraps a one-thread pool, so tasks run one at a time in submission order. After shutdown,
     * submit throws, and the task is then logged and dropped. shutdown itself lets running and
     * queued tasks finish.
     */
    static final class ContactSyncExecutorService {
        private ExecutorService executor = null;

        public ContactSyncExecutorService() {
            this.executor = Executors.newFixedThreadPool(1);
        }

        public final void submitTask(Runnable task) {
            if(this.executor != null && task != null) {
                try {
                    this.executor.submit(task);
                } catch (Exception e) {
                    LogApi.e("NABApi", new StringBuilder().append("ContactSyncExecutorService runInThread() mExecutor.submit throw exception.").append(e.getMessage()).toString());
                }

            } else {
                LogApi.e("NABApi", "ContactSyncExecutorService runInThread() imput param is null.");
            }
        }

        public final void shutdown() {
            if(this.executor != null && !this.executor.isTerminated()) {
                this.executor.shutdown();
            }

        }
    }
}
