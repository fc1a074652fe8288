/*
 * Shows a fixed playlist of audio tracks in a list and lets the user play, pause, stop, skip,
 * shuffle and repeat them through a bound AudioService, with per-track context actions for
 * ringtone, notification and alarm sounds, sharing, track info and cache downloads. The playlist
 * is either built straight from resource arrays or loaded or expanded by
 * Audio66518_PlaylistManager, whose broadcasts PlaylistManagerReceiver turns into the `playlist`
 * field and hands on to the service. Playback changes come back as broadcasts to
 * AudioServiceReceiver, which updates the seek bar, time labels, buttons and title. Services are
 * bound and receivers registered in onStart and released in onStop, so most live updates happen
 * only between those calls. Shuffle and repeat choices are stored in shared preferences and read
 * back on each use through getPlaylistMode and getRepeatMode.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

@SuppressWarnings("WeakerAccess")
public class Audio66518 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static flag returned by isLogEnabled; it is private and nothing in this class assigns it
     * after initialization, so it stays true.
     */
    private static boolean isEnabled = true;
    /**
     * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
     * the "classic" setting.
     */
    private static HomeUpChecker themer = new HomeUpChecker();
    /**
     * The cache refresh pass currently running, if any; syncCache replaces it and onStop cancels
     * it and sets it back to null.
     */
    private CacheRefreshTask3 loadTask;
    /**
     * Looked up lazily by setCurrentTime; package-visible so AudioServiceReceiver can make it
     * visible again after the blink indicator stops.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Re-fetched by every updateSeekBar call and cleared in onStop, so each reader checks it for
     * null before use.
     */
    SeekBar progressBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Audio66518.AudioServiceReceiver audioServiceReceiver;
    private Audio66518.SetRingtoneReceiver ringtoneReceiver;
    private Audio66518.PlaylistManagerReceiver playlistReceiver;
    boolean serviceStarted;
    Playlist playlist;
    AudioService audioService;
    PendingRequest pendingOperation;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once through
     * ActionBarHelper.getThemeId and later code reuses it.
     */
    int themeStyle = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    boolean bound = false;
    /**
     * True from a bindService call on the audio connection until onStop releases it; together with
     * bound it keeps onStart from binding a second time.
     */
    private boolean binding = false;
    /**
     * These four flags gate both the context menu entries and their handlers; all start true and
     * nothing in this class changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareMenu = true;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause, so it is true only between a
     * configuration-change retain and the next pause.
     */
    private boolean configChanging;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable and survives recreation through the saved state.
     */
    private boolean needRefresh;
    /**
     * Remembers a request to show the refresh spinner made before the refresh menu item existed;
     * onCreateOptionsMenu replays it once the item is found.
     */
    private boolean progressPending;
    private MenuItem refreshItem;
    String statusText;
    /**
     * Created when the activity object is constructed and used to post track-info results back
     * through its looper.
     */
    private final Handler handler = new Handler();
    /**
     * Posted by updateSeekBar with a one-second delay while playback is running.
     */
    Runnable progressUpdater = new Audio66518ProgressUpdater(this);
    private int displayRotation = -1;
    /**
     * Added to every list position before it is used as a playlist index; nothing in this class
     * changes it from 0, so positions and indices currently match one to one.
     */
    private int listOffset;
    /**
     * Holds list scroll state between onRestoreInstanceState and onResume, which applies it once
     * and then clears it.
     */
    private Parcelable listState;
    private ServiceConnection audioConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheConnection = new Audio66518CacheConnection(this);
    /**
     * Every use checks this for null and, for downloads and deletes, falls back to starting
     * AudioCacheService with an intent instead.
     */
    AudioCacheService cacheService;
    /**
     * Blinks the current-time label; AudioServiceReceiver starts it when playback pauses and stops
     * it on the other states.
     */
    ProgressController progressIndicator = new ProgressController(new Audio66518BlinkTask(this));

    static boolean isLogEnabled() {
        return isEnabled;
    }

    /**
     * Starts a new pass of the cache refresh task, which matches the cache entries of the
     * playlist's items to the playback state; a pass still running is cancelled first.
     */
    final void syncCache() {
        // Cancelling first keeps only one refresh pass running, so an older pass cannot report
        // over a newer one.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new CacheRefreshTask3();
        // The task needs the activity reference before execute starts it.
        loadTask.activity = this;
        loadTask.execute();
    }

    /**
     * Builds share text for one item. With title "Song", artist "A", no album and year "1999" the
     * inner text is "Song (A, 1999)", followed by a space and the URI if it is shareable. With no
     * title the URI alone is used, without the parenthesis; a null item or one with neither gives
     * "". The result is always passed through the listening_to format.
     */
    private String describeItem(AudioItem ai) {
        String item = "";
        if (ai != null) {
            item = ai.getTitle();
            // A missing title skips all metadata and falls back to the URI; the shareable-URI
            // suffix below is then not added either.
            if (item == null || item.length() <= 0) {
                String title = ai.getUri();
                if (title != null && title.length() > 0) {
                    item = ai.getUri();
                } else {
                    item = "";
                }
            } else {
                String artist = ai.getArtist(),
                        album = ai.getAlbum(),
                        year = ai.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0),
                        hasAlbum = (album != null && album.length() > 0),
                        hasYear = (year != null && year.length() > 0);
                // The parenthesis appears only when at least one of artist, album or year is
                // non-empty, and the parts keep that fixed order joined by ", ".
                if (hasArtist || hasAlbum || hasYear) {
                    item = item + " (";
                    if (hasArtist) {
                        item = item + artist;
                        if (hasAlbum) {
                            item = item + ", " + album;
                        }
                        if (hasYear) {
                            item = item + ", " + year;
                        }
                    } else if (hasAlbum) {
                        item = item + album;
                        if (hasYear) {
                            item = item + ", " + year;
                        }
                    } else if (hasYear) {
                        item = item + year;
                    }
                    item = item + ")";
                }
                // The URI is appended after a space so it stays separate from the closing
                // parenthesis or the bare title.
                if (ai.hasShareableUri()) {
                    if (item.length() > 0) {
                        item = item + " ";
                    }
                    item = item + ai.getUri();
                }
            }
        }
        item = getString(R.string.listening_to, item);
        return item;
    }

    boolean isPlaying = false;

    /**
     * Checks in this order, showing a long toast at the first failure: external storage mounted, a
     * playlist present, a valid index giving a non-null item, not a live stream, and phone support
     * when the type is a ringtone. On success SetRingtoneService does the work from the item,
     * playlist folder and RingtoneManager type.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem current = null;
                if (playlist.isValidIndex(index)) {
                    current = playlist.getItem(index);
                }

                if (current != null) {
                    if (current.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra(
                                "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", current);
                        setRingtoneIntent.putExtra(
                                "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtoneIntent.putExtra(
                                "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes index the current track, pushes this playlist into the service and starts its play
     * action for that index. With no bound service only the current index changes; with no
     * playlist the service part still runs if the adapter has an item at index.
     */
    void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // getListAdapter must already be set, which refreshList guarantees once a playlist is
        // shown.
        Object obj = getListAdapter().getItem(index);
        if (obj != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            // Auto play is turned off before the explicit play intent is sent.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar look it up again and
            // write the now-playing text, since it only sets the title when this field is null.
            trackTitleView = null;
            // When not yet bound the bind is started here and the seek bar is refreshed later;
            // when bound, the seek bar is refreshed immediately.
            if (!bound) {
                binding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Reuses a single Toast so a new message replaces the one on screen instead of queueing behind
     * it; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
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
     * Looks the view up only on first use and tolerates a layout without it.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException, so callers pass only those constants.
     */
    private String getTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Same lazy lookup as setTotalTime; AudioServiceReceiver calls this for "0:00" resets and
     * position updates.
     */
    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON copy, passing maxAge in milliseconds as the
     * MAX_AGE_MILLISECS extra. The outcome is handled by PlaylistManagerReceiver under the
     * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED actions.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadPlaylistIntent = new Intent(
                "com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.action.LOAD",
                null, this, Audio66518_PlaylistManager.class);
        loadPlaylistIntent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
                "Audio66518_playlist.json");
        loadPlaylistIntent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylistIntent);
    }

    /**
     * Builds a playlist with the same name, load mode and owner as the one built in onCreate and
     * the stored shuffle and repeat modes, then asks the manager to fill it from the four track
     * resource arrays and save it afterwards. If the build yields null, the list is redrawn with
     * the existing playlist instead.
     */
    final void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent(
                "com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio66518_PlaylistManager.class);
        Playlist list = new PlaylistBuilder(this)
                .setName("Audio66518/playlist_478738_499528_66518")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (list != null) {
            // The manager reaches this playlist through its static current playlist, so it must be
            // set before the intent is sent.
            Audio66518_PlaylistManager.setCurrentPlaylist(list);
            expandPlaylistIntent.putExtra(
                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio66518_track_files);
            expandPlaylistIntent.putExtra(
                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio66518_track_titles);
            expandPlaylistIntent.putExtra(
                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio66518_track_descriptions);
            expandPlaylistIntent.putExtra(
                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio66518_track_types);
            expandPlaylistIntent.putExtra(
                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
                    "Audio66518_playlist.json");
            expandPlaylistIntent.putExtra(
                    "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylistIntent);
            // The spinner is hidden again by hideRefreshProgress on PLAYLIST_EXPANDED, on an
            // ERROR_EXPANDING status, or in onStop.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The text is kept in statusText so onSaveInstanceState can store it and onCreate can put it
     * back after recreation.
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
     * The stored REPEAT_MODE wins, defaulting to OFF when absent; a stored name that matches no
     * constant makes valueOf throw. Because valueOf never returns null, the playlist and service
     * fallbacks run only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences(
                "com.BelvaRix.AghaniMisrya2017.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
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
     * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences settings = getSharedPreferences(
                "com.BelvaRix.AghaniMisrya2017.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            mode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE",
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
     * Stores the first visible row and the pixel offset of its top, plus the player state and
     * current track when a playlist exists. For example, row 5 scrolled 12 px above the top is
     * saved as 5 and -12, which refreshList later passes to setSelectionFromTop.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        // With no child views, as for an empty list, the offset is 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the position is on disk before expansion or the
                // pause continues.
                editor.commit();
            }
        }
    }

    /**
     * Creates the adapter on the first call and otherwise swaps the playlist into the existing
     * one, then scrolls back to the position saved by saveListPosition.
     */
    private void refreshList(ListView list) {
        if (list != null) {
            int position = 0;
            int top = 0;
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this, playlist,
                        R.layout.audio_list_row_audio66518));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                position = settings.getInt("listIndex", 0);
                top = settings.getInt("listTop", 0);
                ListView listView = getListView();

                listView.setSelectionFromTop(position, top);
            }
            // When a selection is pending it starts track 0 if the service is idle, or stopped
            // while holding a different playlist, and then clears the flag.
            if (pendingSelection && playlist != null && audioService != null) {
                boolean isSame = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so this reads idle OR (stopped AND a different
                // playlist).
                if (audioService.isIdle() || audioService.isStopped() && !isSame) {
                    playTrack(0);
                }
                pendingSelection = false;
            }
        }
    }

    /**
     * True only for a non-null stream URI that differs from the last one fetched, so asking twice
     * for the same stream skips a new fetch.
     */
    private boolean isNewHtml(String html) {
        return (html != null) && !html.equals(lastHtml);
    }

    String trackInfoTitle, trackInfoAlbum,
            trackInfoArtist, trackInfoYear,
            trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;
    AudioItem pendingItem;
    MetadataTask2 infoTask;
    /**
     * volatile so a write made on one thread is seen by the others that read it.
     */
    volatile String lastHtml;
    private boolean playlistExpandable;
    boolean pendingSelection, showingTrackInfo;

    /**
     * Clears the in-flight task and pending item, then posts the result to the handler so the
     * dialog update runs on its looper rather than on the caller's thread.
     */
    void showTrackInfo(AudioItem item, LoadedTrack adapter) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Audio66518TrackInfoRunnable(this, item, adapter));
        }
    }

    // Fills the track info fields shown by the track info dialog.
    void setTrackInfo(AudioItem item, LoadedTrack info) {
        // The shared empty LoadedTrack is compared by identity and counts as no metadata.
        if (info != null && info != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            // When the stream reports a song title it follows the item title after a blank line.
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The status block lists, one per line: online or offline (any non-zero
            // getStatus counts as online), current and unique listeners, peak, maximum
            // and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            // Without metadata the status text is empty, which makes onPrepareDialog hide that
            // whole section.
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so after this call those dialog sections
        // stay hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for it.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getItemPath(uri)).exists();
    }

    /**
     * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other mode show "off".
     */
    void updateShuffleIcon(PlaylistMode mode) {
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, updates the icon,
     * stores the mode and shows the optional toast.
     */
    private void setShuffleMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlaylistMode(mode);
            // The service's list is shuffled only when its order no longer matches the local one,
            // so a list that already follows the freshly shuffled local order is left as it is.
            if (mode == PlaylistMode.SHUFFLE &&
                    (playlist == null || !serviceList.hasSameOrder(playlist))) {
                serviceList.shuffle();
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences settings = getSharedPreferences(
                "com.BelvaRix.AghaniMisrya2017.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored so later getPlaylistMode calls, menus and newly built playlists pick it
                // up.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Unknown modes fall back to the "off" icon.
     */
    void updateRepeatIcon(RepeatMode mode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeat.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and the local playlist, then updates the icon, stores the mode
     * and shows the optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        SharedPreferences settings = getSharedPreferences(
                "com.BelvaRix.AghaniMisrya2017.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored so getRepeatMode, the options menu radio state and newly built playlists
                // pick it up.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Share text comes from, in order: the service's now-playing text unless it is the no_track
     * label, plus the current item's shareable URI; else describeItem of the local current item;
     * else listening_to with the app title.
     */
    private Intent buildShareIntent() {
        String statusText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                statusText = getString(R.string.listening_to, title);
            }
            AudioItem current = audioService.getCurrentItem();
            if (current != null && current.hasShareableUri()) {
                if (statusText.length() > 0) {
                    statusText += " ";
                }
                statusText += current.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            statusText = describeItem(playlist.getCurrentItem());
        }

        // Used when neither the service nor the playlist gave any text.
        if (statusText.length() == 0) {
            statusText = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(this, themeStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
        return shareIntent;
    }

    /**
     * Without the menu item the request is remembered in progressPending and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag too, so a later menu creation does not show the spinner again.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the seek bar only while this activity's playlist is the one the service plays;
     * otherwise the bar is disabled. The maximum is the track duration, and a position or duration
     * of -1 is shown as "0:00".
     */
    final void updateSeekBar() {
        progressBar = (SeekBar) findViewById(R.id.seekbar);

        if (progressBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                progressBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    progressBar.setMax(audioService.getDuration());
                    // The title is written only when the cached view was cleared, as playTrack and
                    // onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        progressBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        progressBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // A single delayed post; whether updates continue depends on the
                        // runnable's own code.
                        progressBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    progressBar.setProgress(0);
                }
                // A new listener is attached on every refresh, replacing the previous one.
                progressBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                progressBar.setEnabled(false);
            }
        }
    }

    /**
     * Exactly one of play and pause is visible; playback counts as playing only when this playlist
     * is the service's.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        final boolean playing = isPlaying && isPlayingPlaylist();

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
     * True only when both exist and the service's playlist matches this one under isSameAs.
     */
    final boolean isPlayingPlaylist() {
        return ((audioService != null) && (playlist != null)) && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Sets the manager's current playlist to this one and sends SAVE for the same JSON file that
     * loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent = new Intent(
                "com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.action.SAVE",
                null, this, Audio66518_PlaylistManager.class);
        savePlaylistIntent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
                "Audio66518_playlist.json");
        Audio66518_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * AdManager hears about the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play pushes this playlist into the service and plays its current index, or index 0
            // when there is no playlist, with player type 0.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist the service moves the track; otherwise only
                // the local cursor moves and the rows are redrawn.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                switch (getRepeatMode()) {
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

    /**
     * The item id is the list position set in onCreateContextMenu and the group id picks the
     * action. Groups 1 to 4 and 6 are added by that menu; the other groups are handled here as
     * well, and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int index = item.getItemId();
        if (index != -1) {
            // Converts the list position into a playlist index.
            index += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // The share action builds its intent from the long-pressed item rather
                        // than from the now-playing track used by buildShareIntent.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem ai = playlist.getItem(index);
                            if (ai != null) {
                                String statusText = describeItem(ai);
                                if (statusText.length() == 0) {
                                    statusText = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, themeStyle));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                        statusText);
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
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        if (ai != null) {
                            ai.getSource().isLiveStream();
                            pendingItem = ai;
                            // Dialog 3 is the progress dialog; its onPrepareDialog starts fetching
                            // information for pendingItem.
                            showDialog(3);
                        }
                    }
                    break;
                // Group 11 downloads with auto play and group 12 without; live streams and items
                // that are not cacheable are skipped. The bound service is called directly,
                // otherwise the DOWNLOAD intent starts it.
                case 11:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        if ((ai != null) && ai.isCacheable() && !ai.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                // The third argument matches the AUTOPLAY extra of the fallback
                                // intent: true here, false in group 12.
                                cacheService.downloadFile(
                                        ai.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
                                        ai.getUri());
                                intent.putExtra(
                                        "com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        if ((ai != null) && ai.isCacheable() && !ai.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadFile(
                                        ai.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
                                        ai.getUri());
                                intent.putExtra(
                                        "com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback here.
                case 13:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem ai = playlist.getItem(index);
                        if (ai != null) {
                            cacheService.cancelDownload(ai.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both just play the chosen index.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service plays.
                case 16:
                    if ((audioService != null) && (playlist != null) && playlist.isSameAs(
                            audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null) && playlist.isSameAs(
                            audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass()));
                    }
                    break;
                // Restart: for the current track of the playing playlist it seeks to 0 and resets
                // the cached size to 0; for any other row only the cached size is reset, which
                // needs the cache service. Rows are redrawn only if something changed.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean updated = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemSize(
                                        playlist.getItemUri(index), 0);
                            }
                            updated = true;
                        } else if (cacheService != null) {
                            cacheService.setItemSize(
                                    playlist.getItemUri(index), 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter ba = (BaseAdapter) getListAdapter();
                            if (ba != null) {
                                ba.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy through the bound service, or through a DELETE intent
                // when not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        if (ai != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(ai.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
                                        ai.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the music controls, wires the buttons, applies the theme, restores the track-info
     * and refresh state, then gets the playlist either from the manager or straight from
     * resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewStub stub;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls take no replacement ID.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView tv = (TextView) inflated.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string; the
                        // title then keeps its layout color.
                        tv.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        /* ignore */
                    }
                }
            } else {
                // When inflation gives nothing the stub is hidden.
                stub.setVisibility(View.GONE);
            }
        }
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
        ImageButton buttonPrev = (ImageButton) findViewById(R.id.prev);
        if (buttonPrev != null) {
            buttonPrev.setOnClickListener(this);
        }
        ImageButton buttonNext = (ImageButton) findViewById(R.id.next);
        if (buttonNext != null) {
           buttonNext.setOnClickListener(this);
        }
        ImageButton buttonStop = (ImageButton) findViewById(R.id.stop);
        if (buttonStop != null) {
            buttonStop.setOnClickListener(this);
        }
        View indicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }
        indicatorBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    themer.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        ListView list = getListView();
        // Long presses on rows then reach onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio66518_background_image);
        }

        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            // Track info must be restored if a fetch was running or the dialog was showing when
            // state was saved.
            trackInfoPending = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Reset on every creation, so no selection survives recreation.
        pendingSelection = false;
        // Only when the manager is not already loading or expanding does the activity start its
        // own request.
        if (!Audio66518_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio66518_track_types,
                    R.array.Audio66518_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                long age = 86400000L;  // one day in milliseconds
                // When track info must be restored, 0 is passed as the maximum age instead of one
                // day.
                if (showingTrackInfo || trackInfoPending) {
                    age = 0L;
                }
                loadPlaylist(age);
            } else {
                // A playlist that is not expandable is built directly from the four resource
                // arrays and shown immediately.
                playlist = new PlaylistBuilder(this)
                        .setName("Audio66518/playlist_478738_499528_66518")
                        .setResources(this,
                                R.array.Audio66518_track_files,
                                R.array.Audio66518_track_titles,
                                R.array.Audio66518_track_descriptions,
                                R.array.Audio66518_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                refreshList(list);
            }
        } else {
            // While the manager is busy no new request is made; the expandable flag is recomputed
            // only on a fresh start, since saved state already holds it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio66518_track_types,
                        R.array.Audio66518_track_files);
                needRefresh = playlistExpandable;
            }
            // The spinner is shown again if an expansion is still running from before.
            if (Audio66518_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout) findViewById(
                R.id.contentLayout));
        AdManager.onActivityCreated(this);
        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            displayRotation = disp.getRotation();
        }
    }

    /**
     * Item ids are raw list positions; onContextItemSelected adds listOffset. Entries are added
     * only for a valid playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position;
        index += listOffset;
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem ai = playlist.getItem(index);
            if (ai != null) {
                menu.setHeaderTitle(ai.getTitle());
                // The track-info entry needs a real item; with none the header falls back to a
                // generic title.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is hidden on devices without telephony, matching the check in
            // setAsRingtone.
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

    /**
     * Dialog ids: 0 about, 2 track info, 3 the progress shown while fetching track info; others go
     * to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog alert = null;
        ProgressDialog progress = null;
        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case 2:
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its child views.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                alert = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new AudioDialogOkListener(this))
                        .setOnCancelListener(
                                new AudioDialogCancelListener(this))
                        .create();
                dialog = alert;
                break;

            case 3:
                progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(
                        new AudioTrackInfoCancelListener(this));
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

        // The share provider receives the text built at menu creation; later track changes do not
        // update it here.
        if (showShareMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)
                        item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only while a refresh is possible, and a spinner request made
        // before now is replayed on it.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info fetch and drops the service reference and background
     * drawables.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService player = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);  // deprecated
            backgroundImage = null;
        }
    }

    /**
     * The position plus listOffset is the playlist index; negative values are skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int selection = position;
        selection += listOffset;

        if (selection >= 0) {
            playTrack(selection);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                break;
            case R.id.refresh:
                // The position is saved first because refreshList restores it once the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                break;
            // The shuffle cases set result false, so ActionBarHelper and the superclass still see
            // the item after the mode is applied.
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                result = false;
            }
                break;

            case R.id.shuffle_mode_off: {
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
            }
                break;

            // The repeat cases apply the mode only with a playlist; without one the item is passed
            // on to the helper and superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
            }
                break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
            }
                break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
            }
                break;

            // This branch always ends with the no_current_track toast.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService player = audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                break;
            }
            default:
                result = false;
                break;
        }

        if (!result) {
            // if event wasn't handled above then try the helper and the superclass
            result = ActionBarHelper.handleOptionsItem(this, item)
                    || super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The list position is saved on every pause, so refreshList can restore it later.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();

        saveListPosition();
        configChanging = false;
    }

    /**
     * For dialog 2 it copies the trackInfo fields into the views; each section's heading, divider
     * and text are visible only when its text is non-empty. For dialog 3 it starts the fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Only while showingTrackInfo is set; otherwise the views keep their earlier contents.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading, line;
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted so the saved scroll position is applied after the text has
                            // been laid out.
                            sv.post(new ScrollToPositionRunnable2(this, sv));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams fetch metadata from their URI; assets are read through a file
            // descriptor; other items go to RemoteInfoTask. Each result comes back through the
            // listener or handler created here.
            AudioItem ai = pendingItem;
            if (ai != null) {
                if (ai.getSource().isLiveStream()) {
                    String html = ai.getUri();
                    // A repeated request for the same stream skips the network and shows the item
                    // with empty metadata.
                    if (isNewHtml(html)) {
                        pendingItem = ai;
                        Audio66518TrackListener listener = new Audio66518TrackListener(this, ai);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        infoTask = task;
                        task.execute(html);
                    } else {
                        LoadedTrack loadedTrack = LoadedTrack.empty();
                        showTrackInfo(ai, loadedTrack);
                    }
                } else {
                    pendingItem = ai;
                    AudioTrackInfoHandler callback = new AudioTrackInfoHandler(this, ai);
                    if (ai.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoTask = task;
                        try {
                            String fileName = ai.getUri();
                            // The asset path is folder/filename, or filename alone when there is
                            // no folder: folder "tracks" and "a.mp3" give "tracks/a.mp3".
                            String playlistDir = (playlist != null) ? playlist.getFolder() : null;
                            String filePath;
                            if ((playlistDir == null) || ("".equals(playlistDir))) {
                                filePath = fileName;
                            } else {
                                filePath = playlistDir + "/" + fileName;
                            }
                            task.execute(new AssetFileDescriptor[] {
                                    getAssets().openFd(filePath) });
                        } catch (IOException ioe) {
                            // e.g., file not found
                            ioe.printStackTrace();
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and a fallback runnable is posted for the item.
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new AudioTrackInfoRunnable(this, ai));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        infoTask = task;
                        task.execute(ai.getUri());
                    }
                }
            } else {
                // With no pending item the error runnable is posted instead.
                if (handler != null) {
                    handler.post(new AudioTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Marks the radio items matching the stored shuffle and repeat modes before the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu submenu;
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            submenu = item.getSubMenu();
            if (submenu != null) {
                item = submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            submenu = item.getSubMenu();
            if (submenu != null) {
                int id;
                switch (getRepeatMode()) {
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
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the manager reports EXPANDED the playlist is expanded again, and when it reports SAVED
     * the saved copy is reloaded; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isEnabled();
            PlaylistStatus status = Audio66518_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);  // one day in milliseconds
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which applies it after the list has been set up.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so a later resume does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also stored in the field so it matches what was written to the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Only an in-flight fetch stores its item; onCreate reads its absence as null.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog contents are also kept in the trackInfo* fields;
        // onPrepareDialog() copies them back into the dialog before showing it.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                // The scroll offset is captured only while the dialog is showing; onCreate
                // defaults it to 0.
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is bound or a bind is pending, binds the cache service,
     * registers the three receivers and refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(
                getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);
        // Guards against a second bind on the same connection.
        if (!bound && !binding) {
            binding = true;
            Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Bound on every start and matched by the unbind in every onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // onStop sets the receivers back to null, so each start registers fresh ones.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio66518.AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio66518.SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio66518.PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Shows whatever service state is available now; the receivers keep it current afterwards.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * refresh task, unbinds both services, unregisters the receivers and clears cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio66518_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinding happens when bound or while a bind is pending, and the binding flag is cleared
        // with it.
        if (bound || binding) {
            unbindService(audioConnection);
            bound = false;
            binding = false;
        }
        // Matches the cache bind done in every onStart.
        unbindService(cacheConnection);

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Clearing these makes updateSeekBar and the title logic look the views up again after the
        // next start.
        trackTitleView = null;
        progressBar = null;
        // Leaves no spinner or pending spinner request behind while stopped.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService player = audioService;
    }

    /**
     * Registered in onStart for state, position, now-playing text, track change and error
     * broadcasts.
     */
    @SuppressWarnings("unused")
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio66518 activity;

        public AudioServiceReceiver(Audio66518 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final Audio66518 activity = this.activity;
            String action = intent.getAction();
            // broadcasts only matter while this activity's playlist is the one being played
            if (activity.isPlayingPlaylist()) {
                if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra(
                            "com.BelvaRix.AghaniMisrya2017.extra.STATE");
                    intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
                    // A missing STATE extra or an unknown name makes valueOf throw.
                    PlaybackState newState = PlaybackState.valueOf(stateName);
                    switch (newState) {
                        // Stopped resets the bar and time, shows the play button, stops blinking
                        // and blanks the title unless it is already the no_track label.
                        case Stopped:
                            if (activity.progressBar == null) {
                                activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.progressBar != null) {
                                activity.progressBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressIndicator != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressIndicator.stopBlinking();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            if ((activity.statusText != null) &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        // Preparing shows the service's now-playing text and the pause button and
                        // resets the time to "0:00".
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressIndicator != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressIndicator.stopBlinking();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (activity.progressBar != null) {
                                activity.progressBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        // Playing refreshes the seek bar, which also schedules the one-second
                        // updater.
                        case Playing:
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressIndicator != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressIndicator.stopBlinking();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        // Paused blinks the current-time label.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressIndicator != null) {
                                activity.progressIndicator.startBlinking();
                            }
                            break;
                        default:
                            break;
                    }
                    // After any state change the rows are redrawn and a new cache refresh pass
                    // starts.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    activity.syncCache();
                } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {

                    if (activity.progressBar != null) {
                        // Updates the position only while the bar is known; a missing extra counts
                        // as 0.
                        int seconds = intent.getIntExtra(
                                "com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
                        activity.progressBar.setProgress(seconds);
                        activity.setCurrentTime(TimeFormatter.format(seconds));
                    }

                } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text becomes the no_track label. Text arriving while the service is
                    // stopped and a real title is shown blanks the title instead: with "Song"
                    // shown and "X" arriving, the title becomes "".
                    String statusText = intent.getStringExtra(
                            "com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
                    if ((statusText == null) || (statusText.length() == 0)) {
                        statusText = activity.getString(R.string.no_track);
                    } else if ((activity.audioService != null)
                            && (activity.audioService.getState() == PlaybackState.Stopped)
                            && (activity.statusText != null)
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        statusText = "";
                    }
                    activity.setTrackTitle(statusText);
                } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title; a missing message leaves it unchanged.
                    String errorMessage = intent.getStringExtra(
                            "com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio66518 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            final Audio66518 activity = this.activity;
        }
    }

    /**
     * Registered in onStart for RINGTONE_SET and ERROR; both recognised actions lead to no further
     * action.
     */
    @SuppressWarnings("unused")
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio66518 activity;

        public SetRingtoneReceiver(Audio66518 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * LOADED and EXPANDED install the manager's playlist, carry over the stored modes, align its
     * current index with what the service plays and hand it to the service. NOT_LOADED falls back
     * to expanding, and an ERROR with ERROR_EXPANDING status hides the spinner.
     */
    @SuppressWarnings("unused")
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio66518 activity;

        public PlaylistManagerReceiver(Audio66518 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Audio66518 activity = this.activity;

            boolean trackChanged = false;

            String action = intent.getAction();
            if ("com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the playlist is replaced: true when the service has no playlist
                // or holds one matching the old local playlist.
                trackChanged = (activity.audioService != null) &&
                        ((activity.audioService.getPlaylist() == null) ||
                        activity.audioService.getPlaylist().isSameAs(activity.playlist));

                // Read before the swap so the new playlist keeps the user's stored modes.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist list = Audio66518_PlaylistManager.getCurrentPlaylist();
                if (list != null) {
                    activity.playlist = list;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    // A labeled if: break label skips the alignment and the hand-off to the
                    // service when the service plays a different playlist.
                    label:
                    if ((activity.audioService != null) && (activity.playlist != null)) {
                        Playlist serviceList = activity.audioService.getPlaylist();
                        if (serviceList != null) {

                            // For the same instance no index alignment is needed; only the player
                            // state is copied.
                            if (!serviceList.isSameInstance(activity.playlist)) {
                                if (!serviceList.isSameAs(activity.playlist)) {
                                    break label;
                                }

                                // The service list's index is trusted only if its item there is
                                // the service's current item. Otherwise the new list is searched
                                // by item, then by URI: a current item now at position 5 gives 5
                                // even if the old index was 3.
                                int oldIndex = serviceList.getCurrentIndex();
                                if ((oldIndex == -1) ||
                                        !AudioItem.isSame(serviceList.getItem(oldIndex),
                                                activity.audioService.getCurrentItem())) {
                                    AudioItem nowPlaying =
                                            activity.audioService.getCurrentItem();
                                    if (nowPlaying != null) {
                                        oldIndex = activity.playlist.indexOf(
                                                nowPlaying);
                                        if (oldIndex == -1) {
                                            oldIndex = activity.playlist.indexOfUri(
                                                    nowPlaying.getUri());
                                        }
                                    } else {
                                        oldIndex = -1;
                                    }
                                }

                                // An index of -1 or one out of range leaves the new playlist's
                                // current index as it is.
                                if (activity.playlist.isValidIndex(oldIndex)) {
                                    activity.playlist.setCurrentIndex(oldIndex);
                                }
                            }
                            activity.playlist.setPlayerState(activity.audioService.getState());
                        }

                        // From here on the service plays the newly loaded playlist object.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIcon(activity.getPlaylistMode());
                    activity.updateRepeatIcon(activity.getRepeatMode());
                    // A loaded playlist is saved at once; the expanded branch below does not call
                    // this, since expandPlaylist passes SAVE_AFTER_EXPANDING.
                    activity.savePlaylist();
                    // trackChanged is true only with a non-null service, so this dereference has a
                    // service.
                    if (trackChanged) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                    activity.updateSeekBar();
                    // A service that is already paused resumes the blink on the time label.
                    if ((activity.audioService != null) &&
                            (activity.isPlayingPlaylist())) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.progressIndicator != null) {
                                activity.progressIndicator.startBlinking();
                            }
                        }
                    }
                }
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Without a saved copy the playlist is rebuilt from resources.
                activity.expandPlaylist();
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same steps as the loaded branch, except that the playlist is not saved here.
                trackChanged = (activity.audioService != null) &&
                        ((activity.audioService.getPlaylist() == null) ||
                        activity.audioService.getPlaylist().isSameAs(activity.playlist));

                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist list = Audio66518_PlaylistManager.getCurrentPlaylist();
                if (list != null) {
                    activity.playlist = list;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    label:
                    if ((activity.audioService != null) && (activity.playlist != null)) {
                        Playlist serviceList = activity.audioService.getPlaylist();
                        if (serviceList != null) {

                            if (!serviceList.isSameInstance(activity.playlist)) {
                                if (!serviceList.isSameAs(activity.playlist)) {
                                    break label;
                                }

                                int oldIndex = serviceList.getCurrentIndex();
                                if ((oldIndex == -1) ||
                                        !AudioItem.isSame(serviceList.getItem(oldIndex),
                                                activity.audioService.getCurrentItem())) {
                                    AudioItem nowPlaying =
                                            activity.audioService.getCurrentItem();
                                    if (nowPlaying != null) {
                                        oldIndex = activity.playlist.indexOf(
                                                nowPlaying);
                                        if (oldIndex == -1) {
                                            oldIndex = activity.playlist.indexOfUri(
                                                    nowPlaying.getUri());
                                        }
                                    } else {
                                        oldIndex = -1;
                                    }
                                }

                                if (activity.playlist.isValidIndex(oldIndex)) {
                                    activity.playlist.setCurrentIndex(oldIndex);
                                }
                            }
                            activity.playlist.setPlayerState(activity.audioService.getState());
                        }

                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIcon(activity.getPlaylistMode());
                    activity.updateRepeatIcon(activity.getRepeatMode());
                    if (trackChanged) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                }
                // The spinner is hidden even when the manager has no playlist to deliver.
                activity.hideRefreshProgress();
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.BelvaRix.AghaniMisrya2017.Audio66518.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName = intent.getStringExtra(
                        "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // An unknown status name makes valueOf throw; only ERROR_EXPANDING leads to an
                    // action.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
