/*
 * Reads an RSS enclosure's type and url. The url becomes the entry's thumb only when the type
 * stored earlier names an image.
 */
package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

final class EnclosureHandler extends a {

	final FeedRules rules;
	private String linkType = "";
	private String imageUrl = "";
	
	EnclosureHandler(FeedRules rules, c kind, String path,  String... attributeNames) {
		super(kind, path, attributeNames);
		this.rules = rules;
	}

	@Override
	public final void a(int resultId, String value, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		switch(resultId) {
		case 0: { //type
			linkType = value;
			break;
		}
		case 1: { //url
			imageUrl = value;
			// With the starting empty linkType, or a type such as "audio/mpeg", the url is kept in
			// imageUrl but not applied.
			if (linkType != null && linkType.indexOf("image") != -1) {
				currentEntry.applyElement("thumb", imageUrl);
			}
			break;
		}
		default: {
		}
		}
	}
}
