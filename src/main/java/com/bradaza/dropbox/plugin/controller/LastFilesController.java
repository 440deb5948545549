/*
 * Shows the account's recent files as a list, newest first, and shares a file when it is tapped.
 * start() resets the selector, swaps the list layout into the container and asks RemoteManager for
 * the last-file list through the shared callback. While loading, the callback shows the fade view
 * and hides the no-results view. On success it keeps only file entries, sorts them by server
 * modification time and replaces the adapter's contents. onFinish restores the view whatever the
 * outcome.
 */
package com.bradaza.dropbox.plugin.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.bradaza.dropbox.R;
import com.bradaza.dropbox.plugin.DropboxExtension;
import com.bradaza.dropbox.plugin.adapter.FileAdapter;
import com.bradaza.dropbox.plugin.adapter.LastFileAdapter;
import com.bradaza.dropbox.plugin.helper.MetadataDateComparator;
import com.bradaza.dropbox.plugin.remote.Callback;
import com.bradaza.dropbox.plugin.remote.RemoteManager;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LastFilesController extends AbstractViewController {
    private final View mDataLayout;
    protected ListView mListView;
    private final View mFadeView;
    private FileAdapter mAdapter;
    private View noResults;

    private Callback<ListFolderResult> callback = new Callback<ListFolderResult>() {
        @Override
        public void onStart() {
            showProgress(true);
            enableFade(true);
            if (noResults != null) {
                noResults.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(ListFolderResult result) {
            // A null result leaves both the current list and the no-results view unchanged.
            if (result != null) {
                mAdapter.clear();
                List<Metadata> lEntryList = new ArrayList<Metadata>();
                // Folders and any other non-file metadata are dropped, so the comparator only sees
                // FileMetadata, and the no-results view appears when only folders came back.
                for (Metadata lMetadata : result.getEntries()) {
                    if (lMetadata instanceof FileMetadata) {
                        lEntryList.add(lMetadata);
                    }
                }
                // Newest first: a file modified later on the server sorts before an older one.
                Collections.sort(lEntryList, new MetadataDateComparator());
                mAdapter.addAll(lEntryList);
                mAdapter.notifyDataSetChanged();
                noResults.setVisibility(lEntryList.size() == 0 ? View.VISIBLE : View.GONE);
            }

        }

        @Override
        public void onError() {

        }

        @Override
        public void onFinish() {
            showProgress(false);
            enableFade(false);
            mContainer.setVisibility(View.VISIBLE);
        }
    };

    public LastFilesController(Context context, ViewGroup content) {
        super(context, content);
        mAdapter = new LastFileAdapter(context, mSelector);
        mDataLayout = LayoutInflater.from(context).inflate(R.layout.layout_list, content, false);
        mListView = (ListView) mDataLayout.findViewById(R.id.link_list);

        mFadeView = mDataLayout.findViewById(R.id.fade_view);
        // The listener makes the fade view clickable, so it consumes taps that reach it while
        // loading.
        mFadeView.setOnClickListener(new EmptyClickListener());
        mListView.setAdapter(mAdapter);
        mAdapter.setListener(new FileItemClick());

        noResults = mDataLayout.findViewById(R.id.no_results);
    }

    @Override
    public void start() {
        mSelector.reset();
        // An adapter that is still empty keeps the container hidden until onFinish shows it.
        mContainer.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        mContainer.removeAllViews();
        mContainer.addView(mDataLayout);
        loadContent();
    }

    @Override
    public void enableFade(boolean visible) {
        mFadeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadContent() {
        RemoteManager.getInstance().getLastFileList(callback);
    }

    @Override
    public void resetSelector() {
        super.resetSelector();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSkin(BaseKeyboardSkin pCurrentSkin) {
        super.setSkin(pCurrentSkin);
        // The background colour is taken from the extension only when a skin is set; the adapter
        // gets the skin, null or not, together with the extension.
        if (mCurrentSkin!= null) {
            mDataLayout.setBackgroundDrawable(new ColorDrawable(mExtention.getColor(DropboxExtension.KEY_BG_COLOR)));
        }
        mAdapter.setSkin(pCurrentSkin, mExtention);
        mAdapter.notifyDataSetChanged();
    }

    private class FileItemClick implements FileAdapter.FileClickListener {

        @Override
        public void onClick(Metadata metadata) {
            // Shares the tapped file by its lower-case path.
            RemoteManager.getInstance().share(new CommitShareHandler(), metadata.getPathLower());
        }
    }
}
