/*
 * Applies the playlist manager's answers to the activity. A loaded or expanded playlist replaces
 * the activity's own, is reset to repeat OFF with the old playlist mode, is synced into the audio
 * service and shown; a loaded one is also saved. PLAYLIST_NOT_LOADED starts an expansion, and an
 * expansion or ERROR_EXPANDING clears the refresh spinner.
 */
package com.mivorio.dev245803.app276390;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio34985PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio34985 activity;

    public Radio34985PlaylistManagerReceiver(Radio34985 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Reconnect is worked out before activity.playlist is replaced, comparing the service's
        // playlist with the old one; it stays false without a service, so the later service calls
        // run only when it exists.
        boolean reconnect = false;
        if ("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (activity.audioService != null) {
                Playlist currentPlaylist = activity.audioService.getPlaylist();
                reconnect = currentPlaylist == null || currentPlaylist.matches(activity.playlist);
            }
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loaded = intent.getParcelableExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST");
            if (loaded != null) {
                activity.playlist = loaded;
                // Repeat is reset to OFF while the playlist mode read from the old playlist
                // carries over.
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                // The loaded playlist is written back through the manager straight away.
                activity.savePlaylist();
                if (reconnect) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshState();
                }
                activity.updateNowPlaying();
                if (activity.audioService != null && activity.isPlaylistActive()) {
                    PlaybackState state = activity.audioService.getState();
                    if (state == PlaybackState.Paused) {
                        if (activity.timeBlinker != null) {
                            activity.timeBlinker.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved copy, the playlist is rebuilt from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService != null) {
                Playlist currentPlaylist = activity.audioService.getPlaylist();
                reconnect = currentPlaylist == null || currentPlaylist.matches(activity.playlist);
            }
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expanded = intent.getParcelableExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST");
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                if (reconnect) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshState();
                }
            }
            // The spinner is hidden even when the broadcast carries no playlist.
            activity.hideRefreshing();
        } else if ("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING changes anything; unknown status names are dropped.
            String statusName = intent.getStringExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(statusName);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
