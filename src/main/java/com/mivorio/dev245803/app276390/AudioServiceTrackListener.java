/*
 * Handles a resolved stream for AudioService. Given a usable stream URL, it updates the current
 * item's URL if it changed, then starts playback at a bit rate chosen by connection speed.
 * Otherwise it retries the saved stream request.
 */
package com.mivorio.dev245803.app276390;

final class AudioServiceTrackListener implements StatsListener {
    final AudioService service;

    AudioServiceTrackListener(AudioService audioService) {
        service = audioService;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        long bitRate;
        // Pending requests are cleared first, so a stale request cannot start alongside the one
        // handled here.
        service.clearPendingRequests();
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String url = streamInfo.getStreamUrl();
            if (url != null && !"".equals(url)) {
                // A null current item is built from the defaults plus this URL. If the URL
                // differs, the notification and listeners are updated before playback starts.
                if (service.currentItem == null || !url.equals(service.currentItem.getUri())) {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.url = url;
                    service.currentItem = builder.build();
                    service.updateNotification(service.buildNotification());
                    service.broadcastItemChanged();
                }
                // A fast connection picks FAST_BIT_RATE, otherwise SLOW_BIT_RATE.
                if (NetworkUtils.isFastConnection(service)) {
                    bitRate = AudioService.FAST_BIT_RATE;
                } else {
                    bitRate = AudioService.SLOW_BIT_RATE;
                }
                service.startPlayback(service.currentItem.getType(), bitRate);
                return;
            }
        }
        // A null or empty result, or an empty URL, falls back to preparing the saved request's
        // URI, if any.
        if (service.streamRequest != null) {
            service.prepareRequest(service.streamRequest.getUri());
        }
    }
}
