/*
 * Stores and reads EAB group rows (uri, name, etag, member count) in the SQLite table
 * EabGroupTable through one process-wide instance. initialize must run with a database helper
 * before any other method, because every query goes through the static dbHelper. Single-value
 * lookups go by group name or uri and use the first matching row. Each read closes its cursor in
 * finally and turns an exception into a logged null or false. The int-returning writes return 0
 * whatever the database reports. getGroupList takes each group's member count from EabManager's
 * in-memory cache, not from the stored column.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages database operation of EabGroupTable
 */
public final class EabGroupTable {

    private final static String TAG = "EAB_EabGroupTable";
    /**
     * Set once by initialize and never replaced; getInstance returns null until then.
     */
    private static EabGroupTable instance = null;
    
    /**
     * Static, so the helper given to the first initialize call, or later to setDbHelper, serves
     * every caller; while it is null any database method throws a NullPointerException.
     */
    private static EabDatabaseHelper dbHelper = null;
    
    /**
     * @param helper EabDatabaseHelper
     */
    protected synchronized static void initialize(EabDatabaseHelper helper) {
        // A second initialize call keeps the existing instance and ignores the helper passed to
        // it; setDbHelper is the way to swap helpers afterwards.
        if (instance == null) {
            instance = new EabGroupTable(helper);
        }
    }
    
    /**
     * @return EabGroupTable instance
     */
    protected static EabGroupTable getInstance() {
        return instance;
    }
    
    /**
     * @param helper EabDatabaseHelper
     */
    private EabGroupTable(EabDatabaseHelper helper) {
        dbHelper = helper;
    }

    /**
     * @param helper EabDatabaseHelper
     */
    protected final void setDbHelper(EabDatabaseHelper helper) {
        dbHelper = helper;
    }

    /**
     * @param values ContentValues
     */
    protected static void insertRow(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The row id returned by insert is not passed back to callers.
        db.insert("EabGroupTable", null, values);
    }
    
    /**
     * @param values ContentValues
     * @param selection String
     * @param selectionArgs String[]
     */
    private static void updateRow(ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(); 
        // Changes every row the selection matches; the count of changed rows is dropped.
        db.update("EabGroupTable", values, selection, selectionArgs);
    }

    /**
     * @param columns String[]
     * @param selection String
     * @param selectionArgs String[]
     * @param orderBy The sort order (not applied)
     * @return Cursor
     */
    private static Cursor queryRows(String[] columns,
            String selection, String[] selectionArgs, String orderBy) {
        // Reads also open the writable database; groupBy, having and order are all passed as null,
        // so rows come back in no specified order.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.query("EabGroupTable",
                columns, selection, selectionArgs, null, null, null);
    }
    
    /**
     * @param sql String
     * @return Cursor
     */
    private static Cursor rawQueryRows(String sql) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // No bind arguments are passed; both callers use fixed SQL text.
        return db.rawQuery(sql, null);
    }
    
    protected static void deleteAllRows() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause removes every group row; EabManager's member-count cache is left
        // untouched.
        db.delete("EabGroupTable", null, null);
    }

    /**
     * Get group list
     *
     * @return List of groups
     */
    protected final List<EabGroup> getGroupList() {
        // Stays null if the query throws before the list is built, so callers must handle a null
        // result as well as an empty list.
        List<EabGroup> group_list = null;
        Cursor cursor = null;
        String sql = "SELECT _id,GroupUri,GroupName,Etag FROM EabGroupTable";
        try {
            cursor = rawQueryRows(sql);
            if (cursor != null) {
                // The list exists before the loop starts, so an exception part-way through returns
                // the groups read so far.
                group_list = new ArrayList<EabGroup>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    EabGroup group = new EabGroup();
                    // Indexes follow the SELECT: 0 is _id, 1 GroupUri, 2 GroupName, 3 Etag.
                    String name = cursor.getString(2);
                    String uri = cursor.getString(1);
                    String etag = cursor.getString(3);
                    group.setGroupUri(uri);
                    group.setGroupName(name);
                    group.setEtag(etag);
                    // The member count comes from EabManager's in-memory map keyed by group name,
                    // not from the MemberCount column; a name missing from the map gives 0.
                    EabManager manager = EabManager.getInstance();
                    int member_count = manager.getMemberCount(name);
                    group.setMemberCount(member_count);

                    group_list.add(group);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogApi.e(TAG, "getGroupList get Exception"+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        if (group_list == null) {
            LogApi.e(TAG, "getGroupNameList group_list == null");
        } else {
            LogApi.e(TAG, "getGroupNameList group_list != null");
        }
        
        return group_list;
    }
    
    /**
     * Get group Uri by group name
     *
     * @param group_name String
     * @return String
     */
    protected final String getGroupUri(String group_name) {
        String uri = null;
        
        String[] columns = new String[] {
                "_id",
                "GroupUri" 
        };
        String selection = "GroupName=?";
        String[] selectionArgs = null;
        // A null name returns null without touching the database.
        if (group_name != null) {
            selectionArgs = new String[] {group_name};
        } else {
            return null;
        }
        
        String orderBy = null;
        
        Cursor cursor = null;
        try {
            cursor = queryRows(columns, 
                    selection, selectionArgs, orderBy);
            if (cursor != null) {
                cursor.moveToFirst();
                // Only the first matching row is used; no match leaves uri null.
                if (!cursor.isAfterLast()) {
                    uri = cursor.getString(1);
                }
            }
        } catch(Exception e) {
            LogApi.e(TAG, "getGroupUri get Exception"+e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        return uri;
    }
    
    /**
     * Get group name by group Uri
     *
     * @param group_uri String
     * @return String
     */
    protected final String getGroupName(String group_uri) {
        String name = null;
        
        String[] columns = new String[] {
                "_id",
                "GroupName" 
        };
        String selection = "GroupUri=?";
        // Unlike getGroupUri there is no null check here; any exception raised by the query is
        // caught and logged, and the method returns null.
        String[] selectionArgs = new String[] {group_uri};
        String orderBy = null;
        
        Cursor cursor = null;
        try {
            cursor = queryRows(columns, 
                    selection, selectionArgs, orderBy);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    name = cursor.getString(1);
                }
            }
        } catch(Exception e) {
            LogApi.e(TAG, "getGroupName get Exception"+e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return name;
    }
    
    /**
     * Update group name for a group
     *
     * @param old_group_name String
     * @param new_group_name String
     * @param etag String
     * @return Update result
     */
    protected final int updateGroup(String old_group_name, String new_group_name, String etag) {
        int ret = 0;
        ContentValues value = new ContentValues();
        // Every row named old_group_name gets the new name and etag; the MemberCount column and
        // EabManager's cache entry under the old name are not changed.
        value.put("GroupName", new_group_name);
        value.put("Etag", etag);
        
        String selection = "GroupName=?";
        String[] selectionArgs = new String[] {old_group_name}; 
        updateRow(value, selection, selectionArgs);
        // Always 0; the number of updated rows is not reported.
        return ret;
    }
    
    /**
     * Insert group for EabGroupTable
     *
     * @param groupName String
     * @param groupUri String
     * @param etag String
     * @return Insert result
     */
    protected final int insertGroup(String groupName, String groupUri, String etag) {
        int ret = 0;
        
        ContentValues value = new ContentValues();
        value.put("GroupName", groupName);
        value.put("GroupUri", groupUri);
        value.put("Etag", etag);
        // a new group starts with no members
        value.put("MemberCount", 0);
        
        // The stored count starts at 0, but getGroupList reports the count from EabManager's
        // cache, which this insert does not update.
        insertRow(value);
        return ret;
    }
    
    /**
     * Delete group from EabGroupTable.
     *
     * @param groupName String
     * @return Delete result
     */
    protected final int deleteGroup(String groupName) {
        int ret = 0;
        
        String selection = "GroupName=?";
        String[] selectionArgs = new String[] {groupName}; 
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row with this name and returns 0 whether or not a row matched.
        db.delete("EabGroupTable", selection, selectionArgs);
        return ret;
    }
    
    /**
     * get group name list
     *
     * @return List
     */
    protected final List<String> getGroupNameList() {
        List<String> name_list = null;
        Cursor cursor = null;
        String sql = "SELECT _id,GroupName FROM EabGroupTable";
        try {
            cursor = rawQueryRows(sql);
            if (cursor != null) {
                // As in getGroupList, null means the query failed before the list existed, while
                // an exception mid-loop returns the names read so far.
                name_list = new ArrayList<String>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    String name = cursor.getString(1);
                    name_list.add(name);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogApi.e(TAG, "getGroupNameList get Exception"+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        return name_list;
    }
    
    /**
     * set group member count for EabGroupTable
     *
     * @param groupName String
     * @param count int
     * @return Set result 
     */
    protected final int setMemberCount(String groupName, int count) {
        int ret = 0;
        ContentValues value = new ContentValues();
        // Writes only the stored MemberCount column; EabManager.setMemberCount keeps the separate
        // cache that getGroupList reads.
        value.put("MemberCount", count);
        
        String selection = "GroupName=?";
        String[] selectionArgs = new String[] {groupName};
        updateRow(value, selection, selectionArgs);
        return ret;
    }
    
    /**
     * Group is exist or not
     *
     * @param group_name String
     * @return boolean
     */
    protected final boolean isGroupExist(String group_name) {
        boolean flag = false;
        String[] columns = new String[] {
                "_id",
                "GroupUri" 
        };
        String selection = "GroupName=?";
        String[] selectionArgs = new String[] {group_name}; 
        String orderBy = null;
        
        Cursor cursor = null;
        try {
            cursor = queryRows(columns, 
                    selection, selectionArgs, orderBy);
            if (null != cursor){
                // Any count above zero counts as existing, so duplicate names also give true; a
                // query exception gives false.
                int count = cursor.getCount();
                if (count > 0) {
                    flag = true;
                }
            }
        } catch(Exception e) {
            LogApi.e(TAG, "isGroupExist get Exception"+e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }
    
}
