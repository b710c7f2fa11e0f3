/*
 * Creates and migrates the SQLite database that holds the EAB contact, stranger, group and
 * group-mapping tables through one process-wide SQLiteOpenHelper. getInstance builds the helper on
 * its first call and returns that same object until release clears the field. GroupMappingTable
 * receives the helper through its init method and opens the database through it. A new database
 * gets the full version-5 schema in onCreate. An existing database at a lower version is brought
 * forward step by step in onUpgrade, and each step runs in its own transaction.
 */
package com.huawei.rcs.eab;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.rcs.log.LogApi;

/**
 * Eab database helper
 *
 */

public final class EabDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Single shared helper. getInstance fills it under the class lock, and release sets it back to
     * null, so the next getInstance builds a new helper from whatever context and name it is then
     * given.
     */
    private static EabDatabaseHelper instance = null;

    /**
     * Get database helper instance
     * @param context context object
     * @param dbName database name
     * @return database helper instance
     */

    protected static synchronized EabDatabaseHelper getInstance(final Context context, final String dbName) {
        // The arguments matter only on the first call after start or after release. Later calls
        // return the existing helper even if they pass another context or database name.
        if (null == instance) {
            instance = new EabDatabaseHelper(context, dbName);
        }

        return instance;
    }

    private EabDatabaseHelper(final Context context, final String dbName) {
        // Schema version 5 must match the last step in onUpgrade. SQLiteOpenHelper runs onCreate
        // for a new file and onUpgrade when the stored version is lower. The null factory selects
        // the default cursor type.
        super(context, dbName, null, 5);
    }

	/**
	 * Release instance
	 */

	public static void release() {
        // Only drops the static reference. The helper object is not closed here, and any code
        // holding the old reference keeps using it.
        instance = null;
    }

    /**
     * database create
     */

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // New databases are created directly at the version-5 layout, including every column the
        // upgrade steps add, so onUpgrade never runs for them. A column added in a new upgrade
        // step must also be added here, or new installs will lack it.
        db.execSQL("CREATE TABLE EabContactTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, NativeName TEXT, Account TEXT,  ServiceNumber TEXT,  Uri TEXT,  WorkId TEXT,  Gender TEXT,  Title TEXT,  Company TEXT,  Department TEXT,  MobilePhone TEXT,  FixedPhone TEXT,  OtherPhone TEXT,  Fax TEXT,  Extension TEXT,  Email TEXT,  ZipCode TEXT,  Address TEXT,  Signature TEXT,  PinYin TEXT,  SortKey TEXT,  IsStranger INTEGER,  Etag TEXT,  TimeStamp TEXT,  PocNum TEXT,  MsgNum TEXT,  AutoTel TEXT,  OfficeTel TEXT,  HomeTel TEXT,  SecondHomeTel TEXT,  SecondOfficeTel TEXT,  SecondMobileTel TEXT,  HomeAddress TEXT,  OfficeAddress TEXT,  OtherAddress TEXT,  Age INTEGER,  Birthday TEXT,  Interest TEXT,  Country TEXT,  Zone TEXT,  City TEXT,  ContactType INTEGER NOT NULL DEFAULT 0,  DisplayName TEXT,  Description TEXT,  HomePhone TEXT,  PrivateAccount TEXT); ");
        // The unique index makes the insert of a second contact row with the same Uri fail. SQLite
        // still allows several rows whose Uri is NULL.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS PK_Uri on EabContactTable(Uri);");
        // Stranger rows share the contact layout, except that ContactType, DisplayName,
        // Description and PrivateAccount exist only on the contact table.
        db.execSQL("CREATE TABLE EabStrangerTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, NativeName TEXT, Account TEXT,  ServiceNumber TEXT,  Uri TEXT,  WorkId TEXT,  Gender TEXT,  Title TEXT,  Company TEXT,  Department TEXT,  MobilePhone TEXT,  FixedPhone TEXT,  OtherPhone TEXT,  Fax TEXT,  Extension TEXT,  Email TEXT,  ZipCode TEXT,  Address TEXT,  Signature TEXT,  PinYin TEXT,  SortKey TEXT,  IsStranger INTEGER,  Etag TEXT,  TimeStamp TEXT,  PocNum TEXT,  MsgNum TEXT,  AutoTel TEXT,  OfficeTel TEXT,  HomeTel TEXT,  SecondHomeTel TEXT,  SecondOfficeTel TEXT,  SecondMobileTel TEXT,  HomeAddress TEXT,  OfficeAddress TEXT,  OtherAddress TEXT,  Age INTEGER,  Birthday TEXT,  Interest TEXT,  Country TEXT,  Zone TEXT,  City TEXT,  HomePhone TEXT); ");
        db.execSQL("CREATE TABLE EabGroupTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupUri TEXT, GroupName TEXT, MemberCount INTEGER, Etag TEXT); ");
        // Mappings link a group to a contact by the text of GroupName and ContactUri rather than
        // by row ids. There is no unique constraint, so the same pair can be stored more than
        // once.
        db.execSQL("CREATE TABLE EabGroupMappingTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupName TEXT, ContactUri TEXT); ");
    }

    /**
     * database update
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        LogApi.d("EAB_EabDatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ".");
        int upgradeVersion = oldVersion;
        // The cases have no break. Each case applies one version step and falls into the next, so
        // an upgrade from 2 to 5 runs cases 2, 3 and 4 and then default. Each step first checks
        // newVersion, so an upgrade from 1 to 3 runs cases 1 and 2 and returns at the check in
        // case 3.
        switch (upgradeVersion) {
        case 1:
            if (newVersion <= 1) {
                return;
            }
            // If any ALTER in this step fails, endTransaction rolls back the columns this step
            // added, the error is logged and the method returns. All later steps are skipped,
            // while steps committed earlier stay applied.
            database.beginTransaction();
            try {
                SQLiteDatabase db = database;

                // Contact表增加字段
                String sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN PocNum TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN MsgNum TEXT;";
                db.execSQL(sqlCMDString);

                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN AutoTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN OfficeTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN HomeTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN SecondHomeTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN SecondOfficeTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN SecondMobileTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN HomeAddress TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN OfficeAddress TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN OtherAddress TEXT;";
                db.execSQL(sqlCMDString);
                // Rows present at upgrade time get Age 0 from this default. onCreate declares Age
                // with no default, so rows in a freshly created table hold NULL unless a value is
                // given.
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN Age INTEGER default 0;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN Birthday TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN Interest TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN Country TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN Zone TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN City TEXT;";
                db.execSQL(sqlCMDString);

                // Stranger表增加字段
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN PocNum TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN MsgNum TEXT;";
                db.execSQL(sqlCMDString);

                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN AutoTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN OfficeTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN HomeTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN SecondHomeTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN SecondOfficeTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN SecondMobileTel TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN HomeAddress TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN OfficeAddress TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN OtherAddress TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN Age INTEGER default 0;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN Birthday TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN Interest TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN Country TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN Zone TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN City TEXT;";
                db.execSQL(sqlCMDString);
                // 如果没有异常，则提交事务
                database.setTransactionSuccessful();
            } catch (Throwable e) {
                LogApi.e("EAB_EabDatabaseHelper", e.getMessage());
                return;
            } finally {
                database.endTransaction();
            }
        case 2:
        {
            if (newVersion <= 2) {
                return;
            }
            database.beginTransaction();
            try {
                SQLiteDatabase db = database;

                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is
                // supplied. The default 0 also fills ContactType for all existing rows.
                String sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN ContactType INTEGER NOT NULL DEFAULT 0;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN DisplayName TEXT;";
                db.execSQL(sqlCMDString);
                sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN Description TEXT;";
                db.execSQL(sqlCMDString);

                // Group rows gain Etag in this step, and onCreate includes that column from the
                // start.
                sqlCMDString = "ALTER TABLE EabGroupTable ADD COLUMN Etag TEXT;";
                db.execSQL(sqlCMDString);

                database.setTransactionSuccessful();
            } catch (Throwable e) {
                LogApi.e("EAB_EabDatabaseHelper", e.getMessage());
                return;
            } finally {
                database.endTransaction();
            }
        }
        case 3:
        {
            if (newVersion <= 3) {
                return;
            }
            database.beginTransaction();
            try {
                SQLiteDatabase db = database;

                String sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN HomePhone TEXT;";
                db.execSQL(sqlCMDString);

                sqlCMDString = "ALTER TABLE EabStrangerTable ADD COLUMN HomePhone TEXT;";
                db.execSQL(sqlCMDString);

                database.setTransactionSuccessful();
            } catch (Throwable e) {
                LogApi.e("EAB_EabDatabaseHelper", e.getMessage());
                return;
            } finally {
                database.endTransaction();
            }
        }
        case 4:
        {
            if (newVersion <= 4) {
                return;
            }
            database.beginTransaction();
            try {
                SQLiteDatabase db = database;

                // PrivateAccount is added only to the contact table, matching onCreate, where the
                // stranger table has no such column.
                String sqlCMDString = "ALTER TABLE EabContactTable ADD COLUMN PrivateAccount TEXT;";
                db.execSQL(sqlCMDString);

                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogApi.e("EAB_EabDatabaseHelper", e.getMessage());
                return;
            } finally {
                database.endTransaction();
            }
        }
        // Reached after the last step, or directly when oldVersion is 5 or any other value without
        // a case. No schema change is made here.
        default:
            return;

        }
    }
}
