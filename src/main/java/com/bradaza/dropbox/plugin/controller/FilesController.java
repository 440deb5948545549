/*
 * Folder browser panel that lists the entries of the folder at mRoot, starting from the empty
 * path. Tapping a folder sets mRoot to its path and reloads, while tapping a file shares it
 * through the inherited share handler. goBack trims the last path segment and reloads, and
 * canGoBack reports whether any segment is left to trim.
 */
package com.bradaza.dropbox.plugin.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.bradaza.dropbox.R;
import com.bradaza.dropbox.plugin.DropboxExtension;
import com.bradaza.dropbox.plugin.adapter.FileAdapter;
import com.bradaza.dropbox.plugin.remote.Callback;
import com.bradaza.dropbox.plugin.remote.RemoteManager;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;

import java.util.Arrays;

public class FilesController extends AbstractViewController {

    private FileAdapter mAdapter;
    private final View mDataLayout;
    protected ListView mListView;
    private  final View mFadeView;

    private Callback<ListFolderResult> callback = new Callback<ListFolderResult>() {
        @Override
        public void onStart() {
            showProgress(true);
            enableFade(true);
        }

        @Override
        public void onSuccess(ListFolderResult result) {
            // Replaces the list with the folder's entries in the order returned.
            mAdapter.clear();
            mAdapter.addAll(result.getEntries());
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError() {

        }

        @Override
        public void onFinish() {
            showProgress(false);
            enableFade(false);
            // Shows the container once loading ends, whether or not the load succeeded.
            mContainer.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The empty string is the root folder; otherwise this holds a path such as "/docs/work".
     */
    private String mRoot = "";

    public FilesController(Context context, ViewGroup content) {
        super(context, content);

        mDataLayout = LayoutInflater.from(context).inflate(R.layout.layout_list, content, false);

        mFadeView = mDataLayout.findViewById(R.id.fade_view);
        mFadeView.setOnClickListener(new EmptyClickListener());

        mAdapter = new FileAdapter(context, mSelector);
        mListView = (ListView) mDataLayout.findViewById(R.id.link_list);
        mListView.setAdapter(mAdapter);
        mAdapter.setListener(new FileItemClick());
    }

    @Override
    public void setSkin(BaseKeyboardSkin pCurrentSkin) {
        super.setSkin(pCurrentSkin);
        if (mCurrentSkin != null) {
            mDataLayout.setBackgroundDrawable(new ColorDrawable(mExtention.getColor(DropboxExtension.KEY_BG_COLOR)));
        }
        mAdapter.setSkin(pCurrentSkin, pCurrentSkin.getExtention(DropboxExtension.EXTENTION_KEY));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void start() {
        // On a first run the container stays hidden until the load finishes; a list left from
        // before stays visible.
        mContainer.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);

        mContainer.removeAllViews();
        mContainer.addView(mDataLayout);
        mSelector.reset();
        // Reloads the folder last viewed, since mRoot persists between starts.
        loadContent();
    }

    @Override
    public void enableFade(boolean visible) {
        mFadeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadContent() {
        RemoteManager.getInstance().getFileList(callback, mRoot);
    }

    public void resetSelector() {
        super.resetSelector();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean canGoBack() {
        // Any non-empty path counts as inside a folder, so back is offered until the root is
        // reached.
        return !TextUtils.isEmpty(mRoot);
    }

    @Override
    public void goBack() {
        super.goBack();
        // drop the last segment of the current folder path
        String[] path = mRoot.split("/");
        String[] pathNew = Arrays.copyOf(path, path.length - 1);
        mRoot = TextUtils.join("/", pathNew);
        loadContent();
    }

    private class FileItemClick implements FileAdapter.FileClickListener {

        @Override
        public void onClick(Metadata metadata) {
            // Folders navigate; anything else is shared.
            if (metadata instanceof FolderMetadata) {
                FilesController.this.mRoot = metadata.getPathLower();
                // Selection is cleared because the list is about to be replaced by the new
                // folder's entries.
                mSelector.reset();
                loadContent();
            } else {
                RemoteManager.getInstance().share(new CommitShareHandler(), metadata.getPathLower());
            }
        }
    }
}
