/*
 * Holds two content uris on the same provider authority: one for entries and one for the entry
 * list.
 */
package com.mivorio.dev245803.app276390;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntryContract implements BaseColumns {
    public static final Uri entriesUri = Uri.parse("content://com.mivorio.dev245803.app276390.provider.RSSFeed/entries");
    public static final Uri entriesListUri = Uri.parse("content://com.mivorio.dev245803.app276390.provider.RSSFeed/entrieslist");
}
