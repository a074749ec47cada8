/*
 * Applies Radio34986_PlaylistManager results to the owning screen. A loaded or expanded list
 * replaces the owner's playlist, keeps the owner's playlist mode with repeat off, is attached to
 * the audio service and is redisplayed. A load that finds nothing starts an expansion, and an
 * expansion error only hides the refresh spinner.
 */
package com.mivorio.dev245803.app276390;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio34986PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio34986 owner;
	
	public Radio34986PlaylistManagerReceiver(Radio34986 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean change = false;
			
			// change is decided against the old playlist before it is replaced: the service is
			// switched only if it had no list or was on the old one.
			if (owner.audioService != null) {
				if (owner.audioService.getPlaylist() == null
						|| owner.audioService.getPlaylist().matches(owner.playlist)) {
					change = true;
				}
			}
			
			PlaylistMode playlistMode = owner.getPlaylistMode();
			Playlist newList = intent.getParcelableExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST");
			
			if (newList != null) {
				owner.playlist = newList;
				owner.playlist.setRepeatMode(RepeatMode.OFF);
				owner.playlist.setPlaylistMode(playlistMode);

				owner.attachPlaylist(owner.playlist);
				owner.updateListAdapter(owner.getListView());
				// A loaded list is saved back straight away. An expanded list is not, because
				// expandPlaylist asks the manager to save after expanding.
				owner.savePlaylist();
			
				if (change) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refreshState();
				}
				
				owner.updatePlaybackUi();
			
				// If the service is paused on this list, the time blink is restarted to match the
				// paused state.
				if (owner.audioService != null && owner.isPlaylistActive() && owner.audioService.getState() == PlaybackState.Paused) {
					owner.startTimeBlink();
				}
			}
		} else if ("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			owner.expandPlaylist();
		} else if ("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean change = false;
			
			if (owner.audioService != null) {
				if (owner.audioService.getPlaylist() == null
						|| owner.audioService.getPlaylist().matches(owner.playlist)) {
					change = true;
				}
			}
			
			PlaylistMode playlistMode = owner.getPlaylistMode();
			Playlist newList = intent.getParcelableExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST");
			
			if (newList != null) {
				owner.playlist = newList;
				owner.playlist.setRepeatMode(RepeatMode.OFF);
				owner.playlist.setPlaylistMode(playlistMode);

				owner.attachPlaylist(owner.playlist);
				owner.updateListAdapter(owner.getListView());
				
				if (change) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refreshState();
				}
			}
			
			// The spinner is hidden even when the broadcast carried no playlist.
			owner.hideRefreshProgress();
		} else if ("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on a status name that PlaylistStatus does not define.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch (status) {
				case ERROR_EXPANDING:
					owner.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
