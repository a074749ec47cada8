package com.mivorio.dev245803.app276390;

/**
 * Loaded playlists start at OFF; the repeat box moves from ONE_TRACK to ALL_TRACKS to OFF.
 */
enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
