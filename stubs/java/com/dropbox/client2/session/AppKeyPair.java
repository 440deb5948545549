// Stand-in for the old Dropbox Android SDK (com.dropbox.client2), which no registry serves: the app's
// key and secret.
package com.dropbox.client2.session;

public class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String pKey, String pSecret) {
        key = pKey;
        secret = pSecret;
    }
}
