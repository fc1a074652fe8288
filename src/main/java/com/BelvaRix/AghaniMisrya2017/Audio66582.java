/*
 * Runs a list screen for one fixed playlist, defined by resource arrays, and controls playback by
 * sending intents to a bound AudioService, while AudioCacheService handles downloads. An
 * expandable playlist is loaded or expanded by Audio66582_PlaylistManager and arrives through
 * PlaylistManagerReceiver, which swaps it in; any other is built directly in onCreate. onStart
 * binds both services and registers three receivers, onStop undoes all of it, and the receivers
 * call back into the package-private methods here. Repeat and shuffle modes live in shared
 * preferences and are read back on every use. Track info flows from a context menu choice through
 * a progress dialog, a metadata task and showTrackInfo into the info dialog.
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

public class Audio66582 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean staticFlag = true;

    /**
     * Consulted once in onCreate to choose the action bar's home-as-up setting.
     */
    private static HomeUpChecker themeHelper = new HomeUpChecker();

    /**
     * Ids passed to showDialog; onCreateDialog builds the matching dialog and onPrepareDialog
     * fills it each time it is shown.
     */
    private final static int ABOUT_DIALOG_ID = 0;
    private final static int TRACK_INFO_DIALOG_ID = 2;
    private final static int GETTING_TRACK_INFO_DIALOG_ID = 3;

    /**
     * -1 until onCreate resolves the theme through ActionBarHelper; also used to pick the app
     * title for share text.
     */
    int themeStyle = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Current cache sync pass; syncCache cancels it before starting another, and onStop cancels
     * it.
     */
    private CacheSyncTaskAlt infoTask;
    /**
     * Inflated by onCreateDialog for the track info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog, saved across recreation.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the info dialog, written by setTrackInfo and saved and restored with the
     * instance state; a null or empty text hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Restored from the saved state; onPrepareDialog fills the info view and onSaveInstanceState
     * records its scroll offset only while this is true.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched; set by the context menu, cleared by showTrackInfo, and
     * saved so a recreated activity knows a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata task, cancelled in onDestroy and dropped by showTrackInfo.
     */
    MetadataTask2 trackInfoTaskRef;
    /**
     * Compared by isNewHtml with a live stream's uri; restored from the saved state.
     */
    volatile String lastBad7Html;
    /**
     * Playlist shown in the list; replaced when the playlist manager delivers a new one and handed
     * to the service before playback.
     */
    Playlist playlist;
    MetadataTask2 playlistLoader;
    /**
     * Looked up lazily by resetSeekBar and updateSeekBar and cleared in onStop, so a fresh view is
     * found after a restart.
     */
    SeekBar seekBar;
    /**
     * When set, the next refreshList with a bound service may start track 0; refreshList clears
     * it.
     */
    boolean restorePending;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no_track string, and it
     * is saved with the instance state.
     */
    String statusText;
    /**
     * Bound audio service; null by default and cleared in onDestroy, so callers check it before
     * use.
     */
    AudioService audioService;
    /**
     * Bound cache service when available; the download and delete actions fall back to starting
     * the service with an intent when it is null.
     */
    AudioCacheService cacheService;
    boolean unusedFlag;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Set when the refresh spinner was requested before the menu item existed; onCreateOptionsMenu
     * then starts it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set for an expandable playlist.
     */
    private boolean needRefreshAction;
    /**
     * True when the track arrays need the playlist manager to expand them; drives loading in
     * onCreate and onRestart and saving in onStop.
     */
    private boolean playlistIsExpandable;
    /**
     * Added to list positions to turn them into playlist indexes, in click handling and in both
     * context menu methods.
     */
    private int positionOffset;
    /**
     * Single toast reused by showToast.
     */
    private Toast toast = null;
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private MenuItem refreshItem;
    /**
     * Together with serviceBindRequested, keeps bindService from being called twice for the audio
     * connection and decides whether onStop unbinds it.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Per-action switches for the context menu; each gates both adding its entry and acting on it.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, the share action is removed from the options menu.
     */
    private boolean shareMenuEnabled = true;
    boolean extraFlag = false;
    /**
     * Created with the activity, so runnables posted to it run on the main thread.
     */
    private final Handler handler = new Handler();
    private Audio66582$AudioServiceReceiver audioServiceReceiver;
    private Audio66582$SetRingtoneReceiver setRingtoneReceiver;
    private Audio66582$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Screen rotation read in onCreate; stays -1 when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Both connections receive the activity; onStart binds them and onStop unbinds them.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);
    /**
     * Blinks the current-time label while paused; startTimeBlink and stopTimeBlink drive it.
     */
    ProgressController progressTicker = new ProgressController(new BlinkRunnable4(this));
    /**
     * Posted on the seek bar one second after updateSeekBar while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdater2(this);

    /**
     * Builds share text for an item: the title with its non-empty artist, album and year in
     * brackets, then the uri if it is shareable, all wrapped in the listening_to string. Example:
     * title Song, artist A, no album and year 1999 give Song (A, 1999). Without a title the uri
     * alone is used, or an empty string; a null item also gives an empty argument.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String nowPlaying = "";

        if (item != null)
        {
            nowPlaying = item.getTitle();

            if (nowPlaying != null && nowPlaying.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                // Commas go only between parts that are present, so album and year alone give
                // (Album, 1999) with no leading comma.
                if (haveArtist || haveAlbum || haveYear)
                {
                    nowPlaying += " (";

                    if (haveArtist)
                    {
                        nowPlaying += artist;

                        if (haveAlbum)
                        {
                            nowPlaying += ", " + album;
                        }

                        if (haveYear)
                        {
                            nowPlaying += ", " + year;
                        }
                    }
                    else
                    {
                        if (haveAlbum)
                        {
                            nowPlaying += album;

                            if (haveYear)
                            {
                                nowPlaying += ", " + year;
                            }
                        }
                        else
                        {
                            if (haveYear)
                            {
                                nowPlaying += year;
                            }
                        }
                    }

                    nowPlaying += ")";
                }

                // The uri is appended only for a titled item, because an untitled item already
                // uses the uri as its text.
                if (item.hasShareableUri())
                {
                    if (nowPlaying.length() > 0)
                    {
                        nowPlaying += " ";
                    }

                    nowPlaying += item.getUri();
                }
            }
            else
            {
                nowPlaying = item.getUri();

                if (nowPlaying == null || nowPlaying.length() <= 0)
                {
                    nowPlaying = "";
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Asks SetRingtoneService to set the item at a playlist index as ringtone, notification or
     * alarm sound. It refuses with a toast when external storage is not mounted, there is no
     * playlist or item, the item is a live stream, or a ringtone is wanted on a device without
     * voice service. ringtoneTypeName, used for two of these messages, throws for any type other
     * than the three RingtoneManager constants.
     */
    private void setAsSound(int position, int type)
    {
        String dirName = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(dirName))
        {
            if (playlist != null)
            {
                AudioItem item = null;

                // An invalid index leaves item null and leads to the could-not-get toast.
                if (playlist.isValidIndex(position))
                {
                    item = playlist.getItem(position);
                }

                if (item == null)
                {
                    Toast
                        .makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
                else if (item.getSource().isLiveStream())
                {
                    // Internet streams cannot be set as sounds.
                    Toast
                        .makeText(
                            this,
                            getString(
                                R.string.unable_to_set_live_stream,
                                ringtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                }
                else if (hasVoiceService() ||
                    type != RingtoneManager.TYPE_RINGTONE)
                {
                    // The service is started with the item, the playlist folder and the sound
                    // type.
                    Intent intent =
                        new Intent(this, SetRingtoneService.class);

                    intent.putExtra(
                        "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM",
                        item);
                    intent.putExtra(
                        "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                    intent.putExtra(
                        "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE",
                        type);
                    startService(intent);
                }
                else
                {
                    Toast
                        .makeText(
                            this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast
                .makeText(
                    this,
                    getString(
                        R.string.unable_to_set_no_external_storage,
                        ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing maxAge as the
     * MAX_AGE_MILLISECS extra; PlaylistManagerReceiver's LOADED and NOT_LOADED branches handle the
     * outcome.
     */
    private void startPlaylistLoad(long maxAge)
    {
        Intent intent =
            new Intent(
                "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.action.LOAD",
                null,
                this,
                Audio66582_PlaylistManager.class);

        intent.putExtra(
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
            "Audio66582_playlist.json");
        intent.putExtra(
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge);
        startService(intent);
    }

    /**
     * Shows the playlist in the list, creating the PlaylistAdapter the first time and swapping its
     * playlist afterwards, then restores the scroll position saved by saveListState. A null
     * listView skips everything, including the pending autoplay.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(
                    this,
                    playlist,
                    R.layout.audio_list_row_audio66582));
            }
            else
            {
                PlaylistAdapter adapter =
                    (PlaylistAdapter) getListAdapter();

                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null)
            {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                // Defaults of 0 put the first row at the top when nothing was saved.
                getListView().setSelectionFromTop(index, top);
            }

            // Track 0 starts only when the service is idle, or stopped on another playlist, so
            // playback already on this list is not restarted; the flag is cleared either way, so
            // this happens at most once per request.
            if (restorePending && playlist != null && audioService != null)
            {
                boolean otherIsPlaylist =
                    playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isIdle() ||
                    (audioService.isStopped() && !otherIsPlaylist))
                {
                    playTrack(0);
                }

                restorePending = false;
            }
        }
    }

    // Fills the track info fields from the item and its stream metadata.
    void setTrackInfo(AudioItem item, LoadedTrack info)
    {
        // Metadata is used only when it is present and not the shared empty instance; otherwise
        // the title is the item's own and the stream section stays empty.
        if (info != null && info != LoadedTrack.empty())
        {
            String separator = System.getProperty("line.separator");

            // With item title Radio and song title News, the title becomes Radio, a blank line,
            // then News.
            if (info.getSongTitle().length() > 0)
            {
                trackInfoTitle =
                    item.getTitle() + separator + separator + info.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }

            // Five lines: online or offline from a non-zero status, current and unique listeners,
            // peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast =
                new StringBuilder()
                    .append(
                        info.getStatus() != 0 ?
                            getString(R.string.metadata_status_online) :
                            getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(
                        getString(
                            R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners())))
                    .append(separator)
                    .append(
                        getString(
                            R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(separator)
                    .append(
                        getString(
                            R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(separator)
                    .append(
                        getString(
                            R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared, so those dialog sections stay hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Called with fetched metadata; it clears the in-flight task and item first, so a later save
     * no longer records a pending fetch, then posts TrackReadyRunnable to the handler.
     */
    void showTrackInfo(AudioItem item, LoadedTrack loadedTrack)
    {
        trackInfoTaskRef = null;
        trackInfoItem = null;

        if (handler != null)
        {
            handler.post(new TrackReadyRunnable(this, item, loadedTrack));
        }
    }

    /**
     * Shows the on icon only for SHUFFLE; any other mode shows the off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView indicator =
            (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null)
        {
            switch (mode)
            {
            case SEQUENTIAL:
                indicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                indicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                indicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies a playlist mode to both the screen's list and the service's list, persists it under
     * PLAYLIST_MODE and shows the toast when it is non-empty. Switching to SHUFFLE shuffles the
     * local list first; the service list is shuffled only when hasSameOrder says it does not match
     * the local one, so the same order is not shuffled a second time.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        Playlist serviceList = null;

        if (audioService != null)
        {
            serviceList = audioService.getPlaylist();
        }

        if (serviceList != null)
        {
            serviceList.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE)
            {
                if (playlist == null || !serviceList.hasSameOrder(playlist))
                {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs =
            getSharedPreferences(
                "com.BelvaRix.AghaniMisrya2017.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes before returning, so getPlaylistMode sees the new value at once.
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0)
        {
            showToast(toast);
        }
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each have their own icon; anything else shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView indicator =
            (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null)
        {
            switch (mode)
            {
            case OFF:
                indicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and the local list, updates the icon and persists it
     * under REPEAT_MODE, which getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode mode, String toast)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs =
            getSharedPreferences(
                "com.BelvaRix.AghaniMisrya2017.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0)
        {
            showToast(toast);
        }
    }

    /**
     * Shows exactly one of play or pause. Playing counts only when the service holds this screen's
     * playlist, so playback of another playlist shows play here.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        playing = playing && isPlayingPlaylist();

        if (playButton == null)
        {
            // Buttons are looked up once and then kept.
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isSeekBarTracked()
    {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty uri and an existing file at the path the
     * service gives for that uri.
     */
    boolean isCached(String uri)
    {
        return cacheService != null &&
            uri != null &&
            uri.length() > 0 &&
            new File(cacheService.getItemPath(uri)).exists();
    }

    /**
     * A null lastBad7Html makes any non-null html new; a null html is never new.
     */
    boolean isNewHtml(String html)
    {
        boolean isNew = html != null && !html.equals(lastBad7Html);

        return isNew;
    }

    /**
     * Starts playing a playlist index: marks it current, hands the playlist to the service and
     * sends its play action with TRACK_INDEX. The list adapter has to be set already, because the
     * item is read from it. Without a service, nothing is sent.
     */
    void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        AudioItem item =
            (AudioItem) getListAdapter().getItem(position);

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoPlay(false);
            Intent intent =
                new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
                position);
            startService(intent);
            // Clearing the cached title view makes updateSeekBar write the new track's title,
            // since it sets the title only while this view is null.
            trackTitleView = null;

            // Binds with the same play intent when no bind is done or pending; once bound, the
            // seek bar is refreshed at once.
            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    // Hands the service's playlist over to the given one, keeping the
    // current track where it can be found again.
    void syncServicePlaylist(Playlist newList)
    {
        if (audioService != null && newList != null)
        {
            Playlist oldList = audioService.getPlaylist();

            if (oldList != null)
            {

                // Index carrying applies only when the service's list is a different instance from
                // ours; a list that is not the same as the new one makes the method return and
                // stay in the service untouched.
                if (!oldList.isSameInstance(playlist))
                {
                    if (!oldList.isSameAs(newList))
                    {
                        return;
                    }

                    // Trace: the old index is 3 but the service's current item differs; that item
                    // is found at 7 in newList, so the index becomes 7. Found neither by item nor
                    // by uri, it is -1 and nothing is set.
                    int index = oldList.getCurrentIndex();

                    if (index == -1 ||
                        !AudioItem.isSame(
                            oldList.getItem(index),
                            audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null)
                        {
                            index = newList.indexOf(item);

                            if (index == -1)
                            {
                                index = newList.indexOfUri(item.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    if (newList.isValidIndex(index))
                    {
                        newList.setCurrentIndex(index);
                    }
                }

                // The new list takes the service's playback state whenever the service had a list.
                newList.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newList);
            audioService.syncPlaylist();
        }
    }

    /**
     * Reuses one Toast and replaces its text; null or empty text shows nothing.
     */
    private void showToast(String toast)
    {
        if (toast != null && toast.length() > 0)
        {
            if (this.toast == null)
            {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null)
            {
                this.toast.setText(toast);
                this.toast.show();
            }
        }
    }

    static boolean isPositionTracked()
    {
        return false;
    }

    /**
     * Names the three RingtoneManager types for messages; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type)
    {
        String name = "";

        switch (type)
        {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Lazily finds the total-time label and sets it when it is present.
     */
    private void setTotalTime(String time)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    static boolean isNowPlayingTracked()
    {
        return true;
    }

    /**
     * Starts a new pass of the cache sync task, which matches the cache entries of the playlist's
     * items to the playback state; a pass still running is cancelled first.
     */
    final void syncCache()
    {
        if (infoTask != null)
        {
            infoTask.cancel(true);
        }

        infoTask = new CacheSyncTaskAlt();
        infoTask.player = this;
        infoTask.execute();
    }

    /**
     * Lazily finds the current-time label; stopTimeBlink acts only after this view has been found.
     */
    final void setCurrentTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    static boolean isListTracked()
    {
        return false;
    }

    /**
     * Has the playlist manager expand the playlist from its resource arrays. A playlist with the
     * name, stored modes and owner but no arrays is published as the manager's current playlist.
     * The EXPAND intent then names the four track arrays and the save file and asks for a save
     * afterwards. The refresh spinner runs until PlaylistManagerReceiver gets an expansion result
     * or error. If the builder returns null, a toast is shown and the current list is redrawn.
     */
    final void expandPlaylist()
    {
        Intent intent =
            new Intent(
                "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio66582_PlaylistManager.class);

        Playlist playlist =
            new PlaylistBuilder(this)
                .setName("Audio66582/playlist_478738_499528_66582")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();

        if (playlist != null)
        {
            Audio66582_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio66582_track_files);
            intent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio66582_track_titles);
            intent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio66582_track_descriptions);
            intent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio66582_track_types);
            intent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
                "Audio66582_playlist.json");
            intent.putExtra(
                "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast
                .makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Records the text in statusText, which is saved with the instance state, even when the title
     * view cannot be found.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * The saved preference wins, defaulting to OFF; the playlist and then the service are
     * consulted only when preferences are unavailable. A stored name that is not a RepeatMode
     * constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences prefs =
            getSharedPreferences(
                "com.BelvaRix.AghaniMisrya2017.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null)
        {
            String modeName = prefs.getString(
                "REPEAT_MODE",
                RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        SharedPreferences prefs =
            getSharedPreferences(
                "com.BelvaRix.AghaniMisrya2017.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null)
        {
            String modeName = prefs.getString(
                "PLAYLIST_MODE",
                PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(modeName);
        }

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the first visible row and its pixel offset, which refreshList reads back, plus the
     * player state and current index when there is a playlist. A missing first child gives an
     * offset of 0.
     */
    private void saveListState()
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null)
                {
                    editor.putString(
                        "playerState",
                        playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * The service counts as playing this screen's list when its playlist isSameAs ours; most
     * playback updates check this first.
     */
    final boolean isPlayingPlaylist()
    {
        boolean isPlaying =
            audioService != null &&
                playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());

        return isPlaying;
    }

    /**
     * Stops the blink and forces the label visible, so a blink stopped mid-cycle cannot leave it
     * hidden; skipped until the label has been found.
     */
    void stopTimeBlink()
    {
        if (progressTicker != null && currentTimeView != null)
        {
            progressTicker.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having voice service; only PHONE_TYPE_NONE counts as
     * lacking it.
     */
    private boolean hasVoiceService()
    {
        TelephonyManager telMgr =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasService =
            telMgr == null || telMgr.getPhoneType() !=
                TelephonyManager.PHONE_TYPE_NONE;

        return hasService;
    }

    /**
     * Builds a plain-text share intent. The service's now-playing text, unless it is the no_track
     * string, and the current item's shareable uri come first. Without a track in the service, the
     * local current item is used; if that gives nothing too, the app title is shared.
     */
    private Intent buildShareIntent()
    {
        String nowPlaying = "";

        if (audioService != null && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();

            if (title != null &&
                title.length() > 0 &&
                !title.equals(getString(R.string.no_track)))
            {
                nowPlaying = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.hasShareableUri())
            {
                if (nowPlaying.length() > 0)
                {
                    nowPlaying += " ";
                }

                nowPlaying += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0)
        {
            nowPlaying =
                getString(
                    R.string.listening_to,
                    ActionBarHelper.getAppTitle(this, themeStyle));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);

        return intent;
    }

    /**
     * Shows the spinner in the refresh item, or records that onCreateOptionsMenu should start it
     * once the item exists.
     */
    private void showRefreshProgress()
    {
        // The menu item might not be there yet when this is called.
        if (refreshItem != null)
        {
            refreshItem
                .setActionView(
                    R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Puts the seek bar and the current-time label back at zero.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Also clears the deferral flag, so a later menu creation does not start a stale spinner.
     */
    final void hideRefreshProgress()
    {
        // The menu item might not be there yet when this is called.
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * Syncs the seek bar with the service. It is enabled only while the service plays this
     * screen's list; max is the duration, and a position or duration of -1 shows 0:00. While
     * playing, it schedules progressRunnable one second later; it also reinstalls the seek
     * listener and updates the buttons.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);

                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());

                    // The title is filled from the service only when no title view is cached, as
                    // after playTrack or onStop.
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();

                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();

                    if (duration != -1)
                    {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                seekBar
                    .setOnSeekBarChangeListener(new ProgressSeekListener3(
                        this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the playlist as the manager's current playlist before starting the service with
     * the SAVE action and the file name.
     */
    final void savePlaylist()
    {
        Intent intent =
            new Intent(
                "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.action.SAVE",
                null,
                this,
                Audio66582_PlaylistManager.class);

        intent.putExtra(
            "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
            "Audio66582_playlist.json");
        Audio66582_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlink()
    {
        if (progressTicker != null)
        {
            progressTicker.startBlinking();
        }
    }

    /**
     * Icons follow the stored modes, not the list's own.
     */
    void updateModeIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(
        int requestCode,
        int resultCode,
        Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands the playlist to the service and starts the current
     * index, or 0 without a playlist; pause and stop send the service's actions. Prev and next go
     * to the service when it plays this list; otherwise they move the local cursor and redraw the
     * rows. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent intent =
                        new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    intent
                        .putExtra(
                            "com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent
                        .putExtra(
                            "com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent =
                        new Intent(
                            audioService.getPauseAction(),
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
                    Intent intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent =
                        new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter =
                        (BaseAdapter) getListAdapter();

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent =
                        new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter =
                        (BaseAdapter) getListAdapter();

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(
                        PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(
                        PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode mode = getRepeatMode();

                switch (mode)
                {
                case OFF:
                    setRepeatMode(
                        RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(
                        RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(
                        RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Context items carry the list position as item id and the action as group id;
     * onCreateContextMenu adds groups 1 to 4 and 6, and the other group ids handle download,
     * playback and cache actions. positionOffset turns the position into a playlist index. An id
     * of -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;
        int position = item.getItemId();

        if (position != -1)
        {
            position += positionOffset;
            handled = true;

            switch (item.getGroupId())
            {
            case 1: // Ringtone
                if (ringtoneEnabled)
                {
                    setAsSound(
                        position,
                        RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Notification sound
                if (notificationEnabled)
                {
                    setAsSound(
                        position,
                        RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Alarm sound
                if (alarmEnabled)
                {
                    setAsSound(
                        position,
                        RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // Share
                if (shareEnabled)
                {
                    Intent intent = null;

                    if (playlist != null)
                    {
                        AudioItem audioItem =
                            playlist.getItem(position);

                        if (audioItem != null)
                        {
                            String nowPlaying =
                                buildNowPlayingText(audioItem);

                            if (nowPlaying.length() == 0)
                            {
                                nowPlaying =
                                    getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getAppTitle(
                                            this,
                                            themeStyle));
                            }

                            intent =
                                new Intent(
                                    android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent
                                .putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    nowPlaying);
                        }
                        else
                        {
                            Toast
                                .makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG)
                                .show();
                        }
                    }
                    else
                    {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;
            // Only records the item and opens the progress dialog; onPrepareDialog starts the
            // fetch.
            case 6: // Get track info
                if (playlist != null)
                {
                    AudioItem audioItem =
                        playlist.getItem(position);

                    if (audioItem != null)
                    {
                        audioItem.getSource().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(GETTING_TRACK_INFO_DIALOG_ID);
                    }
                }
                break;
            // Downloads go straight to the bound cache service or, without it, start the service
            // with a DOWNLOAD intent; live streams and non-cacheable items are skipped. Groups 11
            // and 12 differ only in the last argument and the AUTOPLAY extra.
            case 11: // Download, then play
                if (playlist != null)
                {
                    AudioItem audioItem =
                        playlist.getItem(position);

                    if (audioItem != null &&
                        audioItem.isCacheable() &&
                        !audioItem.getSource().isLiveStream())
                    {
                        if (cacheService != null)
                        {
                            cacheService.downloadFile(
                                audioItem.getUri(),
                                false,
                                true);
                        }
                        else
                        {
                            Intent intent =
                                new Intent(
                                    "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent
                                .putExtra(
                                    "com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
                                    audioItem.getUri());
                            intent
                                .putExtra(
                                    "com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12: // Download, no play
                if (playlist != null)
                {
                    AudioItem audioItem =
                        playlist.getItem(position);

                    if (audioItem != null &&
                        audioItem.isCacheable() &&
                        !audioItem.getSource().isLiveStream())
                    {
                        if (cacheService != null)
                        {
                            cacheService.downloadFile(
                                audioItem.getUri(),
                                false,
                                false);
                        }
                        else
                        {
                            Intent intent =
                                new Intent(
                                    "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent
                                .putExtra(
                                    "com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
                                    audioItem.getUri());
                            intent
                                .putExtra(
                                    "com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13: // Cancel download
                if (playlist != null &&
                    cacheService != null)
                {
                    AudioItem audioItem =
                        playlist.getItem(position);

                    if (audioItem != null)
                    {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14: // Play
                playTrack(position);
                break;
            case 15: // Play
                playTrack(position);
                break;
            // Pause and stop act only on the current track of the list the service is playing.
            case 16: // Pause
                if (audioService != null &&
                    playlist != null &&
                    playlist.isSameAs(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(position))
                {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent =
                            new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                }
                break;
            case 17: // Stop
                if (audioService != null &&
                    playlist != null &&
                    playlist.isSameAs(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(position))
                {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent =
                            new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                }
                break;
            // Resets the item's cached size to 0 and redraws the rows; when it is the playing
            // track, playback first seeks to 0.
            case 18: // Clear download data
                if (audioService != null && playlist != null)
                {
                    boolean refresh = false;
                    boolean isPlaying =
                        playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position);

                    if (isPlaying)
                    {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (cacheService != null)
                        {
                            cacheService.setItemSize(
                                playlist.getItemUri(position),
                                0);
                        }

                        refresh = true;
                    }
                    else if (cacheService != null)
                    {
                        cacheService.setItemSize(
                            playlist.getItemUri(position),
                            0);
                        refresh = true;
                    }

                    if (refresh)
                    {
                        BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes through the bound cache service or, without it, through a DELETE intent.
            case 19: // Delete cached file
                if (playlist != null)
                {
                    AudioItem audioItem =
                        playlist.getItem(position);

                    if (audioItem != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService
                                .deleteCachedFile(audioItem.getUri());
                        }
                        else
                        {
                            Intent intent =
                                new Intent(
                                    "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent
                                .putExtra(
                                    "com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen: inflates the controls stub, wires the buttons, sets up the action bar and
     * background, and restores the track info and menu state from savedInstanceState before
     * getting a playlist. If the playlist manager is idle, an expandable playlist is loaded
     * through it and any other is built here from the track arrays. If the manager is busy, only
     * the flags and the refresh spinner are restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub viewStub =
            (ViewStub) findViewById(R.id.music_controls);

        if (viewStub != null)
        {
            viewStub.setLayoutResource(
                R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View controls = viewStub.inflate();

            if (controls == null)
            {
                viewStub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView =
                    (TextView) controls
                        .findViewById(R.id.track_title);

                if (titleView != null)
                {
                    // A parse failure leaves the layout's title colour.
                    try
                    {
                        titleView
                            .setTextColor(Color
                                .parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Not a valid color.
                    }
                }
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);

        if (button != null)
        {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);

        if (button != null)
        {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.stop);

        if (button != null)
        {
            button.setOnClickListener(this);
        }

        View view =
            findViewById(R.id.indicator_shuffle_box);

        if (view != null)
        {
            view.setOnClickListener(this);
        }

        view = findViewById(R.id.indicator_repeat_box);

        if (view != null)
        {
            view.setOnClickListener(this);
        }

        if (themeStyle == -1)
        {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();

        if (bar != null)
        {
            ActionBarHelper
                .setupActionBar(
                    bar,
                    false,
                    themeHelper
                        .shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, themeStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage =
            (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null)
        {
            ImageLoader.loadImage(
                backgroundImage,
                getResources(),
                R.drawable.audio66582_background_image);
        }

        boolean haveTrackInfo = false;

        if (savedInstanceState != null)
        {
            showingTrackInfo =
                savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastBad7Html =
                savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBad7Html;

            trackInfoItem =
                (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // A saved in-flight item means a fetch was interrupted; it changes the load age below.
            haveTrackInfo = trackInfoItem != null;
            trackInfoTitle =
                savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum =
                savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear =
                savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt(
                    "TrackInfoScrollY",
                    0);
            statusText =
                savedInstanceState.getString("StatusText");

            // Only a saved text is pushed to the title view; null leaves the layout's text.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            startProgressWhenReady =
                savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistIsExpandable =
                savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        restorePending = false;

        if (!Audio66582_PlaylistManager.isLoadingOrExpanding(this))
        {
            // An expandable playlist goes through the playlist manager;
            // otherwise it is built here directly.
            playlistIsExpandable =
                Playlist
                    .isExpandable(
                        this,
                        R.array.Audio66582_track_types,
                        R.array.Audio66582_track_files);

            // The age passed is 0 instead of one day when track info was showing or being fetched
            // before recreation.
            if (playlistIsExpandable)
            {
                needRefreshAction = true;
                // 86400000 ms is one day.
                startPlaylistLoad(
                    (!showingTrackInfo && !haveTrackInfo) ?
                        86400000L :
                        0);
            }
            else
            {
                // Built directly from the four track arrays and the stored modes, then shown at
                // once.
                playlist =
                    new PlaylistBuilder(this)
                        .setName("Audio66582/playlist_478738_499528_66582")
                        .setResources(
                            this,
                            R.array.Audio66582_track_files,
                            R.array.Audio66582_track_titles,
                            R.array.Audio66582_track_descriptions,
                            R.array.Audio66582_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        }
        else
        {
            // After recreation the flags come from the saved state; only a fresh start recomputes
            // them.
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistIsExpandable =
                    Playlist
                        .isExpandable(
                            this,
                            R.array.Audio66582_track_types,
                            R.array.Audio66582_track_files);
            }

            if (Audio66582_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(
            this,
            (LinearLayout) findViewById(R.id.contentLayout));
        AdManager.onActivityCreated(this);

        WindowManager mgr =
            (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = mgr.getDefaultDisplay();

        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries keyed by the raw list position as item id; onContextItemSelected adds
     * positionOffset back. Nothing is added for an index outside the playlist, and the ringtone
     * entry also needs voice service.
     */
    @Override
    public void onCreateContextMenu(
        ContextMenu menu,
        View view,
        ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);

            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                // Info is offered only for an existing item.
                menu.add(
                    6,
                    info.position,
                    0,
                    R.string.audio_context_menu_track_info);
            }
            else
            {
                menu
                    .setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasVoiceService())
            {
                menu
                    .add(
                        1,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled)
            {
                menu
                    .add(
                        2,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu
                    .add(
                        3,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                menu
                    .add(
                        4,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
        case ABOUT_DIALOG_ID:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case TRACK_INFO_DIALOG_ID:
            // The inflated view is kept in trackInfoView so onPrepareDialog can fill it each time
            // the dialog is shown.
            trackInfoView =
                LayoutInflater
                    .from(this)
                    .inflate(
                        R.layout.audio_track_info,
                        null);
            dialog =
                new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(
                        android.R.string.ok,
                        new ResetLoadingOnClick(this))
                    .setOnCancelListener(
                        new ResetLoadingOnCancel(this))
                    .create();
            break;
        case GETTING_TRACK_INFO_DIALOG_ID:
            {
                ProgressDialog progDialog =
                    new ProgressDialog(this);
                dialog = progDialog;
                progDialog
                    .setMessage(getString(R.string.getting_track_info));
                progDialog.setIndeterminate(true);
                progDialog.setOnCancelListener(
                    new CancelTaskOnCancel(this));
            }
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Builds the options menu. The share provider gets an intent built now, so it reflects the
     * track at menu creation. The refresh item is kept only when needRefreshAction is set, and a
     * spinner deferred by showRefreshProgress is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(
            R.menu.audio_list_options_menu,
            menu);

        if (shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null)
            {
                ShareActionProvider shareProvider =
                    (ShareActionProvider) item.getActionProvider();

                if (shareProvider != null)
                {
                    shareProvider
                        .setShareHistoryFileName("share_history.xml");
                    shareProvider
                        .setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata task and drops the service reference and the background drawables.
     */
    @Override
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService temp = audioService;

        if (trackInfoTaskRef != null)
        {
            trackInfoTaskRef.cancel(true);
            trackInfoTaskRef = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(
        ListView l,
        View v,
        int position,
        long id)
    {
        // A negative index is ignored.
        int index = position + positionOffset;

        if (index >= 0)
        {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle choices leave handled false, so ActionBarHelper and the superclass also see them;
     * repeat choices count as handled only with a playlist. goto_current_track always shows the
     * no_current_track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                Intent intent =
                    new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

            handled = true;
            break;
        case R.id.refresh:
            saveListState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService service = audioService;
            }

            Toast
                .makeText(
                    this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }

        return handled ||
            ActionBarHelper.handleOptionsItem(this, item) ||
            super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position on every pause so refreshList can restore it.
     */
    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    /**
     * Fills the info dialog, or starts the fetch for the progress dialog. In the info dialog, each
     * of the artist, album, year, stream and description sections, with its heading and divider,
     * is shown only when its text is non-empty.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG_ID)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textView =
                    (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null)
                {
                    if (trackInfoTitle != null &&
                        trackInfoTitle.length() > 0)
                    {
                        textView.setText(trackInfoTitle);
                    }
                    else
                    {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        // ScrollToRunnable is posted rather than run now, so it runs after this
                        // method has filled the dialog.
                        if (scrollView != null)
                        {
                            scrollView
                                .post(new ScrollToRunnable(
                                    this,
                                    scrollView));
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG_ID)
        {
            AudioItem item = trackInfoItem;

            // Live streams get metadata from MetadataFetchTask unless isNewHtml rejects the uri,
            // in which case empty info is shown at once.
            if (item != null)
            {
                if (item.getSource().isLiveStream())
                {
                    String html = item.getUri();

                    if (isNewHtml(html))
                    {
                        trackInfoItem = item;
                        TrackCallback callback = new TrackCallback(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        trackInfoTaskRef = fetchTask;
                        fetchTask.execute(item.getUri());
                    }
                    else
                    {
                        showTrackInfo(item, LoadedTrack.empty());
                    }
                }
                else
                {
                    trackInfoItem = item;
                    TrackInfoCallback2 callback =
                        new TrackInfoCallback2(this, item);

                    // Asset tracks are opened from the app's assets under the playlist folder when
                    // one is set; folder a and file b.mp3 give a/b.mp3.
                    if (item.isAsset())
                    {
                        MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                        trackInfoTaskRef = loadTask;

                        try
                        {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;

                            if (folder != null && !"".equals(folder))
                            {
                                fileName = folder + "/" + fileName;
                            }

                            AssetFileDescriptor fd = getAssets().openFd(fileName);
                            loadTask.execute(fd);
                        }
                        catch (IOException ex)
                        {
                            // If the asset cannot be opened, the fetch is abandoned and
                            // ShowTrackInfoRunnable2 is posted with the item.
                            ex.printStackTrace();
                            trackInfoTaskRef = null;
                            trackInfoItem = null;

                            if (handler != null)
                            {
                                handler.post(new ShowTrackInfoRunnable2(this, item));
                            }
                        }
                    }
                    else
                    {
                        // Other tracks are read from their uri by RemoteInfoTask.
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        trackInfoTaskRef = remoteTask;
                        remoteTask.execute(item.getUri());
                    }
                }
            }
            else
            {
                // Without an item, ShowTrackInfoErrorRunnable is posted.
                if (handler != null)
                {
                    handler.post(new ShowTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();

            if (submenu != null)
            {
                PlaylistMode mode = getPlaylistMode();
                MenuItem sub =
                    submenu.findItem(
                        mode == PlaylistMode.SEQUENTIAL ?
                            R.id.shuffle_mode_off :
                            R.id.shuffle_mode_on);

                if (sub != null)
                {
                    sub.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();

            if (submenu != null)
            {
                RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;

                switch (mode)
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
                    break;
                }

                MenuItem sub = submenu.findItem(id);

                if (sub != null)
                {
                    sub.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's last status decides: EXPANDED expands again from
     * the arrays, SAVED reloads the file with the one-day age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistIsExpandable)
        {
            AdManager.isEnabled();

            PlaylistStatus status = Audio66582_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the in-flight info item, the info dialog texts and scroll
     * offset, the menu flags and the title; onRestoreInstanceState reads the list state back and
     * onCreate reads the rest.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null)
        {
            savedInstanceState
                .putParcelable(
                    "GettingTrackInfo",
                    trackInfoItem);
        }

        savedInstanceState
            .putString("LastBad7Html", lastBad7Html);
        savedInstanceState.putBoolean(
            "ShowingTrackInfo",
            showingTrackInfo);

        // The scroll offset is written only while the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view =
                trackInfoView.findViewById(R.id.scrollview);

            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt(
                    "TrackInfoScrollY",
                    trackInfoScrollY);
            }
        }

        savedInstanceState.putString(
            "TrackInfoTitle",
            trackInfoTitle);
        savedInstanceState.putString(
            "TrackInfoAlbum",
            trackInfoAlbum);
        savedInstanceState.putString(
            "TrackInfoArtist",
            trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString(
            "TrackInfoShoutcast",
            trackInfoShoutcast);
        savedInstanceState.putString(
            "TrackInfoDescription",
            trackInfoDescription);
        savedInstanceState.putBoolean(
            "StartProgressWhenActionReady",
            startProgressWhenReady);
        savedInstanceState.putBoolean(
            "NeedRefreshAction",
            needRefreshAction);
        savedInstanceState.putBoolean(
            "PlaylistIsExpandable",
            playlistIsExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the services and registers the receivers for this visible period. The audio bind is
     * skipped when already bound or requested, while the cache service is bound every time,
     * matching the unconditional unbind in onStop. Receivers are created only when null, so a
     * repeated onStart does not register twice; the seek bar is then brought up to date.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        AdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent intent =
                new Intent(
                    "com.BelvaRix.AghaniMisrya2017.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            intent
                .putExtra(
                    "com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
                    0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        if (audioServiceReceiver == null)
        {
            // Register for broadcasts from the audio service.
            IntentFilter filter =
                new IntentFilter(
                    "com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
            filter
                .addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter
                .addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
            filter
                .addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
            filter
                .addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
            filter
                .addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver =
                new Audio66582$AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            // Register for broadcasts from the ringtone service.
            IntentFilter filter =
                new IntentFilter(
                    "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver =
                new Audio66582$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            // Register for broadcasts from the playlist manager.
            IntentFilter filter =
                new IntentFilter(
                    "com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter
                .addAction("com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter
                .addAction("com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter
                .addAction("com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter
                .addAction("com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =
                new Audio66582$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(
                    playlistManagerReceiver,
                    filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is saving or expanding,
     * cancels the cache sync, unbinds both services, unregisters the receivers and drops cached
     * views, so onStart and updateSeekBar find fresh ones.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistIsExpandable &&
            !Audio66582_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }

        if (serviceBound || serviceBindRequested)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        unbindService(cacheConnection);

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

        trackTitleView = null;
        seekBar = null;
        // Make sure we remove the progress bar.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
