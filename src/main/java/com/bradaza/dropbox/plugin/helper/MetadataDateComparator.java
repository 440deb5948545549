/*
 * Orders metadata newest first by server modification time; any pair that includes a non-file
 * entry compares as equal.
 */
package com.bradaza.dropbox.plugin.helper;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.util.Comparator;

public class MetadataDateComparator implements Comparator<Metadata> {
    @Override
    public int compare(Metadata t1, Metadata t2) {
        int res = 0;
        if (t1 instanceof FileMetadata && t2 instanceof FileMetadata) {
            // t2 is compared to t1, which reverses the order: if t1 was modified before t2 the
            // result is positive, so t1 sorts after t2.
            res = ((FileMetadata)t2).getServerModified().compareTo(((FileMetadata)t1).getServerModified());
        }
        return res;
    }
}
