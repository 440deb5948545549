/*
 * Builds one name-sorted list of image file metadata from three Dropbox searches from the root,
 * for .png, .jpg and .jpeg. The matches of each search are appended in turn by fill, and the
 * combined list is then sorted by name. If any search throws DbxException the whole result becomes
 * null, so the callback gets onError rather than a partial list.
 */
package com.bradaza.dropbox.plugin.remote.handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.SearchResult;
import com.bradaza.dropbox.plugin.remote.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageListHandler extends AbstractDropboxHandler<List<Metadata>>{

    public ImageListHandler(DropboxAPI<AndroidAuthSession> dropboxAPI,
                                 DbxClientV2 client, Callback<List<Metadata>> callback) {
        super(dropboxAPI, client, callback);
    }

    @Override
    protected List<Metadata> doInBackground(Void... voids) {
        List<Metadata> lResult = null;
        try {
            SearchResult lPngImages = client.files().search("", ".png");
            SearchResult lJpgImages = client.files().search("", ".jpg");
            SearchResult lJpegImages = client.files().search("", ".jpeg");

            // Matches are appended without removing duplicates, so a file hit by two of the
            // queries appears twice.
            lResult = new ArrayList<>();
            fill(lPngImages, lResult);
            fill(lJpgImages, lResult);
            fill(lJpegImages, lResult);

            Collections.sort(lResult, new Comparator<Metadata>() {
                @Override
                public int compare(Metadata lhs, Metadata rhs) {
                    // String.compareTo is case-sensitive, so for example "Zebra.png" sorts before
                    // "apple.jpg".
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        } catch (DbxException e) {
            e.printStackTrace();
            lResult = null;
        }
        return lResult;
    }

    private void fill(SearchResult pSearchResult, List<Metadata> pResult) {
        for (SearchMatch lMatch : pSearchResult.getMatches()) {
            pResult.add(lMatch.getMetadata());
        }
    }

}
