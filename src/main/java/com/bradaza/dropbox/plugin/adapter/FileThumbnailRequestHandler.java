package com.bradaza.dropbox.plugin.adapter;

import android.net.Uri;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Loads the thumbnails of Dropbox files for Picasso, from Uris made by buildPicassoUri.
 */
public class FileThumbnailRequestHandler extends RequestHandler {

    private static final String SCHEME = "dropbox";
    private static final String HOST = "thumbnail";

    private final DbxClientV2 mClient;

    public FileThumbnailRequestHandler(DbxClientV2 pClient) {
        mClient = pClient;
    }

    /**
     * For example, /photos/a.png becomes dropbox://thumbnail/photos/a.png.
     */
    public static Uri buildPicassoUri(FileMetadata pFile) {
        return new Uri.Builder().scheme(SCHEME).authority(HOST).path(pFile.getPathLower()).build();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Both scheme and host must match, so other Uris fall through to Picasso's other handlers.
        return SCHEME.equals(data.uri.getScheme()) && HOST.equals(data.uri.getHost());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        try {
            // The Uri path is the Dropbox lower-case path, since buildPicassoUri put it there
            // unchanged.
            return new Result(mClient.files().getThumbnailBuilder(request.uri.getPath())
                    .withFormat(ThumbnailFormat.JPEG)
                    .withSize(ThumbnailSize.W128H128)
                    .start().getInputStream(), Picasso.LoadedFrom.NETWORK);
        } catch (DbxException e) {
            // Wrapping in IOException, which load declares, lets Picasso treat a Dropbox API error
            // as a failed load.
            throw new IOException(e);
        }
    }
}
