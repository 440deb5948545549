/*
 * Base class for the plugin's content panels. It holds the context, the container the panel draws
 * into, a selection tracker, the service proxy, and the current skin with its Dropbox extension.
 * Subclasses fill the container in start, and back navigation defaults to none. setServiceProxy
 * must run before showProgress or the share handler is used, because both call the proxy directly.
 */
package com.bradaza.dropbox.plugin.controller;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.bradaza.dropbox.plugin.DropboxExtension;
import com.bradaza.dropbox.plugin.adapter.ItemSelector;
import com.bradaza.dropbox.plugin.remote.Callback;
import com.tunebrains.kplugins.ServiceProxy;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;
import com.tunebrains.kplugins.skins.SkinExtention;

public abstract class AbstractViewController {


    protected Context context;
    protected ViewGroup mContainer;

    protected ItemSelector mSelector;
    protected ServiceProxy serviceProxy;
    protected BaseKeyboardSkin mCurrentSkin;
    public SkinExtention mExtention;

    public AbstractViewController(Context context, ViewGroup content) {
        this.context = context;
        this.mContainer = content;
        // Created here, so a selector exists before any subclass builds an adapter around it.
        mSelector = new ItemSelector();
    }

    public void setServiceProxy(ServiceProxy serviceProxy) {
        this.serviceProxy = serviceProxy;
    }

    public ServiceProxy getServiceProxy(){
        return this.serviceProxy;
    }

    public abstract void start();

    /**
     * Default is no back step. FilesController overrides this and goBack to walk up folders.
     */
    public boolean canGoBack() {
        return false;
    }

    public void goBack() {

    }

    public ItemSelector getSelector() {
        return mSelector;
    }

    public void setSelector(ItemSelector pSelector) {
        mSelector = pSelector;
    }

    public void resetSelector() {
        mSelector.reset();
    }

    public void enableFade(boolean pVisible) {
    }

    public void setSkin(BaseKeyboardSkin pCurrentSkin) {
        mCurrentSkin = pCurrentSkin;
        // A null skin leaves mExtention at its previous value. Only a non-null skin refreshes the
        // extension stored under the Dropbox key.
        if (mCurrentSkin != null) {
            mExtention = mCurrentSkin.getExtention(DropboxExtension.EXTENTION_KEY);
        }
    }

    public void showProgress(boolean pVisible) {
        serviceProxy.updateProgress(pVisible, true, 0);
    }

    /**
     * Callback for a share request. It shows progress from onStart to onFinish and hands the
     * returned string to the proxy's onText on success. An error produces no text, but onFinish
     * still hides the progress.
     */
    protected class CommitShareHandler implements Callback<String> {

        @Override
        public void onStart() {
            showProgress(true);
        }

        @Override
        public void onSuccess(String result) {
            Log.d("CommitShareHandler", "result = " + result);
            serviceProxy.onText(result);
            Log.d("CommitShareHandler end", "proxy"+serviceProxy + "result = " + result);
        }

        @Override
        public void onError() {

        }

        @Override
        public void onFinish() {
            showProgress(false);
        }
    }
}
