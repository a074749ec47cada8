package com.mivorio.dev245803.app276390;

/**
 * Formats playback times.
 */
final class TimeFormat {
    private TimeFormat() {
    }

    /** Milliseconds as m:ss, or h:mm:ss from one hour. */
    static String format(int ms) {
        // Rounds down to whole seconds. 3599999 gives 59:59, 3600000 gives 1:00:00, and -1 gives
        // 0:00.
        final int seconds = ms / 1000;
        final int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
