/*
 * RSS 2.0 rule set: fixed paths under /rss/channel/item for title, link, description, pubDate and
 * content:encoded. It also adds the channel image url and, when includeMedia is set, media content
 * read by MediaContentHandler.
 */
package com.mivorio.dev245803.app276390;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.a.a.a.a;
import com.a.a.a.c;

public final class Rss20Rules extends FeedRules {
	
	private boolean includeMedia = false; 
	
	public Rss20Rules(boolean includeMedia) {
		super();
		this.includeMedia = includeMedia;
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev245803.app276390.FeedRules#getPathMap()
	 */
	@Override
	public Map<String, String> getPathMap() {
		// A new map is built on each call, so a caller may change it without affecting later
		// calls.
		Map<String, String> pathMap = new HashMap<String, String>();
		pathMap.put("title", "/rss/channel/item/title");
		pathMap.put("link", "/rss/channel/item/link");
		pathMap.put("description", "/rss/channel/item/description");
		pathMap.put("pubdate", "/rss/channel/item/pubDate");
		pathMap.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
		// "ITEM" holds the item element path, the same value getItemPath() returns.
		pathMap.put("ITEM", "/rss/channel/item");
		return pathMap;
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev245803.app276390.FeedRules#addExtraRules()
	 */
	@Override
	public void addExtraRules(ArrayList<a> ruleList) {
		EntryFieldExtractor.addCharacterField(ruleList, "channel_image", "/rss/channel/image/url");
		// includeMedia is fixed by the constructor, so this rule is present or absent for the
		// object's whole life.
		if (includeMedia) {
			ruleList.add(new MediaContentHandler(this, c.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url", "type"));
		}
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev245803.app276390.FeedRules#getItemPath()
	 */
	@Override
	public String getItemPath() {
		return "/rss/channel/item";
	}

}
