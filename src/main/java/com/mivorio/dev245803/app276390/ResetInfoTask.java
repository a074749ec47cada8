/*
 * Shows the track info dialog with only the item's title and description when no extra metadata is
 * available. It closes dialog 3 and clears the pending task and item. Artist, album, year and
 * stream stats are blanked, the scroll is reset and showingTrackInfo set, all before dialog 2 is
 * shown.
 */
package com.mivorio.dev245803.app276390;

final class ResetInfoTask implements Runnable {
	final Radio34986 radio;
	final AudioItem item;

	ResetInfoTask(final Radio34986 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio34986.clearTrackInfoTask(radio);
		Radio34986.clearTrackInfoItem(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio34986.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		//noinspection deprecation
		radio.showDialog(2);
	}
}
