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
 * Handles LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread. CANCEL
 * is acted on earlier, in onStartCommand on the main thread. Progress is published through the
 * status in this class's own preferences file and through broadcasts whose actions carry the
 * "Audio66515" prefix.
 */
public class Audio66515_PlaylistManager extends IntentService {

    // Data Members ---------------------------------------------------------------------------------------------------------------------------

    private static Playlist   currentPlaylist;

    /**
     * Written on the worker thread and read or changed from onStartCommand and onDestroy on the
     * main thread, so volatile keeps each thread seeing the latest reference.
     */
    private volatile PlaylistStorage  storage;
    private volatile PlaylistBuilder expander;

    /**
     * Set only by a CANCEL request and never cleared, so once true it stays true for this service
     * instance.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Constructor ------------------------------------------------------------------------------------------------------------------------------

    public Audio66515_PlaylistManager() {
        // The name is given to the worker thread the IntentService creates.
        super("Audio66515_PlaylistManager");
    }

    // Methods & Subroutines ------------------------------------------------------------------------------------------------------------------

    /**
     * Returns a Playlist object for the current playlist.
     */

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a Playlist file into memory as a Playlist object.
     */

    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {

        Playlist playlist = null;

        if ( (storage = new PlaylistStorage()) != null ) {

            try {

                // Taken before the read so time spent reading does not add to the file's age.
                long currentTimeMilliSecs = System.currentTimeMillis();

                // A FileNotFoundException becomes NOT_FOUND and any other IOException becomes
                // ERROR_LOADING. Neither propagates, so the caller sees only a null playlist and
                // the stored status.
                storage.load(this,fileName);

                if ( !storage.isCancelled() && !storage.hasFailed() ) {

                    long fileAgeMilliSecs     = (currentTimeMilliSecs - storage.timestamp );

                    // && binds tighter than ||, so this reads "no limit, or age within 0..limit".
                    // With the default 86400000 ms (24 hours), a file written 25 hours ago is
                    // STALE. A timestamp later than now gives a negative age and is also STALE
                    // unless the limit is 0 or less.
                    if ( ( maxAgeMilliSecs <= 0   ) ||
                            (fileAgeMilliSecs  >= 0   ) &&
                            (fileAgeMilliSecs  <= maxAgeMilliSecs) ) {

                        playlist = storage.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) { setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException           e) { e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING); }
        }

        return playlist;
    }

    /**
     * Returns the status of the PlaylistManager retrieved from the Shared Preferences files. This is static
     * so that it may be called directly from the user interface.
     */

    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        // UNKNOWN is returned when no status has ever been stored.
        PlaylistStatus  status            = PlaylistStatus.UNKNOWN;
        // Must use the same file name as setStatus, or the UI would read a different file.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager",Context.MODE_PRIVATE);

        if ( (sharedPreferences   != null) &&
                sharedPreferences.contains("STATUS") )
        {
            String statusName = sharedPreferences.getString("STATUS",PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant, so stored names must match the enum.
            status            = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Set the current playlist so it can be retrieved by other components in the Application
     */

    static void setCurrentPlaylist(Playlist playlist) {

        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist object to a file.
     */

    private void savePlaylist(Playlist playlist, String fileName) {

        // A null playlist or a null or empty file name skips the write and ends in ERROR_SAVING
        // with an error broadcast.
        if ( (playlist != null) &&
                ( fileName != null) &&
                (  !"".equals(fileName)) ) {

            setStatus(PlaylistStatus.SAVING);

            if ( (storage = new PlaylistStorage(playlist) ) != null ) {

                try {

                    storage.save(this,fileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",fileName);
                    sendBroadcast(savedIntent);

                    // Returning here means the error path below runs only for rejected arguments
                    // or a failed write.
                    return;
                }
                catch (IOException e) { e.printStackTrace(); }
            }
            else return;
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName,null);
    }

    /**
     * Update the current status, and store it in the shared preferences file so it can be retrieved by other
     * components in the Graphical User Interface
     */

    private void setStatus(PlaylistStatus status) {

        // Updated first because error broadcasts read this field right after the call.
        this.status = status;

        SharedPreferences          sharedPreferences = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager",Context.MODE_PRIVATE);
        SharedPreferences.Editor   preferencesEditor;

        if ( sharedPreferences != null) {

            if ( (preferencesEditor = sharedPreferences.edit()) != null) {

                preferencesEditor.putString("STATUS",status.name());
                // commit() writes synchronously, so a status query made after any following
                // broadcast sees the new value.
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Issues a system-wide error Broadcast carrying the current status so that the Graphical User Interface
     * can be informed of the failure.
     */

    private void broadcastError(String fileName, String playlistID) {

        // Carries the current status, so callers set the failure status before calling this.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS",  status.name()  );

        // Each extra is added only when non-null, so receivers must treat both as optional.
        if (    fileName != null) broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME"    ,   fileName);

        if (playlistID != null) broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID",playlistID);

        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns True if the PlaylistManager is currently expanding a playlist.
     * This is a static method so that it can be called directly from the user interface.
     */

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted status, not the instance field, so it works without a reference to
        // the service and still reports the last status after the service ends.
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns True if the PlaylistManager is currently loading a playlist from the filestore, or
     * expanding a playlist. This is a static method so that it can be called
     * directly from the user interface.
     */

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus managerStatus = getStatus(contextWrapper);

        return (managerStatus == PlaylistStatus.LOADING) ||
                (managerStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns True if the PlaylistManager is currently saving a playlist to the filestore, or
     * expanding a playlist. This is a static method so that it can be called
     * directly from the user interface.
     */

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus managerStatus = getStatus(contextWrapper);

        return (managerStatus == PlaylistStatus.SAVING)    ||
                (managerStatus == PlaylistStatus.EXPANDING);
    }

    // Overridden Service Methods ----------------------------------------------------------------------------------------------------------------------

    /**
     * Called when the Service is created but before execution has started.
     */

    @Override
    public void onCreate() {

        // Call superclass to do its bit.

        super.onCreate();
    }

    /**
     * Called when the Service is about to be destroyed.
     */

    @Override
    public void onDestroy() {

        // Cancel any asynch tasks currently running. Make sure not to cancel when writing the Playlist
        // back to the filestore.

        if ( (status        != PlaylistStatus.SAVING) &&
                ( storage       != null              ) &&
                ((storage.isPending() == true       ) ||
                        ( storage.isRunning() == true) ) ) storage.state =  TaskState.CANCELLED;


        if ( (expander != null        ) &&
                ( (expander.isPending() == true) ||
                        (expander.isRunning() == true) ) ) expander.cancel();

        // Call superclass to do its bit.

        super.onDestroy();
    }

    /**
     * Load, Expand or Save a playlist in a separate Thread. This callback is invoked in response to the Intent passed in
     * by the startService() command.
     */

    @Override
    protected void onHandleIntent(Intent intent) {

        String    action;
        String          fileName       = null;
        String          playlistID     = null;
        Playlist        playlist       = null;
        int             listID         = 0;
        Resources       resources      = null;
        Intent          broadcastIntent;

        if (intent != null) {

            action = intent.getAction();

            // Load a Playlist from the file store.

            if ("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.action.LOAD".equals(action) ) {

                // Set before the extras are checked so a query sees LOADING for the whole request,
                // including a rejected one.
                setStatus(PlaylistStatus.LOADING);

                // Extract the Intent Parameters.

                fileName        = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                // 0 or a negative value disables the age check.
                long maxAgeMilliSecs    = intent.getLongExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS",86400000L);

                // Check the FileName Parameter.

                if ( (fileName == null) || ("".equals(fileName)) ) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName,null);
                }
                else {

                    // Load the Playlist file from the filestore and check for any cancellation request.

                    playlist        = loadPlaylist(fileName,maxAgeMilliSecs);

                    // Cancellation is checked before the result, so a cancel reports
                    // CANCELLED_LOADING even if a playlist was read, and the current playlist is
                    // left unchanged.
                    if (  cancelled ||
                            ( (storage  != null  ) &&     storage.isCancelled() )  ||
                            ( ( expander != null ) &&    expander.isCancelled() ) ) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName,null);
                    }
                    else {

                        // Notify the User Interface that a Playlist has been loaded successfully.

                        // Save the Playlist as the current Playlist.

                        if (playlist != null) {

                            if (playlist != null) {

                                broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set before sending so a receiver calling getCurrentPlaylist sees
                                // the new playlist.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",fileName);

                                sendBroadcast(broadcastIntent);
                            }
                        }

                        // Notify the User Interface that a playlist could not be loaded.

                        else {

                            broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status gives the reason, for example STALE or NOT_FOUND.
                            broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS",status.name());
                            broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }

            // Expand the Current Playlist from the resource arrays and check for any cancellation request.

            else if ("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.action.EXPAND".equals(action) ) {

                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the current playlist. With none set, the result is
                // ERROR_EXPANDING with no IDs in the broadcast.
                playlist = getCurrentPlaylist();

                if (playlist != null) {

                    // Kept apart from playlist so error broadcasts still carry the ID after
                    // playlist has been set to null.
                    playlistID  = playlist.getId();
                    // Each resource ID defaults to 0 when its extra is missing. 0 names no
                    // resource, so getStringArray would throw Resources.NotFoundException.
                    listID      = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",0);
                    int     titleID     = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID"     ,0);
                    int     descID      = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
                    int     trackTypeID = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);

                    fileName                     = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test, so a save may still be requested.
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding   = !"".equals(fileName)    &&
                            intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false);

                    if (  cancelled  ) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,playlist.getId());
                        return;
                    }
                    else  {
                        if ((playlist != null) && ( (resources = getResources() ) != null)) {

                            if ((expander = new PlaylistBuilder(playlist.getId(), playlist.getName())) != null) {

                                String[] files       = resources.getStringArray(listID);
                                String[] titles      = resources.getStringArray(titleID);
                                String[] descs       = resources.getStringArray(descID);
                                String[] trackTypes  = resources.getStringArray(trackTypeID);

                                playlist = expander.setDescription(playlist.getDescription())
                                        .setOwner(playlist.getOwner())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(files
                                                , titles
                                                , descs
                                                , trackTypes)
                                        .build();

                            } else playlist = null;
                        } else playlist = null;
                    }

                    // Checked before the result, so a cancel during build discards it and keeps
                    // the current playlist.
                    if ( ( ( expander != null ) && ( expander.isCancelled() ) ) ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,playlistID);
                    }
                    else {
                        // EXPANDED is stored before the broadcast so receivers querying the status
                        // see it.
                        if (playlist != null) {

                            // This Playlist becomes the CurrentPlaylist for the Application.

                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {

                                broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // Runs after the EXPANDED broadcast, so listeners get that first and
                            // then SAVED or an error.
                            if (saveAfterExpanding) savePlaylist(playlist,fileName);
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null,playlistID);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                }
            }

            // Save the Current Playlist Object to a file in the file store.

            else if ("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.action.SAVE".equals(action) ) {

                // Set before savePlaylist validates its arguments, so SAVING shows even for a
                // request that is then rejected.
                setStatus(PlaylistStatus.SAVING);

                fileName        = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(),fileName);
            }

            // Cancellation is handled in onStartCommand().

            else if ("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.action.CANCEL".equals(action) );

        }
    }

    /**
     * Called when the service is passed the Intent that kicks it off. A cancel request sets the cancelled flag,
     * cancels any asynch tasks and stops the service before the Intent is queued for onHandleIntent().
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Check for a cancel request.

        if ( (intent != null                                                   ) &&
                ("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.action.CANCEL".equals(intent.getAction()) ) ) {

            // Flag the cancellation and cancel any asynchronous tasks that have been created.

            cancelled = true;

            // Runs on the main thread while the worker may be busy. It only marks the tasks; the
            // worker sees the marks when it checks them.
            if ( storage != null ) storage.state = TaskState.CANCELLED;

            if ( expander != null ) expander.cancel();

            // Stops the service regardless of queued requests. IntentService's onDestroy quits its
            // looper, so intents still queued are not handled.
            stopSelf();
        }

        // Call superclass to do its bit.

        return super.onStartCommand(intent, flags, startId);
    }
}
