/*
 * Shows the audio playlist as a list with transport, shuffle and repeat controls, a seek bar and a
 * track title. It binds AudioService and AudioCacheService in onStart and unbinds them in onStop;
 * commands reach the player as startService intents, and three receivers registered in that window
 * report state, position and playlist results back through package-visible fields and methods. The
 * playlist is built directly from resource arrays or, when expandable, loaded or expanded by
 * Audio66623_PlaylistManager, whose result arrives as a broadcast. Modes persist in shared
 * preferences, list position in the activity's preferences, dialog and refresh state in the
 * instance bundle.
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

/**
 * Lists the audio tracks of the playlist and offers playback
 * controls for them.
 */
public class Audio66623
    extends SherlockListActivity
    implements View.OnClickListener {

    /**
     * Ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
     * each, and any other id goes to the superclass.
     */
    static final int DIALOG_ABOUT_ID = 0;
    static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
    static final int DIALOG_TRACK_INFO_ID = 2;

    private static boolean newTheme = true;

    static boolean isNewTheme() {
        return newTheme;
    }

    /**
     * Consulted in each onCreate to decide whether the action bar shows home as up.
     */
    private static HomeUpChecker themeFactory = new HomeUpChecker();

    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.getThemeId.
     */
    int themeId = -1;

    // UI elements
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImageView;
    /**
     * Title and time views are cached on first lookup; trackTitleView is reset to null by onStop
     * and playTrack so the next setTrackTitle or updateSeekBar finds it again and refreshes the
     * title.
     */
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * The shown playlist; the playlist receiver replaces it with the manager's result, and
     * isPlayingPlaylist compares it with the service's.
     */
    Playlist playlist;
    /**
     * Looked up again by each updateSeekBar and nulled by onStop; the audio receiver writes
     * progress into it only while it is non-null.
     */
    SeekBar seekBar;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Set by onRetainNonConfigurationInstance and cleared by the next onPause.
     */
    private boolean configChanging = false;

    /**
     * Inflated by onCreateDialog for the track info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    boolean showingTrackInfo;
    /**
     * Item whose track info is being fetched; saved under GettingTrackInfo so a recreated activity
     * still counts a fetch as pending, and cleared by showTrackInfo, a failed asset open and
     * onDestroy.
     */
    AudioItem pendingItem;
    /**
     * Metadata task working for pendingItem; onDestroy cancels it with interruption.
     */
    MetadataTask2 metadataTask;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; saved as
     * StatusText and compared with the no_track string by the audio receiver.
     */
    String statusText;
    /**
     * Track info dialog fields, filled by setTrackInfoFields and saved across recreation;
     * onPrepareDialog hides the heading, divider and text of any that is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * isNewHtml returns false for a URI equal to this value, and onPrepareDialog then shows stream
     * track info without fetching; volatile so a write on another thread is seen by the UI thread.
     * Saved and restored as LastBad7Html.
     */
    volatile String lastBad7Html;
    /**
     * Scroll offset of the track info text, read from the dialog's scroll view in
     * onSaveInstanceState and restored with a default of 0.
     */
    int trackInfoScrollY;

    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared so
     * later resumes keep the user's current position.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indices, in item clicks and in both
     * context menu methods.
     */
    private int listOffset;

    // For displaying a toast in response to the user clicking
    private Toast toast = null;

    /**
     * The bound player, null before the connection and after onDestroy; callers check it directly
     * or through isPlayingPlaylist.
     */
    AudioService audioService;
    private Audio66623$AudioServiceReceiver audioServiceReceiver;
    private Audio66623$SetRingtoneReceiver setRingtoneReceiver;
    private Audio66623$PlaylistManagerReceiver playlistReceiver;
    boolean serviceBound;
    /**
     * serviceConnected and serviceStartRequested together keep onStart from binding twice; onStop
     * clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceStartRequested = false;

    /**
     * Feature switches: the first four gate the context menu entries and their handlers, and the
     * last keeps or removes the share action provider in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;

    /**
     * Bound cache service; when it is null, download and delete requests fall back to
     * AudioCacheService intents.
     */
    AudioCacheService audioCacheService;

    /**
     * At most one CacheSyncTask is kept here: syncCache cancels the previous pass before starting
     * one, and onStop cancels the current one.
     */
    private CacheSyncTask playlistLoadTask;
    /**
     * True when the track resources can be expanded into a playlist; the playlist then comes from
     * the manager, is saved on stop and is refreshed on restart.
     */
    private boolean playlistExpandable;

    /**
     * When set, updateListAdapter starts track 0 if the service is idle or stopped on another
     * playlist, then clears it; onCreate resets it to false.
     */
    boolean refreshPending;
    /**
     * Refresh action from the options menu, or null before the menu is built or when the menu has
     * no refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * A spinner wanted before refreshMenuItem existed; onCreateOptionsMenu applies it once the
     * item is created, and it survives recreation as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Keeps the refresh item in the options menu; saved as NeedRefreshAction.
     */
    private boolean needsRefresh;
    PendingRequest pendingRequest;

    boolean handlerPending = false;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; used to
     * deliver track info results and errors on a later turn.
     */
    private final Handler handler = new Handler();

    // Display rotation when the activity was created, or -1.
    private int rotation = -1;

    /**
     * Connection objects are kept in fields so onStop can unbind with the same instances that
     * onStart and playTrack bound.
     */
    private ServiceConnection audioServiceConnection =
        new AudioServiceConnection4(this);

    private ServiceConnection cacheServiceConnection =
        new CacheServiceConnection8(this);

    /**
     * Blinks the elapsed time while paused: startProgressBlink starts it, and stopProgressBlink
     * stops it and makes the time visible again.
     */
    ProgressController progressController =
        new ProgressController(new BlinkRunnable5(this));
    boolean blinkVisible;

    /**
     * Posted one second ahead by updateSeekBar while the service is playing.
     */
    Runnable seekBarUpdater = new SecondAudioProgressTicker(this);

    /**
     * Builds the "listening to" text for an item, used when sharing it.
     */
    private String nowPlayingText(AudioItem item) {
        // Returns the listening_to format applied to the title plus details, e.g. title "Song", no
        // album, artist "Ann", genre "Pop" gives "Song (Ann, Pop)", followed by a space and
        // getUri() when hasShareableUri() is true. A null item yields the format applied to "".
        String result = "";
        if (item != null) {
            // Append album and/or artist and/or genre (if any) to the
            //  track title.
            result = item.getTitle();
            if ((result != null) && (result.length() > 0)) {
                String album = item.getAlbum();
                boolean hasAlbum = ((album != null) && (album.length() > 0) ?
                    true : false);
                String artist = item.getArtist();
                boolean hasArtist = ((artist != null) && (artist.length() > 0) ?
                    true : false);
                String genre = item.getGenre();
                boolean hasGenre = (((genre != null) && (genre.length() > 0))
                        ? true : false);
                // The parenthesized part lists album, artist and genre in that order, joining
                // present ones with commas; e.g. album "Best", no artist, genre "Pop" gives "
                // (Best, Pop)".
                if (hasAlbum || hasArtist || hasGenre) {
                    result += " (";
                    if (hasAlbum) {
                        result += album;
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                        if (hasGenre) {
                            result += ", " + genre;
                        }
                    } else if (hasArtist) {
                        result += artist;
                        if (hasGenre) {
                            result += ", " + genre;
                        }
                    } else if (hasGenre) {
                        result += genre;
                    }
                    result += ")";
                }
                // The URI is appended only for items reporting a shareable URI.
                if (item.hasShareableUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            } else {
                // Use the URL for tracks that have no title.
                result = item.getUri();
                if ((result != null) && (result.length() > 0)) {
                    result = item.getUri();
                } else {
                    result = "";
                }
            }
        }

        // The whole text, even an empty one, goes through the listening_to format.
        result = getString(R.string.listening_to, result);

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AdManager sees the back press before the superclass finishes the activity.
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            // Play hands the shown playlist to the service first, so the index sent (the
            // playlist's current index, or 0 with no playlist) refers to that playlist; the player
            // type extra is 0.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                    int trackIndex = (playlist != null ? playlist.getCurrentIndex() :
                        0);
                    playIntent.putExtra(
                        "com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
                        trackIndex);
                    playIntent.putExtra(
                        "com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
                        0);
                    startService(playIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // When the service is playing this playlist, previous and next are service
                // commands; otherwise they only move the playlist's cursor and redraw the list,
                // without starting playback.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(
                        audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                // Mirrors the previous button, advancing the local cursor with
                // AdvanceReason.MANUAL.
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(
                        audioService.getNextAction(), null, this,
                        audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Switch between normal and shuffle playlist mode
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycle between repeat modes
                RepeatMode repeatMode = getRepeatMode();
                // Each click moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
                // with a toast naming the new mode.
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        // Item ids carry the list position set by onCreateContextMenu and group ids select the
        // action; an id of -1 has no position and goes to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            // listOffset turns the list position into a playlist index.
            position += listOffset;

            int category = item.getGroupId();
            // Groups 1, 2 and 3 set the item as ringtone, notification or alarm sound, each only
            // while its switch is on.
            if (category == 1) {
                if (ringtoneEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
            } else if (category == 2) {
                if (notificationEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
            } else if (category == 3) {
                if (alarmEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
            } else if (category == 4) {
                if (shareEnabled) {
                    // Shares the item's nowPlayingText as plain text, or the listening_to text
                    // with the app title when that is empty; a missing playlist or item shows an
                    // error toast and nothing is shared.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem itemToShare = playlist.getItem(position);
                        if (itemToShare != null) {
                            String nowPlayingText = nowPlayingText(itemToShare);

                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to,
                                    ActionBarHelper.getAppTitle(this,
                                    themeId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                nowPlayingText);
                        } else {
                            Toast.makeText(this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
            } else if (category == 6) {
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        trackItem.getSource().isLiveStream();
                        // Group 6 remembers the item and shows the progress dialog;
                        // onPrepareDialog for that dialog starts the metadata fetch.
                        pendingItem = trackItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO_ID);
                    }
                }
            } else if (category == 19) {
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        // Group 19 deletes the item's cached file, through the bound cache service
                        // or else through a DELETE intent naming the URI.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(trackItem.getUri());
                        } else {
                            Intent deleteIntent =
                                new Intent(
                                    "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra(
                                "com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
                                trackItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
            } else if (category == 18) {
                // Group 18 resets the item's cached size to 0; for the service's current track it
                // first syncs, turns auto-play off and seeks to 0. The list is redrawn after
                // either path.
                if (audioService != null) {
                    if (playlist != null) {
                        boolean cacheChanged = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position)) {
                            // The entry is the player's current track.
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(
                                    playlist.getItemUri(position), 0);
                            }
                            cacheChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(
                                playlist.getItemUri(position), 0);
                            cacheChanged = true;
                        }
                        if (cacheChanged) {
                            // The list must be updated.
                            BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if (category == 17) {
                // Groups 17 and 16 stop or pause, but only when the service plays this playlist
                // and the item is its current track; auto-play is turned off before the command.
                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            // Stop only if the entry is the player's
                            //  current track.
                            if (playlist.isCurrentIndex(position)) {
                                audioService.syncPlaylist();
                                audioService.setAutoPlay(false);
                                Intent stopIntent = new Intent(
                                    audioService.getStopAction(), null,
                                    this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                }
            } else if (category == 16) {
                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            // Pause only if the entry is the player's
                            //  current track.
                            if (playlist.isCurrentIndex(position)) {
                                audioService.syncPlaylist();
                                audioService.setAutoPlay(false);
                                Intent pauseIntent = new Intent(
                                    audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                }
            } else if (category == 15) {
                // Groups 15 and 14 both play the item through playTrack.
                playTrack(position);
            } else if (category == 14) {
                playTrack(position);
            } else if (category == 13) {
                // Only a bound cache service can cancel a download; there is no intent fallback
                // here.
                if (playlist != null) {
                    if (audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                }
            } else if (category == 12) {
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        // Cache only cacheable items that aren't live streams.
                        if (trackItem.isCacheable()) {
                            if (!trackItem.getSource().isLiveStream()) {
                                // Group 12 downloads with the last flag false and group 11 with it
                                // true, matching the AUTOPLAY extra of the intent fallback.
                                if (audioCacheService != null) {
                                    audioCacheService.downloadFile(
                                        trackItem.getUri(), false, false);
                                } else {
                                    Intent downloadIntent =
                                        new Intent(
                                            "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadIntent.putExtra(
                                        "com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
                                        trackItem.getUri());
                                    downloadIntent.putExtra(
                                        "com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY",
                                        false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                }
            } else if (category == 11) {
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        // Cache only cacheable items that aren't live streams.
                        if (trackItem.isCacheable()) {
                            if (!trackItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadFile(
                                        trackItem.getUri(), false, true);
                                } else {
                                    Intent downloadIntent =
                                        new Intent(
                                            "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadIntent.putExtra(
                                        "com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
                                        trackItem.getUri());
                                    downloadIntent.putExtra(
                                        "com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY",
                                        true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                }
            } else {
                // Unknown groups go to the superclass, and its answer is returned directly.
                return super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Called when the Activity is first created (and
     * also when the user navigates back to the Activity
     * if the instance had been freed).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate the music controls from their ViewStub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();
            // A failed inflation hides the stub; otherwise the title text in the controls is
            // recolored.
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle =
                    (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // All transport buttons and both indicator boxes route clicks to onClick, which dispatches
        // on the view id.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null) {
            indicatorShuffleBox.setOnClickListener(this);
        }

        View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null) {
            indicatorRepeatBox.setOnClickListener(this);
        }

        // The theme id is resolved once per instance and reused by onStart, sharing and the action
        // bar setup.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                themeFactory.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImageView =
            (ImageView) findViewById(R.id.background_image);
        if (backgroundImageView != null) {
            ImageLoader.loadImage(backgroundImageView,
                getResources(),
                R.drawable.audio66623_background_image);
        }

        boolean hasTrackInfo = false;
        // Restores the fields onSaveInstanceState wrote, under the same keys; a non-null
        // statusText is shown as the title at once.
        if (savedInstanceState != null) {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            // hasTrackInfo is true when the dialog was showing or a fetch was pending; it makes
            // the playlist load below pass a maximum age of 0 instead of one day.
            hasTrackInfo = showingTrackInfo;
            lastBad7Html =
                savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + lastBad7Html;

            // Track info was being fetched when the state was saved.
            pendingItem = savedInstanceState.getParcelable(
                "GettingTrackInfo");
            if (pendingItem != null) {
                hasTrackInfo = true;
            }

            trackInfoTitle =
                savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // If the manager is already loading or expanding, its result arrives through the playlist
        // receiver, so no new request is made here.
        refreshPending = false;
        boolean isManagingPlaylist =
            Audio66623_PlaylistManager.isLoadingOrExpanding(this);
        if (!isManagingPlaylist) {
            playlistExpandable =
                Playlist.isExpandable(this,
                    R.array.Audio66623_track_types,
                    R.array.Audio66623_track_files);

            // Expandable playlists are loaded through the manager with a maximum age of 24 * 60 *
            // 60000 ms = 86,400,000 ms, one day, or 0 while track info is shown or pending; the
            // list fills in when the playlist receiver gets the result.
            if (playlistExpandable) {
                needsRefresh = true;
                loadPlaylist(
                    (showingTrackInfo || hasTrackInfo ? 0 : 24 * 60 * 60000L));
            } else {
                // Otherwise the playlist is built synchronously from the resource arrays with the
                // saved modes and shown at once.
                playlist = new PlaylistBuilder(this)
                    .setName("Audio66623/playlist_478738_499528_66623")
                    .setResources(this,
                        R.array.Audio66623_track_files,
                        R.array.Audio66623_track_titles,
                        R.array.Audio66623_track_descriptions,
                        R.array.Audio66623_track_types)
                    // Read any playlist mode and configure with saved values.
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // On a fresh start needsRefresh follows expandability; after recreation the restored
            // value is kept.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this,
                        R.array.Audio66623_track_types,
                        R.array.Audio66623_track_files);
                needsRefresh = playlistExpandable;
            }
            // Shows, or defers until the menu exists, the spinner for an expansion already
            // running.
            if (Audio66623_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout)
            findViewById(R.id.contentLayout);
        AdManager.showBanner(this, layout);

        AdManager.onActivityCreated(this);

        // rotation keeps the display rotation at creation, or -1 when no display is returned.
        Display display = ((WindowManager)
            getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids carry info.position, the list position without listOffset;
        // onContextItemSelected adds listOffset back.
        int position = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            // The track info entry is offered only for an existing item; the group ids here match
            // cases in onContextItemSelected.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, as reported by hasPhoneService.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                    R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
        case DIALOG_ABOUT_ID:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO_ID:
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll offset.
            trackInfoView = factory.inflate(R.layout.audio_track_info,
                null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                    new PlayerDismissListenerAlt(this))
                .setOnCancelListener(new PlayerCancelListenerAlt(this))
                .create();
            break;
        case DIALOG_GETTING_TRACK_INFO_ID:
            // Indeterminate progress shown while track info is fetched; cancelling it goes to
            // PlayerLoadCancelListenerAlt.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(
                getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(
                new PlayerLoadCancelListenerAlt(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider receives the intent createShareIntent builds at this moment, with its
        // history kept in share_history.xml.
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)
                    item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needsRefresh is set; a spinner requested earlier
        // through showRefreshProgress is applied now that the item exists.
        if (needsRefresh) {
            MenuItem item = menu.findItem(R.id.refresh);
            refreshMenuItem = item;
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the metadata task, the service reference and the
     * background image.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService service = audioService;

        // cancel(true) may interrupt the running metadata task; clearing pendingItem drops the
        // fetch it served.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;

        audioService = null;

        // Dropping both drawables releases the image loaded in onCreate.
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v,
            int position, long id) {
        // The list position plus listOffset is the playlist index; negative indices are ignored,
        // but the superclass is still called.
        int trackPosition = position + listOffset;
        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass());
                startService(stopIntent);
            }
            result = true;
            break;
        case R.id.refresh:
            // Save the list position and player state, then re-expand the
            //  playlist.
            savePlayerState();

            expandPlaylist();
            result = true;
            break;
        case R.id.share:
            // Share starts ACTION_SEND directly with the same text the share provider gets.
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            result = true;
            break;
        // The shuffle cases leave result false, so ActionBarHelper and the superclass still see the
        // item.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat items are handled only when there is a playlist; otherwise they fall through
            // to ActionBarHelper and the superclass.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                Toast.LENGTH_LONG).show();
            result = true;
            break;
        default:
            break;
        }

        // ActionBarHelper and the superclass are asked only when no case above claimed the item.
        if (result ||
            ActionBarHelper.handleOptionsItem(this, item) ||
            super.onOptionsItemSelected(item)) {
            result = true;
        }

        return result;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();

        // List position and player state are saved on every pause; updateListAdapter reads the
        // position back.
        savePlayerState();

        if (configChanging) {
            configChanging = false;
        }
    }

    /**
     * Fills in the track info dialog, or starts fetching the track info
     * for the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO_ID) {
            // Fields are filled only while showingTrackInfo is set and the view from
            // onCreateDialog exists; an empty title shows the track_has_no_title string.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleView =
                    (TextView) trackInfoView.findViewById(
                        R.id.title_text);
                if (titleView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Show each label and field only if it has content.
                View headingView =
                    trackInfoView.findViewById(R.id.artist_heading);
                View lineView =
                    trackInfoView.findViewById(R.id.artist_line);
                TextView artistView =
                    (TextView) trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                headingView =
                    trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumView =
                    (TextView) trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                headingView =
                    trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearView =
                    (TextView) trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                headingView =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView =
                    (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                headingView =
                    trackInfoView.findViewById(R.id.description_heading);
                lineView =
                    trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView =
                    (TextView) trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        // Restore the scroll position once laid out.
                        ScrollView scrollView = (ScrollView)
                            trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(
                                new ScrollRestorerAlt(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
            // The progress dialog starts the fetch for pendingItem; each path stores its task in
            // metadataTask, and the callback is built with the item.
            if (pendingItem != null) {
                final AudioItem item = pendingItem;
                if (item.getSource().isLiveStream()) {
                    // Live streams are fetched with MetadataFetchTask unless their URI equals
                    // lastBad7Html.
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        PlayerStreamListenerAlt callback =
                            new PlayerStreamListenerAlt(this, item);

                        MetadataFetchTask task =
                            new MetadataFetchTask(callback);
                        metadataTask = task;
                        task.execute(item.getUri());
                    } else {
                        // The stream's page failed before, so show the
                        //  track info without it.
                        showTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = item;
                    PlayerMetadataCallbackAlt callback =
                        new PlayerMetadataCallbackAlt(this, item);
                    // Assets are read through an AssetFileDescriptor; other items are read
                    // remotely with RemoteInfoTask.
                    if (item.isAsset()) {
                        MetadataLoadTask loadTask =
                            new MetadataLoadTask(callback);
                        metadataTask = loadTask;
                        try {
                            String fileOrUrl = item.getUri();
                            String filesDir = playlist != null ? playlist.getFolder() : null;

                            // Assets may be in a subfolder.
                            String url =
                                (filesDir != null) && !"".equals(filesDir) ?
                                    filesDir + "/" + fileOrUrl :
                                    fileOrUrl;

                            // With folder "audio" and URI "a.mp3" this opens "audio/a.mp3"; a null
                            // or empty folder opens "a.mp3" as is.
                            AssetFileDescriptor afd = getAssets().openFd(url);
                            loadTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the asset can't be opened, the request is cleared and
                            // PlayerTrackLoadTaskAlt is posted for the item in place of a running
                            // task.
                            metadataTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(
                                    new PlayerTrackLoadTaskAlt(this, item));
                            }
                        }
                    } else {
                        // Read the remote file's headers.
                        RemoteInfoTask fetchTask2 =
                            new RemoteInfoTask(callback);

                        metadataTask = fetchTask2;
                        fetchTask2.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item the dialog posts PlayerTrackInfoErrorToastAlt.
                if (handler != null) {
                    handler.post(
                        new PlayerTrackInfoErrorToastAlt(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // Checks the shuffle submenu entry for the current mode: SEQUENTIAL checks off,
                // any other mode checks on.
                int itemId = (getPlaylistMode() ==
                    PlaylistMode.SEQUENTIAL ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // Checks the repeat entry for the current mode, defaulting to off.
                int id = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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

        // For expandable playlists the manager's saved status picks the refresh: EXPANDED expands
        // again, SAVED reloads with a one-day maximum age, and any other status leaves the
        // playlist as is.
        if (playlistExpandable) {
            AdManager.isEnabled();
            PlaylistStatus status = Audio66623_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the scroll state from onRestoreInstanceState once.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags a configuration change; the next onPause clears the flag.
        configChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // listState is also kept in the field, so a later onResume of this same instance applies
        // it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // The keys here are the ones onCreate reads back; GettingTrackInfo is written only for a
        // pending fetch, so its absence restores as null.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Save the track info scroll position.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
            trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady",
            refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable",
            playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        // Re-applies the theme resolved in onCreate each time the activity starts.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        streamType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service if that hasn't been requested yet.
        if ((!serviceConnected) && (!serviceStartRequested)) {
            // Set before binding so another onStart before onStop doesn't bind again; the START
            // intent asks for player type 0.
            serviceStartRequested = true;
            Intent playOptionsIntent = new Intent(
                "com.BelvaRix.AghaniMisrya2017.audio.action.START",
                null, this, AudioService.class);
            playOptionsIntent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
                0);
            bindService(playOptionsIntent, audioServiceConnection,
                Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound on every stop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
            Context.BIND_AUTO_CREATE);

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and clears the field, so one registration pairs with one onStart.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    "com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
            filter.addAction(
                "com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                "com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
            filter.addAction(
                "com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
            filter.addAction(
                "com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio66623$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio66623$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter activityFilter =
                new IntentFilter(
                    "com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.broadcast.PLAYLIST_LOADED");
            activityFilter.addAction(
                "com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            activityFilter.addAction(
                "com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.broadcast.PLAYLIST_SAVED");
            activityFilter.addAction(
                "com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            activityFilter.addAction(
                "com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.broadcast.ERROR");
            activityFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio66623$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, activityFilter);
            }
        }

        // Refreshes the seek bar, time and buttons from the service's current state, if it is
        // already connected.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves the expandable playlist unless the manager is already saving or expanding it.
        if (playlistExpandable &&
                (!Audio66623_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        // Cancels a running cache sync pass and drops the reference.
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        if (serviceConnected || serviceStartRequested) {
            // Unbinds once a bind was requested or a connection was made; resetting
            // serviceStartRequested lets the next onStart bind again.
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceStartRequested = false;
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

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cleared so the next setTrackTitle and updateSeekBar look the views up again.
        trackTitleView = null;
        seekBar = null;

        // Removes the spinner and any deferred request for it.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Asks the manager service to load Audio66623_playlist.json, passing the maximum age in
     * milliseconds; callers here pass 0 or one day, 86,400,000 ms. The outcome reaches the
     * playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent(
            "com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.action.LOAD",
            null, this, Audio66623_PlaylistManager.class);
        loadIntent.putExtra(
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
            "Audio66623_playlist.json");
        loadIntent.putExtra(
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);

        startService(loadIntent);
    }

    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, then
     * restores the list position savePlayerState stored, index 0 and offset 0 when none. A null
     * listView does nothing.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio66623));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Restore the saved list position.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // refreshPending makes a refreshed list start track 0 when the service is idle, or
            // stopped on a different playlist; the flag is cleared once checked, whether or not
            // playback starts.
            if (refreshPending && (playlist != null) && (audioService != null)) {
                boolean playingThisPlaylist =
                    playlist.isSameAs(audioService.getPlaylist());

                // Play the first track if the service is idle or is
                //  active with another playlist.
                if (audioService.isIdle() ||
                        (audioService.isStopped() && (!playingThisPlaylist))) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * True for a non-null value other than lastBad7Html; e.g. null gives false, and any URI while
     * lastBad7Html is null gives true.
     */
    boolean isNewHtml(String html) {
        return (html != null) && (!html.equals(lastBad7Html));
    }

    /**
     * Shows pause and hides play only when playerActive is true and the service plays this
     * playlist; otherwise play shows and pause hides. E.g. the Paused broadcast passes false and
     * leaves play showing.
     */
    void updatePlayPauseButtons(boolean playerActive) {
        final boolean playing =
            (playerActive && isPlayingPlaylist() ?
            true : false);
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows a short toast, reusing a single Toast instance.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            // A single Toast is created lazily and its text replaced on each call; null or empty
            // messages show nothing.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Plays the playlist entry at the given position, binding to the
     * service if it isn't connected yet.
     */
    void playTrack(int position) {
        if (playlist != null) {
            // The cursor moves first, so the playlist handed to the service already points at the
            // chosen track.
            playlist.setCurrentIndex(position);
        }

        // The item comes from the list adapter at the same position; with no item nothing is sent.
        AudioItem audioItem =
            (AudioItem) getListAdapter().getItem(position);

        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoPlay(false);

                Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
                playIntent.putExtra(
                    "com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
                    position);
                startService(playIntent);
                // Nulling the title view makes updateSeekBar look it up again and set the new
                // now-playing text.
                trackTitleView = null;
                // If the connection isn't up yet, the same play intent is used to bind and the
                // seek bar waits for the connection; otherwise it updates now.
                if (!serviceConnected) {
                    serviceStartRequested = true;
                    bindService(playIntent,
                        audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Returns the display name of a ringtone type, or throws an
     * exception if the type is unknown.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String result = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                // setAsSound passes only the three types that context groups 1 to 3 use.
                throw new
                    IllegalArgumentException("Invalid type: " +
                    ringtoneType);
        }

        return result;
    }

    /**
     * Asks SetRingtoneService to use the item at the given position as
     * the given type of sound.
     */
    private void setAsSound(int position, int ringtoneType) {
        // Checks run in order: external storage mounted, a playlist, a valid index, not a live
        // stream, and for ringtones a phone radio; the first failing check shows its toast and
        // nothing is sent.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() &&
                            ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService gets the item, the playlist folder and the type; its
                        // result broadcasts go to SetRingtoneReceiver.
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra(
                            "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM",
                            item);
                        ringtoneIntent.putExtra(
                            "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                        ringtoneIntent.putExtra(
                            "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the track info fields from the item and the stream's
     * metadata (if any).
     */
    void setTrackInfoFields(AudioItem item, LoadedTrack track) {
        // LoadedTrack.empty() counts as no metadata, the same as null.
        if (track != null && track != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            // A song title is added below the item title after a blank line; e.g. "Radio One" and
            // "Tune" give "Radio One", two line separators, then "Tune".
            if (track.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline +
                    track.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online when getStatus() is non-zero, current and unique listeners,
            // peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                .append(track.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(track.getCurrentListeners()),
                    Integer.valueOf(track.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(track.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(track.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(track.getBitrate())))
                .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those rows; the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending request and posts the track info for display.
     */
    void showTrackInfo(AudioItem item, LoadedTrack track) {
        // Clearing the task and pending item first means saved state no longer records a fetch in
        // progress.
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            // PlayerTrackReadyTask runs on a later turn of the handler, with this item and track.
            handler.post(new PlayerTrackReadyTask(this, item, track));
        }
    }

    /**
     * True only with a bound cache service, a non-empty name, and an existing file at the path the
     * cache service gives for it.
     */
    boolean isCachedFile(String fileOrUrl) {
        return audioCacheService != null && fileOrUrl != null &&
            fileOrUrl.length() > 0 &&
            new File(audioCacheService.getItemPath(fileOrUrl)).exists();
    }

    /**
     * Starts a new pass of the cache sync task, which matches the cache entries of the playlist's
     * items to the playback state; a pass still running is cancelled first.
     */
    void syncCache() {
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
        }
        playlistLoadTask = new CacheSyncTask();
        // The task reaches the activity through this field, set before execute.
        playlistLoadTask.activity = this;
        playlistLoadTask.execute();
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(PlaylistMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                indicator.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                indicator.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the playlist mode to both playlists, saves it and shows
     * the message (if any).
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            // Switching to SHUFFLE reshuffles the shown playlist on every call.
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            // The service playlist is shuffled separately unless hasSameOrder reports the same
            // order as this playlist, so the same items aren't shuffled twice.
            if (mode == PlaylistMode.SHUFFLE &&
                    (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        // Stored by name in the shared AudioActivity preferences, where getPlaylistMode reads it
        // back with valueOf; commit writes synchronously.
        SharedPreferences prefs = getSharedPreferences(
            "com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any mode outside the three known ones shows the off icon.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist, saves it
     * and shows the message (if any).
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The service and the playlist are set independently, so each is updated even when the
        // other is missing.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        // Saved under REPEAT_MODE by name; getRepeatMode reads it back with valueOf.
        SharedPreferences prefs = getSharedPreferences(
            "com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Redraws both indicators from the saved modes, as the playlist receiver does after a new
     * playlist arrives.
     */
    void updateModeIcons() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }

    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated first, so the text survives in saved state even when the title view
     * isn't found.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist from the track
     * resources and save it.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent(
            "com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audio66623_PlaylistManager.class);
        // The new playlist carries only name, load mode, modes and owner; it is published as the
        // manager's current playlist before the service starts, and the intent passes the four
        // resource array ids.
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setName("Audio66623/playlist_478738_499528_66623")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Audio66623_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio66623_track_files);
            expandIntent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio66623_track_titles);
            expandIntent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio66623_track_descriptions);
            expandIntent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio66623_track_types);
            expandIntent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
                "Audio66623_playlist.json");
            // SAVE_AFTER_EXPANDING asks the manager to write Audio66623_playlist.json when done;
            // the PLAYLIST_EXPANDED handler does not call savePlaylist itself.
            expandIntent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
            startService(expandIntent);
            // The spinner stays until the playlist receiver gets PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status, or onStop hides it.
            showRefreshProgress();
        } else {
            // When the builder returns null, the current playlist is shown again with an error
            // toast.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Returns the saved repeat mode, falling back to the playlist's or
     * the service's.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
            "com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // The stored name comes from setRepeatMode, with OFF when nothing is stored; the
            // playlist and service fallbacks apply only when getSharedPreferences returns null.
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Returns the saved playlist mode, falling back to the playlist's
     * or the service's.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
            "com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // SEQUENTIAL is the default when nothing is stored; the playlist and service fallbacks
            // apply only without preferences.
            mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
                PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the list position and the playlist's player state.
     */
    private void savePlayerState() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // top is the first visible row's pixel offset from the list's top, e.g. -30 when that row
        // is scrolled 30 pixels out, and 0 with no rows; updateListAdapter passes index and top to
        // setSelectionFromTop.
        int top = firstChild == null ? 0 : firstChild.getTop();
        // These keys go to the activity's own preferences, separate from the shared file that
        // holds the modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                // Player state and current index are saved only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState",
                        playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service is bound, a playlist is shown, and isSameAs reports the service's
     * playlist as the same one.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null &&
            playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * A missing telephony manager counts as having a phone; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * With a service track, the text is listening_to around the now-playing text (skipped when
     * empty or the no_track string) plus the item's URI when shareable; else the playlist's
     * current item through nowPlayingText; else listening_to with the app title. E.g. now-playing
     * "Song" with a non-shareable item gives listening_to applied to "Song".
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 &&
                    !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = nowPlayingText(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0 ?
            getString(R.string.listening_to,
                ActionBarHelper.getAppTitle(this, themeId)) :
            text;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Shows the progress indicator on the refresh action, or remembers to
     * show it once the action exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                R.layout.actionbar_indeterminate_progress);
            // The deferred flag is cleared once applied, so onCreateOptionsMenu won't apply it
            // again.
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Also drops a deferred request, so a later onCreateOptionsMenu shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Enables the bar only while the service plays this playlist. With a track it sets max to the
     * duration, shows position and total time (0:00 for -1), fills in the title if the title view
     * was reset, and posts seekBarUpdater one second later while playing; it then attaches a
     * PlayerSeekBarListener and syncs the buttons.
     */
    final void updateSeekBar() {
        // The bar is looked up on every call, undoing the null set by onStop.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null trackTitleView marks a title still to be set, e.g. after playTrack or
                    // onStop.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The SAVE request names only the file, so the playlist to save goes through
     * setCurrentPlaylist, set before the service starts; completion reaches the playlist receiver
     * as PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
            "com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.action.SAVE",
            null, this, Audio66623_PlaylistManager.class);
        saveIntent.putExtra(
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
            "Audio66623_playlist.json");
        Audio66623_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Hands the new playlist to the audio service, carrying over the
     * service's current track and playback state.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // With no service playlist, newPlaylist is handed over as is.
            if (servicePlaylist != null) {
                // When the service already holds the shown playlist instance, only the state is
                // copied; otherwise a service playlist that isn't isSameAs newPlaylist makes the
                // method return without handing anything over.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The index is taken from the service playlist when its item there is still
                    // the service's current item; otherwise the current item is looked up in
                    // newPlaylist, by item and then by URI. E.g. service index 2 holding another
                    // item, with the current item at index 5 of newPlaylist, gives 5.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 ||
                            !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
                                audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(
                                    currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index not valid in newPlaylist, such as -1, leaves its cursor unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's playback state is copied so the new playlist reports the same
                // state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Does nothing until the time view has been looked up; afterwards it stops the blink and
     * forces the time visible, so it isn't left blinked off.
     */
    void stopProgressBlink() {
        if (progressController != null && currentTimeView != null) {
            progressController.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressBlink() {
        if (progressController != null) {
            progressController.startBlinking();
        }
    }

    /**
     * Zeroes the bar, looking it up if onStop cleared it, and shows 0:00 even when no bar is
     * found.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
}
