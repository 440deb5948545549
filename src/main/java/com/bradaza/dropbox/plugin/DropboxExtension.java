/*
 * Keys under which a skin can supply this plugin's colours: background, selected item, icon tint
 * and three text shades. It also holds the key naming the extension itself.
 */
package com.bradaza.dropbox.plugin;

import com.tunebrains.kplugins.skins.SkinExtention;

public class DropboxExtension extends SkinExtention{

    //plugin color
    public static final String KEY_BG_COLOR = "dropbox_bg_color";
    public static final String KEY_ITEM_SELECTED_COLOR = "dropbox_item_selected_color";
    public static final String KEY_ICON_TINT_COLOR = "dropbox_icon_tint_color";
    public static final String KEY_TEXT_COLOR = "dropbox_text_color";
    public static final String KEY_TEXT_SMALL_COLOR = "dropbox_text_small_color";
    public static final String KEY_TEXT_HIGHLIGHT_COLOR = "dropbox_text_highlight_color";

    public static final String EXTENTION_KEY = "dropbox_plugin";
}
