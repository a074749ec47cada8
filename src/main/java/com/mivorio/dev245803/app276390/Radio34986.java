/*
 * Runs a radio-style playlist screen. It shows a list of tracks with play, pause, stop, previous
 * and next controls, a context menu for each track, and an action bar with share and refresh
 * items. Playback runs in AudioService and downloads run in AudioCacheService; both are bound in
 * onStart and unbound in onStop, and commands go to the audio service as start intents built from
 * its action strings. The playlist is either built at once from resource arrays or, when
 * expandable, loaded, expanded and saved by Radio34986_PlaylistManager. Receivers registered in
 * onStart carry playback and playlist events back into the package-private fields and views held
 * here. Track info is fetched while a progress dialog is shown, and the info dialog fills its
 * views from the trackInfo fields, which survive recreation through the saved instance state.
 */
package com.mivorio.dev245803.app276390;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio34986 extends SherlockListActivity implements View.OnClickListener {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// STATE MANAGEMENT
	// //////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * The menu item to display the refresh progress bar
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Saved list state
	 */
	private Parcelable listState;

	/**
	 * The action bar accent colour, -1 until it has been resolved
	 */
	int accentColor = -1;
	
	/**
	 * The player type from the podcast preferences
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * True while the activity is being recreated for a configuration change.
	 */
	private boolean configChanging;

	/**
	 * Saved progress action needed flag, on orientation change, the menu is not yet available when we need to set the
	 * flag, so we save it until we have the menu available to update
	 */
	private boolean progressActionPending;
	/**
	 * Saved refresh action flag, on orientation change, the menu is not yet available when we need to set the flag, so
	 * we save it until we have the menu available to update
	 */
	private boolean refreshActionNeeded;
	
	/**
	 * Indicates if the playlist is expandable
	 */
	private boolean playlistExpandable;
	
	/**
	 * Reused by showToast, so a new shuffle or repeat message replaces the text of the toast
	 * already created instead of building another one.
	 */
	private Toast toast = null;

	/**
	 * Read by onStop, which unbinds cacheServiceConnection only while this is true and then clears
	 * it.
	 */
	boolean cacheServiceBound;

	/**
	 * The music service
	 */
	AudioService audioService;
	/**
	 * Bound cache service, or null. When it is null, the context-menu download and delete actions
	 * fall back to start intents for AudioCacheService. clearCacheService resets it.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Are we bound to the service?
	 * 
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart from calling bindService a second time while a bind is already pending.
	 * playTrack also sets it when it binds, and onStop clears it together with serviceBound.
	 */
	private boolean serviceBindRequested = false;

	/**
	 * Track title view, remembered so that we don't have to keep looking it up.
	 */
	private TextView trackTitleView;

	/**
	 * The seekbar widget, remembered so we don't have to keep looking it up.
	 */
	SeekBar seekBar;

	/**
	 * The current time view, remembered so we don't have to keep looking it up.
	 */
	TextView currentTimeView;

	/**
	 * Blinks the current time while playback is paused
	 */
	Ticker timeBlinker = new Ticker(new BlinkIndicatorTask(this));

	/**
	 * The current playlist.
	 */
	Playlist playlist;

	/**
	 * True when we are showing track info.
	 */
	boolean showingTrackInfo;

	/**
	 * The current scroll position of the track info display
	 */
	int trackInfoScrollY;

	/**
	 * Current track title for track info
	 */
	String trackInfoTitle;

	/**
	 * Current track album for track info
	 */
	String trackInfoAlbum;

	/**
	 * Current track artist for track info
	 */
	String trackInfoArtist;

	/**
	 * Current track year for track info
	 */
	String trackInfoYear;

	/**
	 * Current track shoutcast info
	 */
	String trackInfoShoutcast;

	/**
	 * Current track description for track info
	 */
	String trackInfoDescription;
	
	/**
	 * The current task to fill the track info.
	 */
	Cancellable trackInfoTask;
	
	/**
	 * The current item for track info but only while we are waiting to fill it.
	 */
	AudioItem trackInfoItem;

	/**
	 * The track info dialog view
	 */
	private View trackInfoView;

	/**
	 * A handler for UI actions.
	 */
	private final Handler handler = new Handler();

	CacheStore trackInfoLoader;
	/**
	 * Added to a list row position to get the playlist index in item clicks and in both
	 * context-menu callbacks. It keeps its default of zero in this class, so row 3 maps to index
	 * 3.
	 */
	private int listOffset;
	/**
	 * These flags gate both the context-menu entries that onCreateContextMenu adds and the
	 * matching actions in onContextItemSelected; with the values set here only sharing is offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the action bar share item with a
	 * ShareActionProvider or removes it.
	 */
	private boolean shareEnabled = false;
	/**
	 * Used by onStart and by playTrack to bind AudioService; onStop unbinds it only while
	 * serviceBound is set.
	 */
	private ServiceConnection audioServiceConnection = new Radio34986AudioServiceConnection(this);
	boolean showTimeOnNextBlink = false;
	private Radio34986AudioServiceReceiver audioServiceReceiver;
	private Radio34986SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Only one cache refresh runs at a time: syncCache cancels the previous task before starting a
	 * new one, and onStop cancels and drops it.
	 */
	private CacheRefreshTask cacheRefreshTask;
	private Radio34986PlaylistManagerReceiver playlistManagerReceiver;
	
	private ServiceConnection cacheServiceConnection = new Radio34986CacheServiceConnection(this);
	
	/**
	 * Posted on the current time view one second ahead whenever updatePlaybackUi finds the service
	 * playing.
	 */
	Runnable positionUpdater = new Radio34986ProgressUpdateTask(this);
	
	/**
	 * Last text passed to setTrackTitle. It is saved in the instance state and re-applied in
	 * onCreate, and the receivers compare it with the no-track string.
	 */
	String statusText;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;

	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The lifecycle helper sees the back press before the default handling runs.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			
			// Play first hands this activity's playlist to the service, so the track index in the
			// intent refers to that list; with no playlist, index 0 is sent.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshState();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					if (playlist != null) {
						intent.putExtra("com.mivorio.dev245803.app276390.extra.TRACK_INDEX", playlist.getCurrentIndex());
					} else {						
						intent.putExtra("com.mivorio.dev245803.app276390.extra.TRACK_INDEX", 0);
					}
					// The player type extra carries the same value as the bind intent in onStart.
					intent.putExtra("com.mivorio.dev245803.app276390.extra.PLAYER_TYPE", 3);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, previous goes to the service.
				// Otherwise only the local current index moves, and the rows are redrawn to show
				// the new selection.
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.movePrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Next mirrors previous. The local move passes AdvanceType.MANUAL to the playlist.
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveNext(AdvanceType.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle is a two-way toggle: SEQUENTIAL switches to SHUFFLE, and any other mode
				// switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
				// cycle starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				default:
					break;
				}
			} 
		}
	}

	/**
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		boolean handled;
		
		// An item id of -1 carries no row position, so the default handling takes it.
		if (id == -1) {
			handled = super.onContextItemSelected(item);
		} 
		else {
			handled = true;
			// Each menu item was added with its row position as the id, so adding listOffset gives
			// the playlist index the menu was opened on; for example, row 2 with offset 0 is index
			// 2.
			int index = listOffset + id;
			
			// The group id picks the action. Cases 1 to 4 check the same permission flag that
			// onCreateContextMenu used before adding the entry.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent sendIntent = null;
					
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							String nowPlaying = buildNowPlayingText(audioItem);
							
							// An item with neither a title nor a uri yields empty text, so the
							// shared text falls back to the action bar's default title.
							if (nowPlaying.length() == 0) {
								String title = ActionBarHelper.getDefaultTitle(this, accentColor);
								String listeningToFragment = getString(R.string.listening_to);
								
								nowPlaying = listeningToFragment + " " + title;
							}
							
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}
					
					// No send activity starts when the playlist or item was missing; a toast has
					// already said why.
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						// The chosen item is stored in trackInfoItem before dialog 3 is shown,
						// because onPrepareDialog reads it from there to start the lookup.
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					// Only cacheable, non-live items are downloaded. With the cache service bound
					// the call is direct; otherwise a DOWNLOAD intent starts the service with the
					// same uri. The third argument and the AUTOPLAY extra are true here and false
					// in group 12.
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev245803.app276390.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev245803.app276390.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					// Cancelling needs the bound cache service; unlike download and delete, this
					// case has no intent fallback.
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			// Groups 14 and 15 both play the track at the index.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause acts only when the service is on this playlist and the row is its current
				// track. Auto-resume is switched off before the pause intent is sent.
				if (audioService != null && playlist != null) {
					boolean current = false;

					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							current = true;
						}
					}

					if (current) {
						audioService.refreshState();
						audioService.setAutoResume(false);
						
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				// Stop follows the same current-track check as pause before sending the stop
				// action.
				if (audioService != null && playlist != null) {
					boolean current = false;

					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							current = true;
						}
					}

					if (current) {
						audioService.refreshState();
						audioService.setAutoResume(false);
						
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean current = false;
					
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							current = true;
						}
					}
					
					// For the current track, the service position is reset and any cached progress
					// is zeroed. For any other track, only the cache progress can be zeroed, so
					// without the cache service nothing changes and the list is not redrawn.
					boolean changed = false;
					
					if (current) {
						audioService.refreshState();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							
							changed = true;
						}
					} 
					
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Delete falls back to a DELETE intent for AudioCacheService when the
							// cache service is not bound.
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev245803.app276390.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups go to the default handling, which also decides the return value.
				handled = super.onContextItemSelected(item);
				break;
			}
		}

		return handled;
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls stub inflates radio_controls. Setting NO_ID lets the inflated root keep the
		// id from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		// The buttons are cached in fields so that updatePlayPauseButtons can later toggle their
		// visibility without another lookup.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// accentColor starts at -1 and is resolved only once; onStart applies it to the action bar
		// again on each start.
		if (accentColor == -1) {
			accentColor = ActionBarHelper.getAccentColor(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeButtonEnabled(bar, false);
			ActionBarHelper.applyAccentColor(bar, this.accentColor);
		}

		ListView lv = getListView();
		// Registering the list for context menus routes long presses to onCreateContextMenu.
		registerForContextMenu(lv);
        
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio34986_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo = false;
		
		// Restores the track info text, the scroll offset, the status text and the refresh flags
		// written by onSaveInstanceState. A saved status text is shown straight away.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restoringTrackInfo = showingTrackInfo;
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A lookup that was still running when the state was saved also counts as restoring
			// track info, which changes the playlist age passed to loadPlaylist below.
			if (trackInfoItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// While the playlist manager is still loading, no new load is started. Expandability is
		// worked out only on a fresh start, and the refresh spinner is requested if an expansion
		// is running.
		if (Radio34986_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio34986_track_types, R.array.Radio34986_track_files);
				refreshActionNeeded = playlistExpandable;
			}
			
			if (Radio34986_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} 
		else {
			// When nothing is loading, an expandable playlist is requested from the manager and
			// shown once its broadcast arrives. A fixed playlist is built here from the resource
			// arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio34986_track_types, R.array.Radio34986_track_files);
			
			if (playlistExpandable) {
				refreshActionNeeded = true;
				// Use a maximum playlist age of one day unless track info is being restored.
				long maxAgeMillis = (showingTrackInfo || restoringTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAgeMillis);
			} else {
				// This playlist was set up ahead of time and is available on the device.
				playlist = new PlaylistBuilder(this).setId(
						"Radio34986/radio_playlist_276390_245803_34986")
						.addTracks(this, R.array.Radio34986_track_files,
								R.array.Radio34986_track_titles, R.array.Radio34986_track_descriptions,
								R.array.Radio34986_track_types).setUpdateMode(UpdateMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(this.getClass().getName())
						.build();
				// The fixed list is displayed at once, with the scroll position saved by
				// saveListPosition.
				updateListAdapter(lv);
			}
		}

		// Set the hardware buttons to control the music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);
		AppInitHelper.init(this);
	}
	
	/**
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each item id is the row position, not the playlist index; onContextItemSelected adds
		// listOffset back.
		int index = info.position + listOffset;
		
		if (playlist != null) {
			// No entries are added for an index outside the playlist.
			if (playlist.isValidIndex(index)) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());					
					// Track info is offered only when the item exists; otherwise the header falls
					// back to a generic title.
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				
				if (ringtoneAllowed) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				
				if (notificationAllowed) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				
				if (alarmAllowed) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}

				if (shareAllowed) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Dialog ids: 0 is the about box, 2 shows track info, and 3 is the progress dialog shown
		// while that info is being fetched.
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its text fields and scroll view.
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(
					this.trackInfoView = LayoutInflater.from(this).inflate(
							R.layout.audio_track_info, null)).setPositiveButton(
					R.string.ok, new ClickFlagListener(this)).setOnCancelListener(new CancelFlagListener(this)).create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(
					this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// The cancel listener is given this activity, whose trackInfoTask holds the running
			// lookup.
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is removed unless shareEnabled is set. When the item is kept, its
		// provider gets the intent built now from the current track.
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists. A spinner requested before the
        // menu existed, recorded in progressActionPending, is applied now that refreshMenuItem is
        // set.
        if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActionPending) {
				showRefreshProgress();
			}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		// A running track info lookup is cancelled and dropped, together with the item it was
		// fetching for.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;
		
		// Clears the background view's image and background drawables and drops the view
		// reference.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		} 
		
	}

	/**
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Set the current playing track and tell the audio service to start
		// playback.
		
		int pos = listOffset + position;

		// pos is the row position plus listOffset; negative values are ignored.
		if (pos >= 0) {
			playTrack(pos);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			selected = true;
			break;
		case R.id.refresh:
			// Refresh saves the scroll position first, because updateListAdapter restores it from
			// the same preferences when the expanded list arrives.
			saveListPosition();
			expandPlaylist();
			selected = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			selected = true;
			break;
		// The shuffle items leave selected false, so after the mode change the item still passes
		// through ActionBarHelper and the default handling.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists; otherwise they fall
			// through to the helper.
			if (playlist != null) {
				selected = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				selected = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				selected = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track_available,  Toast.LENGTH_LONG).show();
			selected = true;
			break;
		}
		
		// Anything not handled above goes to ActionBarHelper first, and then to the default
		// handling if the helper declines it.
		if (!selected) {
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				selected = super.onOptionsItemSelected(item);
			} else {
				selected = true;
			}
		}
		
		return selected;
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause();
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// On each pause the list position is written to the activity's preferences, and so are the
		// playback state and current index when a playlist exists.
		saveListPosition();

		// onRetainNonConfigurationInstance sets this flag, and each pause clears it.
		configChanging = false;
	}

	/**
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Dialog 2 is filled from the trackInfo fields each time it is shown. Each view lookup
			// tolerates a missing view, so a layout without some of these ids still works.
			if (showingTrackInfo && this.trackInfoView != null) {
				// Set the text. If text is empty, then change to 'No xxx'.
				// Hide heading, line & field if text is empty.

				TextView titleText = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);

				if (titleText != null) {
					// The title row is never hidden: a null or empty title shows the no-title
					// string instead.
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(
								this.getString(R.string.no_title));
					}
				}

				// Artist

				View heading = this.trackInfoView
						.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) this.trackInfoView
						.findViewById(R.id.artist_text);

				// A field's heading, separator line and text are switched together, so a field is
				// either fully shown or fully gone.
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Album

				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) this.trackInfoView
						.findViewById(R.id.album_text);

				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				

				// Year

				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);

				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Shoutcast

				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Description

				heading = this.trackInfoView
						.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);

				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The scroll view is given a posted ScrollToTask instead of a direct
						// scroll call, so the scroll runs after this preparation has finished.
						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToTask(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts a lookup chosen by item type: a shoutcast query for live streams, an
			// asset file descriptor for assets, and the uri for everything else. The task is kept
			// in trackInfoTask so that it can be cancelled.
			AudioItem audioItem = trackInfoItem;				
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					StreamInfoHandler streamHandler = new StreamInfoHandler(this, audioItem);
					
					ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(streamHandler);
					trackInfoTask = shoutcastTask;
					shoutcastTask.execute(audioItem.getUri());
				} else {
					MetadataHandler metadataHandler = new MetadataHandler(this, audioItem);
					
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(metadataHandler);
						trackInfoTask = assetTask;
						try {
							String assetFileName = audioItem.getUri();
							// Restored after a rotation, the dialog may come before the playlist is loaded
							String folder = (playlist != null) ? playlist.getFolder() : "Radio34986";
							
							// A null or empty folder leaves the uri as the asset path; otherwise,
							// for example, folder Radio34986 and uri a.mp3 give Radio34986/a.mp3.
							if (folder != null && !"".equals(folder)) {
								assetFileName = folder + "/" + assetFileName;
							}
							
							assetTask.execute(this.getAssets().openFd(assetFileName));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetInfoTask(this, audioItem));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(metadataHandler);
						trackInfoTask = streamTask;
						streamTask.execute(audioItem.getUri());
					}
				}
			} else {
				// With no pending item, no lookup starts, and a toast task is posted instead.
				if (handler != null) {
					handler.post(new UnavailableInfoToast(this));
				}
			}
		}
	}

	/**
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on return. An EXPANDED status starts a new
		// expansion, a SAVED status reloads the file with a one-day maximum age, and any other
		// status leaves the list as it is.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio34986_PlaylistManager.loadStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();				
			} else {
				if (status == PlaylistStatus.SAVED) {
					loadPlaylist(DateUtils.DAY_IN_MILLIS);
				}
			}
		}
	}

	/**
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it and then clears it, so later
		// resumes keep the user's own scrolling.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycleHelper.onResume(this);		
	}

	/**
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Called when the activity is recreated for a configuration change, so the flag is raised
		// before the default value is returned.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in listState, so a resume that follows without recreation
		// applies it in onResume.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		

		// The pending item is saved only while a lookup is running; onCreate treats its presence
		// as restoring track info.
		if (this.trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);	
		}
		
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		// Remember the scroll position of the track info display
		if (this.showingTrackInfo) {
			if (this.trackInfoView != null) {
				View scrollView = this.trackInfoView
						.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The scroll offset is read from the live view only while the info dialog is
					// showing. Otherwise the key is not written, and onCreate reads the default of
					// 0.
					this.trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
				}
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressActionPending);
		outState.putBoolean("NeedRefreshAction", this.refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}
	
	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.refreshAccentColor(getSupportActionBar(), accentColor);
		// The player type is read again from the podcast preferences on each start.
		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound at most once between a start and a stop; serviceBindRequested
		// blocks a second bind while the first is still connecting.
		if (!this.serviceBound && !this.serviceBindRequested) {
			this.serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev245803.app276390.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev245803.app276390.extra.PLAYER_TYPE", 3);
			bindService(intent, this.audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on each start; onStop unbinds it only if cacheServiceBound is
		// set.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
				Context.BIND_AUTO_CREATE);
		
		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and sets the field back to null, so each start registers one of each.
		if (this.audioServiceReceiver == null) {
			IntentFilter audioIntentFilter = new IntentFilter(
					"com.mivorio.dev245803.app276390.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev245803.app276390.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev245803.app276390.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev245803.app276390.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev245803.app276390.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio34986AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioIntentFilter);
			}
		}
		
		if (this.setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev245803.app276390.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev245803.app276390.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Radio34986SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver, setRingtoneFilter);
			}
		}
		
		if (this.playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio34986PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// Brings the controls in line with the service's state if the service is already
		// connected.
		this.updatePlaybackUi();
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving it.
		if (playlistExpandable && !Radio34986_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Unbinding resets both bind flags, so the next onStart binds again.
		if (serviceBound) {
			unbindService(this.audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// The cached view references are dropped; setTrackTitle and resetProgress look them up
		// again when needed.
		trackTitleView = null;
		seekBar = null;

		// Hides the refresh spinner and clears any pending request for it.
		hideRefreshProgress();
		
		ActivityLifecycleHelper.onStop();

	}

	/**
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis through
	 * unchanged. The receiver registered in onStart handles the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.action.LOAD", null, this, Radio34986_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME", "Radio34986_playlist.json");
		intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Build text describe currently playing audio item
	 * 
	 * @param audioItem
	 *            audio item to describe
	 * @return text describing audio item
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		
		if (audioItem != null) {
			String listeningToFragment = getString(R.string.listening_to);
			String songTitle = audioItem.getTitle();
			
			// With a title, the text is the listening-to phrase plus the title, then whichever of
			// album, artist and year are present, in brackets, separated by commas and in that
			// order. For example, title T, artist A and year Y give the phrase followed by "T (A,
			// Y)".
			if (songTitle != null && songTitle.length() > 0) {
				nowPlaying = listeningToFragment + " " + songTitle;
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				
				if (hasAlbum || hasArtist || hasYear) {
					nowPlaying += " (";
					
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", " + artist;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else {
						if (hasArtist) {
							nowPlaying += artist;
							if (hasYear) {
								nowPlaying += ", " + year;
							}
						} else {
							if (hasYear) {
								nowPlaying += year;
							}
						}						
					}
					
					nowPlaying += ")";						
				}
				
				// Remote items also get their uri appended after a space.
				if (audioItem.isRemote()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			} else {
				// Without a title the uri takes its place; with neither, the result stays empty
				// and callers substitute the default title.
				String fileName = audioItem.getUri();
				
				if (fileName != null && fileName.length() > 0) {
					nowPlaying = listeningToFragment + " " + audioItem.getUri();
				}
			}
		}
		
		return nowPlaying;
	}

	private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		
		// External storage must be mounted before a track can be set as a sound; otherwise the
		// toast names the sound type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {			
			if (playlist != null) {
				// An out-of-range position becomes null and is reported as an item that could not
				// be fetched.
				AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						String what = getTypeLabel(type);
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, what), 
								Toast.LENGTH_LONG).show();
					} else {
						// A device counts as a phone unless TelephonyManager reports
						// PHONE_TYPE_NONE, and it also counts as one when the service is missing.
						// A non-phone can still set notification and alarm sounds; only the
						// ringtone is refused.
						boolean isPhone = true;
						TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						
						if (telManager != null) {
							isPhone = telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						
						if (isPhone || type != RingtoneManager.TYPE_RINGTONE) {
							// SetRingtoneService does the work with the item, the playlist folder
							// and the type. Its success and error broadcasts are the ones
							// Radio34986SetRingtoneReceiver listens for.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev245803.app276390.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev245803.app276390.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev245803.app276390.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}	
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();	
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();	
			}
		} else {
			String what = getTypeLabel(type);
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, what), 
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Maps the three RingtoneManager types used here to their labels; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String what;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			what = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			what = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			what = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return what;
	}

	/**
	 * The first call creates the PlaylistAdapter, and later calls swap the playlist into the
	 * existing adapter. Either way the position saved by saveListPosition is restored, defaulting
	 * to row 0 at offset 0.
	 */
	final void updateListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio34986));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * The mode goes to both this activity's playlist and the service's current playlist, which may
	 * be different objects. It is then stored as PLAYLIST_MODE in the shared AudioActivity
	 * preferences. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		Playlist activePlaylist = null;
		
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
		
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app276390.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except that the service takes the repeat mode itself and
	 * the value is stored as REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app276390.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * One short toast is created on first use and then reused, so quick toggles update its text
	 * rather than stacking new toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Pause is shown and play hidden only when playback is on and the service is on this playlist;
	 * in every other case play shows and pause hides.
	 */
	final void updatePlayPauseButtons(boolean isPlaying) {
		boolean playlistActive = isPlaying && isPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playlistActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playlistActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static so that code holding the activity can clear its pending lookup task.
	 */
	static void clearTrackInfoTask(Radio34986 radio) {
		radio.trackInfoTask = null;
	}

	static void clearTrackInfoItem(Radio34986 radio) {
		radio.trackInfoItem = null;
	}

	// New track info opens at the top.
	static void resetTrackInfoScroll(Radio34986 radio) {
		radio.trackInfoScrollY = 0;
	}

	// A remnant without effect.
	static void refreshTimer() {
	}

	// The audio service plays in order: no random choice of the next track.
	static boolean isRandomPlayback() {
		return false;
	}

	/**
	 * Static so that code holding the activity can drop its cache service reference.
	 */
	static void clearCacheService(Radio34986 radio) {
		radio.audioCacheService = null;
	}

	// Marks the playlist's entries in the cache from the cached files and the network.
	void syncCache() {
		// The previous task is cancelled before a new one replaces it, and the task reaches this
		// activity through its radio field.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
		}
		cacheRefreshTask = new CacheRefreshTask();
		cacheRefreshTask.radio = this;
		cacheRefreshTask.execute();
	}

	/**
	 * Checks whether the audio cache holds a file for the given uri.
	 */
	final boolean isTrackCached(String uri) {
		// Returns false without the cache service or for a null or empty uri. Otherwise the file
		// path the service gives for the uri must exist on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the current track when the service already plays it.
	 */
	final void attachPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			
			if (currentPlaylist != null) {
				Playlist.checkState();
				
				// When the service's list is this activity's own playlist object, no remapping is
				// done. Otherwise a new list that does not match the service's list is not
				// attached at all.
				if (!currentPlaylist.isSameAs(playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					
					// The service's current index is kept if its item is still the track the
					// service holds. If not, the current item is looked up in the new list, first
					// as an item and then by uri. An index of -1 leaves the new list's index
					// unchanged.
					int index = currentPlaylist.getCurrentIndex();
					
					if (index == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// The new list takes the service's playback state before it replaces the service's
				// playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.refreshState();
		}
	}
	
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// Ensure we are able to find the item
		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		// The service receives the playlist and a play intent carrying the index. trackTitleView
		// is cleared so that the next updatePlaybackUi rewrites the title from the service.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshState();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev245803.app276390.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			
			
			// If the service is not yet bound, the play intent doubles as the bind intent.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, this.audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				// Already bound, update UI so the user knows we are handling the request.
				updatePlaybackUi();
			}			
		}
	}

	final void updatePlaybackUi() {
		// Update the UI to match the current state of the playlist.
		if (audioService != null) {
			// Nothing changes unless the service is on this playlist. The title is rewritten only
			// while trackTitleView is null, the time shows the service position or 0:00, and while
			// playing the position updater is scheduled one second ahead.
			if (isPlaylistActive()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setCurrentTimeText(TimeFormat.format(position));
					} else {
						setCurrentTimeText("0:00");
					}
					
					if (audioService.isPlaying()) {	
						if (currentTimeView != null) {							
							currentTimeView.postDelayed(positionUpdater, 1000);
						}
					}
				} else {
					setCurrentTimeText("0:00");
				}

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	
	/**
	 * True only when the service is connected and its playlist matches this activity's; the UI
	 * updates and the receivers depend on this check.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()); 
	}
	
	/**
	 * Uses the activity's playlist mode first, then the service's, and falls back to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}

		return mode;
	}

	private void saveListPosition() {
		// Stores the first visible row and its pixel offset from the list top. For example, row 5
		// scrolled 40 px up gives listIndex 5 and listTop -40, the pair that setSelectionFromTop
		// takes back.
		int first = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int top = (firstView == null) ? 0 : (firstView.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", first);
				edit.putInt("listTop", top);
				
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				edit.commit();
			}
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the view cannot be found, so the title still reaches the
		// saved state.
		this.statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}		
	}

	final void setCurrentTimeText(String text) {
		// Finds the time view on first use and caches it; updatePlaybackUi also posts the position
		// updater on this view.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}

	}

	final void stopTimeBlink() {
		// After the blinker stops, the time view is made visible; nothing happens until the view
		// has been looked up.
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	final void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	final void resetProgress() {
		// Zeroes the seek bar, finding it first if onStop dropped it, and shows 0:00.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	private void showRefreshProgress() {
		// Swaps the refresh item for an indeterminate progress view. Before the menu exists, the
		// request is recorded in progressActionPending, and onCreateOptionsMenu applies it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		} else {
			progressActionPending = true;
		}
		
	}

	final void hideRefreshProgress() {
		// Restores the plain refresh item and clears any pending request, so a later
		// onCreateOptionsMenu does not show the spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressActionPending = false;
	}
	
	final void expandPlaylist() {
		// Sends the manager a playlist with the fixed id and no tracks added, together with the
		// resource array ids for files, titles, descriptions and types. It asks the manager to
		// save to the same JSON file that loadPlaylist reads. The spinner stays until the receiver
		// hides it on EXPANDED or on an ERROR_EXPANDING status.
		Intent intent = new Intent("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.action.EXPAND", null, this, Radio34986_PlaylistManager.class);
		Playlist theList = 				
				new PlaylistBuilder(this).setId(
						"Radio34986/radio_playlist_276390_245803_34986")
						.setUpdateMode(UpdateMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(this.getClass().getName())
						.build();
		
		if (theList != null) {
			intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST", theList);
			intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Radio34986_track_files);
			intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Radio34986_track_titles);
			intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Radio34986_track_descriptions);
			intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Radio34986_track_types);
			intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME", "Radio34986_playlist.json");
			intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder returns null, the existing adapter contents are shown again.
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}	
	}

	final void savePlaylist() {
		// Hands the current playlist to the manager to write to the JSON file; this runs on stop
		// and after each load.
		Intent intent = new Intent("com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.action.SAVE", null, this, Radio34986_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME", "Radio34986_playlist.json");
		intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}
	
	private Intent createShareIntent() {
		String nowPlaying = "";

		// While the service has a track, the text comes from its now-playing text, unless that
		// equals the no-track string, plus the uri for remote items. Otherwise the local current
		// item is described by buildNowPlayingText.
		if (audioService != null && audioService.hasCurrentTrack()) {				
			String wholeStatus = audioService.getNowPlayingText();
			if (wholeStatus != null && wholeStatus.length() > 0 && !wholeStatus.equals(getString(R.string.no_track))) {
				String listeningToFragment = getString(R.string.listening_to);
				nowPlaying = listeningToFragment + " " + wholeStatus;
			}

			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.isRemote()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}

		// An empty result falls back to the listening-to phrase plus the action bar's default
		// title.
		if (nowPlaying.length() == 0) {
			String title = ActionBarHelper.getDefaultTitle(this, accentColor);
			String listeningToFragment = getString(R.string.listening_to);
			
			nowPlaying = listeningToFragment + " " + title;
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}
}
