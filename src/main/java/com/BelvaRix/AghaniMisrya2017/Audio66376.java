/*
 * Shows the tracks of one bundled playlist as a list with play, pause, stop, previous and next
 * controls, shuffle and repeat indicators, a per-track context menu and a track info dialog.
 * Playback runs in a bound AudioService and caching in a bound AudioCacheService; onStart binds
 * both and registers three receivers that call back into the package-visible fields and methods
 * here, and onStop undoes this. An expandable playlist is loaded or expanded by the playlist
 * manager service and arrives by broadcast; otherwise it is built directly from resource arrays.
 * Shuffle and repeat modes live in shared preferences.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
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

/**
 * Activity listing the tracks of the playlist, with playback controls,
 * shuffle / repeat indicators and a track info dialog.
 */
public class Audio66376 extends SherlockListActivity implements
		android.view.View.OnClickListener {

	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private View trackInfoView;
	private ImageView backgroundImage;
	/**
	 * -1 means the theme is not resolved yet; onCreate then asks ActionBarHelper for it, and
	 * onStart and buildShareIntent reuse the value.
	 */
	int themeId = -1;
	// Audio playlist
	Playlist playlist;
	MetadataTask2 listTask;
	// Other
	private Toast toast = null;
	// Receivers
	private Audio66376$AudioServiceReceiver audioServiceReceiver;
	private Audio66376$SetRingtoneReceiver ringtoneReceiver;
	private Audio66376$PlaylistManagerReceiver playlistManagerReceiver;
	// Music service connection
	boolean serviceBound = false;
	/**
	 * Set before bindService returns, so onStart does not bind twice while the connection is
	 * pending and onStop still unbinds a bind whose connection never arrived.
	 */
	private boolean bindRequested = false;
	/**
	 * Null until the service connection supplies it and again after onDestroy; the methods here
	 * check it before use.
	 */
	AudioService audioService;
	// Audio cache service connection
	boolean cacheBound;
	boolean cacheBindRequested = false;
	AudioCacheService audioCacheService;
	// Flags for enabling / disabling menu items
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	// Flags for playlist refresh
	private boolean playlistExpandable;
	/**
	 * When set, the next updateListContent with a playlist and a bound service may restart
	 * playback at track 0; that call clears it.
	 */
	boolean needsPlaylistRefresh;
	// Settings for track info
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the info dialog's scroll view; onSaveInstanceState stores it while the
	 * dialog shows and onPrepareDialog posts a runnable that scrolls back to it.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	// Async task
	AudioItem pendingTrack;
	/**
	 * Task that fetches the info of pendingTrack, which is set before dialog 3 opens and saved
	 * across recreation; postTrackLoaded and onDestroy clear both.
	 */
	MetadataTask2 metadataTask;
	private PlayerCacheSyncTask htmlFetchTask;
	/**
	 * isNewHtml compares a live stream's URI with this value, and a match skips the metadata
	 * fetch; volatile, so a write from another thread is seen by the next read.
	 */
	volatile String lastBad7Html;
	// Other
	String statusText;
	// Config flags
	private boolean refreshInProgress;
	/**
	 * Whether the refresh menu item is kept; onCreate sets it for expandable playlists and it
	 * survives recreation through the saved state.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	private boolean configChanging;
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();
	private static boolean initialized = true;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	// Player type
	private PlayerType streamType = PlayerType.STREAM;
	// Handler
	private final Handler mainHandler = new Handler();
	// Display rotation
	private int displayRotation = -1;
	// Offset between list positions and playlist indexes
	private int listOffset;
	// Connection
	private ServiceConnection musicConnection = new PlayerServiceConnection2(
			this);
	/**
	 * Binds the cache service; bound on every onStart and unbound on every onStop.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection2(
			this);
	// Animator
	ProgressController spinnerHelper = new ProgressController(
			new BlinkRunnable(this));
	// SeekBar listening
	SeekBar seekBar;
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable(this);

	static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Starts a new pass of the cache sync task, which matches the cache entries of the playlist's
	 * items to the playback state; a pass still running is cancelled first.
	 */
	final void syncCache() {
		if (htmlFetchTask != null) {
			htmlFetchTask.cancel(true);
		}
		htmlFetchTask = new PlayerCacheSyncTask();
		// The activity is assigned before execute, as the task starts running once execute is
		// called.
		htmlFetchTask.activity = this;
		htmlFetchTask.execute();
	}

	/**
	 * Builds share text for an item: the title, then a parenthesised, comma-joined list of
	 * whichever of artist, album and year are non-empty, then the URI if the item has a shareable
	 * one, all wrapped in the listening_to string. Example: title A, artist B, no album, year 1999
	 * gives A (B, 1999). Without a title only the URI is used, and a null item passes an empty
	 * string to listening_to.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parenthesis is added only if at least one of the three parts is present, so
				// a bare title stays unadorned.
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
				nowPlaying = title;
				if (audioItem.hasShareableUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			} else {
				// No title: the URI stands in, with a null URI mapped to an empty string.
				nowPlaying = audioItem.getUri();
				if (nowPlaying == null || nowPlaying.length() <= 0) {
					nowPlaying = "";
				} else {
					nowPlaying = audioItem.getUri();
				}
			}
		}
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		return nowPlaying;
	}

	/**
	 * Checks that external storage is mounted, that a playlist exists and that the index gives an
	 * item, then asks SetRingtoneService to apply it; each failure shows a long toast. type is 1
	 * for ringtone, 2 for notification and 4 for alarm, the values getTypeLabel accepts, and
	 * getTypeLabel throws for any other value on the live-stream and no-storage paths.
	 */
	private void setAsRingtone(int which, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// OK so far, continue
			if (playlist != null) {
				int index = which;
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					// A live stream cannot be saved as a sound file, so it is rejected before any
					// service call.
					if (audioItem.getSource().isLiveStream()) {
						// Unable to download a live stream to be set as the
						// ringtone!
						String prefix = "";
						prefix = getTypeLabel(type);
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										prefix),
								Toast.LENGTH_LONG).show();
					} else if (!isCellPhone() && type == 1) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// Intent to SetRingtoneService
						Intent iSvc = new Intent(this, SetRingtoneService.class);
						// The service gets the item, the playlist folder and the type as extras.
						iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", audioItem);
						iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", type);
						startService(iSvc);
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
			// Unable to set ringtone since no external storage is mounted
			String prefix = getTypeLabel(type);
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							prefix), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file; the result comes back as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Callers pass 86400000 ms, one day, as the
	 * age limit, or 0 from onCreate while track info is being restored.
	 */
	private void loadPlaylistFile(long maxAgeMillisecs) {
		Intent iSvc = new Intent(
				"com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.action.LOAD",
				null, this, Audio66376_PlaylistManager.class);
		iSvc.putExtra(
				"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
				"Audio66376_playlist.json");
		iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(iSvc);
	}

	/**
	 * Creates the adapter on first use or gives the existing one the current playlist, restores
	 * the saved scroll position, and, when a refresh is pending, may start playback at track 0. A
	 * null list does nothing.
	 */
	void updateListContent(ListView list) {
		if (list != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio66376));
			} else {
				PlaylistAdapter pa = (PlaylistAdapter) adapter;
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
			if (settings != null) {
				// Values written by savePosition; without them the list starts at its first row
				// with no offset.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsPlaylistRefresh && playlist != null
					&& audioService != null) {
				// Restarts from track 0 as described below; with isSame true a stopped service is
				// left as it is.
				boolean isSame = playlist.isSameAs(audioService.getPlaylist());
				// Restarts from track 0 when the service is idle, or when it is stopped and holds
				// a different list than this activity.
				if (audioService.isIdle()
						|| (audioService.isStopped() && !isSame)) {
					// Playlist changed so reload
					playTrack(0);
				}
				needsPlaylistRefresh = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the given item and its stream
	 * metadata.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		// The empty marker is compared by identity, so only that instance counts as having no
		// stream metadata.
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// The stream's song title follows the item title after a blank line.
			if (loadedTrack.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ loadedTrack.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online; listener counts, peak,
			// maximum and bitrate follow on separate lines.
			trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(loadedTrack.getCurrentListeners()),
							Integer.valueOf(loadedTrack.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(loadedTrack.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(loadedTrack.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(loadedTrack.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the running task and the pending item first, so a later request starts fresh, then
	 * posts the result to the main thread's handler.
	 */
	void postTrackLoaded(AudioItem item, LoadedTrack loadedTrack) {
		metadataTask = null;
		pendingTrack = null;
		if (mainHandler != null) {
			mainHandler.post(new PlayerTrackLoadedRunnable(this, item,
					loadedTrack));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon; a missing view is skipped.
	 */
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Applies the mode to this playlist and to the service's playlist, shuffling for SHUFFLE, then
	 * updates the icon, stores the mode and shows the message if one is given.
	 */
	private void setShuffleMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServiceList = null;
		if (audioService != null) {
			audioServiceList = audioService.getPlaylist();
		}
		if (audioServiceList != null) {
			audioServiceList.setPlaylistMode(playlistMode);
			// When the service holds the same list or one already in the same order as the
			// shuffled local list, a second shuffle is skipped so both orders keep matching.
			if (playlistMode == PlaylistMode.SHUFFLE) {
				boolean isDifferent = false;
				if (playlist != null) {
					isDifferent = !audioServiceList.hasSameOrder(playlist);
				} else {
					isDifferent = true;
				}
				if (isDifferent) {
					audioServiceList.shuffle();
				}
			}
		}
		// Update UI
		updateShuffleIndicator(playlistMode);
		// Set preference
		SharedPreferences pref = getSharedPreferences(
				"com.BelvaRix.AghaniMisrya2017.AudioActivity",
				Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				// Stored as the enum name, which getPlaylistMode parses back with valueOf.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		// Optionally, show message
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Pushes the mode to the service and to this playlist, each only if present, then updates the
	 * icon, stores REPEAT_MODE and shows the message if one is given.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		// Update UI
		updateRepeatIndicator(repeatMode);
		// Set preference
		SharedPreferences pref = getSharedPreferences(
				"com.BelvaRix.AghaniMisrya2017.AudioActivity",
				Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		// Optionally, show message
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Pause shows and play hides only when the caller reports playing and the service plays this
	 * playlist; every other case shows play. Both buttons are looked up once and cached in their
	 * fields.
	 */
	void updatePlayPauseButtons(boolean fromService) {
		boolean isPlaying = fromService
				&& isPlayingPlaylist();
		// Toggle play and pause
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Whether the given URI has a cached file.
	 */
	boolean isCached(String uri) {
		// False without a bound cache service or with a null or empty URI; otherwise true when a
		// file exists at the path the cache service gives for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	/**
	 * Any non-null value differing from lastBad7Html counts as new, so with lastBad7Html null
	 * every non-null URI is new.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBad7Html);
	}

	/**
	 * Marks the track current, hands the playlist to the service and sends its play action with
	 * the track index. The item is read through the list adapter, so list positions and playlist
	 * indexes must line up. Nothing happens without a bound service.
	 */
	void playTrack(int track) {
		// Set current track of the playlist
		if (playlist != null) {
			playlist.setCurrentIndex(track);
		}
		AudioItem playerItem = (AudioItem) getListAdapter().getItem(track);
		if (playerItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoPlay(false);
				Intent iSvc = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				iSvc.putExtra(
						"com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", track);
				startService(iSvc);
				// Dropping the cached title view makes updateSeekBar look it up again and refill
				// it with the service's now-playing text.
				trackTitleView = null;
				// The start intent doubles as the bind intent when the connection is not up yet;
				// once bound the seek bar is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(iSvc, musicConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping its current
	 * track when the service plays the same list.
	 */
	void setServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServiceList = audioService.getPlaylist();
			if (audioServiceList != null) {
				// If the service already holds this activity's playlist instance, its index is
				// kept; otherwise the new list is handed over only if it equals the service's
				// list.
				if (!audioServiceList.isSameInstance(playlist)) {
					if (!audioServiceList.isSameAs(newPlaylist)) {
						return;
					}
					// The stored index is trusted only if the item there is the one the service is
					// playing; otherwise the playing item is searched in the new list by
					// reference, then by URI, giving -1 if absent.
					int currentTrack = audioServiceList.getCurrentIndex();
					if (currentTrack == -1
							|| !AudioItem.isSame(audioServiceList.getItem(currentTrack),
									audioService.getCurrentItem())) {
						AudioItem currentMediaTrack = audioService.getCurrentItem();
						if (currentMediaTrack != null) {
							// Try to find item by reference
							currentTrack = newPlaylist.indexOf(currentMediaTrack);
							if (currentTrack == -1) {
								// Try to find item by URI
								currentTrack = newPlaylist.indexOfUri(currentMediaTrack.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// An index of -1 or outside the list leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// The service's playback state is copied so the list reflects what the service is
				// doing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * One toast is reused, so a new message replaces the text of the one on screen instead of
	 * queueing another toast.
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
	 * Maps the ringtone type values 1, 2 and 4 to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label;
		switch (type) {
		case 1:
			label = getString(R.string.ringtone);
			break;
		case 2:
			label = getString(R.string.notification_sound);
			break;
		case 4:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	private void setTimeTotal(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	void setTimeCurrent(String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}

	/**
	 * Publishes a new playlist carrying the current modes and no track resources as the manager's
	 * current list, and asks the manager to fill it from the four resource arrays and save it to
	 * the playlist file afterwards. The refresh spinner shows until the expanded or error
	 * broadcast hides it. If the builder returns null, a toast appears and the list is redrawn
	 * with the existing playlist.
	 */
	void expandPlaylist() {
		Intent iSvc = new Intent(
				"com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio66376_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist managerPlaylist = builder
				.setName("Audio66376/playlist_478738_499528_66376")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (managerPlaylist != null) {
			Audio66376_PlaylistManager.setCurrentPlaylist(managerPlaylist);
			iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio66376_track_files);
			iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio66376_track_titles);
			iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio66376_track_descriptions);
			iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio66376_track_types);
			iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
					"Audio66376_playlist.json");
			iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(iSvc);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListContent(getListView());
		}
	}

	/**
	 * statusText is updated even if the view is missing, so the receivers' comparisons and the
	 * saved state still see the text.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads REPEAT_MODE from the preferences, defaulting to OFF. valueOf throws for an unknown
	 * stored name and never returns null, so the playlist and service fallbacks are reached only
	 * when getSharedPreferences returns null.
	 */
	RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences pref = getSharedPreferences(
				"com.BelvaRix.AghaniMisrya2017.AudioActivity",
				Context.MODE_PRIVATE);
		if (pref != null) {
			repeatMode = RepeatMode.valueOf(pref.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Reads PLAYLIST_MODE from the preferences, defaulting to SEQUENTIAL; as in getRepeatMode, the
	 * fallbacks apply only when getSharedPreferences returns null.
	 */
	PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences pref = getSharedPreferences(
				"com.BelvaRix.AghaniMisrya2017.AudioActivity",
				Context.MODE_PRIVATE);
		if (pref != null) {
			playlistMode = PlaylistMode.valueOf(pref.getString(
					"PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Saves the first visible row and its top offset for updateListContent, plus the playlist's
	 * player state and current index.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// An empty list has no first child, so the offset falls back to 0.
		int top = view == null ? 0 : view.getTop();
		SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack", playlist
							.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only with a bound service and a local playlist that isSameAs the service's; the
	 * receivers and the prev and next controls branch on it.
	 */
	boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Shows the current time again and stops its blinking.
	 */
	void stopTimeBlink() {
		// Does nothing until the time view has been looked up, so the blink is not stopped without
		// a view to show again.
		if (spinnerHelper != null && timeCurrentView != null) {
			spinnerHelper.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lets the current time blink, e.g. while paused.
	 */
	void startTimeBlink() {
		if (spinnerHelper != null) {
			spinnerHelper.startBlinking();
		}
	}

	/**
	 * Looks the bar up if needed; setTimeCurrent also looks its view up lazily.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * A device counts as a phone unless the telephony service reports PHONE_TYPE_NONE; an
	 * unavailable telephony service also counts as a phone.
	 */
	private boolean isCellPhone() {
		boolean isCellPhone = true;
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			if (mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				isCellPhone = false;
			}
		}
		return isCellPhone;
	}

	/**
	 * Prefers the service's now-playing text and current item's shareable URI; without a service
	 * track it uses the playlist's current item, and it falls back to the app title when the text
	 * is still empty. The text goes into a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			// Get current track title, if any
			String currentTrack = audioService
					.getNowPlayingText();
			// The no-track placeholder counts as no title and is not shared.
			boolean trackSet = currentTrack != null && currentTrack.length() > 0
					&& !currentTrack.equals(getString(R.string.no_track));
			if (trackSet) {
				nowPlaying = getString(R.string.listening_to, currentTrack);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else if (playlist != null
				&& playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			nowPlaying = buildNowPlayingText(item);
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		// Intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * With the refresh item present the spinner replaces it now; otherwise refreshInProgress keeps
	 * the request until onCreateOptionsMenu finds the item and calls this again.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Updates the SeekBar
	 */
	void updateSeekBar() {
		// Looked up on every call, because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Enabled only while the service plays this activity's playlist; otherwise the bar is
			// disabled and its progress left as is.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					if (trackTitleView == null) {
						String currentTrack = audioService.getNowPlayingText();
						setTrackTitle(currentTrack);
					}
					int current = audioService.getPosition();
					// A position of -1 is shown as 0 on the bar and 0:00 as time; a duration of -1
					// is shown as 0:00 total.
					if (current != -1) {
						seekBar.setProgress(current);
						setTimeCurrent(TimeFormatter.format(current));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						setTimeTotal(TimeFormatter.format(total));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// Progress ticks continue only while playing; seekUpdater runs once, one
						// second later.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Publishes this playlist as the manager's current list, then asks the manager to save it
	 * under the playlist file name; completion arrives as a PLAYLIST_SAVED broadcast.
	 */
	void savePlaylist() {
		Intent iSvc = new Intent(
				"com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.action.SAVE",
				null, this, Audio66376_PlaylistManager.class);
		iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
				"Audio66376_playlist.json");
		Audio66376_PlaylistManager.setCurrentPlaylist(playlist);
		startService(iSvc);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop go to the service as start commands. Prev and next go to the service
	 * only while it plays this playlist; otherwise they move this playlist's current index and
	 * redraw the rows. The indicator boxes cycle the shuffle and repeat modes and toast the new
	 * mode.
	 */
	@Override
	public void onClick(View sender) {
		if (sender != null) {
			int id = sender.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first hands this playlist to the service, so play always starts on the
					// activity's list, even when the service held another one.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent iSvc = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					// Play resumes at the playlist's current index, or 0 without a playlist.
					int currentTrack = 0;
					if (playlist != null) {
						currentTrack = playlist
								.getCurrentIndex();
					}
					iSvc.putExtra(
							"com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
							currentTrack);
					iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
							0);
					startService(iSvc);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent iSvc = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(iSvc);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent iSvc = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(iSvc);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent iSvc = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(iSvc);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent iSvc = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(iSvc);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE, anything else SEQUENTIAL.
				PlaylistMode currentMode = getPlaylistMode();
				if (currentMode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				RepeatMode currentMode = getRepeatMode();
				switch (currentMode) {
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
				}
			}
		}
	}

	/**
	 * Group ids carry the action and item ids the list position, as set in onCreateContextMenu.
	 * Handled groups return true; unknown groups go to the superclass, as do items with id -1.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Work only on the currently selected item
		// Get the selected index
		boolean cancel = false;
		AudioItem selItem = null;
		int which = item.getItemId();
		if (which != -1) {
			boolean callParent = false;
			int type = item.getGroupId();
			// The position plus listOffset gives the playlist index; with listOffset 0, row 5
			// addresses playlist item 5.
			int index = listOffset + which;
			switch (type) {
			case 1:
				// Set as ringtone
				if (ringtoneEnabled) {
					setAsRingtone(index, 1);
				}
				break;
			case 2:
				// Set as notification sound
				if (notificationEnabled) {
					setAsRingtone(index, 2);
				}
				break;
			// Group 3 maps to type 4, the alarm value that getTypeLabel expects.
			case 3:
				// Set as alarm sound
				if (alarmEnabled) {
					setAsRingtone(index, 4);
				}
				break;
			case 4:
				// Share
				Intent shareIntent = null;
				if (shareEnabled) {
					if (playlist != null) {
						selItem = playlist.getItem(index);
						if (selItem != null) {
							String nowPlaying = buildNowPlayingText(selItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeId));
							}
							// Intent
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(
									this,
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
			// Track info: the item is stored for onPrepareDialog, which starts the metadata fetch
			// when progress dialog 3 appears.
			case 6:
				// Track Info
				if (playlist != null) {
					selItem = playlist.getItem(index);
					if (selItem != null) {
						selItem.getSource().isLiveStream();
						pendingTrack = selItem;
						showDialog(3);
					}
				}
				break;
			// Downloads go to the bound cache service, or as a DOWNLOAD start command when it is
			// not bound; group 11 asks for autoplay, group 12 does not. Items that are not
			// cacheable and live streams are skipped.
			case 11:
				if (playlist != null) {
					selItem = playlist.getItem(index);
					if (selItem != null) {
						if (selItem.isCacheable()) {
							if (!selItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.downloadFile(
											selItem.getUri(), false, true);
								} else {
									Intent iSvc = new Intent(
											"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									iSvc.putExtra(
											"com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
											selItem.getUri());
									iSvc.putExtra(
											"com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY",
											true);
									startService(iSvc);
								}
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					selItem = playlist.getItem(index);
					if (selItem != null) {
						if (selItem.isCacheable()) {
							if (!selItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.downloadFile(
											selItem.getUri(), false, false);
								} else {
									Intent iSvc = new Intent(
											"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									iSvc.putExtra(
											"com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
											selItem.getUri());
									iSvc.putExtra(
											"com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY",
											false);
									startService(iSvc);
								}
							}
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; without one the item is ignored.
			case 13:
				// Cancel download
				if (playlist != null && audioCacheService != null) {
					selItem = playlist.getItem(index);
					if (selItem != null) {
						audioCacheService.cancelDownload(selItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both start playback of the row through playTrack.
			case 14:
				// Play track
				playTrack(index);
				break;
			case 15:
				// Queue track
				playTrack(index);
				break;
			// Pause and stop act only when the row is the current track of the playlist the
			// service plays.
			case 16:
				// Pause playback
				if (audioService != null && playlist != null) {
					boolean playing = playlist.isSameAs(audioService.getPlaylist());
					if (playing) {
						if (playlist.isCurrentIndex(index)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							Intent iSvc = new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass());
							startService(iSvc);
						}
					}
				}
				break;
			case 17:
				// Stop playback
				if (audioService != null && playlist != null) {
					boolean playing = playlist.isSameAs(audioService.getPlaylist());
					if (playing) {
						if (playlist.isCurrentIndex(index)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							Intent iSvc = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(iSvc);
						}
					}
				}
				break;
			// When the row is the playing track the service also seeks to 0 before its cached size
			// is reset; rows are redrawn whenever a size was reset.
			case 18:
				// Reset cached size
				if (audioService != null && playlist != null) {
					boolean playing = playlist.isSameAs(audioService.getPlaylist());
					boolean catchAll = false;
					if (playing && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemSize(
									playlist.getItemUri(index), 0);
						}
						catchAll = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemSize(playlist.getItemUri(index),
								0);
						catchAll = true;
					}
					if (catchAll) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletion uses the bound cache service or, when unbound, a DELETE start command.
			case 19:
				// Delete from cache
				if (playlist != null) {
					selItem = playlist.getItem(index);
					if (selItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selItem.getUri());
						} else {
							Intent iSvc = new Intent(
									"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
									selItem.getUri());
							startService(iSvc);
						}
					}
				}
				break;
			default:
				callParent = true;
			}
			if (callParent) {
				return super.onContextItemSelected(item);
			} else {
				cancel = true;
			}
		} else {
			cancel = super.onContextItemSelected(item);
		}
		return cancel;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls stub is inflated first, so the button lookups below can find views inside
		// it.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated root keep the id from its own layout.
			musicControls.setInflatedId(View.NO_ID);
			View inflated = musicControls.inflate();
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Keep the default text color
					}
				}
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
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}
		// Set up the action bar
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useHomeAsUp = homeUpChecker.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.setupActionBar(actionBar, false, useHomeAsUp);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		// Context menu
		ListView list = getListView();
		registerForContextMenu(list);
		// Background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio66376_background_image);
		}
		// Restore saved state
		boolean restoringTrackInfo;
		// Reads back the dialog text, status title and refresh flags that onSaveInstanceState
		// wrote under the same keys.
		if (savedInstanceState != null) {
			// Track info
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState
					.getString("LastBad7Html");
			String dbg = "got mLastBad7Html: " + lastBad7Html;
			pendingTrack = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A pending fetch counts as restoring track info even when the dialog was not showing.
			restoringTrackInfo = pendingTrack != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		// Default playlist
		needsPlaylistRefresh = false;
		// While the manager is already loading or expanding, no new request is sent; its broadcast
		// delivers the playlist to the receiver.
		if (!Audio66376_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio66376_track_types,
					R.array.Audio66376_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The age limit is 0 while track info is shown or being restored, and one day
				// otherwise.
				loadPlaylistFile(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A playlist that is not expandable is built straight from the resource arrays and
				// shown at once.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setName("Audio66376/playlist_478738_499528_66376")
						.setResources(this,
								R.array.Audio66376_track_files,
								R.array.Audio66376_track_titles,
								R.array.Audio66376_track_descriptions,
								R.array.Audio66376_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListContent(list);
			}
		} else {
			// After recreation these flags came from the saved state; only a fresh start computes
			// them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio66376_track_types,
						R.array.Audio66376_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner for an expansion that was already running when this instance was
			// created.
			if (Audio66376_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBanner(this, layout);
		AdManager.onActivityCreated(this);
		// Display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds entries whose group id names the action and whose item id is the list position, decoded
	 * in onContextItemSelected. Nothing is added without a playlist or for an invalid index; the
	 * ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem selItem = null;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			selItem = playlist.getItem(index);
			if (selItem != null) {
				menu.setHeaderTitle(selItem.getTitle());
				menu.add(
						6,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isCellPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 is the about dialog; 2 is the track info dialog, whose view is kept in trackInfoView
	 * for onPrepareDialog and onSaveInstanceState; 3 is an indeterminate progress dialog with a
	 * cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener(this))
					.setOnCancelListener(
							new DialogCancelListener(this)).create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener(
					this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Inflates the share menu first, then the default menu. The share intent is built once here,
	 * so it carries the text current when the menu is created. The refresh item is kept only when
	 * needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// Add the share menu
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			// Find the share item
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (mShareActionProvider != null) {
					// Set file with share history to the provider
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
					// Set the share intent of the share action provider.
					Intent shareIntent = buildShareIntent();
					mShareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// Now add the other items
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			// The item is captured so showRefreshProgress can set its action view; a refresh
			// requested before the menu existed is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);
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
	 * Cancels a running metadata fetch and drops the service reference and the background
	 * drawables; unbinding and unregistering already happened in onStop.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrack = null;
		this.audioService = null;
		// Release background image
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored; otherwise the tapped row is played.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items handled here return true without calling the superclass; others go to ActionBarHelper
	 * and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean cancel = false;
		boolean popOut = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent iSvc = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(iSvc);
			}
			popOut = true;
		} else if (id == R.id.refresh) {
			// The scroll position is saved first so updateListContent can restore it once the
			// expanded list arrives.
			savePosition();
			expandPlaylist();
			popOut = true;
		} else if (id == R.id.share) {
			popOut = true;
			startActivity(buildShareIntent());
		} else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(PlaylistMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			// Repeat changes need a playlist; without one the item falls through to the helper and
			// the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				popOut = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				popOut = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				popOut = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			popOut = true;
		}
		if (popOut) {
			cancel = true;
		} else if (ActionBarHelper.handleOptionsItem(this, item)) {
			cancel = true;
		} else {
			cancel = super.onOptionsItemSelected(item);
		}
		return cancel;
	}

	/**
	 * Saves the list position each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePosition();
		configChanging = false;
	}

	/**
	 * For dialog 2, fills the info view from the trackInfo fields and hides the heading, divider
	 * and text of each empty section. For dialog 3, starts the fetch for pendingTrack: stream
	 * metadata for live streams, an asset file descriptor for bundled items, or a remote task
	 * otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Nothing is filled unless showingTrackInfo is set and the view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText;
				titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				// Artist
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				// Album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				// Year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				// Shoutcast
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				// Description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Restore the scroll position
							sv.post(new ScrollToPositionRunnable(this, sv));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingTrack;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// A stream whose URI equals lastBad7Html skips the fetch and reports empty
					// metadata, so setTrackInfo leaves the stream section blank.
					if (isNewHtml(item.getUri())) {
						pendingTrack = item;
						TrackLoadCallback callback = new TrackLoadCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						metadataTask = task;
						task.execute(item.getUri());
					} else {
						postTrackLoaded(item, LoadedTrack.empty());
					}
				} else {
					pendingTrack = item;
					TrackMetadataCallback callback = new TrackMetadataCallback(this, item);
					// Bundled assets are read through a file descriptor opened from the asset
					// manager.
					boolean gettingLocal = item.isAsset();
					if (gettingLocal) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						metadataTask = task;
						try {
							String filename = item.getUri();
							// Asset paths are prefixed with the playlist folder when the folder is
							// non-empty. The folder is null while the playlist is still loading.
							String dir = playlist != null ? playlist.getFolder() : null;
							if (dir != null && !"".equals(dir)) {
								filename = dir + "/" + filename;
							}
							task.execute(getAssets().openFd(filename));
						} catch (IOException ioe) {
							// If the asset cannot be opened the task never runs; the pending state
							// is cleared and ShowTrackInfoRunnable is posted with the item.
							ioe.printStackTrace();
							metadataTask = null;
							pendingTrack = null;
							if (mainHandler != null) {
								mainHandler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						metadataTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item no fetch starts and UnableToGetInfoRunnable is posted.
				if (mainHandler != null) {
					mainHandler.post(new UnableToGetInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * Each time the menu opens, checks the submenu entries matching the stored shuffle and repeat
	 * modes; a mode outside the known three checks repeat off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Get shuffle mode
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode playlistMode = getPlaylistMode();
				MenuItem toCheck = shuffleMenu
						.findItem(playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (toCheck != null) {
					toCheck.setChecked(true);
				}
			}
		}
		// Get repeat mode
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				int toCheckRes;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					toCheckRes = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					toCheckRes = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					toCheckRes = R.id.repeat_mode_all;
					break;
				default:
					toCheckRes = R.id.repeat_mode_off;
				}
				MenuItem toCheck = repeatMenu
						.findItem(toCheckRes);
				if (toCheck != null) {
					toCheck.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, acts on the manager's last recorded status: EXPANDED starts a new
	 * expansion and SAVED a load with a one-day age limit; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus playlistStatus = Audio66376_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it to the list once and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Track info in-progress
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the info dialog shows; otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service only when neither bound nor requested, binds the cache service on
	 * every start, registers each receiver that is not registered yet, then refreshes the seek
	 * bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// Bind to AudioService
			Intent iSvc = new Intent(
					"com.BelvaRix.AghaniMisrya2017.audio.action.START",
					null, this, AudioService.class);
			iSvc.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
					0);
			bindService(iSvc, musicConnection,
					Context.BIND_AUTO_CREATE);
		}
		// onStop always unbinds the cache service, so each start pairs with one stop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection,
				Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio66376$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio66376$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio66376$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Update the seekbar
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync task, unbinds both services, unregisters the receivers and drops cached views so
	 * the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio66376_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (htmlFetchTask != null) {
			htmlFetchTask.cancel(true);
			htmlFetchTask = null;
		}
		// bindRequested covers a bind whose connection has not arrived yet, which still needs
		// unbinding.
		if (serviceBound || bindRequested) {
			unbindService(musicConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cleared so the next updateSeekBar and setTrackTitle look them up in the current layout.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
