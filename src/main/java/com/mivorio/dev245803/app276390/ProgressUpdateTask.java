/*
 * Shows the audio service's playback position in the time text, and on the seek bar when there is
 * one. It then posts positionUpdater again one second later, but only while the service is still
 * playing, so the refresh chain runs only during playback.
 */
package com.mivorio.dev245803.app276390;

// Progress update task - updates the time display
final class ProgressUpdateTask implements Runnable {

    final Radio34985 radio;

    ProgressUpdateTask(Radio34985 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService == null) return;

        if (radio.seekBar != null) {
            // Seek bar present - update it together with the time text
            int currentPos = radio.audioService.getPosition();
            // A position of -1 is shown as 0:00, but the seek bar is still given the raw -1 value.
            if (currentPos != -1) {
                radio.seekBar.setProgress(currentPos);
                radio.setTimeText(TimeFormat.format(currentPos));
            } else {
                radio.seekBar.setProgress(currentPos);
                radio.setTimeText("0:00");
            }

            // When playback has stopped or paused, nothing is posted again, so the one-second
            // refresh chain ends here.
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            }
        } else {
            // No seek bar - just update time text
            Radio34985.refreshPlaybackState();
            int currentPos = radio.audioService.getPosition();
            if (currentPos != -1) {
                radio.setTimeText(TimeFormat.format(currentPos));
            } else {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                // Without a seek bar, the delayed post goes through the time view, so that view
                // must exist on this path.
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
