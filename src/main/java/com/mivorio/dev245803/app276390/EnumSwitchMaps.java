/*
 * Builds lookup tables from enum ordinals to small case numbers for playlist errors, playback
 * states and repeat modes. A caller can switch on table[value.ordinal()]. Each try/catch guards
 * one constant, so a constant missing at runtime just leaves its slot 0 instead of failing class
 * initialisation.
 */
package com.mivorio.dev245803.app276390;

final class EnumSwitchMaps {
	static final int[] playlistError;
	static final int[] playbackState;
	static final int[] repeatMode;

	static {
		// Sized from values() so every ordinal has a slot; ordinals not listed below stay 0, the
		// default case.
		playlistError = new int[PlaylistStatus.values().length];
		try {
			playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}

		// For example, PlaybackState.Playing's slot holds 3, whatever its ordinal is.
		playbackState = new int[PlaybackState.values().length];
		try {
			playbackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {
		}

		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
	}
}
