/*
 * Gives the host keyboard fixed sizes for the plugin: width and height come from dimension
 * resources in pixels and are read again on each call. Shift never turns on, and language-key and
 * IME-option changes are ignored.
 */
package com.bradaza.dropbox.plugin.keyboard;

import android.content.Context;
import android.content.res.Resources;

import com.bradaza.dropbox.R;
import com.tunebrains.kplugins.IKeyboard;

public class Keyboard implements IKeyboard {

    private Context mContext;
    public Keyboard(Context pContext) {
        this.mContext = pContext;
    }

    @Override
    public boolean isShifted() {
        return false;
    }

    @Override
    public boolean setShifted(boolean pNewState) {
        // Reports that the state was not changed, and isShifted stays false.
        return false;
    }

    @Override
    public int getMinWidth() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.plugin_min_width);
    }

    @Override
    public int getHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.plugin_height);
    }

    @Override
    public void setLanguageSwitchKeyVisibility(boolean pVisible) {

    }

    @Override
    public void setImeOptions(Resources pRes, int pOptions) {

    }
}
