package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

//--------------------------------------------------------------------------------------------------
// Audio66377_PlaylistManager - Loads and share a played list file
//                              Expands a played list
//                              Saves a played list file
//--------------------------------------------------------------------------------------------------
public class Audio66377_PlaylistManager extends IntentService
{
    // the playlist file handler to use
    private volatile PlaylistStorage fileHandler;

    // the playlist expander to use
    private volatile PlaylistExpander expander;

    // cancellation flag:
    // true - playlist request or expansion cancelled,
    // false - request or expansion not cancelled (ie. still on)
    private volatile boolean cancelled;

    // status of playlist loading/expansion process
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // latest valid playlist
    private static Playlist currentPlaylist;

    //----------------------------------------------------------------------------------------------
    // getCurrentPlaylist - returns the latest valid playlist
    //
    // Accepts:
    // ====== nothing
    //
    // Returns:
    // ======= the latest valid playlist (or null if none)
    //----------------------------------------------------------------------------------------------
    static Playlist getCurrentPlaylist()
    {
        // Static, so it outlives any one service instance and is shared by every caller in the
        // process. It stays null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    //----------------------------------------------------------------------------------------------
    // loadPlaylist - Loads the specified playlist file.
    //
    // Accepts:
    // ======= filename - the specified playlist file's name
    //         maxAge - the maximum file age (in milliseconds) allowed (will be considered 'stale'
    //                  if exceeded)
    //
    // Returns:
    // ======= loaded playlist (null, if none)
    //----------------------------------------------------------------------------------------------
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        // Every failure returns null: cancel, time-out, stale file, missing file or read error.
        // The status tells them apart, except cancel, which leaves it at whatever the caller set.
        // A time-out ends as ERROR_LOADING.
        Playlist loadedPlaylist = null;

        //------------------------------------------------------------------------------------------
        // Step 1 - Create the file handling engine (if that task cannot be done, exit)
        //------------------------------------------------------------------------------------------
        fileHandler = new PlaylistStorage();
        if (fileHandler == null)
            return loadedPlaylist;

        //------------------------------------------------------------------------------------------
        // Step 2 - Load the file (if that task cannot be done, exit)
        //------------------------------------------------------------------------------------------
        try
        {
            // store current time stamp
            long now = System.currentTimeMillis();

            // load playlist file
            fileHandler.load(this, filename);

            // cancelled or timed out?
            if (fileHandler.isCancelled() || fileHandler.isTimedOut())
            {
                if (fileHandler.isTimedOut())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                return loadedPlaylist;
            }

            //--------------------------------------------------------------------------------------
            // Step 3 - Is it stale?
            //--------------------------------------------------------------------------------------

            // compute loaded playlist's age
            long age = now - fileHandler.timestamp;

            // check age and time out
            if (maxAge > 0 && (age < 0 || age > maxAge))
            {
                // Example: with the default maxAge of 86400000 ms (one day), a file stamped 25
                // hours before the load started has age 90000000 and is stale. A timestamp later
                // than now gives a negative age and is also stale. A maxAge of 0 or less turns
                // this check off.
                setStatus(PlaylistStatus.STALE);
            }
            else
            {
                //----------------------------------------------------------------------------------
                // Step 4 - Build the playlist from the loaded file and return it
                //----------------------------------------------------------------------------------
                loadedPlaylist = fileHandler.getPlaylist(this);
                // FRESH is set only after getPlaylist returns. If getPlaylist throws an
                // IOException, the status ends as ERROR_LOADING instead.
                setStatus(PlaylistStatus.FRESH);
            }
        }
        catch (FileNotFoundException e)
        {
            // This catch must stay above the IOException one because FileNotFoundException is its
            // subclass. A missing file is reported as NOT_FOUND, not as a load error.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return loadedPlaylist;
    }

    //----------------------------------------------------------------------------------------------
    // getStatus - returns the latest process status
    //----------------------------------------------------------------------------------------------
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The file name and the "STATUS" key must match those written by setStatus. The status
        // lives on disk, so any component with a Context can query it without a reference to the
        // service.
        SharedPreferences status_prefs = context.getSharedPreferences(
                "com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager",
                Context.MODE_PRIVATE);
        // valueOf throws IllegalArgumentException for a string that is not a constant name.
        // setStatus stores name(), so renaming or removing a PlaylistStatus constant makes an
        // already stored value unreadable.
        if (status_prefs != null && status_prefs.contains("STATUS"))
            return PlaylistStatus.valueOf(status_prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    //----------------------------------------------------------------------------------------------
    // setCurrentPlaylist - sets the "current"/loaded playlist instance from the application layer
    //----------------------------------------------------------------------------------------------
    static void setCurrentPlaylist(Playlist playlist)
    {
        // This changes what a later EXPAND or SAVE works on, since both read getCurrentPlaylist.
        currentPlaylist = playlist;
    }

    //----------------------------------------------------------------------------------------------
    // savePlaylist - stores the given playlist to file
    //
    // Accepts:
    // ======= playlist - the playlist to store
    //         filename - the destination playlist file
    //----------------------------------------------------------------------------------------------
    private void savePlaylist(Playlist playlist, String filename)
    {
        //------------------------------------------------------------------------------------------
        // Step 0 - Check parameters
        //------------------------------------------------------------------------------------------
        if (playlist == null || filename == null || "".equals(filename))
        {
            // A null playlist or a null or empty filename is reported as ERROR_SAVING. The error
            // broadcast omits FILENAME when it is null.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        //------------------------------------------------------------------------------------------
        // Step 1 - Create persistency provider
        //------------------------------------------------------------------------------------------
        setStatus(PlaylistStatus.SAVING);
        // Replacing fileHandler makes a CANCEL in onStartCommand target this save. onDestroy
        // leaves it alone while the status is SAVING.
        fileHandler = new PlaylistStorage(playlist);
        if (fileHandler == null)
            return;

        //------------------------------------------------------------------------------------------
        // Step 2 - Persist playlist and broadcast it
        //------------------------------------------------------------------------------------------
        try
        {
            fileHandler.save(this, filename);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // The status must be set before broadcastError, which copies the current status into
            // its STATUS extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVED becomes the stored status. After an EXPAND with saving, it replaces EXPANDED.
        setStatus(PlaylistStatus.SAVED);

        // send broadcast message to interested app components
        Intent intent = new Intent();
        // PLAYLIST_SAVED carries only the file name, not the playlist id.
        intent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    //----------------------------------------------------------------------------------------------
    // setStatus - sets this manager's current status
    //----------------------------------------------------------------------------------------------
    private void setStatus(PlaylistStatus new_status)
    {
        // The field is volatile because onDestroy reads it on the main thread while onHandleIntent
        // writes it on the worker thread.
        status = new_status;

        SharedPreferences status_prefs = getSharedPreferences(
                "com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager", MODE_PRIVATE);
        if (status_prefs != null)
        {
            SharedPreferences.Editor status_editor = status_prefs.edit();
            if (status_editor != null)
            {
                status_editor.putString("STATUS", status.name());
                // commit writes synchronously, so once setStatus returns, getStatus in another
                // component already sees the new value. Every status change therefore does disk
                // I/O on the worker thread.
                status_editor.commit();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // broadcastError - helper method that broadcasts an error
    //----------------------------------------------------------------------------------------------
    private void broadcastError(String filename, String playlistID)
    {
        // Receivers get the current status in STATUS, so callers set the error status first.
        // FILENAME and PLAYLIST_ID are added only when not null.
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            errorIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", filename);
        if (playlistID != null)
            errorIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", playlistID);

        // send broadcast message to interested app components
        sendBroadcast(errorIntent);
    }

    //----------------------------------------------------------------------------------------------
    // isExpanding - returns true if there is an expansion task still in progress, false otherwise
    //----------------------------------------------------------------------------------------------
    static boolean isExpanding(ContextWrapper context)
    {
        // This reads the stored status, so it reports whatever setStatus last wrote in this
        // process's preferences.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    //----------------------------------------------------------------------------------------------
    // isLoadingOrExpanding - returns true if there is a loading or expansion task still in
    //                        progress, false otherwise
    //----------------------------------------------------------------------------------------------
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus latestStatus = getStatus(context);

        // LOADING is written at the start of every LOAD. FRESH, STALE and the error or cancel
        // states all return false.
        return (latestStatus == PlaylistStatus.LOADING ||
                latestStatus == PlaylistStatus.EXPANDING);
    }

    //----------------------------------------------------------------------------------------------
    // isSavingOrExpanding - returns true if there is a saving or expansion task still in progress,
    //                       false otherwise
    //----------------------------------------------------------------------------------------------
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus latestStatus = getStatus(context);

        // SAVING is written by a SAVE action and by savePlaylist after an EXPAND, so this is true
        // during either kind of save.
        return (latestStatus == PlaylistStatus.SAVING ||
                latestStatus == PlaylistStatus.EXPANDING);
    }

    //----------------------------------------------------------------------------------------------
    // Audio66377_PlaylistManager - Constructor that is usually used by the OS (rather than the app
    //                              itself)
    //                              Creates an instance of this service.
    //
    // Accepts:
    // ======= nothing
    //----------------------------------------------------------------------------------------------
    public Audio66377_PlaylistManager()
    {
        // invoke super constructor with the current class's (or the current service's) name
        super("Audio66377_PlaylistManager");
    }

    //----------------------------------------------------------------------------------------------
    // onCreate - Invoked when service is first created
    //
    // Accepts:
    // ======= nothing
    //
    // Returns:
    // ======= nothing
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate()
    {
        // IntentService's onCreate starts the worker thread that runs onHandleIntent, so the super
        // call must stay.
        super.onCreate();
    }

    //----------------------------------------------------------------------------------------------
    // onDestroy - Overridden method that performs any clean-up activities, called before the service
    //             is destroyed.
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
        // cancel running task -- if there's one (not while saving), and if it is pending or running
        if (status != PlaylistStatus.SAVING && fileHandler != null && (fileHandler.isPending()
                || fileHandler.isRunning()))
            fileHandler.state = TaskState.CANCELLED;

        // cancel running task -- if there's one, and if it is pending or running
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        // Cancelling happens before super.onDestroy, which stops the worker looper. A save is
        // never cancelled here, because the status check skips SAVING, but an expansion is
        // cancelled regardless.
        super.onDestroy();
    }

    //----------------------------------------------------------------------------------------------
    // onHandleIntent - Responsible of Intent processing: task request (action) is issued to this
    //                  service and this method handles it depending on the type of action
    //
    // Accepts:
    // ====== intent - the intent object with respective action
    //
    // Returns:
    // ======= this method returns nothing
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // process supported actions
        if (intent != null)
        {
            // This runs on the worker thread, one intent at a time in arrival order, so LOAD,
            // EXPAND and SAVE never overlap within one instance. Only onStartCommand can act while
            // one of them runs.
            final String action = intent.getAction();

            //--------------------------------------------------------------------------------------
            // LOAD action - load playlist file
            //--------------------------------------------------------------------------------------
            if ("com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager.action.LOAD"
                    .equals(action))
            {
                // set loading status
                setStatus(PlaylistStatus.LOADING);

                // get file name and maximum age (default: one day)
                String filename = intent.getStringExtra(
                        "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                // 86400000 = 24 × 60 × 60 × 1000 ms, one day. A value of 0 or less disables the
                // staleness check in loadPlaylist.
                long maxAge = intent.getLongExtra(
                        "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // load playlist and share across components
                if (filename != null && !"".equals(filename))
                {
                    // load playlist
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Any of the three cancellation signals turns the outcome into
                    // CANCELLED_LOADING, replacing whatever status loadPlaylist set.
                    if (!cancelled && (fileHandler == null || !fileHandler.isCancelled()) && (expander ==
                            null || !expander.isCancelled()))
                    {
                        // With no cancellation, a null playlist means NOT_FOUND, STALE or
                        // ERROR_LOADING; a time-out is reported as ERROR_LOADING.
                        // Receivers tell these apart by the STATUS extra.
                        if (playlist == null)
                        {
                            // send broadcast message to interested app components
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(
                                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS",
                                    status.name());
                            broadcastIntent.putExtra(
                                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
                                    filename);

                            sendBroadcast(broadcastIntent);
                        }
                        else
                        {
                            if (playlist != null)
                            {
                                // send broadcast message to interested app components
                                Intent broadcastIntent = new Intent();
                                // setCurrentPlaylist runs before sendBroadcast, so a receiver
                                // calling getCurrentPlaylist already gets the new playlist. The
                                // broadcast itself carries only the file name.
                                broadcastIntent.setAction(
                                        "com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // store loaded playlist in memory, too
                                setCurrentPlaylist(playlist);

                                broadcastIntent.putExtra(
                                        "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
                                        filename);

                                sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    // A null or empty FILENAME is reported as ERROR_LOADING without touching any
                    // file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            //--------------------------------------------------------------------------------------
            // EXPAND action - expand the loaded playlist with track data from resources
            //--------------------------------------------------------------------------------------
            else if ("com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager.action.EXPAND"
                    .equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works only on the in-memory playlist, so a LOAD or setCurrentPlaylist
                // must have supplied one first. Otherwise it ends as ERROR_EXPANDING with neither
                // FILENAME nor PLAYLIST_ID.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null)
                {
                    // The id is taken from the source playlist, so error broadcasts can name it
                    // even when no expanded playlist is built.
                    final String playlistID = playlist.getId();
                    Playlist expandedPlaylist = null;

                    // get resource IDs and file name
                    final int resourceID_files = intent.getIntExtra(
                            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    // All four resource ids are required. A missing extra yields 0, which is never
                    // a valid resource id, and getStringArray throws Resources.NotFoundException
                    // for an id it cannot find.
                    final int resourceID_titles = intent.getIntExtra(
                            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    final int resourceID_descriptions = intent.getIntExtra(
                            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    final int resourceID_track_types = intent.getIntExtra(
                            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    final String filename = intent.getStringExtra(
                            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
                    // The value is true only when SAVE_AFTER_EXPANDING is set. A null filename
                    // still passes the empty-string test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent
                            .getBooleanExtra(
                            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);

                    // expand playlist
                    if (cancelled)
                    {
                        // Nothing shown resets cancelled once onStartCommand sets it, so this
                        // instance skips expansion for every later EXPAND too.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The expander is assigned to the field before build runs, so
                            // onStartCommand and onDestroy can cancel it from the main thread.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null)
                            {
                                String[] fileNames = resources.getStringArray(resourceID_files);
                                String[] titles = resources.getStringArray(resourceID_titles);
                                String[] descriptions = resources
                                        .getStringArray(resourceID_descriptions);
                                String[] types = resources.getStringArray(resourceID_track_types);

                                // build expanded playlist
                                expandedPlaylist = expander
                                        .setTracks(playlist.getTracks())
                                        .with(playlist.getDescription())
                                        .with(playlist.getVersion())
                                        .with(playlist.getCategory())
                                        .withResources(fileNames, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }

                    // A cancellation seen on the expander wins over a finished build. The built
                    // playlist is then discarded and currentPlaylist is left unchanged.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // EXPANDED is written before the optional save, which then moves the
                        // status to SAVING and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null)
                        {
                            // send broadcast message to interested app components
                            Intent broadcastIntent = new Intent();
                            // setCurrentPlaylist runs before sendBroadcast, so receivers already
                            // see the expanded playlist. It replaces the loaded one for any later
                            // EXPAND or SAVE.
                            broadcastIntent.setAction(
                                    "com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // store expanded playlist in memory, too
                            setCurrentPlaylist(expandedPlaylist);

                            broadcastIntent.putExtra(
                                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // if specified, the expanded playlist needs to be stored in
                        // persistency layer
                        if (save)
                            savePlaylist(expandedPlaylist, filename);
                    }
                    else
                    {
                        // This branch runs whenever no expanded playlist was produced and the
                        // expander reports no cancellation.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            //--------------------------------------------------------------------------------------
            // SAVE action - save the loaded playlist
            //--------------------------------------------------------------------------------------
            else if ("com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager.action.SAVE"
                    .equals(action))
            {
                // This saves whatever getCurrentPlaylist holds, loaded or expanded. A null
                // playlist or a missing FILENAME ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), intent
                        .getStringExtra(
                        "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME"));
            }
            //--------------------------------------------------------------------------------------
            // CANCEL action - cancel the current playlist task (build or save)
            //--------------------------------------------------------------------------------------
            else if ("com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager.action.CANCEL"
                    .equals(action))
            {
                // handled in onStartCommand()
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // onStartCommand - Overridden in order to cancel an ongoing process.
    //
    // Accepts:
    // ====== intent - an intent specifying what cancellation should be performed
    //         flags - passed on to the superclass
    //         startId - passed on to the superclass
    //
    // Returns:
    // ======= the superclass's result
    //----------------------------------------------------------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // submitted intent and action?
        if (intent != null &&
                "com.BelvaRix.AghaniMisrya2017.Audio66377.PlaylistManager.action.CANCEL"
                        .equals(intent.getAction()))
        {
            // set cancelled flag
            cancelled = true;

            // cancel running task -- if there's one
            if (fileHandler != null)
                fileHandler.state = TaskState.CANCELLED;

            // cancel running task -- if there's one
            if (expander != null)
                expander.cancel();

            // stop this service
            stopSelf();
        }

        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect here; in onHandleIntent it would wait behind the task it should stop. Unlike
        // onDestroy, it also cancels a save. The CANCEL intent still goes to super, and
        // onHandleIntent then does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
