/*
 * Runs a list-based audio player screen that builds or loads a playlist from resource arrays,
 * shows it in a list and drives a bound AudioService with play, pause, stop, previous and next
 * intents. It also binds AudioCacheService for downloads and cache entries, and uses a playlist
 * manager service to load, expand and save the playlist as a JSON file. Three receivers,
 * registered in onStart and removed in onStop, feed broadcasts back into the controls. Shuffle and
 * repeat modes persist in shared preferences, and the list scroll and track-info dialog state
 * survive recreation through preferences and the instance bundle.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class Audio66629 extends SherlockListActivity implements OnClickListener {

	/**
	 * Set in onRetainNonConfigurationInstance during a configuration change and reset to false in
	 * onPause.
	 */
	private boolean configChanging;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable and carried across recreation in the bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a request to show expansion progress made while the refresh menu item did not exist
	 * yet; onCreateOptionsMenu replays it once the item is found.
	 */
	private boolean refreshSpinning;
	private MenuItem refreshItem;
    private final Handler handler = new Handler();
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();
	/**
	 * -1 means the theme has not been resolved; onCreate then asks ActionBarHelper for it.
	 */
	int themeId = -1;
	static boolean defaultFlag = true;
	private Toast toast = null;
	/**
	 * Display rotation taken at the end of onCreate; it stays -1 when the window manager returns
	 * no display.
	 */
	private int rotation = -1;
	private PlayerType streamType = PlayerType.STREAM;
	private TextView timeTotalView;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;

	/**
	 * The cache sync pass now running; syncCache cancels it before starting another, and onStop
	 * cancels it.
	 */
	private AudioPlayerActivityCacheSyncTask pendingTask;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * The item whose track info is being looked up. It is put in the saved bundle so a recreated
	 * activity can resume the lookup, and setTrackInfo or a failed asset open clears it.
	 */
	AudioItem pendingItem;
	private View trackInfoView;
	MetadataTask2 trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Uri of a live stream whose metadata is not fetched again; a match makes the info dialog skip
	 * the network fetch. Being volatile, a write from another thread is seen by the main thread.
	 */
	volatile String lastBadHtml;

	// Context menu group ids
	private static final int ID_RINGTONE = 1;
	private static final int ID_NOTIFICATION = 2;
	private static final int ID_ALARM = 3;
	private static final int ID_SHARE = 4;
	private static final int ID_TRACK_INFO = 6;
	/**
	 * onCreateContextMenu adds only the ringtone, notification, alarm, share and track info
	 * groups; the ids from here on are matched in onContextItemSelected.
	 */
	private static final int ID_DOWNLOAD = 11;
	private static final int ID_CACHE = 12;
	private static final int ID_CACHE_DELETE = 13;
	private static final int ID_SELECT = 14;
	private static final int ID_PLAY = 15;
	private static final int ID_PAUSE = 16;
	private static final int ID_STOP = 17;
	private static final int ID_CLEAR_CURRENT = 18;
	private static final int ID_DELETE = 19;

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each once and onPrepareDialog fills it
	 * before every showing.
	 */
	private static final int DLG_ABOUT = 0;
	private static final int DLG_TRACK_INFO = 2;
	private static final int DLG_DOWNLOADING = 3;

	/**
	 * 24 × 60 × 60 × 1000 = 86400000 ms, sent as the max-age extra when a saved playlist file is
	 * loaded.
	 */
	private static final long ONE_DAY = 86400000L;

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * True from the moment a bind to AudioService is requested until onStop unbinds, so onStart
     * does not bind again while a connection is still pending.
     */
    private boolean serviceRequested = false;

    /**
     * Whether the track list comes from the resource arrays through the playlist manager; it
     * selects loading and saving through the manager instead of building the playlist directly.
     */
    private boolean playlistExpandable;
    
	/**
	 * List scroll state from the restored bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;

	/**
	 * Gate the context menu entries and their handlers; onCreateOptionsMenu reads
	 * shareActionEnabled to keep or drop the share action.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	private ServiceConnection audioConnection = new AudioPlayerActivityLegacyServiceConnection(this);
	private ServiceConnection cacheConnection = new AudioPlayerActivityLegacyCacheConnection(this);
	private Audio66629$AudioServiceReceiver audioServiceReceiver;
	private Audio66629$SetRingtoneReceiver ringtoneReceiver;
	private Audio66629$PlaylistManagerReceiver playlistReceiver;

    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Read together with serviceRequested to decide whether to bind in onStart and playTrack and
     * whether to unbind in onStop; onStop resets it.
     */
    boolean bound = false;
    
    boolean updatePendingProgress = false;
    /**
     * Drives the blinking of the current-time text while paused, through the blink task that holds
     * this activity.
     */
    ProgressController progressController = new ProgressController(new AudioPlayerActivityLegacyBlinkTask(this));
    
    /**
     * Posted on the seek bar one second later by updateSeekBar while the service is playing, to
     * refresh progress.
     */
    Runnable progressTask = new AudioPlayerActivityLegacyProgressTask(this);
    SeekBar seekBar;
    /**
     * Added to list positions to get playlist indices. Nothing in this class assigns it, so it
     * keeps its default of 0 and list positions equal playlist indices.
     */
    private int listOffset;

	/**
	 * The last text passed to setTrackTitle; it is saved and restored with the instance, and the
	 * receivers compare it with the no-track string.
	 */
	String statusText;
    boolean ready;
	Playlist playlist;
	PendingRequest playlistTask;
	/**
	 * When true, restoreListPosition starts track 0 if the service is idle, or stopped on another
	 * playlist, and then clears it; onCreate sets it to false.
	 */
	boolean pendingSelection;

	/**
	 * Builds the controls and action bar, restores dialog and title state from the bundle, then
	 * either starts a playlist load through the manager, builds the playlist straight from the
	 * resource arrays, or waits for a load or expansion already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

        // The control bar comes from a stub; when inflation gives no view the stub is hidden so no
        // empty space remains.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(View.NO_ID);
        	View v = stub.inflate();
        	if (v == null) {
        		stub.setVisibility(View.GONE);
        	} else {
        		TextView view = (TextView) v.findViewById(R.id.track_title);
        		if (view != null) {
        			// parseColor throws IllegalArgumentException for a string it cannot parse; the
        			// layout's own color is then kept.
        			try {
            			view.setTextColor(Color.parseColor("#bebebe"));
        			} catch (IllegalArgumentException e) {
        				;
        			}
        		}
        	}
        }

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
        ImageButton stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null) shuffle.setOnClickListener(this);

        View repeat = findViewById(R.id.indicator_repeat_box);
        if (repeat != null) repeat.setOnClickListener(this);

		// A value other than -1 means the theme is already set, so it is looked up only once per
		// instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
        registerForContextMenu(listView);
        
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio66629_background_image);
		}
        
        boolean trackInfoPending = false;
        
		// trackInfoPending becomes true when a lookup was running or the dialog was open; the load
		// below then gets a max age of 0 instead of one day.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String x = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSelection = false;

		// When the manager is neither loading nor expanding, an expandable list is loaded from its
		// saved file and any other list is built directly; when it is busy, the playlist receiver
		// installs the result later.
		if (!Audio66629_PlaylistManager.isLoadingOrExpanding(this)) {
	    	playlistExpandable = Playlist.isExpandable(this,
			        R.array.Audio66629_track_types,
			        R.array.Audio66629_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: a fresh start with no dialog shown loads with a max age of 86400000;
				// with the dialog shown or a lookup pending it passes 0.
				startPlaylistLoad(!showingTrackInfo && !trackInfoPending ? ONE_DAY : 0L);
			} else {
				// The built playlist takes the saved modes so its shuffle and repeat state matches
				// the icons and the service.
				playlist = new PlaylistBuilder(this)
					.setName("Audio66629/playlist_478738_499528_66629")
					.setResources(this, R.array.Audio66629_track_files,
							 R.array.Audio66629_track_titles,
							 R.array.Audio66629_track_descriptions,
							 R.array.Audio66629_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
			        .setOwner(this.getClass().getName())
					.build();

				// Attaches the adapter for the new playlist and returns the list to its saved
				// scroll position.
				restoreListPosition(listView);
			}
		} else {
			// Only a fresh launch recomputes expandability here; a recreated activity keeps the
			// values read from its bundle.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
				        R.array.Audio66629_track_types,
				        R.array.Audio66629_track_files);
			}

			// Puts the refresh spinner back, or marks it for the menu if the menu is not built
			// yet.
			if (Audio66629_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}

		// Hardware volume keys then change the music stream instead of the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);

    	Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	if (d != null) {
        	rotation = d.getRotation();
    	}
	}
	
	/**
	 * Offers actions for the pressed row only when it maps to a valid playlist index. Each item id
	 * carries the list position, and onContextItemSelected adds listOffset to it again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		AudioItem item = null;

		int offset = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(offset)) {
			item = playlist.getItem(offset);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(ID_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone is offered only when the entry is enabled and the device reports a phone
			// radio.
			if (ringtoneEnabled && canSetRingtone()) {
				menu.add(ID_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(ID_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ID_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(ID_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Each dialog is built once per id; the track info layout is kept in trackInfoView so
	 * onPrepareDialog can fill it before every showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {

		case DLG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case DLG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new AudioPlayerActivityClickListener(this))
					.setOnCancelListener(new AudioPlayerActivityDismissListener(this))
					.create();
			break;

		case DLG_DOWNLOADING:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new AudioPlayerActivityCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects the track at the time the
	 * menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
    		MenuItem item = menu.findItem(R.id.share);

    		if (item != null) {
    			ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();

    			if (provider != null) {
    				provider.setShareHistoryFileName("share_history.xml");
    				provider.setShareIntent(createShareIntent());
    			}
    		}
        } else {
        	menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists; a spinner requested before the
        // menu existed is replayed on it.
        if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);
        	if (refreshSpinning) {
        		showExpandingProgress();
        	}
        } else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata lookup and drops the service reference and the background
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		AudioService audioservice = audioService;
    	
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }

        pendingItem = null;
        
        audioService = null;

    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
	}

	/**
	 * Negative indices are ignored; any other list position, plus listOffset, starts playback of
	 * that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int listIndex = position + listOffset;
		if (listIndex >= 0) {
			playTrack(listIndex);
		}
		super.onListItemClick(l,v,position,id);
	}

	/**
	 * Items not handled here go to ActionBarHelper and then the superclass. The shuffle cases
	 * leave result false, so they are also offered to both.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {

		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;

		case R.id.refresh:
			// The scroll position is saved before the rebuild so restoreListPosition can return to
			// it afterwards.
			savePosition();

			expandPlaylist();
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
			if (playlist != null
					&& audioService != null) {
					
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;

		default:
			break;
		}

		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and current track each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		savePosition();

		configChanging = false;
	}

	/**
	 * Fills the track info dialog from the saved fields, or for the progress dialog starts the
	 * lookup that will fill them.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DLG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				// Each optional field's heading, divider line and text are shown together when the
				// value is non-empty and hidden together otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
				View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
				View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView v = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (v != null) {
							// The saved scroll offset is restored in a posted runnable, which runs
							// after the dialog has been laid out.
							v.post(new ScrollRestoreRunnable(this, v));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DLG_DOWNLOADING) {

			AudioItem item = pendingItem;

			if (item != null) {

				// Live streams fetch stream metadata unless their uri matches lastBadHtml, in
				// which case the dialog is filled with empty metadata at once; other items are
				// read from an asset or through RemoteInfoTask.
				if (item.getSource().isLiveStream()) {
					if (isDifferentFromLastBad(item.getUri())) {
						pendingItem = item;
						AudioPlayerActivityLegacyItemListener listener = new AudioPlayerActivityLegacyItemListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						setTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					pendingItem = item;
					AudioPlayerActivityLegacyTrackInfoCallback listener = new AudioPlayerActivityLegacyTrackInfoCallback(this, item);

					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "tracks" and uri "a.mp3" give "tracks/a.mp3"; a null
							// or empty folder leaves the uri unchanged.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							// If the asset cannot be opened, the lookup state is cleared and the
							// item's own info is shown through the handler.
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new AudioPlayerActivityShowTrackTask(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else {
	            if (handler != null) {
	                handler.post(new AudioPlayerActivityInfoErrorTask(this));
	            }
			}

		}
	}

	/**
	 * Checks the submenu entries that match the saved shuffle and repeat modes; an unknown repeat
	 * mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				item = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ?  R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) item.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id;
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
				item = subMenu.findItem(id);
				if (item != null) item.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return to the screen an expanded playlist is expanded again, and a saved one is reloaded
	 * with a one-day max age; other statuses, or a list that is not expandable, change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio66629_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(ONE_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Applies the restored list scroll once, then clears it so later resumes keep the current
	 * scroll.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			final ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here must match those read in onCreate and onRestoreInstanceState. The
	 * dialog's scroll offset is captured only while it is shown and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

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

		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service once per start cycle, binds the cache service on every start, and
	 * registers each receiver only when none is held, so a second start without a stop registers
	 * nothing twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getPlayerType(this);

		if (!bound && !serviceRequested) {
			serviceRequested = true;
	        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START", null, this, AudioService.class);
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
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio66629$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio66629$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Audio66629$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// Brings the seek bar, times and title in line with the service, if it is already bound.
		updateSeekBar();
	}

	/**
	 * Reverses onStart: saves an expandable playlist unless the manager is saving or expanding,
	 * cancels the sync pass, unbinds both services and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio66629_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToFile();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (bound || serviceRequested) {
			unbindService(audioConnection);
			bound = false;
			serviceRequested = false;
		}
		// Paired with the bind that onStart makes on every start.
		unbindService(cacheConnection);

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

    	// Dropping these views makes the next updateSeekBar look them up again, and a null title
    	// view makes it set the title afresh.
    	trackTitleView = null;
		seekBar = null;
    	hideExpandingProgress();
        AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Builds the share text for an item. Example: title "Song", artist "A", genre "G" and no album
	 * give "Song (A, G)", followed by a space and the uri when the uri is shareable. With no title
	 * the uri alone is used, or an empty string, and no uri is appended.
	 */
	private String listeningText(AudioItem item) {
		String title = "";
		
		if (item != null) {
			title = item.getTitle();
			if (title == null || title.length() <= 0) {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getGenre();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				
				if (hasArtist || hasAlbum || hasGenre) {
					String tail = title + " (";
					if (hasArtist) {
						tail += artist;
						if (hasAlbum) tail += ", " + album;
						if (hasGenre) tail += ", " + genre;
					} else if (hasAlbum) {
						tail += album;
						if (hasGenre) tail += ", " + genre;
					} else if (hasGenre) {
						tail += genre;
					}
					tail += ")";
					title = tail;
				}
				if (item.hasShareableUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, title);
	}

	/**
	 * Needs mounted external storage and a valid, non-live item; a ringtone also needs a phone
	 * radio. Each failure shows a toast, and success starts SetRingtoneService with the item,
	 * folder and sound type.
	 */
	private void setAsSound(int position, int type) {
		String externalStorageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {

			AudioItem item = null;

			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getSource().isLiveStream()) {
						// typeName throws for any type other than alarm, notification or ringtone,
						// so only RingtoneManager constants may be passed in.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(type)), Toast.LENGTH_LONG).show();
					} else if (!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", type);

						startService(intent);						
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		} else {

			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Handles the control bar buttons and the shuffle and repeat indicators.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int i = view.getId();

			// Play hands the activity's playlist to the service and starts at its current index,
			// or 0 without a playlist.
			if (i == R.id.play) {
		        if (audioService != null) {
		        	audioService.setPlaylist(playlist);
		        	audioService.syncPlaylist();
			        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
			        startService(intent);
		        }
			} else if (i == R.id.pause) {
		        if (audioService != null) {
			        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			        startService(intent);
		        }
			} else if (i == R.id.stop) {
		        if (audioService != null) {
			        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
		        }
			} else if (i == R.id.prev) {
				// When the service plays this playlist it moves to the previous track; otherwise
				// only the local current index moves and the list redraws.
				if (isPlayingPlaylist()) {
			        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
			        startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (i == R.id.next) {
				// Same split as previous: the service advances while playing this list, otherwise
				// only the local index moves.
				if (isPlayingPlaylist()) {
			        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
			        startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (i == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (i == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				
				// Each tap moves repeat one step: off, one track, all tracks, then off again.
				switch (repeat) {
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

	/**
	 * Group ids select the action and item ids carry the list position; an item id of -1 goes
	 * straight to the superclass and result stays true for every handled group.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		int listIndex = item.getItemId();

		if (listIndex == -1) {
			result = super.onContextItemSelected(item);
		} else {
			listIndex += listOffset;

			switch (item.getGroupId()) {

			case ID_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case ID_NOTIFICATION:
				if (notificationEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case ID_ALARM:
				if (alarmEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case ID_SHARE:
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {		
						AudioItem item2 = playlist.getItem(listIndex);
						if (item2 != null) {
							String text = listeningText(item2);
							// Falls back to a text built from the app title when the listening
							// text is empty.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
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

			// Download and cache send the same request and differ only in the autoplay flag, true
			// here and false for cache; a bound cache service is called directly, otherwise an
			// intent starts it.
			case ID_DOWNLOAD:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(listIndex);
					if (item2 != null) {
						if (item2.isCacheable() && !item2.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(item2.getUri(), false, true);
							} else {
					        	Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					        	intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", item2.getUri());
					        	intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", true);
					        	startService(intent);
							}
						}
					}
				}
				break;

			case ID_CACHE:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(listIndex);
					if (item2 != null) {
						if (item2.isCacheable() && !item2.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(item2.getUri(), false, false);
							} else {
					        	Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					        	intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", item2.getUri());
					        	intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
					        	startService(intent);
							}
						}
					}
				}
				break;

			// Needs a bound cache service; without one the selection does nothing.
			case ID_CACHE_DELETE:
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(listIndex);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;

			case ID_DELETE:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(listIndex);
					if (item2 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(item2.getUri());
						} else {
					        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", item2.getUri());
					        startService(intent);
						}
					}
				}
				break;

			case ID_TRACK_INFO:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(listIndex);
					if (item2 != null) {
						item2.getSource().isLiveStream();
						// pendingItem must be set before showDialog, since onPrepareDialog reads
						// it to choose the lookup.
						pendingItem = item2;
						showDialog(DLG_DOWNLOADING);
					}
				}
				break;

			case ID_SELECT:
				playTrack(listIndex);
				break;

			case ID_PLAY:
				playTrack(listIndex);
				break;

			// Pause and stop act only on the current track of the playlist the service is playing.
			case ID_PAUSE:
				if (audioService != null
						&& playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
			        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case ID_STOP:
				if (audioService != null
						&& playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
			        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				} 
				break;

			// For the track the service is on, playback rewinds to 0 and its cached size is reset;
			// for any other track only the size is reset, and only when the cache service is
			// bound.
			case ID_CLEAR_CURRENT:
				if (audioService != null
						&& playlist != null) {
					boolean reload = false;

					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemSize(playlist.getItemUri(listIndex), 0);
						}
						reload = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemSize(playlist.getItemUri(listIndex), 0);
						reload = true;
					}

					if (reload) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}

		return result;
	}

	/**
	 * Moves the current index, then, when the adapter has a row there and the service is bound,
	 * hands over the playlist and sends play with that index. getListAdapter must not be null when
	 * this runs.
	 */
	void playTrack(int listIndex) {

		if (playlist != null) {
			playlist.setCurrentIndex(listIndex);
		}

		if (getListAdapter().getItem(listIndex) != null && audioService != null) {
			audioService.setPlaylist(playlist);
	        audioService.syncPlaylist();
            audioService.setAutoPlay(false);
	        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", listIndex);
	        startService(intent);

	        // force initial update
	        //
	        trackTitleView = null;
	        // If the service is not bound yet it is bound with the same intent; otherwise the seek
	        // bar is refreshed now.
	        if (!bound) {
	        	serviceRequested = true;
	        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        } else {
	    		updateSeekBar();
	        }
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other value.
	 */
	private String typeName(int soundType) {

		String result = "";

		switch (soundType) {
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
			throw new IllegalArgumentException("Invalid type: " + soundType); 
		}

		return result;
	}

	/**
	 * A null uri counts as not different, so no fetch is started for it.
	 */
	boolean isDifferentFromLastBad(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * True only when the cache service is bound and the file at its path for the uri exists; a
	 * null or empty uri gives false.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	/**
	 * Starts a new pass of the cache sync task, which matches the cache entries of the playlist's
	 * items to the playback state; a pass still running is cancelled first.
	 */
	void syncCache() {
		if (pendingTask != null) pendingTask.cancel(true);
		pendingTask = new AudioPlayerActivityCacheSyncTask();
		pendingTask.player = this;
		pendingTask.execute();
	}

	/**
	 * True only with a bound service holding a playlist that matches this one; callers rely on
	 * this to use audioService without another null check.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * False only when the device reports no phone radio; a missing telephony service counts as
	 * able to set ringtones.
	 */
	private boolean canSetRingtone() {
		boolean result = true;
		TelephonyManager telephonyManager =
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}
		return result;
	}

	/**
	 * Prefers the service's now-playing text plus a shareable uri, then the playlist's current
	 * item, then a text built from the app title.
	 */
	private Intent createShareIntent() {
		String subject = "";

		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				subject = getString(R.string.listening_to, title);
			}
	        AudioItem item = audioService.getCurrentItem();
	        if (item != null && item.hasShareableUri()) {
				if (subject.length() > 0) {
					subject += " ";
				}
				subject += item.getUri();
	        }
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			subject = listeningText(playlist.getCurrentItem());
		}

		if (subject.length() == 0) {
			subject = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		
    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, subject);

    	return intent;
	}

	/**
	 * Without the menu item yet, the request is remembered in refreshSpinning for
	 * onCreateOptionsMenu to replay.
	 */
	private void showExpandingProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	final void hideExpandingProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	/**
	 * Looks up the seek bar on every call, since onStop drops it. The bar is enabled only while
	 * the service plays this playlist, and a position or duration of -1 shows 0:00.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int x = audioService.getPosition();
					if (x != -1) {
						seekBar.setProgress(x);
						setCurrentTime(TimeFormatter.format(x));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					x = audioService.getDuration();
					if (x != -1) {
						setTotalTime(TimeFormatter.format(x));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// While playing, progress refreshes one second later through progressTask.
						seekBar.postDelayed(progressTask, 1000);
					} 
				} else {
					seekBar.setProgress(0);
				}

				// The listener and the play and pause buttons are reset on every call, whether or
				// not a track is loaded.
				seekBar.setOnSeekBarChangeListener(new AudioPlayerActivityLegacySeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());

			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Looks the view up once and caches it; nothing changes when the layout has no such view.
	 */
	private void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * statusText is updated even without a view, so the title is saved and restored with the
	 * instance anyway.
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
	 * Creates the adapter on the first call and swaps in the current playlist on later ones, then
	 * scrolls to the saved row and offset, 0 and 0 when none was saved.
	 */
	void restoreListPosition(ListView listView) {

		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_audio66629));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);

			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingSelection && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());

				if (audioService.isIdle()
						|| (audioService.isStopped() && !playingPlaylist)) {
					playTrack(0);
				}
				pendingSelection = false;
			}
		}
	}

	/**
	 * Pause shows only while playing and the service plays this playlist; otherwise play shows, so
	 * when both buttons exist exactly one is visible.
	 */
	final void updatePlayPauseButtons(boolean playing) {
		boolean inPlaylist = (playing && isPlayingPlaylist());

		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (inPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (inPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the lookup state, then posts the result to the main thread through the handler, where
	 * it is shown.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack track) {

		trackInfoTask = null;
		pendingItem = null;

        if (handler != null) {
            handler.post(new AudioPlayerActivityLegacyPlayTask(this, item, track));
        }
	}

	// Fills the track info dialog fields from the item and its stream metadata
	void fillTrackInfo(AudioItem item, LoadedTrack track) {
		// A track equal to LoadedTrack.empty() is treated like no metadata at all.
		if (track != null && track != LoadedTrack.empty()) {
			String separator = System.getProperty("line.separator");

			if (track.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + track.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// Lines: online when status is non-zero, else offline; current and unique listeners;
			// peak listeners; max listeners; bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(track.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(track.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(track.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(track.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Blanked so that onPrepareDialog hides the artist, album and year sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// Hands the loaded playlist to the service, keeping its current track and state
	void syncPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();

			if (oldPlaylist != null) {

				// When the service holds another instance that matches the new list, the current
				// index is carried across, found by item and then by uri whenever the old index no
				// longer points at the service's item. A list that does not match is left
				// unchanged.
				if (!oldPlaylist.isSameInstance(playlist)) {
					if (!oldPlaylist.isSameAs(newPlaylist)) return;

					int index = oldPlaylist.getCurrentIndex();

					if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) index = newPlaylist.indexOfUri(currentItem.getUri());
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The new playlist takes the service's state so its rows show what the service is
				// doing.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Stops the blink and forces the current-time view visible; nothing happens while that view
	 * has not been looked up.
	 */
	void stopBlinking() {
		if (progressController != null && timeCurrentView != null) {
			progressController.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (progressController != null) {
			progressController.startBlinking();
		}
	}

	/**
	 * Looks up the seek bar if onStop dropped it, then puts the bar and the current time back to
	 * zero.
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
	 * Any mode other than shuffle shows the off icon.
	 */
	void updateShuffleIcon(PlaylistMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);

		if (view != null) {
			switch (mode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Any mode outside the three handled ones shows the off icon.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);

		if (view != null) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * The local list is reshuffled for shuffle; the service's list is reshuffled only when its
	 * order differs from the local one or there is no local list. The mode is stored under
	 * PLAYLIST_MODE, which getPlaylistMode reads back.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIcon(mode);

		SharedPreferences preferences = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies the mode to the service and the local playlist, updates the icon and stores it under
	 * REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);

		SharedPreferences preferences = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * Reuses one toast, so rapid taps replace its text instead of queueing many toasts.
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
	 * Returns the stored name, or OFF when none is stored; valueOf throws for a stored name
	 * outside RepeatMode. The playlist, service and OFF fallbacks run only when no preferences
	 * object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same as getRepeatMode with SEQUENTIAL as the default; a stored name outside PlaylistMode
	 * makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.BelvaRix.AghaniMisrya2017.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {
			mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its top offset. Example: row 5 scrolled up by 12 px stores
	 * 5 and -12, which setSelectionFromTop replays later.
	 */
	private void savePosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The playlist is published in the manager's static slot before the intent starts, since the
	 * intent carries only the filename.
	 */
	final void savePlaylistToFile() {
		Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.action.SAVE", null, this, Audio66629_PlaylistManager.class);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66629_playlist.json");
		Audio66629_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Asks the manager to load the saved file, passing the allowed age in milliseconds; the result
	 * arrives as a loaded or not-loaded broadcast.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.action.LOAD", null, this, Audio66629_PlaylistManager.class);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66629_playlist.json");
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);	
	}

	/**
	 * Sets a named playlist built without the resource arrays as the manager's current one, then
	 * asks the manager to fill it from those arrays and save it afterwards. The playlist receiver
	 * installs the result on the expanded broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio66629_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Audio66629/playlist_478738_499528_66629")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
	        .setOwner(this.getClass().getName())
			.build();

		// If no playlist was built, a toast is shown, the list is rebound to the old playlist, and
		// no expansion starts.
		if (newPlaylist != null) {
			Audio66629_PlaylistManager.setCurrentPlaylist(newPlaylist);
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListPosition(getListView());
			return;
		}

		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66629_track_files);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66629_track_titles);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66629_track_descriptions);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66629_track_types);
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.FILENAME", "Audio66629_playlist.json");
		intent.putExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		// The spinner stays up until the receiver gets the expanded or expansion error broadcast,
		// or until onStop.
		showExpandingProgress();
	}
}
