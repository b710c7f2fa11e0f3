package com.huawei.rcs.message.provider;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables of the own SMS store, for when the platform SMS provider is not used: sms (the same
 * columns as sms_temp), threads (one row a conversation; recipient_ids holds the
 * canonical_addresses id of its peer; type 1 marks a broadcast thread) and canonical_addresses.
 */
class SmsSchemaHelper {
    void createSmsTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                + "person INTEGER, date INTEGER, protocol TEXT, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0,"
                + "status INTEGER DEFAULT -1,reply_path_present TEXT, subject TEXT, body TEXT,"
                + "service_center TEXT,locked INTEGER DEFAULT 0,error_code INTEGER DEFAULT 0,"
                + "seen INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0,"
                + "message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, read INTEGER DEFAULT 1,"
                + "type INTEGER DEFAULT 0, error INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT);");
    }

    /** The SMS tables keep their columns across versions: an upgrade only makes sure they exist. */
    void upgradeSmsData(SQLiteDatabase db, int oldVersion, int newVersion) {
        createSmsTables(db);
    }
}
