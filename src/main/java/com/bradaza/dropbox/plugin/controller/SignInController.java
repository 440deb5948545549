/*
 * Replaces the container's content with a sign-in layout whose button launches the authentication
 * activity by its intent action.
 */
package com.bradaza.dropbox.plugin.controller;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradaza.dropbox.DropboxAuthActivity;
import com.bradaza.dropbox.R;

public class SignInController extends AbstractViewController {
    public SignInController(Context context, ViewGroup content) {
        super(context, content);
    }

    @Override
    public void start() {
        mContainer.removeAllViews();
        // Passing true attaches the inflated layout straight to the container, so findViewById
        // below can reach the button.
        LayoutInflater.from(context).inflate(R.layout.layout_signin, mContainer, true);
        mContainer.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DropboxAuthActivity.ACTION);
                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
