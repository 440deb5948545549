// Stand-in for the keyboard app's plugin API (com.tunebrains.kplugins): what the keyboard service
// hands a plugin. The keyboard implements it; only the members this plugin calls.
package com.tunebrains.kplugins;

import android.view.inputmethod.InputConnection;

import com.tunebrains.kplugins.language.OnKeyListener;

public interface ServiceProxy {

    void setToolbarBackVisible(boolean pVisible);

    /**
     * While a listener is set, typed keys go to it instead of the plugin's handleOnKey; null
     * removes it.
     */
    void setOnKeyListener(OnKeyListener pListener);

    InputConnection getCurrentInputConnection();

    void updateProgress(boolean pVisible, boolean pIndeterminate, int pProgress);

    /**
     * Types the text into the field being edited.
     */
    void onText(CharSequence pText);

    /**
     * Closes the plugin and brings the keys back.
     */
    void onFinishPlugin(IKeyboardPlugin pPlugin);

    boolean isShifted();
}
