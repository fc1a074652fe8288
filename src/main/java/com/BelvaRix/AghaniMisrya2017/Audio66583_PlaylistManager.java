/*
 * Handles queued requests to load a saved playlist, extend the current one with tracks from
 * resource arrays, and save it, one after another on an IntentService worker thread. After each
 * step it writes a status to a volatile field and to a private preference file, and it announces
 * results through broadcasts that carry that status, a filename or a playlist id. A static current
 * playlist passes results between requests, so expand and save act on what the last load or
 * expansion produced. Cancellation comes in on the main thread via onStartCommand, flags the
 * shared storage and builder objects, and the worker notices after its long steps.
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

public class Audio66583_PlaylistManager
        extends IntentService {
    /**
     * IntentService uses this name for its worker thread; each intent is handled there in arrival
     * order.
     */
    public Audio66583_PlaylistManager() {
        super("Audio66583_PlaylistManager");
    }

    /**
     * Private preference file that stores only the status string; the static readers and
     * writeStatus must use the same name to see one value.
     */
    private static final String PREFERENCES_FILE_NAME =
            "com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Request actions, compared against the incoming action in onStartCommand and onHandleIntent.
     */
    static final String ACTION_LOAD =
            "com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND =
            "com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE =
            "com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL =
            "com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts, all with the default category; error and not-loaded ones add the current
     * status name.
     */
    static final String PLAYLIST_MANAGER_ACTION_ERROR =
            "com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.ERROR";
    static final String PLAYLIST_MANAGER_ACTION_PLAYLIST_SAVED =
            "com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String PLAYLIST_MANAGER_ACTION_PLAYLIST_LOADED =
            "com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_MANAGER_ACTION_PLAYLIST_NOT_LOADED =
            "com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_MANAGER_ACTION_PLAYLIST_EXPANDED =
            "com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Shared extra keys for requests and broadcasts; the filename key appears in load, expand and
     * save requests and in saved, loaded and error broadcasts.
     */
    static final String PLAYLIST_MANAGER_EXTRA_FILENAME =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME";
    static final String PLAYLIST_MANAGER_EXTRA_STATUS =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS";
    static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID";
    static final String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID";
    static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID";
    static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Volatile since onStartCommand and onDestroy on the main thread touch these while the worker
     * thread assigns new ones per request.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;

    private volatile PlaylistStatus
            status = PlaylistStatus.UNKNOWN;
    /**
     * Only a cancel request sets this and nothing resets it, so after a cancel every later load or
     * expand in this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    // Last loaded or expanded playlist, shared across requests
    private static Playlist currentPlaylist;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A storage task is not cancelled while the status is SAVING; in other states a pending or
        // running one is marked cancelled, and any pending or running builder is cancelled.
        if (status != PlaylistStatus.SAVING &&
                store != null && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent arrives, before queueing, so a cancel affects
        // the request the worker is busy with instead of waiting until it finishes.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) store.state = TaskState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }

        // The cancel intent still enters the queue, and onHandleIntent takes no action on it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns UNKNOWN until a status has been written; otherwise converts the stored name back
     * with Enum.valueOf, which throws IllegalArgumentException for text that is not a
     * PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
                ctx.getSharedPreferences(
                        PREFERENCES_FILE_NAME,
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS))
                value = PlaylistStatus.valueOf(
                        prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return value;
    }

    /**
     * The field is set before the commit and before any broadcast reads it; commit writes
     * synchronously, so other threads calling readStatus see the value once this returns. It must
     * run before broadcastError, which reports the field.
     */
    private void writeStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs =
                getSharedPreferences(
                        PREFERENCES_FILE_NAME,
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor sharedPrefsEditor =
                    prefs.edit();
            if (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString(PREF_STATUS, newStatus.name());
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * Always includes the status name; filename and playlist id are added only when non-null, so
     * an expand with no current playlist sends ERROR_EXPANDING alone.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intnt = new Intent();
        intnt.setAction(PLAYLIST_MANAGER_ACTION_ERROR);
        intnt.addCategory(Intent.CATEGORY_DEFAULT);
        intnt.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
        if (filename != null)
            intnt.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
        if (playlistId != null)
            intnt.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intnt);
    }

    /**
     * Other components can set the playlist that following expand and save requests use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Each query reads the persisted status, so any context can call it without holding this
     * service, and it still reports the last status written after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);

        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);

        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * A null playlist, or a null or empty filename, fails with ERROR_SAVING and nothing is
     * assigned to store.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        writeStatus(PlaylistStatus.SAVING);
        // The new storage object replaces store, so a cancel or onDestroy from now on acts on this
        // save's storage rather than on an earlier load's.
        store = new PlaylistStorage(playlist);
        try {
            if (store != null) {
                // Only IOException is handled; when save returns normally, SAVED is written before
                // the broadcast with the filename goes out.
                store.save(this, filename);
                writeStatus(PlaylistStatus.SAVED);
                Intent intnt = new Intent();
                intnt.setAction(PLAYLIST_MANAGER_ACTION_PLAYLIST_SAVED);
                intnt.addCategory(Intent.CATEGORY_DEFAULT);
                intnt.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                sendBroadcast(intnt);
            }
        } catch (IOException e) {
            e.printStackTrace();
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                writeStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                // One day is used when the request has no max-age extra; a value of zero or below
                // makes loadPlaylist accept a playlist of any age.
                final long maxAgeMillisecs =
                        intent.getLongExtra(
                                PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS,
                                DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename fails before any storage object is made.
                if (filename == null || "".equals(filename)) {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist loadedPlaylist =
                        loadPlaylist(filename, maxAgeMillisecs);
                // Tested after loadPlaylist returns because a cancel may arrive mid-load; the
                // flag, the storage task and a builder kept from an earlier expand in this
                // instance are all checked.
                if (cancelled ||
                        (store != null && store.isCancelled()) ||
                        (expander != null && expander.isCancelled()))
                {
                    writeStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent intnt = new Intent();
                        intnt.setAction(PLAYLIST_MANAGER_ACTION_PLAYLIST_LOADED);
                        intnt.addCategory(Intent.CATEGORY_DEFAULT);
                        // Published before broadcasting so receivers can read it through
                        // getCurrentPlaylist; the status remains FRESH as set by loadPlaylist.
                        currentPlaylist = loadedPlaylist;
                        intnt.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                        sendBroadcast(intnt);
                    }
                } else {
                    Intent intnt = new Intent();
                    intnt.setAction(PLAYLIST_MANAGER_ACTION_PLAYLIST_NOT_LOADED);
                    intnt.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the reason nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING.
                    intnt.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
                    intnt.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                    sendBroadcast(intnt);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                writeStatus(PlaylistStatus.EXPANDING);

                // Uses whatever a previous load, expansion or setCurrentPlaylist left; with none
                // the request fails immediately and the error names neither file nor playlist.
                Playlist inPlaylist = currentPlaylist;

                if (inPlaylist == null) {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                Playlist expandedPlaylist = null;
                // Captured before building so cancel and failure broadcasts name the input
                // playlist.
                String currentRealPlaylistId = inPlaylist.getId();
                String filename = null;

                // Callers must pass all four array ids: an absent one reads as 0, which names no
                // resource, so getStringArray throws Resources.NotFoundException, which is not
                // caught here.
                int filesResource =
                        intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_FILES_RES_ID, 0);
                int titlesResource =
                        intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID, 0);
                int descriptionsResource =
                        intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResource =
                        intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);
                filename =
                        intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // Only an empty filename skips the flag; a null one still allows
                // saveAfterExpanding to be true, and savePlaylist then ends in ERROR_SAVING.
                if (!"".equals(filename))
                    saveAfterExpanding = intent.getBooleanExtra(
                            PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING,
                            false);

                if (cancelled) {
                    writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, inPlaylist.getId());
                    return;
                } else if (inPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The new builder keeps the input playlist's id and name, copies
                        // description, tracks, playlist and repeat modes and owner, then adds
                        // tracks from the four resource arrays.
                        expander = new PlaylistBuilder(inPlaylist.getId(), inPlaylist.getName());
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResource);
                            String[] titles = res.getStringArray(titlesResource);
                            String[] descriptions = res.getStringArray(descriptionsResource);
                            String[] trackTypes = res.getStringArray(trackTypesResource);

                            expandedPlaylist =
                                    expander
                                            .setDescription(inPlaylist.getDescription())
                                            .setTracks(inPlaylist.getTracks())
                                            .setPlaylistMode(inPlaylist.getPlaylistMode()).setRepeatMode(inPlaylist.getRepeatMode())
                                            .setOwner(inPlaylist.getOwner())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                        }
                    }
                }

                // Detects a cancel that came in while the builder ran and reports it with the
                // input playlist's id.
                if (expander != null && expander.isCancelled()) {
                    writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentRealPlaylistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    // On success the status becomes EXPANDED and the expanded playlist replaces
                    // the current one before its id is broadcast.
                    writeStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist != null) {
                        Intent intnt = new Intent();
                        intnt.setAction(
                                PLAYLIST_MANAGER_ACTION_PLAYLIST_EXPANDED);
                        intnt.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        String playlistId = expandedPlaylist.getId();
                        intnt.putExtra(
                                PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlistId);
                        sendBroadcast(intnt);
                    }
                    // The optional save follows the expanded broadcast, so listeners receive
                    // EXPANDED first and then SAVED or an ERROR_SAVING error.
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, filename);
                } else {
                    // When building yields null, ERROR_EXPANDING is broadcast with the input
                    // playlist's id.
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentRealPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is written before the filename check, so isSavingOrExpanding already
                // returns true while savePlaylist validates; a null current playlist ends in
                // ERROR_SAVING.
                writeStatus(PlaylistStatus.SAVING);

                final String filename =
                        intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * A new storage object goes into store so a cancel or onDestroy can reach it during the load.
     * The clock is read before loading, and age is that time minus the stored timestamp: with the
     * default 86400000, a file stamped 3600000 ms earlier has age 3600000 and returns its playlist
     * with FRESH, while age 90000000, or a negative age from a timestamp ahead of the clock, gives
     * STALE and null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;
        long currTime = 0L;
        long age = 0L;
        store = new PlaylistStorage();
        try {
            if (store != null) {
                currTime = System.currentTimeMillis();
                store.load(this, filename);
                // A failed load writes ERROR_LOADING; a cancelled one is reported by the caller.
                if (store.hasFailed())
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                if (store.isCancelled() || store.hasFailed())
                    return null;

                age = currTime - store.timestamp;
                if (maxAgeMillisecs > 0L &&
                        (age < 0L || age > maxAgeMillisecs)) {
                    writeStatus(PlaylistStatus.STALE);
                } else {
                    loadedPlaylist = store.getPlaylist(this);
                    writeStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException e) {
            writeStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            writeStatus(PlaylistStatus.ERROR_LOADING);
        }

        return loadedPlaylist;
    }
}
