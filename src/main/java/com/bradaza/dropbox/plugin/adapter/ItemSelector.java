/*
 * Holds the chosen Dropbox entries and compares them by lowercase path, so two Metadata objects
 * for the same path count as one. Only files are selectable. Lookups scan the list linearly.
 */
package com.bradaza.dropbox.plugin.adapter;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.List;

public class ItemSelector {

    private List<Metadata> mMetadataList = new ArrayList<>();

    /**
     * Appends without checking for an entry with the same path.
     */
    public void select(Metadata pItem) {
        mMetadataList.add(pItem);
    }

    public boolean isSelected(Metadata pItem) {
        for (Metadata lMetadata : mMetadataList) {
            if (lMetadata.getPathLower().equals(pItem.getPathLower())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: with [/a, /b], toggling /b finds index 1 and removes it; toggling /c finds nothing
     * and appends it.
     */
    public void toggle(Metadata pItem) {
        int index = -1;
        int i = 0;
        for (Metadata lMetadata : mMetadataList) {
            if (lMetadata.getPathLower().equals(pItem.getPathLower())) {
                index = i;
                break;
            }
            i++;
        }

        if(index != -1) {
            mMetadataList.remove(index);
        } else {
            mMetadataList.add(pItem);
        }
    }

    public boolean isSelectable(Metadata pItem) {
        return pItem instanceof FileMetadata;
    }

    public void reset() {
        mMetadataList.clear();
    }

    /**
     * Returns the live list, so later selections and resets show through it.
     */
    public List<Metadata> getItems() {
        return mMetadataList;
    }
}
