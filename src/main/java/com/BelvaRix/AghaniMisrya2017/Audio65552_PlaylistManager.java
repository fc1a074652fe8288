/*
 * Runs playlist load, expand and save jobs as an Android IntentService. The intent action picks
 * the job, and extras carry the file name, maximum age, array resource IDs and save flag. Each job
 * runs on the single worker thread in onHandleIntent and steps through PlaylistStatus values via
 * setStatus. setStatus also persists the status name to SharedPreferences, so the static
 * isLoading, isSaving and isExpanding checks can read it from any context. A job ends with a
 * result or error broadcast, and LOAD and EXPAND publish their playlist in a static field that
 * SAVE, EXPAND and the static accessors read; CANCEL is acted on in onStartCommand on the main
 * thread, which raises flags the worker checks between steps.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio65552_PlaylistManager extends IntentService {
    /**
     * Shared by every instance in the process; written by LOAD, EXPAND and setCurrentPlaylist,
     * read by EXPAND, SAVE and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * broadcastError copies it into the error intent as the reason.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the storage task of the current load or save, replaced on each call so onStartCommand
     * and onDestroy reach the one in progress.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Set to true only by a CANCEL start request and never cleared, so once set every later LOAD
     * or EXPAND on this instance ends as cancelled; SAVE does not check it.
     */
    private volatile boolean cancelled;

    public Audio65552_PlaylistManager() {
        super("Audio65552_PlaylistManager");
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns null unless the stored copy was read without cancel or failure and is fresh. A
     * failed read sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String collectionName, long maxAgeMillis) {
        Playlist playlist = null;
        // A new task per call replaces the field, so a cancel request reaches this load rather
        // than an earlier one.
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // now is taken before the read, so time spent loading does not add to the age.
                long now = System.currentTimeMillis();
                store.load(this, collectionName);
                if (! store.isCancelled() && ! store.hasFailed()) {
                    // A stored copy older than maxAgeMillis (or dated in the future) counts as stale
                    long age = ((now - store.timestamp));
                    // Example: now 10,000, timestamp 4,000 and maxAgeMillis 5,000 give age 6,000,
                    // over the limit, so STALE and null; a maxAgeMillis of 0 or less skips the
                    // check and accepts any stored copy.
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
     * Lets code outside the service poll progress; returns UNKNOWN when nothing is stored, and
     * valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager", MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            String statusName = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Supplies the playlist a later SAVE or EXPAND will use, without loading one.
     */
    static void setCurrentPlaylist(Playlist playlist) { Audio65552_PlaylistManager.currentPlaylist = playlist; }

    /**
     * A null playlist, a null or empty name, or an IOException from save all fall through to
     * ERROR_SAVING and an error broadcast carrying the name.
     */
    private void savePlaylist(Playlist playlist, String collectionName) {
        if (playlist != null && collectionName != null && ! "".equals(collectionName)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, collectionName);
                // SAVED is persisted before the broadcast, so a receiver calling isSaving already
                // sees the save as finished.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", collectionName);
                sendBroadcast(intent);
                // Returning here skips the shared error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(collectionName, null);
    }

    /**
     * The field is set first, then the stored copy; commit writes synchronously, so the stored
     * status is current before the caller broadcasts.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sp = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("STATUS", newStatus.name());
                ed.commit();
            }
        }
    }

    /**
     * Reads the status field for the STATUS extra, so setStatus must run before this; FILENAME and
     * PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String collectionName, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
        if (collectionName != null) { intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", collectionName); }
        if (playlistID != null) { intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", playlistID); }
        sendBroadcast(intent);
    }

    /**
     * These checks see only the last persisted status, so a job that never reached a later status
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
     * EXPANDING counts as saving as well as SAVING.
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
     * Runs on the IntentService worker thread, one intent at a time in arrival order; any action
     * other than LOAD, EXPAND, SAVE or CANCEL is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first so isLoading reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String collectionName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                // Defaults to 86,400,000 ms, that is 1000 * 60 * 60 * 24, one day, when the extra
                // is absent.
                final long maxAgeMillis = intent.getLongExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
                if (collectionName == null || "".equals(collectionName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(collectionName, null);
                    return;
                }
                // This local shadows the static field, so the playlist is published only by the
                // class-qualified assignment below.
                Playlist currentPlaylist = loadPlaylist(collectionName, maxAgeMillis);
                // All three are checked because onStartCommand may set the flag or cancel either
                // task while the read runs.
                if (! cancelled && (store == null || ! store.isCancelled()) && (expander == null || ! expander.isCancelled())) {
                    if (currentPlaylist != null) {
                        if (currentPlaylist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is set before sending, so receivers calling
                            // getCurrentPlaylist get the loaded playlist.
                            Audio65552_PlaylistManager.currentPlaylist = currentPlaylist;
                            intent2.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", collectionName);
                            sendBroadcast(intent2);
                        }
                    } else {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left as the reason, for example STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        intent2.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
                        intent2.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", collectionName);
                        sendBroadcast(intent2);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(collectionName, null);
                }
                return;
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String playlistID = null;
                boolean doSave = false;
                // A snapshot keeps the whole expansion on one playlist even if the static field is
                // replaced meanwhile.
                Playlist currentPlaylistBeforeExpanding = Audio65552_PlaylistManager.currentPlaylist;
                if (currentPlaylistBeforeExpanding == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    playlistID = currentPlaylistBeforeExpanding.getId();
                    // Each ID defaults to 0, which is not a valid resource ID, so getStringArray
                    // below throws Resources.NotFoundException unless all four are supplied.
                    final int filesArrayResource = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesArrayResource = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArrayResource = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesArrayResource = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String saveAfterExpanding = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                    // A null FILENAME still yields doSave true when the flag is set, since
                    // "".equals(null) is false; savePlaylist then rejects the null name with
                    // ERROR_SAVING.
                    doSave = (! "".equals(saveAfterExpanding) && intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    Playlist newPlaylist = null;
                    // A CANCEL that arrived before this point stops the job before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistBeforeExpanding.getId());
                        return;
                    } else if (currentPlaylistBeforeExpanding != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistBuilder(currentPlaylistBeforeExpanding.getId(), currentPlaylistBeforeExpanding.getName());
                            if (expander != null) {
                                String[] fileLocations = res.getStringArray(filesArrayResource);
                                String[] titles = res.getStringArray(titlesArrayResource);
                                String[] descriptions = res.getStringArray(descriptionsArrayResource);
                                String[] trackTypes = res.getStringArray(trackTypesArrayResource);
                                // Keeps id, name, description, owner, modes and existing tracks,
                                // then adds tracks from the four arrays.
                                newPlaylist = expander.setDescription(currentPlaylistBeforeExpanding.getDescription()).setOwner(currentPlaylistBeforeExpanding.getOwner()).setPlaylistMode(currentPlaylistBeforeExpanding.getPlaylistMode()).setRepeatMode(currentPlaylistBeforeExpanding.getRepeatMode()).setTracks(currentPlaylistBeforeExpanding.getTracks()).addTracks(fileLocations, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build because a cancel from onStartCommand can reach the
                    // builder while it runs; a cancelled builder ends as CANCELLED_EXPANDING even
                    // if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast so receivers see the expanded
                            // playlist.
                            Audio65552_PlaylistManager.currentPlaylist = newPlaylist;
                            intent2.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(intent2);
                        }
                        // The save runs only after EXPANDED is broadcast, so a save failure leaves
                        // the expanded playlist published and sends its own error.
                        if (doSave) {
                            savePlaylist(newPlaylist, saveAfterExpanding);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                return;
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                savePlaylist(Audio65552_PlaylistManager.currentPlaylist, intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME"));
                return;
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.action.CANCEL".equals(action)) {
                // Any actual cancellation is handled in the call(s) to onStartCommand, which run on the UI (main) thread := they must
                // run quickly to avoid blocking the UI, and must not in themselves result in a deadlock!
                return;
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier job is still in onHandleIntent; super then queues the intent, where the CANCEL case
     * only returns.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startID) {
        // onStartCommand runs on the UI thread := avoid in-depth processing!
        if (startIntent != null) {
            String action = startIntent.getAction();
            if ("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) { store.state = TaskState.CANCELLED; }
                if (expander != null) { expander.cancel(); }
                stopSelf();
            }
        }
        return super.onStartCommand(startIntent, flags, startID);
    }
}
