/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. Every step writes its PlaylistStatus both to a field
 * and to shared preferences, so other components can poll it through the static getters. A cancel
 * request is caught in onStartCommand on the main thread, where it sets flags on the serializer
 * and builder that the worker is using. onHandleIntent checks those flags after each step. The
 * serializer reads and writes playlist files, and the builder turns string-array resources into an
 * expanded playlist.
 */
package com.mivorio.dev245803.app276390;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in the background and broadcasts the results.
 */
public class Radio34984_PlaylistManager extends IntentService
{	
	// Messages
	private static final String ACTION_LOAD = "com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions, each sent with CATEGORY_DEFAULT, so receivers must filter on these exact
	 * strings.
	 */
	private static final String BROADCAST_ERROR		= "com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_LOADED	= "com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_NOT_LOADED= "com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_EXPANDED	= "com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_SAVED		= "com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Extra keys shared by requests and broadcasts; EXTRA_FILENAME, EXTRA_PLAYLIST and
	 * EXTRA_PLAYLIST_ID appear in both directions.
	 */
	private static final String EXTRA_PLAYLIST = "com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST";
	private static final String EXTRA_FILENAME = "com.mivorio.dev245803.app276390.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev245803.app276390.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev245803.app276390.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID			= "com.mivorio.dev245803.app276390.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID			= "com.mivorio.dev245803.app276390.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID	= "com.mivorio.dev245803.app276390.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID	= "com.mivorio.dev245803.app276390.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING	= "com.mivorio.dev245803.app276390.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS				= "com.mivorio.dev245803.app276390.PlaylistManager.extra.STATUS";
	
	// Defines
	private static final String PLAYLIST_MANAGER_PREFERENCES= "com.mivorio.dev245803.app276390.Radio34984.PlaylistManager";
	/**
	 * Preference key holding status.name(); getStatus turns it back into the enum with valueOf.
	 */
	private static final String PLAYLIST_STATUS = "STATUS";
	private static final String PLAYLIST_MANAGER_TAG = "PlaylistManager";
	/**
	 * One day in milliseconds, 24*60*60*1000 = 86,400,000, used as the max age when a load request
	 * carries none.
	 */
	private static final long DAYS = 24L*60L*60L*1000L;
	
	
	/**
	 * Returns UNKNOWN when no status has ever been stored; otherwise valueOf needs an exact
	 * constant name, which setStatus is the only shown writer of.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		
		if(prefs != null)
		{
			if(prefs.contains(PLAYLIST_STATUS))
			{
				String statusStr = prefs.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		
		return status;
	}
	
	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, since an expand request can
	 * end with a save.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * reads and writes these on the worker thread.
	 */
	private volatile PlaylistStatus 	mStatus = PlaylistStatus.UNKNOWN;
	private volatile PlaylistSerializer mPlaylistSerializer;
	private volatile PlaylistBuilder 	mPlaylistBuilder;
	private volatile boolean 			mCancelled;

	public Radio34984_PlaylistManager(){
		super("Radio34984_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A serializer is left running while saving so a write in progress is not cut short; the
		// builder is cancelled in every state.
		if(mStatus != PlaylistStatus.SAVING)
        {
	        if(mPlaylistSerializer != null)
	        {
	        	if(mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning())
	        	{
	        		mPlaylistSerializer.state = TaskState.CANCELLED;
	        	}
	        }
        }
        if(mPlaylistBuilder != null)
        {
        	if(mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())
        	{
        		mPlaylistBuilder.cancel();
        	}
        }
        super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			
			if(ACTION_LOAD.equals(action))
			{
				// Status is stored before any work so the static getters report LOADING at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAYS);
				
				if((filename != null) && (!"".equals(filename)))
				{
			        Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMillisecs);
			        
					// A cancel can arrive through mCancelled or through the serializer or builder
					// flags set in onStartCommand; any one of them turns the result into
					// CANCELLED_LOADING.
					if(!mCancelled && ((mPlaylistSerializer == null) || (!mPlaylistSerializer.isCancelled())) &&
							((mPlaylistBuilder == null) || (!mPlaylistBuilder.isCancelled())))
					{
						// A null result covers stale, missing and failed files; broadcastNotLoaded
						// carries mStatus so receivers can tell these apart.
						if(loadedPlaylist != null)
						{
							broadcastLoaded(loadedPlaylist, filename);
						}
						else
						{
							broadcastNotLoaded(filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename);
					}
				}
				else
				{
					// A missing or empty filename is reported as ERROR_LOADING without touching
					// the serializer.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename);
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				boolean saveAfterExpanding = false;
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				Playlist expandedPlaylist = null;
				String playlistId = null;
				
				if(playlist != null)
				{
					playlistId = playlist.getId();
					// Each resource id falls back to 0 when the request omits it.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so saving can be requested; savePlaylist
					// then rejects the null name and broadcasts ERROR_SAVING.
					if(!"".equals(filename))
					{
						if(intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
						{
							saveAfterExpanding = true;
						}
					}
					
					if (mCancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						playlistId = playlist.getId();
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						Resources resources = getResources();
				        if(resources != null)
						{
							// Stored in the field before building so a cancel in onStartCommand
							// can reach the builder while addTracks or build is running.
							mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
							if(mPlaylistBuilder != null)
							{
						        String[] files = resources.getStringArray(filesResId);
						        String[] titles = resources.getStringArray(titlesResId);
						        String[] descriptions = resources.getStringArray(descriptionsResId);
						        String[] trackTypes = resources.getStringArray(trackTypesResId);
						        
						        expandedPlaylist = mPlaylistBuilder
						        		.setTitle(playlist.getTitle())
						        		.setImageUrl(playlist.getImageUrl())
						        		.setUpdateMode(playlist.getUpdateMode())
						        		.setOptions(playlist.getOptions())
						        		.addTracks(files, titles, descriptions, trackTypes)
						        		.build();
							}
						}
					}
					
					// Builder cancellation is checked first, so a cancelled build reports
					// CANCELLED_EXPANDING even if build still returned a playlist.
					if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(expandedPlaylist != null)
					{
						// EXPANDED is broadcast before the save, so the status then moves on
						// through SAVING to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						if(saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else if (!mCancelled)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if(ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand()
			}
		}
	}
	
    /**
     * Returns the playlist only when the file is loaded and fresh. The time is taken before load,
     * then age = now - timestamp. With max age 86,400,000 and a file saved two days ago, age is
     * 172,800,000, so the status is STALE and null is returned. A max age of 0 or less skips the
     * age check, and a negative age (timestamp in the future) counts as stale.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillisecs)
    {
		Playlist playlist = null;
		
		// Kept in the field so onStartCommand and onDestroy can mark it CANCELLED.
		mPlaylistSerializer = new PlaylistSerializer();
		if(mPlaylistSerializer != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				mPlaylistSerializer.load(this, filename);
				if((!mPlaylistSerializer.isCancelled()) && (!mPlaylistSerializer.isFailed()))
				{
				    long age = now - mPlaylistSerializer.timestamp;
				    if (maxAgeMillisecs <= 0 || (((age >= 0L) && (age <= maxAgeMillisecs))))
				    {
				        playlist = mPlaylistSerializer.getPlaylist(this);
				        setStatus(PlaylistStatus.FRESH);
				    }
				    else
				    {
				        setStatus(PlaylistStatus.STALE);
				    }
				}
				else if(mPlaylistSerializer.isFailed())
				{
				    setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
			    Log.w(PLAYLIST_MANAGER_TAG, "File not found, VAVAVOOM: " + filename);
			    setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
			    e.printStackTrace();
			    setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

        return playlist;
    }
    
    /**
     * Success returns early after SAVED and its broadcast; a null playlist, a null or empty
     * filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
		if((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
            setStatus(PlaylistStatus.SAVING);
            
			mPlaylistSerializer = new PlaylistSerializer(playlist);
	        
			if(mPlaylistSerializer == null)
			{
				return;
			}
			try
			{
				mPlaylistSerializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename);
    }

	/**
	 * The field update serves onDestroy and the broadcasts; the preference copy serves the static
	 * getters in other components.
	 */
	private void setStatus(PlaylistStatus status)
    {
    	mStatus = status;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if(prefs != null)
		{
	        SharedPreferences.Editor editor = prefs.edit();
	        if(editor != null)
	        {
				editor.putString(PLAYLIST_STATUS, status.name());
		        // commit writes synchronously, so the stored status is persisted before the
		        // broadcast that usually follows.
		        editor.commit();
	        }
		}
	}
    
    /**
     * Nothing is sent for a null playlist.
     */
    private void broadcastLoaded(Playlist playlist, String filename)
    {
    	if(playlist != null)
    	{
            Intent intent = new Intent();
            intent.setAction(BROADCAST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
    	}
	}

    private void broadcastNotLoaded(String filename)
    {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status name such as STALE or NOT_FOUND, telling receivers why nothing was loaded.
		intent.putExtra(EXTRA_STATUS, mStatus.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}
	
    private void broadcastExpanded(Playlist playlist)
	{
    	if(playlist != null)
    	{
            Intent intent = new Intent();
            intent.setAction(BROADCAST_EXPANDED);
    		intent.addCategory(Intent.CATEGORY_DEFAULT);
    		intent.putExtra(EXTRA_PLAYLIST, playlist);
    		// The id is sent separately so receivers can match the result to their request without
    		// reading the parcelled playlist.
    		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
    		sendBroadcast(intent);
    	}
	}

    private void broadcastSaved(String filename)
    {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
    }
	
    /**
     * Filename-only form for load and save failures, which have no playlist id.
     */
    private void broadcastError(String filename)
    {
    	broadcastError(filename, null);
    }
    
	/**
	 * The status is always included; filename and id are added only when known, so expand errors
	 * carry the id and load or save errors carry the filename.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, mStatus.name());
		if(filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
     * Called when service is started with an Intent.
     * On a cancel message we set mCancelled, cancel any running serializer or builder
     * and stop the service; the intent is always passed on to our superclass onStartCommand.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            String action = intent.getAction();
            
            // Runs on the main thread before the intent is queued, so the flags reach a load or
            // expand that is still running on the worker thread.
            if (ACTION_CANCEL.equals(action))
            {
        		mCancelled = true;
                if(mPlaylistSerializer != null)
                {
                	mPlaylistSerializer.state = TaskState.CANCELLED;
                }
                if(mPlaylistBuilder != null)
                {
                	mPlaylistBuilder.cancel();
                }
                stopSelf();
            }
        }
        
        return super.onStartCommand(intent, flags, startId);
    }

}
