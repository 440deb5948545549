/*
 * Shows Dropbox image files as a RecyclerView of Picasso-loaded thumbnails, each with a selection
 * check driven by the shared ItemSelector. setImageList replaces the whole list and redraws. Each
 * bind wires a click handler that either toggles a selectable item or hands it to the listener,
 * then redraws everything so the checks follow the selection. Thumbnails are requested through a
 * URI from FileThumbnailRequestHandler.buildPicassoUri.
 */
package com.bradaza.dropbox.plugin.adapter;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.bradaza.dropbox.R;
import com.bradaza.dropbox.plugin.Util;
import com.squareup.picasso.Picasso;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;

import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ImageClickListener {
        void onClick(Metadata pMetadata);
    }

    private final Picasso mPicasso;
    /**
     * Null until setImageList is called, which getItemCount treats as an empty list.
     */
    private List<Metadata> imageList;
    private ImageClickListener listener;
    private ItemSelector mItemSelector;
    private BaseKeyboardSkin mKeyboardSkin;

    public void setImageList(List<Metadata> imageList) {
        // Keeps the caller's list reference and refreshes every bound holder.
        this.imageList = imageList;
        notifyDataSetChanged();
    }

    public ImagesAdapter(Picasso pPicasso, ItemSelector pItemSelector, BaseKeyboardSkin pKeyboardSkin) {
        this.mPicasso = pPicasso;
        mItemSelector = pItemSelector;
        this.mKeyboardSkin = pKeyboardSkin;
    }

    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private final ImageView check;
        /**
         * Any task held here is cancelled when the holder is bound again.
         */
        public AsyncTask imageLoader;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            check = (ImageView) itemView.findViewById(R.id.checkbox);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHolder = (ImageHolder) holder;
        Metadata item = imageList.get(position);

        // A reused holder may still carry a loader from an earlier position, so it is cancelled,
        // allowing interruption, before this item is bound.
        if (imageHolder.imageLoader != null) {
            imageHolder.imageLoader.cancel(true);
        }

        // Re-set on every bind so the click acts on this position's item, not on one from an
        // earlier bind of the holder.
        imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemSelector.isSelectable(item)) {
                    mItemSelector.toggle(item);
                } else if (listener != null) {
                    listener.onClick(item);
                }
                notifyDataSetChanged();
            }
        });

        // The selected icon is tinted with the skin colour given at construction or by setSkin.
        if (mItemSelector.isSelected(item))
            imageHolder.check.setImageDrawable(Util.tintDrawable(imageHolder.itemView.getContext(), R.drawable.ic_dropbox_radio_on, mKeyboardSkin.getTintColor()));
        else
            imageHolder.check.setImageDrawable(Util.tintDrawable(imageHolder.itemView.getContext(), R.drawable.ic_dropbox_radio_off, 0));
        // Folders and other non-file entries hide the check.
        imageHolder.check.setVisibility(!mItemSelector.isSelectable(item) ? View.GONE : View.VISIBLE);
        // The cast requires every item in the list to be a FileMetadata. The image shows a
        // placeholder until loaded, then is resized to a plugin_min_width square and
        // centre-cropped to fill it.
        mPicasso.load(FileThumbnailRequestHandler.buildPicassoUri((FileMetadata) item))
                .placeholder(R.drawable.ic_dropbox_placeholder)
                .resizeDimen(R.dimen.plugin_min_width, R.dimen.plugin_min_width)
                .centerCrop()
                .into(imageHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return imageList != null ? imageList.size() : 0;
    }

    /**
     * Changes the tint only for later binds, because this call does not redraw.
     */
    public void setSkin(BaseKeyboardSkin pSkin) {
        mKeyboardSkin = pSkin;
    }
}
