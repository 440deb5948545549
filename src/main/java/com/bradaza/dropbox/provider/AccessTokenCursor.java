package com.bradaza.dropbox.provider;

import android.content.Context;
import android.database.MatrixCursor;

/**
 * One row whose column 0, access_token, holds the token that DropboxContentProvider.insert keeps, or
 * null when none is kept.
 */
public class AccessTokenCursor extends MatrixCursor {

    public AccessTokenCursor(Context pContext) {
        super(new String[]{DropboxContentProvider.ACCESS_TOKEN});
        addRow(new Object[]{pContext.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString(DropboxContentProvider.ACCESS_TOKEN, null)});
    }
}
