/*
 * A callback that receives the parsed entries together with a list of channel strings.
 */
package com.mivorio.dev245803.app276390;

import java.util.List;

public interface FeedListener {
	void onFeedParsed(List<FeedEntry> feedEntries, List<String> channelData);
}
