/*
 * Handles the Atom link attributes for thumbnails. type and rel are kept from earlier calls, and
 * the href is then tested first as an image enclosure and afterwards as the entry's own html link.
 */
package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

final class AtomThumbnailHandler extends a {

	final FeedRules rules;
	private String type = "";
	private String rel = "";
	private String href = "";
	
	AtomThumbnailHandler(FeedRules rules, c kind, String path, String... attributeNames) {
		super(kind, path, attributeNames);
		this.rules = rules;
	}

	@Override
	public final void a(int resultId, String value, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		switch(resultId) {
		case 0: //"type"
			type = value;
			break;
		case 1: //"rel"
			rel = value;
			break;
		case 2: //"href"
			href = value;	
			// Example: type "image/png" with rel "enclosure" sets both media_link and thumb to the
			// href; with the starting empty strings neither test passes.
			if (type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure")) {
				currentEntry.applyElement("media_link", href);
				currentEntry.applyElement("thumb", href);
			}

			// html links that point to the entry itself are used as its link
			if (type == null || type.equals("text/html")) {
				if (rel == null || rel.equals("self") || rel.equals("alternate")) {
					currentEntry.applyElement("link", value);
				}
			}
			break;
		default:
		}
	}
	
}
