/*
 * Reads media content attributes for RSS items. The stored url becomes the entry's media_link when
 * the type that follows names an image.
 */
package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentHandler extends a {

	final Rss20Rules rssRules;
	private String mediaUrl = "";
	private String mediaType = "";
	
	MediaContentHandler(Rss20Rules rules, c kind, String path,String... attributeNames) {
		super(kind, path, attributeNames);
		this.rssRules = rules;
	}

	@Override
	public final void a(int resultId, String value, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		switch(resultId) {
		case 0: //"url"
			mediaUrl = value;
			break;
		case 1: //"type"
			mediaType = value;
			// Example: url "a.jpg" followed by type "image/jpeg" sets media_link to "a.jpg"; a
			// video type leaves it unchanged.
			if (mediaType != null && mediaType.indexOf("image") != -1) {
				currentEntry.applyElement("media_link", mediaUrl);
			}
			break;
		default:
		}
	}

}
