/*
 * Copies every value it receives into the current entry's thumb field, whatever the resultId, with
 * no check on the value.
 */
package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

final class NoSlashThumbnailHandler extends a {

	final FeedRules rules;
	
	NoSlashThumbnailHandler(FeedRules rules, c kind, String path,
			String... attributeNames) {
		super(kind, path, attributeNames);
		this.rules = rules;
	}

	@Override
	public final void a(int resultId, String value, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		currentEntry.applyElement("thumb", value);
	}
}
