package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Uses an enclosure url as the thumb when its type contains "image". The type is result 0 and must
 * come before the url.
 */
final class EnclosureHandler extends a {

	final FeedRules rules;
	private String linkType = "";
	private String imageUrl = "";
	
	EnclosureHandler(FeedRules rules, c arg1, String arg2,  String... arg3) {
		super(arg1, arg2, arg3);
		this.rules = rules;
	}

	@Override
	public final void a(int resultId, String value, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		String message = "handleParsedAttribute: " + resultId;
		switch(resultId) {
		case 0: { //type
			linkType = value;
			String typeMessage = "link type: "+ linkType;
			break;
		}
		case 1: { //url
			imageUrl = value;
			String urlMessage = "image enclosure url: " + imageUrl;
			String typeMessage = "image enclosure type: " + linkType;
			if (linkType != null && linkType.indexOf("image") != -1) {
				currentEntry.applyElement("thumb", imageUrl);
			}
			break;
		}
		default: {
			String valueMessage = "link value: "+ value;
		}
		}
	}
}
