// Stand-in for the old Dropbox Android SDK (com.dropbox.client2), which no registry serves: the two
// calls the app makes, asked of the Dropbox API over https with the session's token (here the
// stand-in server answers them, see standin.DropboxApiServer).
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DropboxAPI<S extends AndroidAuthSession> {

    private static final JsonFactory JSON = new JsonFactory();
    private final S mSession;

    public DropboxAPI(S pSession) {
        mSession = pSession;
    }

    public S getSession() {
        return mSession;
    }

    public Account accountInfo() throws DropboxException {
        return new Account(call("users/get_current_account", null, "display_name"));
    }

    /**
     * A public link to the file or folder at the path.
     */
    public DropboxLink share(String pPath) throws DropboxException {
        if (pPath == null) {
            throw new DropboxException("No path to share");
        }
        return new DropboxLink(call("sharing/create_shared_link", pPath, "url"));
    }

    /**
     * Posts {"path": pPath} (or nothing) to the route and returns the reply's first value named
     * pField.
     */
    private String call(String pRoute, String pPath, String pField) throws DropboxException {
        try {
            HttpURLConnection lConnection = (HttpURLConnection) new URL("https://api.dropboxapi.com/2/" + pRoute).openConnection();
            lConnection.setRequestMethod("POST");
            lConnection.setRequestProperty("Authorization", "Bearer " + mSession.getOAuth2AccessToken());
            if (pPath != null) {
                lConnection.setRequestProperty("Content-Type", "application/json");
                lConnection.setDoOutput(true);
                try (OutputStream lOut = lConnection.getOutputStream(); JsonGenerator lGenerator = JSON.createGenerator(lOut)) {
                    lGenerator.writeStartObject();
                    lGenerator.writeStringField("path", pPath);
                    lGenerator.writeEndObject();
                }
            }
            if (lConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new DropboxException(pRoute + ": HTTP " + lConnection.getResponseCode());
            }
            try (InputStream lIn = lConnection.getInputStream(); JsonParser lParser = JSON.createParser(lIn)) {
                for (JsonToken lToken = lParser.nextToken(); lToken != null; lToken = lParser.nextToken()) {
                    if (lToken == JsonToken.FIELD_NAME && pField.equals(lParser.getCurrentName())) {
                        lParser.nextToken();
                        return lParser.getText();
                    }
                }
            }
            throw new DropboxException(pRoute + ": no " + pField + " in the reply");
        } catch (IOException e) {
            throw new DropboxException(e);
        }
    }

    /**
     * Only the display name is kept here, while the SDK's Account also carries the user id,
     * country and quota figures.
     */
    public static class Account {
        public final String displayName;

        Account(String pDisplayName) {
            displayName = pDisplayName;
        }
    }

    /**
     * Only the url is kept here, while the SDK's DropboxLink also carries when the link expires.
     */
    public static class DropboxLink {
        public final String url;

        DropboxLink(String pUrl) {
            url = pUrl;
        }
    }
}
