package com.mivorio.dev245803.app276390;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Parsing rules for Atom entries. The entry link comes from AtomLinkHandler, and relative links
 * are resolved against the feed's and the entry's xml:base.
 */
final class AtomRules extends FeedRules {

	/**
	 * Namespace URIs in brackets prefix each element name, so every path step reads
	 * [namespace]name.
	 */
	private static final String ATOM = "[http://www.w3.org/2005/Atom]";
	private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

	@Override
	public Map<String, String> getPathMap() {
		Map<String, String> pathMap = new HashMap<String, String>();
		pathMap.put("title", getItemPath() + "/" + ATOM + "title");
		pathMap.put("description", getItemPath() + "/" + ATOM + "summary");
		pathMap.put("content", getItemPath() + "/" + ATOM + "content");
		pathMap.put("pubdate", getItemPath() + "/" + ATOM + "published");
		pathMap.put("updated", getItemPath() + "/" + ATOM + "updated");
		// ITEM is the path of one entry; the other keys name the fields read under it.
		pathMap.put("ITEM", getItemPath());
		return pathMap;
	}

	@Override
	public void addExtraRules(ArrayList<a> ruleList) {
		// The feed's xml:base comes first, and each entry's own base is applied on top of it.
		ruleList.add(new FeedXmlBaseHandler(this, c.ATTRIBUTE, "/" + ATOM + "feed", XML_BASE));
		ruleList.add(new XmlBaseHandler(this, c.ATTRIBUTE, getItemPath(), XML_BASE));
		// AtomLinkHandler acts when href, the third, arrives
		ruleList.add(new AtomLinkHandler(this, c.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", "rel", "type", "href"));
	}

	@Override
	public String getItemPath() {
		// Only entry elements directly under the root feed element match.
		return "/" + ATOM + "feed/" + ATOM + "entry";
	}
}
