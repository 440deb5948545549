/*
 * Lists the entries of one Dropbox folder with the v2 client's files API in the background. The
 * base class then routes the ListFolderResult to the callback. A DbxException is logged and turned
 * into null, so the callback gets onError.
 */
package com.bradaza.dropbox.plugin.remote.handler;

import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.ListFolderResult;
import com.bradaza.dropbox.plugin.remote.Callback;

public class FileListHandler extends AbstractDropboxHandler<ListFolderResult>{

    private DbxUserFilesRequests requests;
    private final String mRoot;

    public FileListHandler(DropboxAPI<AndroidAuthSession> dropboxAPI,
                           DbxClientV2 client, Callback<ListFolderResult> callback,
                           String pRoot) {
        super(dropboxAPI, client, callback);
        mRoot = pRoot;
        // The files request object is fetched once here, and only when a client was given; without
        // one the field stays null.
        if (client != null) {
                requests = client.files();
        }
    }

    @Override
    protected ListFolderResult doInBackground(Void... voids) {
        ListFolderResult lResult = null;
        try {
            lResult = requests.listFolder(mRoot);
        } catch (DbxException e) {
            Log.e("", "exeption read files", e);
            lResult = null;
        }
        return lResult;
    }


}
