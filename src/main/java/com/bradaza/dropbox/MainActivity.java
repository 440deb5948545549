/*
 * Settings screen that rebuilds its content on every resume. It first copies the stored token into
 * the shared Dropbox session, then picks one of three views. If the keyboard package is missing it
 * shows an install view. Otherwise it shows the settings view when a token is present and the
 * splash view when it is not. The settings view loads account details on a background thread and
 * offers logout, which clears the token, unlinks the session and runs the same choice again.
 */
package com.bradaza.dropbox;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.bradaza.dropbox.plugin.remote.RemoteManager;
import com.bradaza.dropbox.settings.InstallView;
import com.bradaza.dropbox.settings.SettingsView;
import com.bradaza.dropbox.settings.SplashView;

public class MainActivity extends AppCompatActivity {

    public static final String INTENT_ACTION = "com.bradaza.dropbox.settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before bind: hasToken inspects the session rather than storage, so the stored
        // token has to be copied in first. A token saved by the auth activity therefore shows up
        // when the user returns here.
        TokenHelper.get(this).read();
        bind();
    }

    private void bind() {
        if (isKeyboardInstalled()) {
            if (TokenHelper.get(this).hasToken()) {
                bindSettings();
            } else {
                bindSplash();
            }
        } else {
            setContentView(new InstallView(this));
        }
    }

    private boolean isKeyboardInstalled() {
        PackageManager packageManager = getPackageManager();
        boolean lInstalled = false;
        try {
            // The keyboard is looked up by its fixed package name. A missing package throws, and
            // like any other exception it counts as not installed.
            ApplicationInfo lApplicationInfo = packageManager.getApplicationInfo("com.bradaza.securekeyboard", 0);
            if (lApplicationInfo != null) {
                lInstalled = true;
            }
        } catch (Exception e) {
            lInstalled = false;
            e.printStackTrace();
        }
        return lInstalled;
    }

    private void bindSplash() {
        setContentView(new SplashView(this));
    }

    private void bindSettings() {
        final SettingsView lSettingsView = new SettingsView(this);

        // accountInfo is a network call, so it runs off the main thread. Its result is handed back
        // through runOnUiThread because views may only be touched there. On failure the trace is
        // printed and the view gets no account info.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DropboxAPI.Account lAccount = RemoteManager.getInstance().getDropboxAPI().accountInfo();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            lSettingsView.updateAccountInfo(lAccount);
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        lSettingsView.setSettingsListener(new SettingsView.SettingsListener() {

            @Override
            public void onLogout() {
                // Order matters: the stored token is cleared, then unlinking drops the session's
                // token, so bind() finds no token and shows the splash view.
                TokenHelper.get(MainActivity.this).save(null);
                AndroidAuthSession session = RemoteManager.getInstance().getDropboxAPI().getSession();
                session.unlink();
                bind();
            }
        });
        lSettingsView.setupActivity(this);
        setContentView(lSettingsView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The action bar's Up arrow closes the screen; any other item goes to the default
            // handling.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
