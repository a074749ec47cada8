package com.mivorio.dev245803.app276390;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Per-row view lookups stored in the row's tag.
 */
public final class ViewHolder {
	TextView titleView = null;
	TextView summaryView = null;
	TextView dateView = null;
	ImageView thumbnailView = null;
	int entryId = 0;		// Entry id is used to reset the position after the cursor has been updated
	
	protected ViewHolder() { }
}
