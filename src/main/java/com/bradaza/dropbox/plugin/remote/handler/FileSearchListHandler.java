/*
 * Searches the user's Dropbox for a given string in the background and delivers the SearchResult
 * through the base class callbacks. A DbxException yields null, which becomes onError.
 */
package com.bradaza.dropbox.plugin.remote.handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.SearchResult;
import com.bradaza.dropbox.plugin.remote.Callback;

public class FileSearchListHandler extends AbstractDropboxHandler<SearchResult>{

    private final String mSearchString;

    public FileSearchListHandler(DropboxAPI<AndroidAuthSession> dropboxAPI,
                                 DbxClientV2 client, Callback<SearchResult> callback, String searchString) {
        super(dropboxAPI, client, callback);
        mSearchString = searchString;
    }

    @Override
    protected SearchResult doInBackground(Void... voids) {
        SearchResult lSearchResult = null;
        try {
            // The empty path makes the search start at the root, so matches can come from any
            // folder.
            lSearchResult = client.files().search("", mSearchString);
        } catch (DbxException e) {
            lSearchResult = null;
            e.printStackTrace();
        }
        return lSearchResult;
    }


}
