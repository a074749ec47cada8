/*
 * Acts on the status of a polled stream. An offline stream posts the offline error. An online
 * stream with no earlier playback error schedules the delayed runnable, starts the status ticker,
 * sets the state to Stopped and broadcasts it. An online stream with an earlier error, or a null
 * or empty result, posts the access error.
 */
package com.mivorio.dev245803.app276390;

/***************************************************************************************************
 * Shoutcast stream status listener
 * Receives the current state of stream being polled
 */
final class StreamStatusListener implements StatsListener {


    final AudioService audioService;

    StreamStatusListener(AudioService svc) {
        this.audioService = svc ;
    }

    @Override
    public final void onStreamInfo(final StreamInfo result) {
        // The comparison is by reference against the shared empty instance.
        if (result != null && result != StreamInfo.empty()) {
            if (!result.isOnline()) {
                //Post the message
                AudioService.postError(audioService, audioService.getString(R.string.shoutcast_stream_offline));
            } else if (!audioService.playbackError) {
                // The delayed runnable runs 100 ms later on the service's handler.
                audioService.handler.postDelayed(audioService.delayedRunnable, 100);
                audioService.statusTicker.start();
                audioService.playbackState = PlaybackState.Stopped;
                AudioService.broadcastState(audioService);
            } else {
                //Post the message
                AudioService.postError(audioService, audioService.getString(R.string.error_accessing_audio_file));
            }
        } else {
            //Post the message
            AudioService.postError(audioService, audioService.getString(R.string.error_accessing_audio_file));
        }
    }
}
