/*
 * Receives stream statistics for an item and shows the track info dialog with them. It closes
 * dialog 3 and clears the pending task. Then it builds the title and a stats text block, blanks
 * artist, album and year, and shows dialog 2.
 */
package com.mivorio.dev245803.app276390;

final class StreamInfoHandler implements StatsListener {
	final Radio34986 radio;
	final AudioItem item;

	StreamInfoHandler(final Radio34986 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(final StreamInfo stats) {
		radio.removeDialog(3);
		Radio34986.clearTrackInfoTask(radio);
		// The stream is treated as having no stats when the result is null or the
		// StreamInfo.empty() instance itself.
		if (stats != null && stats != StreamInfo.empty()) {
			final String newLine = System.getProperty("line.separator");
			// With a song title the dialog shows the item title, a blank line, then the song, such
			// as "Station", "", "Song".
			if (stats.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + stats.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			// Any nonzero status is reported as online; each stat sits on its own line using the
			// platform line separator.
			radio.trackInfoShoutcast = (stats.getStatus() != 0 ? "Status: online" : "Status: offline") + newLine
					+ "Current Listeners: " + stats.getCurrentListeners() + " (" + stats.getUniqueListeners()
					+ " unique)" + newLine + "Peak Listeners: " + stats.getPeakListeners() + newLine
					+ "Max Listeners: " + stats.getMaxListeners() + newLine + "Bitrate: " + stats.getBitrate();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		Radio34986.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio34986.clearTrackInfoItem(radio);
		//noinspection deprecation
		radio.showDialog(2);
	}
}
