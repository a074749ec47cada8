/*
 * Calls AudioService.playUrl with the stored URL when run, for example from a Handler post.
 */
package com.mivorio.dev245803.app276390;

final class PlayUrlRunnable implements Runnable {
    final AudioService service;
    final String url;

    PlayUrlRunnable(AudioService audioService, String streamUrl) {
        service = audioService;
        url = streamUrl;
    }

    @Override
    public final void run() {
        service.playUrl(url);
    }
}
