/*
 * Base for feed formats. Subclasses give the item path and a field-to-path map, and the shared
 * methods add handlers to a rule list. Each handler is bound to a path built from getItemPath(),
 * or from getGroupPath() for media group rules, and each writes thumbnail, media link or text
 * fields into the current entry.
 */
package com.mivorio.dev245803.app276390;

import java.util.ArrayList;
import java.util.Map;

import com.a.a.a.a;
import com.a.a.a.c;

abstract class FeedRules {
	public abstract Map<String, String> getPathMap();
	
	public abstract String getItemPath();
	
	/**
	 * The default adds nothing; Rss20Rules overrides it to add the channel image and, when
	 * enabled, media content.
	 */
	public void addExtraRules(ArrayList<a> ruleList) {
		//method purposefully empty
	}
	
	public void addMediaRules(ArrayList<a> ruleList, boolean includeGroup, boolean includeContent) {
		//Add support for media thumbs and media content
		ruleList.add(new ThumbnailHandler(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		ruleList.add(new NoSlashThumbnailHandler(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", "url")); //another variation of namespace..
		ruleList.add(new ThumbnailContentHandler(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		ruleList.add(new EnclosureHandler(this, c.ATTRIBUTE, getItemPath() + "/enclosure", "type", "url", "length"));
		if (includeContent) {
			// Skipped unless includeContent is set, because this handler also overwrites
			// media_link for image content.
			ruleList.add(new MediaContentThumbHandler(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", "url", "type"));
		}
		ruleList.add(new AtomThumbnailHandler(this, c.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", "type", "rel", "href"));
		// Both the nested image/url form and a plain image element feed thumb, so either layout of
		// an item image is picked up.
		EntryFieldExtractor.addCharacterField(ruleList, "thumb", getItemPath() + "/image/url");
		EntryFieldExtractor.addCharacterField(ruleList, "thumb", getItemPath() + "/image");

		if (includeGroup) {
			//Add support for media group
			ruleList.add(new GroupThumbnailHandler(this, c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		}
	}
	
	/**
	 * Adds group thumbnails, the format-based media link, the upload time as "updated" and the
	 * group description, all relative to getGroupPath().
	 */
	public void addGroupRules(ArrayList<a> ruleList) {
		ruleList.add(new DescriptionThumbnailHandler(this, c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		ruleList.add(new FormatHandler(this, c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", "url", "[http://gdata.youtube.com/schemas/2007]format"));
		EntryFieldExtractor.addCharacterField(ruleList, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
		EntryFieldExtractor.addCharacterField(ruleList, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
	}
	
	public String getGroupPath() {
		return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
	}
}
