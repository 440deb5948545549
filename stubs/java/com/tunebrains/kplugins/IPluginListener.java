// Stand-in for the keyboard app's plugin API (com.tunebrains.kplugins): the keyboard's side of a
// plugin's settings entry.
package com.tunebrains.kplugins;

public interface IPluginListener {

    /**
     * The plugin is named by its package name.
     */
    void togglePluginEnabled(String pPackageName, boolean pEnabled);
}
