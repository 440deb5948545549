// Stand-in for the keyboard app's plugin API (com.tunebrains.kplugins): a keyboard skin, the colours
// its definition gives, and each plugin's extension under that plugin's key.
package com.tunebrains.kplugins.skins;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class BaseKeyboardSkin {

    private final int mToolbarColor;
    private final int mTintColor;
    private final int mAccentColor;
    private final int mAccentWhiteColor;
    private final int mToolbarIconTintColor;
    private final Map<String, SkinExtention> mExtentions = new HashMap<>();

    public BaseKeyboardSkin(int pToolbarColor, int pTintColor, int pAccentColor, int pAccentWhiteColor,
                            int pToolbarIconTintColor) {
        mToolbarColor = pToolbarColor;
        mTintColor = pTintColor;
        mAccentColor = pAccentColor;
        mAccentWhiteColor = pAccentWhiteColor;
        mToolbarIconTintColor = pToolbarIconTintColor;
    }

    public Drawable getToolbarBackground() {
        return new ColorDrawable(mToolbarColor);
    }

    public int getTintColor() {
        return mTintColor;
    }

    public int getAccentColor() {
        return mAccentColor;
    }

    public int getAccentWhiteColor() {
        return mAccentWhiteColor;
    }

    public int getToolbarIconTintColor() {
        return mToolbarIconTintColor;
    }

    public void putExtention(String pKey, SkinExtention pExtention) {
        mExtentions.put(pKey, pExtention);
    }

    public SkinExtention getExtention(String pKey) {
        return mExtentions.get(pKey);
    }
}
