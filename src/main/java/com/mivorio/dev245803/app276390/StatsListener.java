package com.mivorio.dev245803.app276390;

/**
 * Receives the statistics of a Shoutcast stream; StreamInfo.empty() when none could be read.
 */
public interface StatsListener {
    /**
     * ShoutcastInfoTask calls this on the main thread, and not after it is cancelled.
     */
    void onStreamInfo(StreamInfo streamInfo);
}
