/*
 * Shows one playlist of audio tracks in a list with transport buttons, shuffle and repeat
 * indicators and per-track context actions, and drives playback through AudioService and downloads
 * through AudioCacheService. onStart binds both services and registers three broadcast receivers
 * whose callbacks write back into this activity's fields and views; onStop undoes each of these,
 * so the two must stay paired. The playlist is either built at once from resource arrays or, when
 * expandable, loaded or expanded by Audio66637_PlaylistManager and handed back through that
 * class's static current playlist. Shuffle and repeat choices live in shared preferences and are
 * reread on each use.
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
 * Defines a simple list activity for the audio playback feature.
 */
public class Audio66637 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Action bar theme id. -1 means not resolved yet, so onCreate asks ActionBarHelper for it only
     * once per instance; the share texts pass it when falling back to the app title.
     */
    int theme = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on the first showToast call and then reused, so each new message is set on the same
     * Toast object instead of making a new one.
     */
    private Toast toast = null;

    // True if audio service is available, false otherwise.
    boolean serviceBound = false;
    /**
     * True from the moment bindService is called in onStart or playTrack until onStop unbinds.
     * Together with serviceBound, it keeps onStart from issuing a second bind while one is
     * outstanding.
     */
    private boolean bindRequested = false;

    /**
     * Feature switches, all on. Each of the first four gates both the entry added in
     * onCreateContextMenu and the matching group in onContextItemSelected. shareMenuEnabled
     * decides whether the action bar share item keeps its provider or is removed.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    boolean busy = false;

    /**
     * Created with the activity, so it is tied to the thread that constructs it; postTrackInfo and
     * onPrepareDialog post their result runnables through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; it stays -1 if no display was returned.
     */
    private int rotation = -1;
    
    /**
     * Static, so one checker serves every instance; onCreate asks it whether the action bar shows
     * home-as-up.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();
    private static boolean initialized = true;

    static boolean isInitialized() {
        return initialized;
    }

    // For connecting to the audio service.
    private ServiceConnection audioConnection = new AudioServiceConnection6(this);
    /**
     * Both connection objects are kept in fields because unbindService in onStop must receive the
     * same instances that were passed to bindService.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

    /**
     * Blinks the current time label while playback is paused; startTimeBlink and stopTimeBlink
     * start and stop it.
     */
    ProgressController progressController = new ProgressController(new ToggleVisibilityRunnable(this));
    /**
     * Posted on the seek bar with a one second delay by updatePlaybackUi, and only while the
     * service reports it is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable5(this);

    PendingRequest pendingTask;
    /**
     * The activity's own playlist. It is replaced when the playlist manager broadcasts a loaded or
     * expanded list, and it is compared with the service's playlist through isSameAs to decide
     * whether the service is playing this activity's tracks.
     */
    Playlist playlist;
    /**
     * Computed in onCreate from the track type and file resource arrays and saved in instance
     * state. When true, the list comes from the playlist manager, onRestart may reload or expand
     * it, and onStop saves it.
     */
    private boolean playlistExpandable;

    /**
     * Cached title view. playTrack and onStop set it to null, and updatePlaybackUi treats null as
     * the signal to refresh the status text from the service before the view is looked up again.
     */
    private TextView trackTitleView;
    /**
     * Bound playback service. onDestroy sets it to null, and the click handlers skip their service
     * calls while it is null.
     */
    AudioService audioService;
    private Audio66637$AudioServiceReceiver audioServiceReceiver;
    boolean serviceReady;
    /**
     * Bound cache service. While it is null, the download and delete actions fall back to starting
     * AudioCacheService with an intent, and cancel download does nothing.
     */
    AudioCacheService audioCacheService;
    private Audio66637$SetRingtoneReceiver setRingtoneReceiver;
    private Audio66637$PlaylistManagerReceiver playlistManagerReceiver;

    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView timeCurrent;
    private TextView timeTotal;
    SeekBar seekBar;
    
    /**
     * At most one sync pass is tracked: syncCache cancels the previous one before starting
     * another, and onStop cancels and drops it.
     */
    private CacheSyncTask4 cacheSyncTask;
    /**
     * Remembers a refresh spinner request made before the refresh menu item exists.
     * onCreateOptionsMenu replays it, hideRefreshProgress clears it, and it survives recreation
     * through instance state.
     */
    private boolean startProgressWhenReady;

    /* UI elements belonging to track info dialog. */
    private View trackInfoView;

    /* Data fields for track info dialog. */
    String trackTitle;
    /**
     * Track info dialog contents. setTrackInfo fills them and always empties album, artist and
     * year; onPrepareDialog shows them; onSaveInstanceState and onCreate carry them across
     * recreation.
     */
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Vertical scroll of the track info dialog. It is captured in onSaveInstanceState only while
     * the dialog is showing, and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;

    /* Metadata fetcher and the item for which it was requested. */
    AudioItem infoItem;
    /**
     * Metadata task now running for infoItem. postTrackInfo and the asset-open failure path clear
     * it, and onDestroy cancels it.
     */
    MetadataTask2 trackInfoTask;

    /* State for track info dialog. */
    boolean showingTrackInfo;
    /**
     * URL whose metadata fetch is to be skipped by shouldFetchMetadata, kept across recreation
     * under the LastBad7Html key. Being volatile, a write on one thread is visible to reads on
     * others.
     */
    volatile String lastBadHtml;
    
	/**
	 * Builds share text for one item: the title, then the non-empty parts among artist, album and
	 * year in parentheses, then the URI when the item reports a shareable one; with no title, the
	 * URI alone is used. For example, title Song, artist A, album B, no year and no shareable URI
	 * give "Song (A, B)", which is then placed into the listening_to string.
	 */
	private String getListeningText(AudioItem item) {
		String nowPlayingText = "";

		if (item != null) {
			String itemText = item.getTitle();

			if (itemText != null && itemText.length() > 0) {
				nowPlayingText = itemText;

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);

				// The separators depend on which parts exist, so no leading or doubled comma
				// appears: artist and year give "(A, Y)", and year alone gives "(Y)".
				if (haveArtist || haveAlbum || haveYear) {
					nowPlayingText += " (";

					if (haveArtist) {
						nowPlayingText += artist;

						if (haveAlbum) {
							nowPlayingText += ", " + album;
						}

						if (haveYear) {
							nowPlayingText += ", " + year;
						}
					} else if (haveAlbum) {
						nowPlayingText += album;

						if (haveYear) {
							nowPlayingText += ", " + year;
						}
					} else if (haveYear) {
						nowPlayingText += year;
					}

					nowPlayingText += ")";
				}

				// The shareable URI is added only on the titled path; the untitled path already
				// uses the URI as the whole text.
				if (item.hasShareableUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUri();
				}
			} else {
				itemText = item.getUri();

				if (itemText != null && itemText.length() > 0) {
					nowPlayingText = item.getUri();
				}
			}
		}

		// A null item, or one with neither title nor URI, still yields the listening_to string,
		// with an empty argument.
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Sets a track as the ringtone, notification sound, or alarm sound.
	 *
	 * @param position The position (row) in the list.
	 * @param type     The type of sound (ringtone, notification sound, or alarm
	 *                 sound) to set. Use values defined for RingtoneManager
	 *                 (TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM).
	 */
	private void setRingtone(int position, int type) {
		// Checks run in a fixed order: external storage mounted, playlist present, index valid,
		// then item type. The first failure shows a long toast, and only an item that passes every
		// check is sent to SetRingtoneService.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range position becomes null here, so it reaches the could-not-get-item
				// toast rather than calling getItem with a bad index.
				AudioItem item = playlist.isValidIndex(position)
						? playlist.getItem(position)
						: null;
				if (item != null) {
					// Live streams are refused for every sound type; the isPhone check below
					// applies only to the ringtone type.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item, the playlist folder and the
						// RingtoneManager type. getSoundTypeName is called only for the failure
						// messages, so it throws only on those paths.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra(
								"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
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
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
    
     /**
      * Starts loading the playlist.
      */
     private void loadPlaylist(long maxAge)  {

         // Asks Audio66637_PlaylistManager to load the saved playlist file. onStart registers for
         // its PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts, and the receiver reads the
         // loaded list back through getCurrentPlaylist.
         Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.action.LOAD", null, this, Audio66637_PlaylistManager.class);
         intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66637_playlist.json");
         // maxAge is in milliseconds: onCreate passes one day (86,400,000) or 0, and onRestart
         // passes one day.
         intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

         startService(intent);
     }

	/**
	 * Updates the UI to display the current playlist.
	 *
	 * @param listView The list view.
	 */
	void showPlaylist(ListView listView) {
		// Restored scroll position. Both stay 0, and nothing at all happens, when no list view is
		// given.
		int listIndex = 0;
		int listTop = 0;

		if (listView != null) {
			// Get the list ready to receive items.
			if (getListAdapter() == null) {
				// The first call installs a PlaylistAdapter; later calls hand the new playlist to
				// the existing adapter.
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio66637));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Reads the position that saveListState wrote to this activity's own preferences; with
			// nothing saved, the list goes to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				listIndex = prefs.getInt("listIndex", 0);
				listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Start a pending playback request once the playlist is shown.
			if (pendingPlay && playlist != null && audioService != null) {
				// Track 0 starts only when the service is idle, or when it is stopped on a
				// different playlist; a service stopped on this same playlist is left alone.
				boolean samePlaylist = playlist
						.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isStopped() && !samePlaylist)) {
					playTrack(0);
				}

				// The pending request is consumed after one check, whether or not playback
				// started.
				pendingPlay = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the loaded stream information.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack info) {
		// Compares by reference with the value LoadedTrack.empty() returns, so only that value or
		// null takes the no-information path.
		if (info != null && info != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			// When the stream reports a song title, it is placed under the item title after a
			// blank line.
			if (info.getSongTitle().length() > 0) {
				trackTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			// Builds five lines: online or offline (a non-zero status counts as online), current
			// and unique listeners, peak listeners, maximum listeners, and bitrate.
			trackShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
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
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		// Artist, album and year are cleared on both paths, so onPrepareDialog hides those rows. A
		// stream with no information also gets an empty Shoutcast text, which hides that row too.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}

	/**
	 * Clears the pending track info request and posts the result to the UI thread.
	 */
	void postTrackInfo(AudioItem item, LoadedTrack info) {
		// Clearing the task and item before posting means onSaveInstanceState no longer stores
		// GettingTrackInfo, so a recreated activity does not restart the fetch. TrackLoadRunnable3
		// then runs on the handler's thread.
		trackInfoTask = null;
		infoItem = null;
		if (handler != null) {
			handler.post(new TrackLoadRunnable3(this, item, info));
		}
	}
	
    /**
     * Update UI to reflect changing shuffle mode.
     */
    private void showPlaylistMode(PlaylistMode mode) {
        // Does nothing when the shuffle indicator is not in the layout; any mode other than
        // SHUFFLE shows the off icon.
        ImageView playModeView = (ImageView) findViewById(R.id.indicator_shuffle);
        if(playModeView != null) {
            switch(mode) {
                case SEQUENTIAL:
                    playModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    playModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    playModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
	/**
	 * Handles user shuffle mode selection.
	 *
	 * @param mode The new shuffle mode.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		// Applies the mode to the activity's playlist, shuffling it for SHUFFLE. It then applies
		// the mode to the service's playlist, updates the indicator, saves the choice and shows
		// the optional toast.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null
				? audioService.getPlaylist()
				: null;
		// The service playlist is shuffled only when hasSameOrder says its order differs from
		// ours, or when this activity has no playlist; otherwise it keeps the order just produced
		// above.
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// Don't shuffle the service playlist again if it already has our order.

				boolean shouldShuffle = false;

				if (playlist != null) {
					if (!servicePlaylist.hasSameOrder(playlist)) {
						shouldShuffle = true;
					}
				} else {
					shouldShuffle = true;
				}

				if (shouldShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}

		showPlaylistMode(mode);

		// The saved value, not the playlist, is what getSavedPlaylistMode, the shuffle toggle in
		// onClick and onPrepareOptionsMenu read back; commit writes it synchronously.
		SharedPreferences prefs = getSharedPreferences(
			"com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// The options menu passes null, so only the indicator clicks show a toast.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	 /**
     * Update UI to reflect changing repeat mode.
     */
    private void showRepeatMode(RepeatMode mode) {
        // Same pattern as showPlaylistMode: nothing happens when the repeat indicator is missing,
        // and the off icon shows for OFF or any unlisted mode.
        ImageView loopModeView = (ImageView) findViewById(R.id.indicator_repeat);
        if(loopModeView != null) {
            switch(mode) {
                case OFF:
                    loopModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    loopModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    loopModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    loopModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Handles user repeat mode selection.
     *
     * @param mode The new repeat mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        // Unlike setPlaylistMode, this sets the repeat mode on the service itself rather than on
        // its playlist, and nothing is reordered. The choice is then saved under REPEAT_MODE for
        // getSavedRepeatMode.
        if(audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if(playlist != null) {
            playlist.setRepeatMode(mode);
        }

        showRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if(toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

	/**
	 * Shows or hides the play and pause buttons.
	 *
	 * @param playing Tells whether we're playing or not.
	 */
	void showPlayButtons(boolean playing) {
		// The pause button shows only when playing is true and the service is on this activity's
		// playlist; otherwise the play button shows. For example, if the service is playing
		// another playlist, the play button stays visible here.
		boolean show = playing && isPlayingOurPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tells whether the cache service holds a downloaded file for the given URI.
	 */
	boolean isCached(String uri) {
		// Short-circuits on a missing service or an empty URI, so the file system is checked only
		// for a path the cache service produced.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	/**
	 * Starts a new pass of the cache sync task, which matches the cache entries of the playlist's
	 * items to the playback state; a pass still running is cancelled first.
	 */
	void syncCache() {
		// cancel(true) is requested before the field is replaced, so a pass started for an older
		// state is no longer the tracked one.
		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		// A fresh instance is made for each pass, and its activity field is set before execute so
		// the task can reach this activity.
		cacheSyncTask = new CacheSyncTask4();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	/**
	 * Indicates if we should try to download the metadata for the HTML item.
	 *
	 * @param audioUrl The URI of the item.
	 * @return true if we should proceed with loading the metadata of this
	 * item, false otherwise.
	 */
	boolean shouldFetchMetadata(String audioUrl) {
		// A null URL returns false; while lastBadHtml is null, every non-null URL is tried.
		boolean shouldTry = false;

		// Only skip the item that failed last time.

		if (audioUrl != null && !audioUrl.equals(lastBadHtml)) {
			shouldTry = true;
		}

		return shouldTry;
	}
	
	/**
	 * Requests playback of a track in the main playlist from the audio service.
	 *
	 * @param position The position (row) in the playlist.
	 */
	void playTrack(int position) {
		// The index is set on the playlist first, so the list handed to the service below already
		// carries the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The item is read through the list adapter, so this expects showPlaylist to have
		// installed one; the position is the playlist index that callers computed with listOffset.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoPlay(false);

				// Start the audio service so it keeps running if the activity is
				// destroyed.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// startService keeps the service running beyond this activity, and TRACK_INDEX
				// tells it which track the play action refers to.
				intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", position);
				startService(intent);

				// Setting this to null makes the next updatePlaybackUi reload the status text from
				// the service.
				trackTitleView = null;

				// With no binding yet, the same intent is used to bind, and bindRequested stops
				// onStart from binding again; when already bound, the UI is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}

	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track where possible.
	 */
	void syncServicePlaylist(Playlist updatedPlaylist) {
		// Hands updatedPlaylist to the service, unless the service already holds a different list
		// (neither the activity's playlist object nor one isSameAs the update), which is left
		// untouched.
		if (audioService != null && updatedPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				// When the service holds the activity's own playlist object, no index remapping is
				// done; only the player state is copied.
				if (!audioServicePlaylist.isSameInstance(playlist)) {
					if (!audioServicePlaylist.isSameAs(updatedPlaylist)) {
						// The service is using a different playlist; leave it alone.
						return;
					}

					// Index of the current item in the old playlist.
					int index = audioServicePlaylist.getCurrentIndex();

					// The old current index is kept when it still points at the service's current
					// item; otherwise the item is searched for in the new list by identity, then
					// by URI. For example, if old index 3 holds X but the service plays Y, and
					// indexOf(Y) in the new list is 5, then 5 becomes current.
					if (index == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							// Try to locate the current item in the new playlist.
							index = updatedPlaylist.indexOf(currentItem);

							if (index == -1) {
								// Fall back to locating the current file.
								index = updatedPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// If the index is not valid for the new list, its current index is left as it
					// was.
					if (updatedPlaylist.isValidIndex(index)) {
						updatedPlaylist.setCurrentIndex(index);
					}
				}

				// The service's playback state is copied only when the service had a playlist;
				// with none, the update is handed over as it is.
				updatedPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(updatedPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	/**
	 * Ignores null or empty text and reuses one Toast, so quick successive messages replace each
	 * other's text.
	 */
	void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names for messages; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String result = null;
		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}
	
	/**
	 * Sets the total time label text.
	 *
	 * @param timeStr The time string.
	 */
	private void setTotalTime(String timeStr) {
		// Finds the total time label on first use and caches it; nothing is shown if the layout
		// lacks it.
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotal != null) {
			timeTotal.setText(timeStr);
		}
	}

	/**
	 * Sets the current time label text.
	 *
	 * @param timeStr The time string.
	 */
	final void setCurrentTime(String timeStr) {
		// Also finds timeCurrent lazily. stopTimeBlink acts only once this has run, because it
		// needs that field.
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(timeStr);
		}
	}
	
	/**
	 * Starts expanding the playlist.
	 */
	final void expandPlaylist() {
		// Starts a fresh expansion. The local playlist shadows the field, so the activity's own
		// playlist is unchanged until the PLAYLIST_EXPANDED broadcast makes the receiver read the
		// manager's current playlist.
		Intent intent = new Intent(
				"com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio66637_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Audio66637/playlist_478738_499528_66637")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getSavedPlaylistMode()).setRepeatMode(getSavedRepeatMode())
				.setOwner(getClass().getName()).build();

		// The empty named playlist is published as the manager's current playlist before the
		// EXPAND intent is sent. The intent carries the four track resource array ids, the file
		// name and a save-after-expanding flag.
		if (playlist != null) {
			Audio66637_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio66637_track_files);

			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio66637_track_titles);

			intent.putExtra(
					"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio66637_track_descriptions);

			intent.putExtra(
					"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio66637_track_types);

			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
					"Audio66637_playlist.json");

			intent.putExtra(
					"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			// The refresh spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides
			// it, or until onStop does.
			showRefreshProgress();
		} else {
			// If the builder returned nothing, the current list is redrawn instead and no spinner
			// is shown.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			showPlaylist(getListView());
		}
	}
    
	/**
	 * Updates the marquee text in the UI.
	 *
	 * @param status The status text to show (usually an item's full title, or
	 *               "No track").
	 */
	final void setStatusText(String status) {
		// The text is stored before the view lookup, so statusText stays current for instance
		// state and for the receivers' no-track comparisons even when the view is missing.
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

    /**
     * Fetches the last saved loop mode from shared preferences.
     */
    final RepeatMode getSavedRepeatMode() {
        // Reads REPEAT_MODE, defaulting to the name of OFF. An unknown stored name makes valueOf
        // throw IllegalArgumentException; the playlist, service or OFF fallback is reached only
        // when getSharedPreferences returns null.
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);

        if(prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }

        // If we couldn't find a saved repeat mode, try to get it from the playlist or service.

        if(mode == null) {
            if(playlist != null) {
               mode = playlist.getRepeatMode();
            } else if(audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }
	
    /**
     * Fetches the last saved playback mode from shared preferences.
     */
    final PlaylistMode getSavedPlaylistMode() {
        // Same as getSavedRepeatMode but for PLAYLIST_MODE, with SEQUENTIAL as both the default
        // name and the final fallback.
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);

        if(prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(modeName);
        }

        // If we couldn't find a saved playback mode, try to get it from the playlist or service.

        if(playlistMode == null) {
            if(playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if(audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }
    
    /**
     * Saves the list view position and the playlist state.
     */
    private void saveListState() {
        // Records the first visible row and its pixel top. For example, row 12 first with top -30
        // is later restored to row 12 with 30 pixels scrolled off.
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop;

        View firstChild = getListView().getChildAt(0);
        if(firstChild == null) {
            listTop = 0;
        } else {
            listTop = firstChild.getTop();
        }

        // These values go to the activity's own preferences file, not to the AudioActivity file
        // that holds the modes; showPlaylist reads listIndex and listTop back.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // Player state and current track index are stored only when a playlist exists.
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }
    
    /**
     * Checks if the audio service is using our playlist.
     */
    final boolean isPlayingOurPlaylist() {
        // Uses isSameAs rather than reference equality, and returns false whenever the service or
        // the playlist is missing.
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Stops the progress indicator and shows the current time.
     */
    void stopTimeBlink() {
        // Does nothing until setCurrentTime has found the time label, so the label is not forced
        // visible before then.
        if(progressController != null && timeCurrent != null) {
            progressController.stopBlinking();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Indicates if we are on a phone type where we can actually use the phone as a ringtone.
     *
     * @return true if it's a regular phone, false otherwise.
     */
    private boolean isPhone() {
        boolean isRegularPhone;

        // A missing TelephonyManager counts as a phone; only a PHONE_TYPE_NONE device turns the
        // ringtone option off.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        isRegularPhone = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return isRegularPhone;
    }
    
    /**
     * Gets an intent that can be used to share the currently playing track.
     *
     * @return An intent that can be used to start an activity to share the
     * current track.
     */
    private Intent getShareIntent() {
        // Picks the share text in order: the service's now playing text when it has a track
        // (unless that text is the no-track string) plus a shareable URI; else the playlist's
        // current item; else the app title.
        String shareText = "";

        if(audioService != null && audioService.hasTrack()) {
            String st = audioService.getNowPlayingText();

            if(st != null && st.length() > 0) {
                String noTrack = getString(R.string.no_track);
                if(st != null && !st.equals(noTrack)) {
                    shareText = getString(R.string.listening_to, st);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if(item != null) {
                if(item.hasShareableUri()) {
                    if(shareText.length() > 0) {
                        shareText += " ";
                    }

                    shareText += item.getUri();
                }
            }
        } else if(playlist != null && playlist.getCurrentIndex() != -1) {
            // Reached only when the service has no track but the playlist has a current index.
            shareText = getListeningText(playlist.getCurrentItem());
        }

        // Any empty text at this point falls back to the listening_to string with the app title.
        if(shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, theme));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        return intent;
    }
    
    /**
     * Shows refresh progress.
     */
    private void showRefreshProgress() {
        // Swaps a spinner into the refresh item when it exists; otherwise the request is
        // remembered until onCreateOptionsMenu.
        if(refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Resets the seek bar and the current time label.
     */
    void resetProgress() {
        // Also finds the seek bar lazily, then zeroes it and shows 0:00.
        if(seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    /**
     * Hide refresh progress.
     */
    final void hideRefreshProgress() {
        // Clearing startProgressWhenReady as well keeps a later onCreateOptionsMenu from showing a
        // spinner for work that has already ended.
        if(refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
    
    /**
     * Updates up the UI to reflect the currently playing item, elapsed time,
     * and total time.
     */
    final void updatePlaybackUi() {
        // The seek bar is looked up on every call because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null) {
            // Seeking stays disabled unless the service is playing this activity's playlist.
            if(audioService == null || !isPlayingOurPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);

                // Without a track, only the progress is zeroed; the labels and polling are left
                // alone.
                if(audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // Only refreshes the status here when the title view has not been used since
                    // playTrack or onStop.
                    if(trackTitleView == null) {
                        setStatusText(audioService.getNowPlayingText());
                    }

                    int seekPosition = audioService.getPosition();
                    // A position or duration of -1 is shown as 0:00.
                    if(seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if(duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Only poll the position while playing.
                    if(audioService.isPlaying()) {
                        // Polling is scheduled only while playing; a paused or preparing track
                        // gets this single update.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call, replacing the one set before.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));

                showPlayButtons(audioService.isPlaying());
            }
        }
    }
    
    /**
     * Saves the playlist.
     */
    final void savePlaylist() {
        // The activity's playlist is published to the manager before the SAVE intent, so this list
        // is the one written to Audio66637_playlist.json.
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.action.SAVE", null, this, Audio66637_PlaylistManager.class);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66637_playlist.json");
        Audio66637_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the progress indicator for the paused state.
     */
    void startTimeBlink() {
        if(progressController != null) {
            progressController.startBlinking();
        }
    }

    /**
     * Updates the shuffle and repeat indicators from the saved modes.
     */
    void updateModeIndicators() {
        // Reads the saved modes, not the playlist's, so the indicators match what the toggles and
        // menus read.
        showPlaylistMode(getSavedPlaylistMode());
        showRepeatMode(getSavedRepeatMode());
    }
    
    /**
     * Defines what to do when another activity which we started using
     * startActivityForResult() returns with the result from the activity.
     *
     * @param requestCode The request code.
     * @param resultCode The result code.
     * @param intent The intent with the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        // Play hands the playlist to the service and starts its play action at the playlist's
        // current index (0 without a playlist), without binding. Prev and next go to the service
        // only when it is playing this playlist; otherwise they just move this playlist's cursor
        // and redraw the rows.
        int id;

        if(view != null) {
            id = view.getId();
            if(id == R.id.play) {
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    // Start the audio service so it keeps running if the activity is
                    // destroyed.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if(id == R.id.pause) {
                if(audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                if(isPlayingOurPlaylist()) {    // Audio service is playing our playlist
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if(playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.next) {
                if(isPlayingOurPlaylist()) {    // Audio service is playing our playlist
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if(playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.indicator_shuffle_box) {
                if(getSavedPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                RepeatMode mode = getSavedRepeatMode();

                // Shuffle toggles between its two modes from the saved value; repeat cycles OFF,
                // ONE_TRACK, ALL_TRACKS, then back to OFF.
                switch(mode) {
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
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Menu item ids are the adapter positions set in onCreateContextMenu, and listOffset turns
        // them into playlist indexes; the group id picks the action.
        boolean result = true;

        // Adjust index if we're not showing all items.
        int index = item.getItemId();
        if(index != -1) {
            index += listOffset;

            switch(item.getGroupId()) {
                case 1:    // Set as ringtone.
                    if(ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:    // Set as notification sound.
                    if(notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:    // Set as alarm sound.
                    if(alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:    // Share.
                    if(shareEnabled) {
                        if(playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            Intent intent = null;
                            if(audioItem != null) {
                                String shareText = getListeningText(audioItem);
                                if(shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, theme));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                            if(intent != null) {
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                // Track info only records the item and shows dialog 3; onPrepareDialog then starts
                // the fetch.
                case 6:    // Track info.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            infoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                // Groups 11 and 12 differ only in the autoplay flag: true for download and play,
                // false for download only. Items that are not cacheable, and live streams, are
                // skipped.
                case 11:    // Download and play.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if(audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.getUri(), false, true);
                            } else {
                                // Without a bound cache service, the request goes as an intent
                                // carrying the URI and the autoplay flag.
                                Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:    // Download.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if(audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound service; there is no intent fallback.
                case 13:    // Cancel download.
                    if(playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    playTrack(index);
                    break;

                case 15:
                    playTrack(index);
                    break;

                // Pause and stop act only when the row is the current track of this playlist and
                // the service holds the same playlist.
                case 16:    // Pause.
                    if(audioService != null && playlist != null) {
                        boolean needPause = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if(needPause) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;

                case 17:    // Stop.
                    if(audioService != null && playlist != null) {
                        boolean needStop = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if(needStop) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                // When the row is the current track, the service seeks to 0 and the cached size is
                // set to 0; for other rows only the size is reset. In either case the rows are
                // redrawn when something changed.
                case 18:    // Toggle play mode.
                    if(audioService != null && playlist != null) {
                        boolean needRefresh = false;

                        boolean needPause = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if(needPause) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if(audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            }
                            needRefresh = true;
                        } else if(audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            needRefresh = true;
                        }

                        if(needRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletion uses the bound service when there is one, and otherwise a DELETE intent
                // carrying the URI.
                case 19:    // Delete cached file.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            if(audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // Sets up views and listeners, restores saved state, then either requests or builds the
        // playlist, and finally sets up the volume keys, ads and rotation.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if(musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            musicControlsStub.setInflatedId(-1);

            View musicControlsView = musicControlsStub.inflate();

            if(musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) musicControlsView.findViewById(R.id.track_title);
                if(trackTitleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a string it cannot parse;
                        // the catch keeps the layout's color.
                        int color = Color.parseColor("#bebebe");
                        trackTitleView.setTextColor(color);
                    } catch(IllegalArgumentException e) {
                        // Keep the default color.
                    }
                }
            }
        }

        // The buttons are also found lazily in showPlayButtons; finding them here lets the click
        // listeners be attached.
        if(playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if(playButton != null) {
            playButton.setOnClickListener(this);
        }

        if(pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if(prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton stopButton = (ImageButton) findViewById(R.id.stop);
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        View shuffleView = findViewById(R.id.indicator_shuffle_box);
        if(shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }

        View repeatView = findViewById(R.id.indicator_repeat_box);
        if(repeatView != null) {
            repeatView.setOnClickListener(this);
        }

        // Set our own ActionBar theme.

        if(theme == -1) {
            // Resolved only while theme is still -1.
            theme = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ActionBarHelper.setupActionBar(ab, false, homeUpChecker.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, ab, theme);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if(backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio66637_background_image);
        }

        boolean restoringTrackInfo = false;

        // These keys mirror the ones written in onSaveInstanceState; a saved infoItem means a
        // track info fetch was under way.
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoringTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;
            infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if(infoItem != null) {
                restoringTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restored text is pushed to the title view at once.
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setStatusText(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // No playback is queued at creation.
        pendingPlay = false;

        // When the manager is not already loading, the playlist is either requested from it (when
        // expandable) or built right here from resource arrays and shown.
        if(!Audio66637_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio66637_track_types, R.array.Audio66637_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;

                // Use a one day maximum age unless track info is being restored.
                long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? (24L * 60L * 60L * 1000L) : 0L;
                // maxAge is 24 × 60 × 60 × 1000 = 86,400,000 ms on a normal start, and 0 when
                // track info is shown or being restored.
                loadPlaylist(maxAge);
            } else {
                // A playlist that is not expandable is built synchronously with the saved modes,
                // so no broadcast is needed before it is shown.
                playlist = new PlaylistBuilder(this)
                        .setName("Audio66637/playlist_478738_499528_66637")
                        .setResources(this, R.array.Audio66637_track_files, R.array.Audio66637_track_titles,
                                R.array.Audio66637_track_descriptions, R.array.Audio66637_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getSavedPlaylistMode()).setRepeatMode(getSavedRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

                showPlaylist(listView);
            }
        } else {
            // While the manager is busy, no second load is started. On a fresh start the flags are
            // recomputed; otherwise they came from saved state.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio66637_track_types, R.array.Audio66637_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Show the progress indicator if the playlist is being expanded.
            if(Audio66637_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Show banner ad if needed.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBanner(this, layout);

        AdManager.onActivityCreated(this);

        // Set initial rotation state.
        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(disp != null) {
            // Remains -1 if no display is returned.
            rotation = disp.getRotation();
        }
    }
    
	/**
	 * Shows the context menu for the selected track.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View listView,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, listView, menuInfo);

		AdapterView.AdapterContextMenuInfo listInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// listOffset converts the adapter position to a playlist index, while the item ids added
		// below keep the adapter position; onContextItemSelected adds the offset again.
		int position = listInfo.position + listOffset;

		// An invalid index gets no entries at all.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a real item. The ringtone entry also needs
				// isPhone; the other entries need only their switches.
				menu.add(6, listInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtones are only offered on devices with phone hardware.

			if (ringtoneEnabled && isPhone()) {
				menu.add(1, listInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, listInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, listInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, listInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
    
	/**
	 * Creates the About, track info and track info progress dialogs for the
	 * audio playback feature.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Activity-managed dialogs are created once per id and reused, which is why their contents
		// are filled in onPrepareDialog rather than here.
		Dialog dialog = null;

		switch (id) {
			case 0:    // About dialog.
				dialog = AboutDialogs.createAboutDialog(this);
				break;

			case 2:    // Track info dialog.
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its text views and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener3(Audio66637.this))
						.setOnCancelListener(new DialogCancelListener3(Audio66637.this))
						.create();
				break;

			// Dialog 3 is only a spinner; showing it is what starts the fetch in onPrepareDialog.
			case 3:    // Getting track info progress dialog.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog
						.setOnCancelListener(new CancelTaskListener2(Audio66637.this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider gets the share intent built at this moment; this is the only place it
        // is set.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if(shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if(shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(getShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is added after the audio menu.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when refresh is offered, and a spinner requested earlier
        // is shown now that the item exists. Otherwise the item is removed and refreshItem is
        // null, so hideRefreshProgress leaves the menu alone.
        if(needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if(startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // Cancels a running metadata fetch, drops the service reference and clears the background
        // image's drawables.
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // Stop fetching track info, if we are.
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        infoItem = null;

        this.audioService = null;

        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Plays the clicked track.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Converts the clicked row to a playlist index; negative indexes are ignored.
        int trackIndex = position + listOffset;

        if(trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays false for the shuffle items, and for the repeat items when there is no
        // playlist, so those still pass to ActionBarHelper and super.
        boolean handled = false;

        switch(item.getItemId()) {
            case R.id.stop:
                if(audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            // The list position is saved first, so showPlaylist can return to it once the expanded
            // list arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent intent = getShareIntent();
                startActivity(intent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                if(playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }

        // Short-circuit evaluation: ActionBarHelper is asked only when no case handled the item,
        // and super only when neither did.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();

        // Saving here keeps the scroll position for showPlaylist the next time the list is shown.
        saveListState();

        retainingInstance = false;
    }
    
	/**
	 * Fill in the track info dialog with metadata before it's displayed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Nothing is filled in unless the dialog is flagged as showing and its view exists.
			// Each optional section hides or shows its heading, divider and text together,
			// depending on whether its value is empty.
			if (showingTrackInfo && trackInfoView != null) {
				// Show whatever info is available.
				TextView tv = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (tv != null) {
					// An empty title shows the track_has_no_title string instead.
					if (trackTitle == null || trackTitle.length() <= 0) {
						tv.setText(getString(R.string.track_has_no_title));
					} else {
						tv.setText(trackTitle);
					}
				}

				View viewHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View viewLine = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackArtist == null || trackArtist.length() <= 0) {
					if (viewHeading != null) {
						viewHeading.setVisibility(View.GONE);
					}
					if (viewLine != null) {
						viewLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (viewHeading != null) {
						viewHeading.setVisibility(View.VISIBLE);
					}
					if (viewLine != null) {
						viewLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}

				viewHeading = trackInfoView.findViewById(R.id.album_heading);
				viewLine = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackAlbum == null || trackAlbum.length() <= 0) {
					if (viewHeading != null) {
						viewHeading.setVisibility(View.GONE);
					}
					if (viewLine != null) {
						viewLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (viewHeading != null) {
						viewHeading.setVisibility(View.VISIBLE);
					}
					if (viewLine != null) {
						viewLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}

				viewHeading = trackInfoView.findViewById(R.id.year_heading);
				viewLine = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackYear == null || trackYear.length() <= 0) {
					if (viewHeading != null) {
						viewHeading.setVisibility(View.GONE);
					}
					if (viewLine != null) {
						viewLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (viewHeading != null) {
						viewHeading.setVisibility(View.VISIBLE);
					}
					if (viewLine != null) {
						viewLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackYear);
						tv.setVisibility(View.VISIBLE);
					}
				}

				viewHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackShoutcast == null || trackShoutcast.length() <= 0) {
					if (viewHeading != null) {
						viewHeading.setVisibility(View.GONE);
					}
					if (viewLine != null) {
						viewLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (viewHeading != null) {
						viewHeading.setVisibility(View.VISIBLE);
					}
					if (viewLine != null) {
						viewLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}

				viewHeading = trackInfoView
						.findViewById(R.id.description_heading);
				viewLine = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackDescription == null || trackDescription.length() <= 0) {
					if (viewHeading != null) {
						viewHeading.setVisibility(View.GONE);
					}
					if (viewLine != null) {
						viewLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (viewHeading != null) {
						viewHeading.setVisibility(View.VISIBLE);
					}
					if (viewLine != null) {
						viewLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackDescription);
						tv.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						// The saved scroll position is applied in a runnable posted to the scroll
						// view, so it runs after this preparation returns.
						if (scrollView != null) {
							// Restore the scroll position on the UI thread.
							scrollView.post(new ScrollRunnable2(Audio66637.this, scrollView));
						}
					}
				}
			}
        } else if(id == 3) {
            // The item is not defined if the user has canceled the request.

            AudioItem item = infoItem;

            // A null infoItem means the request was cancelled, and an error runnable is posted
            // instead.
            if(item != null) {
                // Live streams use MetadataFetchTask unless the URL is lastBadHtml, in which case
                // empty info is posted at once. Other items use MetadataLoadTask for assets and
                // RemoteInfoTask otherwise.
                if(item.getSource().isLiveStream()) {
                    String trackUrl = item.getUri();

                    if(shouldFetchMetadata(trackUrl)) {
                        infoItem = item;

                        PlaybackErrorListener errorListener = new PlaybackErrorListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(errorListener);
                        trackInfoTask = task;
                        task.execute(new String[] {item.getUri()});
                    } else {
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    // Fetch the metadata of the file.
                    infoItem = item;

                    TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
                    // Asset files are read through an AssetFileDescriptor, and other files are
                    // fetched by URI. The playlist folder is used only when a playlist exists.
                    if(item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;

                        /* Open a file descriptor for the item. Prefix with the playlist
                         * folder if there is one.
                         */
                        try {
                            String trackFile = item.getUri();

                            String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
                            // For example, folder music and URI a.mp3 open music/a.mp3; a null or
                            // empty folder leaves the URI as it is.
                            if(playlistFolder != null && !"".equals(playlistFolder)) {
                                trackFile = playlistFolder + "/" + trackFile;
                            }
                            task.execute(new AssetFileDescriptor[] {getAssets().openFd(trackFile)});
                        } catch(IOException e) {
                            // If the asset cannot be opened, the request state is cleared as
                            // postTrackInfo would do, and TrackInfoRunnable2 is posted with the
                            // item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            infoItem = null;
                            if(handler != null) {
                                handler.post(new TrackInfoRunnable2(Audio66637.this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] {item.getUri()});
                    }
                }
            } else {
                if(handler != null) {
                    handler.post(new TrackInfoErrorRunnable2(Audio66637.this));
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Each time the menu is prepared, checks the submenu entries that match the saved shuffle
        // and repeat modes; an unlisted repeat mode checks the off entry.
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if(shuffleMenu != null) {
            SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
            if(shuffleSubMenu != null) {
                MenuItem modeItem;

                if(getSavedPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    modeItem = shuffleSubMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    modeItem = shuffleSubMenu.findItem(R.id.shuffle_mode_on);
                }

                if(modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if(repeatMenu != null) {
            SubMenu repeatSubMenu = repeatMenu.getSubMenu();
            if(repeatSubMenu != null) {
                int repeatItemResId = 0;

                RepeatMode mode = getSavedRepeatMode();

                switch(mode) {
                    case OFF:
                        repeatItemResId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        repeatItemResId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        repeatItemResId = R.id.repeat_mode_all;
                        break;

                    default:
                        repeatItemResId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem repeatItem = repeatSubMenu.findItem(repeatItemResId);
                if(repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed: an EXPANDED status expands again, a SAVED
        // status reloads with a one day maximum age, and any other status does nothing.
        if(playlistExpandable) {
            AdManager.isEnabled();

            PlaylistStatus status = Audio66637_PlaylistManager.readStatus(this);

            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                // Check for an updated version of our playlist.
                loadPlaylist(24L * 60L * 60L * 1000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is held until onResume, applied once there, and then cleared.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change retain; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Also kept in the field that onResume reads.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // GettingTrackInfo is written only while a fetch is pending; onCreate uses its presence to
        // restore the track info flow.
        if(infoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll position is captured only while it is showing; otherwise no
        // TrackInfoScrollY is written and onCreate falls back to 0.
        if(showingTrackInfo) {
            if(trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if(scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackArtist);
        savedInstanceState.putString("TrackInfoYear", trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), theme);

        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is bound at most once per start, while the cache service is bound on
        // every start, matching the unconditional unbind in onStop.
        if(!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Audio service receiver.

        if(audioServiceReceiver == null) {
            // Each receiver is registered only if its field is null; onStop unregisters and clears
            // all three, which keeps registrations balanced.
            IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio66637$AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if(setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio66637$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if(playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio66637$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the seek bar, labels and buttons from the service state on every start.
        updatePlaybackUi();
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // Save the expandable playlist unless it is already being saved.
        if(playlistExpandable && !Audio66637_PlaylistManager.isSaving(this)) {
            // Saving is skipped while the manager is already saving.
            savePlaylist();
        }

        // Stop cache synchronization task if we're running one.
        if(cacheSyncTask != null) {
            // Cancels and forgets any sync pass; the next state-change broadcast after a restart
            // starts a new one.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds a bound or pending service, and resets bindRequested so the next onStart binds
        // again.
        if(serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // Unbound without a check because onStart binds the cache service every time.
        unbindService(cacheConnection);

        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Views are dropped so the next start looks them up again, and a null title view makes
        // updatePlaybackUi reload the status text.
        trackTitleView = null;
        seekBar = null;

        // Clears any spinner and any pending spinner request.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Checked and cleared by showPlaylist; onCreate sets it to false.
     */
    boolean pendingPlay;

    private Parcelable listState;
    /**
     * The refresh menu item, or null when refresh is not offered; showRefreshProgress and
     * hideRefreshProgress change its action view.
     */
    private MenuItem refreshItem;
    /**
     * True when the playlist is expandable. It decides in onCreateOptionsMenu whether the refresh
     * item stays, and it survives recreation.
     */
    private boolean needRefreshAction;
    private boolean retainingInstance;
    
    /**
     * Added to adapter positions in onCreateContextMenu, onContextItemSelected and
     * onListItemClick; at 0, adapter positions and playlist positions coincide.
     */
    private int listOffset = 0;     // Offset to list item selected.
    /**
     * Last text given to setStatusText, saved and restored with instance state; the receivers
     * compare it with the no-track string.
     */
    String statusText;
}
