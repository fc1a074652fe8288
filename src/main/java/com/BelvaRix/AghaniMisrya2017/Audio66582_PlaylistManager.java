/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome as a broadcast. Every step records a status both in a volatile field and in private
 * shared preferences, so the static query methods can learn from any context what the service is
 * doing. The static current playlist links the actions: a successful load or expansion stores its
 * result there, and expand and save both start from it. A cancel request arrives on the main
 * thread through onStartCommand, sets flags that the worker checks after each long step, and stops
 * the service.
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

public class Audio66582_PlaylistManager
        extends IntentService {
    /**
     * The name passed to IntentService becomes the name of its worker thread, on which
     * onHandleIntent handles each queued intent in turn.
     */
    public Audio66582_PlaylistManager() {
        super("Audio66582_PlaylistManager");
    }

    /**
     * Preference file that holds only the last written status; readStatus and writeStatus both
     * open it by this name, so every context of the app sees the same value.
     */
    private static final String PREFERENCES_FILE_NAME =
            "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Actions this service accepts; each is matched against the incoming intent's action in
     * onStartCommand or onHandleIntent.
     */
    static final String ACTION_LOAD =
            "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND =
            "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE =
            "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL =
            "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent back to listeners; each carries the default category, and the error
     * and not-loaded broadcasts also carry the status name under the status extra.
     */
    static final String PLAYLIST_MANAGER_ACTION_ERROR =
            "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.ERROR";
    static final String PLAYLIST_MANAGER_ACTION_PLAYLIST_SAVED =
            "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String PLAYLIST_MANAGER_ACTION_PLAYLIST_LOADED =
            "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_MANAGER_ACTION_PLAYLIST_NOT_LOADED =
            "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_MANAGER_ACTION_PLAYLIST_EXPANDED =
            "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys used both for incoming requests and for outgoing broadcasts; the filename key is
     * read by load, expand and save and written into the saved, loaded and error broadcasts.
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
     * Volatile because the main thread reads and changes these in onStartCommand and onDestroy,
     * while the worker thread replaces them for each load, save or expand.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;

    private volatile PlaylistStatus
            status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request and never cleared, so once true every later load or expand
     * handled by this instance reports as cancelled.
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
        // Leaves the storage task alone while a save is under way; otherwise a pending or running
        // storage task is marked cancelled, and a pending or running builder is cancelled as well.
        if (status != PlaylistStatus.SAVING &&
                store != null && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives, before it is queued for
        // onHandleIntent, so a cancel reaches work already in progress instead of waiting behind
        // it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) store.state = TaskState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }

        // The cancel intent is still passed on to the queue, where onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the persisted status through the given context and returns UNKNOWN when nothing has
     * been written yet; Enum.valueOf throws IllegalArgumentException if the stored text is not a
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
     * Sets the in-memory status first, then commits synchronously, so a readStatus from another
     * thread sees the new value once this returns. Callers must call this before broadcastError,
     * which sends the current field value.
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
     * Sends the error broadcast with the current status name, adding filename and playlist id only
     * when they are non-null; for example an expand with no current playlist sends only the status
     * ERROR_EXPANDING.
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
     * Lets another component set the playlist that later expand and save requests start from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These queries read the persisted status rather than the field, so they work from any context
     * without a reference to this service and report the last status written even after it has
     * stopped.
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
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING before touching store.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        writeStatus(PlaylistStatus.SAVING);
        // Replacing store means cancel and onDestroy now see this save's storage object rather
        // than one left from an earlier load.
        store = new PlaylistStorage(playlist);
        try {
            if (store != null) {
                // Only IOException is caught; on success the status becomes SAVED before the
                // broadcast carrying the filename is sent.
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
                // The maximum age defaults to one day when the extra is absent; zero or a negative
                // value turns off the age check in loadPlaylist.
                final long maxAgeMillisecs =
                        intent.getLongExtra(
                                PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS,
                                DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist loadedPlaylist =
                        loadPlaylist(filename, maxAgeMillisecs);
                // Checked after loading returns, since a cancel can arrive at any point during the
                // load; the flag, the storage task or a builder left from an earlier expand in
                // this instance each count.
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
                        // The playlist is published before the broadcast so receivers can fetch it
                        // with getCurrentPlaylist; status stays FRESH as loadPlaylist left it.
                        currentPlaylist = loadedPlaylist;
                        intnt.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                        sendBroadcast(intnt);
                    }
                } else {
                    Intent intnt = new Intent();
                    intnt.setAction(PLAYLIST_MANAGER_ACTION_PLAYLIST_NOT_LOADED);
                    intnt.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING, whichever loadPlaylist
                    // wrote, so receivers can tell why nothing loaded.
                    intnt.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
                    intnt.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                    sendBroadcast(intnt);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                writeStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from whatever the last load, expansion or setCurrentPlaylist
                // left; with none it fails at once and the error carries no filename or id.
                Playlist inPlaylist = currentPlaylist;

                if (inPlaylist == null) {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                Playlist expandedPlaylist = null;
                // Kept so that later error broadcasts name the playlist that was being expanded.
                String currentRealPlaylistId = inPlaylist.getId();
                String filename = null;

                // All four array ids must be supplied: a missing one reads as 0, which names no
                // resource, and getStringArray then throws Resources.NotFoundException, which
                // nothing here catches.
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
                // A null filename also passes this check, so saving can be requested without a
                // filename; savePlaylist then reports ERROR_SAVING.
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
                        // The builder keeps the source id and name and copies description, tracks,
                        // both modes and owner, then appends tracks made from the four resource
                        // arrays.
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

                // Catches a cancel that arrived while the builder was working, reported with the
                // source playlist's id.
                if (expander != null && expander.isCancelled()) {
                    writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentRealPlaylistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    // Status becomes EXPANDED, and the expanded playlist replaces the current one
                    // before its id is broadcast.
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
                    // The save runs after the expanded broadcast, so listeners get EXPANDED first
                    // and then either SAVED or an error with ERROR_SAVING.
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, filename);
                } else {
                    // A null build result is reported as ERROR_EXPANDING with the source
                    // playlist's id.
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentRealPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is written before the filename is checked, so isSavingOrExpanding is
                // already true while savePlaylist validates; a null current playlist ends in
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
     * Assigns a fresh storage object to store so cancel and onDestroy can reach it during the
     * load. The clock is read before loading and age is that time minus the stored timestamp: with
     * the default 86400000, a timestamp 3600000 ms earlier gives age 3600000, so the playlist is
     * returned with FRESH; an age of 90000000, or a negative age from a timestamp later than the
     * clock, gives STALE and null.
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
