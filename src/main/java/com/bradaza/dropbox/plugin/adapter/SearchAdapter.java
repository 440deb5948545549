/*
 * Lists search results, each a MetadataWrapper around a Dropbox entry, as file rows. In each row
 * name, the first case-insensitive match of the highlight string is coloured. Rows show a file or
 * folder icon and mark selection from the shared ItemSelector; tapping any row toggles its entry
 * there and redraws the list. setSkin must come before any row is drawn. setHighlight takes effect
 * only on the next redraw.
 */
package com.bradaza.dropbox.plugin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.bradaza.dropbox.plugin.controller.FileSearchController;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;
import com.tunebrains.kplugins.skins.SkinExtention;

public class SearchAdapter extends ArrayAdapter<FileSearchController.MetadataWrapper> {

    /**
     * Null or empty means names are shown without any coloured span.
     */
    private String mHighlight;
    private SkinExtention mExtention;

    public interface FileClickListener {
        void onClick(Metadata pMetadata);
    }

    private FileClickListener listener;

    public void setListener(FileClickListener pListener) {
        listener = pListener;
    }

    private final ItemSelector mSelector;
    private BaseKeyboardSkin mCurrentSkin;

    public void setHighlight(String pHighlight) {
        mHighlight = pHighlight;
    }

    public SearchAdapter(Context context, ItemSelector pSelector) {
        super(context, 0);
        mSelector = pSelector;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows reuse the same item_file layout as FileAdapter and are recycled, so each
            // property below is reset on every bind.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_file, parent, false);
        }
        FileSearchController.MetadataWrapper item = getItem(position);
        Metadata lMetadata = item.getMetadata();
        TextView lName = (TextView) convertView.findViewById(R.id.name);
        lName.setTextColor(mExtention.getColor(DropboxExtension.KEY_TEXT_COLOR));
        String name =  item.getMetadata().getName();

        SpannableStringBuilder lSpannableStringBuilder = new SpannableStringBuilder();
        lSpannableStringBuilder.append(name);
        // Example: name "Report.pdf" with highlight "PORT" lowercases to "report.pdf" and "port",
        // giving index 2, so characters 2 to 6 ("port") are coloured.
        if(!TextUtils.isEmpty(mHighlight)) {
            int index;
            index = name.toLowerCase().indexOf(mHighlight.toLowerCase());
            // When there is no match, the name is left uncoloured.
            if (index != -1) {
                lSpannableStringBuilder.setSpan(new ForegroundColorSpan(mExtention.getColor(DropboxExtension.KEY_TEXT_HIGHLIGHT_COLOR)), index, index + mHighlight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        lName.setText(lSpannableStringBuilder);

        int drRes;
        if(lMetadata instanceof FileMetadata) {
            drRes = R.drawable.ic_dropbox_status_file_normal;
        } else {
            drRes = R.drawable.ic_dropbox_status_folder_normal;
        }

        Drawable lDrawable = getContext().getResources().getDrawable(drRes);
        // SRC_ATOP keeps the icon's shape and paints it in the skin's icon tint colour.
        lDrawable.setColorFilter(mExtention.getColor(DropboxExtension.KEY_ICON_TINT_COLOR), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(lDrawable);

        ImageView check = (ImageView) convertView.findViewById(R.id.checkbox);
        final boolean selected = mSelector.isSelected(item.getMetadata());
        // The transparent branch clears the selected colour that a recycled row may still carry.
        if(selected) {
            convertView.setBackgroundColor(mExtention.getColor(DropboxExtension.KEY_ITEM_SELECTED_COLOR));
        } else
            convertView.setBackgroundColor(Color.TRANSPARENT);
        if(selected) {
            // The on icon uses the skin tint, while the off icon is passed a tint of 0.
            check.setImageDrawable(Util.tintDrawable(getContext(), R.drawable.ic_dropbox_radio_on, mCurrentSkin.getTintColor()));
        } else {
            check.setImageDrawable(Util.tintDrawable(getContext(), R.drawable.ic_dropbox_radio_off, 0));
        }
        // Every tapped entry is toggled, folders included, and the redraw updates every row's
        // check and background.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelector.toggle(item.getMetadata());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Both values are read on every getView, so this must run before the list is first shown.
     */
    public void setSkin(BaseKeyboardSkin pCurrentSkin, SkinExtention pExtention) {
        this.mCurrentSkin = pCurrentSkin;
        this.mExtention = pExtention;
    }
}
