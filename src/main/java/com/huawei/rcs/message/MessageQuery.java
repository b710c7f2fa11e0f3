/*
 * Wraps ContentResolver.query so that an SQLiteException from the provider is logged together with
 * the URI and turned into a null cursor. Callers therefore get null both when the provider gives
 * no cursor and when the query failed.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.huawei.rcs.log.LogApi;

/**
 * Queries a content provider and answers null instead of throwing when the store fails.
 */
public final class MessageQuery {
    private MessageQuery() {
    }

    public static Cursor query(Context context, ContentResolver resolver, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            LogApi.e("MessageQuery", "query " + uri + " failed: " + e.getMessage());
            return null;
        }
    }
}
