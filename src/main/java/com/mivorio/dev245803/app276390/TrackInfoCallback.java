package com.mivorio.dev245803.app276390;

/**
 * Receives the tags read from an audio file, asset or URL.
 */
public interface TrackInfoCallback {
    /**
     * StreamInfoTask calls this on the main thread, with TrackInfo.empty() on failure, and not
     * after it is cancelled.
     */
    void onTrackInfo(TrackInfo trackInfo);
}
