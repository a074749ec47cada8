package com.mivorio.dev245803.app276390;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Stores media:content as media_link when its type contains "image". The url must come before
 * type, because mediaUrl is read when type arrives.
 */
final class MediaContentHandler extends a {

	final Rss20Rules rssRules;
	private String mediaUrl = "";
	private String mediaType = "";
	
	MediaContentHandler(Rss20Rules rules, c arg1, String arg2,String... arg3) {
		super(arg1, arg2, arg3);
		this.rssRules = rules;
	}

	@Override
	public final void a(int resultId, String value, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		switch(resultId) {
		case 0: //"url"
			mediaUrl = value;
			String urlMessage = "Media Content link: MEDIA_LINK " + mediaUrl;
			break;
		case 1: //"type"
			mediaType = value;
			String typeMessage = "Media Content link: MEDIA_LINK type " + mediaType;
			if (mediaType != null && mediaType.indexOf("image") != -1) {
				currentEntry.applyElement("media_link", mediaUrl);
			}
			break;
		default:
		}
	}

}
