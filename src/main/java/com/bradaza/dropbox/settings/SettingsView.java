/*
 * Inflates view_settings into itself, shows the account's display name, and passes taps on the
 * logout button to a single SettingsListener. A tap does nothing while no listener is set.
 * setupActivity turns on the Up arrow of the given activity's support action bar.
 */
package com.bradaza.dropbox.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradaza.dropbox.MainActivity;
import com.bradaza.dropbox.R;
import com.dropbox.client2.DropboxAPI;

/**
 * The signed-in account and the logout button.
 */
public class SettingsView extends FrameLayout {

    public interface SettingsListener {
        void onLogout();
    }

    private SettingsListener mSettingsListener;

    public SettingsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_settings, this, true);
        findViewById(R.id.logout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setSettingsListener, or after it is set to null, is ignored.
                if (mSettingsListener != null) {
                    mSettingsListener.onLogout();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setSettingsListener(SettingsListener pSettingsListener) {
        mSettingsListener = pSettingsListener;
    }

    /**
     * Shows only displayName; pAccount must not be null.
     */
    public void updateAccountInfo(DropboxAPI.Account pAccount) {
        ((TextView) findViewById(R.id.account_name)).setText(pAccount.displayName);
    }

    /**
     * Shows the Up arrow, which MainActivity handles by closing.
     */
    public void setupActivity(MainActivity pActivity) {
        pActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
