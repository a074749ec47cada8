/*
 * Collects one feed item's fields from key/value pairs handed in by a parser, one applyElement
 * call per element. It resolves relative link and media URLs against an xml base built from
 * feed-level and item-level values. reset() clears the per-item fields between items but keeps the
 * feed base, channel image and capture date. extractThumb can then fill a missing thumbnail from
 * the first image in HTML content.
 */
package com.mivorio.dev245803.app276390;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class FeedEntry {

	private String xmlBase;
	private String feedXmlBase;
	ContentResolver resolver;
	boolean storeThumbnails;

	String title;
	String link;
	String mediaLink;
	String thumb;
	String description;
	String content;
	String pubDate;
	String currentDate;
	String updated;
	String encoded;
	String channelImage;
	boolean available;
	boolean hasDate;
	long channelId;

	FeedEntry(final ContentResolver cr, final long channelId, final boolean storeThumbnails) {
		this.storeThumbnails = storeThumbnails;
		resolver = cr;
		this.channelId = channelId;
		// Taken once per instance, so every item without a date gets this same pubDate after
		// reset.
		currentDate = DateUtil.getCurrentDate();
		reset();
		feedXmlBase = "";
		channelImage = "";
	}

	/**
	 * feedXmlBase, channelImage and currentDate are not touched here, so feed-level values carry
	 * over to each following item.
	 */
	public final void reset() {
		title = "";
		link = "";
		mediaLink = "";
		thumb = "";
		description = "";
		content = "";
		pubDate = currentDate;
		updated = "";
		encoded = "";
		xmlBase = "";
		available = true;
		hasDate = false;
	}

	/**
	 * Keys are compared with ==, so callers must pass the same string instances as these literals,
	 * such as compile-time constants.
	 */
	public final void applyElement(final String key, String value) {
		if (key == "title") {
			title = value;
		} else if (key == "link") {
			if (value.startsWith("/"))
				value = value.substring(1);
			if (value != null) {
				if (!xmlBase.equals("") && value.indexOf("://") == -1)
					link = xmlBase + "/" + value;
				else
					link = value;
			}
			// Embedded NUL characters are stripped and whitespace trimmed before the link is
			// stored.
			link = link.replaceAll("\0", "");
			link = link.trim();
		} else if (key == "media_link") {
			if (value.startsWith("/"))
				value = value.substring(1);
			if (value != null) {
				if (!xmlBase.equals("") && value.indexOf("://") == -1)
					mediaLink = xmlBase + "/" + value;
				else
					mediaLink = value;
			}
			mediaLink = mediaLink.replaceAll("\0", "");
		} else if (key == "description") {
			// Repeated description elements are joined with one space rather than replaced.
			if (!description.equals(""))
				description += " ";
			description += value;
		} else if (key == "content") {
			if (!content.equals(""))
				content += " ";
			content += value;
		} else if (key == "pubdate") {
			hasDate = true;
			pubDate = DateUtil.normalizeDate(value);
		} else if (key == "updated") {
			hasDate = true;
			updated = DateUtil.normalizeDate(value);
		} else if (key == "thumb") {
			thumb = value;
		} else if (key == "encoded") {
			encoded = value;
		} else if (key == "xmlbase") {
			if (value.startsWith("/"))
				value = value.substring(1);
			if (value.endsWith("/"))
				value = value.substring(0, value.length() - 1);
			if (xmlBase.equals(""))
				if (!feedXmlBase.equals(""))
					xmlBase = feedXmlBase + "/" + value;
				else
					xmlBase = value;
			else
				xmlBase += "/" + value;
		} else if (key == "feed_xmlbase") {
			final int pos = value.lastIndexOf("/");
			if ((pos != -1) && !value.startsWith("//", pos - 1)) {
				// drop a trailing file name, but not a host name after the scheme's //
				final int ext = value.indexOf(".", pos);
				if (ext != -1)
					value = value.substring(0, pos);
			}
			// remove trailing slash
			if (value.endsWith("/")) {
				value = value.substring(0, value.length() - 1);
			}
			feedXmlBase = value;
		} else if (key == "channel_image") {
			channelImage = value;
		}
	}

	/**
	 * Returns true only when this call found a thumbnail; an existing thumb is kept and gives
	 * false.
	 */
	final boolean extractThumb(final String html) {
		if (thumb == null || thumb.equals("")) {
			// try parsing the content, might have an image in it (jsoup)
			Document doc = Jsoup.parse(html);
			if (doc == null)
				doc = Jsoup.parseBodyFragment(html);
			if (doc != null) {
				// Only the first img tag is used, and its src is stored unresolved against the xml
				// base.
				final Element imgElem = doc.select("img").first();
				if (imgElem != null)
					thumb = imgElem.attr("src");
			}
			return thumb != null && !thumb.equals("");
		}
		return false;
	}

}
