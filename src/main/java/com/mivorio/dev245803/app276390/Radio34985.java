/*
 * Activity that shows a radio playlist, lets the user pick and control tracks, and drives playback
 * in AudioService through intents while reading its state back over a binding. The playlist is
 * either built at once from resource arrays or, when expandable, loaded, expanded and saved by
 * Radio34985_PlaylistManager, whose answers arrive as broadcasts handled by
 * Radio34985PlaylistManagerReceiver. onStart binds the audio and cache services and registers
 * three receivers, and onStop undoes that, so the service and receiver fields are only live
 * between those calls. Track info is fetched by background tasks behind a progress dialog, shown
 * in a second dialog, and carried across recreation in the saved bundle. List scroll position,
 * playlist mode and repeat mode are kept in shared preferences.
 */
package com.mivorio.dev245803.app276390;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio34985 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Name of the preferences file holding the playlist and repeat modes; the list position and
     * playback state go instead to the activity's own preferences from getPreferences.
     */
    static final String PRIVATE_PREFERENCES = "com.mivorio.dev245803.app276390.AudioActivity";
    static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
    static final String REPEAT_MODE_PREF = "REPEAT_MODE";
    /**
     * savePosition writes all four of these keys; updateList reads back only the two list keys.
     */
    static final String PLAYER_STATE_PREF = "playerState";
    static final String CURRENT_TRACK_PREF = "currentTrack";
    static final String LIST_INDEX_PREF = "listIndex";
    static final String LIST_TOP_PREF = "listTop";
    /**
     * Bundle key for the ListView state, stored in onSaveInstanceState and applied once in
     * onResume.
     */
    static final String LIST_STATE_KEY = "listState";

    /**
     * Ids passed to showDialog and resolved in onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_ABOUT_ID = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /** Context menu group ids. */
    static final int RINGTONE_GROUP_ID = 1;
    static final int NOTIFICATION_SOUND_GROUP_ID = 2;
    static final int ALARM_SOUND_GROUP_ID = 3;
    static final int SHARE_GROUP_ID = 4;
    static final int AUDIO_TRACK_INFO_GROUP_ID = 6;
    static final int DOWNLOAD_AND_PLAY_GROUP_ID = 11;
    static final int DOWNLOAD_GROUP_ID = 12;
    static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
    static final int PLAY_TRACK_GROUP_ID = 14;
    static final int PLAY_TRACK_NOW_GROUP_ID = 15;
    static final int PAUSE_TRACK_GROUP_ID = 16;
    static final int STOP_TRACK_GROUP_ID = 17;
    static final int STOP_AND_REMOVE_GROUP_ID = 18;
    static final int DELETE_GROUP_ID = 19;

    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back.
     */
    static final String STATUS_TEXT = "StatusText";

    static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    /**
     * Tracks whether we should start the progress indicator when the refresh action is ready (which might be after the
     * variable is set).
     */
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";

    static final String GETTING_TRACK_INFO = "GettingTrackInfo";

    static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    static final String TRACK_INFO_YEAR = "TrackInfoYear";
    static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * -1 marks the accent color as not yet read; onCreate asks ActionBarHelper for it only in that
     * case.
     */
    int accentColor = -1;
    private View trackInfoView;
    /**
     * Last fetched track info, laid out by onPrepareDialog and carried across recreation in the
     * saved bundle.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Views are looked up on first use; onStop clears trackTitleView and seekBar so they are found
     * again afterwards.
     */
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    private TextView trackTitleView;
    /**
     * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item;
     * progressWhenReady records a spinner request made before that item existed.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private boolean progressWhenReady;
    /**
     * The text currently shown in the status area (either track title or status error message).
     */
    String statusText;

    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    /**
     * Cleared by onStop after it unbinds the cache service.
     */
    boolean cacheServiceBound;
    /** Interface to AudioCacheService. */
    AudioCacheService audioCacheService;
    private Radio34985SetRingtoneReceiver ringtoneReceiver;
    private Radio34985PlaylistManagerReceiver playlistReceiver;
    /**
     * Running track-info fetch; onDestroy cancels it and clearTrackInfoTask drops it.
     */
    Cancellable trackInfoTask;

    /** Offset added to list positions to get playlist indexes. */
    private int listOffset;

    private ImageView backgroundImage;
    private MenuItem refreshMenuItem;

    /** Playlist shown by this activity. */
    Playlist playlist;
    /**
     * Indicates whether there currently is a connection to AudioService.
     */
    boolean serviceBound = false;
    /** Interface to the audio playback service. */
    AudioService audioService;
    /** Set once a bind to AudioService has been requested. */
    private boolean bindRequested = false;

    /** Posted to refresh the playback position while playing. */
    Runnable positionUpdater = new ProgressUpdateTask(this);

    /**
     * Track whose info is wanted; set before showDialog(DIALOG_GETTING_TRACK_INFO) and read in
     * onPrepareDialog to pick the fetch task.
     */
    AudioItem trackInfoItem;
    /** Activity-bound custom broadcast for changes to audioService state. */
    private Radio34985AudioServiceReceiver audioServiceReceiver;
    /**
     * Started by the receivers when playback pauses and stopped by the other states.
     */
    Ticker timeBlinker = new Ticker(new Radio34985BlinkTask(this));

    /**
     * List state taken from onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;

    /**
     * These flags gate both which entries onCreateContextMenu adds and which of them
     * onContextItemSelected acts on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean showShareAction = false;
    boolean showTimeOnNextBlink = false;
    /** Set while the activity is retained across a configuration change. */
    private boolean retainingConfig;

    CacheStore playlistLoadTask;

    /**
     * Only one sync runs at a time: syncCache cancels the previous task and onStop cancels the
     * current one.
     */
    private Radio34985CacheSyncTask cacheSyncTask;

    /**
     * Posts follow-up work from onPrepareDialog so it runs after the dialog callback has returned.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub once; if inflation yields no view the stub
        // is hidden.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of View.NO_ID keeps the inflated layout's own root id instead of
            // replacing it.
            controlsStub.setInflatedId(View.NO_ID);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Wire up initial controls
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

        // Accent color is read once and then applied to the action bar.
        if (accentColor == -1) {
            accentColor = ActionBarHelper.getAccentColor(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButtonEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, accentColor);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.radio34985_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Becomes true only when a track-info request is being restored; the saved playlist is
        // then accepted whatever its age.
        boolean useCache = false;
        // Restores the track-info dialog fields, the status line and the refresh flags after
        // recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                useCache = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The status line comes back as it was, error message included.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // These restored flags may be replaced below when the manager is idle and the playlist
            // is recomputed.
            progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // When the playlist manager is idle the activity starts its own load or builds the list;
        // otherwise it waits for the manager's broadcast.
        if (!Radio34985_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio34985_track_types, R.array.Radio34985_track_files);
            // Expandable playlists come from the manager service, and the list fills when
            // PLAYLIST_LOADED or PLAYLIST_EXPANDED arrives; other playlists are built here from
            // the resource arrays and shown at once.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Accept a cached playlist up to one day old unless track info is being restored.
                long age = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || useCache) {
                    age = 0;
                }
                loadPlaylist(age);
            } else {
                // Load the playlist
                playlist = new PlaylistBuilder(this)
                        .setId("Radio34985/radio_playlist_276390_245803_34985")
                        .addTracks(this, R.array.Radio34985_track_files, R.array.Radio34985_track_titles, R.array.Radio34985_track_descriptions, R.array.Radio34985_track_types)
                        .setUpdateMode(UpdateMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // On a fresh start the flags are recomputed; after recreation the bundle's values
            // stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio34985_track_types, R.array.Radio34985_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Before the menu exists, showRefreshing only sets progressWhenReady, and
            // onCreateOptionsMenu shows the spinner later.
            if (Radio34985_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        // Hardware volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitHelper.init(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Menu item ids are list positions, not playlist indexes, so onContextItemSelected adds
        // listOffset again; with offset 0, position 3 gives index 3.
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            // Track info is offered only when the row's item exists.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(AUDIO_TRACK_INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // With the flags as initialised, share is the only one of these four entries added.
            if (ringtoneEnabled) {
                menu.add(RINGTONE_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(NOTIFICATION_SOUND_GROUP_ID, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(ALARM_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog retDialog = null;
        switch (id) {
            case DIALOG_ABOUT_ID: {
                retDialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio34985CancelDialogListener(this));
                retDialog = progressDialog;
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                retDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(R.string.ok, new Radio34985ClickDismissListener(this))
                    .setOnCancelListener(new Radio34985CancelListener(this))
                    .create();
                break;
            }
            default: {
                retDialog = super.onCreateDialog(id);
                break;
            }
        }
        return retDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section (artist, album, year, shoutcast, description) shows its heading, divider
        // and text when its string is non-empty and hides all three otherwise; an empty title
        // shows the no_title text instead.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View bar = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                bar = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                bar = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                bar = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                bar = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is handed to Radio34985ScrollTask through post, so it
                            // runs later on the UI thread rather than during dialog preparation.
                            scrollView.post(new Radio34985ScrollTask(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The fetch task depends on the item: live streams use ShoutcastInfoTask, assets use
            // AssetInfoTask, anything else uses StreamInfoTask; each is stored in trackInfoTask so
            // onDestroy can cancel it.
            if (trackInfoItem != null) {
                AudioItem item = trackInfoItem;
                if (item.getType().isLiveStream()) {
                    StreamInfoLoader callback = new StreamInfoLoader(this, item);
                    ShoutcastInfoTask task = new ShoutcastInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    Radio34985TrackInfoLoader callback = new Radio34985TrackInfoLoader(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            // Assets are opened relative to the playlist folder: folder Radio34985
                            // and URI a.mp3 open Radio34985/a.mp3, while a null or empty folder
                            // leaves the URI alone.
                            String name = item.getUri();
                            // Restored after a rotation, the dialog may come before the playlist
                            // is loaded.
                            String folder = (playlist != null) ? playlist.getFolder() : "Radio34985";
                            if (folder != null && !"".equals(folder)) {
                                name = folder + "/" + name;
                            }
                            task.execute(getAssets().openFd(name));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending request is dropped and
                            // Radio34985ShowTrackInfoTask is posted for the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio34985ShowTrackInfoTask(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item to fetch, an error task is posted instead of starting a fetch.
                if (handler != null) {
                    handler.post(new Radio34985TrackInfoErrorTask(this));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets an intent built from the current track at the moment the menu is
        // created.
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // Holding the refresh item lets showRefreshing swap its view for a spinner; a spinner
        // requested earlier through progressWhenReady is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        // Item ids are the list positions set in onCreateContextMenu; -1 leaves the item to the
        // superclass.
        int trackNumber = item.getItemId();
        if (trackNumber != -1) {
            handled = true;
            int newIndex = listOffset + trackNumber;
            Intent intent;
            // The group id selects the action; the enabled flags are checked again for the sound
            // and share entries.
            switch (item.getGroupId()) {
                case RINGTONE_GROUP_ID:
                    if (ringtoneEnabled) {
                        setAsRingtone(newIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND_GROUP_ID:
                    if (notificationSoundEnabled) {
                        setAsRingtone(newIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_SOUND_GROUP_ID:
                    if (alarmSoundEnabled) {
                        setAsRingtone(newIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_GROUP_ID:
                    if (shareEnabled) {
                        intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(newIndex);
                            if (audioItem != null) {
                                String listeningText = describeTrack(audioItem);
                                // describeTrack returns an empty string for an item with neither
                                // title nor URI, and the default title is used then.
                                if (listeningText.length() == 0) {
                                    final String name = ActionBarHelper.getDefaultTitle(this, accentColor);
                                    listeningText = getString(R.string.listening_to) + " " + name;
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", listeningText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case AUDIO_TRACK_INFO_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(newIndex);
                        if (audioItem != null) {
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case DOWNLOAD_AND_PLAY_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(newIndex);
                        // Only cacheable, non-live items download; the bound cache service is
                        // called directly, otherwise the download starts by intent with the same
                        // URI and autoplay flag.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                intent = new Intent("com.mivorio.dev245803.app276390.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case DOWNLOAD_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(newIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev245803.app276390.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD_GROUP_ID:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(newIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case PLAY_TRACK_GROUP_ID:
                    playTrack(newIndex);
                    break;
                case PLAY_TRACK_NOW_GROUP_ID:
                    playTrack(newIndex);
                    break;
                case PAUSE_TRACK_GROUP_ID:
                    // Pause and stop act only when this row is the current track of the playlist
                    // the service is playing, and auto-resume is turned off first.
                    if ((audioService != null) && (playlist != null)) {
                        boolean playingThisTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(newIndex);

                        if (playingThisTrack) {
                            audioService.refreshState();
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP_TRACK_GROUP_ID:
                    if ((audioService != null) && (playlist != null)) {
                        boolean playingThisTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(newIndex);

                        if (playingThisTrack) {
                            audioService.refreshState();
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP_AND_REMOVE_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        // For the playing track the service position is reset too; for any other
                        // track only the cached progress is zeroed, which needs the cache service.
                        // The rows are redrawn only when something changed.
                        boolean updateListView = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(newIndex)) {
                            // This is the track playing, so stop it
                            audioService.refreshState();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(newIndex), 0);
                            }
                            updateListView = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(newIndex), 0);
                            updateListView = true;
                        }
                        if (updateListView) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case DELETE_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(newIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev245803.app276390.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result straight away.
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            // Repeat entries need a playlist; without one they fall through to ActionBarHelper and
            // the superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            }
            // The shuffle change is applied, then handled stays false so ActionBarHelper and the
            // superclass also see the item.
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.refresh: {
                // The list position is saved first so updateList can restore it when the expanded
                // playlist arrives.
                savePosition();
                expandPlaylist();
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                break;
            }
            default:
                handled = false;
                break;
        }

        // Items not handled above go to ActionBarHelper first and to the superclass only if it
        // declines.
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored; with listOffset 0 the row position is the playlist index.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play: {
                    // The activity's playlist is handed to the service before playing, so the
                    // service plays this list from its current index, or from 0 without a
                    // playlist.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshState();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int trackToPlay = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.mivorio.dev245803.app276390.extra.TRACK_INDEX", trackToPlay);
                        intent.putExtra("com.mivorio.dev245803.app276390.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                }
                case R.id.pause: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.stop: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.next: {
                    // When the service is playing this playlist, next and previous go to the
                    // service; otherwise only the playlist's current index moves and the rows are
                    // redrawn.
                    if (isPlaylistActive()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.moveNext(AdvanceType.MANUAL);
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.prev: {
                    if (isPlaylistActive()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.movePrevious();
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.indicator_shuffle_box: {
                    // Each tap flips between sequential and shuffle, with a toast naming the new
                    // state.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                    }
                    break;
                }
                case R.id.indicator_repeat_box: {
                    // Each tap moves the playlist's mode on: OFF, ONE_TRACK, ALL_TRACKS, OFF.
                    RepeatMode mode = (playlist != null) ? playlist.repeatMode : RepeatMode.OFF;
                    switch (mode) {
                        case OFF: {
                            setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                            break;
                        }
                        case ONE_TRACK: {
                            setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                            break;
                        }
                        case ALL_TRACKS: {
                            setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // State from onRestoreInstanceState is applied once and then dropped.
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from the background an expandable playlist follows the manager's status:
        // EXPANDED starts a new expansion, SAVED a load accepting copies up to a day old, and
        // other statuses do nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio34985_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Kept until onResume, when the list view can take it.
        listState = state.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause();
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // Each pause stores the list position and playback state, and clears the retained-config
        // flag.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        // Reassert action bar theme in case preferences have changed
        ActionBarHelper.refreshAccentColor(getSupportActionBar(), accentColor);

        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while one is pending; onStop resets both flags when it
        // unbinds.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent audioServiceIntent = new Intent("com.mivorio.dev245803.app276390.audio.action.START", null, this, AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev245803.app276390.extra.PLAYER_TYPE", 3);
            bindService(audioServiceIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start; onStop unbinds it only if cacheServiceBound is
        // set by then.
        bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);

        // Receivers are created and registered only when their field is null; onStop unregisters
        // and clears them, so each start and stop pair registers each one once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app276390.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev245803.app276390.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev245803.app276390.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev245803.app276390.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev245803.app276390.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio34985AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app276390.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev245803.app276390.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio34985SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio34985PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Before the audio connection arrives audioService is null and this call changes nothing.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio34985_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping these views makes updateNowPlaying set the title again the next time it runs.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any pending spinner request.
        hideRefreshing();

        ActivityLifecycleHelper.onStop();
    }

    @Override
    protected void onDestroy() {

        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        // A fetch still running is cancelled so its result no longer reaches this activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the activity as retained until the next onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in listState besides the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
        // The pending item is saved only while a track-info request is active; on restore its
        // presence lets onCreate accept a saved playlist of any age.
        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // Scroll position is read from the live dialog view only while it shows; otherwise the key
        // is left out and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY, progressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Asks the manager to load the saved playlist file no older than maxAge milliseconds; the
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.action.LOAD", null, this, Radio34985_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME", "Radio34985_playlist.json");
        intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Sends the current playlist to the manager to be written to the same file loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.action.SAVE", null, this, Radio34985_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME", "Radio34985_playlist.json");
        intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Sends an empty playlist with the same id and modes plus the resource ids of the track
     * arrays; the manager fills and saves it and answers with PLAYLIST_EXPANDED, which hides the
     * spinner shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.action.EXPAND", null, this, Radio34985_PlaylistManager.class);

        Playlist emptyPlaylist = new PlaylistBuilder(this)
                .setId("Radio34985/radio_playlist_276390_245803_34985")
                .setUpdateMode(UpdateMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();
        if (emptyPlaylist != null) {
            intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST", emptyPlaylist);
            intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILES_RES_ID", R.array.Radio34985_track_files);
            intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio34985_track_titles);
            intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio34985_track_descriptions);
            intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio34985_track_types);
            intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME", "Radio34985_playlist.json");
            intent.putExtra("com.mivorio.dev245803.app276390.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else {
            // If the builder yields nothing, the current list is shown again.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * True only when the service is bound and its playlist matches this one; receivers and
     * controls use it to ignore other playlists.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Static helpers let the callback classes reset the activity's fields.
     */
    static void clearTrackInfoTask(Radio34985 radio) {
        radio.trackInfoTask = null;
    }

    static void clearTrackInfoItem(Radio34985 radio) {
        radio.trackInfoItem = null;
    }

    // New track info opens at the top.
    static void resetTrackInfoScroll(Radio34985 radio) {
        radio.trackInfoScrollY = 0;
    }

    // A remnant without effect.
    static void refreshPlaybackState() {
    }

    // The audio service plays in order: no random choice of the next track.
    static boolean isRandomPlayback() {
        return false;
    }

    /**
     * Called when the cache service connection is lost.
     */
    static void handleCacheDisconnect(Radio34985 radio) {
        radio.audioCacheService = null;
    }

    // Marks the playlist's entries in the cache from the cached files and the playback state.
    void syncCache() {
        // The task gets its activity before execute so it can reach the playlist and cache
        // service.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new Radio34985CacheSyncTask();
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    /**
     * Returns whether a cached copy of the given URI exists.
     */
    boolean isCached(String uri) {
        // False without a bound cache service or with a null or empty URI; otherwise checks the
        // file at the service's path for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands the given playlist to the audio service, carrying over the current track and playback state
     * from the playlist the service is playing.
     */
    void syncServicePlaylist(Playlist newList) {
        // Nothing happens while the service is unbound or newList is null.
        if (audioService != null && newList != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.checkState();
                // The index is carried over only when the service holds a different playlist
                // object that matches newList; a non-matching service playlist makes the method
                // return without handing newList over.
                if (!currentPlaylist.isSameAs(playlist)) {
                    if (!currentPlaylist.matches(newList)) {
                        return;
                    }
                    int currentIndex = currentPlaylist.getCurrentIndex();
                    // If the service playlist's current item is not what the service plays, the
                    // playing item is looked up in newList by item, then by URI. Service index 2
                    // holding another track while the playing track sits at 4 in newList gives 4;
                    // not found gives -1, leaving newList's index as it was.
                    if (currentIndex == -1
                            || !AudioItem.isSameTrack(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem playbackItem = audioService.getCurrentItem();
                        if (playbackItem != null) {
                            currentIndex = newList.indexOf(playbackItem);
                            if (currentIndex == -1) {
                                currentIndex = newList.indexOf(playbackItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newList.isValidIndex(currentIndex)) {
                        newList.setCurrentIndex(currentIndex);
                    }
                }
                // Playback state is copied whenever the service has a playlist; with none, newList
                // is handed over unchanged.
                newList.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newList);
            audioService.refreshState();
        }
    }

    private Intent buildShareIntent() {
        String text = "";
        final AudioService service = audioService;
        // With a service track, the text is its now-playing text unless empty or the no_track
        // text, plus the URI for remote items: now-playing Song on a remote item gives
        // listening_to, Song and the URI joined by spaces.
        if (service != null && service.hasCurrentTrack()) {
            String nowPlayingText = service.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to);
                text += " " + nowPlayingText;
            }
            AudioItem item = service.getCurrentItem();
            if (item != null) {
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        } else {
            // Without a service track the playlist's current item is described instead, if there
            // is one.
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    text = describeTrack(playlist.getCurrentItem());
                }
            }
        }
        // Any empty result falls back to listening_to plus the default title.
        if (text.length() == 0) {
            final String name = ActionBarHelper.getDefaultTitle(this, accentColor);
            text = getString(R.string.listening_to) + " " + name;
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", text);
        return shareIntent;
    }

    /**
     * Builds a text description of the specified track.
     * @param playlistItem The track to describe.
     * @return A text description of the track, or an empty string if there is nothing to describe.
     */
    private String describeTrack(AudioItem playlistItem) {
        String text = "";
        if (playlistItem != null) {
            String listeningTo = getString(R.string.listening_to);
            String temp = playlistItem.getTitle();
            // With album A, no artist and year Y, title T gives listening_to T (A, Y); the
            // parentheses appear only if album, artist or year is non-empty, and remote items add
            // the URI.
            if (temp != null && temp.length() > 0) {
                text = listeningTo + " " + temp;
                String album = playlistItem.getAlbum();
                String artist = playlistItem.getArtist();
                String year = playlistItem.getYear();
                boolean showAlbum = album != null && album.length() > 0;
                boolean showArtist = artist != null && artist.length() > 0;
                boolean showYear = year != null && year.length() > 0;
                if (showAlbum || showArtist || showYear) {
                    text += " (";
                    if (showAlbum) {
                        text += album;
                        if (showArtist) {
                            text += ", " + artist;
                        }
                        if (showYear) {
                            text += ", " + year;
                        }
                    } else if (showArtist) {
                        text += artist;
                        if (showYear) {
                            text += ", " + year;
                        }
                    } else if (showYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (playlistItem.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += playlistItem.getUri();
                }
            } else {
                // Without a title the URI alone is described; with neither the result stays empty.
                temp = playlistItem.getUri();
                if (temp != null && temp.length() > 0) {
                    text = listeningTo;
                    text += " " + playlistItem.getUri();
                }
            }
        }
        return text;
    }

    final void setTrackTitle(String text) {
        // statusText is kept for the saved bundle and for the receivers' comparisons with the
        // no_track text.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        // External storage must be mounted; the error message names the ringtone type.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem selectedItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    // Live streams cannot be set as a ringtone.
                    if (selectedItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Phone type NONE marks a device without telephony, which blocks only
                        // TYPE_RINGTONE; without a telephony service the type counts as valid.
                        boolean validType = true;
                        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        if (tm != null) {
                            validType = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        }
                        if (!validType && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            // Can't set ringtone without a phone radio, but can set other things
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The service gets the item, playlist folder and type; its outcome is
                            // broadcast to Radio34985SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev245803.app276390.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.mivorio.dev245803.app276390.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev245803.app276390.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        String text = null;
        // Only the three RingtoneManager types have names, and any other value throws
        // IllegalArgumentException; onContextItemSelected passes only these three.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                text = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                text = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                text = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return text;
    }

    void updateList(ListView listView) {
        if (listView != null) {
            // The adapter is created once; later calls swap the new playlist into it so the
            // ListView keeps its adapter.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio34985);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll saved by savePosition from the activity's own preferences; with
            // nothing saved, index 0 and offset 0 show the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(LIST_INDEX_PREF, 0);
                int top = prefs.getInt(LIST_TOP_PREF, 0);
                listView = getListView();
                listView.setSelectionFromTop(index, top);
            }
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The playlist's mode, else the service's, else SEQUENTIAL.
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        // Both the activity's playlist and the one the service holds get the mode, and its enum
        // name, such as SHUFFLE, is stored under PLAYLIST_MODE_PREF.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        AudioService service = audioService;
        if (service != null) {
            Playlist currentPlaylist = service.getPlaylist();
            if (currentPlaylist != null) {
                currentPlaylist.setPlaylistMode(mode);
            }
        }
        SharedPreferences prefs = getSharedPreferences(PRIVATE_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREF, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        // The service, the activity's playlist and the preferences all get the mode; the enum name
        // is stored, such as ONE_TRACK.
        AudioService service = audioService;
        if (service != null) {
            service.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(PRIVATE_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused, so quick taps replace its text instead of queueing new toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void showRefreshing() {
        // With no refresh item yet, the request is remembered and onCreateOptionsMenu shows the
        // spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    final void hideRefreshing() {
        // Also clears any pending request, so a later menu creation shows no spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Updates the now playing controls from the audio service's state.
     */
    final void updateNowPlaying() {
        // Only acts while the service plays this activity's playlist.
        if (audioService != null) {
            if (isPlaylistActive()) {
                if (audioService.hasCurrentTrack()) {
                    // The title is set only when trackTitleView is null, which follows onStop or
                    // playTrack; setTrackTitle then finds the view, so later calls leave the title
                    // to the receivers.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    // A position of -1 shows 0:00.
                    if (pos != -1) {
                        setTimeText(TimeFormat.format(pos));
                    } else {
                        setTimeText("0:00");
                    }
                    // While playing, positionUpdater is posted on the time view to run after 1000
                    // ms.
                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            currentTimeView.postDelayed(positionUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // Exactly one of play and pause is visible: pause only when playing and this playlist is
        // active. Missing buttons are looked up first.
        if (isPlaying && isPlaylistActive()) {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void setTimeText(String text) {
        // The time view is looked up once and reused.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void savePosition() {
        // Stores the first visible row and its top offset in pixels; row 5 scrolled 20 px above
        // the list top saves 5 and -20, which setSelectionFromTop in updateList restores. With no
        // child rows the offset is 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_PREF, index);
                editor.putInt(LIST_TOP_PREF, top);
                // Playback state name and current index are stored only with a playlist.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_PREF, playlist.getPlaybackState().name());
                    editor.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private void playTrack(int trackIndex) {
        if (playlist != null) {
            // The current index is set before the service gets the playlist, so the service sees
            // the chosen track.
            playlist.setCurrentIndex(trackIndex);
        }
        // The item is read from the adapter at trackIndex; with no item nothing is sent.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshState();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev245803.app276390.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Clearing trackTitleView makes updateNowPlaying set the title again.
                trackTitleView = null;
                // If not yet bound, the play intent itself is used to bind; otherwise the controls
                // are refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Define callbacks for service binding, passed to
     * bindService(Intent, ServiceConnection, int)
     */
    private ServiceConnection audioConnection = new Radio34985AudioServiceConnection(this);

    /**
     * Connection for AudioCacheService, bound in onStart and unbound in onStop.
     */
    private ServiceConnection audioCacheConnection = new Radio34985CacheServiceConnection(this);

}
