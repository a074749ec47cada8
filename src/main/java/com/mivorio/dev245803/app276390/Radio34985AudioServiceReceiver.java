/*
 * Turns AudioService broadcasts into updates of the activity's controls, but only while the
 * service plays the activity's playlist. STATE_CHANGED carries a state name that is parsed to
 * PlaybackState and drives the play and pause buttons, the seek bar, the time text and the blinker
 * that runs while paused. POSITION_CHANGED moves the seek bar and time text,
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the status line, and other actions are ignored.
 */
package com.mivorio.dev245803.app276390;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio34985AudioServiceReceiver extends BroadcastReceiver {
    final Radio34985 activity;

    public Radio34985AudioServiceReceiver(Radio34985 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are ignored.
        if (activity.isPlaylistActive()) {
            if ("com.mivorio.dev245803.app276390.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.STATE");
                // A missing or unknown state name drops the broadcast.
                PlaybackState state = parseState(stateName);
                if (state == null) {
                    return;
                }
                switch (state) {
                    // A track about to play shows its title, the pause button, and zeroed seek bar
                    // and time.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeBlinker != null) {
                            if (activity.currentTimeView != null) {
                                // The time blinker runs only while paused; every other state
                                // stops it and shows the time view again.
                                activity.timeBlinker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Playing: {
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeBlinker != null) {
                            if (activity.currentTimeView != null) {
                                activity.timeBlinker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeBlinker != null) {
                            // The blinker starts while paused even when the time view is absent.
                            activity.timeBlinker.start();
                        }
                        break;
                    // The seek bar may have been cleared by onStop, so it is looked up again
                    // before reset.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeBlinker != null) {
                            if (activity.currentTimeView != null) {
                                activity.timeBlinker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is blanked on stop unless it already shows the no_track text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every handled state so they show the new playback state.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev245803.app276390.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position updates the seek bar when present and the time text always; a
                // missing extra gives 0.
                if (activity.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev245803.app276390.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(TimeFormat.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev245803.app276390.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.format(pos));
                }
            } else if ("com.mivorio.dev245803.app276390.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; while stopped, a status line that is not no_track is
                // blanked instead of showing the new text.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlaybackState state = activity.audioService.getState();
                    if (state == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev245803.app276390.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Returns null for a null name or one that matches no PlaybackState constant.
     */
    private static PlaybackState parseState(String stateName) {
        if (stateName == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(stateName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
