/*
 * Holds the content uri for channels, with BaseColumns providing the standard column names.
 */
package com.mivorio.dev245803.app276390;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelContract implements BaseColumns {
    public static final Uri channelsUri = Uri.parse("content://com.mivorio.dev245803.app276390.provider.RSSFeed/channels");
}
