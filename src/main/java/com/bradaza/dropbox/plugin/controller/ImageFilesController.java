/*
 * Shows a horizontal, scrollable strip of images from the remote account and shares an image when
 * it is tapped. The constructor inflates the layout, builds a Picasso instance whose request
 * handler loads thumbnails through the shared remote client, and wires the adapter into the
 * RecyclerView. Each start() swaps that layout into the container and asks RemoteManager for the
 * image list. The callback shows progress and the fade view while loading, fills the adapter on
 * success and makes the container visible when done. Skin and selector changes redraw the adapter.
 */
package com.bradaza.dropbox.plugin.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dropbox.core.v2.files.Metadata;
import com.bradaza.dropbox.R;
import com.bradaza.dropbox.plugin.DropboxExtension;
import com.bradaza.dropbox.plugin.adapter.FileThumbnailRequestHandler;
import com.bradaza.dropbox.plugin.adapter.ImagesAdapter;
import com.bradaza.dropbox.plugin.remote.Callback;
import com.bradaza.dropbox.plugin.remote.RemoteManager;
import com.squareup.picasso.Picasso;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.List;

public class ImageFilesController extends AbstractViewController {
    protected RecyclerView mRecycler;
    private final View mDataLayout;
    private final View mFadeView;
    private ImagesAdapter mAdapter;
    /**
     * onFinish shows the container whatever the outcome, so a container that start() hid because
     * the adapter was empty appears again after an error too.
     */
    private Callback<List<Metadata>> callback = new Callback<List<Metadata>>() {
        @Override
        public void onStart() {
            showProgress(true);
            enableFade(true);
        }

        @Override
        public void onSuccess(List<Metadata> result) {
            // Copies the result into a new list, so the adapter holds its own list rather than the
            // one the request returned.
            List<Metadata> metadataList = new ArrayList<>();
            metadataList.addAll(result);
            mAdapter.setImageList(metadataList);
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

    public ImageFilesController(Context context, ViewGroup content) {
        super(context, content);
        mDataLayout = LayoutInflater.from(context).inflate(R.layout.layout_images, content, false);

        // Picasso gets the client that exists at construction time; getClient() returns null while
        // no access token is stored.
        Picasso lPicasso = new Picasso.Builder(context).addRequestHandler(new FileThumbnailRequestHandler(RemoteManager.getInstance().getClient())).build();

        mFadeView = mDataLayout.findViewById(R.id.fade_view);
        // Setting a listener makes the fade view clickable, so taps that reach it are consumed
        // instead of passing to views under it.
        mFadeView.setOnClickListener(new EmptyClickListener());
        mAdapter = new ImagesAdapter(lPicasso, mSelector, mCurrentSkin);
        mAdapter.setListener(new ImageItemClick());
        mRecycler = (RecyclerView) mDataLayout.findViewById(R.id.list);
        mRecycler.setHasFixedSize(false);
        mRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void start() {
        mSelector.reset();
        // On a first start nothing is loaded yet, so the container stays hidden until the
        // callback's onFinish shows it.
        mContainer.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        mContainer.removeAllViews();
        mContainer.addView(mDataLayout);
        RemoteManager.getInstance().getImageList(callback);
    }

    @Override
    public void setSkin(BaseKeyboardSkin pCurrentSkin) {
        super.setSkin(pCurrentSkin);
        if (mCurrentSkin!= null) {
            mDataLayout.setBackgroundDrawable(new ColorDrawable(mExtention.getColor(DropboxExtension.KEY_BG_COLOR)));
        }
        mAdapter.setSkin(pCurrentSkin);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetSelector() {
        super.resetSelector();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void enableFade(boolean visible) {
        mFadeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private class ImageItemClick implements ImagesAdapter.ImageClickListener {

        @Override
        public void onClick(Metadata metadata) {
            // Shares the tapped image by its lower-case path; CommitShareHandler receives the
            // result.
            RemoteManager.getInstance().share(new CommitShareHandler(), metadata.getPathLower());
        }
    }

}
