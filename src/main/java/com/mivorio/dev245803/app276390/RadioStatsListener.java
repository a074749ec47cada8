/*
 * Runs when stream stats arrive for one item. It removes the progress dialog, builds the title and
 * a stats text, clears the fields the stream cannot supply, marks track info as showing and opens
 * the track info dialog.
 */
package com.mivorio.dev245803.app276390;

/**
 * Fills the track info from Shoutcast stream stats for the item, then shows the track info dialog.
 */
final class RadioStatsListener implements StatsListener {

	final Radio34984 radio;
	final AudioItem item;
	
	RadioStatsListener(Radio34984 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(final StreamInfo stream) {
		// The "getting track info" progress dialog is removed before the info dialog is shown.
		radio.removeDialog(Radio34984.DIALOG_GETTING_TRACK_INFO);
		Radio34984.clearTrackInfoTask(radio);

		// Both null and the shared StreamInfo.empty() instance give the item title alone and an
		// empty stats text.
		if(stream != null && stream != StreamInfo.empty()) {
			String newLineStr = System.getProperty("line.separator");
			if(stream.getSongTitle().length() > 0) {
				// Example: item "Jazz FM" with song "Tune" gives "Jazz FM", two line separators,
				// then "Tune"; an empty song title leaves just "Jazz FM".
				radio.trackInfoTitle = item.getTitle() + newLineStr + newLineStr + stream.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Any non-zero status counts as online; each figure goes on its own line, using the
			// platform line separator.
			radio.trackInfoShoutcast = (stream.getStatus() != 0 ? "Status: online" : "Status: offline") + newLineStr + "Current Listeners: " +
			                    stream.getCurrentListeners() + " (" + stream.getUniqueListeners() + " unique)" + newLineStr + "Peak Listeners: " + stream.getPeakListeners() +
			                    newLineStr + "Max Listeners: " + stream.getMaxListeners() + newLineStr + "Bitrate: " + stream.getBitrate();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		// Artist, album and year are blanked so values from an earlier item do not show in this
		// dialog.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		Radio34984.resetTrackInfoScroll(radio);
		
		radio.showingTrackInfo = true;
		Radio34984.clearTrackInfoItem(radio);
		radio.showDialog(Radio34984.DIALOG_TRACK_INFO);
	}
}
