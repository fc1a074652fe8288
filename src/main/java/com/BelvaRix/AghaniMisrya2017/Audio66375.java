/*
 * A list screen for a bundled audio playlist. It controls playback by sending action intents to a
 * bound playback service and handles cached files through a cache service. onCreate either builds
 * the playlist from resource arrays or, for an expandable track list, asks the playlist manager
 * service to load or expand it; PlaylistManagerReceiver then installs the result through
 * syncServicePlaylist and refreshList. onStart binds both services and registers three receivers,
 * and onStop undoes each step. Shuffle and repeat modes are kept in shared preferences and copied
 * onto the playlist, the service and the indicators.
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

public class Audio66375 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Exposed through isLogEnabled to other classes of the package; nothing in this class changes
     * it.
     */
    private static boolean logEnabled = true;
    /**
     * Decides in onCreate whether the action bar shows the home-as-up affordance.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();
    /**
     * -1 means not yet known; onCreate fills it from ActionBarHelper.getThemeId. It then selects
     * the action bar theme and the app title used in share text.
     */
    int themeIndex = -1;
    /**
     * Dialog ids passed to showDialog. onCreateDialog builds the matching dialog and
     * onPrepareDialog fills it; preparing PROGRESS_DIALOG also starts the track info fetch.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;
    /**
     * Inflated by onCreateDialog for TRACK_INFO_DIALOG. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position, so it stays null until that dialog is first
     * created.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info text. It is saved in the bundle under TrackInfoScrollY and
     * zeroed by resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    /**
     * Text for the track info dialog. setTrackInfo fills these fields, onPrepareDialog shows each
     * non-empty one, and they survive recreation through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose track info is being fetched. It is set before PROGRESS_DIALOG is shown and
     * cleared once results are posted. When it survives in the bundle, onCreate loads the playlist
     * with a max age of 0.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running metadata task. It is cancelled in onDestroy and cleared when its result is
     * posted.
     */
    MetadataTask2 trackInfoTask;
    /**
     * isNewHtml compares a live stream's URI with this value; when they match, no fetch starts and
     * empty track info is posted. Volatile, so a write made on another thread is visible to the
     * main thread.
     */
    volatile String lastBadHtml;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * True when the resource track list can be expanded. The playlist then comes from the playlist
     * manager service instead of being built in onCreate, and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Added to a list position to get the playlist index, both in onListItemClick and in the
     * context menu handlers.
     */
    private int playlistOffset;
    boolean showingTrackInfo;
    /**
     * Read and cleared by refreshList, which may start track 0 while it is set; onCreate starts it
     * as false.
     */
    boolean needsListRefresh;
    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state. onSaveInstanceState saves it, and onResume restores it once and then
     * drops it.
     */
    private Parcelable listState;
    /**
     * The refresh item of the options menu. It is null until onCreateOptionsMenu runs, and stays
     * null when the refresh action is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs before the menu exists, so onCreateOptionsMenu can start
     * the spinner later; the bundle keeps it across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * The playlist shown by the list. It may be the same object the service holds;
     * isPlayingPlaylist compares the two with isSameAs.
     */
    Playlist playlist;
    MetadataTask2 metadataTask;
    /**
     * seekBar, timeCurrentView and trackTitleView cache view lookups. onStop drops seekBar and
     * trackTitleView, and the setters look them up again on next use.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last title given to setTrackTitle, kept even when the view is missing. The receivers
     * compare it with the no-track message, and the bundle keeps it.
     */
    String statusText;
    /**
     * At most one sync pass is held here: syncCache cancels the previous one, and onStop cancels
     * and drops it.
     */
    private PlaylistCacheSyncTask cacheSyncTask;
    /**
     * Each receiver is created and registered in onStart when null, then unregistered and set to
     * null in onStop, so every start registers a fresh one.
     */
    private Audio66375$AudioServiceReceiver audioServiceReceiver;
    private Audio66375$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Null when the cache service is not connected; the cache actions then fall back to starting
     * the service with an intent.
     */
    AudioCacheService audioCacheService;
    /**
     * Null while unbound and after onDestroy. Playback commands check it directly or go through
     * isPlayingPlaylist, which checks it.
     */
    AudioService audioService;
    private Audio66375$SetRingtoneReceiver setRingtoneReceiver;
    boolean serviceReady;
    /**
     * Created on first use by showToast and reused for later messages.
     */
    private Toast toast = null;
    /**
     * bound and bindRequested keep onStart from binding the playback service twice. onStop unbinds
     * when either is set and then clears both.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches checked when building and handling the context and options menus.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean contextShareEnabled = true;
    private boolean optionsShareEnabled = true;
    boolean suspended = false;
    /**
     * Created on the thread that constructs the activity. Track info results are posted through it
     * so their UI work runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation, read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Connections passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection playbackConnection = new Audio66375PlaybackConnection(this);
    private ServiceConnection cacheConnection = new Audio66375CacheConnection(this);

    /**
     * Formats a playback position for the time label through TimeFormatter, the same formatter
     * updateSeekBar uses.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Starts a new pass of the cache sync task, which matches the cache entries of the playlist's
     * items to the playback state; a pass still running is cancelled first.
     */
    final void syncCache() {
        // cancel(true) may interrupt the old pass's thread; the new task then replaces it in the
        // field.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
        }

        this.cacheSyncTask = new PlaylistCacheSyncTask();
        // The activity is set before execute so the task can reach it from its first step.
        this.cacheSyncTask.activity = this;
        this.cacheSyncTask.execute();
    }

    /**
     * Drops the cache service reference once its connection is lost.
     */
    static AudioCacheService clearCacheState(Audio66375 audio) {
        audio.audioCacheService = null;
        return null;
    }

    /**
     * Builds a share line for one item: the title, then the non-empty artist, album and year in
     * parentheses, then the URI if it is shareable, all wrapped in the listening_to string.
     * Example: title Song, artist A, no album and year 1999 gives Song (A, 1999). With an empty
     * title only the URI is used, and a null item gives empty text inside the wrapper.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String title = "";
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                // This is only reached with a non-empty title, so the URI is always preceded by a
                // space here.
                if (audioItem.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += audioItem.getUri();
                }
            } else {
                String url = audioItem.getUri();
                if (url != null && url.length() > 0) {
                    title = audioItem.getUri();
                } else {
                    title = "";
                }
            }
        }

        title = this.getString(com.BelvaRix.AghaniMisrya2017.R.string.listening_to, new Object[] { title });
        return title;
    }

    /**
     * Dispatches the music control buttons and the two mode indicators by view id; a null view is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            Intent intent;
            if (id == com.BelvaRix.AghaniMisrya2017.R.id.play) {
                if (this.audioService != null) {
                    // The service first receives this playlist, so play starts the shown list even
                    // if the service held another. The track index is the playlist's current one,
                    // or 0 when there is no playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.syncPlaylist();
                    intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            } else if (id == com.BelvaRix.AghaniMisrya2017.R.id.pause) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == com.BelvaRix.AghaniMisrya2017.R.id.stop) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == com.BelvaRix.AghaniMisrya2017.R.id.prev) {
                // While the service plays this list, previous and next are sent to it. Otherwise
                // only the list's own cursor moves and the rows are redrawn, without starting
                // playback. isPlayingPlaylist also guarantees that audioService is non-null here.
                if (this.isPlayingPlaylist()) {
                    intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.BelvaRix.AghaniMisrya2017.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.BelvaRix.AghaniMisrya2017.R.id.next) {
                if (this.isPlayingPlaylist()) {
                    intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.BelvaRix.AghaniMisrya2017.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.BelvaRix.AghaniMisrya2017.R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the mode stored in
                // preferences.
                if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(com.BelvaRix.AghaniMisrya2017.R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(com.BelvaRix.AghaniMisrya2017.R.string.audio_shuffle_is_off));
                }
            } else if (id == com.BelvaRix.AghaniMisrya2017.R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step showing its
                // own toast.
                RepeatMode repeatMode = this.getRepeatMode();
                switch(repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(com.BelvaRix.AghaniMisrya2017.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(com.BelvaRix.AghaniMisrya2017.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(com.BelvaRix.AghaniMisrya2017.R.string.repeat_is_off));
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Asks SetRingtoneService to install an item as a sound. The checks run in order: storage
     * mounted, playlist present, index valid, item found, not a live stream, and for type 1 a
     * phone-capable device. The first failure shows its toast and stops. getSoundTypeName is
     * called only on the live stream and no-storage paths, and it throws for any type other than
     * 1, 2 or 4.
     */
    private void setItemAsSound(int position, int ringtoneType) {
        AudioItem audioItem = null;
        Intent intent;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(position)) {
                    audioItem = this.playlist.getItem(position);
                }

                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        String soundType = this.getSoundTypeName(ringtoneType);
                        Toast.makeText(this, this.getString(com.BelvaRix.AghaniMisrya2017.R.string.unable_to_set_live_stream, new Object[]{soundType}), Toast.LENGTH_LONG).show();
                    } else if (!this.isPhoneCapable() && ringtoneType == 1) {
                        Toast.makeText(this, com.BelvaRix.AghaniMisrya2017.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, com.BelvaRix.AghaniMisrya2017.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, com.BelvaRix.AghaniMisrya2017.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String soundType = this.getSoundTypeName(ringtoneType);
            Toast.makeText(this, this.getString(com.BelvaRix.AghaniMisrya2017.R.string.unable_to_set_no_external_storage, new Object[]{soundType}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file. maxAge is in
     * milliseconds: onCreate and onRestart pass 86400000 (one day), and onCreate passes 0 while
     * track info is showing or pending.
     */
    private void loadPlaylistWithMaxAge(long maxAge) {
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.action.LOAD", null, this, Audio66375_PlaylistManager.class);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66375_playlist.json");
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Shows the current playlist. The first call creates the adapter, and later calls give the
     * existing adapter the new playlist. It then scrolls to the row and offset saved by
     * saveListPosition, 0 and 0 when nothing was saved. A null list view makes it do nothing.
     */
    private void refreshList(ListView lv) {
        if (lv != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, com.BelvaRix.AghaniMisrya2017.R.layout.audio_list_row_audio66375));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences state = this.getPreferences(0);
            if (state != null) {
                int index = state.getInt("listIndex", 0);
                int top = state.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }

            // Runs once after needsListRefresh is set. It starts track 0 if the service asks for
            // autoplay while idle, or if it is stopped and holds a different playlist. Clearing
            // the flag keeps later refreshes from restarting playback.
            if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
                boolean isSame = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isIdle()) {
                    this.playTrack(0);
                } else if (this.audioService.isStopped() && !isSame) {
                    this.playTrack(0);
                }

                this.needsListRefresh = false;
            }
        }

    }

    /**
     * Static entry point so the receivers can refresh the list.
     */
    static void showPlaylist(Audio66375 audio, ListView view) {
        audio.refreshList(view);
    }

    /**
     * Fills the track info fields from a fetch result. A real result puts the song title under the
     * item title after a blank line and builds a five-line server summary: status, current and
     * unique listeners, peak, max and bitrate. Any nonzero status reads as online. A null or empty
     * result leaves only the item title. Artist, album and year are cleared in both cases, and the
     * description comes from the item, which must not be null.
     */
    static void setTrackInfo(Audio66375 audio, AudioItem item, LoadedTrack info) {
        // The result is compared by reference with what LoadedTrack.empty() returns, so only that
        // exact object counts as no result.
        if (info != null && info != LoadedTrack.empty()) {
            // Lines are joined with the platform line separator.
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                    ? audio.getString(com.BelvaRix.AghaniMisrya2017.R.string.metadata_status_online)
                    : audio.getString(com.BelvaRix.AghaniMisrya2017.R.string.metadata_status_offline))
                    .append(newline)
                    .append(audio.getString(com.BelvaRix.AghaniMisrya2017.R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newline)
                    .append(audio.getString(com.BelvaRix.AghaniMisrya2017.R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners()))).append(newline)
                    .append(audio.getString(com.BelvaRix.AghaniMisrya2017.R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners()))).append(newline)
                    .append(audio.getString(com.BelvaRix.AghaniMisrya2017.R.string.metadata_bitrate,
                    Integer.valueOf(info.getBitrate()))).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the running task and the pending item at once, then posts the UI work for the item
     * and result to the handler's thread.
     */
    private void postTrackInfo(AudioItem item, LoadedTrack lt) {
        this.trackInfoTask = null;
        this.gettingTrackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Audio66375LoadRunnable(this, item, lt));
        }

    }

    /**
     * Static entry point for other classes of the package to hand back a fetch result.
     */
    static void deliverTrackInfo(Audio66375 audio, AudioItem item, LoadedTrack info) {
        audio.postTrackInfo(item, info);
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon; a missing indicator view is skipped.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView shuffleView = (ImageView)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch(playlistMode) {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(this.getResources().getDrawable(com.BelvaRix.AghaniMisrya2017.R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleView.setImageDrawable(this.getResources().getDrawable(com.BelvaRix.AghaniMisrya2017.R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleView.setImageDrawable(this.getResources().getDrawable(com.BelvaRix.AghaniMisrya2017.R.drawable.ic_indicator_shuffle_off));
            }
        }

    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's, updates the
     * indicator, stores the mode under PLAYLIST_MODE, and shows the toast if one is given.
     * Switching to SHUFFLE reshuffles; switching to SEQUENTIAL only sets the mode. getShuffleMode
     * reads the stored value, so later reads see the mode through this commit.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMsg) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        // Skipped when hasSameOrder reports that the service holds this same playlist, which was
        // already shuffled above, so it is not shuffled twice.
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                boolean needShuffle = true;
                if (this.playlist != null) {
                    needShuffle = !servicePlaylist.hasSameOrder(this.playlist);
                }

                if (needShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }

        this.updateShuffleIndicator(playlistMode);
        SharedPreferences prefs = this.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            this.showToast(toastMsg);
        }

    }

    /**
     * Any value outside the three modes shows the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatView = (ImageView)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.indicator_repeat);
        if (repeatView != null) {
            switch(repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(this.getResources().getDrawable(com.BelvaRix.AghaniMisrya2017.R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(this.getResources().getDrawable(com.BelvaRix.AghaniMisrya2017.R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(this.getResources().getDrawable(com.BelvaRix.AghaniMisrya2017.R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatView.setImageDrawable(this.getResources().getDrawable(com.BelvaRix.AghaniMisrya2017.R.drawable.ic_indicator_repeat_off));
            }
        }

    }

    /**
     * Follows the same order as setPlaylistMode, but for repeat: service, playlist, indicator,
     * then the REPEAT_MODE preference read by getRepeatMode. No reshuffling is involved.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMsg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        this.updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = this.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            this.showToast(toastMsg);
        }

    }

    /**
     * Shows one of play and pause and hides the other. Playing counts only while the service plays
     * this playlist, so a service playing another list leaves the play button visible. Button
     * lookups are cached after the first success.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && this.isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.play);
        }

        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.pause);
        }

        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    static void setPlayPauseState(Audio66375 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    /**
     * True only when the cache service is connected, the URI is non-empty, and a file exists at
     * the cache path for it. The checks short-circuit, so getItemPath is never called with a null
     * service or an empty URI.
     */
    static boolean isCached(Audio66375 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getItemPath(uri)).exists();
    }

    /**
     * False for null and for the value last stored as bad; true otherwise.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    static boolean checkNewHtml(Audio66375 audio, String html) {
        return audio.isNewHtml(html);
    }

    /**
     * Starts one track: moves the playlist cursor, hands the playlist to the service with autoplay
     * off, and sends the play action with the index. It needs a list adapter, since the item is
     * read from it. If the service is not bound yet, the same intent is used to bind; otherwise
     * the seek bar updates at once.
     */
    private void playTrack(int position) {
        boolean autoplay = false;
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(position);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.syncPlaylist();
            this.audioService.setAutoPlay(autoplay);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Dropping the cached title view makes the next updateSeekBar look it up again and
            // reset the title from the service.
            this.trackTitleView = null;
            if (!this.bound) {
                this.bindRequested = true;
                this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updateSeekBar();
            }
        }

    }

    // Hands a freshly loaded playlist to the service, keeping its current track where possible.
    static void syncServicePlaylist(Audio66375 audio, Playlist playlist) {
        // Nothing happens without a bound service or with a null playlist.
        if (audio.audioService != null && playlist != null) {
            Playlist current = audio.audioService.getPlaylist();
            if (current != null) {
                // When the service holds a different object, the new list must match it by
                // isSameAs, or the method returns and the service keeps its list. Otherwise the
                // index is recovered: the service's index is kept if its item still matches the
                // service's current item; failing that, the current item is looked up by item,
                // then by URI. Example: service item X at index 3 is found at index 5, so 5
                // becomes current. An index that fails isValidIndex leaves the cursor as it was.
                if (!current.isSameInstance(audio.playlist)) {
                    if (!current.isSameAs(playlist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied into the new playlist before the
                // handover.
                playlist.setPlayerState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(playlist);
            audio.audioService.syncPlaylist();
        }
    }

    /**
     * Reuses one Toast and replaces its text, so quick mode taps update a single toast. Empty or
     * null messages are ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }
        }

    }

    /**
     * Looks the total time view up on first use and skips the update if it is missing.
     */
    private void setTimeTotal(String time) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.time_total);
        }

        if (this.timeTotalView != null) {
            this.timeTotalView.setText(time);
        }

    }

    /**
     * Maps the ringtone type codes that setItemAsSound receives to a display label: 1 ringtone, 2
     * notification, 4 alarm. Every other code throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String soundType;
        switch(type) {
            case 1:
                soundType = this.getString(com.BelvaRix.AghaniMisrya2017.R.string.ringtone);
                break;
            case 2:
                soundType = this.getString(com.BelvaRix.AghaniMisrya2017.R.string.notification_sound);
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case 4:
                soundType = this.getString(com.BelvaRix.AghaniMisrya2017.R.string.alarm_sound);
        }

        return soundType;
    }

    /**
     * Zeroes the saved dialog scroll and returns the new value.
     */
    static int resetTrackInfoScroll(Audio66375 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    final void setTimeCurrent(String time) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }

    }

    /**
     * Clears the pending track info item and returns the cleared value, null.
     */
    static AudioItem clearPendingTrackInfo(Audio66375 audio) {
        audio.gettingTrackInfoItem = null;
        return null;
    }

    /**
     * Starts a fresh expansion. It builds a playlist with the name and stored modes but no
     * resource arrays and publishes it as the manager's current playlist. It then asks the manager
     * service to fill it from the four resource arrays, save it to Audio66375_playlist.json, and
     * show the refresh spinner meanwhile. If the builder returns null, a toast is shown and the
     * list refreshes with the playlist it already has.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio66375_PlaylistManager.class);
        Playlist expandedPlaylist = (new PlaylistBuilder(this)).setName("Audio66375/playlist_478738_499528_66375").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (expandedPlaylist != null) {
            // Set before startService, so it is in place when the manager handles the intent.
            Audio66375_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_files);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_titles);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_descriptions);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_types);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66375_playlist.json");
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, com.BelvaRix.AghaniMisrya2017.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * statusText is set even if the view cannot be found, so the bundle and the receivers still
     * see the latest title.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    static MetadataTask2 clearTrackInfoTask(Audio66375 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * Returns the stored repeat mode, or OFF when none is stored. A stored name that matches no
     * constant makes valueOf throw. The playlist, service and OFF fallbacks are used only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", 0);
        if (prefs != null) {
            String repeatName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatName);
        }

        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Uses the same lookup as getRepeatMode for the PLAYLIST_MODE key, defaulting to SEQUENTIAL.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffleMode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", 0);
        if (prefs != null) {
            String shuffleModeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            shuffleMode = PlaylistMode.valueOf(shuffleModeName);
        }

        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Saves the first visible row and its top edge so refreshList can restore the scroll. Example:
     * row 12 scrolled 30 pixels above the top stores listIndex 12 and listTop -30. With a
     * playlist, the player state and current track are stored too.
     */
    private void saveListPosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences settings = this.getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * True only when the service is bound, a playlist is loaded, and the service's playlist
     * matches it by isSameAs. The receivers and controls use it to ignore playback of other lists.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    static void showProgress(Audio66375 audio) {
        // The time stops blinking and is shown only when both the controller and the time view
        // exist.
        if (audio.progressController != null && audio.timeCurrentView != null) {
            audio.progressController.stopBlinking();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The device counts as phone capable when TelephonyManager is unavailable or reports a phone
     * type other than 0. The ringtone menu entry and ringtone requests need it.
     */
    private boolean isPhoneCapable() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService("phone");
        return tm == null || tm.getPhoneType() != 0;
    }

    /**
     * Share text comes from the first source that gives text. First is the service's now-playing
     * text as a listening_to line plus the current item's shareable URI. With no service track, it
     * is the label of the playlist's current item. If the text is still empty, it is the app title
     * in a listening_to line. The text goes into a plain text SEND intent.
     */
    private Intent buildShareIntent() {
        String msg = "";
        String trackName;
        AudioItem item;
        if (this.audioService != null && this.audioService.hasTrack()) {
            trackName = this.audioService.getNowPlayingText();
            // The no-track message is not shared as a track name.
            if (trackName != null && trackName.length() > 0 && !trackName.equals(this.getString(com.BelvaRix.AghaniMisrya2017.R.string.no_track))) {
                msg = this.getString(com.BelvaRix.AghaniMisrya2017.R.string.listening_to, new Object[] { trackName });
            }

            item = this.audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (msg.length() > 0) {
                    msg = msg + " ";
                }

                msg = msg + item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            item = this.playlist.getCurrentItem();
            msg = this.buildTrackLabel(item);
        }

        if (msg.length() == 0) {
            trackName = ActionBarHelper.getAppTitle(this, this.themeIndex);
            msg = this.getString(com.BelvaRix.AghaniMisrya2017.R.string.listening_to, new Object[] { trackName });
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", msg);
        return intent;
    }

    /**
     * When the menu item exists, the spinner shows at once; otherwise startProgressWhenReady
     * defers it to onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(com.BelvaRix.AghaniMisrya2017.R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }

    }

    /**
     * Zeroes the seek bar and time label, finding the bar first if onStop dropped it.
     */
    static void resetSeekBar(Audio66375 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setTimeCurrent("0:00");
    }

    /**
     * Clearing the flag also cancels a spinner that was waiting for the menu.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }

        this.startProgressWhenReady = false;
    }

    /**
     * Brings the seek bar in line with the service. The bar is looked up on every call and enabled
     * only while isPlayingPlaylist holds. With a track, the max is the service duration, a
     * position of -1 shows 0 and 0:00, and a duration of -1 shows 0:00 as the total. The change
     * listener and the play/pause buttons are set again on each call.
     */
    final void updateSeekBar() {
        int duration;
        int timeMs;
        this.seekBar = (SeekBar)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    duration = this.audioService.getDuration();
                    this.seekBar.setMax(duration);
                    // This only fills an emptied title view cache, so a title set by a broadcast
                    // is not overwritten.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    timeMs = this.audioService.getPosition();
                    if (timeMs != -1) {
                        this.seekBar.setProgress(timeMs);
                        String time = TimeFormatter.format(timeMs);
                        this.setTimeCurrent(time);
                    } else {
                        this.seekBar.setProgress(0);
                        this.setTimeCurrent("0:00");
                    }

                    duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        this.setTimeTotal("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        // Posted on the seek bar itself, so it runs on the UI thread one second
                        // later.
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                this.seekBar.setOnSeekBarChangeListener(new Audio66375SeekBarListener(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }

    }

    /**
     * Publishes this playlist as the manager's current playlist before starting the SAVE action
     * for Audio66375_playlist.json.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.action.SAVE", null, this, Audio66375_PlaylistManager.class);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66375_playlist.json");
        Audio66375_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Starts the controller's blinking; showProgress stops it.
     */
    static void hideProgress(Audio66375 audio) {
        if (audio.progressController != null) {
            audio.progressController.startBlinking();
        }
    }

    /**
     * Refreshes both indicators from the stored modes.
     */
    static void updateModeIndicators(Audio66375 audio) {
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio66375 audio) {
        audio.playTrack(0);
    }

    static boolean clearListRefresh(Audio66375 audio) {
        audio.needsListRefresh = false;
        return false;
    }

    static MetadataTask2 clearMetadataTask(Audio66375 audio) {
        audio.metadataTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The ad manager is told before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the per-row context menu. The menu item id holds the list position, and
     * playlistOffset turns it into a playlist index; the group id picks the action. An item id of
     * -1, group 5 and unknown groups go to the default handling; every other case returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index;
        if (item.getItemId() != -1) {
            // Example: with playlistOffset 0, the fourth row has item id 3 and maps to playlist
            // index 3.
            index = this.playlistOffset + item.getItemId();
            Intent intent;
            switch(item.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        this.setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        this.setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        this.setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share builds the row's label with buildTrackLabel. A missing playlist or
                    // item shows a toast and leaves the switch, and an empty label falls back to
                    // the app title.
                    if (this.contextShareEnabled) {
                        intent = null;

                        String msg;
                        AudioItem info;
                        if (this.playlist != null) {
                            info = this.playlist.getItem(index);
                            if (info != null) {
                                msg = this.buildTrackLabel(info);
                            } else {
                                Toast.makeText(this, com.BelvaRix.AghaniMisrya2017.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                break;
                            }
                        } else {
                            Toast.makeText(this, com.BelvaRix.AghaniMisrya2017.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        }

                        if (msg.length() == 0) {
                            String appName = ActionBarHelper.getAppTitle(this, this.themeIndex);
                            msg = this.getString(com.BelvaRix.AghaniMisrya2017.R.string.listening_to, new Object[] { appName });
                        }

                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", msg);
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 5:
                default:
                    handled = super.onContextItemSelected(item);
                    break;
                case 6:
                    // Track info stores the item before showDialog, since preparing
                    // PROGRESS_DIALOG reads gettingTrackInfoItem to pick the fetch; with no item
                    // it posts an error instead.
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            boolean isLiveStream = audioItem.getSource().isLiveStream();
                            this.gettingTrackInfoItem = audioItem;
                            this.showDialog(PROGRESS_DIALOG);
                        }
                    }
                    break;
                // Downloads the row's file into the cache, only for cacheable items that are not
                // live streams. It calls the cache service directly when connected, and otherwise
                // starts the service with a DOWNLOAD intent. Group 11 passes autoplay true and
                // group 12 passes false, both as the last argument and as the AUTOPLAY extra.
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadFile(audioItem.getUri(), false, true);
                            } else {
                                intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadFile(audioItem.getUri(), false, false);
                            } else {
                                intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                // Cancel needs a connected cache service; without one nothing happens.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Both groups play the chosen row.
                case 14:
                case 15:
                    this.playTrack(index);
                    break;
                // Pause, stop and restart act only when the row is the current track of the list
                // the service is playing.
                case 16:
                    if (this.audioService != null && this.playlist != null) {
                        boolean isPlaying = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (isPlaying) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoPlay(false);
                            intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        boolean isPlaying = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (isPlaying) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoPlay(false);
                            intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    break;
                // Restart seeks to 0 and, with a cache service, records a size of 0 for the row's
                // URI. A row that is not playing only gets the size reset, again only with a cache
                // service. The list is redrawn when either happened.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean isPlaying = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        boolean changed = false;
                        if (isPlaying) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setItemSize(this.playlist.getItemUri(index), 0);
                            }

                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setItemSize(this.playlist.getItemUri(index), 0);
                            changed = true;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Delete goes to the cache service directly, or through a DELETE intent when it is
                // not connected.
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the screen: inflates the controls stub, wires the buttons and indicators to onClick,
     * applies the theme, restores saved state, then decides how the playlist arrives.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(com.BelvaRix.AghaniMisrya2017.R.layout.audio_list);
        ViewStub stub = (ViewStub)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.BelvaRix.AghaniMisrya2017.R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)inflatedView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
                    }
                }
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton stopButton = (ImageButton)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        View shuffleBox = this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        boolean showTrackInfo = false;
        // Kept across calls on the same instance; only an unset -1 is replaced.
        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
        }

        ListView listView = this.getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), com.BelvaRix.AghaniMisrya2017.R.drawable.audio66375_background_image);
        }

        String errorMsg;
        // When restoring, a pending track info item counts as an open dialog for the max age
        // choice below, and a saved title is put back on screen at once.
        if (icicle != null) {
            this.showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = icicle.getString("LastBad7Html");
            errorMsg = "got mLastBad7Html: " + this.lastBadHtml;
            this.gettingTrackInfoItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
            if (this.gettingTrackInfoItem != null) {
                showTrackInfo = true;
            }

            this.trackInfoTitle = icicle.getString("TrackInfoTitle");
            this.trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            this.trackInfoArtist = icicle.getString("TrackInfoArtist");
            this.trackInfoYear = icicle.getString("TrackInfoYear");
            this.trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = icicle.getString("TrackInfoDescription");
            this.trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            this.statusText = icicle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        this.needsListRefresh = false;
        // With the manager idle, an expandable track list is loaded from its saved file, with max
        // age 0 when track info is showing or pending and one day otherwise; a plain list is built
        // from the resource arrays and shown at once. While the manager is busy, nothing new is
        // started: only a fresh launch recomputes expandability, and an expansion in progress gets
        // the spinner.
        if (!Audio66375_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_types, com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge;
                if (!this.showingTrackInfo && !showTrackInfo) {
                    maxAge = 86400000L;
                } else {
                    maxAge = 0L;
                }

                this.loadPlaylistWithMaxAge(maxAge);
            } else {
                this.playlist = (new PlaylistBuilder(this)).setName("Audio66375/playlist_478738_499528_66375").setResources(this, com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_files, com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_titles, com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_descriptions, com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        } else {
            if (icicle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_types, com.BelvaRix.AghaniMisrya2017.R.array.Audio66375_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Audio66375_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout)this.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.contentLayout));
        AdManager.onActivityCreated(this);
        WindowManager windowManager = (WindowManager)this.getSystemService("window");
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

    }

    /**
     * Builds the row menu. The header is the item title with a track info entry, and the sound and
     * share entries follow their switches; ringtone also needs a phone-capable device. Item ids
     * hold the list position, not the playlist index, so onContextItemSelected adds playlistOffset
     * again. Rows outside the playlist get no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + this.playlistOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, com.BelvaRix.AghaniMisrya2017.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.BelvaRix.AghaniMisrya2017.R.string.audio_context_menu_title);
            }

            if (this.ringtoneEnabled && this.isPhoneCapable()) {
                menu.add(1, info.position, 0, com.BelvaRix.AghaniMisrya2017.R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, com.BelvaRix.AghaniMisrya2017.R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, com.BelvaRix.AghaniMisrya2017.R.string.audio_context_menu_alarm_sound);
            }

            if (this.contextShareEnabled) {
                menu.add(4, info.position, 0, com.BelvaRix.AghaniMisrya2017.R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Builds each dialog by id. The track info dialog keeps its inflated view in trackInfoView for
     * onPrepareDialog, and the progress dialog is indeterminate with a cancel listener; other ids
     * go to the default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                this.trackInfoView = LayoutInflater.from(this).inflate(com.BelvaRix.AghaniMisrya2017.R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(com.BelvaRix.AghaniMisrya2017.R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(17039370, new Audio66375ClickListener(this))
                        .setOnCancelListener(new Audio66375CancelListener(this))
                        .create();
                break;
            case PROGRESS_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(com.BelvaRix.AghaniMisrya2017.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio66375LoadCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The share intent is built when the menu is created, so it holds the share text of that
     * moment. The refresh item is kept only when needRefreshAction is set, and a spinner that was
     * deferred starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(com.BelvaRix.AghaniMisrya2017.R.menu.audio_list_options_menu, menu);
        if (this.optionsShareEnabled) {
            MenuItem shareItem = menu.findItem(com.BelvaRix.AghaniMisrya2017.R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = this.buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(com.BelvaRix.AghaniMisrya2017.R.id.share);
        }

        inflater.inflate(com.BelvaRix.AghaniMisrya2017.R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(com.BelvaRix.AghaniMisrya2017.R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(com.BelvaRix.AghaniMisrya2017.R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info task, drops the pending item and the service reference, and clears
     * the background image's drawables so the view no longer refers to them.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService audioService2 = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.gettingTrackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }

    }

    /**
     * A negative playlist index is ignored; the default handling runs either way.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = this.playlistOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }

        super.onListItemClick(list, view, position, id);
    }

    /**
     * Handles options menu actions. The shuffle items apply their mode but leave handled false, so
     * ActionBarHelper and the default handler still see the click. Repeat items need a playlist.
     * Anything unhandled goes first to ActionBarHelper, then to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent;
        switch(item.getItemId()) {
            case com.BelvaRix.AghaniMisrya2017.R.id.stop:
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
                break;
            // The list position is saved first so refreshList can restore it after the expansion.
            case com.BelvaRix.AghaniMisrya2017.R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                break;
            case com.BelvaRix.AghaniMisrya2017.R.id.share:
                this.startActivity(this.buildShareIntent());
                break;
            case com.BelvaRix.AghaniMisrya2017.R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case com.BelvaRix.AghaniMisrya2017.R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case com.BelvaRix.AghaniMisrya2017.R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case com.BelvaRix.AghaniMisrya2017.R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case com.BelvaRix.AghaniMisrya2017.R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case com.BelvaRix.AghaniMisrya2017.R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }

                Toast.makeText(this, com.BelvaRix.AghaniMisrya2017.R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Saves the list position on every pause and clears retainingConfig.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        this.saveListPosition();
        this.retainingConfig = false;
    }

    /**
     * Fills a dialog each time it is shown. For track info, each of artist, album, year, server
     * summary and description shows its heading, divider and text only when non-empty, and hides
     * all three otherwise; an empty title shows the no-title text. For PROGRESS_DIALOG it starts
     * the fetch for gettingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Nothing is filled unless showingTrackInfo is set and the view was inflated.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(com.BelvaRix.AghaniMisrya2017.R.string.track_has_no_title));
                    }
                }

                View heading = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.artist_heading);
                View line = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.artist_line);
                TextView text = (TextView)this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoArtist);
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

                heading = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.album_heading);
                line = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.album_line);
                text = (TextView)this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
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

                heading = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.year_heading);
                line = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.year_line);
                text = (TextView)this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoYear);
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

                heading = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.shoutcast_line);
                text = (TextView)this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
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

                heading = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.description_heading);
                line = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.description_line);
                text = (TextView)this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView)this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.scrollview);
                        if (sv != null) {
                            // Posted to the scroll view so the scroll is set later on the UI
                            // thread, not during preparation.
                            sv.post(new Audio66375ScrollRunnable(this, sv));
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
        } else if (id == PROGRESS_DIALOG) {
            AudioItem item = this.gettingTrackInfoItem;
            if (item != null) {
                // Live streams fetch server metadata from the URI, unless it equals lastBadHtml,
                // in which case the empty result is posted straight away.
                boolean isLiveStream = item.getSource().isLiveStream();
                if (isLiveStream) {
                    String url = item.getUri();
                    if (this.isNewHtml(url)) {
                        this.gettingTrackInfoItem = item;
                        Audio66375ItemListener listener = new Audio66375ItemListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        LoadedTrack lt = LoadedTrack.empty();
                        this.postTrackInfo(item, lt);
                    }
                } else {
                    this.gettingTrackInfoItem = item;
                    Audio66375TrackInfoListener listener = new Audio66375TrackInfoListener(this, item);
                    AssetFileDescriptor fd;
                    // Asset items are opened from the app's assets, inside the playlist folder
                    // when one is set. Example: folder audio and file a.mp3 open audio/a.mp3,
                    // while an empty folder opens a.mp3. If opening fails, the task and pending
                    // item are cleared and a runnable for the item is posted instead.
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        this.trackInfoTask = task;
                        try {
                            String filename = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            String path = filename;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + filename;
                            }

                            fd = this.getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.gettingTrackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Audio66375ShowTrackRunnable(this, item));
                            }
                        }
                    } else {
                        // Any other item is read remotely from its URI.
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new Audio66375TrackInfoErrorRunnable(this));
            }
        }

    }

    /**
     * Checks the submenu items that match the stored shuffle and repeat modes; an unknown repeat
     * mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(com.BelvaRix.AghaniMisrya2017.R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
                PlaylistMode shuffleMode = this.getShuffleMode();
                int itemId = shuffleMode == PlaylistMode.SEQUENTIAL ? com.BelvaRix.AghaniMisrya2017.R.id.shuffle_mode_off : com.BelvaRix.AghaniMisrya2017.R.id.
                        shuffle_mode_on;
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(com.BelvaRix.AghaniMisrya2017.R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int itemId;
                switch(repeatMode) {
                    case OFF:
                        itemId = com.BelvaRix.AghaniMisrya2017.R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = com.BelvaRix.AghaniMisrya2017.R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = com.BelvaRix.AghaniMisrya2017.R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = com.BelvaRix.AghaniMisrya2017.R.id.repeat_mode_off;
                }

                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return to a stopped screen with an expandable list, an EXPANDED status starts a fresh
     * expansion and a SAVED status reloads the file with a one-day max age; other statuses change
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.isEnabled();
            PlaylistStatus status = Audio66375_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylistWithMaxAge(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // The list state is held until onResume, when the list view applies it once.
        super.onRestoreInstanceState(state);
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated with retained state; onPause clears the mark.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The dialog scroll is written only while track info
     * is showing, so otherwise onCreate reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(com.BelvaRix.AghaniMisrya2017.R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the services and registers the three receivers. The playback service is bound only
     * when neither bound nor bindRequested is set, so repeated starts do not bind twice. The cache
     * service is bound on every start and unbound on every stop. Finally updateSeekBar brings the
     * controls in line with the service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeIndex);
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.bound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }

        this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio66375$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio66375$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio66375$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }

        this.updateSeekBar();
    }

    /**
     * Undoes onStart. An expandable list is saved unless the manager is already saving or
     * expanding. The cache sync pass is cancelled, the services are unbound, and the receivers are
     * unregistered and nulled so the next onStart registers new ones. Dropping trackTitleView and
     * seekBar makes the next lookup find the views again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable) {
            if (!Audio66375_PlaylistManager.isSavingOrExpanding(this)) {
                this.savePlaylist();
            }
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if (this.bound || this.bindRequested) {
            this.unbindService(this.playbackConnection);
            this.bound = false;
            this.bindRequested = false;
        }

        this.unbindService(this.cacheConnection);

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * Drives the blinking of the progress display: showProgress stops it and hideProgress starts
     * it. Field initializers run at construction wherever they appear, so it exists before any
     * lifecycle method runs.
     */
    ProgressController progressController = new ProgressController(new Audio66375BlinkRunnable(this));
    /**
     * Posted by updateSeekBar one second later while the service is playing.
     */
    Runnable progressRunnable = new Audio66375ProgressRunnable(this);

}
