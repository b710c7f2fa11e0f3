/*
 * Reads and writes the pub group table through one process-wide instance that holds the shared
 * PubGroupDbHelper, and getInstance returns null until initInstance has run. Rows are matched by
 * the GroupUri column, and getGroupUrl and getGroupUri translate between a group's URI and its URL
 * in both directions. Inserts and updates announce themselves with local broadcasts carrying the
 * group id and name. getGroup and saveGroup also read or write members through PubGroupMappingDao.
 * The write methods return ZOK without checking how many rows the database call affected.
 */
package com.huawei.rcs.pubgroup;

import static com.huawei.rcs.pubgroup.PubGroup.ZOK;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides access to the pub group table.
 * 
 * 
 */
public class PubGroupTable {

	public static final String EVENT_DB_CHANGED_GROUP_INFO_UPDATE = "EVENT_DB_CHANGED_GROUP_INFO_UPDATE";
	public static final String EVENT_DB_CHANGED_GROUP_INFO_INSERT = "EVENT_DB_CHANGED_GROUP_INFO_INSERT";

	private static PubGroupTable instance = null;
	/**
	 * Static even though it is set through the constructor and setDbHelper, so replacing it
	 * affects every static helper below at once.
	 */
	private static PubGroupDbHelper dbHelper = null;

	/**
	 * While an instance exists, later calls with a different helper are ignored; setDbHelper is
	 * the way to swap the helper.
	 */
	protected static synchronized void initInstance(final PubGroupDbHelper helper) {
		if (instance == null) {
			instance = new PubGroupTable(helper);
		}
	}

	public static PubGroupTable getInstance() {
		return instance;
	}

	private PubGroupTable(final PubGroupDbHelper helper) {
		dbHelper = helper;
	}

	protected final void setDbHelper(final PubGroupDbHelper helper) {
		dbHelper = helper;
	}

	/**
	 * Sends EVENT_DB_CHANGED_GROUP_INFO_UPDATE after every update, whether or not a row matched.
	 * The extras come from the values being written, so updateDescription, which writes one
	 * column, broadcasts a null group id and a null name, while saveGroup writes both columns and
	 * its broadcast carries them.
	 */
	private static void updateGroup(final ContentValues values, final String whereClause, final String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(PubGroupDbHelper.PUBGROUP_TABLE_NAME, values, whereClause, whereArgs);

		Object nObj = values.get(PubGroupDbHelper.PUBGROUP_KEY_GROUP_NAME);
		Object uObj = values.get(PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI);

		String name = null;
		String uri = null;
		if (nObj != null) {
			name = (String) nObj;
		}
		if (uObj != null) {
			uri = (String) uObj;
		}

		Intent i = new Intent(EVENT_DB_CHANGED_GROUP_INFO_UPDATE);
		i.putExtra("PARAM_PUBGROUP_GROUP_ID", uri);
		i.putExtra("PARAM_PUBGROUP_GROUP_NAME", name);

		LocalBroadcastManager.getInstance(PubGroupApi.getContext()).sendBroadcast(i);

	}

	private static Cursor queryGroup(final String[] columns, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Grouping, having and ordering are all passed as null, so rows come back in SQLite's
		// default order.
		return db.query(PubGroupDbHelper.PUBGROUP_TABLE_NAME, columns, selection, selectionArgs, null, null, null);
	}

	protected final List<PubGroup> getAllGroups() {

		// The SELECT column order fixes the cursor indexes read below: 0 is GroupUri, 1 is
		// GroupUrl, 8 is PermitType and 9 is Etag.
		final String s = "SELECT " 
				+ PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + ","
				+ PubGroupDbHelper.PUBGROUP_KEY_GROUP_URL + ","
				+ PubGroupDbHelper.PUBGROUP_KEY_GROUP_NAME + ","
				+ PubGroupDbHelper.PUBGROUP_KEY_GROUP_NUMBER + ","
				+ PubGroupDbHelper.PUBGROUP_KEY_DESCRIPTION + ","
				+ PubGroupDbHelper.PUBGROUP_KEY_BULLETIN + ","
				+ PubGroupDbHelper.PUBGROUP_KEY_ADMINISTRATOR + ","
				+ PubGroupDbHelper.PUBGROUP_KEY_ESTABLISHDATE + ","
				+ PubGroupDbHelper.PUBGROUP_KEY_PERMITTYPE + ","
				+ PubGroupDbHelper.PUBGROUP_KEY_ETAG 
				+ " FROM "
				+ PubGroupDbHelper.PUBGROUP_TABLE_NAME;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(s, null);
		// Stays null only if rawQuery yields no cursor; an empty table gives an empty list,
		// because moveToFirst on zero rows leaves isAfterLast true and the loop never runs.
		List<PubGroup> list = null;
		try {
			if (cursor != null) {
				list = new ArrayList<PubGroup>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					
					final String uri = cursor.getString(0);
					final String url = cursor.getString(1);
					final String name = cursor.getString(2);
					final String number = cursor.getString(3);
					final String desc = cursor.getString(4);
					final String bul = cursor.getString(5);
					final String admin = cursor.getString(6);
					final String esDate = cursor.getString(7);
					final int permit = cursor.getInt(8);
					final String etag = cursor.getString(9);

					PubGroup pg = new PubGroup();

					// The stored GroupUri becomes the object's group id, which PubGroup later
					// passes to getGroupUrl to find its URL.
					pg.setGroupId(uri);
					pg.setGroupUrl(url);
					pg.setName(name);
					pg.setNumber(number);
					pg.setDescription(desc);
					pg.setBulletin(bul);
					pg.setCreator(admin);
					pg.setCreateTime(esDate);
					pg.setPermitType(permit);
					pg.seteTag(etag);
					
					list.add(pg);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the URL of the first row whose GroupUri matches, or null when none does; on that
	 * null, the PubGroup modify, member, transfer and exit calls stop with result 1.
	 */
	protected final String getGroupUrl(final String groupUri) {
		final Cursor cursor = queryGroup(new String[] { PubGroupDbHelper.PUBGROUP_KEY_GROUP_URL },
				PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + "=?", new String[] { groupUri }, null);
		String groupUrl = null;
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					groupUrl = cursor.getString(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupUrl;
	}

	/**
	 * Always adds a new row: the schema puts no unique constraint on GroupUri, so inserting the
	 * same group twice leaves two rows, and first-match lookups then read one of them. The
	 * groupUrl argument is stored instead of the group's own URL field.
	 */
	protected final int insertGroup(final PubGroup group, final String groupUrl) {
		ContentValues values = new ContentValues();
		values.put(PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI, group.getGroupId());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_GROUP_URL, groupUrl);
		values.put(PubGroupDbHelper.PUBGROUP_KEY_GROUP_NAME, group.getName());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_GROUP_NUMBER, group.getNumber());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_DESCRIPTION, group.getDescription());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_BULLETIN, group.getBulletin());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_ADMINISTRATOR, group.getCreator());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_ESTABLISHDATE, group.getCreateTime());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_PERMITTYPE, group.getPermitType());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_ETAG, group.geteTag());

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert(PubGroupDbHelper.PUBGROUP_TABLE_NAME, null, values);
		// The insert event carries the group's id and name taken from the PubGroup object.
		Intent i = new Intent(EVENT_DB_CHANGED_GROUP_INFO_INSERT);
		i.putExtra("PARAM_PUBGROUP_GROUP_ID", group.getGroupId());
		i.putExtra("PARAM_PUBGROUP_GROUP_NAME", group.getName());

		LocalBroadcastManager.getInstance(PubGroupApi.getContext()).sendBroadcast(i);
		return ZOK;
	}

	protected final int updateGroupName(final String uri, final String name) {
		ContentValues values = new ContentValues();
		values.put(PubGroupDbHelper.PUBGROUP_KEY_GROUP_NAME, name);
		// updateGroup has already broadcast this name with a null id, because these values hold no
		// GroupUri; the broadcast below repeats the event with the URI filled in.
		updateGroup(values, PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + "=?", new String[] { uri });

		Intent i = new Intent(EVENT_DB_CHANGED_GROUP_INFO_UPDATE);
		i.putExtra("PARAM_PUBGROUP_GROUP_ID", uri);
		i.putExtra("PARAM_PUBGROUP_GROUP_NAME", name);

		LocalBroadcastManager.getInstance(PubGroupApi.getContext()).sendBroadcast(i);
		return ZOK;
	}

	protected final int updateDescription(final String uri, final String description) {
		ContentValues values = new ContentValues();
		values.put(PubGroupDbHelper.PUBGROUP_KEY_DESCRIPTION, description);
		updateGroup(values, PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + "=?", new String[] { uri });
		return ZOK;
	}

	protected final int updateBulletin(final String uri, final String bulletin) {
		ContentValues values = new ContentValues();
		values.put(PubGroupDbHelper.PUBGROUP_KEY_BULLETIN, bulletin);
		updateGroup(values, PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + "=?", new String[] { uri });
		return ZOK;
	}

	/**
	 * The value is stored as given; the 0 to 2 range is checked only in PubGroup's modify methods.
	 */
	protected final int updatePermitType(final String uri, final int permitType) {
		ContentValues values = new ContentValues();
		values.put(PubGroupDbHelper.PUBGROUP_KEY_PERMITTYPE, permitType);
		updateGroup(values, PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + "=?", new String[] { uri });
		return ZOK;
	}

	protected final int updateCreator(final String uri, final String administrator) {
		ContentValues values = new ContentValues();
		values.put(PubGroupDbHelper.PUBGROUP_KEY_ADMINISTRATOR, administrator);
		updateGroup(values, PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + "=?", new String[] { uri });
		return ZOK;
	}

	/**
	 * Updates an existing row only: if no row has this GroupUri, nothing is stored for the group
	 * itself, yet each member is still passed to PubGroupMappingDao.updateMember.
	 */
	protected final int saveGroup(final PubGroup group, final String groupUrl) {

		String uri = group.getGroupId();
		ContentValues values = new ContentValues();
		values.put(PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI, group.getGroupId());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_GROUP_URL, groupUrl);
		values.put(PubGroupDbHelper.PUBGROUP_KEY_GROUP_NAME, group.getName());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_GROUP_NUMBER, group.getNumber());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_DESCRIPTION, group.getDescription());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_BULLETIN, group.getBulletin());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_ADMINISTRATOR, group.getCreator());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_ESTABLISHDATE, group.getCreateTime());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_PERMITTYPE, group.getPermitType());
		values.put(PubGroupDbHelper.PUBGROUP_KEY_ETAG, group.geteTag());

		updateGroup(values, PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + "=?", new String[] { uri });
		
		
		// update each member in the mapping table
		List<MemberInfo> list = group.getMemberList();
		if(list == null){
			return ZOK;
		}
		for(MemberInfo info : list){
			PubGroupMappingDao.getInstance().updateMember(uri, info);
		}
		return ZOK;
	}

	protected final PubGroup getGroup(final String groupUri) {
		// Returns null for a null groupUri, a null cursor or an unknown group.
		if (groupUri == null) {
			LogApi.e("SA_GROUP_DB", "getPubGroupInfo groupId is null!");
			return null;

		}

		String[] columns = { PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI, PubGroupDbHelper.PUBGROUP_KEY_GROUP_NAME,
				PubGroupDbHelper.PUBGROUP_KEY_GROUP_NUMBER, PubGroupDbHelper.PUBGROUP_KEY_DESCRIPTION,
				PubGroupDbHelper.PUBGROUP_KEY_BULLETIN, PubGroupDbHelper.PUBGROUP_KEY_ADMINISTRATOR,
				PubGroupDbHelper.PUBGROUP_KEY_ESTABLISHDATE, PubGroupDbHelper.PUBGROUP_KEY_PERMITTYPE };

		String selection = PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + "=?";
		String[] selectionArgs = { groupUri };
		Cursor cursor = null;
		PubGroup group = null;

		try {
			cursor = queryGroup(columns, selection, selectionArgs, null);
			if (cursor != null) {
				// When no row matches, null is returned. groupUrl and eTag are never read here.
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					group = new PubGroup();
					String uri = cursor.getString(0);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String description = cursor.getString(3);
					String bulletin = cursor.getString(4);
					String admin = cursor.getString(5);
					String esDate = cursor.getString(6);
					int permit = cursor.getInt(7);

					group.setGroupId(uri);
					group.setName(name);
					group.setNumber(number);
					group.setDescription(description);
					group.setBulletin(bulletin);
					group.setCreator(admin);
					group.setCreateTime(esDate);
					group.setPermitType(permit);

					// Members are looked up by the caller's groupUri, so the returned group
					// carries them, whereas groups from getAllGroups keep a null member list.
					List<MemberInfo> list = PubGroupMappingDao.getInstance().getMembers(groupUri);
					group.setMemberList(list);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}

		return group;
	}

	/**
	 * A null URI is logged but still reported as ZOK. Only the group row is removed; mapping-table
	 * rows for the group are left as they are here.
	 */
	protected final int deleteGroup(final String groupUri) {

		if (groupUri == null) {
			LogApi.e("SA_GROUP_DB", "deleteGroup groupId is null!");
			return ZOK;
		}
		String whereClause = PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + "=?";
		String[] whereArgs = { groupUri };
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(PubGroupDbHelper.PUBGROUP_TABLE_NAME, whereClause, whereArgs);
		return ZOK;

	}

	/**
	 * Returns false for a null URI, when no row matches, and when the query throws, since any
	 * exception is logged and swallowed.
	 */
	public boolean isGroupExist(final String groupUri) {
		if (groupUri == null) {
			LogApi.e("SA_GROUP_DB", "isGroupExist groupId is null!");
			return false;
		}
		String[] columns = { PubGroupDbHelper.PUBGROUP_KEY_GROUP_NAME };
		String selection = PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI + "=?";
		String[] selectionArgs = { groupUri };
		Cursor cursor = null;
		boolean bCreate = false;

		try {
			cursor = queryGroup(columns, selection, selectionArgs, null);
			if (cursor != null && cursor.getCount() > 0) {
				bCreate = true;

			}

		} catch (Exception e) {
			LogApi.e("SA_GROUP_DB", "isGroupExist catch exception" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bCreate;
	}

	/**
	 * The reverse of getGroupUrl: the argument is matched against GroupUrl, and the GroupUri of
	 * the first matching row is returned, or null if none matches.
	 */
	protected final String getGroupUri(final String group) {
		final Cursor cursor = queryGroup(new String[] { PubGroupDbHelper.PUBGROUP_KEY_GROUP_URI },
				PubGroupDbHelper.PUBGROUP_KEY_GROUP_URL + "=?", new String[] { group }, null);
		String groupUri = null;
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					groupUri = cursor.getString(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupUri;
	}

}
