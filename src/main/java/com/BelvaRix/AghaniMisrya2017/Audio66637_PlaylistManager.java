/*
 * Runs as a queued background service that reads a playlist file, builds a fuller playlist from
 * the current one plus track details held in string-array resources, and writes it back,
 * announcing each outcome by broadcast. onHandleIntent processes LOAD, EXPAND and SAVE strictly
 * one at a time on the worker thread. onStartCommand handles CANCEL immediately on the main thread
 * by flagging it and cancelling the active storage or builder task. Each status change goes to the
 * status field and to a private preferences file, which readStatus and the isLoading, isSaving and
 * isExpanding helpers consult. A static playlist field links the actions: LOAD and EXPAND store
 * into it, and EXPAND and SAVE work from it.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio66637_PlaylistManager extends IntentService
{

  /**
   * Process-wide and shared by every instance. It must be filled by LOAD, EXPAND or
   * setCurrentPlaylist before EXPAND or SAVE can do anything useful.
   */
  private static Playlist currentPlaylist;
  /**
   * These fields are volatile because the worker thread writes them while onStartCommand and
   * onDestroy read or cancel them on the main thread. This builder stays set after EXPAND, so a
   * later LOAD also checks whether it was cancelled.
   */
  private volatile PlaylistBuilder expander;
  /**
   * Only a CANCEL sets this, and nothing here resets it. It is tested after a load finishes and
   * before a build begins.
   */
  private volatile boolean cancelled;
  /**
   * Holds the most recent storage task, either the reader from loadPlaylist or the writer from
   * savePlaylist.
   */
  private volatile PlaylistStorage store;

  /**
   * Last value given to setStatus. Broadcasts copy its name into their STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


  public Audio66637_PlaylistManager()
  {
    // IntentService gives its worker thread this name.
    super("Audio66637_PlaylistManager");
  }


  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }


  /**
   * Yields a playlist only for a successful read whose age is within the limit. Otherwise it
   * yields null, with status set to STALE, NOT_FOUND or ERROR_LOADING, or left at LOADING after a
   * cancelled read.
   */
  private Playlist loadPlaylist( String filename, long maxAgeMillisecs )
  {
    Playlist result = null;

    store = new PlaylistStorage();

    if ( store != null )
    {
      // FileNotFoundException becomes NOT_FOUND and other I/O errors become ERROR_LOADING. The
      // narrower handler must precede the IOException one, or the code does not compile.
      try
      {
        // Captured before load, so the read's own duration does not inflate the computed age.
        long now = System.currentTimeMillis();

        store.load(Audio66637_PlaylistManager.this, filename);

        // If the read ends cancelled, no status is set here and the caller reports the
        // cancellation. A read that fails without throwing is reported as ERROR_LOADING.
        if ( !store.isCancelled() && !store.hasFailed() )
        {
          long age = now - store.timestamp;

          // The limit applies only when it is positive, and a stored time later than now is stale
          // too. For example, with a limit of 86400000 a file stamped 100,000,000 ms ago is STALE,
          // while one stamped 60,000 ms ago is returned as FRESH.
          if ( maxAgeMillisecs > 0 && ( age < 0 || age > maxAgeMillisecs ) )
          {
            // Playlist is stale.
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            result = store.getPlaylist( Audio66637_PlaylistManager.this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if ( store.hasFailed() )
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch( FileNotFoundException fnfe )
      {
        // Playlist file not found.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch( IOException e )
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return result;
  }


  /**
   * Returns the status saved by setStatus, or UNKNOWN if none was ever stored. A stored string
   * that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    // Mode 0 means Context.MODE_PRIVATE. This name has to equal the one setStatus writes to.
    SharedPreferences preferences = context.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager", 0);

    if ( preferences != null )
    {
      String key = "STATUS";

      if ( preferences.contains(key) )
      {
        result = PlaylistStatus.valueOf(
            preferences.getString(key, PlaylistStatus.UNKNOWN.name())
        );
      }
    }

    return result;
  }


  /**
   * Allows a caller to supply the playlist that EXPAND or SAVE will use.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    Audio66637_PlaylistManager.currentPlaylist = playlist;
  }


  /**
   * On success broadcasts PLAYLIST_SAVED with the filename. A null playlist, a missing or empty
   * filename, or an IOException leads to ERROR_SAVING and an ERROR broadcast instead.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    Intent intent;

    if ( playlist != null && filename != null && !"".equals(filename) )
    {
      setStatus(PlaylistStatus.SAVING);

      // The reader is replaced by this writer, so onDestroy and CANCEL target the save from here
      // on.
      store = new PlaylistStorage(playlist);

      if ( store == null )
      {
        return;
      }

      try
      {
        // Keeps the IOException handler below valid.
        if ( false )
        {
          throw (IOException) null;
        }

        // Save the playlist to the given file.
        store.save( Audio66637_PlaylistManager.this, filename );

        // Committed before broadcasting, so a receiver that checks readStatus finds SAVED.
        setStatus(PlaylistStatus.SAVED);

        // Broadcast success.
        intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);

        return;
      }
      catch( IOException e )
      {
        e.printStackTrace();
      }
    }

    // If we get here, save failed.
    setStatus(PlaylistStatus.ERROR_SAVING);

    // When filename is null, the ERROR broadcast has no FILENAME extra.
    broadcastError(filename, null);
  }


  /**
   * Because commit is synchronous, the new status is on disk when this returns. It has to run
   * before broadcastError, which copies the field.
   */
  private void setStatus( PlaylistStatus playlistStatus )
  {
    status = playlistStatus;

    SharedPreferences preferences = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager", 0);

    if ( preferences != null )
    {
      SharedPreferences.Editor editor = preferences.edit();

      if ( editor != null )
      {
        editor.putString("STATUS", playlistStatus.name());

        editor.commit();
      }
    }
  }


  private void broadcastError( String filename, String playlistId )
  {
    Intent intent = new Intent();
    intent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Reads the field, so callers must set the status first.
    intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
    if ( filename != null )
    {
      intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", filename);
    }
    if ( playlistId != null )
    {
      intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(intent);
  }


  static boolean isExpanding(ContextWrapper context)
  {
    return ( readStatus(context) == PlaylistStatus.EXPANDING );
  }


  /**
   * EXPANDING also counts as loading.
   */
  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);

    return (
        ( status == PlaylistStatus.LOADING ) || ( status == PlaylistStatus.EXPANDING )
    );
  }


  /**
   * EXPANDING also counts as saving.
   */
  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);

    return (
        ( status == PlaylistStatus.SAVING ) || ( status == PlaylistStatus.EXPANDING )
    );
  }


  @Override
  public void onCreate()
  {
    super.onCreate();
  }


  @Override
  public void onDestroy()
  {
    // While status is SAVING the write is allowed to finish. Otherwise a running or pending
    // storage task is flagged cancelled.
    if ( status != PlaylistStatus.SAVING )
    {
      if ( store != null && ( store.isRunning() || store.isPending() ) )
      {
        // Cancel any ongoing load or save operations.
        store.state = TaskState.CANCELLED;
      }
    }

    // Cancels the builder if it has not finished.
    if ( expander != null && ( expander.isRunning() || expander.isPending() ) )
    {
      // Cancel current expansion operation.
      expander.cancel();
    }

    super.onDestroy();
  }


  /**
   * Runs sequentially on the worker thread, so no two actions overlap in one instance. A CANCEL
   * also lands here, after onStartCommand has already acted on it.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    Intent broadcastIntent;

    if (intent != null)
    {
      String action = intent.getAction();

      if ("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.action.LOAD".equals(action))
      {
        // Stored first, so even a request with no filename is briefly recorded as LOADING.
        setStatus(PlaylistStatus.LOADING);

        String playlistFilename = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
        // Defaults to 86,400,000 ms, which is one day. Zero or a negative value disables the age
        // check.
        long maxAgeMillisecs = intent.getLongExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ( playlistFilename != null && !"".equals(playlistFilename) )
        {
          // Block until playlist has been loaded.
          Playlist pl = loadPlaylist( playlistFilename, maxAgeMillisecs );

          // A cancel overrides a successful read, and the shared playlist stays unchanged. The
          // builder test covers a cancel aimed at an earlier EXPAND.
          if ( cancelled || ( store != null && store.isCancelled() ) || ( expander != null && expander.isCancelled() ) )
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);

            broadcastError( playlistFilename, null );
          }
          else if ( pl != null )
          {
            // Broadcast completion of play-list loading.
            broadcastIntent = null;

            if ( pl != null )
            {
              broadcastIntent = new Intent();
              broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Only an uncancelled load with a result updates the shared playlist.
              setCurrentPlaylist(pl);

              broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", playlistFilename);
            }

            sendBroadcast(broadcastIntent);
          }
          else
          {
            //  Playlist not loaded.
            broadcastIntent = new Intent();
            broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Tells receivers why nothing loaded, for example STALE or NOT_FOUND.
            broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS", status.name());
            broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", playlistFilename);

            sendBroadcast(broadcastIntent);
          }
        }
        else
        {
          // The FILENAME extra was null or empty.
          setStatus(PlaylistStatus.ERROR_LOADING);
          // Broadcast error.
          broadcastError( playlistFilename, null );
        }
      }

      else if ("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);

        // Retrieve the list of track details and expand the playlist.
        Playlist pl = currentPlaylist;
        Playlist result = null;

        if ( pl != null )
        {
          // Kept so cancel and error broadcasts can still identify the playlist.
          String playlistId = pl.getId();
          int fileArrayId, titlesArrayId, descriptionsArrayId, typesArrayId;

          // Each ID defaults to 0, which no resource uses, so Resources.getStringArray throws
          // NotFoundException if any of the four is absent.
          fileArrayId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", 0);
          titlesArrayId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", 0);
          descriptionsArrayId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          typesArrayId = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          // Only an empty filename clears the save flag. A null filename leaves it set, and
          // savePlaylist then fails with ERROR_SAVING.
          if ( "".equals(filename) )
          {
            saveAfterExpanding = false;
          }

          // Only checked before building. A cancel during the build shows up through
          // expander.isCancelled afterwards.
          if ( cancelled )
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError( null, pl.getId() );
            return;
          }
          else if ( pl != null )
          {
            Resources resources = getResources();

            if ( resources != null )
            {
              // The builder is seeded with the current playlist's id and name, and the setters
              // copy over its keys and signature.
              expander = new PlaylistBuilder(pl.getId(), pl.getName());

              if ( expander != null )
              {
                String[] files = resources.getStringArray(fileArrayId);
                String[] titles = resources.getStringArray(titlesArrayId);
                String[] descriptions = resources.getStringArray(descriptionsArrayId);
                String[] types = resources.getStringArray(typesArrayId);

                // Expand the playlist with the track details.
                result = expander.setPlaylistCipherKey(pl.getPlaylistCipherKey()).setHashEncryptionKey(pl.getHashEncryptionKey()).setFileEncryptionKey(pl.getFileEncryptionKey()).setSignature(pl.getSignature()).
                    addTracks(files, titles, descriptions, types).
                    build();
              }
            }
          }

          // If the builder was cancelled, any playlist it produced is discarded.
          if ( expander != null && expander.isCancelled() )
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError( null, playlistId );
          }
          else if ( result != null )
          {
            setStatus(PlaylistStatus.EXPANDED);

            if ( result != null )
            {
              // Broadcast completion of play-list expansion.
              broadcastIntent = new Intent();
              broadcastIntent.setAction("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Updated before the optional save, so a later SAVE also writes the expanded
              // playlist.
              setCurrentPlaylist(result);

              broadcastIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.PLAYLIST_ID", result.getId());
              sendBroadcast(broadcastIntent);
            }

            // The status sequence here is EXPANDED, SAVING, then SAVED or ERROR_SAVING.
            if ( saveAfterExpanding )
            {
              savePlaylist(result, filename);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            // Broadcast error.
            broadcastError( null, playlistId );
          }
        }
        else
        {
          // There was no current playlist, so neither a filename nor an id is sent.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError( null, null );
        }
      }

      else if ("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.action.SAVE".equals(action))
      {
        // Set even if savePlaylist immediately rejects a null playlist or filename and moves to
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);

        savePlaylist(getCurrentPlaylist(),
            intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME")
        );
      }

      else if ("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancellation is handled in onStartCommand.
      }

      else
      {
        // Invalid/unknown action: ignore intent.
      }
    }
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();

      // Delivered on the main thread before queuing, so the cancel can interrupt a task that the
      // worker thread is still running.
      if ("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.action.CANCEL".equals(action))
      {
        // Request will be honored when the cancel flag is checked while loading or expanding a playlist.
        cancelled = true;

        if ( store != null )
        {
          store.state = TaskState.CANCELLED;
        }
        if ( expander != null )
        {
          expander.cancel();
        }

        // Stopping triggers onDestroy, which cancels whatever storage or builder task is still
        // active.
        this.stopSelf();
      }
    }

    // Each intent, CANCEL included, still goes to the queue, and its onHandleIntent branch is
    // empty.
    return super.onStartCommand(intent, flags, startId);
  }

}
