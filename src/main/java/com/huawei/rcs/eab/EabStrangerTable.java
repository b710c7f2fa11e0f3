/*
 * Keeps contact rows keyed by Uri in the SQLite table EabStrangerTable through one process-wide
 * instance whose static dbHelper must be set by initialize before any query. insertContact creates
 * a row from only a uri, the stranger flag and the current timestamp. getContact and
 * getContactSummary read a matching row back into EabContact or EabContactSummary objects, always
 * with contact type 0. EabManager falls back to these readers, and to getEtag and getTimeStamp,
 * when EabContactTable has no data for a uri; the etag and timestamp feed its refresh decision.
 * Every reader closes its cursor in finally and turns a query exception into a logged null or
 * false.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;

/**
 * This class manages database operation of EabStrangerTable
 */
public final class EabStrangerTable {
    private final static String TAG = "EAB_EabStrangerTable";
    /**
     * Set once by initialize; getInstance returns null before that.
     */
    private static EabStrangerTable instance = null;

    /**
     * Static and shared: setDbHelper replaces the helper for every caller, and until initialize
     * runs it is null, so any database method throws a NullPointerException.
     */
    private static EabDatabaseHelper dbHelper = null;

    /**
     * @param helper EabDatabaseHelper
     */
    protected synchronized static void initialize(EabDatabaseHelper helper) {
        // A repeat call keeps the first instance and does not replace dbHelper.
        if (instance == null) {
            instance = new EabStrangerTable(helper);
        }
    }

    /**
     * @return EabStrangerTable instance
     */
    protected static EabStrangerTable getInstance() {
        return instance;
    }

    /**
     * @param helper EabDatabaseHelper
     */
    private EabStrangerTable(EabDatabaseHelper helper) {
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
     * @return the row ID of the newly inserted row.
     */
    protected static long insertRow(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Passes back SQLiteDatabase.insert's result: the new row id, or -1 on error.
        return db.insert("EabStrangerTable", null, values);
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
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Opens the writable database even for reads; groupBy, having and order are all null, so
        // row order is unspecified.
        Cursor cursor = db.query("EabStrangerTable",
                       columns, selection, selectionArgs, null, null, null);

        return cursor;
    }

    /**
     * @param uri String
     * @param values ContentValues
     *
     * @return update result , always 0
     */
    protected final int updateRow(String uri, ContentValues values) {
        // Matches by Uri, so every row with that uri is changed; the updated row count is dropped
        // and 0 returned.
        String selection = "Uri=?";
        String[] selectionArgs = new String[] {uri};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("EabStrangerTable", values, selection, selectionArgs);

        return 0;
    }


    /**
     * @param contactUri String
     * @return isexisit or not
     */
    protected final boolean isContactExist(String contactUri) {
        boolean ret = false;
        // Reads the full contact row just to test presence; a missing row or a query exception
        // gives null and so false.
        EabContact contact = getContact(contactUri);

        if (contact != null) {
            // Exact, case-sensitive comparison of the stored Uri with the argument.
            if (contact.getUri().equals(contactUri)) {
                ret = true;
            }
        }
        return ret ;
    }


    /**
     * @param contactUri String
     * @return EabContact
     */
    protected final EabContact getContact(String contactUri) {
        EabContact contact = null;
        // The getters below read by position, so a column added or moved here must be matched
        // there; for example HomePhone is last, at index 38, while City sits at 37.
        String sql = "SELECT _id,Name,NativeName,Account,ServiceNumber,Uri,WorkId,Gender,Title,Company,"
             + "Department,MobilePhone,FixedPhone,OtherPhone,Fax,Extension,Email,ZipCode,Address,"
             + "Signature,IsStranger,PocNum,MsgNum,AutoTel,OfficeTel,HomeTel,SecondHomeTel,"
             + "SecondOfficeTel,SecondMobileTel,HomeAddress,OfficeAddress,OtherAddress,Age,Birthday,"
             + "Interest,Country,Zone,City,HomePhone FROM EabStrangerTable WHERE Uri=?";
        Cursor cursor = null;
        try {
                   SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The uri is bound as an argument rather than joined into the SQL text.
            cursor = db.rawQuery(sql, new String[] {contactUri});

            if (cursor != null) {
                // Only the first matching row is read; no match leaves contact null.
                cursor.moveToFirst();

                if (!cursor.isAfterLast()) {
                    contact = new EabContact();

                    String name = cursor.getString(1);

                    String nativename = cursor.getString(2);

                    String account = cursor.getString(3);

                    String serviceNumber = cursor.getString(4);

                    String uri = cursor.getString(5);

                    String workId = cursor.getString(6);

                    String gender = cursor.getString(7);

                    String title = cursor.getString(8);

                    String company = cursor.getString(9);

                    String department = cursor.getString(10);

                    String mobile = cursor.getString(11);

                    String telephone = cursor.getString(12);

                    String officephone = cursor.getString(13);

                    String fax = cursor.getString(14);

                    String extension = cursor.getString(15);

                    String email = cursor.getString(16);

                    String zipcode = cursor.getString(17);

                    String address = cursor.getString(18);

                    String signature = cursor.getString(19);

                    int is_stranger = cursor.getInt(20);

                    //get homephone info
                    String homephone = cursor.getString(38);

                    //get poc num info
                    String poc_num = cursor.getString(21);

                    String msg_num = cursor.getString(22);

                    String auto_tel = cursor.getString(23);

                    String info_office_tel = cursor.getString(24);

                    String home_tel = cursor.getString(25);

                    String second_home_tel = cursor.getString(26);

                    String second_office_tel = cursor.getString(27);

                    String second_mobile_tel = cursor.getString(28);

                    String home_address = cursor.getString(29);

                    String office_address = cursor.getString(30);

                    String other_address = cursor.getString(31);

                    int age = cursor.getInt(32);

                    String birthday = cursor.getString(33);

                    String interest = cursor.getString(34);

                    String country = cursor.getString(35);

                    String zone = cursor.getString(36);

                    String city = cursor.getString(37);

                    contact.setName(name);
                    contact.setNativeName(nativename);
                    contact.setAccount(account);
                    contact.setServiceNumber(serviceNumber);
                    contact.setUri(uri);
                    contact.setWorkId(workId);
                    contact.setGender(gender);
                    contact.setTitle(title);
                    contact.setCompany(company);
                    contact.setDepartment(department);
                    contact.setMobilePhone(mobile);
                    // The FixedPhone column goes to setFixedPhone and the OtherPhone column, held
                    // in officephone, to setOtherPhone; OfficeTel at index 24 is a separate field.
                    contact.setFixedPhone(telephone);
                    contact.setOtherPhone(officephone);
                    contact.setFax(fax);
                    contact.setExtension(extension);
                    contact.setEmail(email);
                    contact.setZipcode(zipcode);
                    contact.setAddress(address);
                    contact.setSignature(signature);
                    contact.setAddress(address);
                    contact.setHomePhone(homephone);

                    contact.setPocNum(poc_num);
                    contact.setMsgNum(msg_num);
                    contact.setAutoTel(auto_tel);
                    contact.setOfficeTel(info_office_tel);
                    contact.setHomeTel(home_tel);
                    contact.setSecondHomeTel(second_home_tel);
                    contact.setSecondOfficeTel(second_office_tel);
                    contact.setSecondMobileTel(second_mobile_tel);
                    contact.setHomeAddress(home_address);
                    contact.setOfficeAddress(office_address);
                    contact.setOtherAddress(other_address);
                    contact.setAge(age);
                    contact.setBirthday(birthday);
                    contact.setInterest(interest);
                    contact.setCountry(country);
                    contact.setZone(zone);
                    contact.setCity(city);

                    // Because the type is 0, EabManager.getContact always calls refreshContact for
                    // a contact taken from this table, which then queries the server only when
                    // GroupMapping.isExpired reports the stored timestamp expired.
                    contact.setContactType(0);//not know online offline at present
                    contact.setDisplayName(null);
                    contact.setDescription(null);

                    // Only a stored 1 marks a stranger; any other value gives false.
                    if (1 == is_stranger) {
                        contact.setIsStranger(true);
                    } else {
                        contact.setIsStranger(false);
                    }
                }
            }
        } catch (Exception e) {
            // If an exception hits after the contact object exists, the partly filled contact is
            // returned; before that, null.
            LogApi.e(TAG, "getContactInfo get Exception"+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contact;
    }

    /**
     * @param contactUri String
     *
     * @return update result , 0 means successful
     */
    protected final int updateTimeStamp(String contactUri) {
        int ret = 0;

        ContentValues value = new ContentValues();
        // Uses GroupMapping.currentTimestamp, the same source refreshContact passes as the current
        // time to GroupMapping.isExpired beside this stored stamp.
        value.put("TimeStamp", GroupMapping.currentTimestamp());

        // updateRow returns 0, so this method does too, even when no row has this uri.
        ret = updateRow(contactUri, value);

        return ret;
    }

    /**
     * @param contactUri String
     * @return EabContactSummary
     */
    protected final EabContactSummary getContactSummary(String contactUri) {
        EabContactSummary contact_summary = null;
        // Positions used below: 0 is _id, 1 Name, 2 Uri, 3 Account, 4 SortKey.
        String[] columns = new String[] {
                "_id",
                "Name",
                "Uri",
                "Account",
                "SortKey"
        };
        String selection = "Uri=?";
        String[] selectionArgs = new String[] {contactUri};

        String orderBy = null;

        Cursor cursor = null;
        try {
            cursor = queryRows(columns,
                            selection, selectionArgs, orderBy);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    contact_summary = new EabContactSummary();

                    String name = cursor.getString(1);

                    String access_uri = cursor.getString(2);

                    String account = cursor.getString(3);

                    String sort_key = cursor.getString(4);

                    // As in getContact, the type is set to 0 rather than read from the table.
                    contact_summary.setContactType(0);
                    contact_summary.setName(name);
                    contact_summary.setUri(access_uri);
                    contact_summary.setAccount(account);
                    contact_summary.setSortKey(sort_key);
                }
            }
        } catch (Exception e) {
            LogApi.e(TAG, "getContactSummary get Exception"+e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contact_summary;
    }

    /**
     * @param contactUri String
     * @return get etag
     */
    protected final String getEtag(String contactUri) {

        // EabManager.refreshContact and modifyMyInfo come here only when EabContactTable gives a
        // null or empty etag.
        String[] columns = new String[] {
                "_id",
                "Etag"
        };

        String selection = "Uri=?";
        String[] selectionArgs = new String[] {contactUri};

        String orderBy = null;

        // Stays null when no row matches or the query throws.
        String etag = null;
        Cursor cursor = null;
        try {
            cursor = queryRows(columns,
                selection, selectionArgs, orderBy);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    etag = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            LogApi.e(TAG, "getEtag get Exception"+e.getMessage());
        }finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return etag;
    }


    /**
     * @param contactUri String
     * @return get timestamp
     */
    protected final String getTimeStamp(String contactUri) {

        // Read by EabManager.refreshContact when EabContactTable has no timestamp; the result goes
        // to GroupMapping.isExpired.
        String[] columns = new String[] {
                           "_id",
                           "TimeStamp"
        };

        String selection = "Uri=?";
        String[] selectionArgs = new String[] {contactUri};

        String orderBy = null;

        String timestamp = null;
        Cursor cursor = null;
        try {
            cursor = queryRows(columns,
                selection, selectionArgs, orderBy);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    timestamp = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            LogApi.e(TAG, "getTimeStamp get Exception"+e.getMessage());
        }finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return timestamp;
    }

    /**
     * @param contactUri String
     *
     * @return row ID of the inserted row, -1 on failure
     */
    protected final long insertContact(String contactUri) {
        long ret = -1;
        // A null or empty uri inserts nothing and returns -1.
        if (TextUtils.isEmpty(contactUri)) {
            //parame is invalid
            LogApi.e(TAG, "insertRecord contactUri is empty");
            return ret;
        }
        // Only the uri, the stranger flag and the current timestamp are set before
        // EabContact.getStrangerContentValues turns the contact into column values.
        EabContact contact = new EabContact();
        contact.setUri(contactUri);
        contact.setIsStranger(true);
        contact.setTimeStamp(GroupMapping.currentTimestamp());

        // The returned row id, or -1 from a failed insert, is passed straight back to the caller.
        ret = insertRow(EabContact.getStrangerContentValues(contact));

        return ret;
    }
}
