/*
 * Inflates view_splash and makes its sign-in button start the activity registered for
 * DropboxAuthActivity.ACTION.
 */
package com.bradaza.dropbox.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bradaza.dropbox.DropboxAuthActivity;
import com.bradaza.dropbox.R;

/**
 * Shown while no token is held; its button starts the sign-in screen.
 */
public class SplashView extends FrameLayout {

    public SplashView(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_splash, this, true);
        findViewById(R.id.sign_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An implicit intent, resolved by its action through the manifest; SettingsAppTest
                // checks that it resolves to DropboxAuthActivity.
                context.startActivity(new Intent(DropboxAuthActivity.ACTION));
            }
        });
    }
}
