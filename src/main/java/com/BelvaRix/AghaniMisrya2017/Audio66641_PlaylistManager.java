/*
 * Runs playlist jobs on an IntentService worker thread, choosing LOAD, EXPAND or SAVE by the
 * Intent's action and reporting each outcome as a broadcast. The static currentPlaylist passes
 * work from one job to the next: LOAD sets it, EXPAND reads and replaces it, and SAVE writes it
 * out, so EXPAND and SAVE depend on an earlier LOAD or setCurrentPlaylist call. Every step records
 * a PlaylistStatus both in a field and in private SharedPreferences, which lets the static
 * readStatus helpers report progress to other components. CANCEL is caught in onStartCommand on
 * the calling thread and raises flags that the worker checks around loading and expanding.
 */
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
 * Manages loading, saving and caching of playlists.  Uses an IntentService to work in the
 * background.
 *
 */
public class Audio66641_PlaylistManager extends IntentService {

    /**
     * Written on the main thread in onStartCommand and read by the worker thread, so volatile
     * makes the write visible to the worker. Once it is set, it stays set for the life of this
     * service instance.
     */
    private volatile boolean cancelled;
    /**
     * Builder for the current EXPAND job. It is kept in a field so that onStartCommand and
     * onDestroy can cancel it from another thread.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Storage object for the latest load or save. A new one replaces it on each call to
     * loadPlaylist or savePlaylist.
     */
    private volatile PlaylistStorage playlistFile;

    /**
     * The last value passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED broadcast
     * copy it into their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the playlist outlives this service instance and can be read through
     * getCurrentPlaylist by code that never binds to the service.
     */
    private static Playlist currentPlaylist;

    /**
     * Creates an IntentService.
     */
    public Audio66641_PlaylistManager() {
        super("Audio66641_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the read succeeds and the file is young enough.
     * Otherwise it returns null and leaves FRESH, STALE, NOT_FOUND or ERROR_LOADING as the status.
     * On cancellation the status stays at LOADING, as set by the caller.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist cachedPlaylist = null;

        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                // Check for a saved playlist
                long now = System.currentTimeMillis();
                // Throws FileNotFoundException when nothing has been saved yet, which maps to
                // NOT_FOUND. Any other IOException maps to ERROR_LOADING. Because now is read
                // before this call, time spent loading doesn't count toward the age.
                playlistFile.load(this, fileName);
                // On cancel the status is left as the caller set it; on failure it becomes
                // ERROR_LOADING. Null is returned in both cases.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    // Nothing usable was read
                    if (!playlistFile.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Check age of saved playlist
                    long age = now - playlistFile.timestamp;

                    // && binds tighter than ||, so this means maxAge <= 0 or 0 <= age <= maxAge.
                    // With the default 86400000, an age of 7200000 gives FRESH and an age of
                    // 90000000 gives STALE. A timestamp in the future makes age negative, which
                    // gives STALE unless maxAge is 0 or less.
                    if (maxAgeMillisecs <= 0 || age >= 0 && age <= maxAgeMillisecs) {
                        // Load saved playlist
                        cachedPlaylist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else { // Stale
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Expected when not found
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return cachedPlaylist;
    }

    /**
     * Reads the value that setStatus commits. It returns UNKNOWN when the key is absent. The
     * stored string must be a PlaylistStatus name, because valueOf throws IllegalArgumentException
     * on any other text.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Must match the preferences name used in setStatus, or this method reads a different file
        // and always returns UNKNOWN.
        final String PREF_KEY = "com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager";

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_KEY,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String defValue = PlaylistStatus.UNKNOWN.name();
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", defValue));
            }
        }

        return status;
    }

    /**
     * Lets other code supply the playlist that later EXPAND and SAVE requests act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty fileName skips straight to ERROR_SAVING and an error
     * broadcast. Success sets SAVED and announces PLAYLIST_SAVED with the file name. An
     * IOException falls through to the error path.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            // There's nothing to be done here
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);

                // Announce the saved playlist
                Intent intent = new Intent();
                intent.setAction(
                        "com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(
                        "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
                        fileName);
                sendBroadcast(intent);

                // Returning here keeps a successful save from reaching the ERROR_SAVING lines
                // below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Set and record the status for this task
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        final String PREF_KEY = "com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager";

        SharedPreferences prefs = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so once setStatus returns, readStatus called from
                // another component sees the new value.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The storage task is not marked cancelled while the status is SAVING, so a save in
        // progress can finish when the service is destroyed.
        if (status != PlaylistStatus.SAVING && playlistFile != null
                && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread and handles queued Intents one at a time. A null Intent, or an
     * action other than LOAD, EXPAND or SAVE, does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.action.LOAD".equals(action)) {
                // Process the request based on the data in the Intent
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(
                        "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the maximum age defaults to 24 × 60 × 60 × 1000 =
                // 86400000 milliseconds.
                final long maxAgeMillisecs = intent.getLongExtra(
                        "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // A missing or empty file name can't be loaded, so it is reported as ERROR_LOADING
                // without touching storage.
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // Cancellation takes priority over the load result. A playlist that was read
                    // anyway is thrown away, and currentPlaylist stays unchanged.
                    if (cancelled || playlistFile != null && playlistFile.isCancelled()
                            || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Broadcast the playlist
                            Intent bIntent = new Intent();
                            bIntent.setAction(
                                    "com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, so receivers that call getCurrentPlaylist
                            // see the new playlist.
                            currentPlaylist = playlist;
                            bIntent.putExtra(
                                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
                                    fileName);
                            sendBroadcast(bIntent);
                        }
                    } else { // Report that no playlist was loaded
                        // The STATUS extra carries the reason loadPlaylist left behind, such as
                        // STALE or NOT_FOUND, so receivers can tell an outdated file from a
                        // missing one.
                        Intent bIntent = new Intent();
                        bIntent.setAction(
                                "com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bIntent.putExtra(
                                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS",
                                status.name());
                        bIntent.putExtra(
                                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
                                fileName);
                        sendBroadcast(bIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.action.EXPAND".equals(action)) {
                // Get the playlist
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND builds on whatever LOAD or setCurrentPlaylist left in place. With none,
                // it reports ERROR_EXPANDING without a file name or playlist id.
                Playlist oldPlaylist = currentPlaylist;

                if (oldPlaylist != null) {
                    String playlistId = oldPlaylist.getId();
                    Playlist newPlaylist = null;

                    // Process the request based on the data in the Intent
                    int filesResId =
                            intent.getIntExtra(
                                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
                                    0);
                    // Callers must supply all four string-array resource ids. An absent extra
                    // becomes 0.
                    int titlesResId =
                            intent.getIntExtra(
                                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
                                    0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra(
                            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                    // An empty file name turns saving off. A null file name still passes this
                    // test, reaches savePlaylist, and ends as ERROR_SAVING.
                    boolean saveAfter = !"".equals(fileName) && intent
                            .getBooleanExtra(
                                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false);

                    // Checked before any resources are read, so a CANCEL that arrived earlier
                    // stops the job before building starts.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Stored in the field before building, so a CANCEL that arrives during
                            // the build can reach this builder.
                            expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getName());
                            if (expander != null) {
                                // The new playlist keeps the old id, name, description, owner,
                                // modes and tracks, then appends tracks built from these four
                                // parallel arrays.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Build the expanded playlist from the track resources
                                newPlaylist =
                                        expander.setDescription(oldPlaylist.getDescription())
                                                .setOwner(oldPlaylist.getOwner())
                                                .setTracks(oldPlaylist.getTracks())
                                                .setPlaylistMode(oldPlaylist.getPlaylistMode()).setRepeatMode(oldPlaylist.getRepeatMode())
                                                .addTracks(files, titles, descriptions, trackTypes)
                                                .build();
                            }
                        }
                    }

                    // A cancel during the build is reported even when build() returned a playlist,
                    // and currentPlaylist is not replaced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent bIntent = new Intent();
                        bIntent.setAction(
                                "com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before broadcasting, so receivers of PLAYLIST_EXPANDED read the
                        // expanded playlist.
                        currentPlaylist = newPlaylist;
                        bIntent.putExtra(
                                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID",
                                newPlaylist.getId());
                        sendBroadcast(bIntent);

                        // Optionally save the playlist
                        if (saveAfter) {
                            // Runs after the EXPANDED broadcast, so the SAVED or error broadcast
                            // always comes after it, and the status moves on from EXPANDED.
                            savePlaylist(newPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again when its inputs are valid. Setting it here also
                // covers the invalid case until ERROR_SAVING replaces it.
                setStatus(PlaylistStatus.SAVING);

                // Process the request based on the data in the Intent
                Playlist playlist = currentPlaylist;
                String fileName = intent.getStringExtra(
                        "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                // If no playlist has been loaded or set, this ends in ERROR_SAVING.
                savePlaylist(playlist, fileName);
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation code is in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each Intent arrives, before it joins the worker queue. This lets
     * CANCEL take effect while a LOAD or EXPAND is still running. The CANCEL Intent is still
     * handed to super, so it is queued too, but it does nothing once it reaches onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle cancellation outside the IntentService thread
        if (intent != null
                && "com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Takes its STATUS extra from the status field, so callers set the status first, and every
     * call shown does. A null fileName or playlistId leaves that extra out.
     */
    private void broadcastError(String fileName, String playlistId) {
        // Broadcast the warning
        Intent bIntent = new Intent();
        bIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.ERROR");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            bIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            bIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(bIntent);
    }

    /**
     * Like the two helpers below, it reads the persisted status, so any component with a Context
     * can check progress without binding to the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a job is in progress that will change currentPlaylist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a job is in progress that may write a playlist file, because EXPAND can save
     * afterwards.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

}
