/*
 * Calls AudioService.prepareRequest with the stored URL when run, for example from a Handler post.
 */
package com.mivorio.dev245803.app276390;

final class PrepareRequestRunnable implements Runnable {
    final AudioService service;
    final String url;

    PrepareRequestRunnable(AudioService audioService, String streamUrl) {
        service = audioService;
        url = streamUrl;
    }

    @Override
    public final void run() {
        service.prepareRequest(url);
    }
}
