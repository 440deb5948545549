// Stand-in for the keyboard app's plugin API (com.tunebrains.kplugins): the state the keyboard hands
// to a plugin's settings entry.
package com.tunebrains.kplugins;

public enum PluginState {
    ENABLED,
    DISABLED
}
