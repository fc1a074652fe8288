package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An [#link(android.app.IntentService)] subclass that loads, expands and saves
 * playlists.  Status of a load or save operation is stored in 
 * Shared Preferences under the manager's preferences file.
 * 
 * Operations are initiated by sending an intent to the service via <code>
 * Context.startService()</code>. 
 * 
 */
public class Audio66622_PlaylistManager extends IntentService {
	private static final String PREFS = "com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	private static final String ACTION_LOAD = "com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.action.CANCEL";
	
	private static final String ACTION_PLAYLIST_LOADED = "com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_BROADCAST_ERROR = "com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Unlike the action names, the extra keys carry no class-specific segment.
	 */
	private static final String EXTRA_FILENAME = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// default maximum age of a cached playlist: one day
	private static final long PLAYLIST_MAX_AGE_MILLISEC_DEF = 86400000L;
	
	/**
	 * Static, so the playlist outlives a single service instance and is shared with every caller
	 * in the process.
	 */
	private static Playlist currentPlaylist = null;
	
	// flag to indicate whether the thread has been cancelled
	private volatile boolean cancelled;
	
	// expands a playlist with track info from resource arrays
	private volatile PlaylistBuilder expander;
	
	// the storage object that reads and writes playlist files
	private volatile PlaylistStorage storage;
	
	// the current status of operations handled by the Audio66622_PlaylistManager 
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Creates a Audio66622_PlaylistManager
	 */
	public Audio66622_PlaylistManager() {
		super("Audio66622_PlaylistManager");
	}

	/**
	 * return the current playlist being managed
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
		
	/**
	 * load the playlist from disk.
	 * 
	 * @param filename the name of file on disk from which to read the playlist.
	 * @param maxAge the maximum age that the cached playlist may be -- set to
	 * 0 to ignore age.
	 * @return the playlist read from disk or null if there is none
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		// try and load the playlist using the storage object
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// note the current time before opening the cached playlist
				// file
				long now = System.currentTimeMillis();
				// load() may return without throwing yet report cancelled or failed; playlist then
				// stays null, and a failure sets ERROR_LOADING.
				storage.load(this, filename);
				
				// not cancelled and not failed?
				if (!storage.isCancelled() && !storage.hasFailed()) {
	
					// check to ensure that the cached playlist is not too 
					// old.  If it is set the "stale" status flag.
					long age = now - storage.timestamp;
					// A maxAge of 0 or less skips the age test. A negative age, meaning the
					// timestamp is later than now, also counts as stale. With the one-day default,
					// a file stamped 25 hours ago gives an age of 90,000,000, which exceeds
					// 86,400,000, so the file is marked STALE, never read, and null is returned.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} 
					// read the playlist from the file on local storage 
					// and set the "fresh" status flag
					else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Must stay ahead of the IOException catch: FileNotFoundException is a subclass,
				// and Java rejects a subclass catch placed after its superclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Read the status of the playlist manager from the persisted
	 * value in Shared Preferences.
	 * 
	 * @param context the context within which to operate 
	 * @return the current state of operations processed by the thread
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// The stored string is an enum constant name, so renaming a PlaylistStatus
			// constant makes valueOf throw IllegalArgumentException for a value persisted earlier.
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * set the current playlist with the one that was just loaded.
	 * 
	 * @param playlist the newly loaded playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * save the playlist to disk.
	 * 
	 * @param playlist the playlist to save to disk
	 * @param filename the name of file on disk in which to save the playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Set again because the expand-then-save path reaches here without passing the
			// ACTION_SAVE branch.
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent notify = new Intent();
					notify.setAction(ACTION_PLAYLIST_SAVED);
					notify.addCategory(Intent.CATEGORY_DEFAULT);
					notify.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(notify);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached for a null playlist, a null or empty filename, or a failed write.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}	
	
	/**
	 * Set the status of the Playlist Manager and persist this status to 
	 * Android Shared Preferences by marshalling the status enum to a string. 
	 * 
	 * @param status the current status of the Playlist Manager
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());
				// commit() writes synchronously, so the status is stored before any broadcast that
				// follows.
				editor.commit();
			}
		}
	}
	
	/**
	 * fire a "broadcast" intent to notify receivers an error has occurred.
	 * @param filename the filename related to the error, if one exists
	 * @param playlistId the id of the playlist with the error.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent notify = new Intent();
		notify.setAction(ACTION_BROADCAST_ERROR);
		notify.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers must set the error status before calling this.
		notify.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			notify.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			notify.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(notify);
	}
	
	/**
	 * return true if the Playlist Manager is currently expanding a playlist or
	 * false if not.
	 * 
	 * @return true or false
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reflects the last persisted status, which stays EXPANDING until the next setStatus if
		// the process dies mid-expand.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * return true if the Playlist Manager is currently loading or expanding a
	 * playlist or false if not.
	 * 
	 * @return true or false
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * return true if the Playlist Manager is currently saving or expanding a
	 * playlist or false if not.
	 * 
	 * @return true or false
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Subclasses should invoke the superclass implementation when overriding
	 * this method.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Subclasses should invoke the superclass implementation when overriding
	 * this method.
	 */
	@Override
	public void onDestroy() {
		// Storage is not cancelled while SAVING, so a write already under way runs on; only a
		// pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING 
				&& storage != null && 
					(storage.isPending() || storage.isRunning()))
		{
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application 
	 * logic. So, if this code takes a long time, it will hold up other 
	 * requests to the same IntentService, but it will not hold up anything 
	 * else. When all requests have been handled, the IntentService stops 
	 * itself.
	 * 
	 * @param intent The value passed to context.startService(Intent).
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		// the intent specifies an action to perform
		String action = intent.getAction();
		
		// Load the playlist from disk - sets the stale/fresh status flag based
		// on provided max age when cached file was found on the local storage
		// device.  Waits until the loadPlaylist call completes before 
		// notifying listeners.
		if (ACTION_LOAD.equals(action)) {
			// LOADING is persisted before the filename is checked, so an empty name moves from
			// LOADING to ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, PLAYLIST_MAX_AGE_MILLISEC_DEF);
			if (filename != null && !"".equals(filename)) {
				Playlist playlist = loadPlaylist(filename, maxAge);
				
				// do not broadcast the success (or failure) status if the
				// intent has been cancelled
				if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} 
				
				// broadcast that the playlist was loaded or not
				else if (playlist != null) {
					if (playlist != null) {
						Intent notify = new Intent();
						notify.setAction(ACTION_PLAYLIST_LOADED);
						notify.addCategory(Intent.CATEGORY_DEFAULT);
						// The shared playlist is replaced before the broadcast goes out, so a
						// receiver calling getCurrentPlaylist() sees the one just loaded.
						Audio66622_PlaylistManager.setCurrentPlaylist(playlist);
						notify.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(notify);
					}
				} else {
					Intent notify = new Intent();
					notify.setAction(ACTION_PLAYLIST_NOT_LOADED);
					notify.addCategory(Intent.CATEGORY_DEFAULT);
					// Receivers learn why nothing loaded from this status: STALE or NOT_FOUND from
					// loadPlaylist, FRESH if read returned null, or ERROR_LOADING if open reported
					// failure without throwing.
					notify.putExtra(EXTRA_STATUS, status.name());
					notify.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(notify);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		}
		
		// Expand the playlist with tracks from resource arrays - waits until
		// the expand call is complete before notifying listeners.  The status
		// of the expand action is reported in the Shared Preferences that can
		// be read by the playlist manager's static method readStatus().
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// get the playlist to expand from the currentPlaylist singleton
			Playlist playlist = getCurrentPlaylist();
			if (playlist != null) {
				String playlistId = playlist.getId();
				
				// get the expander's parameters
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean save = false;
				// A null filename still passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				if (!"".equals(filename)) {
					save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				
				// do not expand if the intent has been cancelled
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				} else if (playlist != null) {
					
					// get the app's current resources
					Resources resources = getResources();
					if (resources != null) {
						
						// expand the playlist
						expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] types = resources.getStringArray(typesResId);
							// The rebuilt playlist keeps the existing tracks, owner and modes
							// through setTracks, setOwner and the mode setters before addTracks adds the resource
							// entries.
							playlist = expander.setDescription(playlist.getDescription())
								.setOwner(playlist.getOwner())
								.setTracks(playlist.getTracks())
								.setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode())
								.addTracks(files, titles, descriptions, types)
								.build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				}
				
				// do not broadcast the success (or failure) status if the
				// intent has been cancelled
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				
				// broadcast that the playlist was expanded or not
				else if (playlist != null) {
					// EXPANDED is persisted first; a following save then overwrites it with SAVED
					// or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent notify = new Intent();
						notify.setAction(ACTION_PLAYLIST_EXPANDED);
						notify.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before broadcasting so receivers read the expanded playlist.
						Audio66622_PlaylistManager.setCurrentPlaylist(playlist);
						notify.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(notify);
					}
					
					// save the expanded playlist if the calling component 
					// requested to do so
					if (save) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		
		// Save a local file 
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = getCurrentPlaylist();
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		}
		
		// Cancelling is handled in onStartCommand()
		else if (ACTION_CANCEL.equals(action)) {
		}
	}
	
	/**
	 * Cancels the current operation when a cancel action arrives, then passes
	 * the intent on to the IntentService.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread while onHandleIntent may be busy on the
				// worker, which is why these fields are volatile. Nothing in this class resets
				// cancelled, so later loads in the same instance also report as cancelled.
				cancelled = true;
				if (storage != null) { storage.state = TaskState.CANCELLED; }
				if (expander != null) expander.cancel();
				// stopSelf() destroys the service, and IntentService then quits its worker looper,
				// so intents still queued behind the current one are dropped.
				stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent treats it as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}

}
