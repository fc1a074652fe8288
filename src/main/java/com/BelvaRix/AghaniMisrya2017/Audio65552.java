/*
 * Shows a playlist of audio tracks in a list with playback, shuffle and repeat controls, and
 * drives playback by sending action intents to AudioService, which it also binds to read state. A
 * fixed playlist is built from resource arrays; an expandable one is loaded or expanded by
 * Audio65552_PlaylistManager, whose broadcasts install the result, hand it to the service and
 * refresh the list. Service broadcasts update the seek bar, times, title and buttons only while
 * the service holds this playlist. Shuffle and repeat modes live in shared preferences, and each
 * bind and receiver registration made in onStart is released in onStop.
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

public class Audio65552 extends SherlockListActivity implements View.OnClickListener {
	private TextView totalTimeView;
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView trackTitleView;	
	String statusText;
	/**
	 * Static, so one helper is shared by every instance of this activity; onCreate asks it whether
	 * the action bar home button should act as up.
	 */
	private static HomeUpChecker themeHelper = new HomeUpChecker();
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Static flag read through isFirstLaunch; being static, its value outlives individual activity
	 * instances for as long as the process lives.
	 */
	private static boolean firstLaunchFlag = true;

	static boolean isFirstLaunch() {
		return firstLaunchFlag;
	}

	/**
	 * Starts a new pass of the cache refresh task, which matches the cache entries of the
	 * playlist's items to the playback state; a pass still running is cancelled first.
	 */
	final void syncCache() {
		// A running pass is cancelled with interruption allowed before it is replaced, so at most
		// one pass started here is tracked at a time.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// A fresh task is created for each pass; the parent reference must be set before execute
		// so the task can reach the activity while it runs.
		loadTask = new Audio65552CacheRefreshTask();
		loadTask.parent = this;
		loadTask.execute();
	}

	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private boolean retainingConfig;
	private boolean progressPending;

	/**
	 * True while the track info dialog is meant to show its fields; onPrepareDialog fills dialog 2
	 * only when it is set, and it is saved and restored across recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info scroll view, captured in onSaveInstanceState and restored
	 * in onCreate, defaulting to 0.
	 */
	int trackInfoScrollY;
	// Track info shown in the info dialog
	String trackInfoTitle;
	/**
	 * The track info strings are written by applyTrackInfo, saved and restored with the instance
	 * state, and read by onPrepareDialog; an empty or null value hides that section.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	// The item to fetch track info for
	AudioItem pendingItem;
	// The running track info task
	MetadataTask2 activeTask;
	// The last bad-7 html received
	volatile String lastHtml;

	/**
	 * -1 means not yet resolved; onCreate replaces it with the theme id from ActionBarHelper,
	 * which onStart and the share text then reuse.
	 */
	int themeStyle = -1;
	/**
	 * When true, refreshListAdapter may start the first track and then resets it to false;
	 * onCreate clears it before any playlist is built.
	 */
	boolean needsPlaylistRefresh;
	/**
	 * These flags gate both which entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	// Share action in the action bar
	private boolean shareActionEnabled = true;
	/**
	 * The playlist shown in the list; it is replaced wholesale by PlaylistManagerReceiver when a
	 * load or expansion finishes.
	 */
	boolean pendingBind = false;
    Playlist playlist;
	PendingRequest pendingRequest;
	/**
	 * Added to a list position to turn it into a playlist index, both in the context menu and on
	 * item clicks.
	 */
	private int pageOffset;
	
	/**
	 * Cache service handle; methods that use it check for null and fall back to sending an intent
	 * to AudioCacheService when it is not bound.
	 */
	AudioCacheService audioCacheService;
	boolean downloadFlag;
	/**
	 * The current cache refresh pass, replaced by syncCache and cancelled and cleared in onStop.
	 */
	private Audio65552CacheRefreshTask loadTask;

	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Created with the activity, so runnables posted to it run on the activity's thread; used to
	 * deliver track info results and errors.
	 */
	private final Handler handler = new Handler();
	private Toast toast = null;
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * serviceBound and serviceBinding together guard the audio service binding: onStart binds only
	 * when both are false, and onStop unbinds when either is true.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private ImageView backgroundImage;
	/**
	 * List scroll state taken from the restored bundle and applied once in onResume, then cleared
	 * so later resumes leave the scroll alone.
	 */
	private Parcelable listState;
	private PlayerType playerType = PlayerType.STREAM;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate inflates the controls, wires click listeners, restores saved state, then either
        // builds the playlist or asks the playlist manager for it.
        super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

    	// The music controls are inflated lazily through a ViewStub; if the stub is already gone,
    	// the lookup returns null and this step is skipped.
    	ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// Passing -1 (View.NO_ID) makes the inflated layout keep its own id rather than taking
			// the stub's id.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				// If inflation yields nothing, the stub is hidden so it takes no space.
				stub.setVisibility(View.GONE);
			} else {
		        TextView tv = (TextView) inflated.findViewById(R.id.track_title);
		        if (tv != null) {
		        	try {
		        		// parseColor throws IllegalArgumentException for a malformed string, which
		        		// the catch swallows so the title keeps its layout color.
		        		tv.setTextColor(Color.parseColor("#bebebe"));
		        	} catch (IllegalArgumentException e) {
						// Keep the default text color
		        	}
		        }
			}
		}

		// The button fields are looked up only if still null, and each listener is attached only
		// if the view exists, so layouts without some controls still work.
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
		
		// The shuffle and repeat indicator boxes route their clicks to onClick, which toggles the
		// shuffle mode or cycles the repeat mode.
		View indicator;
		indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The third argument comes from the shared static helper, checked against the
			// "classic" key for this context.
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
        // The context menu built in onCreateContextMenu is attached to the list, so a long press
        // on a row opens it.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
			// Loads the background drawable into the image view; onDestroy later clears it from
			// the view.
			ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.audio65552_background_image);
        }

        // Becomes true when a track info fetch was pending at save time; it forces a zero maximum
        // age when loading the playlist below.
        boolean showingInfo = false;
		// Keys read here must match those written in onSaveInstanceState; missing strings come
		// back null, booleans false and the scroll offset 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + lastHtml;
			AudioItem item = savedInstanceState.getParcelable("GettingTrackInfo");
			pendingItem = item;
			if (item != null) {
				showingInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");		
			if (statusText != null) {
				// Restores the title text immediately so the controls show the last status after a
				// rotation.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistRefresh = false;
		// Three paths: manager not busy and playlist fixed, build it now; manager not busy and
		// playlist expandable, ask for a load; manager busy, wait for its broadcast.
		if (!Audio65552_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio65552_track_types, R.array.Audio65552_track_files);
			// A non-expandable playlist is built synchronously from the four resource arrays and
			// shown at once, with no refresh action in the menu.
			if (!playlistExpandable) {
				// Fixed playlist: build it from the resource arrays
				playlist = new PlaylistBuilder(this)
				.setName("Audio65552/playlist_478738_499528_65552")
				.setResources(this, R.array.Audio65552_track_files,
						R.array.Audio65552_track_titles,
						R.array.Audio65552_track_descriptions,
						R.array.Audio65552_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
				// For the expandable case the maximum cache age is one day, 1000 × 60 × 60 × 24 =
				// 86,400,000 ms, or 0 when a track info dialog was open so the load never reuses a
				// stale file.
				refreshListAdapter(listView);			
			} else {
				// Expandable playlist: load it
				needRefreshAction = true;
				// Load playlist async (signal is PLAYLIST_LOADED)
				// Reload cached playlist max once a day
				loadPlaylistFromFile((showingTrackInfo == false && showingInfo == false)? 1000 * 60 * 60 * 24 : 0);
			}
		} else {
			// While the manager is still loading, expandability is recomputed only on a fresh
			// start, since a restored bundle already carries it.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio65552_track_types, R.array.Audio65552_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion already in progress gets the progress indicator again;
			// showRefreshProgress defers it if the menu does not exist yet.
			if (Audio65552_PlaylistManager.isExpanding(this)) {
				// Playlist is being expanded: show progress in action bar
				showRefreshProgress();
			}
		}
		
		// indicate that the volume controls should modify the media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The banner goes into contentLayout, and AdManager is told the activity was created.
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);

		// The display can be null, in which case lastRotation stays -1.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
    }
	
	/**
	 * onStart binds to the audio and cache services and registers the three broadcast receivers;
	 * onStop undoes each of these steps.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		// The player type is re-read from preferences on each start.
		this.playerType = PodcastPreferences.getPlayerType(this);

		// Start and bind to the audio service
		if (serviceBound == false && serviceBinding == false) {
			// Marked as binding before the call so a second onStart before the connection arrives
			// does not bind twice.
			serviceBinding = true;
	        Intent i = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START", 
					null, this, AudioService.class);
			// The start intent carries player type 0, the same value the play button sends.
			i.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
    		bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on each start with no guard; onStop unbinds it with no guard,
		// so the two calls stay paired.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
			
		// Register audio service broadcast receivers
		if (audioServiceReceiver == null) {
			// The audio service receiver listens for state, now-playing text, position, track and
			// error broadcasts; it is created only when null, and onStop nulls it after
			// unregistering.
			IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Register ringtone receivers
		if (ringtoneReceiver == null) {
			// Ringtone service results are received while started, matching the setAsSound
			// requests sent from the context menu.
			IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		// Register playlist manager receivers
		if (playlistManagerReceiver == null) {
			// Playlist manager results (loaded, not loaded, saved, expanded, error) reach
			// PlaylistManagerReceiver, which installs new playlists.
			IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}

        // Update the seek bar and time displays
        updateSeekBar();
	}

	/**
	 * onRestart runs only after a stop, so an expandable playlist is refreshed from what the
	 * manager last stored.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio65552_PlaylistManager.getStoredStatus(this);
			// EXPANDED starts a new expansion; SAVED reloads the saved file if it is younger than
			// one day (86,400,000 ms); other statuses do nothing.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(1000 * 60 * 60 * 24);
			}
		}
	}
	
	/**
	 * onResume applies the list scroll state captured by onRestoreInstanceState and drops it so it
	 * is used once.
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
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The scroll position and playback state are written on each pause, so refreshListAdapter
		// can restore the list later.
		savePlaybackState();
		// Cleared here; onRetainNonConfigurationInstance sets it again when a configuration change
		// retains the instance.
		retainingConfig = false;
	}

	@Override
	protected void onStop() {
		// onStop saves an expandable playlist, cancels the cache pass, unbinds both services and
		// unregisters the receivers added in onStart.
		super.onStop();
		if (playlistExpandable) {
			// Save playlist asynchronously
			if (Audio65552_PlaylistManager.isSaving(this) == false) {
				// A save is started only if none is running, so repeated stops do not queue
				// duplicate saves.
				savePlaylist();
			}
		}

		// Cancel the loader task
		if (loadTask != null) {
			// The pass is cancelled with interruption allowed and dropped so syncCache starts
			// clean next time.
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Stop listening to the audio service
		if (serviceBound == true || serviceBinding == true) {
			// Unbinding also covers a bind still in progress, and both flags are cleared so the
			// next onStart binds again.
			this.unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// Unconditional unbind matching the unconditional bind in onStart.
		this.unbindService(cacheConnection);
		
		if (audioServiceReceiver != null) {
			// Each receiver is unregistered and set to null so onStart's null checks register it
			// again.
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are dropped so setTrackTitle and updateSeekBar look them up again after the
		// next start.
		trackTitleView = null;
		seekBar = null;

		// The progress action view is removed and the pending flag cleared; onCreateOptionsMenu
		// shows it again if needed.
		hideRefreshProgress();
	
		AdManager.onActivityStopped(this);
	}
	
	/**
	 * onDestroy cancels any track info task, clears the pending item and the service reference,
	 * and releases the background drawable.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		// The running track info task is cancelled with interruption allowed, so its result is not
		// delivered to this activity.
		if (activeTask != null) {
			activeTask.cancel(true);
			activeTask = null;
		}
		pendingItem = null;

		this.audioService = null;

		if (backgroundImage != null) {
			// Both the image and background drawables are cleared before the field is nulled.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
	
	@Override
	public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
	    super.onBackPressed();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Returns null via super for ids other than 0, 2 and 3.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 from AboutDialogs, 2 track info, 3 progress while track info is fetched.
		// Dialog 2 keeps its content view in trackInfoView for onPrepareDialog and
		// onSaveInstanceState.
		Dialog dialog = null;
		switch (id) {
		case 0:		
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
	        // The inflated view is kept in a field because onPrepareDialog fills it and
	        // onSaveInstanceState reads its scroll position.
	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	        // OK and cancel use separate listener classes, each holding this activity.
	        dialog = new AlertDialog.Builder(this)
			    .setTitle(R.string.track_info_dialog_title)
			    .setView(trackInfoView)
		        .setPositiveButton(android.R.string.ok, new Audio65552ClickListener(this))
		        .setOnCancelListener(new Audio65552CancelListener(this))
			    .create();
			break;
		case 3:
			// An indeterminate progress dialog shown while a track info task runs; its cancel
			// listener holds this activity.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio65552LoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * onPrepareDialog fills dialog 2 from the track info fields, and for dialog 3 starts the task
	 * that fetches those fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Nothing is filled unless showingTrackInfo is set and the dialog view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				View horizontalLineView;
				View heading;

				// Track has title
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty or null title falls back to the track_has_no_title string instead
					// of hiding the row.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						// Track title is set
				        textView.setText(trackInfoTitle);
					} else {
						// Track info is set but not the title
				        textView.setText(getString(R.string.track_has_no_title));
					}
				}
				// Track has artist
				heading = trackInfoView.findViewById(R.id.artist_heading);
				// Each optional section has a heading, a divider and a text view that are shown or
				// hidden together, depending on whether its string is non-empty.
				horizontalLineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					// Artist info is available
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (horizontalLineView != null) {
						horizontalLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
				        textView.setText(trackInfoArtist);
				        textView.setVisibility(View.VISIBLE);
					}
				} else {
					// No artist info
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (horizontalLineView != null) {
						horizontalLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
				        textView.setVisibility(View.GONE);
					}
				}
				// Track has album
				heading = trackInfoView.findViewById(R.id.album_heading);
				// Same pattern for album: all three views visible with the text set, or all gone.
				horizontalLineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					// Album info is available
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (horizontalLineView != null) {
						horizontalLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
				        textView.setText(trackInfoAlbum);
				        textView.setVisibility(View.VISIBLE);
					}
				} else {
					// No album info
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (horizontalLineView != null) {
						horizontalLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
				        textView.setVisibility(View.GONE);
					}
				}
				// Track has year
				heading = trackInfoView.findViewById(R.id.year_heading);
				// Same pattern for year.
				horizontalLineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					// Year info is available
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (horizontalLineView != null) {
						horizontalLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
				        textView.setText(trackInfoYear);
				        textView.setVisibility(View.VISIBLE);
					}
				} else {
					// No year info
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (horizontalLineView != null) {
						horizontalLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
				        textView.setVisibility(View.GONE);
					}
				}
				// Track has shoutcast tag
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				// Same pattern for the stream status block built by applyTrackInfo.
				horizontalLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					// Shoutcast info is available
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (horizontalLineView != null) {
						horizontalLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
				        textView.setText(trackInfoShoutcast);
				        textView.setVisibility(View.VISIBLE);
					}
				} else {
					// No shoutcast info
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (horizontalLineView != null) {
						horizontalLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
				        textView.setVisibility(View.GONE);
					}
				}
				// Track has description
				heading = trackInfoView.findViewById(R.id.description_heading);
				// Same pattern for description; only this section also schedules a scroll
				// adjustment.
				horizontalLineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					// Description is available
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (horizontalLineView != null) {
						horizontalLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
				        textView.setText(trackInfoDescription);
				        textView.setVisibility(View.VISIBLE);
				        // Adjust the scroll position once the view is laid out
				        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				        if (scrollView != null) {
							// Posting to the scroll view defers the runnable until after the
							// pending layout pass.
							scrollView.post(new Audio65552ScrollRunnable(this, scrollView));
				        }
					}
				} else {
					// No description
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (horizontalLineView != null) {
						horizontalLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
				        textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Retrieve new track info
			AudioItem item = pendingItem;
			// Without a pending item an error runnable is posted instead of starting a task.
			if (item != null) {
				// Live streams take the stream metadata path; other items use a file or URL task.
				if (item.getSource().isLiveStream()) {
					// Live stream: fetch unless this is the last bad URL
					if (isNewHtml(item.getUri())) {
						// Live stream metadata is fetched only when the URI differs from lastHtml;
						// otherwise the item is shown with LoadedTrack.empty(), which
						// applyTrackInfo treats as no metadata.
						pendingItem = item;
						Audio65552ItemListener itemListener = new Audio65552ItemListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(itemListener);
						// The task is stored so onDestroy can cancel it.
						activeTask = task;
						task.execute(item.getUri());
					} else {
						// Show the item without stream metadata
						postTrackInfo(item, LoadedTrack.empty());
					}
				} else  {
					pendingItem = item;

		        	Audio65552TrackInfoListener listener = new Audio65552TrackInfoListener(this, item);
					// Assets are read through a file descriptor; other items go to RemoteInfoTask
					// with their URI.
					if (item.isAsset()) {
						// Create a task to get info from the asset file
						MetadataLoadTask task = new MetadataLoadTask(listener);
						activeTask = task;
						try {
							String pathname = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The playlist folder, if non-empty, prefixes the asset path: folder
							// "music" and URI "a.mp3" give "music/a.mp3"; a null or empty folder
							// leaves "a.mp3".
							if (folder != null && "".equals(folder) != true) {
								pathname = folder + "/" + pathname;
							}
							task.execute(getAssets().openFd(pathname));
						} catch (IOException e) {
							// openFd failed, so the task was never started: the task and item are
							// cleared and a runnable that shows the item is posted.
							e.printStackTrace();
							activeTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio65552ShowTrackRunnable(this, item));
							}
						}
					} else {
						// Create a task to get info from URLs
						RemoteInfoTask task = new RemoteInfoTask(listener);
						activeTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
			        // Posted rather than run directly, so the dialog finishes preparing first.
			        handler.post(new Audio65552TrackInfoErrorRunnable(this));
				}
			}
		}
	}
	
	/**
	 * onCreateOptionsMenu inflates the list menu, then the default menu, and keeps or removes the
	 * share and refresh items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// When sharing in the bar is enabled, the provider gets a history file and a share intent
		// built from the current state.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists; its reference is kept so
        // showRefreshProgress and hideRefreshProgress can swap its action view.
        if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        // A progress request made before the menu existed is applied now.
	        if (progressPending) {
	        	showRefreshProgress();
	        }
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * createShareIntent builds plain-text share content from the playing service if it has a
	 * track, otherwise from the playlist's current item.
	 */
	private Intent createShareIntent() {
		String name = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			// The now-playing text is used only if non-empty and not the no_track placeholder.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				name = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				// A shareable URI is appended after a space: title "Song" and URI "u" give the
				// listening_to text for "Song" followed by " u".
				if (item.hasShareableUri() == true) {
					if (name.length() > 0) {
						name = name + " ";
					}
					name = name + item.getUri();
				}
			}
		} else {
			// Index -1 means the playlist has no current item, so the text stays empty.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				name = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		// Empty text falls back to the listening_to string for the app title.
		if (name.length() == 0) {
			name = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeStyle));
		}
	    Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/plain");
	    i.putExtra(Intent.EXTRA_TEXT, name);
		return i;
	}
	
	/**
	 * buildNowPlayingText formats an item as title plus an optional parenthesised list of artist,
	 * year and album, then the shareable URI, wrapped in listening_to.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist = item.getArtist();
				String year = item.getYear();
				String album = item.getAlbum();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				// The parentheses appear only if at least one of artist, year and album is
				// non-empty; present ones are joined with ", " in that order, e.g. artist "A" and
				// album "B" give "Song (A, B)".
				if (hasArtist || hasYear || hasAlbum) {
					// Track has metadata
					nowPlaying = nowPlaying + " (";
					if (hasArtist) {
						// Artist exists
						nowPlaying = nowPlaying + artist;
						if (hasYear) {
							// Artist and year exist
							nowPlaying = nowPlaying + ", " + year;
							if (hasAlbum) {
								// Artist, year and album exist
								nowPlaying = nowPlaying + ", " + album;
							}
						} else {
							// Artist exists and year does not exist
							if (hasAlbum) {
								// Artist and album exist
								nowPlaying = nowPlaying + ", " + album;
							}
						}
					} else {
						// Artist does not exist
						if (hasYear) {
							// Year exists and artist does not exist
							nowPlaying = nowPlaying + year;
							if (hasAlbum) {
								// Year and album exist, artist does not exist
								nowPlaying = nowPlaying + ", " + album;
							}
						} else {
							// Artist and year do not exist
							if (hasAlbum) {
								// Album exists, Artist and year do not exist
								nowPlaying = nowPlaying + album;
							}
						}
					}
					nowPlaying = nowPlaying + ")";
				}
				// The URI follows after one space, so title "Song" with URI "u" and no metadata
				// gives "Song u".
				if (item.hasShareableUri() == true) {
					// Append the item URI
					if (nowPlaying.length() > 0) {
						nowPlaying = nowPlaying + " ";
					}
					nowPlaying = nowPlaying + item.getUri();
				}
			} else  {
				// An item without a title is described by its URI alone, or by an empty string
				// when that is null or empty.
				nowPlaying = item.getUri();
				if (nowPlaying == null || nowPlaying.length() <= 0) {
					nowPlaying = "";
				}
			}
		}
		// The result is wrapped in listening_to even when nowPlaying is empty.
		return getString(R.string.listening_to, nowPlaying);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// consumed short-circuits the fallbacks at the end; ActionBarHelper gets the item next,
		// then the superclass.
		boolean consumed = false;
    	int itemId = item.getItemId();
    	
    	switch (itemId) {
    	case R.id.stop:
    		if (audioService != null) {
    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    		}
    		consumed = true;
    		break;
    	case R.id.refresh:
    		// The scroll position is saved before expanding because the new playlist's adapter
    		// restores it in refreshListAdapter.
    		savePlaybackState();
			expandPlaylist();
    		consumed = true;
    		break;
    	case R.id.share:
    		startActivity(createShareIntent());
    		consumed = true;
    		break;
    	case R.id.shuffle_mode_on:
    		setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		break;
    	case R.id.shuffle_mode_off:
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;
    	case R.id.repeat_mode_off:
    		// Repeat changes from the menu take effect only with a playlist, and only then count
    		// as consumed.
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.OFF, null);
    			consumed = true;
    		}
    		break;
    	case R.id.repeat_mode_single:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    			consumed = true;
    		}
    		break;
    	case R.id.repeat_mode_all:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			consumed = true;
    		}
    		break;
    	case R.id.goto_current_track:
    		if (playlist != null) {
    			AudioService audioService = this.audioService;
    		}
			Toast.makeText(this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
    		consumed = true;
    		break;
    	default:
    		break;
    	}
    	
    	// Order matters: a handled item is not passed to ActionBarHelper or the superclass.
    	return consumed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
	
	/**
	 * onPrepareOptionsMenu checks the shuffle and repeat submenu entries that match the modes
	 * stored in preferences.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// SEQUENTIAL checks "shuffle off"; any other mode checks "shuffle on".
				item = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int subitemId = R.id.repeat_mode_off;
				RepeatMode rm = getRepeatMode();
		    	// An unknown repeat mode leaves the default, so the "off" entry is checked.
		    	switch (rm) {
		    	case OFF:
		    		subitemId = R.id.repeat_mode_off;
		    		break;
		    	case ALL_TRACKS:
		    		subitemId = R.id.repeat_mode_all;
		    		break;
		    	case ONE_TRACK:
		    		subitemId = R.id.repeat_mode_single;
		    		break;
		    	default:
		    		break;
		    	}
				item = subMenu.findItem(subitemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * onClick routes each control to a service action intent or, when the service is not playing
	 * this playlist, to the local playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
        int id = v.getId();
        // Play hands the local playlist to the service first, then starts the play action at the
        // playlist's current index, or 0 without a playlist.
        if (id == R.id.play) {
    		if (audioService != null) {
    			audioService.setPlaylist(playlist);
    	        audioService.syncPlaylist();
    	        Intent i = new Intent(this.audioService.getPlayAction(), null,
    	        		this, audioService.getClass());
    	        // Start playing at current track position
    	        i.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX",
    	        		playlist != null? playlist.getCurrentIndex() : 0);
    	        i.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
    			this.startService(i);
    		}
        } else if (id == R.id.pause) {
        	// Pause and stop only send the service action; nothing happens without a bound
        	// service.
        	if (audioService != null) {
        		startService(new Intent(this.audioService.getPauseAction(), null,
        				this, this.audioService.getClass()));
        	}
        } else if (id == R.id.stop) {
    		if (audioService != null) {
    			startService(new Intent(this.audioService.getStopAction(), null,
    					this, this.audioService.getClass()));
    		}
        } else if (id == R.id.prev) {
    		// When the service plays this playlist the step is delegated to it; otherwise only the
    		// local cursor moves and the list is redrawn to show it.
    		if (isPlayingThisPlaylist() == true) {
                this.startService(new Intent(audioService.getPreviousAction(), null,
                		this, audioService.getClass()));
    		} else if (playlist != null) {
    			// Without service playback, previous just moves the playlist's current index.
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
    		// Same split for next; the local step is made with AdvanceReason.MANUAL.
    		if (isPlayingThisPlaylist() == true) {
                this.startService(new Intent(audioService.getNextAction(), null,
                		this, audioService.getClass()));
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
        	// The shuffle box toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the
        	// new state.
        	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
        		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        	} else {
        		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        	}
        } else if (id == R.id.indicator_repeat_box) {
        	// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
        	RepeatMode rm = getRepeatMode();
        	switch (rm) {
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

	/**
	 * savePlaybackState stores the first visible row and its pixel offset, plus the playlist's
	 * player state and current index, in this activity's own preferences.
	 */
	private void savePlaybackState() {
		// Save index and top position
	    int index = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    // The offset is the top of the first child, often negative when the row is partly scrolled
	    // off: row 5 at -12 px is stored as listIndex 5, listTop -12 and restored by
	    // setSelectionFromTop.
	    int top = (v == null) ? 0 : v.getTop();
    	
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
	    if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	        	editor.putInt("listIndex", index);
	        	editor.putInt("listTop", top);
	        	if (playlist != null) {
	        		editor.putString("playerState", playlist.getPlayerState().name());
	        		editor.putInt("currentTrack", playlist.getCurrentIndex());	
	        	}
	        	// commit writes synchronously, so the values are on disk before onPause returns.
	        	editor.commit();
	        }
	    }
	}
	
	/**
	 * getRepeatMode prefers the mode stored by setRepeatMode in the shared AudioActivity
	 * preferences, defaulting to OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode rm = null;

		SharedPreferences prefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
			// constant name.
			rm = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}

		// The fallback chain, playlist then service then OFF, applies only when no mode was read
		// from preferences.
		if (rm == null) {
			if (playlist != null) {
				rm = playlist.getRepeatMode();
			} else if (audioService != null) {
				rm = audioService.getRepeatMode();
			} else {
				rm = RepeatMode.OFF;
			}
		}
		return rm;
	}
	
	/**
	 * getPlaylistMode reads the mode setPlaylistMode stored in the same preferences file,
	 * defaulting to SEQUENTIAL; the same valueOf rule and fallback chain apply.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode pm = null;

		SharedPreferences prefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			pm = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}

		if (pm == null) {
			if (playlist != null) {
				pm = playlist.getPlaylistMode();
			} else if (audioService != null) {
				pm = audioService.getPlaylistMode();
			} else {
				pm = PlaylistMode.SEQUENTIAL;
			}
		}
		return pm;
	}
	
	/**
	 * True only when the service is bound, a playlist exists and the service's playlist counts as
	 * the same one under isSameAs.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())? true : false;
	}
	
	/**
	 * Exactly one of play and pause is visible: pause while the service is playing this playlist,
	 * play otherwise.
	 */
	private void updatePlayPauseButtons(boolean isService) {
		// Both conditions are needed, so a service playing some other playlist still shows the
		// play button here.
		boolean isPlaying = isService == true && isPlayingThisPlaylist();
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
	 * playTrackAt moves the playlist to the index, hands it to the service and starts playback at
	 * that index.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			// The index is set on the playlist before the service gets it, so syncPlaylist sees
			// the new position.
			playlist.setCurrentIndex(index);
		}
		// The adapter position is used as the index, so the adapter must hold an item there.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			// Autoplay is switched off before the explicit play request.
			audioService.setAutoPlay(false);
			Intent i = new Intent(audioService.getPlayAction(), null,
	        		this, audioService.getClass());
	        // Start playing at the selected track
	        i.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", index);
			startService(i);
			// Clearing the title view makes updateSeekBar set the title from the service again.
			trackTitleView = null;
			if (serviceBound == false) {
				serviceBinding = true;
				// If the service is not bound yet, the play intent itself is used to bind;
				// otherwise the seek bar is refreshed at once.
				this.bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
	        } else {
	        	updateSeekBar();
	        }
	    }
	}
	
	/**
	 * refreshListAdapter creates the adapter once, then only swaps its playlist, restores the
	 * saved scroll position and may auto-start playback.
	 */
	private void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio65552));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Restores the row and offset written by savePlaybackState, defaulting to the top.
				getListView().setSelectionFromTop(index, top);
			}

			// Start playing at first position?
			if (needsPlaylistRefresh == true && playlist != null && audioService != null) {
				boolean isAudioService = playlist.isSameAs(audioService.getPlaylist());
				// Playback starts at track 0 only when the service is idle, or stopped while
				// holding a different playlist; either way the flag is cleared once checked.
				if (audioService.isIdle() == true || (audioService.isStopped() == true && isAudioService == false)) {
					playTrackAt(0);
				}
				needsPlaylistRefresh = false;
			}
		}
	}

	// Syncs the current index of the new playlist with the service, then hands it to the service
	private void syncServicePlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist savedPlaylist = audioService.getPlaylist();
			if (savedPlaylist != null) {
				// If the service already holds the activity's current playlist instance, the index
				// is left alone and only the state is copied.
				if (savedPlaylist.isSameInstance(playlist) == false) {
					// If the service holds an unrelated playlist, the method returns without
					// handing the new one over.
					if (savedPlaylist.isSameAs(newList) == false) {
						return;
					}
					int index = savedPlaylist.getCurrentIndex();
					// The service's index is trusted only if its item there matches the service's
					// current item; otherwise the item is searched in the new list, first as an
					// item and then by URI.
					if (index == -1 || AudioItem.isSame(savedPlaylist.getItem(index),
							audioService.getCurrentItem()) == false) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newList.indexOf(item);
							if (index == -1) {
								// Search by URI instead
								index = newList.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new list's own current index;
					// e.g. an item found at 3 sets index 3.
					if (newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state before replacing the service's
				// playlist.
				newList.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.syncPlaylist();
		}
	}

	// Fills the track info fields from the item and its stream metadata
	void applyTrackInfo(AudioItem item, LoadedTrack metadata) {
		// LoadedTrack.empty() is compared by identity, so only that shared instance and null count
		// as no metadata.
		if (metadata != null && metadata != LoadedTrack.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title the dialog title is the item title, two line separators, then
				// the song: "Radio" and "Tune" give "Radio\n\nTune" on Unix.
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the line separator: online or offline status (any nonzero
			// status counts as online), current and unique listeners, peak listeners, max
			// listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so those dialog sections hide; the
		// description always comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * isCached is false with no cache service or an empty URI; otherwise it checks that the file
	 * at the service's path for that URI exists.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}
	
	/**
	 * expandPlaylist asks the playlist manager to rebuild the playlist from the resource arrays;
	 * PLAYLIST_EXPANDED delivers the result to PlaylistManagerReceiver.
	 */
	final void expandPlaylist() {
	    Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio65552_PlaylistManager.class);
	    
	    // Unlike the fixed playlist in onCreate, this one is built without resources; the manager
	    // fills it from the resource ids passed in the intent.
	    Playlist playlist = new PlaylistBuilder(this)
				.setName("Audio65552/playlist_478738_499528_65552")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
	    if (playlist != null) {
	    	// The playlist is handed over through the manager's static current playlist, which the
	    	// receiver later reads back with getCurrentPlaylist.
	    	Audio65552_PlaylistManager.setCurrentPlaylist(playlist);
	    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio65552_track_files);
	    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio65552_track_titles);
	    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio65552_track_descriptions);
	    	intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio65552_track_types);
		    // The file name matches the one used by loadPlaylistFromFile and savePlaylist, so an
		    // expanded playlist can be loaded later.
		    intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio65552_playlist.json");

		    // The manager is asked to save after expanding, so the next load can find the file.
		    intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
		    // Start playlist expansion (signal is PLAYLIST_EXPANDED)
		    startService(intent);

		    // Set progress indicator
		    showRefreshProgress();
	    } else {
			// If building fails, the user is told and the list is refreshed with the existing
			// playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// Reset playlist container
			refreshListAdapter(getListView());
	    }
	}
	
	/**
	 * maxAge is in milliseconds; onCreate passes one day or 0, onRestart one day. A
	 * PLAYLIST_NOT_LOADED reply leads the receiver to expand instead.
	 */
	private void loadPlaylistFromFile(long maxAge) {
		Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.action.LOAD", null, this, Audio65552_PlaylistManager.class);
	    intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio65552_playlist.json");
	    intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	    // Start playlist load (signal is PLAYLIST_LOADED)
	    startService(intent);
	}
	
	/**
	 * Saves the playlist through the playlist manager.
	 */
	final void savePlaylist() {
	    Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.action.SAVE", null, this, Audio65552_PlaylistManager.class);
	    intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio65552_playlist.json");
	    // The playlist must be set on the manager before the service starts, since the save
	    // request carries only the file name.
	    Audio65552_PlaylistManager.setCurrentPlaylist(playlist);
	    
	    startService(intent);
	}

	/**
	 * statusText is kept even when the view is missing, so it can be saved and shown again after
	 * recreation.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		// The view is looked up lazily and cached; onStop and playTrackAt null it to force a new
		// lookup.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Service reference that the code here reads and null-checks before use; onDestroy clears it.
	 */
	AudioService audioService;

    /**
     * Both connection objects hold this activity; onStart binds them and onStop unbinds them.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	/**
	 * Receives audio service broadcasts and updates the controls through the activity's fields and
	 * methods.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio65552 activity;
		
	    public AudioServiceReceiver(Audio65552 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are ignored unless the service is playing this activity's playlist, so
			// another playlist's playback leaves this screen untouched.
			if (this.activity.isPlayingThisPlaylist() == false) {
				return;
			}
	        
	        if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {
	        	// Retrieve the playback state
	        	String state = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
	        	intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);

	        	// The STATE extra must hold a PlaybackState constant name; valueOf throws on
	        	// anything else, including a missing extra.
	        	switch (PlaybackState.valueOf(state)) {
	        	// Playing refreshes the seek bar, shows pause and stops the time label blinking
	        	// with it left visible.
	        	case Playing:
					this.activity.updateSeekBar();
					this.activity.updatePlayPauseButtons(true);
					if (this.activity.progressUpdater != null && this.activity.currentTimeView != null) {
						this.activity.progressUpdater.stopBlinking();
						this.activity.currentTimeView.setVisibility(View.VISIBLE);
					}
	        		break;
	        	// Paused shows play and starts the blinking time label.
	        	case Paused:
					this.activity.updatePlayPauseButtons(false);
					if (this.activity.progressUpdater != null) {
						this.activity.progressUpdater.startBlinking();
					}
	        		break;
	        	// Preparing shows the new title, shows pause and resets the seek bar and current
	        	// time to 0 and "0:00".
	        	case Preparing:
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
				
					this.activity.updatePlayPauseButtons(true);
					if (this.activity.progressUpdater != null && this.activity.currentTimeView != null) {
						this.activity.progressUpdater.stopBlinking();
						this.activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
	        		this.activity.setCurrentTime("0:00");
	        		break;
	        	// Stopped looks the seek bar up again because onStop may have cleared it, resets
	        	// progress and time, and shows play.
	        	case Stopped:
					if (this.activity.seekBar == null) {
						this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
					}
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setCurrentTime("0:00");

					this.activity.updatePlayPauseButtons(false);

					if (this.activity.progressUpdater != null && this.activity.currentTimeView != null) {
						this.activity.progressUpdater.stopBlinking();
						this.activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is blanked unless it already shows the no_track text.
					if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
	        		break;
	        	default:
	        		break;
	        	}
	        	
		        // After any state change the list is redrawn and a new cache refresh pass starts.
		        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
		        if (adapter != null) {
		        	adapter.notifyDataSetChanged();
		        }
		        this.activity.syncCache();
	        } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {
	           	// Position updates are dropped while the seek bar reference is null; otherwise
	           	// progress and the current time label follow the SEEK_POSITION extra, default 0.
	           	if (this.activity.seekBar != null) {
		        	// Update the seek bar
		        	int progress = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(progress);

					// Display current time
					this.activity.setCurrentTime(TimeFormatter.format(progress));
		        }
	        } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	           	String nowPlaying = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
	           	// A missing or empty text shows no_track; while the service is stopped and a real
	           	// title is showing, incoming text is blanked instead.
	           	if (nowPlaying == null || nowPlaying.length() == 0) {
	           		nowPlaying = this.activity.getString(R.string.no_track);
	           	} else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
	           			&& this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
					nowPlaying = "";
	           	}
				this.activity.setTrackTitle(nowPlaying);
	        } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {
	        	// An error message replaces the title; a broadcast without one changes nothing.
	        	String errorMessage = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
	        	if (errorMessage != null) {
	        		this.activity.setTrackTitle(errorMessage);
	        	}
	        }
		}
	}

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio65552 activity;
        
        public SetRingtoneReceiver(Audio65552 activity) {
			super();
			this.activity = activity;
		}
        
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Neither result needs handling here
            if (!"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
            	"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action);
            }
		}
    }

	/**
	 * Installs playlists delivered by the manager, keeping the service, list, indicators and modes
	 * in step.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio65552 activity;
		
		public PlaylistManagerReceiver(Audio65552 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String playlistStatus;

			boolean reloadAudioService = false;
			
			String action = intent.getAction();
	
			if ("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist is replaced, so it compares the service's playlist
				// with the old one: the service reloads if it had none or held the old playlist.
				if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || 
						this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
					reloadAudioService = true;
				}
				// The stored modes are read before the swap and applied to the new playlist, so a
				// loaded file does not override the user's choices.
				RepeatMode repeatMode = this.activity.getRepeatMode();
				PlaylistMode playlistMode = this.activity.getPlaylistMode();
				
	        	Playlist newPlaylist = Audio65552_PlaylistManager.getCurrentPlaylist();
	        	if (newPlaylist != null) {
		        	// The activity adopts the manager's playlist, then hands it to the service,
		        	// rebuilds the list and redraws both indicators.
		        	this.activity.playlist = newPlaylist;
		        	this.activity.playlist.setRepeatMode(repeatMode);
		        	this.activity.playlist.setPlaylistMode(playlistMode);
		        	this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.refreshListAdapter(this.activity.getListView());
					this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
					this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
					
					// A freshly loaded playlist is saved again through the manager.
					this.activity.savePlaylist();
					
					if (reloadAudioService == true) {
						// Service was active: reload
						this.activity.audioService.setPlaylist(this.activity.playlist);
						// syncServicePlaylist may already have handed over the playlist; this path
						// repeats it when the service held the old playlist or none.
						this.activity.audioService.syncPlaylist();
					}

					this.activity.updateSeekBar();

				    // If the service is paused on this playlist, the time label blinks instead of
				    // looking active.
				    if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
						// Prevent spinning progress
						if (this.activity.progressUpdater != null) {
							this.activity.progressUpdater.startBlinking();
						}
					}
	        	}
			} else if ("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	    // No usable saved file, so the playlist is rebuilt from the resource arrays.
        	    this.activity.expandPlaylist();
			} else if ("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same reload decision as for PLAYLIST_LOADED, taken before the playlist is
				// replaced.
				if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || 
						this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
					reloadAudioService = true;
				}
				RepeatMode repeatMode = this.activity.getRepeatMode();
				PlaylistMode playlistMode = this.activity.getPlaylistMode();
				
	        	Playlist newPlaylist = Audio65552_PlaylistManager.getCurrentPlaylist();
	        	if (newPlaylist != null) {
		        	this.activity.playlist = newPlaylist;
		        	this.activity.playlist.setRepeatMode(repeatMode);
		        	this.activity.playlist.setPlaylistMode(playlistMode);
		        	this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.refreshListAdapter(this.activity.getListView());
					this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
					this.activity.updateRepeatIndicator(this.activity.getRepeatMode());

					if (reloadAudioService == true) {
						// Service was active: reload
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.syncPlaylist();
					}
	        	}
				// The refresh indicator is cleared even when the manager returned no playlist.
				this.activity.hideRefreshProgress();
			} else if ("com.BelvaRix.AghaniMisrya2017.Audio65552.PlaylistManager.broadcast.ERROR".equals(action)) {
				playlistStatus = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
				if (playlistStatus != null) {
					// valueOf throws if the STATUS extra is not a PlaylistStatus name; only
					// ERROR_EXPANDING has an effect, clearing the refresh indicator.
					PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
	
					switch (status) {
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;
		        	default:
		        		break;
	        		}
	            }
			}
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio65552 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here
		}
	}

	/**
	 * SHUFFLE shows the "on" icon; SEQUENTIAL and any other mode show "off".
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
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
	 * setPlaylistMode applies a mode to the local playlist and the service's playlist, updates the
	 * indicator, stores the mode and optionally shows a toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		Playlist savedPlaylist = null;

		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			// Switching to SHUFFLE reshuffles the local playlist each time; SEQUENTIAL only
			// changes the mode.
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		if (audioService != null) {
			savedPlaylist = audioService.getPlaylist();
		}
		if (savedPlaylist != null) {
			savedPlaylist.setPlaylistMode(mode);
			// The service's playlist is shuffled only if its order differs from the local one or
			// there is no local playlist, so one shared instance, already shuffled above, is not
			// shuffled twice.
			if (mode == PlaylistMode.SHUFFLE && (playlist != null? savedPlaylist.hasSameOrder(playlist) == false : true))
				savedPlaylist.shuffle();
		}
		updateShuffleIndicator(mode);
		
		// Persist the mode
		SharedPreferences prefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored under PLAYLIST_MODE in the shared AudioActivity file, which
				// getPlaylistMode reads first.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Menu callers pass null, so only the indicator box shows a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * OFF and unknown modes show the "off" icon; ONE_TRACK and ALL_TRACKS have their own icons.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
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
	 * The repeat mode goes to the service and the local playlist, the indicator is redrawn and the
	 * mode is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		
		// Persist the mode
		SharedPreferences prefs = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * If the refresh item does not exist yet, the request is only flagged; onCreateOptionsMenu
	 * applies it, and the flag is saved in the instance state.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Removes the progress view from the refresh item if present and clears any deferred request
	 * either way.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * True only for a non-null string different from lastHtml; a null URI never starts a stream
	 * metadata fetch.
	 */
	private boolean isNewHtml(String html) {
		boolean value = false;
		if (html != null && html.equals(lastHtml) == false) {
			value = true;
		}
		return value;
	}
	
	/**
	 * The task and item are cleared before posting, so a later onSaveInstanceState does not store
	 * a finished request.
	 */
	void postTrackInfo(AudioItem audioItem, LoadedTrack metadata) {
        activeTask = null;
        pendingItem = null;
		if (handler != null) {
	        handler.post(new PlaybackStarter(this, audioItem, metadata));
		}
	}
	
	/**
	 * Looks the view up lazily and caches it, so the receiver can set the time before any other
	 * lookup.
	 */
	final void setCurrentTime(String value) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(value);
		}
	}
	
	/**
	 * Returns true when no telephony manager is available or the phone type is not
	 * PHONE_TYPE_NONE; setAsSound and the context menu need it for ringtones.
	 */
	private boolean hasPhoneRadio()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) ? true : false;
	}
	
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String name;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}
	
	/**
	 * setAsSound checks storage, the index and the item before asking SetRingtoneService to set
	 * the track as a ringtone, notification or alarm.
	 */
	private void setAsSound(int index, int soundType)
	{
		String state = Environment.getExternalStorageState();
		
		// Mounted external storage is required; otherwise a toast names the sound type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				// An out-of-range index leaves item null, which reports could-not-get-item.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					// Live streams are refused; ringtones also need a phone radio, while
					// notification and alarm sounds do not.
					if (item.getSource().isLiveStream()) {
						// Live streams cannot be used as sounds
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else if (hasPhoneRadio() || soundType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The service gets the item, the playlist folder and the sound type in one
						// start intent.
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", soundType);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Each entry's group id selects the action in onContextItemSelected, and its item id carries
	 * the list position for the row pressed.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast assumes the menu came from the list, which onCreate registered.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position plus pageOffset is the playlist index checked before any entry is added.
		int index = info.position + pageOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Group 6 (track info) is offered only when the playlist returns an item for the
				// index.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);  
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires a phone radio, matching the check in setAsSound.
			if (ringtoneEnabled && hasPhoneRadio()) {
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
	 * onContextItemSelected turns the item id back into a playlist index and dispatches on the
	 * group id.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
		int index = item.getItemId();
		// An item id of -1 carries no position, so such items go straight to the superclass.
		if (index != -1) {
			index += pageOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);
							// An empty text falls back to the listening_to string for the app
							// title, as in createShareIntent.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
							}
						    shareIntent = new Intent(Intent.ACTION_SEND);
						    shareIntent.setType("text/plain");
						    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						// Storing the item before showDialog(3) lets onPrepareDialog start the
						// fetch for it.
						pendingItem = audioItem;
			        	showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Downloads apply only to cacheable items that are not live streams; group 11
					// asks for autoplay after download, group 12 does not.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.getUri(), false, true);
						} else {
						    // Without a bound cache service the download is requested by intent,
						    // carrying the URI and autoplay flag.
						    Intent i = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						    i.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
						    i.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", true);
						    startService(i);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.getUri(), false, false);
						} else {
						    Intent i = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						    i.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
						    i.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
						    startService(i);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the track at the index.
				playTrackAt(index);
				break;
			case 15:
			    playTrackAt(index);
			    break;
			case 16:
				// Pause and stop act only when the service is playing this playlist and the index
				// is its current track.
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index) == true) {
					// Pause
					audioService.syncPlaylist();
        			audioService.setAutoPlay(false);
        			startService(new Intent(audioService.getPauseAction(), null,
        				this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index) == true) {
					// Stop
					audioService.syncPlaylist();
        			audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean flag = false;

					// For the current track, playback seeks to 0 and the cached size is reset; for
					// another track only the size is reset, which needs the cache service. The
					// list is redrawn only if something changed.
					if (playlist.isSameAs(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index) == true) {
						audioService.syncPlaylist();
	        			audioService.setAutoPlay(false);
	        			audioService.seekTo(0);
	        			if (audioCacheService != null) {
	        				audioCacheService.setItemSize(playlist.getItemUri(index), 0);
	        			}
	        			flag = true;
					} else if (audioCacheService != null) {
    					audioCacheService.setItemSize(playlist.getItemUri(index), 0);
    					flag = true;
					}
					if (flag == true) {
				        BaseAdapter adapter = (BaseAdapter) getListAdapter();
				        if (adapter != null) {
				        	adapter.notifyDataSetChanged();
				        }
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Deleting falls back to a DELETE intent to AudioCacheService when the
							// service is not bound.
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
						    Intent i = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
						    i.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", audioItem.getUri());
						    startService(i);
						}
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly, bypassing the consumed
				// flag.
				return super.onContextItemSelected(item);
			}
			consumed = true;
		}
		return consumed || super.onContextItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; otherwise the clicked row starts playing.
		int index = pageOffset + position;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field as well as the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Only written when a fetch is pending, so onCreate reads null otherwise and does not
		// treat the dialog as open.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is refreshed from the live view only while the info dialog shows;
		// otherwise the last stored value is written.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Keys written here must match the ones onCreate reads.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining the instance; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Controls the time label blinking used while paused; its toggler holds this activity.
	 */
	ProgressController progressUpdater = new ProgressController(new VisibilityToggler(this));
	
	/**
	 * Posted on the seek bar one second after updateSeekBar sees the service playing.
	 */
	Runnable progressRunnable = new ProgressUpdater(this);
	
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// A single toast is created lazily and reused, so each message replaces the previous
			// text instead of stacking new toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	final void updateSeekBar() {
		// Looked up on each call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service plays this playlist; otherwise it is
			// disabled and left as is.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

		        if (audioService.hasTrack()) {
		        	// The maximum is the track duration, so progress and position share the same
		        	// units.
		        	seekBar.setMax(audioService.getDuration());
	
		        	if (trackTitleView == null)
		        		setTrackTitle(audioService.getNowPlayingText());
	
		        	int position = audioService.getPosition();
		        	// A position of -1 means unknown and shows 0 and "0:00"; e.g. 65,000 goes to
		        	// the bar and to TimeFormatter for the label.
		        	if (position != -1) {		        	
		        		seekBar.setProgress(position);
		        		
		        		// Display current time
		        		setCurrentTime(TimeFormatter.format(position));
		        	} else {
		        		seekBar.setProgress(0);
						// Display current time
						setCurrentTime("0:00");
		        	}
		        	
		        	// Display total time
		        	int time = audioService.getDuration();
		    		// An unknown duration of -1 shows "0:00" as the total time.
		    		if (time != -1) {
	        			setTotalTime(TimeFormatter.format(time));
		        	} else {
						// Display total time
		        		setTotalTime("0:00");
		        	}
		        	
		        	if (audioService.isPlaying() == true) {
			        	// The progress runnable is scheduled only while playing, 1000 ms later.
			        	seekBar.postDelayed(progressRunnable, 1000);
		        	}
		        } else {
	        		seekBar.setProgress(0);
		        }
				// A new listener is attached on each refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

				// The buttons follow the service's playing flag rather than the broadcast state.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Looks the total time view up lazily and caches it; nothing is shown if the layout has none.
	 */
	private void setTotalTime(String value) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(value);
		}
	}
}
