/*
 * Updates the playback position display, then schedules itself again one second later while the
 * service is playing. It repeats through radio.positionUpdater and stops once playback stops. It
 * uses the seek bar when one exists, and otherwise the current time view alone.
 */
package com.mivorio.dev245803.app276390;

final class Radio34986ProgressUpdateTask implements Runnable {
	final Radio34986 radio;

	Radio34986ProgressUpdateTask(final Radio34986 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				final int position = radio.audioService.getPosition();
				// A position of -1 means none is known, so the text shows 0:00.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText(TimeFormat.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				// Without a seek bar, refreshTimer runs before the time text is set, and
				// currentTimeView must be non-null for the reschedule below.
				Radio34986.refreshTimer();
				final int position = radio.audioService.getPosition();
				if (position != -1)
					radio.setCurrentTimeText(TimeFormat.format(position));
				else
					radio.setCurrentTimeText("0:00");

				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}

}
