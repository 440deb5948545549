// Stand-in for the keyboard app's plugin API (com.tunebrains.kplugins): a plugin's entry in the
// keyboard's plugin settings. Only the members this plugin calls or fills.
package com.tunebrains.kplugins;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class BasePluginSettings {

    protected Context mContext;
    protected BaseKeyboardPlugin mPlugin;

    public BasePluginSettings(Context pContext, BaseKeyboardPlugin pPlugin, PluginState pPluginState) {
        mContext = pContext;
        mPlugin = pPlugin;
    }

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract Drawable getIcon();

    public abstract List<PluginAction> getActions();

    public abstract void onActionClicked(PluginAction pPluginAction);

    public abstract void onPluginEnabledStateChanged(boolean pIsChecked);

    /**
     * An entry the keyboard lists under the plugin; it hands it back to onActionClicked.
     */
    public static class PluginAction {
        private final int mID;
        private final String mTitle;

        public PluginAction(int pID, String pTitle, boolean pEnabled) {
            mID = pID;
            mTitle = pTitle;
        }

        public int getID() {
            return mID;
        }

        public String getTitle() {
            return mTitle;
        }
    }
}
