/*
 * Replaces the current item's title with the title from the reported track info, then pushes the
 * new metadata and refreshes the notification. The service is told that the info task has finished
 * on every call, including when there is nothing to apply.
 */
package com.mivorio.dev245803.app276390;

/***************************************************************************************************
 * Applies the title read from the tags of the current item's file, URL or asset.
 */
final class StreamChangeListener implements TrackInfoCallback {

    final AudioService audioService;

    StreamChangeListener(AudioService svc) {
        this.audioService = svc ;
    }

    @Override
    public final void onTrackInfo(final TrackInfo station) {
        // The comparison is by reference, so only the shared empty instance is skipped.
        if (station != null && station != TrackInfo.empty()) {
            final AudioItemBuilder builder = new AudioItemBuilder(this.audioService.currentItem);
            builder.title = station.getTitle();
            this.audioService.currentItem = builder.build();
            this.audioService.updateMetadata(this.audioService.buildMetadata());
            this.audioService.refreshNotification();
        }

        AudioService.infoTaskFinished(audioService);
    }
}
