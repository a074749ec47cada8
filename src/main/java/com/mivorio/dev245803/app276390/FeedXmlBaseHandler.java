/*
 * Stores a non-null value with resultId 0 as the entry's feed_xmlbase field; other ids and null
 * values are ignored.
 */
package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

final class FeedXmlBaseHandler extends a {

	final AtomRules rules;
	
	FeedXmlBaseHandler(AtomRules rules, c kind, String path,
				String... attributeNames) {
		super(kind, path, attributeNames);
		this.rules = rules;
	}

	@Override
	public final void a(int resultId, String value, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		switch(resultId) {
		case 0: //"xmlbase"
			if (null != value) {
				currentEntry.applyElement("feed_xmlbase", value);
			}
			break;
		default:
		}
	}
}
