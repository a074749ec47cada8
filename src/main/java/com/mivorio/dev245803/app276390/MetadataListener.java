package com.mivorio.dev245803.app276390;

/**
 * Receives the title read from a stream's ICY meta-data, with the station name as fallback.
 */
public interface MetadataListener {
    /**
     * Both values come with every change; the stream title is primary and the station name is the
     * fallback.
     */
    void onMetadataChanged(String primary, String fallback);
}
