/*
 * Exposes chat messages, threads, groups, group members, group messages and file-transfer rows
 * from a shared SQLite database as a content provider under an authority that can be changed at
 * runtime. setAuth rebuilds the base URI and the URI matcher together, so it has to run before any
 * request is matched; the static block does this with the default authority. Each of query,
 * update, insert and delete turns the matched code into a table or join plus a where clause built
 * from the path, then reads or writes through the static database helper. One-to-one chat messages
 * are stored in an sms table with a msg_ext companion row, except when SmsTable reports the system
 * SMS store, in which case only msg_ext is used. Writes are refused unless writeEnabled is set,
 * and each write that goes through notifies both the changed URI and the base URI.
 */
package com.huawei.rcs.message.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.FileTransferTable;
import com.huawei.rcs.message.MessageConsts;
import com.huawei.rcs.message.SmsTable;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciIm;

import java.util.HashMap;

/**
 * Each public entry point starts from uriMatcher.match, so a URI that no pattern accepts ends in
 * the default branch of that method's switch.
 */
public class JoynMessageProvider extends ContentProvider {
	/**
	 * Static, so all provider instances in the process share one matcher, and every call to
	 * setAuth replaces it.
	 */
	private static UriMatcher uriMatcher;
	/**
	 * Holds the current authority. Static initializers run in textual order, so this value and
	 * contentUri exist before the static block below passes the authority to setAuth.
	 */
	private static String auth = "org.gsma.joyn.chat";
	/**
	 * Base URI for the current authority. notifyChange signals it after every write, so an
	 * observer registered on the root hears about any table.
	 */
	static Uri contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + auth);
	static {
		// Builds the matcher at class load. The match codes it uses are compile-time constants
		// declared further down, so they already have their values here.
		setAuth(auth);
	}
	/**
	 * Gate for update, insert and delete. While it is false those methods log, return 0 or null,
	 * and do not open the database.
	 */
	private boolean writeEnabled = false;

	public static String getAuth() {
		return auth;
	}

	/**
	 * Swaps the authority for the whole process and re-registers every path under it. For example,
	 * with any authority a path of chat/42 matches CHAT_MSG_ID, and segment 1 of that path is
	 * "42".
	 */
	public static void setAuth(String auth) {
		LogApi.d("JoynMessageProvider", "setAuth auth = " + auth);
		JoynMessageProvider.auth = auth;
		contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + JoynMessageProvider.auth);
		// A fresh matcher is created so that patterns registered under the previous authority stop
		// matching.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(JoynMessageProvider.auth, "chat", CHAT);
		// "#" in a pattern accepts only digits. Because of that, the query branches can append
		// segment 1 of these paths straight into SQL as a number.
		uriMatcher.addURI(JoynMessageProvider.auth, "chat/#", CHAT_MSG_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "conversation_message/#", CHAT_THREAD_ID);
		// "*" accepts any text in one segment. Here that segment is an address, and query hands it
		// to getWhereByAddress.
		uriMatcher.addURI(JoynMessageProvider.auth, "contact_message/*", CHAT_ADDRESS);
		uriMatcher.addURI(JoynMessageProvider.auth, "thread", THREAD);
		uriMatcher.addURI(JoynMessageProvider.auth, "thread/#", THREAD_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "file", FILE);
		uriMatcher.addURI(JoynMessageProvider.auth, "file/#", FILE_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "file_message_id/#", FILE_MSG_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "file_conversation_id/#", FILE_THREAD_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "file_group_message_id/#", FILE_GROUP_MSG_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "file_group_conversation_id/#", FILE_GROUP_THREAD_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "group_conversation", GROUP);
		uriMatcher.addURI(JoynMessageProvider.auth, "group_conversation/#", GROUP_ID);
		// This segment is free text, so query escapes it with appendWhereEscapeString instead of
		// appending it raw.
		uriMatcher.addURI(JoynMessageProvider.auth, "conversation_group_id/*", GROUP_GROUP_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "group_all_message", GROUP_MESSAGE);
		uriMatcher.addURI(JoynMessageProvider.auth, "group_all_message/#", GROUP_MESSAGE_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "group_conversation_message/#", GROUP_MESSAGE_THREAD_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "group_all_member", GROUP_MEMBER);
		uriMatcher.addURI(JoynMessageProvider.auth, "group_all_member/#", GROUP_MEMBER_ID);
		uriMatcher.addURI(JoynMessageProvider.auth, "group_conversation_member/#", GROUP_MEMBER_THREAD_ID);
	}

	/**
	 * The codes only need to be distinct for UriMatcher. Their numeric gaps have no meaning in
	 * this class.
	 */
	private static final int CHAT = 1;
	private static final int CHAT_MSG_ID = 2;
	private static final int CHAT_THREAD_ID = 3;
	private static final int CHAT_ADDRESS = 4;
	private static final int THREAD = 5;
	private static final int THREAD_ID = 6;
	private static final int FILE = 22;
	private static final int FILE_ID = 23;
	private static final int FILE_MSG_ID = 24;
	private static final int FILE_THREAD_ID = 25;
	private static final int FILE_GROUP_MSG_ID = 26;
	private static final int FILE_GROUP_THREAD_ID = 27;
	private static final int GROUP = 11;
	private static final int GROUP_ID = 13;
	private static final int GROUP_GROUP_ID = 12;
	private static final int GROUP_MESSAGE = 19;
	private static final int GROUP_MESSAGE_ID = 20;
	private static final int GROUP_MESSAGE_THREAD_ID = 21;
	private static final int GROUP_MEMBER = 15;
	private static final int GROUP_MEMBER_ID = 16;
	// Handled below but not registered with the matcher
	private static final int GROUP_MEMBER_RCS_ID = 17;
	private static final int GROUP_MEMBER_THREAD_ID = 18;

	/**
	 * Used only for the sms/msg_ext join. It qualifies _id, thread_id, read and the other shared
	 * names with the table they come from, and exposes service_center as im_type.
	 */
	private static final HashMap<String, String> smsProjectionMap = new HashMap<String, String>();

	static {
		smsProjectionMap.put("_id", "sms._id AS _id");
		smsProjectionMap.put("msg_id", "msg_ext.msg_id AS msg_id");
		smsProjectionMap.put("thread_id", "sms.thread_id AS thread_id");
		smsProjectionMap.put("read", "msg_ext.read AS read");
		smsProjectionMap.put("address", "sms.address AS address");
		smsProjectionMap.put("im_type", "service_center AS im_type");
		smsProjectionMap.put("type", "sms.type AS type");
		smsProjectionMap.put("status", "sms.status AS status");
		smsProjectionMap.put("body", "sms.body AS body");
		smsProjectionMap.put("date", "sms.date AS date");
		smsProjectionMap.put("global_id", "msg_ext.global_id AS global_id");
		smsProjectionMap.put("global_date", "msg_ext.global_date AS global_date");
	}

	/**
	 * Used for the threads/canonical_addresses join. It exposes the address column under the name
	 * chat_uri.
	 */
	private static final HashMap<String, String> threadsProjectionMap = new HashMap<String, String>();

	static {
		threadsProjectionMap.put("_id", "threads._id AS _id");
		threadsProjectionMap.put("chat_uri", "address as chat_uri");
		threadsProjectionMap.put("date", "threads.date AS date");
	}

	/**
	 * Builds a where clause that selects messages for one address, leaving out threads whose type
	 * is 1. It returns null for a null or empty address, and the CHAT_ADDRESS query then adds no
	 * address filter at all. Every address value is quoted with sqlEscapeString before it goes
	 * into the clause.
	 */
	protected static String getWhereByAddress(String address) {
		if (TextUtils.isEmpty(address))
			return null;

		String addr = address;
		String where = null;
		// Under the platform SMS store the query reads msg_ext alone.
		String tab = SmsTable.getSystemSms() ? "msg_ext" : "sms";
		// When the address is at least the comparison length, the match becomes a LIKE on the
		// getOnlyUri result with a leading % wildcard, so any stored address that ends with it
		// matches. Shorter addresses must be equal to the stored value.
		if (address.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp()) {
			String aimUri = SysApi.PhoneUtils.getOnlyUri(addr);
			where = tab + ".address LIKE " + DatabaseUtils.sqlEscapeString("%" + aimUri) + " and "
					+ tab + ".thread_id not in (select _id from threads where type = 1)";
		} else {
			where = tab + ".address = " + DatabaseUtils.sqlEscapeString(addr) + " and "
					+ tab + ".thread_id not in (select _id from threads where type = 1)";
		}
		// The clause is logged before it is returned.
		LogApi.d("JoynMessageProvider", "getWhereByAddress where = " + where);
		return where;
	}

	// Shared database helper.
	private static SQLiteOpenHelper dbHelper;

	/**
	 * Replaces the helper for every instance. onCreate assigns the helper again, so a value set
	 * here before the provider is created is overwritten.
	 */
	public static void setDbHelper(SQLiteOpenHelper dbHelper) {
		JoynMessageProvider.dbHelper = dbHelper;
	}

	@Override
	public boolean onCreate() {
		// The helper is fetched from RcsProviderHelper for the hw_rcs.db database and stored in
		// the static field that all queries and writes read from.
		dbHelper = RcsProviderHelper.getInstance(getContext(), "hw_rcs.db");
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case CHAT:
		case CHAT_THREAD_ID:
		case CHAT_ADDRESS:
		case GROUP_MESSAGE_THREAD_ID:
		case GROUP_MEMBER_THREAD_ID:
		case GROUP:
		case THREAD:
		case GROUP_MESSAGE:
		case GROUP_MEMBER:
		case FILE:
		case FILE_THREAD_ID:
		case FILE_GROUP_THREAD_ID:
			return "vnd.android.cursor.dir/com.huawei.rcs.messaging";
		case CHAT_MSG_ID:
		case FILE_ID:
		case FILE_MSG_ID:
		case FILE_GROUP_MSG_ID:
		case GROUP_ID:
		case GROUP_GROUP_ID:
		case THREAD_ID:
		case GROUP_MEMBER_ID:
		case GROUP_MEMBER_RCS_ID:
		case GROUP_MESSAGE_ID:
			return "vnd.android.cursor.item/com.huawei.rcs.messaging";

		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
	}

	/**
	 * The match code chooses the tables and an optional path filter. SQLiteQueryBuilder then ANDs
	 * that filter with the caller's selection, and the resulting cursor watches the request URI.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict mode makes the builder check the caller's selection for syntax that could escape
		// the filter appended below.
		qb.setStrict(true);
		int match = uriMatcher.match(uri);
		LogApi.i("JoynMessageProvider","query match = " + match);
		String aim_tab = "sms";
		String ext_tab = "msg_ext";
		String table = null;

		switch (match) {
		case CHAT:{
			// Under the system SMS store only msg_ext is read and no projection map is set, so the
			// caller's column names are passed through unchanged.
			if(SmsTable.getSystemSms()){
				table = ext_tab;
			}else{
				// Each sms row is paired with the msg_ext row whose msg_id equals the sms _id.
				// Rows that lack a partner on either side are dropped by the inner join.
				table = aim_tab + " INNER JOIN "
						+ ext_tab + " ON " + ext_tab
						+ "." + "msg_id" + " = " + aim_tab + "."
						+ "_id";
				qb.setProjectionMap(smsProjectionMap);
			}
			LogApi.i("JoynMessageProvider", "table = " + table);
			qb.setTables(table);
			break;
		}
		case CHAT_MSG_ID:{
			if(SmsTable.getSystemSms()){
				table = ext_tab;
			}else{
				table = aim_tab + " INNER JOIN "
						+ ext_tab + " ON " + ext_tab
						+ "." + "msg_id" + " = " + aim_tab + "."
						+ "_id";
				qb.setProjectionMap(smsProjectionMap);
			}
			LogApi.i("JoynMessageProvider", "table = " + table);
			qb.setTables(table);
			// appendWhere concatenates its pieces into one clause, which becomes msg_ext.msg_id=42
			// for chat/42.
			qb.appendWhere(ext_tab + "." + "msg_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		}
		case CHAT_THREAD_ID:{
			if(SmsTable.getSystemSms()){
				table = ext_tab;
			}else{
				table = aim_tab
						+ " INNER JOIN "
						+ ext_tab + " ON " + ext_tab
						+ "." + "msg_id" + " = " + aim_tab + "."
						+ "_id";
				qb.setProjectionMap(smsProjectionMap);
			}
			qb.setTables(table);
			// This filter reads from msg_ext, and that table is present in both the join and the
			// system SMS layout.
			qb.appendWhere(ext_tab + "." + "thread_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		}
		case CHAT_ADDRESS:{
			if(SmsTable.getSystemSms()){
				table = ext_tab;
			}else{
				table = aim_tab + " INNER JOIN "
						+ ext_tab + " ON " + ext_tab
						+ "." + "msg_id" + " = " + aim_tab + "."
						+ "_id";
				qb.setProjectionMap(smsProjectionMap);
			}
			qb.setTables(table);
			// Segment 1 is the raw address text. When getWhereByAddress returns null the query
			// covers all chat messages.
			String where = getWhereByAddress(uri.getPathSegments().get(1));
			LogApi.i("JoynMessageProvider","table = " + table + " where = " + where);
			if(null != where){
				qb.appendWhere(where);
			}
			break;
		}
		case THREAD:
			// Each thread is joined to its canonical address through recipient_ids. The projection
			// map exposes that address as chat_uri.
			table = "threads"
					+ " INNER JOIN "
					+ "canonical_addresses "
					+ "ON canonical_addresses._id = threads.recipient_ids";

			qb.setProjectionMap(threadsProjectionMap);
			qb.setTables(table);
			LogApi.i("JoynMessageProvider", "table = " + table);
			break;
		case THREAD_ID:
			table = "threads" + " INNER JOIN " + "canonical_addresses "
					+ "ON canonical_addresses._id = threads.recipient_ids";

			qb.setProjectionMap(threadsProjectionMap);
			qb.setTables(table);
			String whereStr = "threads._id=";
			qb.appendWhere(whereStr);
			qb.appendWhere(uri.getPathSegments().get(1));
			LogApi.i("JoynMessageProvider", "table = " + table);
			break;

		case GROUP:
			table = "rcs_groups";
			qb.setTables(table);
			break;
		case GROUP_GROUP_ID:
			table = "rcs_groups";
			qb.setTables(table);
			qb.appendWhere("global_group_id" + "=");
			// The global group id is quoted with appendWhereEscapeString, because the "*" pattern
			// lets any text through.
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case GROUP_ID:
			table = "rcs_groups";
			qb.setTables(table);
			qb.appendWhere("thread_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case GROUP_MEMBER:
			table = "rcs_group_members";
			qb.setTables(table);
			break;
		case GROUP_MEMBER_ID:
			table = "rcs_group_members";
			qb.setTables(table);
			qb.appendWhere("_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case GROUP_MEMBER_RCS_ID:
			table = "rcs_group_members";
			qb.setTables(table);
			qb.appendWhere("rcs_id" + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case GROUP_MEMBER_THREAD_ID:
			table = "rcs_group_members";
			qb.setTables(table);
			qb.appendWhere("thread_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case GROUP_MESSAGE:
			table = "rcs_group_message";
			qb.setTables(table);
			break;
		case GROUP_MESSAGE_ID:
			table = "rcs_group_message";
			qb.setTables(table);
			qb.appendWhere("_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case GROUP_MESSAGE_THREAD_ID:
			table = "rcs_group_message";
			qb.setTables(table);
			qb.appendWhere("thread_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case  FILE:
			table = "file_share";
			qb.setTables(table);
				break;
		case FILE_ID:
			table = "file_share";
			qb.setTables(table);
			qb.appendWhere("_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;

		// chat_type 1 is the filter for the file_message_id and file_conversation_id paths. The
		// group file paths further down use 2 instead.
		case FILE_MSG_ID:
			table = "file_share";
			qb.setTables(table);
			qb.appendWhere("msg_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			qb.appendWhere(" AND ");
			qb.appendWhere("chat_type" + "=");
			qb.appendWhere(String.valueOf(1));
			LogApi.i("JoynMessageProvider", "AND = " + table);
			break;

		case FILE_THREAD_ID:
			table = "file_share";
			qb.setTables(table);
			qb.appendWhere("thread_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			qb.appendWhere(" AND ");
			qb.appendWhere("chat_type" + "=");
			qb.appendWhere(String.valueOf(1));
			break;
		case FILE_GROUP_MSG_ID:
			table = "file_share";
			qb.setTables(table);
			qb.appendWhere("msg_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			qb.appendWhere(" AND ");
			qb.appendWhere("chat_type" + "=");
			qb.appendWhere(String.valueOf(2));
			break;
		case FILE_GROUP_THREAD_ID:
			table = "file_share";
			qb.setTables(table);
			qb.appendWhere("thread_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			qb.appendWhere(" AND ");
			qb.appendWhere("chat_type" + "=");
			qb.appendWhere(String.valueOf(2));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Run the query against the readable database.
		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection,
				selection, selectionArgs, null, null, sortOrder);

		// query may give back null, so the notification URI is set only when there is a cursor.
		if (null != c) {
			// Tells the Cursor what URI to watch, so it knows when its source
			// data changes
			c.setNotificationUri(getContext().getContentResolver(), uri);

		}

		return c;
	}

	/**
	 * Returns the number of rows changed. For chat paths that number comes from msg_ext, because
	 * the count from the sms update is overwritten. The other paths update one table, using either
	 * the caller's selection or a key taken from the path.
	 */
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if(!writeEnabled){
			LogApi.i("JoynMessageProvider","not support update uri = " + uri);
			return 0;
		}
		int count = 0;
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		Integer contactId = 0;
		Integer subId = null;

		LogApi.i("JoynMessageProvider","update uri = " + uri);
		switch (uriMatcher.match(uri)) {

		case CHAT: {
			// Under the system SMS store the sms table is left alone and only the msg_ext part
			// below runs.
			if(!SmsTable.getSystemSms()){
				count = sqlDB.update("sms", values,
						selection, null);
				LogApi.i("JoynMessageProvider","CHAT update sms count = " + count);
			}
			// Records in msg_ext
			ContentValues ext_values = new ContentValues(7);
			ext_values.put("read", (Integer)values.get("read"));
			String address = (String)values.get("address");
			if(!TextUtils.isEmpty(address)){
				ext_values.put("address", address);
			}
			Integer thread = (Integer)values.get("thread_id");
			if(thread > 0){
				ext_values.put("thread_id", thread);
			}
			String im_type = (String)values.get("im_type");
			if(!TextUtils.isEmpty(im_type)){
				ext_values.put("type", im_type);
			}
			// This assignment replaces the sms count, so the caller sees how many msg_ext rows
			// changed.
			count = sqlDB.update("msg_ext", ext_values, selection, null);
			LogApi.i("JoynMessageProvider","CHAT update sms ext count = " + count);

			break;
		}
		case CHAT_MSG_ID: {
			if(!SmsTable.getSystemSms()){
				// The sms row is keyed by _id, while the msg_ext update below is keyed by msg_id,
				// which is the column that holds the sms _id.
				count = sqlDB.update("sms",
						values,
						"_id"
								+ "="
								+ uri.getPathSegments().get(1),
								null);
				LogApi.i("JoynMessageProvider","CHAT_MSG_ID update sms count = " + count);
			}
			// Records in msg_ext
			ContentValues ext_values = new ContentValues(7);
			ext_values.put("read", (Integer)values.get("read"));
			String address = (String)values.get("address");
			if(!TextUtils.isEmpty(address)){
				ext_values.put("address", address);
			}
			Integer thread = (Integer)values.get("thread_id");
			if(thread > 0){
				ext_values.put("thread_id", thread);
			}
			String im_type = (String)values.get("im_type");
			if(!TextUtils.isEmpty(im_type)){
				ext_values.put("type", im_type);
			}
			count = sqlDB.update("msg_ext", ext_values,
					"msg_id" + "="
							+ uri.getPathSegments().get(1), null);
			LogApi.i("JoynMessageProvider","CHAT_MSG_ID update sms ext count = " + count);
			break;
		}
		case CHAT_THREAD_ID: {
			if(!SmsTable.getSystemSms()){
				count = sqlDB.update("sms", values,
						"thread_id" + "="
								+ uri.getPathSegments().get(1), null);
				LogApi.i("JoynMessageProvider","CHAT_THREAD_ID update sms count = " + count);
			}
			// Records in msg_ext
			ContentValues ext_values = new ContentValues(7);
			ext_values.put("read", (Integer)values.get("read"));
			String address = (String)values.get("address");
			if(!TextUtils.isEmpty(address)){
				ext_values.put("address", address);
			}
			Integer thread = (Integer)values.get("thread_id");
			if(thread > 0){
				ext_values.put("thread_id", thread);
			}
			String im_type = (String)values.get("im_type");
			if(!TextUtils.isEmpty(im_type)){
				ext_values.put("type", im_type);
			}
			count = sqlDB.update(
					"msg_ext",
					ext_values,
					"thread_id" + "="
							+ uri.getPathSegments().get(1), null);
			LogApi.i("JoynMessageProvider","CHAT_THREAD_ID update sms ext count = " + count);

			break;
		}
		case GROUP: {
			count = sqlDB.update("rcs_groups", values,
					selection, null);
			break;
		}
		case GROUP_GROUP_ID: {
			count = sqlDB.update("rcs_groups", values,
					"global_group_id" + "="
							+ uri.getPathSegments().get(1), null);
			break;
		}
		case GROUP_ID: {
			count = sqlDB.update("rcs_groups", values,
					"thread_id" + "="
							+ uri.getPathSegments().get(1), null);
			break;
		}
		case GROUP_MEMBER: {
			count = sqlDB.update("rcs_group_members", values,
					selection, null);
			break;
		}
		case GROUP_MEMBER_THREAD_ID: {
			count = sqlDB.update("rcs_group_members", values,
					"thread_id" + "="
							+ uri.getPathSegments().get(2), null);
			break;
		}
		case GROUP_MEMBER_ID: {
			count = sqlDB.update("rcs_group_members", values,
					"_id" + "="
							+ uri.getPathSegments().get(1), null);
			break;
		}
		case GROUP_MEMBER_RCS_ID: {
			count = sqlDB.update("rcs_group_members", values,
					"rcs_id" + "="
							+ uri.getPathSegments().get(1), null);
			break;
		}
		case GROUP_MESSAGE: {
			count = sqlDB.update("rcs_group_message", values,
					selection, null);
			break;
		}
		case GROUP_MESSAGE_THREAD_ID: {
			count = sqlDB.update("rcs_group_message", values,
					"thread_id" + "="
							+ uri.getPathSegments().get(1), null);
			break;
		}
		case GROUP_MESSAGE_ID: {
			count = sqlDB.update("rcs_group_message", values,
					"_id" + "="
							+ uri.getPathSegments().get(1), null);
			break;
		}
		case FILE: {
			count = sqlDB.update("file_share", values,
					selection, null);
			break;
		}
		case FILE_ID: {
			count = sqlDB.update("file_share",
					values,
					"_id"
							+ "=" + uri.getPathSegments().get(1),
							null);
			break;
		}
		case FILE_MSG_ID: {
			count = sqlDB.update("file_share",
					values,
					"msg_id=" + uri.getPathSegments().get(1)
							+ " and "+ "chat_type" + "=" + 1 ,
							null);
			break;
		}
		case FILE_THREAD_ID:{
			count = sqlDB.update("file_share",
					values,
					"thread_id="
							+ uri.getPathSegments().get(1) + " and "
							+ "chat_type" + "=" + 1 ,
							null);
			break;
		}

		default:
			throw new UnsupportedOperationException("Cannot update URI "	+ uri);
		}

		// Notification goes out for the request URI and for the base URI, even when zero rows
		// changed.
		notifyChange(uri);
		return count;
	}

	/**
	 * Returns a URI built from the new row id under the base content URI of that record kind. The
	 * id in the request path does not choose the target row; it only selects which table the
	 * insert goes to.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		if(!writeEnabled){
			LogApi.i("JoynMessageProvider","not support insert uri = " + uri);
			return null;
		}
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		Uri Url = null;
		String aim_tab = null;
		long msg_rowId = 0;
		long rowId = 0;
		LogApi.i("JoynMessageProvider","insert uri = " + uri);
		switch (uriMatcher.match(uri)) {
		case CHAT:
		case CHAT_MSG_ID:
		case CHAT_THREAD_ID:
			if(!SmsTable.getSystemSms()){
				// Type 2 is forced onto the stored sms row, whatever the caller supplied.
				values.put("type", 2);
				msg_rowId = sqlDB.insert("sms", null, values);
				Url = ContentUris.withAppendedId(MessageConsts.ChatContentUri.ALL_MESSAGE , msg_rowId);
				// The new sms row id is written back into values under msg_id, and the msg_ext
				// step below reads it from there.
				values.put("msg_id", msg_rowId);
				LogApi.i("JoynMessageProvider", "insert sms uri = " + Url + " msg_rowId = " + msg_rowId);
			}
			// Records in msg_ext
			ContentValues ext_values = new ContentValues(7);
			ext_values.put("msg_id", (Integer)values.get("msg_id"));
			// Each inserted chat message gets a fresh global id from SciIm, stored in its msg_ext
			// row.
			String global_id = SciIm.imGenerateGlobalMsgId();
			ext_values.put("global_id", global_id);
			String address = (String)values.get("address");
			if(!TextUtils.isEmpty(address)){
				ext_values.put("address", address);
			}
			Integer thread = (Integer)values.get("thread_id");
			if(thread > 0){
				ext_values.put("thread_id", thread);
			}
			String im_type = (String)values.get("im_type");
			if(!TextUtils.isEmpty(im_type)){
				ext_values.put("type", im_type);
			}
			sqlDB.insert("msg_ext", null, ext_values);
			Url = ContentUris.withAppendedId(MessageConsts.ChatContentUri.ALL_MESSAGE , msg_rowId);

			break;

		// The group paths, with or without an id, all insert a new row into rcs_groups.
		case GROUP_GROUP_ID:
		case GROUP_ID:
		case GROUP:
			aim_tab = "rcs_groups";
			// SQLiteDatabase.insert returns -1 when the insert fails, and in that case the
			// returned URI ends in -1.
			rowId = sqlDB.insert(aim_tab, null, values);
			Url = ContentUris.withAppendedId(MessageConsts.GroupContentUri.CONVERSATION , rowId);
			break;
		case GROUP_MESSAGE:
		case GROUP_MESSAGE_ID:
		case GROUP_MESSAGE_THREAD_ID:
			aim_tab = "rcs_group_message";
			rowId = sqlDB.insert(aim_tab, null, values);
			Url = ContentUris.withAppendedId(MessageConsts.GroupContentUri.ALL_MESSAGE , rowId);
			break;

		case GROUP_MEMBER_ID:
		case GROUP_MEMBER_RCS_ID:
		case GROUP_MEMBER_THREAD_ID:
		case GROUP_MEMBER:
			aim_tab = "rcs_group_members";
			rowId = sqlDB.insert(aim_tab, null, values);
			Url = ContentUris.withAppendedId(MessageConsts.GroupContentUri.CONVERSATION_MEMBER , rowId);
			break;

		case FILE_ID:
		case FILE_MSG_ID:
		case FILE_THREAD_ID:
		case FILE:
			aim_tab = "file_share";
			rowId = sqlDB.insert(aim_tab, null, values);
			Url = ContentUris.withAppendedId(FileTransferTable.CONTENT_URI, rowId);
			break;

		default:
			// A URI that no pattern accepts is reported as a SQLException, not as
			// IllegalArgumentException.
			throw new SQLException("Failed to insert row into " + uri);
		}

		// Observers are told about the new row's URI, not the request URI.
		notifyChange(Url);
		return Url;
	}

	/**
	 * Returns the number of rows removed. A caller's selection is wrapped in parentheses after the
	 * path filter, so chat/7 with "read=0 OR x" becomes "_id=7 AND (read=0 OR x)", and the OR
	 * cannot widen the match beyond row 7.
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if(!writeEnabled){
			LogApi.i("JoynMessageProvider","not support delete uri = " + uri);
			return 0;
		}
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int count = 0;
		LogApi.i("JoynMessageProvider","delete uri = " + uri);
		switch (uriMatcher.match(uri)) {
		case CHAT: {
			// msg_ext rows are removed first with the same selection, and their count is
			// discarded. The value returned is the sms count.
			sqlDB.delete("msg_ext",
					selection, selectionArgs);
			count = sqlDB.delete("sms", selection,
					selectionArgs);
			LogApi.i("JoynMessageProvider","delete chat count = " + count);
			break;
		}
		case CHAT_MSG_ID: {
			sqlDB.delete(
					"msg_ext",
					"_id"
							+ "="
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			count = sqlDB.delete(
					"sms",
					"_id"
							+ "="
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			LogApi.i("JoynMessageProvider","delete msg id count = " + count);
			break;
		}
		case CHAT_THREAD_ID: {
			sqlDB.delete(
					"msg_ext",
					"thread_id"
							+ "="
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			count = sqlDB.delete(
					"sms",
					"thread_id"
							+ "="
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			LogApi.i("JoynMessageProvider","delete thread id count = " + count);
			break;
		}
		case GROUP: {
			count = sqlDB.delete("rcs_groups", selection,
					selectionArgs);

			break;
		}
		case GROUP_GROUP_ID: {
			count = sqlDB
					.delete("rcs_groups",
							"global_group_id" + "="
									+ uri.getPathSegments().get(1)
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""), selectionArgs);
			break;
		}
		case GROUP_ID: {
			count = sqlDB
					.delete("rcs_groups",
							"thread_id" + "="
									+ uri.getPathSegments().get(1)
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""), selectionArgs);
			break;
		}
		case GROUP_MEMBER: {
			count = sqlDB.delete("rcs_group_members", selection,
					selectionArgs);

			break;
		}
		case GROUP_MEMBER_ID: {
			count = sqlDB
					.delete("rcs_group_members",
							"_id" + "="
									+ uri.getPathSegments().get(1)
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""), selectionArgs);
			break;
		}
		case GROUP_MEMBER_THREAD_ID: {
			count = sqlDB
					.delete("rcs_group_members",
							"thread_id" + "="
									+ uri.getPathSegments().get(1)
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""), selectionArgs);
			break;
		}
		case GROUP_MESSAGE: {
			count = sqlDB.delete("rcs_group_message", selection,
					selectionArgs);
			break;
		}
		case GROUP_MESSAGE_ID: {
			count = sqlDB.delete("rcs_group_message",
					"_id"
							+ "="
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case GROUP_MESSAGE_THREAD_ID: {
			count = sqlDB.delete("rcs_group_message",
					"thread_id"
							+ "="
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case FILE: {
			count = sqlDB.delete("file_share", selection,
					selectionArgs);
			break;
		}
		case FILE_ID: {
			count = sqlDB.delete("file_share",
					"_id"
							+ "="
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case FILE_MSG_ID: {
			// For file paths the chat_type condition is appended after the caller's selection, so
			// it applies on top of both filters.
			count = sqlDB.delete("file_share",
					"msg_id"
							+ "="
							+ (uri.getPathSegments().get(1))
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : "") + " AND "
									+ "chat_type" + "=" + 1 , selectionArgs);
			break;
		}

		case FILE_THREAD_ID: {
			String s = "thread_id="
					+ (uri.getPathSegments().get(1))
					+ (!TextUtils.isEmpty(selection) ? " AND ("
							+ selection + ')' : "")
							+ " AND " + "chat_type" + "=" + 1 ;
			count = sqlDB.delete("file_share",s , selectionArgs);
			break;
		}

		case FILE_GROUP_MSG_ID: {
			count = sqlDB.delete("file_share",
					"msg_id"
							+ "="
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : "") + " AND "
									+ "chat_type" + "=" + 2 , selectionArgs);
			break;
		}
		case FILE_GROUP_THREAD_ID: {
			count = sqlDB.delete("file_share",
					"thread_id="
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : "")
									+ " AND " + "chat_type" + "=" + 2 , selectionArgs);
			break;
		}

		default:
			throw new SQLException("Failed to delete row " + uri);
		}

		// Observers are notified first; the database handle is then closed before the count is
		// returned.
		notifyChange(uri);
		sqlDB.close();
		return count;
	}

	/**
	 * Sends two notifications: one for the specific URI and one for the base URI. Passing null as
	 * the observer means no registered observer is left out.
	 */
	private void notifyChange(Uri selfChangeUri) {

		ContentResolver resolver = getContext().getContentResolver();

		resolver.notifyChange(selfChangeUri, null);
		resolver.notifyChange(contentUri, null);
		LogApi.i("JoynMessageProvider", "notifyChange");

	}
}
