/*
 * Keeps contact records in the SQLite table EabContactTable and reads them back through a database
 * helper kept in a static field, which init sets when it creates the single instance, so init must
 * run before any method opens the database. The two batch writers bind 46 column values per
 * contact to compiled statements inside one transaction and, if anything in the batch throws, roll
 * it back and redo the rows one at a time through the per-row helpers. The readers open a cursor
 * through queryContacts or rawQuery, copy rows into EabContact or EabContactSummary objects, close
 * the cursor in finally and log exceptions instead of throwing them.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Static methods and instance methods go through the same static helper field, so all of them
 * depend on init having run, and the catch paths of the static batch writers also call into the
 * instance that init stores.
 */
public final class EabContactTable {
	/**
	 * Created once by init and never cleared; getInstance returns null until then.
	 */
	private static EabContactTable mInstance = null;
	/**
	 * Static, so the helper passed to the latest constructor or setDbHelper call is the one all
	 * database access in this class goes through; it stays null until one of them runs.
	 */
	private static EabDatabaseHelper mDbHelper = null;

	/**
	 * Synchronized so two threads calling at once cannot build two instances; a later call with a
	 * different helper is ignored because mInstance is already set, and only setDbHelper can
	 * switch helpers afterwards.
	 */
	protected static synchronized void init(EabDatabaseHelper EabDatabaseHelper) {
		if (mInstance == null) {
			mInstance = new EabContactTable(EabDatabaseHelper);
		}
	}

	/**
	 * Not synchronized and creates nothing: it returns null before init, and callers such as the
	 * catch block of updateBatchContactInfo depend on init having run.
	 */
	protected static EabContactTable getInstance() {
		return mInstance;
	}

	/**
	 * Writes the static helper rather than an instance field, which is how the static methods get
	 * their database.
	 */
	private EabContactTable(EabDatabaseHelper vRMRDatabaseHelper) {
		mDbHelper = vRMRDatabaseHelper;
	}

	/**
	 * Replaces the helper for the whole class, static methods included; later getWritableDatabase
	 * calls in any method go to the new helper.
	 */
	protected final void setDbHelper(EabDatabaseHelper EabDatabaseHelper) {
		mDbHelper = EabDatabaseHelper;
	}

	/**
	 * Inserts one row built from the given values and returns what SQLiteDatabase.insert returns:
	 * the new row id, or -1 when the insert fails. Both batch writers use it as their per-row
	 * fallback.
	 */
	protected static long insertContentValues(ContentValues contentvalues){
		SQLiteDatabase sqlitedatabase = mDbHelper.getWritableDatabase();
		return sqlitedatabase
		.insert("EabContactTable", null, contentvalues);
	}

	/**
	 * Writes a batch of contacts as insert-or-update and then refreshes the TimeStamp of each URI
	 * in uris. For each contact the same 46 values are bound to an INSERT OR IGNORE and to an
	 * UPDATE keyed on Uri, so a new URI gets a row, while a row whose insert is skipped by a
	 * constraint conflict is still overwritten by the update. Both lists are iterated without a
	 * null check.
	 */
	protected static void updateBatchContactInfo(List<EabContact> contacts,List<String> uris){
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		StringBuilder sql = new StringBuilder(80);
		StringBuilder sqlUpdate = new StringBuilder(80);
		StringBuilder sqlUpdateTime = new StringBuilder(30);
		// Column order here fixes bind indexes 1 to 46 for both the insert and the update below,
		// so a column added or moved must change this list, the SET list, the 46 placeholders and
		// every bind index together. Example: Uri is the sixth column and is bound at index 6.
		sql.append("INSERT OR IGNORE INTO ").append("EabContactTable")
				.append(" (ContactType, Name, NativeName, Account, ServiceNumber, Uri, WorkId, Gender, Title, "
						+ "Company, Department, ");
		sql.append("MobilePhone, FixedPhone, OtherPhone, Fax, Extension, Email, Zipcode, Address, "
						+ "Signature, DisplayName, Description, PinYin, SortKey, IsStranger, Etag, TimeStamp, ");
		sql.append(
				"PocNum, MsgNum, AutoTel, OfficeTel, HomeTel, "
						+ "SecondHomeTel, SecondOfficeTel, SecondMobileTel, HomeAddress, OfficeAddress, OtherAddress, "
						+ "Age, Birthday, Interest, ").append(
				"Country, Zone, City, HomePhone, PrivateAccount) values "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		// The SET list follows the insert's column order exactly so one index can be bound on both
		// statements; the extra placeholder in WHERE Uri=? becomes index 47.
		sqlUpdate.append("UPDATE ").append("EabContactTable").append(" SET ContactType=?, "
						+ "Name=?, NativeName=?, Account=?, ServiceNumber=?, Uri=?, WorkId=?, Gender=?, ");
		sqlUpdate.append("Title=?, Company=?, Department=?, "
				+ "MobilePhone=?, FixedPhone=?, OtherPhone=?, Fax=?, Extension=?, Email=?, Zipcode=?, Address=?, " +
				"Signature=?, ");
		sqlUpdate.append(
				"DisplayName=?, Description=?, PinYin=?, SortKey=?, IsStranger=?, Etag=?, TimeStamp=?, "
						+ "PocNum=?, MsgNum=?, AutoTel=?, OfficeTel=?, HomeTel=?, ").append(
				"SecondHomeTel=?, SecondOfficeTel=?, SecondMobileTel=?, HomeAddress=?, OfficeAddress=?, OtherAddress=?, "
						+ "Age=?, Birthday=?, Interest=?, ");
		sqlUpdate.append("Country=?, Zone=?, City=?, HomePhone=?, PrivateAccount=? WHERE Uri=?");
		// Used only for the uris list; it names the column Timestamp, and SQLite matches column
		// names without regard to case, so this writes the same TimeStamp column as the other
		// statements.
		sqlUpdateTime.append("UPDATE ").append("EabContactTable").append(" SET Timestamp=? WHERE Uri=?");
		// The statements are compiled before the try, so a compile error reaches the caller with
		// no transaction started and no fallback attempted.
		SQLiteStatement statementIgnore = db.compileStatement(sql.toString());
		SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate.toString());
		SQLiteStatement statementTime = db.compileStatement(sqlUpdateTime.toString());
		try {
			// Every insert, update and timestamp write below commits together or not at all.
			db.beginTransaction();
			for (EabContact contact : contacts) {
				// Each string value is bound with bindNull when its getter returns null, because
				// SQLiteStatement.bindString throws IllegalArgumentException on a null value; the
				// same branch pattern repeats for every nullable field up to index 46.
				statementIgnore.bindLong(1, contact.getContactType());
				statementUpdate.bindLong(1, contact.getContactType());
				if(contact.getName()!=null){
					statementIgnore.bindString(2, contact.getName());
					statementUpdate.bindString(2, contact.getName());
				}else{
					statementIgnore.bindNull(2);
					statementUpdate.bindNull(2);
				}
				if(contact.getNativeName()!=null){
					statementIgnore.bindString(3, contact.getNativeName());
					statementUpdate.bindString(3, contact.getNativeName());
				}else{
					statementIgnore.bindNull(3);
					statementUpdate.bindNull(3);
				}
				if(contact.getAccount()!=null){
					statementIgnore.bindString(4, contact.getAccount());
					statementUpdate.bindString(4, contact.getAccount());
				}else{
					statementIgnore.bindNull(4);
					statementUpdate.bindNull(4);
				}
				if(contact.getServiceNumber()!=null){
					statementIgnore.bindString(5, contact.getServiceNumber());
					statementUpdate.bindString(5, contact.getServiceNumber());
				}else{
					statementIgnore.bindNull(5);
					statementUpdate.bindNull(5);
				}
				// With a null Uri the update's WHERE Uri=NULL is never true in SQL, so such a
				// contact is only inserted and no existing row is changed.
				if(contact.getUri()!=null){
					statementIgnore.bindString(6, contact.getUri());
					statementUpdate.bindString(6, contact.getUri());
					// parameter 47 is the WHERE Uri=? clause
					statementUpdate.bindString(47, contact.getUri());
				}else{
					statementIgnore.bindNull(6);
					statementUpdate.bindNull(6);
					statementUpdate.bindNull(47);
				}
				if(contact.getWorkId()!=null){
					statementIgnore.bindString(7, contact.getWorkId());
					statementUpdate.bindString(7, contact.getWorkId());
				}else{
					statementIgnore.bindNull(7);
					statementUpdate.bindNull(7);
				}
				if(contact.getGender()!=null){
					statementIgnore.bindString(8, contact.getGender());
					statementUpdate.bindString(8, contact.getGender());
				}else{
					statementIgnore.bindNull(8);
					statementUpdate.bindNull(8);
				}
				if(contact.getTitle()!=null){
					statementIgnore.bindString(9, contact.getTitle());
					statementUpdate.bindString(9, contact.getTitle());
				}else{
					statementIgnore.bindNull(9);
					statementUpdate.bindNull(9);
				}
				if(contact.getCompany()!=null){
					statementIgnore.bindString(10, contact.getCompany());
					statementUpdate.bindString(10, contact.getCompany());
				}else{
					statementIgnore.bindNull(10);
					statementUpdate.bindNull(10);
				}
				if(contact.getDepartment()!=null){
					statementIgnore.bindString(11, contact.getDepartment());
					statementUpdate.bindString(11, contact.getDepartment());
				}else{
					statementIgnore.bindNull(11);
					statementUpdate.bindNull(11);
				}
				if(contact.getMobilePhone()!=null){
					statementIgnore.bindString(12, contact.getMobilePhone());
					statementUpdate.bindString(12, contact.getMobilePhone());
				}else{
					statementIgnore.bindNull(12);
					statementUpdate.bindNull(12);
				}
				if(contact.getFixedPhone()!=null){
					statementIgnore.bindString(13, contact.getFixedPhone());
					statementUpdate.bindString(13, contact.getFixedPhone());
				}else{
					statementIgnore.bindNull(13);
					statementUpdate.bindNull(13);
				}
				if(contact.getOtherPhone()!=null){
					statementIgnore.bindString(14, contact.getOtherPhone());
					statementUpdate.bindString(14, contact.getOtherPhone());
				}else{
					statementIgnore.bindNull(14);
					statementUpdate.bindNull(14);
				}
				if(contact.getFax()!=null){
					statementIgnore.bindString(15, contact.getFax());
					statementUpdate.bindString(15, contact.getFax());
				}else{
					statementIgnore.bindNull(15);
					statementUpdate.bindNull(15);
				}
				if(contact.getExtension()!=null){
					statementIgnore.bindString(16, contact.getExtension());
					statementUpdate.bindString(16, contact.getExtension());
				}else{
					statementIgnore.bindNull(16);
					statementUpdate.bindNull(16);
				}
				if(contact.getEmail()!=null){
					statementIgnore.bindString(17, contact.getEmail());
					statementUpdate.bindString(17, contact.getEmail());
				}else{
					statementIgnore.bindNull(17);
					statementUpdate.bindNull(17);
				}
				if(contact.getZipcode()!=null){
					statementIgnore.bindString(18, contact.getZipcode());
					statementUpdate.bindString(18, contact.getZipcode());
				}else{
					statementIgnore.bindNull(18);
					statementUpdate.bindNull(18);
				}
				if(contact.getAddress()!=null){
					statementIgnore.bindString(19, contact.getAddress());
					statementUpdate.bindString(19, contact.getAddress());
				}else{
					statementIgnore.bindNull(19);
					statementUpdate.bindNull(19);
				}
				if(contact.getSignature()!=null){
					statementIgnore.bindString(20, contact.getSignature());
					statementUpdate.bindString(20, contact.getSignature());
				}else{
					statementIgnore.bindNull(20);
					statementUpdate.bindNull(20);
				}
				if(contact.getDisplayName()!=null){
					statementIgnore.bindString(21, contact.getDisplayName());
					statementUpdate.bindString(21, contact.getDisplayName());
				}else{
					statementIgnore.bindNull(21);
					statementUpdate.bindNull(21);
				}
				if(contact.getDescription()!=null){
					statementIgnore.bindString(22, contact.getDescription());
					statementUpdate.bindString(22, contact.getDescription());
				}else{
					statementIgnore.bindNull(22);
					statementUpdate.bindNull(22);
				}
				if(contact.getPinYin()!=null){
					statementIgnore.bindString(23, contact.getPinYin());
					statementUpdate.bindString(23, contact.getPinYin());
				}else{
					statementIgnore.bindNull(23);
					statementUpdate.bindNull(23);
				}
				if(contact.getSortkey()!=null){
					statementIgnore.bindString(24, contact.getSortkey());
					statementUpdate.bindString(24, contact.getSortkey());
				}else{
					statementIgnore.bindNull(24);
					statementUpdate.bindNull(24);
				}
				// IsStranger is stored as 1 or 0; getContactInfo turns it back into true only for
				// 1.
				if(contact.getIsStranger()){
					statementIgnore.bindLong(25, 1);
					statementUpdate.bindLong(25, 1);
				}else{
					statementIgnore.bindLong(25, 0);
					statementUpdate.bindLong(25, 0);
				}
				if(contact.getEtag()!=null){
					statementIgnore.bindString(26, contact.getEtag());
					statementUpdate.bindString(26, contact.getEtag());
				}else{
					statementIgnore.bindNull(26);
					statementUpdate.bindNull(26);
				}
				if(contact.getTimeStamp()!=null){
					statementIgnore.bindString(27, contact.getTimeStamp());
					statementUpdate.bindString(27, contact.getTimeStamp());
				}else{
					statementIgnore.bindNull(27);
					statementUpdate.bindNull(27);
				}
				if(contact.getPocNum()!=null){
					statementIgnore.bindString(28, contact.getPocNum());
					statementUpdate.bindString(28, contact.getPocNum());
				}else{
					statementIgnore.bindNull(28);
					statementUpdate.bindNull(28);
				}
				if(contact.getMsgNum()!=null){
					statementIgnore.bindString(29, contact.getMsgNum());
					statementUpdate.bindString(29, contact.getMsgNum());
				}else{
					statementIgnore.bindNull(29);
					statementUpdate.bindNull(29);
				}
				if(contact.getAutoTel()!=null){
					statementIgnore.bindString(30, contact.getAutoTel());
					statementUpdate.bindString(30, contact.getAutoTel());
				}else{
					statementIgnore.bindNull(30);
					statementUpdate.bindNull(30);
				}
				if(contact.getOfficeTel()!=null){
					statementIgnore.bindString(31, contact.getOfficeTel());
					statementUpdate.bindString(31, contact.getOfficeTel());
				}else{
					statementIgnore.bindNull(31);
					statementUpdate.bindNull(31);
				}
				if(contact.getHomeTel()!=null){
					statementIgnore.bindString(32, contact.getHomeTel());
					statementUpdate.bindString(32, contact.getHomeTel());
				}else{
					statementIgnore.bindNull(32);
					statementUpdate.bindNull(32);
				}
				if(contact.getSecondHomeTel()!=null){
					statementIgnore.bindString(33, contact.getSecondHomeTel());
					statementUpdate.bindString(33, contact.getSecondHomeTel());
				}else{
					statementIgnore.bindNull(33);
					statementUpdate.bindNull(33);
				}
				if(contact.getSecondOfficeTel()!=null){
					statementIgnore.bindString(34, contact.getSecondOfficeTel());
					statementUpdate.bindString(34, contact.getSecondOfficeTel());
				}else{
					statementIgnore.bindNull(34);
					statementUpdate.bindNull(34);
				}
				if(contact.getSecondMobileTel()!=null){
					statementIgnore.bindString(35, contact.getSecondMobileTel());
					statementUpdate.bindString(35, contact.getSecondMobileTel());
				}else{
					statementIgnore.bindNull(35);
					statementUpdate.bindNull(35);
				}
				if(contact.getHomeAddress()!=null){
					statementIgnore.bindString(36, contact.getHomeAddress());
					statementUpdate.bindString(36, contact.getHomeAddress());
				}else{
					statementIgnore.bindNull(36);
					statementUpdate.bindNull(36);
				}
				if(contact.getOfficeAddress()!=null){
					statementIgnore.bindString(37, contact.getOfficeAddress());
					statementUpdate.bindString(37, contact.getOfficeAddress());
				}else{
					statementIgnore.bindNull(37);
					statementUpdate.bindNull(37);
				}
				if(contact.getOtherAddress()!=null){
					statementIgnore.bindString(38, contact.getOtherAddress());
					statementUpdate.bindString(38, contact.getOtherAddress());
				}else{
					statementIgnore.bindNull(38);
					statementUpdate.bindNull(38);
				}
				// Age has no null branch and is always bound as a number, 0 included.
				statementIgnore.bindLong(39, contact.getAge());
				statementUpdate.bindLong(39, contact.getAge());
				if(contact.getBirthday()!=null){
					statementIgnore.bindString(40, contact.getBirthday());
					statementUpdate.bindString(40, contact.getBirthday());
				}else{
					statementIgnore.bindNull(40);
					statementUpdate.bindNull(40);
				}
				if(contact.getInterest()!=null){
					statementIgnore.bindString(41, contact.getInterest());
					statementUpdate.bindString(41, contact.getInterest());
				}else{
					statementIgnore.bindNull(41);
					statementUpdate.bindNull(41);
				}
				if(contact.getCountry()!=null){
					statementIgnore.bindString(42, contact.getCountry());
					statementUpdate.bindString(42, contact.getCountry());
				}else{
					statementIgnore.bindNull(42);
					statementUpdate.bindNull(42);
				}
				if(contact.getZone()!=null){
					statementIgnore.bindString(43, contact.getZone());
					statementUpdate.bindString(43, contact.getZone());
				}else{
					statementIgnore.bindNull(43);
					statementUpdate.bindNull(43);
				}
				if(contact.getCity()!=null){
					statementIgnore.bindString(44, contact.getCity());
					statementUpdate.bindString(44, contact.getCity());
				}else{
					statementIgnore.bindNull(44);
					statementUpdate.bindNull(44);
				}
				if(contact.getHomePhone()!=null){
					statementIgnore.bindString(45, contact.getHomePhone());
					statementUpdate.bindString(45, contact.getHomePhone());
				}else{
					statementIgnore.bindNull(45);
					statementUpdate.bindNull(45);
				}
				if(contact.getPrivateAccount()!=null){
					statementIgnore.bindString(46, contact.getPrivateAccount());
					statementUpdate.bindString(46, contact.getPrivateAccount());
				}else{
					statementIgnore.bindNull(46);
					statementUpdate.bindNull(46);
				}
				// When the insert is ignored, the update is what writes the new values to the
				// stored row; when the insert added the row, the update rewrites it with identical
				// values.
				statementIgnore.executeInsert();
				statementUpdate.execute();
				// Resets the bindings before the next contact; every index is bound again in the
				// next pass anyway.
				statementIgnore.clearBindings();
				statementUpdate.clearBindings();
			}
			// GroupMapping.currentTimestamp is called again for each URI rather than once for the
			// batch, and a null URI is bound as NULL and so matches no row.
			for (String uri : uris) {
				final String timeStamp = GroupMapping.currentTimestamp();
				statementTime.bindString(1, timeStamp);
				if (uri != null) {
					statementTime.bindString(2, uri);
				} else {
					statementTime.bindNull(2);
				}
				statementTime.execute();
				statementTime.clearBindings();
			}
			// This is the last statement of the try, so any earlier exception leaves the
			// transaction unmarked and the endTransaction call in catch rolls all of it back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The failed batch is rolled back first, so the rows redone below are not undone with
			// it. The fallback checks each contact's Uri for an existing row, then updates that row
			// or inserts a new one. A contact with a null or empty Uri never counts as existing and
			// always goes to insert.
			db.endTransaction();
			// The fallback below runs with no transaction, so each update or insert commits on its
			// own; an exception thrown here is not caught and reaches the caller after finally has
			// closed the statements.
			LogApi.d("EAB_EabContactTable", "Batch update failed, update one by one.");
			for(EabContact contact : contacts){
				final ContentValues contentValues = EabContact.getContentValues(contact);
				if(mInstance.isExistContact(contact.getUri())){
					LogApi.i("EAB_EabContactTable", "updateBatchContactInfo update");
					mInstance.updateContactByUri(contact.getUri(), contentValues);
				} else {
					LogApi.i("EAB_EabContactTable", "updateBatchContactInfo insert");
					mInstance.insertContentValues(contentValues);
				}
			}

			// Timestamps are refreshed only after all contacts have been rewritten, the same order
			// the batch path uses.
			for(String uri : uris){
				mInstance.updateTimeStamp(uri);
			}
		} finally {
			// On the success path the transaction is still open and this endTransaction commits
			// it; after the catch path has already ended it, inTransaction is false and a second
			// end is avoided.
			if (db.inTransaction()) {
				db.endTransaction();
			}
			statementIgnore.close();
			statementUpdate.close();
			statementTime.close();
		}
	}

	/**
	 * Returns true on every path that returns normally, including the fallback after a failed
	 * batch, so the result does not tell whether rows were written. A null or empty list returns
	 * before the database is opened.
	 */
	protected static boolean insertContactList(List<EabContact> contacts) {
		if (contacts == null || contacts.isEmpty()) {
			return true;
		}
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		StringBuilder sql = new StringBuilder(70);
		// Plain INSERT, unlike the OR IGNORE form in updateBatchContactInfo: a constraint conflict
		// on any row throws, which rolls back the whole batch and sends every contact through the
		// fallback. Column order and the 46 placeholders match that method's insert, so the bind
		// indexes below are the same.
		sql.append("INSERT INTO ").append("EabContactTable")
				.append(" (ContactType, Name, NativeName, Account, ServiceNumber, Uri, WorkId, Gender, Title, "
						+ "Company, Department, ");
		sql.append("MobilePhone, FixedPhone, OtherPhone, Fax, Extension, Email, Zipcode, Address, "
						+ "Signature, DisplayName, Description, PinYin, SortKey, IsStranger," +
						" Etag, TimeStamp, ");
		sql.append(
				"PocNum, MsgNum, AutoTel, OfficeTel, HomeTel, "
						+ "SecondHomeTel, SecondOfficeTel, SecondMobileTel, HomeAddress, OfficeAddress, OtherAddress, "
						+ "Age, Birthday, Interest, ").append(
				"Country, Zone, City, HomePhone, PrivateAccount) values "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		SQLiteStatement statement = db.compileStatement(sql.toString());
		try {
			db.beginTransaction();
			for (EabContact contact : contacts) {
				// Binding follows the same index map and null handling as updateBatchContactInfo;
				// index 6 is Uri and index 25 is IsStranger as 1 or 0.
				statement.bindLong(1, contact.getContactType());
				if(contact.getName()!=null){
					statement.bindString(2, contact.getName());
				}else{
					statement.bindNull(2);
				}
				if(contact.getNativeName()!=null){
					statement.bindString(3, contact.getNativeName());
				}else{
					statement.bindNull(3);
				}
				if(contact.getAccount()!=null){
					statement.bindString(4, contact.getAccount());
				}else{
					statement.bindNull(4);
				}
				if(contact.getServiceNumber()!=null){
					statement.bindString(5, contact.getServiceNumber());
				}else{
					statement.bindNull(5);
				}
				if(contact.getUri()!=null){
					statement.bindString(6, contact.getUri());
				}else{
					statement.bindNull(6);
				}
				if(contact.getWorkId()!=null){
					statement.bindString(7, contact.getWorkId());
				}else{
					statement.bindNull(7);
				}
				if(contact.getGender()!=null){
					statement.bindString(8, contact.getGender());
				}else{
					statement.bindNull(8);
				}
				if(contact.getTitle()!=null){
					statement.bindString(9, contact.getTitle());
				}else{
					statement.bindNull(9);
				}
				if(contact.getCompany()!=null){
					statement.bindString(10, contact.getCompany());
				}else{
					statement.bindNull(10);
				}
				if(contact.getDepartment()!=null){
					statement.bindString(11, contact.getDepartment());
				}else{
					statement.bindNull(11);
				}
				if(contact.getMobilePhone()!=null){
					statement.bindString(12, contact.getMobilePhone());
				}else{
					statement.bindNull(12);
				}
				if(contact.getFixedPhone()!=null){
					statement.bindString(13, contact.getFixedPhone());
				}else{
					statement.bindNull(13);
				}
				if(contact.getOtherPhone()!=null){
					statement.bindString(14, contact.getOtherPhone());
				}else{
					statement.bindNull(14);
				}
				if(contact.getFax()!=null){
					statement.bindString(15, contact.getFax());
				}else{
					statement.bindNull(15);
				}
				if(contact.getExtension()!=null){
					statement.bindString(16, contact.getExtension());
				}else{
					statement.bindNull(16);
				}
				if(contact.getEmail()!=null){
					statement.bindString(17, contact.getEmail());
				}else{
					statement.bindNull(17);
				}
				if(contact.getZipcode()!=null){
					statement.bindString(18, contact.getZipcode());
				}else{
					statement.bindNull(18);
				}
				if(contact.getAddress()!=null){
					statement.bindString(19, contact.getAddress());
				}else{
					statement.bindNull(19);
				}
				if(contact.getSignature()!=null){
					statement.bindString(20, contact.getSignature());
				}else{
					statement.bindNull(20);
				}
				if(contact.getDisplayName()!=null){
					statement.bindString(21, contact.getDisplayName());
				}else{
					statement.bindNull(21);
				}
				if(contact.getDescription()!=null){
					statement.bindString(22, contact.getDescription());
				}else{
					statement.bindNull(22);
				}
				if(contact.getPinYin()!=null){
					statement.bindString(23, contact.getPinYin());
				}else{
					statement.bindNull(23);
				}
				if(contact.getSortkey()!=null){
					statement.bindString(24,contact.getSortkey());
				}else{
					statement.bindNull(24);
				}
				if(contact.getIsStranger()){
					statement.bindLong(25, 1);
				}else{
					statement.bindLong(25, 0);
				}
				if(contact.getEtag()!=null){
					statement.bindString(26, contact.getEtag());
				}else{
					statement.bindNull(26);
				}
				if(contact.getTimeStamp()!=null){
					statement.bindString(27, contact.getTimeStamp());
				}else{
					statement.bindNull(27);
				}
				if(contact.getPocNum()!=null){
					statement.bindString(28, contact.getPocNum());
				}else{
					statement.bindNull(28);
				}
				if(contact.getMsgNum()!=null){
					statement.bindString(29, contact.getMsgNum());
				}else{
					statement.bindNull(29);
				}
				if(contact.getAutoTel()!=null){
					statement.bindString(30, contact.getAutoTel());
				}else{
					statement.bindNull(30);
				}
				if(contact.getOfficeTel()!=null){
					statement.bindString(31, contact.getOfficeTel());
				}else{
					statement.bindNull(31);
				}
				if(contact.getHomeTel()!=null){
					statement.bindString(32, contact.getHomeTel());
				}else{
					statement.bindNull(32);
				}
				if(contact.getSecondHomeTel()!=null){
					statement.bindString(33, contact.getSecondHomeTel());
				}else{
					statement.bindNull(33);
				}
				if(contact.getSecondOfficeTel()!=null){
					statement.bindString(34, contact.getSecondOfficeTel());
				}else{
					statement.bindNull(34);
				}
				if(contact.getSecondMobileTel()!=null){
					statement.bindString(35, contact.getSecondMobileTel());
				}else{
					statement.bindNull(35);
				}
				if(contact.getHomeAddress()!=null){
					statement.bindString(36, contact.getHomeAddress());
				}else{
					statement.bindNull(36);
				}
				if(contact.getOfficeAddress()!=null){
					statement.bindString(37, contact.getOfficeAddress());
				}else{
					statement.bindNull(37);
				}
				if(contact.getOtherAddress()!=null){
					statement.bindString(38, contact.getOtherAddress());
				}else{
					statement.bindNull(38);
				}
				statement.bindLong(39, contact.getAge());
				if(contact.getBirthday()!=null){
					statement.bindString(40, contact.getBirthday());
				}else{
					statement.bindNull(40);
				}
				if(contact.getInterest()!=null){
					statement.bindString(41, contact.getInterest());
				}else{
					statement.bindNull(41);
				}
				if(contact.getCountry()!=null){
					statement.bindString(42, contact.getCountry());
				}else{
					statement.bindNull(42);
				}
				if(contact.getZone()!=null){
					statement.bindString(43, contact.getZone());
				}else{
					statement.bindNull(43);
				}
				if(contact.getCity()!=null){
					statement.bindString(44, contact.getCity());
				}else{
					statement.bindNull(44);
				}
				if(contact.getHomePhone()!=null){
					statement.bindString(45, contact.getHomePhone());
				}else{
					statement.bindNull(45);
				}
				if(contact.getPrivateAccount()!=null){
					statement.bindString(46, contact.getPrivateAccount());
				}else{
					statement.bindNull(46);
				}
				// Each row is inserted inside the open transaction and its bindings are cleared
				// before the next contact.
				statement.executeInsert();
				statement.clearBindings();
			}
			// Reached only when all inserts succeeded; finally then commits through
			// endTransaction.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The failed batch is rolled back first. The fallback then inserts each contact on its
			// own through insertContentValues, which signals a failed row with -1, and that value
			// is not checked here.
			db.endTransaction();
			for(EabContact contact : contacts){
				final ContentValues contentValues = EabContact.getContentValues(contact);
				mInstance.insertContentValues(contentValues);
			}

			// This return still runs finally, which finds no open transaction and only closes the
			// statement.
			return true;

		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
			statement.close();
		}

		return true;
	}

	/**
	 * Uses the writable database for reads too; no GROUP BY or HAVING is applied, and a null
	 * sortOrder leaves the row order to SQLite.
	 */
	private static Cursor queryContacts(String[] columns, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		return db.query("EabContactTable", columns, selection, selectionArgs,
				null, null, sortOrder);
	}
	/**
	 * Runs the given SQL with its ? placeholders bound from selectionArgs, which is null when the
	 * SQL has none.
	 */
	private static Cursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}
	/**
	 * Changes only the columns present in contentValues, on every row whose Uri equals the
	 * argument. The row count from update is discarded and 0 is returned in all cases, so a caller
	 * cannot tell whether any row matched.
	 */
	protected final int updateContactByUri(String uri, ContentValues contentValues) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		final String clause = "Uri=?";
		final String args[] = new String[] {
				uri
		};
		db.update("EabContactTable", contentValues, clause, args);
		return 0;
	}

	/**
	 * Returns true only when a row exists whose Uri equals contactUri by String.equals; null or
	 * empty input, no row, a null cursor and any exception all give false.
	 */
	protected final boolean isExistContact(String contactUri) {
		if (TextUtils.isEmpty(contactUri)) {
			LogApi.e("EAB_EabContactTable", "isExistContact contactUri is empty");
			return false;
		}
		String uri = null;
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ").append("_id").append(",").append(
				"Uri").append(" FROM ").append("EabContactTable")
				.append(" WHERE ").append("Uri").append("=?");
		Cursor cursor = null;
		try {
			cursor = rawQuery(sqlBuilder.toString(), new String[] { contactUri });
			if (cursor == null) {
				return false;
			}
			// moveToFirst on an empty cursor leaves it after the last row, so isAfterLast serves
			// as the no-match test; the same idiom recurs in the readers below.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				uri = cursor.getString(1);
				// Only the first matching row is compared; further rows with the same URI change
				// nothing here.
				if (contactUri.equals(uri)) {
					LogApi.i("EAB_EabContactTable", "isExistContact contactUri : " + contactUri + " uri : " + uri);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			LogApi.e("EAB_EabContactTable", "isExistContact get Exception" + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Checks only whether a first row exists, so the result is 1 when at least one row has
	 * ContactType 1 and 0 otherwise, including when the query throws.
	 */
	protected final int getCusContactCount() {
		int count = 0;
		String[] columns = new String[] { "_id" };
		final String selection = "ContactType=?";
		String[] selectionArgs = new String[] { "1" };
		Cursor cursor = null;
		try {
			cursor = queryContacts(columns, selection, selectionArgs, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					count++;
				}
			}
		} catch (Exception e) {
			LogApi.e("EAB_EabContactTable", "getCusContactCount get Exception" + e.getMessage());
			return count;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Loads the contact stored under contactUri into a new EabContact, or returns null when no row
	 * matches. Etag, TimeStamp, PinYin and SortKey are not selected, so those fields are never set
	 * from the table here.
	 */
	protected final EabContact getContactInfo(String contactUri) {
		EabContact contactInfo = null;
		Cursor cursor = null;
		StringBuilder sqlBuilder = new StringBuilder();
		// Select order fixes the cursor indexes read below: 0 is _id, 1 to 19 run from Name to
		// Signature, 20 is IsStranger, 21 to 37 run from PocNum to City, 38 is ContactType, 39
		// DisplayName, 40 Description, 41 HomePhone and 42 PrivateAccount. ZipCode reaches the
		// Zipcode column because SQLite compares column names without case.
		sqlBuilder
				.append("SELECT ")
				.append("_id")
				.append(",")
				.append("Name")
				.append(",")
				.append("NativeName")
				.append(",")
				.append("Account")
				.append(",")
				.append("ServiceNumber")
				.append(",")
				.append("Uri")
				.append(",")
				.append("WorkId")
				.append(",")
				.append("Gender")
				.append(",")
				.append("Title")
				.append(",")
				.append("Company")
				.append(",")
				.append("Department")
				.append(",")
				.append("MobilePhone")
				.append(",")
				.append("FixedPhone")
				.append(",")
				.append("OtherPhone")
				.append(",")
				.append("Fax")
				.append(",")
				.append("Extension")
				.append(",")
				.append("Email")
				.append(",")
				.append("ZipCode")
				.append(",")
				.append("Address")
				.append(",")
				.append("Signature")
				.append(",")
				.append("IsStranger")
				.append(",")
				.append("PocNum")
				.append(",")
				.append("MsgNum")
				.append(",")
				.append("AutoTel")
				.append(",")
				.append("OfficeTel")
				.append(",")
				.append("HomeTel")
				.append(",")
				.append("SecondHomeTel")
				.append(",")
				.append("SecondOfficeTel")
				.append(",")
				.append("SecondMobileTel")
				.append(",")
				.append("HomeAddress")
				.append(",")
				.append("OfficeAddress")
				.append(",")
				.append("OtherAddress")
				.append(",")
				.append("Age")
				.append(",")
				.append("Birthday")
				.append(",")
				.append("Interest")
				.append(",")
				.append("Country")
				.append(",")
				.append("Zone")
				.append(",")
				.append("City")
				.append(",")
				.append("ContactType")
				.append(",").append("DisplayName").append(",").append("Description")
				.append(",").append("HomePhone").append(",").append("PrivateAccount")
				.append(" FROM ")
				.append("EabContactTable")
				.append(" WHERE ").append("Uri").append("=?");
		try {
			cursor = rawQuery(sqlBuilder.toString(), new String[] { contactUri });
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					contactInfo = new EabContact();
					final String name = cursor.getString(1);
					final String nativeName = cursor.getString(2);
					final String account = cursor.getString(3);
					final String serviceNumber = cursor.getString(4);
					final String uri = cursor.getString(5);
					final String wordId = cursor.getString(6);
					final String gender = cursor.getString(7);
					final String title = cursor.getString(8);
					final String company = cursor.getString(9);
					final String department = cursor.getString(10);
					final String mobilePhone = cursor.getString(11);
					final String fixedPhone = cursor.getString(12);
					final String otherPhone = cursor.getString(13);
					final String fax = cursor.getString(14);
					final String extension = cursor.getString(15);
					final String email = cursor.getString(16);
					final String zipCode = cursor.getString(17);
					final String address = cursor.getString(18);
					final String signature = cursor.getString(19);
					final int result = cursor.getInt(20);
					// Indexes 41 and 42 are read ahead of 21 here but still match HomePhone and
					// PrivateAccount in the select list.
					final String privateHomePhone = cursor.getString(41);
					final String privateAccount = cursor.getString(42);

					final String pocNum = cursor.getString(21);
					final String msgNum = cursor.getString(22);
					final String autoTel = cursor.getString(23);
					final String officeTel = cursor.getString(24);
					final String homeTel = cursor.getString(25);
					final String secondHomeTel = cursor.getString(26);
					final String secondOfficeTel = cursor.getString(27);
					final String secondMobileTel = cursor.getString(28);
					final String homeAddress = cursor.getString(29);
					final String officeAddress = cursor.getString(30);
					final String otherAddress = cursor.getString(31);
					final int age = cursor.getInt(32);
					final String birthday = cursor.getString(33);
					final String interest = cursor.getString(34);
					final String country = cursor.getString(35);
					final String zone = cursor.getString(36);
					final String city = cursor.getString(37);
					final int contactType = cursor.getInt(38);
					final String displayName = cursor.getString(39);
					final String description = cursor.getString(40);

					contactInfo.setName(name);
					contactInfo.setNativeName(nativeName);
					contactInfo.setAccount(account);
					contactInfo.setServiceNumber(serviceNumber);
					contactInfo.setUri(uri);
					contactInfo.setWorkId(wordId);
					contactInfo.setGender(gender);
					contactInfo.setTitle(title);
					contactInfo.setCompany(company);
					contactInfo.setDepartment(department);
					contactInfo.setMobilePhone(mobilePhone);
					contactInfo.setFixedPhone(fixedPhone);
					contactInfo.setOtherPhone(otherPhone);
					contactInfo.setFax(fax);
					contactInfo.setExtension(extension);
					contactInfo.setEmail(email);
					contactInfo.setZipcode(zipCode);
					contactInfo.setAddress(address);
					contactInfo.setSignature(signature);
					contactInfo.setHomePhone(privateHomePhone);
					contactInfo.setPrivateAccount(privateAccount);
					contactInfo.setPocNum(pocNum);
					contactInfo.setMsgNum(msgNum);
					contactInfo.setAutoTel(autoTel);
					contactInfo.setOfficeTel(officeTel);
					contactInfo.setHomeTel(homeTel);
					contactInfo.setSecondHomeTel(secondHomeTel);
					contactInfo.setSecondOfficeTel(secondOfficeTel);
					contactInfo.setSecondMobileTel(secondMobileTel);
					contactInfo.setHomeAddress(homeAddress);
					contactInfo.setOfficeAddress(officeAddress);
					contactInfo.setOtherAddress(otherAddress);
					contactInfo.setAge(age);
					contactInfo.setBirthday(birthday);
					contactInfo.setInterest(interest);
					contactInfo.setCountry(country);
					contactInfo.setZone(zone);
					contactInfo.setCity(city);
					contactInfo.setContactType(contactType);
					contactInfo.setDisplayName(displayName);
					contactInfo.setDescription(description);
					// Only the stored value 1 yields true; 0 or any other number yields false.
					if (result == 1) {
						contactInfo.setIsStranger(true);
					} else {
						contactInfo.setIsStranger(false);
					}
				}
			}
		} catch (Exception e) {
			LogApi.e("EAB_EabContactTable", "getContactInfo get Exception" + e.getMessage());
			// If the exception comes after the object was created, that EabContact is returned
			// with none or only some of its fields set, not null.
			return contactInfo;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactInfo;
	}

	/**
	 * Returns the Etag of the first row stored under contactUri, or null when there is no row, the
	 * stored value is NULL or the query throws.
	 */
	protected final String getEtag(String contactUri) {
		Cursor cursor = null;
		String eTag = null;
		String[] columns = new String[] { "_id", "Etag" };
		final String selection = "Uri=?";
		String[] selectionArgs = new String[] { contactUri };
		try {
			cursor = queryContacts(columns, selection, selectionArgs, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					eTag = cursor.getString(1);
					return eTag;
				}
			}
		} catch (Exception e) {
			LogApi.e("EAB_EabContactTable", "getEtag get Exception" + e.getMessage());
			return eTag;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return eTag;
	}

	/**
	 * Same lookup as getEtag but for TimeStamp, which updateTimeStamp and the uris loop of
	 * updateBatchContactInfo fill from GroupMapping.currentTimestamp.
	 */
	protected final String getTimeStamp(String contactUri) {
		Cursor cursor = null;
		String timeStamp = null;
		String[] columns = new String[] { "_id", "TimeStamp" };
		final String selection = "Uri=?";
		String[] selectionArgs = new String[] { contactUri };
		try {
			cursor = queryContacts(columns, selection, selectionArgs, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					timeStamp = cursor.getString(1);
					return timeStamp;
				}
			}
		} catch (Exception e) {
			LogApi.e("EAB_EabContactTable", "getTimeStamp get Exception" + e.getMessage());
			return timeStamp;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return timeStamp;
	}

	/**
	 * Get a contact summary list
	 *
	 * @return Return the contact summary list
	 */
	protected final List<EabContactSummary> getContactSummaryList() {
		List<EabContactSummary> summaryList = new ArrayList<EabContactSummary>();
		// Reads every row sorted by PinYin ascending; SQLite sorts NULL before any value, so
		// contacts without PinYin come first. SortKey is handed to callers but does not drive the
		// order.
		String sql = "SELECT _id,Name,Uri,Account,SortKey,ContactType FROM EabContactTable ORDER BY PinYin";
		Cursor cursor = null;
		try {
			cursor = rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					EabContactSummary summary = new EabContactSummary();

					final String name = cursor.getString(1);
					final String uri = cursor.getString(2);
					final String account = cursor.getString(3);
					final String sortKey = cursor.getString(4);
					final int contactType = cursor.getInt(5);
					summary.setContactType(contactType);
					summary.setName(name);
					summary.setUri(uri);
					summary.setAccount(account);
					summary.setSortKey(sortKey);
					summaryList.add(summary);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			LogApi.e("EAB_EabContactTable", "getContactSummaryList get Exception" + e.getMessage());
			// The rows read before the exception are still returned, so the list can be partial
			// rather than empty.
			return summaryList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return summaryList;
	}

	/**
	 * Same columns as one entry of getContactSummaryList, picked by Uri; null when nothing matches
	 * or the query throws.
	 */
	protected final EabContactSummary getContactSummary(String contactUri) {
		EabContactSummary summary = null;
		Cursor cursor = null;
		String[] columns = new String[] { "_id", "Name", "Uri", "Account", "SortKey", "ContactType" };
		final String selection = "Uri=?";
		String[] selectionArgs = new String[] { contactUri };
		try {
			cursor = queryContacts(columns, selection, selectionArgs, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					summary = new EabContactSummary();
					final String name = cursor.getString(1);
					final String uri = cursor.getString(2);
					final String account = cursor.getString(3);
					final String sortKey = cursor.getString(4);
					final int contactType = cursor.getInt(5);
					summary.setContactType(contactType);
					summary.setName(name);
					summary.setUri(uri);
					summary.setAccount(account);
					summary.setSortKey(sortKey);
				}
			}
		} catch (Exception e) {
			LogApi.e("EAB_EabContactTable", "getContactSummary get Exception" + e.getMessage());
			return summary;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return summary;
	}

	/**
	 * Builds one summary per member URI that GroupMappingTable lists for the group, in that list's
	 * order, with one query per URI, so the PinYin order only applies inside each single-URI
	 * query. A member missing from this table still gets a summary carrying its URI.
	 */
	protected final List<EabContactSummary> getGroupContactSummaryList(String groupUri) {
		List<EabContactSummary> groupcontactSummary = new ArrayList<EabContactSummary>();
		final List<String> contactUriList = GroupMappingTable.getInstance()
				.getContactUriList(groupUri);
		int hasAccountCount = 0;

		for (String curContactUri : contactUriList) {
			Cursor cursor = null;

			String[] columns = new String[] { "_id", "Name", "Account", "SortKey", "ContactType" };
			final String selection = "Uri=?";
			final String[] selectionArgs = new String[] { curContactUri };
			final String orderBy = "PinYin";

			String name = null;
			String account = null;
			String sortKey = null;
			// Stays 0xff (255) when no row matches or the query fails, so such summaries keep that
			// type together with a null name, account and sort key.
			int contactType = 0xff;
			try {
				cursor = queryContacts(columns, selection, selectionArgs, orderBy);
				if (cursor != null) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						name = cursor.getString(1);
						account = cursor.getString(2);
						sortKey = cursor.getString(3);
						contactType = cursor.getInt(4);
					}
				} else {
					LogApi.e("EAB_EabContactTable", "getGroupContactSummaryList cursor == null");
				}
			} catch (Exception e) {
				LogApi.e("EAB_EabContactTable", "getGroupContactSummaryList get Exception"
						+ e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			EabContactSummary summary = new EabContactSummary();
			summary.setContactType(contactType);
			summary.setName(name);
			summary.setUri(curContactUri);
			summary.setAccount(account);
			summary.setSortKey(sortKey);
			groupcontactSummary.add(summary);

			// Counts members with a non-empty account; a missing row or an empty string counts as
			// having none.
			if (null != account && account.length() != 0) {
				hasAccountCount++;
			}
		}
		// Example: three members, two with an account, gives 2 < 3 and triggers the call; an empty
		// member list gives 0 < 0 and skips it.
		if (hasAccountCount < contactUriList.size()) {
			// some group members have no account yet, fetch their info
			SciAdapter.getInstance().batchGetContactInfo(groupUri, 2);
		}
		// Logged at error level on every return, whatever the list holds.
		LogApi.e("EAB_EabContactTable", "getGroupContactSummaryList list!=null");
		return groupcontactSummary;
	}

	/**
	 * Update the timestamp of a contact.
	 *
	 * @param	sContactUri contact URI
	 *
	 * @return	always 0
	 */
	protected final int updateTimeStamp(String sContactUri)
	{
		ContentValues contentValues = new ContentValues();
		// Only the TimeStamp column changes; if no row has this URI nothing is written.
		contentValues.put("TimeStamp", GroupMapping.currentTimestamp());
		this.updateContactByUri(sContactUri, contentValues);
		return 0;
	}

	/**
	 * Matches rows whose Name or Account contains keyword anywhere, ordered by PinYin; an
	 * exception returns the summaries built so far.
	 */
	protected final List<EabContactSummary> searchContact(String keyword) {
		List<EabContactSummary> summaryList = new ArrayList<EabContactSummary>();
		Cursor cursor = null;

		String[] columns = new String[] { "_id", "Name", "Uri", "Account", "SortKey", "ContactType" };
		final String selection = "Name"+" LIKE ? OR "+"Account"+" LIKE ?";
		// keyword is not escaped, so a % or _ inside it acts as a wildcard, and SQLite LIKE
		// ignores case for ASCII letters by default. A null keyword becomes the pattern %null%
		// through string concatenation.
		final String[] selectionArgs = new String[] { "%" + keyword + "%", "%" + keyword+ "%" };
		final String sortOrder = "PinYin";

		try {
			cursor = queryContacts(columns, selection, selectionArgs, sortOrder);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					EabContactSummary summary = new EabContactSummary();
					final String name = cursor.getString(1);
					final String uri = cursor.getString(2);
					final String account = cursor.getString(3);
					final String sortKey = cursor.getString(4);
					final int contactType = cursor.getInt(5);
					summary.setContactType(contactType);
					summary.setName(name);
					summary.setUri(uri);
					summary.setAccount(account);
					summary.setSortKey(sortKey);
					summaryList.add(summary);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			LogApi.e("EAB_EabContactTable", "searchContact get Exception" + e.getMessage());
			return summaryList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return summaryList;
	}

	/**
	 * Deletes every row stored under contactUri and returns 0 however many rows were removed.
	 */
	protected final int deleteContact(String contactUri) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		final String clause = "Uri=?";
		final String args[] = new String[] {
				contactUri
		};
		db.delete("EabContactTable", clause, args);
		return 0;
	}

	/**
	 * Collects the Uri of every row, NULL values included, in whatever order SQLite returns them
	 * since no ORDER BY is given. After an exception the URIs read so far are returned, and the
	 * logged size shows how many.
	 */
	protected final List<String> getAllUrisFromDB(){
		List<String> uriList = new ArrayList<String>();
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ")
				.append("Uri")
				.append(" FROM ")
				.append("EabContactTable");
		Cursor cursor = null;
		try {
			cursor = rawQuery(sqlBuilder.toString(), null);
			if(cursor != null){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final String uri = cursor.getString(0);
					uriList.add(uri);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogApi.e("EAB_EabContactTable", "getAllUrisFromDB get Exception" + e.getMessage());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LogApi.i("EAB_EabContactTable", "getAllUrisFromDB uriList : " + uriList.size());
		return uriList;
	}
}
