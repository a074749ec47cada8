/*
 * Writes an element's text into the entry field named by fieldName after removing leading
 * whitespace.
 */
package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

final class TextValueHandler extends a {

	final String fieldName;
	
	TextValueHandler(c kind, String path, String[] attributeNames, String fieldName) {
		super(kind, path, attributeNames);
		this.fieldName = fieldName;
	}
	
	@Override
	public final void a(String text, Object callContext) {
		// Only leading whitespace goes, for example "  Title \n" becomes "Title \n".
		text = text.replaceAll("^\\s+", ""); //trim whitespace from beginning of text
		FeedEntry currentEntry = (FeedEntry) callContext;
		currentEntry.applyElement(fieldName, text);
	}

}
