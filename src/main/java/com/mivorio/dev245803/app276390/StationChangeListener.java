package com.mivorio.dev245803.app276390;

/***************************************************************************************************
 * ICY meta-data listener
 * Handles changes in the active track title, from ICY stream meta-data
 * Uses the primary title when present, and falls back to the secondary title where not
 */
final class StationChangeListener implements MetadataListener {

    final AudioService audioService;

    StationChangeListener(AudioService svc) {
        this.audioService = svc ;
    }

    @Override
    public final void onMetadataChanged(final String primary, final String fallback) {
        final boolean bCanUseHiQuality = NetworkUtils.isFastConnection(this.audioService);

        long delay = bCanUseHiQuality ? AudioService.highQualityPollDelay : AudioService.pollDelay ;
        // Directed polls are never scheduled sooner than 10 seconds, whatever the configured poll
        // delay.
        if (delay < 10000) {
            delay = 10000;
        }

        // Empty strings and the placeholder "unspecified" (any case) count as no title, so the
        // fallback branch handles them.
        if (primary != null && !"".equals(primary) && !"unspecified".equalsIgnoreCase(primary)) {
            // Rebuilding the item and notification is skipped when the title is unchanged, so
            // repeated identical meta-data causes no UI churn.
            if (audioService.currentItem == null || !primary.equals(this.audioService.currentItem.getTitle())) {
                // Update UI Title with new broadcast meta-data.
                final AudioItemBuilder builder = new AudioItemBuilder(this.audioService.currentItem);
                builder.title = primary;
                this.audioService.currentItem = builder.build();
                this.audioService.updateMetadata(this.audioService.buildMetadata());
                this.audioService.refreshNotification();
            }

            AudioService.resetFallbackCount(this.audioService);
        } else {
            if (fallback != null && !"".equals(fallback) && !"unspecified".equalsIgnoreCase(fallback)) {
                if (audioService.currentItem == null || !fallback.equals(this.audioService.currentItem.getTitle())) {
                    final AudioItemBuilder builder = new AudioItemBuilder(this.audioService.currentItem);
                    builder.title = fallback;
                    this.audioService.currentItem = builder.build();
                    this.audioService.updateMetadata(this.audioService.buildMetadata());
                    this.audioService.refreshNotification();
                }
            }

            //Keep track of how many times we've fallen back
            ++this.audioService.fallbackCount ;

            //Use the retry delay after a fallback
            if (bCanUseHiQuality) {
                delay = AudioService.highQualityRetryDelay ;
            } else {
                delay = AudioService.retryDelay ;
            }

            // A fallback retry waits at most 60 seconds.
            if (delay > 60000) {
                delay = 60000 ;
            }
        }

        // Any pending poll is cancelled first so that at most one directed poll is outstanding.
        this.audioService.cancelScheduledPoll() ;

        //If we've fallen back quite a few times, let's turn off our directed polling.
        //With no current item there is no stream to poll.
        if ( this.audioService.currentItem != null && this.audioService.fallbackCount < ( bCanUseHiQuality ?
                AudioService.highQualityMaxRetries : AudioService.maxRetries ) ) {
            //Initiate a directed poll to take place after short delay...
            this.audioService.schedulePoll(this.audioService.currentItem.getUri(), delay);
        }

        AudioService.pollFinished(audioService);
    }
}
