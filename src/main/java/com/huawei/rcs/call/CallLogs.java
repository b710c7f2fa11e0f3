/*
 * Keeps call records in a content-provider table and reads them back for call-history screens, as
 * single rows or grouped by number, all through the context's ContentResolver. Every read, update
 * and most deletes go to CALLLOG_CONTENT_URI, a static table URI shared by all methods: the
 * platform call log or the CallLogConsts table, chosen in the constructor and again by
 * setCallLogUri. Video calls are written to that table with the matching voice type 1 to 3, plus a
 * RichCalllogData row that keys the real type 4 to 6 by the call-log id. Readers load that
 * id-to-type map with getRichCallLogTypes and put the real type back on matching rows.
 * createInstance must run before getInstance returns anything but null.
 */
package com.huawei.rcs.call;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.rcs.call.provider.CallLogConsts;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter for CallLog database
 * 
 * System call log
 */
public final class CallLogs {
    static final String TAG = "V2OIP";
    /**
     * The single instance; it is null until createInstance runs and is never replaced after that.
     */
    private static CallLogs instance = null;
    /**
     * The main call-log table used by every method except insertCustomCallLog and
     * getAllCallLogsByType, which name their tables directly; it is static, so a change made by
     * setCallLogUri affects every later call.
     */
    private static Uri CALLLOG_CONTENT_URI = null;
    /**
     * Context whose ContentResolver runs every query, insert, update and delete in this class.
     */
    private Context ctx;
    /**
     * Voice types are 1 to 3 and the video types are those values plus 3; insertCallLogRecord,
     * deleteCalllogByNumberAndType, typeSelection and isSameAction all rely on that gap of 3.
     */
    public static final int CALLLOG_TYPE_VOICE_INCOMING = 1;
    public static final int CALLLOG_TYPE_VOICE_OUTGONG = 2;
    public static final int CALLLOG_TYPE_VOICE_MISSING = 3;
    public static final int CALLLOG_TYPE_VIDEO_INCOMING = 4;
    public static final int CALLLOG_TYPE_VIDEO_OUTGONG = 5;
    public static final int CALLLOG_TYPE_VIDEO_MISSING = 6;
    private static final int CALLLOG_TYPE_DELETE_INCOMING = 1;
    private static final int CALLLOG_TYPE_DELETE_OUTGOING = 2;
    private static final int CALLLOG_TYPE_DELETE_MISSED = 3;
    private static final int CALLLOG_TYPE_ALL = 0;
    private static final int CALLLOG_TYPE_AUDIO = 1;
    private static final int CALLLOG_TYPE_VIDEO = 2;
    /**
     * insertCustomCallLog rejects any type from 0 to this value inclusive, so a custom type must
     * be negative or at least 33.
     */
    private static final int CALLLOG_TYPE_LIMIT = 32;

    /**
     * Synchronized, so concurrent first calls still build one instance; once it exists, the ctx of
     * any later call is ignored.
     */
    public synchronized static void createInstance(Context ctx) {
        if (instance == null) {
            instance = new CallLogs(ctx);
        }
    }

    /**
     * Not synchronized and does not create anything: it returns null if createInstance has not run
     * yet.
     */
    public static CallLogs getInstance() {
        return instance;
    }

    /**
     * Runs once, from createInstance; the context is kept for the life of the singleton.
     */
    private CallLogs(Context ctx) {
        this.ctx = ctx; 
        try
        {
            // Probes for the platform call log class. If it cannot be loaded, the CallLogConsts
            // table is used instead and the "UseSysCallLog" setting is set to "no"; otherwise the
            // table follows that setting, which an app may have made before init.
            Class.forName("android.provider.CallLog$Calls");
            setCallLogUri();
        }
        catch (Exception e)
        {
            CALLLOG_CONTENT_URI = CallLogConsts.Calls.CONTENT_URI;
            CallApi.setCustomCfg("UseSysCallLog","no");
            LogApi.e(TAG,
                    "CallLogs system calllog no found: " + e.getMessage());
        }
    }

    /**
     * Synchronized on the class, the same lock createInstance uses; it picks the table again from
     * the current flag, so calling it after that setting changes points every later read and write
     * at the other table.
     */
    protected synchronized static void setCallLogUri() {
        if (_CallApi.getIsUseSysCallLog()) {
            CALLLOG_CONTENT_URI = android.provider.CallLog.Calls.CONTENT_URI;
        } else {
            CALLLOG_CONTENT_URI = CallLogConsts.Calls.CONTENT_URI;
        }
    }

    /**
     * delete all call logs from the CallLog database
     */
    public void deleteAllCalllogs() {
    	// These counts only feed the log lines; the method returns nothing.
    	int iSysCallLog = 0;
    	int iRichCallLog = 0;
        int iRCSCallLog = 0;
        try {
            // Order is the rich table, then the current main table, then the CallLogConsts table;
            // when the main table already is CallLogConsts, the third delete finds nothing left
            // and logs 0. An exception skips the deletes after it, so a failure on the first
            // delete leaves both call tables untouched.
            iRichCallLog = this.ctx.getContentResolver().delete(RichCalllogData.CONTENT_URI,
                    null, null);
            iSysCallLog = this.ctx.getContentResolver().delete(CALLLOG_CONTENT_URI,
                    null, null);
            LogApi.d(TAG, "CallLogs deleteAllCallLogs SysCalllog:"+iSysCallLog);
            iRCSCallLog = this.ctx.getContentResolver().delete(CallLogConsts.Calls.CONTENT_URI,
                    null, null);
            LogApi.d(TAG, "CallLogs deleteAllCallLogs RichCallLog:" + iRichCallLog + " RCSLog:" + iRCSCallLog);               
		} catch (Exception ee) {
            LogApi.e(TAG,
                    "CallLogs deleteAllCalllogs: " + ee.getMessage());
        }
    }

    /**
     * delete the call log with the given id from the CallLog database
     * 
     * @param callLogId
     */
    public void deleteCalllog(String callLogId) {
        try {
            // Deletes the main row by its _id, then the rich row whose calls_id holds the same id,
            // because rich rows are keyed by main-table ids; if the first delete throws, the
            // second does not run.
            this.ctx.getContentResolver().delete(CALLLOG_CONTENT_URI, "_id=?",
                    new String[] {
                        callLogId
                    });
            this.ctx.getContentResolver().delete(RichCalllogData.CONTENT_URI, "calls_id=?",
                    new String[] {
                        callLogId
                    });
        } catch (Exception e) {
            LogApi.e(TAG,
                    "CallLogs deleteCalllog" + e.getMessage());
        }
    }

    /**
     * delete all call logs of a given contact from the CallLog database
     * 
     * @param contact
     */
    public void deleteCalllogByContact(String contact) {
        try {
            // Matches the number column exactly and the rich table by contact_number, which
            // insertCallLogRecord fills with the same number minus spaces, so a number stored in
            // another spelling is not deleted.
            this.ctx.getContentResolver().delete(CALLLOG_CONTENT_URI,
                    "number=?", new String[] {
                        contact
                    });

            this.ctx.getContentResolver().delete(RichCalllogData.CONTENT_URI,
                    "contact_number=?", new String[] {
                        contact
                    });
        } catch (Exception e) {
            LogApi.e(TAG,
                    "CallLogs deleteCalllogByContact" + e.getMessage());
        }
    }

    /**
     * remove all historic calllog from database.
     * 
     * @param contact
     *            : contact,which is going to be delete. if not exist or failure, do nothing and ignore
     */
    public void deleteAllCalllogByContact(String contact) {
        
        // Scans the main table newest first and compares the getOnlyUri form of each row's number
        // with that of the contact, so differently spelled numbers with the same getOnlyUri form
        // all match; a failure is only logged.
        Cursor cursor = null;
        String sortOrder = "date DESC";
        String number = null;
        String dstContact = null;
        int removedNumber = 0;
        try 
        {
            cursor = ctx.getContentResolver().query(CALLLOG_CONTENT_URI, null, null, null, sortOrder);
            // An empty table or a null cursor returns at once; the finally block still runs.
            if(null == cursor || !cursor.moveToFirst() )
                return;
            do{
                number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                
                number = SysApi.PhoneUtils.getOnlyUri(number);
                dstContact = SysApi.PhoneUtils.getOnlyUri(contact);
                // Inside a do-while, continue jumps to the loop condition, so a row that does not
                // match just advances the cursor.
                if(!number.equals(dstContact))
                    continue;
                // The raw stored number is read again, so the delete uses the exact stored
                // spelling and removes every row with that string in one call, not just this row.
                number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                
                //delete history call log which has same number.
                int numberRemoved = this.ctx.getContentResolver().delete(CALLLOG_CONTENT_URI, "number=?",
                        new String[] {
                            number});
                // The delete changes the table under the open cursor, so it is closed and queried
                // again, then placed one row back so that moveToNext in the loop condition lands
                // on the same index. Example: a match at position 3 removes all rows with that
                // string; rows 0 to 2 did not match and remain, so the new cursor goes to 2 and
                // moveToNext reaches the row that followed. At position 0 it moves to -1, before
                // the first row.
                if(numberRemoved != 0)
                {
                    int lastCursorPosition = cursor.getPosition();
                    //cause cursor has been modified, so gen a new one.
                    cursor.close();
                    cursor = ctx.getContentResolver().query(CALLLOG_CONTENT_URI, null, null, null, sortOrder);
                    if(cursor != null){
                        cursor.moveToPosition(lastCursorPosition-1);
                        LogApi.d(TAG, "Call CallLogs deleteAllCalllogByContact new cursor is not null.");
                    }
                    LogApi.d(TAG, "Call CallLogs deleteAllCalllogByContact lastCursorPosition:"+lastCursorPosition);
                }
                
                // Runs even when the main delete removed nothing, and matches the rich rows by the
                // raw stored number.
                this.ctx.getContentResolver().delete(RichCalllogData.CONTENT_URI, "contact_number=?", new String[]{number});
                // Counts the stored spellings handled; the loop condition stops after two, so a
                // single call removes at most two different spellings of the contact.
                removedNumber++;
            }while((null != cursor) && cursor.moveToNext() && removedNumber < 2);
            
        } 
        catch (Exception e) 
        {
            LogApi.e(TAG,"Call CallLogs deleteAllCalllogByContact: deleteAllCalllogByContact get Exception" + e.getMessage());
        } 
        finally 
        {
            // Closes whichever cursor is current, including one opened again inside the loop.
            if (null != cursor) 
            {
                cursor.close();
            }
        }
    }
    /**
     * delete calllog by number and call log type
     * 
     * @param number
     * @param calllogType
     *            :1-incoming call, 2-outgoing call, 3-missed incoming call;
     *             the matching video entries of the rich call log are deleted too
     */
    public void deleteCalllogByNumberAndType(String number, int calllogType) {
        // A null or empty number returns without deleting anything.
        if(TextUtils.isEmpty(number))
            return;

        String systemWhereValue = "";
        String rcsWhereValue = "";
        
        // Each voice type deletes main rows of that type and rich rows of the video type 3 higher;
        // for example 2 gives main "type = 2" and rich "type = 5". Any other value, the video
        // types 4 to 6 included, returns without deleting.
        switch (calllogType) 
        {
		case CALLLOG_TYPE_VOICE_INCOMING:
			systemWhereValue = "1";
			rcsWhereValue = "4";
			break;
		case CALLLOG_TYPE_VOICE_OUTGONG:
			systemWhereValue = "2";
			rcsWhereValue = "5";
			break;
		case CALLLOG_TYPE_VOICE_MISSING:
			systemWhereValue = "3";
			rcsWhereValue = "6";
			break;
		default:
			return;
		}
        
        // Because video calls are stored with the voice type, type 1 also deletes the main rows of
        // video incoming calls from this number, and the rich clause removes their type 4 rows
        // alongside.
        String systemWhere = "number=? and type = " + systemWhereValue;
        String rcsWhere = "contact_number=? and type = " + rcsWhereValue;
        
        LogApi.d(TAG, "CallLogs deleteCalllogByNumberAndType systemWhere:"+systemWhere+" rcsWhere:"+rcsWhere);
        try {
            // If this delete throws, the rich delete is skipped and the error is only logged.
            this.ctx.getContentResolver().delete(CALLLOG_CONTENT_URI, systemWhere,
                    new String[] {
                        number});
            this.ctx.getContentResolver().delete(RichCalllogData.CONTENT_URI, rcsWhere,
                    new String[] {
                        number});
        } catch (Exception e) {
            LogApi.e(TAG,
                    "CallLogs deleteCalllogByNumberAndType" + e.getMessage());
        }
    }

    /**
     * Get call logs from the call log database
     *
     * @return all call logs grouped by contact
     */
    public List<CallLogUISummary> getAllCallLogs() // when view call
                                                  // history
    {
        // -1 means no limit: the fill helpers stop early only when their limit is above zero.
        return getAllCallLogsGroupByContact(-1);
    }

    /**
     * Get call logs from the call log database
     * 
     * @param limit = -1,get all call logs from the call log database, otherwise will limit the callsLog to the necessary length.
     * 
     * @return read all calls and group by contact
     */
    public List<CallLogUISummary> getAllCallLogsGroupByContact(int limit) // when view
                                                                         // call
                                                                         // history
    {
        List<CallLogUISummary> callLogUISummaryList = new ArrayList<CallLogUISummary>();
        Cursor cursor = null;

        try {
            // order by last call time. if multiple call logs for a contact in
            // same time,
            // the order is not guarantied
            cursor = this.ctx.getContentResolver().query(CALLLOG_CONTENT_URI,
                    null, null, null, "date DESC");

            if(_CallApi.getIsUseSysCallLog())
            {
                fillCallLogsFromCursor(callLogUISummaryList, cursor, limit);
            }else{
                fillCallLogConstsFromCursor(callLogUISummaryList, cursor, limit);
            }
            
        } catch (Exception e) {
            LogApi.e(TAG,
                    "Call CallLogs getAllCallLogsGroupByContact: getAllCallLogs get Exception" + e.getMessage());
        } finally {
            // The fill helpers never close the cursor, so it is closed here, also after an
            // exception.
            if (cursor != null) {
                cursor.close();
            }

        }
        // On any failure the list holds whatever the helper added before it, possibly nothing.
        return callLogUISummaryList;
    }

    /**
     * Get call logs from the call log database
     * 
     * @return read all calls without group
     */
    public List<CallLog> getAllCallLogsList(int callLogType, int limit) // when
                                                                        // view
                                                                        // call
                                                                        // history
    {
        List<CallLog> callLogList = new ArrayList<CallLog>();
        Cursor cursor = null;
        String whereClause = null;
        String orderBy = "date DESC";

        // 0 means every type; typeSelection gives the selection of one type.
        List<String> args = new ArrayList<String>();
        // Type 0 leaves the selection null and args empty, so every row is read; other types get
        // their clause and arguments from typeSelection.
        if (0 != callLogType)
            whereClause = typeSelection(callLogType, args);
        // The limit is appended to the sort order, so the provider receives for example "date DESC
        // LIMIT 20"; zero or a negative limit adds nothing.
        if (limit > 0)
            orderBy += " LIMIT " + limit;
        try {
            // The args array fills the ? placeholders that typeSelection wrote, in the same order.
            cursor = this.ctx.getContentResolver().query(CALLLOG_CONTENT_URI,
                    null, whereClause, args.toArray(new String[0]), orderBy);

            // The flag picks the row reader; the CallLogConsts one also reads sip_uri into each
            // PeerInfo.
            if(_CallApi.getIsUseSysCallLog())
            {
                fillCallLogsFromCursor(callLogList, cursor);
            }else{
                fillCallLogConstsFromCursor(callLogList, cursor);
            }
        } catch (Exception e) 
        {
            LogApi.e(TAG,
                    "Call CallLogs getAllCallLogsList: getAllCallLogs get Exception" + e.getMessage());
        } finally 
        {
            if (cursor != null) 
            {
                cursor.close();
            }
        }
        return callLogList;
    }

    /**
     * Get call logs from the call log database
     * 
     * @return, if param limit > 0, limit is the max numbers of UI summary list
     */
    public List<CallLogUISummary> getCallLogsByType(int callLogType, int limit) //  when view
                                                                                // Voice/Video
                                                                                // history
    {
        List<CallLogUISummary> callLogUISummaryList = new ArrayList<CallLogUISummary>();
        Cursor cursor = null;
        String where = null;
        String[] columnsCalllog;
        
        // The CallLogConsts helper reads sip_uri with getColumnIndexOrThrow, so that column has to
        // be in its projection; without it the helper would throw and the list would come back
        // empty.
        if(_CallApi.getIsUseSysCallLog())
        {
            columnsCalllog = new String[] {"number", "name", "date", "type", "new", "duration", "_id"};
        }else{
            columnsCalllog = new String[] {"number", "name", "date", "type", "new", "duration", "_id", "sip_uri"};
        }
        
        List<String> args = new ArrayList<String>();
        if (0 != callLogType)
            where = typeSelection(callLogType, args);

        LogApi.d(TAG, "Calllog type " + _CallApi.getIsUseSysCallLog() + " URI " + CALLLOG_CONTENT_URI);

        try {
            // Here the limit counts groups, not rows, because the fill helper applies it.
            cursor = this.ctx.getContentResolver().query(CALLLOG_CONTENT_URI,
                    columnsCalllog, where, args.toArray(new String[0]), "date DESC");

            if(_CallApi.getIsUseSysCallLog())
            {
                fillCallLogsFromCursor(callLogUISummaryList, cursor, limit);
            }else{
                fillCallLogConstsFromCursor(callLogUISummaryList, cursor, limit);
            }
        } catch (Exception e) 
        {
            LogApi.e(TAG,
                    "Call CallLogs getCallLogsByType: getCallLogsByType get Exception" + e.getMessage());
        } finally 
        {
            if (cursor != null) 
            {
                cursor.close();
            }
        }
    
        return callLogUISummaryList;
    }
    
    /**
     * get last result of getLastOutgoingCall()
     * 
     * @return last number
     */
    public String getLastOutGoingCallNumber() {
        // Always reads the platform call log, whatever table CALLLOG_CONTENT_URI points at.
        return android.provider.CallLog.Calls
                .getLastOutgoingCall(this.ctx);
    }

    /**
     * read calls of a given number
     * 
     * @param number
     * @return
     */
    public List<CallLogUIDetail> getCallLogDetailByNumber(String number) // when
                                                                         // view
                                                                         // call
                                                                         // history
                                                                         // (of a
                                                                         // given
                                                                         // number
                                                                         // )
    {
        List<CallLogUIDetail> callLogUIDetailList = new ArrayList<CallLogUIDetail>();
        String where;

        // Loaded first so each row's stored voice type can be replaced by its video type below.
        HashMap<String,Integer> richCallLogs = getRichCallLogTypes();
        
        // A number at least getMaxUriLenForCmp long is cut down by getOnlyUri and matched as a
        // suffix with LIKE '%value'; a shorter one must match exactly. Single quotes are doubled
        // so a quote in the number stays inside the SQL literal.
        if(number.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp())
        {
            number = SysApi.PhoneUtils.getOnlyUri(number);
            where = "number LIKE '%" + number.replace("'", "''") + "'";
        }
        else
        {
            where = "number = '" + number.replace("'", "''") + "'";
        }

        Cursor cursor = null;
        try {
            cursor = this.ctx.getContentResolver().query(CALLLOG_CONTENT_URI,
                    null, where, null, "date DESC");
            
            // No matching row leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) 
            {
                String callId, callNumber, callName, callTime, callType, callDuration;
                
                do {
                	
                    callId = cursor.getString(cursor
                            .getColumnIndexOrThrow("_id"));
                    callNumber = cursor.getString(cursor
                            .getColumnIndexOrThrow("number"));
                    callName = cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));
                    callTime = cursor.getString(cursor
                            .getColumnIndexOrThrow("date"));
                    callType = cursor.getString(cursor
                            .getColumnIndexOrThrow("type"));
                    
                    callDuration = cursor.getString(cursor
                            .getColumnIndexOrThrow("duration"));

                    // A rich entry for this id replaces the stored type, so a video call reads
                    // back as 4 to 6 instead of 1 to 3.
                    if(null != richCallLogs.get(callId))
                        callType = richCallLogs.get(callId).toString();

                    CallLogUIDetail callLogUIDetail = new CallLogUIDetail(callId, callNumber,
                            callName, callTime, callType, callDuration);
                    callLogUIDetailList.add(callLogUIDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogApi.e(TAG,
                    "Call CallLogs getCallLogDetailByNumber: getCallLogDetailByNumber get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Marks the same rows as read after the cursor is closed, even when the query failed; an
        // exception from this update is not caught here and reaches the caller.
        this.updateCallLogRecordStatus(where);// update status of this record
                                              // (reading to read)
        return callLogUIDetailList;
    }
    
    /**
     * Get call logs combine the missed incoming call
     * 
     * @param limit
     *            : how many call logs that you need
     * @return read calls up to the limit
     */
    public List<CallLog> getCallLogsCombineMissedWithLimit(int limit) {
        List<CallLog> callLogList = new ArrayList<CallLog>();
        Cursor cursor = null;

        try {
            // The limit is applied by the helper, which returns nothing for a limit below 1.
            cursor = this.ctx.getContentResolver().query(CALLLOG_CONTENT_URI, null, 
                    null, null, "date DESC");
            if(_CallApi.getIsUseSysCallLog())
            {
                fillCallLogsCombineMissed(callLogList, cursor, limit);
            }else{
                fillCallLogConstsCombineMissed(callLogList, cursor, limit);
            }
           
        } catch (Exception e) {
            LogApi.e(TAG,"Call CallLogs getAllCallLogsList: getAllCallLogs get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return callLogList;
    }
    
    /**
     * Copies at most number rows from the top of the cursor into the list, one CallLog per row; a
     * missed call and any other call build the same CallLog.
     */
    private void fillCallLogsCombineMissed(List<CallLog> callLogList, Cursor cursor, int number)
    {
        int i, callNumber;
        String callTime, callDuration, callId, callName, callPhone;
        Integer callType;
        String callState;

        if (cursor == null || number < 1)
            return;
        callNumber = cursor.getCount();
        if (callNumber == 0)
            return;

        int value = number;
        HashMap<String, Integer> callLogMap = getRichCallLogTypes();
        List<String> tempNumber = new ArrayList<String>();

        // i and value move together, so at most min(row count, number) rows are read; for example
        // 10 rows and number 3 give rows 0 to 2.
        for (i = 0; i < callNumber && value > 0; i++, value--) {
            cursor.moveToPosition(i);
            callPhone = cursor.getString(cursor
                    .getColumnIndexOrThrow("number"));
            callName = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));
            callTime = cursor.getString(cursor
                    .getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("type"));

            callState = cursor.getString(cursor
                    .getColumnIndexOrThrow("new"));

            callDuration = cursor.getString(cursor
                    .getColumnIndexOrThrow("duration"));

            callId = cursor.getString(cursor
                    .getColumnIndexOrThrow("_id"));

            // The rich type, when present, replaces the voice type stored in the row.
            Integer extendType = callLogMap.get(callId);
            if(null != extendType)
            {
                callType = extendType;
            }

            PeerInfo peer = new PeerInfo(callName, callPhone);
            if (callType == CALLLOG_TYPE_VOICE_MISSING || callType == CALLLOG_TYPE_VIDEO_MISSING)
            {
                // The "new" value "1" becomes true in the CallLog; any other string gives false.
                CallLog callLog = new CallLog(peer, callTime, callDuration,
                        callType, callState.equals("1"), callId);
                if (!tempNumber.contains(callPhone))
                    tempNumber.add(callPhone);

                callLogList.add(callLog);
            } else {
                CallLog callLog = new CallLog(peer, callTime, callDuration,
                        callType, callState.equals("1"), callId);
                callLogList.add(callLog);
            }
        }
        callLogMap.clear();
        callLogMap = null;

    }
    
    /**
     * Same walk as fillCallLogsCombineMissed, but it also reads sip_uri and passes it to PeerInfo,
     * so the cursor must contain that column.
     */
    private void fillCallLogConstsCombineMissed(List<CallLog> callLogList,
            Cursor cursor, int number)
    {
        int i, callNumber;
        String callTime, callDuration, callId, callName, callPhone, callUri;
        Integer callType;
        String callState;

        if (cursor == null || number < 1)
            return;
        callNumber = cursor.getCount();
        if (callNumber == 0)
            return;

        int value = number;
        HashMap<String, Integer> callLogMap = getRichCallLogTypes();

        List<String> tempNumber = new ArrayList<String>();

        // Stops after min(row count, number) rows, the same rule as the other variant.
        for (i = 0; i < callNumber && value > 0; i++, value--) {
            cursor.moveToPosition(i);
            callPhone = cursor.getString(cursor
                    .getColumnIndexOrThrow("number"));

            callName = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));
            
            callUri = cursor.getString(cursor
                    .getColumnIndexOrThrow("sip_uri"));

            callTime = cursor.getString(cursor
                    .getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("type"));
            
            callState = cursor.getString(cursor
                    .getColumnIndexOrThrow("new"));
            
            callDuration = cursor.getString(cursor
                    .getColumnIndexOrThrow("duration"));
            
            callId = cursor.getString(cursor
                    .getColumnIndexOrThrow("_id"));
            Integer extendType = callLogMap.get(callId);
            if(null != extendType)
            {
                callType = extendType;
            }

            PeerInfo peer = new PeerInfo(callName, callPhone, callUri);

            if (callType == CALLLOG_TYPE_VOICE_MISSING || callType == CALLLOG_TYPE_VIDEO_MISSING) 
            {
                CallLog callLog = new CallLog(peer, callTime, callDuration,
                        callType, callState.equals("1"), callId);
                if (!tempNumber.contains(callPhone))
                    tempNumber.add(callPhone);

                callLogList.add(callLog);
            } else {
                CallLog callLog = new CallLog(peer, callTime, callDuration,
                        callType, callState.equals("1"), callId);
                callLogList.add(callLog);
            }
        }
        callLogMap.clear();
        callLogMap = null;
    
    }

    /**
     * Groups rows by number: tmpCallLogContent holds one CallLoProcessor per distinct number in
     * order of first appearance, and with a date DESC cursor that is the order of each number's
     * newest call. The array has one slot per row, since there can be no more groups than rows.
     */
    private void fillCallLogsFromCursor(List<CallLogUISummary> callLogUISummaryList, Cursor cursor,
            int number) {
       
        int i, callNumber;
        String callTime, callDuration, callState, callId, callName, callPhone;
        Integer callType;
        // The rich map goes to every new CallLoProcessor and is cleared only after
        // getCallLogSummary has run for every group.
        HashMap<String,Integer> callLogMap = getRichCallLogTypes();
        if (cursor == null) {
            LogApi.e(TAG, "fillCallLogsFromCursor cursor null");
            return;
        }

        callNumber = cursor.getCount();
        if (callNumber == 0) {
            LogApi.e(TAG, "fillCallLogsFromCursor cursor count "+callNumber);
            return;
        }

        CallLoProcessor[] tmpCallLogContent = new CallLoProcessor[callNumber];

        int currentNumber = 0;
        int distinctNums = 0;
        for (i = 0; i < callNumber; i++) {
            cursor.moveToPosition(i);
            callPhone = cursor.getString(cursor
                    .getColumnIndexOrThrow("number"));
            callName = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));
            callTime = cursor.getString(cursor
                    .getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("type"));
            callState = cursor.getString(cursor
                    .getColumnIndexOrThrow("new"));

            callDuration = cursor.getString(cursor
                    .getColumnIndexOrThrow("duration"));

            callId = cursor.getString(cursor
                    .getColumnIndexOrThrow("_id"));
            
            // Each row is checked against the existing groups in turn with CallLoProcessor.equals
            // on the number; a match calls increaseTimes with the row's data and no match opens a
            // new group.
            if (currentNumber != 0) 
            {
                for (distinctNums = 0; distinctNums < currentNumber; distinctNums++) 
                {
                    if (tmpCallLogContent[distinctNums].equals(callPhone))
                    {
                        tmpCallLogContent[distinctNums].increaseTimes(callId, callTime, callType, callState, callDuration);
                        break;
                    }
                }

                // distinctNums equals currentNumber only when the inner loop ended without a
                // break, meaning no group has this number.
                if (distinctNums == currentNumber) {
                    tmpCallLogContent[currentNumber] = new CallLoProcessor(callId, callName,
                            callPhone, "", callTime, callType, callState, callDuration, callLogMap);
                    currentNumber++;
                }
            } else {
                // The first row always opens group 0; this group has an empty URI because the
                // platform table has no sip_uri column.
                tmpCallLogContent[0] = new CallLoProcessor(callId, callName, callPhone, "", callTime, callType,
                        callState, callDuration, callLogMap);
                 currentNumber++;
             }

             // Checked after each row: reading stops once number groups exist, so later rows of
             // earlier numbers are not counted. Example: number 2 and rows A, B, A stop after B,
             // and A's group holds one call, not two.
             if (number > 0 && currentNumber == number) 
                 break;
         }

        LogApi.d(TAG,"fillCallLogsFromCursor number "+currentNumber );

        if (currentNumber > 0) 
        {
            // Summaries are appended to the caller's list, whose earlier contents stay in place.
            for (distinctNums = 0; distinctNums < currentNumber; distinctNums++)
                callLogUISummaryList.add(tmpCallLogContent[distinctNums].getCallLogSummary());
        }
        tmpCallLogContent = null;
        callLogMap.clear();
        callLogMap = null;
    }

    /**
     * Like the platform grouping, but a row joins a group only when the number matches and
     * isSameAction pairs the group's myCallLogType with the row's stored type, so incoming and
     * outgoing calls from one number form separate groups; groups also carry sip_uri.
     */
    private void fillCallLogConstsFromCursor(List<CallLogUISummary> callLogUISummaryList,
            Cursor cursor, int number) {
        int i, callNumber;
        String callTime, callDuration, callState, callId, callName, callPhone, callUri;
        Integer callType;

        HashMap<String,Integer> callLogMap = getRichCallLogTypes();
        
        if (cursor == null) {
            LogApi.e(TAG,"fillCallLogConstsFromCursor cursor is null");
            return;
        }

        callNumber = cursor.getCount();
        if (callNumber == 0) {
            LogApi.e(TAG,"fillCallLogConstsFromCursor cursor count "+callNumber );
            return;
        }

        CallLoProcessor[] tmpCallLogContent = new CallLoProcessor[callNumber];

        int currentNumber = 0;
        int distinctNums = 0;
        for (i = 0; i < callNumber; i++) {
            cursor.moveToPosition(i);
            callPhone = cursor.getString(cursor
                    .getColumnIndexOrThrow("number"));
            callName = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));
            callUri = cursor.getString(cursor
                    .getColumnIndexOrThrow("sip_uri"));
            callTime = cursor.getString(cursor
                    .getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("type"));
            callState = cursor.getString(cursor
                    .getColumnIndexOrThrow("new"));

            callDuration = cursor.getString(cursor
                    .getColumnIndexOrThrow("duration"));

            callId = cursor.getString(cursor
                    .getColumnIndexOrThrow("_id"));

            if (currentNumber != 0) 
            {
                for (distinctNums = 0; distinctNums < currentNumber; distinctNums++) 
                {
                    // isSameAction treats a type and that type plus or minus 3 as one action, so 1
                    // and 4 share a group while 1 and 2 do not.
                    if (tmpCallLogContent[distinctNums].equals(callPhone) && isSameAction(tmpCallLogContent[distinctNums].myCallLogType, callType))
                    {
                        tmpCallLogContent[distinctNums].increaseTimes(callId, callTime,callType, callState, callDuration);
                        break;
                    }
                }

                if (distinctNums == currentNumber) 
                {
                    tmpCallLogContent[currentNumber] = new CallLoProcessor(callId, callName, callPhone,
                            callUri, callTime, callType, callState, callDuration, callLogMap);
                    currentNumber++;
                }
            } else 
            {
                tmpCallLogContent[0] = new CallLoProcessor(callId, callName, callPhone, callUri, callTime,callType,
                        callState, callDuration,callLogMap);
                    
                        currentNumber++;
            }

            // Same limit rule as the platform version: reading stops once number groups exist.
            if (number > 0 && currentNumber == number)
                break;
        }

        LogApi.d(TAG, "fillCallLogConstsFromCursor number "+currentNumber );

        if (currentNumber > 0) {
            for (distinctNums = 0; distinctNums < currentNumber; distinctNums++)
                callLogUISummaryList.add(tmpCallLogContent[distinctNums].getCallLogSummary());
        }
        tmpCallLogContent = null;

        callLogMap.clear();
        callLogMap = null;
    }
    
    /**
     * One CallLog per row, with no limit of its own; getAllCallLogsList puts any limit into the
     * query.
     */
    private void fillCallLogsFromCursor(List<CallLog> callLogList, Cursor cursor)
    {
        int i, callNumber;
        String callTime, callDuration, callId, callName, callPhone;
        Integer callType;
        String callState;

        if (cursor == null)
            return;

        callNumber = cursor.getCount();
        if (callNumber == 0)
            return;

        // Loaded only after the empty checks, so an empty cursor costs no rich-table query.
        HashMap<String, Integer> callLogMap = getRichCallLogTypes();

        for (i = 0; i < callNumber; i++) 
        {
            cursor.moveToPosition(i);
            callPhone = cursor.getString(cursor
                    .getColumnIndexOrThrow("number"));
            callName = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));

            callTime = cursor.getString(cursor
                    .getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("type"));

            callState = cursor.getString(cursor
                    .getColumnIndexOrThrow("new"));

            callDuration = cursor.getString(cursor
                    .getColumnIndexOrThrow("duration"));

            callId = cursor.getString(cursor
                    .getColumnIndexOrThrow("_id"));

            // The rich type, when present, replaces the stored voice type.
            Integer extendType = callLogMap.get(callId);
            if(null != extendType)
                callType = extendType;
            PeerInfo peer = new PeerInfo(callName, callPhone);
            CallLog callLog = new CallLog(peer, callTime, callDuration,
                    callType, callState.equals("1"), callId);
            callLogList.add(callLog);

        }

        callLogMap.clear();
        callLogMap = null;
    }
    
    /**
     * Same as the platform list reader, but it also reads sip_uri into each PeerInfo, so the
     * cursor must contain that column.
     */
    private void fillCallLogConstsFromCursor(List<CallLog> callLogList, Cursor cursor)
    {
        int i, callNumber;
        String callTime, callDuration, callId, callName, callPhone, callUri;
        Integer callType;
        String callState;

        if (cursor == null)
            return;

        callNumber = cursor.getCount();
        if (callNumber == 0)
            return;

        HashMap<String, Integer> callLogMap = getRichCallLogTypes();

        for (i = 0; i < callNumber; i++) 
        {
            cursor.moveToPosition(i);
            callPhone = cursor.getString(cursor
                    .getColumnIndexOrThrow("number"));
            callName = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));
            
            callUri = cursor.getString(cursor
                    .getColumnIndexOrThrow("sip_uri"));
            
            callTime = cursor.getString(cursor
                    .getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("type"));

            callState = cursor.getString(cursor
                    .getColumnIndexOrThrow("new"));

            callDuration = cursor.getString(cursor
                    .getColumnIndexOrThrow("duration"));

            callId = cursor.getString(cursor
                    .getColumnIndexOrThrow("_id"));

            Integer extendType = callLogMap.get(callId);
            if(null != extendType)
                callType = extendType;
            PeerInfo callPeer = new PeerInfo(callName, callPhone, callUri);
            CallLog callLog = new CallLog(callPeer, callTime, callDuration,
                    callType, callState.equals("1"), callId);
            callLogList.add(callLog);
        }

        callLogMap.clear();
        callLogMap = null;
    }

    /**
     * read the rich call log types, keyed by call log id
     */
    private HashMap<String, Integer> getRichCallLogTypes() {
        // Builds a map from calls_id to type over every rich row; insertCallLogRecord stores both
        // as strings, so each type is parsed with Integer.valueOf. A duplicate calls_id keeps the
        // last row read, and each call queries the table again.
        HashMap<String, Integer> callLogMap = new HashMap<String, Integer>();
        Cursor cursor = null;
        try {
            cursor = this.ctx.getContentResolver().query(RichCalllogData.CONTENT_URI,
                    new String[] {
                            "calls_id", "type"
                    }, null, null, null);
            // A null cursor or a type that is not a number ends in the catch, which leaves the map
            // with the rows read so far, possibly none.
            while (cursor.moveToNext()) {
                String calllogid = cursor.getString(cursor.getColumnIndex("calls_id"));
                Integer type = Integer.valueOf(cursor.getString(cursor.getColumnIndex("type")));
                if( calllogid != null && type != null)
                    callLogMap.put(calllogid, type);
            }
        } catch (Exception e) {
            LogApi.e(TAG,"Call CallLogs getRichCallLogTypes: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return callLogMap;
    }
    
    /**
     * read the call log types, keyed by call log id
     */
    private HashMap<String, Integer> getOriginalCallLogTypes() {
        // Builds a map from _id to stored type over every main-table row; it is a HashMap, so the
        // date order of the query is not kept.
        HashMap<String, Integer> callLogMap = new HashMap<String, Integer>();
        String[] projection = new String[] {"_id",
                "type"};

        Cursor cursor = null;
        try {
            cursor = this.ctx.getContentResolver().query(CALLLOG_CONTENT_URI,
                    projection, null, null, "date DESC");

            while (cursor !=null && cursor.moveToNext()) {
                String calllogid = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                Integer type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                if( calllogid != null && type != null)
                    callLogMap.put(calllogid, type);
            }
        } catch (Exception e) {
            LogApi.e(TAG,"Call CallLogs getOriginalCallLogTypes: get Exception " + e.getMessage());
            // The finally block still closes the cursor before this return.
            return callLogMap;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return callLogMap;
    }

    /**
     * 
     * @param callType:0-all, 1-original call, 2-rcs call
     * @return
     */
    protected List<String> getCallLogIdListByType(int callType) {
        // 0 gives every main-table id, 2 every calls_id in the rich table, and 1 the main ids with
        // no rich row, that is the calls stored without a video type; any other value gives an
        // empty list. Example: main ids 1, 2, 3 and rich id 2 give 1 and 3 for type 1, 2 for type
        // 2, and all three for type 0. Order follows HashMap iteration, not date.
        List<String> callLogIdList = new ArrayList<String>();
        HashMap<String, Integer> callLogMap = new HashMap<String, Integer>();

        if (callType == 0) {
            callLogMap = getOriginalCallLogTypes();
            String key;
            for (Iterator<String> it = callLogMap.keySet().iterator(); it.hasNext();) {
                key = it.next();
                callLogIdList.add(key);
            }
        } else if (callType == 2) {
            callLogMap = getRichCallLogTypes();
            String key;
            for (Iterator<String> it = callLogMap.keySet().iterator(); it.hasNext();) {
                key = it.next();
                callLogIdList.add(key);
            }
        } else if (callType == 1) {
            callLogMap = getOriginalCallLogTypes();
            HashMap<String, Integer> callLogRichMap = getRichCallLogTypes();
            String key;
            for (Iterator<String> it = callLogMap.keySet().iterator(); it.hasNext();) {
                key = it.next();
                if (!callLogRichMap.containsKey(key))
                    callLogIdList.add(key);
            }
        }

        return callLogIdList;
    }
    
    /**
     * insertCallLogRecord to system and rich calllog
     * 
     * @param number, name, type, duration, calltime
     *            type: CALLLOG_TYPE_VOICE_INCOMING,CALLLOG_TYPE_VOICE_OUTGONG,
     *            CALLLOG_TYPE_VOICE_MISSING,CALLLOG_TYPE_VIDEO_INCOMING,CALLLOG_TYPE_VIDEO_OUTGONG
     *            ,CALLLOG_TYPE_VIDEO_MISSING
     */
    public void insertCallLogRecord(String number, String name, int type, int duration,
            long calltime) {
        LogApi.d(TAG,
                "CallLogs insertCallLogRecord: number(" + number + ") type(" + type + ") duration("
                        + duration + ") calltime (" + calltime + ")");

        // Spaces are removed and a null number becomes "", so the rich row's contact_number is
        // never null.
        if (number != null)
            number = number.replace(" ", ""); // delete the space between number
        else
            number = "";

        try {
            // Type 5 becomes callType 2, for example; types up to 3 pass through unchanged.
            int callType = type;

            // video types are stored with the matching voice type
            if (type > 3)
                callType = callType - 3;

            ContentValues values = new ContentValues();
            values.put("number", number);
            values.put("date", calltime);
            values.put("duration", duration);
            values.put("type", callType);
            // New rows start unread (1); updateCallLogRecordStatus and the updateUnread methods
            // set this to 0.
            values.put("new", 1);
            values.put("name", name);

            // numbertype receives the full type 1 to 6, before it is folded to the voice type.
            values.put("numbertype", type); // caller type
            values.put("numberlabel", ""); // caller label

            // The insert returns the new row's URI; its trailing id, taken by parseId, becomes the
            // rich row's calls_id.
            Uri recordUri = this.ctx.getContentResolver().insert(CALLLOG_CONTENT_URI, values);
            
            // Only video calls get a rich row; if the main insert returns null there is none, and
            // the call reads back as voice. If the rich insert throws, the main row stays.
            if( type > 3 && recordUri != null)
            {
                ContentValues callogvalues = new ContentValues();
                long recordId = ContentUris.parseId(recordUri);
                
                callogvalues.put("contact_number", number);
                callogvalues.put("calls_id", String.valueOf(recordId));
                callogvalues.put("type", String.valueOf(type));
                
                this.ctx.getContentResolver().insert(RichCalllogData.CONTENT_URI, callogvalues);
            }
        } catch (Exception ee) {
            LogApi.e(TAG,
                    "CallLogs insertCallLogRecord: Exception ee is" + ee.getMessage());

        }
    }
    
    /**
     * insertCallLogRecord to system and rich calllog
     * 
     * @param number, name, uri, type, duration, calltime, paiUri, paiSipUri
     *            type: CALLLOG_TYPE_VOICE_INCOMING,CALLLOG_TYPE_VOICE_OUTGONG,
     *            CALLLOG_TYPE_VOICE_MISSING,CALLLOG_TYPE_VIDEO_INCOMING,CALLLOG_TYPE_VIDEO_OUTGONG
     *            ,CALLLOG_TYPE_VIDEO_MISSING
     */
    public void insertCallLogRecord(String number, String name, String uri, int type, int duration, long calltime, String paiUri, String paiSipUri) {
        LogApi.d(TAG,
                "CallLogs insertCallLogRecord: number(" + number + ") uri(" + uri + ") type("
                        + type + ") duration(" + duration + ") calltime (" + calltime + ") paiUri (" + paiUri + ") paiSipUri (" + paiSipUri + ")");

        // Unlike the shorter overload, a null number stays null here; replaceAll with a single
        // space removes the same spaces as replace.
        if (number != null)
            number = number.replaceAll(" ", ""); // delete the space between number

        try {
            // Video types 4 to 6 fold to 1 to 3 here as well, for example 6 to 3.
            int callType = type;

            // video types are stored with the matching voice type
            if (type > 3)
                callType = callType - 3;

            ContentValues values = new ContentValues();
            values.put("number", number);
            values.put("date", calltime);
            values.put("duration", duration);
            values.put("type", callType);
            values.put("new", 1);
            values.put("name", name);

            values.put("numbertype", type); // caller type
            values.put("numberlabel", ""); // caller label
            // These extra columns go only to the CallLogConsts table; the platform call log lacks them.
            if (CallLogConsts.Calls.CONTENT_URI.equals(CALLLOG_CONTENT_URI)) {
                values.put("sip_uri", uri); 
                values.put("pai_uri", paiUri);
                values.put("pai_sip_uri", paiSipUri);
            }

            // The returned URI's trailing id links the rich row below to this record, as in the
            // shorter overload.
            Uri recordUri = this.ctx.getContentResolver().insert(CALLLOG_CONTENT_URI, values);
            
            if( type > 3 && recordUri != null)
            {
                ContentValues callogvalues = new ContentValues();
                long recordId = ContentUris.parseId(recordUri);
                
                callogvalues.put("contact_number", number);
                callogvalues.put("calls_id", String.valueOf(recordId));
                callogvalues.put("type", String.valueOf(type));
                
                this.ctx.getContentResolver().insert(RichCalllogData.CONTENT_URI, callogvalues);
            }
        } catch (Exception ee) {
            LogApi.e(TAG,
                    "CallLogs insertCallLogRecord: Exception ee is" + ee.getMessage());

        }
    }

    /**
     * mark the matching records of the call log table as read
     */
    private void updateCallLogRecordStatus(String where) {
        // where is a literal clause built by the caller and no selection arguments are passed;
        // nothing here catches a failure.
        ContentValues newValues = new ContentValues();
        newValues.put("new", 0);

        this.ctx.getContentResolver().update(CALLLOG_CONTENT_URI, newValues, where, null);
    }

    /**
     * mark all call logs as read
     */
    protected void updateUnreadMissCallRecords() {
        // Sets every row of the main table to read, of any call type, not only missed calls.
        ContentValues newValues = new ContentValues();
        newValues.put("new", 0);

        try {

            this.ctx.getContentResolver().update(CALLLOG_CONTENT_URI,
                    newValues, null, null);

        } catch (Exception ee) {
            LogApi.e(TAG,
                    "CallLogs updateUnreadCallLogRecord: Exception ee is" + ee.getMessage());
        }
    }

    /**
     * mark all call logs of a given number as read
     */
    protected void updateUnreadMissCallRecordsByNumber(String number) {
        // Uses the same suffix-or-exact match as getCallLogDetailByNumber; a null number throws
        // inside the try and is only logged.
        ContentValues newValues = new ContentValues();
        newValues.put("new", 0);
        String where;

        try {
            
            if(number.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp())
            {
                number = SysApi.PhoneUtils.getOnlyUri(number);
                where = "number LIKE '%" + number.replace("'", "''") + "'";
            }else
            {
                where = "number = '" + number.replace("'", "''") +"'";
            }
            
            this.ctx.getContentResolver().update(CALLLOG_CONTENT_URI,
                    newValues, where, null);

        } catch (Exception ee) {
            LogApi.e(TAG,
                    "CallLogs updateUnreadCallLogRecord: Exception ee is" + ee.getMessage());
        }
    }

    /**
     * Insert a call log record with the given attribute.
     * 
     * @param number
     *            The number field of the call log table.
     * @param name
     *            The name field of the call log table.
     * @param uri
     *            The SIP URI of the record.
     * @param callType
     *            The type field of the call log table, must be outside 0..32.
     * @param duration
     *            The duration field of the call log table.
     * @param calltime
     *            The date field of the call log table.
     * @param customInformation
     *            The custom information of the record.
     * 
     * @return The newly created URI referring to the record.
     */
    public Uri insertCustomCallLog(String number, String name, String uri,
            int callType, int duration, long calltime,
            String customInformation) {
        // Always writes to the CallLogConsts table, whatever CALLLOG_CONTENT_URI points at, and
        // writes no rich row.
        LogApi.d(TAG, "insertCustomCallLog: number("
                + number + ") callType(" + callType + ") duration(" + duration
                + ") calltime (" + calltime + ")");
        
        // Check the call type.
        if (callType <= CALLLOG_TYPE_LIMIT
                && callType >= 0) {
            LogApi.e(TAG, "insertCustomCallLog callType(" + callType + ") is not for custom callLog.");
            return null;
        }

        Uri recordUri = null;

        try {
            ContentValues values = new ContentValues();
            values.put("number", number);
            values.put("date", calltime);
            values.put("duration", duration);
            values.put("type", callType);
            values.put("new", 1);
            values.put("name", name);

            // numbertype is fixed at 0 here, while insertCallLogRecord stores the call type in it.
            values.put("numbertype", 0); // caller type
            values.put("numberlabel", ""); // caller label
            values.put("sip_uri", uri);
            values.put("information", customInformation);

            recordUri = this.ctx.getContentResolver().insert(CallLogConsts.Calls.CONTENT_URI, values);
        } catch (Exception e) {
            LogApi.e(TAG, "insertCustomCallLog Exception is: " + e.getMessage());
        }

        // Null when the type was refused or the insert failed.
        return recordUri;
    }
    
    /**
     * The selection of one call-log type. Video calls are stored with the voice type (see
     * insertCallLogRecord) and only the rich table keeps 4 to 6, so a video type selects the rows
     * of the voice type that the rich table gives that type; the values go to args.
     */
    private String typeSelection(int callLogType, List<String> args) {
        // A type outside 4 to 6 returns a literal clause such as "type = '2'" and adds nothing to
        // args.
        if (callLogType < CALLLOG_TYPE_VIDEO_INCOMING || callLogType > CALLLOG_TYPE_VIDEO_MISSING)
            return "type = '" + String.valueOf(callLogType) + "'";
        // Example: type 5 with rich entries 7 to 5, 9 to 4 and 12 to 5 adds "2", "7" and "12" to
        // args and returns "type = ? and _id in (?,?)"; the id order follows the map's iteration.
        args.add(String.valueOf(callLogType - 3));
        StringBuilder ids = new StringBuilder();
        for (Map.Entry<String, Integer> rich : getRichCallLogTypes().entrySet()) {
            // getValue is unboxed before the comparison, so values are compared, not Integer
            // references.
            if (rich.getValue() == callLogType) {
                ids.append(ids.length() == 0 ? "?" : ",?");
                args.add(rich.getKey());
            }
        }
        return "type = ? and _id in (" + ids + ")";
    }

    /**
     * True when the two types are equal or 3 apart: 1 and 4 or 3 and 6 give true, 1 and 2 give
     * false.
     */
    private boolean isSameAction(Integer typeDst, Integer typeSrc)
    {
        int apart = typeSrc - typeDst;
        if(apart == 0 || apart == -3 || apart == 3)
            return true;
        return false;

    }
    
    /**
     * False for a null or empty list; otherwise true as soon as any element pairs with typeSrc.
     */
    private boolean isSameAction(List<Integer> typeDstList, Integer typeSrc)
    {
        if(null == typeDstList || typeDstList.size() == 0)
            return false;
        for(Iterator<Integer> itOR = typeDstList.iterator();itOR.hasNext();)
        {
            if(isSameAction(itOR.next(), typeSrc))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Reads both the platform table and the CallLogConsts table whatever CALLLOG_CONTENT_URI is,
     * adds the grouped summaries of each to one list, and sorts that list by last call time. The
     * limit and the selection apply to each table separately, so the result can hold up to twice
     * limit summaries.
     */
    public List<CallLogUISummary> getAllCallLogsByType(int callLogType, int limit){
   
        List<CallLogUISummary> callLogUISummaryList = new ArrayList<CallLogUISummary>();
        Cursor cursor = null;
        String where = null;
        String[] columnsCalllog = null;
      
        List<String> args = new ArrayList<String>();
        // The same selection and arguments are used for both tables; any ids in it come from the
        // one rich table.
        if (0 != callLogType)
            where = typeSelection(callLogType, args);
  
        String[] projection_sys = new String[] { "number",
                                                 "name",
                                                 "date",
                                                 "type",
                                                 "new",
                                                 "duration",
                                                 "_id"};
        
        columnsCalllog = projection_sys;
        
        try {
 
            // Throws when the platform call log class is missing; the catch then leaves only the
            // CallLogConsts summaries below.
            Class.forName("android.provider.CallLog$Calls");
            cursor = this.ctx.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                    columnsCalllog, where, args.toArray(new String[0]), "date DESC");
            
            fillCallLogsFromCursor(callLogUISummaryList, cursor, limit);
        } catch (Exception e) {
            LogApi.e(TAG,
                    "Call CallLogs getAllCallLogsByType: getAllCallLogsByType get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // Reset so the finally block of the second query only sees the cursor that query opens.
        cursor = null;
        
        String[] projection_rcs = new String[] { "number",
                                                 "name",
                                                 "date",
                                                 "type",
                                                 "new",
                                                 "duration",
                                                 "_id",
                                                 "sip_uri"};
        
        columnsCalllog = projection_rcs;
        
        try {
            cursor = this.ctx.getContentResolver().query(CallLogConsts.Calls.CONTENT_URI,
                    columnsCalllog, where, args.toArray(new String[0]), "date DESC");
            
            // The CallLogConsts helper also splits each number's calls into groups by
            // isSameAction.
            fillCallLogConstsFromCursor(callLogUISummaryList, cursor, limit);
            
        } catch (Exception e) {
            LogApi.e(TAG,
                    "Call CallLogs getAllCallLogsByType: getAllCallLogsByType get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // newest call first
        Collections.sort(callLogUISummaryList, new Comparator<CallLogUISummary>(){
            @Override
            public int compare(CallLogUISummary summary1, CallLogUISummary summary2) {
                // The natural order of the dates is reversed so the newest call comes first: dates
                // 200 and 100 give compareTo 1, this returns -1, and 200 sorts ahead. Equal dates
                // return 0 and keep their order, since Collections.sort is stable.
                Long lDate1 = summary1.getLastTimeCalled_Long();
                Long lDate2 = summary2.getLastTimeCalled_Long();
                int result = lDate1.compareTo(lDate2);
                if (result > 0)
                    return -1;
                else if(result == 0)
                    return 0;
                return 1;
            }
        });
        
        return callLogUISummaryList;
    }


}
