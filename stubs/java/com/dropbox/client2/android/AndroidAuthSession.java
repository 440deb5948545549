// Stand-in for the old Dropbox Android SDK (com.dropbox.client2), which no registry serves: the
// session that holds the OAuth2 token. The sign-in itself is a sign-in service, which is not rebuilt
// here: starting it stands for a user who signs in and approves the app, and hands back a new token
// at once. The Dropbox API stand-in (standin.DropboxApiServer) takes any bearer token.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {

    /**
     * The token the sign-in hands back, until a session takes it with finishAuthentication().
     */
    private static String sSignInResult;

    private String mAccessToken;

    public AndroidAuthSession(AppKeyPair pAppKeyPair) {
    }

    public void startOAuth2Authentication(Context pContext) {
        sSignInResult = UUID.randomUUID().toString();
    }

    public boolean authenticationSuccessful() {
        return sSignInResult != null;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (sSignInResult == null) {
            throw new IllegalStateException("No sign-in to finish");
        }
        mAccessToken = sSignInResult;
        sSignInResult = null;
    }

    public String getOAuth2AccessToken() {
        return mAccessToken;
    }

    public void setOAuth2AccessToken(String pAccessToken) {
        mAccessToken = pAccessToken;
    }

    public void unlink() {
        mAccessToken = null;
    }
}
