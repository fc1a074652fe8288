/*
 * Shows a playlist of audio tracks with play, pause, stop, previous and next controls, a seek bar,
 * time labels and shuffle and repeat indicators. onStart binds the audio and cache services and
 * registers three receivers that push playback and playlist events back into its package-private
 * fields; onStop undoes each of these steps. The playlist is either built at once from resource
 * arrays or, when expandable, loaded, expanded and saved by Audio66501_PlaylistManager through
 * started-service intents whose results return as broadcasts. Shuffle and repeat modes are stored
 * in a shared preferences file and applied to both the local and the service's playlist. Track
 * info dialogs are filled by background fetches and restored across recreation through the saved
 * state bundle.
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
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
import android.widget.ListAdapter;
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

public class Audio66501 extends SherlockListActivity implements View.OnClickListener  {
    /**
     * Created on the main thread along with the activity, so the runnables posted to it (track
     * info results, fallbacks and errors) run on that thread after the current callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so it lives for the whole process and is shared by every instance of this activity;
     * in this class only isFirstLaunch reads it.
     */
    private static boolean firstLaunch = true;

    /**
     * Shared by all instances; onCreate asks it whether the action bar home button should act as
     * up.
     */
    private static HomeUpChecker themeHelper = new HomeUpChecker();

    static boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Starts a new pass of the cache sync task, which matches the cache entries of the playlist's
     * items to the playback state; a pass still running is cancelled first.
     */
    final void syncCache() {
        // A task still running from an earlier call is cancelled with interruption allowed before
        // a new task object replaces it, so at most one pass started here is active; the activity
        // reference is set before execute so the task can reach this activity when it runs.
        if (metadataTask != null) {
            metadataTask.cancel(true);
        }
        metadataTask = new CacheSyncTaskB();
        metadataTask.activity = this;
        metadataTask.execute();
    }
    /**
     * Holds -1 until onCreate reads the display rotation, and stays -1 when no default display is
     * returned.
     */
    private int lastRotationValue = -1;

    private MenuItem refreshMenuItem;
    /**
     * -1 means not resolved yet; onCreate asks ActionBarHelper once, and the id is then reused for
     * the action bar theme and for the app title in share text.
     */
    int themeId = -1;

    private ImageView backgroundImage;
    
    /**
     * May be null; every use in this class checks it first, and downloads and deletes fall back to
     * started-service intents when it is null.
     */
    AudioCacheService audioCacheService;
    
    /**
     * The running cache sync pass; syncCache replaces it and onStop cancels and clears it.
     */
    private CacheSyncTaskB metadataTask;
    private View trackInfoView;
    /**
     * This and the two receiver fields below are null exactly when that receiver is not
     * registered: onStart creates and registers each only when null, and onStop unregisters it and
     * sets it back to null.
     */
    private Audio66501$SetRingtoneReceiver setRingtoneReceiver;
    
    /**
     * Each flag gates one context menu entry twice, once when the menu is built and again when the
     * chosen item is handled, so clearing a flag both hides and disables that action.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * When false, the share item is removed from the options menu instead of being wired to a
     * share provider.
     */
    private boolean shareActionEnabled = true;
    
    private Audio66501$AudioServiceReceiver audioServiceReceiver;
    private Audio66501$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Looked up lazily and cached; updatePlayPauseButtons shows one of the two and hides the
     * other.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * Scroll state of the list: saved in onSaveInstanceState, read back in onRestoreInstanceState,
     * then applied and cleared in onResume after onCreate has bound the adapter.
     */
    private Parcelable listState;
    /**
     * Added to each row position to get a playlist index in clicks, context menus and track
     * actions; with an offset of 2, row 3 refers to track 5.
     */
    private int listOffset;
    
    /**
     * Package-private so the receivers can read and replace it; for an expandable playlist it
     * stays null until the playlist manager delivers a loaded or expanded list.
     */
    Playlist playlist;
    AudioService audioService;
    
    /**
     * Decides between building the list directly from resources and going through the playlist
     * manager; it is saved across recreation and also drives the save in onStop and the reload in
     * onRestart.
     */
    private boolean playlistExpandable;
    boolean playbackRequested;
    /**
     * Cleared in onCreate; while true, the next bindListAdapter call that has both a playlist and
     * a service may start track 0, and then clears it.
     */
    boolean refreshPending;
    
    /**
     * Makes the current time label blink while paused; the receivers start the blinking on pause
     * and stop it on prepare, play and stop.
     */
    ProgressController progressTimer = new ProgressController(new BlinkRunnable3(this));
    
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * The last text given to setTrackTitle, kept even when the title view is missing; it survives
     * recreation and is compared with the no_track string to decide whether the title must be
     * reset.
     */
    String statusText;
    private TextView trackTitleView;

    /**
     * Remembers a showProgress call made before the refresh menu item existed; onCreateOptionsMenu
     * shows the spinner once the item is found, and the flag is saved across recreation.
     */
    private boolean progressPending;
    
    /**
     * Posted on the seek bar one second after updateSeekBar whenever the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable4(this);
    
    /**
     * Set when the framework asks for a non-configuration instance and cleared again at the next
     * onPause.
     */
    private boolean retainingConfig;
    
    /**
     * Reloaded from the player preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on the first showToast call and reused afterwards, so each new message updates the
     * same toast's text rather than making another toast.
     */
    private Toast toast = null;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
    /**
     * onStart binds the audio service only when both flags are false, and sets bindRequested at
     * once so a second start does not bind again; onStop unbinds when either flag is set and
     * clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    
    /**
     * Decides whether the refresh menu item is kept; it is set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    
    /**
     * True while the track info dialog is meant to be shown; it is saved across recreation, and
     * when restored as true onCreate requests a playlist load with no age allowance.
     */
    boolean showingTrackInfo;
    
    /**
     * Item whose info is being fetched for dialog 3; it is set before showDialog(3), saved under
     * GettingTrackInfo, and cleared when the result is shown or the asset cannot be opened.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch; onDestroy cancels it, and showTrackInfo and the asset failure path
     * clear it.
     */
    MetadataTask2 infoTask;
    /**
     * hasNewHtml compares a live stream URI with this value, and no new metadata fetch starts when
     * they match; being volatile, a write made on any thread is visible to the main thread.
     */
    volatile String lastHtml;    
    
    boolean handlerUnused = false;

    /**
     * Scroll position of the track info dialog, taken from the live view when state is saved and
     * restored together with the dialog.
     */
    int trackInfoScrollY;
    
    /**
     * Texts shown by the track info dialog; setTrackInfo fills them, onPrepareDialog shows or
     * hides each row by whether its text is empty, and all of them survive recreation in the saved
     * state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The ad manager is told first, before super.onBackPressed can finish the activity.
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // The service is given this playlist and synced before the play intent, so it
                // plays from this list; the intent carries the playlist's current index, or 0 when
                // there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this list, the service moves to the previous track;
                // otherwise only the local playlist's position moves and the list is redrawn to
                // show it, without starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    ListAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        ((BaseAdapter)adapter).notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Same split as the previous button, with the local move recorded as a manual
                // advance.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    ListAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        ((BaseAdapter)adapter).notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so each press switches to the other
                // of the two modes and shows the matching message.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each press moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back
                // to OFF.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Called when an item in the context menu is selected.
     *
     * @param item The context menu item that was selected.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean ret;
        
        // The item id carries the row position stored by onCreateContextMenu and the group id
        // picks the action; an id of -1 goes straight to the superclass.
        int pos = item.getItemId();
        if (pos != -1) {
            // Row positions become playlist indexes here, mirroring onCreateContextMenu; with
            // offset 2, row 0 acts on track 2.
            pos += this.listOffset;
            int groupId = item.getGroupId();
            AudioService service;
            switch (groupId) {
                case 1: // ringtone
                    // The flags are checked again here, so a disabled action does nothing even if
                    // its item is present.
                    if (ringtoneMenuEnabled) {
                        setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
    
                case 2: // notification sound
                    if (notificationMenuEnabled) {
                        setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
    
                case 3: // alarm sound
                    if (alarmMenuEnabled) {
                        setAsSound(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
    
                case 4: // share
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        
                        Playlist playlist = this.playlist;
                        if (playlist != null) {
                            AudioItem item_ = playlist.getItem(pos);
                            if (item_ != null) {
                                String text = buildNowPlayingText(item_);
                                // A track that gives no text is shared as a listening-to line with
                                // the app title.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(Audio66501.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();   
                            }
                        } else {
                            Toast.makeText(Audio66501.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();   
                        }
                        
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
    
                case 6: // track info
                    // Dialog 3 is the progress dialog whose onPrepareDialog reads pendingItem and
                    // starts the fetch, so pendingItem must be set before showDialog.
                    Playlist playlist = this.playlist;
                    if (playlist != null) {
                        AudioItem item_ = playlist.getItem(pos);
                        if (item_ != null) {
                            item_.getSource().isLiveStream();
                            pendingItem = item_;
                            showDialog(3);
                        }
                    }
                    break;
    
                case 11: // download and play
                    // Only cacheable items that are not live streams are downloaded; the bound
                    // cache service is called directly, otherwise a DOWNLOAD intent starts it,
                    // with autoplay on for this entry.
                    playlist = this.playlist;
                    if (playlist != null) {
                        AudioItem item_ = playlist.getItem(pos);
                        if (item_ != null && item_.isCacheable() && !item_.getSource().isLiveStream()) {
                            AudioCacheService service_ = audioCacheService;
                            if (service_ != null) {
                                service_.downloadFile(item_.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", item_.getUri());
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                case 12: // download
                    // Same as download and play, but with autoplay off in both the direct call and
                    // the intent.
                    playlist = this.playlist;
                    if (playlist != null) {
                        AudioItem item_ = playlist.getItem(pos);
                        if (item_ != null && item_.isCacheable() && !item_.getSource().isLiveStream()) {
                            AudioCacheService service_ = audioCacheService;
                            if (service_ != null) {
                                service_.downloadFile(item_.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", item_.getUri());
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                case 13: // cancel download
                    // Needs the bound cache service; when it is not bound, nothing is cancelled.
                    if (this.playlist != null) {
                        AudioCacheService service_ = audioCacheService;
                        if (service_ != null) {
                            AudioItem item_ = this.playlist.getItem(pos);
                            if (item_ != null) {
                                service_.cancelDownload(item_.getUri());
                            }
                        }
                    }
                    break;
                    
                case 14: // play now
                    // Both play entries start the chosen track at once through playTrack.
                    playTrack(pos);
                    break;
                    
                case 15: // play next
                    playTrack(pos);
                    break;
                    
                case 16: // pause when current
                    // Acts only when the service holds this playlist and the chosen row is its
                    // current track; autoplay is switched off before the pause intent is sent.
                    service = audioService;
                    if (service != null) {
                        Playlist playlist2 = this.playlist;
                        if (playlist2 != null && playlist2.isSameAs(service.getPlaylist())) {
                            if (playlist2.isCurrentIndex(pos)) {
                                service.syncPlaylist();
                                service.setAutoPlay(false);
                                Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                case 17: // stop when current
                    // Same conditions as pause, but a stop intent is sent.
                    service = audioService;
                    if (service != null) {
                        Playlist playlist2 = this.playlist;
                        if (playlist2 != null && playlist2.isSameAs(service.getPlaylist())) {
                            if (playlist2.isCurrentIndex(pos)) {
                                service.syncPlaylist();
                                service.setAutoPlay(false);
                                Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                case 18: // seek to beginning
                    // For the service's current track, playback seeks to 0 and setItemSize is
                    // called with 0; for any other track only setItemSize is called. The list is
                    // redrawn when either happened.
                    service = audioService;
                    Playlist playlist2 = this.playlist;
                    if (service != null && playlist2 != null) {
                        boolean handled;
                        if (playlist2.isSameAs(service.getPlaylist()) && playlist2.isCurrentIndex(pos)) {
                            service.syncPlaylist();
                            service.setAutoPlay(false);
                            service.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist2.getItemUri(pos), 0);
                            }
                            handled = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist2.getItemUri(pos), 0);
                            handled = true;
                        } else {
                            handled = false;
                        }

                        if (handled) {
                            ListAdapter adapter = getListAdapter();
                            if (adapter != null) {
                                ((BaseAdapter)adapter).notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                    
                case 19: // remove cached file
                    // The bound cache service deletes the file directly; when unbound, a DELETE
                    // intent starts the service for it.
                    playlist = this.playlist;
                    if (playlist != null) {
                        AudioItem item_ = playlist.getItem(pos);
                        if (item_ != null) {
                            AudioCacheService service_ = audioCacheService;
                            if (service_ != null) {
                                service_.deleteCachedFile(item_.getUri());
                            } else {
                                Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", item_.getUri());
                                startService(intent);
                            }    
                        }
                    }
                    break;

                default:
                    // Unknown groups return the superclass result at once, skipping the ret = true
                    // below.
                    return super.onContextItemSelected(item);
            }
            ret = true;
        } else {
            ret = super.onContextItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);
        
        setContentView(R.layout.audio_list);
        // The music controls are inflated into the stub; when inflation yields no view, the stub
        // is hidden instead.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            boolean removeStub = false;
            if (inflated == null) {
                removeStub = true;
            } else {
                // Tint the track title
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A parse failure is caught and leaves the title in its default text
                        // colour.
                        int bgColor = Color.parseColor("#bebebe");
                        titleView.setTextColor(bgColor);
                    } catch (IllegalArgumentException iae) {
                    }
                }
            }
            if (removeStub) {
                stub.setVisibility(View.GONE);
            }
        }
        
        // Each control is looked up only when not cached and gets this activity as click listener;
        // missing views are skipped.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        
        View indicatorBoxView = findViewById(R.id.indicator_shuffle_box);
        if (indicatorBoxView != null) {
            indicatorBoxView.setOnClickListener(this);
        }

        indicatorBoxView = findViewById(R.id.indicator_repeat_box);
        if (indicatorBoxView != null) {
            indicatorBoxView.setOnClickListener(this);
        }

        // Resolved only while still -1.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            boolean initialAction = themeHelper.shouldUseHomeAsUp(this, "classic");
            ActionBarHelper.setupActionBar(ab, false, initialAction);
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView lv = getListView();
        // Registering the list makes long presses open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio66501_background_image);
        }

        boolean trackInfoPending = false;
        // sis is non-null only on recreation; every key read here is written by
        // onSaveInstanceState.
        if (sis != null) {
            showingTrackInfo = sis.getBoolean("ShowingTrackInfo");
            lastHtml = sis.getString("LastBad7Html");
            String logText = "got mLastBad7Html: " + lastHtml;
            pendingItem = sis.getParcelable("GettingTrackInfo");
            // A fetch that was still running counts as pending track info, just as an open dialog
            // does.
            trackInfoPending = pendingItem != null ? true : showingTrackInfo;
            
            trackInfoTitle = sis.getString("TrackInfoTitle");
            trackInfoAlbum = sis.getString("TrackInfoAlbum");
            trackInfoArtist = sis.getString("TrackInfoArtist");
            trackInfoYear = sis.getString("TrackInfoYear");
            trackInfoShoutcast = sis.getString("TrackInfoShoutcast");
            trackInfoDescription = sis.getString("TrackInfoDescription");
            trackInfoScrollY = sis.getInt("TrackInfoScrollY", 0);
            statusText = sis.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = sis.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = sis.getBoolean("NeedRefreshAction");
            playlistExpandable = sis.getBoolean("PlaylistIsExpandable");
        }
        refreshPending = false;
        
        // When the playlist manager is already loading or expanding, no new request is made and
        // the result arrives later through PlaylistManagerReceiver.
        boolean isSavingOrExpanding = Audio66501_PlaylistManager.isLoadingOrExpanding(this);
        if (!isSavingOrExpanding) {
            playlistExpandable = Playlist.isExpandable(this, 
                    R.array.Audio66501_track_types, 
                    R.array.Audio66501_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved expandable playlist may be up to one day old (24 × 60 × 60 × 1000 =
                // 86,400,000 ms); with track info open or pending the allowed age drops to 0.
                long maxAgeMillis = 24 * 60 * 60 * 1000L; // one day
                if (showingTrackInfo || trackInfoPending) {
                    maxAgeMillis = 0L;
                }
                loadPlaylist(maxAgeMillis);
                
            } else {
                // A non-expandable playlist is built here from the resource arrays with the stored
                // shuffle and repeat modes and bound to the list at once.
                PlaylistBuilder pb = new PlaylistBuilder(this);
                PlaylistMode mode = getPlaylistMode();
                RepeatMode rptMode = getRepeatMode();
                String className = getClass().getName();
                playlist = pb
                    .setName("Audio66501/playlist_478738_499528_66501")
                    .setResources(this, R.array.Audio66501_track_files, R.array.Audio66501_track_titles, R.array.Audio66501_track_descriptions, R.array.Audio66501_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(mode)
                    .setRepeatMode(rptMode)
                    .setOwner(className)
                    .build();
                bindListAdapter(lv);
            }
            
        } else {
            // On a fresh start while the manager is busy, expandability is worked out again and
            // the refresh action follows it; a recreated activity keeps its restored values.
            if (sis == null) {
                playlistExpandable = Playlist.isExpandable(this, 
                        R.array.Audio66501_track_types, 
                        R.array.Audio66501_track_files);
                needRefreshAction = playlistExpandable;
            }
        
            // The spinner is shown only while expanding; if the menu does not exist yet,
            // showProgress defers it.
            if (Audio66501_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        AdManager.onActivityCreated(this);
        
        // Orientation stuff
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Skipped when no default display is returned, leaving lastRotationValue at -1.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotationValue = display.getRotation();
        }

    }
    
    /**
     * Called when the context menu for this view is being built. It is not
     * safe to hold onto the menu after this method returns.
     *
     * @param menu The context menu that is being built
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        // Item ids below hold the raw row position; onContextItemSelected adds listOffset again,
        // so only the group id names the action.
        int pos = info.position + listOffset;
        
        Playlist playlist = this.playlist;
        // Nothing is added for rows outside the playlist; a null item gets the generic header and
        // no track info entry.
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // group ids: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info
            if (ringtoneMenuEnabled) {
                // The ringtone entry is offered only when hasTelephony is true, which also holds
                // when no telephony manager is returned.
                if (hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        // Id 0 is the about dialog, 2 the track info dialog, and 3 the progress dialog shown while
        // info is fetched; any other id goes to the superclass.
        switch (id) {
            case 0: // about
                dialog = AboutDialogs.createAboutDialog(this);
                break;
                
            case 2: // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                    .setOnCancelListener(new DialogCancelListener2(this));
                dialog = builder.create();
                break;
                
            case 3: // getting track info
                ProgressDialog dialog_ = new ProgressDialog(this);
                dialog = dialog_;
                dialog_.setMessage(getString(R.string.getting_track_info));
                dialog_.setIndeterminate(true);
                dialog_.setOnCancelListener(new LoadCancelListener(this));
                break;
                
            default:
                dialog = super.onCreateDialog(id);
        }
        
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider gets an intent built now from the current track, so its text reflects
        // the track at the time the menu was created.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item is kept only when needRefreshAction is true; a spinner requested
        // earlier is shown now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);    
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        
        super.onDestroy();

        final AudioService as = audioService;
        
        // The info fetch is cancelled, and the service, the pending item and the background
        // drawables are all dropped as the activity ends.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
        
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // Negative indexes, which occur only with a negative listOffset, are ignored.
        if (index >= 0) {
            playTrack(index);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean itemHandled = false;
        switch(itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                itemHandled = true;
                break;
            case R.id.refresh:
                // Preferences are saved before a new expansion starts.
                savePreferences();
                expandPlaylist();
                itemHandled = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                itemHandled = true;
                break;
                
            // The shuffle entries leave itemHandled false, so the item is also passed on to
            // ActionBarHelper and the superclass afterwards.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
                
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
                
            case R.id.repeat_mode_off:
                // Repeat entries take effect only when a playlist exists; otherwise they pass on
                // to the other handlers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    itemHandled = true;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemHandled = true;
                }
                break;
                
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemHandled = true;
                }
                break;
                
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // This entry always shows the no_current_track toast and counts as handled.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemHandled = true;
                break;
        }
        
        // Evaluated left to right: ActionBarHelper and then the superclass are consulted only
        // while the item is still unhandled.
        return itemHandled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        
        // Scroll position, player state and current track are saved on every pause.
        savePreferences();
        
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Dialog 2 is filled only while showingTrackInfo is true and its view exists; each
        // optional field shows its heading, line and text when the value is non-empty and hides
        // all three otherwise.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    // An empty or missing title shows the track_has_no_title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
    
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
    
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
    
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll restore is posted to the scroll view so it runs after
                            // this call, once the description text has been set.
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
                
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingItem: a live stream is fetched only when its
            // URI differs from lastHtml and otherwise shows empty data, an asset is read from the
            // app's assets, and any other item is fetched by URI.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    String fileName = item.getUri();
                    boolean isNew = hasNewHtml(fileName);
                    if (isNew) {
                        pendingItem = item;
                        PlaybackListener cb = new PlaybackListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(cb);
                        infoTask = task;
                        task.execute(item.getUri());
                    } else {
                        showTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoCallback cb = new TrackInfoCallback(this, item);
                    boolean isOffline = item.isAsset();
                    if (isOffline) {
                        MetadataLoadTask task = new MetadataLoadTask(cb);
                        infoTask = task;
                        try {
                            String filename = item.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed; folder music and URI a.mp3
                            // open music/a.mp3.
                            if (folderName != null && !"".equals(folderName)) {
                                filename = folderName + "/" + filename;
                            }
                            
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                            
                        } catch (IOException ioe) {
                            // When the asset cannot be opened, the fetch state is cleared and a
                            // fallback runnable for the item is posted to the handler.
                            ioe.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFallbackRunnable2(this, item));
                            }
                        }
                        
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(cb);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, an error runnable is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
        
        
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem group;
        SubMenu subMenu;
        MenuItem item;
        
        // Checks the shuffle submenu entry that matches the stored mode, then the repeat entry,
        // which starts as OFF before the switch picks the stored mode.
        group = menu.findItem(R.id.shuffle_mode);
        if (group != null) {
            subMenu = group.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        group = menu.findItem(R.id.repeat_mode);
        if (group != null) {
            subMenu = group.getSubMenu();
            if (subMenu != null) {
                int id = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                        
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                        
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists are refreshed: EXPANDED runs the expansion again, SAVED
        // reloads the saved file with a one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.isEnabled();
            PlaylistStatus status = Audio66501_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();    
                
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 24 * 60 * 60 * 1000L; // one day
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Kept until onResume applies it, after the list content has been set up.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so later resumes do not jump back to an old position.
        if (listState != null) {
            ListView lv = getListView();
            lv.onRestoreInstanceState(listState);
            listState = null;
        }
        
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks, until the next onPause, that the activity is being recreated for a configuration
        // change.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // Every key written here is read back in onCreate; the pending item is stored only while a
        // fetch is running.
        AudioItem item = pendingItem;
        if (item != null) {
            outState.putParcelable("GettingTrackInfo", item);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's current scroll position is read from the live view, written to the bundle
        // and copied into trackInfoScrollY.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY = scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
        
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);
        
        ActionBar ab = getSupportActionBar();
        ActionBarHelper.updateTheme(ab, themeId);
        
        playerType = PodcastPreferences.getPlayerType(this);
                
        // The audio service is bound with BIND_AUTO_CREATE, which creates it if needed; the cache
        // service, by contrast, is bound on every start and unbound on every stop.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        
        if (audioServiceReceiver == null) {
            // Each filter lists exactly the actions its receiver handles, so a broadcast with any
            // other action never reaches onReceive.
            IntentFilter iFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
            iFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            iFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
            iFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");

            iFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio66501$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, iFilter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
            iFilter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio66501$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, iFilter);
            }

        }
        if (playlistManagerReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.broadcast.PLAYLIST_LOADED");
            iFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            iFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.broadcast.PLAYLIST_SAVED");
            iFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            iFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio66501$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, iFilter);
            }
        }
        // Brings the seek bar, times and buttons in line with the service once the receivers are
        // registered.
        updateSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved on stop unless the manager is still saving or expanding.
        if (playlistExpandable) {
            boolean isManagerWorking = Audio66501_PlaylistManager.isSavingOrExpanding(this);
            if (!isManagerWorking) {
                savePlaylist();    
            }    
        }
        
        CacheSyncTaskB task = metadataTask;
        if (task != null) {
            task.cancel(true);
            task = metadataTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        unbindService(cacheServiceConnection);
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Cached views are dropped here; setTrackTitle and updateSeekBar look them up again on
        // their next use.
        trackTitleView = null;
        seekBar = null;
        
        // Hiding also resets progressPending, so a deferred spinner is not shown after a restart.
        hideProgress();
        
        AdManager.onActivityStopped(this);
    }
    
    @Override 
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }    
    
    /*
     * Retrieve the RepeatMode saved from last playback.
     */
    final RepeatMode getRepeatMode()
    {
        // The value stored under REPEAT_MODE wins and defaults to OFF; an unknown stored name
        // makes valueOf throw. The playlist, service and OFF fallbacks apply only when no
        // preferences object is returned.
        RepeatMode mode = null;

        String modeName;
        SharedPreferences sp = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            modeName = sp.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF; //default if unspecified
                }
            }
        }
        
        return mode;
    }
    
    /*
     * Retrieve the PlaylistMode saved from last playback.
     */
    final PlaylistMode getPlaylistMode()
    {
        // Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
        PlaylistMode mode = null;

        String modeName;
        SharedPreferences sp = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            modeName = sp.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL; //default if unspecified
                }
            }
        }
        
        return mode;
    }
    
    final void setTimeTotal(String time)
    {
        // The view is found on first use and cached; when it is missing the call does nothing.
        TextView totalView = totalTimeView;
        if (totalView == null) {
            totalView = totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalView != null) {
            totalView.setText(time);
        }
    }
    
    final void setTimeCurrent(String time)
    {
        TextView currentView = currentTimeView;
        if (currentView == null) {
            currentView = currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentView != null) {
            currentView.setText(time);
        }
    }
    
    final void setTrackTitle(String title)
    {
        // statusText is updated even when the title view cannot be found, so the saved state still
        // holds the latest title.
        statusText = title;
        TextView titleView = trackTitleView;
        if (titleView == null) {
            titleView = trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    
    final void savePreferences()
    {
        // The first visible row and its top offset in pixels are stored so bindListAdapter can
        // restore the scroll with setSelectionFromTop; an empty list stores top 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
                
        // getPreferences uses this activity's own preferences file, separate from the
        // AudioActivity file that holds the shuffle and repeat modes.
        SharedPreferences sp = getPreferences(0);
        
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
        
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);

                }
                editor.commit();
            }    
        }
    }

    final boolean isPlayingThisPlaylist()
    {
        // True whenever the bound service holds a playlist that isSameAs this one, whether it is
        // playing, paused or stopped; false with no service or no playlist.
        boolean playing = false;
        
        AudioService service = audioService;
        if (service != null) { 
            Playlist playlist = this.playlist;
            if (playlist != null) {
                Playlist servicePlaylist = service.getPlaylist();
                if (playlist.isSameAs(servicePlaylist)) {
                    playing = true;
                }
            }
        }
        
        return playing;
    }

    final void showProgress()
    {

        // Without the refresh menu item, the request is remembered in progressPending and replayed
        // by onCreateOptionsMenu.
        MenuItem item = this.refreshMenuItem;
        if (item != null) { 
            item.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    final void hideProgress()
    {
        MenuItem item = this.refreshMenuItem;
        if (item != null) { 
            item.setActionView(null);
        }
        progressPending = false;
    }
    
    private boolean hasNewHtml(String fileName)
    {
        boolean hasNewHtml = false;
        String lastHtml = this.lastHtml;
        
        // A null file name never counts as new; any other name counts as new unless it equals
        // lastHtml.
        if (fileName != null && (!fileName.equals(lastHtml))) {
            hasNewHtml = true;
        }
        
        return hasNewHtml;
    }

    /**
     * Play the track at the specified index in the list
     * @param index The index in the current list of the track to play
     */
    void playTrack(int index) {
        // The current index is set before the service gets the list, so the service starts from
        // the chosen track; the list adapter must already be set, because getListAdapter is used
        // without a check.
        Playlist playlist = this.playlist;
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            AudioService service = this.audioService;
            if (service != null) {
                service.setPlaylist(playlist);
                service.syncPlaylist();
                service.setAutoPlay(false);
                
                Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", index);
                startService(intent);
                
                // Clearing the cached title view makes updateSeekBar take the title from the
                // service again.
                trackTitleView = null; // force reset
                // When not yet bound, the same play intent is used to bind; otherwise the seek bar
                // is refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
                    
            }
        }
    }

    private String buildNowPlayingText(AudioItem item)
    {
        String nowPlaying = null;
        
        // A titled item gets its available metadata in parentheses, comma-separated in artist,
        // album, year order, then its URI when shareable; title Song, artist A and album B give
        // Song (A, B). The result is always wrapped in the listening_to string.
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                
                boolean gotArtist = artist != null && artist.length() > 0;
                boolean gotAlbum = album != null && album.length() > 0;
                boolean gotYear = year != null && year.length() > 0;
                boolean gotMetadata = gotArtist || gotAlbum || gotYear;
    
                if (gotMetadata) {
                    
                    nowPlaying += " (";
                    
                    if (gotArtist) {
                        nowPlaying += artist;
                        if (gotAlbum) {
                            nowPlaying += ", " +  album;
                        }
                        if (gotYear) {
                            nowPlaying += ", " +  year;
                        }
                    } else if (gotAlbum) {
                        nowPlaying += album;
                        if (gotYear) {
                            nowPlaying += ", " +  year;
                        }
                    } else if (gotYear) {
                        nowPlaying += year;
                    }
                    
                    nowPlaying += ")";
                }
                
                boolean gotLink = item.hasShareableUri();
                if (gotLink) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                // no name, fall back to the track uri
                nowPlaying = item.getUri();
                if (nowPlaying != null && nowPlaying.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        } else {
            nowPlaying = "";
        }
        
        nowPlaying = getString(R.string.listening_to, nowPlaying);
                        
        return nowPlaying;
    }

    final void bindListAdapter(ListView lv)
    {
        if (lv != null) {
            ListAdapter adapter = getListAdapter();
            // The adapter is created on the first bind and afterwards only given the new playlist,
            // so the list keeps a single adapter.
            if (adapter == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66501);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            
            // Restores the scroll saved by savePreferences; the defaults 0 and 0 put the list at
            // the top.
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                int index = sp.getInt("listIndex", 0);
                int top = sp.getInt("listTop", 0);
            
                getListView().setSelectionFromTop(index, top);
            }
            
            // A pending refresh starts track 0 when the service is idle, or stopped on another
            // playlist; once a playlist and a service are present the flag is cleared either way.
            if (refreshPending && playlist != null && audioService != null) {
                AudioService service = audioService;
                boolean isCurrentPlaylist = playlist.isSameAs(service.getPlaylist());
                if (service.isIdle() || (service.isStopped() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * Fills the track info fields shown by the track info dialog.
     */
    void setTrackInfo(AudioItem item, LoadedTrack track)
    {
        // With stream data, the title is the item title, a blank line and the song title, and the
        // stream block gives status, current and unique listeners, peak, maximum and bitrate on
        // separate lines; otherwise only the item title is kept. Artist, album and year are always
        // cleared.
        if (track != null && track != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (track.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(track.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(track.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(track.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(track.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void showTrackInfo(final AudioItem item, final LoadedTrack track)
    {
        // The fetch state is cleared at once, while the dialog update runs later from the handler.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackLoadRunnable2(this, item, track));
        }
    }

    /**
     * Returns whether the audio cache already holds a file for the given uri.
     */
    boolean isCached(String uri)
    {
        // False without a bound cache service or for a null or empty URI; otherwise true only when
        // a file exists at the service's path for the URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the service's current track selected.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // When the service holds a different list, this returns without touching the service. When
        // it holds the same list in another instance, the service's index is kept if it still
        // points at its current item; otherwise that item is found in the new list, first as an
        // item and then by URI, and made current when found. The player state is copied before the
        // list is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) { // then it has probably been re-sorted or shuffled
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // restore the service playback state
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    final void savePlaylist()
    {
        // The list itself travels through setCurrentPlaylist; the intent carries only the file
        // name.
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.action.SAVE", null, this, Audio66501_PlaylistManager.class);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66501_playlist.json");
        Audio66501_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void expandPlaylist()
    {
        // The new list is built with name, modes and owner but no track resources; the resource
        // ids go in the intent, the manager is asked to save after expanding, and the result
        // returns as a PLAYLIST_EXPANDED or ERROR broadcast.
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio66501_PlaylistManager.class);
        PlaylistMode mode = getPlaylistMode();
        RepeatMode rptMode = getRepeatMode();
        String className = getClass().getName();
        PlaylistBuilder pb = new PlaylistBuilder(this);
        
        Playlist expandedList = pb
            .setName("Audio66501/playlist_478738_499528_66501")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(mode)
            .setRepeatMode(rptMode)
            .setOwner(className)
            .build();
        if (expandedList != null) {
            Audio66501_PlaylistManager.setCurrentPlaylist(expandedList);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66501_track_files);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66501_track_titles);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66501_track_descriptions);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66501_track_types);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66501_playlist.json");
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
            
        } else {
            // When no list can be built, the current playlist stays and is bound again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView lv = getListView();
            bindListAdapter(lv);
        }
    }

    private void loadPlaylist(long maxAgeMillis)
    {
        // The file name and the age limit go to the manager; the result returns as PLAYLIST_LOADED
        // or PLAYLIST_NOT_LOADED, and the latter makes the receiver expand the playlist.
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.action.LOAD", null, this, Audio66501_PlaylistManager.class);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66501_playlist.json");
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private Intent createShareIntent()
    {
        // The service's track takes priority: its now playing text unless it equals no_track, plus
        // its URI when shareable. Without a service track, the playlist's current item is used; an
        // empty result becomes a listening-to line with the app title.
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = buildNowPlayingText(item);
        }
        
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        
        return intent;
    }

    final void updateSeekBar()
    {
        final AudioService audioService_ = audioService;
        // The bar is looked up on every call, since onStop clears the cached reference.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        SeekBar seekBar_ = seekBar;
        if (seekBar_ != null) {
            // The bar is enabled only while the service holds this playlist; otherwise it is
            // disabled and left as it is.
            if (audioService_ != null && isPlayingThisPlaylist()) {
                seekBar_.setEnabled(true);
                if (audioService_.hasTrack()) {
                    // The maximum is the track duration, so progress is in the same units as
                    // getPosition; a position or duration of -1 shows 0:00.
                    seekBar_.setMax(audioService_.getDuration());
                    
                    if (trackTitleView == null) {
                        setTrackTitle(audioService_.getNowPlayingText());
                    }
                    
                    int position = audioService_.getPosition();
                    if (position != -1) {
                        seekBar_.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar_.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    
                    int duration = audioService_.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    
                    if (audioService_.isPlaying()) {
                        // While playing, the progress runnable is scheduled one second (1000 ms)
                        // later.
                        seekBar_.postDelayed(progressRunnable, DateUtils.SECOND_IN_MILLIS);
                    }
                 } else {
                     seekBar_.setProgress(0);
                }
                 
                // Each call installs a new listener in place of the previous one.
                SeekBar.OnSeekBarChangeListener l = new ProgressSeekListener2(this);
                seekBar_.setOnSeekBarChangeListener(l);
                
                updatePlayPauseButtons(audioService_.isPlaying());
            } else {
                seekBar_.setEnabled(false);
            }
        }     
    }

    /**
     * Shows the pause button while this playlist is playing, the play button otherwise.
     */
    final void updatePlayPauseButtons(boolean playing)
    {
        // The pause button shows only when playing and the service holds this playlist.
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    void setAsSound(int position, int soundType)
    {
        // External storage must be mounted and the row a valid index; live streams, and ringtones
        // on devices without telephony, are refused with a message. Otherwise SetRingtoneService
        // receives the item, the folder and the type.
        String extState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extState)) {
            
            AudioItem item = null;
            Playlist playlist = this.playlist;
            if (playlist != null) {
                boolean isSafe = playlist.isValidIndex(position);
                if (isSafe) {
                    item = playlist.getItem(position);
                }
                
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(soundType)), Toast.LENGTH_LONG).show(); 
                    } else if(!hasTelephony() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", (Parcelable)item);
                        intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        
                        intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(soundType)), Toast.LENGTH_LONG).show();
        }
    }
    
    private String getTypeLabel(int type)
    {
        // Any other type throws IllegalArgumentException; setAsSound, the only caller here, is
        // called with just these three types.
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);    
        }
        return label;
    }
    
    private boolean hasTelephony()
    {
        final TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as telephony present; otherwise any phone type except
        // NONE does.
        return (tManager == null)  || (tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }
    
    private void setPlaylistMode(PlaylistMode mode, String msgIfNotNull)
    {
        // The local list is reshuffled on each switch to SHUFFLE; the service's list is reshuffled
        // only when there is no local list or hasSameOrder reports a different order. The mode is
        // stored under PLAYLIST_MODE and a non-empty message is shown.
        Playlist list1 = playlist;
        if (list1 != null) {
            list1.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                list1.shuffle();
            }
        }
        
        Playlist list2 = audioService != null ? audioService.getPlaylist() : null;
        if (list2 != null) {
            list2.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE && (list1 != null ? !list2.hasSameOrder(list1) : true)) {
                list2.shuffle();
            }
        }
        
        updateShuffleIndicator(mode);
        
        SharedPreferences prefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (msgIfNotNull != null && msgIfNotNull.length() > 0) {
            showToast(msgIfNotNull);
        }
    }

    void updateShuffleIndicator(PlaylistMode mode)
    {
        // Any mode other than SHUFFLE shows the off icon.
        ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            Drawable image;
            switch (mode) {
                case SEQUENTIAL:
                    image = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                    shuffleView.setImageDrawable(image);
                    break;
                                
                case SHUFFLE:
                    image = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
                    shuffleView.setImageDrawable(image);
                    break;
    
                default:
                    image = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                    shuffleView.setImageDrawable(image);
                    break;
            }
        }    
    }

    private void setRepeatMode(RepeatMode mode, String msgIfNotNull)
    {
        // The mode is applied to the service and the playlist separately, then shown and stored
        // under REPEAT_MODE.
        AudioService service = audioService;
        if (service != null) {
            service.setRepeatMode(mode);
        }
    
        Playlist _playlist = playlist;
        if (_playlist != null) {
            _playlist.setRepeatMode(mode);
        }
        
        updateRepeatIndicator(mode);
           
        SharedPreferences prefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (msgIfNotNull != null && msgIfNotNull.length() > 0) {
            showToast(msgIfNotNull);
        }
    }

    private void showToast(String msg)
    {
        // A null or empty message shows nothing.
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }
    
    void updateRepeatIndicator(RepeatMode mode)
    {
        // Any mode outside the three known ones shows the off icon.
        ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            Drawable image;
            switch (mode) {
                case OFF:
                    image = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                    repeatView.setImageDrawable(image);
                    break;
                    
                case ONE_TRACK:
                    image = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
                    repeatView.setImageDrawable(image);
                    break;
                                
                case ALL_TRACKS:
                    image = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
                    repeatView.setImageDrawable(image);
                    break;
    
                default:
                    image = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                    repeatView.setImageDrawable(image);
                    break;
            }
        }    
    }
    
}
