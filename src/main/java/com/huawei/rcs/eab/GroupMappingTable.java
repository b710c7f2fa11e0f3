/*
 * Reads and writes EabGroupMappingTable, which links group names to contact uris, through a
 * database helper held in a static field. init must run before any other call. It creates the
 * single instance and stores the helper through which every method, static or instance, opens the
 * database. setDbHelper can later swap that helper for all of them. Single writes go straight to
 * insert, update and delete; bulk inserts use one compiled statement inside a transaction; and
 * every query passes through queryMappings, whose cursor the caller reads and closes.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Group mapping table
 *
 */
public final class GroupMappingTable {

    private static GroupMappingTable instance = null;
    /**
     * Shared by all methods, including the instance ones. It stays null until init or setDbHelper
     * runs, so every method needs one of them to have run first.
     */
    private static EabDatabaseHelper dbHelper = null;

    protected static synchronized void init(final EabDatabaseHelper helper) {
        // Later calls keep the first instance and ignore their helper argument. Only setDbHelper
        // can replace the helper afterwards.
        if (null == instance) {
            instance = new GroupMappingTable(helper);
        }
    }

    /**
     * Get GroupMappingTable instance
     * @return GroupMappingTable instance
     */
    protected static GroupMappingTable getInstance() {
        // Returns null until init has run.
        return instance;
    }

    private GroupMappingTable(final EabDatabaseHelper helper) {
        dbHelper = helper;
    }

    protected final void setDbHelper(final EabDatabaseHelper helper) {
        dbHelper = helper;
    }

    /**
     * Insert group mapping
     * @param groupList group list
     */
    protected static boolean insertMappings(final List<GroupMapping> groupList) {
        // All rows are bound to one compiled statement and inserted inside one transaction, and a
        // null name or uri is bound as SQL NULL. If any insert throws, the batch is rolled back
        // and every row of the list is inserted again one at a time, including the rows the
        // rolled-back batch had written. True is returned on both the batch path and the fallback
        // path.
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        StringBuilder sql = new StringBuilder(70);
        sql.append("INSERT INTO EabGroupMappingTable");
        sql.append(" (GroupName, ContactUri) values (?, ?)");
        SQLiteStatement statement = sqlDB.compileStatement(sql.toString());
        try {
            sqlDB.beginTransaction();
            for (GroupMapping gm : groupList) {
                if (gm.getGroupName() != null) {
                    statement.bindString(1, gm.getGroupName());
                } else {
                    statement.bindNull(1);
                }
                if (gm.getContactUri() != null) {
                    statement.bindString(2, gm.getContactUri());
                } else {
                    statement.bindNull(2);
                }
                statement.executeInsert();
                statement.clearBindings();
            }
            sqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            // Roll the failed batch back, then fall back to inserting the rows one by one
            sqlDB.endTransaction();
            for (GroupMapping gm : groupList) {
                ContentValues values = GroupMapping.toContentValues(gm);
                insertValues(values);
            }
            return true;
        } finally {
            // endTransaction runs on every path still in the transaction and commits only if
            // setTransactionSuccessful was reached.
            if (sqlDB.inTransaction()) {
                sqlDB.endTransaction();
            }
            statement.close();
        }
        return true;
    }

    /**
     * Insert content values
     * @param values content values
     */
    private static void insertValues(final ContentValues values) {
        // SQLiteDatabase.insert reports an error by returning -1 rather than throwing, and that
        // result is discarded here.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("EabGroupMappingTable", null, values);
    }

    /**
     * Delete where argument
     * @param where
     * @param selectionArgs
     */
	private static void deleteWhere(final String where, final String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("EabGroupMappingTable", where, selectionArgs);
    }

    /**
     * Query group mapping
     * @param selectColumnList
     * @param selectText
     * @param selectArg
     * @param orderBy
     * @return Cursor
     */

    private static Cursor queryMappings(final String[] selectColumnList, final String selectText,
            final String[] selectArg, final String orderBy) {
        // Opens the writable database even for reads. A query exception is logged and turned into
        // a null cursor, so callers must check for null, and the caller must close any cursor
        // returned.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query("EabGroupMappingTable", selectColumnList, selectText,
                    selectArg, null, null, null);
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupMappingTable", "query get Exception" + e.getMessage());
            return null;
        }
        return cursor;
    }

    /**
     * Delete all mappings
     */
    protected static void deleteAll() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row of the table.
        db.delete("EabGroupMappingTable", null, null);
    }

    /**
     * Update group name
     * @param oldGroupName
     * @param newGroupName
     * @return 0 for success, 1 for fail
     */

    protected final int updateGroupName(final String oldGroupName, final String newGroupName) {
        ContentValues cv = new ContentValues();
        // Returns 1 only when either name is null. Otherwise it returns 0 whatever number of rows
        // was updated, including none. Every row with the old name is renamed, so renaming "A" to
        // "B" moves all of A's contacts at once.
        if (oldGroupName == null || newGroupName == null) {
            return 1;
        }
        cv.put("GroupName", newGroupName);
        String conditionString = "GroupName=?";
        String[] argsString = { oldGroupName };
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("EabGroupMappingTable", cv, conditionString, argsString);
        return 0;
    }

    /**
     * Delete group mapping by group name
     * @param groupName
     * @return 0 for success, 1 for fail
     */

    protected final int deleteByGroupName(final String groupName) {
        String whereClause = "GroupName=?";
        // Returns 1 only for a null name, and 0 even when no row had that name.
        if (null == groupName) {
            return 1;
        }
        String[] whereArgs = { groupName };
        deleteWhere(whereClause, whereArgs);
        return 0;
    }

    /**
     * Add group mapping
     * @param groupName group name
     * @param contactUri contact uri
     * @return 0 for success, 1 for fail
     */

    protected final int addMapping(final String groupName, final String contactUri) {
        ContentValues cv = new ContentValues();
        // There is no check for an existing pair. Calling this twice for the same group and
        // contact stores two rows, and getContactUriList then lists that uri twice.
        if (groupName == null || contactUri == null) {
            return 1;
        }
        cv.put("GroupName", groupName);
        cv.put("ContactUri", contactUri);
        insertValues(cv);
        return 0;
    }

    /**
     * Remove group mapping
     * @param groupName
     * @param contactUri
     * @return 0
     */

    protected final int removeMapping(final String groupName, final String contactUri) {
        // Deletes every row that matches both values, so all duplicate rows of one pair are
        // removed. 0 is returned whether or not anything was deleted.
        String whereClause = "GroupName=? AND ContactUri=?";
        String[] whereArgs = { groupName, contactUri };
        deleteWhere(whereClause, whereArgs);
        return 0;
    }

    /**
     * Get contact uri list in a group
     * @param groupName
     * @return
     */

    protected final List<String> getContactUriList(final String groupName) {
        List<String> contactUriList = new ArrayList<String>();
        String[] selectColumns = { "_id",
                                   "GroupName",
                                   "ContactUri" };

        String selectString = "GroupName=?";
        // A null group name is bound as an empty string, so it matches only rows whose GroupName
        // is ''.
        String[] selectArgs = { groupName == null ? "" : groupName };
        Cursor cursor = null;
        try {
            cursor = queryMappings(selectColumns, selectString, selectArgs, null);
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop adds
                // nothing and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 2 is ContactUri because of its position in selectColumns, so
                    // reordering that array changes which column is read.
                    String uri = cursor.getString(2);
                    contactUriList.add(uri);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupMappingTable", "getContactUriList get Exception" + e.getMessage());
            // If reading fails partway, the uris collected so far are returned.
            return contactUriList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactUriList;
    }

    /**
     * Get group list which contact belongs to
     * @param contactUri
     * @return
     */

    protected final List<String> getGroupNameList(final String contactUri) {
        List<String> groupNameList = new ArrayList<String>();
        String[] selectColumns = { "_id",
                                   "GroupName" };
        String selectString = "ContactUri=?";
        // Unlike in getContactUriList, a null uri is passed through unchanged as the bind
        // argument.
        String[] selectArgs = { contactUri };
        Cursor cursor = null;
        try {
            cursor = queryMappings(selectColumns, selectString, selectArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 1 is GroupName in this two-column projection.
                    String uri = cursor.getString(1);
                    groupNameList.add(uri);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupMappingTable", "getGroupNameList get Exception" + e.getMessage());
            return groupNameList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupNameList;
    }

    /**
     * Tells if a contact has no groups
     * @param contactUri the contact uri
     * @return whether contact has no groups
     */
    protected final boolean hasNoGroups(final String contactUri) {
        // The private lookup runs the same query as getGroupNameList. An empty result, including
        // one left after a query failure, counts as having no groups.
        return getGroupNamesByContactUri(contactUri).size() == 0;
    }

    private List<String> getGroupNamesByContactUri(final String contactUri) {
        List<String> groupNameList = new ArrayList<String>();
        String[] selectColumns = { "_id",
                                   "GroupName" };
        String selectString = "ContactUri=?";
        String[] selectArgs = { contactUri };
        Cursor cursor = null;
        try {
            cursor = queryMappings(selectColumns, selectString, selectArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String uri = cursor.getString(1);
                    groupNameList.add(uri);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupMappingTable", "getGroupNameByContactUri get Exception" + e.getMessage());
            return groupNameList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupNameList;
    }

    /**
     * Tells if a contact is in the group
     * @param groupName group name
     * @param contactUri contact uri
     * @return is contact in the group
     */

    protected final boolean isContactInGroup(final String groupName, final String contactUri) {
        String[] selectColumns = { "_id",
                                   "GroupName",
                                   "ContactUri" };

        String selectString = "GroupName=? AND ContactUri=?";
        // A null group name returns false without a query.
        if (groupName == null) {
            return false;
        }
        String[] selectArgs = { groupName, contactUri };
        Cursor cursor = null;
        boolean inGroup = false;
        try {
            cursor = queryMappings(selectColumns, selectString, selectArgs, null);
            // Any matching row, duplicates included, makes the answer true. A null cursor or a
            // read failure leaves it false.
            if (cursor != null && cursor.getCount() > 0) {
                inGroup = true;
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupMappingTable", "isContactInGroup get Exception" + e.getMessage());
            return inGroup;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return inGroup;
    }
}
