/*
 * Exposes one stored access token through a ContentProvider, kept in the private SharedPreferences
 * file "data" under the key access_token. Insert and update write the token and notify observers;
 * delete removes it; query returns an AccessTokenCursor built from the provider's context. Every
 * method ignores the uri, selection and arguments it is given.
 */
package com.bradaza.dropbox.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

public class DropboxContentProvider extends ContentProvider {

    public static final String PROVIDER_NAME = "com.bradaza.dropbox.provider.DropboxContentProvider";
    private static final String URL = "content://" + PROVIDER_NAME + "/dropbox";
    public static final Uri CONTENT_URI = Uri.parse(URL);
    public static final String ACCESS_TOKEN = "access_token";
    public static final String  STRING = "String";

    public DropboxContentProvider() {
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return new AccessTokenCursor(getContext());
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return STRING;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // If contentValues lacks the key, lToken is null and is passed to putString as is.
        String lToken = contentValues.getAsString(ACCESS_TOKEN);
        SharedPreferences lSharedPreferences = getTokenPrefs();
        Uri _uri = null;
        if (lSharedPreferences != null) {
            lSharedPreferences.edit().putString(ACCESS_TOKEN, lToken).apply();
            _uri = ContentUris.withAppendedId(CONTENT_URI, 0);
            getContext().getContentResolver().notifyChange(_uri, null);
        }
        return _uri;
    }

    private SharedPreferences getTokenPrefs() {
        return getContext() != null ? getContext().getSharedPreferences("data", Context.MODE_PRIVATE) : null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        SharedPreferences lSharedPreferences = getTokenPrefs();
        if (lSharedPreferences != null) {
            lSharedPreferences.edit().remove(ACCESS_TOKEN).apply();
        }
        // Returns 1 whenever a context is available, whether or not a token was stored, and 0 only
        // without a context.
        return lSharedPreferences != null ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        // Reuses insert, so 1 means the token was written and 0 means no context was available.
        return insert(uri, contentValues) != null ? 1 : 0;
    }


}
