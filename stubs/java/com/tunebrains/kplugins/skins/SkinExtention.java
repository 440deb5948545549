// Stand-in for the keyboard app's plugin API (com.tunebrains.kplugins): the colours a skin gives one
// plugin, by the names the plugin reads.
package com.tunebrains.kplugins.skins;

import java.util.HashMap;
import java.util.Map;

public class SkinExtention {

    private final Map<String, Integer> mColors = new HashMap<>();

    public void putColor(String pName, int pColor) {
        mColors.put(pName, pColor);
    }

    /**
     * A colour the skin does not give is 0, transparent.
     */
    public int getColor(String pName) {
        Integer lColor = mColors.get(pName);
        return lColor != null ? lColor : 0;
    }
}
