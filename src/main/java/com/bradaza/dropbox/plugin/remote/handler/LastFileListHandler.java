/*
 * Fetches a recursive listing of the whole Dropbox, starting at the root path, in the background
 * and passes it to the callback. Any exception, whether from Dropbox or not, is logged and leaves
 * the result null. A missing client also leaves it null, so in each of these cases the callback
 * sees onError.
 */
package com.bradaza.dropbox.plugin.remote.handler;

import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.bradaza.dropbox.plugin.remote.Callback;

public class LastFileListHandler extends AbstractDropboxHandler<ListFolderResult> {

    public LastFileListHandler(DropboxAPI<AndroidAuthSession> dropboxAPI,
                               DbxClientV2 client, Callback<ListFolderResult> callback) {
        super(dropboxAPI, client, callback);
    }

    @Override
    protected ListFolderResult doInBackground(Void... voids) {
        ListFolderResult result = null;
        try {
            if (client != null) {
                // withRecursive(true) makes the listing include entries from all subfolders, not
                // just the root's direct children.
                result = client.files().listFolderBuilder("").withRecursive(true).start();
            }
        } catch (DbxException e) {
            Log.e(LastFileListHandler.class.getSimpleName(), "get list error", e);
        } catch (Exception ex) {
            Log.e(LastFileListHandler.class.getSimpleName(), "get list error", ex);
        }
        return result;
    }
}
