/*
 * Renders a list of Dropbox entries as rows showing the name, a file or folder icon, a selection
 * check and a background colour, all coloured from the current skin extension. Selection lives in
 * the shared ItemSelector. Tapping a file toggles it there, and tapping a folder hands it to the
 * click listener. Either way the whole list redraws so every row follows the selector. setSkin
 * must be called before the first row is drawn, because getView reads both the skin and its
 * extension.
 */
package com.bradaza.dropbox.plugin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.bradaza.dropbox.R;
import com.bradaza.dropbox.plugin.DropboxExtension;
import com.bradaza.dropbox.plugin.Util;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;
import com.tunebrains.kplugins.skins.SkinExtention;

public class FileAdapter extends ArrayAdapter<Metadata> {

    private boolean mSupportsMultiselect;

    private ItemSelector mItemSelector;
    private BaseKeyboardSkin mCurrentSkin;
    private String mHighlight;
    /**
     * Protected so LastFileAdapter can read colours from the same extension after calling
     * super.getView.
     */
    protected SkinExtention mExtention;

    public FileAdapter(Context context, ItemSelector pItemSelector) {
        super(context, 0);
        mItemSelector = pItemSelector;
    }

    public interface FileClickListener {
        void onClick(Metadata pMetadata);
    }

    private FileClickListener listener;

    public void setListener(FileClickListener pListener) {
        listener = pListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a view is inflated only when there is none to reuse, and every
        // visual property below is set on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_file, parent, false);
        }
        final Metadata item = getItem(position);
        TextView lName = (TextView) convertView.findViewById(R.id.name);
        lName.setTextColor(mExtention.getColor(DropboxExtension.KEY_TEXT_COLOR));
        lName.setText(item.getName());

        ImageView check = (ImageView) convertView.findViewById(R.id.checkbox);
        // Only items the selector calls selectable, which are files, show the check; folder rows
        // hide it.
        check.setVisibility(mItemSelector.isSelectable(item) ? View.VISIBLE : View.GONE);
        if(mItemSelector.isSelected(item)) {
            // The on icon takes the skin's tint colour, while the off icon is passed a tint of 0.
            check.setImageDrawable(Util.tintDrawable(getContext(), R.drawable.ic_dropbox_radio_on, mCurrentSkin.getTintColor()));
        } else {
            check.setImageDrawable(Util.tintDrawable(getContext(), R.drawable.ic_dropbox_radio_off, 0));
        }
        int drRes;
        if (item instanceof FileMetadata) {
            drRes = R.drawable.ic_dropbox_status_file_normal;
        } else {
            drRes = R.drawable.ic_dropbox_status_folder_normal;
        }

        Drawable lDrawable = getContext().getResources().getDrawable(drRes);
        // SRC_ATOP keeps the drawable's own shape and alpha but paints its visible pixels in the
        // icon tint colour.
        lDrawable.setColorFilter(mExtention.getColor(DropboxExtension.KEY_ICON_TINT_COLOR), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(lDrawable);

        final boolean selected = mItemSelector.isSelected(item);
        if(selected) {
            // The transparent branch matters because a recycled row would otherwise keep the
            // selected colour of the item it showed before.
            convertView.setBackgroundColor(mExtention.getColor(DropboxExtension.KEY_ITEM_SELECTED_COLOR));
        } else
            convertView.setBackgroundColor(Color.TRANSPARENT);

        // A new listener is set on every bind so it captures this position's item rather than the
        // one a recycled view last held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemSelector.isSelectable(item)) {
                    mItemSelector.toggle(item);
                } else if(listener != null) {
                    listener.onClick(item);
                }
                // Redraws every row so the check icon and background reflect the toggled state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setSupportsMultiselect(boolean pSupportsMultiselect) {
        mSupportsMultiselect = pSupportsMultiselect;
    }

    /**
     * Both values must be set before rows are drawn; this call does not redraw the list itself.
     */
    public void setSkin(BaseKeyboardSkin pCurrentSkin, SkinExtention pExtention) {
        this.mCurrentSkin = pCurrentSkin;
        this.mExtention = pExtention;
    }
}
