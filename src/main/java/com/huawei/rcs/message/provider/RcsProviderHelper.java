/*
 * Builds and migrates the RCS messaging SQLite schema through one shared SQLiteOpenHelper
 * instance, and swaps restored data into place. onCreate writes the current tables and indexes
 * directly. onUpgrade replays additive ALTER and CREATE steps keyed on the old version number,
 * then passes SMS migration to SmsSchemaHelper. Each table that restoreFromTempTables replaces has
 * a *_temp twin with the same layout. A restore drops the live tables, renames each twin into
 * place, notifies content observers, rebuilds the live indexes and recreates empty twins for the
 * next restore.
 */
package com.huawei.rcs.message.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.ChatMemberTable;
import com.huawei.rcs.message.FavoriteMessageTable;
import com.huawei.rcs.message.FileTransferTable;
import com.huawei.rcs.message.GroupChatTable;
import com.huawei.rcs.message.GroupMessageTable;
import com.huawei.rcs.message.MessageExtTable;
import com.huawei.rcs.message.SingleChatTable;
import com.huawei.rcs.message.SmsTable;

import java.util.concurrent.Executors;

/**
 * DB 主类，用于创建和升级DB
 * @className RcsProviderHelper
 */
public class RcsProviderHelper extends SQLiteOpenHelper {
	/**
	 * Log tag passed to every LogApi call in this class.
	 */
	private static final String TAG = "RcsProviderHelper";
	/**
	 * 构造函数
	 */
	protected RcsProviderHelper(Context context, String name) {
		// A null cursor factory means SQLite's default cursors. DATABASE_VERSION is what the
		// framework compares against the stored version to choose between onCreate and onUpgrade.
		super(context, name, null, DATABASE_VERSION);
		if(isSmsDisabled()) {	
			// smsHelper is assigned only here. onCreate and onUpgrade call it later, so it must be
			// set before the database is first opened.
			smsHelper = new SmsSchemaHelper();
		}
	}

	/**
	 * 得到DB实例
	 * @param context
	 *            context
	 * @return RcsProviderHelper
	 */
	private static RcsProviderHelper instance = null;

	/**
	 * Lazily creates the single helper under the class lock. Only the first call's context and
	 * dbName are used; later calls return that same instance whatever arguments they pass.
	 */
	public static synchronized RcsProviderHelper getInstance(Context context,
			String dbName) {
		// The null check runs inside the synchronized method, so two threads racing on the first
		// call still build only one helper.
		if (instance == null) {
			instance = new RcsProviderHelper(context, dbName);
		}
		return instance;
	}
	/**
	 * Clears the cached helper so the next getInstance builds a new one, for example with a
	 * different database name. The old instance is not closed here.
	 */
	public static void resetInstance()
	{
		instance = null;
	}

	/**
	 * DB版本号
	 */
	private static final int DATABASE_VERSION = 75;
	/**
	 * Set by the constructor when isSmsDisabled() holds. onCreate, onUpgrade's version 57 step and
	 * its final SMS step all dereference it.
	 */
	SmsSchemaHelper smsHelper;
	/**
	 * The second operand, 1 != 0, is always true, so this returns true whatever getSystemSms
	 * reports. Every guarded SMS call therefore runs, and smsHelper is always created.
	 */
	private boolean isSmsDisabled() {
		return !SmsTable.getSystemSms() || 1 != 0;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// SMS tables come from the helper. The other tables below are created inline with every
		// column the version 75 upgrades add, so a fresh install ends with the same layout as an
		// upgraded one.
		if(isSmsDisabled()) {
			smsHelper.createSmsTables(db);
		}
		// msg_ext must list the same columns as msg_ext_temp in createTempTables. The restore
		// renames the temp table in place of this one, so any column present in only one of them
		// would be lost or missing after a restore.
		db.execSQL("CREATE TABLE msg_ext (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, "
				+ "global_id TEXT, global_date TEXT, type TEXT, read INTEGER DEFAULT 0,"
				+ "status INTEGER DEFAULT 0,currentNumber INTEGER DEFAULT 0,totalNumber INTEGER DEFAULT 0,"
				+ "RefNumber INTEGER DEFAULT 0,body TEXT,address TEXT,date INTEGER,need_display INTEGER DEFAULT 1,"
				+ "contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,"
				+ "file_status INTEGER DEFAULT 255,service_kind INTEGER DEFAULT 0,peer_name TEXT,"
				+ "backup_id INTEGER DEFAULT 0,is_hidden INTEGER DEFAULT 0);");

		// rcs_groups columns mirror rcs_groups_temp. chat_type defaults to 2, the same value the
		// version 59 ALTER gives existing rows.
		db.execSQL("CREATE TABLE rcs_groups (_id INTEGER PRIMARY KEY, thread_id INTEGER, sc_group_id INTEGER, "
				+ "global_group_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, name TEXT, my_display_name TEXT, "
				+ "subject TEXT, server_subject TEXT, type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, "
				+ "owner_addr TEXT,chair_man TEXT,chat_type INTEGER DEFAULT 2, is_saved_to_contact INTEGER DEFAULT 0, "
				+ "is_disp_in_chat_list INTEGER DEFAULT 1, conversation_id TEXT, contribution_id TEXT, "
				+ "reply_to_contribution_id TEXT, reply_to TEXT, group_type INTEGER DEFAULT 0);");
		// indexes on rcs_groups
		createIndex(db, "rcs_groups", "thread_id");
		// Index names follow idx_<table>_<column>, so this becomes idx_rcs_groups_global_group_id.
		createIndex(db, "rcs_groups", "global_group_id");
		// Third and last rcs_groups index. restoreFromTempTables recreates these three after
		// swapping tables.
		createIndex(db, "rcs_groups", "name");

		// Group member rows link to a group through thread_id, which the next index covers.
		db.execSQL("CREATE TABLE rcs_group_members (_id INTEGER PRIMARY KEY, thread_id INTEGER, "
				+ "nickname TEXT, rcs_id TEXT, role INTEGER DEFAULT 0, status INTEGER DEFAULT 0);");
		// Member lookups use thread_id and rcs_id; restoreFromTempTables rebuilds both indexes.
		createIndex(db, "rcs_group_members", "thread_id");
		// Second member index, named idx_rcs_group_members_rcs_id.
		createIndex(db, "rcs_group_members", "rcs_id");
		// Group message table. file_mode is included here; on upgraded databases it is added and
		// filled by upgradeFileModeData.
		db.execSQL("CREATE TABLE rcs_group_message (_id INTEGER PRIMARY KEY, thread_id INTEGER, type INTEGER, "
				+ "address TEXT, date INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT 0, "
				+ "file_mode INTEGER DEFAULT 0, global_date TEXT, body TEXT, global_id TEXT, chat_type INTEGER DEFAULT 2, "
				+ "operate_code INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, meta_data TEXT, contribution_id TEXT,"
				+ "reply_to TEXT,reply_to_contribution_id TEXT,service_kind INTEGER DEFAULT 0,reffered_by_uri TEXT,"
				+ "backup_id  INTEGER DEFAULT 0, is_hidden  INTEGER DEFAULT 0);");
		// thread_id and date indexes on group messages are the same pair the temp twin and the
		// restore path create.
		createIndex(db, "rcs_group_message", "thread_id");
		// Second group message index, named idx_rcs_group_message_date.
		createIndex(db, "rcs_group_message", "date");
		//创建文件传输表
		db.execSQL("CREATE TABLE file_share (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, type INTEGER, "
				+ "file_name TEXT, file_size INTEGER, file_type TEXT, file_path TEXT, compress_path TEXT, "
				+ "file_duration INTEGER, transfer_id INTEGER, global_trans_id TEXT, file_hash TEXT, "
				+ "global_msg_id TEXT, global_date TEXT, transfer_status INTEGER, transfer_progress INTEGER, "
				+ "peer_name TEXT, peer_uri TEXT, chat_type INTEGER DEFAULT 0, need_display INTEGER DEFAULT 1, "
				+ "file_download_url TEXT, file_validity INTEGER, transfer_type INTEGER, contribution_id TEXT,"
				+ "reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,service_kind  INTEGER DEFAULT 0);");
		//创建一对一会话信息表
		db.execSQL("CREATE TABLE single_chat_conversation (_id INTEGER PRIMARY KEY, thread_id INTEGER, "
				+ "conversation_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, subject TEXT, "
				+ "status INTEGER DEFAULT 0,number TEXT, uri TEXT); ");
		// The favourites table is built by the shared helper, so it matches Favorite_message_temp
		// column for column.
		createCommonChatTable(db, "Favorite_message");
		// Empty twins are created from the start, so a restore can run on a fresh install without
		// first creating them.
		createTempTables(db);
	}

	/**
	 * Builds the index name from table and column, e.g. ("rcs_groups", "name") gives CREATE INDEX
	 * idx_rcs_groups_name ON rcs_groups (name). There is no IF NOT EXISTS, so execSQL throws if
	 * that name is already taken.
	 */
	private static void createIndex(SQLiteDatabase db, String tableName, String columnName){
		db.execSQL("CREATE INDEX idx_" + tableName + "_" + columnName + " ON "
				+ tableName + " (" + columnName + ");");
	}
	
	/**
	 * Rebuilds the name that createIndex would give and drops it. There is no IF EXISTS, so an
	 * index that is absent makes execSQL throw.
	 */
	private static void dropIndex(SQLiteDatabase db, String tableName, String columnName){
		db.execSQL("DROP INDEX idx_" + tableName + "_" + columnName + ";");
	}
	
	/**
	 * create temp tables
	 * @param db
	 */
	public static void createTempTables(SQLiteDatabase db) {
		// Called from onCreate, onUpgrade and at the end of each restore, so the *_temp tables exist
		// whenever restoreFromTempTables renames them into place.
		db.execSQL("CREATE TABLE sms_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
				+ "person INTEGER, date INTEGER, protocol TEXT, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0,"
				+ "status INTEGER DEFAULT -1,reply_path_present TEXT, subject TEXT, body TEXT,"
				+ "service_center TEXT,locked INTEGER DEFAULT 0,error_code INTEGER DEFAULT 0,"
				+ "seen INTEGER DEFAULT 0);");
		// Same columns as msg_ext in onCreate; the two definitions must change together.
		db.execSQL("CREATE TABLE msg_ext_temp (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, "
				+ "global_id TEXT, global_date TEXT, type TEXT, read INTEGER DEFAULT 0,"
				+ "status INTEGER DEFAULT 0,currentNumber INTEGER DEFAULT 0,totalNumber INTEGER DEFAULT 0,"
				+ "RefNumber INTEGER DEFAULT 0,body TEXT,address TEXT,date INTEGER,need_display INTEGER DEFAULT 1,"
				+ "contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,"
				+ "file_status INTEGER DEFAULT 255,service_kind INTEGER DEFAULT 0,peer_name TEXT,"
				+ "backup_id INTEGER DEFAULT 0,is_hidden INTEGER DEFAULT 0);");
		
		// Same layout as rcs_groups. Its indexes are named after the _temp table and keep those
		// names after the table is renamed.
		db.execSQL("CREATE TABLE rcs_groups_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, sc_group_id INTEGER, "
				+ "global_group_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, name TEXT, my_display_name TEXT, "
				+ "subject TEXT, server_subject TEXT, type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, "
				+ "owner_addr TEXT,chair_man TEXT,chat_type INTEGER DEFAULT 2, is_saved_to_contact INTEGER DEFAULT 0, "
				+ "is_disp_in_chat_list INTEGER DEFAULT 1, conversation_id TEXT, contribution_id TEXT, "
				+ "reply_to_contribution_id TEXT, reply_to TEXT, group_type INTEGER DEFAULT 0);");
		
		// Creates idx_rcs_groups_temp_thread_id. restoreFromTempTables drops it before this method
		// runs again, or this statement would collide.
		createIndex(db, "rcs_groups_temp", "thread_id");
		// Temp twin of the global_group_id index.
		createIndex(db, "rcs_groups_temp", "global_group_id");
		// Temp twin of the name index.
		createIndex(db, "rcs_groups_temp", "name");

		// Member table twin with the same six columns as rcs_group_members.
		db.execSQL("CREATE TABLE rcs_group_members_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, "
				+ "nickname TEXT, rcs_id TEXT, role INTEGER DEFAULT 0, status INTEGER DEFAULT 0);");

		// Member index twins; the restore drops both after the rename.
		createIndex(db, "rcs_group_members_temp", "thread_id");
		// Temp twin of the rcs_id index.
		createIndex(db, "rcs_group_members_temp", "rcs_id");
		
		// Same columns as rcs_group_message, including file_mode, backup_id and is_hidden.
		db.execSQL("CREATE TABLE rcs_group_message_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, type INTEGER, "
				+ "address TEXT, date INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT 0, "
				+ "file_mode INTEGER DEFAULT 0, global_date TEXT, body TEXT, global_id TEXT, chat_type INTEGER DEFAULT 2, "
				+ "operate_code INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, meta_data TEXT, contribution_id TEXT,"
				+ "reply_to TEXT,reply_to_contribution_id TEXT,service_kind INTEGER DEFAULT 0,reffered_by_uri TEXT,"
				+ "backup_id  INTEGER DEFAULT 0, is_hidden  INTEGER DEFAULT 0);");

		// Group message index twins, dropped by the restore under their _temp names.
		createIndex(db, "rcs_group_message_temp", "thread_id");
		// Temp twin of the date index.
		createIndex(db, "rcs_group_message_temp", "date");
		
		// Same columns as file_share. A restore renames it over the live table, so the two
		// definitions must stay in step.
		db.execSQL("CREATE TABLE file_share_temp (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, type INTEGER, "
				+ "file_name TEXT, file_size INTEGER, file_type TEXT, file_path TEXT, compress_path TEXT, "
				+ "file_duration INTEGER, transfer_id INTEGER, global_trans_id TEXT, file_hash TEXT, "
				+ "global_msg_id TEXT, global_date TEXT, transfer_status INTEGER, transfer_progress INTEGER, "
				+ "peer_name TEXT, peer_uri TEXT, chat_type INTEGER DEFAULT 0, need_display INTEGER DEFAULT 1, "
				+ "file_download_url TEXT, file_validity INTEGER, transfer_type INTEGER, contribution_id TEXT,"
				+ "reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,service_kind  INTEGER DEFAULT 0);");
		
		// Includes number and uri, matching the onCreate definition rather than the shorter
		// version 60 upgrade one.
		db.execSQL("CREATE TABLE single_chat_conversation_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, "
				+ "conversation_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, subject TEXT, "
				+ "status INTEGER DEFAULT 0,number TEXT, uri TEXT); ");
		
		// Favourites twin built by the same helper as the live table.
		createCommonChatTable(db, "Favorite_message_temp");
	}
	
	/**
	 * create common chat table
	 */
	private static void createCommonChatTable(SQLiteDatabase db, String name){
		// Shared column list for Favorite_message and its temp twin. No index is created here, so
		// neither table needs index handling during a restore.
		db.execSQL("CREATE TABLE "
				+ name
				+ " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY, "
				+ "thread_id"
				+ " INTEGER, "
				+ "chat_type"
				+ " INTEGER, "
				+ "type"
				+ " INTEGER, "
				+ "service_kind"
				+ " INTEGER, "
				+ "body"
				+ " TEXT, "
				+ "issender"
				+ " TEXT, "
				+ "address"
				+ " TEXT, "
				+ "group_name"
				+ " TEXT, "
				+ "group_chat_uri"
				+ " TEXT, "
				+ "conversation_id"
				+ " TEXT, "
				+ "contribution_id"
				+ " TEXT,"
				+ "collectdate"
				+ " INTEGER DEFAULT 0, "
				+ "date" + " INTEGER DEFAULT 0, "
				+ "subject"
				+ " TEXT, "
				+ "file_name"
				+ " TEXT, "
				+ "file_type"
				+ " TEXT, "
				+ "file_previewImage"
				+ " TEXT, "
				+ "file_trans_id"
				+ " TEXT, "
				+ "file_size"
				+ " INTEGER"
				+ "); ");
	}

	/**
	 * Adds file_mode to rcs_group_message and returns at once. The fill runs on a new
	 * single-thread executor, so onUpgrade finishes before the column holds its final values.
	 */
	private void upgradeFileModeData(final SQLiteDatabase db, int oldVersion, int newVersion){
		LogApi.d(TAG,"onUpgrade 56 add GroupMessageTable.FILE_MODE and update data");
		// The ALTER runs on the caller's thread, so the column exists before any background update
		// targets it.
		db.execSQL("Alter TABLE rcs_group_message add file_mode INTEGER DEFAULT 0"); 
		
		// fill file_mode for existing group messages in the background
		Runnable run = new Runnable(){
			// Updates run in order: reset, then types that map to 1, then types that map to 2,
			// then 3 for linked files. A later step can overwrite an earlier one.
			public void run() {
				long startRun = System.currentTimeMillis();
				int sendFileConut, receFileConut, receFileIconConut, messageCount;
				ContentValues value = new ContentValues();
				value.put("file_mode", 0);
				// Sets file_mode 0 on every row. The returned row count is logged as messageCount.
				messageCount = db.update("rcs_group_message", value, null, null);
				value.clear();
				value.put("file_mode", 1);
				// Rows with type 100, 102, 104, 106 or 110 get file_mode 1. For example, a row of
				// type 104 ends at 1.
				sendFileConut = db.update("rcs_group_message", value, "type in(?,?,?,?,?)",
						new String[] { "100", "102", "104", "106", "110" });
				value.clear();
				value.put("file_mode", 2);
				// Rows with type 101, 103, 105, 107 or 111 get file_mode 2.
				receFileConut = db.update("rcs_group_message", value, "type in(?,?,?,?,?)",
						new String[] { "101", "103", "105", "107", "111" });
				Cursor cursor = null;
				try {
					// Picks group-chat (chat_type 2) file_share rows whose compress_path is longer
					// than 10 characters; msg_id is read as a group message _id.
					cursor = db.query("file_share", new String[] { "msg_id" },
							"length(compress_path)>10 AND chat_type=?",new String[] { "2" }, null, null, null);
					// Stays 0 when the query finds no rows, so the log line below still prints.
					receFileIconConut = 0;
					// moveToFirst is false on an empty result, which skips the loop.
					if(cursor.moveToFirst()) {
						value.clear();
						value.put("file_mode", 3);
						do {
							// Sets file_mode 3 only if the row is not already 1. For example, a
							// type 103 row, which holds 2, whose _id matches a selected msg_id
							// becomes 3, while a type 100 row stays 1.
							receFileIconConut += db.update("rcs_group_message", value, "_id="
									+ cursor.getInt(0) + " AND " + "file_mode" + "<>" + 1,
									null);
						}while(cursor.moveToNext());
					}
					// Elapsed time covers all four update steps and is logged with their counts.
					long useTime = System.currentTimeMillis() - startRun;
					LogApi.d(TAG, "onUpgradeTO56 thread sendFileConut:" + sendFileConut + " receFileCount:" 
							+ receFileConut + " receFileIconConut:" + receFileIconConut + ",useTime:" + useTime 
							+ ",messageCount:" + messageCount);
				}finally {
					// The cursor is closed even when a query or update throws.
					if(cursor != null)
						cursor.close();
				}
			}
		};
		// Runs the fill on a new executor thread, so it is not awaited by the upgrade.
		Executors.newSingleThreadExecutor().submit(run);
	}

	/**
	 * Each block runs when oldVersion is below its threshold, so every later step also runs. For
	 * example, upgrading from 72 runs the <73, <74 and <75 blocks, then the SMS step.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		LogApi.d(TAG, "onUpgrade oldVersion:%d, newVersion:%d.", oldVersion, newVersion);
		// SQLite's ADD COLUMN gives existing rows the column default, or NULL when none is given,
		// as for these two TEXT columns.
		if (oldVersion < 20) {
			db.execSQL("Alter TABLE rcs_group_message add global_date TEXT");
			db.execSQL("Alter TABLE rcs_group_message add global_id TEXT");
		}
		if (oldVersion < 54) {
			// Existing groups get is_saved_to_contact 0 and is_disp_in_chat_list 1 from the
			// defaults.
			db.execSQL("Alter TABLE rcs_groups add is_saved_to_contact INTEGER DEFAULT 0");
			db.execSQL("Alter TABLE rcs_groups add is_disp_in_chat_list INTEGER DEFAULT 1");
		}
		if (oldVersion < 55) {
			LogApi.d(TAG,"onUpgrade 55 add SmsExtTable col: currentNumber,totalNumber,refNumber");
			db.execSQL("Alter TABLE msg_ext add currentNumber INTEGER DEFAULT 0");
			db.execSQL("Alter TABLE msg_ext add totalNumber INTEGER DEFAULT 0");
			db.execSQL("Alter TABLE msg_ext add RefNumber INTEGER DEFAULT 0");
		}
		// Hands off to upgradeFileModeData, which fills file_mode on a background thread.
		if (oldVersion < 56) {
			this.upgradeFileModeData(db, oldVersion, newVersion);
		}
		//update the sms if the version smaller than 57
		if (oldVersion < 57) {
			// Not guarded by isSmsDisabled, so it relies on smsHelper having been set in the
			// constructor.
			smsHelper.createSmsTables(db);
		}
		if (oldVersion < 58) {
			// file_download_url has no default, so existing rows read NULL; file_validity and
			// transfer_type read 0.
			db.execSQL("Alter TABLE file_share add file_download_url TEXT");
			db.execSQL("Alter TABLE file_share add file_validity INTEGER DEFAULT 0");
			db.execSQL("Alter TABLE file_share add transfer_type INTEGER DEFAULT 0");
			LogApi.d(TAG,"onUpgrade 58 add GroupMessageTable.FILE_MODE and update data");
		}
		
		if (oldVersion < 59) {
			// Both group tables get chat_type 2 for existing rows.
			db.execSQL("Alter TABLE rcs_groups add chat_type INTEGER DEFAULT 2");
			db.execSQL("Alter TABLE rcs_group_message add chat_type INTEGER DEFAULT 2");
			LogApi.d(TAG,"onUpgrade 59 add GroupChatTable.CHAT_TYPE and update data");
		}
		
		if (oldVersion < 60) {
			//private chat
			db.execSQL("CREATE TABLE single_chat_conversation (_id INTEGER PRIMARY KEY, thread_id INTEGER, "
					+ "conversation_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, subject TEXT, "
					+ "status INTEGER DEFAULT 0); ");
			LogApi.d(TAG,"onUpgrade 59 add SingleChatTable");
			
			db.execSQL("Alter TABLE msg_ext add contribution_id TEXT");
			db.execSQL("Alter TABLE msg_ext add reply_to_contribution_id TEXT");
			db.execSQL("Alter TABLE msg_ext add reply_to TEXT");
			LogApi.d(TAG,"onUpgrade 59 add SmsExtTable col: contributionId,reply-to,reply-to-contributionId");
			
			//group chat
			db.execSQL("Alter TABLE rcs_groups add contribution_id TEXT");
			db.execSQL("Alter TABLE rcs_groups add reply_to_contribution_id TEXT");
			LogApi.d(TAG,"onUpgrade 59 add GroupChatTable col: contributionId, reply-to-contributionId");
			
			//group message
			db.execSQL("Alter TABLE rcs_group_message add contribution_id TEXT");
			db.execSQL("Alter TABLE rcs_group_message add reply_to_contribution_id TEXT");
			db.execSQL("Alter TABLE rcs_group_message add reply_to TEXT");
			LogApi.d(TAG,"onUpgrade 59 add GroupMessageTable col: contributionId,reply-to,reply-to-contributionId");
			//File transfer
			db.execSQL("Alter TABLE file_share add contribution_id TEXT");
			db.execSQL("Alter TABLE file_share add reply_to_contribution_id TEXT");
			db.execSQL("Alter TABLE file_share add reply_to TEXT");
			LogApi.d(TAG,"onUpgrade 59 add FileTransferTable col: contributionId,reply-to,reply-to-contributionId");
			// Adds chair_man to rcs_groups within the same <60 step.
			db.execSQL("Alter TABLE rcs_groups add chair_man TEXT");
			LogApi.d(TAG,"onUpgrade 60 add GroupChatTable.CHAIR_MAN and update data");
		}
		
		if (oldVersion < 61) {
			db.execSQL("Alter TABLE file_share add file_hash TEXT");
		}
		if (oldVersion < 62) {
			db.execSQL("Alter TABLE rcs_groups add conversation_id TEXT");
			db.execSQL("Alter TABLE rcs_groups add reply_to TEXT");
		}
		if (oldVersion < 63) {
			db.execSQL("Alter TABLE msg_ext add need_display INTEGER DEFAULT 1");
			db.execSQL("Alter TABLE file_share add need_display INTEGER DEFAULT 1");
		}
		if (oldVersion < 64) {
			db.execSQL("Alter TABLE rcs_group_message add reffered_by_uri TEXT");
			db.execSQL("Alter TABLE msg_ext add file_id TEXT");
			db.execSQL("Alter TABLE msg_ext add file_status INTEGER DEFAULT 255");
		}
		if (oldVersion < 65) {
			db.execSQL("Alter TABLE msg_ext add service_kind INTEGER DEFAULT 0");
		}
		if (oldVersion < 66) {
			db.execSQL("Alter TABLE file_share add file_id TEXT");
		}
		if (oldVersion < 67) {
			db.execSQL("Alter TABLE rcs_group_message add service_kind INTEGER DEFAULT 0");
		}
		if (oldVersion < 68) {
			db.execSQL("Alter TABLE rcs_groups add server_subject TEXT");
		}
		if (oldVersion < 69) {
			db.execSQL("Alter TABLE file_share add service_kind INTEGER DEFAULT 0");
		}
		if (oldVersion < 70) {
			db.execSQL("Alter TABLE rcs_groups add my_display_name TEXT");
		}
		if (oldVersion < 71) {
			db.execSQL("Alter TABLE msg_ext add peer_name TEXT");
		}
		if (oldVersion < 72) {
			// Needs single_chat_conversation to exist, from onCreate or the <60 step.
			db.execSQL("Alter TABLE single_chat_conversation add number TEXT");
			db.execSQL("Alter TABLE single_chat_conversation add uri TEXT");
		}
		if (oldVersion < 73) {
			db.execSQL("Alter TABLE rcs_groups add group_type INTEGER DEFAULT 0");
		}
		if (oldVersion < 74) {
			// Existing rows in both tables start with backup_id 0.
			db.execSQL("Alter TABLE msg_ext add backup_id INTEGER DEFAULT 0");
			db.execSQL("Alter TABLE rcs_group_message add backup_id INTEGER DEFAULT 0");
		}
		if (oldVersion < 75) {
			// Existing rows start with is_hidden 0, the same default onCreate uses.
			db.execSQL("Alter TABLE msg_ext add is_hidden INTEGER DEFAULT 0");
			db.execSQL("Alter TABLE rcs_group_message add is_hidden INTEGER DEFAULT 0");
			// Older databases may or may not hold Favorite_message; temp tables they hold are made anew.
			if (0 == DatabaseUtils.queryNumEntries(db, "sqlite_master", "type=? AND name=?",
					new String[] {"table", "Favorite_message"})) {
				// Creates the live favourites table only when sqlite_master has no table by that
				// name.
				createCommonChatTable(db, "Favorite_message");
			}
			// Dropping with if exists avoids a failure when a twin is missing. Dropping a table
			// also drops its indexes, so the index names are free for createTempTables below.
			for (String table : new String[] {"sms", "msg_ext", "rcs_groups", "rcs_group_members",
					"rcs_group_message", "file_share", "single_chat_conversation", "Favorite_message"}) {
				db.execSQL("Drop TABLE if exists " + table + "_temp");
			}
			// Rebuilds every twin with the version 75 columns, so a later restore renames a
			// current-layout table into place.
			createTempTables(db);
		}
		
		if(isSmsDisabled()) {
			// Runs after every table step, so SMS migration sees the final layout of the other
			// tables.
			smsHelper.upgradeSmsData(db, oldVersion, newVersion);
		}
	}
	
	/**
	 * Replaces live data with the *_temp tables. A null db returns without changes, and the
	 * resolver must be non-null because each rename step notifies through it.
	 */
	public static void restoreFromTempTables(SQLiteDatabase db, ContentResolver resolver) {
		if(db == null) {
			return;
		}
		// Dropping the live tables also drops their indexes, which frees the idx_<table>_* names
		// for the createIndex calls below.
		db.execSQL("Drop TABLE if exists sms");
		db.execSQL("Drop TABLE if exists msg_ext");
		db.execSQL("Drop TABLE if exists rcs_groups");
		db.execSQL("Drop TABLE if exists rcs_group_members");
		db.execSQL("Drop TABLE if exists rcs_group_message");
		db.execSQL("Drop TABLE if exists file_share");
		db.execSQL("Drop TABLE if exists single_chat_conversation");
		db.execSQL("Drop TABLE if exists Favorite_message");
		
		// RENAME keeps a table's rows and its indexes, but those indexes keep their _temp names.
		db.execSQL("Alter TABLE sms_temp rename to  sms;");
		db.execSQL("Alter TABLE msg_ext_temp rename to  msg_ext;");
		// Observers are notified right after each table is renamed, so they can re-query it.
		notifyDbChange(resolver, MessageExtTable.msgExtUri);
		db.execSQL("Alter TABLE rcs_groups_temp rename to  rcs_groups;");
		notifyDbChange(resolver, GroupChatTable.CONTENT_URI);
		db.execSQL("Alter TABLE rcs_group_members_temp rename to  rcs_group_members;");
		notifyDbChange(resolver, ChatMemberTable.CONTENT_URI);
		db.execSQL("Alter TABLE rcs_group_message_temp rename to  rcs_group_message;");
		notifyDbChange(resolver, GroupMessageTable.CONTENT_URI);
		db.execSQL("Alter TABLE file_share_temp rename to  file_share;");
		notifyDbChange(resolver, FileTransferTable.CONTENT_URI);
		db.execSQL("Alter TABLE single_chat_conversation_temp rename to  single_chat_conversation;");
		notifyDbChange(resolver, SingleChatTable.singleChatUri);
		db.execSQL("Alter TABLE Favorite_message_temp rename to  Favorite_message;");
		notifyDbChange(resolver, FavoriteMessageTable.contentUri);
		// The renamed tables still carry idx_*_temp_* indexes. They are dropped here because
		// createTempTables at the end would otherwise fail to create indexes with those names.
		dropIndex(db, "rcs_groups_temp", "thread_id");
		dropIndex(db, "rcs_groups_temp", "global_group_id");
		dropIndex(db, "rcs_groups_temp", "name");
		dropIndex(db, "rcs_group_members_temp", "thread_id");
		dropIndex(db, "rcs_group_members_temp", "rcs_id");
		dropIndex(db, "rcs_group_message_temp", "thread_id");
		dropIndex(db, "rcs_group_message_temp", "date");
		// Rebuild the live tables' indexes under their own names.
		createIndex(db, "rcs_groups", "thread_id");
		createIndex(db, "rcs_groups", "global_group_id");
		createIndex(db, "rcs_groups", "name");
		createIndex(db, "rcs_group_members", "thread_id");
		createIndex(db, "rcs_group_members", "rcs_id");
		createIndex(db, "rcs_group_message", "thread_id");
		createIndex(db, "rcs_group_message", "date");
		// Leaves empty twins in place, ready for the next restore or an upgrade.
		createTempTables(db);
	}

	/**
	 * Sends the change for the given table URI and then for both provider base URIs, passing no
	 * observer.
	 */
	private static void notifyDbChange(ContentResolver resolver, Uri uri) {
		resolver.notifyChange(uri, null);
		resolver.notifyChange(MessageProvider.baseContentUri, null);
		resolver.notifyChange(JoynMessageProvider.contentUri, null);
		LogApi.i(TAG, "Resume notifyDbChange");
	}

}
