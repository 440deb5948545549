/*
 * Settings entry that the keyboard shows for this plugin: a title, a description, an icon and one
 * options action. Clicking that action opens the app's settings screen through MainActivity's
 * intent action. Toggling the enabled switch is forwarded to plugin listeners together with this
 * app's package name.
 */
package com.bradaza.dropbox.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.bradaza.dropbox.MainActivity;
import com.bradaza.dropbox.R;
import com.tunebrains.kplugins.BaseKeyboardPlugin;
import com.tunebrains.kplugins.BasePluginSettings;
import com.tunebrains.kplugins.IPluginListener;
import com.tunebrains.kplugins.PluginState;

import java.util.ArrayList;
import java.util.List;

public class DropboxSettings extends BasePluginSettings {

    public DropboxSettings(Context pContext, BaseKeyboardPlugin pPlugin, PluginState pPluginState) {
        super(pContext, pPlugin, pPluginState);
    }

    public String getTitle() {
        return mContext.getString(R.string.dropbox_settings_item_title);
    }

    public String getDescription() {
        return mContext.getString(R.string.dropbox_settings_description);
    }

    public Drawable getIcon() {
        return mContext.getResources().getDrawable(R.drawable.ic_dropbox_plugin_settings_icon);
    }

    public List<PluginAction> getActions() {
        // A new list holding the single options action is built on each call.
        List<PluginAction> lPluginActions = new ArrayList<>();
        lPluginActions.add(new PluginAction(R.id.dropbox_plugin_action_option, mContext.getResources().getString(R.string.dropbox_settings_options), true));
        return lPluginActions;
    }


    public void onActionClicked(PluginAction pPluginAction) {
        // Clicks on any other action ID are ignored.
        switch (pPluginAction.getID()){
            case R.id.dropbox_plugin_action_option: {
                // An activity must be declared for this action or startActivity throws.
                Intent settings = new Intent(MainActivity.INTENT_ACTION);
                // mContext need not be an activity, and starting an activity from a non-activity
                // context without this flag throws.
                settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(settings);
                break;
            }
        }
    }

    public void onPluginEnabledStateChanged(final boolean pIsChecked) {
        mPlugin.notifyListener(new BaseKeyboardPlugin.PluginListenerHandler() {
            public void notifyListener(IPluginListener pIPluginListener) {
                // The package name tells the listener which plugin's enabled state to change to
                // pIsChecked.
                pIPluginListener.togglePluginEnabled(DropboxSettings.this.mContext.getPackageName(), pIsChecked);
            }
        });
    }

}
