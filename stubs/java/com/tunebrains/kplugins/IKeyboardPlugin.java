// Stand-in for the keyboard app's plugin API (com.tunebrains.kplugins), which the keyboard that loads
// plugins hands in and no registry serves: only the members this plugin calls or provides.
package com.tunebrains.kplugins;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.tunebrains.kplugins.skins.BaseKeyboardSkin;

/**
 * What the keyboard asks of a plugin.
 */
public interface IKeyboardPlugin {

    enum LayoutType {
        TOOLBAR,
        SUGGESTION
    }

    BasePluginSettings getSettingsView(PluginState pPluginState);

    View onCreateView(LayoutType pLayoutType);

    String getName();

    IKeyboard getKeyboard();

    IKeyboard onStartInput(EditorInfo pAttribute, boolean pRestarting);

    Drawable getPluginIconDrawable(BaseKeyboardSkin pKeyboardSkin);
}
