package com.mivorio.dev245803.app276390;

/**
 * The state of one cached item: its download and, once downloaded, its playback.
 */
public enum CacheState {
    /**
     * CacheItem parcels store these by name, so renaming one breaks reading them.
     */
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
}
