/*
 * Runs the Dropbox OAuth2 sign-in flow. onCreate builds a session from the app key pair and starts
 * authentication, which leaves this screen. onResume, on the user's return, completes it, stores
 * the access token through TokenHelper, broadcasts ACTION_AUTHENTICATED so listeners such as the
 * keyboard plugin reload the token, and closes.
 */
package com.bradaza.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

public class DropboxAuthActivity extends Activity {

    public static final String ACTION_AUTHENTICATED = "com.bradaza.dropbox.AUTHENTICATED";
    public static final String ACTION = "com.bradaza.dropbox.auth";

    private final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    private DropboxAPI<AndroidAuthSession> dropboxAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidAuthSession session = new AndroidAuthSession(getAppKeyPair());
        dropboxAPI = new DropboxAPI<AndroidAuthSession>(session);
        dropboxAPI.getSession().startOAuth2Authentication(this);
    }

    public static AppKeyPair getAppKeyPair() {
        return new AppKeyPair(APP_KEY, APP_SECRET);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the user backs out of authorisation this check fails, and the activity stays open
        // with nothing stored or broadcast.
        if (dropboxAPI.getSession().authenticationSuccessful()) {
            try {
                dropboxAPI.getSession().finishAuthentication();
                String accessToken = dropboxAPI.getSession().getOAuth2AccessToken();
                TokenHelper.get(this).save(accessToken);
                sendBroadcast(new Intent(ACTION_AUTHENTICATED));
                finish();
            } catch (IllegalStateException e) {
                // A failed finish is only logged: no token is saved, no broadcast goes out and the
                // activity is not closed.
                Log.i("DbAuthLog", "Error authenticating", e);
            }
        }
    }
}
