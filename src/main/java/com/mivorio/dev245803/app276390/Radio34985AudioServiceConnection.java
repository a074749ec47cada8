/*
 * Connects the activity to the audio service. On connect it stores the service and sets
 * serviceBound, refreshes the playback display, and starts the time blinker when this playlist is
 * paused in the service. It then reconciles the two playlists. If the service holds a non-empty
 * playlist that matches, the activity adopts the service's instance and points its adapter at it.
 * If the service has no playlist or an empty one, it is handed the activity's playlist. On
 * disconnect only serviceBound is cleared.
 */
package com.mivorio.dev245803.app276390;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for AudioService binding
final class Radio34985AudioServiceConnection implements ServiceConnection {

    final Radio34985 radio;

    Radio34985AudioServiceConnection(Radio34985 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        Radio34985.refreshPlaybackState();

        radio.updateNowPlaying();

        if (radio.audioService != null && radio.isPlaylistActive() &&
            radio.audioService.getState() == PlaybackState.Paused) {
            radio.timeBlinker.start();
        }

        // Sync the activity's playlist with the one held by the service
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left alone, and neither side
            // changes.
            if (servicePlaylist != null && servicePlaylist.getCount() != 0) {
                if (radio.playlist.matches(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.refreshState();
                    radio.audioService.setRandom(Radio34985.isRandomPlayback());
                    // Update the ListView adapter to use the service's playlist
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // Service has an empty or no playlist - hand it the activity's one
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshState();
                radio.audioService.setRandom(Radio34985.isRandomPlayback());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
