/*
 * Adds a small info line to each FileAdapter row. For files, the line shows how long ago the
 * server last modified them as relative time text. Selection and click behaviour come unchanged
 * from the parent row.
 */
package com.bradaza.dropbox.plugin.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.bradaza.dropbox.R;
import com.bradaza.dropbox.plugin.DropboxExtension;

public class LastFileAdapter extends FileAdapter {

    public LastFileAdapter(Context context, ItemSelector pItemSelector) {
        super(context, pItemSelector);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent binds name, icon, check and click first, and this method only adds the info
        // line.
        View view = super.getView(position, convertView, parent);

        Metadata metadata = getItem(position);
        TextView textView = (TextView) view.findViewById(R.id.info);
        textView.setTextColor(mExtention.getColor(DropboxExtension.KEY_TEXT_SMALL_COLOR));
        // Visibility is set in both branches because a recycled row may have shown a file before.
        if (metadata instanceof FileMetadata) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(DateUtils.getRelativeTimeSpanString(((FileMetadata) metadata).getServerModified().getTime()));
        } else
            textView.setVisibility(View.GONE);

        return view;
    }
}
