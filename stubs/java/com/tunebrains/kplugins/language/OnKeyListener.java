// Stand-in for the keyboard app's plugin API (com.tunebrains.kplugins): a plugin's hook for the keys
// the user types.
package com.tunebrains.kplugins.language;

public interface OnKeyListener {

    /**
     * Returns true when the key was consumed, so the keyboard does not type it.
     */
    boolean onKey(int pPrimaryCode, int[] pKeyCodes);
}
