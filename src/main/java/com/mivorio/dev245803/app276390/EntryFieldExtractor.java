/*
 * Fills a handler list from feed rules. Each mapped field path (title, link, description, content,
 * pubdate, updated, encoded) becomes a character handler. An ITEM path adds an item-save handler
 * bound to this extractor. The rules then append their extra handlers, followed by either group
 * rules or media rules depending on the flags.
 */
package com.mivorio.dev245803.app276390;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.Map;

public final class EntryFieldExtractor {
	public static void addCharacterField(final ArrayList list, final String name, final String path) {
		list.add(new TextValueHandler(c.CHARACTER, path, new String[0], name));
	}

	public final void collectEntryFields(final ArrayList list, final FeedRules rules, final boolean collectMediaInfo, final boolean addUserThumbnails, final boolean addMediaThumbnails) {
		Map pathMap = rules.getPathMap();

		// A field whose key is absent from the path map is skipped, so no handler is added for it.
		String path = (String)pathMap.get("title");
        if (path != null) {
            addCharacterField(list, "title", path);
        }

        path = (String) pathMap.get("link");
        if (path != null) {
            addCharacterField(list, "link", path);
        }

        path = (String) pathMap.get("description");
        if (path != null) {
            addCharacterField(list, "description", path);
        }

        path = (String) pathMap.get("content");
        if (path != null) {
            addCharacterField(list, "content", path);
        }

        path = (String) pathMap.get("pubdate");
        if (path != null) {
            addCharacterField(list, "pubdate", path);
        }

        path = (String) pathMap.get("updated");
        if (path != null) {
            addCharacterField(list, "updated", path);
        }

        path = (String) pathMap.get("encoded");
        if (path != null) {
            addCharacterField(list, "encoded", path);
        }

        path = (String) pathMap.get("ITEM");
        if (path != null) {
            list.add(new ItemSaveHandler(this, c.TAG, path));
        }
		
		// Let the rules add their own extra handlers
		rules.addExtraRules(list);

		// Group rules take the place of the media rules
		if (addUserThumbnails) {
			// When addUserThumbnails is true, collectMediaInfo and addMediaThumbnails are ignored.
			// Otherwise media rules are added only if collectMediaInfo is set, and their second
			// argument is then always true.
			rules.addGroupRules(list);			
		} else {
			if (collectMediaInfo) {
				rules.addMediaRules(list, !addUserThumbnails, addMediaThumbnails);
			}
		}
	}
}
