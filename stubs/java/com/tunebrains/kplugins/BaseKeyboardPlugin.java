// Stand-in for the keyboard app's plugin API (com.tunebrains.kplugins), which the keyboard that loads
// plugins hands in and no registry serves: only the members this plugin calls or overrides, and
// those the keyboard uses to hand a plugin its skin and listeners.
package com.tunebrains.kplugins;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.tunebrains.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseKeyboardPlugin implements IKeyboardPlugin {

    protected Context mContext;
    protected ServiceProxy mServiceProxy;
    protected BaseKeyboardSkin mCurrentSkin;
    private final LayoutInflater mLayoutInflater;
    private final List<IPluginListener> mListeners = new ArrayList<>();

    public interface PluginListenerHandler {
        void notifyListener(IPluginListener pIPluginListener);
    }

    public BaseKeyboardPlugin(Context pContext, Resources pResources, LayoutInflater pLayoutInflater) {
        mContext = pContext;
        mLayoutInflater = pLayoutInflater;
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    public void setServiceImeProxy(ServiceProxy pImeProxy) {
        mServiceProxy = pImeProxy;
    }

    public void setSkin(BaseKeyboardSkin pSkin) {
        mCurrentSkin = pSkin;
    }

    public void addPluginListener(IPluginListener pListener) {
        mListeners.add(pListener);
    }

    public void notifyListener(PluginListenerHandler pHandler) {
        for (IPluginListener lListener : mListeners) {
            pHandler.notifyListener(lListener);
        }
    }

    public void onInitializeInterface() {
    }

    public void setControlView(View pControlView) {
    }

    public void pluginApplied() {
    }

    /**
     * Returns true when the key was consumed; by default none is, and the keyboard types it.
     */
    public boolean handleOnKey(int pPrimaryCode, int[] pKeyCodes) {
        return false;
    }

    public void closing() {
    }
}
