/*
 * Runs one Dropbox request as an AsyncTask and reports to an optional Callback: onStart before the
 * background work, then onSuccess with a non-null result or onError for null, then onFinish.
 * Subclasses supply doInBackground and signal failure by returning null.
 */
package com.bradaza.dropbox.plugin.remote.handler;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.core.v2.DbxClientV2;
import com.bradaza.dropbox.plugin.remote.Callback;

public abstract class AbstractDropboxHandler<T> extends AsyncTask<Void, Void, T> {

    protected Callback<T> callback;
    protected DbxClientV2 client;
    protected DropboxAPI<AndroidAuthSession> dropboxAPI;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart();
        }
    }

    public AbstractDropboxHandler(DropboxAPI<AndroidAuthSession> dropboxAPI, DbxClientV2 client,
                                  Callback<T> callback) {
        this.client = client;
        this.callback = callback;
        this.dropboxAPI = dropboxAPI;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        if (callback != null) {
            // Null is the only failure signal here, and onFinish runs after either branch.
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError();
            }
            callback.onFinish();
        }
    }
}
