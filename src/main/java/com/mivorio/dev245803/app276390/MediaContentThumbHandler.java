/*
 * For media content with an image type, sets media_link to the stored url and also fills thumb if
 * it is still empty.
 */
package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentThumbHandler extends a {

	final FeedRules rules;
	private String url = "";
	private String type = "";
	
	MediaContentThumbHandler(FeedRules rules, c kind, String path, String... attributeNames) {
		super(kind, path, attributeNames);
		this.rules = rules;
	}

	@Override
	public final void a(int resultId, String value, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		switch(resultId) {
		case 0: //url
			url = value;
			break;
		case 1: //type
			type = value;
			if (type != null && type.indexOf("image") != -1) {
				// Only an exact "" thumb is replaced; a null thumb or one already set by an
				// earlier handler stays, while media_link is overwritten here every time.
				if ("".equals(currentEntry.thumb)) {
					currentEntry.applyElement("thumb", url);
				}
				currentEntry.applyElement("media_link", url);
			}
			break;
		default:
		}
	}

}
