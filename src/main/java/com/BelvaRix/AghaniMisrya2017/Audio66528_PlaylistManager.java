/*
 * Runs playlist work on the IntentService worker thread: onHandleIntent dispatches LOAD, EXPAND
 * and SAVE intents, records a PlaylistStatus through setStatus around each step, and reports the
 * outcome by broadcast. The static currentPlaylist carries the result of a successful LOAD or
 * EXPAND into later EXPAND and SAVE requests. Each status is also written to private shared
 * preferences, where the static getStatus helpers read it without a service instance. A CANCEL
 * intent is caught in onStartCommand on the main thread, which marks the active store and builder
 * cancelled and stops the service.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads, expands and saves the current Playlist on request through Intents
 * and reports the results by broadcast. The last status is kept in shared preferences.
 */
public class Audio66528_PlaylistManager extends IntentService {

    /**
     * Preferences file for KEY_STATUS; the reader getStatus and the writer setStatus must agree on
     * it, or UNKNOWN is returned.
     */
    private static final String PREFERENCES = "com.BelvaRix.AghaniMisrya2017.Audio66528.PlaylistManager";
    /**
     * Static, so it outlives each service instance while the class stays loaded; EXPAND and SAVE
     * use whatever an earlier request or setCurrentPlaylist put here.
     */
    private static Playlist currentPlaylist;
    /**
     * Last value given to setStatus; broadcastError and the NOT_LOADED broadcast send it, and
     * onDestroy reads it to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only on CANCEL in onStartCommand and never cleared, so on this instance a later LOAD
     * with a file name ends as CANCELLED_LOADING and an EXPAND with a current playlist as
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * A new store per load or save, held here so the main-thread callbacks onStartCommand and
     * onDestroy can set it to CANCELLED.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Builder from the latest EXPAND; it stays set afterwards, so a cancel of that builder also
     * makes a later LOAD report CANCELLED_LOADING.
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Action and broadcast names carry the Audio66528 segment; the extra keys use a prefix without
     * it.
     */
    public static final String ACTION_LOAD =
            "com.BelvaRix.AghaniMisrya2017.Audio66528.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.BelvaRix.AghaniMisrya2017.Audio66528.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.BelvaRix.AghaniMisrya2017.Audio66528.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.BelvaRix.AghaniMisrya2017.Audio66528.PlaylistManager.action.CANCEL";
    /**
     * Names the file for LOAD and SAVE and the optional save target of EXPAND; returned in LOADED,
     * NOT_LOADED, SAVED and some error broadcasts.
     */
    public static final String EXTRA_FILENAME =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME";
    /**
     * Ids of string array resources read by EXPAND; each defaults to 0 when absent.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Used only after a successful EXPAND and only with a file name that is not empty.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Age limit for LOAD, one day by default; zero or a negative value skips the age check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.BelvaRix.AghaniMisrya2017.Audio66528.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.BelvaRix.AghaniMisrya2017.Audio66528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.BelvaRix.AghaniMisrya2017.Audio66528.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.BelvaRix.AghaniMisrya2017.Audio66528.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * PlaylistStatus.name() sent in NOT_LOADED and ERROR broadcasts, which receivers can turn back
     * with valueOf.
     */
    public static final String EXTRA_STATUS =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS";
    public static final String BROADCAST_ERROR =
            "com.BelvaRix.AghaniMisrya2017.Audio66528.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_PLAYLIST_ID =
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID";
    public static final String KEY_STATUS = "STATUS";
    public Audio66528_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audio66528_PlaylistManager.class.getSimpleName());
    }
    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only for a fresh, successful, uncancelled load, else null. Status becomes
     * STALE, NOT_FOUND or ERROR_LOADING (also after a failed load), or stays unchanged after a
     * cancelled one.
     */
    private Playlist loadPlaylist(String uri, long maxAge) {
        Playlist playlist = null;
        // Made fresh for each load and put in the field before load runs, so a CANCEL arriving
        // during the load marks this store.
        if ((playlistStore = new PlaylistStore()) != null) {
            long currTime, lastModified;
            try {
                // Taken before load, so the age is measured from the start of the request.
                currTime =  System.currentTimeMillis();
                playlistStore.load(this, uri);
                // A store that is cancelled but not failed falls through both branches with status
                // still LOADING; the caller then sees isCancelled and reports the cancel.
                if(!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    lastModified = playlistStore.timestamp;

                    // STALE when maxAge is positive and the timestamp is ahead of now or older
                    // than maxAge; e.g. maxAge 3600000 and a file written 4000000 ms ago gives
                    // STALE and null, and maxAge 0 accepts any age.
                    if ((maxAge > 0) && ((currTime - lastModified) < 0 || (currTime - lastModified) > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The Playlist is built only when the data is fresh.
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.hasFailed()) {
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
     * Reads the persisted value, so it works from any context and keeps reporting the last status
     * written after the service stops.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Yields UNKNOWN when nothing is stored; Enum.valueOf throws IllegalArgumentException for text
     * that is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, status.name()));
        }
        return status;
    }

    /**
     * A null playlist or a null or empty name gives ERROR_SAVING with no store made; otherwise a
     * new store wraps the playlist and the write ends in SAVED or ERROR_SAVING, each reported with
     * the name.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Needed here because EXPAND calls this without setting SAVING; while it holds, onDestroy
        // does not cancel the store.
        setStatus(PlaylistStatus.SAVING);

        // Takes the field over from any load store, so a CANCEL during the save marks this one.
        playlistStore = new PlaylistStore(playlist);
        if (playlistStore != null) {
            try {
                playlistStore.save(this, filename);
                // Only reached when save completes without an exception.
                setStatus(PlaylistStatus.SAVED);
                Intent responseIntent = new Intent();
                responseIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                responseIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(responseIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached when save threw an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Broadcasts an error with the current status and, when given, the file name and the playlist id.
     * @param filename
     * @param playlistId
     */
    private void broadcastError(String filename, String playlistId) {
        Intent responseIntent = new Intent();
        responseIntent.setAction(BROADCAST_ERROR);
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status field, so callers set the status first, as every caller here does.
        responseIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            responseIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(responseIntent);
    }

    /**
     * The field is updated first; commit then writes synchronously, so getStatus sees the value as
     * soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences preferences =
                getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString(KEY_STATUS, status.name());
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
        // The store is cancelled only outside SAVING so an ongoing save can complete; a pending or
        // running builder is always cancelled.
        if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before checking the name, so even an immediate failure passes through
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                // A null or empty name fails without creating a store; the name extra is added
                // only when not null.
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // The load result is used only when the flag, the store and the latest builder
                    // all show no cancel, since CANCEL is handled on the main thread and may come
                    // at any time during loadPlaylist.
                    if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent responseIntent = new Intent();
                                responseIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a non-null result replaces currentPlaylist; a STALE,
                                // NOT_FOUND or failed load keeps the previous one.
                                currentPlaylist      = playlist;
                                responseIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(responseIntent);
                            }
                        } else {
                            // Sends the status left by loadPlaylist, e.g. NOT_FOUND or STALE, so
                            // receivers learn why no playlist came.
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            responseIntent.putExtra(EXTRA_STATUS, status.name());
                            responseIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(responseIntent);
                        }
                    } else {
                        // Replaces the status from loadPlaylist, so every cancel path reports
                        // CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }

            }


            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once, so the source and its id stay fixed even if currentPlaylist changes
                // while expanding.
                Playlist oldPlaylist = currentPlaylist;
                final String playlistId = oldPlaylist != null ? oldPlaylist.getId() : null;
                Playlist newPlaylist = null;
                // With no current playlist the request ends as ERROR_EXPANDING without an id.
                if(oldPlaylist != null) {
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // True only with the flag set and a name that is not empty; a null name passes
                    // and savePlaylist later rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL seen before building returns at once without creating a builder.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else {
                        Resources resources;
                        if(oldPlaylist != null && (resources = getResources()) != null) {
                            // The builder takes the old playlist's id and name, then its title,
                            // description, category and artwork, with tracks from the four arrays.
                            playlistExpander = new PlaylistBuilder(oldPlaylist.getId(),oldPlaylist.getName());
                            if(playlistExpander != null) {
                                // Arrays are looked up by the ids from the intent and handed to
                                // addTracks in this order.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                newPlaylist = playlistExpander.
                                        setTitle(oldPlaylist.getTitle()).
                                        setDescription(oldPlaylist.getDescription()).
                                        setCategory(oldPlaylist.getCategory()).
                                        setArtwork(oldPlaylist.getArtwork()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // Tested before newPlaylist so a cancel during build reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on success; failed or cancelled
                            // expansions keep the old playlist.
                            currentPlaylist      = newPlaylist;
                            responseIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(responseIntent);
                        }
                        // The save runs after EXPANDED is broadcast, so that broadcast goes out
                        // even if the save fails.
                        if(saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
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





            else if (ACTION_SAVE.equals(action)) {
                // Set before validation so a rejected save goes from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Saves the current playlist as it is; null leads to ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }






            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, so a cancel reaches a request still
        // running instead of queueing behind it; the intent still goes to super and reaches the
        // empty CANCEL branch.
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(playlistStore != null) {
                // The state is set directly; loadPlaylist and onHandleIntent read it through
                // isCancelled.
                playlistStore.state = TaskState.CANCELLED;
            }
            if(playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf with no id stops the service even if requests remain queued, and onDestroy
            // then cancels any pending or running work.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
