package com.bradaza.dropbox.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A toolbar tab. Its selected state picks the image from the StateListDrawable it is given.
 */
public class CustomRadioButton extends ImageView {

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
