/*
 * Drives a list screen for one fixed playlist of audio tracks. It binds to AudioService for
 * playback and AudioCacheService for downloads in onStart and unbinds in onStop, while three
 * broadcast receivers call back into its package-private methods to redraw the list, title, seek
 * bar and play/pause buttons. The playlist comes either straight from resource arrays or, when
 * expandable, through Audio66622_PlaylistManager: a load, then an expansion if the load fails,
 * then a save, with the list passed through that manager's static current playlist. Playback
 * actions are sent as service intents after activePlaylist is handed to the service, and
 * isPlayingFromList decides whether a control acts on the service or only on the list. Shuffle and
 * repeat modes persist in named shared preferences, and the list scroll position persists in the
 * activity's own preferences.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Audio66622 extends SherlockListActivity implements OnClickListener {

	private static boolean classicThemeSupported = true;
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();

	/**
	 * Set when the activity hands over a non-configuration instance and cleared again in onPause.
	 */
	private boolean retaining;
	private Audio66622$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Current cache refresh pass started by syncCache; replaced on each new pass and cancelled and
	 * cleared in onStop.
	 */
	private CacheRefreshTask2 infoTask;
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and the theme, title
	 * and share code reuse it.
	 */
	int themeId = -1;
	/**
	 * Whether the service was playing when it connected; written in onServiceConnected.
	 */
	boolean play = false;
	/**
	 * Whether the playlist has to be built through Audio66622_PlaylistManager. It is decided in
	 * onCreate from the track type and file arrays, kept across recreation in saved state, and
	 * read by onRestart and onStop to reload or save.
	 */
	private boolean playlistExpandable;
	/**
	 * The action-bar refresh item that showRefreshing and hideRefreshing put the spinner on; null
	 * until the options menu is built, or when needRefreshAction is false.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made while refreshItem was still null, so that onCreateOptionsMenu
	 * can show the spinner once the item exists; it is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is meant to be up. onPrepareDialog fills that dialog only
	 * when it is set, and onCreate uses it to choose a max age of 0 for the playlist load.
	 */
	boolean showingTrackInfo;
	/**
	 * Fields of the track info dialog, written by setTrackInfo and carried through saved state so
	 * the dialog can be filled again after recreation.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Item whose info is being fetched. A non-null value means a fetch is pending, so it is saved
	 * and restored, and onPrepareDialog starts the fetch for it.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata task, kept so that onDestroy can cancel it.
	 */
	MetadataTask2 trackInfoTask;
	/**
	 * URI of the live stream whose metadata fetch last failed; a stream with this URI skips the
	 * fetch and gets empty metadata. Volatile, so a write from another thread is visible here.
	 */
	volatile String lastBadHtml;
	/**
	 * Content view of the track info dialog, inflated in onCreateDialog and searched by
	 * onPrepareDialog and onSaveInstanceState.
	 */
	private View infoView;
    /**
     * List view state captured in onSaveInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable listState;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Added to each adapter position to get the playlist index; with 0 the adapter position is the
	 * playlist index itself.
	 */
	private int listOffset;
	/**
	 * Main-thread handler used to post track info results and error toasts.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	PendingRequest pendingOperation;

	/**
	 * The playlist this screen shows; comparing it with the service's playlist through isSameAs
	 * decides whether controls act on playback.
	 */
	Playlist activePlaylist;
	SeekBar seekBar;
	private TextView totalTimeView;
	TextView currentTimeView;
	private TextView titleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle. It is saved across recreation, and the service receiver
	 * compares it with the no_track string.
	 */
	String statusText;
	/**
	 * True while the cache service connection is up.
	 */
	boolean serviceFlag;
	/**
	 * Scroll offset of the track info dialog, saved with the instance state.
	 */
	int scrollY;
	/**
	 * Set when the audio service connects and nulled in onDestroy; nearly every control path
	 * checks it for null first.
	 */
	AudioService audioService;
	private Audio66622$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	private Audio66622$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * bound becomes true once the connection reports in. bindRequested covers the gap between
	 * bindService and that callback, so onStart does not bind twice and onStop still unbinds.
	 */
	boolean bound = false;
	private boolean bindRequested = false;
	
	/**
	 * On connect, stores the local service, marks the bind as done and, when the service plays
	 * this list, sets the buttons to its playing state before refreshing the seek bar.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = ((AudioService.LocalBinder) binder).getService();
			bound = true;
			bindRequested = false;
			if (isPlayingFromList()) {
				play = audioService.isPlaying();
				updatePlayPauseButtons(play);
			}
			updateSeekBar();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bound = false;
			bindRequested = false;
		}
	};
	
	/**
	 * Once the cache service connects, the rows are redrawn so they can show cache status, and a
	 * cache refresh pass starts.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = ((AudioCacheService.LocalBinder) binder).getService();
			serviceFlag = true;
			BaseAdapter adapter = (BaseAdapter) getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			syncCache();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			serviceFlag = false;
		}
	};
	
	/**
	 * Runs BlinkRunnable; pauseCurrentTime starts it and showCurrentTime stops it.
	 */
	ProgressController progressController = new ProgressController(
			new BlinkRunnable(this));
	
	/**
	 * Each run flips the current-time label: an empty label becomes "0:00" and any other text
	 * becomes empty, so running it repeatedly makes the label blink while paused.
	 */
	private static class BlinkRunnable implements Runnable {
		
		private final Audio66622 activity;
		
		public BlinkRunnable(Audio66622 activity) {
			this.activity = activity;
		}
		
		@Override
		public void run() {
			TextView text = activity.currentTimeView;
			if (text != null) {
				if (text.getText().length() == 0) {
					text.setText("0:00");
				} else {
					text.setText("");
				}
			}
		}
		
	}
	
	/**
	 * Posted by updateSeekBar one second ahead while playing. Each run calls updateSeekBar, which
	 * posts it again, so the bar advances once a second until playback stops.
	 */
	Runnable refreshRunnable = new SecondAudioProgressTicker(this);
	
	private static class SecondAudioProgressTicker implements Runnable {
		
		private final Audio66622 activity;
		
		public SecondAudioProgressTicker(Audio66622 activity) {
			this.activity = activity;
		}
		
		@Override
		public void run() {
			activity.updateSeekBar();
		}
		
	}
	
	/**
	 * Builds share text for an item: the title, then the non-empty ones of artist, album and genre
	 * in parentheses joined by commas, then the URI when the item has a shareable one. Without a
	 * title only the URI is used. For example, title "Song", empty artist, album "B" and genre "C"
	 * give "Song (B, C)". The result always goes through the listening_to format, so a null item
	 * still yields that string with an empty argument.
	 */
	private String buildTitleText(AudioItem item) {
		
		String title = "";
		if (item != null) {
			title = item.getTitle();
			boolean haveTitle = title != null && title.length() > 0;
			if (haveTitle) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getGenre();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveGenre = genre != null && genre.length() > 0;
				if (haveArtist || haveAlbum || haveGenre) {
					title = title + " (";
					if (haveArtist) {
						title = title + artist;
						if (haveAlbum)
							title = title + ", " + album;
						if (haveGenre)
							title = title + ", " + genre;
					} else if (haveAlbum) {
						title = title + album;
						if (haveGenre) title = title + ", " + genre;
					} else if (haveGenre) {
						title = title + genre;
					}
					title = title + ")";
				}
				// Only reached when the item has a title, so the URI follows the title after one
				// space.
				if (item.hasShareableUri()) {
					if (title.length() > 0) title = title + " ";
					title = title + item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
		}
		return getString(R.string.listening_to, title);
	}
	
	/**
	 * Requests a ringtone, notification or alarm sound from the track at playlist index position,
	 * where type is one of those RingtoneManager types. Each failed check shows a long toast
	 * instead: storage not mounted, no playlist, an invalid index or missing item, a live stream,
	 * or a ringtone on a device without telephony. On success the item, playlist folder and type
	 * go to SetRingtoneService as intent extras.
	 */
	private void setAsSound(int position, int type) {
		String extStorage = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorage)) {
			AudioItem item = null;
			if (activePlaylist != null) {
				if (activePlaylist.isValidIndex(position)) {
					item = activePlaylist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						String msg = getString(
								R.string.unable_to_set_live_stream,
								getRingtoneLabel(type));
						Toast toast = Toast.makeText(this, msg,
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						// Only ringtones need a phone; notification and alarm sounds pass this
						// check on any device.
						boolean canDoPhone = hasTelephony();
						if (!canDoPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast toast = Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG);
							toast.show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra(
									"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER",
									activePlaylist.getFolder());
							intent.putExtra(
									"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						}
					}
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			// getRingtoneLabel throws for any type other than the three RingtoneManager ones, so
			// callers must pass one of those.
			String msg = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneLabel(type));
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist file, passing maxAge as the
	 * MAX_AGE_MILLISECS extra. The answer comes back to playlistManagerReceiver as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.action.LOAD",
				null, this, Audio66622_PlaylistManager.class);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66622_playlist.json");
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Publishes activePlaylist as the manager's current playlist before starting the save, because
	 * the intent itself carries only the file name.
	 */
	void requestPlaylistSave() {
		Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.action.SAVE",
				null, this, Audio66622_PlaylistManager.class);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66622_playlist.json");
		Audio66622_PlaylistManager.setCurrentPlaylist(activePlaylist);
		startService(intent);
	}
	
	/**
	 * Builds a playlist without track resources, carrying the name, stored modes and owner,
	 * publishes it as the manager's current playlist, and asks the manager to fill it from the
	 * four track resource arrays and save it afterwards. The spinner runs until the receiver gets
	 * PLAYLIST_EXPANDED or an expansion error. If the builder returns null, a toast is shown and
	 * the list is redrawn with the current playlist.
	 */
	final void requestPlaylistExpand() {
		Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio66622_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Audio66622/playlist_478738_499528_66622")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			Audio66622_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio66622_track_files);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio66622_track_titles);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio66622_track_descriptions);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio66622_track_types);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
					"Audio66622_playlist.json");
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		} else {
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG);
			toast.show();
			updateList(getListView());
		}
	}
	
	/**
	 * Attaches activePlaylist to the list. The first call creates the PlaylistAdapter, and later
	 * calls swap the playlist into the existing adapter. Then the scroll position stored by
	 * savePreferences is restored, which is row 0 at offset 0 when nothing was stored.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, activePlaylist,
						R.layout.audio_list_row_audio66622));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(activePlaylist);
				}
			}
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// With refreshPending set, the first track starts playing when the service is idle, or
			// when it is stopped on a different list; the flag is then cleared, so this happens at
			// most once per request.
			if (refreshPending && activePlaylist != null && audioService != null) {
				boolean isSame = activePlaylist.isSameAs(audioService
						.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !isSame)) {
					playTrack(0);
				}
				refreshPending = false;
			}
		}
	}
	
	/**
	 * Hands the loaded playlist over to the audio service, keeping the
	 * service's current track selected when it plays the same list.
	 */
	void syncServicePlaylist(Playlist playlist) {
		// Without a service or a playlist nothing is handed over.
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// A null service playlist skips the index matching and the state copy, and the new
			// list is simply handed over.
			if (servicePlaylist != null) {
				// Only a different list object needs the current track carried over; when the
				// service already holds this object, its index is already right.
				if (!servicePlaylist.isSameInstance(activePlaylist)) {
					// If the service plays some other list, it keeps that list and nothing is
					// handed over.
					if (!servicePlaylist.isSameAs(playlist)) {
						return;
					}
					// The service's own index is kept when it still points at the item the service
					// is playing. Otherwise the playing item is searched for in the new list,
					// first as an item and then by URI. Example: the service index is 4 but its
					// current item sits at 2 in the new list, so index becomes 2; an item not
					// found at all gives -1, which isValidIndex rejects.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The new list takes on the service's playback state.
				playlist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
		}
	}
	
	/**
	 * Scrolls the dialog's scroll view down by the full height of its first child, bringing the
	 * end of the text into view. It is posted to the view, so it runs after the current dialog
	 * preparation returns.
	 */
	private static class ScrollToEndRunnable implements Runnable {
		
		private final Audio66622 activity;
		private final ScrollView scrollView;
		
		public ScrollToEndRunnable(Audio66622 activity, ScrollView scrollView) {
			this.activity = activity;
			this.scrollView = scrollView;
		}
		
		@Override
		public void run() {
			View childView = scrollView.getChildAt(0);
			if (childView != null) {
				int bottom = childView.getHeight();
				scrollView.scrollTo(0, bottom);
			}
		}
	}
	
	/**
	 * True only for a non-null URL that differs from the last failed one. A null URL counts as not
	 * differing, so a live stream without a URI goes straight to empty metadata.
	 */
	boolean differsFromLastBad(String url) {
		boolean differs = url != null && !url.equals(lastBadHtml);
		if (differs) return true;
		return false;
	}
	
	/**
	 * True only when the cache service is bound, the URL is non-empty, and a file exists at the
	 * path the cache service gives for it; always false while the cache service is disconnected.
	 */
	boolean isCachedFileAvailable(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getItemPath(url)).exists();
	}
	
	/**
	 * Starts a new pass of the cache refresh task, which matches the cache entries of the
	 * playlist's items to the playback state; a pass still running is cancelled first.
	 */
	void syncCache() {
		// The previous pass is cancelled before its reference is replaced, so at most one pass is
		// tracked here.
		if (infoTask != null) {
			infoTask.cancel(true);
		}
		infoTask = new CacheRefreshTask2();
		// The task reaches the activity through this field.
		infoTask.audio = this;
		infoTask.execute();
	}
	
	/**
	 * Finishes a metadata fetch. The pending task and item are dropped first, so a restored state
	 * no longer restarts the fetch, and then a LoadTrackRunnable posted to handler applies the
	 * result on the main thread.
	 */
	void loadTrackInfo(AudioItem item, LoadedTrack track) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new LoadTrackRunnable(this, item, track));
		}
	}
	
	/** Fills the track info dialog fields from the item and its stream metadata. */
	void setTrackInfo(AudioItem item, LoadedTrack track) {
		// LoadedTrack.empty() is compared by identity, so only that instance counts as having no
		// metadata.
		if (track != null && track != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			// A non-empty stream song title goes under the item title after two line separators,
			// which leaves a blank line between them.
			if (track.getSongTitle().length() > 0) {
				trackTitle = item.getTitle() + newline + newline + track.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			// The status line reads online for any non-zero status; the lines after it give
			// current and unique listeners, peak listeners, maximum listeners and bitrate.
			trackShoutcast = new StringBuilder()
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
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		// Artist, album and year are always emptied, so onPrepareDialog hides those rows; the
		// description comes from the item.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// AdManager is told of the back press before the default handling runs.
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Play first hands activePlaylist to the service, so that the play
	 * intent's TRACK_INDEX refers to this list, and uses index 0 when there is no list. Pause and
	 * stop need only a bound service.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(activePlaylist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
							activePlaylist != null ? activePlaylist
									.getCurrentIndex() : 0);
					intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, previous and next go to the service; otherwise
				// only the list's own cursor moves and the rows are redrawn, without starting
				// playback.
				if (isPlayingFromList()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (activePlaylist != null) {
						activePlaylist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingFromList()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (activePlaylist != null) {
						activePlaylist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new
				// state.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	 * The item id carries the adapter position that onCreateContextMenu stored there, and the
	 * group id carries the action; adding listOffset gives the playlist index. Each handled group
	 * returns true even when its checks fail and nothing happens. Other groups and invalid
	 * positions go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != ListView.INVALID_POSITION) {
			index = index + listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case CONTEXT_GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case CONTEXT_GROUP_ALARM:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			// Share sends the item's built title text as plain text; an empty text falls back to
			// the listening_to string with the app title.
			case CONTEXT_GROUP_SHARE:
				Intent shareIntent = null;
				if (shareEnabled) {
					AudioItem audioItem = null;
					if (activePlaylist != null) {
						audioItem = activePlaylist.getItem(index);
						if (audioItem != null) {
							String title = buildTitleText(audioItem);
							if (title.length() == 0) {
								String displayName = ActionBarHelper
										.getAppTitle(this, themeId);
								title = getString(R.string.listening_to,
										displayName);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast toast = Toast
									.makeText(
											this,
											R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			// Track info stores the item and shows the progress dialog; the fetch itself starts in
			// onPrepareDialog.
			case CONTEXT_GROUP_TRACK_INFO:
				if (activePlaylist != null) {
					AudioItem audioItem = activePlaylist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			// Both play groups call playTrack with the same index.
			case CONTEXT_GROUP_PLAY:
				playTrack(index);
				handled = true;
				break;
			case CONTEXT_GROUP_PLAY_FROM_BEGINNING:
				playTrack(index);
				handled = true;
				break;
			// Only cacheable items that are not live streams are downloaded. With the cache
			// service bound the call goes straight to it with autoplay on; otherwise a DOWNLOAD
			// intent with AUTOPLAY true starts the service.
			case CONTEXT_GROUP_CACHE_AND_PLAY:
				if (activePlaylist != null) {
					AudioItem audioItem = activePlaylist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.getUri(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Same as cache-and-play, but with autoplay off.
			case CONTEXT_GROUP_CACHE:
				if (activePlaylist != null) {
					AudioItem audioItem = activePlaylist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.getUri(),
									false, false);
						} else {
							Intent intent = new Intent(
									"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Cancelling needs the bound cache service; unlike download and delete, it has no
			// intent fallback.
			case CONTEXT_GROUP_CANCEL_CACHE:
				if (activePlaylist != null && audioCacheService != null) {
					AudioItem audioItem = activePlaylist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			// Deletes the item's cached file through the bound service, or through a DELETE intent
			// when the service is not bound.
			case CONTEXT_GROUP_DELETE_CACHED_FILE:
				if (activePlaylist != null) {
					AudioItem audioItem = activePlaylist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem
									.getUri());
						} else {
							Intent intent = new Intent(
									"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Sets the item's recorded cache size to 0. When the service plays this list and the
			// index is valid, playback is first rewound to 0 with autoplay off. Rows are redrawn
			// only when arrayUpdated is set, which in the other branch needs a bound cache
			// service.
			case CONTEXT_GROUP_CLEAR_CACHE_SIZE:
				if (audioService != null && activePlaylist != null) {
					boolean arrayUpdated = false;
					if (activePlaylist.isSameAs(audioService.getPlaylist()) &&
							activePlaylist.isValidIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemSize(activePlaylist
									.getItemUri(index), 0);
						}
						arrayUpdated = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setItemSize(activePlaylist
									.getItemUri(index), 0);
							arrayUpdated = true;
						}
					}
					if (arrayUpdated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Pause and stop act only when the service plays this list and the index is valid, and
			// they switch autoplay off first.
			case CONTEXT_GROUP_PAUSE:
				if (audioService != null && activePlaylist != null && activePlaylist.isSameAs(audioService.getPlaylist()) &&
						activePlaylist.isValidIndex(index)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case CONTEXT_GROUP_STOP:
				if (audioService != null && activePlaylist != null && activePlaylist.isSameAs(audioService.getPlaylist()) &&
						activePlaylist.isValidIndex(index)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen: inflates the control bar into its stub, wires the buttons and indicators
	 * to onClick, applies the theme, and restores dialog and title state from a saved bundle. It
	 * then obtains the playlist, either directly or through the playlist manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(ViewStub.NO_ID);
			View childView = controlsStub.inflate();
			if (childView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView view = (TextView) childView.findViewById(R.id.track_title);
				if (view != null) {
					try {
						view.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
        }
		// The buttons are looked up lazily here and in updatePlayPauseButtons, and whichever runs
		// first caches them.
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
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) prev.setOnClickListener(this);
		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) next.setOnClickListener(this);
		ImageButton stop = (ImageButton) findViewById(R.id.stop);
		if (stop != null) stop.setOnClickListener(this);
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) view.setOnClickListener(this);
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) view.setOnClickListener(this);
		// The theme id is resolved only while it is still -1.
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					homeUpChecker.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		boolean infoShown = false;
		ListView list = getListView();
		registerForContextMenu(list);
		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.loadImage(backgroundView, getResources(),
					R.drawable.audio66622_background_image);
		}
		// Restores what onSaveInstanceState wrote under the same keys. A saved trackInfoItem means
		// a track info fetch was under way, which the branch below treats like a showing dialog.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				infoShown = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// A restored title is shown again, and statusText keeps it.
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// refreshPending starts cleared on every create, so updateList does not start playback on
		// its own.
		refreshPending = false;
		
		// When the manager is not busy loading or expanding, the playlist source is decided here.
		// An expandable playlist is loaded from its saved file, with a max age of 0 instead of
		// 86400000 when a track info dialog is up or being fetched; any other playlist is built in
		// place.
		if (!Audio66622_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio66622_track_types,
					R.array.Audio66622_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				if (!showingTrackInfo && !infoShown) {
					requestPlaylistLoad(86400000L);
				} else {
					requestPlaylistLoad(0L);
				}
			} else {
				// A playlist that cannot be expanded is built straight from the resource arrays
				// and shown at once, the indicators showing the stored modes.
				activePlaylist = new PlaylistBuilder(this)
						.setName("Audio66622/playlist_478738_499528_66622")
						.setResources(this,
								R.array.Audio66622_track_files,
								R.array.Audio66622_track_titles,
								R.array.Audio66622_track_descriptions,
								R.array.Audio66622_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateList(list);
				updateIndicators();
			}
		} else {
			// While the manager is busy, its broadcast will deliver the list. The expandable flag
			// is recomputed only on a fresh start, since a restart keeps the restored value, and
			// the spinner is shown while an expansion runs.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio66622_track_types,
						R.array.Audio66622_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio66622_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}
		
		// Hardware volume keys adjust the music stream while this screen is up.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		AdManager.onActivityCreated(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			int value = display.getRotation();
			rotation = value;
		}
	}

	/**
	 * Builds the long-press menu for a valid playlist index; an invalid index leaves the menu
	 * empty. Every entry stores info.position as its id, which onContextItemSelected turns back
	 * into the index. Track info is offered only for a non-null item and the ringtone entry only
	 * on devices with telephony, while the sound and share entries follow their enabled flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (activePlaylist != null && activePlaylist.isValidIndex(index)) {
			AudioItem item = activePlaylist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				boolean canDoPhone = hasTelephony();
				if (canDoPhone) {
					menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_GROUP_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_GROUP_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates the about dialog, the indeterminate progress dialog shown while track info loads
	 * (with a cancel listener that receives the activity), and the track info dialog, whose view
	 * is kept in infoView for onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_GETTING_TRACK_INFO:
			dialog = new ProgressDialog(this);
			ProgressDialog progressDialog = (ProgressDialog) dialog;
			String message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			infoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(infoView)
					.setPositiveButton(android.R.string.ok, new SecondClickFlagListener(this))
					.setOnCancelListener(new SecondCancelFlagListener(this))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Builds the menu from two resources. The share provider gets a share intent built now, so its
	 * text reflects the track playing when the menu is created. The refresh item is kept only with
	 * needRefreshAction, and a spinner requested earlier through progressPending is shown now that
	 * the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshing();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	private static final int CONTEXT_GROUP_RINGTONE = 1;
	private static final int CONTEXT_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_GROUP_ALARM = 3;
	private static final int CONTEXT_GROUP_SHARE = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_GROUP_CACHE_AND_PLAY = 11;
	private static final int CONTEXT_GROUP_CACHE = 12;
	private static final int CONTEXT_GROUP_CANCEL_CACHE = 13;
	private static final int CONTEXT_GROUP_PLAY = 14;
	private static final int CONTEXT_GROUP_PLAY_FROM_BEGINNING = 15;
	private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_CLEAR_CACHE_SIZE = 18;
    private static final int CONTEXT_GROUP_DELETE_CACHED_FILE = 19;
    
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_ABOUT = 0;

   /**
    * filterItem true means the item is handled here; false passes it on to ActionBarHelper and
    * then to the superclass. Shuffle items are always passed on after the mode is set, and repeat
    * items are passed on when there is no playlist.
    */
   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean filterItem = true;
		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			filterItem = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			filterItem = false;
			break;
		case R.id.repeat_mode_off:
			if (activePlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				filterItem = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (activePlaylist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				filterItem = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (activePlaylist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				filterItem = false;
			}
			break;
		// Refresh stores the scroll position first, because updateList restores it once the
		// expanded list arrives.
		case R.id.refresh:
			savePreferences();
			requestPlaylistExpand();
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.goto_current_track:
			if (activePlaylist != null) {
				AudioService service = audioService;
			}
			Toast toast = Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG);
			toast.show();
			break;
		default:
			filterItem = false;
			break;
		}
		return filterItem
				|| ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position and playback cursor are stored on every pause.
     */
    @Override
    protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePreferences();
		retaining = false;
    }

    /**
     * Runs each time a managed dialog is shown. For the track info dialog it fills the title and
     * shows each of artist, album, year, stream status and description, with its heading and
     * divider, only when that text is non-empty. For the progress dialog it starts the fetch that
     * matches the item's kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_TRACK_INFO) {
    		if (showingTrackInfo && infoView != null) {
    			TextView text = (TextView) infoView.findViewById(R.id.title_text);
    			if (text != null) {
    				if (trackTitle != null && trackTitle.length() > 0) {
	    				text.setText(trackTitle);
    				} else {
    					// An empty or missing title shows the track_has_no_title text.
    					text.setText(getString(R.string.track_has_no_title));
    				}
	    		}
	    		View heading = infoView.findViewById(R.id.artist_heading);
	    		View line = infoView.findViewById(R.id.artist_line);
       			TextView artistView = (TextView) infoView.findViewById(R.id.artist_text);
    			if (trackArtist != null && trackArtist.length() > 0) {
    				if (heading != null) heading.setVisibility(View.VISIBLE);
    				if (line != null) line.setVisibility(View.VISIBLE);
    				if (artistView != null) {
    					artistView.setText(trackArtist);
    					artistView.setVisibility(View.VISIBLE);
    				}
        		} else {
        			if (heading != null) heading.setVisibility(View.GONE);
     				if (line != null) line.setVisibility(View.GONE);
     				if (artistView != null) artistView.setVisibility(View.GONE);
        		}
	    		heading = infoView.findViewById(R.id.album_heading);
	    		line = infoView.findViewById(R.id.album_line);
    			TextView albumView = (TextView) infoView.findViewById(R.id.album_text);
    			if (trackAlbum != null && trackAlbum.length() > 0) {
    				if (heading != null) heading.setVisibility(View.VISIBLE);
    				if (line != null) line.setVisibility(View.VISIBLE);
    				if (albumView != null) {
    					albumView.setText(trackAlbum);
    					albumView.setVisibility(View.VISIBLE);
    				}
        		} else {
        			if (heading != null) heading.setVisibility(View.GONE);
     				if (line != null) line.setVisibility(View.GONE);
     				if (albumView != null) albumView.setVisibility(View.GONE);
        		}
	    		heading = infoView.findViewById(R.id.year_heading);
	    		line = infoView.findViewById(R.id.year_line);
	       		TextView yearView = (TextView) infoView.findViewById(R.id.year_text);
	    		if (trackYear != null && trackYear.length() > 0) {
	    			if (heading != null) heading.setVisibility(View.VISIBLE);
    				if (line != null) line.setVisibility(View.VISIBLE);
    				if (yearView != null) {
    					yearView.setText(trackYear);
    					yearView.setVisibility(View.VISIBLE);
    				}
	    		} else {
	    			if (heading != null) heading.setVisibility(View.GONE);
    				if (line != null) line.setVisibility(View.GONE);
    				if (yearView != null) yearView.setVisibility(View.GONE);
	    		}
	    		heading = infoView.findViewById(R.id.shoutcast_heading);
	    		line = infoView.findViewById(R.id.shoutcast_line);
	       		TextView shoutcastView = (TextView) infoView.findViewById(R.id.shoutcast_text);
	    		if (trackShoutcast != null && trackShoutcast.length() > 0) {
	    			if (heading != null) heading.setVisibility(View.VISIBLE);
    				if (line != null) line.setVisibility(View.VISIBLE);
    				if (shoutcastView != null) {
    					shoutcastView.setText(trackShoutcast);
    					shoutcastView.setVisibility(View.VISIBLE);
    				}
	    		} else {
	    			if (heading != null) heading.setVisibility(View.GONE);
    				if (line != null) line.setVisibility(View.GONE);
    				if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
	    		}
	    		heading = infoView.findViewById(R.id.description_heading);
	    		line = infoView.findViewById(R.id.description_line);
	       		TextView descriptionView = (TextView) infoView.findViewById(R.id.description_text);
	    		if (trackDescription != null && trackDescription.length() > 0) {
	    			if (heading != null) heading.setVisibility(View.VISIBLE);
    				if (line != null) line.setVisibility(View.VISIBLE);
    				if (descriptionView != null) {
    					descriptionView.setText(trackDescription);
    					descriptionView.setVisibility(View.VISIBLE);
    					// A posted ScrollToEndRunnable moves the scroll view to the end of its
    					// content.
    					ScrollView scrollview = (ScrollView) infoView.findViewById(R.id.scrollview);
    					if (scrollview != null) {
    						scrollview.post(new ScrollToEndRunnable(this,
									scrollview));
    					}
    				}
    			} else {
	    			if (heading != null) heading.setVisibility(View.GONE);
    				if (line != null) line.setVisibility(View.GONE);
    				if (descriptionView != null) descriptionView.setVisibility(View.GONE);
    			}
    		}
    	} else if (id == DIALOG_GETTING_TRACK_INFO) {
    		final AudioItem item = trackInfoItem;
    		if (item != null) {
    			// Live streams are read through MetadataFetchTask, unless their URI matches the
    			// last failed one; that case goes straight to loadTrackInfo with empty metadata.
    			if (item.getSource().isLiveStream()) {
    				if (differsFromLastBad(item.getUri())) {
    					trackInfoItem = item;
    					SecondTrackLoadListener listener = new SecondTrackLoadListener(this,
								item);
    					MetadataFetchTask task = new MetadataFetchTask(listener);
    					trackInfoTask = task;
    					task.execute(item.getUri());
    				} else {
    					loadTrackInfo(item, LoadedTrack.empty());
    				}
    			} else {
    				trackInfoItem = item;
    				boolean isLocal = item.isAsset();
    				SecondTrackInfoCallback callback = new SecondTrackInfoCallback(this,
							item);
    				// Asset items are opened from the app assets, with a non-empty playlist folder
    				// put in front: folder "tracks" and URI "a.mp3" open "tracks/a.mp3". Other
    				// items are read by RemoteInfoTask from their URI.
    				if (isLocal) {
    					MetadataLoadTask loadTask = new MetadataLoadTask(callback);
    					trackInfoTask = loadTask;
    					try {
    						String uri = item.getUri();
    						String folder = activePlaylist != null ? activePlaylist.getFolder() : null;
    						if (folder != null && !"".equals(folder)) {
    							uri = folder + "/" + uri;
    						}
    						AssetFileDescriptor afd = getAssets().openFd(uri);
    						loadTask.execute(afd);
    					} catch (IOException e) {
    						e.printStackTrace();
    						trackInfoTask = null;
    						trackInfoItem = null;
    						if (handler != null) {
    							handler.post(new SecondTrackInfoRunnable(this,
										item));
    						}
    					}
    				} else {
    					RemoteInfoTask task = new RemoteInfoTask(callback);
    					trackInfoTask = task;
    					task.execute(item.getUri());
    				}
    			}
    		} else {
    			if (handler != null) {
    				handler.post(new SecondTrackInfoErrorToast(this));
    			}
    		}
    	}
    }

    /**
     * Checks the submenu entry that matches the stored shuffle and repeat modes; any other repeat
     * mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    	if (shuffleItem != null) {
    		SubMenu shuffleMenu = shuffleItem.getSubMenu();
    		if (shuffleMenu != null) {
    			PlaylistMode mode = getPlaylistMode();
    			int itemId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
    			MenuItem modeItem = shuffleMenu.findItem(itemId);
    			if (modeItem != null) modeItem.setChecked(true);
    		}
    	}
    	MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    	if (repeatItem != null) {
    		SubMenu repeatMenu = repeatItem.getSubMenu();
    		if (repeatMenu != null) {
    			RepeatMode mode = getRepeatMode();
    			int itemId;
    			switch (mode) {
    			case OFF:
    				itemId = R.id.repeat_mode_off;
    				break;
    			case ONE_TRACK:
    				itemId = R.id.repeat_mode_single;
    				break;
    			case ALL_TRACKS:
    				itemId = R.id.repeat_mode_all;
    				break;
    			default:
    				itemId = R.id.repeat_mode_off;
    			}
    			MenuItem modeItem = repeatMenu.findItem(itemId);
    			if (modeItem != null) modeItem.setChecked(true);
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the screen comes back from being stopped, an expandable playlist is refreshed according
     * to the manager's last recorded status: EXPANDED expands again and SAVED loads the file,
     * while any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio66622_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				requestPlaylistExpand();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    /**
     * A list state saved before recreation is applied once and then dropped.
     */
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
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back; the dialog scroll
     * offset is written only while the track info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && infoView != null) {
			View scrollView = infoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service unless a bind is done or pending, and binds the cache service on
	 * every start to match the unbind in every onStop. It registers the three receivers, which
	 * onStop unregisters and nulls, so each start registers them afresh. The seek bar is then
	 * refreshed from whatever service state is known.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);
		ActionBarHelper
				.updateTheme(getSupportActionBar(),
						themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio66622$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio66622$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio66622$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
	 * expanding, the cache pass is cancelled, both services are unbound and the receivers
	 * unregistered. The cached title and seek bar views are dropped so that they are looked up
	 * again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio66622_PlaylistManager.isSavingOrExpanding(this)) {
			requestPlaylistSave();
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		if (bound || bindRequested) {
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);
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
		titleView = null;
		seekBar = null;
		hideRefreshing();
		AdManager.onActivityStopped(this);
	}

	/**
	 * With a track in the service, the share text is the now-playing text in the listening_to
	 * format (unless it is empty or equal to no_track), followed by the current item's shareable
	 * URI. Otherwise the text comes from buildTitleText for the active list's current item. An
	 * empty result falls back to the app title.
	 */
	private Intent createShareIntent() {
		String title = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (title.length() > 0) title = title + " ";
				String extra = item.getUri();
				title = title + extra;
			}
		} else if (activePlaylist != null && activePlaylist.getCurrentIndex() != -1) {
			title = buildTitleText(activePlaylist.getCurrentItem());
		}
		if (title.length() == 0) {
			String displayName = ActionBarHelper.getAppTitle(this, themeId);
			title = getString(R.string.listening_to, displayName);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}
	
	/**
	 * True when the phone type is anything but PHONE_TYPE_NONE; a missing TelephonyManager also
	 * counts as true, which keeps the ringtone option.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager == null) {
			return true;
		} else if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}
		return false;
	}
	
	/**
	 * The views are looked up on first use and then cached; onStop and playTrack null titleView
	 * and seekBar so they are found again.
	 */
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}
    
	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}
	
	/**
	 * Every title change also goes to statusText, which saved state and the receivers read.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	/**
	 * The name stored in the named preferences wins, and OFF is used when none is stored; valueOf
	 * throws IllegalArgumentException for a stored name that is not a RepeatMode. The playlist,
	 * service and OFF fallbacks apply only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, 0);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString(REPEAT_MODE,
					RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (activePlaylist != null) {
				mode = activePlaylist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Applies the mode to the service and to the playlist, updates the indicator, stores the name
	 * with a synchronous commit, and shows the toast when it is non-empty.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (activePlaylist != null) {
			activePlaylist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) showToast(toast);
	}
	
	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, 0);
		if (preferences != null) {
			mode = PlaylistMode.valueOf(preferences.getString(PLAYLIST_MODE,
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (activePlaylist != null) {
				mode = activePlaylist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Shuffle reorders the active list at once. The service's list is shuffled as well when there
	 * is no active list, or when hasSameOrder says its order differs from the active list, so a
	 * list already matching is not shuffled a second time.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				activePlaylist.shuffle();
			}
		}
		Playlist service = audioService != null ? audioService.getPlaylist() : null;
		if (service != null) {
			service.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE
					&& (activePlaylist != null ? !service.hasSameOrder(activePlaylist) : true)) {
				service.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) showToast(toast);
	}
    
    /**
     * Stores the first visible row and its top pixel offset in the activity preferences, for which
     * updateList calls setSelectionFromTop: row 12 scrolled 30 px up gives listIndex 12 and
     * listTop -30. It also stores the playlist's player state name and current track index.
     */
    private void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
	    		if (activePlaylist != null) {
	    			editor.putString("playerState", activePlaylist.getPlayerState().name());
	    			index = activePlaylist.getCurrentIndex();
					editor.putInt("currentTrack", index);
				}
				editor.commit();
			}
		}
    }
	
	/**
	 * Exactly one of play and pause is visible; pause shows only when play is true and the service
	 * plays this list.
	 */
	void updatePlayPauseButtons(boolean play) {
		boolean isPlaying = play && isPlayingFromList();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
			}
		}
	}
	
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (mode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
		}
	}
	
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * The shared test for whether the service is playing this screen's list; false while unbound
	 * or without a playlist.
	 */
	final boolean isPlayingFromList() {
		return audioService != null
				&& activePlaylist != null
				&& activePlaylist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * Without a refresh item, the request is remembered in progressPending for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * One Toast instance is reused, so a new message replaces the one on screen instead of queuing
	 * behind it.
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
	 * Stops the blinking and makes the label visible again; does nothing until the label has been
	 * looked up.
	 */
	void showCurrentTime() {
		if (progressController != null && currentTimeView != null) {
			progressController.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void pauseCurrentTime() {
		if (progressController != null) {
			progressController.startBlinking();
		}
	}
	
	/**
	 * Zeroes the bar and the time label, looking up the bar first if needed.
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
	
	/**
	 * The bar is looked up on every call and is enabled only while the service plays this list.
	 * Then its maximum is the track duration and its progress the position, where -1 from the
	 * service means unknown and shows as 0 and "0:00". While playing, refreshRunnable is posted
	 * one second ahead, so this method runs again each second. A new SeekListener is set, and the
	 * buttons follow the service's playing state.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingFromList()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					// The title is filled from the service only when the title view is not cached,
					// which is the case after playTrack or onStop cleared it.
					if (titleView == null) {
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
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(refreshRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	private String getRingtoneLabel(int type) {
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
	
	/**
	 * Starts playback at the playlist index. The list's cursor moves there, and the adapter must
	 * already be set because the item is read from it. Autoplay is switched off, and the service
	 * gets this list before the play intent with TRACK_INDEX. When not yet bound, the same intent
	 * is used to bind; otherwise the seek bar is refreshed. A null item or a missing service
	 * leaves playback unchanged.
	 */
	void playTrack(int index) {
		if (activePlaylist != null) {
			activePlaylist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(activePlaylist);
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar fill the title from the
			// service.
			titleView = null;
			if (!bound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	public static final String LIST_STATE = "listState";
	
	/**
	 * Named preferences holding the shuffle and repeat mode names, kept apart from the activity's
	 * own preferences used for the scroll position.
	 */
	private static final String PREFERENCES = "com.BelvaRix.AghaniMisrya2017.AudioActivity";
	private static final String STATUS_TEXT = "StatusText";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * When set, the next updateList may start the first track; cleared in onCreate and by
	 * updateList.
	 */
	boolean refreshPending;

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
