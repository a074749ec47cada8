/*
 * Answers every image request with the list's shared transparent drawable.
 */
package com.mivorio.dev245803.app276390;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class EmptyImageGetter implements Html.ImageGetter {
	@Override
	public final Drawable getDrawable(final String source) {
		return EntryListAdapter.emptyDrawable;
	}
}
