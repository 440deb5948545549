/*
 * Moves the Dropbox access token between the app's content provider and the session held by
 * RemoteManager. read copies the stored token into the session, and save writes a token to the
 * provider, with null used to clear it. hasToken checks the session, not storage, so it only
 * reflects storage after a read. get hands out one shared instance.
 */
package com.bradaza.dropbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dropbox.client2.android.AndroidAuthSession;
import com.bradaza.dropbox.plugin.remote.RemoteManager;
import com.bradaza.dropbox.provider.DropboxContentProvider;

public class TokenHelper {

    public static TokenHelper instance;
    private final Context mContext;

    public TokenHelper(Context pContext) {
        mContext = pContext;
    }

    /**
     * The context passed on the first call is kept; later calls ignore their argument.
     */
    public static synchronized TokenHelper get(Context pContext) {
        if (instance == null) {
            instance = new TokenHelper(pContext);
        }
        return instance;
    }

    public void read() {
        Cursor cursor = mContext.getContentResolver().query(DropboxContentProvider.CONTENT_URI, null, null, null, null);
        // Only the first column of the first row is used as the token.
        cursor.moveToFirst();
        String accessToken = cursor.getString(0);
        cursor.close();
        // A null stored token leaves whatever token the session already holds in place.
        if (accessToken != null) {
            AndroidAuthSession session = RemoteManager.getInstance().getDropboxAPI().getSession();
            session.setOAuth2AccessToken(accessToken);
        }
    }

    public void save(String pOAuth2AccessToken) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DropboxContentProvider.ACCESS_TOKEN, pOAuth2AccessToken);
        mContext.getContentResolver().insert(DropboxContentProvider.CONTENT_URI, contentValues);
    }

    public boolean hasToken(){
        return !TextUtils.isEmpty(RemoteManager.getInstance().getDropboxAPI().getSession().getOAuth2AccessToken());
    }
}
