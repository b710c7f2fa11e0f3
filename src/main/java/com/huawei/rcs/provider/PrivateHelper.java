/*
 * Creates and migrates the SQLite database that holds favourite contacts, per-number capability
 * flags, presence details, the user's own profile and CAB contact rows. onCreate builds all five
 * tables for a new file. onUpgrade either rebuilds them for old versions 1 and 2, or chains the
 * step methods so that a schema at version 3 to 6 keeps its rows. getInstance hands out one shared
 * helper, and clearInstance drops it so the next call builds a new one.
 */
package com.huawei.rcs.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;

public class PrivateHelper extends SQLiteOpenHelper
{
    /**
     * SQLiteOpenHelper stores this number in the database file. Raising it makes the next open of
     * an older file call onUpgrade with the stored number, so each raise needs a matching case in
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 7;

    private static final String CREATE_FAVOURITE_CONTACT_TBL =
        "CREATE TABLE FavouriteContact ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "ContactId INTEGER); ";

    /**
     * upgradeFromVersion4 and upgradeFromVersion6 also add bIsSuptFTvHTTP and bIsSuptBarCycle, so
     * new and upgraded tables share the same column names, though in upgraded tables the added
     * columns sit at the end.
     */
    private static final String CREATE_CAPABILITY_TBL =
        "CREATE TABLE Capability ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "only_number TEXT, "
            + "sip_number TEXT, "
            + "iActiveStatus INTEGER, "
            + "iRCSType INTEGER, "
            + "iLastCheckTime LONG, "
            + "bIsSuptIm INTEGER, "
            + "bIsSuptFt INTEGER, "
            + "bIsSuptIs INTEGER, "
            + "bIsSuptVs INTEGER, "
            + "bIsSuptSp INTEGER, "
            + "bIsSuptDp INTEGER, "
            + "bIsSuptMt INTEGER, "
            + "bIsSuptCs INTEGER, "
            + "bIsSuptAc INTEGER, "
            + "bIsSuptVc INTEGER, "
            + "bIsSuptSms INTEGER, "
            + "bIsSuptLs INTEGER, "
            + "bIsSuptNab INTEGER, "
            + "bIsSuptPs INTEGER, "
            + "bIsSuptFTvHTTP INTEGER, "
            + "bIsSuptBarCycle INTEGER); ";

    private static final String CREATE_PRESENCE_TBL =
        "CREATE TABLE Presence ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "only_number TEXT, "
            + "sip_number TEXT, "
            + "relation INTEGER, "
            + "userType INTEGER, "
            + "sGroup TEXT, "
            + "ideviceType INTEGER, "
            + "autoDiscoveryFlag INTEGER, "
            + "iconPath TEXT,  "
            + "iconEtag TEXT,  "
            + "iconMD5 TEXT,  "
            + "HDIconPath TEXT,  "
            + "HDIconEtag TEXT,  "
            + "nickName TEXT,  "
            + "noteName TEXT,  "
            + "homePage TEXT,  "
            + "socialNetwork TEXT,  "
            + "note TEXT,  "
            + "bRead INTEGER); ";

    private static final String CREATE_MYINFO_TBL =
        "CREATE TABLE MyInfo ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "sip_number TEXT, "
            + "iconPath TEXT,  "
            + "iconEtag TEXT,  "
            + "HDIconPath TEXT,  "
            + "HDIconEtag TEXT,  "
            + "nickName TEXT,  "
            + "homePage TEXT,  "
            + "socialNetwork TEXT,  "
            + "note TEXT,  "
            + "status INTEGER); ";
    
    private static final String CREATE_CAB_TBL =
    		"CREATE TABLE CABContact ( "
    		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
    		+ "version INTEGER, "
    		+ "name TEXT, "
    		+ "contact_id LONG,"
    		+ "raw_contact_id LONG,"
    		+ "phones TEXT); ";
    

    /**
     * Runs only when the file has no schema yet, and again from onUpgrade after dropAll, so it
     * must create every table the app reads.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_FAVOURITE_CONTACT_TBL);
        db.execSQL(CREATE_CAPABILITY_TBL);
        db.execSQL(CREATE_PRESENCE_TBL);
        db.execSQL(CREATE_MYINFO_TBL);
        db.execSQL(CREATE_CAB_TBL);
    }

    /**
     * Lists the same five tables that onCreate makes; IF EXISTS keeps a partly built old schema
     * from making the rebuild throw.
     */
    private void dropAll(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS FavouriteContact");
        db.execSQL("DROP TABLE IF EXISTS Capability");
        db.execSQL("DROP TABLE IF EXISTS Presence");
        db.execSQL("DROP TABLE IF EXISTS MyInfo");
        db.execSQL("DROP TABLE IF EXISTS CABContact");
    }

    private void upgradeFromVersion3(SQLiteDatabase db)
    {
        // ALTER TABLE appends the column, so in an upgraded table only_number comes last rather
        // than second; code must read columns by name, not by position.
        db.execSQL("Alter TABLE Capability add only_number TEXT");
        db.execSQL("Alter TABLE Presence add only_number TEXT");
        long begin = System.currentTimeMillis();
        int iCount = 0;
        Cursor cursor = db.rawQuery("select sip_number from Capability", null);
        try
        {
            if(cursor != null && cursor.moveToFirst())
            {
                int iSip_number = cursor.getColumnIndex("sip_number");
                do
                {
                    String sip_number = cursor.getString(iSip_number);
                    String only_number = SysApi.PhoneUtils.getOnlyUri(sip_number);
                    String sql = "update Capability set only_number = ? where sip_number = ?";
                    // A null sip_number is bound as NULL, and sip_number = NULL matches no row in
                    // SQL, so such rows keep a NULL only_number.
                    db.execSQL(sql, new Object[] {only_number, sip_number});
                    iCount++;
                }
                while(cursor.moveToNext());
            }
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        cursor = db.rawQuery("select sip_number from Presence", null);
        try
        {
            if(cursor != null && cursor.moveToFirst())
            {
                int iSip_number = cursor.getColumnIndex("sip_number");
                do
                {
                    String sip_number = cursor.getString(iSip_number);
                    String only_number = SysApi.PhoneUtils.getOnlyUri(sip_number);
                    String sql = "update Presence set only_number = ? where sip_number = ?";
                    db.execSQL(sql, new Object[] {only_number, sip_number});
                    iCount++;
                }
                while(cursor.moveToNext());
            }
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        // iCount is the total of rows visited in both tables; for example, 3 Capability rows and 5
        // Presence rows log iCount = 8.
        LogApi.d("db", "upgradeFromVersion3 spent: " + (System.currentTimeMillis() - begin) + ", iCount = " + iCount);
    }
    
    private void upgradeFromVersion4(SQLiteDatabase db)
    {
        // The default writes 0 into every existing row, so old rows read 0 rather than NULL.
        db.execSQL("Alter TABLE Capability add bIsSuptFTvHTTP INTEGER default 0");
        LogApi.d("db", "upgradeFromVersion4 finish.");
    }
    
    private void upgradeFromVersion5(SQLiteDatabase db)
    {
        db.execSQL("Alter TABLE Presence add noteName TEXT");
        LogApi.d("db", "upgradeFromVersion5 finish.");
    }
    
    private void upgradeFromVersion6(SQLiteDatabase db)
    {
        db.execSQL("Alter TABLE Capability add bIsSuptBarCycle INTEGER default 0");
        LogApi.d("db", "upgradeFromVersion6 finish.");
    }

    /**
     * SQLiteOpenHelper runs this inside one transaction together with the version update, so if a
     * step throws, the old schema and version stay.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        switch(oldVersion)
        {
            // Versions 1 and 2 are not migrated: every table is dropped and recreated, and their
            // rows are lost.
            case 1:
            case 2:
                this.dropAll(db);
                onCreate(db);
                break;

            // Cases 3 to 6 have no break, so each one falls into the next and the steps run in
            // order up to version 7. For example, oldVersion 4 runs upgradeFromVersion4, then 5,
            // then 6, while oldVersion 6 runs only upgradeFromVersion6.
            case 3:
                this.upgradeFromVersion3(db);
                
            case 4:
                this.upgradeFromVersion4(db);
            	
            case 5:
                this.upgradeFromVersion5(db);
                
            case 6:
                this.upgradeFromVersion6(db);
            
            // Any stored version without a case leaves the schema as it is.
            default:
                break;
        }
    }

    private static PrivateHelper instance = null;
    /**
     * Only the first caller's ctx and db_name are used; a later call with another name still gets
     * this same helper.
     */
    public static synchronized PrivateHelper getInstance(Context ctx, String db_name)
    {
        if(instance == null)
        {
            instance = new PrivateHelper(ctx,db_name);
        }

        return instance;
    }

    private PrivateHelper(Context context, String db_name)
    {
        super(context, db_name, null, DATABASE_VERSION);
    }

    /**
     * After this, the next getInstance builds a new helper for the name it is given; the old
     * helper is not closed here.
     */
    public static void clearInstance()
    {
        instance = null;
    }
}
