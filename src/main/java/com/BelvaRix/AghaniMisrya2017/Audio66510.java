/*
 * Runs one playlist screen: a list of tracks with music controls, a seek bar, shuffle and repeat
 * indicators, context and options menus, and dialogs for track details. The playlist is built
 * directly from resource arrays, or, when those arrays mark it as expandable, it is loaded,
 * expanded and saved through the Audio66510_PlaylistManager service, which answers by broadcast.
 * Playback goes through a bound AudioService. Caching goes through a bound AudioCacheService, or
 * through intents when that service is not bound. onStart binds both services and registers three
 * receivers, and onStop saves, unbinds and unregisters in the reverse order. The playlist,
 * audioService, cacheService, pendingItem and currentTask fields are shared by the activity, its
 * receivers and the helper objects that are handed this activity.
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
 * Acts as the click listener for the transport buttons and the two indicator boxes that onCreate
 * wires up. The Playlist in the playlist field is the list shown to the user, and the service may
 * be playing that list or a different one.
 */
public class Audio66510 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Flag to turn debug logging on or off.
	 */
	private static boolean enableLogging = true;

	/**
	 * Returns the static flag, which starts as true; nothing in this class changes it.
	 */
	static boolean isLogEnabled() {
		return enableLogging;
	}

	/**
	 * Starts a new pass of the cache refresh task, which matches the cache entries of the
	 * playlist's items to the playback state; a pass still running is cancelled first.
	 */
	final void syncCache() {
		// Cancelling with interruption first keeps at most one refresh pass referenced by the
		// field, so a new playback state is never overwritten by an older pass that finishes
		// later.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
		}
		cacheRefreshTask = new CacheRefreshTask();
		// The owner is assigned before execute() so the task already has its activity when it
		// starts running.
		cacheRefreshTask.owner = this;
		cacheRefreshTask.execute();
	}
	
	/** Name of the file where playlist information is saved. */
	private static final String playlistFileName = "Audio66510_playlist.json";

	/** Dialog ID of the About dialog. */
	private static final int DIALOG_ABOUT = 0;

	/** Dialog ID of the track info dialog. */
	private static final int DIALOG_TRACK_INFO = 2;

	/** Dialog ID of the progress dialog shown while track info is fetched. */
	private static final int DIALOG_GET_TRACK_INFO = 3;

	/** The AudioItem whose track info is being fetched. */
	AudioItem pendingItem;
	
	/** Background task that is loading track metadata. */
	MetadataTask2 currentTask;
	
	/**
	 * Contains the HTML from the lastest bad seven response.  If we get
	 * the same bad seven page again, don't launch another metadata load.
	 */
	volatile String lastBad7Html;
	
	/** Playlist for this activity. */
	Playlist playlist;

	/** Background task of this activity. */
	MetadataTask2 backgroundTask;
	
	/** Receiver to get audio service broadcasts. */
	private AudioServiceReceiver audioServiceReceiver;
    
    /** Receiver to get playlist manager intent broadcasts. */
    private PlaylistManagerReceiver playlistManagerReceiver;
    
    /** Receiver to get ringtone service broadcasts. */
    private SetRingtoneReceiver setRingtoneReceiver;
    
    /** Seekbar. */
    SeekBar seekBar;
    
    /** ImageButton for the play button. */
    private ImageButton playButton;
    
    /** ImageButton for the pause button. */
    private ImageButton pauseButton;
	
    /** Time current. */
    TextView timeCurrent;
    
    /** Total time. */
    private TextView timeTotal;
    
    /** TextView that shows the current text description. */
    private TextView trackTitleView;
    
    /** ImageView for the background image. */
    private ImageView backgroundImage;
    
    /**
     * The view with all the track information.  Stored in a field for later
     * retrieval for configuration changes.
     */
    private View trackInfoView;
    
    /** Scroll Y position for the track info view. */
    int trackInfoScrollY;
    
	/** TrackInfoDialog fields to retain on rotation. */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;

	/** Flag to start playback of the first track once the list is updated. */
	boolean scrollToPlaying;

    /** Flag to indicate that the activity is being destroyed because of a configuration change. */
    private boolean retainingConfig;
    
	/** Saves the list view state. */
	private Parcelable listState;
    
    /**
     * Refresh action item taken from the options menu; it is null before the menu is built, after
     * onCreateOptionsMenu removes the refresh item, and whenever needRefreshAction is false.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Set when refresh progress is requested before the refresh menu item exists;
     * onCreateOptionsMenu checks it and shows the progress then. It survives recreation through
     * the saved instance state.
     */
    private boolean startProgressWhenReady;
    
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable on
     * first creation and is restored from saved state afterwards.
     */
    private boolean needRefreshAction;
    
    /** Flag to indicate that this playlist can be expanded. */
    private boolean playlistExpandable;
    
    /** The Audio66510 theme mode. */
    int themeMode = -1;
    
    /** The selected player type. */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Handler object for this activity.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Home activity UP navigation checker.
	 */
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();
	
	/** Context menu group for setting the ringtone. */
	private final static int CONTEXT_MENU_RINGTONE = 1;

	/** Context menu group for setting the notification sound. */
	private final static int CONTEXT_MENU_NOTIFICATION = 2;
	
	/** Context menu group for setting the alarm sound. */
	private final static int CONTEXT_MENU_ALARM = 3;
	
	/** Context menu group for Share. */
	private final static int CONTEXT_MENU_SHARE = 4;
	
	/** Context menu group for Track Info. */
	private final static int CONTEXT_MENU_TRACK_INFO = 6;
	
	/** Context menu group for Play And Cache. */
	private final static int CONTEXT_MENU_PLAY_AND_CACHE = 11;
	
	/** Context menu group for Start Caching. */
	private final static int CONTEXT_MENU_START_CACHING = 12;
	
	/** Context menu group for Stop Caching. */
	private final static int CONTEXT_MENU_STOP_CACHING = 13;
	
	/** Context menu group that plays the selected track. */
	private final static int CONTEXT_MENU_PLAY = 14;
	
	/** Context menu group that plays the selected cached track. */
	private final static int CONTEXT_MENU_PLAY_CACHED = 15;
	
	/** Context menu group for pausing the selected track. */
	private final static int CONTEXT_MENU_PAUSE = 16;
	
	/** Context menu group for stopping the selected track. */
	private final static int CONTEXT_MENU_STOP = 17;
	
	/** Context menu group for resetting the selected track. */
	private final static int CONTEXT_MENU_RESET = 18;
	
	/** Context menu group for Delete From Cache. */
	private final static int CONTEXT_MENU_DELETE_FROM_CACHE = 19;
	
	/** Flag to indicate whether to enable the Ringtone menu item in the context menu. */
	private boolean ringtoneEnabled = true;

	/** Flag to indicate whether to enable the Notification menu item in the context menu. */
	private boolean notificationEnabled = true;
	
	/** Flag to indicate whether to enable the Alarm menu item in the context menu. */
	private boolean alarmEnabled = true;
	
	/** Flag to indicate whether to enable the Share menu item in the context menu. */
	private boolean shareEnabled = true;
	
	/** Flag to indicate whether to show the Share menu item in the options menu. */
	private boolean shareMenuEnabled = true;

	/**
	 * Stores the current activity title.  We track this because the activity
	 * title should be the title of the current track, and we use it to keep
	 * the activity title when we display Toasts.
	 */
	String statusText;
	
	/**
	 * Bound playback service, or null before the connection delivers it and after onDestroy; code
	 * here checks it for null, directly or through isPlayingThisPlaylist, before calling it.
	 */
	AudioService audioService;
	
	/**
	 * serviceConnected records that the playback binding has completed; playTrack and onStart read
	 * it to avoid binding a second time, and onStop clears it after unbinding.
	 */
	boolean serviceReady, serviceConnected = false;
	
	/**
	 * True from the moment bindService is called for the playback service until onStop; together
	 * with serviceConnected it keeps onStart from binding twice and tells onStop that there is a
	 * binding to release.
	 */
	private boolean serviceBinding = false;

	/** Cache refresh task. */
	private CacheRefreshTask cacheRefreshTask;
	
	/** Cache service. */
	AudioCacheService cacheService;
	
	/**
	 * Rotation of the default display, recorded at the end of onCreate; it stays -1 if no display
	 * is returned.
	 */
	private int displayRotation = -1;

	/** Offset added to list positions. */
	private int offset;
	
	/**
	 * The same connection object is passed to every bindService and unbindService call for the
	 * playback service, because unbindService must receive the object that was bound.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnectionTwo(this);
	
	/**
	 * Bound in each onStart and unbound in each onStop, so the two calls stay paired.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
	
	/**
	 * A single Toast is created on first use and then only has its text replaced, so quick
	 * repeated mode changes update one message instead of queueing several.
	 */
	private Toast toast = null;
	
	/**
	 * Drives the blinking of the current-time text while playback is paused; startTimeBlink and
	 * stopTimeBlink call it.
	 */
	ProgressController progressController = new ProgressController(new DialogBlinkRunnable(this));
	
	/**
	 * Posted on the seek bar with a one-second delay by updateSeekBar while the service is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable3(this);
	
	/** Whether to show the track info dialog. */
	boolean showingTrackInfo;
	
	/** Blink state of the current time: true while it is hidden, so the next blink shows it. */
	boolean trackInfoReady = false;
	
	/**
	 * Builds the share text for one item. A titled item gets its album, artist and year in
	 * parentheses, followed by its URI when that URI may be shared; an untitled item falls back to
	 * its bare URI. A null item gives an empty text. The result is always passed through the
	 * listening_to string format.
	 */
	private String describeItem(AudioItem audioItem) {
		String itemText;
		if (audioItem != null) {
			itemText = audioItem.getTitle();
			// An empty title switches to the URI alone, with no parenthesised details and no
			// second copy of the URI.
			if (itemText == null || itemText.length() <= 0) {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					itemText = audioItem.getUri();
				} else {
					itemText = ""; 
				}
			} else {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Example: title "Song", album "A", no artist, year "2001" gives "Song (A, 2001)";
				// with only an artist "B" it gives "Song (B)". When none of the three is set, no
				// parentheses are added.
				if (hasAlbum || hasArtist || hasYear) {
					
					itemText += " (";
					
					if (hasAlbum) {
						itemText += album;
						if (hasArtist) {
							itemText += ", " + artist;
						}
						if (hasYear) {
							itemText += ", " + year;
						}
					} else if (hasArtist) {
						itemText += artist;
						if (hasYear) {
							itemText += ", " + year;
						}
					} else if (hasYear) {
						itemText += year;
					}
					
					itemText += ")";
				}
				
				// The URI is separated by one space; the length check guards the case where no
				// text was built before it.
				if (audioItem.hasShareableUri()) {
					if (itemText.length() > 0) {
						itemText += " ";
					}
					itemText += audioItem.getUri();
				}
			}
		} else {
			itemText = "";
		}
		
		// The built text, even when empty, is formatted into the listening_to resource.
		itemText = getString(R.string.listening_to, itemText);
		
		return itemText;
	}
	
	/**
	 * Asks SetRingtoneService to make the item at startPosition the ringtone, notification or
	 * alarm sound. External storage must be mounted, the playlist loaded, the index valid and the
	 * item not a live stream, and a ringtone also needs a phone. Each failed check ends in a long
	 * Toast instead. ringtoneType must be one of the three RingtoneManager types, because
	 * getTypeName throws for any other value.
	 */
	private void setAsSound(
			final int startPosition,
			final int ringtoneType) {
				
		String state = Environment.getExternalStorageState();
		// Storage is checked before anything else, so with no mounted storage even a missing
		// playlist reports the storage message.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			
			if (playlist != null) {
				
				AudioItem audioItem = null;
				// An index outside the playlist leaves audioItem null, which leads to the "could
				// not get selected item" Toast.
				if (playlist.isValidIndex(startPosition)) {
					audioItem = playlist.getItem(startPosition);
				}
				
				if (audioItem != null) {
					
					// Disable setting ringtone for live stream.
					if (audioItem.getSource().isLiveStream()) {
						String message = getString(
								R.string.unable_to_set_live_stream,
								getTypeName(ringtoneType));
						int duration = Toast.LENGTH_LONG;
						Toast.makeText(this, message, duration).show();
					} else {
					
						boolean ringtoneSupported = isRingtoneSupported();
			        	// Only the ringtone type is refused on devices without a phone;
			        	// notification and alarm sounds are still passed on.
			        	if (!ringtoneSupported && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			        		String message = getString(
			        				R.string.unable_to_set_ringtone_on_wifi);
			        		int duration = Toast.LENGTH_LONG;
			        		Toast.makeText(this, message, duration).show();
			        	} else {
		        	
							// The item, the playlist's folder and the type travel as extras; the
							// work is done by the service, and this method returns without waiting
							// for it.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							
							startService(intent);
						}
					}
				} else {
					String message =
							getString(R.string.error_could_not_get_selected_item);
					int duration = Toast.LENGTH_LONG;
					Toast.makeText(this, message, duration).show();
				}
			} else {
				String message = getString(R.string.error_no_playlist);
				int duration = Toast.LENGTH_LONG;
				Toast.makeText(this, message, duration).show();
			}
		} else {
			
        	String message = getString(
        			R.string.unable_to_set_no_external_storage,
        			getTypeName(ringtoneType));
            int duration = Toast.LENGTH_LONG;            
            Toast.makeText(this, message, duration).show();
		}
	}

	/**
	 * Requests that the playlist be loaded from file.
	 * @param maxAge the maximum age of the cached playlist to use, in
	 *     milliseconds.
	 */
	private void requestPlaylistLoad(
			final long maxAge) {
		
		// Sends a LOAD request to the playlist manager with the playlist file name and the maximum
		// age. The PlaylistManagerReceiver handles the PLAYLIST_LOADED broadcast by adopting the
		// loaded list, and the PLAYLIST_NOT_LOADED broadcast by expanding the playlist.
		Intent intent = new Intent(
				"com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.action.LOAD", null,
				this, Audio66510_PlaylistManager.class);
		intent.putExtra(
				"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
				playlistFileName);
		intent.putExtra(
				"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Updates the displayed list.
	 * @param listView the {@link ListView} to update.
	 */
	private void updateList(
			final ListView listView) {
		
		// On the first call it creates a PlaylistAdapter over the current playlist; later calls
		// give the existing adapter the new playlist. Afterwards it restores the scroll position
		// stored in preferences, and it may start the first track when scrollToPlaying is set.
		if (listView != null) {
			
			final ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				int rowId;
				rowId = R.layout.audio_list_row_audio66510;
				PlaylistAdapter audioListAdapter = new PlaylistAdapter(
						this, playlist, rowId);
				setListAdapter(audioListAdapter);
			} else {
				// The cast relies on the only adapter set in this class being a PlaylistAdapter.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			
			// Restore list view position.
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if (sp != null) {

				// These keys are written by savePreferences; when nothing has been saved yet, both
				// default to 0, which scrolls to the top.
				final int listIndex = sp.getInt("listIndex", 0);
				final int listTop = sp.getInt("listTop", 0);
				final ListView activityListView = getListView();
				activityListView.setSelectionFromTop(listIndex, listTop);
			}
			
			// Track 0 is started only when the service is idle, or when it is stopped and holding
			// a different playlist. The flag is cleared only when both the playlist and the
			// service exist, so a call made before the service binds leaves the request pending.
			if (scrollToPlaying) {
				
				if (playlist != null && audioService != null) {
					boolean playing = playlist.isSameAs(audioService.getPlaylist());
			    	if (audioService.isIdle() ||
			    			(audioService.isStopped() && !playing)) {
			    		playTrack(0);
			    	}
		            scrollToPlaying = false;
	            }
			}
		}
	}

	/**
	 * Copies the track info of an item and its stream status into the
	 * track info dialog fields.
	 */
	final void setTrackInfo(
			final AudioItem audioItem,
			final LoadedTrack info) {
		
		// The comparison with LoadedTrack.empty() is by reference, so only the object that method
		// returns, or null, takes the plain branch that uses the item title with no stream status.
		if (info != null && info != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty song title is placed under the item title, separated by a blank line
			// made of two line separators.
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator
						+ lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// The stream status text has five lines: online when the status is non-zero and
			// offline otherwise, then current and unique listeners, peak listeners, maximum
			// listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those three
		// sections for both stream and file items.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Returns true if the track with the given URL is in the cache.
	 */
	final boolean isTrackCached(final String url) {
		
		// True only when the cache service is bound, the URL is non-empty, and a file exists at
		// the path the cache service gives for that URL; otherwise it returns false without
		// touching the file system.
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getItemPath(url)).exists();
	}

	/**
	 * Carries the current track and state of the service playlist over to
	 * the given playlist, and hands it to the service.
	 */
	private void syncServicePlaylist(final Playlist newPlaylist) {
		
		// Hands newPlaylist to the service, carrying over the service's current track and player
		// state. If the service holds a different playlist object that is not equivalent to
		// newPlaylist by isSameAs, the method returns and the service keeps its own list.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's own playlist object, no index is
				// carried over; only the player state is copied below.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's current index is trusted only while the item at that index is
					// still the service's current item. Otherwise the current item is searched for
					// in newPlaylist, first as an item and then by URI. Example: the service is at
					// index 3 with item X there, so index 3 is kept; if X has moved to index 5 in
					// the service list, the lookups in newPlaylist find it at its new position.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(
							servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one out of range for newPlaylist, leaves newPlaylist's
					// own current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	/**
	 * Starts a rebuild of the playlist from the four track resource arrays through the playlist
	 * manager. The manager is asked to save the result, and the refresh progress is shown until
	 * PLAYLIST_EXPANDED or an expansion error is received.
	 */
	final void expandPlaylist() {
		// Expand playlist.
		Intent intent = new Intent(
				"com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.action.EXPAND", null,
				getApplicationContext(),
				Audio66510_PlaylistManager.class);
		
		// This local variable hides the playlist field; the activity's playlist only changes when
		// the PLAYLIST_EXPANDED broadcast delivers the expanded list.
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Audio66510/playlist_478738_499528_66510")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		
		if (playlist != null) {
			// The empty playlist with the current modes is passed through the manager's static
			// setter rather than inside the intent, and it is stored before the service is
			// started.
			Audio66510_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio66510_track_files);
			intent.putExtra(
					"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio66510_track_titles);
			intent.putExtra(
					"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio66510_track_descriptions);
			intent.putExtra(
					"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio66510_track_types);
			intent.putExtra(
					"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", 
					playlistFileName);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
	            
			showRefreshProgress();
		} else {
			
			// If the builder returns null, the user is told and the list is redrawn from whatever
			// playlist the activity already holds.
			String message = getString(R.string.unable_to_expand_playlist);
			int duration = Toast.LENGTH_LONG;
			Toast.makeText(this, message, duration).show();

			ListView listView = getListView();
			updateList(listView);
		}
	}
	
	/**
	 * Called with fetched metadata. Clearing currentTask and pendingItem first means a later
	 * onSaveInstanceState no longer records a pending fetch. The result is then applied by an
	 * AudioTrackLoadRunnable posted to the handler, which was created on the thread that
	 * constructed the activity.
	 */
	final void postMetadata(
			final AudioItem audioItem,
			final LoadedTrack info) {
		
		currentTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new AudioTrackLoadRunnable(this, audioItem, info));
		}
	}
	
	/**
	 * The SHUFFLE mode shows the "on" icon; SEQUENTIAL and any other mode show the "off" icon.
	 * Nothing happens when the indicator view is missing.
	 */
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView imageView;
		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			
			switch (playlistMode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to the activity playlist, reshuffling it on SHUFFLE, and then to the
	 * service's playlist. It then updates the indicator, stores the mode and shows the optional
	 * message.
	 */
	private void setPlaylistMode(
			PlaylistMode playlistMode,
			String message) {
		
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		if (audioService != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				servicePlaylist.setPlaylistMode(playlistMode);
				if (playlistMode == PlaylistMode.SHUFFLE) {
					if (playlist != null) {
						// The service's playlist is reshuffled only when its order differs from
						// the activity playlist's order, or when the activity has no playlist.
						// When the two orders already match, that order is left in place.
						if (!servicePlaylist.hasSameOrder(playlist)) {
							servicePlaylist.shuffle();
						}
					} else {
						servicePlaylist.shuffle();							
					}
				}
			}
		}
		
		updateShuffleIndicator(playlistMode);
		
		// The mode is stored under PLAYLIST_MODE in the shared preferences file that
		// getPlaylistMode reads; commit() writes it before returning.
		SharedPreferences sp = getSharedPreferences(
				"com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		// The options-menu paths pass null, so mode changes made there show no Toast; the
		// indicator-box clicks pass a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	
	/**
	 * OFF and any unrecognised mode show the "off" icon, ONE_TRACK shows "repeat one", and
	 * ALL_TRACKS shows "repeat all".
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView;
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the repeat mode on the service and the activity playlist, each only when present. It
	 * then updates the indicator, stores the mode name under REPEAT_MODE, and shows the message
	 * when it is non-empty.
	 */
	private void setRepeatMode(
			RepeatMode repeatMode,
			String message) {
		
		if (audioService != null) {	
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);

		SharedPreferences sp = getSharedPreferences(
				"com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/** Updates the shuffle and repeat indicators from the stored modes. */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The pause button is shown only when playback is running and the service is playing this
	 * activity's playlist; otherwise the play button is shown. When both views exist, exactly one
	 * of them is visible. The views are looked up on first use.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingThisPlaylist(); 
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Stops the time blinking and shows the current time. */
	private void stopTimeBlink() {
		// Blinking may have left the time hidden, so the time is made visible after the blinking
		// stops.
		if (progressController != null && timeCurrent != null) {
			progressController.stopBlinking();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/** Starts blinking the current time. */
	void startTimeBlink() {
		if (progressController != null) {
			progressController.startBlinking();
		}
	}

	/** Sets the seek bar and the current time back to zero. */
	private void resetSeekBar() {
		// Looks up the seek bar if onStop cleared it, then moves it and the time text back to the
		// start.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}
	
	/**
	 * Returns true if bad seven html is not the same as the last bad seven
	 * html.  Returns false if bad seven html is the same as last.
	 * @param badSevenHtml the bad seven html. 
	 */
	final boolean isNewHtml(final String badSevenHtml) {
		
		// Returns false for null; otherwise returns true when the value differs from lastBad7Html,
		// which includes the case where no earlier value is stored. onPrepareDialog calls it with
		// a live item's URI.
		return badSevenHtml != null && !badSevenHtml.equals(lastBad7Html);
	}
	
	/**
	 * Makes position the current index, hands the playlist to the service with auto-play off, and
	 * sends the play action with that track index. If the service is not yet bound, the same
	 * intent is also used to bind to it. With no service, only the playlist index changes.
	 */
	final void playTrack(
			final int position) {
		
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		ListAdapter listAdapter = getListAdapter();
		// The adapter must already be set by updateList; positions here are shared by the adapter
		// and the playlist.
		AudioItem item = (AudioItem) listAdapter.getItem(position);
		
		if (item != null) {
		
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass());
				intent.putExtra(
						"com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
						position);
				startService(intent);
				
				// Dropping the cached title view makes updateSeekBar look it up again and fill it
				// with the service's now-playing text.
				trackTitleView = null;
				
				// When the service is connected, the seek bar is refreshed right away; otherwise
				// binding is started and the seek bar waits for the connection.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	/**
	 * Refreshes the seek bar, time labels, title and play/pause buttons from the service. The bar
	 * is enabled only while the service plays this playlist and is disabled otherwise.
	 */
	final void updateSeekBar() {
		// The view is looked up on every call because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
		
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
	
					int duration = audioService.getDuration();
	
					seekBar.setMax(duration);
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
	
					// A position of -1 from the service is shown as 0 and "0:00" instead of being
					// passed to the formatter.
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						String progressText = TimeFormatter.format(progress);
						setTimeCurrent(progressText);
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					// The duration is read again, and -1 shows "0:00" as the total time.
					duration = audioService.getDuration();
					if (duration != -1) {
						String durationText = TimeFormatter.format(duration);
						setTimeTotal(durationText);
					} else {
						setTimeTotal("0:00");
					}
					
					// Progress updates are scheduled only while playing; for a paused track the
					// bar stays where it was set.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// A new listener is attached on each refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
	
				final boolean playing = audioService.isPlaying();
				updatePlayPauseButtons(playing);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Shows the text in a Toast, reusing the same Toast.
	 */
    private void showToast(
    		String text) {
    	
	    // Null or empty text is ignored. Otherwise the single shared Toast is created on first
	    // use, given the new text and shown again.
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
     * Maps the three RingtoneManager types to display names for messages, and throws
     * IllegalArgumentException for any other value.
     */
    private String getTypeName(int type) {
		String name;
		
		switch (type) {
    	case RingtoneManager.TYPE_RINGTONE :
    		name = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION :
	        name = getString(R.string.notification_sound);
	        break;
    	case RingtoneManager.TYPE_ALARM :
    		name = getString(R.string.alarm_sound);
    		break;
    	default :
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
		
		return name;
    }
    
	/**
	 * Looks up the label on first use and ignores the call when the layout has no such view.
	 */
	private void setTimeTotal(final String text) {
		
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(text);
		}
	}
	
	/**
	 * Looks up the label on first use, so the blink runnable and the receivers can call it at any
	 * time.
	 */
	final void setTimeCurrent(final String text) {
		
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}
	
	/**
	 * statusText is recorded even when the view is missing, because it is saved, restored, and
	 * compared with the no_track text by the receiver.
	 */
	final void setTrackTitle(final String text) {
		
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Returns the Repeat mode stored in shared preferences.  If none can be
	 * read, returns the Repeat mode of the loaded {@link Playlist}, else
	 * that of the AudioService, else OFF.
	 * @return the current Repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		 
		// When preferences are available, the stored name decides the result, and OFF is used when
		// nothing is stored. The playlist and service fallbacks below are reached only if
		// getSharedPreferences returns null.
		RepeatMode mode = null;

		SharedPreferences sp = getSharedPreferences(
				"com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
		if (sp != null) {
			String modeText = sp.getString(
					"REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeText);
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
	 * Returns the Playlist mode stored in shared preferences.  If none can
	 * be read, returns the Playlist mode of the loaded {@link Playlist},
	 * else that of the AudioService, else SEQUENTIAL.
	 * @return the current Playlist mode.
	 */
	final PlaylistMode getPlaylistMode() {
		 
		// When preferences are available, the stored name decides the result, and SEQUENTIAL is
		// used when nothing is stored. The playlist and service fallbacks are reached only if no
		// preferences object is returned.
		PlaylistMode mode = null;

		SharedPreferences sp = getSharedPreferences(
				"com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
		if (sp != null) {
			String modeText = sp.getString(
					"PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(modeText);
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
	 * Writes the list scroll position to the activity's private preferences, and also writes the
	 * playlist's player state and current index when a playlist exists. updateList reads the
	 * scroll values back.
	 */
	private void savePreferences() {
		
		// Save first visible position using
		// getListView().getFirstVisiblePosition()
		// save Y at top using getChild(0).getTop()
		final int firstVisiblePosition =
				getListView().getFirstVisiblePosition();
		final View item0 = getListView().getChildAt(0);
		// An empty list has no first child, so the top offset is stored as 0.
		final int y = (item0 == null) ? 0 : item0.getTop(); 
		
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				
				// Record list view position.
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", y);
				
				// Record track position.
				if (playlist != null) {
					editor.putString(
							"playerState",
							playlist.getPlayerState().name());
					editor.putInt(
							"currentTrack",
							playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when both the service and the playlist exist and the service's playlist is
	 * equivalent to this one by isSameAs; several UI updates and both receivers depend on this
	 * test.
	 */
	final boolean isPlayingThisPlaylist() {
		
		boolean playing = false;
		if (audioService != null) {
			if (playlist != null) {								
				playing = playlist.isSameAs(audioService.getPlaylist());
			}
		}
		return playing;
	}
	
	/**
	 * Returns true if Ringtone is supported, that is, if the device has
	 * a phone.
	 * @return true if Ringtone is supported.
	 */
    private boolean isRingtoneSupported() {
		
		// Ringtones are assumed to be supported when no telephony manager is available; otherwise
		// a phone type of NONE turns them off.
		boolean ringtoneSupported = true;
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			ringtoneSupported = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}

		return ringtoneSupported;
	}
    
	/**
	 * Creates the "now playing" Intent for the ShareActionProvider.
	 * @return the Intent with information about what is currently playing.
	 */
	private Intent createShareIntent() {
		// Create the share intent, which contains what is playing now.
		String playingText = "";
		if (audioService != null && audioService.hasTrack()) {
	    	// Show the current track title.
			String title = audioService.getNowPlayingText();
			if (title != null) {
				// A title equal to the no_track text is not shared, so an idle player falls
				// through to the shareable URI or the app title.
				if (title.length() > 0 && !title.equals(
						getString(R.string.no_track))) {
					String text = getString(
							R.string.listening_to, title);
					playingText = text;
				}
			}
			// Append the URL if the item wants it shared.
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (playingText.length() > 0) {
					playingText += " ";
				}
				playingText += item.getUri();
			}
		} else if (playlist != null) {						
			if (playlist.getCurrentIndex() != -1) {
				playingText = describeItem(playlist.getCurrentItem());
			}
		}
    	// If there is no text, show the Audio66510 name.
		if (playingText.length() == 0) {
			playingText = getString(
					R.string.listening_to, ActionBarHelper.getAppTitle(this, themeMode));
		}
		
		String message = playingText;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		
		return intent;
	}
	
	/**
	 * Replaces the refresh action with an indeterminate progress view. When the menu has not been
	 * built yet, it only sets startProgressWhenReady so that onCreateOptionsMenu can show the
	 * progress later.
	 */
	private void showRefreshProgress() {
		
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Removes the progress view and clears the deferred request, so a later menu rebuild does not
	 * start it again.
	 */
	final void hideRefreshProgress() {
		
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
    
	/**
	 * Passes the activity's playlist through the manager's static setter and then starts a SAVE
	 * request that names the playlist file.
	 */
	final void savePlaylistToFile() {
		
		// Save playlist.
		Intent intent = new Intent(
				"com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.action.SAVE", null,
				this, Audio66510_PlaylistManager.class);
		intent.putExtra(
				"com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
				playlistFileName);
		Audio66510_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before the default back handling finishes the activity.
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the music controls. Play, pause and stop send actions to the playback service.
	 * Previous and next go to the service only while it plays this playlist, and otherwise just
	 * move this playlist's cursor. The shuffle box toggles the mode, and the repeat box cycles
	 * through the repeat modes.
	 */
	@Override
	public void onClick(View view) {
		
		if (view != null) {

			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first hands this playlist to the service, so pressing play while
					// another list is loaded in the service switches it to this one.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null, this,
							audioService.getClass());
					intent.putExtra(
							"com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				} else {
					// Moving the cursor locally does not start playback; the adapter is refreshed
					// so that the rows show the new current track.
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						String message =
								getString(R.string.error_no_playlist);
						int duration = Toast.LENGTH_LONG;            
						Toast.makeText(this, message, duration).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						String message =
								getString(R.string.error_no_playlist);
						int duration = Toast.LENGTH_LONG;            
						Toast.makeText(this, message, duration).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode currentPlaylistMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL counts as shuffle and switches back to
				// sequential.
				if (currentPlaylistMode == PlaylistMode.SEQUENTIAL) {
					String message = getString(R.string.audio_shuffle_is_on);
					setPlaylistMode(PlaylistMode.SHUFFLE, message);
				} else {
					String message = getString(R.string.audio_shuffle_is_off);
					setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				
				// The repeat modes cycle OFF to ONE_TRACK to ALL_TRACKS and back to OFF, and each
				// step shows a Toast.
				switch (repeatMode) {
				case OFF:
					String message = getString(
							R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, message);
					break;
				case ONE_TRACK:
					message = getString(
							R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, message);
					break;
				case ALL_TRACKS:
					message = getString(
							R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, message);
					break;
				default :
					break;
				}
			}
		}
	}
	
	/**
	 * Runs the context menu choice for a list row. The item id holds the row position set in
	 * onCreateContextMenu, and offset is added to it to get the playlist index. Items with id -1
	 * and unknown groups go to the superclass. Every recognised group reports the event as
	 * handled, even when its guard skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int menuPosition = item.getItemId();
		if (menuPosition != -1) {
			
			int position = offset + menuPosition;
			
	  	   	switch (item.getGroupId()) {

	  	   	case CONTEXT_MENU_RINGTONE :
				// The enable flags are checked again here as well as when the menu is built.
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
	  	            
			case CONTEXT_MENU_NOTIFICATION :
				if (notificationEnabled) {
					setAsSound(
							position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
	  	            
			case CONTEXT_MENU_ALARM :
				if (alarmEnabled) {
					setAsSound(
							position,
							RingtoneManager.TYPE_ALARM);
				}
				break;
	  	   	
			case CONTEXT_MENU_SHARE :
				// The shared text is the item description; when that is empty, a "listening to"
				// text with the app title is used. Missing items and a missing playlist give error
				// Toasts, and no activity is started in that case.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String itemText = describeItem(audioItem);
							if (itemText.length() == 0) {
								itemText = getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeMode));
							}
							String message = itemText;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							String message = getString(
									R.string.error_could_not_get_selected_item);
							int duration = Toast.LENGTH_LONG;
							Toast.makeText(this, message, duration).show();
						}
					} else {
						String message = getString(
								R.string.error_no_playlist);
						int duration = Toast.LENGTH_LONG;            
						Toast.makeText(this, message, duration).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

	  	   	case CONTEXT_MENU_TRACK_INFO :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						// The item is stored before showDialog because onPrepareDialog reads
						// pendingItem to choose and start the right metadata fetch.
						pendingItem = audioItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
	  			break;
				
			// Only cacheable items that are not live streams are cached. A bound cache service is
			// called directly; otherwise a DOWNLOAD intent with AUTOPLAY true starts the service.
			// The last argument, true here and false for Start Caching, matches the AUTOPLAY extra
			// of the intent.
			case CONTEXT_MENU_PLAY_AND_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null &&
							audioItem.isCacheable() &&
							!audioItem.getSource().isLiveStream()) {
						// Cache this track.
						if (cacheService != null) {
							cacheService.downloadFile(
									audioItem.getUri(), false, true);
						} else {								
							Intent intent = new Intent(
									"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			
			case CONTEXT_MENU_START_CACHING:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null &&
							audioItem.isCacheable() &&
							!audioItem.getSource().isLiveStream()) {
						// Cache this track.
						if (cacheService != null) {
							cacheService.downloadFile(
									audioItem.getUri(), false, false);
						} else {								
							Intent intent = new Intent(
									"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			
			case CONTEXT_MENU_STOP_CACHING:
				if (playlist != null) {
					// A download can only be cancelled through the bound service; when it is not
					// bound, nothing happens.
					if (cacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			
			// Both play variants start the track the same way, through playTrack.
			case CONTEXT_MENU_PLAY :
				playTrack(position);
				break;
			
			case CONTEXT_MENU_PLAY_CACHED :
				playTrack(position);
				break;
			
			case CONTEXT_MENU_PAUSE:
				// Pause and stop act only when the selected row is the current track of the
				// playlist the service is playing; any other row is ignored.
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			
			case CONTEXT_MENU_STOP:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(
							audioService.getStopAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			
			case CONTEXT_MENU_RESET:
				// Resetting the track the service is playing seeks it to 0 and also sets its
				// cached size to 0. Any other row only has its cached size set to 0, and only when
				// the cache service is bound. The rows are redrawn only if something changed.
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemSize(playlist.getItemUri(position), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setItemSize(playlist.getItemUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			
			case CONTEXT_MENU_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// A bound cache service deletes the file directly; otherwise a DELETE
						// intent with the item URI starts the cache service to do it.
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
						} else {	
							Intent intent = new Intent(
									"com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.BelvaRix.AghaniMisrya2017.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Builds the screen: it inflates the controls into the stub, wires the buttons, sets up the
	 * action bar, context menu and background, restores the saved dialog and title state, and then
	 * starts or reuses a playlist load. Ads, the music volume stream and the display rotation are
	 * set up last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create the user interface.
		
		setContentView(R.layout.audio_list);
		
		// Overlay the music controls.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		// Passing -1, the "no id" value, to setInflatedId lets the inflated controls keep the id
		// given in their own layout.
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(-1);
			View stubView = viewStub.inflate();
			if (stubView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
		        TextView trackTitleView =
		        		(TextView)
		        		stubView.findViewById(R.id.track_title);
		        if (trackTitleView != null) {
		        	try {
			        	// If the colour string cannot be parsed, the title keeps its theme colour.
			        	int textColor = Color.parseColor("#bebebe");
			        	trackTitleView.setTextColor(textColor);
		        	} catch (IllegalArgumentException iae) {
		        		// use default theme setting.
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
		
		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null) {
			indicatorShuffleBox.setOnClickListener(this);
		}
		
		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}
		
		// Get the theme mode.
		if (themeMode == -1) {
			themeMode = ActionBarHelper.getThemeId(this);
		}
		
		// Set up the action bar.
		ActionBar supportBar = getSupportActionBar();
		if (supportBar != null) {
			
			boolean useHomeLogo = false;
			if (homeUpChecker.shouldUseHomeAsUp(this, "classic")) {
				useHomeLogo = true;
			}
			
			ActionBarHelper.setupActionBar(supportBar, false, useHomeLogo);
			ActionBarHelper.applyTheme(this, supportBar, themeMode);

		}

        ListView listView = getListView();
		// Long presses on list rows now reach onCreateContextMenu.
		registerForContextMenu(listView);
		
		// Set up the background image.
		backgroundImage = (ImageView)
				findViewById(R.id.background_image);
		if (backgroundImage != null) {
			int imageResource =
					R.drawable.audio66510_background_image;
			ImageLoader.loadImage(
					backgroundImage,
					getResources(), imageResource);
		}
		
		// Restore UI state from the savedInstanceState.
		boolean trackInfoActive = false;
		if (savedInstanceState != null) {
			
			showingTrackInfo =
					savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastBad7Html = 
					savedInstanceState.getString("LastBad7Html");

			pendingItem = (AudioItem)
					savedInstanceState.getParcelable("GettingTrackInfo");
			// trackInfoActive is true when a metadata fetch was pending or the details dialog was
			// open; it controls the maximum playlist age requested below.
			trackInfoActive = pendingItem != null || showingTrackInfo;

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
					savedInstanceState.getInt(
							"TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The saved title is shown again at once, before the service reconnects.
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			
			needRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable");
		}

		// Set up the playlist.
		
		scrollToPlaying = false;
		
		// While the manager is still loading or expanding, no new request is sent; the pending
		// broadcast will deliver the playlist. Expandability is worked out again only on a fresh
		// start, since saved state already holds it.
		boolean loading = Audio66510_PlaylistManager.isLoadingOrExpanding(this);
		if (loading) {
			
			// Show the user that we are busy loading or expanding the
			// playlist.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audio66510_track_types,
						R.array.Audio66510_track_files); 
				needRefreshAction = playlistExpandable;
			}
			// Refresh progress is shown only for an expansion, not for a plain load.
			if (Audio66510_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {

			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio66510_track_types,
					R.array.Audio66510_track_files); 
			
			if (playlistExpandable) {
				
				needRefreshAction = true;
				
				// Restore the playlist from file.
				long maxAge = !showingTrackInfo && !trackInfoActive ? 86400000L : 0L;
						
				requestPlaylistLoad(maxAge);
				
			} else {
			
				// Load the code-defined playlist.
				PlaylistBuilder playlistBuilder =
						new PlaylistBuilder(this);
				playlist = playlistBuilder
						.setName("Audio66510/playlist_478738_499528_66510")
						.setResources(
								this,
								R.array.Audio66510_track_files,
								R.array.Audio66510_track_titles,
								R.array.Audio66510_track_descriptions,
								R.array.Audio66510_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
			
				updateList(listView);
			}
		}
		
		// Set up the volume control.
		setVolumeControlStream(
				AudioManager.STREAM_MUSIC);
		
		// Show Ad at top of activity.
		LinearLayout contentLayout =
				(LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBanner(
				this, contentLayout);
		
		AdManager.onActivityCreated(this);

		// Record the current display rotation.
		Display display = ((WindowManager)
				getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is recorded only when a display is returned.
		if (display != null) {
			int currentRotation = display.getRotation();
			displayRotation = currentRotation;
		}
	}
	
	@Override
	public void onCreateContextMenu(
			ContextMenu menu,
			View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		// Builds the long-press menu for a row: a header with the item title, the details entry
		// when there is an item, and one entry each for ringtone, notification, alarm and share,
		// each shown only when its flag is enabled.
		super.onCreateContextMenu(menu, view, menuInfo);
		
        AdapterView.AdapterContextMenuInfo info =
        		(AdapterView.AdapterContextMenuInfo) menuInfo;
        
        // The menu item id is the unshifted adapter position; onContextItemSelected adds offset
        // again, so both methods must use the same offset.
        int position = info.position +
				offset;
        // An invalid position gives a menu with no items.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(
                		CONTEXT_MENU_TRACK_INFO, // group id
                		info.position,           // item id
                		0,                       // order
                		R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            }
            
			// The ringtone entry also requires a phone, the same check setAsSound makes.
			if (ringtoneEnabled && isRingtoneSupported()) {
				menu.add(
						CONTEXT_MENU_RINGTONE,
						info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(
						CONTEXT_MENU_NOTIFICATION,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(
						CONTEXT_MENU_ALARM,
						info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(
						CONTEXT_MENU_SHARE,
						info.position, 0,
						R.string.audio_context_menu_share);
			}
        }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Creates the three dialogs the first time each is shown; the framework then reuses them
		// and calls onPrepareDialog before each showing.
		Dialog dialog;
		LayoutInflater layoutInflater;
		StopOnCancelListener stopOnCancelListener;
		StopOnClickListener stopOnClickListener;
		CancelTaskListener cancelTaskListener;
		ProgressDialog progressDialog;
		
		switch (id) {

		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
			
		case DIALOG_TRACK_INFO:
			layoutInflater = LayoutInflater.from(this);
			// The inflated view is kept in a field because onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll position.
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			stopOnClickListener = new StopOnClickListener(this);
			stopOnCancelListener = new StopOnCancelListener(this);
			dialog = (new AlertDialog.Builder(this))
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, stopOnClickListener)
				.setOnCancelListener(stopOnCancelListener)
				.create();
			break;
	        
		case DIALOG_GET_TRACK_INFO:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
		    progressDialog.setMessage(getString(
		    		R.string.getting_track_info));
		    progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handled by CancelTaskListener, which is given this
			// activity.
			cancelTaskListener = new CancelTaskListener(this);
		    progressDialog.setOnCancelListener(cancelTaskListener);
			break;
	        
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share intent is built when the menu is created, so it holds the text that was
        // current at that moment.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
	        // Get the Share ActionProvider to set up the Share intent.
	    	MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
		        ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
		        if (actionProvider != null) {
		        	actionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
		            actionProvider.setShareIntent(shareIntent);
		        }
	        }
        } else {
	        menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item is kept only for expandable playlists; a progress request that arrived
        // before the menu existed is applied now.
        if (needRefreshAction) {

        	// Show refresh progress if needed.
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	
        	if (startProgressWhenReady) {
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
		// Cancels a running metadata task, drops the pending item and the service reference, and
		// clears the background image's drawables so the view no longer refers to them.
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();

		final AudioService service = audioService;

		// Cancel a running task, release the service and clear the
		// background image.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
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
	protected void onListItemClick(
			final ListView listView,
			final View view, 
			final int position, 
			final long id) {

		// Plays the playlist index formed from offset and the clicked position; a negative index
		// is skipped, but the superclass call still runs.
		int train = offset + position;
		
		if (train >= 0) {			
			playTrack(train);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Handles the options menu. Items that leave handled false are offered to ActionBarHelper and
	 * then to the superclass. The shuffle items never set handled, so they always go on to that
	 * chain; the repeat items set it only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		case R.id.stop:
			if (audioService != null) {
				
				Intent intent = new Intent(
						audioService.getStopAction(),
						null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
			
		case R.id.refresh:
			// The list position is saved before expanding, so updateList can restore it when the
			// expanded playlist arrives.
			savePreferences();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
	        
			Intent intent = createShareIntent();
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
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			String message = getString(R.string.no_current_track);
			int duration = Toast.LENGTH_LONG;            
			Toast.makeText(this, message, duration).show();
			handled = true;
			break;

		default:
			break;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		// The list position and track state are saved on every pause, because the activity may not
		// get another callback before it is removed.
		AdManager.onActivityPaused(this);
		super.onPause();

		savePreferences();

		// Clears the configuration-change flag that onRetainNonConfigurationInstance sets.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(
			int id,
			Dialog dialog) {

		// Fills the details dialog from the trackInfo fields, showing each of the five sections
		// only when its text is non-empty. For the progress dialog it starts the metadata fetch
		// that suits pendingItem.
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case DIALOG_TRACK_INFO:		
			// Set the dialog contents.
			
			if (showingTrackInfo && trackInfoView != null) {
				
				TextView titleText = (TextView) trackInfoView
					.findViewById(R.id.title_text);
				// An empty or missing title is replaced by the "no title" text.
				if (titleText != null) {
					if (trackInfoTitle != null &&
							trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						final String text =
								getString(R.string.track_has_no_title);
						titleText.setText(text);
					}
				}
				
				View artistHeading = trackInfoView
					.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
					.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
					.findViewById(R.id.artist_text);
				// The artist, album, year, stream-status and description sections follow one rule:
				// the heading, the divider and the text are made visible together when the text is
				// non-empty, and all three are set to GONE otherwise.
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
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
				
				View albumHeading = trackInfoView
					.findViewById(R.id.album_heading);
				View albumLine = trackInfoView
					.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
					.findViewById(R.id.album_text);
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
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
				
				View yearHeading = trackInfoView
					.findViewById(R.id.year_heading);
				View yearLine = trackInfoView
					.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
					.findViewById(R.id.year_text);
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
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
				
				View shoutcastHeading = trackInfoView
					.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
					.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
					.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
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
				
				View descriptionHeading = trackInfoView
					.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
					.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
					.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);					
						ScrollView scrollView = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							final ScrollView finalScrollView = scrollView;
							// Scrolling is posted so that it runs after the new description has
							// been laid out.
							finalScrollView.post(new ScrollToEndRunnable(this, scrollView));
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

			break;
	        
		case DIALOG_GET_TRACK_INFO:
			// Start fetching the track info.
			final AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				// A live stream has its status fetched by URL, but only when isNewHtml reports a
				// change. Otherwise empty info is posted at once, and the dialog shows just the
				// title and the description.
				if (audioItem.getSource().isLiveStream()) {
					// The content is a live stream; fetch its status page.
					final String destUrl = audioItem.getUri();
					boolean urlChanged = isNewHtml(destUrl);
					if (urlChanged) {
						
						pendingItem = audioItem;
						
						AudioPlaybackCallback fetchListener =
								new AudioPlaybackCallback(
										this, audioItem);
						MetadataFetchTask fetchTask =
								new MetadataFetchTask(fetchListener);
						// The task is kept in currentTask so that onDestroy can cancel it.
						currentTask = fetchTask;
						fetchTask.execute(audioItem.getUri());
					} else {
						
						// Don't launch a new fetch; post empty stream info.
						postMetadata(
								audioItem,
								LoadedTrack.empty());
					}
				} else {
					
					pendingItem = audioItem;
					
					// Load the info by parsing the media file.
					
					AudioTrackInfoHandlerB loadListener =
							new AudioTrackInfoHandlerB(
									this, audioItem); 
					final boolean isAsset = audioItem.isAsset();
					// A bundled asset is opened from the assets and parsed by MetadataLoadTask;
					// any other item is handed to RemoteInfoTask with its URI.
					if (isAsset) {
						
						MetadataLoadTask loadTask =
								new MetadataLoadTask(loadListener);
						currentTask = loadTask;
						try {
							String source = audioItem.getUri();
							String assetSubdir = playlist != null ? playlist.getFolder() : null;
							String asset = source;
							// Example: folder "music" and source "a.mp3" give the asset path
							// "music/a.mp3"; a null or empty folder leaves "a.mp3".
							if (assetSubdir != null && !"".equals(assetSubdir)) {
								asset = assetSubdir + "/" + source;
							}
							
							AssetFileDescriptor afd = getAssets().openFd(asset);
									
							loadTask.execute(afd);
						} catch (IOException ioe) {
							
							// When the asset cannot be opened, the fetch state is cleared and a
							// fallback runnable is posted with the item, so the dialog sequence
							// still ends.
							ioe.printStackTrace();
							currentTask = null;
							pendingItem = null;
							
							if (handler != null) {
								handler.post(
										new AudioTrackInfoFallbackRunnable(this, audioItem));
							}
						}
					} else {
						
						RemoteInfoTask infoTask =
								new RemoteInfoTask(loadListener);
						currentTask = infoTask;
						infoTask.execute(audioItem.getUri());
					}
				}
			} else {
				
				// We don't have any info to display.  Clear the existing
				// display.
				if (handler != null) {
					// With no item pending, the progress dialog is closed with an error toast.
					handler.post(new AudioTrackInfoErrorToast(this));
				}
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem subMenuItem;
		SubMenu subMenu;
		
		// Checks the submenu entries that match the stored shuffle and repeat modes before the
		// menu is shown.
		subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null) {
			subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				PlaylistMode shuffleMode = getPlaylistMode();
				int menuId = shuffleMode ==
						PlaylistMode.SEQUENTIAL ?
								R.id.shuffle_mode_off :
									R.id.shuffle_mode_on;
				MenuItem menuItem = subMenu.findItem(menuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		subMenuItem = menu.findItem(R.id.repeat_mode);
		if (subMenuItem != null) {
			subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				int menuId;
				RepeatMode repeatMode = getRepeatMode();
				// Any repeat mode outside the three known ones checks the "off" entry.
				switch (repeatMode) {
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				default :
					menuId = R.id.repeat_mode_off;
					break;
				}
				MenuItem menuItem = subMenu.findItem(menuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// If the playlist was expandable, check the status of the playlist
		// expansion.
		if (playlistExpandable) {
			
			AdManager.isEnabled();
			
			PlaylistStatus playlistStatus =
					Audio66510_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Reload the playlist if the saved one is older than 24 hours.
				long expirationMillisecs = 24 * 60 * 60 * 1000;
				requestPlaylistLoad(expirationMillisecs);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Save list view position.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore list view position.
		if (listState != null) {
			// The state is cleared after use, so later resumes keep whatever scroll position the
			// user has reached.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Stores the list state, the pending metadata item, the dialog fields, the refresh flags
		// and the title under the same keys that onCreate reads back.
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			outState.putParcelable(
					"GettingTrackInfo",
					pendingItem);
		}
		
		outState.putString("LastBad7Html", lastBad7Html);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll position of the details dialog is captured only while it is showing;
		// otherwise the last captured value is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView =
					trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		// Save the individual fields from the last dialog.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Save whether to start the refresh progress.
		outState.putBoolean(
				"StartProgressWhenActionReady",
				startProgressWhenReady);
		
		// Save whether we need to show the refresh action.
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		
		// Save whether this list is expandable.
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// Save the status text of track title view.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
        // Binds the playback service unless a binding is already made or pending, and binds the
        // cache service each time. It then registers the receivers that onStop removed, and
        // refreshes the seek bar.
        super.onStart();
        
		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeMode);

		// Get the selected Player type.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Start the playback service if necessary.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent(
					"com.BelvaRix.AghaniMisrya2017.audio.action.START",
					null, this,
					AudioService.class);
			// The start intent names player type 0, the same value the play button sends.
			intent.putExtra(
					"com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
					0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		// Register a receiver for AudioService events
        if (audioServiceReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            // Each receiver is created only when its field is null, which onStop guarantees, so
            // one receiver of each kind is registered per started period.
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, filter);
            }
        }
        
    	// Register a receiver for SetRingtoneService events
        if (setRingtoneReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
            	registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register a receiver for PlaylistManager events.
        if (playlistManagerReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // Binding is asynchronous, so on a fresh start audioService is usually still null here and
        // the seek bar stays disabled until the service state is applied again.
        updateSeekBar();
	}

	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding, cancels
		// the cache pass, releases both bindings and all three receivers, and drops cached views
		// so they are looked up again after the next onStart.
		super.onStop();
		
		// Save playlist.
		if (playlistExpandable) {
			boolean saving = Audio66510_PlaylistManager.isSavingOrExpanding(this);
			if (!saving) {
				savePlaylistToFile();
			}
		}
		
		// Stop downloader.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Unbind service.
        if (serviceConnected || serviceBinding) {
	        // Unbinds a connection that was made or is still pending.
	        unbindService(audioConnection);
	        serviceConnected = false;
	        serviceBinding = false;
        }
        unbindService(cacheConnection);
        
        // Unregister receivers.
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
        
        // Clearing these references makes the setters and updateSeekBar look the views up again
        // after a restart.
        trackTitleView = null;
        
        seekBar = null;
        
		// Any refresh progress is removed, and any deferred request to start it is dropped.
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Receiver for AudioCacheService intents.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio66510 activity;

		@Override
		public void onReceive(
				Context context,
				Intent intent) {
			
			Audio66510 audioActivity = activity;
		}

	}

	/**
	 * Receiver for AudioService intents.
	 */
	public static class AudioServiceReceiver extends
			BroadcastReceiver {
		
		final Audio66510 activity;

		/**
		 * Constructor for AudioServiceReceiver.
		 * @param activity the Audio66510 object to notify.
		 */
		public AudioServiceReceiver(Audio66510 activity) {
			super();
			
			this.activity = activity;
		}

		@Override
		public void onReceive(
				Context context,
				Intent intent) {
			
			String action = intent.getAction();
			
			String message;
			if (activity.isPlayingThisPlaylist()) {
			
				if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {
					
					String stateName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
					intent.getIntExtra(
							"com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
							0);
					
					// The state name is turned into a PlaybackState constant. Preparing shows the
					// pause button and zeroes the bar; Stopped resets it; Playing refreshes it
					// from the service; Paused starts the time blinking.
					PlaybackState playbackState = PlaybackState.valueOf(stateName);
					
					switch (playbackState) {
					
					case Preparing:

						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons(true);
						
						activity.stopTimeBlink();

						// Set Seekbar to position 0.
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						// Set Time current to "0:00".
						activity.setTimeCurrent("0:00");
						
						break;

					case Stopped:

						activity.resetSeekBar();
						
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();

						// After a stop, the title is blanked unless it already shows the no_track
						// text.
						if (activity.statusText != null &&
								!activity.statusText.equals(
										activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						
						break;

					case Playing: {
						activity.updateSeekBar();

						activity.updatePlayPauseButtons(true);

						activity.stopTimeBlink();

						break;
					}
						
					case Paused:
						
						activity.updatePlayPauseButtons(false);
						
						activity.startTimeBlink();

						break;

					default:
						break;
					}
					
					// After any state change, the rows are redrawn and a new cache refresh pass is
					// started.
					BaseAdapter adapter =
							(BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					
					activity.syncCache();
				} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {

					if (activity.seekBar != null) {
						// The seek position defaults to 0 when the extra is missing.
						int position = intent.getIntExtra(
								"com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeCurrent(
								TimeFormatter.format(position));
					}
				} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					
					String text = intent.getStringExtra(
							"com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
					// Empty or missing text becomes the no_track text. While the service is
					// stopped, text that arrives is blanked unless the title already shows
					// no_track, which matches the Stopped handling.
					if (text != null && text.length() != 0) {
						if (activity.audioService != null
								&& activity.audioService.getState() == PlaybackState.Stopped
								&& activity.statusText != null
								&& !activity.statusText.equals(
										activity.getString(R.string.no_track))) {
							text = "";
						}
					} else {
						text = activity.getString(R.string.no_track);			
					}
					
					activity.setTrackTitle(text);
				} else if (!"com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(action)
						&& "com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {
					
					// A non-null error message replaces the track title.
					message = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
					
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}

	}

	/**
	 * Receiver for PlaylistManager intents.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Audio66510 activity;

		/**
		 * Constructor for PlaylistManagerReceiver.
		 * @param activity the activity to notify.
		 */
		public PlaylistManagerReceiver(Audio66510 activity) {
			super();
			
			this.activity = activity;
		}

		@Override
		public void onReceive(
				Context context,
				Intent intent) {
			
			String action = intent.getAction();
			
			if ("com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				
				// serviceBusy is computed before the activity's playlist is replaced. It is true
				// when the service exists and holds either no playlist or one equivalent to the
				// old list, and only then is the new list handed to the service again below.
				boolean serviceBusy =
						activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSameAs(activity.playlist));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				
				Playlist loadedPlaylist =
						Audio66510_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					
					activity.playlist = loadedPlaylist;
					
					// The loaded list takes the modes stored in preferences, not the modes saved
					// with it.
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					
					activity.syncServicePlaylist(activity.playlist);
					
					activity.updateList(activity.getListView());
					
					activity.updateModeIndicators();
					
					// The newly loaded list is written back to the playlist file at once.
					activity.savePlaylistToFile();
					
					if (serviceBusy) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
				
					activity.updateSeekBar();

					// A paused track of this playlist gets its time blinking again, since the
					// blink state is not kept across recreation.
					if (activity.audioService != null &&
							activity.isPlayingThisPlaylist() &&
							activity.audioService.getState() ==
									PlaybackState.Paused) {
						activity.startTimeBlink();
					}
				}
			} else if ("com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				
				// When no saved playlist could be loaded, the playlist is rebuilt from resources.
				activity.expandPlaylist();
			} else if ("com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				boolean serviceBusy =
						activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSameAs(activity.playlist));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				
				Playlist loadedPlaylist =
						Audio66510_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {

					activity.playlist = loadedPlaylist;
					
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					
					// The expanded list is adopted the same way as a loaded one, but not saved
					// here, because the expand request asked the manager to save it.
					activity.syncServicePlaylist(activity.playlist);
					
					activity.updateList(activity.getListView());
					
					activity.updateModeIndicators();
					
					if (serviceBusy) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
				}
				
				// The progress is hidden even when no playlist was delivered.
				activity.hideRefreshProgress();
			} else if (!"com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.BelvaRix.AghaniMisrya2017.Audio66510.PlaylistManager.broadcast.ERROR".equals(action)) {
				
				String statusName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
				
				if (statusName != null) {
					
					// The status name is turned into a PlaylistStatus; only ERROR_EXPANDING hides
					// the refresh progress, and other errors leave the screen as it is.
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

	/**
	 * Receiver for SetRingtoneService intents.
	 */
	public static class SetRingtoneReceiver extends
			BroadcastReceiver {
		
		final Audio66510 activity;

		/**
		 * Constructor for SetRingtoneReceiver.
		 * @param activity the activity to notify.
		 */
		public SetRingtoneReceiver(Audio66510 activity) {
			super();
			
			this.activity = activity;
		}
		
		@Override
		public void onReceive(
				Context context,
				Intent intent) {
			
			String action = intent.getAction();
			
			if (!"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action);
			}
		}

	}
}
