/*
 * Turns Atom link attributes into entry fields. rel and type are stored from earlier calls, and
 * when href arrives they decide whether the URL becomes the entry's link, its media link and
 * thumbnail, or nothing.
 */
package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

final class AtomLinkHandler extends a {

	final AtomRules rules;
	private String href = "";
	private String rel = "";
	private String type = "";
	
	AtomLinkHandler(AtomRules rules, c kind, String path, String... attributeNames) {
		super(kind, path, attributeNames);
		this.rules = rules;
	}

	@Override
	public final void a(int resultId, String value, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		switch(resultId) {
			case 0: //"rel"
				rel = value;
				break;
			case 1: //"type"
				type = value;
				break;
			case 2: //"href"
				href = value;
				// only html links that point to the entry itself are used as its link
				if ((type == null || type.equals("text/html")) &&
					(rel == null || rel.equals("self") || rel.equals("alternate"))) {
					currentEntry.applyElement("link", value);
				}
				
				// "image" may appear anywhere in type, so "image/jpeg" qualifies, but rel must be
				// exactly "enclosure"; a "text/html" link can never take both branches.
				if (type != null && type.indexOf("image") != -1 &&
						rel != null && rel.equals("enclosure")) {
					currentEntry.applyElement("media_link", value);
					currentEntry.applyElement("thumb", value);
				}
				break;
			default:
		}
	}
}
