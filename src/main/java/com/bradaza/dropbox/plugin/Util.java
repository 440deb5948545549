/*
 * Loads a drawable resource and tints it with SRC_ATOP, so the colour replaces the drawable's
 * colours but keeps its transparency shape.
 */
package com.bradaza.dropbox.plugin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class Util {

    public static Drawable tintDrawable(Context pContext, int pResId, int pTintColor)
    {
        Drawable lDrawable = pContext.getResources().getDrawable(pResId);
        lDrawable.setColorFilter(pTintColor, PorterDuff.Mode.SRC_ATOP);
        return lDrawable;
    }
}
