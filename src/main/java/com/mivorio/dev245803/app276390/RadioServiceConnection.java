package com.mivorio.dev245803.app276390;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, takes the bound audio service and keeps the activity and service playlists in step.
 */
final class RadioServiceConnection implements ServiceConnection {

	final Radio34984 radio;
	
	RadioServiceConnection(Radio34984 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;

		radio.updatePlaybackUi();

		// A paused playlist starts blinking once the service is bound.
		if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.startBlinking();
		}

		if(radio.playlist != null && radio.audioService != null) {
			// keep the service's playlist and the activity's playlist in step
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if(servicePlaylist != null && servicePlaylist.getCount() != 0) {
				// A non-empty service playlist of the same list replaces the activity's; an
				// empty one is replaced by the activity's playlist.
				if(radio.playlist.matches(servicePlaylist)) {
					radio.playlist = servicePlaylist;

					radio.audioService.refreshState();

					radio.audioService.setRandom(Radio34984.randomSetting);

					PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
					if(listAdapter != null) {
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);

				radio.audioService.refreshState();

				radio.audioService.setRandom(Radio34984.randomSetting);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
