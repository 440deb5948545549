/*
 * Click handler that does nothing; setting it makes a view clickable, so it absorbs taps.
 */
package com.bradaza.dropbox.plugin.controller;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {

    }
}
