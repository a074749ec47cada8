package com.mivorio.dev245803.app276390;

/**
 * The line of a Shoutcast v1 /7.html page: currentlisteners, streamstatus, peaklisteners,
 * maxlisteners, uniquelisteners, bitrate and songtitle, with the stream URL it was read for.
 */
public final class StreamInfo {
    /**
     * All zeros with status 0, so isOnline is false. A page reading all zeros still gives a new
     * instance, not this one.
     */
    private static final StreamInfo EMPTY = new StreamInfo("", 0, 0, 0, 0, 0, 0, "");

    final String streamUrl;
    final int currentListeners;
    final int status;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    final int bitrate;
    final String songTitle;

    /**
     * Arguments follow the field order of the /7.html line.
     */
    StreamInfo(String streamUrl, int currentListeners, int status, int peakListeners,
               int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.streamUrl = streamUrl;
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The shared "nothing read" instance; callers compare with it by identity.
     */
    public static StreamInfo empty() {
        return EMPTY;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }

    // Status 0 is an offline server.
    public boolean isOnline() {
        return status != 0;
    }
}
