/*
 * Shows a radio playlist in a list with play, pause, stop, previous and next controls, and drives
 * a bound audio service and an audio cache service mostly through start-service intents. On start
 * it binds both services and registers receivers for player state, playlist manager and ringtone
 * broadcasts; on stop it unbinds and unregisters them, first saving the playlist when it is
 * expandable. The playlist is either built at once from resource arrays or, when expandable,
 * loaded from a JSON file or expanded by a separate playlist manager service, whose broadcasts
 * replace the playlist field and hand it to the audio service. Track info is fetched by background
 * tasks started when the progress dialog is prepared, and the fetch state and results are kept in
 * the saved instance state so they survive recreation.
 */
package com.mivorio.dev245803.app276390;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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
import android.widget.ListAdapter;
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

public class Radio34984 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Saved and restored with the instance state. When true, onPrepareDialog fills the track info
	 * dialog, and onCreate asks the playlist manager for the saved file with a maximum age of zero
	 * instead of one day.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Group ids for context menu entries. onCreateContextMenu uses them as the group and the list
	 * position as the item id, and onContextItemSelected switches on the group and adds
	 * trackIndexOffset to the item id.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_PLAY_FROM_CACHE = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_FOR_LATER = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_STREAM = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_RESET = 18;
	private static final int CONTEXT_MENU_DELETE_FROM_CACHE = 19;
	
	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; the two that are not private
	 * can be referred to by other classes in the package.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Added to a list position to get the playlist index in onListItemClick, onCreateContextMenu
	 * and onContextItemSelected. With an offset of 0, row 3 maps to track 3.
	 */
	private int trackIndexOffset;

	/**
	 * The single file name the playlist manager is given for loading, saving and expanding, so all
	 * three requests work on the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME
		= "Radio34984_playlist.json";
		
	/**
	 * The activity's own playlist. It is replaced whenever the playlist manager broadcasts a
	 * loaded or expanded playlist, and may be null until then.
	 */
	Playlist playlist;
	/**
	 * Set to null in onDestroy; each use checks it first, either directly or through
	 * isPlayingPlaylist.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * onStop unbinds the cache connection only when this is true, then clears it.
	 */
	boolean cacheServiceBound;
	/**
	 * The last text given to setTrackTitle. It is saved and restored so the title survives
	 * recreation, and the audio receiver compares it with the no-track string.
	 */
	String statusText;
	
	private TextView titleView;
	TextView currentTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Looked up lazily in resetProgress and set to null in onStop so a fresh view is found after
	 * the next start.
	 */
	SeekBar seekBar;
	/**
	 * Whether the playlist has to be expanded by the playlist manager. It decides how onCreate and
	 * onRestart load the playlist and whether onStop saves it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;
	/**
	 * List scroll state taken from onRestoreInstanceState and kept only until onResume applies it
	 * once.
	 */
	private Parcelable listState;
	
	/**
	 * Exists only after onCreateOptionsMenu has kept the refresh item; showRefreshProgress puts
	 * the spinner on it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh menu item existed, so
	 * onCreateOptionsMenu can start the spinner once the item is found.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Whether the options menu keeps the refresh item; true when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Non-null only while registered: onStart registers a receiver only when its field is null,
	 * and onStop unregisters it and clears the field, so each is registered at most once per
	 * start.
	 */
	private Radio34984.AudioServiceReceiver audioServiceReceiver;
	private Radio34984.PlaylistManagerReceiver playlistManagerReceiver;
	private Radio34984.SetRingtoneReceiver ringtoneReceiver;
	/**
	 * These flags decide which context menu entries are added and whether a selected sound or
	 * share entry acts.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When true the options menu wires a share action provider; otherwise the share item is
	 * removed.
	 */
	private boolean shareActionEnabled = false;
	/**
	 * White marks the color as not yet chosen, so onCreate replaces it with the helper's accent
	 * color.
	 */
	int accentColor = Color.WHITE;
	/**
	 * Reloaded from the podcast preferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * Created once by showToast and reused, so each mode message updates the same toast.
	 */
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Keeps onStart from binding again while a bind is pending; onStop clears it together with
	 * serviceBound so the next start binds afresh.
	 */
	private boolean bindRequested = false;
	/**
	 * Inflated by onCreateDialog for the track info dialog and read by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * The item whose info is being fetched. While non-null it is saved under GettingTrackInfo, so
	 * the fetch can be started again after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * The fetched track fields shown by the track info dialog; each is written to the saved state
	 * and read back in onCreate.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, taken from its scroll view when the state is saved.
	 */
	int trackInfoScrollY;
	/**
	 * The running track info fetch; onDestroy cancels it.
	 */
	Cancellable trackInfoTask;
	ShoutcastInfoTask artLoadTask;
	/**
	 * At most one sync runs: syncCache cancels the previous task before starting another, and
	 * onStop cancels it.
	 */
	private CacheSyncTask cacheSyncTask;
	
	boolean showTimeOnNextBlink = false;
	
	// The audio service picks the next track at random when set.
	static boolean randomSetting;
	
	/**
	 * Used to post follow-up work from onPrepareDialog so it runs after that method returns.
	 */
	private final Handler handler = new Handler();
	
	private ServiceConnection playerConnection = new RadioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	
	/**
	 * Started when playback pauses and stopped by stopBlinking when playback stops, prepares or
	 * plays.
	 */
	Ticker timeBlinker = new Ticker(new BlinkTask(this));
	
	/**
	 * Posted on the time view one second after updatePlaybackUi finds the player playing.
	 */
	Runnable positionUpdater = new ProgressTask(this);
	

	
	/**
	 * Builds share text for an item: a prefix from the listening_to string, then the title with
	 * album, artist and year in parentheses, then the Uri for remote items. With prefix P, title
	 * "Song", no album, artist "Ann" and year "1999", the result is "P Song (Ann, 1999)". Without
	 * a title it is the prefix and the Uri, and it is empty for a null item or one with neither
	 * title nor Uri.
	 */
	private String describeTrack(AudioItem audioItem) {
		String description = "";
		
		if(audioItem != null) {
			String trackTitle = null;
			String trackAlbum = null;
			String trackArtist = null;
			String trackYear = null;
			String listeningTo = getString(R.string.listening_to);
			
			trackTitle = audioItem.getTitle();
			if((trackTitle != null) && (trackTitle.length() > 0)) {
				// Start with the title.
				description = listeningTo +	" " + trackTitle;
				
				// Add the album, artist and year, if available.
				trackAlbum = audioItem.getAlbum();
				trackArtist = audioItem.getArtist();
				trackYear = audioItem.getYear();
				
				boolean hasAlbum = ((trackAlbum != null) && (trackAlbum.length() > 0));
				boolean hasArtist = ((trackArtist != null) && (trackArtist.length() > 0));
				boolean hasYear = ((trackYear != null) && (trackYear.length() > 0));
				
				// Parentheses are added only when at least one of album, artist or year is
				// present; the first one present starts the list and later ones get a comma.
				if(hasAlbum || hasArtist || hasYear) {
					description += " (";
					if(hasAlbum) {
						description += trackAlbum;
						
						if(hasArtist) {
							description += ", " + trackArtist;
						}
						
						if(hasYear) {
							description += ", " + trackYear;
						}
					}
					else if(hasArtist) {
						description += trackArtist;
						
						if(hasYear) {
							description += ", " + trackYear;
						}						
					}
					else if(hasYear) {
						description += trackYear;
					}
					
					description += ")";
				}
				
				// Add the Uri if necessary.
				if(audioItem.isRemote()) {
					// The Uri is appended only on the titled path; the untitled path already
					// consists of the Uri.
					if(description.length() > 0) {
						description += " ";
					}
					description += audioItem.getUri();
				}
			}
			else {
				// No track title, just describe the item by Uri.
				String trackUri = audioItem.getUri();
				if((trackUri != null) && (trackUri.length() > 0)) {
					description = listeningTo + " " + audioItem.getUri();
				}
			}
		}
		
		return description;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The lifecycle helper is told before the default handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}


	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
			
			if(id == R.id.play) {
				if(audioService != null) {
					// The service gets this playlist before the play intent, so the track index
					// extra refers to this list; with no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.refreshState();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev245803.app276390.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev245803.app276390.extra.PLAYER_TYPE", 3);
					startService(playIntent);	
				}
			}
			else if(id == R.id.pause) {
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if(id == R.id.stop) {
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if(id == R.id.prev) {
				if(isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else {
					if(playlist != null) {
						playlist.movePrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}					
				}
				
				
			}
			else if(id == R.id.next) {
				if(isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else {
					if(playlist != null) {
						playlist.moveNext(AdvanceType.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}					
				}
			}
			else if(id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = currentPlaylistMode();
				// Any mode other than sequential counts as shuffle being on, so the tap switches
				// back to sequential.
				if(mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if(id == R.id.indicator_repeat_box) {
				// With no playlist the mode reads as off, so a tap still asks for one-track
				// repeat, which setRepeatMode passes to the service and stores in the preferences.
				RepeatMode mode = (playlist != null) ? playlist.repeatMode : RepeatMode.OFF;
				switch(mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
						break;
						
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
						break;
						
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, "Repeat is off.");
						break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		int index = item.getItemId();
		if(index != -1) {
			handled = true;
			index += trackIndexOffset;
			switch(item.getGroupId()) {
				case CONTEXT_MENU_RINGTONE:
					if(ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case CONTEXT_MENU_NOTIFICATION:
					if(notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case CONTEXT_MENU_ALARM:
					if(alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				case CONTEXT_MENU_TRACK_INFO:
					// Only records the item and shows the progress dialog; the fetch itself starts
					// in onPrepareDialog for that dialog.
					if(playlist != null) {
						AudioItem trackAudioItem = playlist.getItem(index);
						if(trackAudioItem != null) {
							trackInfoItem = trackAudioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
					
				case CONTEXT_MENU_PLAY:
					playTrackAt(index);
					break;
					
				case CONTEXT_MENU_STREAM:
					playTrackAt(index);
					break;
					
				case CONTEXT_MENU_PAUSE:
					// Pause and stop act only when the service is playing this playlist and the
					// chosen track is its current one. Auto resume is turned off first so the
					// service stays paused or stopped.
					if((audioService != null) && (playlist != null)) {
						boolean audioServiceReady = false;
						if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioServiceReady = true;
						}
						
				    	if(audioServiceReady) {
				    		audioService.refreshState();
			        		audioService.setAutoResume(false);
				    		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				    	}						
					}
					break;
					
				case CONTEXT_MENU_STOP:
					if((audioService != null) && (playlist != null)) {
						boolean audioServiceReady = false;
						if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioServiceReady = true;
						}
						
				    	if(audioServiceReady) {
				    		audioService.refreshState();
			        		audioService.setAutoResume(false);
				    		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				    	}						
					}
					break;		
					
				case CONTEXT_MENU_RESET:
					// For the current track of a playing playlist the service position is reset as
					// well as the cached progress; for any other track only the cached progress
					// goes back to 0. The list redraws so the row shows the reset progress.
					if((audioService != null) && (playlist != null)) {
						boolean audioServiceRefreshed = false;
						if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioServiceRefreshed = true;
							audioService.refreshState();
			        		audioService.setAutoResume(false);				
			        		audioService.resetPosition();
			        		if(cacheService != null) {
			        			cacheService.setProgress(playlist.getItemUri(index), 0);
			        		}
						}
						else {
							if(cacheService != null) {
			        			cacheService.setProgress(playlist.getItemUri(index), 0);
							}
						}
						
						if((cacheService != null) || audioServiceRefreshed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}						
					}
					break;
					
				case CONTEXT_MENU_CANCEL_DOWNLOAD:
					if(cacheService != null) {
						if(playlist != null) {
							AudioItem trackAudioItem = playlist.getItem(index);
							if(trackAudioItem != null) {
								cacheService.cancelDownload(trackAudioItem.getUri());
							}
						}
					}
					break;				
					
				// With the cache service bound the file is deleted directly; otherwise the service
				// is started with a delete intent carrying the same Uri.
				case CONTEXT_MENU_DELETE_FROM_CACHE:
					if(playlist != null) {
						AudioItem trackAudioItem = playlist.getItem(index);
						if(trackAudioItem != null) {
        					if(cacheService != null) {
        						cacheService.deleteCachedFile(trackAudioItem.getUri());
        					}
        					else {
			            		Intent deleteIntent = new Intent("com.mivorio.dev245803.app276390.AudioCache.action.DELETE", null, 
	    		            			this, AudioCacheService.class);
			            		deleteIntent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", trackAudioItem.getUri());
			            		startService(deleteIntent);    		            		
        					}
						}
					}
					break;
					
				case CONTEXT_MENU_PLAY_FROM_CACHE:
					if(playlist != null) {
						AudioItem trackAudioItem = playlist.getItem(index);
						if(trackAudioItem != null) {
							// Live streams and items that cannot be cached are ignored. The third
							// download argument matches the autoplay extra of the fallback intent:
							// true here, false for download for later.
							if(trackAudioItem.isCacheable() && !trackAudioItem.getType().isLiveStream()) {
								if(cacheService != null) {
        							cacheService.download(trackAudioItem.getUri(), false, true);
				        		}
				        		else {
			            			Intent downloadIntent = new Intent("com.mivorio.dev245803.app276390.AudioCache.action.DOWNLOAD", null, 
	    		            				this, AudioCacheService.class);
			            			downloadIntent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", trackAudioItem.getUri());
			            			downloadIntent.putExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY", true);
			            			startService(downloadIntent);	        		            		
        						}
							}
						}
					}
					break;
					
				case CONTEXT_MENU_DOWNLOAD_FOR_LATER:
					if(playlist != null) {
						AudioItem trackAudioItem = playlist.getItem(index);
						if(trackAudioItem != null) {
							if(trackAudioItem.isCacheable() && !trackAudioItem.getType().isLiveStream()) {
								if(cacheService != null) {
        							cacheService.download(trackAudioItem.getUri(), false, false);
				        		}
				        		else {
			            			Intent downloadIntent = new Intent("com.mivorio.dev245803.app276390.AudioCache.action.DOWNLOAD", null, 
	    		            				this, AudioCacheService.class);
			            			downloadIntent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", trackAudioItem.getUri());
			            			downloadIntent.putExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY", false);
			            			startService(downloadIntent);	        		            		
        						}
							}
						}
					}
					break;					
					
				case CONTEXT_MENU_SHARE:
					if(shareEnabled) {
						Intent shareIntent = null;
						if(playlist != null) {
							AudioItem trackAudioItem = playlist.getItem(index);
							if(trackAudioItem != null) {
								// An empty description falls back to the prefix and the default
								// title, so the share text is never empty.
								String description = describeTrack(trackAudioItem);
								
								if(description.length() == 0) {
									String defaultTitle = ActionBarHelper.getDefaultTitle(this, accentColor);
									description = getString(R.string.listening_to) + " " + defaultTitle;
								}
								
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);					
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						}
						
						if(shareIntent != null) {
							startActivity(shareIntent);	
						}
					}
					break;
					
				default:
					handled = false;
					break;
			}
		}
		
		// The superclass decides for items with id -1 or an unknown group.
		if(!handled) {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/** 
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the control stub is inflated and the buttons are looked
		// up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// With no inflated id the inflated controls keep the ids from their own layout, so
			// R.id.play and the others can be found below.
			viewStub.setInflatedId(View.NO_ID);
			View controlsView = viewStub.inflate();
			if (controlsView == null) {
				viewStub.setVisibility(View.GONE);
			}
		}

		// Buttons are found lazily here and again in updatePlayPauseButtons, and each is wired to
		// onClick.
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		if(stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		if(accentColor == Color.WHITE) {
			accentColor = ActionBarHelper.getAccentColor(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setHomeButtonEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, accentColor);
		}
		
		final ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio34984_background_image);
		}
		
		View frostingView = findViewById(R.id.background_frosting);
		if(frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		boolean savedTrackInfo = false;
		// savedTrackInfo is true when a fetch was pending or the dialog was open, which later
		// shortens the file age limit to zero.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			savedTrackInfo = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				// The restored title is shown at once, before any broadcast arrives.
				setTrackTitle(statusText);
			}
			
			startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is not busy, an expandable playlist is requested from the saved file
		// and arrives by broadcast, while a plain playlist is built here from the resource arrays
		// and shown at once.
		if(!Radio34984_PlaylistManager.isLoading(this)) {
			playlistExpandable 
			= Playlist.isExpandable(this, R.array.Radio34984_track_types, R.array.Radio34984_track_files);
			
			if(playlistExpandable) {
				// Try to load from a file. No need to expand if it was recent.
				needRefreshAction = true;
				
				long expirationInterval = 0L;
				// Normally a saved file up to one day old is accepted; when restoring track info
				// the age limit is zero.
				if(!showingTrackInfo && !savedTrackInfo) {
					expirationInterval = DateUtils.DAY_IN_MILLIS;
				}
				
				loadPlaylistFromFile(expirationInterval);
			}
			else {	
				// If the playlist does not need to be expanded, then start it right away.
				playlist = new PlaylistBuilder(this)
							.setId("Radio34984/radio_playlist_276390_245803_34984")
							.addTracks(this, R.array.Radio34984_track_files, R.array.Radio34984_track_titles, 
									R.array.Radio34984_track_descriptions, R.array.Radio34984_track_types)
							.setUpdateMode(UpdateMode.AUTOMATIC)
							.setPlaylistMode(currentPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwnerClassName(this.getClass().getName())
							.build();
				refreshListAdapter(listView);
			}
		}
		else {
			// The Playlist Manager is loading or expanding the playlist.
			if(savedInstanceState == null) {
				// Only on first creation.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio34984_track_types, 
						R.array.Radio34984_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// An expansion in progress is shown with the refresh spinner now, or as soon as the
			// menu item exists.
			if(Radio34984_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}

	    }
		
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		
		ActivityLifecycleHelper.onCreate(this);
		AppInitHelper.init(this);
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// menuInfo.position is the track index (of the entire playlist) 
		// shifted to what the list is showing.
		int index = adapterMenuInfo.position + trackIndexOffset;		
		if((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				
				menu.add(CONTEXT_MENU_TRACK_INFO, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if(ringtoneEnabled) {
				menu.add(CONTEXT_MENU_RINGTONE, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION, adapterMenuInfo.position, ContextMenu.NONE, 
						R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_share);
			}
				
		}		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
		case DIALOG_ABOUT:
        	dialog = AboutDialogs.createAboutDialog(this);			
			break;
			
		case DIALOG_TRACK_INFO:
			// The view is kept in a field because onPrepareDialog and onSaveInstanceState read its
			// children later.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(R.string.ok, new ClickDismissListener(this))
			.setOnCancelListener(new CancelListener(this))
			.create();
			break;
			
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to CancelDialogListener with this activity.
			progressDialog.setOnCancelListener(new CancelDialogListener(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if(shareActionEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
		        ShareActionProvider shareActionProvider 
		        	= (ShareActionProvider)shareItem.getActionProvider();
		        shareActionProvider.setShareHistoryFileName("share_history.xml");
		        shareActionProvider.setShareIntent(buildShareIntent());						
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if(needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if(startProgressWhenActionReady) {
	        	showRefreshProgress();
	        }
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
        if(trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }

    	trackInfoItem = null;

    	this.audioService = null;
		
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// The row position plus the offset gives the track index; negative results are ignored.
		int trackIndex = position + trackIndexOffset;
		if(trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		
		super.onListItemClick(listView, view, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

        // Handle item selection
        switch(item.getItemId()) {
        case R.id.stop:
        	if(audioService != null) {
        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        	}
        	handled = true;
        	break;
        	
        case R.id.refresh:
        	savePlaybackPosition();
        	expandPlaylist();
        	handled = true;
            break;
	        	
        case R.id.share:
        	startActivity(buildShareIntent());
        	handled = true;
        	break;
        	
        case R.id.shuffle_mode_on:
        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        	
        case R.id.shuffle_mode_off:
        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
	        	
        case R.id.repeat_mode_off:
        	if(playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
            	handled = true;
        	}
            break;
	        	
        case R.id.repeat_mode_single:
        	if(playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	handled = true;
        	}
            break;
	        	
        case R.id.repeat_mode_all:
        	if(playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	handled = true;
        	}
            break;
	        	
        case R.id.goto_current_track:
        	// This entry always answers with a toast and never scrolls the list.
        	Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
        	handled = true;
        	break;
        }

        if(!handled) {
        	handled = ActionBarHelper.handleMenuItem(this, item);
        }
        
        if(!handled) {
        	handled = super.onOptionsItemSelected(item);
        }

        return handled;
	}

	@Override
	protected void onPause() {
		// Saves the list position and playback state to preferences on every pause, and clears the
		// config change flag.
		ActivityLifecycleHelper.onPause();
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if(id == DIALOG_TRACK_INFO) {
			if(showingTrackInfo && (trackInfoView != null)) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					if((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);     
						// The scroll is posted so it runs after the dialog has laid out its text.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							scrollView.post(new ScrollToPositionTask(this, scrollView));
						}						
					}
				}
				else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if(descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}

			}
		
		}
		else if(id == DIALOG_GETTING_TRACK_INFO) {
			// Restored items are read from this field, so a fetch interrupted by recreation starts
			// again here.
			AudioItem audioItem = trackInfoItem;
			if(audioItem != null) {
				if(audioItem.getType().isLiveStream()) {
					// For a Shoutcast stream.
					RadioStatsListener statsListener = new RadioStatsListener(this, audioItem);
					ShoutcastInfoTask shoutcastInfoTask = new ShoutcastInfoTask(statsListener);
					trackInfoTask = shoutcastInfoTask;
					shoutcastInfoTask.execute(audioItem.getUri());
				}
				else {
					// For downloaded audio.
					RadioTrackInfoLoader trackInfoLoader = new RadioTrackInfoLoader(this, audioItem);
					if(audioItem.isAsset()) {
				        // Asset
						AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoLoader);
						trackInfoTask = assetInfoTask;
						
				        try {
							String uri = audioItem.getUri();
							
							// Restored after a rotation, the dialog may come before the playlist is loaded
							String folder = (playlist != null) ? playlist.getFolder() : "Radio34984";
							if((folder != null) && !"".equals(folder)) {
								// Append folder if not blank
								uri = folder + "/" + uri;
							}
							// openFd throws IOException when the asset cannot be opened; the catch
							// clears the task and item and posts ShowTrackInfoTask, so the flow
							// goes on without the asset's data.
							AssetFileDescriptor assetFD = getAssets().openFd(uri);
							assetInfoTask.execute(assetFD);
						} catch (IOException e) {
							e.printStackTrace();
							// Continue
					    	trackInfoTask = null;
					    	trackInfoItem = null;
					    	if(handler != null) {
					    		handler.post(new ShowTrackInfoTask(this, audioItem));	
					    	}
						}				
					}
					else {
						// Stream
						StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoLoader);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(audioItem.getUri());
					}
				}
			}
			else {
				// With no item to fetch, the error task is posted to run after this method
				// returns.
				if(handler != null) {
			    	handler.post(new TrackInfoErrorTask(this));	
			    }
			}
		}
		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			
			PlaylistStatus playlistStatus = Radio34984_PlaylistManager.getStatus(this);
			if(playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(DateUtils.DAY_IN_MILLIS);
			}
		}

	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume applies it to the list view once.
		listState = state.getParcelable("listState");	
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag again.
		configChanging = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if(trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		
		state.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		state.putString("StatusText", statusText);
	}


	@Override
	protected void onStart() {		
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.refreshAccentColor(getSupportActionBar(), accentColor);

		streamType = PodcastPreferences.getPlayerType(this);
		
		if(!serviceBound && !bindRequested) {
			bindRequested = true;
			// The bind uses the START action with a player type extra so the service is created
			// through this intent.
			Intent startIntent = new Intent("com.mivorio.dev245803.app276390.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev245803.app276390.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		// Register for broadcasts from the AudioService.
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app276390.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev245803.app276390.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev245803.app276390.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev245803.app276390.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev245803.app276390.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Radio34984.AudioServiceReceiver(this);	
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);	
			}
		}
		
		// Register for broadcasts from the SetRingtoneService.
		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app276390.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev245803.app276390.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio34984.SetRingtoneReceiver(this);	
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);	
			}
		}
		
		// Register for broadcasts from the PlaylistManager.
		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Radio34984.PlaylistManagerReceiver(this);	
			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);	
			}
		}

		// Ensure the UI is up-to-date.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(playlistExpandable && !Radio34984_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if(serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if(cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		seekBar = null;
		titleView = null;
		
		hideRefreshProgress();
		
		ActivityLifecycleHelper.onStop();
	}


	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Asks the playlist manager to load the saved file. The result comes back as PLAYLIST_LOADED,
	 * or as PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist instead. A maximum
	 * age of one day passes DateUtils.DAY_IN_MILLIS.
	 */
	private void loadPlaylistFromFile(long expirationIntervalMillisecs) {
		Intent serviceIntent = new Intent("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.action.LOAD", null, 
				this, Radio34984_PlaylistManager.class);   
		serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				expirationIntervalMillisecs);

		startService(serviceIntent);
	}
	
	/**
	 * Creates the adapter the first time and otherwise only swaps its playlist, then scrolls to
	 * the row and offset stored by savePlaybackPosition; with nothing stored both read 0 and the
	 * list shows its top.
	 */
	private void refreshListAdapter(ListView listView) {
		if(listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if(listAdapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_radio34984));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)listAdapter;
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Position the list view to where it was before.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				int savedPosition = prefs.getInt("listIndex", 0);
				int savedTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedPosition, savedTop);
			}
		}
	}


	/**
	 * Sends the current playlist to the manager to be written to the shared file name.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.action.SAVE", null, 
				this, Radio34984_PlaylistManager.class);   
		serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST", playlist);

		startService(serviceIntent);
	}
	
	/**
	 * Stores the first visible row and how far its top sits from the list top, negative when it is
	 * partly scrolled off, for example -20. The playback state name and current index are stored
	 * too when a playlist exists.
	 */
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int listTop = (topView == null) ? 0 : topView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);		        
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Builds an empty playlist with only id, update mode, playlist mode and repeat off, and sends
	 * it with the resource array ids so the manager can fill it. The spinner stays on until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.action.EXPAND", null, 
				this, Radio34984_PlaylistManager.class);
		
		// Build the Playlist instance.
		Playlist listPlaylist = new PlaylistBuilder(this)
			.setId("Radio34984/radio_playlist_276390_245803_34984")
			.setUpdateMode(UpdateMode.AUTOMATIC)
			.setPlaylistMode(currentPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(this.getClass().getName())
			.build();
        
		if(listPlaylist != null) {
			serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST", listPlaylist);
	    	serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILES_RES_ID", R.array.Radio34984_track_files);
	    	serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio34984_track_titles);
	    	serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio34984_track_descriptions);
	    	serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio34984_track_types);
	    	
	    	serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
	    	
	    	// Save the expanded playlist so it does not have to be
	    	// expanded every time.
	    	serviceIntent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
	    	startService(serviceIntent);
	    	showRefreshProgress();			
		}
		else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}


	/**
	 * If the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu
	 * calls this again once the item is found.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		}
		else {
			startProgressWhenActionReady = true;
		}	
	}


	/**
	 * Clears the pending flag even without a menu item, so a later menu does not start the
	 * spinner.
	 */
	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}	
		startProgressWhenActionReady = false;
	}
	
	
	/**
	 * Stores the text for the saved state and finds the title view lazily, because onStop and
	 * playTrackAt clear it.
	 */
	private void setTrackTitle(String trackTitle) {
		this.statusText = trackTitle;
    	if(titleView == null) {
    		titleView = (TextView) findViewById(R.id.track_title);
    	}
    	if(titleView != null) {
    		titleView.setText(trackTitle);
    	}		
	}


	void setCurrentTimeText(String timeText) {
    	if(currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if(currentTimeView != null) {
    		currentTimeView.setText(timeText);
    	}
	}


	/**
	 * The pause button shows only when playback is running and the service is playing this
	 * playlist; in every other case the play button shows. Exactly one of the two is visible when
	 * both exist.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = false;
		if(isPlaying) {
			if(isPlayingPlaylist()) {
				playing = true;
			}				
		}
		
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			if(playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Applies the mode to the local playlist and to the service's playlist, stores its name under
	 * PLAYLIST_MODE in the shared AudioActivity preferences, and shows the message only when it is
	 * non-empty, so the menu path passing null is silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		Playlist servicePlaylist = (audioService != null) 
			? audioService.getPlaylist() : null;
		if(servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs 
			= getSharedPreferences("com.mivorio.dev245803.app276390.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
	    }
		
        if((message != null) && (message.length() > 0)) {
        	showToast(message);
        }		
	}
	
	
	/**
	 * The local playlist wins over the service, and sequential is used when neither exists.
	 */
	final PlaylistMode currentPlaylistMode() {
		// Get the current Playlist Mode: the playlist's, else the service's, else sequential.
		PlaylistMode mode = null;
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if(audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	

	/**
	 * Applies the mode to the service and the local playlist and stores its name under REPEAT_MODE
	 * in the same preferences as the playlist mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if(playlist != null) {
			playlist.setRepeatMode(mode);			
		}

		SharedPreferences prefs 
			= getSharedPreferences("com.mivorio.dev245803.app276390.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
	    }
		
        if((message != null) && (message.length() > 0)) {
        	showToast(message);
        }		
	}


	/**
	 * Requires mounted external storage, a valid index, an item that is not a live stream and, for
	 * a ringtone, a phone radio. Each failed check shows a toast; when all pass,
	 * SetRingtoneService gets the item, the playlist folder and the ringtone type.
	 */
	private void setAsRingtone(int index, int type) {
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// External storage is available.
			AudioItem audioItem = null;
			if(playlist != null) {
				if(playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if(audioItem != null) {
					if(audioItem.getType().isLiveStream()) {
						// Let the user know a live stream cannot be set.
			    		String typeName = getTypeLabel(type);
	    		    	int duration = Toast.LENGTH_LONG;
	    		    	CharSequence text = getString(R.string.unable_to_set_live_stream, typeName);
	    		    	Toast toast = Toast.makeText(this, text, duration);
	    		    	toast.show();	
					}
					else {
				    	TelephonyManager telephony 
				    		= (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				    	boolean phone = false;
				    	if(telephony != null) {
				    		// A device whose phone type is NONE may still set notification and
				    		// alarm sounds, but not a ringtone.
				    		if(telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				    			phone = true;
				    		}
				    	}
				    	
			    		boolean proceed = true;
			    		if(!phone && (type == RingtoneManager.TYPE_RINGTONE)) {
		    		    	int duration = Toast.LENGTH_LONG;
		    		    	CharSequence text = getString(R.string.unable_to_set_ringtone_on_wifi);
		    		    	Toast toast = Toast.makeText(this, text, duration);
		    		    	toast.show();		    			
			    			proceed = false;
			    		}
			    		
			    		if(proceed) {
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev245803.app276390.SetRingtoneService.AUDIO_ITEM", audioItem);
							ringtoneIntent.putExtra("com.mivorio.dev245803.app276390.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneIntent.putExtra("com.mivorio.dev245803.app276390.SetRingtoneService.RINGTONE_TYPE", type);
							
					    	startService(ringtoneIntent);
			    		}
					}
				}
				else {
		    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// External storage is not available.
    		String typeName = getTypeLabel(type);
	    	int duration = Toast.LENGTH_LONG;
	    	CharSequence text = getString(R.string.unable_to_set_no_external_storage, typeName);
	    	Toast toast = Toast.makeText(this, text, duration);
	    	toast.show();			
		}
				
	}


	/**
	 * Reuses one toast so each message updates the same toast.
	 */
	private void showToast(String message) {
		if(toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if(toast != null) {
	    	toast.setText(message);
	    	toast.show();			
		}
	}


	/**
	 * Prefers the service's now-playing text, skipped when it equals the no-track string, and adds
	 * the Uri of a remote current item. Without a current service track it describes the local
	 * current item, and empty text falls back to the prefix and default title.
	 */
	private Intent buildShareIntent() {
		String shareMessage = "";
		
		if((audioService != null) && audioService.hasCurrentTrack()) {
	        String trackDescription = audioService.getNowPlayingText();
	        if((trackDescription != null) && (trackDescription.length() > 0)) {
				if(!trackDescription.equals(getString(R.string.no_track))) {
			        shareMessage = getString(R.string.listening_to) + " " + trackDescription;
				}
	        }
	        
	        AudioItem audioItem = audioService.getCurrentItem();
	        if(audioItem != null) {
	        	// The location.
	        	if(audioItem.isRemote()) {
		        	if(shareMessage.length() > 0) {
		        		shareMessage += " ";
		        	}
		        	shareMessage += audioItem.getUri();
	        	}
	        }
		}
        else if((playlist != null) && (playlist.getCurrentIndex() != -1)) {
        	shareMessage = describeTrack(playlist.getCurrentItem());
        }				
		
		if(shareMessage.length() == 0) {
			// Fall back to a message that identifies the app.
			String defaultTitle = ActionBarHelper.getDefaultTitle(this, accentColor);
			shareMessage = getString(R.string.listening_to) + " " + defaultTitle;
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);	
		
		return sendIntent;
	}


	/**
	 * Moves the local cursor and asks the service to play from that index. The title view is
	 * cleared so updatePlaybackUi fetches the new title from the service. If the service is not
	 * bound yet, the play intent is also used to bind, and the UI updates when the connection
	 * arrives.
	 */
	private void playTrackAt(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
    	// The adapter supplies the item; a null item means nothing is played.
    	AudioItem item = (AudioItem)getListAdapter().getItem(index);
    	
    	if(item != null) {
	    	if(audioService != null) {
    			audioService.setPlaylist(playlist);
				audioService.refreshState();
				audioService.setAutoResume(false);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev245803.app276390.extra.TRACK_INDEX", index);
				startService(playIntent);
				
				titleView = null;
				if(!serviceBound) {
					bindRequested = true;
					bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updatePlaybackUi();
				}
	    	}
    	}		
	}


	/**
	 * True only when both the service and the local playlist exist and the service's playlist
	 * matches the local one.
	 */
	final boolean isPlayingPlaylist() {
		if((audioService != null) && (playlist != null)) {
			if(playlist.matches(audioService.getPlaylist())) {
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Refreshes the title, time and buttons only while the service plays this playlist. A position
	 * of -1 shows 0:00, and while playing the position updater is posted for one second later.
	 */
	final void updatePlaybackUi() {
		if(audioService != null) {
        	if(isPlayingPlaylist()) {
        		// Update time
        		if(audioService.hasCurrentTrack()) {
            		// The title is set only when the view has not been found yet, which is the
            		// state after start or after playTrackAt cleared it.
            		if(titleView == null) {
            			setTrackTitle(audioService.getNowPlayingText());
            		}

            		int position = audioService.getPosition();
            		if(position != -1) {
	           			setCurrentTimeText(TimeFormat.format(position));
            		}
            		else {
            			setCurrentTimeText("0:00");
            		}

            		if(audioService.isPlaying() && (currentTimeView != null)) {
            			currentTimeView.postDelayed(positionUpdater, 1000);
            		}
        		}
        		else {
        			setCurrentTimeText("0:00");
        		}

        		updatePlayPauseButtons(audioService.isPlaying());	
        	}
		}		
	}
	

	/**
	 * Maps the three RingtoneManager types used by the context menu to their label strings; any
	 * other value throws IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		String typeLabel = null; 
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return typeLabel;
	}


	/**
	 * Static helpers let other classes in the package reset the track info state of a given
	 * activity.
	 */
	static void clearTrackInfoTask(Radio34984 radio) {
		radio.trackInfoTask = null;
	}


	static void clearTrackInfoItem(Radio34984 radio) {
		radio.trackInfoItem = null;
	}


	// New track info opens at the top.
	static void resetTrackInfoScroll(Radio34984 radio) {
		radio.trackInfoScrollY = 0;
	}


	void clearCacheService() {
		cacheService = null;
	}


	// Marks the playlist's entries in the cache from the cached files and the playback state.
	void syncCache() {
		// The previous sync is cancelled before a new one starts, so only one runs at a time.
		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.radio = this;
		cacheSyncTask.execute();
	}


	/**
	 * True only when the cache service is bound, the Uri is non-empty and a file exists at the
	 * path the service gives for it.
	 */
	final boolean isCachedFile(String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getFilePath(uri)).exists();
	}


	// Hands the given playlist to the audio service, keeping the service's current track when the playlists match.
	private void attachPlaylistToService(Playlist newPlaylist) {
		if((audioService != null) && (newPlaylist != null)) {
			Playlist serviceList = audioService.getPlaylist();
			if(serviceList != null) {
				Playlist.checkState();
				if(!serviceList.isSameAs(playlist)) {
					if(!serviceList.matches(newPlaylist)) {
						return;
					}
					int currentIndex = serviceList.getCurrentIndex();
					if((currentIndex == -1) || !AudioItem.isSameTrack(serviceList.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if(audioItem != null) {
							currentIndex = newPlaylist.indexOf(audioItem);
							if(currentIndex == -1) {
								currentIndex = newPlaylist.indexOf(audioItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					
					if(newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// Copying the state lets the list highlight the right track as playing or paused.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.refreshState();
		}
	}


	// Stop the time display blinking.
	private void stopBlinking() {
		if((timeBlinker != null) && (currentTimeView != null)) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}


	// Start the time display blinking.
	void startBlinking() {
		if(timeBlinker != null) {
			timeBlinker.start();
		}
	}


	/**
	 * Zeroes the seek bar, finding it lazily, and shows 0:00.
	 */
	private void resetProgress() {
		if(seekBar == null) {
	    	seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio34984 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	}

	/**
	 * Ignores every broadcast while the service is not playing this playlist, so updates for
	 * another playlist never reach this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio34984 radio;

		public AudioServiceReceiver(Radio34984 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(radio.isPlayingPlaylist()) {
				if("com.mivorio.dev245803.app276390.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.STATE");
					PlaybackState playlistState = null;
					
					// The state extra carries a PlaybackState name, which valueOf turns back into
					// the constant.
					playlistState = PlaybackState.valueOf(stateString);
					
					switch(playlistState) {
						case Stopped:
							radio.resetProgress();
							radio.updatePlayPauseButtons(false);
							radio.stopBlinking();
							
							// On stop the title is cleared unless it is null or already the
							// no-track text.
							if((radio.statusText == null) || radio.statusText.equals(radio.getString(R.string.no_track))) {
								// No track
							}
							else {
								radio.setTrackTitle("");
							}
							break;
						
						case Preparing:
							if(radio.audioService != null) {
								radio.setTrackTitle(radio.audioService.getNowPlayingText());
							}	
							
							radio.updatePlayPauseButtons(true);
							radio.stopBlinking();

							if(radio.seekBar != null) {
								radio.seekBar.setProgress(0);
							}
							radio.setCurrentTimeText("0:00");
							break;
						
						case Playing:
				        	radio.updatePlaybackUi();	
					        radio.updatePlayPauseButtons(true);
					        radio.stopBlinking();
							break;
							
						case Paused:
							radio.updatePlayPauseButtons(false);
							radio.startBlinking();
					        break;
					}
					
					// Let the list update in case the highlight
					// has to change.
					BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
	        	}
	        	else if("com.mivorio.dev245803.app276390.broadcast.POSITION_CHANGED".equals(action)) {
	            	// The time text is updated even when the seek bar is not there.
	            	if(radio.seekBar != null) {
	                	int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app276390.extra.SEEK_POSITION", 0);
	                	radio.seekBar.setProgress(seekPosition);	 
	                	radio.setCurrentTimeText(TimeFormat.format(seekPosition));
	            	}
	            	else {
	                	int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app276390.extra.SEEK_POSITION", 0);
	                	radio.setCurrentTimeText(TimeFormat.format(seekPosition));	            		
	            	}
	        	}
	        	else if("com.mivorio.dev245803.app276390.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        		// Title
	        		String nowPlayingText = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.NOW_PLAYING_TEXT");
	        		// Empty text becomes the no-track string. Non-empty text is blanked while the
	        		// service is stopped and the title shows something other than no-track, so the
	        		// cleared title stays empty.
	        		if((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
	        			if((radio.audioService != null) 
	        					&& (radio.audioService.getState() == PlaybackState.Stopped)
	        					&& (radio.statusText != null)
	        					&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
	        				nowPlayingText = "";
	        			}
	        		}
	        		else {
	        			nowPlayingText = radio.getString(R.string.no_track);
	        		}
	        		radio.setTrackTitle(nowPlayingText);
	        	}
	        	else if("com.mivorio.dev245803.app276390.broadcast.ERROR".equals(action)) {
	        		// An error message replaces the title; a missing one leaves it as it was.
	        		String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.ERROR_MESSAGE");
					if(errorMessage != null) {
	        			radio.setTrackTitle(errorMessage);
					}
	        	}
			}
		}
		
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio34984 radio;

		public SetRingtoneReceiver(Radio34984 radio) {
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev245803.app276390.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if("com.mivorio.dev245803.app276390.SetRingtoneService.ERROR".equals(action)) {
			}
		}		
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio34984 radio;

		public PlaylistManagerReceiver(Radio34984 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean playlistMatchesService = false;
			
			String action = intent.getAction();
			if("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Check whether the service has no playlist or uses the current one.
				if((radio.audioService != null) &&
						((radio.audioService.getPlaylist() == null) ||
							radio.audioService.getPlaylist().matches(radio.playlist))) {
					playlistMatchesService = true;  
				}
				
				// Retrieve the Playlist instance loaded from the playlist file.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.currentPlaylistMode();
				
				Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST");
				if(loadedPlaylist != null) {
					radio.playlist = loadedPlaylist;	
					
					// Finalize the just-loaded playlist.
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					
					radio.attachPlaylistToService(radio.playlist);
					
					radio.refreshListAdapter(radio.getListView());
					// The loaded playlist is saved back through the manager with its new modes.
					radio.savePlaylist();				
					
		        	// Connect the playlist to the audio service.
					if(playlistMatchesService) {
			        	radio.audioService.setPlaylist(radio.playlist);
			        	radio.audioService.refreshState();
			        }
					
					radio.updatePlaybackUi();
		            
		            // A paused service restarts the time blinking so the restored screen shows the
		            // pause.
		            if((radio.audioService != null) && radio.isPlayingPlaylist()
		            		&& (radio.audioService.getState() == PlaybackState.Paused)) {
		            	radio.startBlinking();
		            }
				}
			}
			else if("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or too-old file means the playlist is expanded from the resource
				// arrays instead.
				radio.expandPlaylist();
			}
			else if("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if((radio.audioService != null) && 
						((radio.audioService.getPlaylist() == null) ||
							radio.audioService.getPlaylist().matches(radio.playlist))) {
					playlistMatchesService = true;  
				}
				
				// Retrieve the expanded Playlist instance.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.currentPlaylistMode();
				Playlist expandedPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST");
				if(expandedPlaylist != null) {
					radio.playlist = expandedPlaylist;	
					
					// Finalize the just-expanded playlist.
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					
					radio.attachPlaylistToService(radio.playlist);
					
					// No save here; the expand request already asked the manager to save after
					// expanding.
					radio.refreshListAdapter(radio.getListView());
		        		
					if(playlistMatchesService) {
						// Connect the playlist to the audio service.
			        	radio.audioService.setPlaylist(radio.playlist);
			        	radio.audioService.refreshState();
			        }
				}
				
				// The spinner is hidden even when no playlist came back.
				radio.hideRefreshProgress();
			}
			else if("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			}
			else if("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.STATUS");
				if(statusString != null) {
					// The status extra holds a PlaylistStatus name; only ERROR_EXPANDING changes
					// anything, by hiding the refresh spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch(status) {
						case ERROR_EXPANDING:
							radio.hideRefreshProgress();
							break;
							
						default:
							
							break;
					}
				}
			}
		}
		
	}
	
}
