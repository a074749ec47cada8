/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome as a broadcast and records progress as a PlaylistStatus. onHandleIntent
 * dispatches on the action: LOAD reads a file through PlaylistSerializer and checks its age,
 * EXPAND rebuilds a playlist with PlaylistBuilder from four string-array resources and may then
 * save it, and SAVE writes through savePlaylist. Every status change goes through setStatus, which
 * keeps mStatus for the broadcasts and commits it to shared preferences, so the static loadStatus
 * and isX helpers can read it from another context. CANCEL is handled on the main thread in
 * onStartCommand, which sets a flag and cancels the running tasks; the worker checks both after
 * each step.
 */
package com.mivorio.dev245803.app276390;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio34986_PlaylistManager extends IntentService
{	
	/**
	 * Actions this service accepts; CANCEL takes effect in onStartCommand, not on the worker
	 * thread.
	 */
	public static final String MIVORIO_PLAYLIST_MGR_ACTION_LOAD = "com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.action.LOAD";
	public static final String MIVORIO_PLAYLIST_MGR_ACTION_SAVE = "com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.action.SAVE";
	public static final String MIVORIO_PLAYLIST_MGR_ACTION_EXPAND = "com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.action.EXPAND";
	public static final String MIVORIO_PLAYLIST_MGR_ACTION_CANCEL = "com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.action.CANCEL";
	/** Broadcast Intent containing a serialized Playlist, an the path where the Playlist is stored. */
	public static final String MIVORIO_PLAYLIST_MGR_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/** Broadcast Intent indicating that a Playlist cannot be loaded from the specified path.  The Intent
	contains a path and a reason for why the Playlist cannot be loaded from that path. */
	public static final String MIVORIO_PLAYLIST_MGR_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/** Broadcast Intent containing the path where the Playlist was saved. */
	public static final String MIVORIO_PLAYLIST_MGR_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/** Broadcast Intent containing an expanded Playlist. */
	public static final String MIVORIO_PLAYLIST_MGR_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/** Broadcast Intent indicating that an error has occurred. */
	public static final String MIVORIO_PLAYLIST_MGR_BROADCAST_ERROR = "com.mivorio.dev245803.app276390.Radio34986.PlaylistManager.broadcast.ERROR";
	/** Extra used to pass the name of the file from which a Playlist is to be loaded, or will be saved to. */
	public static final String MIVORIO_PLAYLIST_MGR_EXTRA_FILENAME = "com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME";
	/**
	 * Age limit for LOAD in milliseconds; zero or less turns the age check off, and a missing
	 * extra means one day.
	 */
	public static final String MIVORIO_PLAYLIST_MGR_EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev245803.app276390.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Carries a Playlist as a Parcelable in EXPAND and SAVE requests and in LOADED and EXPANDED
	 * broadcasts.
	 */
	public static final String MIVORIO_PLAYLIST_MGR_EXTRA_PLAYLIST = "com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST";
	/**
	 * Name of a PlaylistStatus constant, put into NOT_LOADED and ERROR broadcasts.
	 */
	public static final String MIVORIO_PLAYLIST_MGR_EXTRA_STATUS = "com.mivorio.dev245803.app276390.PlaylistManager.extra.STATUS";
	/** Extra used to indicate whether the save operation should be performed after the expansion operation is complete. */
	public static final String MIVORIO_PLAYLIST_MGR_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev245803.app276390.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/** Extra used to pass the string resource ID for the "files" string array resource. */
	public static final String MIVORIO_PLAYLIST_MGR_EXTRA_FILES_RES_ID = "com.mivorio.dev245803.app276390.PlaylistManager.extra.FILES_RES_ID";
	/** Extra used to pass the string resource ID for the "titles" string array resource. */
	public static final String MIVORIO_PLAYLIST_MGR_EXTRA_TITLES_RES_ID = "com.mivorio.dev245803.app276390.PlaylistManager.extra.TITLES_RES_ID";
	/** Extra used to pass the string resource ID for the "descriptions" string array resource. */
	public static final String MIVORIO_PLAYLIST_MGR_EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev245803.app276390.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** Extra used to pass the string resource ID for the "trackTypes" string array resource. */
	public static final String MIVORIO_PLAYLIST_MGR_EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev245803.app276390.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** Extra used to pass the Playlist's ID. */
	public static final String MIVORIO_PLAYLIST_MGR_EXTRA_PLAYLIST_ID = "com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Preferences file and key under which setStatus stores the status name that loadStatus reads
	 * back.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev245803.app276390.Radio34986.PlaylistManager";
	private static final String PREF_CURRENT_STATUS = "STATUS";
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread, while onHandleIntent
	 * runs on the worker thread that creates these tasks and reads the flags.
	 */
	private volatile PlaylistSerializer mPlaylistSerializer;
	private volatile PlaylistBuilder mPlaylistBuilder;
	/**
	 * Set by a CANCEL request and not cleared anywhere in this class, so any request this instance
	 * handles afterwards ends with a cancelled status.
	 */
	private volatile boolean mCancelled;
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	
	public Radio34986_PlaylistManager()
	{
		super("Radio34986_PlaylistManager");
	}
	
	/**
	 * Loads filename through a new serializer and returns the playlist only when it is fresh;
	 * otherwise it returns null and leaves the reason in mStatus. Age is measured from the clock
	 * reading taken before load, so time spent loading is not counted. With maxAgeMillis of one
	 * day (86,400,000) and a file stamped two hours earlier, age is 7,200,000 and the status is
	 * FRESH. A timestamp in the future gives a negative age and is STALE, and a maxAgeMillis of 0
	 * accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist loadedPlaylist = null;
		mPlaylistSerializer = new PlaylistSerializer();
		if (mPlaylistSerializer != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				mPlaylistSerializer.load(this, filename);
				// A serializer that was cancelled without failing sets no status here, so mStatus
				// stays LOADING; onHandleIntent detects that cancellation itself.
				if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isFailed())
				{
					long age = (now - mPlaylistSerializer.timestamp);
					if(maxAgeMillis <= 0 || (age >= 0 && (age <= maxAgeMillis)))
					{
						loadedPlaylist = mPlaylistSerializer.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (mPlaylistSerializer.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so its handler must come
				// first to report NOT_FOUND rather than ERROR_LOADING.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A running serializer is not cancelled while the status is SAVING, so a save in progress
		// can complete; the builder is cancelled whatever the status.
		if(mStatus != PlaylistStatus.SAVING && mPlaylistSerializer != null && (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning()))
		{
			mPlaylistSerializer.state = TaskState.CANCELLED;	// Cancel the playlist serializer task
		}
		if(mPlaylistBuilder != null && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning()))
		{
			mPlaylistBuilder.cancel();	// Cancel the playlist builder task
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// Each request arrives here on the worker thread, one at a time and in the order it
			// was started.
			if (MIVORIO_PLAYLIST_MGR_ACTION_LOAD.equals(action))
				{
					setStatus(PlaylistStatus.LOADING);
					final String filename = intent.getStringExtra(MIVORIO_PLAYLIST_MGR_EXTRA_FILENAME);
					final long maxAgeMillis = intent.getLongExtra(MIVORIO_PLAYLIST_MGR_EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);	// 24 hours by default
					// An empty or missing filename is rejected before any file access; when it is
					// null, the error broadcast carries no filename extra.
					if (filename == null || "".equals(filename))
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						final Playlist savedPlaylist = loadPlaylist(filename, maxAgeMillis);
						// Cancellation is checked before the result, so a playlist that finished
						// loading just before a CANCEL is dropped and reported as
						// CANCELLED_LOADING.
						if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()))
						{
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(filename, null);
						}
						else if (savedPlaylist != null)
						{
							if(savedPlaylist != null)
							{
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(MIVORIO_PLAYLIST_MGR_BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra(MIVORIO_PLAYLIST_MGR_EXTRA_PLAYLIST, savedPlaylist);
								broadcastIntent.putExtra(MIVORIO_PLAYLIST_MGR_EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							// The status extra tells receivers why nothing was loaded, for example
							// STALE when the file is older than the limit or NOT_FOUND when it
							// doesn't exist.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(MIVORIO_PLAYLIST_MGR_BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(MIVORIO_PLAYLIST_MGR_EXTRA_STATUS, mStatus.name());
							broadcastIntent.putExtra(MIVORIO_PLAYLIST_MGR_EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
				else if (MIVORIO_PLAYLIST_MGR_ACTION_EXPAND.equals(action))
				{
					setStatus(PlaylistStatus.EXPANDING);
					Resources resources = null;
					final Playlist playlist = intent.getParcelableExtra(MIVORIO_PLAYLIST_MGR_EXTRA_PLAYLIST);
					if (playlist == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
					}
					else
					{
						// The id is kept for the error broadcasts below, which identify the
						// request by playlist id rather than by filename.
						final String playlistId = playlist.getId();
						// A missing resource id extra is read as 0.
						final int filesResId = intent.getIntExtra(MIVORIO_PLAYLIST_MGR_EXTRA_FILES_RES_ID, 0);
						final int titlesResId = intent.getIntExtra(MIVORIO_PLAYLIST_MGR_EXTRA_TITLES_RES_ID, 0);
						final int descriptionsResId = intent.getIntExtra(MIVORIO_PLAYLIST_MGR_EXTRA_DESCRIPTIONS_RES_ID, 0);
						final int trackTypesResId = intent.getIntExtra(MIVORIO_PLAYLIST_MGR_EXTRA_TRACK_TYPES_RES_ID, 0);
						final String filename = intent.getStringExtra(MIVORIO_PLAYLIST_MGR_EXTRA_FILENAME);
						// A missing filename (null) still passes this test. In that case
						// savePlaylist rejects it and broadcasts ERROR_SAVING after EXPANDED has
						// already been sent.
						final boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(MIVORIO_PLAYLIST_MGR_EXTRA_SAVE_AFTER_EXPANDING, false);
						Playlist expandedPlaylist;
						// A CANCEL received before this request started stops it before any work
						// is done; the final else-if later skips its own error broadcast because
						// mCancelled is still true.
						if(mCancelled)
						{
							expandedPlaylist = null;
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlist.getId());
						}
						else if((resources = this.getResources()) == null)
							expandedPlaylist = null;
						else
						{
							// Copies the title, image URL, description and options of the incoming
							// playlist and adds tracks from four string arrays, passed in the
							// order files, titles, descriptions, track types.
							mPlaylistBuilder = (new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName()));
							if (mPlaylistBuilder != null)
							{
								expandedPlaylist = mPlaylistBuilder
										.setTitle(playlist.getTitle())
										.setImageUrl(playlist.getImageUrl())
										.setDescription(playlist.getDescription())
										.setOptions(playlist.getOptions())
										.addTracks(resources.getStringArray(filesResId),
										resources.getStringArray(titlesResId),
										resources.getStringArray(descriptionsResId),
										resources.getStringArray(trackTypesResId))
										.build();
							}
							else
								expandedPlaylist = null;
						}
						// A builder cancelled during build wins over any result it returned, so no
						// EXPANDED broadcast and no save follow.
						if(mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						}
						else if(expandedPlaylist != null)
						{
							// EXPANDED is broadcast before the optional save, so receivers get the
							// playlist even if saving then fails; savePlaylist then moves the
							// status to SAVED or ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							if(expandedPlaylist != null)
							{
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(MIVORIO_PLAYLIST_MGR_BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra(MIVORIO_PLAYLIST_MGR_EXTRA_PLAYLIST, expandedPlaylist);
								broadcastIntent.putExtra(MIVORIO_PLAYLIST_MGR_EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
							if(shouldSave)
								savePlaylist(expandedPlaylist, filename);
						}
						else if (!mCancelled)
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else if (MIVORIO_PLAYLIST_MGR_ACTION_SAVE.equals(action))
				{
					// SAVING is set before the extras are read; savePlaylist sets it again and
					// then replaces it with SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.SAVING);
					final Playlist playlist = intent.getParcelableExtra(MIVORIO_PLAYLIST_MGR_EXTRA_PLAYLIST);
					final String filename = intent.getStringExtra(MIVORIO_PLAYLIST_MGR_EXTRA_FILENAME);
					savePlaylist(playlist, filename);
				}
				else if (MIVORIO_PLAYLIST_MGR_ACTION_CANCEL.equals(action))
				{
				}
		}
	}

	/**
	 * Writes playlist to filename and broadcasts SAVED. A null playlist, a null or empty filename,
	 * or an IOException falls through to the ERROR_SAVING status and error broadcast at the end;
	 * the return after the SAVED broadcast keeps success from reaching that path.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if(playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			mPlaylistSerializer = (new PlaylistSerializer(playlist));
			if(mPlaylistSerializer == null)
				return;
			try
			{
				mPlaylistSerializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(MIVORIO_PLAYLIST_MGR_BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(MIVORIO_PLAYLIST_MGR_EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				return;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Reads the status last committed by setStatus, possibly from another component's context, and
	 * returns UNKNOWN when nothing is stored. The stored text goes through valueOf, so it has to
	 * be a PlaylistStatus constant name, which is what setStatus writes.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREF_CURRENT_STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(PREF_CURRENT_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Updates mStatus, which broadcastError and the NOT_LOADED broadcast read, and commits the
	 * name synchronously so that a loadStatus call made right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		mStatus = status;
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREF_CURRENT_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends an ERROR broadcast tagged with the current mStatus, so callers must set the specific
	 * error status first; filename and playlistId are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(MIVORIO_PLAYLIST_MGR_BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(MIVORIO_PLAYLIST_MGR_EXTRA_STATUS, mStatus.name());
		if(filename != null)
			broadcastIntent.putExtra(MIVORIO_PLAYLIST_MGR_EXTRA_FILENAME, filename);
		if(playlistId != null)
			broadcastIntent.putExtra(MIVORIO_PLAYLIST_MGR_EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcastIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// Unlike onHandleIntent, this runs on the main thread as soon as the request is
			// started, so a CANCEL reaches tasks that the worker is still running.
			if (MIVORIO_PLAYLIST_MGR_ACTION_CANCEL.equals(action))
			{
				// Sets the flag the worker checks, cancels both tasks, and stops the service,
				// which leads to onDestroy.
				mCancelled = true;
				if(mPlaylistSerializer != null)
					mPlaylistSerializer.state = TaskState.CANCELLED;
				if(mPlaylistBuilder != null)
					mPlaylistBuilder.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent takes no action for
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return loadStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here, and isSaving counts it as saving too.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		final PlaylistStatus status = loadStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context)
	{
		final PlaylistStatus status = loadStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

}
