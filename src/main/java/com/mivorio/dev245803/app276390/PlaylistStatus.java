package com.mivorio.dev245803.app276390;

/**
 * What a playlist manager last did with its playlist; stored by name in its preferences and sent
 * by name in its broadcasts.
 */
enum PlaylistStatus {
    /**
     * Constants are stored and broadcast by name, so renaming one breaks saved and received
     * values.
     */
    UNKNOWN, LOADING, EXPANDING, SAVING,
    FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVED, ERROR_SAVING
}
