package com.huawei.rcs.message.provider;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the message database of the account in use for the components that share it with
 * MessageProvider; switchDatabase hands it over.
 */
public class ProviderDelegate {
    private static SQLiteOpenHelper dbHelper;

    private ProviderDelegate() {
    }

    public static synchronized void setDbHelper(SQLiteOpenHelper helper) {
        dbHelper = helper;
    }
}
