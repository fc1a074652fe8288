/*
 * Runs the screen of a bundled audio playlist, with list, transport controls, shuffle and repeat,
 * seek bar and track-info dialog. Playback happens in AudioService, reached through a bound
 * connection and through startService intents. Loading, expanding and saving go to
 * Audio66515_PlaylistManager, which passes playlists through its static current playlist and
 * replies by broadcast to the receivers here. onStart binds the services and registers receivers
 * and onStop undoes each step. Modes persist in shared preferences, list position in the
 * activity's preferences, and dialog data in the instance bundle.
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

@SuppressWarnings("deprecation")
public class Audio66515 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Read through isAutoStart; this class assigns it only in its initializer.
	 */
	private static boolean autoStart = true;

	static boolean isAutoStart() {
		return autoStart;
	}

	// Starts a new pass of the cache refresh task, which matches the cache entries of the playlist's
	// items to the playback state; a pass still running is cancelled first.
	final void syncCache() {
		// cancel(true) stops the previous pass, interrupting it if it is running, so
		// metadataLoader only ever refers to the newest pass.
		if (metadataLoader != null) {
			metadataLoader.cancel(true);
		}
		metadataLoader = new CacheRefreshTaskTwo();
		// The owner is set before execute so the task has the activity from its first step.
		metadataLoader.owner = this;
		metadataLoader.execute();
	}

	/**
	 * Static, so all instances share one checker; onCreate asks it whether the action bar's home
	 * button should act as up.
	 */
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();

	// Handler for posting UI updates from async tasks.
	private final Handler handler = new Handler();

	// Remembers the last page the async metadata loaders got bad HTML for.
	volatile String lastBadHtml;

	protected static final String ACTION_BAR_TYPE = "classic";

	/**
	 * Dialog ids for showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
	 * each id.
	 */
	private static final int DIALOG_ABOUT = 0;

	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	boolean unusedFlag = false;

	/**
	 * Shared preferences file for the shuffle and repeat modes. It is separate from
	 * getPreferences(MODE_PRIVATE), which holds the list position and player state.
	 */
	public static final String PREFS_NAME = "com.BelvaRix.AghaniMisrya2017.AudioActivity";

	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";

	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Name under which the playlist manager loads, saves and expands this screen's playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio66515_playlist.json";
	
	/**
	 * -1 means no theme chosen yet; onCreate then takes ActionBarHelper's default.
	 */
	int themeId = -1;

	/**
	 * Refreshed in every onStart from PodcastPreferences.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	
	// Toast for showing status text.
	private Toast toast = null;

	boolean serviceBound = false;
	/**
	 * Set when bindService is called. onStop unbinds when either this or serviceBound is set, so a
	 * bind still pending at stop is released as well.
	 */
	private boolean bindRequested = false;

	// Variables for controlling the context menu.

	private boolean ringtoneEnabled = true;

	/**
	 * Like ringtoneEnabled above, this and the next two flags gate both adding an entry in
	 * onCreateContextMenu and acting on it in onContextItemSelected.
	 */
	private boolean notificationSoundEnabled = true;

	private boolean alarmSoundEnabled = true;
	
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider to it.
	 */
	private boolean shareProviderEnabled = true;

	/**
	 * The playlist shown in the list. The playlist receiver replaces it after a load or expansion,
	 * and isSameAs against the service's playlist decides whether service events apply to it.
	 */
	Playlist playlist;

	/**
	 * Null whenever no service is held, so each use checks it first; onDestroy clears it.
	 */
	AudioService audioService;

	/**
	 * Looked up lazily; playTrackAt and onStop clear it, so the next updateSeekBar sets the title
	 * again.
	 */
	private TextView trackTitleView;

	private ImageView backgroundImage;
	// Save these from configuration changes
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Filled by applyTrackInfo, written into the dialog by onPrepareDialog, and carried across
	 * recreation through the bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The running info fetch; postTrackInfo and onDestroy clear it.
	 */
	MetadataTask2 metadataTask;
	/**
	 * Item whose info is being fetched. It is saved under "GettingTrackInfo", so a recreated
	 * activity can start the fetch again.
	 */
	AudioItem pendingItem;

	/**
	 * Added to list positions to turn them into playlist indexes; with its default of 0 the two
	 * match.
	 */
	private int playlistOffset;

	// Receivers are only used when activity is (at least partially) visible.
	private Audio66515$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio66515$AudioServiceReceiver audioServiceReceiver;
	private Audio66515$SetRingtoneReceiver setRingtoneReceiver;
	private boolean playlistExpandable;

	/**
	 * The current cache refresh pass, started by syncCache and cancelled in onStop.
	 */
	private CacheRefreshTaskTwo metadataLoader;
	PendingRequest pendingRequest;

	boolean cacheServiceBound;
	/**
	 * Null-checked before each use; when it is null, the context menu actions start
	 * AudioCacheService with intents instead.
	 */
	AudioCacheService audioCacheService;

	// Listener for connecting to AudioService to use it for playing tunes.
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(this);

	/**
	 * Bound in every onStart and unbound in every onStop.
	 */
	private ServiceConnection audioCacheConnection = new CacheServiceConnection3(this);

	// Blinks the current time while playback is paused.
	ProgressController progressController = new ProgressController(new BlinkRunnable2(this));

	/**
	 * Null while the menu has no refresh item; showRefreshProgress then sets progressPending so
	 * onCreateOptionsMenu can show the spinner later.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Decides whether the options menu keeps the refresh item; true when the playlist can be
	 * expanded, and saved in the bundle.
	 */
	private boolean needRefreshAction;

	// Listener for updating seek bar and progress info.
	Runnable seekUpdater = new ProgressUpdateRunnable2(this);

	
	/**
	 * Builds the sharing sentence for an item. The title gets the album, artist and year that are
	 * present, in parentheses: title "Song", album "A", year "1999" gives "Song (A, 1999)", and
	 * with only artist "B" it gives "Song (B)". With no title, the URI alone is used; a shareable
	 * URI is appended after a space. The result is wrapped in the listening_to string even when
	 * the item is null.
	 */
	private String buildNowPlayingText(final AudioItem item) {
		String nowPlayingText = "";

		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText = title + " (";
					if (hasAlbum) {
						nowPlayingText += album;
						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasArtist) {
						nowPlayingText += artist;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				} else {
					nowPlayingText = title;
				}

				// If requested, append the item's URI to the text.
				boolean showUri = item.hasShareableUri();
				if (showUri) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					String uri = item.getUri();
					nowPlayingText += uri;
				}
			} else {
				String leafUri = item.getUri();
				if (leafUri != null && leafUri.length() > 0) {
					nowPlayingText = item.getUri();
				}
			}
		}

		String text = getString(R.string.listening_to,
				nowPlayingText);
		return text;
	}

	/**
	 * Checks run in order: storage mounted, playlist present, index valid, item not a live stream,
	 * and a phone for the ringtone type. Only when all pass does SetRingtoneService start with the
	 * item, the playlist folder and the type; its answer arrives as a broadcast for
	 * SetRingtoneReceiver.
	 */
	private void setAsRingtone(final int trackIndex, final int type) {
		final String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackIndex)
						? playlist.getItem(trackIndex)
						: null;

				if (item == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				} else {
					if (item.getSource().isLiveStream()) {
						String notification = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type));
						Toast.makeText(this, notification, Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String notification = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type));
			Toast.makeText(this, notification, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * maxAge is handed to the manager in milliseconds, for example 86400000 for one day. The
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(final long maxAge) {
		final Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.action.LOAD",
				null, this, Audio66515_PlaylistManager.class);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}


	/**
	 * The first call creates the adapter and later calls only swap in the current playlist. The
	 * list scroll is then restored from the values savePlaybackState wrote, with missing keys
	 * giving the top of the list.
	 */
	void setupListAdapter(final ListView list) {
		if (list == null) {
			return;
		}

		if (getListAdapter() == null) {
			final PlaylistAdapter adapter = new PlaylistAdapter(
					this, playlist, R.layout.audio_list_row_audio66515);
			setListAdapter(adapter);
		} else {
			final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// Restore listIndex and listTop.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final int index = preferences.getInt("listIndex", 0);
			final int top = preferences.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}

		// Restart playback from the first track if a refresh was requested.
		if (needsPlaylistRefresh && playlist != null && audioService != null) {
			boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
			if (audioService.isIdle()
					|| (audioService.isStopped() && !playingThisPlaylist)) {
				playTrackAt(0);
			}
			this.needsPlaylistRefresh = false;
		}
	}

	// Stores the loaded metadata of an item for the track info dialog.
	void applyTrackInfo(final AudioItem item, final LoadedTrack track) {
		// LoadedTrack.empty() is compared by identity and marks a result without metadata. A
		// status of 0 shows offline; the lines are status, current and unique listeners, peak,
		// maximum and bitrate, each separated by the line separator.
		if (track != null && track != LoadedTrack.empty()) {
			String separator = System.getProperty("line.separator");
			// With a current song the title becomes item title, two line separators, then the
			// song. getSongTitle is never null.
			if (track.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + track.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(track.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(track.getCurrentListeners()),
							Integer.valueOf(track.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(track.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(track.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(track.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on both paths, so onPrepareDialog hides those
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and pending item first, so a later onSaveInstanceState does not store the
	 * item again. Showing the result is posted to the handler's thread.
	 */
	void postTrackInfo(final AudioItem item, final LoadedTrack track) {
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackLoadRunnable(this, item, track));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(final PlaylistMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
		if (image != null) {
			switch (mode) {
				case SEQUENTIAL:
					image.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					image.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					image.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Applies the mode to both the shown playlist and the service's playlist, shuffling each. The
	 * mode is then stored with commit, which writes synchronously, and a toast is shown only for a
	 * non-empty notification; menu callers pass null to skip it.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String notification) {

		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist playingPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (playingPlaylist != null) {
			playingPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// When hasSameOrder reports the service's playlist as the displayed one, the second
				// shuffle is skipped because it was already shuffled above.
				if (playlist == null || !playingPlaylist.hasSameOrder(playlist)) {
					playingPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (notification != null && notification.length() > 0) {
			showToast(notification);
		}
	}


	void updateRepeatIndicator(final RepeatMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
		if (image != null) {
			switch (mode) {
				case OFF:
					image.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					image.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					image.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					image.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * The service gets the mode first, then the shown playlist. Both are updated even when they
	 * hold different playlists, and the stored value is what getRepeatMode returns later.
	 */
	private void setRepeatMode(final RepeatMode mode, final String notification) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (notification != null && notification.length() > 0) {
			showToast(notification);
		}
	}


	/**
	 * The pause button shows only when playing is true and the service plays this playlist;
	 * otherwise the play button shows. Exactly one of the two is visible once both are found.
	 */
	void updatePlayPauseButtons(final boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the given URI has been downloaded to the audio cache.
	boolean isCached(final String uri) {
		// Null or empty URIs count as not cached; otherwise the cache service maps the URI to a
		// file path and the file must exist.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	boolean differsFromLastHtml(final String target) {
		// A null target gives false, which sends a live stream without a URI straight to an empty
		// result.
		return target != null && !target.equals(lastBadHtml);
	}

	// Method for playing a specific track.
	void playTrackAt(final int position) {
		// The index is set before the service is given the playlist, so the service starts at this
		// track. Without a service only the index moves and nothing plays.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem item = (AudioItem) getListAdapter()
				.getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			// Auto-play is turned off before the play intent is sent; the track is chosen by the
			// TRACK_INDEX extra.
			audioService.setAutoPlay(false);

			// Kick off service, using old service if it already exists
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", position);
			startService(intent);

			// Clearing the view makes the next updateSeekBar take the title from the service
			// again.
			trackTitleView = null;

			// Bind after starting the service if not bound yet.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * One Toast is reused, so quick repeated changes replace its text instead of queueing
	 * messages.
	 */
	private void showToast(final String text) {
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

	// Audio Manager Helper Methods
	private String getRingtoneTypeName(final int type) {
		String notification;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				notification = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				notification = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				notification = getString(R.string.alarm_sound);
				break;
			default:
				// Any type other than the three RingtoneManager types throws
				// IllegalArgumentException.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return notification;
	}

	// Time Display Helper Methods
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;

	/**
	 * Looks the view up once and keeps it; nothing happens while the layout has no such view.
	 */
	private void setTotalTimeText(final String s) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(s);
		}
	}

	// Need package access for this.
	final void setCurrentTimeText(final String s) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(s);
		}
	}

	// Playlist Loading Methods

	final void expandPlaylist() {
		// Builds an empty playlist carrying the name and the stored modes. It is made the
		// manager's current playlist before the service starts, because the intent carries only
		// resource ids and flags.
		final Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio66515_PlaylistManager.class);

		String path = "Audio66515/playlist_478738_499528_66515";
		
		Playlist tempPlaylist = new PlaylistBuilder(this)
				.setName(path)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();

		if (tempPlaylist != null) {
			Audio66515_PlaylistManager.setCurrentPlaylist(tempPlaylist);

			// The four bundled arrays list the track files, titles, descriptions and types.
			// SAVE_AFTER_EXPANDING asks the manager to write the result to the playlist file.
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio66515_track_files);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio66515_track_titles);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio66515_track_descriptions);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio66515_track_types);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an expansion error hides it.
			showRefreshProgress();
		} else {
			// If no playlist could be built, the list is set up again with whatever playlist is
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
		
	}

	// Methods for managing rotation and orientation
	
	private boolean retainingConfig;
	boolean showingTrackInfo;
	boolean needsPlaylistRefresh;

	/**
	 * Stays -1 until onCreate reads the display's rotation.
	 */
	private int displayRotation = -1;

	// Displaying Currently Playing Track

	final void setTrackTitleText(final String s) {
		// statusText is stored even when the view is missing, so onSaveInstanceState and the
		// receivers' comparisons see the latest title.
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}

	// Need package access for this.
	String statusText;

	/**
	 * The stored preference wins, defaulting to OFF; the playlist or service is consulted only
	 * when no preferences object is returned. RepeatMode.valueOf throws for a stored name that is
	 * not a constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString(PREFS_REPEAT_MODE,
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

	// Shared method for getting playlist mode across instances.

	final PlaylistMode getPlaylistMode() {
		// Same lookup as getRepeatMode, with SEQUENTIAL as the default.
		PlaylistMode mode = null;

		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			mode = PlaylistMode.valueOf(preferences.getString(PREFS_PLAYLIST_MODE,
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

	private void savePlaybackState() {
		// Stores the first visible row and its top offset in pixels: row 5 scrolled 12 pixels up
		// gives listIndex 5 and listTop -12, which setupListAdapter feeds to setSelectionFromTop.
		// The player state and current track are stored alongside.
		final int index = getListView().getFirstVisiblePosition();

		View view = getListView().getChildAt(0);
		final int top = (view == null) ? 0 : view.getTop();

		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	// Need package access for this.
	final boolean isPlayingPlaylist() {
		// Receivers ignore service events whenever this is false.
		return audioService != null
				&& playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean hasPhoneService() {
		// Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as
		// having no phone.
		boolean hasPhoneService = true;
		TelephonyManager manager = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			hasPhoneService = false;
		}
		return hasPhoneService;
	}

	private Intent buildShareIntent() {
		// The text comes first from the service's now-playing text plus a shareable URI, else from
		// the playlist's current item. A title that is empty or the no-track text is skipped, and
		// if nothing is left the app title fills the sentence.
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				boolean showUri = item.hasShareableUri();
				if (showUri) {
					if (text.length() > 0) {
						text += " ";
					}
					String uri = item.getUri();
					text += uri;
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			text = buildNowPlayingText(item);
		}

		if (text.length() == 0) {
			String title = ActionBarHelper.getAppTitle(this, themeId);
			text = getString(R.string.listening_to, title);
		}
		
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return i;
	}

	/**
	 * Without a refresh item the request is remembered in progressPending, which
	 * onCreateOptionsMenu replays.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Show progress just as soon as we have a refresh item.
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	// Need package access for this.
	final void updateSeekBar() {
		// The view is looked up on every call, because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service plays this playlist. A position or
			// duration of -1 shows 0:00, and the updater is posted after 1000 milliseconds only
			// while playing.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitleText(audioService.getNowPlayingText());
					}

					final int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	// Quick method for saving the playlist.
	final void savePlaylist() {
		// The intent carries only the file name, so the playlist itself is handed over as the
		// manager's current playlist before the service starts.
		final Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.action.SAVE",
				null, this, Audio66515_PlaylistManager.class);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio66515_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Hands a newly loaded playlist to the service, keeping its current track and playback state.
	void syncServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// With no playlist on the service, the new playlist is handed over unchanged.
			Playlist playingPlaylist = audioService.getPlaylist();
			if (playingPlaylist != null) {
				// The receivers assign the field before calling this, so isSameInstance asks
				// whether the service already holds the new playlist. Otherwise a different
				// playlist stays on the service, and only an equal one has its position recovered.
				if (!playingPlaylist.isSameInstance(playlist)) {
					if (!playingPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's index is kept while its item matches the current item.
					// Otherwise the item is looked up in the new playlist, then by URI, falling
					// back to -1. For example, a current item whose URI sits at index 4 makes 4
					// current.
					int index = playingPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(playingPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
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
				// The service's playback state is copied into the new playlist before the service
				// is given it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdManager is told before super, which finishes the activity.
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		// Play starts the service at the playlist's current index, or 0 without a playlist; pause
		// and stop send the service's own actions. Previous and next go to the service only while
		// it plays this playlist, else they move the local index and redraw the rows.
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					// Kick off service, using old service if it already exists
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());

					final int position;
					if (playlist != null) {
						position = playlist.getCurrentIndex();
					} else {
						position = 0;
					}
					intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", position);
					intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each
				// step.
				final RepeatMode mode = getRepeatMode();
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
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// The item id is the list position that onCreateContextMenu used, and the group id picks
		// the action. Each listed group returns true even when its flag or checks skip the action,
		// while unknown groups go to super.
		boolean result = false;
		final int index = item.getItemId();
		if (index != -1) {
			int position = index + playlistOffset;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationSoundEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmSoundEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							final AudioItem shareItem;
							shareItem = playlist.getItem(position);
							if (shareItem != null) {
								String text = buildNowPlayingText(shareItem);
								if (text.length() == 0) {		
									String title = ActionBarHelper.getAppTitle(this, themeId);
									text = getString(R.string.listening_to, title);
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getSource().isLiveStream();
							// Only the item is stored here; onPrepareDialog for
							// DIALOG_GETTING_TRACK_INFO starts the fetch.
							pendingItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						// Groups 11 and 12 differ only in the auto-play flag. Without a bound
						// cache service, the same request goes out as a DOWNLOAD intent.
						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(audioItem.getUri(), false, true);
							} else {
								final Intent intent = new Intent(
										"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(audioItem.getUri(), false, false);
							} else {
								final Intent intent = new Intent(
										"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrackAt(position);
					break;
				case 15:
					playTrackAt(position);
					break;
				case 16:
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);

						Intent serviceIntent =
								new Intent(audioService.getPauseAction(),
										null, this, audioService.getClass());
						startService(serviceIntent);
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);

						Intent serviceIntent =
								new Intent(audioService.getStopAction(),
										null, this, audioService.getClass());
						startService(serviceIntent);
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean playlistModified = false;
						// On the track currently playing, the service seeks back to the start. On
						// either path the cache's stored size for the URI is reset to 0, and rows
						// are redrawn only if something changed.
						if (playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);

							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setItemSize(playlist.getItemUri(position), 0);
							}
							playlistModified = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setItemSize(playlist.getItemUri(position), 0);
								playlistModified = true;
							}
						}
						if (playlistModified) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.getUri());
							} else {
								final Intent intent = new Intent(
										"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
										audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Sets up the layout and listeners, restores dialog and menu state from the bundle, then
		// either requests a playlist from the manager or builds it directly from the bundled
		// arrays.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Initialize layout buttons and fields
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The controls layout is inflated into the stub; if inflation yields no view, the stub is
		// hidden.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) stubView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						int nowPlayingColor = Color.parseColor("#bebebe");
						titleView.setTextColor(nowPlayingColor);
					} catch (IllegalArgumentException e) {
						// Color setting is optional.
					}
				}
			}
		}

		if (playButton == null) {
			playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		final ImageButton stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		
		// Set up the actionbar, using the default theme if none was chosen.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			boolean useHomeAsUp = homeUpChecker.shouldUseHomeAsUp(this, Audio66515.ACTION_BAR_TYPE);
			ActionBarHelper.setupActionBar(actionBar, false, useHomeAsUp);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(), 
					R.drawable.audio66515_background_image);
		}

		boolean restoringTrackInfo;
		// These keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			final String msg = "got mLastBad7Html: " + lastBadHtml;

			// Restore the item whose info was being fetched.
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Info must be restored when a fetch was pending or the dialog was showing.
			restoringTrackInfo = pendingItem != null ? true : wasShowingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				this.setTrackTitleText(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		
		needsPlaylistRefresh = false;
		// While the manager is idle, an expandable playlist is requested from it. The maximum age
		// is 0 when info is being restored or shown, otherwise a day. A playlist that cannot be
		// expanded is built at once from the arrays.
		if (!Audio66515_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Audio66515_track_types, R.array.Audio66515_track_files);
			if (playlistExpandable) {
				// Playlist is expandable - start the refresh action.
				needRefreshAction = true;
				final long maxAge = (!showingTrackInfo && !restoringTrackInfo)
						? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {
				// Load predefined playlist if we can't expand.
				String path = "Audio66515/playlist_478738_499528_66515";
				
				playlist = new PlaylistBuilder(this)
						.setName(path)
						.setResources(this, R.array.Audio66515_track_files,
								R.array.Audio66515_track_titles,
								R.array.Audio66515_track_descriptions,
								R.array.Audio66515_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();

				setupListAdapter(listView);
			}
		} else {
			// The manager is still busy and its result arrives by broadcast. Only a fresh start
			// recomputes the flags, since the bundle already restored them, and the spinner shows
			// during an expansion.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, R.array.Audio66515_track_types, R.array.Audio66515_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio66515_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		AdManager.onActivityCreated(this);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(index)) {

			final AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());	
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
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
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new StopOnClickListenerTwo(this))
						.setOnCancelListener(new StopOnCancelListenerTwo(this))
						.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListenerTwo(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// Get the ShareActionProvider, and store the share history file.
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider =
						(ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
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

		AudioService service = audioService;

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;

		// Drop the service reference to prevent leaks.
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView list, final View view,
			final int position, final long id) {
		// Negative indexes are ignored; a valid one starts playback at that track.
		final int selectedIndex = position + playlistOffset;
		if (selectedIndex >= 0) {
			playTrackAt(selectedIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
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
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			default:
				break;
		}

		return result || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Saving here keeps the list position for the next setupListAdapter.
		AdManager.onActivityPaused(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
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

				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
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

				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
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

				final View descHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					if (descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so scrolling runs after the dialog has laid out its text.
							scrollView.post(new ScrollToEndRunnableTwo(this, scrollView));
						}
					}
				} else {
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					if (descText != null) {
						descText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem selected = pendingItem;
			if (selected != null) {
				if (selected.getSource().isLiveStream()) {
					// A live stream whose URI equals lastBadHtml skips the fetch and gets an empty
					// result at once.
					if (differsFromLastHtml(selected.getUri())) {
						pendingItem = selected;

						// Load metadata from HTML content
						final TrackLoadCallback2 loadCallback = 
								new TrackLoadCallback2(this, selected);
						final MetadataFetchTask task = new MetadataFetchTask(loadCallback);
						metadataTask = task;
						task.execute(selected.getUri());
					} else {
						final LoadedTrack badTrack = LoadedTrack.empty();
						postTrackInfo(selected, badTrack);
					}
				} else {
					pendingItem = selected;

					final InfoLoadCallback loadCallback = new InfoLoadCallback(this, selected);
					if (selected.isAsset()) {
						// Load metadata from a bundled asset
						final MetadataLoadTask task = new MetadataLoadTask(loadCallback);
						metadataTask = task;
						try {
							String filename = selected.getUri();
							// The folder is null while the playlist is still loading.
							String folder = playlist != null ? playlist.getFolder() : null;
							// Bundled assets sit under the playlist's folder, so folder "music"
							// and URI "a.mp3" open "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(filename);
							task.execute(descriptor);
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackRunnable(this, selected));
							}
						}
					} else {
						// Load metadata from external URL
						final RemoteInfoTask task = new RemoteInfoTask(loadCallback);
						metadataTask = task;
						task.execute(selected.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new UnableToGetInfoToastRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu submenu = shuffleMenu.getSubMenu();
			if (submenu != null) {
				MenuItem checkedItem = null;
				PlaylistMode mode = getPlaylistMode();
				checkedItem = submenu.findItem(mode == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu submenu = repeatMenu.getSubMenu();
			if (submenu != null) {
				MenuItem checkedItem = null;
				RepeatMode mode = getRepeatMode();
				int modeId;
				switch(mode) {
					case OFF:
						modeId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						modeId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						modeId = R.id.repeat_mode_all;
						break;
					default:
						modeId = R.id.repeat_mode_off;
						break;
				}
				checkedItem = submenu.findItem(modeId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed: an EXPANDED status expands again, while SAVED
		// reloads the stored file.
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio66515_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// A saved playlist is reloaded if it is younger than a day.
				loadPlaylist(86400000L);
			}
		}
	}

	// Saved list position.
	private Parcelable listState;
	private boolean progressPending;

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		// Kept until onResume applies it to the list.
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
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
		// Marks that the activity is being recreated; onPause clears the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	// Methods for saving state and settings changes.

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Save item getting info.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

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

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

		// Reset streamType in case it changed in the settings.
		streamType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound only when neither flag is set, while the cache service is
		// bound on every start. Each receiver is registered only while its field is null, which
		// onStop resets.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			// Register receiver for state changes
			final IntentFilter filter = 
					new IntentFilter("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio66515$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter filter = 
					new IntentFilter("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio66515$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Register receiver for Playlist Manager updates.
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio66515$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Try to update the seekbar in case it's been a while.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist if the PlaylistManager hasn't already done it.
		if (playlistExpandable) {
			if (!Audio66515_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (metadataLoader != null) {
			metadataLoader.cancel(true);
			metadataLoader = null;
		}

		// Unbinding covers a bind still pending, then both flags reset so the next onStart binds
		// again.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);

			serviceBound = false;
			bindRequested = false;
		}
		unbindService(audioCacheConnection);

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

		// Clearing the cached views makes the next lookups find them afresh.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}
}
