package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Audio66375 implementation of the PlaylistManager service. It receives requests as intents
 * and delegates the actual work to PlaylistStorage and PlaylistBuilder.
 * The following actions are supported:<br/>
 * <ul>
 * <li>    LOAD: for loading a playlist from a file.
 * <li>    EXPAND: for generating a new Playlist by expanding the current one with tracks
 *         read from resource arrays (saves after expanding if requested).
 * <li>    SAVE: for saving the current playlist to a file.
 * <li>    CANCEL: for cancelling the currently-executing request.
 * </ul>
 * Results are reported as broadcasts.
 * @see PlaylistStorage
 * @see PlaylistBuilder
 */
public class Audio66375_PlaylistManager extends IntentService {
    
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while requests run on
     * the worker thread. broadcastError and the NOT_LOADED broadcast read it, so updateStatus must
     * come before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;    
    /**
     * Static, so it outlives this service instance and other classes in the process can read it
     * through getCurrentPlaylist. LOAD and a successful EXPAND replace it.
     */
    private static Playlist currentPlaylist;
       
    /**
     * Always the most recent load or save task. The worker thread writes it and the main thread
     * cancels it, hence volatile.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent and never cleared. Every later LOAD or EXPAND this instance
     * handles therefore reports a cancellation.
     */
    private volatile boolean cancelled;
    
    public Audio66375_PlaylistManager() {
        super("Audio66375_PlaylistManager");
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
        
    /** 
     * Loads the given file and returns the loaded playlist.
     * @param baseName name of the playlist file
     * @param maxAgeMilliSecs maximum accepted age of the stored playlist (0 or less: any age)
     * @return the loaded playlist, or null if it is stale, missing or could not be loaded
     */
    private Playlist loadPlaylist(String baseName, long maxAgeMilliSecs) {
        Playlist playlist = null;
        playlistStore = new PlaylistStorage();        
        if (playlistStore != null) {
        try { 
            // Taken before loading, so the age is measured from the start of the request.
            long currentTime = System.currentTimeMillis();
            playlistStore.load(this, baseName);
            // A cancelled load returns null and leaves the status at LOADING, and onHandleIntent
            // reports it; a failed one sets ERROR_LOADING.
            if (!(playlistStore.isCancelled()) && !(playlistStore.hasFailed())) {
                long age = currentTime - playlistStore.timestamp;
                // Example: with maxAge 86400000 (24 h), a playlist stored 90000000 ms ago is
                // STALE. A future timestamp gives a negative age and is also STALE. A maxAge of 0
                // or less accepts any age.
                if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs))) {
                   updateStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistStore.getPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                }    
            } else if (playlistStore.hasFailed()) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException is a subclass of IOException, so it must be caught before the
            // general case to report NOT_FOUND.
            updateStatus(PlaylistStatus.NOT_FOUND);
            //playlist is NULL (status = NOT_FOUND)
        } catch (IOException e) {
            e.printStackTrace();            
            updateStatus(PlaylistStatus.ERROR_LOADING);
        } 
        } // else playlist is NULL (error creating playlistStore)    
        return playlist;
    }
    /**
     * Reads the status of the Audio66375_PlaylistManager from Shared Preferences.
     * @param context the context used to open the preferences
     * @return the stored status, or UNKNOWN if none is stored
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same file and key as updateStatus, so other components can check the state without a
        // reference to the service.
        SharedPreferences prefs = context.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager", MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            String statusText = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // The stored text always comes from status.name(); any other text would make valueOf
            // throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(statusText);
        } 
        return status;
    }
    /**
     * Sets the given playlist as the current one.
     * @param pl the new current playlist
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;        
    }
    /** 
     * Saves the given playlist under the given file name and broadcasts the result.
     * @param playlist the playlist to save
     * @param baseName name of the playlist file
     */
    private void savePlaylist(Playlist playlist, String baseName) {
        // A null playlist or a null or empty name skips saving and falls through to ERROR_SAVING
        // with an error broadcast.
        if ((playlist != null) && (baseName != null) && (!"".equals(baseName))) {
            updateStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore == null) return;
            try { 
                playlistStore.save(this, baseName);
                updateStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_SAVED");                        
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", baseName);
                sendBroadcast(savedIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            } 
        } // invalid arguments or saving failed
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(baseName, null);
    }

    /**
     * Updates the Audio66375_PlaylistManager status in Shared Preferences.
     * @param status the new status
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the following broadcast is sent only after
                // readStatus can see the new value.
                editor.commit();
            }
        }
    }  
    /**
     * Broadcasts an error intent.
     * @param baseName name of the playlist file, may be null
     * @param playlistKey id of the playlist, may be null
     */
    private void broadcastError(String baseName, String playlistKey) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.ERROR");                        
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before this call; receivers use it to tell which operation
        // failed or was cancelled.
        errorIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
        if (baseName != null) {
            errorIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", baseName);
        }
        if (playlistKey != null) {
            errorIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", playlistKey);
        }
        sendBroadcast(errorIntent);
    }
    /** 
     * Checks the status of the Audio66375_PlaylistManager.
     * @param context the context used to open the preferences
     * @return true while expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    /**
     * Checks the status of the Audio66375_PlaylistManager.
     * @param context the context used to open the preferences
     * @return true while loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) 
                || (status == PlaylistStatus.EXPANDING));
    }
    /**
     * Checks the status of the Audio66375_PlaylistManager.
     * @param context the context used to open the preferences
     * @return true while saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }
    
    @Override
    public void onCreate() {
        super.onCreate();  
    }    
    /**
     * Cancels tasks that might still be running when the service is destroyed.
     */
    @Override 
    public void onDestroy() {
        // While SAVING the store is left alone, so destroying the service does not mark a save in
        // progress as cancelled.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && ((playlistStore.isPending()) || (playlistStore.isRunning()))) {
            playlistStore.state = TaskState.CANCELLED;
        }        
        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }
    /** 
     * Processes a LOAD, EXPAND or SAVE request.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction(); 
            // Action names and the preference file carry the Audio66375 prefix; the extra keys are
            // shared with the other manager services.
            if ("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.action.LOAD".equals(action)) {   // required extras: baseName, maxAge (optional)
                updateStatus(PlaylistStatus.LOADING);
                final String baseName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME"); 
                final long maxAgeMilliSecs = intent.getLongExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((baseName == null) || ("".equals(baseName))) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(baseName, null);
                } else { // invoke loadPlaylist and broadcast results
                    Playlist pl = loadPlaylist(baseName, maxAgeMilliSecs);
                    // Checked after loading returns, so a CANCEL that arrived meanwhile turns any
                    // result, even a loaded playlist, into CANCELLED_LOADING.
                    if ((cancelled) || 
                        ((playlistStore != null) && (playlistStore.isCancelled())) ||
                        ((expander != null) && (expander.isCancelled()))) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);         
                        broadcastError(baseName, null);
                    } else { // broadcast results
                        // Covers STALE, NOT_FOUND and ERROR_LOADING; the STATUS extra says which.
                        if (pl == null) { // playlist not loaded
                            Intent notLoadedIntent  = new Intent();
                            notLoadedIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");                        
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", baseName);
                            sendBroadcast(notLoadedIntent);    
                        } else { // load was successful
                            if (pl != null) {
                                Intent loadedIntent = new Intent(); // compose response  
                                loadedIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_LOADED");                        
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending, so a receiver calling getCurrentPlaylist
                                // gets the playlist just loaded.
                                currentPlaylist = pl; // set loaded playlist as current
                                loadedIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", baseName);
                                sendBroadcast(loadedIntent);
                            }
                        }
                    }
                }
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.action.EXPAND".equals(action)) {// expanding...
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist pl = currentPlaylist;
                if (pl != null) {
                    // Kept before pl is replaced or nulled, so the error broadcasts below still
                    // name the playlist being expanded.
                    final String plKey = pl.getId();
                    // Ids default to 0. getStringArray throws Resources.NotFoundException for an
                    // id that names no string array, and nothing here catches it.
                    final int filesResId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", 0); 
                    final int titlesResId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String baseName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME"); 
                    // "".equals(null) is false, so a missing name passes this test when
                    // SAVE_AFTER_EXPANDING is set; savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpand = ((!"".equals(baseName))
                        && intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);         
                        broadcastError(null, pl.getId());
                        return;
                    } else {
                        if (pl != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander = new PlaylistBuilder(pl.getId(), pl.getName());    
                                if (expander != null) { // copy the current playlist, then add the tracks from the resource arrays
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // The new playlist keeps the current tracks, description, owner
                                    // and modes, and the resource-array tracks are appended
                                    // after them; build() replaces "playlist" tracks by theirs.
                                    pl = expander.setTracks(pl.getTracks())
                                            .setDescription(pl.getDescription())
                                            .setOwner(pl.getOwner())
                                            .setPlaylistMode(pl.getPlaylistMode()).setRepeatMode(pl.getRepeatMode())
                                            .addTracks(files, titles, descriptions, trackTypes) 
                                            .build();    
                                } else {
                                    pl = null; // expander couldn't be created
                                }                               
                            } else {
                                pl = null; // resources not found
                            }
                        }
                    }
                    // A cancellation during building wins over a built playlist: it is discarded
                    // and currentPlaylist stays unchanged.
                    if ((expander != null) && (expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);         
                        broadcastError(null, plKey);                        
                    } else if (pl != null) { // expanded successfully
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (pl != null) {
                            Intent expanded = new Intent(); // compose response
                            expanded.setAction("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_EXPANDED");                        
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);               
                            currentPlaylist = pl;                
                            expanded.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", pl.getId());                            
                            sendBroadcast(expanded);
                        }
                        if (saveAfterExpand) {
                            // Runs after the EXPANDED broadcast, so receivers see EXPANDED before
                            // SAVED or the save error.
                            savePlaylist(pl, baseName);
                        }
                    } else { // broadcast error (can't expand)
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plKey);
                    }
                } else {
                    // EXPAND needs a current playlist from LOAD or setCurrentPlaylist; without one
                    // the error carries no id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }  
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.action.SAVE".equals(action)) {  
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME"));
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.action.CANCEL".equals(action)) {
                // This action is handled by onStartCommand.
            }
        }
    }
    /** 
     * Handles the CANCEL action as soon as it arrives.
     */
   @Override
    public int onStartCommand(Intent cancel, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
        // takes intents one at a time. A CANCEL handled there would only run after the request it
        // should stop.
        if ((cancel != null) && ("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.action.CANCEL".equals(cancel.getAction()))) {
            this.cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping leads to onDestroy, which cancels a task still pending or running.
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(cancel, flags, startId);
    }
}
