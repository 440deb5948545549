/*
 * Search panel that lists Dropbox entries in a ListView. With a stored query it runs a remote
 * search; otherwise it loads the recent file list. Both kinds of result are wrapped in
 * MetadataWrapper so one SearchAdapter can show them, and the query goes to the adapter as a
 * highlight. Each load shows progress and a fade overlay from onStart to onFinish and replaces the
 * adapter contents. An empty-state view appears when nothing comes back or the request fails.
 * Tapping an entry shares its path through the inherited share handler.
 */
package com.bradaza.dropbox.plugin.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.SearchResult;
import com.bradaza.dropbox.R;
import com.bradaza.dropbox.plugin.DropboxExtension;
import com.bradaza.dropbox.plugin.adapter.SearchAdapter;
import com.bradaza.dropbox.plugin.remote.Callback;
import com.bradaza.dropbox.plugin.remote.RemoteManager;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.List;

public class FileSearchController extends AbstractViewController {


    private final View mDataLayout;
    private SearchAdapter mAdapter;
    private ListView mListView;
    private View noResults;
    private final View mFadeView;
    /**
     * Used to show or hide the search bar's clear button so it follows mSearchText.
     */
    private final ControlPanelController mControlPanelController;
    private String mSearchText;


    public FileSearchController(Context context, ViewGroup content, ControlPanelController pControlPanelController) {
        super(context, content);
        mControlPanelController = pControlPanelController;

        // Clears the container at construction; start clears it again before adding this panel's
        // layout.
        mContainer.removeAllViews();

        mDataLayout = LayoutInflater.from(context).inflate(R.layout.layout_list, content, false);

        mAdapter = new SearchAdapter(context, mSelector);
        mListView = (ListView) mDataLayout.findViewById(R.id.link_list);

        noResults = mDataLayout.findViewById(R.id.no_results);

        mFadeView = mDataLayout.findViewById(R.id.fade_view);
        // The fade overlay absorbs taps, so the list cannot be used while a load runs.
        mFadeView.setOnClickListener(new EmptyClickListener());

        mListView.setAdapter(mAdapter);
        mAdapter.setListener(new FileItemClick());
    }

    @Override
    public void setSkin(BaseKeyboardSkin pCurrentSkin) {
        super.setSkin(pCurrentSkin);
        // The background comes from the Dropbox extension only when a skin is set. The adapter
        // call below dereferences the skin, so a non-null skin is required here.
        if (mCurrentSkin != null) {
            mDataLayout.setBackgroundDrawable(new ColorDrawable(mExtention.getColor(DropboxExtension.KEY_BG_COLOR)));
        }
        mAdapter.setSkin(pCurrentSkin, pCurrentSkin.getExtention(DropboxExtension.EXTENTION_KEY));
        mAdapter.notifyDataSetChanged();
    }

    public void resetSelector() {
        super.resetSelector();
        mAdapter.notifyDataSetChanged();
    }

    public void setSearchText(String pSearchText) {
        // A null text keeps the stored query, but the highlight still receives null. The clear
        // button follows the stored query.
        if (pSearchText != null) {
            mSearchText = pSearchText;
        }
        mAdapter.setHighlight(pSearchText);
        mControlPanelController.displayClearSearch(!TextUtils.isEmpty(mSearchText));
    }

    @Override
    public void enableFade(boolean visible) {
        mFadeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void start() {
        // Drops any earlier selection before reloading.
        mSelector.reset();
        mControlPanelController.displayClearSearch(!TextUtils.isEmpty(mSearchText));
        // On a first run with an empty adapter, the container stays hidden until a callback's
        // onFinish shows it. A populated adapter stays visible during the reload.
        mContainer.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        mContainer.removeAllViews();
        mContainer.addView(mDataLayout);

        // A non-empty stored query means search; an empty or never-set query falls back to the
        // recent list.
        if (!TextUtils.isEmpty(mSearchText)) {
            RemoteManager.getInstance().search(mSearchFilesCallback, mSearchText);
        } else {
            RemoteManager.getInstance().getLastFileList(mAllFilesCallback);
        }
    }

    private Callback<SearchResult> mSearchFilesCallback = new Callback<SearchResult>() {

        @Override
        public void onStart() {
            noResults.setVisibility(View.GONE);
            showProgress(true);
            enableFade(true);
        }

        @Override
        public void onSuccess(SearchResult result) {
            // The adapter is cleared and refilled under the controller's monitor.
            synchronized (FileSearchController.this) {
                mAdapter.clear();
                List<MetadataWrapper> lMetadataWrappers = new ArrayList<>();
                // Each match is wrapped as-is; the adapter reaches its metadata through
                // getMetadata.
                for (SearchMatch lMatch : result.getMatches()) {
                    lMetadataWrappers.add(new MetadataWrapper(lMatch));
                }
                mAdapter.addAll(lMetadataWrappers);
                mAdapter.notifyDataSetChanged();
                // The empty-state view appears after a load that finds nothing or fails, and onStart
                // hides it again for each new request.
                noResults.setVisibility(mAdapter.isEmpty()? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onError() {
            // A failure empties the list, so results from an earlier query are not shown beside
            // the empty-state view.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            noResults.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            showProgress(false);
            enableFade(false);
            // Shown on success and failure alike, undoing the GONE that start may have set.
            mContainer.setVisibility(View.VISIBLE);
        }
    };

    private Callback<ListFolderResult> mAllFilesCallback = new Callback<ListFolderResult>() {

        @Override
        public void onStart() {
            noResults.setVisibility(View.GONE);
            showProgress(true);
            enableFade(true);
        }

        @Override
        public void onSuccess(ListFolderResult result) {
            mAdapter.clear();
            List<MetadataWrapper> lMetadataWrappers = new ArrayList<>();
            for (Metadata lMetadata : result.getEntries()) {
                lMetadataWrappers.add(new MetadataWrapper(lMetadata));
            }
            mAdapter.addAll(lMetadataWrappers);
            // The empty-state view is updated before the adapter is notified, the reverse of the
            // search path; the visible result is the same.
            noResults.setVisibility(mAdapter.isEmpty()? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError() {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            noResults.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            showProgress(false);
            enableFade(false);
            mContainer.setVisibility(View.VISIBLE);
        }
    };

    private class FileItemClick implements SearchAdapter.FileClickListener {

        @Override
        public void onClick(Metadata metadata) {
            // Files and folders are both shared; this panel has no folder navigation.
            RemoteManager.getInstance().share(new CommitShareHandler(), metadata.getPathLower());
        }
    }

    /**
     * Holds either a search match or plain metadata, depending on which constructor was used.
     */
    public static class MetadataWrapper {
        SearchMatch mSearchMatch;
        Metadata mMetadata;

        public MetadataWrapper(SearchMatch pSearchMatch) {
            mSearchMatch = pSearchMatch;
        }

        public MetadataWrapper(Metadata pMetadata) {
            mMetadata = pMetadata;
        }

        public Metadata getMetadata() {
            // A match wins when present; otherwise the stored metadata is returned.
            return mSearchMatch == null ? mMetadata : mSearchMatch.getMetadata();
        }
    }
}
