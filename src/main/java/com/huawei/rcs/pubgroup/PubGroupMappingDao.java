/*
 * Stores and reads public group membership rows in the SQLite table PubGroupMappingTable, each
 * keyed by a group URI and a contact URI and holding an owner flag, a status and, in some tables,
 * a display name. A single instance is built by initialize and fetched with getInstance, while the
 * database helper sits in a static field that the constructor and setDbHelper both overwrite. The
 * member read, insert and update methods first probe whether the table has the MyDisplayName
 * column. They then size their projections or values to match, so the same code runs against
 * tables with or without that column.
 */
package com.huawei.rcs.pubgroup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

public final class PubGroupMappingDao {

    private static PubGroupMappingDao instance = null;
    /**
     * Static, so replacing it through setDbHelper changes the database used by every later call on
     * the single instance.
     */
    private static PubGroupDbHelper    dbHelper = null;

    /**
     * Synchronized so two first callers cannot both build an instance; once one exists, later
     * calls drop their helper argument and only setDbHelper can swap it.
     */
    protected synchronized static void initialize(PubGroupDbHelper dbHelper) {
        if (instance == null) {
            instance = new PubGroupMappingDao(dbHelper);
        }
    }

    /**
     * Not synchronized and returns null until initialize has run.
     */
    protected static PubGroupMappingDao getInstance() {
        return instance;
    }

    private PubGroupMappingDao(PubGroupDbHelper dbHelper) {
        PubGroupMappingDao.dbHelper = dbHelper;
    }

    protected final void setDbHelper(PubGroupDbHelper dbHelper) {
        PubGroupMappingDao.dbHelper = dbHelper;
    }

    private static void deleteRows(String whereClause, String[] whereArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete("PubGroupMappingTable", whereClause, whereArgs);
    }

    // The sort order argument is ignored; rows are returned in database order.
    private static Cursor queryRows(String[] projection, String selection, String[] selectionArgs, String sordOrder) {
        // A writable database is opened even though this only reads.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        return database.query("PubGroupMappingTable", projection, selection, selectionArgs, null, null, null);
    }

    /** Whether the open file's mapping table has MyDisplayName (made while withMappingTable was on). */
    private static boolean hasDisplayName() {
        // The selection "0" is always false, so no rows come back, yet the cursor still lists
        // every table column; getColumnIndex gives -1 when MyDisplayName is absent.
        Cursor cursor = queryRows(null, "0", null, null);
        try {
            return cursor.getColumnIndex("MyDisplayName") >= 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns one MemberInfo per row of the group, an empty list when there are none, and null
     * only if the query yields a null cursor.
     */
    protected final List<MemberInfo> getMembers(String pubGroupUri) {
        String[] projection = {
                                "ContactUri",
                                "IsOwner",
                                "Status"
        };

        // The display name column is only present when the file was made with the feature on.
        if(hasDisplayName())
        {
            // MyDisplayName must stay at index 3, because the row loop reads it by position only
            // when the projection holds it.
            projection = new String[]{
                                      "ContactUri",
                                      "IsOwner",
                                      "Status",
                                      "MyDisplayName"
            };
        }

        String selection = "GroupUri=?";
        String[] selectionArgs = {
            pubGroupUri
        };

        Cursor cursor = null;
        List<MemberInfo> memberInfoList = null;
        try {
            cursor = queryRows(projection, selection, selectionArgs, null);
            if (cursor != null) {
                memberInfoList = new ArrayList<MemberInfo>();
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // body never runs and the list stays empty.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    MemberInfo memberInfo = new MemberInfo();
                    String contactUri = cursor.getString(0);
                    int isOwner = cursor.getInt(1);
                    int status = cursor.getInt(2);
                    String myDisplayName = "";
                    // With the display name column the projection has 4 entries, so 4 > 3 and
                    // index 3 is read; otherwise the empty string is never used.
                    if(projection.length > 3)
                    {
                        myDisplayName = cursor.getString(3);
                    }

                    // Only a stored 1 counts as owner; 0 or any other value maps to false.
                    if (isOwner == 1) {
                        memberInfo.setIsOwner(true);
                    } else {
                        memberInfo.setIsOwner(false);
                    }
                    memberInfo.setUri(contactUri);
                    memberInfo.setStatus(status);

                    // Without the column setMyDisplayName is skipped, so the MemberInfo keeps
                    // whatever default it starts with.
                    if(projection.length > 3)
                    {
                        memberInfo.setMyDisplayName(myDisplayName);
                    }

                    memberInfoList.add(memberInfo);
                }
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return memberInfoList;
    }

    /**
     * Inserts one row for the member; the result is 0 whatever insert returns.
     */
    protected final int addMember(String pubGroupUri, MemberInfo memberInfo) {
        ContentValues values = new ContentValues();
        values.put("GroupUri", pubGroupUri);
        values.put("ContactUri", memberInfo.getUri());
        values.put("IsOwner", memberInfo.getIsOwner());
        values.put("Status", memberInfo.getStatus());
        // The value is added only when the column exists, since inserting into a missing column
        // would make the insert fail.
        if(hasDisplayName())
        {
            values.put("MyDisplayName", memberInfo.getMyDisplayName());
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("PubGroupMappingTable", null, values);

        return 0;
    }

    /**
     * Deletes rows matching both URIs; matching nothing still returns 0.
     */
    protected final int removeMember(String pubGroupUri, String contactUri) {
        String selection = "GroupUri=? AND ContactUri=?";
        deleteRows(selection, new String[] {
                pubGroupUri, contactUri
        });

        return 0;
    }

    /**
     * Overwrites the owner flag, status and, where present, display name of rows matching the
     * group and the member's own URI, so this cannot move a member to a new contact URI.
     */
    protected final int updateMember(String pubGroupUri, MemberInfo memberInfo) {
        ContentValues values = new ContentValues();
        values.put("GroupUri", pubGroupUri);
        values.put("ContactUri", memberInfo.getUri());
        values.put("IsOwner", memberInfo.getIsOwner());
        values.put("Status", memberInfo.getStatus());

        if(hasDisplayName())
        {
            values.put("MyDisplayName", memberInfo.getMyDisplayName());
            LogApi.i("updateMember : myDisplayName ", memberInfo.getMyDisplayName());
        }


        String selection = "GroupUri=? AND ContactUri=?";
        String[] selectionArgs = {
                pubGroupUri, memberInfo.getUri()
        };

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("PubGroupMappingTable", values, selection, selectionArgs);

        return 0;
    }

    /**
     * Deletes every membership row of the group in one statement.
     */
    protected final int removeGroup(String pubGroupUri) {
        String selection = "GroupUri=?";
        deleteRows(selection, new String[] {
            pubGroupUri
        });

        return 0;
    }

    /**
     * True when at least one row matches both URIs; false when none match or the cursor is null.
     */
    protected final boolean isMember(String pubGroupUri, String contactUri) {
        boolean isMember = false;

        String[] projection = {
                               "GroupUri", "ContactUri"
        };

        String selection = "GroupUri=? AND ContactUri=?";
        String[] selectionArgs = {
                pubGroupUri, contactUri
        };

        Cursor cursor = null;
        try {
            cursor = queryRows(projection, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isMember = true;
                } else {
                    isMember = false;
                }
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return isMember;
    }

    
    /**
     * Never returns null: with no matching row the caller gets a fresh default MemberInfo, and
     * with several rows each pass overwrites the same object, so the last row's values win.
     */
    protected final MemberInfo getMemberInfo(String pubGroupUri, String contactUri) {

        // This projection asks for MyDisplayName where the file has it, and index 3 below reads it.
        String[] projection = {
                                "ContactUri",
                                "IsOwner",
                                "Status",
                                "MyDisplayName"
        };
        // Tables without the column get the three-column projection, so index 3 is never read
        // there.
        if (!hasDisplayName()) {
            projection = new String[] {"ContactUri", "IsOwner", "Status"};
        }
        String selection = "GroupUri=? AND ContactUri=?";
        String[] selectionArgs = {
                pubGroupUri, contactUri
        };

        Cursor cursor = null;
        MemberInfo memberInfo = new MemberInfo();
        try {
            cursor = queryRows(projection, selection, selectionArgs, null);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String ContactUri = cursor.getString(0);
                    int isOwner = cursor.getInt(1);
                    int status = cursor.getInt(2);
                    // Unlike getMembers, a missing column sets the display name to null rather
                    // than leaving it untouched.
                    String myDisplayName = projection.length > 3 ? cursor.getString(3) : null;

                    if (isOwner == 1) {
                        memberInfo.setIsOwner(true);
                    } else {
                        memberInfo.setIsOwner(false);
                    }
                    memberInfo.setUri(ContactUri);
                    memberInfo.setStatus(status);
                    memberInfo.setMyDisplayName(myDisplayName);
                    LogApi.i("getMemberInfoByGroupUriAndContactUri", "myDisplayName:" + memberInfo.getMyDisplayName());
                }
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return memberInfo;
    }
}
