/*
 * Creates Dropbox share links with the older DropboxAPI client, either for one path or for a list
 * of metadata items. It returns the links as one space-separated string. An item that fails to
 * share is logged and skipped, so the result may hold fewer links or be empty rather than null. An
 * empty string still counts as success in the base class.
 */
package com.bradaza.dropbox.plugin.remote.handler;

import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.bradaza.dropbox.plugin.remote.Callback;

import java.util.List;

public class ShareHandler extends AbstractDropboxHandler<String> {

    private String path;
    private final List<Metadata> mItems;

    public ShareHandler(DbxClientV2 client, DropboxAPI<AndroidAuthSession> dropboxAPI,
                        Callback<String> callback, String path) {
        super(dropboxAPI, client, callback);
        this.path = path;
        mItems = null;
    }

    /**
     * This constructor leaves path unset, so only the item list is shared.
     */
    public ShareHandler(DbxClientV2 pClient, DropboxAPI<AndroidAuthSession> pDropboxAPI, Callback<String> pCallback, List<Metadata> pItems) {
        super(pDropboxAPI, pClient, pCallback);
        mItems = pItems;
    }

    @Override
    protected String doInBackground(Void... voids) {
        StringBuilder lStringBuilder = new StringBuilder();
        if (mItems != null) {
            for (Metadata lMetadata : mItems) {
                try {
                    lStringBuilder.append(dropboxAPI.share(lMetadata.getPathLower()).url);
                    lStringBuilder.append(" ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (path != null) {
            try {
                String url = dropboxAPI.share(path).url;
                lStringBuilder.append(" ");
                lStringBuilder.append(url);
                Log.d("ShareHandler", "result = " + url);
            } catch (DropboxException e) {
                e.printStackTrace();
            }
        }
        // trim drops the trailing space after list links and the leading space before the path
        // link, e.g. "url1 url2 " becomes "url1 url2".
        return lStringBuilder.toString().trim();
    }

}
