package com.bradaza.dropbox.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bradaza.dropbox.R;

/**
 * Tells the user to install the keyboard, which this plugin needs.
 */
public class InstallView extends FrameLayout {

    public InstallView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_install, this, true);
    }
}
