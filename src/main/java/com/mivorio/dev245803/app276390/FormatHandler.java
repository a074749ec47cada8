/*
 * Derives a media link from a content element's url and format. The url is stored first and is
 * then used when the format arrives.
 */
package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

final class FormatHandler extends a {

	final FeedRules rules;
	private String url = "";
	private String format = "";
	
	FormatHandler(FeedRules rules, c kind, String path, String... attributeNames) {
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
		case 1: //format, [http://gdata.youtube.com/schemas/2007]format
			format = value;
			// Example: url "u" followed by format "5" sets media_link to "u". If no url call came
			// earlier, the stored value is still "".
			if (format != null && format.equals("5")) {
				currentEntry.applyElement("media_link", url);
			}
			break;
		default:
		}
	}
}
