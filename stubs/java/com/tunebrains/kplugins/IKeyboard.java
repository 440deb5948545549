// Stand-in for the keyboard app's plugin API (com.tunebrains.kplugins): only the members this plugin
// implements.
package com.tunebrains.kplugins;

import android.content.res.Resources;

/**
 * The keyboard panel a plugin shows in place of the keys.
 */
public interface IKeyboard {

    boolean isShifted();

    boolean setShifted(boolean pNewState);

    int getMinWidth();

    int getHeight();

    void setLanguageSwitchKeyVisibility(boolean pVisible);

    void setImeOptions(Resources pRes, int pOptions);
}
