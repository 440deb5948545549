/*
 * Holds one shared Dropbox session and client and starts each remote request as an AsyncTask. The
 * session-backed DropboxAPI is created on first use. The v2 client is built from that session's
 * OAuth2 token once a token exists, and both objects are cached for the life of the singleton.
 * Each request method hands the session, the client and a Callback to a handler task and runs it
 * on the thread pool executor, so several requests can run at the same time.
 */
package com.bradaza.dropbox.plugin.remote;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchResult;
import com.bradaza.dropbox.DropboxAuthActivity;
import com.bradaza.dropbox.plugin.remote.handler.FileListHandler;
import com.bradaza.dropbox.plugin.remote.handler.FileSearchListHandler;
import com.bradaza.dropbox.plugin.remote.handler.ImageListHandler;
import com.bradaza.dropbox.plugin.remote.handler.LastFileListHandler;
import com.bradaza.dropbox.plugin.remote.handler.ShareHandler;

import java.util.List;
import java.util.Locale;

public class RemoteManager {

    private DropboxAPI<AndroidAuthSession> dropboxAPI;
    private DbxClientV2 client;
    /**
     * Created eagerly when the class loads, so getInstance() needs no locking.
     */
    private static RemoteManager instance = new RemoteManager();

    public static RemoteManager getInstance() {
        return instance;
    }

    public boolean isAuthenticated() {
        // Going through getDropboxAPI() builds the session if needed, so this only tests whether a
        // token is stored.
        return getDropboxAPI().getSession().getOAuth2AccessToken() != null;
    }

    public synchronized DropboxAPI<AndroidAuthSession> getDropboxAPI() {
        if (dropboxAPI == null) {
            AndroidAuthSession session = new AndroidAuthSession(DropboxAuthActivity.getAppKeyPair());
            dropboxAPI = new DropboxAPI<AndroidAuthSession>(session);
        }
        return dropboxAPI;
    }

    /**
     * Returns null until the session holds a token; once built, the client is kept even if the
     * token later changes.
     */
    public synchronized DbxClientV2 getClient() {
        if (client == null) {
            if (getDropboxAPI().getSession().getOAuth2AccessToken() != null) {
                // The client identifier and the code of the current default locale are set at build
                // time and not refreshed afterwards.
                DbxRequestConfig config = new DbxRequestConfig("KeyboardPlugin", Locale.getDefault().toString());
                // The dropboxAPI field can be read directly here because getDropboxAPI() has just
                // been called above and set it.
                client = new DbxClientV2(config, dropboxAPI.getSession().getOAuth2AccessToken());
            }
        }
        return client;
    }

    public AsyncTask getFileList(Callback<ListFolderResult> callback, String pRoot) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel, unlike AsyncTask's default serial executor;
        // getClient() may pass null when no token is stored.
        return new FileListHandler(getDropboxAPI(), getClient(), callback, pRoot).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public AsyncTask getLastFileList(Callback<ListFolderResult> callback) {
        return new LastFileListHandler(getDropboxAPI(), getClient(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public AsyncTask share(Callback<String> callback, String path) {
        return new ShareHandler(getClient(), getDropboxAPI(), callback, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public AsyncTask getImageList(Callback<List<Metadata>> callback) {
        return new ImageListHandler(getDropboxAPI(), getClient(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public AsyncTask search(Callback<SearchResult> callback, String searchString) {
        return new FileSearchListHandler(getDropboxAPI(), getClient(), callback, searchString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shares a list of items instead of one path, and does not return the task to the caller.
     */
    public void share(List<Metadata> pItems, Callback<String> pCallback) {
        new ShareHandler(getClient(), getDropboxAPI(), pCallback, pItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
