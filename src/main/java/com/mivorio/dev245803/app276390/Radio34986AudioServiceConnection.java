package com.mivorio.dev245803.app276390;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and keeps the two playlists in step once connected.
 */
final class Radio34986AudioServiceConnection implements ServiceConnection {
	final Radio34986 radio;

	Radio34986AudioServiceConnection(final Radio34986 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		// Assumes the binder is a ServiceBinder whose service is an AudioService; any other binder
		// throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		// The service and the bound flag are both set before any UI refresh below runs.
		radio.serviceBound = true;

		Radio34986.refreshTimer();
		radio.updatePlaybackUi();

		// A playlist left paused in the service gets its paused UI state back in the activity.
		if (radio.audioService != null && radio.isPlaylistActive()
				&& radio.audioService.getState() == PlaybackState.Paused)
			radio.startTimeBlink();

		// Syncing needs both an activity playlist and a service; otherwise neither side's list
		// changes.
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist playlist = radio.audioService.getPlaylist();
			// An empty service playlist counts as none, so the activity's list is pushed into the
			// service.
			if (playlist != null && playlist.getCount() != 0) {
				// if the service playlist is the same as one active in the activity update the activity object
				// and update the ListView to reflect changes from the service
				if (radio.playlist.matches(playlist)) {
					// The activity takes the service's own instance, so both hold one object. A
					// different non-empty playlist in the service is left alone, and the activity
					// keeps its own.
					radio.playlist = playlist;
					radio.audioService.refreshState();
					// Random playback follows the activity's setting, after refreshState, in both
					// branches.
					radio.audioService.setRandom(Radio34986.isRandomPlayback());
					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else {
				// no playlist was loaded into the service yet so pre-load from the activity
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshState();
				radio.audioService.setRandom(Radio34986.isRandomPlayback());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
