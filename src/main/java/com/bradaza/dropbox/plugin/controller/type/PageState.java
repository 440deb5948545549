/*
 * Four page kinds: LAST, FILES, IMAGES and SEARCH, with no other data.
 */
package com.bradaza.dropbox.plugin.controller.type;

public enum PageState {
    LAST,
    FILES,
    IMAGES,
    SEARCH
}
