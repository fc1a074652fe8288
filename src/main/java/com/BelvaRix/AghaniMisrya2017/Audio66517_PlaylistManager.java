/*
 * Runs playlist work queued as LOAD, EXPAND, SAVE and CANCEL intents against one playlist kept in
 * a static field. LOAD reads a stored playlist through PlaylistStorage and keeps it only if its
 * timestamp is within a maximum age. EXPAND rebuilds the current playlist through
 * PlaylistExpander, adding tracks from string-array resources, and can save it afterwards. SAVE
 * writes the current playlist. Each step records its status in a field and in shared preferences,
 * which the static helpers read back, and each LOAD, EXPAND or SAVE outcome is announced by a
 * broadcast. CANCEL is handled in onStartCommand, which sets a flag and cancels the active store
 * or expander.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio66517_PlaylistManager extends IntentService {

	/**
	 * Shared by all instances of this service; successful LOAD and EXPAND replace it,
	 * setCurrentPlaylist can set it from outside, and EXPAND and SAVE read it.
	 */
	private static Playlist						currentPlaylist = null;
	
	/**
	 * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistExpander			expander;
	private volatile PlaylistStorage			store;
		
	/**
	 * Set only by a CANCEL intent and never cleared, so it stays set for the rest of this
	 * instance's life.
	 */
	private volatile boolean					cancelled;
	/**
	 * Last value passed to setStatus; broadcastError and the not-loaded broadcast read it for
	 * their STATUS extra.
	 */
	private volatile PlaylistStatus				status = PlaylistStatus.UNKNOWN;
	

	public Audio66517_PlaylistManager() {
		super("Audio66517_PlaylistManager");
	}
	
	/**
	 * Returns null unless the stored playlist loaded and is young enough. The reason is left in
	 * status: FRESH, STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the store was
	 * cancelled.
	 */
	private Playlist loadPlaylist (String filename, long maxAgeMillisecs) {
		Playlist	playlist = null;
		
		// A fresh store for each load, held in the field so a CANCEL arriving in onStartCommand
		// can mark this one cancelled.
		store = new PlaylistStorage();
		if (store != null) {							
			try {
				// Taken before load, so the time spent reading is not counted; with maxAge
				// 86400000 and a store stamped 3600000 ms before now, age is 3600000 and the
				// playlist is FRESH, while a stamp 90000000 ms back gives STALE.
				long	now = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled store that did not fail sets no status here, leaving LOADING for
				// onHandleIntent's cancel check.
				if ((!store.isCancelled()) && (!store.isFailed())) {
					long	age = now - store.timestamp; 
					// a non-positive maximum age accepts a stored playlist of any age
					if ((maxAgeMillisecs <= 0) || ((age >= 0) && (age <= maxAgeMillisecs))) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else setStatus(PlaylistStatus.STALE);
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}								
			} catch (FileNotFoundException fnfe) {				
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {				
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Succeeds only with a non-null playlist, a non-empty filename and no IOException, ending in
	 * SAVED and a PLAYLIST_SAVED broadcast; every other path falls through to ERROR_SAVING and an
	 * error broadcast.
	 */
	private void savePlaylist (Playlist playlist, String filename) {
		
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
		
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStorage(playlist);
			if (store != null) {							
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent	broadcastIntent = new Intent();
					broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					// Leaves before the shared error tail below.
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so getStatus called from another component right after sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {		
		status = newStatus;
		SharedPreferences	sharedPrefs =				// Store for use in other Activities and Services
				getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor	editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra comes from the field, so callers set the status first; null filename or id
	 * leaves that extra out.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent	broadcastIntent = new Intent();
		broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}
		
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Reads the file setStatus writes and gives UNKNOWN when no status was ever stored; the stored
	 * text is an enum name from setStatus, which valueOf maps back.
	 */
	static PlaylistStatus getStatus(ContextWrapper caller) {
		SharedPreferences	sharedPrefs = caller.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager", MODE_PRIVATE);
		PlaylistStatus		status = PlaylistStatus.UNKNOWN;
		if ((sharedPrefs != null) && sharedPrefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));		
		return status;
	}

	static boolean isLoadingOrExpanding(ContextWrapper caller) {
		PlaylistStatus		status = getStatus(caller);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isExpanding(ContextWrapper caller) {
		PlaylistStatus		status = getStatus(caller);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper caller) {
		PlaylistStatus		status = getStatus(caller);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * While SAVING the store is left alone, so a save in progress is not marked cancelled; a
	 * running or pending expander is cancelled either way.
	 */
	@Override
	public void onDestroy() {
		
		if (status != PlaylistStatus.SAVING)
			if (store != null)
				if (store.isRunning() || store.isPending()) store.state = TaskState.CANCELLED;
		if (expander != null)
			if (expander.isRunning() || expander.isPending()) expander.cancel();
		super.onDestroy();
	}
			
	/**
	 * IntentService runs this on its worker thread for one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		Playlist	playlist;

		if (intent != null) {
			String action = intent.getAction();
			if ("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING); 		
				String	filename = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
				long	maxAgeMillisecs = intent.getLongExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);				
				if ((filename != null) && (!"".equals(filename))) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked first, so a cancel during the load wins even when a
					// playlist came back.
					if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}					
					else if (playlist != null) {
							if (playlist != null) {
								Intent	broadcastIntent = new Intent();
								broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so receivers that call
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
					}
					else {
						Intent	broadcastIntent = new Intent();
						broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}					
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works only on a playlist already set by an earlier LOAD, EXPAND or
				// setCurrentPlaylist.
				if ((playlist = currentPlaylist) != null) {
					String	playlistId = playlist.getId();
					int		filesArrayResId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", 0);
					int		titlesArrayResId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", 0);
					int		descsArrayResId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int		trackTypesArrayResId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String	filename = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty check; savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean	saveAfter = (!"".equals(filename)) && 
							intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (!cancelled) {
						Resources	res = getResources();							
						if ((playlist != null) && (res != null)) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[]	files = res.getStringArray(filesArrayResId);
								String[]	titles = res.getStringArray(titlesArrayResId);
								String[]	descs = res.getStringArray(descsArrayResId);
								String[]	trackTypes = res.getStringArray(trackTypesArrayResId);
								// The new playlist keeps the old tracks, current index, position
								// and repeat mode, then appends the four parallel resource arrays.
								playlist = expander.
										withTracks(playlist.getTracks()).
										with(playlist.getCurrentIndex()).
										with(playlist.getPosition()).
										with(playlist.getRepeatMode()).
										addTracks(files, titles, descs, trackTypes).
										build();
							}
							else playlist = null;
						}
						else playlist = null;
					}
					else {
						// A cancel that arrived before expanding starts is reported with the
						// playlist id and ends the intent.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					// An expander cancelled during build is reported as cancelled even if build
					// returned a playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent	broadcastIntent = new Intent();
							broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Runs after the expanded broadcast, so receivers hear EXPANDED before
						// SAVED or a save error.
						if (saveAfter) savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set before savePlaylist checks its arguments, so onDestroy leaves the
				// store alone from here on.
				setStatus(PlaylistStatus.SAVING);
				playlist = currentPlaylist;				
				String	filename = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL reaches the
	 * store or expander while another intent is still being handled; the CANCEL intent is still
	 * queued afterwards, where onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			String	action = intent.getAction();
			if ("com.BelvaRix.AghaniMisrya2017.Audio66517.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) 
					store.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// Stopping the service leads to onDestroy, which cancels any remaining running or
				// pending task.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
