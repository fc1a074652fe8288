/*
 * Drives the audio playlist screen: it builds or loads a playlist, lists it, and sends track
 * choices and transport buttons to AudioService as started intents. onStart binds AudioService and
 * AudioCacheService and registers three receivers that feed playback state, position and
 * playlist-manager results into the fields and views; onStop undoes each. Expandable playlists go
 * through Audio66522_PlaylistManager, which loads, expands and saves them in a service, reports by
 * broadcast, and hands the playlist over through its static current-playlist slot. Shuffle and
 * repeat modes live in a shared preferences file that is read on every query; scroll position and
 * player state go to the activity's own preferences.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio66522 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean firstLaunch = true;

    static boolean isFirstLaunch()
    {
        return firstLaunch;
    }

    /**
     * Starts a new pass of the cache sync task, which matches the cache entries of the playlist's
     * items to the playback state; a pass still running is cancelled first.
     */
    final void syncCache()
    {
        // cancel(true) may interrupt the previous pass. Only the newest task is kept in
        // metadataTask, and onStop also cancels and clears it.
        if (metadataTask != null)
            metadataTask.cancel(true);
        metadataTask = new CacheSyncTask2();
        // The task is given this screen before execute, so it never starts without one.
        metadataTask.screen = this;
        metadataTask.execute();
    }

    /**
     * The same file name is sent with every load, expand and save request to the playlist manager,
     * so all three work on one stored playlist.
     */
    private static final String AOD_PLAYLIST_FILENAME = "Audio66522_playlist.json";
    /**
     * Shared preferences file that holds only the repeat and shuffle modes; list position and
     * player state go to getPreferences(MODE_PRIVATE) instead.
     */
    private static final String PREFERENCES_FILE = "com.BelvaRix.AghaniMisrya2017.AudioActivity";
    private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_INDEX = "currentTrack";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

    /**
     * IDs handed to showDialog and switched on in onCreateDialog and onPrepareDialog. The track
     * info dialog is filled from the trackInfo fields, and preparing the progress dialog starts
     * the metadata fetch.
     */
    private static final int DEFAULT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;

    /**
     * Static, so one checker serves every instance of the screen; onCreate asks it whether the
     * action bar shows home as up.
     */
    private static HomeUpChecker themeHelper = new HomeUpChecker();

    /**
     * -1 means the theme index has not been read yet. onCreate fills it once, and onStart, the
     * share text and the action bar setup all use it.
     */
    int lastIndex = -1;

	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * The playlist shown in the list. PlaylistManagerReceiver replaces this object when a load or
     * expansion finishes, so most actions check it for null first.
     */
    Playlist playlist;
    MetadataTask2 playlistAdapter;
    private Toast toast = null;

    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, then cleared
     * so later resumes keep the current scroll.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indices in onListItemClick, onCreateContextMenu and
     * onContextItemSelected.
     */
    private int playlistOffset;
    /**
     * True when the playlist can be expanded; it keeps the refresh item in the options menu.
     */
    private boolean needRefreshAction;
    /**
     * Set when refresh progress is asked for before the refresh menu item exists;
     * onCreateOptionsMenu then shows the progress.
     */
    private boolean refreshPending;
    /**
     * Whether the playlist comes from expandable resources, and so is loaded, saved and refreshed
     * through Audio66522_PlaylistManager.
     */
    private boolean playlistExpandable;

    /**
     * Track-info fetch in progress, if any. onDestroy cancels it, and showTrackInfo or a failed
     * asset open clears it.
     */
    MetadataTask2 metadataTaskRunning;
    /**
     * Cache sync pass started by syncCache.
     */
    private CacheSyncTask2 metadataTask;

    boolean bound;
    boolean serviceBound = false;
    /**
     * Set whenever bindService is called for playback. Together with serviceBound it stops onStart
     * from binding twice, and onStop unbinds when either flag is set and then clears both.
     */
    private boolean serviceBindRequested = false;

    boolean seekingTrack = false;
    /**
     * Looked up afresh by updateSeekBar and cleared in onStop, so every use checks it for null.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;
    private MenuItem refreshMenuItem;

    /**
     * True while the track info dialog is up. It is saved across recreation, gates the filling of
     * that dialog in onPrepareDialog, and makes onCreate request a playlist load with a maximum
     * age of 0.
     */
    boolean showingTrackInfo;
    boolean needsSync;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * -1 until onCreate reads the display's rotation.
     */
    private int displayRotation = -1;
    /**
     * View inflated by createTrackInfoDialog; onPrepareDialog fills its fields and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Text for the track info dialog. postTrackInfo writes it, the instance state bundle keeps it,
     * and onPrepareDialog reads it; an empty or null value hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog. It is saved only while the dialog is showing and is
     * 0 on restore when absent.
     */
    int trackInfoScrollY;
    /**
     * Last text given to setTrackTitle, saved so the title survives recreation; the receivers
     * compare it with the no-track string.
     */
    String statusText;

    /**
     * Item whose track info is being fetched. When it is non-null on restore, onCreate knows the
     * progress dialog was showing, and onPrepareDialog reads it to start the fetch.
     */
    AudioItem pendingItem;

    /**
     * URI compared by hasNewHtml; a live stream whose URI equals it gets an empty track instead of
     * a new fetch. It is volatile, so reads on any thread see the latest write.
     */
    volatile String lastHtml;

    /**
     * Each receiver is created and registered in onStart only when its field is null, then
     * unregistered and nulled in onStop, so each started period registers it exactly once.
     */
    private Audio66522$AudioServiceReceiver audioServiceReceiver;
    private Audio66522$SetRingtoneReceiver setRingtoneReceiver;
    private Audio66522$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Either service may be null, so each use here is guarded, directly or through
     * isPlayingPlaylist; onDestroy clears audioService.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * These flags gate the ringtone, notification, alarm and share entries of the context menu and
     * their handlers; shareMenuEnabled gates the share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Created with the activity on the UI thread, so runnables posted to it run there; it is used
     * to show track info and error toasts after the current work finishes.
     */
    private final Handler handler = new Handler();
    /**
     * Connection for AudioService, bound in onStart or playTrack and unbound in onStop.
     */
    private ServiceConnection playbackConnection = new AudioServiceConnectionB(this);
    /**
     * Connection for AudioCacheService, bound on every onStart and unbound on every onStop.
     */
    private ServiceConnection listConnection = new CacheServiceConnectionB(this);


    /**
     * Blinks the position display while this playlist's playback is paused. The receivers start it
     * on Paused, and stop it and re-show currentTimeView on Preparing, Playing and Stopped.
     */
    ProgressController playlistLoader = new ProgressController(new BlinkRunnableB(this));

    /**
     * Posted by updateSeekBar to run one second later while the service is playing.
     */
    Runnable progressUpdater = new ProgressTicker(this);

    /**
     * Builds the share text for an item. It takes the title, adds artist, album and year in
     * parentheses joined by commas, adds the URI when it is shareable, and places the result in
     * the listening_to string. For title Song, artist A and album B the inner text is Song (A, B).
     * A null item yields listening_to with an empty title.
     */
    private String buildTrackTitle(AudioItem audioItem)
    {
        String title = "";
        if (audioItem != null)
        {
            title = audioItem.getTitle();
            if (title == null || title.length() == 0)
            {
                // With no title the URI stands alone, with no parentheses and no shareable URI
                // appended.
                title = audioItem.getUri();
                if (title == null)
                    title = "";
            }
            else
            {
                String author = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String date   = audioItem.getYear();
                boolean authorExists = (author != null && author.length() > 0);
                boolean albumExists  = (album != null && album.length() > 0);
                boolean dateExists   = (date != null && date.length() > 0);
                if (authorExists || albumExists || dateExists)
                {
                    title += " (";
                    // Each field is added only when it is non-empty, and commas go only between
                    // present fields, so album B with year Y gives (B, Y) and a year alone gives
                    // (Y).
                    if (authorExists)
                    {
                        title += author;
                        if (albumExists)
                            title += ", " + album;
                        if (dateExists)
                            title += ", " + date;
                    }
                    else if (albumExists)
                    {
                        title += album;
                        if (dateExists)
                            title += ", " + date;
                    }
                    else if (dateExists)
                        title += date;

                    title += ")";
                }
                if (audioItem.hasShareableUri())
                {
                    // A space is inserted only when text already comes before the URI.
                    if (title.length() > 0)
                        title += " ";
                    title += audioItem.getUri();
                }
            }
        }
        String message = getString(R.string.listening_to, title);
        return message;
    }

    @Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			// Hands this screen's playlist to the service first, so the service plays this list.
			// The start index is the playlist's current index, or 0 when there is no playlist.
			if (id == R.id.play)
			{
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
													null,
													this,
													audioService.getClass());
					intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
									playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
									0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
                // Pause and stop only send an action to the service, and do nothing while the
                // service is null.
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            }
			else if (id == R.id.stop)
			{
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // When the service is playing this playlist, the service moves to the previous
                // track itself; isPlayingPlaylist also guarantees that audioService is non-null
                // here. Otherwise only the local cursor moves, and the rows are redrawn so the
                // highlight follows.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                                                null,
                                                this,
                                                audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
			else if (id == R.id.next)
			{
                // Same split as for previous: the service advances when it is playing this list;
                // otherwise the local cursor moves with AdvanceReason.MANUAL.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(),
                                                null,
                                                this,
                                                audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
			else if (id == R.id.indicator_shuffle_box)
            {
                // Toggles the mode: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL, with a toast naming the new mode.
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL)
                {
                    String message = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(PlaylistMode.SHUFFLE, message);
                }
                else
                {
                    String message = getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each new
                // mode.
                switch (repeatMode)
                {
                    case OFF:
                    {
                        String message = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, message);
                        break;
                    }
                    case ONE_TRACK:
                    {
                        String message = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, message);
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        String message = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, message);
                        break;
                    }
                }
            }
		}
	}

	//region Lifecycle & System Event Handling, UI Inflation & UI Event Handling

    @Override   // Activity
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		
		// The layout must be set before any of the findViewById calls below.
		setContentView(R.layout.audio_list);

        ViewStub stubView = (ViewStub) this.findViewById(R.id.music_controls);
		if (stubView != null)
        {
            // The stub is replaced by the music controls; an inflated id of -1 (View.NO_ID) lets
            // the inflated root keep the id from its own layout.
            stubView.setLayoutResource(R.layout.music_controls);
            stubView.setInflatedId(-1);
            View controlsView = stubView.inflate();
            if (controlsView == null)
                stubView.setVisibility(View.GONE);
            else
            {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        // parseColor throws IllegalArgumentException on a bad color string, and
                        // the title then keeps its layout color.
                        int textColor = Color.parseColor("#bebebe");
                        titleView.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException ignore) {}
                }
            }
        }
        // The buttons are found once and cached; updatePlayPauseButtons repeats the lookup if a
        // field is still null.
        if (playButton == null)
		    playButton = (ImageButton) this.findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton) this.findViewById(R.id.prev);
		if (button != null)
           button.setOnClickListener(this);

		button = (ImageButton) this.findViewById(R.id.next);
		if (button != null)
            button.setOnClickListener(this);

		button = (ImageButton) this.findViewById(R.id.stop);
		if (button != null)
            button.setOnClickListener(this);

        // The shuffle and repeat boxes route to onClick, which toggles or cycles the modes.
        View indicatorBox = this.findViewById(R.id.indicator_shuffle_box);
        if (indicatorBox != null)
            indicatorBox.setOnClickListener(this);
        indicatorBox = this.findViewById(R.id.indicator_repeat_box);
        if (indicatorBox != null)
            indicatorBox.setOnClickListener(this);

        // Read only while the field is still -1, so the theme index is fetched once per instance.
        if (lastIndex == -1)
            lastIndex = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            boolean upEnabled = themeHelper.shouldUseHomeAsUp(this, "classic");
            ActionBarHelper.setupActionBar(actionBar, false, upEnabled);
            ActionBarHelper.applyTheme(this, actionBar, lastIndex);
        }

        ListView listView = getListView();

        // Long-pressing a row builds the menu in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio66522_background_image);

        boolean isShowingProgress = false;
        // Restores what onSaveInstanceState wrote, under the same keys.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;

            // A pending item means the track info progress dialog was showing when the state was
            // saved.
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            isShowingProgress = (pendingItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
			// Restores the last title shown; setTrackTitle also sets statusText again.
			if (statusText != null)
			    setTrackTitle(statusText);

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on each create; when the flag is set, updateListAdapter may start track 0.
        needsSync = false;

        // When the playlist manager is idle, this screen decides how to get a playlist. When the
        // manager is already loading or expanding, the screen waits for its result through
        // PlaylistManagerReceiver.
        if (!Audio66522_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio66522_track_types,
                    R.array.Audio66522_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // The maximum age sent with the load is one day, 1000 * 60 * 60 * 24 = 86,400,000
                // ms, or 0 when the track info dialog or its progress dialog was open.
                long maxAgeMillis = (showingTrackInfo || isShowingProgress) ? 0 : (1000 * 60 * 60 * 24);
                requestPlaylistLoad(maxAgeMillis);
            }
            else
            {
                // A non-expandable playlist is built directly from the four resource arrays with
                // the stored modes and bound to the list right away.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setName("Audio66522/playlist_478738_499528_66522")
                        .setResources(this,
                                R.array.Audio66522_track_files,
                                R.array.Audio66522_track_titles,
                                R.array.Audio66522_track_descriptions,
                                R.array.Audio66522_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }
        else
        {
            // Only a fresh start recomputes expandability; after recreation the restored flags are
            // kept. The chained assignment sets needRefreshAction and playlistExpandable together.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio66522_track_types,
                        R.array.Audio66522_track_files);
            // An expansion already running shows the refresh progress again, or marks it pending
            // until the menu item exists.
            if (Audio66522_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
		
        // let the media buttons affect songs/etc. being played
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.contentLayout);
        // AdManager shows its banner in the content layout and is told of each lifecycle step from
        // here on.
        AdManager.showBanner(this, linearLayout);

        AdManager.onActivityCreated(this);

        // Records the current rotation; a null display leaves displayRotation at -1.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override   // Activity
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        AudioService service = audioService;

        // Stops any track-info fetch, forgets its pending item and the service, and detaches the
        // background drawables from their view.
        if (metadataTaskRunning != null)
        {
            metadataTaskRunning.cancel(true);
            metadataTaskRunning = null;
        }

        pendingItem = null;

        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    //endregion

    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);

        super.onPause();

        // Saves the list position and player state on every pause, so updateListAdapter can
        // restore the position later.
        savePlaybackState();

        configChanging = false;
    }

    @Override   // Activity
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. An EXPANDED status runs the
        // expansion again, SAVED asks for a load with a maximum age of 24 * 60 * 60 * 1000 =
        // 86,400,000 ms, and any other status does nothing.
        if (playlistExpandable)
        {
            AdManager.isEnabled();

            PlaylistStatus status = Audio66522_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
            {
                final long MAX_AGE_MILLIS = 24L * 60L * 60L * 1000L;
                requestPlaylistLoad(MAX_AGE_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the ListView.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Applied once and then cleared, so only the first resume after a restore moves the list.
        if (listState != null)
        {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override   // Activity
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration change; onPause clears the flag again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // listState is kept equal to what goes into the bundle under LIST_STATE_KEY.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);

        // Written only while a fetch is pending; onCreate reads a missing key as null.
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);

        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is refreshed only while the dialog is shown and its view exists;
        // otherwise the key may be absent and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        AdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), lastIndex);

        // Read again on every start, so a changed preference applies when the screen returns.
        streamType = PodcastPreferences.getPlayerType(this);

        // bind to playback service
        if (!serviceBound && !serviceBindRequested)
        {
            // A bind already requested or completed is not repeated. With BIND_AUTO_CREATE, the
            // START intent with player type 0 creates the service when needed.
            serviceBindRequested = true;
            Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START",
                                        null,
                                        this,
                                        AudioService.class);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, matching the unconditional unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), listConnection, Context.BIND_AUTO_CREATE);

        // Each filter lists the actions its receiver reacts to, plus the default category.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio66522$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio66522$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio66522$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentFilter);
        }
        
		// Brings the seek bar, the times, the title and the buttons up to date with the service as
		// the screen becomes visible.
		updateSeekBar();
    }

    @Override   // Activity
    protected void onStop()
    {
        super.onStop();

        // Writes the playlist back unless the manager is already saving or expanding it, so a
        // second write is not started.
        if (playlistExpandable && !Audio66522_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        // A cache sync still running is cancelled when the screen stops.
        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds if the connection completed or a bind is still pending. Both flags are cleared
        // so the next onStart binds again.
        if (serviceBound || serviceBindRequested)
        {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        // Matches the bind made on every onStart.
        unbindService(listConnection);

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so the next title goes to a freshly looked-up view; updateSeekBar also sets the
        // title while this field is null.
        trackTitleView = null;
        seekBar = null;
        // Also clears refreshPending, so onCreateOptionsMenu does not show the progress again.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the item is not a live stream, and that there is telephony for the ringtone
     * type; the first failure shows a toast. When all checks pass, SetRingtoneService is started
     * with the item, the playlist folder and the type, and SetRingtoneReceiver listens for its
     * broadcasts.
     */
    private void setAsRingtone(int index, int ringtoneType)
    {
        String storageState = Environment.getExternalStorageState();
        boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(storageState);
        if (externalStorageMounted)
        {
            AudioItem audioItem = null;
            if (playlist != null)
            {
                if (playlist.isValidIndex(index))
                    audioItem = playlist.getItem(index);
                if (audioItem != null)
                {
                    if (audioItem.getSource().isLiveStream())
                    {
                        // getRingtoneTypeName throws for anything but the three RingtoneManager
                        // types, so only those are passed.
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
        {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio66522_PlaylistManager to load the stored playlist file, passing maxAgeMillis as
     * MAX_AGE_MILLISECS. PlaylistManagerReceiver handles the answer and falls back to
     * expandPlaylist on PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMillis)
    {
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.action.LOAD",
                                    null,
                                    this,
                                    Audio66522_PlaylistManager.class);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", AOD_PLAYLIST_FILENAME);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Builds a playlist with this screen's name and modes but no resource arrays and puts it in
     * the manager's static slot. It then asks the manager to fill the playlist from the four
     * resource arrays and save it afterwards; PLAYLIST_EXPANDED or ERROR then reaches
     * PlaylistManagerReceiver.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.action.EXPAND",
                                    null,
                                    getApplicationContext(),
                                    Audio66522_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist currentPlaylist = builder.setName("Audio66522/playlist_478738_499528_66522")
                                            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                            .setPlaylistMode(getPlaylistMode())
                                            .setRepeatMode(getRepeatMode())
                                            .setOwner(getClass().getName())
                                            .build();
        if (currentPlaylist != null)
        {
            Audio66522_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66522_track_files);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66522_track_titles);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66522_track_descriptions);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66522_track_types);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", AOD_PLAYLIST_FILENAME);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the refresh progress now, or marks it pending until the menu item exists.
            showRefreshProgress();
        }
        else
        {
            // If the build returns null, the list is rebound to whatever playlist the screen still
            // holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListAdapter(listView);
        }
    }

    /**
     * Binds the list to the current playlist, restores the saved scroll position and, when
     * needsSync is set, may start playback; it is called after every playlist swap.
     */
    void updateListAdapter(ListView list)
    {
        if (list != null)
        {
            // The adapter is created once; later calls only give it the new playlist, so the
            // ListView keeps the same adapter.
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66522));
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null)
                    listAdapter.setPlaylist(playlist);
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null)
            {
                // Position saved by savePlaybackState; with nothing saved, the list goes to row 0
                // at offset 0.
                int index = settings.getInt(LIST_INDEX_KEY, 0);
                int top = settings.getInt(LIST_TOP_KEY, 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(index, top);
            }

            // Track 0 starts only when the service is idle, or stopped on a different playlist, so
            // a stopped session of this same list is left alone. The flag is cleared once this
            // block runs.
            if (needsSync && playlist != null && audioService != null)
            {
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist))
                {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    // Hands the given playlist to the playback service, keeping the track it is currently on.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null)
            {
                // If the service already holds this screen's playlist object, the index matching
                // is skipped and only the state is copied.
                if (!currentPlaylist.isSameInstance(playlist))
                {
                    // A different playlist in the service is left alone: the method returns
                    // without changing the service.
                    if (!currentPlaylist.isSameAs(newPlaylist))
                        return;
                    int index = currentPlaylist.getCurrentIndex();
                    // The service list's cursor is trusted only if it points at the item being
                    // played. Otherwise that item is looked up in the new list, first as an item
                    // and then by URI. For example, if the service plays the track at position 5
                    // of the new list, index becomes 5.
                    if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem activeTrack = audioService.getCurrentItem();
                        if (activeTrack != null)
                        {
                            index = newPlaylist.indexOf(activeTrack);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(activeTrack.getUri());
                        }
                        else
                            index = -1;
                    }
                    // An index of -1 or out of range leaves the new list's own cursor where it
                    // was.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // Copies the service's playback state, so the new list reports the same state the
                // service is in.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

	@Override   // Activity or SherlockActivity
	public void onCreateContextMenu(ContextMenu menu,
									View v,
									ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Each menu item's id carries the list position, and its group id carries the action: 6
		// info, 1 ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected adds
		// playlistOffset again.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;
		boolean isPlaylistAudio = (playlist != null && playlist.isValidIndex(index));

		if (isPlaylistAudio)
		{
			AudioItem audioItem = playlist.getItem(index);
            String myTitle;
			if (audioItem != null)
            {
                myTitle = audioItem.getTitle();
				menu.setHeaderTitle(myTitle);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// The ringtone entry appears only when hasTelephony returns true.
			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

    @Override   // Activity
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Apps should process their own menu items first and then delegate 
		// to the superclass implementation of onContextItemSelected() if the item ID is not recognized.
		boolean result = true;
		// The item id is the list position set in onCreateContextMenu; -1 goes straight to the
		// superclass.
		int index = item.getItemId();
		if (index != -1)
		{
			index += playlistOffset;
			switch (item.getGroupId())
			{
				case 1:
                {
                    if (ringtoneEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2:
                {
                    if (notificationEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3:
                {
                    if (alarmEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                }
				case 4:
                {
					if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null)
                            {
                                String trackTitle = buildTrackTitle(audioItem);
                                String sendMessage = trackTitle;
                                if (trackTitle.length() == 0)
                                {
                                    String trackMessage = ActionBarHelper.getAppTitle(this, lastIndex);
                                    sendMessage = getString(R.string.listening_to, trackMessage);
                                }

                                // A plain-text SEND intent; startActivity below runs only when an
                                // item was found.
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, sendMessage);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                }
                case 6:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            PlaylistDataSource dataSource = audioItem.getSource();
                            dataSource.isLiveStream();
                            // Records the item; showDialog then leads to onPrepareDialog, which
                            // starts the metadata fetch for it.
                            pendingItem = audioItem;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                        }
                    }
                    break;
                }
                case 11:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only cacheable, non-live items are downloaded. The bound cache service
                        // is called directly; without it, a DOWNLOAD intent carries the URI with
                        // AUTOPLAY true.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                                audioCacheService.downloadFile(audioItem.getUri(), false, true);
                            else
                            {
                                Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        // Same as the previous group, but the fallback intent carries AUTOPLAY
                        // false.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                                audioCacheService.downloadFile(audioItem.getUri(), false, false);
                            else
                            {
                                Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13:
                {
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                            audioCacheService.cancelDownload(audioItem.getUri());
                    }
                    break;
                }
                case 14:
                {
                    // Groups 14 and 15 both play the row's track.
                    playTrack(index);
                    break;
                }
                case 15:
                {
                    playTrack(index);
                    break;
                }
                case 16:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean playing = false;
                        // Pauses only when this row is the current track of the playlist the
                        // service is playing; auto-play is switched off first.
                        if (playlist.isSameAs(audioService.getPlaylist()))
                        {
                            playing = playlist.isCurrentIndex(index);
                            if (playing)
                            {
                                audioService.syncPlaylist();

                                audioService.setAutoPlay(false);

                                Intent intent = new Intent(audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 17:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean stopping = false;
                        // Stops under the same condition as the pause group.
                        if (playlist.isSameAs(audioService.getPlaylist()))
                        {
                            stopping = playlist.isCurrentIndex(index);
                            if (stopping)
                            {
                                audioService.syncPlaylist();

                                audioService.setAutoPlay(false);

                                Intent intent = new Intent(audioService.getStopAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 18:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean reset = false;
                        // For the current track, the service seeks to 0 and the cache service
                        // records a size of 0 for its URI. For any other row only that size is
                        // reset, which needs the cache service. The rows are redrawn only after a
                        // reset.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null)
                                audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            reset = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            reset = true;
                        }

                        if (reset)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19:
                {
                    if (playlist != null)
                    {
                        // Deletes the cached file through the bound service, or through a DELETE
                        // intent when no cache service is bound.
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            if (audioCacheService != null)
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            else
                            {
                                Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    // Unknown groups go to the superclass, and its answer is returned.
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
		else
			result = super.onContextItemSelected(item);
		return result;
	}

    @Override   // Activity
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
        // The share provider gets a history file and an intent built from the state at menu
        // creation; choosing R.id.share directly builds a fresh intent in onOptionsItemSelected.
        if (shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null)
                {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is set; a progress request made
        // before the menu existed is shown now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending)
                showRefreshProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
		
		return super.onCreateOptionsMenu(menu);
	}

    @Override   // Activity
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
        boolean result = true;

		// A handled item sets result to true and stops there; false lets ActionBarHelper and then
		// the superclass try the item.
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(),
										null,
										this,
										audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			// Position and state are saved before the expansion replaces the playlist.
			savePlaybackState();
			expandPlaylist();
			break;
        case R.id.share:
        {
            Intent intent = createShareIntent();
            startActivity(intent);
            break;
        }
		case R.id.shuffle_mode_on:
			// Mode changes here pass no message, so no toast appears, and they return false, so
			// the item also reaches ActionBarHelper and the superclass.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
        case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists.
            if (playlist != null)
                setRepeatMode(RepeatMode.OFF, null);
            else
                result = false;
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            else
                result = false;
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            else
                result = false;
            break;
        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
		default:
			result = false;
			break;
		}
		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

    /**
     * Chooses the text in this order: the service's now-playing text plus a shareable URI when a
     * track is loaded; else the playlist's current item through buildTrackTitle; else listening_to
     * with the app title. For example, a loaded track with no usable text and no shareable URI
     * falls through to the app title.
     */
    private Intent createShareIntent()
    {
        boolean trackPlaying = audioService != null && audioService.hasTrack();
        String message = "";
        if (trackPlaying)
        {
            String trackTitle = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track)))
            {
                message = getString(R.string.listening_to, trackTitle);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri())
            {
                if (message.length() > 0)
                    message += " ";
                message += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem audioItem = playlist.getCurrentItem();
            message = buildTrackTitle(audioItem);
        }
        if (message.length() == 0)
        {
            message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, lastIndex));
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", message);
        return intent;
    }

    private void showRefreshProgress()
    {
        // With no refresh menu item yet, only refreshPending is set, and onCreateOptionsMenu shows
        // the progress later.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else
            refreshPending = true;
    }

    final void hideRefreshProgress()
    {
        // refreshPending is cleared too, so a later menu creation does not show the progress
        // again.
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshPending = false;
    }

    @Override   // Activity
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A row click plays the matching playlist index; negative indices are ignored.
		int index = playlistOffset + position;
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(l, v, position, id);
	}

    @Override   // Activity
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the submenu entries that match the stored modes, so the menu reflects the
        // preferences each time it opens; an unknown repeat mode checks OFF.
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null)
        {
            SubMenu subMenu = shuffleMode.getSubMenu();
            if (subMenu != null)
            {
                PlaylistMode playlistMode = getPlaylistMode();
                int id = (playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem item = subMenu.findItem(id);
                if (item != null)
                    item.setChecked(true);
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null)
        {
            SubMenu subMenu = repeatMode.getSubMenu();
            if (subMenu != null)
            {
                int id = 0;
                RepeatMode playlistRepeatMode = getRepeatMode();
                switch (playlistRepeatMode)
                {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                }
                MenuItem item = subMenu.findItem(id);
                if (item != null)
                    item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    //region UI Dialogs & Dialog Event Handling
    void postTrackInfo(AudioItem audioItem, LoadedTrack track)
    {
        // A null track, or one identical to LoadedTrack.empty(), gives only the item's title and
        // an empty stream block, which hides that section.
        if (track == null || track == LoadedTrack.empty())
        {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        else
        {
            String newLine = System.getProperty("line.separator");
            if (track.getSongTitle().length() > 0) {
                // A non-empty song title goes under the item title after a blank line: Station, an
                // empty line, then Song.
                trackInfoTitle = audioItem.getTitle() + newLine + newLine + track.getSongTitle();
            } else
                trackInfoTitle = audioItem.getTitle();

            // Five lines: online when the status is non-zero and offline otherwise, then current
            // and unique listeners, peak, maximum and bitrate, each from a format string.
            trackInfoShoutcast = (track.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + newLine +
                    getString(R.string.metadata_current_listeners, track.getCurrentListeners(), track.getUniqueListeners()) + newLine +
                    getString(R.string.metadata_peak_listeners, track.getPeakListeners()) + newLine +
                    getString(R.string.metadata_max_listeners, track.getMaxListeners()) + newLine +
                    getString(R.string.metadata_bitrate, track.getBitrate());
        }
        // Artist, album and year are emptied, which hides those sections of the dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Clears the fetch bookkeeping, then posts TrackLoadRunnableB to the handler so the display
     * runs on the UI thread.
     */
    void showTrackInfo(AudioItem audioItem, LoadedTrack track)
    {
        metadataTaskRunning = null;
        pendingItem = null;
        if (handler != null)
            handler.post(new TrackLoadRunnableB(this, audioItem, track));
    }

    private AlertDialog.Builder createTrackInfoDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        // A new view is made for each dialog and kept in trackInfoView, so onPrepareDialog and
        // onSaveInstanceState can reach its children.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.track_info_dialog_title);
        builder.setView(trackInfoView);
        builder.setPositiveButton(android.R.string.ok, new PlayerDismissListener(this));
        builder.setOnCancelListener(new PlayerCancelListener(this));
        return builder;
    }

    @Override   // Activity
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog = null;
        // Managed dialogs are created once per ID and then reused; onPrepareDialog refreshes them
        // before each showing.
        switch (dialogId)
        {
            case DEFAULT_DIALOG_ID:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG_ID:
            {
                AlertDialog.Builder builder = createTrackInfoDialog();
                dialog = builder.create();
                break;
            }
            case TRACK_INFO_PROGRESS_DIALOG_ID:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to PlayerLoadCancelListener.
                progressDialog.setOnCancelListener(new PlayerLoadCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    @Override   // Activity
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == TRACK_INFO_DIALOG_ID)
        {
            // Filled only while showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // An empty title shows the track_has_no_title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, stream info, description) shows its heading,
                // its rule and its text when its field is non-empty, and hides all three
                // otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Posted so it runs on a later turn of the UI thread, after the text above
                        // has been set.
                        if (scrollView != null)
                            scrollView.post(new ScrollRestorer(this, scrollView));
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (dialogId == TRACK_INFO_PROGRESS_DIALOG_ID)
        {
            // Picks the fetch by source: live stream, packaged asset or remote URI.
            AudioItem audioItem = pendingItem;
            if (audioItem != null)
            {
                PlaylistDataSource dataSource = audioItem.getSource();
                if (dataSource.isLiveStream())
                {
                    String html = audioItem.getUri();
                    // A live stream is fetched only when its URI differs from lastHtml; otherwise
                    // an empty track is shown at once.
                    boolean newHtml = hasNewHtml(html);
                    if (newHtml)
                    {
                        pendingItem = audioItem;
                        PlayerStreamListener listener = new PlayerStreamListener(this, audioItem);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        metadataTaskRunning = task;
                        task.execute(audioItem.getUri());
                    }
                    else
                    {
                        LoadedTrack loadedTrack = LoadedTrack.empty();
                        showTrackInfo(audioItem, loadedTrack);
                    }
                }
                else
                {
                    pendingItem = audioItem;
                    PlayerMetadataCallback callback = new PlayerMetadataCallback(this, audioItem);

                    if (audioItem.isAsset())
                    {
                        MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                        metadataTaskRunning = loadTask;
                        try
                        {
                            String fullName = audioItem.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            // Assets are opened under the playlist folder when there is one:
                            // folder f and URI a.mp3 open f/a.mp3.
                            if (folderName != null && !"".equals(folderName))
                                fullName = folderName + "/" + fullName;
                            AssetFileDescriptor fd = getAssets().openFd(fullName);
                            loadTask.execute(fd);
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the fetch state is cleared and
                            // PlayerTrackLoadTask is posted to report it.
                            e.printStackTrace();
                            metadataTaskRunning = null;
                            pendingItem = null;
                            
                            // post a task to display an error toast
							if (handler != null)
                                handler.post(new PlayerTrackLoadTask(this, audioItem));
                        }
                    }
                    else
                    {
                        // Any other item is looked up by its URI through RemoteInfoTask.
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        metadataTaskRunning = remoteTask;
                        remoteTask.execute(audioItem.getUri());
                    }
                }
            }
            else if (handler != null)
            {
                // With no pending item, an error toast is posted instead.
                handler.post(new PlayerTrackInfoErrorToast(this));
            }
        }
    }

	//endregion

    boolean hasNewHtml(String html)
    {
        // False for null; true only when the URI differs from lastHtml.
        return html != null && !html.equals(lastHtml);
    }

    boolean isCached(String uri)
    {
        // True only with a bound cache service, a non-empty URI and an existing file at the path
        // the service gives.
        return audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(audioCacheService.getItemPath(uri)).exists();
    }

	//region Internal Methods & Internal Event Handling

    void playTrack(int index)
    {
        // Moves the playlist cursor, then fetches the row from the adapter, so the adapter from
        // updateListAdapter must be set and index must be within it.
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem)getListAdapter().getItem(index);

        if (item != null && audioService != null)
        {
            // The service gets this playlist and plays index with auto-play off; with no service
            // or no item, nothing is started.
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", index);
            startService(intent);

            // Forces the next setTrackTitle to look up the view again, so updateSeekBar writes the
            // service's title.
            trackTitleView = null;

            // When playback is not bound yet, the play intent is also used to bind; once bound,
            // the seek bar is refreshed directly.
            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(intent,
                        playbackConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else
                updateSeekBar();
        }
    }

    private void setPlaylistMode(PlaylistMode playlistMode, String message)
    {
        if (playlist != null)
        {
            // Shuffles the screen's playlist, and the service's playlist only when it is a
            // different object, so one list is never shuffled twice.
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist currentPlaylist = null;
        if (audioService != null)
            currentPlaylist = audioService.getPlaylist();
        if (currentPlaylist != null)
        {
            currentPlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE)
            {
                boolean differentPlaylist = true;
                if (playlist != null)
                    differentPlaylist = !currentPlaylist.isSameInstance(playlist);
                if (differentPlaylist)
                    currentPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playlistMode);

        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                // commit writes the value before returning, and getPlaylistMode reads it back from
                // this file.
                editor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        // The service, the screen's playlist and the indicator all get the mode; the preference
        // then stores it for getRepeatMode.
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);

        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            // One toast is reused, so a new message replaces the text of the one on screen instead
            // of queueing another.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

	final void updateSeekBar()
	{
		// Looked up again on every call, since onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// The bar is live only when the service is playing this screen's playlist; otherwise
			// it is disabled and left as it is.
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					int maxPosition = audioService.getDuration();
					seekBar.setMax(maxPosition);
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());

                    int progress = audioService.getPosition();
                    // A position of -1 shows as 0 with 0:00, and below a duration of -1 shows a
                    // total of 0:00.
                    if (progress != -1)
                    {
					    seekBar.setProgress(progress);

                        String currentText = TimeFormatter.format(progress);
					    setCurrentTime(currentText);
                    }
                    else
                    {
                        progress = 0;
                        seekBar.setProgress(progress);
                        setCurrentTime("0:00");
                    }

                    maxPosition = audioService.getDuration();
                    if (maxPosition != -1)
                    {
                        String totalText = TimeFormatter.format(maxPosition);
                        setTotalTime(totalText);
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }

                    // While the service is playing, progressUpdater runs one second later to move
                    // the bar on.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
				}
				else
					seekBar.setProgress(0);

				// A new listener is attached on each call, and the buttons follow isPlaying.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerB(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}
	
	void updatePlayPauseButtons(boolean playing)
	{
		boolean isPlaying = playing;
        // Pause shows only when the service is playing and its playlist is this screen's;
        // otherwise play shows, so the two buttons always take opposite visibility.
        boolean myPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) this.findViewById(R.id.play);
        if (playButton != null)
        {
            if (myPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
		
		if (pauseButton == null)
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (myPlaying)
                pauseButton.setVisibility(View.VISIBLE);
			else
                pauseButton.setVisibility(View.GONE);
		}
	}
	
	void updateShuffleIndicator(PlaylistMode mode)
	{
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null)
        {
            // Any mode other than SHUFFLE shows the off image.
            switch (mode)
            {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
	}

    void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null)
        {
            // Unknown modes fall back to the off image.
            switch (mode)
            {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as telephony present; only PHONE_TYPE_NONE makes the
        // result false.
        boolean result = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return result;
    }

    private String getRingtoneTypeName(int ringtoneType)
    {
        String message = "";
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                message = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                message = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                message = getString(R.string.alarm_sound);
                break;
            default:
                // Any other type throws, so only the three RingtoneManager types may be passed.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return message;
    }

    private void setTotalTime(String text)
    {
        // The view is looked up on first use and then cached.
        if (totalTimeView == null)
            totalTimeView = (TextView) this.findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    final void setCurrentTime(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) this.findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    final void setTrackTitle(String title)
    {
        // statusText is stored even when the view is missing, so the title is still saved in
        // onSaveInstanceState.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }
	
	final RepeatMode getRepeatMode()
	{
        RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if (settings != null)
			repeatMode = RepeatMode.valueOf(settings.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        if (repeatMode == null)
		{
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }
		return repeatMode;
	}
	
	final PlaylistMode getPlaylistMode()
	{
        PlaylistMode playlistMode = null;
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings != null)
            playlistMode = PlaylistMode.valueOf(settings.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name()));
        if (playlistMode == null)
        {
            if (playlist != null)
                playlistMode = playlist.getPlaylistMode();
            else if (audioService != null)
                playlistMode = audioService.getPlaylistMode();
            else
                playlistMode = PlaylistMode.SEQUENTIAL;
        }
        return playlistMode;
	}

    final boolean isPlayingPlaylist()
    {
        // The single test for this screen's playlist being the service's; a true result also means
        // audioService is non-null, which callers rely on.
        boolean result = (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
        return result;
    }

    private void savePlaybackState()
    {
        // Records the first visible row and its top offset: row 12 scrolled 30 px under the top
        // gives 12 and -30, which setSelectionFromTop later restores.
        int lastVisibleIndex = getListView().getFirstVisiblePosition();
        View lastVisibleView = getListView().getChildAt(0);
        int lastVisibleTop = lastVisibleView == null ? 0 : lastVisibleView.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putInt(LIST_INDEX_KEY, lastVisibleIndex);
                editor.putInt(LIST_TOP_KEY, lastVisibleTop);
                // Player state and current index are stored only when a playlist exists.
                if (playlist != null)
                {
                    PlaybackState playerState = playlist.getPlayerState();
                    editor.putString(PLAYER_STATE_KEY, playerState.name());
                    int currentIndex = playlist.getCurrentIndex();
                    editor.putInt(CURRENT_TRACK_INDEX, currentIndex);
                }
                editor.commit();
            }
        }
    }

    /**
     * Puts the playlist in the manager's static slot before starting SAVE, so it is in place when
     * the SAVE intent is handled.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.action.SAVE",
                                    null,
                                    this,
                                    Audio66522_PlaylistManager.class);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", AOD_PLAYLIST_FILENAME);
        Audio66522_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    //endregion

    //region Process-level Event Handling

    @Override   // Activity
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override   // Activity
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

    @Override   // Activity
    public void onBackPressed()
    {
        // AdManager is told before super.onBackPressed, which may finish the activity.
        AdManager.onActivityBackPressed(this);

        super.onBackPressed();
    }

    //endregion
}
