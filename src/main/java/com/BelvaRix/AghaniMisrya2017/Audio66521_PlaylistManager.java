/*
 * Manages one shared playlist through an Android IntentService whose intent actions request
 * loading it from storage, adding tracks from string-array resources, or saving it. Work happens
 * on the worker thread in onHandleIntent; each step is recorded by setStatus in a field and in
 * SharedPreferences, which the static status checks read, and each job finishes with a broadcast.
 * A loaded or expanded playlist is published in a static field, so EXPAND and SAVE act on the
 * playlist from the last successful LOAD, EXPAND or setCurrentPlaylist call. A CANCEL request is
 * handled on the main thread in onStartCommand, which flags the service and cancels the running
 * store or builder task; the worker checks those flags after each step.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio66521_PlaylistManager extends IntentService {
    /**
     * Process-wide, shared by every instance; LOAD and EXPAND replace it on success and SAVE reads
     * it.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread and read on the main thread in onDestroy, hence volatile; it
     * also supplies the reason in error broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * A new store replaces this for each load or save, so cancel calls always hit the latest task.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistBuilder expander;
    /**
     * Only a CANCEL start request sets this, and nothing resets it, so every LOAD or EXPAND
     * handled afterwards by this instance reports cancellation.
     */
    private volatile boolean cancelled;

    public Audio66521_PlaylistManager() {
        super("Audio66521_PlaylistManager");
    }

    /**
     * Returns null before any successful LOAD or EXPAND or call to setCurrentPlaylist.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns null unless the stored copy loads without cancel or failure and is fresh. After a
     * failed read, status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String collectionName, long maxAgeMillis) {
        Playlist playlist = null;
        // Storing the new task in the field lets onStartCommand cancel this read while it runs.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The clock is read before loading, so load time is not counted in the age.
                long now = System.currentTimeMillis();
                store.load(this, collectionName);
                if (! store.isCancelled() && ! store.hasFailed()) {
                    // A stored copy older than maxAgeMillis (or dated in the future) counts as stale
                    long age = ((now - store.timestamp));
                    // Example: now 20,000, timestamp 21,000 gives age -1,000, a future date, so
                    // STALE; with maxAgeMillis 0 or negative the age is ignored and the copy is
                    // used.
                    if (maxAgeMillis > 0 && ((age < 0) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Gives other components the status persisted by the last setStatus call, or UNKNOWN if none
     * was stored; an unrecognized stored name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager", MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            String statusName = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Sets the playlist that later SAVE and EXPAND jobs work on.
     */
    static void setCurrentPlaylist(Playlist playlist) { Audio66521_PlaylistManager.currentPlaylist = playlist; }

    /**
     * Broadcasts PLAYLIST_SAVED on success; a null playlist, a null or empty name, or an
     * IOException ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String collectionName) {
        if (playlist != null && collectionName != null && ! "".equals(collectionName)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, collectionName);
                // SAVED is persisted before broadcasting, so receivers already see isSaving as
                // false.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", collectionName);
                sendBroadcast(intent);
                // The early return keeps success out of the error path shared by bad input and a
                // failed save.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(collectionName, null);
    }

    /**
     * Sets the field, then commits the name synchronously, so getStoredStatus sees the new value
     * before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sp = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("STATUS", newStatus.name());
                ed.commit();
            }
        }
    }

    /**
     * Takes its STATUS extra from the status field, so setStatus must be called first; optional
     * extras are skipped when null.
     */
    private void broadcastError(String collectionName, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
        if (collectionName != null) { intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", collectionName); }
        if (playlistID != null) { intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", playlistID); }
        sendBroadcast(intent);
    }

    /**
     * All three checks read only the persisted status, so a job that stops without a later status
     * keeps reporting the earlier one.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return (getStoredStatus(cw) == PlaylistStatus.EXPANDING);
    }
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = getStoredStatus(cw);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) return true;
        else return false;
    }
    /**
     * EXPANDING counts here too, not only SAVING.
     */
    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus status = getStoredStatus(cw);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) return true;
        else return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Caution: onDestroy runs on the UI thread: don't make calls that slow down the UI (or even cause a deadlock)!
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) { expander.cancel(); }
        super.onDestroy();
    }

    /**
     * Called on the IntentService worker thread, one intent at a time in order; actions other than
     * LOAD, EXPAND, SAVE and CANCEL fall through and do nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager.action.LOAD".equals(action)) {
                // Persisted first so isLoading is true throughout the read.
                setStatus(PlaylistStatus.LOADING);
                final String collectionName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
                final long maxAgeMillis = intent.getLongExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
                if (collectionName == null || "".equals(collectionName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(collectionName, null);
                    return;
                }
                // The local name hides the static field, so only the qualified assignment below
                // publishes the playlist.
                Playlist currentPlaylist = loadPlaylist(collectionName, maxAgeMillis);
                // Any of the three cancel marks may be set by onStartCommand during the read, so
                // all are checked before reporting a result.
                if (! cancelled && (store == null || ! store.isCancelled()) && (expander == null || ! expander.isCancelled())) {
                    if (currentPlaylist != null) {
                        if (currentPlaylist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Publishing before sending means receivers that call
                            // getCurrentPlaylist get this playlist.
                            Audio66521_PlaylistManager.currentPlaylist = currentPlaylist;
                            intent2.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", collectionName);
                            sendBroadcast(intent2);
                        }
                    } else {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // Gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        intent2.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
                        intent2.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", collectionName);
                        sendBroadcast(intent2);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(collectionName, null);
                }
                return;
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String playlistID = null;
                boolean doSave = false;
                // Copying the static field keeps the expansion on one playlist if another thread
                // replaces it meanwhile.
                Playlist currentPlaylistBeforeExpanding = Audio66521_PlaylistManager.currentPlaylist;
                if (currentPlaylistBeforeExpanding == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    playlistID = currentPlaylistBeforeExpanding.getId();
                    // The IDs default to 0, not a valid resource ID, so getStringArray throws
                    // Resources.NotFoundException if any of the four extras is missing.
                    final int filesArrayResource = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesArrayResource = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArrayResource = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesArrayResource = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String saveAfterExpanding = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                    // If FILENAME is missing but the flag is set, doSave is true because
                    // "".equals(null) is false; savePlaylist then rejects the null name and
                    // reports ERROR_SAVING.
                    doSave = (! "".equals(saveAfterExpanding) && intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    Playlist newPlaylist = null;
                    // A CANCEL already received ends the job before resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistBeforeExpanding.getId());
                        return;
                    } else if (currentPlaylistBeforeExpanding != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistBuilder(currentPlaylistBeforeExpanding.getId(), currentPlaylistBeforeExpanding.getTitle());
                            if (expander != null) {
                                String[] fileLocations = res.getStringArray(filesArrayResource);
                                String[] titles = res.getStringArray(titlesArrayResource);
                                String[] descriptions = res.getStringArray(descriptionsArrayResource);
                                String[] trackTypes = res.getStringArray(trackTypesArrayResource);
                                // The builder gets the snapshot's id, title, description, author,
                                // creation date and tracks, then the four arrays through addTracks
                                // before build.
                                newPlaylist = expander.setDescription(currentPlaylistBeforeExpanding.getDescription()).setAuthor(currentPlaylistBeforeExpanding.getAuthor()).setCreationDate(currentPlaylistBeforeExpanding.getCreationDate()).setTracks(currentPlaylistBeforeExpanding.getTracks()).addTracks(fileLocations, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build since a cancel from onStartCommand can land while the
                    // builder runs; then CANCELLED_EXPANDING is reported even if a playlist was
                    // built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers find the expanded playlist.
                            Audio66521_PlaylistManager.currentPlaylist = newPlaylist;
                            intent2.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(intent2);
                        }
                        // The save comes after EXPANDED is broadcast, so a failed save still
                        // leaves the expanded playlist published and sends a separate error.
                        if (doSave) {
                            savePlaylist(newPlaylist, saveAfterExpanding);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                return;
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // If no playlist is current, savePlaylist reports ERROR_SAVING.
                savePlaylist(Audio66521_PlaylistManager.currentPlaylist, intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME"));
                return;
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager.action.CANCEL".equals(action)) {
                // Any actual cancellation is handled in the call(s) to onStartCommand, which run on the UI (main) thread := they must
                // run quickly to avoid blocking the UI, and must not in themselves result in a deadlock!
                return;
            }
        }
    }

    /**
     * Called on the main thread ahead of queuing, so a CANCEL reaches a job already running in
     * onHandleIntent; super still queues the intent, and its CANCEL case just returns.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startID) {
        // onStartCommand runs on the UI thread := avoid in-depth processing!
        if (startIntent != null) {
            String action = startIntent.getAction();
            if ("com.BelvaRix.AghaniMisrya2017.Audio66521.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) { store.state = TaskState.CANCELLED; }
                if (expander != null) { expander.cancel(); }
                stopSelf();
            }
        }
        return super.onStartCommand(startIntent, flags, startID);
    }
}
