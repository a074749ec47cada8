package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Same as ThumbnailHandler, for the namespace variant without a trailing slash.
 */
final class NoSlashThumbnailHandler extends a {

	final FeedRules rules;
	
	NoSlashThumbnailHandler(FeedRules rules, c arg1, String arg2,
			String... arg3) {
		super(arg1, arg2, arg3);
		this.rules = rules;
	}

	@Override
	public final void a(int resultId, String value, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		currentEntry.applyElement("thumb", value);
	}
}
