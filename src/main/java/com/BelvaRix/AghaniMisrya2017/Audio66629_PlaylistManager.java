package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * Background service which manages the playlist file.
 * 
 * Loads a saved playlist, expands the current playlist with tracks from resources (files, titles, etc), and saves a playlist.
 * The loaded or expanded playlist becomes the current playlist held in static memory.
 * 
 * Intents are handled one at a time on the IntentService worker thread, separate from the UI thread.
 * Results are reported back with broadcasts.
 */
public class Audio66629_PlaylistManager extends IntentService {
	
	// Load intent		
	public final static String ACTION_LOAD = "com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.action.LOAD";
	/**
	 * The extra keys carry no per-service segment, unlike the action strings, so both playlist
	 * manager services read the same keys.
	 */
	public final static String EXTRA_FILENAME = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME";
	public final static String EXTRA_MAX_AGE_MS = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	// Expand intent
	public final static String ACTION_EXPAND = "com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.action.EXPAND";
	public final static String EXTRA_FILES_RES_ID = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Save intent
	public final static String ACTION_SAVE = "com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.action.SAVE";
	
	// Cancel current pending intents & intent in progress
	public final static String ACTION_CANCEL = "com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.action.CANCEL";	
	
	// Broadcasts sent by this service
	public final static String ACTION_PLAYLIST_LOADED = "com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public final static String ACTION_PLAYLIST_EXPANDED = "com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public final static String ACTION_PLAYLIST_SAVED = "com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public final static String ACTION_PLAYLIST_NOT_LOADED = "com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public final static String ACTION_ERROR = "com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.ERROR";

	public final static String EXTRA_PLAYLIST_ID = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID";		
	public final static String EXTRA_STATUS = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS";
	
	// Current playlist, held in static memory of the process the service is running in
	private static Playlist currentPlaylist;
	
	// Helper classes
	private volatile PlaylistStorage store;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent replaces them on the worker thread. A cancel must see the helper that is
	 * currently in use.
	 */
	private volatile PlaylistBuilder expander;
		
	// Set when a cancel intent has been received
	private volatile boolean cancelRequested; 
	
	// Current status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Other components use this to read the playlist installed by the last successful load or
	 * expand. It is null until then and, being static, it outlives the service instance.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio66629_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	public Audio66629_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Audio66629_PlaylistManager");
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// A save in progress is not cancelled
		if (this.status != PlaylistStatus.SAVING)
		{
			// Only a storage task that is pending or running is marked cancelled; a finished one
			// keeps its state.
			if (this.store != null && (this.store.isPending() || this.store.isRunning()))
				this.store.state = TaskState.CANCELLED;
		}
		// The expander is cancelled whatever the status, even during SAVING.
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
				this.expander.cancel();

		super.onDestroy();		
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// Set status to loading
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day
				final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);
				Playlist playlist = null;
				// A null or empty filename is reported as ERROR_LOADING without touching storage.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMs);					
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					// Broadcast error consumed by activity
					broadcastError(filename, null);
					return;
				}

				// Stop if the service, the load or the expander has been cancelled
				if (cancelRequested ||  (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// This branch is reached when loadPlaylist returned null. EXTRA_STATUS carries the
				// status it left, such as STALE or NOT_FOUND, and the previous current playlist is
				// kept.
				if (playlist == null) {
					Intent broadcastIntent = new Intent();
					
					// Set which intent filter should be registered to receive this
					broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					
					if (filename != null) {
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					}
					
					// Broadcast intent consumed by activity
					sendBroadcast(broadcastIntent);
					
				} else {
					// set the current playlist to be the new playlist
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						
						// Set which intent filter should be registered to receive this
						broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The playlist is installed before the broadcast is sent, so a receiver
						// calling getCurrentPlaylist() sees the new one.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);

						// Broadcast intent consumed by activity
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Set status to expanding
				setStatus(PlaylistStatus.EXPANDING);

				// The current playlist is the one that gets expanded
				Playlist pl = Audio66629_PlaylistManager.currentPlaylist;
				// Expanding needs a current playlist, so a LOAD or setCurrentPlaylist must come
				// first.
				if (pl == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
								
				// The id is taken before expanding, so cancel and error broadcasts name the
				// playlist that was being expanded.
				String playlistId = pl.getId();
				
				// All four array ids are required. A missing extra leaves 0, which names no
				// resource, so getStringArray throws Resources.NotFoundException.
				final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a non-empty filename. A null filename passes this test
				// and is then reported by savePlaylist as ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(filename)  && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)); 
				
				Playlist playlist = null;
				
				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, pl.getId());
					return;
				}				
				else if (pl != null) {
					Resources res = getResources();
					if (res != null) {
						// A new expander is made per intent, so a cancel targets only the
						// expansion in progress.
						expander = new PlaylistBuilder(pl.getId(), pl.getName());						
						if (expander != null) {
							String[] folderTrackFiles = res.getStringArray(filesId);
							String[] folderTrackTitles = res.getStringArray(titlesId);
							String[] folderTrackDescriptions = res.getStringArray(descriptionsId);
							String[] folderTrackTypeCodes = res.getStringArray(trackTypesId);

							// Copy the properties of the current playlist and add the tracks from the resource arrays
							playlist =  expander.setName(pl.getName()).setDescription(pl.getDescription())
							.setOwner(pl.getOwner()).setPlaylistMode(pl.getPlaylistMode()).setRepeatMode(pl.getRepeatMode())
							.addTracks(folderTrackFiles, folderTrackTitles, folderTrackDescriptions, folderTrackTypeCodes)
							.build();																				
						}
					}
				}
				
				// Don't move to next step if expander is being cancelled
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);					
					return;
				}
											
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Broadcast error consumed by activity
					broadcastError(null, playlistId);
				}
				else {
					// Expanded the new playlist
					setStatus(PlaylistStatus.EXPANDED);
					
					// Broadcast the new playlist
					if (playlist != null) {
				
						Intent broadcastIntent = new Intent();
						
						// Set which intent filter should be registered to receive this
						broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
						// As for LOAD, the playlist is installed first and then broadcast.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(broadcastIntent);					

					}
						
					// This runs after the EXPANDED broadcast, so receivers may see EXPANDED before
					// the save finishes or fails.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}					
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				
				// Set status
				setStatus(PlaylistStatus.SAVING);
				
				// Always use the current playlist to store out to storage
				final Playlist playlist = currentPlaylist;
				// The current playlist is read when this intent is handled, not when it was sent.
				// Since intents run one at a time, a LOAD or EXPAND queued earlier is already
				// reflected.
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// The preference file name must match the one in setStatus. It differs per service, so
		// each service keeps its own status.
		SharedPreferences statePrefs = context.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager", 0);

		if (statePrefs != null) {
			if (statePrefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus name, so renaming a constant breaks reading a status persisted
				// under the old name.
				status = PlaylistStatus.valueOf(statePrefs.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		Playlist playlist = null;
		
		store = new PlaylistStorage();;
		if (store != null) {
			try {
				// The time is taken before loading, so the load's own duration does not count
				// toward the playlist's age.
				long currTime = System.currentTimeMillis();				
				store.load(this, filename);
				if (store.isCancelled() || store.hasFailed()) {
					if (store.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				
				// With the default limit, a playlist saved 25 h ago has ageMs 90000000 > 86400000
				// and is STALE. A negative age, from a save time in the future, is also STALE.
				long ageMs = currTime - store.timestamp;				
				
				// A max age of 0 or less accepts a playlist of any age
				if (maxAgeMs > 0l && (ageMs < 0 || ageMs > maxAgeMs)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				playlist = store.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
												
			} catch (FileNotFoundException e) {
				// No saved playlist yet
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			// Broadcast error consumed by activity
			broadcastError(filename, null);
			return;
		}
		else {
			// Need to save this playlist to file
			setStatus(PlaylistStatus.SAVING);

			// Replacing store makes a cancel during the save target this save; onDestroy leaves it
			// alone while status is SAVING.
			store = new PlaylistStorage(playlist);
			if (store == null) {
				return;
			}
			
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent broadcastIntent = new Intent();
				
				// Set which intent filter should be registered to receive this
				broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);

				// Broadcast intent consumed by activity
				sendBroadcast(broadcastIntent);					
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				// Broadcast error consumed by activity
				broadcastError(filename, null);
			}									
		}		
	}

	// Keeps the status in memory and in the shared preferences
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences statePrefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager", 0);
		
		if (statePrefs != null) {
			SharedPreferences.Editor sharedPrefsEditor = statePrefs.edit();
			if (sharedPrefsEditor != null) {
				sharedPrefsEditor.putString("STATUS", status.name());
				// commit() writes synchronously, so the status is stored before the following
				// broadcast and readStatus from another component sees it.
				sharedPrefsEditor.commit();
			}
		}
	}
	
	// Broadcasts the current status as an error
	private void broadcastError(String filename, String playlistId) {
		// The status is read from this.status, so callers set the status before calling this.
		Intent broadcastIntent = new Intent();
		
		// Set which intent filter should be registered to receive this
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
				
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}				

		// Broadcast intent consumed by activity
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * These checks read the persisted status, so they work without a service instance. They report
	 * the last status written, which outlasts the service and the process.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus ps = readStatus(context);
		return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING; 
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus ps = readStatus(context);
		return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING; 
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel intent is handled here right away instead of being queued behind the other intents
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// takes effect while the worker is busy with an earlier intent.
			if (ACTION_CANCEL.equals(action)) {
				// The flag is never cleared in this instance. LOAD and EXPAND intents still queued
				// report cancellation, while SAVE does not check it.
				cancelRequested = true;
				if (this.store != null)
					this.store.state =TaskState.CANCELLED;
				if (this.expander != null)
					this.expander.cancel();
				
				stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}	
}
