/*
 * An Android list screen that shows one fixed playlist of audio tracks and lets the user play,
 * pause, stop, skip, shuffle and repeat them through a bound AudioService. It also offers
 * per-track context actions: ringtone, notification or alarm sound, sharing, track info, and cache
 * download, cancel or delete. The playlist is either built straight from string-array resources
 * or, when expandable, loaded, expanded and saved by Audio66641_PlaylistManager, which answers
 * with broadcasts handled by PlaylistManagerReceiver. onStart binds the audio and cache services
 * and registers three receivers, and onStop saves, unbinds and unregisters them, so these steps
 * must stay paired. Service broadcasts drive the seek bar, time labels and play/pause buttons,
 * while repeat and shuffle modes are kept in shared preferences and pushed to both the local
 * playlist and the service's copy.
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

/**
 * Also serves as the click listener for every transport button and mode indicator that onCreate
 * wires up, so onClick dispatches on the view ID.
 */
public class Audio66641 extends SherlockListActivity
    implements View.OnClickListener {

    /**
     * Static flag exposed through isEnabled; it starts true and nothing in this class changes it.
     */
    private static boolean sEnabled = true;

    static boolean isEnabled() {
        return sEnabled;
    }
    /**
     * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
     * the "classic" setting.
     */
    private static HomeUpChecker sThemeProvider = new HomeUpChecker();
	/**
	 * Created in the constructor, so it posts to the thread that builds the activity; track-info
	 * results from background tasks are delivered to the UI through it.
	 */
	private final Handler handler;
	/**
	 * The list shown on screen; the service may hold another Playlist instance, so code compares
	 * the two with isSameAs rather than by reference.
	 */
	Playlist playlist;
	AudioService audioService;
	/**
	 * serviceBindRequested stops a second bindService call before the connection callback arrives;
	 * onStop unbinds when either flag is set and then clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
    /**
     * These switches gate the context menu entries and the share action; all start true and none
     * is changed in this class.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * When true, the next refreshList with a playlist and a bound service may start track 0;
     * refreshList clears it after that check, and onCreate resets it to false.
     */
    boolean needsSync;
    private boolean activityPaused;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show the spinner that came before onCreateOptionsMenu created the
     * refresh item; onCreateOptionsMenu replays it, and it is kept across recreation.
     */
    private boolean progressIndicatorPending;

	/**
	 * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * The metadata task behind the "getting track info" dialog; postTrackInfo and the asset-open
	 * failure path clear it, and onDestroy cancels it.
	 */
	MetadataTask2 currentTask;
    /**
     * Decides whether the options menu keeps the refresh item; onCreate sets it only for
     * expandable playlists.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;

	/**
	 * Theme index passed to ActionBarHelper; it stays -1 until onCreate resolves it.
	 */
	int selectedIndex;
	boolean showingTrackInfo;
    /**
     * Item whose info is being fetched; it is saved as "GettingTrackInfo" so a recreated activity
     * knows a fetch was under way.
     */
    AudioItem pendingItem;
	/**
	 * Volatile, so a value written on another thread is seen here; onPrepareDialog starts a
	 * live-stream metadata fetch only for a URI that differs from it.
	 */
	volatile String lastBadHtml;
	boolean pendingAction = false;
	/**
	 * Text shown by the track-info dialog (id 2); applyTrackInfo fills these fields, and they are
	 * saved and restored across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog's ScrollView, saved only while the dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * Display rotation read at the end of onCreate; it stays -1 if no display was returned.
	 */
	private int displayRotation;

	/**
	 * Player type read from PodcastPreferences on every onStart.
	 */
	private PlayerType streamType;
	/**
	 * Last text given to setTrackTitle; it survives recreation and lets state broadcasts check
	 * whether the title is already the "no track" string.
	 */
	String statusText;
	private View trackInfoView;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Added to list positions to form playlist indexes; nothing here assigns it, so it stays 0 and
	 * a row position equals its playlist index.
	 */
	private int listOffset;

    MetadataTask2 metadataTask;
    /**
     * The cache sync pass started by syncCache; a new pass cancels the old one, and onStop cancels
     * and drops it.
     */
    private CacheSyncTask3 trackInfoTask;

	/**
	 * Null until the cache service connection supplies it; context actions then fall back to
	 * sending start intents to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
    boolean cacheServiceBound;

	/**
	 * One reused Toast, so a new message replaces the text of the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;

	/**
	 * Sets the defaults the lifecycle relies on: no theme index yet (-1), no rotation yet (-1),
	 * stream player type and no pending sync.
	 */
	public Audio66641() {
		super();
		toast = null;
		streamType = PlayerType.STREAM;
		selectedIndex = -1;
		needsSync = false;
		this.handler = new Handler();
		trackInfoScrollY = 0;
		displayRotation = -1;
	}

	/**
	 * Builds the share text for one item: the title plus a parenthesised list of whichever of
	 * artist, album and year are non-empty, then the URI if it can be shared, all placed into the
	 * listening_to string. For example, title "Song", artist "A", no album and year "1990" give
	 * "Song (A, 1990)". A null item yields the template with an empty argument.
	 */
	private String describeItem(AudioItem item) {
		String result = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				result = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean gotArtist = (artist != null &&
					artist.length() > 0);
				boolean gotAlbum = (album != null &&
					album.length() > 0);
				boolean gotYear = (year != null &&
					year.length() > 0);
				// The nested branches join only the parts present with ", ", so no leading or
				// trailing comma appears; album alone with year gives "Album, 1990".
				if (gotArtist || gotAlbum || gotYear) {
					result += " (";
					if (gotArtist) {
						result += artist;
						if (gotAlbum) {
							result += ", " + album;
						}
						if (gotYear) {
							result += ", " + year;
						}
					}
					else if (gotAlbum) {
						result += album;
						if (gotYear) {
							result += ", " + year;
						}
					}
					else if (gotYear) {
						result += year;
					}
					result += ")";
				}
				// Only items that report a shareable URI get it appended, with a space to keep it
				// apart from the title part.
				if (item.hasShareableUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			}
			else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					result = item.getUri();
				}
			}
		}
		// The result always goes through the listening_to format, even when it is empty.
		return getString(R.string.listening_to, result);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and, for ringtones only, that the device has telephony. Each
	 * failure shows a long toast. When all checks pass, SetRingtoneService is started with the
	 * item, the playlist folder and the type. ringtoneType must be one of the three
	 * RingtoneManager types, or ringtoneTypeName throws while the error text is being built.
	 */
	private void setRingtoneForItem(int groupId, int ringtoneType) {
		String externalStorage = Environment.getExternalStorageState();
		if (! Environment.MEDIA_MOUNTED.equals(externalStorage)) {
			// notify user there's no external storage
    		Toast.makeText(this,
	    		getString(R.string.unable_to_set_no_external_storage,
	    			ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
		else {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null, which is reported as "could not get
				// selected item" rather than throwing.
				if (playlist.isValidIndex(groupId)) {
					item = playlist.getItem(groupId);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
				    	Toast.makeText(this,
				    		getString(R.string.unable_to_set_live_stream,
				    		ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() &&
						ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// notify user
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this,
							SetRingtoneService.class);
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
		    		Toast.makeText(this, R.string.error_could_not_get_selected_item,
		    			Toast.LENGTH_LONG).show();
				}
			}
			else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds. onCreate passes 0 while track info is showing or being restored, and one day
     * otherwise. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        final String FILENAME = "Audio66641_playlist.json";
    	Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.action.LOAD",
    		null, this, Audio66641_PlaylistManager.class);
    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", FILENAME);
    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(intent);
    }

	/**
	 * Creates the adapter on the first call and afterwards hands it the current playlist. It then
	 * scrolls back to the position savePlaylistPosition stored in this activity's own preferences,
	 * and finally handles a pending needsSync. A null listView skips everything.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
    		if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist,
	                R.layout.audio_list_row_audio66641));
	        }
	        else {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	            if (adapter != null) {
	            	adapter.setPlaylist(playlist);
	            }
	        }
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
	        	// Defaults of 0 put a first run at the top of the list.
	        	int index = prefs.getInt("listIndex", 0);
	    		int top = prefs.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(index, top);
	        }
			// For a sync, playback of track 0 starts when the service is idle, or when it is
			// stopped while holding a different playlist; needsSync is then cleared either way.
			if (needsSync && playlist != null &&
				audioService != null) {
				Playlist temp = null;
				temp = audioService.getPlaylist();
				boolean needsRestart = ! playlist.isSameAs(temp);
				if (audioService.isIdle() ||
					(audioService.isStopped() && needsRestart)) {
					playTrackAt(0);
				}
				needsSync = false;
			}
		}
	}

	// fills the track info fields from the item and its stream metadata
	void applyTrackInfo(AudioItem item, LoadedTrack metadata) {
		// Compared by identity with the shared empty instance that onPrepareDialog posts when no
		// fetch is made.
		if (metadata != null && metadata != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline +
					metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners())))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners())))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners())))
				.append(newline)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and pending item before posting, so state saved in between no longer records
	 * a fetch in progress; the result reaches the UI thread through TrackLoadRunnableAlt.
	 */
	void postTrackInfo(AudioItem item, LoadedTrack result) {
		currentTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackLoadRunnableAlt(this, item, result));
		}
	}

	/**
	 * Any mode other than SHUFFLE, including ones added later, shows the "off" icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
            case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
                break;

			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_on));
                break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's copy, shuffling each when
     * SHUFFLE is chosen. It then updates the icon, stores the mode name under "PLAYLIST_MODE", and
     * shows message only if it is non-empty; menu callers pass null to change the mode silently.
     */
    private void setPlaylistMode(PlaylistMode mode,
    	String message) {
        if (playlist != null) {
        	playlist.setPlaylistMode(mode);
        	if (mode == PlaylistMode.SHUFFLE) {
	        	playlist.shuffle();
	        }
        }
        Playlist temp = null;
        if (audioService != null) {
        	temp = audioService.getPlaylist();
        }
        if (temp != null) {
        	temp.setPlaylistMode(mode);
        	// The service's copy is skipped when it already has the local playlist's order, for
        	// example when both refer to the list just shuffled above, so it is not shuffled a
        	// second time.
        	if (mode == PlaylistMode.SHUFFLE &&
        		(playlist == null || !temp.hasSameOrder(playlist))) {
	        	temp.shuffle();
	        }
        }
			updateShuffleIndicator(mode);
			// Modes live in a named preferences file shared by name, separate from getPreferences,
			// which holds list position and player state.
			SharedPreferences prefs = getSharedPreferences(
				"com.BelvaRix.AghaniMisrya2017.AudioActivity", Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor prefsEdit = prefs.edit();
				if (prefsEdit != null) {
					prefsEdit.putString("PLAYLIST_MODE", mode.name());
					prefsEdit.commit();
				}
			}
	        if (message != null && message.length() > 0) {
				// notify user
	            showToast(message);
	        }
    }

    /**
     * Maps each repeat mode to its icon; an unknown mode shows the "off" icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
    	// indicator must be available to update
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
            case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
                break;

			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_one));
                break;

			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_all));
                break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the local playlist, refreshes the icon, stores the name
     * under "REPEAT_MODE", and shows message only if it is non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null) {
	    	audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
        	playlist.setRepeatMode(mode);
        }
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
			"com.BelvaRix.AghaniMisrya2017.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("REPEAT_MODE", mode.name());
				prefsEdit.commit();
			}
		}
	    if (message != null && message.length() > 0) {
			// notify user
	        showToast(message);
	    }
    }

    /**
     * Shows pause instead of play only when the service is playing and its playlist equals this
     * one, so a different playlist playing elsewhere still shows play here. Button views are
     * looked up lazily and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
    	boolean playing = (isPlaying && isPlayingHere());
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
    		if (playing) {
    			playButton.setVisibility(View.GONE);
    		}
    		else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}

        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
    		if (playing) {
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * True only when the cache service is bound, the URL is non-empty, and the file at the
     * service's path for it exists on disk.
     */
    boolean isCached(String url) {
    	return audioCacheService != null && url != null && url.length() > 0 &&
    		new File(audioCacheService.getItemPath(url)).exists();
    }

    /**
     * A null URI never counts as new, so no fetch is started for it.
     */
    private boolean isNewBadHtml(String html) {
		return (html != null &&
    		! html.equals(lastBadHtml));
    }

    /**
     * Marks trackIndex as current, hands the playlist to the service with autoplay off, and starts
     * the service with its play action and the index. If the service is not yet bound, a bind is
     * requested instead of refreshing the seek bar. It does nothing beyond setting the index when
     * the item or service is missing.
     */
    void playTrackAt(int trackIndex) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(trackIndex);
    	}
        // Requires the list adapter to be set, which refreshList does, since the item is taken
        // from the adapter rather than the playlist.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
	        audioService.setPlaylist(playlist);
	        audioService.syncPlaylist();
	        audioService.setAutoPlay(false);

            // start the service if necessary
	        Intent intent = new Intent(audioService.getPlayAction(),
	            null, this, audioService.getClass());
	        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", trackIndex);
	        startService(intent);
	        // Dropping the cached view makes the next updateSeekBar look it up again and set the
	        // title from the service's now-playing text.
	        trackTitleView = null;
	        if (!serviceBound) {
	        	serviceBindRequested = true;
	        	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	        }
	        else {
            	updateSeekBar();
	        }
	    }
	 }

    // hands the new playlist to the service, keeping the service's current track
    private void syncServicePlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		Playlist temp = audioService.getPlaylist();
    		if (temp != null) {
    			if (!temp.isSameInstance(playlist)) {
    				if (!temp.isSameAs(newPlaylist)) {
    					return;
    				}
    				int position = temp.getCurrentIndex();
    				// The service's index is reused only if it still names the service's current
    				// item; otherwise the item is searched in the new list, first as an item and
    				// then by URI. For example, if the service's current item sits at index 3 in
    				// the new list, position becomes 3.
    				if (position == -1 || ! AudioItem.isSame(temp.getItem(position),
    					audioService.getCurrentItem())) {
    					AudioItem savedItem = audioService.getCurrentItem();
    					if (savedItem != null) {
    						position = newPlaylist.indexOf(savedItem);
    						if (position == -1) {
    							position = newPlaylist.indexOfUri(savedItem.getUri());
    						}
    					}
    					else {
    						position = -1;
    					}
    				}
    				// An index of -1 or one out of range leaves the new playlist's own current
    				// index as it is.
    				if (newPlaylist.isValidIndex(position)) {
    					newPlaylist.setCurrentIndex(position);
    				}
    			}
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.syncPlaylist();
    	}
    }

    /**
     * AdManager is told first, then the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
    	AdManager.onActivityBackPressed(this);
    	super.onBackPressed();
    }

	/**
	 * Empty or null messages are ignored; otherwise the shared Toast is created once and its text
	 * replaced.
	 */
	void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Created once per activity, because unbindService in onStop must receive the same connection
	 * object that bindService got.
	 */
	private ServiceConnection audioServiceConnection =
		new AudioServiceConnectionAlt2(this);

	private ServiceConnection cacheServiceConnection =
		new CacheServiceConnectionAlt2(this);

	/**
	 * Starts a new pass of the cache sync task, which matches the cache entries of the playlist's
	 * items to the playback state; a pass still running is cancelled first.
	 */
	void syncCache() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new CacheSyncTask3();
		trackInfoTask.player = this;
		trackInfoTask.execute();
	}

	/**
	 * Gives the label used in error toasts; any type other than the three RingtoneManager
	 * constants throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String result = "";
        switch (ringtoneType) {
        case RingtoneManager.TYPE_ALARM:
        	result = getString(R.string.alarm_sound);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
        	result = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_RINGTONE:
        	result = getString(R.string.ringtone);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " +
            	ringtoneType);
        }
		return result;
	}

    /**
     * Both time setters look the label up lazily and cache it; onStop does not clear these caches.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView =
            	(TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView =
				(TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
    }

    /**
     * Builds an empty playlist carrying the saved modes, hands it to the manager through its
     * static setter, and starts an EXPAND that fills it from the four track resource arrays and
     * saves it afterwards. The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status arrives. If the builder returns null, a toast is shown and the current list is
     * redrawn.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.action.EXPAND", null,
    		getApplicationContext(), Audio66641_PlaylistManager.class);
    	Playlist newPlaylist = new PlaylistBuilder(this)
        	.setName("Audio66641/playlist_478738_499528_66641")
        	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
        	.setPlaylistMode(getPlaylistMode())
        	.setRepeatMode(getRepeatMode())
        	.setOwner(getClass().getName())
        	.build();
        if (newPlaylist != null) {

	    	// The playlist travels through a static field rather than the intent, and
	    	// PlaylistManagerReceiver reads it back with getCurrentPlaylist.
	    	Audio66641_PlaylistManager.setCurrentPlaylist(newPlaylist);
	    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID",
	    		R.array.Audio66641_track_files);
	    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID",
	    		R.array.Audio66641_track_titles);
	    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	    		R.array.Audio66641_track_descriptions);
	    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	    		R.array.Audio66641_track_types);
	    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME",
	    		"Audio66641_playlist.json");
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	        showProgressIndicator();
    	}
    	else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			refreshList(getListView());
    	}
	}

	/**
	 * Records the text in statusText even when the view cannot be found, so it can still be saved
	 * and compared.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView =
				(TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The stored name wins, with OFF as its default. RepeatMode.valueOf throws
	 * IllegalArgumentException if the stored name is not a constant. The playlist, service and OFF
	 * fallbacks are used only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.BelvaRix.AghaniMisrya2017.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = RepeatMode.OFF.name();
			modeName = prefs.getString("REPEAT_MODE", modeName);
			mode = RepeatMode.valueOf(modeName);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
	        }
	        else if (audioService != null) {
	        	mode = audioService.getRepeatMode();
	        }
	        else {
                // use default
	        	mode = RepeatMode.OFF;
	        }
	    }
	    return mode;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default and "PLAYLIST_MODE" as the key;
	 * an unknown stored name throws.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.BelvaRix.AghaniMisrya2017.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = PlaylistMode.SEQUENTIAL.name();
			modeName = prefs.getString("PLAYLIST_MODE", modeName);
			mode = PlaylistMode.valueOf(modeName);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
	        }
	        else if (audioService != null) {
	        	mode = audioService.getPlaylistMode();
	        }
	        else {
                // use default
	        	mode = PlaylistMode.SEQUENTIAL;
	        }
	    }
	    return mode;
	}

    /**
     * Stores the first visible row and the pixel offset of its top, which refreshList replays with
     * setSelectionFromTop. For example, row 5 scrolled 20 pixels above the edge is saved as
     * listIndex 5 and listTop -20. The player state name and current track index are stored only
     * when a playlist exists.
     */
    private void savePlaylistPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// save list position and playback state
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putInt("listIndex", index);
				prefsEdit.putInt("listTop", top);
				if (playlist != null) {
					prefsEdit.putString("playerState",
						playlist.getPlayerState().name());
					prefsEdit.putInt("currentTrack",
						playlist.getCurrentIndex());
				}
				prefsEdit.commit();
			}
		}
    }

	/**
	 * Compares content, not identity, so an equal playlist loaded separately still counts as
	 * playing here.
	 */
	final boolean isPlayingHere() {
		return (audioService != null && playlist != null &&
			playlist.isSameAs(audioService.getPlaylist()));
	}

	/**
	 * After blinking stops, the time label is set visible so it is not left hidden by the last
	 * toggle.
	 */
	private void stopTimeBlinking() {
		if (serviceBinder != null && currentTimeView != null) {
			serviceBinder.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false only when TelephonyManager exists and reports PHONE_TYPE_NONE; a missing
	 * service is treated as having telephony.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(
			Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}
		return result;
	}

	/**
	 * Always returns a text/plain ACTION_SEND intent. It prefers the service's now-playing text,
	 * unless that is the "no track" string, plus the current item's shareable URI. Without a
	 * service track it describes the local current item, and it falls back to the app title when
	 * the text is still empty.
	 */
	private Intent createShareIntent() {
        Intent result = null;
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
            	! title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        }
        else if (playlist != null &&
            playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = describeItem(item);
        }
        if (text.length() == 0) {
        	text = getString(R.string.listening_to,
        		ActionBarHelper.getAppTitle(Audio66641.this, selectedIndex));
		}
		result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
	    result.putExtra(Intent.EXTRA_TEXT, text);
	    return result;
	}

	/**
	 * Shows the spinner on the refresh item if the menu exists; otherwise it marks the request
	 * pending for onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressIndicatorPending = false;
        }
        else {
            progressIndicatorPending = true;
        }
	}

	/**
	 * Looks up the seek bar lazily, then zeroes it and the current-time label; used when the
	 * service reports Stopped.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Clears the pending flag too, so a menu created later does not show a spinner for finished
	 * work.
	 */
	final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressIndicatorPending = false;
	}

	/**
	 * Posted with a one-second delay by updateSeekBar while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnableAlt(this);

	/**
	 * Always looks up the seek bar again, since onStop drops it. The bar is enabled only when the
	 * service is playing this playlist; it then takes the service's duration as its maximum and
	 * its position as progress, with -1 for either shown as "0:00". A new change listener is
	 * installed on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingHere()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int length = audioService.getDuration();
					if (length != -1) {
						String totalTime = TimeFormatter.format(length);
						setTotalTime(totalTime);
					}
					else {
						setTotalTime("0:00");
					}
					// Schedules progressRunnable one second later only while audio is playing, so
					// a paused or stopped track leaves no pending update.
					if (audioService.isPlaying()) {
						// update seek bar to match audio
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(
					new ProgressSeekListenerAlt2(this));
				boolean playing = audioService.isPlaying();
				updatePlayPauseButtons(playing);
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

    /**
     * Drives the blinking of the current-time label while playback is paused, through
     * startTimeBlinking and stopTimeBlinking.
     */
    ProgressController serviceBinder = new ProgressController(
        new ToggleVisibilityRunnableAlt(this));

    /**
     * Hands the playlist to the manager through its static setter and starts a SAVE to the same
     * JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
    	final String FILENAME = "Audio66641_playlist.json";
    	Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.action.SAVE", null,
    		this, Audio66641_PlaylistManager.class);
    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", FILENAME);
    	Audio66641_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }

    void startTimeBlinking() {
    	if (serviceBinder != null) {
    		serviceBinder.startBlinking();
    	}
    }

    /**
     * Re-reads both modes from preferences, so the icons match what was last stored.
     */
    void updateModeIndicators() {
    	updateShuffleIndicator(getPlaylistMode());
    	updateRepeatIndicator(getRepeatMode());
    }

	/**
	 * Only the default handling runs; this screen starts no activity for a result.
	 */
	@Override
    protected void onActivityResult(int requestCode,
		int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Play hands the playlist to the service and starts it at the current index, which may be -1,
	 * or 0 with no playlist. Pause and stop send the service's own actions. Previous and next go
	 * to the service when it plays this playlist; otherwise they move the local cursor and redraw
	 * the rows. The shuffle box toggles between two modes, and the repeat box cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
				    audioService.setPlaylist(playlist);
				    audioService.syncPlaylist();
				    Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
			    // When another playlist is playing, only the highlighted row moves and no playback
			    // starts.
			    if (isPlayingHere()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());
					startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
                }
                else {
		    		Toast.makeText(this, R.string.error_no_playlist,
		    		    Toast.LENGTH_LONG).show();
                }
            }
			else if (id == R.id.next) {
                if (isPlayingHere()) {
    				Intent intent = new Intent(audioService.getNextAction(),
    					null, this, audioService.getClass());
    				startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
                }
                else {
		    		Toast.makeText(this, R.string.error_no_playlist,
                    	Toast.LENGTH_LONG).show();
                }
            }
            else if (v.getId() == R.id.indicator_shuffle_box) {
                PlaylistMode prevMode = getPlaylistMode();
            	PlaylistMode mode;
                if (prevMode == PlaylistMode.SEQUENTIAL) {
                    mode = PlaylistMode.SHUFFLE;
                    setPlaylistMode(mode, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    mode = PlaylistMode.SEQUENTIAL;
                    setPlaylistMode(mode, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (v.getId() == R.id.indicator_repeat_box) {
            	RepeatMode mode;
            	RepeatMode prevMode = getRepeatMode();
            	switch (prevMode) {
                case OFF:
                	mode = RepeatMode.ONE_TRACK;
                	setRepeatMode(mode, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    mode = RepeatMode.ALL_TRACKS;
                	setRepeatMode(mode, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    mode = RepeatMode.OFF;
                	setRepeatMode(mode, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Each entry's item ID carries the list position and its group ID picks the action.
     * onCreateContextMenu adds only groups 6, 1, 2, 3 and 4, while groups 11 to 19 are also
     * handled here. A position of -1 and unknown groups go to the default handler; every handled
     * group returns true, even when its action is skipped.
     */
    @Override
    public boolean onContextItemSelected(
    	android.view.MenuItem item) {
        boolean result = false;
        int groupId = item.getItemId();
        if (groupId == -1) {
	        return super.onContextItemSelected(item);
        }
        // Turns the list position into a playlist index; with listOffset at 0 they are equal.
        groupId += listOffset;
        switch (item.getGroupId()) {
        case 1:
            if (ringtoneEnabled) {
            	setRingtoneForItem(groupId, RingtoneManager.TYPE_RINGTONE);
            }
            result = true;
            break;

        case 2:
		    if (notificationEnabled) {
            	setRingtoneForItem(groupId, RingtoneManager.TYPE_NOTIFICATION);
            }
            result = true;
            break;

        case 3:
            if (alarmEnabled) {
            	setRingtoneForItem(groupId, RingtoneManager.TYPE_ALARM);
            }
            result = true;
            break;

		// Shares the item's description as plain text; a missing playlist or item shows an error
		// toast and starts nothing.
		case 4:
        	if (shareEnabled) {
				Intent intent = null;
	        	if (playlist != null) {
					AudioItem audioItem = playlist.getItem(groupId);
					if (audioItem != null) {
						String msg = describeItem(audioItem);
						if (msg.length() == 0) {
							msg = getString(R.string.listening_to,
								ActionBarHelper.getAppTitle(Audio66641.this, selectedIndex));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, msg);
					}
					else {
			    		Toast.makeText(this, R.string.error_could_not_get_selected_item,
			    		    Toast.LENGTH_LONG).show();
					}
	        	}
		        else {
		    		Toast.makeText(this, R.string.error_no_playlist,
		    	 	     Toast.LENGTH_LONG).show();
		        }
	        	if (intent != null) {
					startActivity(intent);
				}
	        }
        	result = true;
            break;

        // Records the item and opens dialog 3, whose onPrepareDialog starts the actual metadata
        // fetch.
        case 6:
	        if (playlist != null) {
				AudioItem audioItem = playlist.getItem(groupId);
	            if (audioItem != null) {
	                audioItem.getSource().isLiveStream();
		            pendingItem = audioItem;
	      			showDialog(3);
		    	}
	        }
	        result = true;
	        break;

        // Groups 11 and 12 differ only in the last downloadFile argument and the AUTOPLAY extra,
        // true here and false below. Live streams and items that cannot be cached are skipped.
        case 11:
			result = true;
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(groupId);
				if (audioItem != null && audioItem.isCacheable()) {
	                if (!audioItem.getSource().isLiveStream()) {
		                if (audioCacheService != null) {
				            audioCacheService.downloadFile(audioItem.getUri(),
				                false, true);
		                }
		                else {
			                Intent intent = new Intent(
				                "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null,
				                getApplicationContext(),
				                AudioCacheService.class);
			                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
			                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", true);
			                startService(intent);
			            }
		            }
			    }
		    }
			break;

        case 12:
			result = true;
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(groupId);
				if (audioItem != null && audioItem.isCacheable()) {
	                if (!audioItem.getSource().isLiveStream()) {
		                if (audioCacheService != null) {
				            audioCacheService.downloadFile(audioItem.getUri(),
							    false, false);
						}
		                else {
			                Intent intent = new Intent(
				                "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null,
				                getApplicationContext(),
				                AudioCacheService.class);
			                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
			                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
			                startService(intent);
			            }
		            }
			    }
		    }
			break;

        // Cancelling needs the bound cache service; there is no intent fallback.
        case 13:
			result = true;
			if (playlist != null &&
				audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(groupId);
				if (audioItem != null) {
                    audioCacheService.cancelDownload(audioItem.getUri());
		        }
		    }
			break;

        case 14:
            playTrackAt(groupId);
            result = true;
            break;

        case 15:
            playTrackAt(groupId);
            result = true;
            break;

        // Pauses only when the chosen row is the current track of the playlist the service is
        // playing; other rows do nothing.
        case 16:
            if (audioService != null && playlist != null &&
        	    playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(groupId)) {
            	// currently playing, so pause
                audioService.syncPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(
            	    audioService.getPauseAction(),
            	    null, this, audioService.getClass());
                startService(intent);
            }
            result = true;
            break;

        case 17:
            if (audioService != null && playlist != null &&
        	    playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(groupId)) {
            	// currently playing, so stop service
                audioService.syncPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(
            	    audioService.getStopAction(),
            	    null, this, audioService.getClass());
                startService(intent);
            }
            result = true;
            break;

        // For the current track of the playing playlist, this rewinds to 0 and resets the cached
        // size to 0. For any other row it only resets the cached size, and only when the cache
        // service is bound. The rows are redrawn when either branch ran.
        case 18:
            if (audioService != null && playlist != null) {
            	boolean refreshNeeded = false;
        	    if (playlist.isSameAs(audioService.getPlaylist()) &&
        		    playlist.isCurrentIndex(groupId)) {
                    audioService.syncPlaylist();
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
		            if (audioCacheService != null) {
			            String url = playlist.getItemUri(groupId);
			            audioCacheService.setItemSize(url, 0);
		            }
                	refreshNeeded = true;
            	}
            	else if (audioCacheService != null) {
		            String url = playlist.getItemUri(groupId);
		            audioCacheService.setItemSize(url, 0);
	            	refreshNeeded = true;
            	}
            	if (refreshNeeded) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
            }
            result = true;
            break;

        // Deletes the item's cached file, directly when the cache service is bound and otherwise
        // with a DELETE intent.
        case 19:
            if (playlist != null) {
			    AudioItem audioItem = playlist.getItem(groupId);
			    if (audioItem != null) {
		            if (audioCacheService != null) {
		                audioCacheService.deleteCachedFile(audioItem.getUri());
		            }
		            else {
	    	            Intent intent = new Intent(
	        	            "com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE", null,
	            	        getApplicationContext(),
		                    AudioCacheService.class);
		                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
	    	            startService(intent);
	    	        }
	    	    }
			}
	        result = true;
            break;

		default:
			return super.onContextItemSelected(item);
		}
        return result;
    }

    /**
     * Inflates the controls stub, wires the buttons, themes the action bar, registers the list for
     * context menus and restores saved fields. Then it obtains the playlist: if the manager is
     * idle, an expandable playlist is loaded from JSON and any other is built at once from
     * resources. If the manager is busy, the playlist arrives later by broadcast and only the
     * spinner and flags are set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        View view = null;
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.music_controls);
        	viewStub.setInflatedId(-1);   // don't retain resource ID
        	view = viewStub.inflate();  // inflate the layout after setting its resource ID
        	if (view == null) {
        		viewStub.setVisibility(View.GONE);  // hide placeholder
        	}
            else {
				TextView tv = (TextView) view.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// The fixed gray is applied to the inflated title; an unparseable color
						// would keep the layout's color.
						int color = Color.parseColor("#bebebe");
						tv.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
						// ignore an invalid color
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
        	button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
        	button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.stop);
        if (button != null) {
        	button.setOnClickListener(this);
        }
		View indicator = (View) findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
			indicator.setOnClickListener(this);
        }
		indicator = (View) findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
        	indicator.setOnClickListener(this);
        }
		// Resolved once from ActionBarHelper while it still holds the constructor's -1.
		if (selectedIndex == -1) {
			selectedIndex = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean showHomeAsUp = sThemeProvider.shouldUseHomeAsUp(this, "classic");
            ActionBarHelper.setupActionBar(actionBar, false, showHomeAsUp);
			ActionBarHelper.applyTheme(Audio66641.this, actionBar, selectedIndex);
		}
        ListView listView = getListView();
        registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage,
				getResources(), R.drawable.audio66641_background_image);
		}
		boolean restoringTrackInfo = false;
		// Restores the fields written by onSaveInstanceState; the keys must match those used
		// there, including "LastBad7Html".
		if (savedInstanceState != null) {
		    showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
		    lastBadHtml = savedInstanceState.getString("LastBad7Html");
		    String msg = "got mLastBad7Html: " + lastBadHtml;
		    pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
		    // A fetch in progress or an open info dialog forces the load below to use a max age of
		    // 0.
		    restoringTrackInfo = pendingItem != null || showingTrackInfo;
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
			progressIndicatorPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsSync = false;
		if (! Audio66641_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this,
        		R.array.Audio66641_track_types,
        		R.array.Audio66641_track_files);
            if (playlistExpandable) {
                long maxAgeMillis;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, the same one-day value that onRestart
                // passes.
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAgeMillis = 0;
                }
                else {
                    maxAgeMillis = (long)(24 * 60 * 60 * 1000);  // 1 day
                }
                needRefreshAction = true;
            	loadPlaylist(maxAgeMillis);
            }
            else {
		    	Playlist newPlaylist = new PlaylistBuilder(this)
    		        .setName("Audio66641/playlist_478738_499528_66641")
                    .setResources(this,
	    		        R.array.Audio66641_track_files,
	    		        R.array.Audio66641_track_titles,
	    		        R.array.Audio66641_track_descriptions,
	    		        R.array.Audio66641_track_types)
    		        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
    		        .setPlaylistMode(getPlaylistMode())
    		        .setRepeatMode(getRepeatMode())
    		        .setOwner(getClass().getName())
    		        .build();
	            // Assigned before refreshList, which builds the adapter on this playlist.
	            playlist = newPlaylist;

	            refreshList(listView);
            }
		}
		else {
		    // On a recreation the saved expandable and refresh flags are kept; a fresh start
		    // recomputes them while the manager works.
		    if (savedInstanceState == null) {
		        playlistExpandable = Playlist.isExpandable(this,
		            R.array.Audio66641_track_types,
		            R.array.Audio66641_track_files);
                needRefreshAction = playlistExpandable;
		    }
            if (Audio66641_PlaylistManager.isExpanding(this)) {
        	    showProgressIndicator();
            }
        }
        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBanner(this, layout);
		AdManager.onActivityCreated(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
    }

    /**
     * Adds an entry only when the row maps to a valid playlist index. Track info appears only for
     * a non-null item, and the ringtone entry appears only on devices with telephony. Each entry
     * carries the row position as its item ID and the action number as its group.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    	ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the context menu being registered only for the list view, as onCreate
        // does.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int groupId = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(groupId)) {
			AudioItem audioItem = playlist.getItem(groupId);
			if (audioItem != null) {
		        menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
			}
			else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	        if (ringtoneEnabled && hasTelephony()) {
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
     * Dialog 0 is the about box. Dialog 3 is the indeterminate "getting track info" progress,
     * whose cancel goes to AudioTrackInfoCancelListenerB. Dialog 2 shows track info, and its
     * inflated view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState. Contents
     * are filled in onPrepareDialog because onCreateDialog runs only once per id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
        case 0:
        	result = AboutDialogs.createAboutDialog(this);
            break;

        case 3:
            {
		        // show "please wait" progress dialog
	        	ProgressDialog progressDialog = new ProgressDialog(this);
	        	result = progressDialog;
	        	progressDialog.setMessage(getString(R.string.getting_track_info));
	            progressDialog.setIndeterminate(true);
	            progressDialog.setOnCancelListener(new AudioTrackInfoCancelListenerB(this));
            }
            break;

        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            result = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new AudioDialogOkListenerB(this))
                .setOnCancelListener(new AudioDialogCancelListenerB(this)).create();
            break;

        default:
            return super.onCreateDialog(id);
        }
        return result;
    }

    /**
     * The share intent is fixed when the menu is built, so it reflects the track playing at that
     * moment. The refresh item is kept only when needRefreshAction is set, and a spinner requested
     * earlier is shown once the item exists; otherwise refreshMenuItem is nulled so later spinner
     * calls are only recorded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
				// Get the provider to set the share intent.
	    	    ShareActionProvider mShareActionProvider = (ShareActionProvider)
	    		    shareItem.getActionProvider();
				if (mShareActionProvider != null) {
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
	                Intent intent = createShareIntent();
					if (intent != null) {
						mShareActionProvider.setShareIntent(intent);
					}
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
	        if (progressIndicatorPending) {
	            showProgressIndicator();
	        }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata fetch, drops the service reference and releases the background
     * image's drawables.
     */
    @Override
    protected void onDestroy() {
    	AdManager.onActivityDestroyed(this);
    	super.onDestroy();
    	AudioService audioService = this.audioService;
    	if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are not played; with listOffset at 0 every clicked row starts its track.
     */
    @Override
    protected void onListItemClick(ListView listView,
    	View view, int position, long id) {
        int groupId = position + listOffset;
        // play the selected track
        if (groupId >= 0) {
    		playTrackAt(groupId);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * The stop, refresh, share, repeat and current-track items set result when handled, and the
     * shuffle items do not. Refresh saves the scroll position before expanding, so the list
     * returns to the same spot when the expanded playlist arrives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
        switch (item.getItemId()) {
        case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
        			this, audioService.getClass());
				startService(intent);
			}
            result = true;
            break;

        case R.id.refresh:
			savePlaylistPosition();
	    	expandPlaylist();
            result = true;
            break;

		case R.id.share:
			{
		        Intent intent = createShareIntent();
		        if (intent != null) {
					startActivity(intent);
					result = true;
		   	    }
	       	 }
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
				AudioService audioService = this.audioService;
			}
            Toast.makeText(this, R.string.no_current_track,
                Toast.LENGTH_LONG).show();
            result = true;
            break;

        default:
			break;
        }
		// Items not handled above are offered to ActionBarHelper and then to the default handler.
		if (result || ActionBarHelper.handleOptionsItem(
			this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
    }
  	/**
  	 * Saves the scroll position and player state each time the screen leaves the foreground.
  	 */
  	@Override
	protected void onPause() {
    	AdManager.onActivityPaused(this);
		super.onPause();
		savePlaylistPosition();
    	activityPaused = false;
	}

    /**
     * For dialog 2, each section's heading, divider line and text are shown only when its field is
     * non-empty and hidden otherwise, and a missing title falls back to "track has no title". For
     * dialog 3, a metadata fetch is started for pendingItem, and with no pending item an error is
     * posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(
					R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null &&
						trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
			        else {
						tv.setText(getString(R.string.track_has_no_title));
			        }
				}
				View artistHeading = trackInfoView.findViewById(
					R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(
					R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(
					R.id.artist_text);
				if (trackInfoArtist != null &&
					trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(
					R.id.album_heading);
				View albumLine = trackInfoView.findViewById(
					R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(
					R.id.album_text);
				if (trackInfoAlbum != null &&
					trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(
					R.id.year_heading);
				View yearLine = trackInfoView.findViewById(
					R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(
					R.id.year_text);
				if (trackInfoYear != null &&
					trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(
					R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(
					R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(
					R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
					trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(
					R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(
					R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(
					R.id.description_text);
				if (trackInfoDescription != null &&
					trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
							R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll happens after the dialog has laid out the
							// description text.
							scrollView.post(new ScrollToPositionRunnableB(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
        }
        else if (id == 3) {
            // A live stream whose URI is the last bad one gets the shared empty result at once
            // instead of a new fetch; a new URI starts MetadataFetchTask.
            AudioItem item = pendingItem;
	        if (item != null) {
		        if (item.getSource().isLiveStream()) {
	                String html = item.getUri();
                    if (isNewBadHtml(html)) {
                        pendingItem = item;
				      	Audio66517TrackListener callback = new Audio66517TrackListener(this, item);
				        MetadataFetchTask task = new MetadataFetchTask(callback);
				        currentTask = task;
                        task.execute(new String[] { html });
                    }
                    else {
                        LoadedTrack result = LoadedTrack.empty();
                        postTrackInfo(item, result);
                    }
			    }
		        else {
                    pendingItem = item;
                    Audio66517TrackInfoCallback infoListener = new Audio66517TrackInfoCallback(this, item);
                    // Asset items are opened from the APK's assets under the playlist folder; for
                    // example, folder "audio" and URI "a.mp3" open "audio/a.mp3". Other items are
                    // fetched by URI with RemoteInfoTask.
                    if (item.isAsset()) {
			            MetadataLoadTask task = new MetadataLoadTask(infoListener);
			            currentTask = task;
				        try {
				            String resName = item.getUri();
				            String folder = playlist != null ? playlist.getFolder() : null;
				            if (folder != null && ! "".equals(folder)) {
				                resName = folder + "/" + resName;
				            }
				            AssetFileDescriptor afd = getAssets().openFd(resName);
					        task.execute(new AssetFileDescriptor[] { afd });
					    }
				        catch (IOException e) {
				            e.printStackTrace();
					        currentTask = null;
					        pendingItem = null;
				            if (handler != null) {
				                handler.post(new Audio66517TrackInfoRunnable(this, item));
				            }
					    }
				    }
			        else {
			            RemoteInfoTask task = new RemoteInfoTask(infoListener);
			            currentTask = task;
			            task.execute(new String[] { item.getUri() });
			        }
		        }
	        }
	        else if (handler != null) {
	            handler.post(new TrackInfoErrorTask(this));
	        }
		}
    }

    /**
     * Checks the submenu entry that matches the stored shuffle and repeat modes each time the menu
     * opens; an unknown repeat mode checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int itemId;
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                }
                else {
                    itemId = R.id.shuffle_mode_on;
                }
				MenuItem subitem = submenu.findItem(itemId);
                if (subitem != null) {
                	subitem.setChecked(true);
                }
            }
        }
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int itemId = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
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
                    break;
                }
				MenuItem subitem = submenu.findItem(itemId);
                if (subitem != null) {
                	subitem.setChecked(true);
                }
			}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's saved status is read again. An EXPANDED status
     * expands again, and a SAVED status reloads with a 24-hour max age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
        if (playlistExpandable) {
            AdManager.isEnabled();
            PlaylistStatus status = Audio66641_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);  // 24 hours
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
           // Kept until onResume, which runs after the list exists again.
           listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list state is applied once and then cleared, so later resumes keep the user's current
     * scroll.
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
    	activityPaused = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, track-info fields, spinner and refresh flags and the status text under
     * the keys onCreate reads. The dialog's scroll offset is read only while it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save list state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View id = trackInfoView.findViewById(R.id.scrollview);
            if (id != null) {
                trackInfoScrollY = id.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressIndicatorPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

    /**
     * Updates the theme and player type, binds the audio service unless a bind is already in place
     * or requested, and binds the cache service on every start to match the unbind in every
     * onStop. It registers each receiver only if none is held, then refreshes the seek bar.
     */
    @Override
    protected void onStart() {
    	super.onStart();
        AdManager.onActivityStarted(this);
        ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, selectedIndex);
        streamType = PodcastPreferences.getPlayerType(this);
        if (! serviceBound && !serviceBindRequested) {
        	serviceBindRequested = true;
        	Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START",
        		null, this, AudioService.class);
			int type = 0;
			intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", type);
        	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Paired with the unconditional unbindService of cacheServiceConnection in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
               "com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new AudioServiceReceiver();
    		if (audioServiceReceiver != null) {
        	    registerReceiver(audioServiceReceiver, filter);
        	}
    	}
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new SetRingtoneReceiver();
        	if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
        	}
    	}
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new PlaylistManagerReceiver();
        	if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, filter);
        	}
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
     * the cache sync, unbinds both services, unregisters the receivers and drops the cached views.
     * The spinner is hidden because the manager's result can no longer arrive here.
     */
    @Override
    protected void onStop() {
    	super.onStop();
        if (playlistExpandable &&
        	! Audio66641_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        if (serviceBound || serviceBindRequested) {
        	unbindService(audioServiceConnection);
	        serviceBound = false;
	        serviceBindRequested = false;
        }
        unbindService(cacheServiceConnection);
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
		// Clearing these forces fresh lookups and lets the next updateSeekBar reset the title from
		// the service.
		trackTitleView = null;
		seekBar = null;
	    hideProgressIndicator();
    	AdManager.onActivityStopped(this);
    }
    
	@Override
	protected void onUserLeaveHint() {
    	AudioService audioService = this.audioService;
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * All broadcasts are ignored unless the service is playing this playlist. For STATE_CHANGED,
	 * the state name is converted with valueOf, which throws on a null or unknown name. After
	 * every state the rows are redrawn and a cache sync pass starts.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlayingHere()) {
	            if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {
	                String stateName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
	                intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
		    	    switch (PlaybackState.valueOf(stateName)) {
	                // The title is cleared on stop unless it already shows "no track".
	                case Stopped:
	                	resetSeekBar();
		                updatePlayPauseButtons(false);
		                stopTimeBlinking();
		                if (statusText != null &&
		                    ! statusText.equals(getString(R.string.no_track))) {
		    	            setTrackTitle("");
		                }
	                    break;

	                case Preparing:
			            if (audioService != null) {
			    	        setTrackTitle(audioService.getNowPlayingText());
			            }
		                updatePlayPauseButtons(true);
		                stopTimeBlinking();

		                if (seekBar != null) {
		    	           seekBar.setProgress(0);
		    	       }
		                // Update the text indicating the current time
			            setCurrentTime("0:00");
	                    break;

	                // A paused track keeps its position and blinks the time label.
	                case Paused:
		             	updatePlayPauseButtons(false);
		             	startTimeBlinking();
	                    break;

	                case Playing:
	                    updateSeekBar();
			            updatePlayPauseButtons(true);
			            stopTimeBlinking();
		                break;

	                default:
		                break;
	                }
	                BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					syncCache();
	            }
		        else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {
		            if (seekBar != null) {
	  		            int position = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
		      			seekBar.setProgress(position);
			            setCurrentTime(TimeFormatter.format(position));
		            }
		        }
	            else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	                String text = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
	                if (text == null || text.length() == 0) {
	                    text = getString(R.string.no_track);
	                }
	                else if (audioService != null &&
	                    audioService.getState() == PlaybackState.Stopped &&
	                    statusText != null && ! statusText.equals(getString(R.string.no_track))) {
	                    text = "";
	                }
	                setTrackTitle(text);
	            }
	            else if ("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(action)) {
	            }
	            else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {
	                String message = intent.getStringExtra(
	                    "com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
	                if (message != null) {
			            setTrackTitle(message);
	                }
		        }
		    }
		}
	}

	/**
	 * LOADED and EXPANDED both adopt the manager's playlist with the stored modes, sync it with
	 * the service, redraw the list and refresh the mode icons. LOADED also saves the playlist and
	 * refreshes the seek bar, while EXPANDED hides the spinner even when no playlist came back.
	 * NOT_LOADED falls back to expanding, and an ERROR with status ERROR_EXPANDING hides the
	 * spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced: with a bound service it is true when
				// the service holds no playlist or one equal to the old local list, and it then
				// gives the service the new list.
				boolean mustRelease = false;
				if (audioService != null) {
					mustRelease = true;
					Playlist temp = null;
					temp = audioService.getPlaylist();
					if (temp != null) {
						mustRelease = temp.isSameAs(playlist);
	                }
	            }
	            RepeatMode repeatMode = getRepeatMode();
	            PlaylistMode playlistMode = getPlaylistMode();
	            Playlist newPlaylist = Audio66641_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
	                playlist = newPlaylist;
	    		    playlist.setRepeatMode(repeatMode);
	    		    playlist.setPlaylistMode(playlistMode);
	    		    syncServicePlaylist(playlist);
	    			refreshList(getListView());
	    			updateModeIndicators();
	                savePlaylist();
	    	        if (mustRelease) {
						audioService.setPlaylist(playlist);
	    	            audioService.syncPlaylist();
	    	        }
	                updateSeekBar();
					// Blinking resumes if the adopted playlist is playing but paused.
					if (audioService != null &&
						isPlayingHere() &&
						audioService.getState() == PlaybackState.Paused) {
						startTimeBlinking();
					}
	            }
	        }
	        else if ("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	            // try to expand existing playlist
			    expandPlaylist();
	        }
	        else if ("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean mustRelease = false;
				if (audioService != null) {
					mustRelease = true;
					Playlist temp = null;
					temp = audioService.getPlaylist();
					if (temp != null) {
						mustRelease = temp.isSameAs(playlist);
	                }
	            }
	            RepeatMode repeatMode = getRepeatMode();
	            PlaylistMode playlistMode = getPlaylistMode();
	            Playlist newPlaylist = Audio66641_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
	                playlist = newPlaylist;
		    		playlist.setRepeatMode(repeatMode);
		    		playlist.setPlaylistMode(playlistMode);
		    		syncServicePlaylist(playlist);
	    			refreshList(getListView());
	    			updateModeIndicators();
	    	        if (mustRelease) {
						audioService.setPlaylist(playlist);
	    	            audioService.syncPlaylist();
	    	        }
	            }
	            hideProgressIndicator();
	        }
	        else if ("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	        }
	        else if ("com.BelvaRix.AghaniMisrya2017.Audio66641.PlaylistManager.broadcast.ERROR".equals(action)) {
	            String statusName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
	            if (statusName != null) {
	                // valueOf throws IllegalArgumentException for a status name that is not a
	                // constant.
	                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
	    		    switch (status) {
	                case ERROR_EXPANDING:
	                    hideProgressIndicator();
	                    break;

	                default:
	                    break;
	                }
	            }
	        }
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
		    }
			else if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action)) {
		    }
		}
	}
}
