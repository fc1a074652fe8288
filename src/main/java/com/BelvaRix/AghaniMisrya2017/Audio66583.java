/*
 * A playlist screen that lists a fixed set of tracks, drives a bound audio service and a bound
 * cache service, and reflects playback in a seek bar, time labels, play/pause buttons and
 * shuffle/repeat indicators. When the playlist is expandable, a playlist manager service loads or
 * expands it and reports back through the receiver classes; otherwise it is built straight from
 * resource arrays. Services are bound and receivers registered in onStart, then released in
 * onStop, so the fields holding them are null outside that window. Shuffle and repeat modes live
 * in shared preferences and are copied into the local playlist and the service whenever they
 * change.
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

public class Audio66583 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Preference file for the shuffle and repeat modes. It is separate from getPreferences(0),
	 * which holds the list scroll position and player state.
	 */
	private final static String PREFS_NAME = "com.BelvaRix.AghaniMisrya2017.AudioActivity";
	/**
	 * File name that the playlist manager is told to load from and save to.
	 */
	private final static String PLAYLIST_FILE = "Audio66583_playlist.json";

	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * Context menu group ids. Groups 1 to 3 are the ringtone, notification and alarm actions and
	 * are written as literals.
	 */
	private static final int SHARE_CONTEXT_ACTION = 4;
	private static final int TRACK_INFO_CONTEXT_ACTION = 6;

	/**
	 * Private and never reassigned, so isFlagSet always returns true.
	 */
	private static boolean sFlag = true;
	private static HomeUpChecker sHelper = new HomeUpChecker();

	static boolean isFlagSet() {
		return sFlag;
	}

	/**
	 * Starts a new pass of the cache refresh task, which matches the cache entries of the playlist's
	 * items to the playback state; a pass still running is cancelled first.
	 */
	final void syncCache() {
		// Only one pass is kept at a time: the previous one is cancelled with interruption allowed
		// before a new one is created.
		if (metadataTask != null) {
			metadataTask.cancel(true);
		}
		metadataTask = new CacheRefreshTask4();
		// The task reaches the activity through this field, so the field must be set before
		// execute.
		metadataTask.audio = this;
		metadataTask.execute();
	}

	/**
	 * -1 means no theme has been resolved yet. onCreate fills it in once from ActionBarHelper.
	 */
	int themeId = -1;

	private PlayerType playerType = PlayerType.STREAM;
	
	Playlist playlist;
	
	/**
	 * When true, the next bindListAdapter call that has both a playlist and a service may start
	 * track 0 and then clears the flag.
	 */
	boolean pendingListSync;
	private boolean configChanging;
	private int displayRotation = -1;
	
	boolean scrolling = false;
	boolean audioFlag;
	
	/**
	 * List scroll state captured by onRestoreInstanceState and applied once in onResume, then set
	 * back to null.
	 */
	private Parcelable listState;

	/**
	 * Created with the activity on the main thread, so runnables posted from task callbacks run on
	 * the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	
	private ImageView backgroundImage;

	private ImageButton playButton, pauseButton;
	
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	
	/**
	 * startProgressWhenReady remembers a refresh-spinner request made before the options menu
	 * existed. needRefreshAction decides whether the refresh item stays in the menu at all.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady, needRefreshAction;

	private Audio66583$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * True when the resource arrays describe a playlist that the manager must expand instead of
	 * one built directly. It is saved across recreation.
	 */
	private boolean playlistExpandable;
	
	private Audio66583$SetRingtoneReceiver setRingtoneReceiver;
	
	private Toast toast = null;
	
	/**
	 * serviceBindRequested marks a bindService call made before the connection is known. onStop
	 * unbinds if either flag is set, and onStart skips binding if either is set.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
	AudioService audioService;
	private Audio66583$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService cacheService;
	/**
	 * The last text passed to setTrackTitle. It is saved across recreation, and the receivers
	 * compare it with the no-track string.
	 */
	String statusText;
	
	private boolean shuffleMenuEnabled = true;

	private boolean alarmEnabled = true, ringtoneEnabled = true, notificationEnabled = true, shareEnabled = true;
	
	/**
	 * Added to adapter positions to get playlist indices. It is private and never assigned here,
	 * so it stays 0.
	 */
	private int listOffset;
	
	/**
	 * Volatile, so a value written on one thread is seen on others. hasNewHtml compares candidate
	 * URIs against it.
	 */
	volatile String lastBadHtml;
	
	private CacheRefreshTask4 metadataTask;
	
	private View trackInfoView;
	/**
	 * Track info state: showingTrackInfo and pendingTrackInfoItem survive recreation through the
	 * saved bundle, infoTask is the running metadata task, and the trackInfo strings fill the info
	 * dialog in onPrepareDialog.
	 */
	boolean showingTrackInfo;
	AudioItem pendingTrackInfoItem;
	MetadataTask2 infoTask;
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	
	PendingRequest downloadRunnable;
	
	/**
	 * stopProgressUpdates starts progressUpdater's blinking and startProgressUpdates stops it.
	 * updateSeekBar posts seekBarUpdater on the seek bar with a 1000 ms delay while playing.
	 */
	ProgressController progressUpdater = new ProgressController(new BlinkRunnableAlt(this));
	Runnable seekBarUpdater = new AudioProgressTicker(this);
	
	/**
	 * Builds share text for an item, wrapped in the listening_to string. The label is the title,
	 * then in parentheses whichever of artist, album and genre are non-empty, comma-separated,
	 * then the URI after a space if the item has a shareable URI. For example, title "Song",
	 * artist "A", no album and genre "G" give "Song (A, G)". Without a title, the URI alone is
	 * used, with no shareable check. A null item gives an empty label.
	 */
	private String buildTrackLabel(AudioItem item) {
		boolean hasArtist, hasAlbum, hasGenre;
		String label = null;
		String artist = null, album = null, genre = null;
		AudioItem currentItem = item;
		if (currentItem != null) {
			label = currentItem.getTitle();
			if (label != null && label.length() > 0) {
				artist = currentItem.getArtist();
				album = currentItem.getAlbum();
				genre = currentItem.getGenre();
				hasArtist = artist != null && artist.length() > 0;
				hasAlbum = album != null && album.length() > 0;
				hasGenre = genre != null && genre.length() > 0;
				// The parentheses are added only when at least one of the three fields is present.
				// A title alone stays bare.
				if (hasArtist || hasAlbum || hasGenre) {
					StringBuilder builder = new StringBuilder();
					builder.append(label);
					builder.append(" (");
					if (hasArtist) {
						builder.append(artist);
						if (hasAlbum) {
							builder.append(", ");
							builder.append(album);
						}
						if (hasGenre) {
							builder.append(", ");
							builder.append(genre);
						}
					} else if (hasAlbum) {
						builder.append(album);
						if (hasGenre) {
							builder.append(", ");
							builder.append(genre);
						}
					} else if (hasGenre) {
						builder.append(genre);
					}
					builder.append(")");
					label = builder.toString();
				}
				if (currentItem.hasShareableUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += currentItem.getUri();
				}
			} else {
				// Without a title the URI stands in. A null or empty URI becomes an empty label.
				label = currentItem.getUri();
				if (label == null || label.length() == 0) {
					label = "";
				} else {
					label = currentItem.getUri();
				}
			}
		} else {
			label = "";
		}
		return getString(R.string.listening_to, label);
	}
	
	/**
	 * Checks external storage, playlist, index and item in that order, showing a long toast at the
	 * first failure. Otherwise it hands the item, the playlist folder and the ringtone type to
	 * SetRingtoneService. Live streams are refused for every type. TYPE_RINGTONE also requires a
	 * phone radio, while notification and alarm sounds do not.
	 */
	private void startSetRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				// An invalid index leaves item null, which leads to the could-not-get-item toast.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
						
					} else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
	
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load PLAYLIST_FILE, passing maxAge in milliseconds through
	 * unchanged. onCreate passes 24 hours, or 0 when track info was showing or being fetched, and
	 * onRestart passes 24 hours. The receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * broadcasts that report the load.
	 */
	private void loadPlaylist(long maxAge) {
		Intent timerIntent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.action.LOAD", null, this, Audio66583_PlaylistManager.class);
		timerIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		timerIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(timerIntent);
	}
	
	/**
	 * The first call creates the PlaylistAdapter; later calls only swap its playlist. It then
	 * restores the scroll position written by savePosition. If pendingListSync is set, it starts
	 * track 0 when the service is idle, or stopped on a different playlist. The flag is cleared
	 * only when both a playlist and a service exist, so it waits for whichever arrives last. A
	 * null list view does nothing.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66583));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				// Uses getListView rather than the parameter. With nothing saved yet, the list
				// goes to row 0 at offset 0.
				getListView().setSelectionFromTop(position, offset);
			}
			if (pendingListSync && playlist != null && audioService != null) {
				boolean hasMatch = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !hasMatch)) {
					playTrackAt(0);
				}
				pendingListSync = false;
			}
		}
	}
	
	// Fills the track info fields from the item and its stream metadata.
	void setTrackInfo(AudioItem item, LoadedTrack info) {
		// LoadedTrack.empty() is compared by identity, so only that shared instance counts as
		// having no metadata.
		if (info != null && info != LoadedTrack.empty()) {
			String separator = System.getProperty("line.separator");
			// The stream's song title is placed under the item title after a blank line.
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online. The next lines show current and unique listeners,
			// peak listeners, maximum listeners and the bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so onPrepareDialog hides those
		// sections after this method runs.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only for a non-null value that differs from lastBadHtml. onPrepareDialog calls it with
	 * a live stream's URI to decide whether to fetch.
	 */
	boolean hasNewHtml(final String html) {
		return html != null && !html.equals(lastBadHtml);
	}
	
	/**
	 * False without a bound cache service or with a null or empty URI. Otherwise it checks whether
	 * the cache path for that URI exists on disk.
	 */
	boolean isCachedLocally(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getItemPath(uri)).exists();
	}
	
	/**
	 * Clears the running task and the pending item before posting, so onSaveInstanceState no
	 * longer records a fetch in progress. The result is then handed to the UI thread.
	 */
	void postTrackInfo(final AudioItem item, final LoadedTrack result) {
		infoTask = null;
		pendingTrackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackReadyRunnableAlt(this, item, result));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon. A missing indicator view is skipped.
	 */
	private void updateShuffleIcon(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to the local playlist and to the service's playlist, shuffling each for
	 * SHUFFLE. It then updates the icon, stores the mode name in PREFS_NAME, and shows the toast
	 * if the text is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		Playlist oldPlaylist = null;
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The local playlist is reshuffled on every switch to SHUFFLE, even when it was
				// already in that mode.
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			oldPlaylist = audioService.getPlaylist();
		}
		if (oldPlaylist != null) {
			oldPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's playlist is shuffled on its own only when hasSameOrder with the
				// local one is false. With no local playlist it is always shuffled.
				boolean shouldShuffle = playlist != null ? !oldPlaylist.hasSameOrder(playlist) : true;
				if (shouldShuffle) {
					oldPlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				// commit writes synchronously, so a getPlaylistMode call straight after sees the
				// new value.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Maps each repeat mode to its icon; an unknown mode shows the off icon.
	 */
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Unlike shuffle, repeat mode is set on the service itself rather than on the service's
	 * playlist. The local playlist, the icon and the preference follow.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Both icons are read back from preferences through the getters, not from the playlist.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	/**
	 * Shows exactly one of the play and pause buttons. Pause shows only when hideIfConnected is
	 * true and the service is playing this playlist; play shows in every other case. For example,
	 * the Paused broadcast passes false, so play appears. Both buttons are looked up lazily and
	 * cached.
	 */
	void updatePlayPauseButtons(boolean hideIfConnected) {
		boolean hide = false;
		if (hideIfConnected && isPlayingThisPlaylist()) {
			hide = true;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (hide) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (hide) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Moves the local current index, pushes the playlist to the service and sends a play intent
	 * carrying the index. Nothing is sent without a service, or when the adapter has no item at
	 * that position. getListAdapter must be non-null, or the call throws.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes updateSeekBar fill in the title from the
			// service again.
			trackTitleView = null;
			// If not yet bound, it binds with the same play intent; otherwise the seek bar is
			// refreshed right away.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	// Carries the current track of the service over to the given playlist.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// When the service already holds the activity's own playlist object, no index
				// matching is done and only the player state is copied.
				if (!oldPlaylist.isSameInstance(playlist)) {
					// A service playlist that is not isSameAs the new one makes the method return
					// early, leaving the service untouched.
					if (!oldPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = oldPlaylist.getCurrentIndex();
					// If the service's index is unset or points at an item other than the one
					// playing, the playing item is looked up in the new playlist, first by item
					// and then by URI.
					if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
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
					// An index of -1, or one out of range, leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, so the new playlist is always handed
			// over.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	/**
	 * One Toast is reused, so quick mode toggles replace the message on screen instead of queuing
	 * new toasts.
	 */
	private void showToast(String text) {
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
	 * Maps a RingtoneManager type to its label. Any other type throws IllegalArgumentException, so
	 * callers must pass one of the three constants.
	 */
	private String ringtoneTypeName(int type) {
		String text = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			text = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			text = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			text = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return text;
	}
	
	/**
	 * Looks up the total-time view lazily and caches it.
	 */
	private void setTotalTime(String timeText) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeText);
		}
	}
	
	/**
	 * Looks up the elapsed-time view lazily. startProgressUpdates depends on this lookup having
	 * happened.
	 */
	final void setCurrentTime(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}
	
	/**
	 * Builds a named playlist with no resources set and the current modes, then makes it the
	 * manager's current playlist. It then asks the manager to fill the playlist from the four
	 * resource arrays and save it afterwards. The spinner shows until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status hides it. If the builder returns null, a toast is shown and the list
	 * is rebound with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent timerIntent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio66583_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Audio66583/playlist_478738_499528_66583")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio66583_PlaylistManager.setCurrentPlaylist(newPlaylist);
			timerIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66583_track_files);
			timerIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66583_track_titles);
			timerIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66583_track_descriptions);
			timerIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66583_track_types);
			timerIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			timerIntent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(timerIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * statusText is recorded even when the view is missing, so the title survives recreation and
	 * can be reapplied in onCreate.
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
	 * Reads the mode from PREFS_NAME, defaulting to OFF when nothing is stored. valueOf throws if
	 * the stored name is not a RepeatMode. The playlist and service fallbacks run only when
	 * getSharedPreferences returns null, because valueOf never returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default and the same fallback order.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its top pixel offset in the activity's own preferences,
	 * which bindListAdapter reads back. For example, row 5 scrolled 12 px up saves listIndex 5 and
	 * listTop -12. The player state and current index are added when a playlist exists.
	 */
	private void savePosition() {
		int position = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int offset = firstView == null ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Uses isSameAs rather than identity, the same test the receivers use to decide whether to
	 * react.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * Stops the blinking and makes the elapsed time visible. It does nothing until setCurrentTime
	 * has looked up timeCurrentView.
	 */
	void startProgressUpdates() {
		if (progressUpdater != null && timeCurrentView != null) {
			progressUpdater.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only a device reporting PHONE_TYPE_NONE counts as having no phone. A missing
	 * TelephonyManager counts as having one.
	 */
	private boolean hasPhoneService() {
		boolean hasService = true;
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			hasService = false;
		}
		return hasService;
	}
	
	/**
	 * Prefers the service's now-playing text plus the current item's shareable URI. Without a
	 * service track, it falls back to the playlist's current item through buildTrackLabel. An
	 * empty result becomes a listening_to line with the app title.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			// The no-track placeholder is never shared as a title.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.hasShareableUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildTrackLabel(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	/**
	 * Before the options menu exists there is no refresh item, so the request is remembered and
	 * replayed by onCreateOptionsMenu.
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
	 * Looks the seek bar up only if onStop or startup left it null.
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
	 * Also drops any remembered request, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * The seek bar is looked up on every call, since onStop clears it. It is enabled only while
	 * the service plays this playlist. Max and progress then come from the service's duration and
	 * position, and -1 for either is shown as 0:00. The title is filled in if its view was
	 * dropped, one update is posted after a second while playing, and the play/pause buttons
	 * follow isPlaying.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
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
						// Posted on the seek bar's own message queue. Continued updates depend on
						// seekBarUpdater.
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Publishes the activity's playlist as the manager's current one before asking the manager to
	 * write PLAYLIST_FILE, so this playlist is the one saved.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.action.SAVE", null, this, Audio66583_PlaylistManager.class);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Audio66583_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Switches the elapsed time into blinking. It is called on a Paused broadcast and after a load
	 * that finds the service paused.
	 */
	void stopProgressUpdates() {
		if (progressUpdater != null) {
			progressUpdater.startBlinking();
		}
	}
	
	// ==========
	//  Activity
	// ==========
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play, pause and stop always go through the service. Prev and next go through the service
	 * only when it plays this playlist; otherwise they move the local current index and redraw the
	 * list without starting playback. Without a playlist they show a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play resumes from the playlist's current index, or from 0 without a
					// playlist.
					int position = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", position);
					intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
				break;
			case R.id.indicator_shuffle_box: {
				PlaylistMode mode = getPlaylistMode();
				// Shuffle toggles: SEQUENTIAL goes to SHUFFLE, and any other mode goes back to
				// SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break; }
			case R.id.indicator_repeat_box: {
				RepeatMode mode = getRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
				// with its toast.
				switch (mode) {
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
				break; }
			}
		}
	}
	
	/**
	 * The menu item id carries the adapter position and the group id selects the action, as built
	 * in onCreateContextMenu. The playlist index is listOffset plus that position. Any listed
	 * group returns true; other groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		final int position = item.getItemId();
		// An id of -1 carries no position and is passed to super.
		if (position != -1) {
			Intent intent;
			final int realPosition = listOffset + position;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					startSetRingtone(realPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					startSetRingtone(realPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					startSetRingtone(realPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_CONTEXT_ACTION:
				if (shareEnabled) {
					intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(realPosition);
						if (audioItem != null) {
							String text = buildTrackLabel(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case TRACK_INFO_CONTEXT_ACTION: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						// The item is kept in pendingTrackInfoItem; onPrepareDialog for the fetch
						// dialog picks it up and starts the metadata task.
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break; }
			case 11: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						// With a bound cache service the download starts directly. Otherwise an
						// intent starts AudioCacheService with the URI, with autoplay true for
						// group 11 and false for group 12.
						if (cacheService != null) {
							cacheService.downloadFile(audioItem.getUri(), false, true);
						} else {
							intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break; }
			case 12: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadFile(audioItem.getUri(), false, false);
						} else {
							intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break; }
			case 13: {
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break; }
			case 14:
				playTrackAt(realPosition);
				break;
			case 15:
				playTrackAt(realPosition);
				break;
			case 16:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realPosition)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realPosition)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean handled;
					// When this playlist is playing the item, it is rewound to 0 and its cached
					// size is reset to 0. For any other item only the cached size is reset, which
					// needs the cache service. The list is redrawn only when something was done.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realPosition)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemSize(playlist.getItemUri(realPosition), 0);
						}
						handled = true;
					} else if (cacheService != null) {
						cacheService.setItemSize(playlist.getItemUri(realPosition), 0);
						handled = true;
					} else {
						handled = false;
					}
					if (handled) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
						} else {
							intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break; }
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Inflates the controls stub, wires every button and indicator to onClick, applies the action
	 * bar theme, and restores track info and spinner flags from a saved state. If the manager is
	 * idle, an expandable playlist is sent to loadPlaylist, while a plain one is built from
	 * resources and bound at once. If the manager is busy, only the expandable flag and spinner
	 * are set up, and the playlist arrives by broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id, so lookups such as R.id.track_title still
			// work.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView controlTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (controlTitleView != null) {
					try {
						controlTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore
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
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio66583_background_image);
		}
		
		boolean refreshing = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress or a visible info dialog both count as refreshing, which makes
			// the load below use a max age of 0.
			refreshing = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingListSync = false;
		
		if (!Audio66583_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio66583_track_types, R.array.Audio66583_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 0;
				if (!showingTrackInfo && !refreshing) {
					maxAge = (24 * 60 * 60 * 1000);	// 24 hours
				}
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Audio66583/playlist_478738_499528_66583")
						.setResources(this, R.array.Audio66583_track_files, R.array.Audio66583_track_titles, R.array.Audio66583_track_descriptions, R.array.Audio66583_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				bindListAdapter(listView);
			}
		} else {
			// After recreation the saved expandable flags are kept; on a fresh start they are
			// recomputed.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio66583_track_types, R.array.Audio66583_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio66583_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		AdManager.onActivityCreated(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_CONTEXT_ACTION, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_CONTEXT_ACTION, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Builds each dialog for its id. onPrepareDialog fills it before it is shown. The track info
	 * view is kept in a field for that purpose.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
				.setOnCancelListener(new CancelFlagListener(this))
				.create();
			break;
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadListener(this));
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
		// shuffleMenuEnabled decides whether the share item stays. Its share intent is built now,
		// so the text reflects the track at the moment the menu is created.
		if (shuffleMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is true, and a spinner request made
		// before this point is replayed. Otherwise refreshMenuItem is nulled so the spinner calls
		// skip it.
		if (needRefreshAction) {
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
	
	/**
	 * Cancels a running info fetch and drops the service reference and the background image's
	 * drawables. Unbinding happens earlier, in onStop.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Tapping a row plays the track at that index.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		final int realPosition = listOffset + position;
		if (realPosition >= 0) {
			playTrackAt(realPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * Returns true for handled items; otherwise it defers to ActionBarHelper and then to super.
	 * Shuffle items, and repeat items when there is no playlist, are not marked handled, so they
	 * also reach those fallbacks.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so the list rebound after expansion returns to
			// it.
			savePosition();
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
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Scroll position and player state are saved on every pause.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePosition();
		configChanging = false;
	}
	
	/**
	 * For the info dialog, each section is shown with its heading and divider only when its text
	 * is non-empty, and hidden as a whole otherwise. The sections are artist, album, year, stream
	 * status and description. A missing title shows a placeholder. For the fetch dialog, this is
	 * where the metadata task for the pending item starts.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && trackInfoView != null) {
				boolean hasData;
				TextView textView;
				String text;
				View headingView;
				View lineView;
				
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					text = trackInfoTitle;
					if (text != null && text.length() > 0) {
						textView.setText(text);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				text = trackInfoArtist;
				hasData = text != null && text.length() > 0;
				if (hasData) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				text = trackInfoAlbum;
				hasData = text != null && text.length() > 0;
				if (hasData) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				text = trackInfoYear;
				hasData = text != null && text.length() > 0;
				if (hasData) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				text = trackInfoShoutcast;
				hasData = text != null && text.length() > 0;
				if (hasData) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				text = trackInfoDescription;
				hasData = text != null && text.length() > 0;
				if (hasData) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new text has been laid out.
							scrollView.post(new ScrollToRunnable2(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_GET_TRACK_INFO:
			AudioItem currentItem = pendingTrackInfoItem;
			if (currentItem != null) {
				if (currentItem.getSource().isLiveStream()) {
					// A URI equal to lastBadHtml is not fetched again; the item is reported with
					// empty metadata instead.
					if (hasNewHtml(currentItem.getUri())) {
						pendingTrackInfoItem = currentItem;
						TrackLoadListener reader = new TrackLoadListener(this, currentItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(reader);
						infoTask = fetchTask;
						fetchTask.execute(new String[] { currentItem.getUri() });
					} else {
						postTrackInfo(currentItem, LoadedTrack.empty());
					}
				} else {
					pendingTrackInfoItem = currentItem;
					TrackInfoCallback3 callback = new TrackInfoCallback3(this, currentItem);
					// Assets are read locally through a file descriptor; other non-stream items go
					// to the remote task by URI.
					if (currentItem.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						infoTask = loadTask;
						try {
							String assetName = currentItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A null or empty folder means the asset name is used as is. For
							// example, folder "audio" and name "a.mp3" open "audio/a.mp3".
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + assetName : assetName;
							loadTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnable(this, currentItem));
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						infoTask = remoteTask;
						remoteTask.execute(new String[] { currentItem.getUri() });
					}
				}
			} else if (uiHandler != null) {
				// With no pending item, an error toast is posted and no task starts.
				uiHandler.post(new TrackInfoErrorToast(this));
			}
			break;
		}
	}

	/**
	 * Checks the submenu entries that match the stored modes. Any shuffle mode other than
	 * SEQUENTIAL checks the on entry, and an unknown repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Set the correct mode for the playlist menu
		MenuItem playlistModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (playlistModeMenuItem != null) {
			SubMenu playlistModeSubMenu = playlistModeMenuItem.getSubMenu();
			if (playlistModeSubMenu != null) {
				PlaylistMode mode = getPlaylistMode();
				int id = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem playlistModeSubMenuItem = playlistModeSubMenu.findItem(id);
				if (playlistModeSubMenuItem != null) {
					playlistModeSubMenuItem.setChecked(true);
				}
			}
		}
		// Set the correct mode for the repeat menu
		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu repeatModeSubMenu = repeatModeMenuItem.getSubMenu();
			if (repeatModeSubMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id = 0;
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
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatModeSubMenuItem = repeatModeSubMenu.findItem(id);
				if (repeatModeSubMenuItem != null) {
					repeatModeSubMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For an expandable playlist, the manager's stored status picks the action: EXPANDED runs the
	 * expansion again, SAVED reloads with a 24-hour max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio66583_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000;	// 24 hours
				loadPlaylist(maxAge);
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
		// The saved scroll state is applied once and then dropped, so later resumes keep the
		// current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Only a non-null item is written, so after a restore a null means no fetch was running.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the audio service only if it is neither bound nor already requested, always binds the
	 * cache service, and registers each of the three receivers once. The null checks pair with
	 * onStop, which unregisters the receivers and nulls them. updateSeekBar runs last, so the
	 * controls match the service if it is already connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio66583$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter errorFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
			errorFilter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
			errorFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio66583$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, errorFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter errorFilter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_LOADED");
			errorFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			errorFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_SAVED");
			errorFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			errorFilter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.ERROR");
			errorFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio66583$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, errorFilter);
			}
		}
		
		updateSeekBar();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the cache pass, unbinds both services, unregisters the receivers and drops cached
	 * views, so that onStart rebuilds everything.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio66583_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// A bind that is still pending is unbound too; without this, the connection would stay
		// registered after the activity stops.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		// Unconditional, matching the unconditional bind in onStart.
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
		// Cleared so the next start looks these views up again instead of using ones from before
		// the stop.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
