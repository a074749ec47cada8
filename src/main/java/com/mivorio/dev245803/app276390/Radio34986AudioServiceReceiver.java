/*
 * Turns AudioService broadcasts into updates on the owning Radio34986 screen. State changes switch
 * the play and pause buttons, the time blink and the seek bar. Position broadcasts move the seek
 * bar and time text, and text and error broadcasts replace the track title. Every broadcast is
 * dropped while the service is not on the owner's playlist, so another list's events never reach
 * this screen. It works directly on the owner's package-private members, and the owner registers
 * it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev245803.app276390;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio34986AudioServiceReceiver extends BroadcastReceiver {
	final Radio34986 owner;
	
	public Radio34986AudioServiceReceiver(Radio34986 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BaseAdapter adapter;
		
		if (!owner.isPlaylistActive()) {
			return;
		}
		
		if ("com.mivorio.dev245803.app276390.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent
					.getStringExtra("com.mivorio.dev245803.app276390.extra.STATE");
			// PlaybackState.valueOf throws if the extra is missing or names no state, so the
			// sender must always include a valid state name.
			PlaybackState state = PlaybackState.valueOf(stateName);

			switch (state) {
			case Preparing:
				if (owner.audioService != null) {
					owner.setTrackTitle(owner.audioService.getNowPlayingText());	
				}
						
				owner.updatePlayPauseButtons(true);
				owner.stopTimeBlink();
				if (owner.seekBar != null) {
					owner.seekBar.setProgress(0);
				}
				owner.setCurrentTimeText("0:00");
				break;
			case Stopped:
				// Reset everything to the stopped state
				owner.resetProgress();
				owner.updatePlayPauseButtons(false);
				owner.stopTimeBlink();
				// On stop, the title is blanked unless it already shows the no-track string.
				if (owner.statusText != null 
						&& !owner.statusText.equals(owner
								.getString(R.string.no_track))) {
					owner.setTrackTitle("");
				}
				break;
			case Playing:
				owner.updatePlaybackUi();
				owner.updatePlayPauseButtons(true);
				owner.stopTimeBlink();
				break;
			case Paused:
				owner.updatePlayPauseButtons(false);
				owner.startTimeBlink();
				break;
			default:
				break;
			}

			// The rows are redrawn after every state change so that the list reflects it.
			adapter = (BaseAdapter)owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}			
		} else if ("com.mivorio.dev245803.app276390.broadcast.POSITION_CHANGED".equals(action)) {
			int pos;
			// The position goes to the seek bar only while the bar is still cached. The time text
			// is updated either way, using 0 when the extra is missing.
			if (owner.seekBar != null) {
				pos = intent.getIntExtra("com.mivorio.dev245803.app276390.extra.SEEK_POSITION", 0);
				owner.seekBar.setProgress(pos);
				owner.setCurrentTimeText(TimeFormat.format(pos));
			} else {
				pos = intent.getIntExtra("com.mivorio.dev245803.app276390.extra.SEEK_POSITION", 0);
				owner.setCurrentTimeText(TimeFormat.format(pos));
			}
		} else if ("com.mivorio.dev245803.app276390.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String msg = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.NOW_PLAYING_TEXT");
			// Empty text becomes the no-track string. Non-empty text that arrives while the
			// service is stopped blanks any title that is not already that string.
			if (msg == null || msg.length() == 0) {
				msg = owner.getString(R.string.no_track);
			} else {
				if (owner.audioService != null && owner.audioService.getState() == PlaybackState.Stopped) {
					if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
						msg = "";
					}
				}
			}
			
			owner.setTrackTitle(msg);
		} else if ("com.mivorio.dev245803.app276390.broadcast.TRACK_CHANGED".equals(action)) {
			// Track changes need no handling here.
		} else if ("com.mivorio.dev245803.app276390.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				owner.setTrackTitle(errorMessage);
			}
		} 
	}

	
}
