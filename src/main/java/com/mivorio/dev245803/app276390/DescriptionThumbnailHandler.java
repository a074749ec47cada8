package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Stores the media:group thumbnail as thumb; it is registered by addGroupRules.
 */
final class DescriptionThumbnailHandler extends a {

	final FeedRules rules;
	
	DescriptionThumbnailHandler(FeedRules rules, c arg1, String arg2,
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
